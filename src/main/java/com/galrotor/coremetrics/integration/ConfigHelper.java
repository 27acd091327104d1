/*
 * Reads CM integration settings from the configuration manager by pipe-separated element paths
 * under a root built from the application enum. The per-partition credential holder and datasource
 * names select a database access record through the security manager; its login becomes the client
 * id and its decrypted password the shared secret. Other methods read the clock skew, the
 * analytics server URL and the enable switch, each falling back to a default when the property is
 * absent. One shared instance is exposed through getInstance.
 */
package com.galrotor.coremetrics.integration;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import org.apache.log4j.Logger;

public class ConfigHelper {

    /**
     * Looks up the user's partition, reads both credential properties under
     * integration|partitions|<partition>, and returns the access record's login. With partition p1
     * the holder path ends in partitions|p1| followed by the holder property name. Returns null
     * when either property value is null, no access record exists, or the login is null.
     */
    public String getClientId(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
        String clientId = null;

        String partitionName = user.getUserPartitionName();

        StringProperty credHolderUsernameProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_PATH_PREFIX + PARTITION_CONTAINER_NODE + "|" + partitionName + "|" + CRED_HOLDER_PROP_NAME);
        String credHolder = credHolderUsernameProperty.getString_value();

        StringProperty credDatasourceProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_PATH_PREFIX + PARTITION_CONTAINER_NODE + "|" + partitionName + "|" + CRED_DS_PROP_NAME);
        String credDatasource = credDatasourceProperty.getString_value();

        if (credHolder != null && credDatasource != null) {
            USMDBAccess cmAccess = BaseSecurityManager.getInstance().getDbAccess(credHolder, credDatasource);
            if (cmAccess != null) {
                clientId = cmAccess.getDbLogin();
                if (clientId != null) {
                    Long clientIdNum = null;
                    // The parse only picks the log level: a numeric login such as 1234 is logged
                    // at info, a value like abc at warn, and either way the string itself is
                    // returned.
                    try {
                        clientIdNum = Long.parseLong(clientId);
                    }
                    catch (NumberFormatException nfe) {
                        // non-numeric client ids are still used
                    }
                    if (clientIdNum != null) {
                        LOG.info("Using CM Client Id - [" + clientIdNum + "]");
                    }
                    else {
                        LOG.warn("Using non-numeric CM client Id - [" + clientId + "]");
                    }
                }
            }
        }

        return clientId;
    }

    /**
     * Reads integration|clockSkewAdjustment and converts it to a whole number with
     * Double.longValue, which truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; a
     * missing property or value gives 0.
     */
    public long getClockSkew() throws AMSCheckedException, ConfigurationElementException {
        // pick this up from config
        Long skewAdj = 0L;
        NumericProperty clockSkewProperty = (NumericProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_PATH_PREFIX + CLOCK_SKEW_ADJ_PROP_NAME);
        if (clockSkewProperty != null) {
            Double d = clockSkewProperty.getNumeric_value();
            if (d != null) {
                skewAdj = d.longValue();
            }
        }

        return skewAdj;
    }

    /**
     * Follows the same partition and credential lookup as getClientId but returns the access
     * record's decrypted password. The encrypted value is only checked to write an info log; a
     * failed decryption is logged and the method returns null.
     */
    public String getSharedSecret(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
        String sharedSecret = null;

        String partitionName = user.getUserPartitionName();

        StringProperty credHolderUsernameProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_PATH_PREFIX + PARTITION_CONTAINER_NODE + "|" + partitionName + "|" + CRED_HOLDER_PROP_NAME);
        String credHolder = credHolderUsernameProperty.getString_value();

        StringProperty credDatasourceProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_PATH_PREFIX + PARTITION_CONTAINER_NODE + "|" + partitionName + "|" + CRED_DS_PROP_NAME);
        String credDatasource = credDatasourceProperty.getString_value();

        if (credHolder != null && credDatasource != null) {
            USMDBAccess cmAccess = BaseSecurityManager.getInstance().getDbAccess(credHolder, credDatasource);
            if (cmAccess != null) {
                String sharedSecretEnc = cmAccess.getDbPassword();
                if (sharedSecretEnc != null) {
                    LOG.info("Using CM Salt - encrypted value found");
                }

                try {
                    sharedSecret = cmAccess.getDecryptedDbPassword();
                }
                catch (Exception ex) {
                    LOG.error("Unable to decrypt the CM Salt value.", ex);
                }
            }
        }

        return sharedSecret;
    }

    public String getAnalyticsServerURL() throws AMSCheckedException, ConfigurationElementException {
        // get the analyticsServerUrl
        StringProperty cmAnalyticsServerURLProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_ANALYTICS_SERVER_URL_PATH);
        String cmAnalyticsServerURL = null;
        if (cmAnalyticsServerURLProperty != null) {
            cmAnalyticsServerURL = cmAnalyticsServerURLProperty.getString_value();
        }

        return cmAnalyticsServerURL;
    }

    /**
     * Only a selected value equal to TRUE in any letter case enables the integration, so true or
     * True give true while yes, an empty value, no selection or a missing property give false.
     */
    public boolean isIntegrationEnabled() throws AMSCheckedException, ConfigurationElementException {
        // get the enableCoremetrics switch
        RadioProperty cmIntegrationEnabledProperty = (RadioProperty) ConfigurationManager.getInstance().getElementByPath(COREMETRICS_INTEGRATION_ENABLED_PATH);
        boolean cmIntegrationEnabled = false;
        if (cmIntegrationEnabledProperty != null && cmIntegrationEnabledProperty.getSelectedValue() != null) {
            cmIntegrationEnabled = "TRUE".equalsIgnoreCase(cmIntegrationEnabledProperty.getSelectedValue());
        }

        return cmIntegrationEnabled;
    }


    /**
     * Returns the one instance created when the class is initialized; the private constructor
     * keeps other code from making more.
     */
    public static ConfigHelper getInstance() {
        return me;
    }

    private ConfigHelper() {
    }


    private static final Logger LOG = Logger.getLogger(ConfigHelper.class);
    private static ConfigHelper me = new ConfigHelper();

    /**
     * These are not compile-time constants because the root calls getAppName, so they are
     * initialized in textual order and the root must stay declared before the paths built from it.
     */
    public static final String COREMETRICS_CONFIGURATION_ROOT = "Affinium|" + ApplicationEnum.Coremetrics.getAppName();
    private static final String COREMETRICS_INTEGRATION_ENABLED_PATH = COREMETRICS_CONFIGURATION_ROOT + "|" + "enableCoremetrics";
    private static final String COREMETRICS_INTEGRATION_PATH_PREFIX = COREMETRICS_CONFIGURATION_ROOT + "|" + "integration" + "|";
    private static final String COREMETRICS_ANALYTICS_SERVER_URL_PATH = COREMETRICS_CONFIGURATION_ROOT + "|" + "navigation" + "|" + "cmAnalyticsServerURL";
    private static final String PARTITION_CONTAINER_NODE = "partitions";
    private static final String CLOCK_SKEW_ADJ_PROP_NAME = "clockSkewAdjustment";
    private static final String CRED_HOLDER_PROP_NAME = "CoremetricsCredentialHolder";
    private static final String CRED_DS_PROP_NAME = "CoremetricsCredentialDatasource";
}
