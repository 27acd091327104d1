package com.galrotor.manager.tools.dao.hibernet;

import com.galrotor.manager.tools.datamodel.USMApplicationConfiguration;

/**
 * Data access for USMApplicationConfiguration rows; save returns a long, and lookups go by a
 * configuration key string.
 */
public interface USMApplicationConfigurationDao {
	/**
	 * persist USMApplicationConfiguration element into db
	 * @param usmAppConfig
	 * @return
	 */
	long save(USMApplicationConfiguration usmAppConfig);
	/**
	 * update USMApplicationConfiguration element into db
	 * @param usmAppConfig
	 */
	public void update(USMApplicationConfiguration usmAppConfig);

	/**
	 * fetch the USMApplicationConfiguration element stored under the given key
	 * @param configurationArgument
	 * @return
	 */
	USMApplicationConfiguration getApplicationConfigurationByKey(String configurationArgument);
}
