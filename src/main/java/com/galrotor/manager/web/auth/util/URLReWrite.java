package com.galrotor.manager.web.auth.util;

import javax.servlet.http.HttpServletResponse;

// URL rewriting is not used in Manager; encode returns the URL unchanged.
public class URLReWrite {

	public static String encode(HttpServletResponse response, String url) {
		return url;
	}
}
