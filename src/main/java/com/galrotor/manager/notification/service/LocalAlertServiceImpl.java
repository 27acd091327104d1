/*
 * Local alert delivery that hands alert arrays straight to an AlertManager. The manager is null
 * until setAlertManager is called, so deliver fails if it is used before wiring.
 */
package com.galrotor.manager.notification.service;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.server.impl.AlertManager;

class LocalAlertServiceImpl implements IAlertService {
	
	private AlertManager am = null;
	
	public void deliver(Alert[] alerts) throws NotificationException {
		getAlertManager().sendAlerts(alerts);
	}
	public AlertManager getAlertManager() {
		return am;
	}
	public void setAlertManager(AlertManager am) {
		this.am = am;
	}
}
