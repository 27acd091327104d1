/*
 * Declares get/set pairs for an alert: its id, message, category, application id, note, send date,
 * onBehalf value and AlertType. The id, application id and onBehalf are boxed types, so they can
 * be null.
 */
package com.galrotor.manager.notification.datamodel;

import java.util.Date;

/**
 * Domain object for Alerts
 */

public interface Alert {
	
	public NotificationMessage getMessage();

	public void setMessage(NotificationMessage message);

	public Long getId();

	public void setId(Long id);

	public String getCategory();

	public void setCategory(String category);
	
	public Integer getApplicationId();

	public void setApplicationId(Integer applicationId);

	public String getNote();
	
	public void setNote(String note);

	public Date getSendDate();

	public void setSendDate(Date sendDate);

	public Long getOnBehalf();

	public void setOnBehalf(Long onBehalf);

	public AlertType getAlertType();
	
	public void setAlertType(AlertType alertType);

}
