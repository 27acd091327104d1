/*
 * Supports audit reporting in four ways: per-thread request context, reading a user's saved report
 * parameters (columns, event names, date window, sort order) from personalization storage,
 * building audit queries from them, and rendering fetched events as JSON rows with localized text.
 * getSavedAuditEventsForUser is the main path. It combines the saved event types, start and end
 * dates and sort map. It then picks either the audit manager's typed query or a native SQL string
 * from getSQLQuery, and returns one page plus a total count. getJSONStringForAuditEvents formats
 * each event through getEventDescription, getEventDetail and getLoggedInUserTimeZone. Several
 * methods read the authenticated user from the security context, so they need a logged-in thread.
 */
package com.galrotor.manager.audit.utils;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.PlatformPersonalizationUtils;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.AuditEventManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.JsonRestStoreHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Utilities class for audit
 */
public class AuditUtil
{

    private final static Logger logger = Logger.getLogger(AuditUtil.class);

    public static final String EXPORT_AUDIT_REPORT_JSP = "/jsp/audits/ExportAuditReport.jsp";
    public static final String AUDIT_REPORT_ERROR_KEY = "auditReport.error";
    public static final String AUDIT_REPORT_INVALID_TYPE_KEY = "auditReport.invalidType";
    public static final String AUDIT_EXPORT_TYPE_PARAM = "auditExportType";
    public static final String AUDIT_EXPORT_FILENAME_PARAM = "fileName";
    public static final String AUDIT_TXT_EXPORT_ESCAPE_CHAR = "txtExportChar";

    /* JSON Constants key-value variables */

    public static final String JSON_ID_KEY = "id";
    /**
     * These keys are used in three places: as column identifiers in saved report parameters, as
     * property names in each row built by getJSONStringForAuditEvents, and as sort keys that
     * getSQLQuery maps to SQL columns. Renaming one changes all three uses.
     */
    public static final String JSON_EMAIL_KEY = "userEmail";
    public static final String JSON_REQUEST_KEY = "request";
    public static final String JSON_BROWSER_KEY = "browser";
    public static final String JSON_HOST_KEY = "hostName";
    public static final String JSON_TYPE_KEY = "type";
    public static final String JSON_DESCRIPTION_KEY = "description";
    public static final String JSON_DETAILS_KEY = "details";
    public static final String JSON_LOGIN_KEY = "userName";
    public static final String JSON_EVENT_KEY = "event";

    public static final String JSON_DATE_KEY = "date";
    public static final String JSON_LONG_DATE_KEY = "longDate";

    public static final String JSON_SEVERITY_KEY = "severity";

    public static final String JSON_UPDATED_KEY = "lastUpdated";
    public static final String JSON_TIME_CUSTOM_KEY = "custom";

    public static final String JSON_FULL_NAME_KEY = "userFullName";

    public static final String JSON_PARTITION_KEY = "partition";

    /**
     * DATE_FORMAT is the 24-hour pattern for the short date column and for the start and end
     * bounds built from saved parameters. For example, half past two in the afternoon renders as
     * 14:30:00, with no milliseconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * LONG_DATE_FORMAT spells out the month and zone on a 12-hour clock. The quoted 'at' is
     * emitted literally, so the time part reads like 'at 02:30:00 PM' followed by the zone name.
     */
    public static final String LONG_DATE_FORMAT = "MMMM dd, yyyy 'at' hh:mm:ss a zzzz";

    /* JSON object parameters */

    public static final String PARAM_START_DATE = "startDate";
    public static final String PARAM_END_DATE = "endDate";
    public static final String REPORT_TYPE = "reportType";
    public static final String USER_ID = "userId";
    /**
     * SORT_TYPE holds a numeric choice that getSavedSortingProperty turns into an ordered sort
     * map.
     */
    public static final String SORT_TYPE = "sortType";
    public static final String TIME_FORMAT = "timeFormat";
    /**
     * TIME_TYPE holds either 'custom' or a day count as text, and decides how the start and end
     * dates are derived.
     */
    public static final String TIME_TYPE = "timeType";
    /**
     * FROM_DATE and TO_DATE are read only for the custom time type, as a two-element [date, time]
     * array.
     */
    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";
    public static final String FROM_TIME = "fromTime";
    public static final String TO_TIME = "toTime";
    /**
     * EVENTS holds the selected event names and COLUMNS the extra report columns, each as a JSON
     * array in the saved parameters.
     */
    public static final String EVENTS = "selectedevnts";
    public static final String COLUMNS = "selectedcols";

    /**
     * KEY_VALUE_SEPARATOR splits a stored description or details string into a message key and an
     * argument list. VALUE_SEPARATOR splits that list into arguments. Both are passed to
     * String.split, so they are read as regular expressions.
     */
    public static final String KEY_VALUE_SEPARATOR = "-@@-";
    public static final String VALUE_SEPARATOR = "-##-";
    public static final String COMMA_SEPARATOR = ",";
    public static final String NO_SEVERITY = "auditSev.sev4noSev";

    /**
     * CONFIG_VALUE_SEPARATOR is handed to String.split for each argument after the first in
     * getEventDescription and getEventDetail.
     */
    public static final String CONFIG_VALUE_SEPARATOR = "-^^-";

    /* Audit related constants */

    public static final String ENABLE_TOOL_AUDIT = "ENABLE_TOOL_AUDIT";
    public static final String LOAD_ARCHIVE = "loadArchive";

    /* Internal working utilities */

    private static AuditEventManager auditManager = AuditEventManager.getInstance();

    /**
     * amConfigInstance, like auditManager above, is fetched once when the class loads. Every
     * static method reuses these same instances.
     */
    private static AMConfigDB amConfigInstance = AMConfigDB.getInstance();

    private static String bundlePath = "resourcebundles/com/galrotor/manager/configuration/";

	/**
	 * getStringFromBundle searches these bundles in this order. The first bundle that holds a key
	 * supplies its text, so an earlier bundle wins over a later one for the same key.
	 */
	private static final String resourceBundles[] = { bundlePath + "Affinium",
			bundlePath + "Manager", bundlePath + "SPSS",
			bundlePath + "Coremetrics", bundlePath + "Report",
			"resourcebundles/managerGui",
			"resourcebundles/com/galrotor/manager/security/securitymsgs" };

    /**
     * Holds request text per thread. A thread that never called setRequest sees 'N/A'. Nothing in
     * this class clears the value, so a reused thread keeps the last value set until it is set
     * again.
     */
    private static final ThreadLocal<String> localRequest = new ThreadLocal()
    {
        protected String initialValue()
        {
            return "N/A";
        }
    };

    /**
     * Holds browser text per thread, also defaulting to 'N/A' and never cleared here.
     */
    private static final ThreadLocal<String> localBrowser = new ThreadLocal()
    {
        protected String initialValue()
        {
            return "N/A";
        }
    };

    /**
     * Holds header variables per thread, with the same 'N/A' default and the same lifetime as the
     * two values above.
     */
    private static final ThreadLocal<String> localHeaderVariables = new ThreadLocal()
    {
        protected String initialValue()
        {
            return "N/A";
        }
    };

    /**
     * Only the calling thread's value changes; other threads keep their own value.
     */
    public static void setLocalHeaderVariables(String headerVariables)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.setLocalHeaderVariables(" + headerVariables + ")...");

