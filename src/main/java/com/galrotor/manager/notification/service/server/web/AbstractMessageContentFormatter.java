/*
 * Renders one section of a MessageContent, either as plain text or as HTML, by walking its
 * fragments in order. Only PlainText and Link fragments produce output; any other fragment kind is
 * dropped. Subclasses change how links look by overriding getUrl and linkToHtml, which
 * fragmentToHtml reaches through dynamic dispatch. Null content or a null fragment list yields an
 * empty string.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.notification.service.LinkTarget;
import com.galrotor.manager.notification.service.client.datamodel.Fragment;
import com.galrotor.manager.notification.service.client.datamodel.Link;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.PlainText;

import java.util.List;

public abstract class AbstractMessageContentFormatter {
	
	protected String getSectionAsPlainText(MessageContent content, MessageContent.Section section)
	{
		StringBuilder sb = new StringBuilder();
		if (content != null)
		{
			fragmentsToText(sb, content.getFragments(section));
		}
		return sb.toString();
	}
	
	private void fragmentsToText(StringBuilder sb, List<Fragment> fragments)
	{
		if (fragments != null)
		{
			for(Fragment fragment : fragments)
			{
				fragmentToText(sb, fragment);
			}
		}
	}

	private void fragmentToText(StringBuilder sb, Fragment fragment)
	{

		// In plain text a link keeps only its caption and its URL is lost. A null text or caption
		// is written as "null" by StringBuilder.append.
		if(fragment instanceof PlainText)
		{
			PlainText pt = (PlainText) fragment;
			sb.append(pt.getText());
		}
		else if(fragment instanceof Link)
		{
			Link lk = (Link) fragment;
			sb.append(lk.getCaption());
		}
	}

	
	protected String getSectionAsHtml(MessageContent content, MessageContent.Section section)
	{
		StringBuilder sb = new StringBuilder();
		if (content != null)
		{
			fragmentsToHtml(sb, content.getFragments(section));
		}
		return sb.toString();
	}
	
	private void fragmentsToHtml(StringBuilder sb, List<Fragment> fragments)
	{
		if (fragments != null)
		{
			for(Fragment fragment : fragments)
			{
				fragmentToHtml(sb, fragment);
			}
		}
	}
	
	/**
	 * Prefixes the configured base URL of the link's application, adding a slash only if the base
	 * does not already end in one. For example, base "h/app" and link URL "p.jsp" give
	 * "h/app/p.jsp". An empty base adds no slash, and a link with no application keeps its URL
	 * unchanged.
	 */
	protected String getUrl(Link link)
	{
		StringBuilder url = new StringBuilder();
		if (link != null)
		{
			if (link.getApplication() != null)
			{
				url.append(ConfigurationManager.getInstance().getProductBaseURL(link.getApplication().getAppName()));
				if (url.length() > 0 && url.charAt(url.length() - 1) != '/')
				{
					url.append('/');
				}				
			}
			url.append(link.getUrl());
		}	
		return url.toString();		
	}
	
	/**
	 * Links aimed at the content area open in the frame named "content"; all others open in a new
	 * window. Both the URL and the caption are escaped before going into the markup.
	 */
	protected String linkToHtml(Link lk)
	{
		StringBuilder sb = new StringBuilder();
		String url = getUrl(lk);
		sb.append("<a href='").append(escapeHtml(url)).append("'");
		sb.append(" target='");
		String target = "";
		if (lk.getTarget() == LinkTarget.EMM_SUITE_CONTENT_AREA)
		{
			target = "content";
		}
		else
		{
			target = "_blank";						
		}
		sb.append(target);
		sb.append("'");
		sb.append(">").append(escapeHtml(lk.getCaption())).append("</a>");
		return sb.toString();
	}

	/**
	 * Replaces the five characters that can end markup or a quoted attribute; for example, "a<b"
	 * becomes "a&lt;b". Null input returns null.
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

	/**
	 * Plain text is wrapped in a span after escaping, and links are delegated to linkToHtml so
	 * that subclass overrides take effect.
	 */
	protected void fragmentToHtml(StringBuilder sb, Fragment fragment)
	{

		if(fragment instanceof PlainText)
		{
			PlainText pt = (PlainText) fragment;
			sb.append("<span>").append(escapeHtml(pt.getText())).append("</span>");
		}
		else if(fragment instanceof Link)
		{
			Link lk = (Link) fragment;
			sb.append(linkToHtml(lk));
		}
	}
}
