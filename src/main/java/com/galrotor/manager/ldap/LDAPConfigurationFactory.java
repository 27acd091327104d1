package com.galrotor.manager.ldap;

import org.apache.log4j.Logger;

/**
 * Gives the LDAP configuration. In the Platform the LDAP settings are kept in the configuration
 * database, so every type is served by the {@link LDAPConfigurationMaster} bean.
 */
public class LDAPConfigurationFactory {

	private static final Logger logger = Logger.getLogger(LDAPConfigurationFactory.class);

	private static final LDAPConfigurationFactory instance = new LDAPConfigurationFactory();

	private LDAPConfigurationFactory() {
	}

	public static LDAPConfigurationFactory getInstance() {
		return instance;
	}

	/**
	 * @param ldapType	the configuration type (every type gives the same configuration)
	 * @return the LDAP configuration, or null when the LDAPConfigurationMaster bean is not available
	 */
	public ILDAPConfiguration create(int ldapType) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering create(" + ldapType + ")...");
		}
		return LDAPConfigurationMaster.getInstance();
	}
}
