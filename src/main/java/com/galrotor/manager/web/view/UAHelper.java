package com.galrotor.manager.web.view;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * <code>UAHelper</code> is a utility class that helps determine if 
 * the user agent is mobile or not. 
 *
 */
public class UAHelper {
	
	private static String SNIFF_UA_SYSTEM_PROP="UNICA_PLATFORM_SNIFF_UA";

	private static boolean isSniffUA() {
		
		return (System.getProperty(SNIFF_UA_SYSTEM_PROP)!=null) && ("true".equalsIgnoreCase(System.getProperty(SNIFF_UA_SYSTEM_PROP)));
	}
	
	public static boolean isRequestFromMobile(HttpServletRequest request) throws ServletException {
		return isRequestFromMobile(request,false);
	}
	
	/**
	 * The HttpServletRequest object is allowed to be null.
	 * 
	 * @param request request
	 * @param hardSniff check the user agent even when sniffing is not enabled
	 *        by the system property
	 * @return boolean value 
	 * @throws ServletException exception 
	 */

    public static boolean isRequestFromMobile(HttpServletRequest request,boolean hardSniff) throws ServletException {

    	boolean isMobile=false;

    	if (request != null && (hardSniff || isSniffUA())) {
    		String ua = request.getHeader("User-Agent");
    		if (ua != null) {
    			isMobile = ua.indexOf("mobile")!=-1 || ua.indexOf("Mobile")!=-1;
    		}
    	}

    	return isMobile;
    }
}
