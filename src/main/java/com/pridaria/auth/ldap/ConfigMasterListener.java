package com.pridaria.auth.ldap;

import com.galrotor.management.jms.Destination;
import com.galrotor.management.jms.MessageCallbackListener;

import java.util.Map;

import javax.jms.JMSException;

import org.apache.log4j.Logger;

/**
 * ConfigMasterListener is an implementation of the
 * MessageCallbackListener interface. It gets invoked whenever the
 * MessageBroker receives a message that the data propagator sends he
 * messages from config-master on behalf of the UI.
 */
class ConfigMasterListener implements MessageCallbackListener {
    static Logger logger = Logger.getLogger(LDAPSyncScheduler.class.getName());
    
    /**
     * Method invoked when a message is received by the listener object
     * 
     * @param clientID Client ID as defined in the Partition Details   
     * @param senderID Message Broker sender ID
     * @param messageID Unique message string ID
     * @param timestamp Time in milliseconds since time began 
     * @param messageType Type of the message to be sent to Message Broker
     * @param messageVersion Message version number
     * @param extraProperties Extra information pass along with the message
     * @param replyTo Reply string ID     
     */         
    public void receive(String clientID, long senderID, long messageID,
                        long timestamp, String messageType,
                        int messageVersion, 
                        Map extraProperties, Destination replyTo) 
        throws JMSException
    {   
        logger.debug("Recieved config master notification: extraProperties=" +
                    extraProperties);

            if (
                    ((String)extraProperties.get("rootNode")).endsWith("ldapSynchronization")
                    ) {
                try {
                    // reread the LDAP configuration
                    ILDAPConfiguration ldapConfiguration = 
                    LDAPAccess.getInstance().getLdapConfiguration();
                    
                    // restart the LDAPSyncScheduler
                    if ( ldapConfiguration.isSyncEnabled() ) {
                        LDAPSyncScheduler.restart(ldapConfiguration.getSyncInterval());
                    } else {
                        // pause the sync so it will not trigger
                        LDAPSyncScheduler.standby();
                    }
                } catch (Exception e) {
                    logger.error("Scheduler Exception: " + e.getMessage() +
                                "Stack Trace: " + e.getStackTrace());                    
                }
            }
    }
}
