/*
 * Runs remote calls on the config master over HTTP. init builds the ConfigMaster through its
 * factory and registers it as the target for the interfaces in INTERFACES. doPost sends requests
 * that have no messageType header and carry serialized Java content to handleInvoke, and passes
 * all other requests to the parent servlet. handleInvoke reads a method name from a header, then a
 * signature and arguments from the body, calls invoke, and writes back the result or the thrown
 * exception. invoke calls only methods that an interface in INTERFACES declares and that are
 * public on the target's class.
 */
package com.galrotor.management.configuration.local;

import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.remote.Client;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSSecurityException;
import com.galrotor.management.server.util.HTTPProxyServlet;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.log4j.Logger;

/**
* This servlet receives marshaled method invocations and calls those on the
* delegate, which is the ConfigMaster implementing IConfigMaster.
*/
public class MasterServer extends HTTPProxyServlet {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(MasterServer.class);

	/**
	 * Only methods declared by these interfaces can be called remotely; invoke checks each
	 * requested name and signature against them.
	 */
	public static final Class[] INTERFACES = {
		IConfigMaster.class
	};


	public MasterServer(){
		super();
	}
	
	/**
	 * Throwing when the factory returns null makes the servlet fail at startup rather than accept
	 * calls it has no target for.
	 */
	public void init() throws ServletException{
		ConfigMaster master = (ConfigMaster) new ConfigMasterImplFactory().getImplInstance(IConfigMaster.class, null);
		if (master == null) {
			throw new NullPointerException("master not initialized, Affinium element not found");
		}
		setTarget(master, INTERFACES);


	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	    	// A GET is logged as unexpected but still handled as a POST, so the same content-type
	    	// check applies.
	    	logger.debug(AMSCheckedException.getMessage("ams-unexpectedHTTPGET", new Serializable[0]));
		doPost(req, res);
	}
	
	/**
	 * Joins the elements with ", ", so {String.class, int.class} gives "class java.lang.String,
	 * int"; an empty array gives "". Used to describe the attempted method in error messages.
	 */
	public static String toString(Object[] array){
		StringBuffer buffer = new StringBuffer();
		for(int i =0;i<array.length;i++){
			if(i>0){
				buffer.append(", ");
			}
			buffer.append(array[i]);
		}
		return buffer.toString();
	}
	private Object invoke(String method, Class[] signature, Object[] args)
		throws AMSSecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
		boolean exposed = false;
		// The loop stops at the first interface that declares the method with this exact parameter
		// list.
		for (int i = 0; i < INTERFACES.length && !exposed; i++) {
			try {
				INTERFACES[i].getMethod(method, signature);
				exposed = true;
			} catch (NoSuchMethodException e) {
				// not declared by this interface
			}
		}
		if (!exposed) {
			throw new NoSuchMethodException(method);
		}
		// getDeclaredMethod looks only at methods declared by the target's own class, so a method
		// the class inherits raises NoSuchMethodException, which handleInvoke reports as an
		// unknown method.
		Method remoteMethod = target.getClass().getDeclaredMethod(method,signature) ;

		// An exposed method must also be public on the implementing class, or the call is refused
		// with a security error.
		if( (remoteMethod.getModifiers() & Modifier.PUBLIC) !=Modifier.PUBLIC){
				String iTried = getClass().getName()+"." +method+"("+toString(signature)+")";
			throw AMSSecurityException.nonPublic(iTried);
		}
		try {
			return remoteMethod.invoke(target,args) ;
		} catch (IllegalAccessException e) {
			String iTried = getClass().getName()+"." +method+"("+toString(signature)+")";
			throw AMSSecurityException.illegalAccess(iTried, e);
		}
		
	
	}
	
	private void handleInvoke(HttpServletRequest request, HttpServletResponse response)
	    throws IOException {
		
		String method = request.getHeader("method");
		
		if (method == null) {
			Serializable[] parms = {"method"};
			String oops = AMSCheckedException.getMessage("ams-missingParameter",parms);
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		}

		// Only the classes in Client.MESSAGE_CLASSES can be read from this stream. The signature
		// is read first and the arguments second, so the client must write them in that order.
		ObjectInputStream is = new ValidatingObjectInputStream(request.getInputStream()).accept(Client.MESSAGE_CLASSES);
		Class[] signature;
		try {
			signature = (Class[])is.readObject();
		} catch (ClassNotFoundException e) {
			Serializable[] parms = {e.getMessage()};
			String oops = AMSCheckedException.getMessage("ams-badSignature",parms);
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		}
		Object[] args;
		// Any failure while reading the arguments, including a rejected class or a failed cast, is
		// reported as bad arguments; the finally block closes the stream.
		try {
			args = (Object[])is.readObject();
		} catch (Throwable e) {
			Serializable[] parms = {e.getMessage()};
			String oops = AMSCheckedException.getMessage("ams-badMethodArguments",parms);
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		} finally{
			is.close();
		}
		Object result = null;
		boolean hasException = false;
		
		try {
			result = invoke(method,signature,args);
		} catch (AMSSecurityException ase) {
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(ase.getMessage()));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(ase.getMessage()));
			return;
		} catch (IllegalArgumentException iae) {
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(iae.getMessage()));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(iae.getMessage()));
			return;
		} catch (NoSuchMethodException nsme) {
			String fullName = getClass().getName()+"." + method+"(" + toString(signature) + ")";
			Serializable[] parms = {fullName,request.getRemoteHost()};
			String oops = AMSCheckedException.getMessage("ams-unknownMethod",parms);
			response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		} catch (InvocationTargetException ite) {
			result = ite.getCause();
			hasException = true;
		} catch (Throwable e) { 
			result = e;
			hasException = true;
		}
		
		response.setContentType("application/java-serialized-object");
		response.setHeader("status",hasException ? "exception" : "return");
		// A null result, for example from a void method, writes no body; the "null" header tells
		// the client there is nothing to read.
		if (result == null) {
			response.setHeader("null", "true");
		} else {
			ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());
			os.writeObject(result);
			os.close();
		}
		
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
		// Requests without a messageType header are treated as marshaled method calls; requests
		// with one go to the parent servlet.
		if(request.getHeader("messageType")==null){
			String type = request.getContentType();
			// Check if the content type is what we expect
			if(!"application/java-serialized-object".equalsIgnoreCase(type)){
				 	response.setHeader("errorMsg", ResponseUtils.cleanseSplitting("bad content type: " + type));
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize("bad content type: " + type));
			}
			else{
				handleInvoke(request, response);
			}
		}
		else{
			super.doPost(request, response);
		}
	}
}
