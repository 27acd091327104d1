package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.notification.datamodel.SuiteAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;

/**
 * Persistent console (suite) alert entry of one alert for one user, with its read flag.
 */
public class SuiteAlertImpl implements SuiteAlert {

	private UserAlertMapId id;
	private Integer read;
	private Alert alert;

	public UserAlertMapId getId() {
		return id;
	}

	public void setId(UserAlertMapId id) {
		this.id = id;
	}

	public Integer getRead() {
		return read;
	}

	public void setRead(Integer read) {
		this.read = read;
	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}
}
