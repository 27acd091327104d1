package com.galrotor.manager.notification.service.client;

/**
 * A user an alert goes to. With no media given (null), the alert goes by the media the user
 * subscribed to for its alert type; otherwise it goes by exactly the media given.
 */
public class Recipient {

	private Long userId;
	private Media[] media;

	public Recipient(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}

	/**
	 * @return the media the alert goes by; null (the user's subscribed media) for recipients
	 *         made with a user id only
	 */
	public Media[] getMedia() {
		return media;
	}
}
