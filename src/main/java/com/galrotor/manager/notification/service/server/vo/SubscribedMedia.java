/*
 * Pairs one medium with a flag saying whether the user receives alerts through it. It is the
 * per-medium unit that SubscriptionManager builds from, and folds back into, a stored bitmask.
 */
package com.galrotor.manager.notification.service.server.vo;

import com.galrotor.manager.notification.service.client.Media;

public class SubscribedMedia 
{	
	private Media media;
	private boolean subscribed;
	
	public Media getMedia() 
	{
		return media;
	}
	public void setMedia(Media media) 
	{
		this.media = media;
	}
	public boolean isSubscribed() 
	{
		return subscribed;
	}
	public void setSubscribed(boolean subscribed) 
	{
		this.subscribed = subscribed;
	}
	
	/**
	 * Builds a fresh instance instead of calling Object.clone, so no Cloneable is needed. The copy
	 * shares the same Media value and copies the flag.
	 */
	@Override
	public Object clone()
	{
		SubscribedMedia result = new SubscribedMedia();
		result.setMedia(media);
		result.setSubscribed(subscribed);
		return result;
	}
	
	
	
}
