/*
 * Exposes the public methods declared on this servlet's runtime class to HTTP clients, choosing
 * the method by name through reflection. doPost routes on content type. A serialized Java request
 * carries the method name in a "method" header and a Class[] signature followed by an Object[] of
 * arguments in the body; the return value, or the exception the method threw, is sent back
 * serialized. An XML request uses the root element's name as the method and calls it with
 * (Element, PrintWriter, String), so the method writes its own reply to the response writer. Both
 * paths go through invoke and answer lookup, access and argument failures with 400 and a sanitized
 * errorMsg header.
 */
package com.galrotor.manager.web.configuration.servlet;

import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSIOException;
import com.galrotor.manager.exceptions.AMSParsingException;
import com.galrotor.manager.exceptions.AMSSecurityException;
import com.galrotor.manager.utils.XMLPool;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Server extends HttpServlet
{

   private static final long serialVersionUID = 1L;

   /**
    * Exact parameter types an XML-dispatched method must declare: the request's root element, the
    * response writer, and a string that handleInvokeXML always passes as "".
    */
   private static final Class[] XML_SIGNATURE = {
         Element.class,
         PrintWriter.class,
         String.class};

   /**
    * Header name that carries the sanitized error text next to each 400 reply this class sends.
    */
   public final static String ERROR_MSG_TAG = "errorMsg";

   /**
    * 取得 Logger 以做記錄
    */
   private static Logger logger = Logger.getLogger(Server.class.getName());

   /**
    * Returns a string representation of the specified array.
    * Elements are converted to string using the
    * {@link String#valueOf(Object)} method and separated by
    * <code>", "</code>.
    *
    * @param array the array.
    * @return the string representation of <code>array</code>.
    */
   public static String toString(Object[] array) {
      // Example: {"a", null, 3} gives "a, null, 3" and an empty array gives "". Used to print a
      // signature in error messages.
      StringBuffer buffer = new StringBuffer();
      for (int i = 0 ; i < array.length ; i++) {
         if (i > 0) buffer.append(", ");
         buffer.append(array[i]);
      }
      return buffer.toString();
   }

   /**
    * Write XML out to a {@link Writer}.  The element
    * <code>root</code> and all of it's descendents, are sent to
    * <code>out</code>.  The tag <code>&lt;wrote&gt;</code> is
    * substituted for <code>root</code>'s.<p>
    *
    * @param root the root of the XML to send.
    * @param out Writer where the XML will be sent.
    *
    * @throws AMSIOException if writing the XML to the output fails.
    */
   public static void write(Element root, Writer out)  throws AMSIOException
   {
      // The element is not cloned, so after this call root itself carries the name "wrote".
      Element copy = root;
      copy.setName("wrote");
      try
      {
         new XMLOutputter().output(copy, out);
      }
      catch (IOException oops)
      {
         // The I/O failure is wrapped so callers handle only the checked AMSIOException.
         throw AMSIOException.xmlOutput(out, oops);
      }
   }
   /**
    * Initialize the Servlet.  This servlet needs no initialization.
    */
   public void init() throws ServletException
   {

   }

   /**
    * Free the Servlet's resources.  This servlet holds none.
    */
   public void destroy()
   {

   }

   /**
    * Handles a GET by treating it as a POST.
    *
    * @param request the client's request
    * @param response the server's response... if it allows GET to go
    * this far, we treat it as a POST
    * @throws ServletException if servlet flow problem occurs (thrown
    * by delegate)
    * @throws IOException if I/O problem occurs (thrown by delegate)
    */
   protected void doGet(
         HttpServletRequest request,
         HttpServletResponse response)
   throws ServletException, IOException
   {
      // GET gets no handling of its own: it is logged at debug level and then processed exactly
      // like a POST.
      logger.debug("doGet(): " + AMSCheckedException.getMessage("ams-unexpectedHTTPGET", new Serializable[0]));
      doPost(request, response);
   }

   private Object invoke(String method, Class[] signature, Object[] args)
   throws AMSSecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException
   {
      Object result;

      // getDeclaredMethod looks only at the runtime class itself, not its superclasses, and needs
      // an exact parameter-type match, so inherited methods or wider types lead to
      // NoSuchMethodException.
      Method remoteMethod = this.getClass().getDeclaredMethod(method, signature);
      // only public methods may be called remotely
      if ((remoteMethod.getModifiers() & Modifier.PUBLIC) != Modifier.PUBLIC)
      {
         // Produces text such as "Server.foo(class java.lang.String)", because each Class prints
         // through its toString.
         String iTried = this.getClass().getName() + "." + method + "(" +
            toString(signature) + ")";

         throw AMSSecurityException.nonPublic(iTried);
      }

      try
      {
         // Arguments that do not fit the signature raise IllegalArgumentException, and anything
         // the target throws arrives wrapped in InvocationTargetException; both go to the caller.
         result = remoteMethod.invoke(this, args);
      }
      catch (IllegalAccessException e)
      {
         String iTried = this.getClass().getName() + "." + method + "(" +
            toString(signature) + ")";

         // Reported as a security failure with the same descriptive method name as the non-public
         // case.
         throw AMSSecurityException.illegalAccess(iTried, e);
      }

      return result;
   }

   private void handleInvoke(HttpServletRequest request,
         HttpServletResponse response)
   throws IOException
   {
       // Without the header the request is rejected with 400 before any of the body is read.
       String method = request.getHeader("method");
       if (method == null)
       {
          Serializable[] parms = { "method" };
          String oops = AMSCheckedException.getMessage("ams-missingParameter", parms);
         response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(oops));
          response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
          return;
       }

       // The accept list limits which classes the stream will deserialize.
       ObjectInputStream is = new ValidatingObjectInputStream(
            request.getInputStream()).accept(Class[].class, Object[].class);

       Class[] signature;
       try
       {
          // The body must hold the signature first and the arguments second, in the order they are
          // read here.
          signature = (Class[])is.readObject();
       }
       catch (ClassNotFoundException e)
       {
          Serializable[] parms = { e.getMessage() };
          String oops = AMSCheckedException.getMessage("ams-badSignature", parms);
          response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(oops));
          response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
          return;
       }

       Object[] args;
       try
       {
          // Any failure while reading the arguments, including a rejected class or a failed cast,
          // becomes a 400 ams-badMethodArguments reply.
          args = (Object[])is.readObject();
       }
       catch (Exception excp)
       {
          Serializable[] parms = { excp.getMessage() };
          String oops = AMSCheckedException.getMessage("ams-badMethodArguments", parms);
          response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(oops));
          response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
          return;
       }
       finally
       {
          // Closes the request stream after the arguments are read, whether or not reading them
          // succeeded.
          is.close();
       }

       // Stays null when the method is void or returns null, which the reply signals with a header
       // instead of a body.
       Object result = null;
       boolean hasException = false;
       try
       {
          // Security, argument and lookup failures end the request with 400. Exceptions raised
          // inside the method are instead sent back as the result.
          result = invoke(method, signature, args);
       }
       catch (AMSSecurityException e)
       {
    	   response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(e.getMessage()));
           response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
          return;
       }
       catch (IllegalArgumentException e)
       {
          response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(e.getMessage()));
          response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));

          return;
       }
       catch (NoSuchMethodException e)
       {
          String fullName = this.getClass().getName() + "." + method + "(" + toString(signature) + ")";
           Serializable[] parms = { fullName,
                 request.getRemoteHost() };
           String oops = AMSCheckedException.getMessage("ams-unknownMethod", parms);
           response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(oops));
           response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
          return;
       }
       catch (InvocationTargetException e)
       {
          // The exception the invoked method threw, not the reflection wrapper, is what the client
          // receives, flagged by status "exception".
          result = e.getCause();
          hasException = true;
       }
       catch (Exception excp)
       {
          // Other exceptions, for example runtime errors during the call, are returned the same
          // way.
          result = excp;
          hasException = true;
       }

       // Headers must be set before getOutputStream writes the body, since writing can commit the
       // response.
       response.setContentType("application/java-serialized-object");
       response.setHeader("status",
    		   ResponseUtils.sanitize(hasException ? "exception" : "return"));

       if (result == null)
       {
          // For example a void method: no body is written and the "null: true" header tells the
          // client the result is null.
          response.setHeader("null",
        		  ResponseUtils.sanitize("true"));
       }
       else
       {
          ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());
          // The result must be Serializable. Otherwise writeObject throws NotSerializableException
          // out of this method after the headers have been set.
          os.writeObject(result);
          os.close();
       }
   }


   private void handleInvokeXML(HttpServletRequest request,
         HttpServletResponse response)
   throws IOException
   {
      Document doc;
      try
      {
         // A body that fails to parse gets a text/html 400 reply.
         doc = XMLPool.buildDocument(request.getInputStream());
      }
      catch (AMSParsingException e)
      {
         response.setContentType("text/html");

         response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(e.getMessage()));
         response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));

         return;
      }

      // Set before invoking because the method writes its reply directly to the response writer.
      response.setContentType("text/xml");
      response.setHeader("status", ResponseUtils.sanitize("return"));

      Element root = doc.getRootElement();
      // Example: a root element named listUsers calls listUsers(Element, PrintWriter, String) on
      // this class.
      String method = root.getName();
      Class[] signature = XML_SIGNATURE;
      // The writer is fetched here, so everything the invoked method prints goes straight into the
      // response body.
      Object[] args = { root, response.getWriter(), "" };

      Throwable exception = null;
      try
      {
         invoke(method, signature, args);
      }
      catch (AMSSecurityException e)
      {
         // The content type is switched back from text/xml for the error page.
         response.setContentType("text/html");
         response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(e.getMessage()));
         response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
         return;
      }
      catch (IllegalArgumentException e)
      {
         response.setContentType("text/html");
         response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(e.getMessage()));
         response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
         return;
      }
      catch (NoSuchMethodException e)
      {
         String fullName = this.getClass().getName() + "." + method + "(" + toString(signature) + ")";
         Serializable[] parms = { fullName,
               request.getRemoteHost() };
         String oops = AMSCheckedException.getMessage("ams-unknownMethod", parms);
         response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize(oops));
         response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
         return;
      }
      catch (java.lang.reflect.InvocationTargetException e)
      {
         // Recorded here and turned into exception headers below, keeping the 200 status.
         exception = e.getCause();
      }
      catch (Exception excp)
      {
         exception = excp;
      }

      if (exception != null)
      {
         // reset drops any output the method had buffered before throwing, so the reply has an
         // empty body and only exception headers. Under the servlet API it throws
         // IllegalStateException if the response was already committed.
         response.reset();
         response.setContentType("text/xml");
         response.setHeader("status", ResponseUtils.sanitize("exception"));
         response.setHeader("exceptionType", ResponseUtils.sanitize(exception.getClass().getName()));
         response.setHeader("exceptionMessage", ResponseUtils.sanitize(exception.getMessage()));
      }
   }

   /**
    * Process a request.  Javadoc for this method is not expected to be
    * consistent with the usual interpretation of Servlet.doPost() because
    * for the purpose of this class, a POST is anything except GET.<p>
    *
    * @param request the client's request
    * @param response the server's response
    */
   protected void doPost(
         HttpServletRequest request,
         HttpServletResponse response)
   throws ServletException, IOException
   {
      // The whole header is compared ignoring case, so "text/xml; charset=UTF-8" or a missing
      // content type (printed as "null") falls through to the 400 branch.
      String type = request.getContentType();
      if ("application/java-serialized-object".equalsIgnoreCase(type))
      {
         handleInvoke(request, response);
      }
      else if ("text/xml".equalsIgnoreCase(type))
      {
         handleInvokeXML(request, response);
      }
      else
      {
    	 response.setHeader(ERROR_MSG_TAG, ResponseUtils.sanitize("bad content type: " + type));
         response.sendError(HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize("bad content type: " + type));
      }
   }
}
