package com.galrotor.manager.security.datamodel;

/**
 * SecurableFolder extends the Securable interface and
 * serves as the base interface type for folders.
 * 
 */
public interface SecurableFolder extends Securable {


	/**
	 * 
	 * @return boolean that folder is a root folder
	 */
	public boolean isRootFolder();

	/**
	 * 
	 * @return boolean that folder is a top level folder
	 */
	public boolean isTopLevelFolder();

}
