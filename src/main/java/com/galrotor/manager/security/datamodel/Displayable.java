package com.galrotor.manager.security.datamodel;

/**
 * :: Displayable interface :: interface with getDisplayName() and setDisplayName() methods 
 * 
 */
public interface Displayable extends Base {

	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName();
	
	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName(String displayName);

}
