/*
 * Builds the configuration master from database connection settings. loadConfigMaster registers
 * DBLink as the database link and starts from that link's property template. It then fills in the
 * connection URL, login, SQL dialect and JDBC driver, taking each from a JVM system property, then
 * from conf/uasm.conf, then from a built-in default. Finally it reads the password through the key
 * and password managers from files next to uasm.conf and hands the finished properties to
 * ConfigMaster under the name "Affinium".
 */
package com.galrotor.management.configuration.local;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.ibatis.DBLink;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.LocalizableException;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.utils.KeyManager;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.SecurityProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class contains static methods to load configuration database properties into
 * configuration master
 * 
 */
public class ConfigMasterLoader {
    
    public static final String JDBC_CONNECTION_URL = "JDBC.ConnectionURL";

    /**
     * Load configuration database properties and create the configuration master from them.
     */
    public static IConfigMaster loadConfigMaster(File managerHomeDir) throws LocalizableException,
            FileNotFoundException, IOException, ConfigurationElementException, AMSRuntimeException, AMSCheckedException {
        // This must run before getDBLink, because the link it sets up supplies the property
        // template used below.
        ConfigurationElement.setDBLink(DBLink.class);

        DBInterface dbLink = ConfigurationElement.getDBLink();

        managerHomeDir.getPath();

        // set it to the default properties
        Properties properties = dbLink.getPropertiesTemplate();

        //resolve for database properties
        File confFile = new File(managerHomeDir,"conf/uasm.conf");
        // Configuration has to be initialised from uasm.conf before its data source getters below
        // are called.
        Configuration.init(confFile.getPath());
        
        String dataSource = System.getProperty("uasm.data_source");
        
        // A null or blank system property falls back to the value in uasm.conf.
        if(dataSource==null || dataSource.trim().length()==0){
            dataSource = Configuration.getDataSource(); 
        }
        
        // A missing or blank value, or "default" in any case with spaces trimmed, gets the
        // built-in URL; for example " Default " trims and lowercases to "default".
        if(dataSource==null || dataSource.trim().length()==0 || "default".equals(dataSource.trim().toLowerCase())){
            dataSource = "jdbc:sqlserver://sqlserverHost:1433;databaseName=databaseName";
        }
        
        properties.put(JDBC_CONNECTION_URL, dataSource);
        
        
        String dataLogin = System.getProperty("uasm.data_source_login");
        
        if(dataLogin==null || dataLogin.trim().length()==0){
            dataLogin = Configuration.getDataSourceLogin(); 
        }
        
        // The login follows the same three-step fallback, and the result is also the user name for
        // the password lookup below.
        if(dataLogin==null || dataLogin.trim().length()==0 || "default".equals(dataLogin.trim().toLowerCase())){
            dataLogin = "sa";
        }
        
        properties.put("JDBC.Username", dataLogin);

        String dataType = System.getProperty("uasm.data_source_type");
        
        if(dataType==null || dataType.trim().length()==0){
            dataType = Configuration.getDataSourceType(); 
        }
        
        // Unlike the other settings, the dialect keeps the literal "default" as its value.
        if(dataType==null || dataType.trim().length()==0){
            dataType = "default";
        }
        

        properties.put("SQL.dialect", dataType);
        
        String jdbcDriver = System.getProperty("uasm.jdbc_driver");
        
        if(jdbcDriver==null || jdbcDriver.trim().length()==0){
            jdbcDriver = Configuration.getJdbcDriver(); 
        }
        
        if(jdbcDriver==null || jdbcDriver.trim().length()==0 || "default".equals(jdbcDriver.trim().toLowerCase())){
            jdbcDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        }
        
        properties.put("JDBC.Driver", jdbcDriver);
        
        String dataPwd = "default";
        try {
            // The security provider is initialised before the key and password managers are
            // created.
            SecurityProvider.getInstance().init();
            File confDir = confFile.getParentFile();
            confFile = new File(confDir,"pfile");
            PasswordManager pm = new PasswordManager(confFile.getPath());
            KeyManager km = new KeyManager();
            confFile = new File(confDir,"kfile");
            // The login must already be resolved here, because the password is looked up for it
            // under "asm_repository" with the key read from kfile.
            dataPwd = pm.getPassword(km.retrieveKey(confFile.getPath()), "asm_repository", dataLogin);
        } catch (Exception oops) {
            // Any failure while reading the key or password is wrapped in a LocalizableException
            // with the message key ConfigurationTool.DefaultPwd.
            throw new LocalizableException("ConfigurationTool.DefaultPwd", oops);
        }
        
        properties.put("JDBC.Password", dataPwd);

        return ConfigMaster.getInstance("Affinium", properties);
    }
}
