/*
 * Builds a standalone HTML error page for an exception found in the request attribute
 * "filterException" and writes it as UTF-8 with no-cache headers. The page has three collapsible
 * sections toggled by an inline script, but only the exception message appears on the page itself;
 * the stack trace and Java system properties go to the server log, and every section shows a
 * pointer to that log instead. generateJaasErrorResponse assembles the markup using
 * getDHTMLFunctions and escapeHtml, and writeServletResponse sends it.
 */
package com.galrotor.afc.security.filter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ResponseUtils {
	
	public static final String PARAM_EXCPT = "exception";
	private static Logger logger_ = Logger.getLogger(ResponseUtils.class.getName());
	
	/**
	 * Passes request, response and params on to generateJaasErrorResponse, which builds and writes
	 * the whole page.
	 */
	public static void getResponse(String responseStr, HttpServletRequest request,
			HttpServletResponse response, HashMap params) throws IOException {
		
		generateJaasErrorResponse(request, response, params);
	}
	
	
	private static void generateJaasErrorResponse(HttpServletRequest request,
			HttpServletResponse response, HashMap params) throws IOException {
		
		logger_.debug("generating jaas error response");
		
		// If either argument is null, nothing is written and the method returns normally.
		if (request == null || response == null) {
			return;
		}
		
		Exception e = null;
		// The attribute must be an Exception or absent; any other type makes this cast throw
		// ClassCastException.
		e = (Exception) request.getAttribute("filterException");
		
		StringBuffer responseStr = new StringBuffer();
		responseStr.append("<html>");
		responseStr.append("<head>");
		responseStr.append("<meta http-equiv='Pragma' content='no-cache'>");
		responseStr.append("<meta http-equiv='Cache-Control' content='no-store, no-cache, must-revalidate'>");
		responseStr.append("<meta http-equiv='Expires' content='0'>");
		
		responseStr.append("<title>");
		responseStr.append("Affinium Security Configuration Error");
		responseStr.append("</title>");
		responseStr.append("</head>");
		responseStr.append(getDHTMLFunctions());
		responseStr.append("<body>");
		responseStr.append("<h2>Affinium Security Configuration Error</h2>");
		responseStr.append("<div style=color:red>");
		if (e != null) {
			// The message is escaped before insertion, so "a<b" becomes "a&lt;b"; a null message
			// is shown as the text "null".
			responseStr.append(escapeHtml(e.getMessage()));
		}
		responseStr.append("</div>");
		responseStr.append("<p>");
		//the show / hide exception
		responseStr.append("<div id='h_exception' class='header' onclick='ToggleDisplay(\"d_exception\")'>");
		responseStr.append("Exception Details<br>");
		responseStr.append("</div>");
		responseStr.append("<div id='d_exception' class='details'>");
		// The full stack trace is logged at error level, while the page only points to the log.
		if (e != null) {
			logger_.error("Affinium Security Configuration Error", e);
			responseStr.append("See the server log for details.");
		}
		responseStr.append("</div>");
		
		//the show / hide configuration details
		responseStr.append("<p>");
		responseStr.append("<div id='h_configuration' class='header' onclick='ToggleDisplay(\"d_configuration\")'>");
		responseStr.append("Security Configuration Details<br>");
		responseStr.append("</div>");
		responseStr.append("<div id='d_configuration' class='details'>");
		responseStr.append("See the server log for details.");
		responseStr.append("</div>");
		
		//the show / hide java environment details
		responseStr.append("<p>");
		responseStr.append("<div id='h_javaenv' class='header' onclick='ToggleDisplay(\"d_javaenv\")'>");
		responseStr.append("Java Environment Details<br>");
		responseStr.append("</div>");
		responseStr.append("<div id='d_javaenv' class='details'>");
		// System properties are formatted and logged only when debug is on, so the work is skipped
		// otherwise.
		if (logger_.isDebugEnabled()) {
			logger_.debug(getJavaEnvHTML());
		}
		responseStr.append("See the server log for details.");
		responseStr.append("</div>");
				
		responseStr.append("</body>");
		responseStr.append("</html>");
		
		writeServletResponse(response, responseStr.toString());
		
	}
	
	/**
	 * Headers and content type are set before the body is written, and the length is the UTF-8
	 * byte count, not the character count: "é" counts as 2.
	 */
	private static void writeServletResponse(HttpServletResponse response, String responseData)
			throws IOException {
		
		if (response != null) {
			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
			response.setHeader("Pragma", "no-cache");
			response.setContentType("text/html; charset=UTF-8");
			if (responseData != null) {
				byte[] byteArray = responseData.getBytes("UTF-8");
				response.setContentLength(byteArray.length);
				response.getOutputStream().write(byteArray);
			} else {
				response.setContentLength(0);
			}
		}
		
	}
	
	/**
	 * The stylesheet hides every .details block; the ids passed to ToggleDisplay must match the
	 * d_exception, d_configuration and d_javaenv divs.
	 */
	private static String getDHTMLFunctions() {
		StringBuffer res = new StringBuffer();
		res.append("<style>.header { font-size: larger; font-weight: bold; cursor: hand; " +
				"cursor:pointer;background-color:#ffffff; font-family: Verdana; }");
		res.append(".details { display:none; visibility:hidden; background-color:#eeeeee;" +
				"font-family: Verdana; }</style>");
		res.append("<script language='JavaScript'>");
		// The stylesheet rule does not set the inline style, so on the first click
		// elem.style.display is empty, not 'block', and the section opens; the second click hides
		// it again.
		res.append("function ToggleDisplay(id){" +
				"var elem = document.getElementById(id);" +
				"if (elem){" +
					"if (elem.style.display != 'block'){" +
						"elem.style.display = 'block';" +
						"elem.style.visibility = 'visible';" +
					"}else{" +
						"elem.style.display = 'none';" +
						"elem.style.visibility = 'hidden';" +
					"}" +
				"}" +
			"}");
		res.append("</script>");
		return res.toString();
	}
	
	/**
	 * propertyNames also includes default properties; each entry becomes one escaped
	 * "key=value<br>" line.
	 */
	private static String getJavaEnvHTML() {
		StringBuffer res = new StringBuffer();
		Properties sysProps = System.getProperties();
		Enumeration propNames = sysProps.propertyNames();
		while (propNames.hasMoreElements()) {
			String key = (String) propNames.nextElement();
			String val = sysProps.getProperty(key);
			res.append(escapeHtml(key) + "=" + escapeHtml(val) + "<br>");
		}
		return res.toString();
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities; String.valueOf turns null into
	 * "null", so a null argument never throws.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
