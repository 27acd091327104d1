/*
 * Drives the user administration screens: each _process*Request method takes the FormUsers object
 * kept in the session under "Users", creating it if absent, and clears its message. It then acts
 * on request parameters through the IUIAccess object from getUIAccess, stores the form back in the
 * session and forwards to a JSP page. The form carries state from one request to the next: the
 * user list, the selected user and its index, that user's group and DB access lists, the selected
 * DB entry, and a cancel URL that edit and save branches set for _processCancelRequest to return
 * to. Group-map saves pass two private checks before anything is written. A static helper turns
 * the password settings from the shared configuration into display text.
 */
package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.management.common.IUIAccess;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.server.CodeTranslator;
import com.pridaria.auth.server.RequestInterface;
import com.pridaria.auth.util.ControlData;
import com.galrotor.manager.web.auth.util.FormatData;
import com.pridaria.auth.util.URLReWrite;

import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Process class for the Users form
 */

public class ProcessUsers extends ProcessBase {
	/**
	 * Read once when the class loads; both _processNewRequest and getPasswordRulesToDisplay take
	 * their password settings from it.
	 */
	private static AMConfig amConfig = AMConfigFactory.getInstance();

	private static Logger logger = Logger.getLogger(ProcessUsers.class.getName());

	/**
	 * Prefix for message keys looked up in resourcebundles/formMessages, so KEY_PREFIX +
	 * "UserSaveSuccessful" names the user-save success text.
	 */
	protected static final String KEY_PREFIX = "com.pridaria.auth.forms.FormUsers.";
	/**
	 * DB access save and delete messages use this prefix instead of KEY_PREFIX.
	 */
	protected static final String DBKEY_PREFIX = "com.pridaria.auth.forms.FormDBAccess.";
	protected static final String JSP_FOLDER = "/jsp/";
	// URLS for forwarding....
	public static final String URL_DEFAULT_PAGE = prependForwardURL(JSP_FOLDER + "usersTopLevel.jsp");
	/**
	 * Each page path is built once from JSP_FOLDER through prependForwardURL. Cancel URLs stored
	 * on the form are compared to these strings with equals, so the constants must not be rebuilt
	 * per request.
	 */
	public static final String URL_VIEW_USER = prependForwardURL( JSP_FOLDER + "useradmin_viewuser.jsp");
	public static final String URL_WELCOME = prependForwardURL( JSP_FOLDER + "useradmin_welcome.jsp");
	public static final String URL_VIEW_DBLIST = prependForwardURL( JSP_FOLDER + "useradmin_viewdblist.jsp");
	public static final String URL_CONTENT_FRAME = prependForwardURL( JSP_FOLDER + "useradmin.jsp");
	public static final String URL_CONTENT_FRAME2 = prependForwardURL( JSP_FOLDER + "useradmin2.jsp");
	public static final String URL_CONTENT_FRAME3 = prependForwardURL( JSP_FOLDER + "useradmin3.jsp");
	private static final String URL_CONTENT_FRAME4 = prependForwardURL( JSP_FOLDER + "useradmin4.jsp");
	private static final String URL_CONTENT_FRAME5 = prependForwardURL( JSP_FOLDER + "useradmin5.jsp");
	public static final String URL_EDIT_PROPERTIES = prependForwardURL( JSP_FOLDER + "useradmin_editproperties.jsp");
	public static final String URL_EDIT_GROUP_MAP = prependForwardURL( JSP_FOLDER + "useradmin_editpermissions.jsp");
	public static final String URL_EDIT_PASSWORD = prependForwardURL( JSP_FOLDER + "useradmin_resetpassword.jsp");
	public static final String URL_EDIT_BLANK = prependForwardURL( JSP_FOLDER + "useradmin_newproperties.jsp");
	/**
	 * Same JSP as URL_VIEW_DBLIST; _processCancelRequest checks for this constant in particular
	 * when it is the saved cancel URL.
	 */
	public static final String URL_EDIT_DB_LIST = prependForwardURL( JSP_FOLDER + "useradmin_viewdblist.jsp");
	public static final String URL_EDIT_DB = prependForwardURL( JSP_FOLDER + "useradmin_editdbproperties.jsp");
	public static final String URL_EDIT_NEW_DB = prependForwardURL( JSP_FOLDER + "useradmin_newdbproperties.jsp");
	public static final String URL_EDIT_CHANGE_PASSWORD = prependForwardURL( JSP_FOLDER + "useradmin_changepassword.jsp");
	/**
	 * Names of the request parameters that carry the sub-mode for edit, save and delete requests,
	 * plus the comma-separated group list and the selected DB index.
	 */
	public static final String PARM_EDIT_MODE = "edit";
	public static final String PARM_SAVE_MODE = "save";
	public static final String PARM_DELETE_MODE = "remove";
	public static final String PARM_GROUP_LIST = "groups";
	public static final String PARM_INDEX_DB = "indexdb";
	/**
	 * Values of the "edit" parameter tested in _processEditRequest; codes 9 to 12 re-sort the user
	 * list instead of opening an edit page.
	 */
	public static final String EDIT_PROPERTIES = "1";
	public static final String EDIT_GROUP_MAP = "2";
	public static final String EDIT_PASSWORD = "3";
	public static final String EDIT_BLANK = "4";
	public static final String EDIT_DB_LIST = "5";
	public static final String EDIT_DB = "6";
	public static final String EDIT_BLANK_DB = "7";
	public static final String EDIT_CHANGE_PASSWORD = "8";
	public static final String EDIT_LIST_BY_LOGIN = "9";
	public static final String EDIT_LIST_BY_LAST = "10";
	public static final String EDIT_LIST_BY_FIRST = "11";
	public static final String EDIT_LIST_BY_STATUS = "12";

