/*
 * Reads SPSS integration settings from the platform configuration tree and answers SPSS access
 * questions for Affinium users. Each configuration lookup builds a pipe-separated path from a
 * fixed SPSS prefix and fetches the element through ConfigurationManager. It turns lookup
 * exceptions into SPSSConfigurationException, mostly with a localized message from the SPSS
 * resource bundle. Credential lookups go through BaseSecurityManager data sources keyed by user
 * name, and permission checks read the user's effective partition permissions. createNewSPSSUser
 * posts to a REST endpoint on the platform through one shared Jersey client. Every callable method
 * is static, so no call order is needed and the singleton holds no state.
 */
package com.galrotor.spss.client.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.server.adapter.data.SPSSUser;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

/**
 * This class represents the utility for the SPSS Integration with Campaign. 
 */
public class SPSSClientUtils {
	
	/** Object of {@link Logger} that will be used for logging this class. */
	private static final Logger LOG = Logger.getLogger(SPSSClientUtils.class);
	
	/**
	 * Key into the map from getUserPartitionEffectivePermissions(); both isSPSSAdmin and
	 * isSpssUser treat an allowed entry under this key as SPSS admin rights.
	 */
	private static final Long ADMIN_PERMISSION_ID = 18000L;
	
	/**
	 * Second key checked only by isSpssUser; an allowed entry grants plain user access even
	 * without the admin entry.
	 */
	private static final Long USER_ACCESS_PERMISSION_ID = 18001L;
	
	/**
	 * Last segment of the navigation path read by getCadsServer.
	 */
	private static final String CADS_SERVER = "cadsServer";

	/**
	 * Last segment of the navigation path read by getCadsPort.
	 */
	private static final String CADS_PORT = "cadsPort";
	
	/**
	 * Appended directly to the integration prefix by isScoreOnlyIntegration, so the radio element
	 * sits right under the integration node rather than under a partition.
	 */
	private static final String SCORE_ONLY_INTGRATION = "scoreOnlyIntegration";
	
	/**
	 * Data source name under which per-user SPSS credentials are stored; getSpssUserFor and
	 * getSPSSPasswordForUser look it up by user name.
	 */
	public static String SPSS_CRED_DS = "SPSS_CRED_DS";
	
	public static String SPSS_TAB_URL = "SPSS_TAB_URL";
	
	/**
	 * Relative path appended to the platform base URL by createNewSPSSUser to form the
	 * user-creation endpoint.
	 */
	public static String SPSS_REST_URL = "/rest/spssUser";
	
	/** Configuration paths. */
	private static final String SPSS_CONFIGURATION_PATH_PREFIX = "Affinium|" + ApplicationEnum.SPSS.getAppName() + "|";
	
	/** Configuration paths. */
	private static final String SPSS_INTEGRATION_PATH_PREFIX = "Affinium|" + ApplicationEnum.SPSS.getAppName() + "|" + "integration" + "|";

	/**
	 * Created once when the class loads and reused by every createNewSPSSUser call instead of
	 * building a client per request.
	 */
	private static final Client client = Client.create();
	
	/**
	 * SPSSClientUtils is the singleton object for this class
	 */
	private static SPSSClientUtils spssClientUtils = null;
	
	/**
	 * Private constructor.
	 */
	private SPSSClientUtils () {	
	}
	
	/**
	 * Returns instance of this class.
	 * 
	 * @return Instance of this class.
	 */
	public static SPSSClientUtils getInstance() {
		// Lazy creation with no locking; since the class keeps all its behaviour in static
		// methods, the instance only serves callers that expect an object.
		if(spssClientUtils == null) {
			spssClientUtils = new SPSSClientUtils();
		}
		return spssClientUtils;
	}
	
