package com.galrotor.manager.notification.datamodel;

import java.io.Serializable;

/**
 * Composite key of a per-user alert row (suite alert or email alert): the user id and the alert
 * id. Two keys are equal when both ids are equal.
 */
public class UserAlertMapId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private Long alertId;

	public UserAlertMapId() {
	}

	public UserAlertMapId(Long userId, Long alertId) {
		this.userId = userId;
		this.alertId = alertId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAlertId() {
		return alertId;
	}

	public void setAlertId(Long alertId) {
		this.alertId = alertId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserAlertMapId)) {
			return false;
		}
		UserAlertMapId other = (UserAlertMapId) obj;
		return (userId == null ? other.userId == null : userId.equals(other.userId))
				&& (alertId == null ? other.alertId == null : alertId.equals(other.alertId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (userId == null ? 0 : userId.hashCode());
		result = 31 * result + (alertId == null ? 0 : alertId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "[userId=" + userId + ", alertId=" + alertId + "]";
	}
}
