package com.galrotor.manager.web.auth.server;

/**
 * Static helpers that build status replies and strip certain characters or tags from strings. None
 * of the methods keep state.
 */
public class ResponseUtils {

    /**
     * Used as a regular expression by replaceAll. A lone carriage return has no special meaning in
     * a pattern, so it matches literally.
     */
    private static String CR       = "\r";

    private static String LF       = "\n";
    
    /**
     * Creates a success message for a specified category.
     * 
	 * @param method optional delimiting category
	 * @return the success message wrapped in the tags.
     */
	public static String getSuccessMessage(String method) { 
        // The category name becomes both the opening and the closing tag. For example, "auth"
        // gives <auth><statusCode>0</statusCode><statusMessage></statusMessage></auth>.
        final String PREFIX = "<";
        final String STATUS = "><statusCode>0</statusCode><statusMessage></statusMessage></";
        final String POSTFIX = ">";
        
        // A null category is treated as an empty string, so the call never throws on null.
        if (method == null) { 
        	method = "";
        }
        return new StringBuffer()
        	.append(PREFIX).append(method).append(STATUS).append(method).append(POSTFIX).toString();
	}
	
	/**
	 * Creates a specified message for a specified code.
	 * 
	 * @param method the optional delimiter for the category
	 * @param code the code with a specific message
	 * @return the message wrapped with the appropriate method category
	 */
	public static String getMessageForCode(String method, int code) { 
        final String PREFIX = "<";
        // The code is placed into the text as a decimal number. For example, method "x" and code
        // -1010 give <x><statusCode>-1010</statusCode><statusMessage></statusMessage></x>. The
        // status message is always empty here.
        final String STATUS = "><statusCode>" + code + "</statusCode><statusMessage></statusMessage></";
        final String POSTFIX = ">";
        
        // Same null handling as getSuccessMessage: a null category is treated as an empty string.
        if (method == null) { 
        	method = "";
        }
        return new StringBuffer()
        	.append(PREFIX).append(method).append(STATUS).append(method).append(POSTFIX).toString();
	}

    /**
     * Remove inappropriate tags from cleartext strings (such as user_id) before it is made into a XML message.
     * 
     * @param string The string to examine and possibly modify, and in the case of null, returns null.
     * @return The modified string to use in a XML message.
     */
    public static String sanitize(String string) { 
        // Matches only <script> and </script> with nothing inside the tag, in any letter case. For
        // example, "a<SCRIPT>b</script>" becomes "ab". Null passes through unchanged.
        return string == null ? null : string.replaceAll("(?i)</?script>", "");
    }
    
	/**
	 * Cleans a String line of Carriage Return and Linefeed characters, to prevent "splitting" of arguments for HTTP
	 * response headers.
	 * 
	 * @param value the value after "Set-Cookie", Content-Disposition" or any other outgoing HTTP response header
	 * @return a "clean" value with no characters that can possible "split" the line
	 */
	public static String cleanseSplitting(String value) { 
	    // Removes every CR and then every LF, so both "\r\n" and a lone LF disappear. For example,
	    // "a\r\nb" becomes "ab". Null is returned as null.
	    value = value != null ? value.replaceAll(CR, "") : value;
		value = value != null ? value.replaceAll(LF, "") : value;
		return value;
	}
}
