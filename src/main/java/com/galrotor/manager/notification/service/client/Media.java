package com.galrotor.manager.notification.service.client;

/**
 * The ways an alert reaches a user. Each media has its own bit in a subscription mask; ALL stands
 * for every media at once and carries the bits of all of them.
 */
public enum Media {
	EMAIL(1),
	SUITE(2),
	ALL(1 | 2);

	private final int mask;

	Media(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}
}
