package com.galrotor.afc.security.loginmodules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * helper functions for dealing with SiteMinder on
 * the application server side, used by the login module.
 * 
 *
 */

public class SiteMinderUtils {

    // private constant
    private static Logger logger = Logger.getLogger(SiteMinderUtils.class);

    /**
     * match the pattern to a String returned by the header in the 
     * HTTP request.
     * @param pattern String defining the Java Regex pattern
     * @param input String returned in the header variable
     * @return String result of the Regex match operation
     */
    public static String matchPattern(String pattern, String input){
        if (logger.isDebugEnabled()){
            logger.debug("Matching pattern: [" + pattern + "] with input: [" + input + "]");
        }
        
        String result = null;
    
        if (pattern != null && !pattern.equals("") && input != null && !input.equals("")){
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            if (m.find()){
                result = m.group();
                if (logger.isDebugEnabled()){
                    logger.debug("matched: [" + result + "]");
                }
            } else {
                if (logger.isDebugEnabled()){
                    logger.debug("no match found");
                }
            }
        }
        if (logger.isDebugEnabled()){
            logger.debug("result: " + result);
        }
        return result;
    }
}
