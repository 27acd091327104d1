package com.galrotor.manager.security.datamodel;

/**
 * This is a registered application. Its display name is set separately from appName, so a
 * localized label can differ from the stored name.
 */
public interface Application {
	/**
	 * @return Returns the appId.
	 */
	public long getAppId();

	/**
	 * @param appId The appId to set.
	 */
	public void setAppId(long appId);

	/**
	 * @return Returns the appName.
	 */
	public String getAppName();

	/**
	 * @param appName The appName to set.
	 */
	public void setAppName(String appName);

	/**
	 * @return Returns the appDesc.
	 */
	public String getAppDesc();

	/**
	 * @param appDesc The appDesc to set.
	 */
	public void setAppDesc(String appDesc);
	/**
	 * @return Returns the appToken.
	 */
	public String getAppToken();

	/**
	 * @param appToken The appToken to set.
	 */
	public void setAppToken(String appToken);
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName();
	
	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName(String displayName);

}
