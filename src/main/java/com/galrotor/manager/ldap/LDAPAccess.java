package com.galrotor.manager.ldap;

import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.util.DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

public class LDAPAccess {
    
    protected static final String JAVA_NAMING_LDAP_VERSION_KEY  = "java.naming.ldap.version";
    private static Logger         logger           = Logger.getLogger(LDAPAccess.class);
    protected LdapContext         ctx              = null;

    /* ***************************************
    * Constants
    *****************************************/
    protected static final String PROP_JNDI_SSLFACTORY = "java.naming.ldap.factory.socket";
    protected static final String LDAP_SSLFACTORY      = "com.galrotor.manager.web.auth.ldap.LdapSocketFactory";

    private static final Map<String, Integer> SCOPE_MAP = new HashMap<String, Integer>();
    public final static String OBJECT    = "OBJECT";
    public final static String ONE_LEVEL = "ONE_LEVEL";
    public final static String SUBTREE   = "SUBTREE";
    
    static {
        // The keys are upper case because getScope() upper-cases its input before the lookup.
        SCOPE_MAP.put(OBJECT, SearchControls.OBJECT_SCOPE);
        SCOPE_MAP.put(ONE_LEVEL, SearchControls.ONELEVEL_SCOPE);
        SCOPE_MAP.put(SUBTREE, SearchControls.SUBTREE_SCOPE);
    }

    /**
     * This is the size of each range slice. The first range in
     * getUsersFromGroupsByRangeRetrieval() ends at this value minus one.
     */
    public static final int    MAX_VALUES_RETRIEVED = 1000;
    
    public static final String OBJECT_CLASS         = "objectClass";
    
    /*
     * Active Directory -only constants
     */
    public static final String GLOBAL_CATALOG_READY = "isglobalcatalogready";
    public static final String VENDOR_VERSION       = "vendorversion";
    
    // ======================================================================================================

    protected static ILDAPConfiguration ldapConfiguration;
    private boolean serverlessBinding = false;
    private String  domain;
    private static Map<String,User> ldapUsersMap;

    /* ***************************************
    * Singleton
    *****************************************/
    protected static LDAPAccess instance = new LDAPAccess();

    // ======================================================================================================
    protected LDAPAccess() {

        try {
            // The configuration is stored in a static field. If creation fails, the error is only
            // logged and the field is left as it was, so later calls depend on it having been set.
            ldapConfiguration = LDAPConfigurationFactory.getInstance().create(1);
        }
        catch (Exception e) {
            logger.error("Cannot instantitate LDAPAccess" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The instance is created when the class loads; this method never creates a new one.
     */
    public static LDAPAccess getInstance() throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPAccess.getInstance()...");
        }
        return instance;
    }

    // ======================================================================================================
    
    public void bindToLDAPServer() throws Exception
    {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering bindToLDAPServer()...");
        }
        String exceptionMessage = null;
        String providerUrl = null;
        try {
            // create an InitialContext object and then use it to open a connection to the LDAP server
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put(JAVA_NAMING_LDAP_VERSION_KEY, "3"); // use LDAP version 3
            env.put(Context.REFERRAL, "follow");
            
            if(ldapConfiguration.isLdapUseAnonymousBind()) { // unauthenticated binding
                if (logger.isDebugEnabled()) {
                	logger.debug("Anonymous binding");
                }
                env.put(Context.SECURITY_AUTHENTICATION, "none");
            } else { // simple authentication
                if (logger.isDebugEnabled()) {
                	logger.debug("Simple authentication");
                }
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, ldapConfiguration.getLdapSecurityPrincipal()); // e.g. "cn=root"
                env.put(Context.SECURITY_CREDENTIALS, ldapConfiguration.getLdapSecurityCredentials());
            }
            env.put(Context.INITIAL_CONTEXT_FACTORY, ldapConfiguration.getLdapLibrary());
            
            providerUrl = ldapConfiguration.getLdapProviderUrl();
            if (logger.isDebugEnabled()) {
                logger.debug("LDAP provider URL: [" + providerUrl + "]");
            }
            env.put(Context.PROVIDER_URL, providerUrl);

            /*
             * Search for the serverless designator: /// e.g. ldap:///o=example,c=us
             */
            int domainIndex = providerUrl.lastIndexOf("///");
            if (domainIndex != -1) {
                serverlessBinding = true;
                domain = providerUrl.substring(domainIndex + 3);
            }
            else
            {
                serverlessBinding = false;
            }

            // check and use SSL
            boolean sslEnabled = ldapConfiguration.isSSLEnabled();
            if (sslEnabled) {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
                env.put(PROP_JNDI_SSLFACTORY, LDAP_SSLFACTORY);                
            }
            if (logger.isDebugEnabled()) {
                // the credentials are kept out of the log
                Hashtable<String, Object> loggedEnv = new Hashtable<String, Object>(env);
                loggedEnv.remove(Context.SECURITY_CREDENTIALS);
                logger.debug("Trying to bind to LDAP Server with env: " + loggedEnv);
            }
            // create the connection to LDAP directory
            Control[] connCtls = null;
            // A successful bind replaces ctx without closing any previous context.
            ctx = new InitialLdapContext(env, connCtls);

            String boundProviderUrl = (String) ctx.getEnvironment().get(
                    Context.PROVIDER_URL);
            logger.info("Bound" + (serverlessBinding ? " serverlessly " : " ") + "to server: ["
                    + boundProviderUrl + "]");

        }
        catch (NamingSecurityException nse) {
            exceptionMessage = "Authentication failed when connecting to the LDAP Server. "
                    + "Please validate the LDAP datasource "
                    + ldapConfiguration.getLdapDatasourceInAm();
            logger.error(exceptionMessage + "\n\tExplanation: " + nse.getExplanation() +
                    "\n\tMessage:     " + nse.getMessage() +
                    "\n\tRootCause:   " + nse.getRootCause());

            logger.error("NamingSecurityException: " + nse);
            // The caller receives only the message text; the original exception is logged here and
            // not chained.
            throw new Exception(exceptionMessage);
        }
        catch (CommunicationException ce) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";

            logger.error(exceptionMessage + "\n\tExplanation: " + ce.getExplanation() +
                    "\n\tMessage:     " + ce.getMessage() +
                    "\n\tRootCause:   " + ce.getRootCause());

            logger.error("NamingSecurityException: " + ce);
            
