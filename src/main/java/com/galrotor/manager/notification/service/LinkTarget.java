/*
 * Two places a link can open: the suite content area or a new window.
 */
package com.galrotor.manager.notification.service;

public enum LinkTarget {
	
	EMM_SUITE_CONTENT_AREA,
	NEW_WINDOW

}
