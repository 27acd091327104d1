package com.galrotor.manager.personalization;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;

import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * @description : Static methods to handle (get/set) commonly required personalization attributes
 * 					that are relevant to for the entire platform.
 */
public final class PlatformPersonalizationUtils {
	
	/**  * Constant to identify Timezone as the attribute to be personalized. */
	public static final String TIMEZONE_OBJECT_TYPE = "Timezone";
	
	/**  * Constant to identify the Recent Menu items as the attribute to be personalized. */
	public static final String RECENT_MENU_OBJECT_TYPE = "RecentMenu";

	/**  * Constant to identify the Audit Report Parameters List object as the attribute to be personalized. */
	public static final String AUDIT_REPORT_PARAM_OBJECT_TYPE = "AuditReportParameters";
	
	/**  * Constant to identify the Alert obj read status list as the attribute to be personalized. */
	public static final String ALERT_PARAM_OBJECT_TYPE = "Alert";
	
	/**  * Application under which the platform level attributes are personalized. */
	private static final ApplicationEnum MANAGER = ApplicationEnum.Manager;
	
	/**  * Shared Personalization Manager instance */
	private static final PersonalizationManager persManager = PersonalizationManager.getInstance();
	
	/** Logger instance */
	private static Logger logger = Logger.getLogger(PlatformPersonalizationUtils.class);
	
	/**
	 * Method to get the Time Zone personalized for the user.
	 * If no personalized value is found in DB by the userid, this method returns the default TZ value of the system.
	 * @return personalizedTimeZoneInDB
	 */
	public static String getTimeZoneForUser(long userId)
		throws DbAccessException
	{
		// The timezone read is keyed to the Manager application with object id 0, so every user
		// has at most one timezone row.
		logger.trace("Entering PlatformPersonalizationUtils.getTimeZoneForUser(" + userId + ")...");

		String timezone = persManager.getPersonlization(MANAGER, userId, TIMEZONE_OBJECT_TYPE, 0);
		logger.debug("Found TimeZone: " + timezone);
		if (timezone != null)
		{
			return timezone;
		}
		else
		{
			// A missing row falls back to the JVM default zone id, so callers never get null here.
			logger.debug("Found TimeZone NULL. Returning Default TimeZone as: " + TimeZone.getDefault().getID());
			return TimeZone.getDefault().getID();
		}
	}

	
	/**
	 * Method to get the Recent Menu Items personalized for the user.
	 * If no personalized value is found in DB by the userid, this method returns an empty string.
	 * @return personalizedRecentMenuInDB
	 */
	public static String getRecentMenuForUser(long userId)
		throws DbAccessException
	{
		logger.trace("Entering PlatformPersonalizationUtils.getRecentMenuForUser(" + userId + ")...");

		// Same key shape as the timezone read: Manager application, this object type, object id 0.
		String recentMenu = persManager.getPersonlization(MANAGER, userId, RECENT_MENU_OBJECT_TYPE, 0);
		logger.debug("Found Recent Menu: " + recentMenu);
		if (recentMenu != null)
		{
			return recentMenu;
		}
		else
		{
			// No stored menu yields an empty string rather than null.
			return "";
		}
	}


	/**
	 * Method to set the Recent Menu Items personalized for the user.
	 */
	public static void setRecentMenuForUser(long userId, String recentMenu) 
		throws DbAccessException
	{
		logger.trace("Entering PlatformPersonalizationUtils.setRecentMenuForUser(" + userId + "," + recentMenu + " )...");
		// This is the same singleton held in persManager; the other setters use the field
		// directly.
		PersonalizationManager pm = PersonalizationManager.getInstance();
		// If editpeersonalization return false, the RecentMenu object type does not exist in DB, so we have to insert first.
		if (pm.editPersonalization(MANAGER, userId, RECENT_MENU_OBJECT_TYPE, recentMenu, 0L) == false)
		{
			// Insert only runs when the update reports no existing row, so repeated calls update
			// one row instead of adding duplicates.
			pm.personalize(MANAGER, userId, RECENT_MENU_OBJECT_TYPE, recentMenu, 0L);
		}
	}


	/**
	 * Method to set the AuditReportParameters personalized for the user.
	 */
	public static void setAuditReportParameters(Long userId, String reportParamData) 
		throws DbAccessException
	{
		logger.trace("Entering PlatformPersonalizationUtils.setAuditReportParameters(" + userId + "," + reportParamData + " )...");
		// If editpeersonalization return false, the AuditReportParameters object type does not exist in DB, so we have to insert first.
		if (persManager.editPersonalization(MANAGER, userId, AUDIT_REPORT_PARAM_OBJECT_TYPE, reportParamData, 0L) == false)
		{
			// Update-then-insert, as for the recent menu; two concurrent first writes could both
			// reach this insert.
			persManager.personalize(MANAGER, userId, AUDIT_REPORT_PARAM_OBJECT_TYPE, reportParamData, 0L);
		}
	}


	/**
	 * Method to get the Audit Report Parameters Items personalized for the user.
	 */
	public static String getAuditReportParameters(Long userID) 
		throws DbAccessException
	{
		logger.trace("Entering PlatformPersonalizationUtils.getAuditReportParameters(" + userID + " )...");
		// Unlike the timezone and menu getters, this returns null when nothing is stored.
		return persManager.getPersonlization(MANAGER, userID, AUDIT_REPORT_PARAM_OBJECT_TYPE, 0);
	}

	
	/**
	 * Method to set the alert read state and filter parameters to be personalized for the user.
	 */
	public static void setAlertReadData(Long userId, String alertReadData) 
		throws DbAccessException
	{
		// The trace text names setAuditReportParameters although this method stores alert data.
		logger.trace("Entering PlatformPersonalizationUtils.setAuditReportParameters(" + userId + "," + alertReadData + " )...");
		// If editpeersonalization return false, the Alert object type does not exist in DB, so we have to insert first.
		if (persManager.editPersonalization(MANAGER, userId, ALERT_PARAM_OBJECT_TYPE, alertReadData, 0L) == false)
		{
			// Insert only when the update found no existing Alert row for this user.
			persManager.personalize(MANAGER, userId, ALERT_PARAM_OBJECT_TYPE, alertReadData, 0L);
		}
	}
	
	/**
	 * Method to get the alert read state and filter parameters to be personalized for the user.
	 */
	public static String getAlertReadData(Long userID) 
		throws DbAccessException
	{
		logger.trace("Entering PlatformPersonalizationUtils.getAlertReadData(" + userID + " )...");
		// Returns null when the user has no stored alert data.
		return persManager.getPersonlization(MANAGER, userID, ALERT_PARAM_OBJECT_TYPE, 0);
	}

}
