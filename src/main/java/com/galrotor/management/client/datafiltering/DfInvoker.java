/*
 * Sends remote method calls to a data-filtering server over HTTP POST and turns each answer back
 * into a Java value or a thrown exception. invoke writes a signature and an argument array as
 * serialized objects, then reads a reply only when the HTTP code is 200, the content type matches
 * and a "status" header says "return" or "exception". Replies are deserialized through a
 * ValidatingObjectInputStream limited to the listed answer classes. invokeXML follows the same
 * request and response checks but copies raw XML bytes instead. Instances come from createInvoker,
 * which rejects null or non-http(s) URLs, and all instances share one static signature cache keyed
 * by method name.
 */
package com.galrotor.management.client.datafiltering;

import com.galrotor.afc.exceptions.ApplicationEnum;
import com.galrotor.afc.exceptions.BaseCheckedException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceNameException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceTableException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedDataTableNameException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldIdException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldNameException;
import com.galrotor.management.common.datafiltering.exceptions.UnmappedLogicalFieldException;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceField;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceTableAssociation;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.IdToValues;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

public class DfInvoker {
	/**
	 * Static, so one cache serves every invoker; each method name holds one signature, and the
	 * last one written replaces any earlier one.
	 */
	private static SignatureCache signatureCache = new SignatureCache();
	public static final Class[] EMPTY_SIGNATURE = new Class[0];
	/**
	 * Sent in place of a null argument array, so the server always receives an Object[] after the
	 * signature.
	 */
	public static final Object[] NO_ARGS = new Object[0];
	/**
	 * Used by invokeXML to find a constructor that takes a single String message.
	 */
	public static final Class[] STRING_SIGNATURE = { String.class };
	/** The classes of the answers the data-filtering server sends: the results of its calls and the
	 * objects they hold, and the exceptions it reports with what those carry. */
	private static final Class[] ANSWER_CLASSES = { String.class, Number.class, Long.class, Integer.class,
		Boolean.class, ArrayList.class, Object[].class, Serializable[].class, DataConfiguration.class,
		DataFilter.class, FieldConstraint.class, DataTable.class, TableField.class, Audience.class,
		AudienceField.class, AudienceTableAssociation.class, LogicalField.class, IdToValues.class,
		Assignment.class, Throwable.class, Exception.class, RuntimeException.class,
		StackTraceElement.class, StackTraceElement[].class, NullPointerException.class,
		ClassCastException.class, IllegalArgumentException.class, NumberFormatException.class,
		BaseCheckedException.class, ErrorCodeEnum.class, ApplicationEnum.class,
		com.galrotor.afc.pattern.Enum.class, AMSCheckedException.class, AMSExceptionEnum.class,
		AMSIOException.class, DatamodelException.class, DbAccessException.class,
		UndefinedAudienceNameException.class, UndefinedAudienceTableException.class,
		UndefinedDataTableNameException.class, UndefinedLogicalFieldIdException.class,
		UndefinedLogicalFieldNameException.class, UnmappedLogicalFieldException.class };
	/** The answer classes that cannot be named here as classes. */
	private static final String[] ANSWER_CLASS_NAMES = { "com.galrotor.afc.exceptions.ExceptionImpl",
		"java.util.Collections$EmptyList" };
	/**
	 * Fixed at construction; every invoke and invokeXML call opens a new connection to it.
	 */
	private final URL url; 
	
	
	/**
	 * Constructor, to verify that the protocol is http or https for the posting 
	 */
	private DfInvoker(URL url) throws AMSRuntimeException {
		
		// Assigned before the checks, but since the constructor throws on a bad URL, no instance
		// holding one is ever returned.
		this.url = url;
		
		
		if(url == null) {
			throw AMSRuntimeException.transportProtocol("(null)");
		}		
		else {
			String protocol = url.getProtocol();
			
			// The comparison ignores case, so "HTTPS" is accepted while "ftp" leads to
			// transportProtocol("ftp").
			if(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
				
			}
			else {
				throw AMSRuntimeException.transportProtocol(protocol);
			}
		}
		
	}
	
	/** Creates an invoker that sends its requests to the given server URL.    
     */
	public static DfInvoker createInvoker(URL url) {
		return new DfInvoker(url);
	}
	
