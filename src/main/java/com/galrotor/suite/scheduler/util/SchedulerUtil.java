/*
 * Builds the helper values the scheduler pages and services need. At class load a static block
 * reads configuration and stores link prefixes in static fields, which getUrlForObjectType,
 * getEditURLForProduct and getListingPageURLForProduct later read; any init that finds no
 * configuration, or fails, leaves its field null. The remaining methods need no set-up call: they
 * build Quartz cron strings from recurrence choices, format fire times, compare old and new
 * schedule values, return the timezone list, and check script paths or API URLs against allow-list
 * files. The timezone list is read once and cached, while the allow-list files are read again on
 * every check.
 */
package com.galrotor.suite.scheduler.util;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.CronExpression;
import org.springframework.util.Assert;

/**
 * A utility class which provides some utility services to the scheduler
 * services
 */
public class SchedulerUtil {

	private static Logger LOG = Logger.getLogger(SchedulerUtil.class.getName());

	/**
	 * Classpath resource read by getTimeZones, one timezone id per line, decoded as UTF-8.
	 */
	private static String TIMEZONES_RESOURCE = "/com/galrotor/suite/scheduler/supportedTimezones.txt";

	/**
	 * Lazily filled cache shared by getTimeZones and getFilteredPreferenceTimeZones; null until
	 * the first successful read, and set back to null if a read fails so the next call tries
	 * again.
	 */
	private static Vector<String> timeZones = null;

	/**
	 * Bundle name passed to every I18nUtility.createMsg lookup below.
	 */
	private static final String BUNDLE_NAME = "resourcebundles.schedulerUI";

	/**
	 * Link prefixes computed once by the static block; each stays null when its configuration is
	 * missing or cannot be read, and the getters below check or return them as they are.
	 */
	private static String campaignFlowchartUrl = null;
	private static String emessageMailingUrl = null;
	private static String optimizeUrl = null;
	/**
	 * Edit-page prefixes; getEditURLForProduct appends a task id to the chosen one.
	 */
	private static String campaignEditPageUrl;
	private static String optimizeEditPageUrl;
	private static String amEditPageUrl;
	/**
	 * Listing-page URLs, returned whole by getListingPageURLForProduct with nothing appended.
	 */
	private static String campaignListingPageUrl;
	private static String optimizeListingPageUrl;
	private static String emessageListingPageUrl;
	private static String planListingPageUrl;
	static {
		initFlowchartLinkForPost();
		initOptimizeLink();
		initEMessageMailingLink();
		initCampaignEditLink();
		initOptimizeEditLink();
		initAMEditLink();
		initCampaignListingPage();
		initOptimizeListingPage();
		initEmessageListingPage();
		initPlanListingPage();
	}

	/**
	 * Public keys for callers; PAYLOAD is also the query parameter name that getUrlForObjectType
	 * appends to mailing links.
	 */
	public static final String REQUEST_SOURCE = "REQUEST_SOURCE";
	public static final String PLATFORM_SCHEDULER = "PLATFORM_SCHEDULER";
	public static final String PAYLOAD = "payload";
	@SuppressWarnings("javadoc")
	public enum REPEAT {
		FIRST, SECOND, THIRD, FOURTH, FIFTH, LAST
	}

	private static void initAMEditLink() {

		// Needs both the product base URL and the edit-page property; when either is absent the
		// field is set to null and the method returns early.
		try {
			String amServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.AttributionModeler.getAppName());
			if (StringUtils.isEmpty(amServerUrl)) {
				SchedulerUtil.amEditPageUrl = null;
				LOG.debug("AM serverURL not found. Edit link for AM schedules would not be rendered. ");
				return;
			}
			Property amSchedulerEditUrl = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|AttributionModeler|navigation|schedulerEditPageURI");
			if (amSchedulerEditUrl == null) {
				SchedulerUtil.amEditPageUrl = null;
				LOG.debug("AM serverURL not found. Edit link for AM schedules would not be rendered. ");
				return;
			}

			// The base URL and property value are joined with a "/", so a base "B" and a value
			// "edit.do?id=" give "B/edit.do?id=", to which getEditURLForProduct later appends the
			// task id.
			SchedulerUtil.amEditPageUrl = amServerUrl + "/" + amSchedulerEditUrl.getValue();
			LOG.debug(" Computed AM URL = " + SchedulerUtil.amEditPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init AM edit link. ", e);
			SchedulerUtil.amEditPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init AM edit link. ", e);
			SchedulerUtil.amEditPageUrl = null;
		}
	}

	private static void initOptimizeEditLink() {

		// Same two-step lookup as the other edit link, but it uses the base URL of the application
		// that also serves the flowchart edit page.
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.optimizeEditPageUrl = null;
				LOG.debug("Campaign Server URL not found. Edit link for Optimize would not be rendered. ");
				return;
			}

