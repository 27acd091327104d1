package com.galrotor.afc.security.loginmodules;

import javax.servlet.http.HttpServletRequest;

/**
 * Collection of login module helper functions.
 * Both helpers currently do nothing.
 * 
 *
 */
public class LoginModuleUtils {

    /**
     * no-op.
     * @param request HttpServletRequest
     */
    public static void setFLEVars(HttpServletRequest request) {
        
    } // method  
    
    /**
     * no-op.
     * 
     * @param request HttpServletRequest
     */
    public static void setLEVars(HttpServletRequest request) {
        
    } // method

    
} // class
