/*
 * Holds one notice's settings, its message text per locale and the set of targets it is aimed at.
 * The message text lives in a map keyed by locale string, with the fixed key DEFAULT standing for
 * "no locale". The setContent and getContent methods turn a Locale into that key on the way in.
 * getLocales turns keys back into Locale objects on the way out. The integer showOn and active
 * fields are read back as booleans by comparing against the value 1.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.Notice;
import com.galrotor.manager.notification.datamodel.NoticeTarget;
import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.utils.datamodel.impl.AuditableImpl;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NoticeImpl extends AuditableImpl implements Notice
{
	private int showOn;
	private int active;
	private String applicationToken;
	private int applicationId;
	private Date expiryDate;
	private String description;
	private long id;
	private String target;
	
	public int getShowOn() {
		return showOn;
	}
	public void setShowOn(int showOn) {
		this.showOn = showOn;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public String getApplicationToken() {
		return applicationToken;
	}
	public void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}
	public int getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Keyed by localeToStr output, for example "en_US" for Locale.US or DEFAULT for a null locale;
	 * one message per key, so a second setContent for the same locale replaces the first.
	 */
	private Map<String, NotificationMessage> contentMap = new HashMap<String, NotificationMessage>();
	private static final int SHOW_ON_LOGIN = 1;
	private static final int ENABLED = 1;

	private Set <NoticeTarget> noticeTargets; 
	
	/**
	 * Only a stored value of exactly 1 counts as showing on login; 0, 2 or any other value gives
	 * false.
	 */
	@Override
	public boolean isShowOnLogin() {
		return(SHOW_ON_LOGIN == getShowOn());
	}

	@Override
	public boolean isEnabled() {
		return(ENABLED == getActive());
	}

	/**
	 * Rebuilds Locale objects from the map keys, so the DEFAULT entry and any key that I18nUtility
	 * cannot turn into a Locale are left out. For example, keys {DEFAULT, en_US} yield a set
	 * holding only the en_US locale.
	 */
	@Override
	public Set <Locale> getLocales() {
		Set<Locale>  locales = new HashSet<Locale>();
		
		Set<String>  localeStrColl = contentMap.keySet();
		  
		for(String localeStr : localeStrColl)
		{
			Locale  loc = this.strToLocale(localeStr);
			
			if(loc != null)
				locales.add(loc);
		}
		
		return(locales);
	}

	@Override
	public NotificationMessage getContent(Locale locale) {
		return(contentMap.get(localeToStr(locale)));
	}

	/**
	 * Uses the same DEFAULT key that setDefaultLocaleContent writes, because both pass a null
	 * locale through localeToStr.
	 */
	@Override
	public NotificationMessage getDefaultLocaleContent() {
		return(contentMap.get(localeToStr(null)));
	}

	@Override
	public void setContent(Locale locale, NotificationMessage content) {
		String localeStr =  this.localeToStr(locale);
		contentMap.put(localeStr, content); 
	}

	@Override
	public void setDefaultLocaleContent(NotificationMessage content) {
		setContent(null, content);		
	}
	
	private final String DEFAULT_LOCALE_INDICATOR = "DEFAULT";
	
	/**
	 * A null locale maps to DEFAULT; any other locale maps to its toString form, so lookups must
	 * use an equal locale to find the entry.
	 */
	private String localeToStr(Locale locale)
	{
		String result = DEFAULT_LOCALE_INDICATOR; 
		
		if(locale != null)
			result = locale.toString();
		
		return(result);
	}
	
	/**
	 * Reverses localeToStr: null or DEFAULT gives null, which getLocales treats as "skip this
	 * key".
	 */
	private Locale strToLocale(String str)
	{
		Locale result = null;
		
		if(str == null || str.equals(DEFAULT_LOCALE_INDICATOR))
			result = null;
		else
			result = I18nUtility.getLocale(str);
		
		return(result);
	}
	
	@Override
	public void setNoticeTargets(Set <NoticeTarget> targets) {
		this.noticeTargets = targets; 
	}

	/**
	 * @return the noticeTargets
	 */
	@Override
	public Set <NoticeTarget> getNoticeTargets() {
		return noticeTargets;
	}
	  

}//class NoticeImpl
