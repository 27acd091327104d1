/*
 * Formats messages for e-mail: the header as plain text and the body as HTML with plain anchors
 * that have no target or script. An application link points at the Manager's jsp/index.jsp. Its
 * redirectURL parameter holds the application's absolute URL, tagged to show the click came from
 * an e-mail.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.notification.service.client.datamodel.Link;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;

public class MailMessageContentFormatter extends AbstractMessageContentFormatter 
	implements MessageContentFormatter {

	/**
	 * Name of the query parameter that appendEmailIndicator adds to mark a link as opened from an
	 * e-mail.
	 */
	private static final String LINK_SOURCE_MEDIA = "link_source_media";
	public String formatHeader(MessageContent content) {
		return getSectionAsPlainText(content, MessageContent.Section.HEADER);
	}

	public String formatBody(MessageContent content) {
		return getSectionAsHtml(content, MessageContent.Section.BODY);
	}
	
	/**
	 * Builds a bare anchor, with no target and no onclick, with the URL and caption HTML-escaped.
	 */
	@Override
	protected String linkToHtml(Link lk)
	{
		StringBuilder sb = new StringBuilder();
		String url = getUrl(lk);
		
		sb.append("<a href='").append(escapeHtml(url)).append("'")
			.append(">").append(escapeHtml(lk.getCaption())).append("</a>"); 
		
		return sb.toString();
	}
	
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}
	
	/**
	 * The redirect target is made absolute by joining the application's base URL, with a trailing
	 * slash enforced, to the tagged relative URL. The whole string is then URL-encoded as a single
	 * parameter value.
	 */
	private String getSignOnUrl(String relativeUrl, ApplicationEnum app)
	{
		StringBuilder sb = new StringBuilder();
	
		// We will use the base URL of the application associated with the link, and the base URL
		// of the Manager product to construct the sign-on URL.
	
		String managerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
		sb.append(managerUrl);
		if(managerUrl.length() > 0 && managerUrl.charAt(managerUrl.length()-1) != '/')
		{
			sb.append('/');
		}
		// Get this application's base URL
		String appUrl = ConfigurationManager.getInstance().getProductBaseURL(app.getAppName());
		if (appUrl.length() > 0 && appUrl.charAt(appUrl.length() - 1) != '/') {
			appUrl = appUrl + '/';
		}
		
		
		// The relative URL to the target page, marked as coming from an e-mail.
		String redirectUrlWithEmailInd = appendEmailIndicator(relativeUrl);

		// Construct the sign-on URL. 
		sb.append("jsp/index.jsp?")
			.append("redirectURL").append("=")
			.append(URLUTF8Encoder.encode(appUrl+redirectUrlWithEmailInd));   //Prefix the app's base URL.
		return sb.toString();
	}
	
	/**
	 * Uses "?" if the URL has no query yet and "&" otherwise. For example, "p.jsp" becomes
	 * "p.jsp?link_source_media=" followed by the lower-cased Media.EMAIL string, and "p.jsp?a=1"
	 * gets "&link_source_media=" instead. Null input returns null.
	 */
	private String appendEmailIndicator(String relativeUrl)
	{
			String paramSeparator = "&";
			String result = null;
			if(relativeUrl != null)
			{
				if(relativeUrl.indexOf('?') < 0)
				{
					paramSeparator = "?";
				}
				result = relativeUrl + paramSeparator + LINK_SOURCE_MEDIA + "=" + Media.EMAIL.toString().toLowerCase();
			}
			return result;
	}

	@Override
	protected String getUrl(Link link) 
	{
		StringBuilder url = new StringBuilder();
		
		if(link != null)
		{
			if(link.getApplication() != null)
			{
				url.append(getSignOnUrl(link.getUrl(), link.getApplication()));
			}
			else
			{
				url.append(link.getUrl());
			}
		}
		return url.toString();
	}
	
}
