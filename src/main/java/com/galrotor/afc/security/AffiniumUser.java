package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * AffiniumUser represents a user within the framework
 * 
 * It holds the necessary username and credentials information for applications to 
 * leverage during their runtimes
 * 
 */
public class AffiniumUser  implements Serializable, AffiniumUserConstants {
	

	private static final long serialVersionUID = 7L;
	private static final String PATH_USER_PREFS = "Affinium|Suite";
	private static final String PREF_LANG = "regionSetting";
	
	
	/** 
	 *  Hold onto a reference of the asm after login as there are a number 
	 *  of places we need it (e.g. when applications need to query for partitioned
	 *  data
	 */
	private IASMAccess _asm;
	
	/**
	 *  Holds the properties for this user (and within this application
	 *  {@link #_application}).
	 *  
	 *  These properties may include (though are not limited to) the user first name,
	 *  last name or other properties as fetched from the framework database.
	 *  It may however be empty if the login fails.
	 */
	private HashMap _properties;
	private boolean userPrefsInitialized;
	
	/**
	 *  The user represented by this instance
	 */
	private String _user;
	
	/**
	 *  The application represented by this instance
	 */
	private String _application;
	
	/**
	 *  The allowed functions (in the application) for this user
	 */
	private HashSet _functions;
	
	/**
	 *  The allowed datasource credentials (with all apps) for this user
	 */
	private HashMap _dsCreds;
	
	/*
	 * The partitions that are viewable by the user
	 */
	private HashSet _availablePartitions = null;

	/*
	 * All partitions to which this user belongs
	 */
	private HashSet _userPartitions = null;

	/*
	 * Login Context
	 */
	private LoginContext loginContext = null;
	
	private static Logger logger = Logger.getLogger(AffiniumUser.class.getName()); 
	
	public AffiniumUser() { 
		_user = ""; 
	}
	
	public AffiniumUser(String user) { 
		_user= user;
	}
	

	   /**
     * Initializes _properties on the instance by setting 
	 * general {@link #_properties} inclusive of those pertaining to the ds
	 * credentials and any application specific properties for the specified 
	 * application.&nbsp;
     */
    public void initASMProperties( String appStr, IASMAccess asm ) throws AfcSecurityException {
    	
    	logger.trace("Entering initASMProperties(asm)...");
        // The fields are assigned before the check, so a failed call still leaves the invalid
        // application and access object stored on this instance.
        _asm   = asm;
        _application = appStr;
     
        // Check
        if (AffiniumHelper.equalToNullOrEmpty(_application) || _asm == null) {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.
            								SECURITY_INVALID_PARAMS, 
            								new Object[]{appStr,asm});
        }

        // Init properties and sets the user properties (e.g. User first name etc.)
        _properties = new HashMap();
        // Must run before populateDataSourceProperties, which looks up datasources by the PROP_ID
        // value this call stores.
        populateUserProperties(asm);
        
        // Init datasources for this user
        populateDataSourceProperties(asm);
        
