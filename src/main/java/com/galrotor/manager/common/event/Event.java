package com.galrotor.manager.common.event;

/**
 * Interface to be implemented by all the events of Unica Management.
 * Methods defined in this interface are supposed to provide the implementing
 * classes with their eventType and changes
 */
public interface Event {
	
	/**
	 * Returns the type of the event implemented by the subscribing class
	 * @return eventType 	The type of the event
	 */
	public String getEventCode();

}
