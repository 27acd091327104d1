/*
 * Declares the calls other modules make to read integration settings: a URL and its scheme, a
 * server and port, which partitions are enabled, per-user account names and passwords, admin and
 * user checks, and creation of a new account. Every method declares SPSSConfigurationException, so
 * callers must catch it or pass it on.
 */
package com.galrotor.spss.client.api;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.spss.client.exception.SPSSConfigurationException;

/**
 *  Interface API for all modules to use Open Model API from SPSS
 */
public interface ISPSSClientAPI {
	
	public String getSPSSDMUrl() throws SPSSConfigurationException;
		
	public boolean isSPSSEnabledForPartition(String partitionName) throws SPSSConfigurationException;
	
	public String getSPSSUserForCurrentUser() throws SPSSConfigurationException;
	
	/**
	 * The long overloads take a user id, while the ForCurrentUser variants resolve the logged-in
	 * user themselves.
	 */
	public String getSPSSUserForUser(long userId) throws SPSSConfigurationException;

	public String getSPSSPasswordForUser(long userId) throws SPSSConfigurationException;
	
	public String getSPSSPasswordForCurrentUser() throws SPSSConfigurationException;
	
	public boolean isSPSSAdmin(AffiniumUser affUser) throws SPSSConfigurationException;
	
	public boolean isScoreOnlyIntegration() throws SPSSConfigurationException;
	
	public String getCadsServer() throws SPSSConfigurationException;
	
	public String getCadsPort() throws SPSSConfigurationException;
	
	public USMDBAccess getSPSSAdminDBAccess() throws SPSSConfigurationException;
	
	public String getDMUrlScheme() throws SPSSConfigurationException;
	
	public String[] getEnabledPartitionsForSPSS()  throws SPSSConfigurationException;
	
	public String createNewSPSSUser(long userId)  throws SPSSConfigurationException;

	public boolean isSpssUser(AffiniumUser affUser) throws SPSSConfigurationException;
}
