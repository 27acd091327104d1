package com.galrotor.manager.security.datamodel;

import java.util.Date;

/**
 * This is a login token keyed by a string id and tied to a user and a destination application.
 */
public interface Token {
	/**
	 * @return Returns the token id
	 */
	public String getTokenId();
	/**
	 * @param tokenId
	 */
	public void setTokenId(String tokenId);
	
	/**
	 * @return Returns the user id
	 */
	public long getUserId();
	/**
	 * @param userId
	 */
	public void setUserId(long userId);
	
	/**
	 * @return Returns the create date
	 */
	public Date getCreateDate();
	/**
	 * @param date
	 */
	public void setCreateDate(Date date);
	
	/**
	 * @return Returns Destination application ID
	 */
	public long getDestApp();
    /**
     * @param destApp
     */
    public void setDestApp(long destApp);
    
    /**
     * @param iNative
     */
    public void setINative(int iNative);
	
	/**
     * @return Returns Is Native Token to Security Manager
     */
    public int getINative();
}
