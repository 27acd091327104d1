/*
 * Declares one user's copy of an Alert, keyed by UserAlertMapId, with an Integer read marker.
 */
package com.galrotor.manager.notification.datamodel;

public interface SuiteAlert {

	public UserAlertMapId getId();
	
	public void setId(UserAlertMapId id);
	
	public Integer getRead();
	
	public void setRead(Integer read);
	
	public Alert getAlert();
	
	public void setAlert(Alert alert);
}
