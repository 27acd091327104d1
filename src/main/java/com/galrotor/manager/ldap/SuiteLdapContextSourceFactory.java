/*
 * Builds a new SuiteLdapContextSource on each request, filled from one of two configuration
 * stores: the AMConfigDB settings for authentication or the LDAPConfigurationMaster settings for
 * synchronization. Spring calls setApplicationContext, which stores the context in a static field.
 * getInstance then looks up this factory bean once through that context and, only if the lookup
 * succeeded, creates a context source and configures it through init. init picks the provider URL,
 * credentials, anonymous and SSL flags and base DN, derives serverless binding from the URL, and
 * finishes with afterPropertiesSet. Lookup and configuration errors are logged rather than thrown,
 * so callers must cope with a null or unconfigured result.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This is a spring bean that will return instances of the
 * {@link SuiteLdapContextSource} class<br>
 * This class will create the instances using the Object Factory pattern<br>
 * We will use the {@link ApplicationContext} to get an instance of the factory
 * class, using the factory class, we call the initialization method to get the
 * SuiteLdapContextSource Object<br>
 * 
 */
public class SuiteLdapContextSourceFactory implements SuiteLdapContext,
		ApplicationContextAware {

	private static final Logger logger = Logger
			.getLogger(SuiteLdapContextSource.class);

	/**
	 * Cached result of the bean lookup in getInstance; it is only tested for null, and it stays
	 * null while the lookup keeps failing, so each later call retries.
	 */
	private static SuiteLdapContextSourceFactory suiteLdapContextSourceFactory = null;

	/**
	 * Static so that the static getInstance can reach the context Spring handed to the bean
	 * instance; getInstance must not run before this is set.
	 */
	private static ApplicationContext appContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {

		if (logger.isTraceEnabled())
			logger
					.info("Entering SuiteLdapContextSourceFactory.setApplicationContext("
							+ applicationContext + ")...");

		SuiteLdapContextSourceFactory.appContext = applicationContext;
	}

	/**
	 * private default constructor. SuiteLdapContextSource is a Object Factory
	 * and don't have to have an instance.
	 */
	private SuiteLdapContextSourceFactory() {

		if (logger.isTraceEnabled())
			logger.trace("Entering SuiteLdapContextSourceFactory()");

	}

	/**
	 * Return the instance of the {@link SuiteLdapContextSource} <br>
	 * Based on the first param we will either initialize the
	 * SuiteLdapContextSource to return the AUTHENTICATION configuration of
	 * LDAPSYNCHRONIZATION configuration <br>
	 * 
	 * @param ldapContextSourceType
	 *            0 if LDAP Authentication, any other value if LDAP
	 *            Synchronization Configuration
	 */
	public static SuiteLdapContextSource getInstance(int ldapContextSourceType) {

		if (logger.isTraceEnabled())
			logger.trace("Entering SuiteLdapContextSourceFactory.getInstance("
					+ ldapContextSourceType + ")...");

		// If appContext is still null here, the getBean call throws, the catch logs it, and the
		// method returns null.
		if (SuiteLdapContextSourceFactory.suiteLdapContextSourceFactory == null) {

			try {

				suiteLdapContextSourceFactory = (SuiteLdapContextSourceFactory) appContext
						.getBean("suiteLdapContextSourceFactory");

			} catch (Exception e) {

				logger
						.error(
								"Cannot get the instance of SuiteLdapContextSourceFactory"
										+ ", cause: "
										+ e.getMessage()
										+ "\n"
										+ "\t"
										+ "Solution: Verify that "
										+ "it is defined in the manager-service.xml file",
								e);
				suiteLdapContextSourceFactory = null;
			}
		}

		// Null is returned when the factory bean could not be found; otherwise a fresh source is
		// built on every call and nothing is shared between callers.
		SuiteLdapContextSource instance = null;

		if (suiteLdapContextSourceFactory != null) {

			instance = new SuiteLdapContextSource();
			init(instance, ldapContextSourceType);

		}

		if (logger.isDebugEnabled())
			logger.debug("instance: " + instance);

		return instance;
	}

	private static void init(SuiteLdapContextSource instance,
			int ldapContextSourceType) {

		if (logger.isTraceEnabled())
			logger.trace("Entering init method");

		AMConfig amConfigDb = AMConfigDB.getInstance();
		LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster
				.getInstance();
		String providerUrl;

		try {
			boolean isAnonymous;
			String userDn;
			String password;
			String base = null;

			userDn = null;
			password = null;
			isAnonymous = false;
			instance.setLdapContextSourceType(ldapContextSourceType);

			// The type chooses where the URL comes from: AMConfigDB for the authentication type,
			// LDAPConfigurationMaster for any other value.
			if (ldapContextSourceType == LDAP_AUTHENTICATION_CONTEXT_SOURCE) {
				providerUrl = amConfigDb.getLdapServer();
			} else {
				providerUrl = ldapConfiguration.getLdapProviderUrl();
			}

			// A null, blank or "[CHANGE ME]" URL (compared ignoring case) counts as no
			// configuration and takes the else branch below.
			if (providerUrl != null && !providerUrl.trim().equals("")
					&& !providerUrl.equalsIgnoreCase("[CHANGE ME]")) {

				boolean isSslEnabled = false;

				if (ldapContextSourceType == LDAP_AUTHENTICATION_CONTEXT_SOURCE) {

					if (logger.isDebugEnabled())
						logger.debug("Processing the "
								+ "LDAP_AUTHENTICATION_CONTEXT_SOURCE");

					int ldapPort = amConfigDb.getLdapPort();
					providerUrl = LdapAuthenticationHelper.buildProviderUrl(
							providerUrl, ldapPort);
					instance.setProviderUrl(providerUrl);

					// With admin anonymous bind on, userDn and password stay null and only the
					// anonymous flags are set.
					if (!amConfigDb.isUseAdminAnonBind()) {
						userDn = amConfigDb.getLdapSecurityPrincipal();
						password = amConfigDb.getLdapSecurityCredentials();
					} else {
						isAnonymous = true;
					}

					isSslEnabled = amConfigDb.isUseSslBind();
					instance.setSslEnabled(isSslEnabled);

					base = amConfigDb.getLdapBasedn();

				} else {

					if (logger.isDebugEnabled())
						logger.debug("Processing the "
								+ "LDAP_SYNCHRONIZATION_CONTEXT_SOURCE");

					providerUrl = LdapAuthenticationHelper
							.buildSyncProviderUrl(providerUrl);
					instance.setProviderUrl(providerUrl);

					userDn = ldapConfiguration
							.getLdapSecurityPrincipal();
					password = ldapConfiguration.getLdapSecurityCredentials();
					isSslEnabled = ldapConfiguration.isSSLEnabled();
					instance.setSslEnabled(isSslEnabled);
					isAnonymous = ldapConfiguration.isLdapUseAnonymousBind();
					// Synchronization sets an empty base DN, whereas authentication takes its base
					// DN from AMConfigDB.
					base = "";

				}
				// The Spring URL is set from the built provider URL, which replaces the
				// placeholder set by the constructor.
				instance.setUrl(instance.getProviderUrl());
				instance.setUserDn(userDn);
				instance.setPassword(password);
				instance.setBase(base);

				instance.setAnonymousReadOnly(isAnonymous);
				instance.setAnonymous(isAnonymous);

				int domainIndex = instance.getProviderUrl().lastIndexOf("///");

				if (domainIndex != -1) {
					instance.setServerlessBinding(true);
					String domain = instance.getProviderUrl().substring(
							domainIndex + 3);
					instance.setDomain(domain);
				} else {
					instance.setServerlessBinding(false);
				}

				instance.setPooled(false);

				if (logger.isDebugEnabled())
					logger
							.debug("SuiteLdapContextSourceFactory "
									+ "instance initilization completed");

			} else {

				logger
						.warn("SuiteLdapContextSource: Cannot setup a "
								+ "SuiteLdapContextSource, "
								+ "since there is no LDAP configuration available");

				// Both URLs fall back to the constructor's placeholder, and no credentials or base
				// are set.
				instance.setProviderUrl("EMPTY_LDAP_URL");
				instance.setUrl("EMPTY_LDAP_URL");

			}

			if (logger.isTraceEnabled())
				logger.trace("before instance.afterPropertiesSet");
			// Runs after all the setters, because the Spring source reads these properties when
			// afterPropertiesSet is called.
			instance.afterPropertiesSet();
			if (logger.isTraceEnabled())
				logger.trace("after  instance.afterPropertiesSet");

		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so getInstance still returns the instance in
			// whatever state init reached.
			logger
					.error(
							"SuiteLdapContextSourceFactory."
									+ "SuiteLdapContextSource"
									+ ": Cannot get LDAP "
									+ "authentication provider, cause: ", e);
		}
		if (logger.isTraceEnabled())
			logger.trace("Exiting init method");

	}

}
