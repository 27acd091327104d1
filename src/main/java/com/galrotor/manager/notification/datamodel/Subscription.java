/*
 * Declares one user's subscription to an AlertType, with an int subscriptionMask and audit fields
 * from the security Auditable type.
 */
package com.galrotor.manager.notification.datamodel;

import com.galrotor.manager.security.datamodel.Auditable;

public interface Subscription extends Auditable {

	public long getId();

	public void setId(long id);

	public long getUserId();

	public void setUserId(long userId);

	public AlertType getAlertType();

	public void setAlertType(AlertType alertType);

	public int getSubscriptionMask();

	public void setSubscriptionMask(int subscriptionMask);
}
