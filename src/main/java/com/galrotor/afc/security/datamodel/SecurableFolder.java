package com.galrotor.afc.security.datamodel;

public interface SecurableFolder extends Securable {
	
	/**
	 * This method checked if this folder is the root folder.
	 * 
	 * @return boolean - flag if this is the root folder.
	 */
	boolean isRootFolder();

	
	/**
	 * This method checks if this folder is the top level folder.
	 * 
	 * @return boolean - flag if this is top level folder.
	 */
	boolean isTopLevelFolder();
	
}
