package com.galrotor.manager.security.saml;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class provide a basic implementation of a Web profile SAML authentication.
 */
public class SAMLWebAuthentication {
   /**
    * SAML parameter to be sent.
    */
   public static final String PROP_SAML_REQUEST = "SAMLRequest";
   /**
    * SAML IdP URL parameter.
    */
   public static final String PROP_IDP_URL = "IdPURL";

   /**
    * This class is a lazily created singleton with no state of its own beyond the logger.
    */
   private static final Logger logger = Logger.getLogger(SAMLWebAuthentication.class);
   private static SAMLWebAuthentication instance = null;
   /** The location of the IdP post page */
   private static final String IDP_DISPATCHER_URI = "/jsp/idp_poster.jsp";

   /**
    * Returns the singleton instance, creating it on first use.
    * 
    * @return the shared <b><i>SAMLWebAuthentication</i></b> instance
    */
   public static final SAMLWebAuthentication getInstance () {
      // Double-checked locking without a volatile field may let another thread see a partly built
      // instance. This is tolerable only because the constructor sets no fields.
      if (instance == null) {
         synchronized (SAMLWebAuthentication.class) {
            if (instance == null) {
               instance = new SAMLWebAuthentication();
            }
         }
      }
      return instance;
   }
	
   /**
    * This is the method which will redirect the authentication request to SSO IdP along with the SAML request 
    * as a request attribute and over HTTP-POST to the configured IdP login URL.
    * The invocation of this method forwards to idp_poster.jsp with the configured SAML request parameter set.
    * 
    * @param httpRequest The effective HttpServletRequest
    * @param httpResponse The effective HttpServletResponse
    * @throws Exception Any exception that occurs during this method execution.
    */
   public void redirectUser (HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws Exception {
      if (logger.isDebugEnabled()) {
         logger.debug("Entry: SAMLWebAuthentication.redirectUser(HttpServletRequest, HttpServletResponse)");
      }
      
      // Create SAML request.
      SAMLRequest samlRequest = new SAMLRequest();
      if (logger.isDebugEnabled()) {
         logger.debug("SAMLWebAuthentication - SAML Request: " + samlRequest);
      }
      
      // Get the SAML request parameter and setup the objects
      String configuredSAMLRequestParameter = SAMLUtil.getConfiguredParamater(PROP_SAML_REQUEST);
      if (logger.isDebugEnabled()) {
         logger.debug("SAMLWebAuthentication - Configured SAML request parameter: " + configuredSAMLRequestParameter);
      }
      
      // The SAML request is Base64 encoded on a single line for the HTTP-POST binding form.
      String encodedSAMLRequest = SAMLUtil.encode(samlRequest.toString());
      if (logger.isDebugEnabled()) {
         logger.debug("SAMLWebAuthentication - Encoded SAML Request: " + encodedSAMLRequest);
      }
      
      httpRequest.setAttribute(configuredSAMLRequestParameter, encodedSAMLRequest);
      // This throws when the IdP URL is invalid, before the forward, so no partial page is sent.
      httpRequest.setAttribute(PROP_IDP_URL, SAMLUtil.getConfiguredIdpURL());
      RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(IDP_DISPATCHER_URI);
      // The forward must be the final response action. Nothing may have been committed to the
      // response before it, or the servlet container throws IllegalStateException.
      dispatcher.forward(httpRequest, httpResponse);
      
      if (logger.isDebugEnabled()) {
         logger.debug("Exit: SAMLWebAuthentication.redirectUser(HttpServletRequest, HttpServletResponse)");
      }
   }
}
