/*
 * Builds a one-line XML reply whose root element is named after the given method and holds a
 * status code and an empty status message.
 */
package com.pridaria.auth.server;

public class ResponseUtils {
   
    public static String getSuccessMessage(final String method) {
        final String PREFIX = "<";
        final String STATUS = "><statusCode>0</statusCode><statusMessage></statusMessage></";
        final String POSTFIX = ">";
        String value = method;
        // A null method becomes an empty name, so the result starts with "<>" and ends with "</>".
        if (value == null) {
            value = "";
        }

        return new StringBuffer().append(PREFIX).append(value).append(STATUS).append(value).append(POSTFIX).toString();
    }
    public static String getMessageForCode(final String method, final int code) {
        final String PREFIX = "<";
        // For example, method "login" with code 5 gives
        // "<login><statusCode>5</statusCode><statusMessage></statusMessage></login>".
        final String STATUS = "><statusCode>" + code + "</statusCode><statusMessage></statusMessage></";
        final String POSTFIX = ">";
        String value = method;
        if (value == null) {
            value = "";
        }
        
        return new StringBuffer().append(PREFIX)
                .append(value)
                .append(STATUS)
                .append(value)
                .append(POSTFIX)
                .toString();
    }

}
