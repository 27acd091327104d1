package com.galrotor.manager.notification.service.client;

/**
 * A user an alert goes to. With no media given (null), the alert goes by the media the user
 * subscribed to for its alert type; otherwise it goes by exactly the media given.
 */
public class Recipient {

	private Long userId;
	private Media[] media;

	public Recipient(Long userId) {
		this(userId, null);
	}

	public Recipient(Long userId, Media[] media) {
		this.userId = userId;
		this.media = media;
	}

	public Long getUserId() {
		return userId;
	}

	public Media[] getMedia() {
		return media;
	}

	public void setMedia(Media[] media) {
		this.media = media;
	}
}
