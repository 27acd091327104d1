package com.galrotor.manager.notification.service.server.vo;

import com.galrotor.manager.notification.datamodel.AlertType;

/**
 * One user's subscription to one alert type: whether each media is switched on. An id of 0 means
 * the subscription is not stored yet.
 */
public class SubscriptionVO
{
	private long id;
	private long userId;
	private AlertType alertType;
	private SubscribedMedia[] subscribedMedia;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public AlertType getAlertType() {
		return alertType;
	}
	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}
	public SubscribedMedia[] getSubscribedMedia() {
		return subscribedMedia;
	}
	public void setSubscribedMedia(SubscribedMedia[] subscribedMedia) {
		this.subscribedMedia = subscribedMedia;
	}
}
