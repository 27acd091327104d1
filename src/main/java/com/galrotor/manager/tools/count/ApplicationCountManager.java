package com.galrotor.manager.tools.count;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Connection of this platform to the license server, which acquires and releases entitlement
 * counts, lists the entitlements and the clients connected to the license device.
 *
 * The license server cannot be reached from this build: this stand-in refuses every request to
 * it with CountException.ERROR_CODE.UNABLE_TO_CONNECT, so no entitlement, license type or count
 * is ever granted through it. Only getServerDetails, which reads this platform's own settings, and
 * clearSession work.
 */
public class ApplicationCountManager {

    private static Logger logger = Logger.getLogger(ApplicationCountManager.class);

    private static final String COUNT_BUNDLE = "resourcebundles/com/galrotor/manager/tools/count/count";

    private static final ApplicationCountManager instance = new ApplicationCountManager();

    private ApplicationCountManager() {
    }

    public static ApplicationCountManager getInstance() {
        return instance;
    }

    /**
     * @return the license server settings of this platform (server URL and user, proxy, stored
     *         license details and master platform URL)
     */
    public Properties getServerDetails() {
        return LicenseManager.getInstance().getServerDetails();
    }

    /**
     * Drops the session held with the license server; there never is one.
     */
    public void clearSession() {
        logger.debug("No license server session to clear");
    }

    /**
     * Stores the given entitlements as the license details of this platform (an empty list clears
     * them).
     */
    public void saveCounts(List<ProductDetails> products) {
        try {
            CountSyncService.getInstance().saveLicenseDetails(products);
        } catch (Exception e) {
            logger.error("Unable to store the license details", e);
        }
    }

    public List<String> getConnectedClients(String deviceId) throws CountException {
        throw refused("list the clients connected to the license device");
    }

    public List<ProductDetails> getAllProducts(boolean refresh) throws CountException {
        throw refused("list the entitlements");
    }

    /**
     * @return the type of the license the server holds for this platform
     */
    public String getLicenseType() throws CountException {
        throw refused("read the license type");
    }

    public void acquireProductLicense(ProductDetails.PRODUCTS product, long count, Date expiry, String featureName)
            throws CountException {
        throw refused("acquire " + count + " of " + (featureName != null ? featureName : product.getName()));
    }

    public void acquireProductLicense(String featureName, long count, Date expiry) throws CountException {
        throw refused("acquire " + count + " of " + featureName);
    }

    public void releaseProductLicense(ProductDetails.PRODUCTS product, boolean all) throws CountException {
        throw refused("release " + product.getName());
    }

    public void releaseProductLicense(String featureName, boolean all) throws CountException {
        throw refused("release " + featureName);
    }

    private CountException refused(String request) {
        if (logger.isDebugEnabled()) {
            logger.debug("Refused the request to " + request + ": no license server can be reached");
        }
        String message;
        try {
            message = I18nUtility.createMsg("count.error.unableToConnect", null, COUNT_BUNDLE);
        } catch (RuntimeException e) {
            // no message bundle (or no platform configuration to pick its locale) here
            message = "Unable to connect to the license server";
        }
        return new CountException(CountException.ERROR_CODE.UNABLE_TO_CONNECT, message);
    }
}
