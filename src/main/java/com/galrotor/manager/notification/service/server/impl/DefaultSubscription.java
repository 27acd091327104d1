package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.notification.service.client.Media;

import java.util.Set;

// Bean definition for Default Subscription

class DefaultSubscription {
	
	private String id;

	// this set will be used for a user getting all of these types of medias for all
	// messages
	private Set<Media> allMedia;
	
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}

	public Set<Media> getAllMedia() {
		return allMedia;
	}

	public void setAllMedia(Set<Media> allMedia) {
		this.allMedia = allMedia;
	}
	
}