    /**
     * Gets the Spss decision management URL from the configuration.
     * 
     * @return String Spss Decision Management URL.
	 * @throws SPSSConfigurationException If unable to get DM URL.
     */
	public static String getDecisionMgmtUrl() throws SPSSConfigurationException {
        LOG.debug("SPSSClientUtils.getDecisionMgmtUrl(): processing to give SPSS DM URL");
        // Resolves to the SPSS prefix followed by navigation|dmURL; the URL is read fresh from
        // configuration on every call, so changes there are seen without a restart.
        String dmUrlPropertyPath = SPSS_CONFIGURATION_PATH_PREFIX + "navigation" + "|" + "dmURL";
        
        StringProperty dmUrlProperty = null;
        
        try {
			// The cast assumes the element at this path is a StringProperty; a different element
			// type would surface as a ClassCastException rather than SPSSConfigurationException.
			dmUrlProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(dmUrlPropertyPath);
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException("Could not get value for parameter with path " + ":" + " " + dmUrlPropertyPath, amsException );
		} catch (ConfigurationElementException configurationException) {
			throw new SPSSConfigurationException("Could not get value for parameter with path " + ":" + " " + dmUrlPropertyPath, configurationException);
		}

        String dmUrl = dmUrlProperty.getString_value();
        // Only one trailing slash is removed, so a value ending in /DM/ becomes /DM, while /DM//
        // becomes /DM/; callers can then append paths that begin with a slash.
        if (dmUrl.endsWith("/")) {
            dmUrl = dmUrl.substring(0, dmUrl.length() - 1);
        }

        LOG.debug("SPSSClientUtils.getDecisionMgmtUrl(): DM URL is " + dmUrl);
        return dmUrl;
    }
	
