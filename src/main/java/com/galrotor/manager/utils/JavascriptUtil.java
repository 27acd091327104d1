package com.galrotor.manager.utils;

/**
 * This class contains utility methods for javascript.
 */
public class JavascriptUtil {
	// ***
	// *** Public methods
	// *** ///////////////////////////////////////////////////////////////////

	public static String convertToUnicodeHex(char c) {
		StringBuffer result = new StringBuffer(6);
		result.append("\\u");

		// Fill in leading 0's for the hex conversion representation
		for(int i = 0x1000; i > 0; i >>>= 4) {
			if(c < i) {
				result.append('0');
			}
		}

		result.append(Integer.toHexString(c));
		return result.toString();
	}

	public static String convertToDialogSafe(String input) {
		if(input == null || input.length() == 0) {
			return input;
		}
	    
		// Each character expands to exactly six characters, so this capacity is exact.
		StringBuffer result = new StringBuffer(input.length() * 6);
	    for(int i = 0; i < input.length(); ++i) {
	    	// Every character is escaped, including plain letters. Null and empty input are
	    	// returned unchanged.
	    	result.append(convertToUnicodeHex(input.charAt(i)));
	    }
	    return result.toString();
	}
}
