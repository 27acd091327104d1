package com.galrotor.manager.web.auth.forms;

/**
 * This class contains utility methods for use in Forms
 */
public class FormUtils  {
    private static final String HTMLQUOTE ="&quot;";
    private static final String QUOTE = "\"";

    public static final String REPORTS_ENABLED = "Report|reportsEnabled";
    
    /**
     * Converts the input string to HTML with quotes
     * @param input the string to convert
     * @return null if the string is null else input the HTML version of the string.
     */
    public static String convertToHTML_Quotes( String input ) {
        String result = null;
        if( input != null ) {
            // replaceAll takes a regex, but both patterns hold no special characters, so they
            // match literally. A null input gives null.
            result = input.replaceAll( QUOTE, HTMLQUOTE );
        }
        return result;
    }
    /**
     * Converts from HTML with quotes to normal quotes
     * @param input the string to convert
     * @return null if the string is null else the input with plain quotes.
     */
    public static String convertFromHTML_Quotes( String input ) {
        String result = null;
        if( input != null ) {
            result = input.replaceAll( HTMLQUOTE, QUOTE );
        }
        return result;
    } 
    
    /**
     * Indicates if any integration extensions are registered.
     * 
     * @return always false.
     */
    public static boolean isAnyExtensionsRegistered () {
    	
    	// Fixed value; no registration is checked.
    	return false;
    }    
}