            throw new Exception(exceptionMessage);
        }
        catch (NamingException ne) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";

            logger.error(exceptionMessage + "\n\tExplanation: " + ne.getExplanation() +
                    "\n\tMessage:     " + ne.getMessage() +
                    "\n\tRootCause:   " + ne.getRootCause());

            logger.error("NamingSecurityException: " + ne);
            
            throw new Exception(exceptionMessage);
        }
        catch (Exception e) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";
            logger.error(e);
            throw new Exception(exceptionMessage);
        }
    }

    // ======================================================================================================
    /**
     * Binds to LDAPServer Returns context.
     * @return LdapContext
     * @throws Exception
     */
    public LdapContext bindToLDAPServerForCtx() throws Exception
    {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering bindToLDAPServer()...");
        }
        String exceptionMessage = null;
        String providerUrl = null;
        try {
            // create an InitialContext object and then use it to open a connection to the LDAP server
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put(JAVA_NAMING_LDAP_VERSION_KEY, "3"); // use LDAP version 3
            env.put(Context.REFERRAL, "follow"); 
            
            if(ldapConfiguration.isLdapUseAnonymousBind()) { // unauthenticated binding
                if (logger.isDebugEnabled()) {
                	logger.debug("Anonymous binding");
                }
                env.put(Context.SECURITY_AUTHENTICATION, "none");
            } else { // simple authentication
                if (logger.isDebugEnabled()) {
                	logger.debug("Simple authentication");
                }
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, ldapConfiguration.getLdapSecurityPrincipal()); // e.g. "cn=root"
                env.put(Context.SECURITY_CREDENTIALS, ldapConfiguration.getLdapSecurityCredentials());
            }
            env.put(Context.INITIAL_CONTEXT_FACTORY, ldapConfiguration.getLdapLibrary());

            providerUrl = ldapConfiguration.getLdapProviderUrl();
            if (logger.isDebugEnabled()) {
                logger.debug("LDAP provider URL: [" + providerUrl + "]");
            }
            env.put(Context.PROVIDER_URL, providerUrl);

            /*
             * Search for the serverless designator: /// e.g. ldap:///o=example,c=us
             */
            int domainIndex = providerUrl.lastIndexOf("///");
            if (domainIndex != -1) {
                serverlessBinding = true;
                domain = providerUrl.substring(domainIndex + 3);
            }
            else
            {
                serverlessBinding = false;
            }

            // check and use SSL
            boolean sslEnabled = ldapConfiguration.isSSLEnabled();
            if (sslEnabled) {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
                env.put(PROP_JNDI_SSLFACTORY, LDAP_SSLFACTORY);                
            }
            if (logger.isDebugEnabled()) {
                // the credentials are kept out of the log
                Hashtable<String, Object> loggedEnv = new Hashtable<String, Object>(env);
                loggedEnv.remove(Context.SECURITY_CREDENTIALS);
                logger.debug("Trying to bind to LDAP Server with env: " + loggedEnv);
            }
            // create the connection to LDAP directory
            Control[] connCtls = null;
            ctx = new InitialLdapContext(env, connCtls);

            String boundProviderUrl = (String) ctx.getEnvironment().get(
                    Context.PROVIDER_URL);
            logger.info("Bound" + (serverlessBinding ? " serverlessly " : " ") + "to server: ["
                    + boundProviderUrl + "]");

        }
        catch (NamingSecurityException nse) {
            exceptionMessage = "Authentication failed when connecting to the LDAP Server. "
                    + "Please validate the LDAP datasource "
                    + ldapConfiguration.getLdapDatasourceInAm();
            logger.error(exceptionMessage + "\n\tExplanation: " + nse.getExplanation() +
                    "\n\tMessage:     " + nse.getMessage() +
                    "\n\tRootCause:   " + nse.getRootCause());

            logger.error("NamingSecurityException: " + nse);
            throw new Exception(exceptionMessage);
        }
        catch (CommunicationException ce) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";

            logger.error(exceptionMessage + "\n\tExplanation: " + ce.getExplanation() +
                    "\n\tMessage:     " + ce.getMessage() +
                    "\n\tRootCause:   " + ce.getRootCause());

            logger.error("NamingSecurityException: " + ce);
            
            throw new Exception(exceptionMessage);
        }
        catch (NamingException ne) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";

            logger.error(exceptionMessage + "\n\tExplanation: " + ne.getExplanation() +
                    "\n\tMessage:     " + ne.getMessage() +
                    "\n\tRootCause:   " + ne.getRootCause());

            logger.error("NamingSecurityException: " + ne);
            
            throw new Exception(exceptionMessage);
        }
        catch (Exception e) {
            exceptionMessage = "Connection failed to the LDAP Server. "
                    + "Please validate the LDAP URL in Configuration Manager";
            logger.error(e);
            throw new Exception(exceptionMessage);
        }
        return ctx;
    }
    


    // ======================================================================================================
    /**
     * Disconnects from the LDAP server if not already disconnected.
     */
    public void disconnectFromLDAPServer( ) {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.disconnectFromLDAPServer()...");
        }
         // ctx is cleared even when close() fails, so the instance always counts as disconnected
         // afterwards.
         if (ctx != null)
        {
             try {
                ctx.close();
            }
            catch (Exception e) {
                logger.error("Couldn't close the context! " + e.getMessage());
            }
            ctx = null;
        }
        else
        {
            logger.warn("Already disconnected from LDAP server");
        }
    }

    // ======================================================================================================
    public boolean isConnectedToLdapServer( ) {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.isConnectedToLdapServer()...");
        }
        boolean connected = false;

        // This only checks whether a context is held, not whether the server is still reachable.
        if (ctx == null) {

            connected = false;

        }
        else
        {
            connected = true;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("LdapAccess.isConnectedToLdapServer(): connected: " + connected);
        }
        return connected;
    }

    // ======================================================================================================
    protected void unbindFromLDAPServer( ) throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.unbindFromLDAPServer()...");
        }
         // get provider url before unbinding so it can be logged
        String boundProviderUrl = (String) ctx.getEnvironment().get(
                Context.PROVIDER_URL);
        ctx = null;
        if (logger.isDebugEnabled()) {
            logger.debug("Unbound from LDAP server [" + boundProviderUrl + "]");
        }
    }

    // ======================================================================================================
    protected List<User> getUsersForAmUserCreation(Date lastSyncDate, boolean fullSync) throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.getUsersForAmUserCreation(" + lastSyncDate + ")...");
        }

        // The static map is replaced on every call, so getLdapUsersMap() returns the users of the
        // most recent call only.
        ldapUsersMap = new HashMap<String, User>();
        
        // This may bind to the server as a side effect when no context is open.
        boolean isActiveDirectory = instance.isActiveDirectory(); 

        List<String> userGroupsList = ldapConfiguration.getLdapReferencesForAmUserCreation();
        // A null list from the configuration is not handled here.
        if ( userGroupsList.size() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("No users to sync based on LDAP reference for AM user creation!");
            }
            // An empty reference list returns an immutable empty list.
            return Collections.emptyList();
        }

        for (int i = 0; i < userGroupsList.size(); i++) {

            String userGroup = userGroupsList.get(i);
            if (logger.isDebugEnabled()) {
                logger.debug("LDAPUserGroupList.getUsers(): userGroup: " + userGroup);
            }

            List<User> users = new ArrayList<User>(); // initialize users

            try
            {
                users = getUsers(userGroup.trim(), lastSyncDate, fullSync, isActiveDirectory,false);
                if (logger.isDebugEnabled()) {
                    logger.debug("Users from LDAP: " + users);
                    logger.debug("Fetching " + users.size() + " users from LDAP Reference:"
                        + userGroup);
                }
                for (int j = 0; j < users.size(); j++) {
                    User u = users.get(j);
                    // keyed by the upper-cased user name to prevent duplicates
                    ldapUsersMap.put(u.getName().toUpperCase(), u);
                }
            }
            catch (InvalidLDAPReferenceException ilre)
            {
                // if caught, don't add anything
            }
        }
        List<User> ldapUsersList = new ArrayList<User>(ldapUsersMap.values());
        if (logger.isDebugEnabled()) {
            logger.debug("getUsersForAmUserCreation(): Obtained " + ldapUsersList.size()
                + " users from LDAP server!");
        }
        return ldapUsersList;
    }

    // ======================================================================================================
    // ========================================   get LDAP data   ===========================================
    // ======================================================================================================

    /**
     * Returns the users from LDAP that belong to this ldapReference, either as User objects
     * or, if isReturnId is set, as upper-cased user names. <br>
     * 
     * @return List
     */
    public synchronized List getUsers(String ldapReference, Date lastSync, boolean fullSync, boolean isActiveDirectory, boolean isReturnId)
                throws Exception {
    	
    	if (logger.isTraceEnabled()) {
    		logger.trace("Entering LdapAccess.getUsers(" + ldapReference + ", "  + lastSync + ")...");
    	}
    	
    	List<User> users = null;

    	try {
	        // Active Directory references are read with range retrieval so that groups with more
	        // members than one reply can hold are read completely. Other servers get the whole
	        // member attribute in one search.
	        if (isActiveDirectory)
	        {
	            users = getUsersFromGroupsByRangeRetrieval(ldapReference, null, lastSync, fullSync, isReturnId);
	        }
	        else
	        {
	            // returns a NamingEnumeration of the entries matching the LDAP reference
	            NamingEnumeration<SearchResult> ldapResults = getLdapGroups(ldapReference, null);
	
	            users = getUsersFromGroups(ldapResults, lastSync, fullSync, isReturnId);
	        }
	
	
    	} finally {
    		logger.debug("In the finally block of method getUsers()...");
    	}
        
        return users;
    }



    // ======================================================================================================
    /**
     * Searches the LDAP entries given by an LDAP "reference" -- a search base optionally followed by a filter. <br>
     * 
     * @return NamingEnumeration of the matching entries
     */
    protected synchronized NamingEnumeration<SearchResult> getLdapGroups(String ldapReference, Date lastSyncDate)
    		throws Exception {

    	if (logger.isTraceEnabled()) {
    		logger.trace("Entering LdapAccess.getLdapGroups(" + ldapReference + ", "
    				+ lastSyncDate + ")...");
    	}
    	
    	if (ldapReference == null || ldapReference.length() == 0) {
    		throw new InvalidLDAPReferenceException(
    		"Ldap Reference can't be a null string");
    	}
    	
    	// initialize for tokens
    	String delimiter = ldapConfiguration.getLdapReferenceConfigDelimiter();
    	String searchBase = null;
    	String memberFilter = null;
    	
    	// StringTokenizer treats every character of the delimiter as a separator and skips empty
    	// tokens. Any tokens after the second are ignored.
    	StringTokenizer st = new StringTokenizer(ldapReference, delimiter); // initialize
    	
    	// if the number of delimiter occurrences, then error, unless the filter was omitted
    	if (st.countTokens() < 2) {
    		
    		// This checks if only searchBase is provided in ldap reference - then instead of filter we use the
    		//'user unique name' ('user_login' or the value provided for ldapUserRefAttrName).
    		
    		// assume that the only field, is the First field, the searchbase
    		searchBase = st.nextToken();
    		
    		String columnName = ldapConfiguration.getLdapUserReferenceAttributeName();
    		if (columnName == null || columnName.trim().length() == 0) {
                columnName = ldapConfiguration.getUserLogin();
                
                if (columnName == null || columnName.trim().length() == 0) {
                    throw new InvalidLDAPReferenceException(
                            "A correctly formatted LDAP Reference"
                                    + "requires two parts: a SearchBase and a Filter: "
                                    + " If the filter is omitted,"
                                    + "the system will try to dynamically create the filter from looking at the variable: ldapUserRefAttrName."
                                    + "  If that isn't defined, then the system will look at the value mapped to the user attribute: user_login."
                                    + "  If that also isn't defined, then that leads to this exception");
                }
    		}
    		// dynamically create the filter -- e.g. "cn=*"
    		memberFilter = columnName + "=" + "*";
    	}
    	else
    	{
    		// assume that the first field is the searchbase, and the second field is the filter
    		searchBase = st.nextToken();
    		memberFilter = st.nextToken();
    	}
    	
    	SearchControls searchControls = new SearchControls();
    	
    	// SUBTREE is passed as the default for getSyncScope(). getScope() also falls back to
    	// SUBTREE_SCOPE for empty or unknown values.
    	String scope = ldapConfiguration.getSyncScope(SUBTREE); // we want the whole LDAP subtree, not just the current level 
    	int scopeInt = getScope(scope, SearchControls.SUBTREE_SCOPE);
    	
    	if (logger.isDebugEnabled()) {
    		logger.debug("Using scope " + scope + "(" + scopeInt + ") for initial query");
    	}
    	searchControls.setSearchScope(scopeInt);
    	searchControls.setReturningAttributes(null);
    	
    	String filterExpr;
    	String[] filterArgs = new String[1];
    	if (lastSyncDate != null)
    	{
    		//if this is a subsequent sync, exclude (ignore) objects that haven't changed
    		//if the entry has been modified, use the modifyTimestamp;
    		//else if it's an entry newly added since the last sync, use the createTimestamp
    		filterExpr = "(&(" + memberFilter + ") ( |(modifyTimestamp>={0}) (createTimestamp>={0}) ) )";
    		
    		String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
    		filterArgs[0] = lastSyncLdapDate;
    	}
    	else
    	{
    		filterExpr = memberFilter;
    		// A null filterArgs means the filter has no placeholders to fill.
    		filterArgs = null;
    	}
    	
    	/*
    	 * If this is a serverless binding,
    	 * then truncate the search base dn by removing the domain
    	 */
    	if (serverlessBinding)
    	{
    		// With serverless binding, the domain suffix is removed from the search base. For
    		// example, with domain "o=example,c=us", the base "ou=people,o=example,c=us" becomes
    		// "ou=people". The search base must therefore contain "," followed by the domain.
    		int index = searchBase.indexOf("," + domain);
    		searchBase = searchBase.substring(0, index);
    	}
    	NamingEnumeration<SearchResult> ldapGroups = search(searchBase.trim(), filterExpr.trim(), filterArgs, searchControls);
    	
    	/*
    	 * Don't log this implicitly because of the case of 'holistic' LDAP groups that would return
    	 * every user in your LDAP server (and log them to disk).
    	 */
    	
    	return ldapGroups;
    }
    
    // ======================================================================================================
    /**
     * Gets a list of (Security Model)Users, given an LDAP "reference" -- one or more LDAP groups or a single Organization. <br>
     * 
     * The member attribute is retrieved in ranges of MAX_VALUES_RETRIEVED values, so that large groups are read completely.
     * 
     * @return List of Users
     */
    public synchronized List getUsersFromGroupsByRangeRetrieval(String ldapReference, Date lastSyncDateGroups, Date lastSyncDateUsers, boolean fullSync, boolean isReturnId)
                throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.getUsersFromGroupsByRangeRetrieval(" + ldapReference + ", " + lastSyncDateGroups + ", " + lastSyncDateUsers + ", " + fullSync + ")...");
        }
        
        if (ldapReference == null || ldapReference.length() == 0)
        {
        	throw new InvalidLDAPReferenceException("Ldap Reference can't be a null string");
        }

        //HashMap of ASM user attribute names and their corresponding LDAP attribute names. 
        Map<String, String> userAttributesMap = ldapConfiguration.getUserAttributesMap();

        // initialize for tokens
        String delimiter = ldapConfiguration.getLdapReferenceConfigDelimiter();
        String searchBase = null;
        String memberFilter = null;
        List<Object> users = new ArrayList<Object>();

        // Same reference parsing as in getLdapGroups(): the search base, then an optional filter.
        StringTokenizer st = new StringTokenizer(ldapReference, delimiter); // initialize
        // if the number of delimiter occurrences, then error, unless the filter was omitted
        if (st.countTokens() < 2)
        {

            /* This checks if only searchBase is provided in ldap reference - then instead of filter we use the 'user unique name' ('user_login' or the value provided for ldapUserRefAttrName). */

            // assume that the only field, is the First field, the searchbase
            searchBase = st.nextToken();

            String columnName = ldapConfiguration.getLdapUserReferenceAttributeName();

            if (columnName == null || columnName.trim().length() == 0)
            {
                columnName = ldapConfiguration.getUserLogin();

                if (columnName == null || columnName.trim().length() == 0)
                {
                    throw new InvalidLDAPReferenceException("A correctly formatted LDAP Reference" + "requires two parts: a SearchBase and a Filter: "
                            + " If the filter is omitted," + "the system will try to dynamically create the filter from looking at the variable: ldapUserRefAttrName." +
                            "  If that isn't defined, then the system will look at the value mapped to the user attribute: user_login." +
                            "  If that also isn't defined, then that leads to this exception");
                }
            }

            // dynamically create the filter -- e.g. "cn=*"
            memberFilter = columnName + "=" + "*";
        }
        else
        {
            // assume that the first field is the searchbase, and the second field is the filter
            searchBase = st.nextToken();
            memberFilter = st.nextToken();
        }

        try {
        	// The context may have been closed by an earlier range retrieval, so the method binds
        	// again here if needed.
        	if ( ctx == null)
        	{
        		bindToLDAPServer();
        	}
            SearchControls searchControls = new SearchControls();
            String scope = ldapConfiguration.getSyncScope();
            int scopeInt = getScope(scope, SearchControls.SUBTREE_SCOPE);
            if (logger.isDebugEnabled()) {
                logger.debug("Using scope " + scope + "(" + scopeInt + ") for initial query");
            }
            searchControls.setSearchScope(scopeInt);
            searchControls.setReturningAttributes(null);

            String filterExpr;
            String[] filterArgs = new String[1];	    
            if (lastSyncDateGroups != null)
            {
                // if this is a subsequent sync, exclude (ignore) objects that haven't been modified or created since then
                filterExpr = "(&(" + memberFilter + ") ( |(modifyTimestamp>={0}) (createTimestamp>={0}) ) )";

                String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDateGroups);
                filterArgs[0] = lastSyncLdapDate;
            }
            else
            {
                filterExpr = memberFilter;
                filterArgs = null;
            }

            String userKey = ldapConfiguration.getLdapUserReferenceAttributeName();

            if (logger.isDebugEnabled()) {
                logger.debug("userKey: " + userKey);
            }

            // Parameters for range retrieval: the first range is 0-999,
            // each following one is shifted by 'step'.
            int totalResults = 0;
            // Range retrieval starts with values 0-999 and moves both bounds by
            // MAX_VALUES_RETRIEVED on each pass: 0-999, then 1000-1999, then 2000-2999. finish
            // must stay at start + step - 1, or ranges will overlap or leave gaps.
            int start = 0, finish = 999;
            int step = MAX_VALUES_RETRIEVED;
            boolean finished = false;
            String range = null;
            // Each pass repeats the group search and asks only for the next slice of the userKey
            // attribute. The loop ends when the server marks a slice as the last one, or when the
            // search finds no entry at all.
            while (!finished)
            {
                range = start+"-"+finish;
                // The attribute option ";Range=start-finish" asks the server for only that slice
                // of a multi-valued attribute.
                String[] returnedAtts = {userKey+";Range="+range};    // Retrieve member list in chunks
                // and reset the ldap groups query
                searchControls.setReturningAttributes(returnedAtts);
                NamingEnumeration<SearchResult> ldapGroups = search(searchBase, filterExpr, filterArgs, searchControls);
                SearchControls searchControlsUser = new SearchControls();
                searchControlsUser.setReturningAttributes(null);

                String detailScope = ldapConfiguration.getSyncDetailScope();
                // The detail query defaults to OBJECT_SCOPE, so each member DN is read as a single
                // entry unless configured otherwise.
                int detailScopeInt = getScope(detailScope, SearchControls.OBJECT_SCOPE);

                if (logger.isDebugEnabled()) {
                    logger.debug("Using scope " + detailScope + "(" + detailScopeInt + ") for detail query");
                }

                searchControlsUser.setSearchScope(detailScopeInt);

                boolean groupFound = false;
                // iterate through all the found groups
                while (ldapGroups != null && ldapGroups.hasMore()) {
                    SearchResult sr = ldapGroups.next();
                    groupFound = true;
                    Attributes ldapAttrs = sr.getAttributes();

                    // an attribute ID ending with "*" marks the last range
                    try
                    {
                        NamingEnumeration ae = ldapAttrs.getAll();
                        while (ae.hasMore())
                        {
                            Attribute attr = (Attribute) ae.next();
                            // Any attribute whose ID ends in "*" ends the outer loop after the
                            // current pass. That pass still processes the members it returned.
                            if (attr.getID().endsWith("*"))
                                finished = true;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Attribute: " + attr.getID());
                                NamingEnumeration e = attr.getAll();
                                while (e.hasMore())
                                {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("   " + totalResults + ". " + e.next());
                                    }
                                    // totalResults is only counted while debug logging is on, so
                                    // it is not a reliable member count.
                                    totalResults++;
                                }
                            }
                        }
                    }
                    catch (NamingException e) {
                        logger.error("Problem printing attributes. Cause: " + e.getMessage(), e);
                    }

                    if ( returnedAtts[0]==null || returnedAtts[0].trim().length()<=0 )
                    {
                        // singleValue algorithm
                        Map<String, String> asmUserAttributesMap = getLDAPAttributes(ldapAttrs, userAttributesMap);
                        if (isReturnId)
                        {
                            String userName = USMUser.filterOutNulls(asmUserAttributesMap.get("user_login")).trim();

                            if ((userName.length() > 0))
                            {
                                users.add( userName.toUpperCase() );
                            }
                        }
                        else
                        {
                            User u = USMUser.createUserInstance(asmUserAttributesMap);
                            if (u.getName() != null && u.getName().trim().length()>0)
                            {
                                users.add(u);
                            }
                        }
                    }
                    else 
                    {
                        // Get attribute associated with user key (e.g. "member")
                        Attribute memberAttr = ldapAttrs.get(returnedAtts[0].trim());

                        // the last range is returned under the attribute name ending with "*"
                        if(finished)
                        {
                            // The last range comes back under the attribute name with its upper
                            // bound replaced by "*", so the key is cut after the first "-" and "*"
                            // is appended. For example, "member;Range=1000-1999" becomes
                            // "member;Range=1000-*". This relies on the first "-" in the requested
                            // name being the one inside the range.
                            String lastUserKey = returnedAtts[0].substring(0, (returnedAtts[0].indexOf("-")+1)) +"*";
                            memberAttr = ldapAttrs.get(lastUserKey);
                        }

                        if (memberAttr == null) {
                            // the entry was found, but it has no userKey attribute holding the user DNs
                            throw new InvalidLDAPReferenceException(
                                    "Entry had no userKey attribute (e.g. member or uniqueMember):" + returnedAtts[0]);
                        }

                        // declare variables
                        NamingEnumeration<SearchResult> members = null; // to prevent redefiniton each time through the loop
                        String searchBaseUser = null;
                        String userLoginFilter = null;
                        Map<String, String> asmUserAttributesMap = null; 

                        for (int i = 0; i < memberAttr.size(); i++) {
                            // The users in memberAttr are retrieved by DN, each is stored in searchBaseUser.
                            searchBaseUser = (String)memberAttr.get(i);

                            if (logger.isDebugEnabled()) {
                                logger.debug("----->User login: " + ldapConfiguration.getUserLogin());
                            }
                            // dynamically create the filter, -- e.g. "cn=*" where getUserLogin() gets an LDAP attribute (maps to user_login)
                            userLoginFilter = ldapConfiguration.getUserLogin() + "=" + "*";

                            String filterExprUser;
                            String[] filterArgsUser = new String[1];

                            // When fullSync is false, lastSyncDateUsers is formatted into the
                            // filter, so callers must supply it in that case.
                            if (!fullSync) { // if AM is already populated with users
                                filterExprUser = "(& (" + userLoginFilter + ") (| (createTimestamp>={0}) (modifyTimestamp>={0}) ) )";

                                String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDateUsers);
                                filterArgsUser[0] = lastSyncLdapDate;
                            }

                            else {
                                filterExprUser = userLoginFilter;
                                filterArgsUser = null;
                            }
                            try
                            {
                                members = search(searchBaseUser.trim(), filterExprUser.trim(), filterArgsUser, searchControlsUser);

                                // Only the first entry found under each member DN is used.
                                if (members != null && members.hasMore()) {

                                    /*
                                     * Return and store the list of filtered LDAP users.
                                     */

                                    sr = members.next();
                                    ldapAttrs = sr.getAttributes();
                                    asmUserAttributesMap = getLDAPAttributes(ldapAttrs, userAttributesMap);

                                    if (logger.isDebugEnabled()) {
                                        logger.debug("asmUserAttributesMap: " + asmUserAttributesMap);
                                    }
                                    if (isReturnId)
                                    {
                                        String userName = USMUser.filterOutNulls(asmUserAttributesMap.get("user_login")).trim();
                                        if ( userName.length() > 0 )
                                        {
                                            users.add( userName.toUpperCase() );
                                        }
                                        else
                                        {
                                            logger.error("Skipping the user [" + asmUserAttributesMap.get("last_name") + ", because LDAP's user_login is null!");
                                        }
                                    }
                                    else
                                    {
                                        // and use this HashMap to create a User object
                                        User user = USMUser.createUserInstance(asmUserAttributesMap);
                                        if ( user.getName() != null && user.getName().trim().length() >0)
                                        {
                                            users.add( user );
                                        }
                                        else
                                        {
                                            logger.error("Skipping the user [" + user.getLastName() + ", because LDAP's user_login is null!");
                                        }
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                // a member DN may point to an entry that doesn't exist in the LDAP server
                                logger.error("Skipping the user, because LDAP exception; cause: " + e.getMessage());
                            }
                        } // for each user
                    }
                } // for each group
                // stop when the query returns no entry at all, as no range can then mark the end
                if (!groupFound) {
                    finished = true;
                }
                start = start + step;
                finish = finish + step;            

            } // while there are more ranges

        }finally{	
            // The context is always closed and cleared when this method finishes, even on success.
            // Later calls therefore rebind through the ctx == null checks.
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }
        return users;
    }

    // ======================================================================================================
    /**
     * Gets a list of (Security Model)Users, given an LDAP "reference" -- one or more LDAP groups or a single Organization. <br>
     * 
     * @return List
     */
    protected synchronized List getUsersFromGroups(NamingEnumeration<SearchResult> ldapGroups, Date lastSyncDate, boolean fullSync, boolean isReturnId)
                throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUsersFromGroups(" + ldapGroups + ", " + lastSyncDate + ", " + fullSync + ")...");
        }

        try {
            //HashMap of ASM user attribute names and their corresponding LDAP attribute names.
            Map<String, String> userAttributesMap = ldapConfiguration.getUserAttributesMap();

            // Get the LDAP config attribute of user_ref_attr -- e.g. "member" or "uniqueMember" for LDAP groups, or
            // "uid" for a single organization -- this is the attribute that maps to the member(s) under each group or the uid for each organizational unit
            String userKey = ldapConfiguration.getLdapUserReferenceAttributeName();

            if (logger.isDebugEnabled()) {
                logger.debug("userKey: " + userKey);
            }
    	
            List<Object> users = new ArrayList<Object>();

            SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(null);

            String detailScope = ldapConfiguration.getSyncDetailScope();
            int detailScopeInt = getScope(detailScope, SearchControls.OBJECT_SCOPE);  
            if (logger.isDebugEnabled()) {
                logger.debug("Using scope " + detailScope + "(" + detailScopeInt + ") for detail query");
            }
            
            searchControls.setSearchScope(detailScopeInt);
            // iterate through all the found groups
            while (ldapGroups != null && ldapGroups.hasMore()) {
                SearchResult sr = ldapGroups.next();
                Attributes ldapAttrs = sr.getAttributes();
                // Without a userKey, every entry found by the reference is itself treated as a
                // user entry, not as a group.
                if (userKey == null || userKey.trim().length() <= 0) {

                    Map<String, String> asmUserAttributesMap = getLDAPAttributes(ldapAttrs, userAttributesMap);
                    if (isReturnId)
                    {
                        String userName = USMUser.filterOutNulls(asmUserAttributesMap.get("user_login")).trim();
                        if ((userName.length() > 0))
                        {
                            // Logins are upper-cased so they compare with names stored under
                            // upper-case keys, as in getUsersForAmUserCreation().
                            users.add( userName.toUpperCase() );
                        }
                    }
                    else
                    {
                        User u = USMUser.createUserInstance(asmUserAttributesMap);
                        if (u.getName() != null && u.getName().trim().length()>0)
                        {
                            users.add(u);
                        }
                    }
                }
                else
                {
                    // Get the DNs of all members of the group (e.g. "member"),
                    Attribute memberAttr = ldapAttrs.get(userKey.trim());
                    // A group without the userKey attribute is skipped rather than aborting the
                    // sync.
                    if (memberAttr == null) {
                        if (logger.isDebugEnabled()) {
                            logger.error("Skipping the group ["
                                    + ldapGroups
                                    + "] because the LDAP entry had no userKey attribute (e.g. member or uniqueMember)");
                        }
                        // The group is still skipped when debug logging is off; only the log
                        // message is suppressed.
                        continue;
                    }
                    NamingEnumeration<SearchResult> members = null; // to prevent redefiniton each time through the loop
                    String searchBase = null;
                    String userLoginFilter = null;
                    String filterExpr;
                    String[] filterArgs;
                    Map<String, String> asmUserAttributesMap = null;
                    if (logger.isDebugEnabled()) {
                        logger.debug("User login: " + ldapConfiguration.getUserLogin());
                    }
                    // dynamically create the filter -- e.g. "cn=*"
                    userLoginFilter = ldapConfiguration.getUserLogin() + "="
                            + "*";

                    for (int i = 0; i < memberAttr.size(); i++) { // for each member of the group
                        // The users in memberAttr are retrieved by DN, each is stored in searchBase.
                        searchBase = (String) memberAttr.get(i);

                        /*
                         * If this is a serverless binding,
                         * then truncate the search base dn by removing the domain
                         */
                        if (serverlessBinding) {
                            // Member DNs are cut the same way as the search base under serverless
                            // binding. DNs without "," + domain are left as they are.
                            int index = searchBase.indexOf("," + domain);
                            if (index != -1) {
                                searchBase = searchBase.substring(0, index);
                            }
                        }

                        filterArgs = new String[1];
                        // lastSyncDate is formatted when fullSync is false, so it must be set in
                        // that case.
                        if (!fullSync) { // if AM is already populated with users -- 
                            // filter for users that were created or modified since last sync
                            filterExpr = "(& (" + userLoginFilter
                                    + ") (| (createTimestamp>={0}) (modifyTimestamp>={0}) ) )";

                            String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
                            filterArgs[0] = lastSyncLdapDate;
                        }
                        else {
                            // return all potential users because ALL of the users should get created
                            filterExpr = userLoginFilter;
                            filterArgs = null;
                        }
                        try
                        {
                            members = search(searchBase.trim(), filterExpr.trim(), filterArgs, searchControls);
                            // Only the first entry under each member DN is turned into a user.
                            if (members != null && members.hasMore()) {
                                /*
                                 * Return and store the list of filtered LDAP users.
                                 */
                                sr = members.next();
                                ldapAttrs = sr.getAttributes();
                                asmUserAttributesMap = getLDAPAttributes(ldapAttrs, userAttributesMap);
                                if (isReturnId)
                                {
                                    String userName = USMUser.filterOutNulls(asmUserAttributesMap.get("user_login")).trim();
                                    if ( userName.length() > 0 )
                                    {
                                        users.add( userName.toUpperCase() );
                                    }
                                    else
                                    {
                                        logger.error("Skipping the user [" + asmUserAttributesMap.get("last_name") + ", because LDAP's user_login is null!");
                                    }
                                }
                                else
                                {
                                    // and use this HashMap to create a User object
                                    User user = USMUser.createUserInstance(asmUserAttributesMap);
                                    if ( user.getName() != null && user.getName().trim().length() >0)
                                    {
                                        users.add( user );
                                    }
                                    else
                                    {
                                        logger.error("Skipping the user [" + user.getLastName() + ", because LDAP's user_login is null!");
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            // a member DN may point to an entry that doesn't exist in the LDAP server
                            logger.error("Skipping the user, because of LDAP exception; cause: " + e.getMessage());
                        }
                    }
                } // end - multi-value algorithm

            } // end of while: done getting each user in group g
            if (logger.isDebugEnabled()) {
                logger.debug("result: " + users);
            }
            return users;

        } finally {	
            logger.debug("In the finally block of method getUsersFromGroups()...");
        }
    }

    public static Map<String, User> getLdapUsersMap() {
        return ldapUsersMap;
    }

    // ======================================================================================================
    /**
     * Collects the first value of the "dn" attribute of each found entry. <br>
     */
    protected List getGroupsFromNamingEnumeration(NamingEnumeration<SearchResult> ldapGroups)
                throws Exception {

        // iterate through all the found groups, accumulating them in an ArrayList
        ArrayList<String> groups = new ArrayList<String>();

        while (ldapGroups != null && ldapGroups.hasMore()) {
            SearchResult searchResult = ldapGroups.next();
            Attributes ldapAttributes = searchResult.getAttributes();
            Attribute dnAttribute = ldapAttributes.get("dn");

            // Only the first value of each dn attribute is collected.
            if (dnAttribute!=null && dnAttribute.size() > 0) { // entries without a dn attribute are skipped
                String dnValue = (String) dnAttribute.get(0); // grab first attribute value

                if (logger.isDebugEnabled()) {
                    logger.debug("dnAttribute: " + dnValue);
                }

                groups.add(dnValue);
            }
        }
        return groups;
    }


    // ======================================================================================================
    protected NamingEnumeration<SearchResult> search(String searchBase, String filterExpr, String[] filterArgs,
                SearchControls searchControls) throws Exception {
        	
        	if (logger.isTraceEnabled()) {
        		logger.trace("Entering search(SearchBase: " + searchBase + "; FilterExpr: " + filterExpr + "; Filter args: " +
        				filterArgs + "; SearchScope: " + searchControls.getSearchScope() );
        	}
        	if (filterArgs!=null) {
        		logger.debug("FilterArgs: " + (filterArgs.length > 0 ? filterArgs[0] : filterArgs));
    		}
        	
        	NamingEnumeration<SearchResult> ldapResults = null;
        	
        	try{
        		
        		// Search for entries with LDAP search filter
        		ldapResults = ctx.search( searchBase.trim(),  filterExpr.trim(), filterArgs, searchControls);
        		   
                // results are returned as an Enumeration over a collection of SearchResult
                // objects.
                // Each SearchResult object contains an Attributes object that contains a collection
                // of attribute objects.
        	} catch(NameNotFoundException | InvalidNameException | InvalidSearchFilterException e) {
        		// A search base that is not in the directory or is malformed, or a malformed filter,
        		// is reported as InvalidLDAPReferenceException, which callers skip. Other failures,
        		// such as a lost connection, are thrown as they are.
        		throw new InvalidLDAPReferenceException("SearchBase:" + searchBase + "; filter:"  + filterExpr + "; SearchScope: " + searchControls.getSearchScope());
        	}
        	
        	return ldapResults;
        }
        
    // ======================================================================================================
    /**
     * Reads the first value of each mapped LDAP attribute into a Map keyed by the ASM attribute names. <br>
     * 
     * @return Map
     */
    protected Map<String, String> getLDAPAttributes(Attributes ldapAttributes, Map<String, String> userAttributesMap)
                throws Exception {

            if (logger.isTraceEnabled()) {
                logger.trace("Entering getLDAPAttributes(ldapAttrs)...");
            }
        HashMap<String, String>  asmUserAttributesMap  = new HashMap<String, String>();

        Iterator asmAttrsList = userAttributesMap.keySet().iterator();
        while (asmAttrsList.hasNext()) {
            String asmAttr = (String)asmAttrsList.next(); // ASM attribute name
            String ldapAttrName = userAttributesMap.get(asmAttr); // the LDAP attribute name mapped to asmAttr

            // ASM attributes with no LDAP name configured never appear in the result.
            if (ldapAttrName == null || ldapAttrName.trim().length() == 0) // unmapped attributes are skipped
               {
                continue;
            }

            // Only the first value of each mapped attribute is kept. Attributes missing on the
            // entry leave their key out of the returned map.
            Attribute ldapAttr = ldapAttributes.get(ldapAttrName);
            if (ldapAttr != null && ldapAttr.size() > 0) {
                String value = (String) ldapAttr.get(0); // get() returns an Object, which we cast into a String
                asmUserAttributesMap.put(asmAttr, value);
            }
        }
        return asmUserAttributesMap;
    }

// ======================================================================================================
    // ==========================================     LDAP PW    ============================================
    // ======================================================================================================
    protected USMDBAccess getLDAPPW( ) throws Exception{

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.getLDAPPW()...");
      }
        String userLogin = ldapConfiguration.getLdapIdInAm();
        String dataSource = ldapConfiguration.getLdapDatasourceInAm();

        if (logger.isDebugEnabled()) {
            logger.debug("getLDAPPW(): LDAP querying ASM for login/pw using login:[" + userLogin
                + "] datasource:[" + dataSource + "]");
    }
        // The login and password are looked up under the LDAP id and datasource configured for AM.
        USMDBAccess usmDbAccess = DbAccessManager.getInstance().getUsmDbAccess(userLogin, dataSource);

         if (logger.isDebugEnabled()) {
            logger.debug("usmDbAccess: " + usmDbAccess);
    }
        return usmDbAccess;
        }

        // ===============================================================================
        protected void setLDAPPW(String ldapLogin, String ldapPassword)
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.setLDAPPW()...");
        }
        USMDBAccess usmdbAccess = new USMDBAccess();
        usmdbAccess.setDbLogin(ldapLogin);
        usmdbAccess.setDbPassword(ldapPassword);
    }

