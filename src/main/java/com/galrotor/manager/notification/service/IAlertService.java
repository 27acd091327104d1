package com.galrotor.manager.notification.service;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.datamodel.Alert;

/**
 * IAlertService defines all operations supported by alert service in all deployment environment.
 * To handle different environment (local / embedded... etc), create a separate service class 
 * implementing this interface.
 *
 */
public interface IAlertService {
	
	/**
	 * Delivers all alerts in the array as one call.
	 */
	public void deliver(Alert alerts[]) throws NotificationException;
}
