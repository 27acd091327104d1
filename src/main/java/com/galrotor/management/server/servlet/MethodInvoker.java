package com.galrotor.management.server.servlet;

import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceField;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.MethodError;
import com.galrotor.management.common.datafiltering.objectmodel.MethodInvocation;
import com.galrotor.management.common.datafiltering.objectmodel.MethodResult;
import com.galrotor.management.common.datafiltering.objectmodel.NamedValue;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.common.datafiltering.objectmodel.XmlSerializer;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSSecurityException;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Invokes methods by name on the object provided by <code>getMethodImplementor()</code>.
 * This implementation returns <code>this</code>. Subclasses can hook on top of
 * this behavior.
 */
public class MethodInvoker extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	public static final String ERROR_MSG_TAG = "errorMsg";
	/**
	 * A logger
	 */
	private static Logger logger = Logger.getLogger(MethodInvoker.class.getName());

	/**
	 * The classes a posted invocation carries: the signature's classes and the data-filtering
	 * arguments, with the objects their lists hold.
	 */
	private static final Class<?>[] INVOCATION_CLASSES = { Class[].class, Object[].class, String.class,
		Number.class, Long.class, Integer.class, ArrayList.class, DataConfiguration.class,
		DataFilter.class, FieldConstraint.class, DataTable.class, TableField.class, Audience.class,
		AudienceField.class, LogicalField.class, Assignment.class, NamedValue.class };
	
	

	/**
	 * @return	the object to invoke all methods on. Subclasses should override
	 *			to invoke method calls on object other than the Servlet itself.
	 */
    protected Object getMethodImplementor()
	{
		return this;
	}


	/**
	 * Transformes an array of <code>objects</code> to a comma-separated list
	 * on a single line. Makes use of the objects' <code>toString()</code>
	 * behavior.
	 * @param	objects	an array of objects. May be null.
	 * @return	A single line comma-separated list. Never returns
	 *			<code>null</code>.
	 */
	public static String toString( Object[] objects )
	{
		StringBuffer buffer = new StringBuffer();
		
		if( objects == null )
			return buffer.toString();

		for( int i = 0; i < objects.length; i++ )
		{
			if( i > 0 )
				buffer.append( ", " );

			buffer.append( objects[i] );
		}

		return buffer.toString();
	}




	/**
	 * Renames the <code>root</code> element to "wrote" and writes it and its
	 * descendants as an "application/xml-external-parsed-entity".
	 * @param	root	the element to serialize as an XML document.
	 */
    public static void write(Element root, Writer out)
		throws  AMSIOException
	{
        root.setName("wrote");
        try {
            new XMLOutputter().output(root, out);
        }
        catch( IOException ioe ) {
            throw AMSIOException.xmlOutput( out, ioe );
        }
	}

	/**
	 * Invoked once to initialize this object. 
	 * @throws	ServletException
	 */
	public void init() throws ServletException
	{
	}


	/**
	 * Called to release all resources.
	 */
	public void destroy()
	{
	}


	/**
	 * The servlet interface. Just calls <code>doPost()</code>.
	 * @param	request	the HTTP request and attributes.
	 * @param	response the outbound HTTP response.
	 * @throws	ServletException
	 * @throws	IOException an error occurred sending the response. This is an
	 *			HTTP communication error.
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
		logger.debug( AMSCheckedException.getMessage("ams-unexpectedHTTPGET", new Serializable[0]) );
		doPost( request, response );
	}


	/**
	 * Invokes the named method on the object defined by
	 * <code>getMethodImplementor()</code>.
	 * @param	method	the method name.
	 * @param	parameterTypes	the arguments that comprise the method signature
	 * @param	args	the method arguments.
	 * @return	the value returned from the method call.
	 * @throws	AMSSecurityException The method wasn't public.
	 * @throws  NoSuchMethodException The requested method was not found in the
	 *          runtime environment.
	 * @throws	IllegalArgumentException The method arguments may have
	 *			been incorrect type. May be thrown by
	 *			<code>Method.invoke()</code>.
	 * @throws	InvocationTargetException An exception was thrown by the
	 *			remotely invoked method.
	 */
	private Object invoke( String method, Class<?> parameterTypes[], Object[] args )
        throws AMSSecurityException, NoSuchMethodException,
        IllegalArgumentException, InvocationTargetException
	{
		Method remoteMethod;
		String iTried;

		// find the remote method
		remoteMethod =
            getMethodImplementor().getClass().getDeclaredMethod( method, parameterTypes );

		// only public methods may be invoked remotely
		if( (remoteMethod.getModifiers() & java.lang.reflect.Modifier.PUBLIC) !=
			java.lang.reflect.Modifier.PUBLIC )
		{
			iTried = getMethodImplementor().getClass().getName() + "." + method +
				"(" + toString(parameterTypes) + ")";

			throw AMSSecurityException.nonPublic(iTried);
		}

		// invoke the method on the method implementor
		try {
			return remoteMethod.invoke( getMethodImplementor(), args );
		} catch ( IllegalAccessException iae ) {
			iTried = getMethodImplementor().getClass().getName() + "." + method +
				"(" + toString(parameterTypes) + ")";

			throw AMSSecurityException.illegalAccess(iTried, iae);
		}
	}


	/**
	 * Invokes the named method of the method implementor on a
	 * a given set of arguments and returns the result or exception thrown.
	 * This uses java native I/O for both the method arguments and the
	 * result.
	 * @param	request	the HTTP request and attributes.
	 * @param	response the outbound HTTP response.
	 * @throws	IOException an error occurred reading the request or writing
	 *			the response. This is an HTTP communication error.
	 */
	private void handleInvoke( HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		Object result = null;
		boolean hasException = false;
		String method, oops;
		Class<?> signature[];
		Object args[];
		ObjectInputStream is;
		Serializable parms[];

		// get the method name
		method = request.getHeader("method");

		// make sure they've given a method name
		if( method == null )
		{
			parms = new String[] { "method" };

			oops = AMSCheckedException.getMessage("ams-missingParameter", parms );

			// must sanitize before sending as HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops) );
			response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize(oops) );
			return;
		}

		is = new ValidatingObjectInputStream( request.getInputStream() ).accept( INVOCATION_CLASSES );

		// read the method signature
		try {
			signature = (Class<?>[])is.readObject();

		} catch (ClassNotFoundException cnfe) {
			parms = new String[] { cnfe.getMessage() };

			oops = AMSCheckedException.getMessage("ams-badSignature", parms);

			// must sanitize before sending as HTTP header
			response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
			return;
		}

		// read the invocation arguments
		try {
			args = (Object[])is.readObject();

		} catch( Exception excp ) {
			parms = new String[] { excp.getMessage() };

			oops = AMSCheckedException.getMessage("ams-badMethodArguments", parms);

			// must sanitize before sending an HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops) );
			response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize(oops) );
			return;

		} finally {
			is.close();
		}

		// dispatch the method, including any potential errors
		try {
			result = invoke( method, signature, args );
		} catch( AMSSecurityException ase ) {
			// must sanitize before sending an HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(ase.getMessage()) );
			response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize(ase.getMessage()) );
			 return;
		} catch( IllegalArgumentException iae ) {
			response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(iae.getMessage()));
			response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize(iae.getMessage()));
			return;
		} catch( NoSuchMethodException nsme ) {
			String fullName =
				getMethodImplementor().getClass().getName() + "." + method +
				"(" + toString(signature) + ")";

			parms = new String[] { fullName, request.getRemoteHost() };

			oops = AMSCheckedException.getMessage("ams-unknownMethod", parms);

			// must sanitize before sending an HTTP header
			response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
			response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize(oops));
			return;
		} catch( InvocationTargetException ite ) {
			result = ite.getCause();
			hasException = true;
		} catch( Exception excp ) {
			result = excp;
			hasException = true;
		}

		// now, the results/exception must be returned to the caller
		response.setContentType( "application/java-serialized-object" );

		// must sanitize before sending an HTTP header
		response.setHeader("status",
			ResponseUtils.cleanseSplitting(hasException ? "exception" : "return") );

		// post either the result or exception
		if( result == null )
		{
			response.setHeader("null",
                ResponseUtils.cleanseSplitting("true"));
		}
		else
		{
			ObjectOutputStream os = new ObjectOutputStream( response.getOutputStream() );

			os.writeObject( result );
			os.close();
		}
	}

	  private void handleInvokeXML( HttpServletRequest request, HttpServletResponse response )
        throws IOException
    {
        Object result = null;
        Class<?> signature[];
        MethodInvocation methodInvocation;

        String method;
        Object args[];

        try
        {
            Object objMethodInvocation = null;

            BufferedInputStream is = null;
            try
            {
                is = new BufferedInputStream(request.getInputStream());
                objMethodInvocation = XmlSerializer.Decode( request.getInputStream() );
                methodInvocation = (MethodInvocation)objMethodInvocation;
            }
            catch (Exception excp)
            {
                throw excp;
            }
            finally
            {
                if (is != null)
                    is.close();
            }

            method = methodInvocation.getMethodName();

            // make sure they've given a method name
            if (method == null)
                throw AMSCheckedException.missingParam("MethodName",null);

            signature = new Class<?>[methodInvocation.getOrderedArguments().length];
            args = methodInvocation.getOrderedArguments();
            for (int i = 0; i < args.length; i++)
            {
                signature[i] = args[i] == null ? null : args[i].getClass();
            }
            // the XML names no parameter types: take those of the method of that name that takes these arguments
            for (Method candidate : getMethodImplementor().getClass().getDeclaredMethods())
            {
                if (candidate.getName().equals(method) && ClassUtils.isAssignable(signature, candidate.getParameterTypes(), true))
                {
                    signature = candidate.getParameterTypes();
                    break;
                }
            }

            result = invoke(method, signature, args);
        }
        catch( java.lang.reflect.InvocationTargetException ite )
        {
            if (ite.getTargetException() != null)
                result = new MethodError(ite.getTargetException());
            else if (ite.getCause() != null)
                result = new MethodError(ite.getCause());
            else
                result = new MethodError(ite);
        }
        catch( Exception excp )
        {
            result = new MethodError(excp);
        }

        response.setContentType("text/xml");
        // the answer, a MethodResult or a MethodError, is the body that the XML client reads
        response.setHeader("status", ResponseUtils.cleanseSplitting("return"));

        if( result == null )
        {
            response.setHeader("null", ResponseUtils.cleanseSplitting("true"));
        }

        if ((result == null) || (!(result instanceof MethodError)))
        {
            result = new MethodResult(result);
        }

        OutputStream os = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlSerializer.Encode(result, bos);

            byte [] xmlBytes = bos.toByteArray();
            int xmlLength = xmlBytes.length;
            os = response.getOutputStream();
            os.write(xmlBytes);
            response.setContentLength(xmlLength);
        }
        catch(RuntimeException re)
        {
            //serialization error on the server let the client know
            //Error on the server-side
            response.setHeader("errorMsg", ResponseUtils.cleanseSplitting(re.getMessage()));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(re.getMessage()));
            return;
        }
        finally
        {
           if (os != null)
                os.close();
        }
    }

	/**
	 * The servlet standard calls.
	 * @param	request	the HTTP request and attributes.
	 * @param	response the outbound HTTP response.
	 * @throws	ServletException
	 * @throws	IOException an error occurred reading the request or writing the
	 *			response. This is an HTTP communication error.
	 */
	 
	 
	protected void doPost( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
		
		String type = request.getContentType();

		if( "application/java-serialized-object".equalsIgnoreCase(type) ) {
			// posting a method invocation
			handleInvoke( request, response );  
			
		} else if( "text/xml".equalsIgnoreCase(type) ) {
			// posting a method invocation
			handleInvokeXML( request, response );

		} else {
			// must sanitize before sending an HTTP header
			response.setHeader( ERROR_MSG_TAG, ResponseUtils.cleanseSplitting("bad content type: " + type) );
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,
				ResponseUtils.sanitize("bad content type: " + type) );
		}
	}	
}
