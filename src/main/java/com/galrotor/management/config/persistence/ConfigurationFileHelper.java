/*
 * Finds where configuration XML files live. It uses a home directory, given directly or looked up
 * by HomeUtil from an environment variable name, plus a configuration directory that is checked
 * once at construction. All four constructors lead to the File/File constructor. That constructor
 * stores the home directory before verifyConfDir runs, because a null or relative conf directory
 * is resolved against it. getConfigFile then builds file names inside the checked directory.
 */
package com.galrotor.management.config.persistence;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.util.HomeUtil;

import java.io.File;

import org.apache.log4j.Logger;

public class ConfigurationFileHelper {
    
    private static Logger logger = Logger.getLogger(ConfigurationFileHelper.class.getName());
    
    protected static final String CONFIG_FILE_END = "config.xml";
    protected static final String CONFIGURATION_SUBDIR = "conf";
    
    private File homeDir = null;
    private File confDir = null;

    public ConfigurationFileHelper(String homeEnvVar, boolean useDefaultConfSubDir) {
        this(HomeUtil.getHomeDir(homeEnvVar), useDefaultConfSubDir);
    }

    public ConfigurationFileHelper(String homeEnvVar, File confDir) {
        this(HomeUtil.getHomeDir(homeEnvVar), confDir);
    }

    public ConfigurationFileHelper(File homeDir, boolean useDefaultConfSubDir) {
        // With true, the relative "conf" becomes home/conf in verifyConfDir. With false, the null
        // makes the home directory itself the conf directory.
        this(homeDir, useDefaultConfSubDir ? new File(CONFIGURATION_SUBDIR) : null);
    }
    
    public ConfigurationFileHelper(File homeDir, File confDir) {
        // Must be set before verifyConfDir, which reads homeDir to resolve null or relative
        // directories.
        this.homeDir = homeDir;
        this.confDir = verifyConfDir(confDir);
    }

    
    public File getHomeDir() {
        return homeDir;
    }

    public File getConfDir() {
        return confDir;
    }
    
    public File getConfigFile(String configurationName) {
        // if empty configuration name, then this is the plain config.xml file
        String configFileName = (StringUtil.isEmpty(configurationName) ? 
                                 CONFIG_FILE_END : 
                                 configurationName.toLowerCase() + "_" + CONFIG_FILE_END);
        // The name is lowercased and prefixed: "Main" gives main_config.xml inside confDir, while
        // a null or empty name gives config.xml.
        return new File(confDir, configFileName);
    }

    
    /**
     * Returns a directory that exists, or logs a fatal error and throws ConfigurationException, so
     * no helper is built around a missing directory.
     */
    private File verifyConfDir(File confDir) {
        if (confDir == null) {
            confDir = homeDir;
        } else {
            // Absolute paths are kept as given; a relative one such as "conf" is resolved under
            // homeDir.
            if (!confDir.isAbsolute()) {
                confDir = new File(homeDir, confDir.getPath());
            }
        }
        if (!confDir.isDirectory()) {
            // Can not continue here if there are missing config parameters.
            // Therefore rather throw an exception
            String msg = I18nUtility.createMsg(ConfigMsgKeys.confDirMissing,
                    (Object) HomeUtil.getCleanPath(confDir)).toString();
            logger.error(I18nUtility.createMsg(ConfigMsgKeys.fatalConfigurationError,
                    (Object) msg));
            throw new ConfigurationException(msg);
        }
        return confDir;
    }
}
