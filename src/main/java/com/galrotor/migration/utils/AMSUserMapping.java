package com.galrotor.migration.utils;

import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

/**
 * A class that determines an AM user ID for a given name based on the 
 * migration configuration.  If no ID can be found for a particular name, 
 * the class fails over to the default user ID from the migration configuration.
 */
public class AMSUserMapping {

	private MigConfig migCfg;
	private static MigLogger logger = (MigLogger)MigLogger.getLogger(AMSUserMapping.class);

	public AMSUserMapping(MigConfig migCfg) {
		this.migCfg = migCfg;
	}

	/**
	 * Retrieves an ID for an AudienceManager user name that was passed in.
	 * @param asmUserName the AudienceManager user name
	 * @return an AudienceManager user ID, or a default value if none could be found
	 */
	public long getUserID( String asmUserName) {

		// A value of -1 means the name has no mapped user ID.
		int id = migCfg.getUserIDForName(asmUserName);

		if (id == -1)
		{
			long defaultUserId = migCfg.getDefaultUserID();
			String msg = "User " + asmUserName + " is not a valid AM user.  Using default user ID value " + defaultUserId;
			// Falls back to the default ID with only a warning, so the caller always gets an ID
			// back.
			logger.warn(msg);
			return defaultUserId;
		}

		return id;
	}
}