	/** Returns the cached signature of the method when the argument classes match it (a null argument matches
	 * any class); otherwise it is built from the argument classes and cached.
     */
	private static Class[] getSignature(String method, Object[] args) {
		// A cached entry is reused only when its length equals the argument count and each
		// non-null argument has exactly the cached class. Example: with getAssignmentsForUser
		// cached as [Long, Long], the arguments (5L, null) reuse it, so the null argument still
		// gets Long in the signature.
		Class[] signature = signatureCache.get(method);
		int count = args != null ? args.length : 0;
		if(signature != null && signature.length == count) {
			boolean same = true;
			for(int i=0; i<count; i++) {
				// Exact class equality is required, so an argument whose class is a subclass of
				// the cached class fails the match and a new signature is built.
				same &= args[i] == null || signature[i] == args[i].getClass();
			}
			if(same) {
				return signature;
			}
		}
		// Rebuilding from the arguments requires each one to be non-null: with no matching cached
		// entry, a null argument reaches getClass() and throws NullPointerException.
		signature = new Class[count];
		
		for(int i=0; i<count; i++) {
			signature[i] = args[i].getClass();
		}
		// Replaces whatever signature was cached for this name, so alternating argument classes
		// keep overwriting the entry.
		signatureCache.put(method, signature);
		return signature;
	}
	
	/**
	 * Invokes a method through HTTP POST, sending the signature and the arguments as
	 * serialized Java objects to the server URL specified in constructor.
	 * @param method name of the method to invoke
	 * @param args the arguments to pass to the method to invoke.
	 * If any argument is null, its class can't be determined for the signature! 
	 */
	public Object invoke(String method, Object[] args) 
	throws AMSRuntimeException, AMSIOException 
	{
		if (method == null) {
			throw AMSRuntimeException.badClientRequest("(null)");
		}
		
		Class[] signature = getSignature(method, args);
		if(signature == null) {
			signature = EMPTY_SIGNATURE;
		}
		// A null array gives count 0 in getSignature, so the empty signature and NO_ARGS stay
		// consistent.
		if(args == null) {
			args = NO_ARGS;
		}

		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The method name travels in a request header; the body carries only the signature
			// followed by the arguments, written as two objects in that order.
			connection.setRequestProperty("method", method);
			connection.setRequestProperty("content-type", "application/java-serialized-object");
			ObjectOutputStream os = new ObjectOutputStream(connection.getOutputStream());
			os.writeObject(signature);
			os.writeObject(args);
			os.flush();
			// Closing the output stream completes the request body before the response is
			// requested.
			os.close();
			
		} catch (java.io.IOException oops) {
			// Failures while opening or writing the request become serverConnection errors naming
			// the URL.
			throw AMSIOException.serverConnection(url.toString(), oops);
		}
		
