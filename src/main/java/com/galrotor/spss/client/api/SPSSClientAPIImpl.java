/*
 * Singleton facade for the SPSS integration settings and credentials. Most methods pass straight
 * through to SPSSClientUtils. The current-user methods first resolve the authenticated user
 * through BaseSecurityManager. getSPSSUserForUser does its own lookup through UserManager and the
 * SPSS credential data source, and turns any failure into an SPSSConfigurationException with a
 * localized message.
 */
package com.galrotor.spss.client.api;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.client.util.SPSSClientUtils;

/**
 *  Implementation of the API for all modules to use Open Model API from SPSS
 */
public class SPSSClientAPIImpl implements ISPSSClientAPI {
	
	/**
	 * Holds the single instance handed out by getInstance.
	 */
	private static ISPSSClientAPI spssApiClientInterface = null;
	
	private SPSSClientAPIImpl() {		
	}
	
	/**
	 * Creates the instance on the first call, and later calls return that same object.
	 */
	public static ISPSSClientAPI getInstance() {
		if(spssApiClientInterface == null) {
			spssApiClientInterface = new SPSSClientAPIImpl();
		}
		return spssApiClientInterface;
	}
	
	public String getSPSSDMUrl() throws SPSSConfigurationException {
		return SPSSClientUtils.getDecisionMgmtUrl();
	}
	
	public boolean isSPSSEnabledForPartition(String partitionName) throws SPSSConfigurationException {
		return SPSSClientUtils.isSPSSEnabledForPartition(partitionName);
	}
	
	public String getSPSSUserForCurrentUser() throws SPSSConfigurationException {
		// Needs an authenticated user in the current context, since the user comes from the
		// security manager.
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		return SPSSClientUtils.getSpssUserFor(user);
	}
	
	public String getSPSSPasswordForCurrentUser() throws SPSSConfigurationException {
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		// Passes only the user id, where getSPSSUserForCurrentUser passes the whole user object.
		return SPSSClientUtils.getSPSSPasswordForUser(user.getUserId());
	}
	
	public String getSPSSPasswordForUser(long userId) throws SPSSConfigurationException {
		return SPSSClientUtils.getSPSSPasswordForUser(userId);
	}

	public boolean isSPSSAdmin(AffiniumUser affUser) throws SPSSConfigurationException {
		return SPSSClientUtils.isSPSSAdmin(affUser);
	}
	
	public boolean isScoreOnlyIntegration() throws SPSSConfigurationException {
		return SPSSClientUtils.isScoreOnlyIntegration();
	}
	
	public String getCadsServer() throws SPSSConfigurationException {
		return SPSSClientUtils.getCadsServer();
	}
	
	public String getCadsPort() throws SPSSConfigurationException {
		return SPSSClientUtils.getCadsPort();
	}
	
	public USMDBAccess getSPSSAdminDBAccess() throws SPSSConfigurationException {
		return SPSSClientUtils.getAccessDS();
	}

	public String getDMUrlScheme() throws SPSSConfigurationException {
		return SPSSClientUtils.getDMUrlScheme();
	}
	
	public String[] getEnabledPartitionsForSPSS() throws SPSSConfigurationException {
		return SPSSClientUtils.getEnabledPartitionsForSPSS();
	}
	
	
	/**
	 * Looks up the user by id and, as getSPSSUserForCurrentUser does, answers the login of his
	 * SPSS credential data source, or his platform user name when he has none.
	 */
	public String getSPSSUserForUser(long userId) throws SPSSConfigurationException {
		try {
			String userName = UserManager.getInstance().getUser(userId).getName();
			// Fetches that user's data source named SPSSClientUtils.SPSS_CRED_DS, keyed by his
			// platform user name.
			USMDBAccess spssCredDbAccess = BaseSecurityManager.getInstance().getDbAccess(userName, SPSSClientUtils.SPSS_CRED_DS);
			// A null data source means no SPSS credentials are stored, so the platform name
			// doubles as the SPSS login.
			return spssCredDbAccess != null ? spssCredDbAccess.getDbLogin() : userName;
		}
		catch (Exception e) {
			// Every exception from the lookups is wrapped, and the user id is inserted as a string
			// argument into the SPSS bundle's error message.
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceException", new Object[]{String.valueOf(userId)}, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
		}
	}
	
	public String createNewSPSSUser(long userId) throws SPSSConfigurationException {
		return SPSSClientUtils.createNewSPSSUser(userId);
	}

	@Override
	public boolean isSpssUser(AffiniumUser affUser) throws SPSSConfigurationException {
		return SPSSClientUtils.isSpssUser(affUser);
	}
}
