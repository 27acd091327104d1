package com.galrotor.manager.common.event.security;

import com.galrotor.manager.common.event.Event;

/**
 * <code>RolesPermissionEvent</code> implements <code>Event</code> in order 
 * to provide the types of changes occured in the event
 * that are of interest for it
 */
public class RolesPermissionEvent implements Event {
	
	/**
	 * 
	 * @param partitionId
	 */
	public RolesPermissionEvent(long partitionId){
		this.partitionId = partitionId;
	}
	
	public long getPartitionId(){
		return partitionId;
	}
	
	/**
	 * Returns the type of the event
	 * @see Event#getEventCode()
	 */
	public String getEventCode(){
		return "RolesPermission";
	}
	
	/**
	 * Returns the string representation of the event data
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(getEventCode()).append(" [ ");
		sb.append("partitionId").append(" : [").append(getPartitionId()).append("] ");
		sb.append("]");
		return sb.toString();
	}
	
	private long partitionId;

}
