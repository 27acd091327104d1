package com.pridaria.auth.util;

import javax.servlet.http.HttpServletResponse;

/**
 * External URL rewriting.
 * The URL is returned unchanged.
 */
public class URLReWrite {

    /**
     * Encode URL for HttpServlets.
     * @param response HttpServletResponse object.
     * @param url to be rewritten.
     * @return String the URL, unchanged.
     */
    public static String encode(HttpServletResponse response, String url) {
        return url;
    }
}
