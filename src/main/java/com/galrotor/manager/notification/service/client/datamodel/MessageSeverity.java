/*
 * Ranks message severities by integer codes spaced 20 apart, from NONE at 0 to CRITICAL at 80.
 */
package com.galrotor.manager.notification.service.client.datamodel;

public enum MessageSeverity {
	NONE(0),
	SUCCESS(20),
	INFO(40),
	WARNING(60),
	CRITICAL(80);
	
	
	MessageSeverity(int sevCode) {
		this.sevCode = sevCode;
	}
	
	public int getSevCode() {
		return this.sevCode;
	}
	
	/**
	 * Scans all constants for an exact code match; for example 40 gives INFO, while 50 matches
	 * none and gives null.
	 */
	public static MessageSeverity getBySevCode(int sevCode) {
		MessageSeverity result = null;
		for (MessageSeverity ms : MessageSeverity.values()) {
			if (ms.getSevCode() == sevCode) {
				result = ms;
			}
		}
		return result;
	}
	
	private int sevCode;
}