        localHeaderVariables.set(headerVariables);
    }

    /**
     * Returns 'N/A' on a thread where setLocalHeaderVariables has not been called.
     */
    public static String getLocalHeaderVariables()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.LocalHeaderVariables()...");

        return localHeaderVariables.get();
    }

    /**
     * Names a JVM system property, which isAuditPdfExportEnabled reads.
     */
    private static final String AUDIT_PDF_EXPORT_ENABLED = "AUDIT_PDF_EXPORT_ENABLED";

    /**
     * Audit events array, and total count
     */
    public static class AuditEventsAndCount
    {
        /**
         * Holds one page of a query. auditEvents is the page of rows and totalSize is the count of
         * all matching rows, so a caller can page through the full result.
         */
        private List<AuditEvent> auditEvents = null;
        private Long totalSize = 0L;

        public List<AuditEvent> getAuditEvents()
        {
            return auditEvents;
        }

        public void setAuditEvents(List<AuditEvent> auditEvents)
        {
            this.auditEvents = auditEvents;
        }

        public Long getTotalSize()
        {
            return totalSize;
        }

        public void setTotalSize(Long totalSize)
        {
            this.totalSize = totalSize;
        }
    } // AuditEventsAndCount class ends here

    /**
     * Sets the value for the current thread only; readers on other threads still see their own
     * value or 'N/A'.
     */
    public static void setRequest(String request)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.setRequest(" + request + ")...");

        localRequest.set(request);
    }

    /**
     * Returns 'N/A' on a thread where setRequest has not been called.
     */
    public static String getRequest()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getRequest()...");

        return localRequest.get();
    }

    /**
     * Like setRequest, this affects only the calling thread.
     */
    public static void setBrowser(String browser)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.setBrowser(" + browser + ")...");

        localBrowser.set(browser);
    }

    public static String getBrowser()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getBrowser()...");

        return localBrowser.get();
    }

    /**
     * Method to get the saved audit parameters of current logged in user.
     *
     * @param userID : The logged in user ID
     * @return The String containing saved params in JSON format.
     * @throws DbAccessException In case of exception during DB operations.
     */
    public static String getSavedReportParameters(Long userID) throws DbAccessException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedReportParameters(" + userID + ")...");

        // Returns the raw JSON text saved for this user. Every getSaved* method below calls this
        // again, so each one reads the stored parameters afresh.
        String auditParameters = PlatformPersonalizationUtils.getAuditReportParameters(userID);
        logger.debug("Returned auditParameters: " + auditParameters);
        return auditParameters;
    } // method ends here

    /**
     * Method to get the saved column list for current logged in user.
     *
     * @param userID : The logged in user ID
     * @return The Column list for logged in user
     * @throws DbAccessException In case of exception during DB operations.
     * @throws JSONException
     */
    public static List<String> getSavedColumnsForUser(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getReportColumnsForLoggedInUser(" + userID + ")...");

        // Six fixed columns always come first, in this order, and saved extra columns are appended
        // after them.
        List<String> columnList = new ArrayList<String>();
        columnList.add(AuditUtil.JSON_DATE_KEY);
        columnList.add(AuditUtil.JSON_EVENT_KEY);
        columnList.add(AuditUtil.JSON_DESCRIPTION_KEY);
        columnList.add(AuditUtil.JSON_LOGIN_KEY);
        columnList.add(AuditUtil.JSON_FULL_NAME_KEY);
        columnList.add(AuditUtil.JSON_SEVERITY_KEY);

        // Saved columns are appended as they are, so a saved entry equal to a default column
        // appears twice. Null and empty entries are skipped.
        String auditParameters = AuditUtil.getSavedReportParameters(userID);
        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            Object object = jsonRepObj.get(AuditUtil.COLUMNS);

            // If COLUMNS is missing or not a JSON array, only the six defaults are returned.
            if (object instanceof JSONArray)
            {
                Object[] array = ((JSONArray)object).toArray();
                for (Object column : array)
                    if (column != null && column.toString().length() > 0)
                        columnList.add(column.toString());
            }
        }

        logger.debug("Column List selected: " + columnList);
        return columnList;
    } // method ends here

    /**
     * Method to get the map of saved column keys and header names for current logged in user.
     *
     * @param userID : The logged in user ID
     * @param includeDefaults : If true, includes default columns as well
     * @return The Map containing keys and header names for columns
     * @throws DbAccessException In case of exception during DB operations.
     * @throws JSONException
     */
    public static Map<String, String> getMapOfColumnKeyAndHeaderName(Long userID, boolean includeDefaults) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getMapOfReportColumns(" + userID + ")...");

        // LinkedHashMap keeps insertion order, and callers receive that order as header order:
        // defaults first when requested, then saved extras in saved order.
        Map<String, String> columnMap = new LinkedHashMap<String, String>();

        String auditParameters = AuditUtil.getSavedReportParameters(userID);

        if (includeDefaults)
        {
            // Default header texts come from the managerGui bundle and are added only when
            // includeDefaults is true.
            columnMap.put(AuditUtil.JSON_DATE_KEY, I18nUtility.createMsg("auditReport.columnShortDate", "resourcebundles/managerGui"));
            columnMap.put(AuditUtil.JSON_EVENT_KEY, I18nUtility.createMsg("auditReport.columnEvent", "resourcebundles/managerGui"));
            columnMap.put(AuditUtil.JSON_DESCRIPTION_KEY, I18nUtility.createMsg("auditReport.columnDesc", "resourcebundles/managerGui"));
            columnMap.put(AuditUtil.JSON_LOGIN_KEY, I18nUtility.createMsg("auditReport.columnLogin", "resourcebundles/managerGui"));
            columnMap.put(AuditUtil.JSON_FULL_NAME_KEY, I18nUtility.createMsg("auditReport.columnFullName", "resourcebundles/managerGui"));
            columnMap.put(AuditUtil.JSON_SEVERITY_KEY, I18nUtility.createMsg("auditReport.columnSeverity", "resourcebundles/managerGui"));
        }

        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            Object object = jsonRepObj.get(AuditUtil.COLUMNS);

            if (object instanceof JSONArray)
            {
                // Only six optional keys are recognized here. Any other saved name, including the
                // default column keys, adds nothing. A repeated key overwrites its header text but
                // keeps its first position in the map.
                Object[] array = ((JSONArray)object).toArray();
                for (Object column : array)
                    if (AuditUtil.JSON_EMAIL_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnEmail", "resourcebundles/managerGui"));
                    else if (AuditUtil.JSON_BROWSER_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnBrowser", "resourcebundles/managerGui"));
                    else if (AuditUtil.JSON_REQUEST_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnRequest", "resourcebundles/managerGui"));
                    else if (AuditUtil.JSON_HOST_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnHost", "resourcebundles/managerGui"));
                    else if (AuditUtil.JSON_LONG_DATE_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnLongDate", "resourcebundles/managerGui"));
                    else if (AuditUtil.JSON_PARTITION_KEY.equals(column.toString()))
                        columnMap.put(column.toString(), I18nUtility.createMsg("auditReport.columnPartition", "resourcebundles/managerGui"));
            }
        }

        logger.trace("Column Map selected: " + columnMap);
        return columnMap;
    } // method ends here

    /**
     * Method to get the saved event types of current logged in user.
     *
     * @param userID : The logged in user ID
     * @return The Event Type list for logged in user
     * @throws DbAccessException In case of exception during DB operations.
     * @throws JSONException
     */
    public static List<Integer> getSavedEventTypesForUser(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSelectedEventTypes(" + userID + ")...");

        List<Integer> eventTypes = new ArrayList<Integer>();
        // Each saved event name can map to several type ids through AMConfigDB, so the result may
        // be longer than the saved list. For example, two names could yield three ids.
        String auditParameters = AuditUtil.getSavedReportParameters(userID);
        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            Object events = jsonRepObj.get(AuditUtil.EVENTS);
            // If EVENTS is missing or not an array, the result is an empty list.
            if (events instanceof JSONArray)
            {
                Object[] array = ((JSONArray)events).toArray();
                for (Object eventName : array)
                    eventTypes.addAll(amConfigInstance.getAuditEventTypeByEventName(eventName.toString()));
            }
        }

        logger.debug("Event Types selected: " + eventTypes);
        return eventTypes;
    } // method ends here

    /**
     * Method to get the saved event names of current logged in user.
     *
     * @param userID : The logged in user ID
     * @return The Event names list for logged in user
     * @throws DbAccessException In case of exception during DB operations.
     * @throws JSONException
     */
    public static List<String> getSavedEventNamesForUser(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSelectedEventTypes(" + userID + ")...");

        // Unlike getSavedEventTypesForUser, the names are returned as stored, with no lookup of
        // type ids.
        List<String> eventNames = new ArrayList<String>();
        String auditParameters = AuditUtil.getSavedReportParameters(userID);
        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            Object events = jsonRepObj.get(AuditUtil.EVENTS);
            if (events instanceof JSONArray)
            {
                Object[] array = ((JSONArray)events).toArray();
                for (Object eventName : array)
                    eventNames.add(eventName.toString());
            }
        }

        logger.debug("Event Types selected: " + eventNames);
        return eventNames;
    } // method ends here

    public static String getSavedStartDate(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedStartDate(" + userID + ")...");

        // An empty result means no lower bound. getSQLQuery and inclueArchiveData then leave out
        // the start condition.
        String startDate = "";
        String auditParameters = AuditUtil.getSavedReportParameters(userID);

        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            String timeType = jsonRepObj.getString(AuditUtil.TIME_TYPE);
            // 'custom' (in any letter case) reads an explicit date pair; every other value is
            // treated as a day count.
            if (AuditUtil.JSON_TIME_CUSTOM_KEY.equalsIgnoreCase(timeType))
            {
                Object object = jsonRepObj.get(AuditUtil.FROM_DATE);

                if (object instanceof JSONArray)
                {
                    // FROM_DATE is a [date, time] pair, and every 'T' in the time is removed. For
                    // example, date d with 'T08:00:00' gives 'd 08:00:00'. A non-array value
                    // leaves the start empty.
                    Object[] array = ((JSONArray)object).toArray();
                    startDate = array[0].toString();
                    startDate += " " + array[1].toString().replace("T", "");
                }
            }
            else
            {
                // Any other time type is a day count that getPastDate resolves. For example, '7'
                // gives the current time seven days back.
                startDate = AuditUtil.getPastDate(timeType);
            }
        }

        logger.debug("Returned start Date: " + startDate);
        return startDate;
    } // method ends here

    public static String getSavedEndDate(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedEndDate(" + userID + ")...");

        // An empty result means no upper bound. Only 'custom' and the yesterday case (-1) set one.
        // '0' (today) and larger day counts leave it empty, so the window runs up to the newest
        // record.
        String endDate = "";
        String auditParameters = AuditUtil.getSavedReportParameters(userID);

        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            String timeType = jsonRepObj.getString(AuditUtil.TIME_TYPE);
            if (AuditUtil.JSON_TIME_CUSTOM_KEY.equalsIgnoreCase(timeType))
            {
                Object object = jsonRepObj.get(AuditUtil.TO_DATE);

                if (object instanceof JSONArray)
                {
                    Object[] array = ((JSONArray)object).toArray();
                    endDate = array[0].toString();
                    endDate += " " + array[1].toString().replace("T", "");
                }
            }
            else
            {
                // timeType must be numeric here, because parseInt throws NumberFormatException
                // otherwise. getPastDate, by contrast, catches that exception.
                Integer days = Integer.parseInt(timeType);
                // Yesterday, with end-of-day time
                if (days == -1)
                {
                    DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Calendar cal = Calendar.getInstance();

                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    // This pairs with getPastDate(-1), which starts yesterday at 00:00:00.000, so
                    // the window covers exactly yesterday and ends at 23:59:59.999. The formatted
                    // string drops the milliseconds.
                    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));

                    endDate = dateFormat.format(cal.getTime());
                }
            }
        }

        logger.debug("Returned end Date: " + endDate);
        return endDate;
    } // method ends here

    /**
     * Method to get sorted property saved. Returns default sorted property if data not available.
     *
     * @param userID : The logged in user ID
     * @return The Sorted property map of column names and it corresponding property boolean value
     * @throws DbAccessException In case of exception during DB operations.
     * @throws JSONException
     */
    public static Map<String, Boolean> getSavedSortingProperty(Long userID) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedSortingProperty(" + userID + ")...");

        // Insertion order becomes the ORDER BY order in getSQLQuery. A value of true means
        // ascending and false means descending.
        Map<String, Boolean> sortProperty = new LinkedHashMap<String, Boolean>();
        String sortVal = null;

        String auditParameters = AuditUtil.getSavedReportParameters(userID);
        if (StringUtils.isNotEmpty(auditParameters))
        {
            JSONObject jsonRepObj = new JSONObject(auditParameters);
            sortVal = jsonRepObj.getString(AuditUtil.SORT_TYPE);
            logger.debug("Saved sorting value: " + sortVal);
        }

        // Selecting default in case of empty or unknown value
        if (StringUtils.isEmpty(sortVal) || !StringUtils.isNumeric(sortVal))
            sortVal = "-1";

        // For example, sort type '4' yields event ascending, then date descending, then login
        // ascending.
        switch (Integer.valueOf(sortVal))
        {
        case 1:
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_LOGIN_KEY, true);
            break;

        case 2:
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_FULL_NAME_KEY, true);
            sortProperty.put(AuditUtil.JSON_LOGIN_KEY, true);
            break;

        case 3:
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_FULL_NAME_KEY, true);
            break;

        case 4:
            sortProperty.put(AuditUtil.JSON_EVENT_KEY, true);
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_LOGIN_KEY, true);
            break;

        case 5:
            sortProperty.put(AuditUtil.JSON_EVENT_KEY, true);
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_FULL_NAME_KEY, true);
            break;

        case 6:
            sortProperty.put(AuditUtil.JSON_EVENT_KEY, true);
            sortProperty.put(AuditUtil.JSON_LOGIN_KEY, true);
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            break;

        case 7:
            sortProperty.put(AuditUtil.JSON_EVENT_KEY, true);
            sortProperty.put(AuditUtil.JSON_FULL_NAME_KEY, true);
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            break;

        // The default includes full name, so getSavedAuditEventsForUser takes the SQL path with
        // the user join. Cases 2, 3, 5 and 7 do the same.
        default:
            sortProperty.put(AuditUtil.JSON_DATE_KEY, false);
            sortProperty.put(AuditUtil.JSON_FULL_NAME_KEY, true);
            sortProperty.put(AuditUtil.JSON_SEVERITY_KEY, true);
            break;

        }

        logger.debug("Returned sort property: " + sortProperty);
        return sortProperty;
    } // method ends here

    /**
     * Method to convert the audit events list to JSON Array
     *
     * @param auditEvents : List of audit events for the query
     * @return the JSON Array of audit events
     * @throws JSONException : In case of exceptions during JSON object creation
     * @throws DbAccessException : In case of exceptions during platform communication
     */
    public static JSONArray getJSONStringForAuditEvents(List<AuditEvent> auditEvents) throws JSONException, DbAccessException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getJSONArray(" + auditEvents + ")...");

        // An empty input list returns an empty array. Each event becomes one object whose keys are
        // the JSON column constants.
        JSONArray auditArray = new JSONArray();
        if (!auditEvents.isEmpty())
        {
            JSONObject jsonObj;

            for (AuditEvent auditEvent : auditEvents)
            {
                jsonObj = new JSONObject();
                jsonObj.put(AuditUtil.JSON_ID_KEY, auditEvent.getId());

                // The event name and severity are stored as message keys and translated through
                // the Affinium bundle.
                jsonObj.put(AuditUtil.JSON_EVENT_KEY, I18nUtility.createMsg(auditEvent.getEvent(), null, "resourcebundles/com/galrotor/manager/configuration/Affinium"));
                jsonObj.put(AuditUtil.JSON_DESCRIPTION_KEY, AuditUtil.getEventDescription(auditEvent, Boolean.TRUE));
                jsonObj.put(AuditUtil.JSON_DETAILS_KEY, AuditUtil.getEventDetail(auditEvent));

                jsonObj.put(AuditUtil.JSON_TYPE_KEY, auditEvent.getType());
                jsonObj.put(AuditUtil.JSON_HOST_KEY, auditEvent.getHostName());
                // Browser text is HTML-escaped. The description comes from getEventDescription
                // with its arguments escaped inside HTML markup. Host, request and details are put
                // in as produced.
                jsonObj.put(AuditUtil.JSON_BROWSER_KEY, StringEscapeUtils.escapeHtml(auditEvent.getBrowser()));
                jsonObj.put(AuditUtil.JSON_REQUEST_KEY, auditEvent.getRequest());

                // Events without a user name report 'N/A', which also skips the user lookup below.
                String userName = auditEvent.getUserName();
                if (StringUtils.isEmpty(userName))
                    userName = "N/A";

                jsonObj.put(AuditUtil.JSON_LOGIN_KEY, userName);

                String fullName = "N/A";
                String mail = "N/A";

                if (StringUtils.isNotEmpty(userName) && !"N/A".equals(userName))
                {
                    // Full name is built in steps. Last name alone is used first, then first name
                    // alone overrides it, and when both exist the result is 'Last,First' with no
                    // space. For example, last 'L' and first 'F' give 'L,F'. A missing user or
                    // missing fields leave 'N/A'.
                    User userByName = UserManager.getInstance().getUserByName(userName);
                    if (userByName != null)
                    {
                        if (StringUtils.isNotEmpty(userByName.getLastName()))
                            fullName = userByName.getLastName();
                        if (StringUtils.isNotEmpty(userByName.getFirstName()))
                            fullName = userByName.getFirstName();
                        if (StringUtils.isNotEmpty(userByName.getLastName()) && StringUtils.isNotEmpty(userByName.getFirstName()))
                            fullName = userByName.getLastName() + "," + userByName.getFirstName();

                        if (StringUtils.isNotEmpty(userByName.getEmail()))
                            mail = userByName.getEmail();
                    }
                }
                jsonObj.put(AuditUtil.JSON_FULL_NAME_KEY, fullName);
                jsonObj.put(AuditUtil.JSON_EMAIL_KEY, mail);

                // Both date strings use the logged-in user's time zone, which is looked up again
                // for each event. The short form follows DATE_FORMAT.
                DateFormat dateFormat = new SimpleDateFormat(AuditUtil.DATE_FORMAT);
                TimeZone timeZone = AuditUtil.getLoggedInUserTimeZone();
                dateFormat.setTimeZone(timeZone);

                jsonObj.put(AuditUtil.JSON_DATE_KEY, dateFormat.format(auditEvent.getDate()));
                // Starting from a locale-aware LONG instance keeps month names and AM/PM markers
                // in the current user's language. applyPattern then replaces only the layout.
                SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, I18nUtility.getLanguageLocaleForCurrentUser());
                sdf.applyPattern(LONG_DATE_FORMAT);
                sdf.setTimeZone(timeZone);

                jsonObj.put(AuditUtil.JSON_LONG_DATE_KEY, sdf.format(auditEvent.getDate()));

                jsonObj.put(AuditUtil.JSON_SEVERITY_KEY, I18nUtility.createMsg(auditEvent.getSeverity(), null,
                        "resourcebundles/com/galrotor/manager/configuration/Affinium"));

                // The partition id is resolved to a role's display name. With no role,
                // legacy-severity events show '-1 ' plus the localized legacy label, and all
                // others show 'N/A'.
                Role role = RoleManager.getInstance().getRole(auditEvent.getPartition());
                if (role == null)
                {
                    if ("auditSev.sev5noSevLeg".equalsIgnoreCase(auditEvent.getSeverity()))
                    {
                        jsonObj.put(AuditUtil.JSON_PARTITION_KEY, "-1 "
                                + I18nUtility.createMsg("auditSev.legacy", null, "resourcebundles/com/galrotor/manager/configuration/Affinium"));
                    }
                    else
                        jsonObj.put(AuditUtil.JSON_PARTITION_KEY, "N/A");
                }
                else
                    jsonObj.put(AuditUtil.JSON_PARTITION_KEY, role.getDisplayName());

                auditArray.add(jsonObj);
            }
        }

        logger.debug("returned JSON array: " + auditArray);
        return auditArray;
    } // method ends here

    /**
     * Method to get the audit events of all enabled event types.
     *
     * @param range : The range of records to fetch; all records if <code>null</code>
     * @return The list of audit events
     * @throws DbAccessException In case of exception during DB operations.
     */
    public static List<AuditEvent> getAllAuditEventsForUser(JsonRestStoreHelper.Range range) throws DbAccessException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getAllAuditEventsForUser(" + range + ")...");

        // The sort order is fixed here rather than taken from saved settings: date descending,
        // then login and severity ascending.
        List<AuditEvent> auditEvents = null;
        Map<String, Boolean> sortCriteria = new LinkedHashMap<String, Boolean>();
        List<Long> partitionList = new ArrayList<Long>();

        AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        // Only event types currently enabled in configuration are queried.
        List<Integer> eventTypes = AuditUtil.getEnabledEventTypesId();
        sortCriteria.put(AuditUtil.JSON_DATE_KEY, false);
        sortCriteria.put(AuditUtil.JSON_LOGIN_KEY, true);
        sortCriteria.put(AuditUtil.JSON_SEVERITY_KEY, true);

        partitionList.add(affUser.getUserPartitionId());
        if (eventTypes.contains(22))
            partitionList.add(-2L);

        if (affUser.isPlatformAdmin())
            partitionList = null;

        logger.debug("Records will be fetched from partition: " + partitionList);

        // A null range fetches from offset 0 with a limit of 1000000 rows. Null start and end
        // dates apply no date bounds.
        auditEvents = auditManager.getAuditEventsByTypeAndDate((range == null ) ? 0 : range.getStart(),
                (range == null) ? 1000000 : range.getCount(),
                eventTypes, sortCriteria,
                null, null);

        return auditEvents;
    } // method ends here

    /**
     * Method to get all audit events applicable for the current logged in user.
     *
     * @param userID : The logged in user's ID
     * @param range
     * @param loadArchive : Flag to indicate if the query should be generated considering the backup data.
     *
     * @return the audit events and their total count
     * @throws JSONException : In case of exceptions during JSON object creation
     * @throws DbAccessException : In case of exceptions during platform communication
     */
    public static AuditEventsAndCount getSavedAuditEventsForUser(long userID, JsonRestStoreHelper.Range range, Boolean loadArchive) throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedAuditEventsForUser(" + userID + ", " + range + ", " + loadArchive + ")...");

        // range and loadArchive are dereferenced directly, so callers must pass both as non-null.
        AuditEventsAndCount aec = new AuditEventsAndCount();

        List<AuditEvent> auditEvents = null;
        Long totalSize = 0L;
        // If the user has nothing saved, these calls give an empty type list, empty dates and the
        // default sort map. Each call rereads the stored parameters.
        List<Integer> eventTypes = AuditUtil.getSavedEventTypesForUser(userID);
        String startDate = AuditUtil.getSavedStartDate(userID);
        String endDate = AuditUtil.getSavedEndDate(userID);

        Map<String, Boolean> sortCriteria = AuditUtil.getSavedSortingProperty(userID);
        AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

        logger.debug("In else..event types: " + eventTypes + " start date: " + startDate + " end date: " + endDate);
        List<Long> partitionList = new ArrayList<Long>();
        // Non-admins see their own partition, plus partition -2 when type 22 is among the selected
        // types. Platform admins get null, which matches getSQLQuery leaving out the partition
        // clause for them.
        partitionList.add(affUser.getUserPartitionId());
        if (eventTypes.contains(22))
            partitionList.add(-2L);

        if (affUser.isPlatformAdmin())
            partitionList = null;

        // Native SQL is used when archive rows must be unioned in, or when sorting by email or
        // full name, since those sorts need a join to the user table. Otherwise the manager's
        // typed query is used.
        if (loadArchive || (sortCriteria.containsKey(AuditUtil.JSON_EMAIL_KEY) || sortCriteria.containsKey(AuditUtil.JSON_FULL_NAME_KEY)))
        {
            // The same inputs produce two strings: the page query with ORDER BY and the count
            // query without it. This way the total counts exactly the rows the page query filters.
            String query = AuditUtil.getSQLQuery(startDate, endDate, sortCriteria, Boolean.FALSE, loadArchive);
            logger.debug("Result Query: " + query);
            auditEvents = auditManager.getAuditEventsBySQL(query, range.getStart(), range.getCount(), eventTypes, startDate, endDate, partitionList);

            query = AuditUtil.getSQLQuery(startDate, endDate, sortCriteria, Boolean.TRUE, loadArchive);
            logger.debug("Count Query: " + query);
            totalSize = auditManager.getAuditEventsCountBySQL(query, eventTypes, startDate, endDate, partitionList);
        }
        else
        {
            // The range offset and size select the page, and the count call applies the same type
            // and date filters.
            auditEvents = auditManager.getAuditEventsByTypeAndDate(range.getStart(),
                    range.getCount(),
                    eventTypes, sortCriteria, startDate, endDate);
            totalSize = auditManager.getAuditEventsCount(eventTypes, startDate, endDate);
        } // if ends here

        aec.setAuditEvents(auditEvents);
        aec.setTotalSize(totalSize);

        return aec;
    } // method ends here

    /**
     * Method to generate the query string, used to fetch audit records, or to count them.
     *
     * @param startDate : The begin date of the window. Logs will be fetched from this date.
     * @param endDate : The end date of the window. Logs will be fetched until this date.
     * @param sortCriteria : A map object. Key is the sortColumn, value is if the it should in ascending order
     * @param isCountQuery : <code>True</code> if the "Count" query is to be executed. <code>FALSE</code> otherwise.
     * @param loadArchive : Flag to indicate if the query should be generated considering the backup data.
     *
     * @return The Generated query
     */
    public static String getSQLQuery(String startDate, String endDate, Map<String, Boolean> sortCriteria, Boolean isCountQuery, Boolean loadArchive)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getSavedAuditEventsForUser(" + startDate + ", " + endDate + ", " + sortCriteria + ", " + isCountQuery + "," + loadArchive + ")...");

        // The query is built in pieces so that the archive case can wrap a UNION of live and
        // backup tables inside an outer SELECT.
        StringBuffer sqlQuery = new StringBuffer();
        AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

        // There are two count forms: a plain 'SELECT COUNT(*)' over the live table, or, with
        // archive, COUNT(*) over a subquery of IDs from both tables.
        if (isCountQuery)
            sqlQuery.append((loadArchive) ? "SELECT COUNT(*) FROM ( SELECT auditImpl.ID " : "SELECT COUNT(*) ");
        else
        {
            if (loadArchive)
                sqlQuery.append("SELECT auditRows.* FROM ( ");

            sqlQuery.append("SELECT auditImpl.ID, auditImpl.EVENT, auditImpl.DESCRIPTION, auditImpl.DETAILS, auditImpl.TYPE, ");
            sqlQuery.append("auditImpl.HOST_NAME, auditImpl.BROWSER, auditImpl.REQUEST, auditImpl.USER_NAME, ");
            sqlQuery.append("auditImpl.AUDIT_DATE, auditImpl.SEVERITY, auditImpl.PARTITION_ID ");
        }

        sqlQuery.append("FROM USM_AUDIT auditImpl ");

        // Make a join only in case of query count or
        // in case of non count query only when non backup information is being fetched
        if ((isCountQuery || !loadArchive) && (sortCriteria.containsKey(AuditUtil.JSON_FULL_NAME_KEY) || sortCriteria.containsKey(AuditUtil.JSON_EMAIL_KEY)))
            sqlQuery.append("LEFT JOIN USM_USER userImpl ON auditImpl.USER_NAME = userImpl.NAME ");

        // The named parameters :type, :partition, :startDate and :endDate are left for the caller
        // to bind. :partition appears only for non-admins, which matches the null partition list
        // that callers pass for admins.
        sqlQuery.append("WHERE auditImpl.TYPE IN (:type) ");

        if (!affUser.isPlatformAdmin())
            sqlQuery.append("AND auditImpl.PARTITION_ID IN (:partition) ");

        // Date clauses follow whichever bounds are non-empty. For example, a start date alone
        // yields just 'AUDIT_DATE >= :startDate'.
        if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
            sqlQuery.append("AND auditImpl.AUDIT_DATE >= :startDate AND auditImpl.AUDIT_DATE <= :endDate ");
        else if (StringUtils.isNotEmpty(startDate))
            sqlQuery.append("AND auditImpl.AUDIT_DATE >= :startDate ");
        else if (StringUtils.isNotEmpty(endDate))
            sqlQuery.append("AND auditImpl.AUDIT_DATE <= :endDate ");

        // UNION, not UNION ALL, merges live and backup rows and drops rows identical in every
        // selected column. The count form selects only IDs, so an ID present in both tables is
        // counted once.
        if (loadArchive)
        {
            sqlQuery.append("UNION ");

            if (isCountQuery)
                sqlQuery.append("SELECT auditBackup.ID ");
            else
            {
                sqlQuery.append("SELECT auditBackup.ID, auditBackup.EVENT, auditBackup.DESCRIPTION, auditBackup.DETAILS, auditBackup.TYPE, ");
                sqlQuery.append("auditBackup.HOST_NAME, auditBackup.BROWSER, auditBackup.REQUEST, auditBackup.USER_NAME, ");
                sqlQuery.append("auditBackup.AUDIT_DATE, auditBackup.SEVERITY, auditBackup.PARTITION_ID ");
            }

            sqlQuery.append("FROM USM_AUDIT_BACKUP auditBackup ");

            if (isCountQuery && (sortCriteria.containsKey(AuditUtil.JSON_FULL_NAME_KEY) || sortCriteria.containsKey(AuditUtil.JSON_EMAIL_KEY)))
                sqlQuery.append("LEFT JOIN USM_USER userImpl ON auditBackup.USER_NAME = userImpl.NAME ");

            sqlQuery.append("WHERE auditBackup.TYPE IN (:type) ");

            if (!affUser.isPlatformAdmin())
                sqlQuery.append("AND auditBackup.PARTITION_ID IN (:partition) ");

            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
                sqlQuery.append("AND auditBackup.AUDIT_DATE >= :startDate AND auditBackup.AUDIT_DATE <= :endDate ");
            else if (StringUtils.isNotEmpty(startDate))
                sqlQuery.append("AND auditBackup.AUDIT_DATE >= :startDate ");
            else if (StringUtils.isNotEmpty(endDate))
                sqlQuery.append("AND auditBackup.AUDIT_DATE <= :endDate ");

            // The outer wrapper names the union auditRows for the page query and joins users there
            // for sorting. The count form names it countRows and needs no join.
            if (!isCountQuery)
                sqlQuery.append(" ) auditRows LEFT JOIN USM_USER userImpl ON auditRows.USER_NAME = userImpl.NAME ");
            else
                sqlQuery.append(" ) countRows ");
        } // if loadArchive ends here

        // For count queries this is the final text. Page queries get ORDER BY appended below and
        // replace it.
        String query = sqlQuery.toString();

        // conditionally add the sort order
        if (!isCountQuery)
        {
            sqlQuery.append("ORDER BY ");

            // Each sort key becomes a column in map order, followed by ASC for true or DESC for
            // false. Archive queries qualify columns with auditRows because the union hides
            // auditImpl from the outer query.
            Set<Map.Entry<String, Boolean>> entrySet = sortCriteria.entrySet();
            for (Map.Entry<String, Boolean> entry : entrySet)
            {
                if (AuditUtil.JSON_FULL_NAME_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append("userImpl.LAST_NAME, userImpl.FIRST_NAME ");
                else if (AuditUtil.JSON_EMAIL_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append("userImpl.EMAIL ");
                else if (AuditUtil.JSON_EVENT_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".EVENT");
                else if (AuditUtil.JSON_DESCRIPTION_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".DESCRIPTION");
                else if (AuditUtil.JSON_HOST_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".HOST_NAME");
                else if (AuditUtil.JSON_BROWSER_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".BROWSER");
                else if (AuditUtil.JSON_REQUEST_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".REQUEST");
                else if (AuditUtil.JSON_LOGIN_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".USER_NAME");
                else if (AuditUtil.JSON_DATE_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".AUDIT_DATE");
                else if (AuditUtil.JSON_SEVERITY_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".SEVERITY");
                else if (AuditUtil.JSON_PARTITION_KEY.equalsIgnoreCase(entry.getKey()))
                    sqlQuery.append((loadArchive) ? "auditRows" : "auditImpl").append(".PARTITION_ID");

                // Every entry ends with a comma, and the substring below drops the last one. For
                // example, {date:false, userName:true} without archive gives 'ORDER BY
                // auditImpl.AUDIT_DATE DESC,auditImpl.USER_NAME ASC'.
                sqlQuery.append((entry.getValue()) ? " ASC" : " DESC").append(",");
            }

            query = sqlQuery.substring(0, sqlQuery.length() - 1);
        } // if ends here

        return query;

    } // method ends here

    /**
     * This method will return only the list of enabled audit event types
     *
     * @return list of audit event type ids of only enabled audit events
     */
    public static List<Integer> getEnabledEventTypesId()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getEnabledEventTypesId()...");

        List<Integer> eventTypes = new ArrayList<Integer>();
        // Each enabled configuration element's internal name is mapped to its type ids, so the
        // result can hold several ids for one enabled event.
        List<ConfigurationElement> enabledAuditEvents = AMConfigDB.getInstance().getEnabledAuditEvents();
        for (ConfigurationElement element : enabledAuditEvents)
            eventTypes.addAll(amConfigInstance.getAuditEventTypeByEventName(element.getInternal_name()));

        return eventTypes;
    } // method ends here

    /**
     * Method to formatted description of the audit record
     *
     * @param auditEvent
     * @param addHTML : <code>True</code> if the values should be wrapped in HTML markup, False otherwise
     * @return : The Formatted Description
     */
    public static String getEventDescription(AuditEvent auditEvent, Boolean addHTML)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getEventDescription(" + auditEvent.toString() + ", " + addHTML + ")...");

        // The stored format is a message key, optionally followed by KEY_VALUE_SEPARATOR and
        // arguments separated by VALUE_SEPARATOR. For example, 'k-@@-a-##-b' gives key 'k' with
        // arguments a and b. Only the first two parts of the key split are used.
        String description = auditEvent.getDescription();
        logger.trace("Description Key found: " + description);
        String[] descArray = description.split(KEY_VALUE_SEPARATOR);

        // A bare key is translated without arguments. This also covers a key with an empty
        // argument list: split drops trailing empty strings, so 'k-@@-' has length 1 too.
        if (descArray != null && descArray.length == 1)
        {
            description = getStringFromBundle(descArray[0], null);
        }
        else if (descArray != null && descArray.length > 1)
        {
            logger.trace("Description key: " + descArray[0]);
            String[] values = descArray[1].split(VALUE_SEPARATOR);
            logger.trace("Description values: " + values);

            if (values != null && values.length > 0)
            {
                // Special logic to override logic for multivalue property
                // (Currently required for configuration setting audits only)
                Boolean fromBundle = Boolean.TRUE;
                // For type 22, the last argument is a configuration node path and the first is a
                // property name. fromBundle ends true only when that property is a
                // MultivalueProperty, becomes false when it is another kind or not found, and
                // stays true if the lookup throws.
                if (auditEvent.getType() == 22)
                {
                    String nodePath = values[values.length - 1];
                	ConfigurationElement element;
                    try {
                        element = ConfigurationManager.getInstance().getElementHierarchyByPath(nodePath);
                        ConfigurationElement property = getProperty(element, values[0]);
                        fromBundle = (property instanceof MultivalueProperty);
                    } catch (ConfigurationElementException excp) {
                        logger.error("ConfigurationElementException while getting element. Cause:", excp);
                    } catch (AMSCheckedException excp) {
                        logger.error("AMSCheckedException while getting element. Cause:", excp);
                    }
                }

                for (int index = 0; index < values.length; index++)
                {
                    String value = "";
                    // The first argument is translated for types 12, 15 and 22, and kept raw for
                    // all other types.
                    if (index == 0)
                    {
                        if (auditEvent.getType() == 12 || auditEvent.getType() == 15
                                || auditEvent.getType() == 22)
                            value = getStringFromBundle(values[0], null);
                        else
                            value = values[0];
                    }
                    else
                    {
                        // Parenthesized status words lose their parentheses and the inner word is
                        // translated. For example, '(enabled)' becomes the bundle text for
                        // 'enabled'.
                        if (values[index].equalsIgnoreCase("(enabled)") || values[index].equalsIgnoreCase("(disabled)") || values[index].equalsIgnoreCase("(none)"))
                            values[index] = getStringFromBundle(values[index].substring(1, values[index].length() - 1), null);

                        // A value with several parts has each part translated or copied, depending
                        // on fromBundle, and the parts are rejoined with VALUE_SEPARATOR. A single
                        // part is translated only when fromBundle holds and the type is 22 or 15.
                        String[] array = values[index].split(CONFIG_VALUE_SEPARATOR);
                        if (array.length > 1)
                        {
                            for (int ind = 0; ind < array.length; ind++)
                            {
                                if (fromBundle)
                                    value += getStringFromBundle(array[ind], null);
                                else
                                    value += array[ind];

                                if (ind != array.length - 1)
                                    value += VALUE_SEPARATOR;
                            }
                        }
                        else
                        {
                            value = array[0];
                            if (fromBundle && (auditEvent.getType() == 22 || auditEvent.getType() == 15))
                                value = getStringFromBundle(array[0], null);
                        }
                    }
                    // Arguments are overwritten in place, so the array later passed to the bundle
                    // holds display text.
                    values[index] = value;
                }

                // HTML wrapping escapes each argument and makes it bold. For type 22, the last
                // argument, the node path, becomes a link calling loadConfiguration. The path is
                // JavaScript-escaped first because it sits inside a quoted script string, then
                // HTML-escaped because that script sits inside an attribute.
                if (addHTML)
                {
                    for (int ind = 0; ind < values.length; ind++)
                        if (ind == values.length - 1 && auditEvent.getType() == 22)
                            values[ind] = "<b><a href=\"#\" onclick=\"loadConfiguration(\'"
                                    + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(values[ind].trim()))
                                    + "\')\" > " + StringEscapeUtils.escapeHtml(values[ind]) + "</a></b>";
                        else
                            values[ind] = "<b>" + StringEscapeUtils.escapeHtml(values[ind].trim()) + "</b>";
                }
            }

            // The arguments are passed with the key so the bundle text can place them. If no
            // bundle holds the key, the key itself is returned.
            description = getStringFromBundle(descArray[0], values);
            logger.debug("Returned message from resource bundle with values: " + description);

        }

        logger.debug("Formatted Description: " + description);
        return description;
    } // method ends here

    /**
     * Method to formatted details of the audit record
     *
     * @param auditEvent
     * @return : The Formatted details, or <code>null</code> if the record has none
     */
    public static String getEventDetail(AuditEvent auditEvent)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getEventDetail(" + auditEvent.toString() + ")...");

        // Parsing follows getEventDescription with three differences: null details return null,
        // status words are unwrapped but not translated at that step, and no HTML is added.
        String details = auditEvent.getDetails();
        if (details == null)
        	return null;
        logger.trace("Detials Key found: " + details);
        String[] detailsArray = details.split(KEY_VALUE_SEPARATOR);

        // A bare key, or one with an empty argument list, is translated with no arguments.
        if (detailsArray != null && detailsArray.length == 1)
        {
            details = getStringFromBundle(detailsArray[0], null);
        }
        else if (detailsArray != null && detailsArray.length > 1)
        {
            logger.trace("Description key: " + detailsArray[0]);
            String[] values = detailsArray[1].split(VALUE_SEPARATOR);
            logger.trace("Description values: " + values);

            if (values != null && values.length > 0)
            {
                // Special logic to override logic for multivalue property
                // (Currently required for configuration setting audits only)
                Boolean fromBundle = Boolean.TRUE;
                // fromBundle is decided exactly as in getEventDescription: it is true only for a
                // MultivalueProperty and stays true when the lookup throws.
                if (auditEvent.getType() == 22)
                {
                    String nodePath = values[values.length - 1];
                	ConfigurationElement element;
                    try {
                        element = ConfigurationManager.getInstance().getElementHierarchyByPath(nodePath);
                        ConfigurationElement property = getProperty(element, values[0]);
                        fromBundle = (property instanceof MultivalueProperty);
                    } catch (ConfigurationElementException excp) {
                        logger.error("ConfigurationElementException while getting element. Cause:", excp);
                    } catch (AMSCheckedException excp) {
                        logger.error("AMSCheckedException while getting element. Cause:", excp);
                    }
                }

                for (int index = 0; index < values.length; index++)
                {
                    String value = "";
                    if (index == 0)
                    {
                        if (auditEvent.getType() == 12 || auditEvent.getType() == 15
                                || auditEvent.getType() == 22)
                            value = getStringFromBundle(values[0], null);
                        else
                            value = values[0];
                    }
                    else
                    {
                        // Only the parentheses are removed here, so '(none)' becomes 'none'. The
                        // word is translated below only when fromBundle holds and the type is 22
                        // or 15.
                        if (values[index].equalsIgnoreCase("(enabled)") || values[index].equalsIgnoreCase("(disabled)") || values[index].equalsIgnoreCase("(none)"))
                            values[index] = values[index].substring(1, values[index].length() - 1);

                        String[] array = values[index].split(CONFIG_VALUE_SEPARATOR);
                        if (array.length > 1)
                        {
                            for (int ind = 0; ind < array.length; ind++)
                            {
                                if (fromBundle)
                                    value += getStringFromBundle(array[ind], null);
                                else
                                    value += array[ind];

                                if (ind != array.length - 1)
                                    value += VALUE_SEPARATOR;
                            }
                        }
                        else
                        {
                            value = array[0];
                            if (fromBundle && (auditEvent.getType() == 22 || auditEvent.getType() == 15))
                                value = getStringFromBundle(array[0], null);
                        }
                    }
                    values[index] = value;
                }
            }

            // If no bundle holds detailsArray[0], the key itself is returned.
            details = getStringFromBundle(detailsArray[0], values);
            logger.debug("Returned message from resource bundle with values: " + details);

        }

        logger.debug("Formatted details: " + details);
        return details;
    } // method ends here

    /**
     * Method to get the date string in specified format.
     *
     * @param paramDateVal: The date value to be returned
     * @return The Formatted date
     */
    private static String getPastDate(String paramDateVal)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getDate(" + paramDateVal + ")...");

        String dateValue = "";

        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Calendar cal = Calendar.getInstance();

        try
        {
            // The day count works as follows. 0 is today at 00:00:00 and -1 is yesterday at
            // 00:00:00. Any other n moves the current time back n days and keeps the clock time,
            // so '30' at 14:05:00 gives 30 days earlier at 14:05:00. A negative n other than -1
            // moves forward in time.
            Integer days = Integer.parseInt(paramDateVal);
            if (days == 0)
            {
                // Adding zero days leaves the date unchanged, so only the time is reset to the
                // start of the day.
                cal.add(Calendar.DAY_OF_MONTH, 0);
                cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            }
            else if (days == -1)
            {
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            }
            else
                cal.add(Calendar.DAY_OF_MONTH, -days);
        }
        catch (NumberFormatException excp)
        {
            // An unparsable value is logged, and the current time is returned unchanged.
            logger.error("Found invalid value for date: " + paramDateVal);
        }

        // DATE_FORMAT has no milliseconds field, so the returned string has second precision.
        dateValue = dateFormat.format(cal.getTime());
        logger.debug("Returned date value using format " + DATE_FORMAT + " is: " + dateValue);

        return dateValue;
    } // method ends here

    /**
     * Method to decide if archive data is to be included or not
     *
     * @return True if archive data is to be included, false otherwise
     * @throws DbAccessException
     * @throws JSONException
     */
    public static Boolean inclueArchiveData() throws DbAccessException, JSONException
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.inclueArchiveData()...");

        // Returns false unless the user has saved parameters and at least one backup row matches
        // them.
        Boolean includeData = Boolean.FALSE;

        AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

        if (StringUtils.isNotEmpty(AuditUtil.getSavedReportParameters(affUser.getUserId())))
        {

            // Uses the same saved filters as getSavedAuditEventsForUser, so the result tells
            // whether the backup table holds rows for that same report.
            List<Integer> eventTypes = AuditUtil.getSavedEventTypesForUser(affUser.getUserId());
            String startDate = AuditUtil.getSavedStartDate(affUser.getUserId());
            String endDate = AuditUtil.getSavedEndDate(affUser.getUserId());

            // This is HQL rather than SQL: it names the AuditEventBackupImpl entity and its
            // properties. The date clauses follow the same pattern as getSQLQuery.
            StringBuffer query = new StringBuffer("SELECT COUNT(auditImpl.id) FROM AuditEventBackupImpl auditImpl ");
            query.append("WHERE auditImpl.type IN (:type) ");

            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
                query.append("AND auditImpl.date >= :startDate AND auditImpl.date <= :endDate ");
            else if (StringUtils.isNotEmpty(startDate))
                query.append("AND auditImpl.date >= :startDate ");
            else if (StringUtils.isNotEmpty(endDate))
                query.append("AND auditImpl.date <= :endDate ");

            List<Long> partitionList = new ArrayList<Long>();
            partitionList.add(affUser.getUserPartitionId());
            if (eventTypes.contains(22))
                partitionList.add(-2L);

            // Admins get no partition clause and a null list, as in getSQLQuery.
            if (affUser.isPlatformAdmin())
                partitionList = null;
            else
                query.append("AND auditImpl.partition IN (:partition) ");

            logger.debug("HQL Query before executing: " + query);
            Long count = auditManager.getAuditEventsCountByHQL(query.toString(), eventTypes, startDate, endDate, partitionList);

            logger.debug("Total count: " + count);
            if (count > 0)
                includeData = Boolean.TRUE;
        }

        return includeData;
    } // method ends here

    /**
     * Checks if auditing is enabled for platform
     *
     * @return <code>true</code> if auditing is enabled for platform, <code>false</code> otherwise
     */
    public static boolean isGlobalAuditingEnabled()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.isGlobalAuditingEnabled()...");

        // Delegates to AMConfigDB. Nothing is cached in this class, so each call reflects that
        // object's current answer.
        return amConfigInstance.isGlobalAuditingEnabled();
    } // method ends here

    /**
     * Checks if audit backup thread is ON
     *
     * @return <code>true</code> if audit backup thread in ON, <code>false</code> otherwise
     */
    public static boolean isAuditBackupThreadOn()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.isAuditBackupThreadOn()...");

        return amConfigInstance.isAuditBackupThreadOn();
    } // method ends here

    /**
     * Checks if audit backup is currently already running
     *
     * @return <code>true</code> if audit backup is running, <code>false</code> otherwise
     */
    public static boolean isAuditBackupCurrentlyRunning()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.isAuditBackupCurrentlyRunning()...");

        return amConfigInstance.isAuditBackupCurrentlyRunning();
    } // method ends here

    /**
     * Sets whether the backup is currently running
     *
     * @param isCurrentlyRunning
     */
    public static void setIsBackupCurrentlyRunning(boolean isCurrentlyRunning)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.setIsBackupCurrentlyRunning()...");

        amConfigInstance.setIsBackupCurrentlyRunning(isCurrentlyRunning);

    } // method ends here

    /**
     * Updates the last successful backup time
     */
    public static void updateLastSuccessfulBackupTime()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.updateLastSuccessfulBackupTime()...");

        amConfigInstance.updateLastSuccessfulBackupTime();
    } // method ends here

    /**
     * Returns last successful backup time
     *
     * @return the last successful backup time
     */
    public static long getLastSuccessfulBackupTime()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getLastSuccessfulBackupTime()...");

        return amConfigInstance.getLastSuccessfulBackupTime();
    } // method ends here

    /**
     * Returns the number of audit records to keep
     *
     * @return the audit count to keep
     */
    public static long getAuditCountToKeep()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getAuditCountToKeep()...");

        return amConfigInstance.getAuditCountToKeep();
    } // method ends here

    public static boolean isAuditPdfExportEnabled()
    {
        // Boolean.getBoolean reads the JVM system property of that name. It is true only when the
        // value equals 'true' ignoring case, and an unset property means false.
        boolean auditPdfExportEnabled = Boolean.getBoolean( AUDIT_PDF_EXPORT_ENABLED );
        logger.debug("AUDIT_PDF_EXPORT_ENABLED system property value: " + auditPdfExportEnabled);
        return auditPdfExportEnabled;
    }

    /**
     * Method to get the logged in user's timeZone as per his or her preferences
     *
     * @return The logged in user timezone, or the server default timezone in case no user info found
     */
    public static TimeZone getLoggedInUserTimeZone()
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getLoggedInUserTimeZone()...");

        Long userID = null;
        TimeZone timeZone = null;

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        logger.debug("Authentication object: " + authentication);
        // Without an authenticated principal, the server's default zone is used.
        if (authentication != null && authentication.getPrincipal() != null)
        {
            // The principal is cast to AffiniumUser, so this expects the application's own user
            // object in the security context.
            userID = ((AffiniumUser)authentication.getPrincipal()).getUserId();
            logger.debug("Returned user ID: " + userID);

            try
            {
                // The stored preference is either the literal SERVER_DEFAULT or a zone ID. The JDK
                // maps an unrecognized ID to GMT rather than to the server zone.
                String timeZoneId = PlatformPersonalizationUtils.getTimeZoneForUser(userID);
                logger.debug("Current timezone ID: " + timeZoneId + " for user ID:" + userID);

                // Server timezone option
                if (timeZoneId.equals("SERVER_DEFAULT"))
                    timeZone = TimeZone.getDefault();
                else
                    timeZone = TimeZone.getTimeZone(timeZoneId);

                if (timeZone == null)
                {
                    logger.debug("Returned Time zone is NULL. Setting to default timeZone of server...");
                    timeZone = TimeZone.getDefault();
                }
            }
            catch (DbAccessException excp)
            {
                // A failed lookup falls back to the server zone instead of failing the caller.
                logger.error("Exception while gettting TimeZone. Setting to server default timeZone. Cause: " + excp.getMessage(), excp);
                timeZone = TimeZone.getDefault();
            }
        }
        else
        {
            timeZone = TimeZone.getDefault();
        }

        return timeZone;
    } // method ends here

    /**
     * Every translation in descriptions and details goes through here, so a key may live in any of
     * the listed bundles.
     */
    private static String getStringFromBundle(String key, Object values[])
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering AuditUtil.getStringFromBundle(" + key + "," + values + ")...");

        // value starts as the key, so a key found in no bundle is returned unchanged. For example,
        // 'x.y' missing everywhere yields 'x.y'.
        String value = key;

        // Bundles are tried in resourceBundles order. The first one that does not throw
        // MissingResourceException supplies the text.
        for (String bundleName : resourceBundles)
        {
            try
            {
                value = I18nUtility.createMsg(key, values, bundleName);
                break; // break as soon as the message is found and returned
            }
            catch (MissingResourceException excp)
            {
                // not in this bundle, try the next one
            }
        }

        // Text equal to the key, ignoring case, is treated as not found. This affects only the
        // trace log.
        if (value.equalsIgnoreCase(key))
            logger.trace("Key not found in the properties files...Hence returning the same key as value...");

        return value;
    }

    /**
     * Does a depth-first search below element for a child whose display-name key, display name or
     * internal name equals value. Section children are searched inside first, and the first match
     * ends the search. Returns null when element is null, has no children or nothing matches.
     */
    private static ConfigurationElement getProperty(ConfigurationElement element, String value)
    {
    	ConfigurationElement foundElement = null;
        if (element != null) {
        	Set<ConfigurationElement> children = element.getChildren();
        	if (children != null && !children.isEmpty()) {
        		for (ConfigurationElement child : children) {
        			// A match inside a Section takes precedence over comparing the Section itself.
        			if (child instanceof Section)
                        foundElement = getProperty(child, value);
                    if (foundElement == null) {
                        if (value.equals(child.getDisplay_name_key()) ||
                                value.equals(child.getDisplay_name()) ||
                                value.equals(child.getInternal_name()))
                            foundElement = child;
                    }
                    if (foundElement != null)
                        break;
        		}
        	}
        }

        return foundElement;
    }

} // Utility class ends here
