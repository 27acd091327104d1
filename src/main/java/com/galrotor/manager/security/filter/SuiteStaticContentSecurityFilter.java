package com.galrotor.manager.security.filter;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The filter to apply Spring Security framework
 * The key differences between this filter proxy and the Spring's one are related to protected URL and concrete minor
 * internal features. 
 */
public class SuiteStaticContentSecurityFilter implements Filter, FrameworkFilterConstants{

    private static Logger logger = Logger.getLogger(SuiteStaticContentSecurityFilter.class);

    private ArrayList<String> unprotectedUrls = null;
    private Filter springFilter = null;

    /**
     * Filter the request, it will route to the real spring filter for protected Urls and if they are not, pass it on to the rest of the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {

        
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        
        if (springFilter == null){
            intSpringFilterInstance(request.getServletContext());
        }
        
        // Check if this URL is protected or not. The JSPs which are used for login, login errors and help don't have to be protected.        
        if (isProtectedUrl(FilterUtils.getServletPathWithPathInfo(httpRequest)))
            springFilter.doFilter(httpRequest, httpResponse, chain);
        else
            chain.doFilter(httpRequest, httpResponse);  
    }
    
    /**
     * Return <code>true</code> or <code>false</code> depending if the input url is protected or not, respectively.
     * @param url Url to check if it is protected
     * @return <code>true</code> if input URL is protected, otherwise return <code>false</code>.
     */
    protected boolean isProtectedUrl(String url) {
        
        boolean isProtected=true;
        
        if (url != null) {
            for (String unprotectedUrl : unprotectedUrls) {
                if (url.startsWith(unprotectedUrl)) {
                    isProtected =false;
                    break;
                }
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("SuiteDelegatingFilterProxy.isProtectedUrl: URL= " + url + " protected status= " + isProtected);
        }

        return isProtected;
    }

    public void destroy() {
        if (logger.isDebugEnabled()) {
            logger.debug("SuiteStaticContentSecurityDelegatingFilterProxy.destroy()");
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        ServletContext sc = filterConfig.getServletContext();
        intSpringFilterInstance(sc);
        
        initUnprotectedUrls(sc);
    }
    
    private void intSpringFilterInstance(ServletContext sc){
        //we try to get the spring's "springSecurityFilterChain" Bean defined in the root web application context
        WebApplicationContext webApplicationContext = WebApplicationContextUtils.getWebApplicationContext(sc);
        
        if(webApplicationContext != null){
            //we assign the filter bean instance to this class attribute to allow the doFilter method to do the work
        	Object bean = webApplicationContext.getBean("springSecurityFilterChain");
        	if(bean != null && bean instanceof Filter){
        		springFilter  =(Filter)bean;
        	}
        }
    }

    /**
     * Get the list of unprotected URLs: the built-in list plus the "unprotectedUrls" context init parameter, if set.
     * 
     * @param sc
     * @throws ServletException
     */
    protected void initUnprotectedUrls(ServletContext sc) throws ServletException {
        String appUnprotectedUrls=sc.getInitParameter("unprotectedUrls");
        String completeList = null;

        if (appUnprotectedUrls != null && !appUnprotectedUrls.equals(""))
            completeList = "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/licenseErrorPage.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp, /jsp/blank.jsp, /jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp, /jsp/help/help.jsp,/jsp/layouts/ACHelpPage.jsp, /jsp/helpLink.jsp," + appUnprotectedUrls;
        else
            completeList ="/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/licenseErrorPage.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp, /jsp/blank.jsp, /jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp, /jsp/help/help.jsp,/jsp/layouts/ACHelpPage.jsp, /jsp/helpLink.jsp";
        unprotectedUrls = FilterUtils.getStringArrayList(completeList, ',');
        if (logger.isDebugEnabled()) {
            logger.debug("unprotected URLs: " + unprotectedUrls);
        }
    }
}
