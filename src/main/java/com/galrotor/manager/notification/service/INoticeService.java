/*
 * Declares two ways to deliver a Notice, one taking only the notice and one also taking permission
 * ids; either may throw NotificationException.
 */
package com.galrotor.manager.notification.service;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.datamodel.Notice;

import java.util.List;

public interface INoticeService {
	public void broadcast(Notice n) throws NotificationException;
	/**
	 * How a null or empty id list is treated is left to each implementation.
	 */
	public void multicastByPermission(Notice n, List<Long> permissionIds) throws NotificationException;
}
