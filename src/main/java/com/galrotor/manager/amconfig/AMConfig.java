/*
 * Declares the read accessors for the application's settings: paths and encoding, the audit file,
 * the upgrade datasource, password policy limits, the login mode, LDAP, Windows-integrated and
 * header-based single sign-on, email notification and clustering. Callers reach an instance
 * through AMConfigFactory, which hands out AMConfigDB. The only member that changes state is
 * setLoginMode; every other member reads a setting.
 */
package com.galrotor.manager.amconfig;

public interface AMConfig {

	String getApplicationRoot();

	String getCharsetEncoding();

	String getManagerHome();

	String getApiXml();

	String getDefaultLocale();

	String getApiUrl();

	String getAppId();

	String getDisplayCampaignFunctions();

	String getAppSubdir();

	String getAuditFile();

	/**
	 * The audit file size, backup count and enable flag come back as strings, so each caller
	 * parses them itself.
	 */
	String getAuditFileMaxSize();

	String getAuditFileBackupNo();

	String getAuditFileEnable();

	String getUpgradeDatasource();

	String getUpgradeDatasourceType();

	String getUpgradeLogin();

	String getUpgradeJdbcDriver();

	String getUpgradePfile();

	String getUpgradeKfile();

	String getLogFile();

	/**
	 * The token lifetime and the password policy values from here down are typed as int, unlike
	 * the string-typed audit settings above.
	 */
	int getTokenLifetime();

	String getTrustedAppFlag();

	int getPwConsecutiveFailedAttemptsMax();

	int getPwHistoryCount();

	int getPwValidityInDays();

	int getPwLengthMinimum();

	int getPwLengthMaximum();

	int getPwLowercaseMinimum();

	int getPwUppercaseMinimum();

	int getPwSpecialMinimum();

	int getPwAlphaMinimum();

	int getPwNumericMinimum();

	String getPwBlankAllowed();

	String getPwSameAsUserLoginAllowed();

	String getApiServerPort();

	String getCurrentLoginMode();

	/**
	 * This is the single setter in the interface.
	 */
	void setLoginMode(String loginMode);

	boolean isDatabaseAuthenticationLoginMode();

	String getLdapServer();

	int getLdapPort();

	String getLdapSearchFilter();

	String getLdapInitialContextFactory();

	/**
	 * These boolean flags and the LDAP principal and credentials declare a checked Exception, so
	 * callers must catch it or propagate it.
	 */
	boolean isForceSslLogin() throws Exception;

	boolean isUseAsmBindCredentials() throws Exception;

	String getLdapAsmLdapUser();

	String getLdapDatasource();

	String getLdapSecurityPrincipal() throws Exception;

	String getLdapSecurityCredentials() throws Exception;

	boolean isUseAdminAnonBind() throws Exception;

	boolean isUseSslBind() throws Exception;

	String getWindowsIntegratedDomain();

	int getWindowsIntegratedSoTimeout();

	int getWindowsIntegratedCachePolicy();

	String getWindowsIntegratedDomainController();

	String getWindowsIntegratedWins();

	int getWindowsIntegratedSmbClientSsnlimit();

	String getWindowsIntegratedSmbClientUsername();

	String getWindowsIntegratedSmbClientPassword();

	int getWindowsIntegratedUtilLoglevel();

	boolean isWindowsIntegratedStripDomain() throws Exception;

	boolean isWindowsIntegratedRetryOnAuthFailure() throws Exception;

	String getSiteminderUsernamePattern();

	String getSiteminderHeaderVariable();

	String getWebAccessControlLogoutUrl();

	String getSiteminderAdditionalHeaderVariables();

	String getTamLogout();

	String getLdapBasedn();

	boolean isEmailEnabled();

	String getASMDatasourceForEmailServerCredentials();

	String getASMUserForEmailServerCredentials();

	String getEmailFromAddress();

	int getNotificationExpiry();

	int getNotificationBatchEmailFrequency();

	int getEmailPort();

	String getEmailHost();

	boolean isUseAuthForEmailServer();

	String getEmailProtocol();

	int getNotificationMaxEmailResends();

	/**
	 * Like the flags above, the clustering check declares a checked Exception.
	 */
	boolean isClustered() throws Exception;

}
