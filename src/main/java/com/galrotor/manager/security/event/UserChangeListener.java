/*
 * Callback type whose single method receives a UserChangeEvent.
 */
package com.galrotor.manager.security.event;

public interface UserChangeListener {

	public void userChangeChanged(UserChangeEvent event);
	
}
