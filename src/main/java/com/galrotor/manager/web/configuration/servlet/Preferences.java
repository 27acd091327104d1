/*
 * Serves the preferences popup: doPost sets no-cache headers, checks the requested user id with
 * FormManagerRequestValidator, then routes the "request" parameter to loadRequest, editRequest or
 * saveRequest. loadRequest checks that the logged-in user may open the target user's preferences
 * and stores a FormConfig in the session under "ConfigManager". editRequest accepts only two fixed
 * configuration elements, checks permissions and partition, and stores a FormConfigProperties
 * under "ConfigPropertiesManager". saveRequest reads that session form back, so it depends on a
 * prior edit in the same session. It stores the chosen time zone, writes the element's preference
 * properties, and answers with a small HTML page whose onload calls parent.control with a status
 * and message.
 */
package com.galrotor.manager.web.configuration.servlet;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.AbstractCategory;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.PersonalizationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.web.auth.forms.Form;
import com.galrotor.manager.web.auth.forms.FormConfig;
import com.galrotor.manager.web.auth.forms.FormConfigProperties;
import com.galrotor.manager.web.auth.forms.FormLogin;
import com.galrotor.manager.web.auth.forms.ProcessBase;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;
import com.galrotor.manager.web.auth.server.FormManagerRequestValidator;
import com.galrotor.manager.web.auth.util.HTMLUpdate;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Preferences is a servlet that handles request from a popup window of Preferences.
 * 
 *  It uses regular form POST and returns HTML content to the client.
 */

public class Preferences extends HttpServlet {
	/* This class implements Serializable by extension.	 */

	private static final long serialVersionUID = 7L;
	private static Logger logger = Logger.getLogger(Preferences.class);
	private static Form _common = null;

	/** The basic frame to stuff the action and message text into. */
	protected final static String FRAME_PATTERN = "<html><head>{2}</head><body onload=\"parent.control(''{0}'', ''{1}'')\"></body></html>";
	/**
	 * Argument {0} is the status (SUCCESS, FAILURE or SYSTEM_ERROR), {1} the message and {2} extra
	 * head markup. The doubled quotes in the pattern print as single quotes, so {"OK","Saved",""}
	 * renders onload="parent.control('OK', 'Saved')".
	 */
	private static MessageFormat iFrame = new MessageFormat(
			FRAME_PATTERN);
	protected static String URL_BANNER = "/jsp/preference_banner.jsp";
	protected static String URL_EDIT = "/jsp/preference_edit.jsp";
	protected static String URL_NOTFOUND = "/jsp/configmanager_notfound.jsp";
	protected static String URL_NO_PERMISSIONS = "/jsp/noPermissionPage.jsp";
	protected static String URL_POPUP = "/jsp/preference.jsp";
	protected static String URL_TREE = "/jsp/preference_tree.jsp";
	protected static String URL_WELCOME = "/jsp/configmanager_welcome.jsp";

	/**
	 * Names of the two request parameters: the id of the user whose preferences are edited, and
	 * the element id, whose first two characters editRequest strips before parsing.
	 */
	public static final String PARAM_PREFERENCE_ID = "userID";
	public static final String PARAM_PREFERENCE_ELEMENT = "elementID";
	public static final String FAILURE = "ERROR";
	public static final String SUCCESS = "OK";
	public static final String SYSTEM_ERROR = "SYSTEM_ERROR";

	/*
	 * Summary for constructor: Creates a new Preferences object.
	 */
	public Preferences() {
	}

	/**
	 * Get the URL for the preference banner
	 */
	public static String getBannerURL() {
		// The URL constants are context-relative, and the ".." prefix makes them relative to a
		// page one directory down, e.g. "../jsp/preference_banner.jsp".
		return ".." + URL_BANNER;
	}

	/**
	 * Get the URL for the preference edit page
	 */
	public static String getEditURL() {
		return ".." + URL_EDIT;
	}

