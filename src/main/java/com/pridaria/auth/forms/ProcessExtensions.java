package com.pridaria.auth.forms;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.pridaria.auth.util.URLReWrite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class processes the extensions requests and passes off the 
 * UI handling to extensions.jsp
 */
public class ProcessExtensions extends ProcessBase 
{
    private static Logger logger = Logger.getLogger(ProcessExtensions.class.getName());
    /**
     * Relative url of extensions page
     */
    private static final String EXTENSIONS = prependForwardURL("/jsp/extensions.jsp");
    
    public ProcessExtensions() 
    {
    }
    public void process(HttpServletRequest pRequest, HttpServletResponse pResponse) throws AMSCheckedException, Exception 
    {
        //just forward to extensions page.
        logger.debug("ProcessExtensions: dispatching to " + "'"+EXTENSIONS+"'");
        // This handler does no processing of its own; every request is forwarded to the extensions
        // page.
        pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, EXTENSIONS)).forward(pRequest, pResponse);

        return;
    }


}
