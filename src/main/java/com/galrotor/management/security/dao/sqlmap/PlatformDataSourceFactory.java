package com.galrotor.management.security.dao.sqlmap;

import java.util.Map;

import javax.sql.DataSource;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.ibatis.sqlmap.engine.datasource.DataSourceFactory;

/**
 * Data source of the iBatis SQL maps (sqlMap_config.xml of the security API DAOs,
 * DataFilteringSQLMaps.xml of the data filters): the one Hibernate works on (the container's
 * UnicaPlatformDS in the web application, the data source of manager-persistence-StandAlone.xml
 * in the command-line tools and the tests), so that both write into the same database.
 */
public class PlatformDataSourceFactory implements DataSourceFactory
{
    public void initialize(Map map)
    {
    }

    public DataSource getDataSource()
    {
        return ConfigurationManager.getTransactionManager().getDataSource();
    }
}
