package com.galrotor.manager.tools.helper;

import com.galrotor.manager.tools.count.ApplicationCountManager;
import com.galrotor.manager.tools.count.CountException;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * License helpers of the count services.
 */
public class LicenseUtility {

    private static Logger logger = Logger.getLogger(LicenseUtility.class);

    /**
     * License type the license server gives for a non-production license.
     */
    private static final String NON_PROD_LICENSE_TYPE = "NON_PROD";

    /**
     * Whether the license of this platform is a non-production one, under which counts are not
     * enforced. This follows only from the license details the license server gives for this
     * platform; nothing else (no setting, property or date) turns it on, and while the license
     * server cannot be asked it is off.
     */
    public static boolean isNonProdModeEnabled() {
        try {
            return NON_PROD_LICENSE_TYPE.equalsIgnoreCase(ApplicationCountManager.getInstance().getLicenseType());
        } catch (CountException e) {
            if (logger.isTraceEnabled()) {
                logger.trace("License type not available, counts are enforced: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * @return the given time at midnight (start of its day), or null for null
     */
    public static Date roundTimeToMidNight(Date date) {
        return Utility.roundTimeToMidNight(date);
    }
}
