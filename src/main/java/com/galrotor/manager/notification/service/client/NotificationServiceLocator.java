/*
 * One shared registry for the alert service and the notice service that callers look up at
 * runtime. Both start as null and stay null until the setters install implementations. Setters
 * should therefore run before any getter is relied on. The single instance comes from a nested
 * holder class, so it is created on the first getInstance call.
 */
package com.galrotor.manager.notification.service.client;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.IAlertService;
import com.galrotor.manager.notification.service.INoticeService;

import org.apache.log4j.Logger;

/**
 * Singleton service locator holding the alert and notice service instances set at runtime.
 * 
 */
public class NotificationServiceLocator {

	/**
	 * Single instance of NotificationServiceLocator is returned for client.
	 */
	private static class InitOnDemandHolder {
		/**
		 * The JVM initialises the holder class once, on first access, which makes creating the
		 * instance thread-safe without locking.
		 */
		static NotificationServiceLocator instance = new NotificationServiceLocator();
	}
	
	public static NotificationServiceLocator getInstance() {
		return InitOnDemandHolder.instance;
	}
	
	public IAlertService getAlertService() throws NotificationException {
		return alertService;
	}
	
	public INoticeService getNoticeService() throws NotificationException {
		return noticeService;
	}
	
	/**
	 * Replaces any previously installed alert service.
	 */
	public void setAlertService(IAlertService service) throws NotificationException {
		alertService = service;
	}
	
	public void setNoticeService(INoticeService service) throws NotificationException {
		this.noticeService = service;
	}
	
	/**
	 * Plain fields with no synchronisation or volatile, so a service set on one thread is not
	 * guaranteed visible to another.
	 */
	private IAlertService alertService = null;
	private INoticeService noticeService = null;
	private static NotificationServiceLocator me;
	private static Logger logger = Logger.getLogger(NotificationServiceLocator.class);
}