	/**
	 * Get the URL for the preference tree
	 */
	public static String getTreeURL() {
		return ".." + URL_TREE;
	}

	/**
	 * Get the URL for the welcome
	 */
	public static String getWelcomeURL() {
		return ".." + URL_WELCOME;
	}

	/*
	 * Summary for doGet: "Routes doGet calls to Preferences.doPost."
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so the same parameters work from a query string.
		doPost(request, response);
	}

	/*
	 * Summary for doPost: "Processes the http request and routes for processing."
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		response.setContentType("text/html; charset=UTF-8");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		// A missing "request" parameter fails the whole call with IllegalArgumentException before
		// any validation or dispatch.
		String reqType = request.getParameter("request");
		if (reqType == null) {
			logger.error("The reqType is not present in the request");
			throw new IllegalArgumentException("The reqType is not present in the request");
		}
		// This check runs before routing, so a rejected user id never reaches load, edit or save.
		// On rejection the session is always left holding a FormConfig under "ConfigManager",
		// reused or newly built, before forwarding to ProcessBase's no-permissions page.
		boolean userIdAccepted =FormManagerRequestValidator.validateUserIDRequest(request);
		if(!userIdAccepted){
			FormConfig myForm = (FormConfig) request.getSession().getAttribute("ConfigManager");
			if (myForm == null) {
				// No form in the session yet:
				// create a new instance and put it into the session
				myForm = new FormConfig(request);
			}
			if(logger.isTraceEnabled()){
				logger.trace("permission denied for user id:- "+request.getParameter("userID"));
			}
			request.getSession().setAttribute("ConfigManager", myForm);
			request.getRequestDispatcher(URLReWrite.encode(response, ProcessBase.URL_NO_PERMISSIONS)).forward(request, response);
			return;
		}
		else{
			// The comparison is case-sensitive, so "Load" or "SAVE" fall through to the
			// invalid-type exception.
			if (reqType.equals("load"))
				loadRequest(request, response);
			else if (reqType.equals("edit"))
				editRequest(request, response);
			else if (reqType.equals("save"))
				saveRequest(request, response);
			else {
				logger.error("The reqType is not valid");
				throw new IllegalArgumentException("The reqType is not valid");
			}
		}
	}

	/*
	 * Summary for editRequest: "Processes the edit request from the client."
	 */
	protected void editRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		// Parsing failures are all turned into IllegalArgumentException. A null parameter gives
		// NullPointerException, an element string shorter than two characters gives
		// IndexOutOfBoundsException, and "xx" or "xxab" give NumberFormatException. "xx42" parses
		// to 42.
		String userStr = request.getParameter(PARAM_PREFERENCE_ID);
		String elemStr = request.getParameter(PARAM_PREFERENCE_ELEMENT);
		Long userId = new Long(0);
		Integer elemId = new Integer(0);

