/*
 * Ends a user's login according to the login mode read from configuration on each logout call. A
 * fallback target, the framework logout page under the Manager base URL, is built first. The SAML,
 * OpenID Connect and SiteMinder partition modes then each look up their own logout URL in
 * configuration, redirecting there when it passes the URL check and to the fallback otherwise. Any
 * other mode sends no redirect. Failures inside a mode branch are logged and not rethrown.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.security.saml.SAMLUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

/**
 * Holds no instance state; every setting comes from the configuration singletons, fetched again on
 * each call.
 */
public class SuiteLogoutHandler implements LogoutHandler {
    private static final Logger	logger = Logger.getLogger(SuiteLogoutHandler.class);

    /**
     * The three checks below are separate ifs, but the mode strings differ, so at most one branch
     * runs per call.
     */
    public void logout(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) {
        logger.trace("Entering SuiteLogoutHandler logout()...");
        logger.debug("SuiteLogoutHandler.logout(): URL: [" + request.getRequestURL() + "]");

        // The literal-first equals calls below let a null mode match no branch rather than throw.
        String currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();
	String managerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
	// Example: base URL B gives B + "/jsp/frameworklogout.jsp"; this is computed for every mode,
	// including modes that never redirect.
	String logoutURL= managerUrl + "/jsp/frameworklogout.jsp";
	if ("SAMLLogin".equals(currentLoginMode)) {
            try { 
                logger.debug("getting single logout url from configurations");
                // The cast expects a StringProperty at this path; a ClassCastException, or a
                // NullPointerException when the lookup returns null, lands in the generic catch
                // below.
                StringProperty singleLogoutIDPURLProperty = ((StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|idpServerLogoutURL"));
                String singleLogoutIDPURL = singleLogoutIDPURLProperty.getString_value();
                // This branch redirects without invalidating the session or calling
                // request.logout(), unlike the other two branches.
                if (SAMLUtil.isValidURL(singleLogoutIDPURL)) {
                    logger.debug("redirecting to IDP logout url");
                    response.sendRedirect(singleLogoutIDPURL);
                } else {
                    logger.debug("redirecting to frameworklogout.jsp url");
                    response.sendRedirect(logoutURL);

                }
            } catch(ConfigurationElementException configE) {
                logger.error("Exception occurred while getting the logout url of IDP server from configurations", configE);
            } catch(AMSCheckedException amsCE) {
                logger.error("Exception occurred while getting the logout url of IDP server from configurations", amsCE);
            } catch(IOException ioE) {
                logger.error("Exception occurred while redirecting to single logout url of IDP server", ioE);
            }catch(Exception amsE) {
                logger.error("Exception occurred while redirecting to single logout url of IDP server", amsE);
            }
        }
        
	if ("OpenIdConnect".equals(currentLoginMode)) {
            try {
                logger.debug("SuiteLogoutHandler: getting single logout url from configurations");
                StringProperty singleLogoutIDPURLProperty = ((StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidLogoutURL"));
                String singleLogoutIDPURL = singleLogoutIDPURLProperty.getString_value();
                if (SAMLUtil.isValidURL(singleLogoutIDPURL)) {
                    logger.debug("SuiteLogoutHandler:redirecting to Blue ID logout url");
                    // Invalidation and logout run before sendRedirect because the redirect commits
                    // the response; if either throws, the generic catch logs it and no redirect is
                    // sent.
                    request.getSession().invalidate();
                    request.logout();
                    response.sendRedirect(singleLogoutIDPURL);
                } else {
                    logger.debug("SuiteLogoutHandler:redirecting to frameworklogout.jsp url");
                    request.getSession().invalidate();
					request.logout();
					logger.debug("SuiteLogoutHandler:session and request invalidated......");
                    response.sendRedirect(logoutURL);

                }
            } catch(ConfigurationElementException configE) {
                logger.error("Exception occurred while getting the logout url of IDP server from configurations", configE);
            } catch(AMSCheckedException amsCE) {
                logger.error("Exception occurred while getting the logout url of IDP server from configurations", amsCE);
            } catch(IOException ioE) {
            	logger.error("Exception occurred while redirecting to single logout url of IDP server", ioE);
            }catch(Exception amsE) {
                	logger.error("Exception occurred while redirecting to single logout url of IDP server", amsE);
            }
        }
	
	 if ("siteMinderPartitionLogin".equals(currentLoginMode)) {
	        try {
	            // The configuration path differs from the other two modes, so each mode's logout
	            // URL is set independently.
	            StringProperty siteMinderLogoutPURLProperty =((StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|siteMinderPartitionLogin|unica.sm.logouturl"));
	            String siteMinderLogoutURL=null;
	            // Here a missing property is checked, so a null URL reaches isValidURL instead of
	            // causing a NullPointerException on getString_value.
	            if (siteMinderLogoutPURLProperty != null) {
	                siteMinderLogoutURL = siteMinderLogoutPURLProperty.getString_value();
	            }
	if (SAMLUtil.isValidURL(siteMinderLogoutURL)) {
	                logger.debug("SuiteLogoutHandler:redirecting to Site Minder logout url");
	                // Same order as the OpenID Connect branch: end the session and the container
	                // login, then redirect.
	                request.getSession().invalidate();
			request.logout();
	                response.sendRedirect(siteMinderLogoutURL);

	            } else {
	                // Used whenever isValidURL rejects the configured value, so the session is
	                // still invalidated before the framework logout page.
	                logger.debug("redirecting to frameworklogout.jsp url");
	                request.getSession().invalidate();
	        		request.logout();
				    response.sendRedirect(logoutURL);

	            }
	        } catch(ConfigurationElementException configE) {
	            logger.error("Exception occurred while getting the Site Minder logout url from configurations", configE);
	        } catch(AMSCheckedException amsCE) {
	            logger.error("Exception occurred while getting the Site Minder logout url from configurations", amsCE);
	        } catch(IOException ioE) {
	            logger.error("Exception occurred while redirecting to the logout url of for SITEMINDER", ioE);
	        }catch(Exception amsE) {
	                logger.error("Exception occurred while redirecting to the logout url of for SITEMINDER ", amsE);
	        }
	    }
    }
}
