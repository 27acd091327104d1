/*
 * Serves the server end of a proxied method call: a POST carries a method signature in a header
 * and serialized arguments in the body, and the servlet runs that method on a target object and
 * writes back the serialized return value or thrown exception. setTarget must run once, before any
 * request, to fill the signature map that doInvoke looks up. doPost checks the message type and
 * content type, then hands off to doInvoke. Every rejected request gets a 400 with the reason in
 * both a response header and the error message.
 */
package com.galrotor.manager.web.server.util;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.manager.common.util.ProxyUtil;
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
 * <code>HTTPProxyServlet</code> is a base class for servlet acting as the 
 * server side of the <em>httpproxy</em> mechanism devised in this project
 * <p>
 */
public abstract class HTTPProxyServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the response header that carries the error text on each 400 response this class
	 * sends.
	 */
	public static final String ERROR_MSG_TAG = "errorMsg";
	
	/**
	 * Object every proxied call is invoked on; setTarget assigns it once.
	 */
	protected Object target;
	/**
	 * Maps a ProxyUtil signature string to its Method, filled only from the interfaces passed to
	 * setTarget, so the method header can reach nothing outside them. Where two interfaces share a
	 * signature, the later one's Method replaces the earlier.
	 */
	private HashMap<String,Method> signatureMethods = new HashMap<String,Method>();
	
    /**
     * May be called once; a second call throws IllegalStateException whatever the arguments.
     */
    protected void setTarget(Object target, Class[] interfaces) {
        if (this.target==null) {
            this.target=target;
            
            // For security reasons, the class must be one of the approved
            // interfaces.
            
            for (int i = 0;i < interfaces.length;i++) {
                // The target must implement every listed interface, or a ClassCastException is
                // thrown; interfaces checked before the failing one have already added their
                // methods.
                if (!interfaces[i].isInstance(target))
                    throw new ClassCastException("target is not instance of "+
                        		interfaces[i].getName());
                
                // getMethods also returns public methods inherited from superinterfaces, so those
                // become callable too.
                Method[] methods = interfaces[i].getMethods();
                
                for (int j = 0;j < methods.length;j++)
                    signatureMethods.put(ProxyUtil.
                    		getSignature(methods[j]),methods[j]);
            }
        }
        else throw new IllegalStateException("target already set");
    }
    
    private void doInvoke(HttpServletRequest request, 
    		HttpServletResponse response) throws IOException {
        // A missing header leads to the ams-missingParameter error at the end of this method.
        String signature = request.getHeader("method");
        
        if (signature!=null) {
            Method method = signatureMethods.get(signature);
            
            if (method!=null) {
                // Only the classes the method's parameters name are read, and the
                // boxed values that stand for primitive parameters.
                ObjectInputStream is = 
                    new ValidatingObjectInputStream(request.getInputStream()).
                    accept(method.getParameterTypes()).accept(Boolean.class, 
                    		Character.class, Number.class, Byte.class, Short.class, 
                    		Integer.class, Long.class, Float.class, Double.class);
                // Stays null when the count is zero or negative; Method.invoke treats null as an
                // empty argument list.
                Object args[] = null;
                
                try {
                    // The body is an int count followed by that many objects, e.g. a count of 2
                    // means two readObject calls.
                    int argCount = is.readInt();
                    
                    if (argCount>0) {
                        args = new Object[argCount];
                        
                        for (int i = 0;i < argCount;i++)
                            args[i] = is.readObject();
                    }
                }
                catch (Throwable e) {
                	// Any read failure, including a class the validating stream rejects, becomes a
                	// 400 with the ams-badMethodArguments message.
                	Serializable[] parms={e.getMessage()};
                	String oops = AMSCheckedException.getMessage(
                		"ams-badMethodArguments", parms);
                    response.setHeader(ERROR_MSG_TAG, 
                    		ResponseUtils.cleanseSplitting(oops));
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                                       ResponseUtils.sanitize(oops));
                    return;
                }
                finally {
                    // Runs on every path, including the early return after a read error.
                    is.close();
                }
                
                // Tells the client whether the body holds a return value or an exception.
                boolean exception=false;
                Object result=null;
                
                try {
                    result = method.invoke(target,args);
                }
                catch (IllegalAccessException e) {
                    // Reflection failures such as a wrong argument count or type are answered with
                    // a 400 and no serialized body.
                    response.setHeader(ERROR_MSG_TAG, 
                    		ResponseUtils.cleanseSplitting(e.getMessage()));
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                                       ResponseUtils.
                                       sanitize(e.getMessage()));
                    return;
                }
                catch (IllegalArgumentException e) {
                    response.setHeader(ERROR_MSG_TAG, 
                    		ResponseUtils.cleanseSplitting(e.getMessage()));
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                                       ResponseUtils.
 	                                   sanitize(e.getMessage()));
                    return;
                }
                catch (InvocationTargetException e) {
                    exception=true;
                    // Unwrapped, so the client receives the exception the target method itself
                    // threw.
                    result=e.getCause();               
                }
                catch (Throwable e) {
                    exception=true;
                    // Any other failure, such as a NullPointerException when no target was set, is
                    // sent back as the result.
                    result=e;
                }
                
                // The status header, "exception" or "return", tells the client how to treat the
                // serialized object.
                response.setContentType("application/java-serialized-object");
                response.setHeader("status", ResponseUtils.
                		cleanseSplitting(exception?"exception":"return"));

                ObjectOutputStream os = 
                	new ObjectOutputStream(response.getOutputStream());
                // A void method yields null, which is written as a serialized null.
                os.writeObject(result);
                os.close();   
            }
            else {
            	// The reported name joins this servlet's class name with the requested signature,
            	// and the remote host is added to the message.
            	String fullName = getClass().getName()+"."+signature;
            	Serializable[] parms={fullName,request.getRemoteHost()};
            	String oops = AMSCheckedException.
            		getMessage("ams-unknownMethod", parms);
                response.setHeader(ERROR_MSG_TAG,ResponseUtils.
                		cleanseSplitting(oops));
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                   ResponseUtils.sanitize(oops));
            }
        }
        else {
        	Serializable[] parms={"method"};
        	String oops = AMSCheckedException.
        		getMessage("ams-missingParameter", parms);
            response.setHeader(ERROR_MSG_TAG,ResponseUtils.
            		cleanseSplitting(oops));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                               ResponseUtils.sanitize(oops));
        }        
    }

    @Override
    protected void doPost(HttpServletRequest request, 
    		HttpServletResponse response) throws ServletException, IOException {
        // Only the "proxyCall:1" message type and the serialized-object content type, both matched
        // case-insensitively, reach doInvoke.
        String messageType = request.getHeader("messageType");

        if ("proxyCall:1".equalsIgnoreCase(messageType)) {
            String type = request.getContentType();
            if ("application/java-serialized-object".equalsIgnoreCase(type))
                doInvoke(request,response);
            else {
                response.setHeader(ERROR_MSG_TAG, 
                		ResponseUtils.cleanseSplitting("bad content type: "+
                		                              type));
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                                   ResponseUtils.
                                   sanitize("bad content type: "+type));
            }
        }
        else {
            response.setHeader(ERROR_MSG_TAG, 
            		ResponseUtils.cleanseSplitting("unsupported message type: "+
                                          messageType));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
                               ResponseUtils.
                               sanitize("unsupported message type: "+
                                        messageType));
        }        
    }
}