		response.setContentType("text/html; charset=UTF-8");
		try {
			userId = Long.valueOf(userStr);
			elemId = Integer.valueOf(elemStr.substring(2));
		} catch (NumberFormatException oops) {
			logger.error("editRequest NumberFormatException Ther request elemId, userId is not valid in load request");
			throw new IllegalArgumentException(
			"editRequest NumberFormatException Ther request elemId, userId is not valid in load request");
		} catch (NullPointerException oops) {
			logger.error("editRequest NullPointerException Ther request elemId, userId is not valid in load request");
			throw new IllegalArgumentException(
			"editRequest NullPointerException Ther request elemId, userId is not valid in load request");
		} 
		catch (IndexOutOfBoundsException oops) {
			logger.error("editRequest IndexOutOfBoundsException Ther request elemId, userId is not valid in load request");
			throw new IllegalArgumentException(
			"editRequest IndexOutOfBoundsException Ther request elemId, userId is not valid in load request");
		}
		try {
			boolean permitted = false;
			// Only the root element or the suite element (see the two lookups below) may be edited
			// here; any other id forwards to the no-permissions page. Any exception in this block,
			// including one from the forward itself, is rethrown as IllegalArgumentException.
			permitted =isaffiniumElement((long)elemId);

			if(!permitted){
				permitted =isSuiteElement((long)elemId);
			}
			if(!permitted) {
				logger.error("Preferences elemId is not proper");
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
				return;
			}
			// Element permission is checked first, then the caller's right to act on the target
			// user; both must pass to reach the form creation below.
			permitted= validateRequestUserId(userId, request, response);
			if(!permitted){
				logger.error("Preferences editRequest user is not authorize");
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
				return;
			}
		} catch (Exception e) {
			logger.error("Preferences editRequest Exception while validating user");
			throw new IllegalArgumentException(
			"Preferences editRequest Exception while validating user");
		}
		try {
			/*
			 * Always create a new copy of the form Element because a popup can
			 * be reopened!
			 */
			FormConfigProperties propForm = new FormConfigProperties(request, userId, elemId);
			// Overwriting this attribute on every edit means saveRequest always works on the most
			// recently opened element and user in the session.
			request.getSession().setAttribute("ConfigPropertiesManager", propForm);


			// A zero element id goes to the not-found page, with a NotFound message built from the
			// raw parameter text.
			if (elemId.intValue() == 0) {
				propForm.setMessage(propForm.createMsg("NotFound", elemStr));
				logger.error("Missing context for Configuration Editing.  Forwarding to: " + URL_NOTFOUND);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND)).forward(request, response);
			} else {
				// Each attribute repeats the configuration lookup so the edit page can tell which
				// of the two allowed elements it is showing.
				request.setAttribute("isSuite", isSuiteElement((long)elemId));
				request.setAttribute("isAffinium", isaffiniumElement((long)elemId));
				logger.debug("Forwarding to edit page: " + URL_EDIT);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_EDIT)).forward(request, response);
			}
		} catch (DbAccessException oops) {
			logger.warn("Invalid user ID: " + userId);
			logger.debug("Forwarding to not found page: " + URL_NOTFOUND);
			request.getRequestDispatcher(URLReWrite.encode(response, URL_NOTFOUND)).forward(request, response);
		}
	}

	/**
	 * Returns true only when the session's FormConfig exists, has an HTML tree, and that tree's
	 * text contains elemId as a plain substring. With no form or no tree the answer is false.
	 */
	private boolean validateElementID(
			HttpServletRequest request, String elemId) {

		FormConfig myForm = (FormConfig) request.getSession()
		.getAttribute("ConfigManager");
		if (myForm != null) {
			String htmlTree = myForm.getHTMLTree();
			if (htmlTree != null) {
				return htmlTree.contains(elemId);
			}
		}
		return false;
	}
	/**
	 * Two independent conditions must both hold. The caller needs permission for the manager
	 * application plus global permission 100, falling back to 101. A caller who is not a platform
	 * admin must also share a partition with the target user. For example, a caller in partition 5
	 * asking for a user in partition 7 is refused even with both permissions.
	 */
	private boolean validateRequestUserId(Long userId,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception 
			{
		/** getting suite security manager instance */
		SuiteSecurityManager baseSecurityManager = BaseSecurityManager
		.getInstance();

		AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();
		Boolean authorized = Boolean.TRUE;
		
		/**checking if current user has permission for the manager application */
		if (!baseSecurityManager.hasPermissionForApp(user, 
				SuiteSecurityManager.MANAGER_APP_NAME)) {
			authorized = Boolean.FALSE;
		}
		else {
			/**checking if current user has global permission 100 or 101 */
			authorized = baseSecurityManager.hasGlobalPermission(user, 100);
			if(!authorized) {
				authorized = baseSecurityManager.hasGlobalPermission(user, 101);
			}
		}
		Boolean  samePartition = Boolean.TRUE;
		// Platform admins skip the partition comparison, so for them only the permission result
		// counts.
		if (!user.isPlatformAdmin()) {

			logger.debug("Validating that requesting user " +
			"belong to the current logged in user partition id...");

			// A target user that does not exist counts as a partition mismatch and leads to
			// denial.
			User reqUser = UserManager.getInstance().getUser(userId);

			if (reqUser == null || 
					reqUser.getPartitionId().longValue() != 
						user.getUserPartitionId()) {
				logger.error("Requested user id: " + userId +
				" is either NULL or does not belong to the user partition id: " + 
				user.getUserPartitionId());
				samePartition = Boolean.FALSE;
			}
		}
		if (authorized && samePartition) {
			logger.debug("Current user is authorized... Hence forwarding it to next request in the chain...");
			return true;
		} else {
			logger.error("Current user: " + user.getUserName() +
					" is not authorized to view this page due to invalid " +
					"authorization or invalid user request. " +
			"Forwarding the request to access denied page...");
			return false;
		}
	}

	/**
	 * Looks the suite element up by its fixed path on every call and compares ids. A lookup
	 * failure is logged and yields false, so a configuration error denies the edit instead of
	 * throwing.
	 */
	private boolean isSuiteElement(Long elmId) {
		boolean isSuite = false;
		try {

			IConfigurationManager configMgr = ConfigurationManager.getInstance();
			ConfigurationElement ce;

			ce = configMgr.getElementByPath("Affinium|suite");
			if (elmId != null && elmId.equals(ce.getId())) {
				isSuite = true;
			}
		} catch (ConfigurationElementException e) {
			logger.error("isManagerElement: exception occurred:" + e);
		} catch (AMSCheckedException e) {
			logger.error("isManagerElement: exception occurred:" + e);
		}
		return isSuite;
	}

	/**
	 * Same as isSuiteElement but for the root element path; lookup failures likewise yield false.
	 */
	private boolean isaffiniumElement(Long elmId) {
		boolean isAffinium = false;
		try {

			IConfigurationManager configMgr = ConfigurationManager.getInstance();
			ConfigurationElement ce;

			ce = configMgr.getElementByPath("Affinium");
			if (elmId != null && elmId.equals(ce.getId())) {
				isAffinium = true;
			}

		} catch (ConfigurationElementException e) {
			logger.error("isManagerElement: exception occurred:" + e);
		} catch (AMSCheckedException e) {
			logger.error("isManagerElement: exception occurred:" + e);
		}
		return isAffinium;
	}


	/*
	 * Summary for loadRequest: "Processes the request from the client."
	 */
	protected void loadRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// StringUtils.isNumeric accepts only digit characters, so "-5", "1.0" and "" are rejected
		// with IllegalArgumentException before any lookup.
		String userStr = request.getParameter(PARAM_PREFERENCE_ID);
		Long userId = new Long(0);

		response.setContentType("text/html; charset=UTF-8");

		/* Validating userId, which is to be edited */
		if (!StringUtils.isNotEmpty(userStr) || !StringUtils.isNumeric(userStr)) {
			logger.error("Ther request userId is not valid in load request");
			throw new IllegalArgumentException("Ther request userId is not valid in load request");
		}
		userId = Long.valueOf(userStr);
		logger.debug("Validating that preferences of the user id: " + userStr
				+ " received in the request are edited by the user with proper priviliges...");
		try {
			SuiteSecurityManager baseSecurityManager = BaseSecurityManager
			.getInstance();
			FormLogin formLogin = (FormLogin) request.getSession()
			.getAttribute("Login");
			AffiniumUser authUser = baseSecurityManager.getAuthenticatedAffiniumUser();

			/* Validating current logged in user */
			if (userId.longValue() != 0) {
				User user = UserManager.getInstance().getUser(userId);
				// Platform-admin status is taken here from the global permission, while
				// validateRequestUserId uses the user's own isPlatformAdmin flag.
				Boolean isPlatformAdmin = baseSecurityManager.hasGlobalPermission(authUser,
						Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID);

				// An admin login who is not a platform admin may only load users of their own
				// partition; a null target user is refused too. A non-admin may only load their
				// own id. That check compares strings, so "07" is refused for user 7 even though
				// it parses to 7.
				if (formLogin.isAdminUser()) {
					if (!isPlatformAdmin) {
						long partitionId = authUser.getUserPartitionId();
						if (user == null
								|| user.getPartitionId().longValue() != partitionId) {
							logger
							.error("Current user is only allowed to edit the preference of the user belonging to the partition: " +
									partitionId +
									". But, current user is trying to edit the preference of other partition users. " +
							"Hence forwarding the request to access denied page...");
							request.getRequestDispatcher(
									URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(
									request, response);
							return;
						}
					}
				} else if (!String.valueOf(authUser.getUserId()).equals(userStr)) {
					logger.error("Current user is trying edit the preference of the other user which is not allowed... " +
					"Hence forwarding the request to access denied page...");
					request.getRequestDispatcher(
							URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request,
							response);
					return;
				}
			}
		} catch (Exception excp) {
			logger.error("Error while loading the user from the database with id:  " + userStr + ". Cause: " +
					excp.getMessage());
			throw new ServletException(excp);
		}
		if (userId.longValue() == 0) {
			logger.debug("Forwarding to access denied page: " + URL_NO_PERMISSIONS);
			request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
		} else {
			try {
				// Replaces any earlier "ConfigManager" form with one for this user;
				// validateElementID and the doPost rejection path read this same attribute.
				FormConfig myForm = new FormConfig(request, userId);
				request.getSession().setAttribute("ConfigManager", myForm);

				logger.debug("Forwarding to popup page: " + URL_POPUP);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_POPUP)).forward(request, response);
			} catch (DbAccessException oops) {
				logger.warn("Invalid user ID: " + userId);
				logger.debug("Forwarding to access denied page: " + URL_NO_PERMISSIONS);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request,
						response);
			} catch (NumberFormatException oops) {
				logger.warn("Invalid user ID: " + userId);
				logger.debug("Forwarding to access denied page: " + URL_NO_PERMISSIONS);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request,
						response);
			}
		}
	}

	/*
	 * Summary for saveRequest: "Processes the save request from the client."
	 */
	protected void saveRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		Long userId = new Long(0);
		// Holds the three MessageFormat arguments: status, message and head markup.
		String[] result = new String[3];
		FormConfigProperties propForm = null;

		try {
			propForm = (FormConfigProperties) request.getSession().getAttribute(
					"ConfigPropertiesManager");
			// Without a prior edit in this session a blank form is built with element id 0. When
			// its user id is 0, the save ends with the PreferenceSaveBadUser failure below.
			if (propForm == null) {
				// No form in the session yet: create a new instance
				propForm = new FormConfigProperties(request, new Integer(0));
			}
			// The target user comes from the session form, not from this request, so a save always
			// applies to the user chosen by the last edit.
			userId = propForm.getUserId();
		} catch (NumberFormatException oops) {
			logger.error("saveRequest NumberFormatException");
			throw new IllegalArgumentException("saveRequest NumberFormatException");
		} catch (NullPointerException oops) {
			logger.error("saveRequest NullPointerException");
			throw new IllegalArgumentException("NullPointerException");
		}
		PersonalizationManager manager = PersonalizationManager.getInstance();

		String selectedTimeZone = request.getParameter("timeZone");

		// An empty value or the "SERVER_DEFAULT" token both mean the JVM default zone, e.g. its ID
		// such as "UTC".
		if (StringUtils.isEmpty(selectedTimeZone) || selectedTimeZone.equals("SERVER_DEFAULT")) {
			selectedTimeZone = TimeZone.getDefault().getID();
		}
		logger.debug("Preferences:Selected Time Zone coming from request parametere  is as  ---------"
				+ selectedTimeZone);

		Boolean matchFound = Boolean.TRUE;
		Vector<String> timeZoneList = UIUtil.getFilteredPreferenceTimeZones();
		// A zone passes if it equals the server default ignoring case, or appears exactly in the
		// filtered list. "utc" passes only when the default is "UTC"; any other zone must match a
		// list entry character for character.
		if (!selectedTimeZone.equalsIgnoreCase(TimeZone.getDefault().getID()) &&
				!timeZoneList.contains(selectedTimeZone)) {
			matchFound = Boolean.FALSE;
		}
		UIUtil.setNoCacheHeader(response);
		response.setContentType("text/html; charset=UTF-8");
		// A rejected zone ends the save at once with SYSTEM_ERROR and an empty message; no
		// preference properties are written.
		if (!matchFound) {
			logger.error("Selected timeZone: " + selectedTimeZone + 
			" not found in the list. Forwarding to the access denied page...");
			result[0] = SYSTEM_ERROR;
			result[1] = "";
			response.getWriter().println(iFrame.format(result));
			return;
		}
		try {
			// The time zone step runs before the zero-user check below. A missing stored value is
			// created with personalize, a different value is replaced with editPersonalization,
			// and an equal value causes no write. For example, stored "UTC" and selected "UTC"
			// leave the database untouched.
			String timeZone = manager.getPersonlization(ApplicationEnum.Manager, userId,
					"Timezone", 0);
			logger.debug("Preferences:Time Zone coming from manager.getPersonlization  is as  ---------" + timeZone);

			if (timeZone == null) {
				// force setting the timezone at personalization for the first
				// time
				manager.personalize(ApplicationEnum.Manager, userId,
						"Timezone", selectedTimeZone, 0L);
			} else if (!timeZone.equals(selectedTimeZone)) {

				if (logger.isDebugEnabled()) {
					logger.debug("Preferences:Editing Personalization with selectedTimeZone  ---------"
							+ selectedTimeZone);
				}
				manager.editPersonalization(ApplicationEnum.Manager, userId,
						"Timezone", selectedTimeZone, 0L);
			}
		} catch (DbAccessException e) {
			logger.error("Error while setting the timezone. Cause: " + e.getMessage(), e);
			result[0] = SYSTEM_ERROR;
			result[1] = "";
			response.getWriter().println(iFrame.format(result));
			return;
		}

		if (userId.longValue() == 0) {
			logger.debug("Couldn't find the current form or user.");
			result[0] = FAILURE;
			result[1] = propForm.createMsg("PreferenceSaveBadUser");
		} else {
			// updatePreferences returns null on success or the error text to show.
			result[1] = updatePreferences(request, propForm);
			if (result[1] != null)
				result[0] = FAILURE;
			else {
				result[0] = SUCCESS;
				result[1] = propForm.createMsg("PreferenceSave");
				// The success message goes inside a single-quoted JavaScript string in onload, so
				// quotes and line breaks must be escaped first.
				if (result[1] != null && result[1].length() > 0)
					result[1] = StringEscapeUtils.escapeJavaScript(result[1]);
				logger.debug("(DEF20568) PreferenceSave: " + result[1]);
			}
		}

		// set document.domain when a domain name is configured
		String domain = RegisterPageHelper.getInstance().getDomainName();
		// When a domain name is configured, the script sets document.domain so this frame page and
		// its parent can share a domain and the onload call to parent.control can reach it.
		if (domain != null) {
			result[2] = "<script type=\"text/javascript\">document.domain=\"" + domain + "\";</script>";
		} else {
			result[2] = "";
		}
		response.getWriter().println(iFrame.format(result));
	}

	/**
	 * Given a preferences form, this function persists the user preferences Preferences are sections and properties in
	 * the configuration tree that are editable by all users for their personal use.
	 * 
	 * @param propForm
	 *            The form that was submitted by the user.
	 * @return String Error messages that are to be displayed on the popup
	 */
	protected String updatePreferences(HttpServletRequest request, FormConfigProperties propForm) {
		// Only categories are processed; for any other element type nothing is written and null,
		// meaning success, is returned.
		propForm.resetElement();
		ConfigurationElement updating = propForm.getElement();

		HTMLUpdate updater = new HTMLUpdate();
		long userId = propForm.getUserId();

		if (updating instanceof AbstractCategory) {
			// A Category has its sections' preference properties updated first, then its own. The
			// first property that throws aborts the whole update with an "Invalid" message naming
			// it, and properties already processed stay changed.
			if (updating instanceof Category) {
				Iterator i = ((Category) updating).getChildSections().iterator();
				while (i.hasNext()) {
					Section sect = (Section) i.next();
					Iterator j = sect.getChildProperties().iterator();
					while (j.hasNext()) {
						Property prop = (Property) j.next();
						if (prop.isPreference()) {
							try {
								addUserValues(prop, userId);
								updater.UpdateEntry(prop, request);
							} catch (Exception oops) {
								return propForm.createMsg("Invalid", prop.getLocalizedDisplayName());
							}
						}
					}
				}
			}

			Iterator i = ((AbstractCategory) updating).getChildProperties().iterator();
			while (i.hasNext()) {
				Property prop = (Property) i.next();
				if (prop.isPreference()) {
					try {
						addUserValues(prop, userId);
						updater.UpdateEntry(prop, request);
						// Only the category's own properties are passed on to the form manager's
						// setPreferences; the section properties above are just given user values
						// and updated from the request.
						propForm.getManager().setPreferences(prop, userId);
					} catch (Exception oops) {
						return propForm.createMsg("Invalid", prop.getLocalizedDisplayName());
					}
				}
			}
		}
		return null;
	}

	/**
	 * Summary for hasPreferences: "Given a configuration element, return true if such an element has an editable
	 * property."
	 */
	public static boolean hasPreferences(ConfigurationElement element) {
		// Checks the element's own properties first, then for a Category each section's
		// properties. It returns as soon as one preference property is found; elements that are
		// not categories always give false.
		if (element instanceof AbstractCategory) {
			Iterator i = ((AbstractCategory) element).getChildProperties().iterator();
			while (i.hasNext()) {
				Property prop = (Property) i.next();
				if (prop.isPreference())
					return true;
			}
			if (element instanceof Category) {
				Iterator i1 = ((Category) element).getChildSections().iterator();
				while (i1.hasNext()) {
					Section sect = (Section) i1.next();
					Iterator j = sect.getChildProperties().iterator();
					while (j.hasNext()) {
						Property prop = (Property) j.next();
						if (prop.isPreference())
							return true;
					}
				}
			}
		}
		return false;
	}

	/*
	 * Summary for destroy: "No destroy method required."
	 */
	public void destroy() {
	}

	/*
	 * Summary for init: "No init method required."
	 */
	public void init() throws ServletException {
	}

	/**
	 * Summary for addUserValues: "Assigns the user id to the property's values when they are still the defaults"
	 */
	public void addUserValues(Property prop, long userId) {
		/* prop must have already been initialized with its preference values */
		if (userId > 0) {
			// Runs only for a positive user id. When the first value in sort order still carries
			// user id 0, every value is reassigned to userId. Values with ids 0 and 0 and userId
			// 12 become 12 and 12; if the first value is already 12, nothing changes. An empty set
			// makes first() throw NoSuchElementException, which updatePreferences turns into an
			// "Invalid" message.
			SortedSet<ConfigurationValue> values = (SortedSet) prop.getValues();
			if (values.first().getUser_id().longValue() == 0) {
				Iterator<ConfigurationValue> i = values.iterator();
				while (i.hasNext()) {
					ConfigurationValue value = i.next();
					value.setUser_id(userId);
				}
			}
		}
	}
}
