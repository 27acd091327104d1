package com.galrotor.afc.security.datamodel;

public interface Securable extends Auditable {

	/**
	 * This method gets the policy id the object is mapped to.
	 * 
	 * @return long - the policyID
	 */
	long getPolicyID();
	
	/**
	 * This method returns true if the Object is in create mode.
	 * 
	 * @return boolean - flag indicating if the object is in create mode
	 */
	boolean isCreating();
	
	
	/**
	 * This method returns true if a folder is associated with this object.
	 * 
	 * @return boolean - boolean flag indicating if a folder is associated with this object.
	 */
	boolean hasFolderSupport();
	

	/**
	 * This method returns the SecurableFolder associated with this object.
	 * 
	 * @return SecurableFolder - the secuable folder associated with this object.
	 */
	SecurableFolder getSecurableFolder();


	
}
