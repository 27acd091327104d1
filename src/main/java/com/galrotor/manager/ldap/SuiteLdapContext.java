/*
 * Constants shared by the LDAP code: JNDI property keys, the class name used for SSL sockets,
 * directory attribute names, paged-search settings, the marker for an unconfigured URL, and the
 * numbers that select which context source the factory returns.
 */
package com.galrotor.manager.ldap;

public interface SuiteLdapContext {
	public static final String JAVA_NAMING_LDAP_VERSION_KEY = "java.naming.ldap.version";
	/**
	 * Setting this JNDI property to LDAP_SSLFACTORY makes JNDI create its sockets through
	 * LdapSocketFactory.
	 */
	public static final String PROP_JNDI_SSLFACTORY = "java.naming.ldap.factory.socket";
	public static final String LDAP_SSLFACTORY = "com.galrotor.manager.ldap.LdapSocketFactory";
	
	public static final String SUITE_LDAP_CONTEXT_SOURCE_BEAN_FACTORY = "suiteLdapContextSourceFactory";
	public static final String JAVA_NAMING_PROVIDER_URL = "java.naming.provider.url";

	public static final String OBJECT_CLASS_ATTR = "objectClass";
	public static final String PERSON_ATTR = "person";
	public static final String USER_ATTR = "user";
	public static final String GROUP_ATTR = "group";
	public static final String CN_ATTR = "cn";
	public static final String COMPUTER_ATTR = "computer";
	
	public static final String CREATE_TIMESTAMP_ATTR = "createTimestamp";
	public static final String MODIFY_TIMESTAMP_ATTR = "modifyTimestamp";
	public static final String GLOBAL_CATALOG_READY_ATTR = "isGlobalCatalogReady";
	public static final String VENDOR_NAME_ATTR = "vendorName";
	public static final String VENDOR_VERSION_ATTR = "vendorVersion";
	public static final String SUPPORTED_CONTROL_ATTR = "supportedControl";
	public static final String PAGED_RESULT_CONTROL_OID = "1.2.840.113556.1.4.319";
	
	/**
	 * Number of entries requested per page when paged results are used.
	 */
	public static final int PAGE_SIZE = 1000;

	public static final String TIVOLI_LDAP_SERVER_VENDOR_NAME = "International Business Machines (IBM)";
	
	/**
	 * When a context source's URL equals this marker, ignoring case, LdapAuthenticationHelper
	 * builds no authentication provider and returns null.
	 */
	public static final String EMPTY_LDAP_URL = "EMPTY_LDAP_URL";
	
	/**
	 * Passed to SuiteLdapContextSourceFactory.getInstance to choose the context source used for
	 * authentication, while the next value chooses the one used for synchronization.
	 */
	public static final int LDAP_AUTHENTICATION_CONTEXT_SOURCE = 0;
	public static final int LDAP_SYNCHRONIZATION_CONTEXT_SOURCE = 1;

	
}
