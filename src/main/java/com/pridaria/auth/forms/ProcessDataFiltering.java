package com.pridaria.auth.forms;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.pridaria.auth.util.URLReWrite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class processes the data filtering requests and passes off the 
 * UI handling to datafiltering.jsp.
 * 
 */
public class ProcessDataFiltering extends ProcessBase 
{
    private static Logger logger = Logger.getLogger(ProcessDataFiltering.class.getName());
    /**
     * Relative URL page for dataFiltering.
     * This is the file, relative to the servlet context. for forwarding.
     */
    private static final String URL_GWT_APP_DATAFILTERING = prependForwardURL("/jsp/datafiltering.jsp");
    
    public ProcessDataFiltering() 
    {
    }
    public void process(HttpServletRequest pRequest, HttpServletResponse pResponse) throws AMSCheckedException, Exception 
    {
        
        //just forward to dataFiltering page.
        logger.debug("ProcessDataFiltering: dispatching to " + "'"+URL_GWT_APP_DATAFILTERING+"'");
        // All user-interface work happens in the forwarded page; this controller only passes the
        // request through unchanged.
        pRequest.getRequestDispatcher(URLReWrite.encode(pResponse, URL_GWT_APP_DATAFILTERING)).forward(pRequest, pResponse);

        return;
    }


}