        // Init the function for the application
        populateApplicationProperties(asm, _application);
         
    }
    
    public void populateUserProperties(IASMAccess asm) throws AfcSecurityException {
    	logger.trace("Entering populateUserProperties(asm)...");
    	if(_properties == null) {
    		_properties = new HashMap();
    	}
    	
    	USMUser asmUser = null;
    	try {
    		// If the lookup throws, or returns null so a getter throws, the failure is wrapped as
    		// SECURITY_USERPROPERTY_ERROR, and any properties already put stay in the map.
    		asmUser = asm.getUserObject(_user);
        	
            _properties.put(PROP_ID, asmUser.getUserId());
            _properties.put(PROP_LOGIN, asmUser.getUserLogin());
            _properties.put(PROP_FIRSTNAME, asmUser.getFirstName());
            _properties.put(PROP_LASTNAME, asmUser.getLastName());
            _properties.put(PROP_EMAIL, asmUser.getUserEmail());
            _properties.put(PROP_STATUS, asmUser.getUserStatus());
            _properties.put(PROP_TITLE, asmUser.getUserTitle());
            _properties.put(PROP_PHONE, asmUser.getPhone1());
            _properties.put(PROP_UPDATEDATE, asmUser.getUpdateDate());
    		
    	} catch (Exception e) {
    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_USERPROPERTY_ERROR, e);
    	}
    	
    	// Runs outside the try, so configuration errors surface as SECURITY_CONFIG_ERROR rather
    	// than as a property error.
    	populateUserPreferences(new Long(asmUser.getUserId()));
    }
    
    /**
     * Initialize user's preferred language from the user's configuration.
     * @param id
     * @throws AfcSecurityException
     */
    public void populateUserPreferences(Long id) throws AfcSecurityException{
    	logger.trace("Entering populateUserPreferences("+id+")...");
    	
    	// Preferences are fetched once per instance; later calls are no-ops even with a different
    	// id.
    	if(!userPrefsInitialized) {
	    	try {
	    		URL configServerUrl = URLFactory.getConfigurationURL();
	    		
	    		IConfigMaster master = (IConfigMaster)ImplFactory.getImplInstance(IConfigMaster.class, configServerUrl);
	    		//Fetch from ASM server
	    		ConfigurationElement userPrefs = master.getElementForUserByPath(id, PATH_USER_PREFS);
	    		// Assumes the element at this path is a Category; any other element type fails
	    		// with a ClassCastException, which none of the catch clauses below handle.
	    		Map propList =  ((Category) userPrefs).getChildMap();
	    		MultivalueProperty usrLang = (MultivalueProperty) propList.get(PREF_LANG);
	            if (usrLang != null) {
	            	String usrLangStr = usrLang.getSelectedValues().get(0);
	            	// Keeps only the text after the last dot, e.g. "a.b.en_US" gives "en_US"; a
	            	// value without a dot is used whole.
	            	usrLangStr = usrLangStr.substring((usrLangStr.lastIndexOf(".")) + 1);
	            	_properties.put(KEY_USERLOCALE, AffiniumHelper.getLocaleFromString(usrLangStr));
	            }
	    	} catch (AMSCheckedException ace) {
	    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, ace);
	    	} catch (ConfigurationElementException cee) {
	    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, cee);
	    	} catch (ClassNotFoundException cnfe) {
	    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, cnfe);
	    	}
	    	// Set only after success, so a failed fetch is retried on the next call.
	    	userPrefsInitialized = true;
    	}
    }

    /**
     * Builds a storage space for the datasource credentials
     * 
     * @param asm    The core asm for the user
     * 
     */
    public void populateDataSourceProperties(IASMAccess asm) throws AfcSecurityException {
    	logger.trace("Entering populateDataSourceProperties(asm, )...");
    	// Replaces any credentials added earlier, even if the lookup below then fails.
    	_dsCreds = new HashMap();
        try {
	        // First list all the data sources this user has access to
	        USMDBAccess[] datastores = asm.ListDbAccessForUser(this.getProperty(PROP_ID));
	        
	        // Now whack 'em into this user
	        if (null !=datastores) {
	        	for (int i=0;i<datastores.length; i++) {
	        		// Keyed by datasource name, so a later entry for the same datasource replaces
	        		// an earlier one.
	        		_dsCreds.put(datastores[i].getDataSource(), new AffiniumDataSourceCredentials(
	        											datastores[i].getDataSource(),
	        											datastores[i].getDbLogin(),
	        											datastores[i].getDbPassword()));
	        	}
	        }
        } catch(Exception e) {
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_USERPROPERTY_ERROR, e);       	
        }
    }
    
   
    /**
     * Builds a storage space for the application specific properties in one
     * particular application
     * 
     * @param asm    The core asm for the user
     * @param app    The application of choice 
     * 
     */
	public void populateApplicationProperties(IASMAccess asm, String app) throws AfcSecurityException {
		logger.trace("Entering populateApplicationProperties(asm, "+app+")...");
		// Replaces earlier functions; on failure the set stays empty, so hasApplicationAccess
		// returns false.
		_functions = new HashSet();

		try {
			// First list all of the application functions this user has access to
			USMFunction[] appFuncs = asm.listApplicationFunctions(_user, app);
			
			// Now whack 'em into this user
			if (null != appFuncs) {
				for (int i=0;i<appFuncs.length; i++) {
					_functions.add(appFuncs[i].getFuncName());
				}
			}
		} catch(Exception e) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_USERPROPERTY_ERROR, e);         	
		}
	}
    

    /**
     * add to {@link #_properties}
     * 
     * @param newmap      The properties to add (non-string entries are skipped)
     * @param override    Whether existing properties are replaced
     * 
     */
    public void addProperties (HashMap newmap, boolean override) {
    	 
        // Check
        if (newmap == null) { 	return;}        
        if (_properties == null) { _properties = new HashMap(); }
        
        // Go
        Set s = newmap.entrySet();
        Iterator it = s.iterator();         
        while (it.hasNext()) {
	        Map.Entry entry = (Map.Entry)it.next();
	        try {
		        // Each entry is cast separately, so one entry with a non-string key or value is
		        // skipped without stopping the rest.
		        String key = (String)entry.getKey();
		        String val = (String)entry.getValue();
		        addProperty(key,val,override);
	        }
	        catch (ClassCastException cce) {
	        	// Not a string hash. Whatever. Do nothing
	        }
        }
    }
    
    /**
     * add a particular user's property in {@link #_properties}
     * 
     * @param val    The value for the particular property
     * @param key    The name of the property
     * 
     */
    public boolean addProperty (String key, String val, boolean override) {

        // Check
        if (key == null || val == null) { 	return false; }        
        if (_properties == null) { _properties = new HashMap(); }
        
        // Go
    	if (override) {
    		// Overwrites any existing value, including non-string objects stored through
    		// addObject.
    		_properties.put(key, val);
    		return true;
    	}         
    	else if (!_properties.containsKey(key)) {
    		_properties.put(key, val);
    		return true;
    	}         

    	return false;
    }
    
   
  
    /**
     * add a generic object. This is handy if you want to store
     * some thing that are not necessarily hashs or strings in the _properties
     * 
     * @param key
     * @param val
     * @return true if the object was stored, false otherwise
     * 
     */
    public boolean addObject (String key, Object val, boolean override) { 
        // Check
        if (key == null || val == null) { 	return false; }        
        if (_properties == null) { _properties = new HashMap(); }
        
        // Go
    	if (override) {
    		_properties.put(key, val);
    		return true;
    	}         
    	else if (!_properties.containsKey(key)) {
    		_properties.put(key, val);
    		return true;
    	}         

    	return false;
    }
    
    /**
     * fetch an object from {@link #_properties}
     * 
     * @param key
     * @return null if the key is null
     * 
     */
    public Object getObject(String key) {
    	// check
    	if (key == null) 		{ return null; }
    	if (_properties == null) { return null; }
    	// go
    	return _properties.get(key);
    }

    /**
     * fetch a particular property from {@link #_properties}
     * 
     * @param property
     * @return null if the property is null
     * 
     */
    public String getProperty(String property) {
    	// check
    	if (property == null) 		{ return null; }
    	if (_properties == null) { return null; }
    	// go
    	return (String)_properties.get(property);
    }

 

    /**
     * check if {@link #_user} has
     * the function in the string
     * 
     * @param function
     * @return true if user has it, false otherwise
     * 
     */
    public boolean hasPrivilege(String function) { 
        boolean res = false;  // Fail by default
        // check
        if (_functions == null) { return false; }

    	// Have it. Proceed
    	if (_functions.contains(function)) {
    		res = true;
    	}
        
        return res;
    }

 
    /**
     * toString() overriden for convenience
     * 
     * @return String
     * 
     */
    public String toString() {
        String res = ""; // blank if empty
        res += "User: "  + _user + "\n";
        res += "Application: "  + _application + "\n";
        res += _properties + "\n";
        return res;
    }

    
    /**
     * Returns data source credentials for a particular ds that is registered with
     * this user's profile (e.g. a ds this user is allowed to access)
     * 
     * @param ds The name of the ds
     * @return the credentials registered for the ds with this user.
     * 
     */
    public AffiniumDataSourceCredentials getDataSourceCredentials(String ds) {
    	if (ds == null) { return null; }
    	// Throws NullPointerException if no credentials have been populated or added yet.
    	return (AffiniumDataSourceCredentials)_dsCreds.get(ds);
    }
    
    /**
     * Returns all data source credentials that is registered with
     * this user's profile (e.g. all the ds this user is allowed to access)
     * 
     */
    public HashMap getAllDataSourceCredentials() {
    	return _dsCreds;
    }
    
    /**
     * Adds the indicated hashmap of credentials to the list, by default
     * "newCreds" is appended, not set!
     * 
     */
    public void addDataSourceCredentials(HashMap newCreds) {
    	// check
    	if (newCreds == null) { return; }
        if (_dsCreds == null) { _dsCreds = new HashMap(); }
    	
    	// Entries in newCreds replace existing credentials for the same datasource name.
    	_dsCreds.putAll(newCreds);
    	return;
    }
    
    /**
     * Overloads the old entries with the indicated hashmap of credentials 
     * 
     */
    public void setAllDataSourceCredentials(HashMap newCreds) {
    	// check
    	if (newCreds == null) { return; }
    	
    	// Stores the caller's map itself, so later changes the caller makes to it show up here.
    	_dsCreds = newCreds;
    	return;
    }
   
    
    /**
     * Adds the indicated hashset of functions to the list, by default
     * "newFuncs" is appended, not set!
     * 
     */
    public void addApplicationFunctions(HashSet newFuncs) { 
    	// check
    	if (newFuncs == null) { return; }
        if (_functions == null) { _functions = new HashSet(); }
    	
    	_functions.addAll(newFuncs);
    	return;
    }

    /**
     * Overloads the old entries with the indicated hashset of functions 
     * 
     */
    public void setApplicationFunctions(HashSet newFuncs) { 
    	// check
    	if (newFuncs == null) { return; }
    	
    	_functions = newFuncs;
    	return;
      }

    public HashSet getApplicationFunctions() {
    	return _functions;
    }
    
    /**
     * Checks to see if there are any valid application functions
     * available (which is an admission of sorts of valid access to the 
     * application)
     * 
     * @return boolean value indicating whether access is allowed
     * 
     */
    public boolean hasApplicationAccess() {
    	if (_functions != null && !_functions.isEmpty()) { return true; }
    	return false;
    }
    
    /**
     * Handles password change scenarios - passes the call onto
     * ASM
     * 
     */
    
    public void changePassword(String oldpwd, String newpwd) 
    	throws AfcSecurityException, AfcChangePasswordException {
    	// Depends on "ASMURL" having been added as a property; populateUserProperties never sets
    	// it.
    	String usr = this.getProperty("userLogin");
    	String url = this.getProperty("ASMURL");
    	String app = AffiniumUserConstants.DEFAULT_APPNAME;
    	int returnCode = 0;
    	
    	// proceed
    	if (AffiniumHelper.equalToNullOrEmpty(usr) || AffiniumHelper.equalToNullOrEmpty(url)) {
    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_USER);
    	}

    	IASMAccess asm;
		try {
			asm = ASMAccessFactory.newInstance(url, app);
	    	returnCode = asm.changePassword(usr, oldpwd, newpwd);			
		} catch (Exception e) {
			throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CHANGEPASSWORD_ERROR, e);
		}

    	// A nonzero code is a refusal reported by the server, translated into a message in the
    	// current user's locale.
    	if (returnCode != 0) {
    			Locale loc = I18nUtility.getLanguageLocaleForCurrentUser();
    			String msg = ClientCodeTranslator.getInstance().getLocalizedMessage(loc, returnCode);
    			throw new AfcChangePasswordException(FrameworkErrorCodeEnum.SECURITY_CHANGEPASSWORD_ERROR, new Object[]{msg});
    	}
    	
    	return;
    }
    
    /**
     * Sets up partition-related properties for a user
     * 
     * @param asm
     * @param partName
     * 
     */
    public void populatePartitions(IASMAccess asm, String partName) throws AfcSecurityException {
    	Iterator pIt;
    	Partition curPart;
    	
    	_availablePartitions = new HashSet();
    	_userPartitions = new HashSet();
    	
    	// Get all of the viewable partitions for the user
    	String userIdStr = (String)_properties.get("userId");
    	// Throws NumberFormatException, outside the try, if the user properties have not been
    	// populated; an unpopulated _properties map gives NullPointerException first.
    	long userId = Long.parseLong(userIdStr);
    	
    	try {
	    	Collection pList = asm.listPartitionsForUser(userId);
	    	pIt = pList.iterator();
			while (pIt.hasNext()) {
			    curPart = (Partition)pIt.next();
			    // A null or empty partName keeps every partition of the user; otherwise only the
			    // partition with that name is kept.
			    if (partName==null || partName.equals("") || partName.equals(curPart.getName())) {
			    	_userPartitions.add(curPart.getName());
			    }
			}
			
	    	// Available partitions list every partition, not only the user's own.
	    	Collection allPartitions = asm.listAllPartitions();
	    	pIt = allPartitions.iterator();
			while (pIt.hasNext()) {
			    curPart = (Partition)pIt.next();
			    _availablePartitions.add(curPart.getName());
			}
    	} catch(AuthorizationException ae) {
    		throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_USERPROPERTY_ERROR, ae);
    	}  	
    }
    
    public HashSet getAvailablePartitions() {
    	return _availablePartitions;
    } 
    
    public HashSet getUserPartitions() {
    	return _userPartitions;
    }
    public void setAvailablePartitions(HashSet p) {
    	_availablePartitions = p;
    }
    
    public void setUserPartitions(HashSet p) {
    	_userPartitions = p;
    }
    
    /**
	 * This method sets the LoginContext.
	*/
    public void setLoginContext(LoginContext loginCtx) {
    	loginContext = loginCtx;
    }
    
    public LoginContext getLoginContext() {
    	return loginContext;
    }

    /**
	 * This method populates required information into LoginContext.
	 * At present set User ID, User Name, Groups, Parition and User role permissions
	 * 
	 * @param asm IASMAccess
	 * @param app Application name
	 * @throws AfcSecurityException Exceptions
	*/
    public void populateLoginContext(IASMAccess asm, String app) throws AfcSecurityException {
    	logger.trace("Entering populateLoginContext(asm, "+app+")...");
    	// Built once; later calls keep the existing context even for another application.
    	if (null == getLoginContext()) {
    		
			LoginContext context = new LoginContext();
			
			// Set User ID into context
			String userIdStr = getProperty("userId");
			// Parsed outside the try, so a bad id escapes as NumberFormatException, not
			// SECURITY_LOGIN_CTX_ERROR.
			long userId = Long.parseLong(userIdStr);
			context.setUserID(userId);
			
			// Set User Name into context
			String userLogin = getProperty("userLogin");
			context.setUserName(userLogin);
			
			// Set Partition Name into context
			HashSet userPartitionSet = getUserPartitions();
			String partitionName = null;
			// The context needs exactly one partition, so populatePartitions must narrow the set
			// first, e.g. by being given a partition name.
			if(userPartitionSet == null || userPartitionSet.isEmpty()) {
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_NO_PARITION_ERROR);
			}
			else if(userPartitionSet.size() > 1){
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_MULTIPLE_PARTITION_ERROR);
			}
			partitionName = (String)userPartitionSet.iterator().next();
			context.setPartitionName(partitionName);
			
			try{
			// Set Group IDs into context. 
			USMGroup[] usmGroups = asm.listGroupsForUser(userLogin);
			if (usmGroups != null && usmGroups.length > 0) {
				long[] groupIDs = new long[usmGroups.length];
				for(int index = 0; index < usmGroups.length; index++) {
					groupIDs[index] = Long.parseLong(usmGroups[index].getGroupId());
				}
				context.setGroupIDs(groupIDs);
			}
				
			// Now we set role base system
			// Class Permission group
			Collection permissionCollection = null;
			
			// Query the db for user role permissions
			permissionCollection = asm.listUserRolePermissions(userLogin, partitionName, app);
			if (permissionCollection != null) {
				context.buildFromRolePermissions(permissionCollection);
			}
			
			// Query the db for group role permissions
			permissionCollection = asm.listMemberRolePermissions(partitionName, app);
			if (permissionCollection != null) {
				context.buildFromRolePermissions(permissionCollection);
			}
			
			}catch(NumberFormatException nfe){
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_LOGIN_CTX_ERROR, nfe);
			}catch(Exception e){
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_LOGIN_CTX_ERROR, e);
			}
			
			if (logger.isTraceEnabled()) {
				context.print();
			}
	
			// Set only after every step succeeds, so a failure leaves no context and a later call
			// rebuilds it.
			setLoginContext(context);
    	} else {
    		logger.debug("All necessary things related to users, group, roles and permissions are populated....");
    	}
    }
    
    public boolean isUserPrefsInitialized() {
		return userPrefsInitialized;
	}
	
	public Locale getLocale() {
		// Throws NullPointerException if no properties have been initialized; returns null if no
		// language preference was found.
		Locale locale = (Locale)_properties.get(KEY_USERLOCALE);
		logger.debug("getLocale(): locale: " + locale);
		return locale;
	}
}