// ======================================================================================================
    // ========================================= MS Active Dir ================================================
    // ======================================================================================================

    public final NamingEnumeration<SearchResult> getMembersOfGroup(String ldapReference) throws Exception {
    	
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.getMembersOfGroup(" + ldapReference + ")...");
        }
    	
    	// The reference is used as the search base as is, with no delimiter parsing and no
    	// serverless truncation.
    	String searchBase = ldapReference;
    	String filterExpr = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))"; 
    	String[] filterArgs = null;
    	
    	SearchControls searchControls = new SearchControls();
    	searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] attributes ={"owner", "equivalentToMe", "objectClass", "ACL", "cn", "member", "modifyTimestamp", "createTimestamp"};
        searchControls.setReturningAttributes(attributes);
    	
    	NamingEnumeration<SearchResult> ldapResults = search(searchBase, "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))", filterArgs, searchControls);

        if (logger.isDebugEnabled()) {
            // Building this string reads through the same enumeration that is returned.
            logger.debug("LDAP Result: " + getResultsAsString( ldapResults));
        }
        return ldapResults;
    }

    // ======================================================================================================
    protected String getResultsAsString(NamingEnumeration results) throws NamingException  {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.getResultsAsString()...");
        }
       StringBuffer resultSb = new StringBuffer(100);
        while (results != null && results.hasMore())
        {
            SearchResult sr = (SearchResult)results.next();
            String dn = sr.getName();
            resultSb.append("Distinguished name is: [" + dn + "]");
            resultSb.append("\n");
            Attributes attrs = sr.getAttributes();
            resultSb.append("Attributes: \n");

            NamingEnumeration ne = attrs.getAll();
            while (ne.hasMoreElements())
            {
                Attribute attr = (Attribute)ne.next();
                // iterate through the attributes, and then through the values of each attribute
                resultSb.append("Attribute : [").append(attr.getID()).append("]=(" + attr.size() + "\tvalues) \n[");
                Enumeration vals = attr.getAll();
                while (vals.hasMoreElements())
                {
                	resultSb.append(vals.nextElement()).append("\n  ");
                }
                resultSb.append("]\n");
            }
            resultSb.append("\n");
        }
        return resultSb.toString();
    }

    /**
     * Vanilla getter/setter: field to get the LDAP configuration
     */
    protected ILDAPConfiguration getLdapConfiguration() {
        return ldapConfiguration;
    }

    protected static void setLdapConfiguration(ILDAPConfiguration ldapConfig) {
        // This replaces the configuration used by every caller, because the field is static.
        ldapConfiguration = ldapConfig;
        return;
    }

    /**
     * Checks the root DSE for the Active Directory attribute isglobalcatalogready.
     * @return true if the server is an Active Directory
     */
    public boolean isActiveDirectory() throws Exception {
    
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapAccess.isActiveDirectory()...");
        }
        // This binds if needed and leaves the context open afterwards.
        if (ctx == null)
        {
            bindToLDAPServer();
        }

        boolean activeDirectory = false;
        
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
    
        String filterExpr = "(objectClass=*)";
        // An empty search base with OBJECT_SCOPE reads the root DSE, where the server publishes
        // its own attributes.
        String searchBase = ""; 
        String[] returnedAtts = { VENDOR_VERSION, OBJECT_CLASS, GLOBAL_CATALOG_READY };
        searchControls.setReturningAttributes(returnedAtts);
    
        NamingEnumeration<SearchResult> answer = ctx.search("", filterExpr, searchControls);
    
        while (answer.hasMoreElements())
        {
            SearchResult sr = answer.next(); // holds the info
            Attributes ldapAttrs = sr.getAttributes();
            if (logger.isDebugEnabled()) {
                logger.debug("ldapAttrs: " + ldapAttrs);
            }
    
            Attribute versionAttribute = ldapAttrs.get(VENDOR_VERSION);
            if (logger.isDebugEnabled()) {
                logger.debug("versionAttribute: " + versionAttribute);
            }

            Attribute globalCatalogReadyAttr = ldapAttrs.get(GLOBAL_CATALOG_READY); 
            if (logger.isDebugEnabled()) {
                logger.debug("globalCatalogReadyAttr: " + globalCatalogReadyAttr);
            }
    
            // Only the presence of a non-empty isglobalcatalogready attribute is checked, not its
            // value. The first entry that has one settles the result.
            if (globalCatalogReadyAttr != null && globalCatalogReadyAttr.size() > 0)
            {

                if (logger.isDebugEnabled()) {
                    logger.debug("globalCatalogReadyAttr.getID(): [" + globalCatalogReadyAttr.getID() + "]");
                }

                activeDirectory = globalCatalogReadyAttr.getID().equalsIgnoreCase(GLOBAL_CATALOG_READY);
                break;
    
            }
    
        }

        if (logger.isDebugEnabled()) {
            logger.debug("LDAPAccess.isActiveDirectory(): Active Directory? " + activeDirectory);
        }

        return activeDirectory;
    }
    
    /**
     * Converts a scope string into its corresponding integer
     * @param scopeString
     * @param defaultVal
     * @return scopeInt
     */
    protected int getScope(String scopeString, int defaultVal) {
        // Null or empty scope strings fall back to the caller's default.
        if (scopeString == null || scopeString.equals("")) {
            return defaultVal;
        }
        // The lookup ignores case: "subtree" and "SubTree" both map to SUBTREE_SCOPE. Unknown
        // names log a warning and use the default.
        Integer found = SCOPE_MAP.get(scopeString.toUpperCase());
        if ( found == null )
        {
            logger.warn("Scope not defined correctly - using default value");
            return defaultVal;            
        }
        return found.intValue();
    }
}
