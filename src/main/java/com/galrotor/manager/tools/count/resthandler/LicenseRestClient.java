package com.galrotor.manager.tools.count.resthandler;

import org.apache.log4j.Logger;

/**
 * REST client of the license service, through which a platform that counts for a master platform
 * hands its license counts on.
 *
 * The license service cannot be reached from this build: this stand-in refuses every request, so
 * no count is ever taken as accepted (and the queued counts stay where they are).
 */
public class LicenseRestClient {

	private static Logger logger = Logger.getLogger(LicenseRestClient.class);

	/**
	 * Asks the license service of the master platform to add counts of a feature.
	 *
	 * @return whether the counts were accepted; always false, the request is refused
	 */
	public boolean incrementLicenseCountOnMasterPlatfrom(String featureName, String counts, String platformUrl,
			String partition) {
		logger.error("License service refused the count of " + counts + " for " + featureName + " (partition '"
				+ partition + "') sent to " + platformUrl + ": no license service can be reached");
		return false;
	}
}
