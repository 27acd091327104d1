/*
 * Authenticates a servlet request by a federated token. validate reads the token, client, user and
 * service provider values from headers or request parameters, and derives a partition name from
 * the service provider id. It then asks an IdP client facade for that partition to assert the
 * token. The principal it returns is the mapped user name from the assertion, or null when no
 * token is sent, the assertion is null or the mapped name is blank. The facade comes from one
 * IdPClientFactory that the constructor builds once from configuration: server URL, certificate
 * issuer, keystore settings for each partition and a logging flag.
 */
package com.galrotor.manager.security;

import com.ibm.ocm.idp.client.IdPClientFacade;
import com.ibm.ocm.idp.client.IdPClientFactory;
import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.model.IdPClientAssertion;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;

import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * The factory field is assigned only in the constructor and afterwards only read by validate, so
 * instances keep no state between requests.
 */
public class FederatedTokenManager extends AbstractFederatedAuthenticationManager {

    private static Logger logger = Logger.getLogger(FederatedTokenManager.class);

    private IdPClientFactory clientFactory               = null;

    /**
     * Constructor
     * @throws IdPClientException
     * @use IdPClientFactory to create IdPClientFacade
     */
    public FederatedTokenManager() throws IdPClientException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating FederatedTokenManager()...");
        }

        // Configuration is read only here, so IdP settings or partitions changed after
        // construction are not seen by this instance. Configuration errors are caught inside, so
        // an exception from this constructor can only come from IdPClientFactory.getInstance.
        clientFactory = getIdPClientFactory();

        if (logger.isDebugEnabled()) {
            logger.debug("Created FederatedTokenManager with IdP client facade.");
        }

    }

    /**
     * @see com.galrotor.manager.security.AbstractFederatedAuthenticationManager#validate(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public String validate(HttpServletRequest request) throws IdPClientException {

        if (logger.isDebugEnabled()) {
            logger.debug("Entering FederatedTokenManager.validate(request) method.");
        }

        // Stays null unless the assertion carries a non-blank mapped user, so a null return covers
        // three outcomes: no token, a null assertion, or a blank mapped name.
        String principal = null;

        // obtain token information - f_* for federated parameters
        String tokenId = request.getHeader("f_tokenId");
        // The header wins over the parameter, which is read only when the header is absent. An
        // empty f_tokenId header is therefore not replaced by a parameter value and ends up
        // treated as no token. The same rule applies to the other three values.
        if(null == tokenId) {
            tokenId = request.getParameter("f_tokenId");
        }

        // A token that is missing, empty or only whitespace skips all IdP work, and the method
        // returns null without needing f_spId.
        if (null != tokenId && tokenId.trim().length() != 0) {
            // Only the first quarter of the token is logged, rounded down: a 10-character token
            // shows 2 characters, and a token shorter than 4 shows none.
            if (logger.isDebugEnabled()) {
                logger.debug("FederatedTokenManager.validate(request): Federated token parameter ["
                        + tokenId.substring(0, (tokenId.length() / 4))
                        + "***] in request.");
            }

            // clientId is not checked for null or blank; whatever is found, including null, is
            // passed to assertIdPToken and doIdPLogout.
            String clientId = request.getHeader("f_clientId");
            if(null == clientId) {
                clientId = request.getParameter("f_clientId");
            }
            if (logger.isDebugEnabled()) {
                logger.debug("FederatedTokenManager.validate(request): Federated client id parameter ["
                        + clientId
                        + "] in request.");
            }

            // An absent user id is passed to the facade as null; the check below only decides
            // whether it is logged.
            String forUserId = request.getHeader("f_userId");
            if(null == forUserId) {
                forUserId = request.getParameter("f_userId");
            }
            if (null != forUserId && forUserId.trim().length() > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("FederatedTokenManager.validate(request): Federated forUser id parameter ["
                            + forUserId
                            + "] in request.");
                }
            }

            String spId = request.getHeader("f_spId");
            if(null == spId) {
                spId = request.getParameter("f_spId");
            }
            if (null != spId && spId.trim().length() > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("FederatedTokenManager.validate(request): Federated service provider id parameter ["
                            + spId
                            + "] in request.");
                }
            }

            // With a token present, a missing or blank f_spId is an error rather than an anonymous
            // result: the method throws IdPClientException instead of returning null.
            if(null != spId && spId.trim().length() != 0) {
                String spPartition = null;
                // The partition is the text after the last underscore: "product_partition1" gives
                // "partition1", and "a_b_c" gives "c". With no underscore spPartition stays null,
                // and a trailing underscore such as "product_" gives an empty string; both lead to
                // the exception below.
                if(spId.contains("_")){
                    spPartition = spId.substring(spId.lastIndexOf("_") + 1);
                }

                if(null != spPartition && spPartition.trim().length() != 0){
                    // The partition name is the same suffix used on the keystore property keys
                    // built in getIdPClientFactory, so "partition1" pairs with
                    // "com.ibm.ocm.idp.client.keystore.path.partition1".
                    IdPClientFacade clientFacade = clientFactory.getIdPClientFacade(spPartition);

                    // validate with IdP server if tokenId is valid
                    IdPClientAssertion assertion = clientFacade.assertIdPToken(clientId, forUserId, spId, tokenId);

                    // The logout runs after the assertion call but before its result is checked.
                    // With a true oneTimeToken attribute it therefore happens whether or not the
                    // assertion came back null, and is skipped only when assertIdPToken throws.
                    if(isAPIOneTimeTokenEnabled(request))
                    {
                        // A failed logout is logged and does not change the result of validation.
                        try {
                            clientFacade.doIdPLogout(clientId, forUserId, spId);
                        } catch (Exception e) {
                            logger.error("Error while deleting token: ",e);
                        }
                    }

                    if(null == assertion) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("FederatedTokenManager.validate(request): Assertion for clientId ["
                                    + clientId
                                    + "], forUserId ["
                                    + forUserId
                                    + "], spId ["
                                    + spId
                                    + "] is NULL.");
                        }
                        return null;
                    } else {
                        // Mapped Username
                        String mappedUser = assertion.getMappedUser();
                        // A mapped user made only of whitespace counts as missing, so the method
                        // returns null even though an assertion was obtained. A non-blank name is
                        // returned as is, without trimming.
                        if (null != mappedUser
                                && mappedUser.trim().length() > 0) {
                            principal = mappedUser;
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("FederatedTokenManager.validate(request): Could not get mapped user name from assertion.");
                            }
                        }

                        if (logger.isDebugEnabled()) {
                            logger.debug("Exiting FederatedTokenManager.validate(request) method, principal is [" + principal + "]");
                        }

                        return principal;
                    }
                } else {
                    throw new IdPClientException("FederatedTokenManager.validate(request): Could not get partition name from federated service provider Id ["
                            + spId
                            + "]. Usage: product_partition1");
                }
            } else {
                throw new IdPClientException("FederatedTokenManager.validate(request): Federated service provider Id [f_spId] is not set in request.");
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("FederatedTokenManager.validate(request): Federated token parameter [f_tokenId] is not set in request.");
        }
        return null;
    }

    /**
     * private method to construct the IdpClientFactory
     * @return
     * @throws IdPClientException
     */
    private IdPClientFactory getIdPClientFactory() throws IdPClientException {

        // Any failure while reading configuration is swallowed and the factory is built from
        // whatever properties were set before it, possibly none. A partition without federated
        // settings (as the partition tool makes one) is skipped, so the others keep theirs.
        Properties idpClientProperties = new Properties();
        try {
            // Get Configuration Properties
            // - idP Server URL
            ConfigurationElement idpServerURLProperty = ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|federatedAuthentication|idpServerURL");
            // The cast assumes the element is a StringProperty. If the URL element is missing, the
            // resulting exception means the factory gets an empty property set.
            String idpServerURL = ((StringProperty) idpServerURLProperty).getValue();
            idpClientProperties.put("com.ibm.ocm.idp.server.url", idpServerURL);
            if (logger.isDebugEnabled()) {
                logger.debug("FederatedTokenManager: IdP server URL is [" + idpServerURL + "]");
            }
            // - client certificate issuer
            ConfigurationElement certificateIssuerProperty = ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|federatedAuthentication|clientCertificateIssuer");
            String certificateIssuer = ((StringProperty) certificateIssuerProperty).getValue();
            idpClientProperties.put("com.ibm.ocm.idp.client.certificate.issuer", certificateIssuer);
            if (logger.isDebugEnabled()) {
                logger.debug("FederatedTokenManager: Client certificate issuer is [" + certificateIssuer + "]");
            }

            // - Service Provider Partition keystore properties  partition1, partition2, etc
            Set<String> partitions = AbstractSuiteSecurityManager.getInstance().getAvailablePartitionNames();
            for (String partition : partitions) {
                if (null == ConfigurationManager.getInstance().getElementByPath(
                        "Affinium|suite|security|federatedAuthentication|partitions|" + partition)) {
                    continue;
                }
                // keystore Path
                String conf_keystorePath = "Affinium|suite|security|federatedAuthentication|partitions|" + partition + "|" + "clientKeystorePath";
                // For a partition present in configuration, a missing clientKeystorePath,
                // clientKeystorePasskey or clientKeystoreAlias element throws and ends the loop,
                // so later partitions and the log flag are left out as well.
                ConfigurationElement keyStorePathProperty = ConfigurationManager.getInstance().getElementByPath(conf_keystorePath);
                String keyStorePath = ((StringProperty) keyStorePathProperty).getValue();
                idpClientProperties.put("com.ibm.ocm.idp.client.keystore.path." + partition, keyStorePath);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "FederatedTokenManager: Keystore path is ["
                            + keyStorePath
                            + "] defined at configuration ["
                            + conf_keystorePath
                            + "]");
                }
                // keystore passkey
                String conf_keystorePasskey = "Affinium|suite|security|federatedAuthentication|partitions|" + partition + "|" + "clientKeystorePasskey";
                ConfigurationElement keyStorePasskeyProperty = ConfigurationManager.getInstance().getElementByPath(conf_keystorePasskey);
                String keyStorePasskey = ((StringProperty) keyStorePasskeyProperty).getValue();
                idpClientProperties.put("com.ibm.ocm.idp.client.keystore.passkey." + partition, keyStorePasskey);
                // The passkey value is never written to the log; only its configuration path is
                // shown.
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "FederatedTokenManager: Keystore passkey is ["
                            + "********"
                            + "] defined at configuration ["
                            + conf_keystorePasskey
                            + "]");
                }
                // keystore alias
                String conf_keystoreAlias = "Affinium|suite|security|federatedAuthentication|partitions|" + partition + "|" + "clientKeystoreAlias";
                ConfigurationElement keyStoreAliasProperty = ConfigurationManager.getInstance().getElementByPath(conf_keystoreAlias);
                String keyStoreAlias = ((StringProperty) keyStoreAliasProperty).getValue();
                idpClientProperties.put("com.ibm.ocm.idp.client.keystore.alias." + partition, keyStoreAlias);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "FederatedTokenManager: Keystore alias is ["
                            + keyStoreAlias
                            + "] defined at configuration ["
                            + conf_keystoreAlias
                            + "]");
                }
            }

            // - log property
            if (logger.isDebugEnabled()) {
                // The IdP client logging flag mirrors this class's debug level at the moment the
                // factory is built; changing the level later does not update it.
                idpClientProperties.put("com.ibm.ocm.idp.client.log.enable", "true");
            } else {
                idpClientProperties.put("com.ibm.ocm.idp.client.log.enable", "false");
            }
        } catch (Exception e) {
            // The message is logged only at debug level, so at higher levels a configuration
            // failure leaves no trace in this class's log.
            if (logger.isDebugEnabled()) {
                logger.debug("FederatedTokenManager.getIdPClientFactory(request): " + e.getMessage());
            }
        }

        // The properties are handed to getInstance even when empty or partial, so configuration
        // gaps surface, if at all, only when a facade is requested or used.
        return IdPClientFactory.getInstance(idpClientProperties);
    }

    private boolean isAPIOneTimeTokenEnabled(HttpServletRequest request) {

        boolean oneTimeToken = false;
        try {
            // Any attribute object is read through its toString: Boolean.TRUE, or the string
            // "true" in any letter case, enables one-time tokens. Other values, such as "yes" or
            // "1", give false.
            if (null != request.getAttribute("oneTimeToken")
                    && Boolean.parseBoolean(request.getAttribute("oneTimeToken").toString())) {
                oneTimeToken = true;
            }
        } catch (Exception e) {
            logger.error("FederatedTokenManager.isAPIOneTimeTokenEnabled(HttpServletRequest): ",e);
        }
        return oneTimeToken;
    }
}
