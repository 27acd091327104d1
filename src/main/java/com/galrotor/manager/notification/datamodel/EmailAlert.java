/*
 * Declares an email delivery record for an Alert, keyed by the same UserAlertMapId as SuiteAlert.
 * It holds an int status, a retry count, an update date and delivery info text.
 */
package com.galrotor.manager.notification.datamodel;

import java.util.Date;

/**
 * Domain object for Email Alerts management
 */
public interface EmailAlert {
	
	UserAlertMapId getId();
	void setId(UserAlertMapId id);
	int getStatus();
	void setStatus(int status);
	int getNumRetries();
	void setNumRetries(int numRetries);
	Date getUpdateDate();
	void setUpdateDate(Date updateDate);
	String getDeliveryInfo();
	void setDeliveryInfo(String deliveryInfo);
	Alert getAlert();
	void setAlert(Alert alert);

}