	/**
	 * Values of the "save" parameter; they reuse the same digits as the edit codes, so the meaning
	 * of a value depends on which parameter carries it.
	 */
	public static final String SAVE_PROPERTIES = "1";
	public static final String SAVE_GROUP_MAP = "2";
	public static final String SAVE_PASSWORD = "3";
	public static final String SAVE_BLANK = "4";
	public static final String SAVE_DB = "5";
	public static final String SAVE_BLANK_DB = "6";
	public static final String CHANGE_PASSWORD = "7";

	/**
	 * _processDeleteRequest deletes a DB access entry for any non-null "remove" value, not only
	 * this one.
	 */
	public static final String DEL_DB = "1";

	/**
	 * Compared with getSystemDefined() of both the user and its groups in
	 * isSystemDefinedMembershipRemoved.
	 */
	private static final String SYSTEM_DEFINED_STRING = "1";

	/**
	 * Rebuilds the user list for the caller's role, optionally selects one user by user_id, and
	 * forwards to one of three pages: the top-level page, the list frame when omitheader is
	 * present, or frame2 when a user was matched.
	 */
	protected void _processNewRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
		String url = URL_DEFAULT_PAGE;

		// Any value of omitheader, even an empty one, selects the frame page.
		if (request.getParameter("omitheader") != null) {
			url = URL_CONTENT_FRAME;
		}

		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		// Clears text left by the previous request so an old success or error message is not shown
		// again.
		myForm.setMessage("");

		IUIAccess uiAccess = getUIAccess();

		// Admins see every user; anyone else gets a list built only from their own account, so the
		// user_id lookup below can only match that account.
		if (FormLogin.isAdminUser(request)) {
			myForm.setUserInfo(uiAccess.listAllUsers());
		} else {
			myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
		}

		USMUser[] users = myForm.getUserInfo();
		String userid = request.getParameter("user_id");

		// The match ignores case, so user_id "abc" selects "ABC". The loop does not break, so if
		// two ids are equal ignoring case the last one wins, and every match fetches groups and DB
		// access again.
		if (userid != null && userid.trim().length() > 0 && myForm.getUserInfo() != null) {
			for (int i = 0; i < users.length; i++) {
				if (userid.equalsIgnoreCase(users[i].getUserId())) {
					myForm.setCurrentUser(users[i]);
					myForm.setCurrentUserIndex(i);
					myForm.setGroupInfo(uiAccess.listGroupsForUser(users[i].getUserLogin()));
					myForm.setDBInfo(uiAccess.ListDbAccessForUser(myForm.getCurrentUser().getUserId()));
					url = URL_CONTENT_FRAME2;
				}
			}
		} else {
			// Without a user_id the selection and its groups are cleared; the stored user index is
			// left as it was.
			myForm.setCurrentUser((USMUser) null);
			myForm.setGroupInfo(null);
		}
		
		// daysToExpire stays -1 unless the config value parses; only exactly 0 turns expiry off.
		// With 90 the form is left alone, with 0 canExpire(false) is called, and a non-numeric
		// value makes Integer.parseInt throw before the page is forwarded.
		String pwValid = null;
		int daysToExpire = -1;
		
		if((pwValid = String.valueOf(amConfig.getPwValidityInDays())) != null && pwValid.trim().length() > 0) {
			daysToExpire = Integer.parseInt(pwValid);
		}
		
		if(daysToExpire == 0){
			myForm.canExpire(false);
		}

