package com.galrotor.manager.notification.service.server.impl;

import java.util.List;

/**
 * The alert types listed under the alert-types element of an alert-config document.
 */
class AlertTypes {

	private List<AlertType> alertTypeList;

	public List<AlertType> getAlertTypeList() {
		return alertTypeList;
	}

	public void setAlertTypeList(List<AlertType> alertTypeList) {
		this.alertTypeList = alertTypeList;
	}
}