    /**
     * Checks if the partition is configured the SPSS Plugin
     * 
     * @return boolean True if the SPSS is enabled for Partition
	 * @throws SPSSConfigurationException If unable to determine whether SPSS is enabled for partition.
     */
    public static boolean isSPSSEnabledForPartition(String partitionName) throws SPSSConfigurationException {
        LOG.debug("SPSSClientUtils.isSPSSEnabledForPartition(): Starting to check if SPSS is configured for Partition : " + partitionName);
        // Example: for partition partition1 the path is the integration prefix followed by
        // partitions|partition1|enable.
        String spssPartitionPath =  SPSS_INTEGRATION_PATH_PREFIX + "partitions" + "|" + partitionName + "|" + "enable";
        
        RadioProperty spssPartitionEnabledProperty = null;
        try {
			spssPartitionEnabledProperty = (RadioProperty) ConfigurationManager.getInstance().getElementByPath(spssPartitionPath);
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssPartitionElementException", new Object[]{spssPartitionPath}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
		} catch (ConfigurationElementException configurationException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssPartitionElementException", new Object[]{spssPartitionPath}, "resourcebundles.com.unica.manager.configuration.SPSS"), configurationException);
		}
        // Separate from the catch blocks: a lookup that succeeds but finds nothing is also
        // reported as a configuration error, and is logged first with the partition name.
        if (spssPartitionEnabledProperty == null) {
            LOG.error("Partition element not found for partition name : " + partitionName);
            throw new SPSSConfigurationException(I18nUtility.createMsg("spssPartitionElementException", new Object[]{spssPartitionPath}, "resourcebundles.com.unica.manager.configuration.SPSS"));
        }
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("SPSSClientUtils.isSPSSEnabledForPartition(): SPSS is configured for Partition : " + spssPartitionEnabledProperty.getSelectedValue().equalsIgnoreCase("true"));
    	}
        // The comparison ignores case, so a selected value of TRUE or True enables the partition,
        // and any other value, including false, yields false.
        return spssPartitionEnabledProperty.getSelectedValue().equalsIgnoreCase("true");
    }
    
    /**
     * Returns the corresponding SPSS database user name for the affinium database use name
     * 
     * @param affUser the affUser
	 * @throws SPSSConfigurationException If unable to get SPSS user name.
     */
    public static String getSpssUserFor(AffiniumUser affUser) throws SPSSConfigurationException{
    	String spss_dbuser_name = null;
    	try {
    		// Looks for a data source named SPSS_CRED_DS stored for this Affinium user; its login
    		// is the SPSS database user.
    		USMDBAccess spss_cred_dbaccess = BaseSecurityManager.getInstance().getDbAccess(affUser.getUserName(), SPSS_CRED_DS);
    		if (spss_cred_dbaccess != null) {
    			spss_dbuser_name = spss_cred_dbaccess.getDbLogin();    			
    		} 
    		else {
    			// When the user has no such data source, the Affinium user name itself is used as
    			// the SPSS user name, so a missing mapping is not an error here.
    			spss_dbuser_name = affUser.getUserName();
    		}
    	}
    	catch (SuiteSecurityException e) {
    		// Security failures get the data-source message; any other exception from the lookup
    		// is reported under the decrypt message by the next catch.
    		throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceException", new Object[]{affUser.getUserName()}, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
    	}
    	catch (Exception e) {
    		throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceDecryptException", new Object [] {affUser.getUserName()}, "resourcebundles.com.unica.manager.configuration.SPSS"), e);
    	}
    	
    	return spss_dbuser_name;
    }
    
    /**
     * @param affUser the affUser.
     * @return boolean True if user has admin rights for SPSS
     */
    public static boolean isSPSSAdmin(AffiniumUser affUser) {
        // Returns false for a null user or when the admin entry is absent or not allowed; the
        // user-access key plays no part here, unlike in isSpssUser.
        boolean isAdmin = false;
        // The admin key counts only when its permission state is 1, as in isSpssUser.
        Permission adminPermission = affUser != null ? affUser.getUserPartitionEffectivePermissions().get(ADMIN_PERMISSION_ID) : null;
        if (adminPermission != null && adminPermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
             isAdmin = true;
        }
        return isAdmin;
    }
    
    /**
     * Gets the cads port from the configuration.
     * 
     * @return String CAMS Cads Port.
     */
    public static String getCadsPort() throws SPSSConfigurationException {
        LOG.debug("SPSSClientUtils.getCadsPort() : Starting to retrieve the SPSS Cads Port. ");
        // Resolves to the SPSS prefix followed by navigation|cadsPort; the value comes back as the
        // raw configured string, with no parsing or range check.
        String cadsPortPath = SPSS_CONFIGURATION_PATH_PREFIX + "navigation" + "|" + CADS_PORT;
        
        StringProperty cadsPortPathProperty = null;
        try {
			cadsPortPathProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(cadsPortPath);
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{cadsPortPath}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
		} catch (ConfigurationElementException configException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{cadsPortPath}, "resourcebundles.com.unica.manager.configuration.SPSS"), configException);
		}
        String cadsPort = cadsPortPathProperty.getString_value();
        LOG.debug("SPSSClientUtils.getCadsPort() : SPSS Cads Port : " + cadsPort);
        return cadsPort;
    }
    
    /**
     * Gets the cads server from the configuration.
     * 
     * @return String CAMS Cads Server.
     */
    public static String getCadsServer() throws SPSSConfigurationException {
        LOG.debug("SPSSClientUtils.getCadsServer() : Starting to retrieve the SPSS Cads Server. ");
        // Same lookup pattern as getCadsPort, under navigation|cadsServer.
        String cadsServerPath = SPSS_CONFIGURATION_PATH_PREFIX + "navigation" + "|" + CADS_SERVER;
        
        StringProperty cadsServerPathProperty = null;
        try {
			cadsServerPathProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(cadsServerPath);
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{cadsServerPath}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
		} catch (ConfigurationElementException configException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{cadsServerPath}, "resourcebundles.com.unica.manager.configuration.SPSS"), configException);
		}
        String cadsServer = cadsServerPathProperty.getString_value();
        LOG.debug("SPSSClientUtils.getCadsPort() : SPSS Cads Server : " + cadsServer);
        return cadsServer;
    }
    
    /*
     * Get the Admin Access (ObjAccess) Object
     */
    public static USMDBAccess getAccessDS() throws SPSSConfigurationException {
    	LOG.debug("SPSSClientUtils.getAccessDS() Getting SPSS credential holder DB Access ");
    	
    	// Stays null unless the data source lookup below succeeds; every failure path throws
    	// instead of returning null.
    	USMDBAccess spssAdminAccessDS = null;
    	// Read the SPSS Credential Holder from the configuration
    	String credHolder = SPSS_INTEGRATION_PATH_PREFIX + "SPSSCredentialHolder";
    	
    	StringProperty credHolderProperty = null;
    	try {
    		// First configuration read gives the user name that owns the SPSS admin credentials.
    		credHolderProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(credHolder);
    	} catch (AMSCheckedException amsException) {
    		throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{credHolder}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
    	} catch (ConfigurationElementException configurationException) {
    		throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{credHolder}, "resourcebundles.com.unica.manager.configuration.SPSS"), configurationException);
    	}
    	// A missing holder element is reported with its path through the
    	// spssAdminDSRequiredException message in the final else branch.
    	if(credHolderProperty != null) {
    		String userName = credHolderProperty.getString_value();

    		// Read the SPSS Credential Datasource from the configuration
    		String credDSName = SPSS_INTEGRATION_PATH_PREFIX + "SPSSCredentialDatasource";

    		StringProperty credDatasourceProperty = null;
    		try {
    			// Second configuration read gives the name of the data source stored under that
    			// holder user.
    			credDatasourceProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(credDSName);
    		} catch (AMSCheckedException amsException) {
    			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{credDSName}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
    		} catch (ConfigurationElementException configurationException) {
    			throw new SPSSConfigurationException(I18nUtility.createMsg("spssConfigElementException", new Object[]{credDSName}, "resourcebundles.com.unica.manager.configuration.SPSS"), configurationException);
    		}

    		if(credDatasourceProperty != null) {
    			String dsName = credDatasourceProperty.getString_value();

    			if (credHolder != null && !(credDSName == null)){
    				try {
    					// Pairs the holder user from the first read with the data source name from
    					// the second; the returned USMDBAccess supplies the admin login and
    					// password.
    					spssAdminAccessDS = BaseSecurityManager.getInstance().getDbAccess(userName, dsName);
    					// A holder user with no data source under that name is treated as a
    					// configuration error, and the message names both the data source and the
    					// user.
    					if (spssAdminAccessDS == null){
    						throw new SPSSConfigurationException(I18nUtility.createMsg("spssAdminDataSourceException", new Object[] {dsName, userName }, "resourcebundles.com.unica.manager.configuration.SPSS"));
    					} else {
    						// Clear the cached USMDBAccess instance
    						DbAccessManager.getInstance().evicitDBAccess(spssAdminAccessDS);
    					}
    				} catch (AMSCheckedException amsException) {
    					throw new SPSSConfigurationException(I18nUtility.createMsg("spssAdminDataSourceException", new Object[] {dsName, userName }, "resourcebundles.com.unica.manager.configuration.SPSS"), amsException);
    				}
    			}
    			// Logs the admin login only; the password is deliberately kept out of the log.
    			LOG.debug("SPSSClientUtils.getAccessDS() Returning SPSS credential holder DB Access as " + spssAdminAccessDS.getDbLogin() + " Pwd not shown for security reasons");
    			return spssAdminAccessDS;
    		} else{
    			LOG.error("The path [" + credDSName + "] was not found please check the configuration.");
    			// Reached when the holder exists but the data source element does not; the message
    			// carries the missing data source path.
    			throw new SPSSConfigurationException(I18nUtility.createMsg("spssAdminDSRequiredException", new Object[]{credDSName}, "resourcebundles.com.unica.manager.configuration.SPSS"));
    		}
    	} else {
    		LOG.error("The path [" + credHolder + "] was not found please check the configuration.");
    		throw new SPSSConfigurationException(I18nUtility.createMsg("spssAdminDSRequiredException", new Object[]{credHolder}, "resourcebundles.com.unica.manager.configuration.SPSS"));
    	}
    	
    }
    
    
    /**
     * This method fetches the SPSS password for passed user id.
     * 
     * @param userId the userId.
     * 
     * @return String spssPassword.
     * @throws SPSSConfigurationException If unable to get the password data source holder.
     */
    public static String getSPSSPasswordForUser(long userId) throws SPSSConfigurationException {
    	LOG.debug("SPSSClientUtils.getSPSSPasswordForUser() Starting to get SPSS Password for userId : " + userId);
    	String password = null;
    	User user =null;
    	
    	try {
    		// Resolves the numeric id to a platform user first, because credentials are stored per
    		// user name.
    		user = UserManager.getInstance().getUser(userId);
    		USMDBAccess spss_cred_dbaccess = BaseSecurityManager.getInstance().getDbAccess(user.getName(), SPSS_CRED_DS);
    		if (spss_cred_dbaccess != null) {
    			// Returns the decrypted password, so the caller receives plain text rather than
    			// the stored form.
    			password = spss_cred_dbaccess.getDecryptedDbPassword();
    			
    		} else {
    			// Unlike getSpssUserFor, there is no fallback here: a user with no SPSS credential
    			// data source cannot get a password.
    			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceException", new Object[]{user.getName()}, "resourcebundles.com.unica.manager.configuration.SPSS"));
    		}
    	}
    	catch (SuiteSecurityException e) {
			// If the user lookup itself failed, user is still null and the message falls back to
			// the id; for example a failure for id 42 reports 42 instead of a name.
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceCreationException", new Object[]{user != null ? user.getName() : String.valueOf(userId)}, "resourcebundles.com.unica.manager.configuration.SPSS"),e);
    	}
    	catch (Exception e) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssDataSourceDecryptException", new Object [] {user != null ? user.getName() : String.valueOf(userId)}, "resourcebundles.com.unica.manager.configuration.SPSS"),e);
    	}
    	LOG.debug("SPSSClientUtils.getSPSSPasswordForUser() Returning SPSS Pwd for userId : " + userId);
    	return password;
    }

    /**
     * Returns the protocol used as per the DM URL
     * 
     * @return String
     * @throws SPSSConfigurationException 
     */
    public static String getDMUrlScheme() throws SPSSConfigurationException{
    	// Depends on getDecisionMgmtUrl, so any configuration failure there propagates unchanged.
    	String dmUrl = SPSSClientUtils.getDecisionMgmtUrl();
    	String scheme = "http";
    	// Takes the text before the first colon as the scheme, so a URL starting with https: gives
    	// https; a value with no colon falls back to http.
    	if (dmUrl != null && dmUrl.indexOf(":")>-1){
    		scheme = dmUrl.substring(0, dmUrl.indexOf(":"));
    	}
    	return scheme;
    }
    
    /**
     * Gets the scoreOnlyIntegration property from the configuration.
     * 
     * @return boolean.
     */
    public static boolean isScoreOnlyIntegration() throws SPSSConfigurationException {
      	LOG.debug("SPSSClientUtils.isScoreOnlyIntegration() Checking to see if integration is scoreOnly");
        String spssScoreOnlyIntegration = SPSS_INTEGRATION_PATH_PREFIX + SCORE_ONLY_INTGRATION;
        
        RadioProperty spssScoreOnlyIntegrationProperty = null;
        try {
			// The cast assumes a RadioProperty at this path, like the partition enable flag.
			spssScoreOnlyIntegrationProperty = (RadioProperty) ConfigurationManager.getInstance().getElementByPath(spssScoreOnlyIntegration);
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssSoreOnlyException", new Object[]{spssScoreOnlyIntegration}, "resourcebundles.com.unica.manager.configuration.SPSS"),amsException);
		} catch (ConfigurationElementException configurationException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssSoreOnlyException", new Object[] {spssScoreOnlyIntegration}, "resourcebundles.com.unica.manager.configuration.SPSS"), configurationException);
		}
        LOG.debug("SPSSClientUtils.isScoreOnlyIntegration() integration is scoreOnly : " + spssScoreOnlyIntegrationProperty.getSelectedValue().equalsIgnoreCase("true"));
        
        // Case-insensitive match on true, as in isSPSSEnabledForPartition; any other selected
        // value means a full integration rather than score-only.
        return spssScoreOnlyIntegrationProperty.getSelectedValue().equalsIgnoreCase("true");
    }
    
    /**
     * Returns all the enabled partitions for spss
     * 
     * @return String[] Array of enabled partitionNames
     * @throws SPSSConfigurationException If throws an exception while reading the information.
     */
    public static String[] getEnabledPartitionsForSPSS() throws SPSSConfigurationException {
    	LOG.debug("Starting to get all enabled partitions for SPSS");
    	String spssPartitionsPath = SPSS_INTEGRATION_PATH_PREFIX + "partitions";
    	ConfigurationElement partitions;
		ArrayList<String> partitionsList = new ArrayList<String>();
		try {
			// Fetches the whole subtree under partitions so each partition's child properties can
			// be read without more lookups.
			partitions = ConfigurationManager.getInstance().getElementHierarchyByPath(spssPartitionsPath);
    		// When the partitions node is absent, the list stays empty and the method returns a
    		// zero-length array rather than null.
    		if(partitions != null) {
    			List<ConfigurationElement> partitionList = partitions.getChildElements();
    			String partitionName;
    			for (ConfigurationElement partition : partitionList) {
    				partitionName = partition.getName();
    				// Skips the child named partitionTemplate so the template node is never
    				// reported as an enabled partition.
    				if(partitionName != null && !partitionName.equals("partitionTemplate")) {
    					List<ConfigurationElement> partitionNameList = partition.getChildElements();
    					for (ConfigurationElement partitionNameProperty : partitionNameList) {
    						// Only the child named enable is read; its cast to RadioProperty
    						// assumes the configuration schema gives it that type.
    						if (partitionNameProperty.getName().equals("enable")) {
    							if(((RadioProperty) partitionNameProperty).getSelectedValue().equalsIgnoreCase("true")) {
	        						// Names are added in child-element order; the inner loop does
	        						// not stop at the first enable child.
	        						partitionsList.add(partitionName);
    							}
	        				}
    					}
    				}
    			}
    		}
    		LOG.debug("Done getting all enabled partitions for SPSS");
		} catch (AMSCheckedException amsException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssPartitionElementException", new Object[] {spssPartitionsPath}, "resourcebundles.com.unica.manager.configuration.SPSS"), amsException);
		} catch (ConfigurationElementException configException) {
			throw new SPSSConfigurationException(I18nUtility.createMsg("spssPartitionElementException", new Object[] {spssPartitionsPath}, "resourcebundles.com.unica.manager.configuration.SPSS"), configException);
		}
		// A zero-length array is passed to toArray so the result has type String[]; toArray
		// allocates a correctly sized array when the list is not empty.
		String[] partitionArrays = new String[0];
		return partitionsList.toArray(partitionArrays);
    }
  
    /**
     * This method creates a new SPSS user for the passed in userId.
     * 
     * @param userId the Affinium User Id.
     * 
     * @return The corresponding SPSSUser Name
     * @throws SPSSConfigurationException If unable to create SPSS user.
     */
    public static String createNewSPSSUser(long userId) throws SPSSConfigurationException {
		LOG.debug("SPSSClientAPIImpl.createNewSPSSUser(userId): Attempting a call to create user");
	    // The endpoint is built from the platform's configured base URL, so user creation goes
	    // through the platform server rather than straight to SPSS.
	    String PLATFORM_URL = ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME);
	    String spssRestURL = PLATFORM_URL + SPSS_REST_URL;
	    LOG.debug("SPSSClientAPIImpl.createNewSPSSUser(userId): Computed request URL as : " + spssRestURL);
        WebResource r = client.resource(spssRestURL);
        // Sends only the Affinium user id; the name field is null because the server is expected
        // to supply it in the response.
        SPSSUser spssUser = new SPSSUser(userId, null);
        SPSSUser responseUser = null;
        try {
            // Posts the user as XML and reads the reply back into an SPSSUser; a non-success HTTP
            // status makes Jersey throw UniformInterfaceException, handled below.
            responseUser = r.type(MediaType.APPLICATION_XML_TYPE).accept(MediaType.APPLICATION_XML).post(SPSSUser.class, spssUser);
            responseUser.getSpssUserName();

            LOG.debug("SPSSClientAPIImpl.createNewSPSSUser(userId): Received SPSS new user as : " + responseUser.getSpssUserName());
            return responseUser.getSpssUserName();
        } catch (Exception e) {
        	String message = "Error creating new user in SPSS " ;
            // For HTTP errors the message gains the status code, reason phrase and response body;
            // other failures, such as connection errors, keep only the base message and the cause.
            if (e instanceof UniformInterfaceException) {
                UniformInterfaceException uie = (UniformInterfaceException) e;
                message = message + ". Status code : " + uie.getResponse().getClientResponseStatus().getStatusCode();
                message = message + ". Reason phrase : " + uie.getResponse().getClientResponseStatus().getReasonPhrase();
                // Reading the entity as a String consumes the error response body to put the
                // server's detail text into the message.
                message = message + ". Reason detail : " + uie.getResponse().getEntity(String.class) + ". ";
            }
        	LOG.error(message,e);
			throw new SPSSConfigurationException(message, e);
        }
    }
    
    /**
     * This method is used to check the SPSS User access
     * 
     * @param affUser the affUser
     * @return boolean True if user is SPSS admin or have user access
     * @throws SPSSConfigurationException If unable to determine if the user is spssuser.
     */
     public static boolean isSpssUser(AffiniumUser affUser) throws SPSSConfigurationException{
    	 // A null user has no SPSS access; checking here avoids dereferencing it when reading
    	 // permissions.
    	 if (affUser == null) {
    		 return false;
    	 }
    	 Permission adminPermission = affUser.getUserPartitionEffectivePermissions().get(ADMIN_PERMISSION_ID);
    	 Permission userPermission = affUser.getUserPartitionEffectivePermissions().get(USER_ACCESS_PERMISSION_ID);
    	 // True when either the admin entry or the user-access entry is present and allowed; a
    	 // user with only admin rights therefore also counts as an SPSS user.
    	 return affUser != null && ((adminPermission != null && adminPermission.getPermissionState() == Permission.PERMISSION_ALLOWED) || (userPermission != null && userPermission.getPermissionState() == Permission.PERMISSION_ALLOWED)); 
    }

}
