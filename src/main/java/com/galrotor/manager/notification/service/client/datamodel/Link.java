package com.galrotor.manager.notification.service.client.datamodel;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.notification.service.LinkTarget;

import java.util.Locale;

/**
 * <p>Captures pertinent information about link (URL/Application)
 * that can be included in a notification message. 
 *
 */
public class Link implements Fragment, Argument{
	
	/**
	 * Constructs a link with the given caption and
	 * <strong>absolute URL</strong>. 
	 * @param caption
	 * @param absoluteUrl
	 */
	public Link(String caption, String absoluteUrl)
	{
		this.caption = caption;
		this.url = absoluteUrl;
	}
	
	/**
	 * <p>Constructs a link for the app with the given 
	 * caption, relative Url and target.</p>   
	 * @param caption
	 * @param relativeUrl
	 * @param app
	 * @param target
	 */
	public Link(String caption, String relativeUrl, ApplicationEnum app, LinkTarget target)
	{
		this.caption = caption;
		this.url = relativeUrl;
		this.app = app;
		this.target = target;
	}
	
	/**
	 * Caption is the text shown for the link, and its length is what the markup start and length
	 * attributes count.
	 */
	public String getCaption()
	{
		return caption;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	/**
	 * Null when the absolute-URL constructor was used; the markup reader relies on this to choose
	 * which constructor to rebuild with.
	 */
	public ApplicationEnum getApplication()
	{
		return this.app;
	}
	public LinkTarget getTarget()
	{
		return target;
	}
	
	public String getText() {
		return getCaption();
	}
	
	/**
	 * A caption is not localized, so every locale gets the same text.
	 */
	public String getLocalizedText(Locale loc) {
		return getText();
	}
	
	private String caption;
	// can be an absolute url or relative url depending upon the
	// constructor used
	private String url;
	private ApplicationEnum app;
	private LinkTarget target;
}
