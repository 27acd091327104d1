package com.galrotor.manager.common.event;

/**
 * <code>Listener</code> interface define the contract 
 * handle the events whenever they occur.
 */
public interface Listener<T extends Event> {
	
	/**
	 * 
	 * @param ev
	 * @return
	 */
	public Result handleEvent(T ev);

}
