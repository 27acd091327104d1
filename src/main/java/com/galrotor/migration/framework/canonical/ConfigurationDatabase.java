/*
 * Connects to a configuration store. It selects the DBLink implementation, fills that link's JDBC
 * properties template with the given connection settings, and obtains a ConfigMaster instance for
 * those properties, which getMaster then hands out.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.ibatis.DBLink;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DbAccessException;

import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigurationDatabase {
	private static Logger logger = Logger.getLogger(ConfigurationDatabase.class);
	private DBInterface _dbLink = null;

    	private ConfigMaster _master = null;
	
	public ConfigurationDatabase(String url, String driver, String user, String pwd) throws ConfigurationElementException, DbAccessException, AMSCheckedException {
            // The password is masked in the trace message.
            logger.trace("Entering ConfigurationDatabase(" + url + ", " + driver + ", " + user + ", ********)...");
            // The link class is set through a static call on ConfigurationElement and then read
            // back from it, so these two calls must stay in this order.
            ConfigurationElement.setDBLink(DBLink.class);
            this._dbLink = ConfigurationElement.getDBLink();
	
            // The template comes from the link, so the five settings below are layered over its
            // defaults under the link's expected key names.
            Properties props = this._dbLink.getPropertiesTemplate();
            props.put("JDBC.ConnectionURL", url);
            props.put("JDBC.Driver", driver);
            props.put("JDBC.Username", user);
            props.put("JDBC.Password", pwd);
            props.put("SQL.dialect", "default");
            // Each failure type is logged and then rethrown unchanged, so the caller still
            // receives the specific exception.
            try {
                this._master = ConfigMaster.getInstance("Affinium", props);
            } catch (ConfigurationElementException cee) {
                logger.error("Can't connect to database");
                logger.error(cee);
                throw cee;
            } catch (DbAccessException dae) {
                logger.error("Can't connect to database");
                logger.error(dae);
                throw dae;
            } catch (AMSCheckedException ace) {
                logger.error("Can't connect to database");
                logger.error(ace);
                throw ace;
            }
	}
	
    	public ConfigMaster getMaster() {
            logger.trace("Entering ConfigurationDatabase.getMaster()...");
            return this._master;
    	}
    	
    	public void addElement(ConfigurationElement element) throws DbAccessException, AMSCheckedException {
    		boolean okay = false;
    		try {
    			this._dbLink.startTransaction();
    			
    			
    		} finally {
    			if (!okay) {
    				this._dbLink.rollbackTransaction();
    			}
    		}
    	}
}
