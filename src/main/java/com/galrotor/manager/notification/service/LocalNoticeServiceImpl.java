/*
 * Local notice delivery backed by a NoticeManager, which must be set before use. broadcast and
 * multicastByPermission both pass null as the manager's second argument. Multicasting by user id
 * is not supported.
 */
package com.galrotor.manager.notification.service;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.datamodel.Notice;
import com.galrotor.manager.notification.service.server.impl.NoticeManager;

import java.util.List;

class LocalNoticeServiceImpl implements INoticeService {
	private NoticeManager nm = null;
	
	public void broadcast(Notice n) throws NotificationException {		
		getNoticeManager().sendNotice(n, null);
	}

	@Override
	public void multicastByPermission(Notice n, List<Long> permissionIds)
			throws NotificationException {
		getNoticeManager().sendNoticeByPermissionIds(n, null, permissionIds);
	}
	
	/**
	 * Not part of INoticeService; it always throws UnsupportedOperationException.
	 */
	public void multicast(Notice n, List<Long> userIds) throws NotificationException {
		throw new UnsupportedOperationException();
	}
	public NoticeManager getNoticeManager() {
		return nm;
	}
	public void setNoticeManager(NoticeManager nm) {
		this.nm = nm;
	}
}
