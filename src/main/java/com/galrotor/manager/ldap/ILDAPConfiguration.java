/*
 * Declares the Platform's LDAP settings, handed out by LDAPConfigurationFactory.create and served
 * by the LDAPConfigurationMaster bean. The settings cover synchronization switches and timing, the
 * provider URL and bind credentials, the LDAP attribute behind each user field, and the mapping of
 * LDAP references to group names. Every method declares Exception, so each read is a call that can
 * fail and the caller must catch or pass it on. setLdapLastSync and setLdapLastSyncStart are the
 * only methods that store a value.
 */
package com.galrotor.manager.ldap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LDAP settings of the Platform: login, synchronization and the mapping of LDAP attributes
 * and references to users and groups.
 */
public interface ILDAPConfiguration {

	boolean isSyncEnabled() throws Exception;

	/**
	 * The delay is typed String, while the interval and the sync timeout below are int.
	 */
	String getSyncDelay() throws Exception;

	int getSyncInterval() throws Exception;

	String getSyncScope() throws Exception;

	/**
	 * Each getter with a defaultValue parameter overloads the no-argument getter just above it.
	 * The sync scopes and most user attribute getters come in such pairs, but getUserLogin does
	 * not.
	 */
	String getSyncScope(String defaultValue) throws Exception;

	String getSyncDetailScope() throws Exception;

	String getSyncDetailScope(String defaultValue) throws Exception;

	String getLdapProviderUrl() throws Exception;

	boolean isSSLEnabled() throws Exception;

	String getLdapConfigAmGroupDelimiter() throws Exception;

	String getLdapReferenceConfigDelimiter() throws Exception;

	String getLdapDatasourceInAm() throws Exception;

	String getLdapIdInAm() throws Exception;

	boolean isLdapUseAnonymousBind() throws Exception;

	String getLdapLibrary() throws Exception;

	String getLdapUserReferenceAttributeName() throws Exception;

	String getUserLogin() throws Exception;

	String getFirstName() throws Exception;

	String getFirstName(String defaultValue) throws Exception;

	String getLastName() throws Exception;

	String getLastName(String defaultValue) throws Exception;

	String getUserTitle() throws Exception;

	String getUserTitle(String defaultValue) throws Exception;

	String getDepartment() throws Exception;

	String getDepartment(String defaultValue) throws Exception;

	String getOrganization() throws Exception;

	String getOrganization(String defaultValue) throws Exception;

	String getCountry() throws Exception;

	String getCountry(String defaultValue) throws Exception;

	String getUserEmail() throws Exception;

	String getUserEmail(String defaultValue) throws Exception;

	String getAddress1() throws Exception;

	String getAddress1(String defaultValue) throws Exception;

	String getAddress2() throws Exception;

	String getAddress2(String defaultValue) throws Exception;

	String getPhone1() throws Exception;

	String getPhone1(String defaultValue) throws Exception;

	String getPhone2() throws Exception;

	String getPhone2(String defaultValue) throws Exception;

	String getPhone3() throws Exception;

	String getPhone3(String defaultValue) throws Exception;

	String getAlternateLogin() throws Exception;

	String getAlternateLogin(String defaultValue) throws Exception;

	/**
	 * getMappedGroupName gives the group names of one reference as a list, and
	 * getLdapReferenceGroupMap holds the same shape, reference to list, for all references, so one
	 * reference may map to several groups.
	 */
	List<String> getLdapReferencesForAmUserCreation() throws Exception;

	List<String> getLdapReferencesToAmGroupMap() throws Exception;

	List<String> getMappedGroupName(String ldapReference) throws Exception;

	Map<String, List<String>> getLdapReferenceGroupMap() throws Exception;

	String getLdapLogin() throws Exception;

	/**
	 * Declared as the concrete HashMap rather than Map, so every implementation must return a
	 * HashMap or a subclass of it.
	 */
	HashMap<String, String> getUserAttributesMap() throws Exception;

	boolean isSynchronizationCategoryExist() throws Exception;

	String getLdapSecurityPrincipal() throws Exception;

	String getLdapSecurityCredentials() throws Exception;

	/**
	 * The two Date setters pair with getLdapLastSync and getLdapLastSyncStart.
	 */
	void setLdapLastSync(Date date) throws Exception;

	Date getLdapLastSync() throws Exception;

	boolean isRobustIntervalSyncEnabled() throws Exception;

	Date getLdapLastSyncStart() throws Exception;

	void setLdapLastSyncStart(Date date) throws Exception;

	int getLdapSyncTimeout() throws Exception;

	/**
	 * Unlike getLdapSecurityPrincipal and getLdapSecurityCredentials, these two return Object, so
	 * a caller needing a String must cast.
	 */
	Object getWILLoginSecurityPrincipal() throws Exception;

	Object getWILLoginSecurityCredentials() throws Exception;

	String getLdapUserSearchFilter() throws Exception;
}
