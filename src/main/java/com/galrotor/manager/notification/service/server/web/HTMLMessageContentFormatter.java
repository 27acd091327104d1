/*
 * Renders both header and body as HTML for the suite medium. Every application link goes through a
 * sign-on URL on the Manager base URL, and its anchor's onclick calls either openInContentPane or
 * openInNewWindow. Links that do not target the content area are followed by an external-link
 * indicator span. getUrl and linkToHtml override the base class versions, so the inherited
 * fragment walk produces this markup.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.notification.service.LinkTarget;
import com.galrotor.manager.notification.service.client.datamodel.Link;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;

public class HTMLMessageContentFormatter extends AbstractMessageContentFormatter 
	implements MessageContentFormatter {

	public String formatHeader(MessageContent content) {
		return getSectionAsHtml(content, MessageContent.Section.HEADER);
	}

	public String formatBody(MessageContent content) {
		return getSectionAsHtml(content, MessageContent.Section.BODY);
	}
	
	@Override
	protected String linkToHtml(Link lk)
	{
		StringBuilder sb = new StringBuilder();
		String url = getUrl(lk);
		// The same URL is HTML-escaped for href and JavaScript-escaped for the onclick string.
		// That leaves no quote, ampersand or angle bracket inside the onclick attribute.
		sb.append("<a href=\"").append(escapeHtml(url)).append("\" onclick=\"");
		if (lk.getTarget() == LinkTarget.EMM_SUITE_CONTENT_AREA)
		{
			sb.append("return openInContentPane('");
		}
		else
		{
			sb.append("return openInNewWindow('");						
		}
		sb.append(escapeJs(url)).append("')\" ");
		
		sb.append(">").append(escapeHtml(lk.getCaption())).append("</a>"); 
		
		if(lk.getTarget() != LinkTarget.EMM_SUITE_CONTENT_AREA)
		{
			sb.append("<span class=\"external_link_ind\">&nbsp;</span>&nbsp;");						
		}
		
		return sb.toString();
	}
	
	/**
	 * The base class's copy is private and cannot be reached from here, so this class keeps its
	 * own identical version.
	 */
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
	
	private static String escapeJs(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&')
			{
				out.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * For example, Manager base "m" and relative URL "x.jsp" give "m/suiteSignOn?target=" plus the
	 * encoded "x.jsp", then "&product=" plus the encoded application name. Only the Manager base
	 * URL is used here, not the application's own.
	 */
	private String getSignOnUrl(String relativeUrl, ApplicationEnum app)
	{
		StringBuilder sb = new StringBuilder();
	
		String managerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
		
		sb.append(managerUrl);
		if(managerUrl.length() > 0 && managerUrl.charAt(managerUrl.length()-1) != '/')
		{
			sb.append('/');
		}
	
		sb.append("suiteSignOn").append("?")
			.append("target").append("=").append(URLUTF8Encoder.encode(relativeUrl))
			.append("&")
			.append("product").append("=").append(URLUTF8Encoder.encode(app.getAppName()));
		return sb.toString();
	}
	
	/**
	 * A link with an application is sent through the sign-on URL; any other link keeps its URL
	 * unchanged.
	 */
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
