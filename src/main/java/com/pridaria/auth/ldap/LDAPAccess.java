package com.pridaria.auth.ldap;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.DateHelper;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import java.sql.ResultSet;
import java.util.ArrayList;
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
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

/**
 * Performs LDAP-to-ASM specific tasks.
 */
public class LDAPAccess {

    private static Logger logger = Logger.getLogger(LDAPAccess.class.getName());

    protected LdapContext _ctx = null;

    protected static final String PROP_JNDI_SSLFACTORY = "java.naming.ldap.factory.socket";
    protected static final String LDAP_SSLFACTORY = "com.pridaria.auth.ldap.LdapSocketFactory";


    // create maps to ensure that scope wording is uniform for comparisons
    private static final Map SCOPE_MAP = new HashMap();
    public static final String OBJECT = "OBJECT";
    public static final String ONE_LEVEL = "ONE_LEVEL";
    public static final String SUBTREE = "SUBTREE";

    static {
        // The three codes match the JNDI SearchControls constants OBJECT_SCOPE (0), ONELEVEL_SCOPE
        // (1) and SUBTREE_SCOPE (2), so a value from this map can be passed straight to
        // setSearchScope.
        SCOPE_MAP.put(OBJECT, new Integer(0));
        SCOPE_MAP.put(ONE_LEVEL, new Integer(1));
        SCOPE_MAP.put(SUBTREE, new Integer(2));
    }

    private USMDBAccess _uSMDBAccess = null;
    protected static ILDAPConfiguration _ldapConfiguration;

    private boolean _serverlessBinding = false;
    private String _domain;

    // LDAP users keyed by upper-case login, so that no user is added twice
    private static HashMap _ldapUsersMap = new HashMap();
    protected static LDAPAccess _ldapAccess;


    /**
     * The configuration is a static field, so every construction replaces the one that all
     * LDAPAccess users share.
     */
    protected LDAPAccess() throws Exception {
        _ldapConfiguration = LDAPConfigurationFactory.getInstance().create(2);
    }

    static {
        try {
            // The single shared instance is built when the class loads. If construction throws,
            // the error is only logged, _ldapAccess stays null, and getInstance returns null.
            _ldapAccess = new LDAPAccess();
        } catch (Exception e) {
            logger.error("Failure to initialize: " + e.getMessage());
        }
    }

    /**
     * Gets an instance of LDAPAccess.
     *
     * @return LDAPAccess
     */
    public static LDAPAccess getInstance() throws Exception {
        logger.trace("Entering getInstance()...");
        // This may return null when the static initializer failed. No instance is created lazily
        // here.
        return _ldapAccess;
    }

