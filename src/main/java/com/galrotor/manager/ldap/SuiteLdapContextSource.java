package com.galrotor.manager.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;

import org.apache.log4j.Logger;
import org.springframework.ldap.AuthenticationException;
import org.springframework.ldap.OperationNotSupportedException;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.authentication.BadCredentialsException;

/**
 * This class is used implement the spring {@link LdapContextSource}<br>
 * The main purpose of this class is to add some support of LDAP server
 * properties to SuiteLDAPContext<br>
 */
public class SuiteLdapContextSource extends LdapContextSource implements
		SuiteLdapContext {

	private static final Logger logger = Logger
			.getLogger(SuiteLdapContextSource.class);

	/**
	 * Default batch size, pushed into every context environment as Context.BATCHSIZE; the factory
	 * never changes it.
	 */
	private int pageSize = PAGE_SIZE;

	private boolean isAnonymous;

	private boolean isSslEnabled;

	private String providerUrl;

	private boolean isServerlessBinding;

	private String domain;

	// used to show whether LDAPContextSource - LDAPAUTHENTICATIONCONTEXTSOURCE or LDAPSYNCHRONIZATIONCONTEXTSOURCE
	private int ldapContextSourceType;

	public boolean isServerlessBinding() {

		return this.isServerlessBinding;
	}

	public String getDomain() {
		return this.domain;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isAnonymous() {
		return this.isAnonymous;
	}

	public boolean isSslEnabled() {
		return this.isSslEnabled;
	}

	public String getProviderUrl() {
		return this.providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public void setSslEnabled(boolean isSslEnabled) {
		this.isSslEnabled = isSslEnabled;
	}

	public void setAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setServerlessBinding(boolean isServerlessBinding) {
		this.isServerlessBinding = isServerlessBinding;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getLdapContextSourceType() {
		return ldapContextSourceType;
	}

	public void setLdapContextSourceType(int ldapContextSourceType) {
		this.ldapContextSourceType = ldapContextSourceType;
	}

	/**
	 * Spring rejects a context source without a url, so a placeholder is set here until init
	 * replaces it or the factory falls back to the same placeholder.
	 */
	public SuiteLdapContextSource() {

		if (logger.isTraceEnabled())
			logger.trace("Entering SuiteLdapContextSource()");
		/*
		 * placeholder url; the real provider url is set later by the factory
		 */
		setUrl("EMPTY_LDAP_URL");
	}

	/**
	 * Every context built by this source passes through here, so these settings replace whatever
	 * the parent put into the environment.
	 */
	public DirContext getDirContextInstance(Hashtable environment) throws NamingException {

		/*
		 * the provider url is set explicitly with the base ldap path appended,
		 * and ssl settings are applied according to the configuration
		 */

		environment.put(Context.BATCHSIZE, String.valueOf(pageSize));

		environment.put(Context.PROVIDER_URL, providerUrl + "/"
				+ this.getBaseLdapPath().toUrl());

		if (isSslEnabled) {
			environment.put(Context.SECURITY_PROTOCOL, "ssl");
			environment.put("java.naming.ldap.factory.socket",
					"com.galrotor.manager.ldap.LdapSocketFactory");
		} else {
			// The keys are removed when ssl is off so that a reused environment table cannot keep
			// an ssl setting from an earlier call.
			environment.remove(Context.SECURITY_PROTOCOL);
			environment.remove("java.naming.ldap.factory.socket");
		}

		return new InitialLdapContext(environment, null);
	}

	/**
	 * Builds a bound context for the given principal and credentials on top of the anonymous
	 * environment.
	 */
	public DirContext getReadWriteContext(String userDn, Object credentials) {

		// A copy is made so that adding the principal and credentials does not change the shared
		// anonymous environment.
		Hashtable env = new Hashtable(getAnonymousEnv());
		env.put(Context.SECURITY_PRINCIPAL, userDn);
		env.put(Context.SECURITY_CREDENTIALS, credentials);

		if (logger.isDebugEnabled())
			logger.debug("Creating context with principal: '" + userDn + "'");

		try {
			return createContext(env);
		} catch (org.springframework.ldap.NamingException e) {

			// Only authentication and not-supported failures become BadCredentialsException; every
			// other naming error is passed up unchanged.
			if (e instanceof AuthenticationException
					|| e instanceof OperationNotSupportedException) {
				/* convert the spring naming exceptions to security exceptions */

				throw new BadCredentialsException(
						"SuiteLdapContextSource: badCredentials", e);

			} else {
				/* any others low level errors like communication exceptions etc */
				throw e;
			}
		}
	}
}
