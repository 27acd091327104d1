/*
 * Declares the read-only view of LDAP settings that the rest of the package queries:
 * synchronization switches, connection and bind options, delimiters, attribute names for each user
 * field, and the mapping from LDAP references to AM groups. LDAPConfigurationFactory hands out one
 * of two implementations, LDAPConf or LDAPConfigurationMaster, chosen by a type code. After a
 * config change, ConfigMasterListener calls isSyncEnabled and getSyncInterval to either restart or
 * pause LDAPSyncScheduler. Every method declares Exception, so callers must handle a failure on
 * any read.
 */
package com.pridaria.auth.ldap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * interface between LDAPConf.java and ConfigMaster categories in partition_default
 * Detailed field description can be found in ldap_configuration.xml file
 *
 */
public interface ILDAPConfiguration {
    /**
     * ConfigMasterListener checks this first: true leads to a restart with getSyncInterval, false
     * to scheduler standby.
     */
    boolean isSyncEnabled() throws Exception;
    /**
     * Returned as int but passed to LDAPSyncScheduler.restart, which takes a long, so it widens
     * there.
     */
    int getSyncInterval() throws Exception;
    String getSyncScope() throws Exception;
    /**
     * The paired overloads here and below take a datasource or server name as their sole argument,
     * and the implementation decides how that name selects the value.
     */
    String getSyncScope(String ldapDatasourceName) throws Exception;
    String getSyncDetailScope() throws Exception;
    String getSyncDetailScope(String ldapDatasourceName) throws Exception;
    String getLdapProviderUrl()  throws Exception;
    boolean isSSLEnabled() throws Exception;
    String getLdapConfigAmGroupDelimiter() throws Exception;
    String getLdapReferenceConfigDelimiter() throws Exception; 
    String getLdapDatasourceInAm() throws Exception;
    String getLdapIdInAm() throws Exception;
    boolean isLdapUseAnonymousBind() throws Exception;
    String getLdapLibrary() throws Exception;
    String getLdapUserReferenceAttributeName() throws Exception;
    ArrayList getLdapReferencesForAmUserCreation() throws Exception;
    String getUserLogin() throws Exception;
    String getFirstName() throws Exception;
    String getFirstName(String ldapServer) throws Exception;
    String getLastName() throws Exception;
    String getLastName(String ldapServer) throws Exception;
    String getUserTitle() throws Exception;
    String getUserTitle(String ldapServer) throws Exception;
    String getDepartment() throws Exception;
    String getDepartment(String ldapServer) throws Exception;
    String getOrganization() throws Exception;
    String getOrganization(String ldapServer) throws Exception;
    String getCountry() throws Exception;
    String getCountry(String ldapServer)throws Exception;
    String getUserEmail() throws Exception;
    String getUserEmail(String ldapServer) throws Exception;
    String getAddress1()throws Exception;
    String getAddress1(String ldapServer)throws Exception;
    String getAddress2()throws Exception;
    String getAddress2(String ldapServer) throws Exception;
    String getPhone1() throws Exception;
    String getPhone1(String ldapServer) throws Exception;
    String getPhone2() throws Exception;
    String getPhone2(String ldapServer) throws Exception;
    String getPhone3() throws Exception;
    String getPhone3(String ldapServer) throws Exception;
    String getAlternateLogin() throws Exception;
    String getAlternateLogin(String ldapServer) throws Exception;
    
    /**
     * Raw ArrayList and HashMap return types give no element type, so callers must cast each entry
     * they read.
     */
    ArrayList getLdapReferenceToAmGroupMap() throws Exception;
    ArrayList getMappedGroupName(String ldapReference) throws Exception;
    String getLdapLogin() throws Exception;
    HashMap getUserAttributesMap() throws Exception;
}
