package com.galrotor.afc.security.loginmodules;

/**
 * Constants and defaults for LDAP config & login
 * 
 */

public class LdapConstants {
    /*--------------------------------------------------
     * LDAP config keys
     *--------------------------------------------------*/
    /** name of LDAP server to connect to. */
    public static final String KEY_LDAP_SERVER = "unica.ldap.server";
    /**
     * port of LDAP server: if "KEY_LDAP_USESSLBIND" is true use the secure port
     * instead.
     */
    public static final String KEY_LDAP_PORT = "unica.ldap.port";
    /**
     * Datasource in Manager containing the LDAP login/password to use for connecting to the LDAP server.
     */
    public static final String KEY_LDAP_ASM_DATASOURCE = "unica.ldap.datasource";
    /**
     * Manager user account containing the LDAP login (a datasource & password) to use for connecting to the LDAP server.
     */
    public static final String KEY_LDAP_ASM_USER = "unica.ldap.AMSLdapUser";

    /** LDAP base DN to search for login account. */
    public static final String KEY_LDAP_BASEDN = "unica.ldap.basedn";
    /**
     * If "true", use LDAP SSL socket factory and LDAP secure port to connect to
     * LDAP server.
     */
    public static final String KEY_LDAP_USESSLBIND = "unica.ldap.useSSLBind";
    /** If "true", force redirect to SSL login page. */
    public static final String KEY_LDAP_FORCESSLLOGIN = "unica.ldap.forceSSLLogin";
    /**
     * Specify the webapp secure port for SSL login. The value of
     * "KEY_LDAP_FORCESSLLOGIN" =true will force a redirect to this port
     * regardless of the setting of "KEY_LDAP_USESSLBIND".
     */
    public static final String KEY_LDAP_WEBAPPSSLPORT = "unica.ldap.webappSSLPort";

    /** Webapp (non-SSL) port. */
    public static final String KEY_LDAP_WEBAPPPORT = "unica.ldap.webappPort";

    /** Timeout to set for any connection to LDAP server. */
    public static final String KEY_LDAP_CONN_TIMEOUT = "unica.ldap.connTimeout";
    /** LDAP logging level. */
    public static final String KEY_LDAP_LOGLEVEL = "unica.ldap.logLevel";

    /** principal string of User to use when connect to LDAP Server. */
    public static final String KEY_LDAP_ADMINDN = "unica.ldap.adminDN";
    /** password to use for LDAP connection. */
    public static final String KEY_LDAP_ADMINPWD = "unica.ldap.adminPwd";
    /**
     * if "true", retrieve LDAP login/password from Manager, otherwise use as
     * specified above.
     */
    public static final String KEY_LDAP_USEASMBINDCREDS = "unica.ldap.useAsmBindCreds";
    /** if "true", use anonymous binding when connecting to LDAP server. */
    public static final String KEY_LDAP_USEADMINANONBIND = "unica.ldap.useAdminAnonBind";
    /** LDAP user search filter with %s as placeholder for login name. */
    public static final String KEY_LDAP_USERSEARCHFILTER = "unica.ldap.userSearchFilter";

    /** JNDI initial context factory. */
    public static final String KEY_LDAP_INITCTXFACTORY = "unica.ldap.initialContextFactory";

    /** Assume JNDI ldap search filter - no need to adhere to this standard. */
    public static final String KEY_LDAP_SEARCH_FILTER = "unica.ldap.searchFilter";

    /* Assume JNDI principal, credential field names - no need to adhere to this standard */
    public static final String KEY_LDAP_PRINCIPAL = "unica.ldap.principal";
    /**
     * Together with KEY_LDAP_PRINCIPAL, this key is filled per bind by LdapLoginModule: first with
     * the admin credentials, then with the user's DN and password.
     */
    public static final String KEY_LDAP_CREDS = "unica.ldap.credentials";

    /**
     * Standard JNDI property name for a custom LDAP socket factory class; its spelling must match
     * the JNDI name exactly or it is ignored.
     */
    public static final String KEY_JAVA_LDAP_SSL_SOCKET_FACTORY = "java.naming.ldap.factory.socket";
    /**
     * JNDI LDAP provider property for the connect timeout in milliseconds; the name must match the
     * provider's key exactly.
     */
    public static final String KEY_JAVA_LDAP_CONN_TIMEOUT = "com.sun.jndi.ldap.connect.timeout";

    /** default socket factory for SSL socket creation. */
    public static final String DEFAULT_LDAP_SSL_SOCKET_FACTORY = "com.pridaria.auth.ldap.LdapSocketFactory";

}
