package com.galrotor.management.server.util;

import com.galrotor.manager.common.util.ProxyUtil;
import com.galrotor.management.configuration.remote.Client;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

/**
 * This class is an abstract class which implements a servlet which forwards  
 * proxy calls to a target object via HTTP. To be used, this class must be
 * extended, and the extending class MUST call the setTarget(object, [classes])
 * method with the actual target object and the array of interfaces that should
 * be invoked on the target, to finish the initialization of the servlet.
 */

public abstract class HTTPProxyServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	public static final String ERROR_MSG_TAG = "errorMsg";
	
	protected Object target;
	private HashMap signatureMethods = new HashMap();


	/**
	 * Sets the objects to be mapped by the servlet.
     * This method must be called by the extension servlet before the doPost
     * method otherwise it call's will fail.
	 */
    protected void setTarget(Object target, Class[] interfaces)
	{
        if (this.target == null) {
            this.target = target;
            for (int i=0; i<interfaces.length; i++) {
            	if (!interfaces[i].isInstance(target)) {
            		throw new ClassCastException("target is not instance of "+interfaces[i].getName());
            	}
            	Method[] methods = interfaces[i].getMethods();
            	for (int j=0; j<methods.length; j++) {
            		signatureMethods.put(ProxyUtil.getSignature(methods[j]), methods[j]);
            	}
            }
        } else {
            throw new IllegalStateException("target already set");
        }
	}

 
	/**
	 * Internal method invocation method.  Added as a method to take arguments and
     * to invoke the exact match to the method specified.
	 */
	private void doInvoke( HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		Object result = null;
		boolean hasException = false;
		
		// get the signature that identifies the method to invoke
		String signature = request.getHeader("method");
		if( signature == null ) {
			// fail
			String oops = AMSCheckedException.getMessage("ams-missingParameter", new String[] {"method"});
			// must sanitize before sending as HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops) );
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops) );
			return;
		}
		
		// get the method to invoke
		Method method = (Method)signatureMethods.get(signature);
		if (method == null) {
			// fail, unknown method
			String fullName = this.getClass().getName() + '.' + signature;
			String oops = AMSCheckedException.getMessage("ams-unknownMethod", new String[] { fullName, request.getRemoteHost() });
			// must sanitize before sending as HTTP header
			response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		}
		
		Object[] args = null;
		ObjectInputStream is = new ValidatingObjectInputStream( request.getInputStream() ).accept( Client.MESSAGE_CLASSES );
		// read the invocation arguments
		try {
			int argCount = is.readInt();
			if (argCount > 0) {
				args = new Object[argCount];
				for (int i=0; i<argCount; i++) {
					args[i] = is.readObject();
				}
			}
		} catch ( Throwable e) {
			// fail
			String oops = AMSCheckedException.getMessage("ams-badMethodArguments", new String[] {e.getMessage()});
			// must sanitize before sending as HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops) );
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops) );
			return;
		} finally {
			is.close();
		}

		// dispatch the method, including any potential errors
		try {
			result = method.invoke(target, args);
		} catch (IllegalAccessException e) {
			// fail, illegal access (not public)
			// must sanitize before sending as HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()) );
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()) );
			 return;
		} catch (IllegalArgumentException e) {
			// fail, illegal arguments for method
			response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
			return;
		} catch (InvocationTargetException e) {
			// thrown by method, use as return result
			result = e.getCause();
			hasException = true;
		} catch (Throwable e) {
			result = e;
			hasException = true;
		}

		// now, the results/exception must be returned to the Proxy
		response.setContentType("application/java-serialized-object");

		// must sanitize before sending an HTTP header
		response.setHeader("status",
		        ResponseUtils.cleanseSplitting(hasException ? "exception" : "return") );

		// post either the result or exception
		ObjectOutputStream os = new ObjectOutputStream( response.getOutputStream() );
		os.writeObject( result );
		os.close();
	}

	/**
	 * The actual doPost method invoked by the servlet.  This just handles the types
     * and invokes the appropriate method to actually just execute the call.
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
		// check which stub type this is
		String messageType = request.getHeader("messageType");
		// assume it is always type 1 for now
		if( "proxyCall:1".equalsIgnoreCase(messageType)) {
			// posting a method invocation, check additional argument type
			String type = request.getContentType();
			if( "application/java-serialized-object".equalsIgnoreCase(type)) {
				doInvoke( request, response );
			} else {
				// fail, unsupported call type
				// must sanitize before sending as HTTP header
				response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting("bad content type: " + type) );
				response.sendError( HttpServletResponse.SC_BAD_REQUEST,
					ResponseUtils.sanitize("bad content type: " + type) );
			}
		} else {
			// fail
			// must sanitize before sending as HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting("unsupported message type: " + messageType) );
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize("unsupported message type: " + messageType) );
		}
	}
}