    // -------------------------------------------------------------------------------------------------
    /**
     * Binds to an LDAP Server.
     * LDAP Server URL is obtained from default configuration file.
     *
     * @throws Exception
     * @throws InvalidLDAPReferenceException
     */
    public void bindToLDAPServer() throws Exception {
        logger.trace("Entering bindToLDAPServer()...");

        String exceptionMessage = null; // general message to the user
        String providerUrl = null; // the URL

        try {
            Hashtable env = new Hashtable();

            env.put("java.naming.ldap.version", "3");

            // follow referrals
            env.put(Context.REFERRAL, "follow");

            if (_ldapConfiguration.isLdapUseAnonymousBind()) {
                // Anonymous bind uses an empty principal and empty credentials. A configured LDAP
                // login below still replaces the principal, even in this case.
                env.put(Context.SECURITY_PRINCIPAL, "");
                env.put(Context.SECURITY_CREDENTIALS, "");

            } else {
                USMDBAccess db = getLDAPPW();
                env.put(Context.SECURITY_PRINCIPAL, db.getDbLogin());
                env.put(Context.SECURITY_CREDENTIALS, db.getDbPassword());
            }

            try {
                // A non-blank configured LDAP login always wins over the login read from the
                // database. Any failure while reading it keeps the principal already set.
                String ldapLogin = _ldapConfiguration.getLdapLogin();
                if (ldapLogin != null && ldapLogin.trim().length() > 0) {
                    // override the login of the Manager user
                    env.put(Context.SECURITY_PRINCIPAL, ldapLogin.trim());
                }
            } catch (Exception e) {
                // ignore
            }

            // Put the LDAP Server connection parameters into the environment properties hashtable
            env.put(Context.INITIAL_CONTEXT_FACTORY, _ldapConfiguration.getLdapLibrary());

            providerUrl = _ldapConfiguration.getLdapProviderUrl();
            logger.debug("LDAP provider URL: [" + providerUrl + "]");
            env.put(Context.PROVIDER_URL, providerUrl);
            // A serverless binding "ldap:///..."?
            int domainIndex = providerUrl.lastIndexOf("///");
            if (domainIndex != -1) {
                _serverlessBinding = true;
                // _domain keeps its old value when the URL is not serverless. It is read only
                // while _serverlessBinding is true.
                _domain = providerUrl.substring(domainIndex + 3); // move past "///"
            } else {
                _serverlessBinding = false;
            }

            // Simple authentication sends the principal and password as given. The SSL settings
            // below are added only when SSL is enabled.
            env.put(Context.SECURITY_AUTHENTICATION, "simple");

            boolean sslEnabled = _ldapConfiguration.isSSLEnabled();
            if (sslEnabled) {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
                // The socket factory is named by class, and JNDI loads it when the connection is
                // opened.
                env.put(PROP_JNDI_SSLFACTORY, LDAP_SSLFACTORY);
            }

            Control[] connCtls = null;

            // keep the credentials out of the log
            Hashtable loggedEnv = (Hashtable) env.clone();
            // The clone is logged in place of env so the password never reaches the log. env
            // itself keeps the credentials for the bind.
            loggedEnv.remove(Context.SECURITY_CREDENTIALS);
            logger.debug("Trying to bind to LDAP Server with env: " + loggedEnv);
            // No connection request controls are sent. The bind happens here, so credential and
            // connection errors surface from this line.
            _ctx = new InitialLdapContext(env, connCtls);

            String boundProviderUrl = (String) _ctx.getEnvironment().get(Context.PROVIDER_URL);
            logger.info("Bound" + (_serverlessBinding ? " serverlessly " : " ") +
                    "to server: [" + boundProviderUrl + "]");

        } catch (NamingSecurityException nse) {
            exceptionMessage = "Authentication failed when connecting to the LDAP Server. Please validate the LDAP datasource " +
                    _ldapConfiguration.getLdapDatasourceInAm();
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + nse.getExplanation()
                    + "\n\tMessage:     " + nse.getMessage()
                    + "\n\tRootCause:   " + nse.getRootCause());
            logger.error("NamingSecurityException: " + nse);
            throw new Exception(exceptionMessage);

        } catch (CommunicationException ce) {
            exceptionMessage = "Connection failed to the LDAP Server. Please validate the LDAP URL in Configuration Manager";
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + ce.getExplanation()
                    + "\n\tMessage:     " + ce.getMessage()
                    + "\n\tRootCause:   " + ce.getRootCause());
            logger.error("NamingSecurityException: " + ce);
            throw new Exception(exceptionMessage);

        } catch (NamingException ne) {
            exceptionMessage = "Connection failed to the LDAP Server. Please validate the LDAP URL in Configuration Manager";
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + ne.getExplanation()
                    + "\n\tMessage:     " + ne.getMessage()
                    + "\n\tRootCause:   " + ne.getRootCause());
            logger.error("NamingSecurityException: " + ne);
            throw new Exception(exceptionMessage);

        } catch (Exception e) {
            exceptionMessage = "Connection failed to the LDAP Server. Please validate the LDAP URL in Configuration Manager";
            logger.error(e);
            throw new Exception(exceptionMessage);
        }
    }

    /**
     * Binds to an LDAP Server.
     * Method created for testing the LDAP provider URL diligently.
     * LDAP Server URL is explicitly given as a parameter.
     *
     * @throws Exception
     * @throws InvalidLDAPReferenceException
     */
    public boolean bindToLDAPServer(boolean anonymousBinding, boolean sslEnabled, String ldapProviderUrl)
            throws Exception {
        // Unlike the no-argument bind, this one takes the URL, anonymous flag and SSL flag from
        // the caller instead of the configuration. It also changes the shared _ctx,
        // _serverlessBinding and _domain.
        logger.trace("Entering bindToLDAPServer(" + ldapProviderUrl + ")...");

        String exceptionMessage = null; // general message to the user
        boolean boundToLdapServer = false;

        try {
            Hashtable env = new Hashtable();

            if (anonymousBinding) {
                env.put(Context.SECURITY_PRINCIPAL, "");
                env.put(Context.SECURITY_CREDENTIALS, "");

            } else {
                USMDBAccess db = getLDAPPW();
                env.put(Context.SECURITY_PRINCIPAL, db.getDbLogin());
                env.put(Context.SECURITY_CREDENTIALS, db.getDbPassword());
            }

            try {
                String ldapLogin = _ldapConfiguration.getLdapLogin();
                if (ldapLogin != null && ldapLogin.trim().length() > 0) {
                    // override the login of the Manager user
                    env.put(Context.SECURITY_PRINCIPAL, ldapLogin.trim());
                }
            } catch (Exception e) {
                // ignore
            }

            // Put the LDAP Server connection parameters into the environment properties hashtable
            env.put(Context.INITIAL_CONTEXT_FACTORY, _ldapConfiguration.getLdapLibrary());

            env.put(Context.PROVIDER_URL, ldapProviderUrl);
            // A serverless binding "ldap:///..."?
            int domainIndex = ldapProviderUrl.lastIndexOf("///");
            if (domainIndex != -1) {
                _serverlessBinding = true;
                _domain = ldapProviderUrl.substring(domainIndex + 3); // move past "///"
            } else {
                _serverlessBinding = false;
            }

            env.put(Context.SECURITY_AUTHENTICATION, "simple");

            // support SSL
            if (sslEnabled) {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
                env.put(PROP_JNDI_SSLFACTORY, LDAP_SSLFACTORY);
            }

            Control[] connCtls = null;

            // On success, _ctx is replaced without closing any earlier context.
            _ctx = new InitialLdapContext(env, connCtls);

            String boundProviderUrl = (String) _ctx.getEnvironment().get(Context.PROVIDER_URL);
            logger.info("Bound" + (_serverlessBinding ? " serverlessly " : " ") +
                    "to server: [" + boundProviderUrl + "]");

            // The method returns true only when the bind succeeds. Every failure throws instead of
            // returning false.
            boundToLdapServer = true;

        } catch (NamingSecurityException nse) {
            // The messages come from the formMessages resource bundle, so this variant reports
            // localized text, unlike the no-argument bind.
            exceptionMessage = I18nUtility.createMsg("com.pridaria.auth.forms.FormLdap.AuthenticationFailed",
                    "resourcebundles/formMessages") + " " + _ldapConfiguration.getLdapDatasourceInAm();
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + nse.getExplanation()
                    + "\n\tMessage:     " + nse.getMessage()
                    + "\n\tRootCause:   " + nse.getRootCause());
            logger.error("NamingSecurityException: " + nse);
            throw new Exception(exceptionMessage);

        } catch (CommunicationException ce) {

            exceptionMessage = I18nUtility.createMsg("com.pridaria.auth.forms.FormLdap.ConnectionFailed",
                    "resourcebundles/formMessages");
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + ce.getExplanation()
                    + "\n\tMessage:     " + ce.getMessage()
                    + "\n\tRootCause:   " + ce.getRootCause());
            logger.error("NamingSecurityException: " + ce);
            throw new Exception(exceptionMessage);

        } catch (NamingException ne) {
            exceptionMessage = I18nUtility.createMsg("com.pridaria.auth.forms.FormLdap.ConnectionFailed",
                    "resourcebundles/formMessages");
            logger.error(exceptionMessage
                    + "\n\tExplanation: " + ne.getExplanation()
                    + "\n\tMessage:     " + ne.getMessage()
                    + "\n\tRootCause:   " + ne.getRootCause());
            logger.error("NamingSecurityException: " + ne);
            throw new Exception(exceptionMessage);

        } catch (Exception e) {
            exceptionMessage = I18nUtility.createMsg("com.pridaria.auth.forms.FormLdap.ConnectionFailed",
                    "resourcebundles/formMessages");
            logger.error(e);
            throw new Exception(exceptionMessage);
        }

        return boundToLdapServer;

    }


    /**
     * Unbinds from the LDAP Server.
     */
    public void disconnectFromLDAPServer() {

        // This is safe to call repeatedly. A close failure is logged, and the reference is cleared
        // anyway.
        if (_ctx != null) {
            try {
                _ctx.close();
            } catch (Exception e) {
                logger.error("Couldn't close the context! " + e.getMessage());
            }
            _ctx = null;
        }
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Unbind from an LDAP Server. Drops the reference to the context without closing it.
     *
     * @throws Exception
     */
    protected void unbindFromLDAPServer()
            throws Exception {

        // This requires a bound context, because _ctx is dereferenced before being cleared. The
        // context is not closed here, unlike disconnectFromLDAPServer.
        String boundProviderUrl = (String) _ctx.getEnvironment().get(Context.PROVIDER_URL);
        _ctx = null;
        logger.debug("Unbound from LDAP server [" + boundProviderUrl + "]");
    }

    // -------------------------------------------------------------------------------------------------
    /**
     * This method is called for synchronization on inital, scheduled and admin triggered
     *
     * @param lastSyncDate
     * @throws Exception
     */
    protected List getUsersForAmUserCreation(Date lastSyncDate)
            throws Exception {

        // users to be returned as a list of USMUser objects
        List ldapUsersList = new ArrayList();
        // The static map is replaced on every call, so getLdapUsersMap always reflects only the
        // latest run.
        _ldapUsersMap = new HashMap();
        // get all the LDAP references from configuration so we can build the list of users to sync
        ArrayList userGroupsList = _ldapConfiguration.getLdapReferencesForAmUserCreation();
        // An empty reference list returns an empty list and leaves the map empty.
        if (userGroupsList.size() == 0) {
            logger.debug("No users to sync based on LDAP reference for AM user creation!");
            return ldapUsersList;
        }

        for (int i = 0; i < userGroupsList.size(); i++) {
            String userGroup = (String) userGroupsList.get(i);
            logger.debug("LDAPUserGroupList.getUsers(): userGroup: " + userGroup);
            List users = new ArrayList();
            try {
                // The call goes through the shared instance, not necessarily this one, so it uses
                // the shared _ctx and binding state.
                users = _ldapAccess.getUsers(userGroup.trim(), lastSyncDate);
                logger.debug("Fetching " + users.size() + " users from LDAP Reference:" + userGroup);

                // collect the users in _ldapUsersMap, keyed by upper-case login
                for (int j = 0; j < users.size(); j++) {
                    USMUser u = (USMUser) users.get(j);
                    // Keys are upper-cased, so logins that differ only in case collapse into one
                    // user. A user seen in a later reference replaces the earlier entry.
                    _ldapUsersMap.put(u.getUserLogin().toUpperCase(), u);
                }

            } catch (InvalidLDAPReferenceException ilre) {
                // continue to the next
                continue;
            }

        }

        // The returned order follows HashMap iteration, not LDAP or reference order.
        Iterator i = _ldapUsersMap.values().iterator();
        while (i.hasNext()) {
            ldapUsersList.add(i.next());
        }
        logger.debug("getUsersForAmUserCreation(): Obtained " + ldapUsersList.size()
                + " users from LDAP server!");

        return ldapUsersList;
    }

    /**
     * Fetches more Users.
     *
     * @param ldapReference refers to an LDAP group reference to be used
     *                      while syncing. Format for ldapReference: "SearchBase Filter" OR
     *                      "SearchBase" If the search scope is "object", Format should be "SearchBase Filter" or if the filter is something different than
     *                      uid=* e.g. (objectClass=organizationalUnit)
     *                      <p/>
     *                      e.g. ou=mygroup,ou=cust,o=Example userTypeValue=Customer organizationalUnit
     *                      Description:
     *                      SearchBase: ou=mygroup,ou=cust,o=Example
     *                      Filter: userTypeValue=Customer
     *                      Object Class: organizationalUnit
     */
    public synchronized List getUsers(String ldapReference, Date lastSync) throws Exception {
        logger.trace("Entering getUsers(" + ldapReference + ", " + lastSync + ")...");

        // get LDAP groups, which in turn are used to get the LDAP users
        NamingEnumeration ldapResults = getLdapGroups(ldapReference, null);
        return getUsersFromGroups(ldapResults, lastSync);
    }


    /**
     * Gets LDAP groups corresponding to an LDAP reference.
     */
    protected synchronized NamingEnumeration getLdapGroups(String ldapReference, Date lastSyncDate)
            throws Exception {
        logger.trace("Entering getLdapGroups(" + ldapReference + ", " + lastSyncDate + ")...");

        // An empty reference is rejected before tokenizing. Whitespace-only text passes this
        // check, and then nextToken fails below.
        if (ldapReference == null || ldapReference.length() == 0) {
            throw new InvalidLDAPReferenceException("Ldap Reference can't be a null string");
        }

        String delimiter = _ldapConfiguration.getLdapReferenceConfigDelimiter();

        String searchBase = null;
        String memberFilter = null;

        // Tokens are split on any character of the configured delimiter. With three or more
        // tokens, only the first two are used as base and filter.
        StringTokenizer st = new StringTokenizer(ldapReference, delimiter);

        if (st.countTokens() < 2) {
            // only a SearchBase is given

            // get the search base:
            searchBase = st.nextToken();


            // Some searches may not include the filter, at which point, we make up our own filter to satisfy searches
            // If ldapUserRefAttributeName exists, then that's the part of the LDAP search filter that will be used.
            // Otherwise, it will default to the attribute mapped to user_login

            String columnName = _ldapConfiguration.getLdapUserReferenceAttributeName();
            if (columnName == null || columnName.trim().length() == 0) {
                columnName = _ldapConfiguration.getUserLogin();
                if (columnName == null || columnName.trim().length() == 0) {
                    // we did our best, but it didn't work, so leave
                    throw new InvalidLDAPReferenceException("A correctly formatted LDAP Reference"
                            + "requires two parts: a SearchBase and a Filter:  If the filter is omitted,"
                            + "the system will try to dynamically create the filter from looking at "
                            + "the variable: ldapUserRefAttrName.  If that isn't defined, then the system will "
                            + "look at the value mapped to the user attribute: user_login.  If that also isn't defined,"
                            + " then that leads to this exception");
                }
            }

            // No filter, so we'll try to satisfy searches
            memberFilter = columnName + "=*";

        } else {
            searchBase = st.nextToken();
            memberFilter = st.nextToken();
        }


        // 1. The first search needs to find the LDAP group(s) being requested.
        SearchControls searchControls = new SearchControls();

        // SUBTREE is passed as the configuration default, and getScope falls back to SUBTREE_SCOPE
        // when the text is missing or unknown.
        String scope = _ldapConfiguration.getSyncScope(SUBTREE);
        int scopeInt = getScope(scope, SearchControls.SUBTREE_SCOPE);
        logger.debug("Using scope " + scope + "(" + scopeInt + ") for initial query");
        searchControls.setSearchScope(scopeInt);
        // Passing null returns every attribute of the entry, which the member lookup needs for the
        // userKey attribute.
        searchControls.setReturningAttributes(null);

        String filterExpr;
        String[] filterArgs = new String[1];
        if (lastSyncDate != null) {
            // {0} is replaced by filterArgs[0] inside DirContext.search, which escapes the value.
            // Both timestamp tests reuse the same argument.
            filterExpr = "(&(" + memberFilter + ")" +
                    " ( |(modifyTimestamp>={0}) (createTimestamp>={0}) ) )";

            // format last sync date as an LDAP date
            String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
            filterArgs[0] = lastSyncLdapDate;

        } else {
            filterExpr = memberFilter;
            // Without a date, no argument array is sent, and the filter must contain no {0}
            // placeholder.
            filterArgs = null;
        }

        // strip off the domain if it is serverless
        if (_serverlessBinding) {
            // The search base is expected to contain "," + _domain. For example,
            // "ou=a,dc=example,dc=com" with domain "dc=example,dc=com" becomes "ou=a", relative to
            // the URL's base.
            int index = searchBase.indexOf("," + _domain);
            if (index == -1) {
                throw new InvalidLDAPReferenceException("SearchBase:" + searchBase + " does not contain domain " + _domain);
            }
            searchBase = searchBase.substring(0, index);
        }
        return search(searchBase.trim(), filterExpr.trim(), filterArgs, searchControls);
    }

    //____________________________________________________________________________
    /**
     * Gets the LDAP users contained in a set of LDAP groups.
     *
     * @param lastSyncDate if set, only user entries created or modified since this date are returned
     */
    protected synchronized List getUsersFromGroups(NamingEnumeration ldapGroups, Date lastSyncDate)
            throws Exception {

        logger.trace("Entering getUsersFromGroups(" + ldapGroups + ", " + lastSyncDate + ")...");

        // get the name of the variable that contains the key used to key the group to the members
        String userKey = _ldapConfiguration.getLdapUserReferenceAttributeName();
        logger.debug("userKey: " + userKey);
        List result = new ArrayList();

        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(null);

        // see what we should use for a detail scope. Default to object
        String detailScope = _ldapConfiguration.getSyncDetailScope();
        // The detail search defaults to OBJECT_SCOPE, so each member DN is read as a single entry.
        int detailScopeInt = getScope(detailScope, SearchControls.OBJECT_SCOPE);
        logger.debug("Using scope " + detailScope + "(" + detailScopeInt + ") for detail query");
        searchControls.setSearchScope(detailScopeInt);

        while (ldapGroups != null && ldapGroups.hasMore()) {

            SearchResult sr = (SearchResult) ldapGroups.next();
            Attributes ldapAttrs = sr.getAttributes();

            // Entries with no mapped login are dropped silently in this mode.
            if (userKey == null || userKey.trim().length() <= 0) {
                // there is no userKey, so that means that the members of the group are INSIDE
                // the group entity
                HashMap asmUserAttributesMap = getLDAPAttributes(ldapAttrs);

                USMUser u = USMUser.createInstance(asmUserAttributesMap);
                if (u.getUserLogin() != null && u.getUserLogin().trim().length() > 0) {
                    result.add(u);
                }

            } else {
                // the userKey must exist, so find the user members
                Attribute memberAttr = ldapAttrs.get(userKey.trim());
                // Results without the member attribute are logged and skipped, and the loop moves
                // on to the next result.
                if (memberAttr == null) {
                    logger.error("Skipping the group [" + ldapGroups + "]" +
                            " because the LDAP entry had no userKey attribute (e.g. member or uniqueMember)");
                    continue;
                }

                NamingEnumeration members = null;
                String searchBase = null;
                String userLoginFilter = null;
                HashMap asmUserAttributesMap = null;

                // userLogin is the attribute which will become the user id mapping to the ASM attribute "user_login"
                logger.debug("User login: " + _ldapConfiguration.getUserLogin());
                // For example, a login attribute of "uid" gives the filter "uid=*". This requires
                // the member entry to carry that attribute to be returned.
                userLoginFilter = _ldapConfiguration.getUserLogin() + "=*";


                // Each value of a multi-valued member attribute is searched separately. One
                // failing member never stops the others.
                for (int i = 0; i < memberAttr.size(); i++) {

                    // each member value is used as the search base
                    searchBase = (String) memberAttr.get(i);

                    // strip off the domain if it is serverless
                    if (_serverlessBinding) {
                        // This stripping follows the same rule as the group search base: every
                        // member DN must contain "," + _domain.
                        int index = searchBase.indexOf("," + _domain);
                        if (index == -1) {
                            logger.error("Skipping the user [" + searchBase + "], because it does not contain domain " + _domain);
                            continue;
                        }
                        searchBase = searchBase.substring(0, index);
                    }


                    // if lastsyncdate, then ModifyTimestamp/CreateTimeStamp, else: make filter equal to the userLoginFilter
                    String filterExpr;
                    String[] filterArgs = new String[1];
                    if (lastSyncDate != null) {
                        filterExpr = "(& (" + userLoginFilter + ") (| (createTimestamp>={0}) (modifyTimestamp>={0}) ) )";

                        // we send in lastsync date formatted as ldap date
                        String lastSyncLdapDate = DateHelper.formatDateAsLdap(lastSyncDate);
                        filterArgs[0] = lastSyncLdapDate;

                    } else {
                        filterExpr = userLoginFilter;
                        filterArgs = null;
                    }


                    try {

                        members =
                                search(searchBase.trim(), filterExpr.trim(), filterArgs, searchControls);

                        if (members != null) {
                            // Only the first result per member DN is used. With a scope wider than
                            // OBJECT, further matches are ignored.
                            if (members.hasMore()) {

                                // sr and ldapAttrs are reused here. The outer result has already
                                // been read, so the outer loop is not affected.
                                sr = (SearchResult) members.next();
                                ldapAttrs = sr.getAttributes();
                                asmUserAttributesMap = getLDAPAttributes(ldapAttrs);

                                logger.debug("asmUserAttributesMap: " + asmUserAttributesMap);

                                USMUser user = USMUser.createInstance(asmUserAttributesMap);
                                if (user.getUserLogin() == null || user.getUserLogin().trim().length() <= 0) {
                                    logger.error("Skipping the user [" + user.getLastName() + ", " +
                                            "because LDAP's user_login is null!");

                                    // skip as it is invalid
                                    continue;
                                }

                                result.add(user);
                            }
                        }

                    } catch (Exception e) {
                        // log the exception and continue to the next user
                        logger.error("Skipping the user, because LDAP exception; cause: " + e.getMessage());
                        // Search and parse failures for one member are logged with the message
                        // only, and the loop continues.
                        continue;
                    }
                }
            }
        }

        return result;
    }


    // -------------------------------------------------------------------------------------------------

    /**
     * Returns the LDAP users obtained by the last call of getUsersForAmUserCreation.
     *
     * @return HashMap of all LDAP users obtained at LDAP search
     */
    public static HashMap getLdapUsersMap() {
        // This returns the live static map, keyed by upper-case login, from the latest
        // getUsersForAmUserCreation call. It is empty before any call.
        return _ldapUsersMap;
    }

    /**
     * This method returns a list of LDAP groups.
     *
     * @return list of groups
     */
    protected List getGroupsFromNamingEnumeration(NamingEnumeration ldapGroups)
            throws Exception {
        ArrayList groups = new ArrayList();

        while ((ldapGroups != null) && (ldapGroups.hasMore()) ) {
            SearchResult searchResult = (SearchResult) ldapGroups.next();
            Attributes ldapAttributes = searchResult.getAttributes();

            // Only results that carry a "dn" attribute with at least one value are added, and the
            // first value is used.
            Attribute dnAttribute = ldapAttributes.get("dn");
            if (dnAttribute != null && dnAttribute.size() > 0) {
                String dnValue = (String) dnAttribute.get(0);
                logger.debug("dnAttribute: " + dnValue);
                groups.add(dnValue);
            }
        }

        return groups;
    }

    // -------------------------------------------------------------------------------------------------
    /**
     * Performs a LDAP search.
     *
     * @param searchBase    LDAP Search base
     * @param filter        LDAP Filter
     * @param searchControls LDAP Search controls
     * @return results of LDAP Search
     * @exception Exception if error occurs while search.
     */
    protected NamingEnumeration search(String searchBase, String filter, SearchControls searchControls)
            throws Exception {

        NamingEnumeration ldapResults = null;

        logger.debug("Querying: searchBase: " + searchBase
                + "; Filter: " + filter
                + "; SearchControl: Scope: " + searchControls.getSearchScope());

        try {
            // Any search failure is turned into InvalidLDAPReferenceException. Callers use this
            // type to skip a bad reference.
            ldapResults = _ctx.search(searchBase.trim(), filter.trim(), searchControls);

        } catch (Exception e) {
            logger.error(e);
            throw new InvalidLDAPReferenceException("SearchBase:" + searchBase + " filter:" + filter + "; SearchScope: " + searchControls.getSearchScope());

        }

        return ldapResults;
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Performs a LDAP search.
     *
     * @param searchBase     LDAP Search Base
     * @param filterExpr     LDAP Filter expression
     * @param filterArgs     LDAP filter arguments
     * @param searchControls LDAP Search Control
     * @return LDAP search results in NamingEnumeration
     * @exception Exception if error occurs while search.
     */
    protected NamingEnumeration search(String searchBase, String filterExpr, String[] filterArgs, SearchControls searchControls)
            throws Exception {
        logger.trace("Entering search(SearchBase: " + searchBase
                + "; FilterExpr: " + filterExpr
                + "; Filter args: " + filterArgs
                + "; SearchScope: " + searchControls.getSearchScope());

        NamingEnumeration ldapResults = null;

        try {
            // filterArgs may be null when the filter has no placeholders. Failures are rethrown as
            // InvalidLDAPReferenceException without being logged here.
            ldapResults = _ctx.search(searchBase.trim(), filterExpr.trim(), filterArgs, searchControls);
        } catch (Exception e) {
            throw new InvalidLDAPReferenceException("SearchBase:" + searchBase + "; filter:" + filterExpr + "; SearchScope: " + searchControls.getSearchScope());

        }

        return ldapResults;
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Gets attributes from the LDAP engine.
     *
     * @param ldapAttrs list of attributes from LDAP engine
     * @return a map with key, value as Attribute name, value pairs.
     * @exception Exception if unable to fetch attributes from LDAP engine.
     */
    protected HashMap getLDAPAttributes(Attributes ldapAttrs) throws Exception {
        logger.trace("Entering getLDAPAttributes(ldapAttrs)...");

        HashMap asmUserAttributesMap = new HashMap();

        HashMap userAttributesMap = _ldapConfiguration.getUserAttributesMap();
        // Keys are ASM attribute names and values are LDAP attribute names. ASM attributes whose
        // LDAP name is blank are not mapped.
        Iterator asmAttrsList = userAttributesMap.keySet().iterator();

        while (asmAttrsList.hasNext()) {

            String asmAttr = (String) asmAttrsList.next();
            String ldapAttrName = (String) userAttributesMap.get(asmAttr);
            if(ldapAttrName == null || ldapAttrName.trim().length() == 0){
                continue;
            }

            Attribute ldapAttr = ldapAttrs.get(ldapAttrName);

            if (ldapAttr == null || ldapAttr.size() <= 0) {
                // Missing or empty LDAP attributes are left out of the map rather than stored as
                // null.
                continue;
            }

            // Only the first value of a multi-valued attribute is kept, cast to String.
            String value = (String) ldapAttr.get(0);
            logger.debug("Putting [" + asmAttr + "=" + value + "] in the asmUserAttributesMap!");
            asmUserAttributesMap.put(asmAttr, value);
        }

        logger.debug("AsmUserAttributesMap: " + asmUserAttributesMap);

        return asmUserAttributesMap;
    }

    // -------------------------------------------------------------------------------------------------
    /**
     * Gets LDAP password/login from the ASM database for an LDAP bind.
     *
     * @return LDAP login and password from ASM database
     * @exception Exception
     */
    protected USMDBAccess getLDAPPW() throws Exception {

        // Resolving the credentials is a two-step lookup: GetUserID maps the configured login to a
        // user_id, then GetDBAccess finds the stored login and password for that user and data
        // source.
        USMDBAccess usmdbAccess = new USMDBAccess();

        SQLCaller sql = new SQLCaller();
        sql.setServer(Configuration.getDataSourceType());
        DBConnection conn = null;
        DBConnector connector = null;

        // We need to find the user_login from the asm_user table with a filter on the ID.
        // Then with the user_id and datasource selected, we go to the asm_db_access table
        // to get the DB_login and DB_password.
        String login = _ldapConfiguration.getLdapIdInAm();
        HashMap getUserIdAttributes = new HashMap();
        getUserIdAttributes.put("user_login", login);
        String dataSource = _ldapConfiguration.getLdapDatasourceInAm();

        logger.debug("LDAP querying ASM for login/pw using login:[" + login
                + "] datasource:[" + dataSource + "]");

        try {
            connector = new DBConnector();
            conn = connector.getConnection();

            // An empty result in either query falls through to the explanatory exception below.
            ResultSet rs = sql.execute(Configuration.getApiXml(), conn.conn, "GetUserID", getUserIdAttributes);

            if (rs != null && rs.next()) {

                String userId = rs.getString("user_id");

                HashMap getDbAccessAttributes = new HashMap();
                getDbAccessAttributes.put("user_id", userId);
                getDbAccessAttributes.put("data_source", dataSource);

                rs = sql.execute(Configuration.getApiXml(), conn.conn, "GetDBAccess", getDbAccessAttributes);
                if (rs != null && rs.next()) {
                    String encryptedPassword = rs.getString("db_password");
                    logger.debug("Encrypted password obtained");
                    // The stored password is decrypted before use. The plain value is kept only in
                    // the returned object.
                    String decryptedPassword = IndustrialStrengthEncryption.decrypt(encryptedPassword);
                    usmdbAccess.setDbPassword(decryptedPassword);
                    usmdbAccess.setDbLogin(rs.getString("db_login"));
                    // Returning here still runs the finally block, so the connection is released.
                    return usmdbAccess;
                }
            }

            // unable to get a record from the above query
            String ERROR_MSG =
                    "Could not obtain LDAP login with asm id [" + login + "] and datasource [" + dataSource + "]\n"
                            + "Solution:\n"
                            + "\t1. Add a Data Source to the user containing the LDAP credentials by selecting:\n"
                            + "\t2. Specify which Manager user has the LDAP credential by selecting:\n"
                            + "\t\tConfiguration Manager > Affinium Suite > Security > LDAP Synchronization\n"
                            + "\t\tClick Edit Settings...\n"
                            + "\t\tEnter the Manager user for LDAP credentials. (e.g. asm_admin)\n"
                            + "\t\tEnter the data source in the 'Data source for LDAP credentials' field (e.g. LDAPServerNovell88)\n";
            throw new Exception(ERROR_MSG);

        } catch (Exception e) {
            // Do not log here to avoid stack trace for user error.
            // Just throw exception for caller to handle.
            throw e;

        } finally {
            // The connection is released only when one was obtained. cleanUp always runs.
            if (connector != null && conn != null) {
                connector.releaseConnection(conn);
            }
            sql.cleanUp();
        }
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Sets the LDAP password in a new USMDBAccess object.
     *
     * @param ldapLogin LDAP login/uid as a string
     * @param ldapPassword LDAP password as a string
     */
    protected void setLDAPPW(String ldapLogin, String ldapPassword) {
        logger.trace("Entering setLDAPPW()...");

        // The object is built and then dropped, so this call has no lasting effect.
        USMDBAccess usmdbAccess = new USMDBAccess();
        usmdbAccess.setDbLogin(ldapLogin);
        usmdbAccess.setDbPassword(ldapPassword);
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * For validation of LDAP login/password entered in Configuration Manager.
     * We need to find the user_login from the asm_user table with a filter on the ID.
     * Then with the user_id and datasource selected, we go to the asm_db_access table
     * to get the DB_login and DB_password.
     *
     * @param login       LDAP login/uid as string
     * @param dataSource  LDAP data source as string
     * @return true on successful login else false
     */
    protected boolean
    validateLDAPServerCredential(String login,
                                 String dataSource) throws Exception {
        logger.trace("Entering validateLDAPServerCredential(" + login + ", " + dataSource);

        boolean credentialValid = false;
        USMDBAccess usmdbAccess = new USMDBAccess();

        SQLCaller sql = new SQLCaller();
        sql.setServer(Configuration.getDataSourceType());
        DBConnection conn = null;
        DBConnector connector = null;

        HashMap attributes = new HashMap();
        attributes.put("user_login", login);
        // The same map is used for both queries, and user_id is added to it after the first one.
        attributes.put("data_source", dataSource);

        logger.debug("LDAP querying ASM for login/pw using login:[" + login
                + "] datasource:[" + dataSource + "]");

        // Only the ASM database records are checked. The LDAP server is not contacted, and the
        // decrypted values are not returned.
        try {
            connector = new DBConnector();
            conn = connector.getConnection();

            ResultSet rs = sql.execute(Configuration.getApiXml(), conn.conn, "GetUserID", attributes);
            if (rs != null && rs.next()) {
                String userId = rs.getString("user_id");

                attributes.put("user_id", userId);

                rs = sql.execute(Configuration.getApiXml(), conn.conn, "GetDBAccess", attributes);
                if (rs != null && rs.next()) {
                    String encryptedPassword = rs.getString("db_password");
                    logger.debug("Encrypted password obtained");
                    String decryptedPassword = IndustrialStrengthEncryption.decrypt(encryptedPassword);
                    usmdbAccess.setDbPassword(decryptedPassword);
                    usmdbAccess.setDbLogin(rs.getString("db_login"));
                    credentialValid = true;
                }
            }

            // unable to get a record from the above query
            if (!credentialValid) {
                String ERROR_MSG =
                        "Could not obtain LDAP login with asm id [" + login + "] and datasource [" + dataSource + "]\n"
                                + "Solution:\n"
                                + "\t1. Add a Data Source to the user containing the LDAP credentials by selecting:\n"
                                + "\t2. Specify which Manager user has the LDAP credential by selecting:\n"
                                + "\t\tConfiguration Manager > Affinium Suite > Security > LDAP Synchronization\n"
                                + "\t\tClick Edit Settings...\n"
                                + "\t\tEnter the Manager user for LDAP credentials. (e.g. asm_admin)\n"
                                + "\t\tEnter the data source in the 'Data source for LDAP credentials' field (e.g. LDAPServerNovell88)\n";
                logger.warn(ERROR_MSG);
            }

        } catch (Exception e) {
            logger.error(e.getMessage());

        } finally {
            if (connector != null && conn != null) {
                connector.releaseConnection(conn);
            }
            sql.cleanUp();
        }

        return credentialValid;
    }


    // -------------------------------------------------------------------------------------------------
    protected USMDBAccess getUSMDBAccess() {
        return _uSMDBAccess;
    }


    // -------------------------------------------------------------------------------------------------
    protected void setUSMDBAccess(USMDBAccess access) {
        _uSMDBAccess = access;
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * For use in Configuration Manager's Test LDAP functionality.
     * Gets the LDAPgroups of form (|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)).
     *
     * @param ldapReference refers to an LDAP group reference to be tested in CM
     *                      Format for ldapReference: "SearchBase Filter" OR
     *                      "SearchBase" If the search scope is "object", Format should be "SearchBase Filter" or if the filter is something different than
     *                      uid=* e.g. (objectClass=organizationalUnit)
     *                      <p/>
     *                      e.g. ou=mygroup,ou=cust,o=Example userTypeValue=Customer organizationalUnit
     *                      Description:
     *                      SearchBase: ou=mygroup,ou=cust,o=Example
     *                      Filter: userTypeValue=Customer
     *                      Object Class: organizationalUnit
     */
    public final NamingEnumeration getMembersOfGroup(String ldapReference)
            throws Exception {

        logger.trace("Entering getMembersOfGroup(" + ldapReference + ")...");

        String searchBase;
        String filter;

        searchBase = ldapReference;

        // This matches both common static group classes. The scope is always SUBTREE, whatever the
        // sync configuration says.
        filter = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))";

        SearchControls searchControls = new SearchControls();

        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // Only these attributes are requested, to keep the test output small.
        String[] attributes = {"owner", "equivalentToMe", "objectClass", "ACL", "cn",
                "member", "modifyTimestamp", "createTimestamp"};

        searchControls.setReturningAttributes(attributes);
        NamingEnumeration ldapResults =
                search(searchBase.trim(), filter.trim(), searchControls);

        // Building the log text reads through ldapResults, so the search is run again afterwards
        // to return a fresh enumeration.
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP Result: " + getResultsAsString(ldapResults));
            ldapResults = search(searchBase.trim(), filter.trim(), searchControls);
        }

        return ldapResults;
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Formats LDAP results into a presentable fashion.
     *
     * @param results in NamingEnumeration
     * @return LDAP results as a String
     */
    protected String getResultsAsString(NamingEnumeration results) throws NamingException {

        logger.trace("Entering getResultsAsString()...");

        // The 100 is only the starting capacity, and the buffer grows as needed.
        StringBuffer resultSb = new StringBuffer(100);

        // for each result from search
        while (results != null && results.hasMore()) {
            SearchResult sr = (SearchResult) results.next();
            String dn = sr.getName();
            resultSb.append("Distinguished name is: [" + dn + "]");
            resultSb.append("\n");

            // grab the attributes
            Attributes attrs = sr.getAttributes();
            resultSb.append("Attributes: \n");
            NamingEnumeration ne = attrs.getAll();

            // for each attribute
            while (ne.hasMoreElements()) {
                Attribute attr = (Attribute) ne.next();
                resultSb.append("Attribute : [").append(attr.getID()).append("]=(" + attr.size() + "\tvalues) \n[");
                Enumeration vals = attr.getAll();
                // we add two spaces to make the printout easier to read/query for issues
                while (vals.hasMoreElements()) {

                    resultSb.append(vals.nextElement())
                            .append("\n  ");
                }
                resultSb.append("]\n");
            }
            resultSb.append("\n");
        }

        return resultSb.toString();
    }

    // -------------------------------------------------------------------------------------------------

    /**
     * Checks the preconditions which must exist in order for a LDAP Sync: the LDAP credentials
     * for a non-anonymous bind and a valid JDBC driver.
     *
     * @throws Exception
     */
    protected static void checkPreConditions() throws Exception {
        logger.trace("Entering checkPreConditions()...");

        try {
            // Credentials are checked only for a non-anonymous bind. A missing database record
            // makes getLDAPPW throw before the null checks run.
            if (!_ldapConfiguration.isLdapUseAnonymousBind()) {
                USMDBAccess dbAccess = getInstance().getLDAPPW();
                if (dbAccess.getDbLogin() == null ||
                        dbAccess.getDbPassword() == null) {
                    throw new Exception("LDAP password must be defined for a non-anonymous bind");
                }
            }

            // The JDBC driver is checked in both modes, because the database is needed either way.
            if (!DBConnector.isJDBCDriverValid()) {
                throw new Exception("Invalid JDBC driver!");
            }

        } catch (Exception e) {
            throw e;
        }

    }


    // -------------------------------------------------------------------------------------------------
    public ILDAPConfiguration getLdapConfiguration() {
        return _ldapConfiguration;
    }


    // -------------------------------------------------------------------------------------------------
    /**
     * Sets the LDAP configuration; accessible from subclasses.
     */
    protected static void setLdapConfiguration(ILDAPConfiguration ldapConfiguration) {
        // This replaces the configuration shared by every instance, including the one returned by
        // getInstance.
        LDAPAccess._ldapConfiguration = ldapConfiguration;
    }

    // -------------------------------------------------------------------------------------------------

    /**
     * Parses the scope from a string.  Scope is a required parameter
     * of {@link javax.naming.directory.SearchControls#setSearchScope(int)}.<br>
     * <pre>
     * public void setSearchScope(int scope)
     *   Sets the search scope.
     *   Parameters:
     *     scope - one of OBJECT_SCOPE, ONELEVEL_SCOPE, or SUBTREE_SCOPE
     * </pre>
     *
     * @param scopeString scope name: OBJECT, ONE_LEVEL or SUBTREE (case-insensitive)
     * @param defaultVal  the (integer) default value e.g. {@link javax.naming.directory.SearchControls#OBJECT_SCOPE}.
     *                    Used if scopeString is empty or not a valid scope name.
     * @return integer value for scope
     */
    protected int getScope(String scopeString, int defaultVal) {

        // A null or empty scope uses the default without logging a warning.
        if (scopeString == null || scopeString.equals("")) {
            return defaultVal;
        }

        // Names are upper-cased before lookup, so "subtree" and "SubTree" both map to 2. Names
        // with spaces, such as "one level", do not match.
        Integer found = (Integer) SCOPE_MAP.get(scopeString.toUpperCase());

        if (found == null) {
            // no ASM constant match was found

            logger.warn("Scope not defined correctly - using default value");
            // An unknown name falls back to the default and logs a warning instead of failing.
            return defaultVal;
        }

        return found.intValue();
    }

}
