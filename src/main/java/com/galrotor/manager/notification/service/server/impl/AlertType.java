/*
 * Plain holder for an alert type's name, display-name key, group and default subscription. Each of
 * the group and subscription is kept both as an object and as an id reference string.
 */
package com.galrotor.manager.notification.service.server.impl;

class AlertType {
	private String name;
	private String displayNameKey;
	private Group group;
	/**
	 * The IdRef strings are stored apart from group and subscription, so setting one does not
	 * change the other.
	 */
	private String groupIdRef;
	private DefaultSubscription subscription;
	private String subscriptionIdRef;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayNameKey() {
		return displayNameKey;
	}

	public void setDisplayNameKey(String displayNameKey) {
		this.displayNameKey = displayNameKey;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getGroupIdRef() {
		return groupIdRef;
	}

	public void setGroupIdRef(String groupRef) {
		this.groupIdRef = groupRef;
	}

	public DefaultSubscription getSubscription() {
		return subscription;
	}

	public void setSubscription(DefaultSubscription subscription) {
		this.subscription = subscription;
	}

	public String getSubscriptionIdRef() {
		return subscriptionIdRef;
	}

	public void setSubscriptionIdRef(String subscriptionIdRef) {
		this.subscriptionIdRef = subscriptionIdRef;
	}

}