		// The form is stored again before forwarding so the JSP and later requests see this same
		// object.
		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(url).forward(request, response);
	}

	/**
	 * Unlike _processNewRequest, it does not fetch the user list again; it searches the list
	 * already kept on the form and forwards to the view page for the first user whose id matches,
	 * or to the welcome page otherwise.
	 */
	protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");

		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		myForm.setMessage(""); //resets message when going to a new user
		
		// The partition map lives in a static on FormUsers, so the first load or properties-edit
		// request in any session fills it for all sessions.
		if (!FormUsers.isPartitionMapSet()) {
			FormUsers.setPartitionMap(getUIAccess().listPartitions());
		}

		String userid = request.getParameter("user_id");

		// A user list from an earlier request is needed; with none, or with a blank user_id,
		// control drops to the plain welcome forward at the end.
		if (userid != null && userid.trim().length() != 0 && myForm.getUserInfo() != null) {
			USMUser[] users = myForm.getUserInfo();
			for (int i = 0; i < users.length; i++) {
				if (userid.equalsIgnoreCase(users[i].getUserId())) {
					myForm.setCurrentUser(users[i]);
					myForm.setCurrentUserIndex(i);
					IUIAccess uiAccess = getUIAccess();
					myForm.setGroupInfo(uiAccess.listGroupsForUser(users[i].getUserLogin()));
					myForm.setDBInfo(uiAccess.ListDbAccessForUser(myForm.getCurrentUser().getUserId()));
					request.getSession().setAttribute("Users", myForm);
					// Returning here means the first case-insensitive match wins, unlike the loop
					// in _processNewRequest.
					request.getRequestDispatcher(URL_VIEW_USER).forward(request, response);
					return;
				}
			}
			request.getSession().setAttribute("Users", myForm);
			// A user_id that matched no one ends here, with the welcome URL passed through
			// URLReWrite.encode.
			request.getRequestDispatcher(URLReWrite.encode(response,URL_WELCOME)).forward(request, response);
			return;
		}
		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(URL_WELCOME).forward(request, response);
	}

	/**
	 * Each edit code picks a target page and records where a cancel should return. With no edit
	 * parameter the method returns without storing the form or forwarding.
	 */
	protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		myForm.setMessage(""); //resets message when going to a new user

		String mode = request.getParameter(PARM_EDIT_MODE);
		String url = "";

		if (mode == null) {
			return;
		}

		// Clearing the selection makes the new-user page start empty; cancel goes back to the list
		// frame.
		if (mode.equals(EDIT_BLANK)) {
			myForm.setCurrentUser((USMUser) null);
			myForm.setCancelURL(URL_CONTENT_FRAME);
			url = URL_CONTENT_FRAME3;
		} else if (mode.equals(EDIT_LIST_BY_LOGIN)) {
			IUIAccess uiAccess = getUIAccess();

			if (FormLogin.isAdminUser(request)) {
				myForm.setUserInfo(uiAccess.listAllUsersOrderBy("user_login"));
			}

			myForm.setCurrentUser((USMUser) null);
			myForm.setCancelURL(URL_CONTENT_FRAME);
			url = URL_CONTENT_FRAME;
		} else if (mode.equals(EDIT_LIST_BY_LAST)) {
			IUIAccess uiAccess = getUIAccess();

			if (FormLogin.isAdminUser(request)) {
				myForm.setUserInfo(uiAccess.listAllUsersOrderBy("last_name"));
			}

			myForm.setCurrentUser((USMUser) null);
			myForm.setCancelURL(URL_CONTENT_FRAME);
			url = URL_CONTENT_FRAME;
		} else if (mode.equals(EDIT_LIST_BY_FIRST)) {
			IUIAccess uiAccess = getUIAccess();

			if (FormLogin.isAdminUser(request)) {
				myForm.setUserInfo(uiAccess.listAllUsersOrderBy("first_name"));
			}

			myForm.setCurrentUser((USMUser) null);
			myForm.setCancelURL(URL_CONTENT_FRAME);
			url = URL_CONTENT_FRAME;
		} else if (mode.equals(EDIT_LIST_BY_STATUS)) {
			IUIAccess uiAccess = getUIAccess();
			if (FormLogin.isAdminUser(request)) {
				myForm.setUserInfo(uiAccess.listAllUsersOrderBy("user_status"));
			}
			myForm.setCurrentUser((USMUser) null);
			myForm.setCancelURL(URL_CONTENT_FRAME);
			url = URL_CONTENT_FRAME;
		} else if (mode.equals(EDIT_GROUP_MAP)) {
			// Offers the groups the current user is not yet in: all group names minus the names in
			// the form's group info. With all groups {A, B, C} and mapped {B}, the unmapped list
			// is {A, C}; with no mapped groups, every group is offered.
			IUIAccess uiAccess = getUIAccess();

			USMGroup[] allGroups = uiAccess.listAllGroups();
			Vector v = new Vector();
			if (allGroups != null) {
				for (int i = 0; i < allGroups.length; i++) {
					v.add(allGroups[i].getGroupName());
				}
			}

			USMGroup[] mappedGroups = myForm.getGroupInfo();
			if (mappedGroups != null) {
				for (int i = 0; i < mappedGroups.length; i++) {
					if (v.contains(mappedGroups[i].getGroupName())) {
						// Vector.remove(Object) drops the first equal name, and group names come
						// from a single list of all groups.
						v.remove(mappedGroups[i].getGroupName());
					}
				}
			}
			myForm.setUnmappedGroups(v);
			url = URL_EDIT_GROUP_MAP;

			myForm.setCancelURL(URL_VIEW_USER);
		} else if (mode.equals(EDIT_PROPERTIES)) {
			
			// The properties page uses the partition map; it is loaded only once, into the same
			// static that _processLoadRequest fills.
			if(! FormUsers.isPartitionMapSet()) {
				FormUsers.setPartitionMap(getUIAccess().listPartitions());
			}
			
			myForm.setCancelURL(URL_CONTENT_FRAME2);
			url = URL_EDIT_PROPERTIES;
		} else if (mode.equals(EDIT_PASSWORD)) {
			url = URL_EDIT_PASSWORD;
			myForm.setCancelURL(URL_VIEW_USER);
		} else if (mode.equals(EDIT_CHANGE_PASSWORD)) {

			url = URL_EDIT_CHANGE_PASSWORD;
			myForm.setCancelURL(URL_VIEW_USER);
		} else if (mode.equals(EDIT_DB_LIST)) {
			myForm.setCancelURL(URL_VIEW_USER);

			url = URL_EDIT_DB_LIST;
		} else if (mode.equals(EDIT_DB)) {
			// indexdb is a position in the DB info array kept on the form, so "2" selects the
			// third entry. A missing or non-numeric value makes Integer.parseInt throw, and a
			// position past the end throws an array index error.
			String indexSelected = request.getParameter(PARM_INDEX_DB);
			USMDBAccess[] dba = myForm.getDBInfo();
			myForm.setCurrentDbInfo(dba[Integer.parseInt(indexSelected)]);
			myForm.setCancelURL(URL_EDIT_DB_LIST);
			url = URL_EDIT_DB;
		} else if (mode.equals(EDIT_BLANK_DB)) {
			// Builds an empty entry for the new-DB page from the selected user, so a user must
			// already be selected or getCurrentUser() is null here.
			USMDBAccess dba = new USMDBAccess();
			dba.setDataSource("");
			dba.setUserId(myForm.getCurrentUser().getUserId());
			dba.setUserId(myForm.getCurrentUser().getUserLogin());
			dba.setDbLogin("");
			dba.setDbPassword("");
			myForm.setCurrentDbInfo(dba);
			myForm.setCancelURL(URL_EDIT_DB_LIST);
			url = URL_EDIT_NEW_DB;
		}

		// Every branch ends here; the chosen page is passed through URLReWrite.encode before
		// forwarding.
		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
	}

	/**
	 * Each save mode writes through IUIAccess, then refreshes what the form shows and picks the
	 * next page. An AuthorizationException or bad input instead sets the message, forwards to an
	 * error-display frame and returns at once.
	 */
	protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		myForm.setMessage(""); //resets message when going to a new user

		String mode = request.getParameter(PARM_SAVE_MODE);
		logger.debug("mode: " + mode);

		String url = "";

		//	User Properties being changed
		if (SAVE_PROPERTIES.equals(mode)) {
			// Edits a clone so that a rejected expiration date returns before the session's
			// current user has been touched; the clone replaces it further down.
			IUIAccess uiAccess = getUIAccess();
			USMUser user = (USMUser) myForm.getCurrentUser().clone();
			String dateExpiration = request.getParameter("pw_expiration");

			// A blank expiration keeps the clone's existing value. A non-blank one must pass
			// ControlData.controlDateScreenFormat, and its exception message is shown on frame2.
			if (dateExpiration != null && dateExpiration.trim().length() > 0) {
				try {
					String date = ControlData.controlDateScreenFormat(
							dateExpiration,
							"FormSaveUser");
					user.setPwExpiration(date);
				} catch (Exception e) {
					//	Format is invalid, keep same screen and print error message
					myForm.setMessage(e.getMessage());
					request.getSession().setAttribute("Users", myForm);
					request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME2)).forward(request, response);
					return;
				}
			}

			// Free-text fields are passed through FormatData.formatAlphanumeric before they are
			// set on the user.
			user.setAddress1(FormatData.formatAlphanumeric(request.getParameter("address1")));
			user.setPhone1(FormatData.formatAlphanumeric(request.getParameter("phone1")));
			user.setPhone2(FormatData.formatAlphanumeric(request.getParameter("phone2")));
			user.setPhone3(FormatData.formatAlphanumeric(request.getParameter("phone3")));

			// Only admins can change login names; for others the clone keeps the stored values
			// even if the request sends new ones.
			if (FormLogin.isAdminUser(request)) {
				user.setUserLogin(FormatData.formatAlphanumeric(request.getParameter("user_login")));
				user.setAlternateLogin(FormatData.formatAlphanumeric(request.getParameter("alternate_login")));
			}

			user.setCountry(FormatData.formatAlphanumeric(request.getParameter("country")));
			user.setDepartment(FormatData.formatAlphanumeric(request.getParameter("department")));
			user.setFirstName(FormatData.formatAlphanumeric(request.getParameter("first_name")));
			user.setLastName(FormatData.formatAlphanumeric(request.getParameter("last_name")));
			user.setOrganization(FormatData.formatAlphanumeric(request.getParameter("organization")));
			// The email value is first converted by FormUtils.convertFromHTML_Quotes and then
			// formatted like the other fields.
			user.setUserEmail(FormatData.formatAlphanumeric(FormUtils.convertFromHTML_Quotes(request.getParameter("user_email"))));
			user.setUserTitle(FormatData.formatAlphanumeric(request.getParameter("user_title")));
			if (FormLogin.isAdminUser(request)) {
				// The system-defined flag is copied raw from the request, without formatting.
				user.setSystemDefined(request.getParameter("system_defined"));

				String oldUserStatus = user.getUserStatus();
				String newUserStatus = request.getParameter("user_status");

				//when User Status changes from Locked (2) to Active (1) we reset the number of failed logins status
				if ((newUserStatus != null && Integer.parseInt(newUserStatus) == USMUser.STATUS_ACTIVE)
					&& (oldUserStatus != null && !oldUserStatus.equals("") && Integer.parseInt(oldUserStatus) == USMUser.STATUS_DISABLED)) {
					// Both status strings must be numeric here: a non-numeric value makes
					// Integer.parseInt throw and ends the save before updateUser runs.
					user.setNbFailedLogin("0");
				}

				// A missing or empty status leaves the old status in place.
				if (newUserStatus != null && !newUserStatus.equals("")) {
					user.setUserStatus(newUserStatus);
				}
			}

			String loggedInUserId = FormLogin.getLoggedInUser(request).getUserId();
			user.setUpdateBy(loggedInUserId);
			// Set before updateUser, so if the update is refused, frame4 still shows the values
			// just entered.
			myForm.setCurrentUser(user);

			try {
				uiAccess.updateUser(user);
			} catch (AuthorizationException ae) {
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME4)).forward(request, response);
				return;
			}
			if (FormLogin.isAdminUser(request)) {
				// The list is reloaded after the update so it shows the saved values.
				myForm.setUserInfo(uiAccess.listAllUsers());
			} else {
				myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
			}
			// When users edit their own record, the logged-in user kept in the session is replaced
			// too, so later name and role checks see the new values.
			if (user.getUserId().equals(loggedInUserId)) {
				FormLogin.setLoggedInUser(request, user);
			}

			// The update date is set on the local copy only after updateUser has returned.
			user.setUpdateDate(FormatData.formatDateBaseToASM(new Date()));

			myForm.setCurrentUser(user);
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserSaveSuccessful", "resourcebundles/formMessages")
					.toString());
			url = URL_CONTENT_FRAME2;
			myForm.setCancelURL(url);

			//	new user
		} else if (SAVE_BLANK.equals(mode)) {
			// A new user is built only from request fields: address2 is blank, the system-defined
			// flag is always "0", the creator is the logged-in user, and the password is stored
			// without formatting.
			USMUser user = new USMUser();

			user.setAddress1(FormatData.formatAlphanumeric(request.getParameter("address1")));
			user.setAddress2("");
			user.setPhone1(FormatData.formatAlphanumeric(request.getParameter("phone1")));
			user.setPhone2(FormatData.formatAlphanumeric(request.getParameter("phone2")));
			user.setPhone3(FormatData.formatAlphanumeric(request.getParameter("phone3")));
			user.setUserLogin(FormatData.formatAlphanumeric(request.getParameter("user_login")));
			user.setPassword(request.getParameter("password"));
			user.setAlternateLogin(FormatData.formatAlphanumeric(request.getParameter("alternate_login")));
			user.setCountry(FormatData.formatAlphanumeric(request.getParameter("country")));
			user.setDepartment(FormatData.formatAlphanumeric(request.getParameter("department")));
			user.setFirstName(FormatData.formatAlphanumeric(request.getParameter("first_name")));
			user.setLastName(FormatData.formatAlphanumeric(request.getParameter("last_name")));
			user.setOrganization(FormatData.formatAlphanumeric(request.getParameter("organization")));
			user.setUserEmail(FormatData.formatAlphanumeric(request.getParameter("user_email")));
			user.setUserTitle(FormatData.formatAlphanumeric(request.getParameter("user_title")));
			user.setUserStatus(request.getParameter("user_status"));
			user.setCreateBy(FormLogin.getLoggedInUser(request).getUserId());
			user.setSystemDefined(Integer.toString(0));

			// Set before addUser so a refused add can show the entered values again on frame3.
			myForm.setCurrentUser(user);
			IUIAccess uiAccess = getUIAccess();

			try {
				uiAccess.addUser(user);
			} catch (AuthorizationException ae) {
				logger.debug("AuthorizationException: " + ae.getMessage());
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserSaveSuccessful", "resourcebundles/formMessages")
					.toString());

			if (FormLogin.isAdminUser(request)) {
				myForm.setUserInfo(uiAccess.listAllUsers());
			} else {
				myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
			}
			url = URL_CONTENT_FRAME;
			myForm.setCancelURL(url);
			// Password has been changed
		} else if (SAVE_PASSWORD.equals(mode)) {
			String newPw = request.getParameter("new_password");

			IUIAccess uiAccess = getUIAccess();
			// A reset needs no old password; the logged-in user's id is passed as the one acting.
			// Code 0 means success, and any other code is turned into text by CodeTranslator and
			// sends the user back to the reset page.
			int code = uiAccess.resetPassword(
					myForm.getCurrentUser().getUserLogin(),
					newPw,
					FormLogin.getLoggedInUser(request).getUserId());

			if (code == 0) {
				//	Password reset is valid so display success message
				myForm.setMessage(I18nUtility.createMsg(
						KEY_PREFIX + "PwdResetSuccessful",
						"resourcebundles/formMessages").toString());
				if (FormLogin.isAdminUser(request)) {
					myForm.setUserInfo(uiAccess.listAllUsers());
				} else {
					myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
				}

				// After the reload, the current user is replaced by the fresh entry with the same
				// id, ignoring case; if none matches, the old object stays. The index is not
				// updated in this branch.
				USMUser[] users = myForm.getUserInfo();
				String userid = myForm.getCurrentUser().getUserId();

				for (int i = 0; i < users.length; i++) {
					if (userid.equalsIgnoreCase(users[i].getUserId())) {
						myForm.setCurrentUser(users[i]);
						break;
					}
				}

				url = URL_VIEW_USER;
			} else {
				//	Password reset is unsuccessful so reload password screen and display message
				myForm.setMessage(CodeTranslator.getText(code));
				url = URL_EDIT_PASSWORD;
			}
		} else if ( CHANGE_PASSWORD.equals(mode) ) {
			String oldPw = request.getParameter("password");
			String newPw = request.getParameter("new_password");

			IUIAccess uiAccess = getUIAccess();
			// Unlike a reset, the old password must be given; codes are handled the same way, with
			// failures going back to the change-password page.
			int code	   = uiAccess.changePassword(myForm.getCurrentUser().getUserLogin(), oldPw, newPw, FormLogin.getLoggedInUser(request).getUserId());
			if (code == 0) {
				if( FormLogin.isAdminUser(request) ) {
					myForm.setUserInfo(uiAccess.listAllUsers());
				} else {
					myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
				}

				USMUser[] users = myForm.getUserInfo();
				String userid	= myForm.getCurrentUser().getUserId();

				for (int i = 0; i < users.length; i++) {
					if (userid.equalsIgnoreCase(users[i].getUserId())) {
						myForm.setCurrentUser(users[i]);
						// Keeping the index in step matters because _processCancelRequest
						// reselects the user from it.
						myForm.setCurrentUserIndex(i);
						break;
					}
				}

				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "PwdChangeSuccessful", "resourcebundles/formMessages").toString());
				url = URL_VIEW_USER;
			}

			else {
				//	Password change is unsuccessful so reload password screen and display message
				myForm.setMessage(CodeTranslator.getText(code));
				url = URL_EDIT_CHANGE_PASSWORD;
			}
		} else if (SAVE_DB.equals(mode)) {
			// The data source is used raw here, while the new-entry branch formats it; the DB
			// login is formatted and the password is passed unchanged.
			String dataSource = request.getParameter("data_source");
			String dbLogin = FormatData.formatAlphanumeric(request.getParameter("db_login"));
			String dbPW = request.getParameter("new_db_password");
			IUIAccess uiAccess = getUIAccess();

			try {
				uiAccess.updateDbAccess(myForm.getCurrentUser().getUserLogin(), dataSource, dbLogin, dbPW);
			} catch (AuthorizationException ae) {
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}
			myForm.setDBInfo(uiAccess.ListDbAccessForUser(myForm.getCurrentUser().getUserId()));
			myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DBSaveSuccessful", "resourcebundles/formMessages")
					.toString());
			url = URL_VIEW_DBLIST;
			myForm.setCancelURL(URL_VIEW_USER);

		} else if (SAVE_BLANK_DB.equals(mode)) {
			String dataSource = FormatData.formatAlphanumeric(request.getParameter("data_source"));
			String dbLogin = FormatData.formatAlphanumeric(request.getParameter("db_login"));
			String dbPW = request.getParameter("new_db_password");
			IUIAccess uiAccess = getUIAccess();

			try {
				// Only code 0 reloads the DB list. CODE_OBJECT_ALREADY_EXISTS gets its own
				// message, other codes are translated, and every case without an exception ends on
				// the DB list page.
				int code = uiAccess.addDBAccess(myForm.getCurrentUser().getUserLogin(), dataSource, dbLogin, dbPW);
				if (code == 0) {
					myForm.setDBInfo(uiAccess.ListDbAccessForUser(myForm.getCurrentUser().getUserId()));
					myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DBSaveSuccessful",
							"resourcebundles/formMessages").toString());
				} else if (code == RequestInterface.CODE_OBJECT_ALREADY_EXISTS) {
					myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DatasourceAlreadyExists",
							"resourcebundles/formMessages").toString());
				} else {
					myForm.setMessage(CodeTranslator.getText(code));
				}

			} catch (AuthorizationException ae) {
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}

			url = URL_VIEW_DBLIST;
			myForm.setCancelURL(URL_VIEW_USER);
		}

		//	Groups list has been changed
		else if (SAVE_GROUP_MAP.equals(mode)) {
			// The groups parameter is a comma-separated list of names, so "A,B" splits into ["A",
			// "B"]. An empty list becomes the two-character string "''", which splits into one
			// element and is also passed as is to mapGroupsToUser.
			String groups = request.getParameter(PARM_GROUP_LIST);

			if (groups == null || groups.trim().length() == 0) {
				groups = "''";
			}

			IUIAccess uiAccess = getUIAccess();
			USMUser currentUser = myForm.getCurrentUser();
			String[] groupNames = groups.split(",");
			// The old membership is read from the store, not from the form, so the check compares
			// against what is saved now.
			USMGroup[] oldGroupArray = uiAccess.listGroupsForUser(myForm.getCurrentUser().getUserLogin());

			// The system-defined check runs first and the partition check second; either failure
			// shows its message on frame5, and no mapping is written.
			if (!isSystemDefinedMembershipRemoved(groupNames, oldGroupArray, currentUser)) {
				myForm
						.setMessage(I18nUtility.createMsg(
								KEY_PREFIX + "CannotChangeSystemDefinedGroupMembership",
								"resourcebundles/formMessages").toString());

				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME5)).forward(request, response);
				return;
			}

			if (!isSelectedGroupsValid(groupNames)) {
				myForm.setMessage(I18nUtility.createMsg(
						KEY_PREFIX + "InvalidSelectedGroupsPartitionId",
						"resourcebundles/formMessages").toString());

				request.getSession().setAttribute("Users", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME5)).forward(request, response);
				return;
			}

			// end of validation code
			uiAccess.mapGroupsToUser(myForm.getCurrentUser().getUserLogin(), groups, FormLogin.getLoggedInUser(request)
					.getUserId());
			// After mapping, the user's partition is cleared and then set from the first new group
			// that has one; with no such group the user keeps no partition. With groups A (none),
			// B (p7) and C (p7), the partition becomes p7.
			USMGroup[] newGroupArray = uiAccess.listGroupsForUser(myForm.getCurrentUser().getUserLogin());
			uiAccess.setUserPartition(currentUser.getUserId(), null);
			currentUser.setPartitionId("");

			for (int i = 0; i < newGroupArray.length; i++) {
				if (newGroupArray[i].isPartitionIdSet()) {
					uiAccess.setUserPartition(currentUser.getUserId(), newGroupArray[i].getPartitionId());
					currentUser.setPartitionId(newGroupArray[i].getPartitionId());
					break;
				}
			}

			// The form now holds the stored membership, not the names sent in the request.
			myForm.setGroupInfo(newGroupArray);

			url = URL_CONTENT_FRAME2;
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupMapSuccessful", "resourcebundles/formMessages")
					.toString());
		}

		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
	}

	/**
	 * Returns false only when the user is system-defined and one of the user's old system-defined
	 * groups is absent from the new names; it returns true otherwise, including for users who are
	 * not system-defined. Names are compared exactly. Old {Admins (system-defined), X} with new
	 * ["X"] gives false, and new ["Admins"] gives true.
	 */
	private boolean isSystemDefinedMembershipRemoved(String[] newGroupNames, USMGroup[] oldGroupArray, USMUser user) {
		boolean result = true;

		if (SYSTEM_DEFINED_STRING.equals(user.getSystemDefined())) {
			for (int i = 0; i < oldGroupArray.length; i++) {
				if (SYSTEM_DEFINED_STRING.equals(oldGroupArray[i].getSystemDefined())) {
					result = false;

					for (int j = 0; j < newGroupNames.length; j++) {
						if (newGroupNames[j].equals(oldGroupArray[i].getGroupName())) {
							result = true;
							break;
						}
					}

					//if any of the user's system defined group memberships no longer exist in the list of selected groups
					if (result == false) {
						// Stops at the first system-defined group that is missing.
						return result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Passes when every selected group that has a real partition id shares the same id. Names with
	 * no group found, and groups without a partition, are skipped. Groups at 5, 0 and 5 pass;
	 * groups at 5 and 6 fail. A null array passes, and each name costs one getGroup call.
	 */
	private boolean isSelectedGroupsValid(String[] groupNameArray) throws Exception {
		boolean result = true;
		IUIAccess uiAccess = getUIAccess();

		if (groupNameArray != null) {
			String establishedPartitionId = null;

			for (int i = 0; i < groupNameArray.length; i++) {
				USMGroup group = uiAccess.getGroup(groupNameArray[i]);

				if (group != null) {
					String groupPartitionId = group.getPartitionId();

					// "0", empty and null all count as no partition, so such groups never set or
					// break the established id.
					if (groupPartitionId != null && groupPartitionId.length() > 0 && !groupPartitionId.equals("0")) {
						if (establishedPartitionId == null) {
							establishedPartitionId = groupPartitionId;
						} else {
							if (!groupPartitionId.equals(establishedPartitionId)) {
								result = false;
								break;
							}
						}

					}
				}
			}
		}

		return result;
	}

	/**
	 * With no remove parameter, deletes the selected user after two guards. With any remove value,
	 * deletes the DB access entry selected earlier by EDIT_DB.
	 */
	protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");

		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		myForm.setMessage(""); //resets message

		String mode = request.getParameter(PARM_DELETE_MODE);
		String url = URL_CONTENT_FRAME;

		if (mode == null) {
			// Without a selected user nothing is deleted and the list frame is shown. The reserved
			// admin login is refused first, then self-deletion; both refusals stay on frame2.
			if (myForm.getCurrentUser() != null) {
				//	Check if the user to be deleted is the admin
				if ("asm_admin".equals(myForm.getCurrentUser().getUserLogin())) {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "AdminNonDelete",
							"asm_admin",
							"resourcebundles/formMessages").toString());
					url = URL_CONTENT_FRAME2;

					//	Check if the user is not deleting itself
				} else {
					if (FormLogin.getLoggedInUser(request).getUserId().equals(
							myForm.getCurrentUser().getUserId())) {
						myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "SelfNonDelete",
								"resourcebundles/formMessages").toString());
						url = URL_CONTENT_FRAME2;

						// All is good
					} else {
						try {
							IUIAccess uiAccess = getUIAccess();
							// Removal goes by login. The list is reloaded for the caller's role; a
							// refusal shows the list frame with the exception text.
							uiAccess.removeUser(myForm.getCurrentUser().getUserLogin());

							if (FormLogin.isAdminUser(request)) {
								myForm.setUserInfo(uiAccess.listAllUsers());
							} else {
								myForm.setUserInfo(uiAccess.listOneUser(FormLogin.getLoggedInUser(request)));
							}
						} catch (AuthorizationException ae) {
							myForm.setMessage(ae.getMessage());
							request.getSession().setAttribute("Users", myForm);
							request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME)).forward(request, response);
							return;
						}

						// The selection is cleared so the deleted user is no longer shown as
						// current.
						myForm.setCurrentUser(null);
						myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserDeleteSuccessful",
								"resourcebundles/formMessages").toString());
						url = URL_CONTENT_FRAME;
					}
				}
			}
		} else {
			// The entry to delete comes from the form, not from request parameters; if no user or
			// no entry is selected, nothing happens and the DB list is shown.
			url = URL_VIEW_DBLIST;
			myForm.setCancelURL(URL_VIEW_USER);

			if (myForm.getCurrentUser() != null && myForm.getCurrentDbInfo() != null) {
				String userLogin = myForm.getCurrentUser().getUserLogin();

				String dataSource = myForm.getCurrentDbInfo().getDataSource();

				// A blank login or data source only sets this usage text; nothing is removed.
				if (userLogin == null || userLogin.trim().length() == 0 || dataSource == null || dataSource.trim().length() == 0) {
					myForm.setMessage("Usage: to delete: url?user_login=<userLogin>&data_source=<dataSource>");
				} else {
					try {
						IUIAccess uiAccess = getUIAccess();
						uiAccess.removeDbAccess(userLogin, dataSource);
						myForm.setDBInfo(uiAccess.ListDbAccessForUser(myForm.getCurrentUser().getUserId()));
					} catch (AuthorizationException ae) {
						myForm.setMessage(ae.getMessage());
						request.getSession().setAttribute("Users", myForm);
						request.getRequestDispatcher(URLReWrite.encode(response,URL_VIEW_DBLIST)).forward(request, response);
						return;
					}

					// Clearing the entry makes a repeated remove request do nothing until another
					// entry is selected.
					myForm.setCurrentDbInfo(null);
					myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DBDeleteSuccessful",
							"resourcebundles/formMessages").toString());
				}
			}
		}
		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
	}

	/**
	 * Returns to the cancel URL saved by the last edit or save, or to the list frame if none is
	 * saved. After EDIT_DB saved URL_EDIT_DB_LIST, a cancel shows the DB list and moves the target
	 * to the view page, so the next cancel goes one step further back.
	 */
	protected void _processCancelRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");

		if (myForm == null) {
			myForm = new FormUsers(request);
		}
		myForm.setMessage(""); //resets message when cancelling
		String url = URL_CONTENT_FRAME;

		if (myForm.getCancelURL() != null && myForm.getCancelURL().length() > 0) {
			url = myForm.getCancelURL();
			if (URL_EDIT_DB_LIST.equals(url)) {
				myForm.setCancelURL(URL_VIEW_USER);
			}
		}

		// The current user is taken again from the list at the stored index; an index of 0 or
		// below leaves the current user as it is.
		if (myForm.getCurrentUserIndex() > 0) {
			USMUser[] users = myForm.getUserInfo();
			myForm.setCurrentUser(users[myForm.getCurrentUserIndex()]);
		}

		request.getSession().setAttribute("Users", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
	}

	/**
	 * Fills the five placeholders of PwdRulesText, in the order: minimum length, alpha, numeric,
	 * blank allowed, same as login. A minimum of 8 shows as "8" and 0 shows the PwdRuleNone text.
	 * Any exception, such as a value that does not parse, logs an error and returns the
	 * PwdRuleNoDisplay text.
	 */
	public final static String getPasswordRulesToDisplay() {
		try {
			//	We will display all limitations
			String minimumLength = String.valueOf(amConfig.getPwLengthMinimum());
			if (minimumLength == null || Integer.parseInt(minimumLength) == 0) {
				minimumLength = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages")
						.toString();
			}
			String minimumAlpha = String.valueOf(amConfig.getPwAlphaMinimum());
			if (minimumAlpha == null || Integer.parseInt(minimumAlpha) == 0) {
				minimumAlpha = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages")
						.toString();
			}
			String minimumNumeric = String.valueOf(amConfig.getPwNumericMinimum());
			if (minimumNumeric == null || Integer.parseInt(minimumNumeric) == 0) {
				minimumNumeric = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages")
						.toString();
			}

			String blanckAllowed = amConfig.getPwBlankAllowed();
			// Only the exact string "false" shows No; any other value, null included, shows Yes.
			if ("false".equals(blanckAllowed)) {
				blanckAllowed = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNo", "resourcebundles/formMessages")
						.toString();
			} else {
				blanckAllowed = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleYes", "resourcebundles/formMessages")
						.toString();
			}

			String pwdAsLogin = amConfig.getPwSameAsUserLoginAllowed();
			// The reverse of the blank rule: only the exact string "true" shows Yes, and anything
			// else shows No.
			if ("true".equals(pwdAsLogin)) {
				pwdAsLogin = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleYes", "resourcebundles/formMessages")
						.toString();
			} else {
				pwdAsLogin = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNo", "resourcebundles/formMessages").toString();
			}

			return I18nUtility.createMsg(KEY_PREFIX + "PwdRulesText",
					new Object[] { minimumLength, minimumAlpha, minimumNumeric, blanckAllowed, pwdAsLogin },
					"resourcebundles/formMessages").toString();
		} catch (Exception e) {
			logger.error("Failed to get the password rules");
			return I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNoDisplay", "resourcebundles/formMessages").toString();
		}
	}
}