			Property optimizeSchedulerEditUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|optimizeSchedulerEditPageURI");
			if (optimizeSchedulerEditUrlProperty == null) {
				SchedulerUtil.optimizeEditPageUrl = null;
				LOG.debug("optimizeSchedulerEditPageURI Property not found. Edit link for Optimize would not be rendered. ");
				return;
			}
			// Joined with "/"; getEditURLForProduct appends the task id when the object type is
			// "optimize".
			SchedulerUtil.optimizeEditPageUrl = campaignServerUrl + "/" + optimizeSchedulerEditUrlProperty.getValue();
			LOG.debug(" Computed Optimize edit page URL = " + SchedulerUtil.optimizeEditPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init optimize edit link. ", e);
			SchedulerUtil.optimizeEditPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init optimize edit link. ", e);
			SchedulerUtil.optimizeEditPageUrl = null;
		}
	}

	private static void initCampaignEditLink() {
		// The flowchart edit link comes from the same base URL as the optimize edit link, with a
		// different navigation property.
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.campaignEditPageUrl = null;
				LOG.debug("Campaign Server URL not found. Edit link for Campaign would not be rendered. ");
				return;
			}
			Property campaignSchedulerEditUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|schedulerEditPageURI");
			if (campaignSchedulerEditUrlProperty == null) {
				SchedulerUtil.campaignEditPageUrl = null;
				LOG.debug("Campaign Scheduler URL not found. Edit link for Campaign would not be rendered. ");
				return;
			}
			SchedulerUtil.campaignEditPageUrl = campaignServerUrl + "/" + campaignSchedulerEditUrlProperty.getValue();
			LOG.debug("Campaign Scheduler Edit URL : " + SchedulerUtil.campaignEditPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init flowchart link. ", e);
			SchedulerUtil.campaignEditPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init flowchart link. ", e);
			SchedulerUtil.campaignEditPageUrl = null;
		}
	}

	private static void initCampaignListingPage() {
		// Listing-page links read their URI from the main-menu navigation tree rather than from
		// the product's own navigation section.
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.campaignListingPageUrl = null;
				LOG.debug("Campaign Server URL not found. Campaign listing page would not be rendered. ");
				return;
			}
			Property campaignListingPageUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|uiNavigation|mainMenu|Campaign|All Campaigns|destinationURI");
			if (campaignListingPageUrlProperty == null) {
				SchedulerUtil.campaignListingPageUrl = null;
				LOG.debug("Campaign Destination URL not found. Campaign listing page would not be rendered. ");
				return;
			}
			// No "/" is inserted here, unlike the edit and detail links, so the menu URI is
			// appended directly to the base URL and must carry its own leading separator.
			SchedulerUtil.campaignListingPageUrl = campaignServerUrl +campaignListingPageUrlProperty.getValue();
			LOG.debug("Campaign Listing Page URL : " + SchedulerUtil.campaignListingPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init Campaign listing page.", e);
			SchedulerUtil.campaignListingPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init Campaign listing page.", e);
			SchedulerUtil.campaignListingPageUrl = null;
		}
		
	}
	
	private static void initOptimizeListingPage() {
		// Same pattern as initCampaignListingPage, reading a different menu entry into
		// optimizeListingPageUrl.
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.optimizeListingPageUrl = null;
				LOG.debug("Campaign Server URL not found. Optimize listing page would not be rendered. ");
				return;
			}
			Property optimizeListingPageUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|uiNavigation|mainMenu|Campaign|Optimize|destinationURI");
			if (optimizeListingPageUrlProperty == null) {
				SchedulerUtil.optimizeListingPageUrl = null;
				LOG.debug("Optimize Destination URL not found. Optimize listing page would not be rendered. ");
				return;
			}
			// Joined without a separator, as for the other listing pages.
			SchedulerUtil.optimizeListingPageUrl = campaignServerUrl +optimizeListingPageUrlProperty.getValue();
			LOG.debug("Optimize Listing Page URL : " + SchedulerUtil.optimizeListingPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init optimize listing link. ", e);
			SchedulerUtil.optimizeListingPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init optimize listing link. ", e);
			SchedulerUtil.optimizeListingPageUrl = null;
		}
		
	}
	
	private static void initEmessageListingPage() {
		// Same pattern again; the result is returned by getListingPageURLForProduct for the key
		// "mailing".
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.emessageListingPageUrl = null;
				LOG.debug("Campaign Server URL not found. Deliver mailings listing page would not be rendered. ");
				return;
			}
			Property emessageListingPageUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|uiNavigation|mainMenu|Campaign|Deliver Mailings|destinationURI");
			if (emessageListingPageUrlProperty == null) {
				SchedulerUtil.emessageListingPageUrl = null;
				LOG.debug("Deliver Destination URL not found. Deliver mailings listing page would not be rendered. ");
				return;
			}
			SchedulerUtil.emessageListingPageUrl = campaignServerUrl +emessageListingPageUrlProperty.getValue();
			LOG.debug("Deliver Listing Page URL : " + SchedulerUtil.emessageListingPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init Deliver mailings listing page.", e);
			SchedulerUtil.emessageListingPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init Deliver mailings listing page.", e);
			SchedulerUtil.emessageListingPageUrl = null;
		}
		
	}
	
	
	
	private static void initPlanListingPage() {
		// Uses the base URL of a different application, and the URI comes from the settings menu
		// rather than the main menu.
		try {
			String planServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Plan.getAppName());
			if (StringUtils.isEmpty(planServerUrl)) {
				SchedulerUtil.planListingPageUrl = null;
				LOG.debug("Plan Server URL not found. Plan setting page would not be rendered. ");
				return;
			}
			Property planListingPageUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|uiNavigation|settingsMenu|MARKETING_OPERATIONS_SETTINGS|destinationURI");
			if (planListingPageUrlProperty == null) {
				SchedulerUtil.planListingPageUrl = null;
				LOG.debug("Plan Destination URL not found. Plan setting page would not be rendered. ");
				return;
			}
			// Joined without a separator; returned by getListingPageURLForProduct for the key
			// "plan".
			SchedulerUtil.planListingPageUrl = planServerUrl + planListingPageUrlProperty.getValue();
			LOG.debug("Plan setting Page URL : " + SchedulerUtil.planListingPageUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init Plan setting page.", e);
			SchedulerUtil.planListingPageUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init Plan setting page.", e);
			SchedulerUtil.planListingPageUrl = null;
		}
		
	}

	private static void initOptimizeLink() {
		// Builds the prefix to which getUrlForObjectType appends an object id for the type
		// "optimize".
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.optimizeUrl = null;
				logMessage("Campaign", "optimize");
				return;
			}
			Property optimizeUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|optimizeDetailPageURI");
			// When the property is missing, the method returns without assigning the field, which
			// at class load is still null.
			if (optimizeUrlProperty == null) {
				logMessage("Campaign", "optimize");
				return;
			}
			// The property value should end where the id begins, because the id is appended with
			// nothing in between.
			SchedulerUtil.optimizeUrl = campaignServerUrl + "/" + optimizeUrlProperty.getValue();
			LOG.debug(" Computed Optimize URL = " + SchedulerUtil.optimizeUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init Optimize link. ", e);
			SchedulerUtil.optimizeUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init Optimize link. ", e);
			SchedulerUtil.optimizeUrl = null;
		}
	}

	/**
	 * Unlike the other inits, this reads the URI property first and then the base URL; an empty
	 * URI value is logged as an error rather than at debug level.
	 */
	private static void initEMessageMailingLink() {
		String mailingUrl = null;
		try {
			Property emessageMailingUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|mailingDetailPageURI");
			if (emessageMailingUrlProperty == null) {
				mailingUrl = null;
				SchedulerUtil.emessageMailingUrl = null;
				logMessage("Campaign", "mailing");
				return;
			}
			mailingUrl = emessageMailingUrlProperty.getValue();
			if (StringUtils.isEmpty(mailingUrl)) {
				LOG.error("Could not read mailing URI from 'Affinium|Campaign|navigation|mailingDetailPageURI'. Deliver mailing url will not be rendered in Schedule list page.");
				SchedulerUtil.emessageMailingUrl = null;
				return;
			}
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.emessageMailingUrl = null;
				logMessage("Campaign", "mailing");
				return;
			}

			// getUrlForObjectType appends the object id and a "&payload=" parameter to this
			// prefix, so the URI is expected to end just before an id value.
			SchedulerUtil.emessageMailingUrl = campaignServerUrl + "/" + mailingUrl;
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init mailing link. ", e);
			SchedulerUtil.emessageMailingUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init mailing link. ", e);
			SchedulerUtil.emessageMailingUrl = null;
		}
	}

	/**
	 * Initialize the link for the flowchart.
	 */
	private static void initFlowchartLink() {
		// Writes the same campaignFlowchartUrl field as initFlowchartLinkForPost, but keeps any
		// query part of the URI and takes the base from the product base URL.
		try {
			String campaignServerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Campaign.getAppName());
			if (StringUtils.isEmpty(campaignServerUrl)) {
				SchedulerUtil.campaignFlowchartUrl = null;
				logMessage("Campaign", "flowchart");
				return;
			}

			Property campaignFlowchartUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|flowchartDetailPageURI");
			// A missing URI property returns without touching the field.
			if (campaignFlowchartUrlProperty == null) {
				logMessage("Campaign", "flowchart");
				return;
			}
			SchedulerUtil.campaignFlowchartUrl = campaignServerUrl + "/" + campaignFlowchartUrlProperty.getValue();
			LOG.debug(" Computed Campaign flowchart URL = " + SchedulerUtil.campaignFlowchartUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("Could not init flowchart link. ", e);
			SchedulerUtil.campaignFlowchartUrl = null;
		} catch (AMSCheckedException e) {
			LOG.error("Could not init flowchart link. ", e);
			SchedulerUtil.campaignFlowchartUrl = null;
		}
	}

	/**
	 * Formats the fire times relevant to the current time: up to beforeMaxSize
	 * past fire times (each followed by "#") and up to afterMaxSize upcoming
	 * fire times (each followed by "|").
	 * 
	 * @param fireTimes
	 *            fireTimes
	 * @param beforeMaxSize
	 *            beforeMaxSize
	 * @param afterMaxSize
	 *            afterMaxSize
	 * @return getRelevantFireTimes
	 */
	public static String getRelevantFireTimes(List<Date> fireTimes, int beforeMaxSize, int afterMaxSize) {

		// A null or empty list gives an empty string, not null.
		if (CollectionUtils.isEmpty(fireTimes)) {
			return "";
		}

		StringBuffer relevantFireTimes = new StringBuffer();

		Date now = new Date();

		// Short date and short time, in the current user's locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, I18nUtility.getLanguageLocaleForCurrentUser());

		Stack<Date> beforeFireTimes = new Stack<Date>();
		// setSize fills the stack with nulls that act as a floor; with beforeMaxSize 2 and past
		// times d1, d2, d3 pushed in list order, the stack holds null, null, d1, d2, d3 and the
		// loop below pops d3 and then d2.
		beforeFireTimes.setSize(beforeMaxSize);
		List<Date> afterFireTimes = new ArrayList<Date>();

		for (Date fireTime : fireTimes) {
			// Every past time is pushed, but only the last beforeMaxSize in list order are ever
			// popped.
			if (fireTime.before(now)) {
				beforeFireTimes.push(fireTime);
			} else if (afterFireTimes.size() < afterMaxSize) {
				afterFireTimes.add(fireTime);
			}
		}

		// Runs beforeMaxSize times; once it reaches a null floor entry, peek returns null and
		// nothing is appended or popped, so fewer past times simply give fewer entries.
		for (int count = 0; count < beforeMaxSize; count++) {
			if (!beforeFireTimes.empty()) {
				if (beforeFireTimes.peek() != null) {
					relevantFireTimes.append(df.format(beforeFireTimes.pop()));
					// "#" follows each past time and "|" each future time, so a caller can split
					// the string back into the two groups; for one past time p and one future time
					// f the result is "p#f|".
					relevantFireTimes.append("#");
				}
			}

		}
		for (Date date : afterFireTimes) {
			relevantFireTimes.append(df.format(date));
			relevantFireTimes.append("|");
		}
		return relevantFireTimes.toString();
	}

	/**
	 * StartTime Mode
	 * 
	 * @param task
	 *            task
	 * @return startTimeMode
	 */
	public static String getStartTimeMode(Task task) {
		String startTimeMode;

		// A null task means an immediate start.
		if (task == null) {
			startTimeMode = "now";
		} else {
			boolean hasStartTime = task.getScheduleStart() != null;
			boolean hasTrigger = task.getListeningTrigger() != null;
			// Precedence: non-empty dependencies win over everything, then a start time with a
			// trigger, then a start time alone; with neither a start time nor dependencies the
			// mode is "onTrigger".
			boolean hasDependantTasks = (task.getDependsOn() != null) && (task.getDependsOn().size() > 0);

			if (hasDependantTasks) {
				startTimeMode = "onCompletionOfOtherTasks";
			} else if (hasStartTime && hasTrigger) {
				startTimeMode = "onDateAfterTrigger";
			} else if (hasStartTime) {
				startTimeMode = "onDateAndTime";
			} else {
				// Assume trigger bound;
				startTimeMode = "onTrigger";
			}
		}

		return startTimeMode;
	}

	/**
	 * Parses a comma separated list of ids and returns a long array
	 * 
	 * @param idStr
	 *            idStr
	 * @return longArray
	 */
	public static long[] strArrToLongList(String idStr) {

		// Unpadded comma list; String.split drops trailing empty entries, so "1,2," yields two
		// values, and a null argument throws NullPointerException.
		String[] arrStr = idStr.split(",");

		long[] longArray = new long[arrStr.length];
		for (int index = 0; index < arrStr.length; index++) {
			try {
				// No trimming is done, so " 2" fails to parse.
				longArray[index] = Long.parseLong(arrStr[index]);
			} catch (NumberFormatException nfe) {
				// A failed entry keeps the array default of 0 at its index, so "1,x,3" gives {1,
				// 0, 3} and the array length always matches the number of split parts.
				LOG.warn("ignoring numberformat exception during notice id value parsing", nfe);
				// ignore.
			}
		}

		return longArray;
	}

	/**
	 * Validates cron expression.
	 * 
	 * Returns true if expression is a valid expression, and false otherwise.
	 * 
	 * @param expression
	 *            expression
	 * @return isValidExpression
	 */
	public static boolean validatCronExpression(final String expression) {
		boolean valid = false;
		try {
			// Validity is decided entirely by whether Quartz's CronExpression constructor accepts
			// the text; only ParseException is caught.
			new CronExpression(expression);
			// Flips false to true, and is reached only when the constructor returned normally.
			valid = !valid;
		} catch (ParseException e) {
			// Ignore.
		}

		return valid;
	}

	/**
	 * Returns the timezones.
	 * 
	 * @return timeZones
	 */
	public static Vector<String> getTimeZones() {
		// The list is read from the resource only on the first call, or again after a failed read;
		// later calls return the same cached Vector instance.
		if (timeZones == null) {
			BufferedReader bufferedReader = null;

			InputStream inStream = SchedulerUtil.class.getResourceAsStream(TIMEZONES_RESOURCE);
			// A missing resource is reported as an unchecked exception before any reading starts,
			// and the cache stays null.
			if (inStream == null) {
				throw new RuntimeException("Could not get resource : " + SchedulerUtil.TIMEZONES_RESOURCE);
			}

			try {
				bufferedReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));

				String timeZoneId = "";
				// The cache is assigned before the lines are read, and every line is added as it
				// stands, blank ones included.
				timeZones = new Vector<String>();

				while ((timeZoneId = bufferedReader.readLine()) != null) {
					timeZones.add(timeZoneId);
				}

			} catch (IOException e) {
				// Resetting the cache lets a later call retry instead of returning a partial list.
				timeZones = null;
				LOG.error(e);
				throw new RuntimeException("Could not read resources from file : "
						+ SchedulerUtil.TIMEZONES_RESOURCE, e);
			} finally {
				// Both the reader and the raw stream are closed quietly, so close errors cannot
				// hide the original exception.
				IOUtils.closeQuietly(bufferedReader);
				IOUtils.closeQuietly(inStream);
			}
		}

		return timeZones;
	}

	/**
	 * return the list of timezones without some filtered timezones.
	 * @return Vector<String>
	 */
	public static Vector<String> getFilteredPreferenceTimeZones() { 


		// These three ids are removed by exact string match from the copy; Vector.remove takes out
		// only the first occurrence of each.
		String[] filteredTZ = { "Asia/Katmandu",
				"Australia/Eucla",
				"Pacific/Chatham"};
		// This removes from a copy of the cached vector, so later getTimeZones results still
		// hold every zone.
		Vector<String>  selectedTZ=  new Vector<String>(getTimeZones());
		// An id that is not in the list is skipped without error.
		for (int i= 0; i< filteredTZ.length; i++) { 

			selectedTZ.remove(filteredTZ[i]);
		} 

		return selectedTZ; 

	} 



	/**
	 * Validates the hour
	 * 
	 * @param hour
	 *            hour
	 * @return value
	 */
	public static boolean validateHour(int hour) {
		// Accepts 0 to 23 inclusive.
		return ((hour >= 0) && (hour <= 23));
	}

	/**
	 * Returns true if the given minute is valid
	 * 
	 * @param minute
	 *            minute
	 * @return booleanValue
	 */
	public static boolean validateMinute(int minute) {
		// Accepts 0 to 59 inclusive.
		return ((minute >= 0) && (minute <= 59));
	}

	/**
	 * method to get cron statement for hourly recur value
	 * 
	 * @param minute
	 *            minute, between 0-59
	 * @param hour
	 *            hour interval, between 0-23; 0 repeats every given number of
	 *            minutes
	 * 
	 * @return cronExpression
	 */
	public static String createHourlyCronExpression(int minute, int hour) {

		// Both arguments are checked before any text is built, so an invalid value throws
		// IllegalArgumentException and never reaches the pattern.
		if (!validateMinute(minute)) {
			throw new IllegalArgumentException("minute has to be between 0-59");
		}
		if (!validateHour(hour)) {
			throw new IllegalArgumentException("hour has to be between 0-23");
		}

		String pattern = "0 minute 0/hour * * ?";
		// Hour 0 switches to a minute interval: (10, 0) gives "0 0/10 * * * ?", firing every 10
		// minutes.
		if (hour == 0) {
			// The whole "0/hour" token is replaced first, so the later "hour" placeholder no
			// longer exists in this branch.
			pattern = pattern.replace("0/hour", "*");
			pattern = pattern.replace("minute", "0/" + Integer.toString(minute));
		} else {
			// Otherwise the minute is fixed and the hour steps from midnight: (15, 2) gives "0 15
			// 0/2 * * ?", firing at minute 15 of every second hour.
			pattern = pattern.replace("hour", Integer.toString(hour));
			pattern = pattern.replace("minute", Integer.toString(minute));
		}
		return pattern;
	}

	/**
	 * method to get cron statement for daily recur value
	 * 
	 * @param days
	 *            repeat interval in days, greater than 0
	 * @param startDate
	 *            date
	 * 
	 * @return cronExpression
	 */
	public static String createDailyCronExpression(int days, Calendar startDate) {

		// A zero or negative interval would make an invalid day step, so it is rejected before any
		// text is built.
		if (days <= 0) {
			throw new IllegalArgumentException("invalid repeat interval for days");
		}
		int minute = 0;
		int hour = 0;
		int second = 0;

		// Time of day comes from startDate; without one the job fires at midnight.
		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		// Seven fields, including the optional year; the day-of-month step restarts from day 1 in
		// each month, and day-of-week must be "?" when day-of-month is set.
		String pattern = "second minute hour */days * ? *";

		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));
		pattern = pattern.replace("days", Integer.toString(days));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;
	}

	/**
	 * method to get cron statement for weekly recur value
	 * 
	 * @param recur
	 *            recurrence value, between 1-7
	 * @param days
	 *            week days as Calendar day constants
	 * @param startDate
	 *            date
	 * @return cronExpression
	 */
	public static String createWeeklyCronExpression(int recur, int[] days, Calendar startDate) {
		// The step on the day-of-week field is limited to 1 to 7.
		if ((recur <= 0) || (recur > 7)) {
			throw new IllegalArgumentException("invalid recurrence value week recurence value has to be between 1-7"
					+ recur);
		}

		int minute = 0;
		int hour = 0;
		int second = 0;
		// Without a days array the day-of-week field is "*", every day.
		String week = "*";

		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		if (days != null) {
			// getWeeks turns Calendar constants into names, for example {MONDAY, FRIDAY} into
			// "MON,FRI".
			week = getWeeks(days);
		}

		// cron pattern to reflect the values above
		String pattern = "second minute hour ? * week/recur";
		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));
		// "week" is replaced before "recur", and the weekday names are upper case, so none of the
		// later lower-case placeholders can match inside them.
		pattern = pattern.replace("week", week);
		pattern = pattern.replace("recur", Integer.toString(recur));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;
	}

	/**
	 * method to get cron statement for simple monthly pattern i.e Day 15 Of
	 * Every month
	 * 
	 * @param recur
	 *            month interval, between 1-12
	 * @param day
	 *            is basically the day of every month
	 * 
	 * @param startDate
	 *            date
	 * @return cronExpression
	 */
	public static String createMonthlyCronExpression(int recur, int day, Calendar startDate) {

		// Limits the month step to 1 to 12; day is not range-checked here.
		if ((recur <= 0) || (recur > 12)) {
			throw new IllegalArgumentException("invalid recurrence value monthly recur value has to be between 1-12");
		}

		int minute = 0;
		int hour = 0;
		int second = 0;

		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		// cron pattern to reflect the values above
		String pattern = "second minute hour day */recur ?";
		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));
		pattern = pattern.replace("day", Integer.toString(day));
		pattern = pattern.replace("recur", Integer.toString(recur));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;
	}

	/**
	 * method to get cron statement for advance monthly recur value
	 * 
	 * @param recur
	 *            month interval, between 1-12
	 * @param daysToRepeat
	 *            which occurrence of the week day in the month
	 * @param dayOfWeek
	 *            day of the week
	 * @param startDate
	 *            date
	 * @return cronExpression
	 */
	public static String createMonthlyCronExpression(int recur, REPEAT daysToRepeat, int dayOfWeek, Calendar startDate) {

		if ((recur <= 0) || (recur > 12)) {
			throw new IllegalArgumentException("invalid recurrence value monthly recur value has to be between 1-12");
		}

		int minute = 0;
		int hour = 0;
		int second = 0;

		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		// A null REPEAT yields null here, and String.replace then throws NullPointerException.
		String daysToRepeatString = getDaysToRepeatString(daysToRepeat);

		// cron pattern to reflect the values above
		String pattern = "second minute hour ? */recur dayOfWeekdaysToRepeat";
		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));
		pattern = pattern.replace("daysToRepeat", daysToRepeatString);
		pattern = pattern.replace("recur", Integer.toString(recur));
		// Calendar's day constants (SUNDAY = 1 to SATURDAY = 7) line up with Quartz's numeric
		// day-of-week values, so the value is used without mapping.
		pattern = pattern.replace("dayOfWeek", Integer.toString(dayOfWeek));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;
	}

	/**
	 * method to get cron statement for yearly recur value
	 * 
	 * @param monthOfYear
	 *            is the month of year ie 0 is JAN, 1 is Feb .... 11 is DEC
	 * @param day
	 *            day can be between 1 and 31
	 * @param startDate
	 *            date
	 * @return cronExpression
	 */
	public static String createYearlyCronExpression(int monthOfYear, int day, Calendar startDate) {
		// Only the 1 to 31 range is checked; the month is checked by getMonthOfYear.
		if ((day <= 0) || (day > 31)) {
			throw new IllegalArgumentException("invalid recurrence value monthly recur value has to be between 1-31");
		}

		int minute = 0;
		int hour = 0;
		int second = 0;

		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		// cron pattern to reflect the values above
		String pattern = "second minute hour day monthOfYear ?";
		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));
		// "day" is replaced before "monthOfYear", and the month placeholder does not contain
		// "day", so the replacements do not collide.
		pattern = pattern.replace("day", Integer.toString(day));
		pattern = pattern.replace("monthOfYear", getMonthOfYear(monthOfYear));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;

	}

	/**
	 * method to get cron statement for advance yearly recur value
	 * 
	 * @param repeat
	 *            which occurrence of the week day in the month
	 * @param dayOfWeek
	 *            day of the week
	 * @param monthOfYear
	 *            is the month of year ie 0 is JAN, 1 is Feb .... 11 is DEC
	 * @param startDate
	 *            date
	 * @return cronExpression
	 */
	public static String createYearlyCronExpression(REPEAT repeat, int dayOfWeek, int monthOfYear, Calendar startDate) {

		int minute = 0;
		int hour = 0;
		int second = 0;

		if (startDate != null) {
			minute = startDate.get(Calendar.MINUTE);
			hour = startDate.get(Calendar.HOUR_OF_DAY);
			second = startDate.get(Calendar.SECOND);
		}

		// cron pattern to reflect the values above
		String pattern = "second minute hour ? monthOfYear dayOfWeekdaysToRepeat";

		// As in the advanced monthly form, a null repeat value leads to a NullPointerException in
		// the replacement below.
		String daysToRepeatString = getDaysToRepeatString(repeat);

		pattern = pattern.replace("minute", Integer.toString(minute));
		pattern = pattern.replace("hour", Integer.toString(hour));

		// Here "dayOfWeek" is replaced before "daysToRepeat"; both orders give the same result,
		// because the digit left behind cannot match the remaining placeholder. LAST, 6 (FRIDAY)
		// and month 11 give "s m h ? DEC 6L".
		pattern = pattern.replace("dayOfWeek", Integer.toString(dayOfWeek));
		pattern = pattern.replace("daysToRepeat", daysToRepeatString);

		pattern = pattern.replace("monthOfYear", getMonthOfYear(monthOfYear));
		pattern = pattern.replace("second", Integer.toString(second));

		return pattern;
	}

	/**
	 * @param monthOfYear
	 *            monthofYear
	 * @return monthOfYearString
	 */
	private static String getMonthOfYear(int monthOfYear) {
		// Zero-based like Calendar.JANUARY; anything outside 0 to 11 throws, so no pattern is
		// built with a missing month.
		if ((monthOfYear < 0) || (monthOfYear > 11)) {
			throw new IllegalArgumentException("Invalid month of Year " + monthOfYear);
		}

		String monthOfYearString = null;
		if (monthOfYear == 0) {
			monthOfYearString = "JAN";
		} else if (monthOfYear == 1) {
			monthOfYearString = "FEB";
		} else if (monthOfYear == 2) {
			monthOfYearString = "MAR";
		} else if (monthOfYear == 3) {
			monthOfYearString = "APR";
		} else if (monthOfYear == 4) {
			monthOfYearString = "MAY";
		} else if (monthOfYear == 5) {
			monthOfYearString = "JUN";
		} else if (monthOfYear == 6) {
			monthOfYearString = "JUL";
		} else if (monthOfYear == 7) {
			monthOfYearString = "AUG";
		} else if (monthOfYear == 8) {
			monthOfYearString = "SEP";
		} else if (monthOfYear == 9) {
			monthOfYearString = "OCT";
		} else if (monthOfYear == 10) {
			monthOfYearString = "NOV";
		} else if (monthOfYear == 11) {
			monthOfYearString = "DEC";
		}

		return monthOfYearString;
	}

	/**
	 * @param daysToRepeat
	 *            daysToRepeat
	 * @return daysToRepeatString
	 */
	private static String getDaysToRepeatString(REPEAT daysToRepeat) {
		// Null, or an unmatched value, falls through and returns null.
		String daysToRepeatString = null;

		if (daysToRepeat == REPEAT.FIRST) {
			daysToRepeatString = "#1";
		} else if (daysToRepeat == REPEAT.SECOND) {
			daysToRepeatString = "#2";
		} else if (daysToRepeat == REPEAT.THIRD) {
			daysToRepeatString = "#3";
		} else if (daysToRepeat == REPEAT.FOURTH) {
			daysToRepeatString = "#4";
		} else if (daysToRepeat == REPEAT.FIFTH) {
			daysToRepeatString = "#5";
		} else if (daysToRepeat == REPEAT.LAST) {
			daysToRepeatString = "L";
		}

		return daysToRepeatString;
	}

	/**
	 * @param days
	 *            days
	 * @return weekPattern
	 */
	private static String getWeeks(int[] days) {
		// Spring's Assert throws IllegalArgumentException on null.
		Assert.notNull(days);

		String weekPattern = "";

		for (int i = 0; i < days.length; i++) {
			int day = days[i];
			// Compares against Calendar's day constants; the order and any duplicates of the input
			// are kept in the output.
			if (day == java.util.Calendar.MONDAY) {
				weekPattern = weekPattern + "MON";
			} else if (day == java.util.Calendar.TUESDAY) {
				weekPattern = weekPattern + "TUE";
			} else if (day == java.util.Calendar.WEDNESDAY) {
				weekPattern = weekPattern + "WED";
			} else if (day == java.util.Calendar.THURSDAY) {
				weekPattern = weekPattern + "THU";
			} else if (day == java.util.Calendar.FRIDAY) {
				weekPattern = weekPattern + "FRI";
			} else if (day == java.util.Calendar.SATURDAY) {
				weekPattern = weekPattern + "SAT";
			} else if (day == java.util.Calendar.SUNDAY) {
				weekPattern = weekPattern + "SUN";
			} else {
				// Any value that is not a Calendar day constant aborts the whole conversion.
				throw new IllegalArgumentException("Invalid week day " + day);
			}

			// Comma between entries only, never trailing; an empty array yields "".
			if (i != (days.length - 1)) {
				weekPattern = weekPattern + ",";
			}
		}

		return weekPattern;

	}

	/**
	 * Inverse of strArrToLongList: {4, 7} gives "4,7", an empty array gives "", and null fails
	 * Spring's Assert check.
	 */
	public static String getIdsAsString(long[] ids) {
		Assert.notNull(ids);

		String idsAsString = "";

		for (int i = 0; i < ids.length; i++) {
			long id = ids[i];
			idsAsString = idsAsString + id;

			if (i != (ids.length - 1)) {
				idsAsString = idsAsString + ",";
			}
		}

		return idsAsString;
	}

	/**
	 * To check that task schedule has changed or not.
	 * 
	 * @param oldSchedule
	 * @param newSchedule
	 * @param newScheduledStart
	 * @param oldScheduledStart
	 * @param newScheduledEnd
	 * @param oldScheduledEnd
	 * @param listeningTrigger
	 * @param startTimeMode
	 * @return
	 */
	public static boolean hasScheduleChanged(String oldSchedule, String newSchedule, Date newScheduledStart, Date oldScheduledStart, Date newScheduledEnd,
			Date oldScheduledEnd, String listeningTrigger, String startTimeMode) {

		// Below logic to handle listening/onTrigger mode.
		if (!StringUtils.isEmpty(startTimeMode) && !startTimeMode.equals("onCompletionOfOtherTasks") && StringUtils.isEmpty(listeningTrigger)
				&& (oldScheduledStart == null)) {

			// In a start mode other than dependency-driven, with no trigger and no old start, a
			// sentinel date just before the epoch stands in for the old start, so any new start
			// counts as a change.
			oldScheduledStart = new Date(-1);
		}

		boolean scheduleChanged = false;

		/**
		 * In order to remove milliseconds from old dates and compare properly with new dates we are using simplified date formatter
		 */
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, I18nUtility.getLanguageLocaleForCurrentUser());
		// Round-tripping through the MEDIUM format keeps only the precision that format shows,
		// which drops milliseconds; only the old dates are truncated, the new ones are compared as
		// passed in.
		try {
			if (oldScheduledStart != null) {
				oldScheduledStart = format.parse(format.format(oldScheduledStart));
			}

			if (oldScheduledEnd != null) {
				oldScheduledEnd = format.parse(format.format(oldScheduledEnd));
			}
		} catch (ParseException e) {
			// On a parse failure the old dates keep whatever value they had when the exception was
			// thrown, and the comparison goes on.
			LOG.debug("SchedulerUtil.hasScheduleChanged() error formatting old start and end dates. Proceeding without formatting.");
		}

		// progressive computation of dirty bits
		if (!StringUtils.isEmpty(oldSchedule)) {
			// An empty or null old schedule skips this check, so going from "" to any cron text is
			// not, by itself, a change.
			scheduleChanged = !oldSchedule.equals(newSchedule);
		}

		// Each later check runs only while nothing has changed yet and both sides are non-null; a
		// start date added or removed, with the other side null, is not detected here.
		if ((newScheduledStart != null) && (oldScheduledStart != null) && (!scheduleChanged)) {
			scheduleChanged = !newScheduledStart.equals(oldScheduledStart);
		}

		if ((newScheduledEnd != null) && (oldScheduledEnd != null) && (!scheduleChanged)) {
			scheduleChanged = !newScheduledEnd.equals(oldScheduledEnd);
		}

		LOG.info("Task schedule changed=" + scheduleChanged);
		return scheduleChanged;
	}

	/**
	 * Returns a time in HH:mm:ss using a string representation of hour, minute, and second.
	 * 
	 * If any one of these in null/empty, null is returned.
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 * @return null or a timestring in the format HH:mm:ss
	 */
	public static String makeTime(String hour, String minute, String second) {
		// Any empty or null part gives null; no padding is added, so ("9", "5", "0") gives
		// "9:5:0".
		if (StringUtils.isEmpty(hour) || StringUtils.isEmpty(minute) || StringUtils.isEmpty(second)) {
			return null;
		}

		return hour + ":" + minute + ":" + second;
	}

	/**
	 * Returns the corresponding time zone to the passed in id.
	 * 
	 * If <code>timeZoneId</code> equals "SERVER_DEFAULT", this returns the TimeZone corresponding to the server's default time zone.
	 * 
	 * @param timeZoneId
	 * @return proper timezone
	 */
	public static TimeZone getTimeZone(String timeZoneId) {
		// "SERVER_DEFAULT" stands for the JVM default zone; a null id throws NullPointerException.
		if (timeZoneId.equals("SERVER_DEFAULT")) {
			return TimeZone.getDefault();
		}

		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown id never
		// yields null.
		return TimeZone.getTimeZone(timeZoneId);
	}

	/**
	 * Returns the corresponding time zone to the passed in id, for run exclusions.
	 * 
	 * If <code>timeZoneId</code> equals "SERVER_DEFAULT", this returns the TimeZone corresponding to the server's default time zone.
	 * 
	 * @param timeZoneId
	 * @return proper timezone
	 */
	public static TimeZone getTimeZoneForRunExclusion(String timeZoneId) {
		// Same mapping as getTimeZone, for run-exclusion callers.
		if (timeZoneId.equals("SERVER_DEFAULT")) {
			return TimeZone.getDefault();
		}

		return TimeZone.getTimeZone(timeZoneId);
	}

	/**
	 * Returns the time zone offset as should be shown in GUI like: "GMT-00:10"
	 * 
	 * @param tz
	 * @param locale
	 * @return GMTString
	 */
	public static String getGMTString(TimeZone tz, Locale locale) {
		// The raw offset ignores daylight saving, so the text shows standard time all year.
		int totalOffset = tz.getRawOffset();
		// Integer division truncates toward zero; for -12600000 ms, -210 minutes give hours -3 and
		// minutes |-30| = 30.
		int hoursOffset = (totalOffset / 60000) / 60;
		int minOffset = Math.abs((totalOffset / 60000) % 60);
		String gmtString = String.format(locale, "%02d:%02d", Math.abs(hoursOffset), minOffset);
		// The sign comes from the total offset rather than the hours, so a -30 minute zone, whose
		// hours part is 0, still shows "GMT-00:30"; zero offset shows "GMT+00:00".
		gmtString = (totalOffset >= 0 ? "+" : "-") + gmtString;
		gmtString = "GMT" + gmtString;
		return gmtString;
	}

	/**
	 * @param productSeed
	 *            productSeed
	 * @param objectType
	 *            objectType
	 */
	private static void logMessage(String productSeed, String objectType) {
		// Shared debug text for inits that find no base URL or no URI property.
		LOG.debug("Probably " + productSeed + " is not installed or not configured properly. "
			+ "Scheduler will not compute URL for " + objectType + " to be rendered in " + "Task List page.");
	}

	/**
	 * @param objectType
	 *            can be flowchart, mailing or optimize.
	 * @param objectId
	 *            objectId
	 * @param eMessagePayload
	 *            eMessagePayload
	 * 
	 * @return returns the url.
	 */
	public static String getUrlForObjectType(String objectType, String objectId, String eMessagePayload) {
		// A null objectType throws NullPointerException; an unknown type, or a type whose prefix
		// is null, falls through to return null.
		if (objectType.equals("flowchart")) {
			if (campaignFlowchartUrl != null) {
				// The flowchart link is returned without any id appended.
				return SchedulerUtil.campaignFlowchartUrl;
			}
		} else if (objectType.equals("mailing")) {
			if (emessageMailingUrl != null) {

				String mailingUrl = emessageMailingUrl;
				try {
					// The payload is URL-encoded as UTF-8, which every JVM supports; if encoding
					// did fail, the variable would still hold the mailing prefix and that would be
					// sent as the payload.
					mailingUrl = URLEncoder.encode(eMessagePayload, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LOG.error("Error encoding emessage mailing Payload in UTF-8", e);
				}

				// Result shape: prefix + JavaScript-escaped id + "&payload=" + Java-escaped,
				// URL-encoded payload.
				return SchedulerUtil.emessageMailingUrl + StringEscapeUtils.escapeJavaScript(objectId) + "&"
					+ PAYLOAD + "=" + StringEscapeUtils.escapeJava(mailingUrl);
			}
		} else if (objectType.equals("optimize")) {
			if (optimizeUrl != null) {
				// The id is appended to the prefix directly.
				return SchedulerUtil.optimizeUrl + objectId;
			}
		}

		return null;
	}

	/**
	 * @param productId
	 *            product id, e.g. Campaign
	 * @param objectType
	 *            objectType
	 * @param taskId
	 *            taskId
	 * 
	 * @return returns the url.
	 */
	public static String getEditURLForProduct(String productId, String objectType, String taskId) {
		// Matching is case-sensitive on "Campaign", "flowchart" and "optimize"; any other
		// combination returns null.
		if (productId.equals("Campaign")) {
			if (objectType.equals("flowchart")) {
				return SchedulerUtil.campaignEditPageUrl + taskId;
			} else if (objectType.equals("optimize")) {
				return SchedulerUtil.optimizeEditPageUrl + taskId;
			}
		}
		return null;

	}

	public static String getListingPageURLForProduct(String productId) {
		// Keys are lower case and compared constant-first, so a null productId returns null
		// instead of throwing.
		if ("campaign".equals(productId)) {
			return campaignListingPageUrl;

		}
		if ("optimize".equals(productId)) {
			return optimizeListingPageUrl;
		}
		if ("mailing".equals(productId)) {
			return emessageListingPageUrl;
		}
		if ("plan".equals(productId)) {
			return planListingPageUrl;
		}
		return null;
	}

	/**
	 * Return the rebranded Object Type
	 * 
	 * @param objectType
	 * @return
	 *         Return the rebranded name of the Object Type
	 */
	public static String getRebrandedObjectTypeName(String objectType) {
		// Checked in order: the ACO description, then the special object type, then a bundle
		// lookup; comparisons ignore case.
		if (objectType != null  && objectType.equalsIgnoreCase(ApplicationEnum.ACO.getAppDesc())) {
			return ApplicationEnum.ACO.getDisplayName();
		}
		//Plan custom function has object type BulkDeactivation 
		if (objectType != null && objectType.equalsIgnoreCase("BulkDeactivation")) {
			// This object type reuses the plan label.
			return I18nUtility.createMsg("createSchedule.itemType.plan", BUNDLE_NAME);
		}

		try {
			// A null objectType builds the key "createSchedule.itemType.null"; any exception from
			// the lookup, such as a missing key, returns the raw objectType instead.
			return I18nUtility.createMsg("createSchedule.itemType." + objectType, BUNDLE_NAME);
		} catch (Exception exp) {
			LOG.info("String not found in resource bundles for the object type " + objectType + " displaying the obejctType key" + exp.getMessage());
			return objectType;

		}

	}

	/**
	 * Get the localized status details
	 * 
	 * @param objectType
	 * @param status
	 * @param statusDetail
	 * @return
	 *         Return the status details in Locale user is currently using, or statusDetail if no message is found.
	 */
	public static String getLocalizedStatusDetails(String objectType, String status, String statusDetail) {
		try {
			// Key shape "runlist.<objectType>.status.<status>"; if no message is found, the
			// caller's statusDetail is returned unchanged.
			return I18nUtility.createMsg("runlist." + objectType + ".status." + status, BUNDLE_NAME);
		} catch (Exception exp) {
			LOG.info("String not found in resource bundles for the object type " + objectType + " displaying the statusDetails " + exp.getMessage());
			return statusDetail;
		}
	}

	public static String escapeSql(String input) {
		// Doubles each single quote, so "it's" becomes "it''s"; a null input throws
		// NullPointerException.
		return input.replaceAll("'", "''");
	}
	
	/**
	 * To check that task schedule has changed or not.
	 * 
	 * @param oldSchedule
	 * @param newSchedule
	 * @param newScheduledStart
	 * @param oldScheduledStart
	 * @param newScheduledEnd
	 * @param oldScheduledEnd
	 * @param listeningTrigger
	 * @param startTimeMode
	 * @param oldThrottlingGroup
	 * @param newThrottlingGroup
	 * @return
	 */
	public static boolean hasScheduleChanged(String oldSchedule, String newSchedule, Date newScheduledStart, Date oldScheduledStart, Date newScheduledEnd,
			Date oldScheduledEnd, String listeningTrigger, String startTimeMode, String oldThrottlingGroup, String newThrottlingGroup) {

		LOG.info("Checking with Group the Task schedule has changed ");
		// The base comparison runs first; the group is compared only if nothing has changed yet.
		boolean scheduleChanged = SchedulerUtil.hasScheduleChanged(oldSchedule, newSchedule, newScheduledStart, oldScheduledStart, newScheduledEnd,
				oldScheduledEnd, listeningTrigger, startTimeMode);

		// Only a non-null old group is compared, so old null to new "g" is not a change, while old
		// "g" to new null is.
		if ((oldThrottlingGroup != null) && (oldThrottlingGroup != null) && (!scheduleChanged)) {
			scheduleChanged = !oldThrottlingGroup.equals(newThrottlingGroup);
		}

		LOG.info("Task schedule changed=" + scheduleChanged);
		return scheduleChanged;
	}
	
	/**
	 * Returns true if there is change in Throttling Group, else false.
	 * 
	 * @param oldThrottlingGroup
	 * @param newThrottlingGroup
	 * @return
	 */
	public static boolean hasScheduleGrupChanged(String oldThrottlingGroup, String newThrottlingGroup) {

		LOG.info("Checking with Group the Task schedule has changed ");
		// Same group rule as the overload above, without any schedule comparison.
		boolean scheduleChanged = false;

		if ((oldThrottlingGroup != null) && (oldThrottlingGroup != null) && (!scheduleChanged)) {
			scheduleChanged = !oldThrottlingGroup.equals(newThrottlingGroup);
		}

		LOG.info("Task schedule changed=" + scheduleChanged);
		return scheduleChanged;
	}

	private static void initFlowchartLinkForPost() {
		try {
			// Takes the base URL straight from the navigation server URL property rather than from
			// the product base URL lookup the other inits use.
			Property campaignServerUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|serverURL");
			if (campaignServerUrlProperty == null) {
				SchedulerUtil.campaignFlowchartUrl = null;
				LOG.info("initFlowchartLinkForPost the path is not found  Affinium|Campaign|navigation|serverURL");
				return;
			}
			Property campaignFlowchartUrlProperty = (Property) ConfigurationManager.getInstance().getElementByPath(
					"Affinium|Campaign|navigation|flowchartDetailPageURI");
			String value = null;
			if (campaignFlowchartUrlProperty == null) {
				LOG.info(" initFlowchartLinkForPost the path is not found  Affinium|Campaign|navigation|flowchartDetailPageURI");
				return;
			} else {
				// Everything from the first "?" on is dropped, for example "page.do?x=1" becomes
				// "page.do"; because the test is indexOf > 0, a value that starts with "?" is kept
				// whole.
				value = campaignFlowchartUrlProperty.getValue();
				// strip the query part of the URI
				int indexOf = value.indexOf("?");
				if (indexOf > 0) {
					value = value.substring(0, indexOf);
				}
			}
			String campaignURL = campaignServerUrlProperty.getValue();
			// Runs first in the static block and is the only writer of campaignFlowchartUrl there,
			// so getUrlForObjectType returns this query-free link for flowcharts.
			SchedulerUtil.campaignFlowchartUrl = campaignURL + "/" + value;
			LOG.debug(" initFlowchartLinkForPost Computed Campaign flowchart URL = " + SchedulerUtil.campaignFlowchartUrl);
		} catch (ConfigurationElementException e) {
			LOG.error("initFlowchartLinkForPost () Could not init flowchart link. ", e);
			SchedulerUtil.campaignFlowchartUrl = null;
			e.printStackTrace();
		} catch (AMSCheckedException e) {
			LOG.error("initFlowchartLinkForPost () Could not init flowchart link. ", e);
			SchedulerUtil.campaignFlowchartUrl = null;
			e.printStackTrace();
		}
	}
	
	public static boolean isSchedulerEnabled() throws
	SchedulerCheckedException {
		boolean isSchedulerEnabled = false;
		try {
			// Read from configuration on every call, with no caching in this class.
			RadioProperty schedulerEnabledProperty = (RadioProperty) ConfigurationManager
					.getInstance()
					.getElementByPath(
							"Affinium|suite|scheduler|enableScheduler");
			// A missing property is an error, not a default of false.
			if(schedulerEnabledProperty == null){
				LOG.error("Could not get property Affinium|suite|scheduler|schedulerEnabled. ");
				throw new SchedulerCheckedException(
						"Could not get property Affinium|suite|scheduler|enableScheduler.");
			}
			// Compared case-insensitively with "true"; any other selected value means disabled.
			isSchedulerEnabled = schedulerEnabledProperty.getSelectedValue().equalsIgnoreCase("true");
		} catch (ConfigurationElementException e) {
			LOG.error(
					"Error getting schedulerEnabled property in Platform configuration at Affinium|suite|scheduler|enableScheduler"
							+e.getMessage());
			// Both configuration exception types are wrapped in SchedulerCheckedException with the
			// cause attached.
			throw new SchedulerCheckedException(
					"Error getting property Affinium|suite|scheduler|schedulerEnabled. ", e);
		} catch (AMSCheckedException e) {
			LOG.error(
					"Error getting schedulerEnabled property in Platform configuration at Affinium|suite|scheduler|enableScheduler"
							+e.getMessage() );
			throw new SchedulerCheckedException(
					"Error getting property Affinium|suite|scheduler|schedulerEnabled. ", e);
		}
		
		LOG.debug("Scheduler enabled = "+isSchedulerEnabled+". It is required to restart "
				+ "Platform if change this value.");
		
		return isSchedulerEnabled;
	}
	
	public static boolean checkValidURL(String url, String objectType) {
		
		
		// The allow list is reloaded from disk on every call into a map of this call's own, so
		// edits to the file take effect without a restart and concurrent callers share nothing.
		Map<String, List<Long>> adminViewUrls = initializeUrlMap(objectType);
		
		
		// Type names are compared ignoring case; any other type returns false.
		if("externalScript".equalsIgnoreCase(objectType)){
			return checkValidScript(url, adminViewUrls);
		}
		if("externalAPI".equalsIgnoreCase(objectType)){
			return checkValidAPI(url, adminViewUrls);
		}
		
		return false;
	}

	private static boolean checkValidAPI(String url, Map<String, List<Long>> adminViewUrls) {
		if (url != null) {
			String matchedKey = url;
		     // Only encoded ":" and "/" are decoded, so URLs differing in other percent-escapes
		     // compare as different.
		     matchedKey=matchedKey.replaceAll("%3A", ":");
		     matchedKey=matchedKey.replaceAll("%2F", "/");
			
			for (String key : adminViewUrls.keySet()) {
				// Trailing slashes are made to agree per key: the URL's slash is removed for good
				// when a key lacks one, while a key's slash is removed only for that comparison.
				if(matchedKey.endsWith("/") && !key.endsWith("/")){
					matchedKey=matchedKey.substring(0,matchedKey.length()-1);
				}else if(!matchedKey.endsWith("/") && key.endsWith("/")){
					key=key.substring(0,key.length()-1);
				}
				
				// An exact match after slash normalisation accepts at once.
				if (matchedKey.equals(key))
					return true;
				
				else if(matchedKey.contains("?") && key.contains("?")){
					// Query form: the URL's parameter names are the texts between "&" and "=", so
					// "base?a=1&b=2" gives {a, b}.
					String[] partsMatchedKey = matchedKey.split("\\?");
		            String matchedKeyWithParam = "&"+partsMatchedKey[1];
		            String[] ArrMatchedKey = StringUtils.substringsBetween(matchedKeyWithParam, "&", "=");
		            
		            String[] partsKey = key.split("\\?");
		            // The allow-list key lists bare names: "base?a&b&c" becomes "&a#!&b#!&c#!",
		            // and the texts between "&" and "#!" give {a, b, c}.
		            String KeyWithParam = partsKey[1].replaceAll("&","#!&");
		            KeyWithParam = "&"+KeyWithParam+"#!";
		            String[] ArrKey = StringUtils.substringsBetween(KeyWithParam, "&", "#!");
		            
		            String matchedBase = StringUtils.removeEnd(partsMatchedKey[0], "/");
		            String keyBase = StringUtils.removeEnd(partsKey[0], "/");
		            // Paths must match, apart from a trailing "/", and the URL may not use more
		            // parameters than the key lists; otherwise the loop moves on to the next key.
		            if(matchedBase.equals(keyBase) && ArrMatchedKey.length<=ArrKey.length){
		            	 for (int i =0;i<ArrMatchedKey.length;i++) {
		            		 Boolean keyMatches = Arrays.asList(ArrKey).contains(ArrMatchedKey[i]);
		            		 // One unknown parameter name rejects the URL at once, without trying
		            		 // the remaining keys; with {a, b} against {a, b, c} every name is
		            		 // found and the URL is accepted.
		            		 if(!keyMatches) return false;// if any key is not matching
		                 }
		            	//All keys are matching
		                 return true;
		                 
		            }
					
				}
				
			}
		}
		
		return false;
	}

	private static boolean checkValidScript(String url, Map<String, List<Long>> adminViewUrls) {
		if (url != null) {
			String matchedKey = url;
			for (String key : adminViewUrls.keySet()) {
				// An exact match accepts; otherwise only scripts with "##"-wrapped arguments are
				// compared further.
				if (matchedKey.equals(key))
					return true;
				else if (matchedKey.contains("##")){
					
					//Case1 : Windows
					if (matchedKey.contains(".bat") && key.contains(".bat")){
						// Paths are cut after the last ".bat", so a scheduled "C:\s\run.bat ##x##
						// ##y##" is compared by its path "C:\s\run.bat".
						String matchedKeyFilePath = matchedKey.substring(0, matchedKey.lastIndexOf(".bat")+4);
						String keyFilePath = key.substring(0, key.lastIndexOf(".bat")+4);
						if(matchedKeyFilePath.equals(keyFilePath)){
							String matchedKeyWithParam = matchedKey.substring(matchedKey.lastIndexOf(".bat")+4);
							// Arguments are the texts between "##" pairs: " ##x## ##y##" yields
							// {x, y}, a count of 2.
							String[] ArrMatchedKey = StringUtils.substringsBetween(matchedKeyWithParam, "##", "##");
							String KeyWithParam = key.substring(key.lastIndexOf(".bat")+4);
							try{
								// The key's text after the extension must be the allowed argument
								// count, for example "C:\s\run.bat 2"; a mismatch or non-numeric
								// text rejects at once without trying later keys.
								if(Integer.parseInt(KeyWithParam.trim())==ArrMatchedKey.length){
									return true;
								}else{
									LOG.info("paramters count in scheduled script does not match with the count specified in whitelisted script");
									return false;
								}
							}catch(NumberFormatException ex){
								LOG.error("paramters count not specified in the whitelisted script...");
								return false;
							}
							
						}
						
					}else if (matchedKey.contains(".sh") && key.contains(".sh")){//Case2 : Linux

						// Same rule for ".sh" scripts; the ".bat" test runs first, so a value
						// containing both extensions is compared as a ".bat" script.
						String matchedKeyFilePath = matchedKey.substring(0, matchedKey.lastIndexOf(".sh")+3);
						String keyFilePath = key.substring(0, key.lastIndexOf(".sh")+3);
						if(matchedKeyFilePath.equals(keyFilePath)){
							String matchedKeyWithParam = matchedKey.substring(matchedKey.lastIndexOf(".sh")+3);
							String[] ArrMatchedKey = StringUtils.substringsBetween(matchedKeyWithParam, "##", "##");
							String KeyWithParam = key.substring(key.lastIndexOf(".sh")+3);
							try{
								// "/opt/run.sh ##x## ##y##" is accepted by the key "/opt/run.sh
								// 2", because the trimmed key suffix 2 equals the two wrapped
								// arguments.
								if(Integer.parseInt(KeyWithParam.trim())==ArrMatchedKey.length){
									return true;
								}else{
									LOG.info("paramters count in scheduled script does not match with the count specified in whitelisted script");
									return false;
								}
							}catch(NumberFormatException ex){
								LOG.error("paramters count not specified in the whitelisted script...");
								return false;
							}
							
						}
						
					
					}
				}
				
			}
		}
		return false;
	}

	private static Map<String, List<Long>> initializeUrlMap(String objectType) {
		// A fresh map is made before reading, so a missing or unreadable file leaves it empty
		// and every check then returns false.
		Map<String, List<Long>> adminViewUrls = new HashMap<String, List<Long>>();
		BufferedReader br = null;
		String filePath = null;
		try {
			// Only the two known types set a path; for any other type filePath stays null,
			// FileReader throws, and the generic catch leaves the map empty.
			if("externalScript".equalsIgnoreCase(objectType)){
				filePath = ConfigurationManager.getInstance().getPlatformHome()+File.separator+"conf"+File.separator+"Platform_Admin_Scheduler_Scripts.properties";
			}
			if("externalAPI".equalsIgnoreCase(objectType)){
				filePath = ConfigurationManager.getInstance().getPlatformHome()+File.separator+"conf"+File.separator+"Platform_Admin_Scheduler_API.properties";
			}
						
			String strUrl = null;

			// The file lives under the platform home's conf directory and is read with the
			// platform default charset.
			br = new BufferedReader(new FileReader(filePath));
			if (LOG.isDebugEnabled()) {
				LOG.debug("filePath:"+filePath);
				LOG.debug("adminViewUrls:"+adminViewUrls);
			}
			while ((strUrl = br.readLine()) != null) {
				// Comment lines starting with "#" and empty lines are skipped; other lines are not
				// trimmed, so spaces are kept in the key.
				if (!(strUrl.startsWith("#")) && strUrl.length() > 0) {
					String[] urlArray = strUrl.split("##");
					// Only the text before the first "##" is kept; values are null, so the map
					// works as a set of allowed entries, and duplicate lines collapse into one.
					String keyUrl = urlArray[0];
					adminViewUrls.put(keyUrl,null);
					if (LOG.isDebugEnabled()) {
						LOG.debug("adminViewUrls:"+adminViewUrls);
					}

				}
			}

		} catch (FileNotFoundException e) {
			// Read errors are logged, not rethrown; entries read before the failure stay in the
			// map.
			LOG.error("FileNotFoundException occured for : " + filePath, e);
		} catch (Exception e) {
			LOG.error("Exception occured for : "
					+ filePath, e);
		} finally {

			// Close failures are ignored, so they cannot replace the map already built.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioex) {

			}
			br = null;
		}
		return adminViewUrls;
	}
}
