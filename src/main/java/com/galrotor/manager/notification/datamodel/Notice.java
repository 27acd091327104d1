/*
 * Declares a notice with audit fields from Auditable, an expiry date, int active and showOn
 * values, an application id and token, a target string and a set of NoticeTarget entries. Its
 * content is a NotificationMessage held per Locale, plus a default message. getLocales reports
 * which locales have content. isShowOnLogin and isEnabled return booleans alongside the int showOn
 * and active fields.
 */
package com.galrotor.manager.notification.datamodel;

import com.galrotor.manager.utils.datamodel.Auditable;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

public interface Notice extends Auditable {
	
	public long getId();

	public String getDescription();

	public Date getExpiryDate();

	public int getActive();

	public int getApplicationId();
	
	public String getApplicationToken();
	
	public int getShowOn();

	public String getTarget();

	public void setId(long id);

	public void setDescription(String description);

	public void setExpiryDate(Date expiryDate);

	public void setActive(int active);

	public void setApplicationId(int applicationId);
	
	public void setApplicationToken(String applicationToken);
	
	public void setShowOn(int showOn);

	public void setTarget(String target);
	
	public boolean isShowOnLogin();
	public boolean isEnabled();
	
	public void setNoticeTargets(Set<NoticeTarget> noticeTargets);
	
	public Set<NoticeTarget> getNoticeTargets();
	
	public void setDefaultLocaleContent(NotificationMessage defaultLocaleContent);
	
	public void setContent(Locale locale, NotificationMessage content);
	
	public NotificationMessage getDefaultLocaleContent();
	
	public NotificationMessage getContent(Locale locale);
	
	public Set<Locale> getLocales();

}
