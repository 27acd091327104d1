package com.galrotor.manager.security.datamodel;

/**  
 * Securable as the base interface type for folder and
 * object supported security features.
 *  
 */
public interface Securable extends Auditable {


	/**
	 * 
	 * @return the id of the policy that securable uses
	 */
	public long getPolicyId();

	/**
	 * 
	 * @return a boolean to indicate that securable is under creation
	 */
	public boolean isCreating();
	
	/**
	 * 
	 * @return boolean to indicate that securable has folder support
	 */	
	public boolean hasFolderSupport();
	/**
	 * 
	 * @return the folder of the securable
	 */	
	public SecurableFolder getSecurableFolder();	
}