		try {
			connection.connect();
			int responseCode = connection.getResponseCode();
			
			if(responseCode != HttpURLConnection.HTTP_OK) {
				// Any code other than 200 is reported together with the full response header map
				// as text.
				throw AMSRuntimeException.httpStatus(responseCode,
							connection.getHeaderFields().toString());
			}
			
			String type = connection.getContentType();
			// The whole header value must match, ignoring case, so a value with extra parameters
			// such as a charset is rejected.
			if(!"application/java-serialized-object".equalsIgnoreCase(type)) {
				throw AMSRuntimeException.contentType(connection.getHeaderFields().toString());
			}
			
			String status = connection.getHeaderField("status");
			if("return".equalsIgnoreCase(status)) {
				// A "null" header of "true" yields null without reading the body, which tells a
				// null result apart from a missing one.
				if("true".equalsIgnoreCase(connection.getHeaderField("null"))) {
					return null;
				}
				else {
					// A class outside ANSWER_CLASSES and ANSWER_CLASS_NAMES makes readObject throw
					// InvalidClassException, an IOException that the catch below reports as
					// serverConnection.
					ObjectInputStream is = new ValidatingObjectInputStream(connection.getInputStream())
						.accept(ANSWER_CLASSES).accept(ANSWER_CLASS_NAMES);
					Object returnedValue = is.readObject();
					is.close();
					return returnedValue;
				}
			}
			else if("exception".equalsIgnoreCase(status)) {
				ObjectInputStream is = new ValidatingObjectInputStream(connection.getInputStream())
					.accept(ANSWER_CLASSES).accept(ANSWER_CLASS_NAMES);
				Throwable exception = (Throwable) is.readObject();
				is.close();
				// The double wrapping lets DfImpl.classifyFault take getCause, unwrap the
				// RemoteException detail and rethrow the server's own AMSCheckedException or
				// RuntimeException.
				throw new RuntimeException(new RemoteException(exception.getMessage(), exception));
			}
			else {
				// Also reached when the status header is absent, since equalsIgnoreCase(null) is
				// false.
				throw AMSRuntimeException.badStatus(status);
			}
			
		} catch (java.io.IOException oops) {
			throw AMSIOException.serverConnection(url.toString(), oops);
		} catch (java.lang.ClassNotFoundException oops) {
			// Raised when a class passes validation but cannot be loaded on this side.
			throw AMSIOException.misformedObject(url.toString(), oops);
		}
		
	}
	
	/**
	 * Streams XML from inputXML to the server and, on a "return" status, streams the reply into
	 * outputXML; outputXML is never closed here, so the caller keeps ownership of it.
	 */
	public void invokeXML(InputStream inputXML, OutputStream outputXML)
		throws AMSCheckedException, AMSRuntimeException
	{
		if(inputXML == null) {
			throw AMSCheckedException.missingParam("inputXML", null);
		}
		if(outputXML == null) {
			throw AMSCheckedException.missingParam("outputXML", null);
		}
		
		HttpURLConnection connection = null;
		// One 8192-byte buffer serves both the request copy and the response copy.
		byte[] buffer = new byte[8192];
		int bytesRead;
		
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("content-type", "text/xml");
			OutputStream os = connection.getOutputStream();
			
			// read returns -1 only at end of stream, so looping while the count is at least 0 also
			// carries on past zero-byte reads.
			while((bytesRead = inputXML.read(buffer)) >= 0) {
				os.write(buffer, 0, bytesRead);
			}
			
			os.close();
			
		} catch(java.io.IOException oops) {
			throw AMSIOException.serverConnection(url.toString(), oops);
		}
		
		try {
			connection.connect();
			int responseCode = connection.getResponseCode();
			
			if(responseCode != HttpURLConnection.HTTP_OK) {
				throw AMSRuntimeException.httpStatus(responseCode,
							connection.getHeaderFields().toString());
			}
			
			String type = connection.getContentType();
			if(!"text/xml".equalsIgnoreCase(type)) {
				throw AMSRuntimeException.contentType(connection.getHeaderFields().toString());
			}
			
			String status = connection.getHeaderField("status");
			if("return".equalsIgnoreCase(status)) {
				InputStream is = connection.getInputStream();
				
				while((bytesRead = is.read(buffer)) >= 0) {
					outputXML.write(buffer, 0, bytesRead);
				}
				
				is.close();
			}
			else if("exception".equalsIgnoreCase(status)) {
				try {
					// The exception class named by the header is loaded without running its static
					// initializer, and asSubclass throws if it is not a Throwable.
					Class exceptionClass = Class.forName(connection.getHeaderField("exceptionType"), false,
							DfInvoker.class.getClassLoader()).asSubclass(Throwable.class);
					// The created exception is caught by the catch below, so a server exception
					// and any failure to load or build its class both leave as a RuntimeException
					// wrapping a RemoteException.
					throw
						(Throwable) exceptionClass.getConstructor(STRING_SIGNATURE)
							.newInstance(connection.getHeaderField("exceptionMessage"));
				} catch(Throwable e) {
					throw new RuntimeException(new RemoteException(e.getMessage(), e));
				}
			}
			else {
				// As in invoke, a missing status header ends here as well.
				throw AMSRuntimeException.badStatus(status);
			}
			
		} catch(java.io.IOException oops) {
			throw AMSIOException.serverConnection(url.toString(), oops);
		}
		
	}
	
	/**
	 * Runs one serialized call and one XML call against a local server and prints the first
	 * result; any failure is rethrown as a RuntimeException.
	 */
	public static void main(String[] args) {
	    	
	    try {
	    	DfInvoker client = new DfInvoker(new URL("http://localhost:7001/ams_dev_main/Server"));
	    	Object result = client.invoke("toString", new Object[] { new Object[] { "hello", "world"} });
	    	System.out.println(result.getClass().getName() + ": " + result);
	    	client.invokeXML(new ByteArrayInputStream("<write><hello>world</hello></write>".getBytes()),
	    		System.out);
		} catch(Throwable e) {
			throw new RuntimeException(e); 
		}
	    
    }
	
	// --------------------------------------------------------------------
	
	/**
	 * The <code>SignatureCache</code> class allows an association between
	 * a given method name (as <code>String</code>) and signature (as a array of Java classes).
	 */
	private static class SignatureCache {
		
		/**
		 * A raw HashMap that is only read or written inside synchronized blocks on the cache
		 * instance, so concurrent invokers see consistent entries.
		 */
		private HashMap map = new HashMap();
		
		/** puts signature of the method to cache     
        */
		public void put(String methodName, Class[] args) {
		    synchronized(this) {
			map.put(methodName, args);
		    }
		}
		
		/** retrieves signature from cache    
        */
		public Class[] get(String methodName) {
		    synchronized(this){
			return (Class[]) map.get(methodName);
		    }
		}

	}

}
