package com.galrotor.manager.tools.dao.hibernet;

import com.galrotor.manager.tools.datamodel.USMApplicationConfiguration;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Hibernate access to the stored settings of the count and license services, looked up by key.
 */
public class USMApplicationConfigurationDaoImpl extends HibernateDaoSupport implements USMApplicationConfigurationDao {

	@Override
	public long save(USMApplicationConfiguration usmAppConfig) {
		return ((Long) getHibernateTemplate().save(usmAppConfig));
	}

	@Override
	public void update(USMApplicationConfiguration usmAppConfig) {
		getHibernateTemplate().update(usmAppConfig);
	}

	/**
	 * @return the setting stored under the key, or null when there is none (the first one if
	 *         several share the key)
	 */
	@Override
	public USMApplicationConfiguration getApplicationConfigurationByKey(String configurationArgument) {
		List<?> list = getHibernateTemplate().find(
				"from USMApplicationConfiguration c where c.configurationArgument = ?0", configurationArgument);
		return list.isEmpty() ? null : (USMApplicationConfiguration) list.get(0);
	}
}
