package com.galrotor.afc.security.datamodel;

public interface SecurityFunction {

	/**
	 * This method gets the function id.
	 * 
	 * @return long - the function id
	 */
	long getFunctionID();

	/**
	 * This method gets the container type.
	 * 
	 * @return long - the container id associated with this funciton
	 */
	long getContainerType();

	
	/**
	 * Checks if the function requires an object.. 
	 * 
	 * @return long - flag indicating if this function requires an object
	 */
	long getObjectRequired();
	
	
	/**
	 * This method gets the valid object member role types.
	 * 
	 * @return int - the valid object member role types.
	 */
	int getValidMemberRoleTypes();
	
	
	
}
