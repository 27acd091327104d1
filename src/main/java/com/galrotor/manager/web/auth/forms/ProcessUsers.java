/*
 * Serves the user administration pages: a paged user list, a single user's details, edits to
 * properties, role and group membership, password reset and change, and per-user data source
 * credentials. Each request handler reads a FormUsers object from the HTTP session attribute
 * "Users", creating one if absent, updates it from request parameters and the user, role and
 * security managers, stores it back and forwards to a JSP. Within the edit, save and remove
 * handlers a numeric mode parameter picks the branch. Later requests depend on what earlier ones
 * left in the form: the current user and its index, the loaded page of users, role, group and
 * db-access arrays, and the cancel URL. validateUserRolesAndPermissions gates requests on
 * application permission and, for non-platform admins, on the requested user's partition.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.InvalidRequestException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.spring.util.PasswordEncoderImpl;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.client.ClientCodeTranslator;
import com.galrotor.manager.web.auth.control.UserControl;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.server.CodeTranslator;
import com.galrotor.manager.web.auth.server.PWValidater;
import com.galrotor.manager.web.auth.server.ReqAddUser;
import com.galrotor.manager.web.auth.server.RequestInterface;
import com.galrotor.manager.web.auth.util.ControlData;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.MailAddress;
import com.galrotor.manager.web.auth.util.NameValidator;
import com.galrotor.manager.web.auth.util.URLReWrite;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.client.util.SPSSClientUtils;
import com.galrotor.spss.server.adapter.util.SPSSServerUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.mail.internet.ParseException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Relies on inherited members that this class does not declare: tokenId, URL_ERROR_PAGE,
 * URL_NO_PERMISSIONS and prependForwardURL. Every handler below ends by forwarding, so callers
 * must not write to the response afterwards.
 */
public class ProcessUsers extends ProcessBase {

    private static Logger logger = Logger.getLogger(ProcessUsers.class);

    /**
     * Prefix for message keys in the "resourcebundles/formMessages" bundle; for example KEY_PREFIX
     * + "PwdRuleNone" is the text shown for a password limit that is not set.
     */
    protected static final String KEY_PREFIX = "com.galrotor.manager.web.auth.forms.FormUsers.";

    /**
     * Prefix for db-access message keys such as "DBSaveSuccessful", "SpssPwdIncorrect" and
     * "DatasourceAlreadyExists", all looked up in the formMessages bundle.
     */
    protected static final String DBKEY_PREFIX = "com.galrotor.manager.web.auth.forms.FormDBAccess.";

    /**
     * Used only to build the "Invalid" message that names a bad user_status or system_defined
     * value returned by validateUserStatusAndSystemDefined.
     */
    protected static final String CONFIG_PREFIX = "com.galrotor.manager.web.auth.forms.FormConfigProperties.";

    protected static final String JSP_FOLDER = "/jsp/";

    /**
     * Forward targets are resolved once, when the class loads, by passing the JSP path through
     * prependForwardURL.
     */
    public static final String URL_DEFAULT_PAGE = prependForwardURL(JSP_FOLDER + "useradmin.jsp");

    public static final String URL_VIEW_USER = prependForwardURL(JSP_FOLDER + "useradmin_viewuser.jsp");

    public static final String URL_WELCOME = prependForwardURL(JSP_FOLDER + "useradmin_welcome.jsp");

    public static final String URL_VIEW_DBLIST = prependForwardURL(JSP_FOLDER + "useradmin_viewdblist.jsp");

    /**
     * The frame variants carry detailsFrame in the query string; most handlers instead set a
     * "detailsFrame" request attribute and forward to URL_CONTENT_FRAME.
     */
    public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/useradmin.jsp");

    public static final String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/useradmin.jsp?detailsFrame=view");

    public static final String URL_CONTENT_FRAME3 = prependForwardURL("/jsp/useradmin.jsp?detailsFrame=new");

    private static final String URL_CONTENT_FRAME4 = prependForwardURL("/jsp/useradmin.jsp?detailsFrame=edit&noLoadList=true");

    private static final String URL_CONTENT_FRAME5 = prependForwardURL("/jsp/useradmin.jsp?detailsFrame=permissions&noLoadList=true");

    public static final String URL_EDIT_PROPERTIES = prependForwardURL(JSP_FOLDER + "useradmin_editproperties.jsp");

    public static final String URL_EDIT_ROLE_MAP = prependForwardURL(JSP_FOLDER + "useradmin_editpermissions.jsp");

    public static final String URL_EDIT_GROUP_MAP = prependForwardURL(JSP_FOLDER + "useradmin_editgroups.jsp");

    public static final String URL_EDIT_PASSWORD = prependForwardURL(JSP_FOLDER + "useradmin_resetpassword.jsp");

    public static final String URL_EDIT_BLANK = prependForwardURL(JSP_FOLDER + "useradmin_newproperties.jsp");

    public static final String URL_EDIT_DB_LIST = prependForwardURL(JSP_FOLDER + "useradmin_viewdblist.jsp");

    public static final String URL_EDIT_DB = prependForwardURL(JSP_FOLDER + "useradmin_editdbproperties.jsp");

    public static final String URL_EDIT_NEW_DB = prependForwardURL(JSP_FOLDER + "useradmin_newdbproperties.jsp");

    public static final String URL_EDIT_CHANGE_PASSWORD = prependForwardURL(JSP_FOLDER + "useradmin_changepassword.jsp");

    /**
     * Names of the request parameters that carry the mode code for the edit, save and remove
     * handlers.
     */
    public static final String PARM_EDIT_MODE = "edit";

    public static final String PARM_SAVE_MODE = "save";

    public static final String PARM_DELETE_MODE = "remove";

    public static final String PARM_ROLE_LIST = "roles";

    public static final String PARM_GROUP_LIST = "groups";

    public static final String PARM_INDEX_DB = "indexdb";

    public static final String PARM_PAGE = "page";

    public static final String PARM_SORT_PROPERTY = "sort";

    public static final String PARM_SORT_DESCENDING = "desc";

    public static final String PARM_SEARCH = "searchText";

    /**
     * Number of users per page; populateUserList derives both the page count and the start index
     * from it.
     */
    public static final int PAGE_SIZE = 25;

    /**
     * Edit mode codes, compared as strings to the "edit" parameter. They share values with the
     * SAVE_* codes because each handler reads its own parameter, so "1" means EDIT_PROPERTIES to
     * the edit handler and SAVE_PROPERTIES to the save handler.
     */
    public static final String EDIT_PROPERTIES = "1";

    public static final String EDIT_ROLE_MAP = "2";

    public static final String EDIT_PASSWORD = "3";

    public static final String EDIT_BLANK = "4";

    public static final String EDIT_DB_LIST = "5";

    public static final String EDIT_DB = "6";

    public static final String EDIT_BLANK_DB = "7";

    public static final String EDIT_CHANGE_PASSWORD = "8";

    public static final String EDIT_GROUP_MAP = "9";

    /**
     * Save mode codes, read from the "save" parameter by _processSaveRequest. SAVE_GROUP_MAP uses
     * "9", the same value as EDIT_GROUP_MAP.
     */
    public static final String SAVE_PROPERTIES = "1";

    public static final String SAVE_ROLE_MAP = "2";

    public static final String SAVE_PASSWORD = "3";

    public static final String SAVE_BLANK = "4";

    public static final String SAVE_DB = "5";

    public static final String SAVE_BLANK_DB = "6";

    public static final String CHANGE_PASSWORD = "7";

    public static final String SAVE_GROUP_MAP = "9";

    /**
     * _processDeleteRequest treats any non-null "remove" parameter as a db-access delete; the
     * parameter's value itself is not compared with this code.
     */
    public static final String DEL_DB = "1";

    /**
     * Shared by all instances and read on every call to getPasswordRulesToDisplay; setAmConfig
     * replaces it for every later call.
     */
    private static AMConfig amConfig = AMConfigFactory.getInstance();

    public static void setAmConfig(AMConfig amConfig) {
        ProcessUsers.amConfig = amConfig;
    }

    /**
     * Builds the localized password policy text. Each numeric limit from amConfig is shown as its
     * number when above zero, otherwise as the PwdRuleNone text; for example a minimum length of 8
     * and a maximum of 0 yield "8" and the none-text. Any exception while reading the
     * configuration or formatting gives the PwdRuleNoDisplay text instead.
     */
    public static final String getPasswordRulesToDisplay() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers.getPasswordRulesToDisplay()...");
        }
        try {
            String minimumLengthStr = null;
            int minimumLength = amConfig.getPwLengthMinimum();
            // A limit of zero or below counts as "no limit", so a negative configured value is
            // displayed exactly like zero.
            if (minimumLength > 0) {
                minimumLengthStr = String.valueOf(minimumLength);
            }
            else {
                minimumLengthStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String maximumLengthStr = null;
            int maximumLength = amConfig.getPwLengthMaximum();
            if (maximumLength > 0) {
                maximumLengthStr = String.valueOf(maximumLength);
            }
            else {
                maximumLengthStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String minimumAlphaStr = null;
            int minimumAlpha = amConfig.getPwAlphaMinimum();
            if (minimumAlpha > 0) {
                minimumAlphaStr = String.valueOf(minimumAlpha);
            }
            else {
                minimumAlphaStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String minimumLowercaseStr = null;
            int minimumLowercase = amConfig.getPwLowercaseMinimum();
            if (minimumLowercase > 0) {
                minimumLowercaseStr = String.valueOf(minimumLowercase);
            }
            else {
                minimumLowercaseStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String minimumUppercaseStr = null;
            int minimumUppercase = amConfig.getPwUppercaseMinimum();
            if (minimumUppercase > 0) {
                minimumUppercaseStr = String.valueOf(minimumUppercase);
            }
            else {
                minimumUppercaseStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String minimumNumericStr = null;
            int minimumNumeric = amConfig.getPwNumericMinimum();
            if (minimumNumeric > 0) {
                minimumNumericStr = String.valueOf(minimumNumeric);
            }
            else {
                minimumNumericStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            String minimumSpecialStr = null;
            int minimumSpecial = amConfig.getPwSpecialMinimum();
            if (minimumSpecial > 0) {
                minimumSpecialStr = String.valueOf(minimumSpecial);
            }
            else {
                minimumSpecialStr = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNone", "resourcebundles/formMessages").toString();
            }

            // Only the exact string "false" shows the No text; null, "true" or any other value
            // shows Yes.
            String blanckAllowed = amConfig.getPwBlankAllowed();
            if ("false".equals(blanckAllowed)) {
                blanckAllowed = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNo", "resourcebundles/formMessages").toString();
            }
            else {
                blanckAllowed = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleYes", "resourcebundles/formMessages").toString();
            }

            // This check is the opposite of the blank rule: only the exact string "true" shows
            // Yes, so a null or unexpected value shows No.
            String pwdAsLogin = amConfig.getPwSameAsUserLoginAllowed();
            if ("true".equals(pwdAsLogin)) {
                pwdAsLogin = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleYes", "resourcebundles/formMessages").toString();
            }
            else {
                pwdAsLogin = I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNo", "resourcebundles/formMessages").toString();
            }

            // The permitted special characters come from the PWValidater singleton, not from
            // amConfig.
            String allowedSpecialChars = PWValidater.getInstance().getAllowedSpecialCharacters();

            // The ten values fill the PwdRulesText placeholders in this order: minimum length,
            // maximum length, alpha, lowercase, uppercase, numeric, special minimums, allowed
            // specials, blank allowed, same-as-login allowed.
            return I18nUtility.createMsg(KEY_PREFIX + "PwdRulesText", new Object[] { minimumLengthStr, maximumLengthStr,
                    minimumAlphaStr, minimumLowercaseStr, minimumUppercaseStr, minimumNumericStr, minimumSpecialStr, allowedSpecialChars,
                    blanckAllowed, pwdAsLogin }, "resourcebundles/formMessages").toString();
        }
        catch (Exception e) {
            // The exception is not passed to the logger, so the log records only that the rule
            // lookup failed.
            logger.error("Failed to get the password rules");
            return I18nUtility.createMsg(KEY_PREFIX + "PwdRuleNoDisplay", "resourcebundles/formMessages").toString();
        }
    }

    /**
     * Converts each User into a USMUser in list order; an empty list gives an empty array, and a
     * null list throws NullPointerException at size().
     */
    public static USMUser[] userToUsmUser(List<User> usersList) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers.userToUsmUser(usersList)...");
        }
        int size = usersList.size();
        USMUser[] usmUsers = new USMUser[size];
        User[] users = usersList.toArray(new User[usersList.size()]);

        for (int i = 0; i < size; i++) {
            usmUsers[i] = USMUser.createInstance(users[i]);
        }
        return usmUsers;
    }

    /**
     * Persists edits made on the properties page. The USMUser is flattened into a parameter map,
     * its expiration date converted and an update_date stamped, then the map is checked by
     * UserControl, the email is parsed and the stored password is tested against the login rule.
     * Any failure throws, and _processSaveRequest shows the message. Only then is the user written
     * and the license count refreshed.
     */
    public void updateUser(UserManager userManager, USMUser usmUser) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers.updateUser(" + userManager + ", " + usmUser + ")...");
        }
        HashMap parameters = USMUser.createMapping(usmUser);

        String userName = usmUser.getUserLogin();
        // convert the password expiration date from ASM format to database format
        String dateExpiration = (String) parameters.get("pw_expiration");
        // Skips null, blank and the literal text "null"; any other value is parsed from the screen
        // (ASM) format and stored as a java.sql.Date.
        if (dateExpiration != null && dateExpiration.trim().length() > 0 && !dateExpiration.equals("null")) {
            Date date = FormatData.formatDateASMToBase(dateExpiration);
            parameters.put("pw_expiration", new java.sql.Date(date.getTime()));
        }

        // if blank then make null
        if ("".equals(dateExpiration)) {
            // Only an exactly empty string becomes null; a whitespace-only value such as "  "
            // skips both branches and stays in the map unchanged.
            parameters.put("pw_expiration", null);
        }

        // Stamped with today's date on every update, before validation, so controlParameters sees
        // it.
        parameters.put("update_date", new java.sql.Date(new Date().getTime()));
        // Runs after the date conversion above, so it validates the converted values under the
        // "UpdateUser" context.
        UserControl.controlParameters(parameters, "UpdateUser");
        // Must do email validation here.
        String email = (String) parameters.get("user_email");

        // A null or empty email is accepted; otherwise constructing a MailAddress serves only as a
        // parse check, and a ParseException becomes a generic "invalid email address" exception.
        if (email != null && !email.equals("")) {
            try {
                new MailAddress(email);
            }
            catch (ParseException pe) {
                logger.debug("invalid email address: " + pe.getMessage());
                throw new Exception("invalid email address");

            }
        }

        // The USMUser holds the encrypted password, which is why the comply check below takes an
        // encrypted value rather than plain text.
        String encryptedPassword = usmUser.getPassword();

        // check if repeated password is equal to user login
        boolean comply = PWValidater.getInstance().isEncryptedPwAndUserLoginComplyWithEqualAllowedRule(userName, encryptedPassword);
        if (!comply) {
            throw new AuthorizationException(CodeTranslator.getText(RequestInterface.CODE_PW_SAME_AS_LOGIN), RequestInterface.CODE_PW_SAME_AS_LOGIN, "UpdateUser");
        }

        // The partition always comes from the stored user, so whatever partition the edited
        // USMUser carries is discarded and an edit cannot move a user between partitions.
        User user = USMUser.createUserInstance(usmUser);
        User userInDb = userManager.getUser(user.getId());
        user.setPartitionId(userInDb.getPartitionId());
        userManager.editUser(user);
        // Recounted after every edit, because changes such as status may affect the licensed user
        // count.
        userManager.updateUserLicenseCount();

    }

    /**
     * Entry page for user administration. Admins get a paged, sorted, searchable list; other users
     * get a list holding only themselves. When user_id names a user in that list, the user's db
     * access, roles and groups are loaded and the content frame opens in view mode; otherwise the
     * current user and roles are cleared and the default page is shown.
     */
    @Override
    protected void _processNewRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers._processNewRequest()...");
        }
        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
        UserManager userManager = UserManager.getInstance();

        String url = URL_DEFAULT_PAGE;

        // A session with no form yet gets a new one; it is stored back in the session before
        // forwarding so the JSP and later requests see it.
        if (myForm == null) {
            myForm = new FormUsers(request);
        }

        myForm.setMessage("");

        // Non-admins cannot page through other users: their list is rebuilt from their own login
        // on every visit.
        if (FormLogin.isAdminUser(request)) {
            populateUserList(request, myForm);
        }
        else {
            USMUser usmUser = USMUser.createInstance(userManager.getUserByName(FormLogin.getLoggedInUser(request).getUserLogin()));
            myForm.setUserInfo(new USMUser[] { usmUser });
        }

        USMUser[] users = myForm.getUserInfo();

        String userid = request.getParameter("user_id");
        // Matching is case-insensitive on the string id and the loop does not break, so the whole
        // loaded page is scanned.
        if (userid != null && userid.trim().length() > 0 && myForm.getUserInfo() != null) {
            for (int i = 0; i < users.length; i++) {
                if (userid.equalsIgnoreCase(users[i].getUserId())) {

                    myForm.setCurrentUser(users[i]);
                    myForm.setCurrentUserIndex(i);
                    // Reload Database list
                    List<USMDBAccess> dBAccessList = baseSecurityManager.getDbAccessForUser(users[i].getUserLogin());
                    // The db-access list is keyed by login, not by numeric id.
                    myForm.setDBInfo(dBAccessList.toArray(new USMDBAccess[dBAccessList.size()]));

                    // Reload Role list
                    List roleList = RoleManager.getInstance().getRolesForUser(
                            userManager.getUserByName(users[i].getUserLogin()).getId());
                    // filter out the IS_AUTHENTICATED_ANONYMOUSLY role and groups
                    filterGroupsOut(roleList);

                    // filterGroupsOut has already removed group entries and the anonymous role, so
                    // roleInfo holds only plain roles; groups are fetched separately just below.
                    myForm.setRoleInfo((Role[]) roleList.toArray(new Role[roleList.size()]));
                    // Reload group List

                    List groupList = RoleManager.getInstance().getGroupsForUser(
                            userManager.getUserByName(users[i].getUserLogin()).getId());
                    myForm.setGroupInfo((Role[]) groupList.toArray(new Role[groupList.size()]));

                    // Only a match switches the target from the default page to the content frame
                    // in view mode.
                    url = URL_CONTENT_FRAME;
                    request.setAttribute("detailsFrame", "view");
                }
            }
        }
        else {
            // Group and db-access arrays from a previous selection are left as they were; only the
            // current user and roles are cleared.
            myForm.setCurrentUser((USMUser) null);
            myForm.setRoleInfo(null);
        }

        int daysToExpire = -1;
        String pwValid = null;

        daysToExpire = 30;

        // forward text for expire password
        if (daysToExpire == 0) {
            myForm.canExpire(false);
        }

        // Stored before forwarding so the JSP reads the updated form from the session.
        request.getSession().setAttribute("Users", myForm);
        request.getRequestDispatcher(url).forward(request, response);
    }

    /**
     * Fills the form with one page of visible, non-deleted users matching searchText. With 51
     * matches, totalPages is ceil(51 / 25.0) = 3. The page comes from the "page" parameter, or
     * from the position of user_id in the full sorted list, and falls back to 1. !sortDesc is
     * passed as the ascending flag.
     */
    private void populateUserList(HttpServletRequest request, FormUsers myForm) throws DbAccessException {
        UserManager userManager = UserManager.getInstance();
        // A missing searchText parameter is handled by trimNullSafe, so searching with no text
        // still works; the trimmed value is kept in the form for the next page link.
        String searchText = StringUtil.trimNullSafe(request.getParameter(PARM_SEARCH));
        myForm.setSearchText(searchText);
        long totalUsers = userManager.getVisibleNonDeletedUsersCount(searchText);
        int totalUsersInt = (int) totalUsers;
        // Dividing by a double keeps the fraction: 50 users give 2 pages and 51 give 3. With no
        // users, totalPages is 0.
        int totalPages = (int) Math.ceil(totalUsers / (double) PAGE_SIZE);
        myForm.setTotalPages(totalPages);

        String sortProperty = request.getParameter(PARM_SORT_PROPERTY);
        // Defaults to sorting by "name" when no sort parameter is given.
        if (sortProperty == null) {
            sortProperty = "name";
        }
        myForm.setSortProperty(sortProperty);

        String sortDescParam = request.getParameter(PARM_SORT_DESCENDING);
        // Only "true", in any letter case, sorts descending; any other value or none sorts
        // ascending.
        boolean sortDesc = sortDescParam != null && "true".equalsIgnoreCase(sortDescParam);
        myForm.setDesc(sortDesc);

        String pageParam = request.getParameter(PARM_PAGE);
        int page = 1;
        int startIndex = 0;

        // support url/useradmin.jsp?page=1
        if (pageParam != null) {
            try {
                page = Integer.parseInt(pageParam);
                // Page 3 gives startIndex (3 - 1) * 25 = 50. Page 0, a page above totalPages, or
                // any page at all when totalPages is 0 resets to page 1 with startIndex 0.
                if (page > 0 && page <= totalPages) {
                    startIndex = (page - 1) * PAGE_SIZE;
                }
                else {
                    // should default to the first page
                    page = 1;
                }
            }
            catch (NumberFormatException nfe) {
                // should default to the first page
            }
        }
        else {
            // support url?user_id=1234
            String userid = request.getParameter("user_id");
            if (userid != null) {
                // A non-numeric user_id throws NumberFormatException here, outside any try, and
                // the exception leaves this method.
                User user = userManager.getUser(Long.parseLong(userid));
                // Loads every matching user (limit totalUsersInt, from index 0) in the same sort
                // order so the target's position can be found.
                List<User> usersInList = userManager.getVisibleUsersPage(startIndex, totalUsersInt, sortProperty, !sortDesc, searchText,
                        USMUser.STATUS_ACTIVE, USMUser.STATUS_DISABLED);

                // indexOf relies on User.equals. A user at index 30 lands on 30 / 25 + 1 = page 2;
                // a user not in the list gives -1 / 25 + 1 = page 1.
                int userPageNumber = usersInList.indexOf(user) / PAGE_SIZE + 1;

                try {
                    page = userPageNumber;

                    if (page > 0 && page <= totalPages) {
                        startIndex = (page - 1) * PAGE_SIZE;
                    }
                    else {
                        // should default to the first page
                        page = 1;
                    }
                }
                catch (NumberFormatException nfe) {
                    // should default to the first page
                }
            }
        }

        // The final query fetches only PAGE_SIZE rows from startIndex, using the same sort, search
        // and status filters as the count.
        myForm.setPage(page);
        myForm.setUserInfo(userToUsmUser(userManager.getVisibleUsersPage(startIndex, PAGE_SIZE, sortProperty, !sortDesc, searchText,
                USMUser.STATUS_ACTIVE, USMUser.STATUS_DISABLED)));
    }

    /**
     * Shows one user's detail view. A missing or blank user_id, or no user list yet in the form,
     * forwards to the welcome page. Otherwise the user is searched for in the loaded page; a match
     * loads roles, groups and db access and forwards to URL_VIEW_USER, and no match falls back to
     * the welcome page.
     */
    @Override
    protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers._processLoadRequest()...");
        }
        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();

        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
        UserManager userManager = UserManager.getInstance();
        RoleManager roleManager = RoleManager.getInstance();
        if (myForm == null) {
            myForm = new FormUsers(request);
        }

        myForm.setMessage("");
        // Copies the inherited tokenId onto the form so the JSP can include it.
        myForm.setTokenId(tokenId);

        // An unset partition map is only logged; processing continues regardless.
        if (!FormUsers.isPartitionMapSet()) {
            logger.debug("Right now do nothing when partitionMap is not set...");
        }

        String userid = request.getParameter("user_id");
        if (userid == null || userid.trim().length() == 0 || myForm.getUserInfo() == null) {
            request.getSession().setAttribute("Users", myForm);
            request.getRequestDispatcher(URL_WELCOME).forward(request, response);
            return;
        }
        else {

            // Only users on the currently loaded page can be selected, so an id from another page
            // falls through to the welcome page.
            USMUser[] users = myForm.getUserInfo();
            for (int i = 0; i < users.length; i++) {
                if (userid.equalsIgnoreCase(users[i].getUserId())) {
                    myForm.setCurrentUser(users[i]);
                    myForm.setCurrentUserIndex(i);

                    // Reload Role list

                    long currentUserId = userManager.getUserByName(users[i].getUserLogin()).getId();
                    // Roles are looked up by numeric id, which is first resolved from the login.
                    List roleList = roleManager.getRolesForUser(currentUserId);
                    // filter out the IS_AUTHENTICATED_ANONYMOUSLY role and groups
                    filterGroupsOut(roleList);

                    myForm.setRoleInfo((Role[]) roleList.toArray(new Role[roleList.size()]));

                    List groupList = RoleManager.getInstance().getGroupsForUser(
                            userManager.getUserByName(users[i].getUserLogin()).getId());
                    myForm.setGroupInfo((Role[]) groupList.toArray(new Role[groupList.size()]));
                    // Reload Database list
                    List<USMDBAccess> dBAccessList = baseSecurityManager.getDbAccessForUser(users[i].getUserLogin());
                    myForm.setDBInfo(dBAccessList.toArray(new USMDBAccess[dBAccessList.size()]));

                    // Each forward is followed by a return so the response is never forwarded
                    // twice.
                    request.getSession().setAttribute("Users", myForm);
                    request.getRequestDispatcher(URL_VIEW_USER).forward(request, response);
                    return;
                }
            }

            // Not found
            request.getSession().setAttribute("Users", myForm);
            // Unlike the early welcome forward above, this one passes the URL through
            // URLReWrite.encode.
            request.getRequestDispatcher(URLReWrite.encode(response, URL_WELCOME)).forward(request, response);
        }
    }

    /**
     * Removes, in place, the role named IS_AUTHENTICATED_ANONYMOUSLY (exact, case-sensitive match)
     * and every role whose type is ROLETYPE_GROUP. It goes through Iterator.remove, which avoids
     * ConcurrentModificationException, so the list passed in must be modifiable.
     */
    private void filterGroupsOut(List roleList) {
        Iterator iterator = roleList.iterator();
        while (iterator.hasNext()) {
            Role role = (Role) iterator.next();
            if (role.getName().equals("IS_AUTHENTICATED_ANONYMOUSLY") || role.getType() == Role.ROLETYPE_GROUP) {
                iterator.remove();
            }
        }
    }

    /**
     * Prepares the form for an edit page chosen by the "edit" parameter and forwards to it. The
     * permission check runs first and may throw for a non-numeric mode. A null mode returns
     * without forwarding, and an unrecognised code leaves the target at URL_ERROR_PAGE. Most
     * branches also set the cancel URL that _processCancelRequest will later use.
     */
    @Override
    protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers._processEditRequest()...");
        }
        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
        UserManager userManager = UserManager.getInstance();
        RoleManager roleManager = RoleManager.getInstance();
        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
        AffiniumUser affiniumUser = baseSecurityManager.getAuthenticatedAffiniumUser();

        if (myForm == null) {
            myForm = new FormUsers(request);
        }

        myForm.setMessage("");
        myForm.setTokenId(tokenId);
        String mode = request.getParameter(PARM_EDIT_MODE);

        String url = URL_ERROR_PAGE;
        // Runs before the null-mode check, so a non-numeric mode throws InvalidRequestException
        // even when nothing else would happen.
        boolean permitted = validateRequestForPermissions(request, response, mode);
        if (permitted == false) {
            if (logger.isTraceEnabled()) {
                logger.trace("permission denied for user " + myForm.getCurrentUser().getUserId() + " the  action : " + mode);
            }

            request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);

            return;
        }

        // Returns without forwarding anything and without storing the form back in the session.
        if (mode == null) {
            return;
        }
        else if (mode.equals(EDIT_BLANK)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_BLANK (" + EDIT_BLANK + ")");
            }
            // The current user is cleared so the new-user page starts empty; cancelling returns to
            // the content frame.
            myForm.setCurrentUser(null);
            myForm.setCancelURL(URL_CONTENT_FRAME);
            url = URL_CONTENT_FRAME;
            request.setAttribute("detailsFrame", "new");

        }
        else if (mode.equals(EDIT_ROLE_MAP)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_ROLE_MAP (" + EDIT_ROLE_MAP + ")");
            }

            // Platform admins may assign the platform_admin system role; for everyone else it is
            // left out of the assignable list.
            boolean isPlatFormAdmin = affiniumUser.isPlatformAdmin();

            // Requires a current user chosen earlier by a load or new request; its string id is
            // parsed as a long.
            long userId = Long.parseLong(myForm.getCurrentUser().getUserId());
            User user = userManager.getUser(userId);
            Long partitionId = user.getPartitionId();

            // Only user-defined roles from the edited user's own partition are candidates.
            List<Role> allRoles = roleManager.getAllRolesByTypeAndPartition(Role.ROLETYPE_USERDEFINED, partitionId);
            Vector<Role> unmappedRoles = new Vector<Role>(allRoles.size());
            for (Role role : allRoles) {
                if (!role.getName().equals("IS_AUTHENTICATED_ANONYMOUSLY")) {
                    if (isPlatFormAdmin) {
                        unmappedRoles.add(role);
                        continue;
                    }
                    else if (!role.equals(roleManager.getSystemDefinedRole("platform_admin",
                            roleManager.getDefaultPartitionId()))) {
                        unmappedRoles.add(role);
                    }

                }
            }

            // Roles the user already has are subtracted using Role.equals. If roleInfo is null,
            // every candidate stays in the list.
            Role[] mappedRoles = myForm.getRoleInfo();
            if (mappedRoles != null) {
                for (int i = 0; i < mappedRoles.length; i++) {
                    if (unmappedRoles.contains(mappedRoles[i])) {
                        unmappedRoles.remove(mappedRoles[i]);
                    }
                }
            }

            myForm.setUnmappedRoles(unmappedRoles);

            // Cancelling the role editor goes back to the single-user view.
            url = URL_EDIT_ROLE_MAP;
            myForm.setCancelURL(URL_VIEW_USER);
        }
        else if (mode.equals(EDIT_GROUP_MAP)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_GROUP_MAP (" + EDIT_GROUP_MAP + ")");
            }
            // The group editor offers every group in the edited user's partition minus those in
            // groupInfo; no role is excluded by name here.
            long userId = Long.parseLong(myForm.getCurrentUser().getUserId());
            User user = userManager.getUser(userId);
            List<Role> allGroups = roleManager.getAllRolesByTypeAndPartition(Role.ROLETYPE_GROUP, user.getPartitionId());

            Vector<Role> unmappedGroups = new Vector<Role>(allGroups.size());
            unmappedGroups.addAll(allGroups);

            Role[] mappedGroups = myForm.getGroupInfo();
            if (mappedGroups != null) {
                for (int i = 0; i < mappedGroups.length; i++) {
                    if (unmappedGroups.contains(mappedGroups[i])) {
                        unmappedGroups.remove(mappedGroups[i]);
                    }
                }
            }

            myForm.setUnmappedGroups(unmappedGroups);

            url = URL_EDIT_GROUP_MAP;
            myForm.setCancelURL(URL_VIEW_USER);
        }
        else if (mode.equals(EDIT_PROPERTIES)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_PROPERTIES (" + EDIT_PROPERTIES + ")");
            }
            // The properties editor keeps the content frame as its cancel target and marks the
            // details frame for view mode.
            myForm.setCancelURL(URL_CONTENT_FRAME);
            request.setAttribute("detailsFrame", "view");
            url = URL_EDIT_PROPERTIES;
        }
        else if (mode.equals(EDIT_PASSWORD)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_PASSWORD (" + EDIT_PASSWORD + ")");
            }

            // Only admins reach this admin reset page; validateRequestForPermissions refuses mode
            // "3" for other users.
            url = URL_EDIT_PASSWORD;
            myForm.setCancelURL(URL_VIEW_USER);

        }
        else if (mode.equals(EDIT_CHANGE_PASSWORD)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_CHANGE_PASSWORD (" + EDIT_CHANGE_PASSWORD + ")");
            }

            // The self-service change page is open to any user who passes the permission check.
            url = URL_EDIT_CHANGE_PASSWORD;
            myForm.setCancelURL(URL_VIEW_USER);

        }
        else if (mode.equals(EDIT_DB_LIST)) {

            // Shows the db-access list already loaded into the form; nothing is reloaded here.
            myForm.setCancelURL(URL_VIEW_USER);
            url = URL_EDIT_DB_LIST;
        }
        else if (mode.equals(EDIT_DB)) {
            // indexdb is an index into the db-access array loaded earlier; a missing, non-numeric
            // or out-of-range value throws.
            String indexSelected = request.getParameter(PARM_INDEX_DB);
            USMDBAccess[] dba = myForm.getDBInfo();

            myForm.setCurrentDbInfo(dba[Integer.parseInt(indexSelected)]);
            myForm.setCancelURL(URL_EDIT_DB_LIST);
            url = URL_EDIT_DB;
        }
        else if (mode.equals(EDIT_BLANK_DB)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is EDIT_BLANK_DB (" + EDIT_BLANK_DB + ")");
            }
            // A blank db-access record bound to the current user's login is used, with empty data
            // source, login and password fields for the new-entry page.
            USMDBAccess dba = new USMDBAccess();
            dba.setDataSource("");
            dba.setUserLogin(myForm.getCurrentUser().getUserLogin());
            dba.setDbLogin("");
            dba.setDbPassword("");
            myForm.setCurrentDbInfo(dba);
            myForm.setCancelURL(URL_EDIT_DB_LIST);
            url = URL_EDIT_NEW_DB;
        }
        else {
            // The target stays URL_ERROR_PAGE, so the forward below goes to the error page.
            logger.error("Current mode: " + mode + " is not valid for processing the request. "
                    + "Hence forwarding the request to error 500 page.");
        }

        // The updated form is saved before forwarding to the chosen JSP.
        request.getSession().setAttribute("Users", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

    }

    /**
     * Accepts a null mode and rejects a non-numeric one by throwing. For non-admins it returns
     * false on the role map, group map and password reset codes ("2", "9", "3"). The response
     * parameter is not used. In the commons-lang version used, StringUtils.isNumeric("") is true,
     * so an empty mode passes and later matches no branch.
     */
    private boolean validateRequestForPermissions(HttpServletRequest request, HttpServletResponse response, String mode) {
        boolean adminUser = FormLogin.isAdminUser(request);

        if (mode != null && !StringUtils.isNumeric(mode)) {
            // mode param can be only numeric
            throw new InvalidRequestException(AMSExceptionEnum.API_INVALID_PARAM);
        }
        if (mode != null && adminUser == false) {
            // non-admin users may not edit roles, groups or reset passwords
            if (mode.equalsIgnoreCase("2")) {
                return false;
            }
            if (mode.equalsIgnoreCase("9")) {
                return false;
            }
            if (mode.equalsIgnoreCase("3")) {
                return false;
            }

        }

        return true;
    }

    /**
     * Applies the change chosen by the "save" parameter: user properties, a new user, an admin
     * password reset, a self password change, an existing or new db-access entry, or role and
     * group membership. Validation failures set a message on the form and forward back to the
     * relevant page, usually returning at once. Successful branches set a success message and a
     * target page, and the shared tail stores the form and forwards.
     */
    @Override
    protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers._processSaveRequest()...");
        }
        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
        UserManager userManager = UserManager.getInstance();
        RoleManager roleManager = RoleManager.getInstance();
        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();

        if (myForm == null) {
            myForm = new FormUsers(request);
        }

        myForm.setMessage("");

        String mode = request.getParameter(PARM_SAVE_MODE);

        if (logger.isDebugEnabled()) {
            logger.debug("mode: " + mode);
        }

        // Any mode not handled below leaves this target, so an unknown code ends on the error
        // page.
        String url = URL_ERROR_PAGE;

        if (SAVE_PROPERTIES.equals(mode)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is SAVE_PROPERTIES (" + SAVE_PROPERTIES + ")");
            }
            // Edits are made on a clone of the current user. The clone replaces the form's current
            // user only after the field updates below, so an invalid date returns the user to the
            // edit page with the original data still in the form.
            USMUser user = (USMUser) myForm.getCurrentUser().clone();

            String systemDefined = user.getSystemDefined();
            Map readOnlyMap = null;

            // A system_defined value of "2" selects the read-only field set built with true; any
            // other value selects the set built with false. A null systemDefined would throw here.
            if (systemDefined.equalsIgnoreCase(Integer.toString(2))) {
                readOnlyMap = FormatData.getReadOnlyFormFields(true);
            }
            else {
                readOnlyMap = FormatData.getReadOnlyFormFields(false);
            }

            String dateExpiration = request.getParameter("pw_expiration");
            // The date is validated for every user, but only admins have it applied, so a
            // non-admin sending a bad date still gets the error message.
            if (dateExpiration != null && dateExpiration.trim().length() > 0) {
                try {
                    String date = ControlData.controlDateScreenFormat(dateExpiration, "FormSaveUser");
                    if (FormLogin.isAdminUser(request)) {
                        user.setPwExpiration(date);
                    }
                }
                catch (Exception e) {
                    // The error text becomes the form message, and the edit frame is shown without
                    // reloading the user list.
                    myForm.setMessage(e.getMessage());
                    request.getSession().setAttribute("Users", myForm);

                    request.setAttribute("detailsFrame", "edit");
                    request.setAttribute("noLoadList", "true");
                    request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                    return;
                }
            }

            // Each field is overwritten only when its read-only entry is not "readonly". The map
            // must contain every key checked here, or get() returns null and the equals call
            // throws.
            if (!readOnlyMap.get("first_name").equals("readonly")) {
                user.setFirstName(FormatData.formatAlphanumeric(request.getParameter("first_name")));
            }

            if (!readOnlyMap.get("last_name").equals("readonly")) {
                user.setLastName(FormatData.formatAlphanumeric(request.getParameter("last_name")));
            }

            if (!readOnlyMap.get("user_title").equals("readonly")) {
                user.setUserTitle(FormatData.formatAlphanumeric(request.getParameter("user_title")));
            }

            if (!readOnlyMap.get("department").equals("readonly")) {
                user.setDepartment(FormatData.formatAlphanumeric(request.getParameter("department")));
            }

            if (!readOnlyMap.get("organization").equals("readonly")) {
                user.setOrganization(FormatData.formatAlphanumeric(request.getParameter("organization")));
            }

            if (!readOnlyMap.get("country").equals("readonly")) {
                user.setCountry(FormatData.formatAlphanumeric(request.getParameter("country")));
            }

            // HTML-encoded quotes in the email are converted back before alphanumeric formatting.
            if (!readOnlyMap.get("user_email").equals("readonly")) {
                user.setUserEmail(FormatData.formatAlphanumeric(FormUtils.convertFromHTML_Quotes(request.getParameter("user_email"))));
            }

            if (!readOnlyMap.get("address1").equals("readonly")) {
                user.setAddress1(FormatData.formatAlphanumeric(request.getParameter("address1")));
            }

            if (!readOnlyMap.get("phone1").equals("readonly")) {
                user.setPhone1(FormatData.formatAlphanumeric(request.getParameter("phone1")));
            }

            if (!readOnlyMap.get("phone2").equals("readonly")) {
                user.setPhone2(FormatData.formatAlphanumeric(request.getParameter("phone2")));
            }

            if (!readOnlyMap.get("phone3").equals("readonly")) {
                user.setPhone3(FormatData.formatAlphanumeric(request.getParameter("phone3")));
            }
            // Alternate login needs both a writable field and an admin requester.
            if (!readOnlyMap.get("alternate_login").equals("readonly") && FormLogin.isAdminUser(request)) {
                user.setAlternateLogin(FormatData.formatAlphanumeric(request.getParameter("alternate_login")));
            }

            // The coremetrics_username field is applied for any admin, whatever the read-only map
            // says.
            if (FormLogin.isAdminUser(request)) {
                user.setCoremetricsUsername(FormatData.formatAlphanumeric(request.getParameter("coremetrics_username")));
            }

            String oldUserStatus = user.getUserStatus();
            String newUserStatus = request.getParameter("user_status");

            // An admin form without a user_status field keeps the old status instead of dropping
            // it.
            if (newUserStatus == null && FormLogin.isAdminUser(request)) {
                newUserStatus = oldUserStatus;
            }

            // Moving from STATUS_DISABLED to STATUS_ACTIVE resets the failed-login count to "0". A
            // non-numeric user_status throws NumberFormatException here, before validation runs.
            if (newUserStatus != null && Integer.parseInt(newUserStatus) == USMUser.STATUS_ACTIVE && oldUserStatus != null
                    && !oldUserStatus.equals("") && Integer.parseInt(oldUserStatus) == USMUser.STATUS_DISABLED) {
                user.setNbFailedLogin("0");
            }

            // Only admins change the status; a value sent by a non-admin is used for validation
            // below but never stored.
            if (newUserStatus != null && !newUserStatus.equals("") && FormLogin.isAdminUser(request)) {
                user.setUserStatus(newUserStatus);
            }

            // An empty status is replaced by the old one so validation has a value to check. For
            // non-admins this status is not stored.
            if (StringUtils.isEmpty(newUserStatus)) {
                newUserStatus = oldUserStatus;
                if (FormLogin.isAdminUser(request)) {
                    user.setUserStatus(newUserStatus);
                }
            }

            String loggedInUserId = FormLogin.getLoggedInUser(request).getUserId();

            // The update is attributed to the logged-in user's id, which may differ from the
            // edited user.
            user.setUpdateBy(loggedInUserId);
            // Stored before validation so any error page redisplays the values just entered.
            myForm.setCurrentUser(user);

            try {
                // An empty result means both values are valid; otherwise it names the first
                // invalid property.
                String value = validateUserStatusAndSystemDefined(systemDefined, newUserStatus);
                if (StringUtils.isNotEmpty(value)) {
                    logger.error("Invalid value found for the " + value + " property. "
                            + "Redirecting to the same page with error message...");
                    String message = I18nUtility.createMsg(CONFIG_PREFIX + "Invalid", new Object[] { value }, "resourcebundles/formMessages");

                    myForm.setMessage(message);
                    request.getSession().setAttribute("Users", myForm);
                    request.setAttribute("detailsFrame", "edit");
                    request.setAttribute("noLoadList", "true");
                    request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                    return;
                }
                logger.debug("Valid values found for system_defined and user_status property..."
                        + "Proceed to the update user in database...");
                // Errors from updateUser, such as parameter checks, an invalid email or the
                // password-equals-login rule, are caught below and shown on the edit frame.
                updateUser(userManager, user);
            }
            catch (Exception ae) {
                myForm.setMessage(ae.getMessage());
                request.getSession().setAttribute("Users", myForm);

                request.setAttribute("detailsFrame", "edit");
                request.setAttribute("noLoadList", "true");

                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                return;
            }

            // The list is rebuilt after saving so the page shows the saved values.
            if (FormLogin.isAdminUser(request)) {
                populateUserList(request, myForm);
            }
            else {
                User loggedInUser = userManager.getUserByName(FormLogin.getLoggedInUser(request).getUserLogin());
                myForm.setUserInfo(new USMUser[] { USMUser.createInstance(loggedInUser) });
            }

            // When users edit themselves, the stored logged-in user is replaced with the updated
            // copy.
            if (user.getUserId().equals(loggedInUserId)) {
                FormLogin.setLoggedInUser(request, user);
            }

            // Set on the form's copy only, for display; the stored value was set inside
            // updateUser.
            user.setUpdateDate(FormatData.formatDateBaseToASM(new Date()));

            myForm.setCurrentUser(user);
            myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserSaveSuccessful", "resourcebundles/formMessages")
                    .toString());
            url = URL_CONTENT_FRAME;
            request.setAttribute("detailsFrame", "view");
            myForm.setCancelURL(url);

        }
        else if (SAVE_BLANK.equals(mode)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is SAVE_BLANK (" + SAVE_BLANK + ")");
            }

            // This value is replaced later from the USMUser, so only the user_login set on the
            // user object matters.
            String userLogin = FormatData.formatAlphanumeric(request.getParameter("user_login"));

            // Builds a new user entirely from request parameters. The password is taken raw,
            // without alphanumeric formatting, address2 is always empty, and the creator is the
            // logged-in user.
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
            // Always starts as USER_DEFINED. A non-empty system_defined parameter below is only
            // validated and does not change this value.
            user.setSystemDefined(Integer.toString(USMUser.SystemDefined.USER_DEFINED));

            // A blank partition_id means the requester's own partition; a non-numeric value throws
            // NumberFormatException from Long.valueOf.
            String partitionIdStr = request.getParameter("partition_id");
            AffiniumUser authUser = baseSecurityManager.getAuthenticatedAffiniumUser();
            long partitionId = 0;
            if (partitionIdStr != null && partitionIdStr.trim().length() != 0) {
                partitionId = Long.valueOf(partitionIdStr);
            }
            else {
                partitionId = baseSecurityManager.getAuthenticatedAffiniumUser().getUserPartitionId();
            }

            logger.debug("Validating that current user partition is assigned" + " to this new created user...");
            // Only platform admins may create users outside their own partition; anyone else is
            // sent to the access denied page.
            if (!authUser.isPlatformAdmin() && (partitionId != authUser.getUserPartitionId())) {
                logger.error("current user is not authorized to create the user" + " in partition id: " + partitionId
                        + ". Hence forwarding the request to access denied page...");

                request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                return;
            }
            user.setPartitionId(String.valueOf(partitionId));

            userLogin = user.getUserLogin();
            // the user login cannot be empty
            if (StringUtils.isEmpty(userLogin)) {
                // The check sees the login after formatAlphanumeric, so input that formats to
                // empty is treated as missing.
                logger.warn("Found user login name empty !!" + " forwarding the request to new user page for login name...");

                myForm.setMessage(I18nUtility.createMsg("Manager.UserAdmin.LoginRequired", null, "resourcebundles/managerGui"));
                request.getSession().setAttribute("Users", myForm);

                request.setAttribute("detailsFrame", "new");
                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                return;
            }

            // Set before the remaining checks so an error page can redisplay what was entered.
            myForm.setCurrentUser(user);
            // validate user login
            if (!NameValidator.isLoginNameValid(userLogin)) {
                // Unlike the other failures, this one goes to URL_CONTENT_FRAME3, which carries
                // the "new" frame in its query string instead of a request attribute.
                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "LoginInvalidChar", "resourcebundles/formMessages")
                        .toString());

                request.getSession().setAttribute("Users", myForm);

                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME3)).forward(request, response);
                return;
            }

            String systemDefined = request.getParameter("system_defined");
            // A missing system_defined parameter defaults to "0" for validation and is also stored
            // on the user.
            if (StringUtils.isEmpty(systemDefined)) {
                systemDefined = String.valueOf(0);
                user.setSystemDefined(systemDefined);
            }
            String newUserStatus = request.getParameter("user_status");
            // A missing user_status defaults to "1" on both the user and the value that is
            // validated.
            if (StringUtils.isEmpty(newUserStatus)) {
                newUserStatus = String.valueOf(1);
                user.setUserStatus(newUserStatus);
            }
            // Validation runs on the parameter values, or on their defaults, not on the values set
            // on the user object.
            String value = validateUserStatusAndSystemDefined(systemDefined, newUserStatus);
            if (StringUtils.isNotEmpty(value)) {
                logger.error("Invalid value found for the " + value + " property. "
                        + "Redirecting to the same page with error message...");
                String message = I18nUtility.createMsg(CONFIG_PREFIX + "Invalid", new Object[] { value }, "resourcebundles/formMessages");

                myForm.setMessage(message);
                request.getSession().setAttribute("Users", myForm);
                request.setAttribute("detailsFrame", "new");
                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                return;
            }
            logger.debug("Valid values found for system_defined and user_status property..."
                    + "Proceed to the add user operation...");
            try {
                // The new user is flattened to a map and passed to ReqAddUser; any exception's
                // message is shown on the new-user frame.
                HashMap parameters = USMUser.createMapping(user);
                ReqAddUser reqAddUser = new ReqAddUser();
                reqAddUser.process(parameters);
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception when saving new user: " + e.getMessage(), e);
                }

                myForm.setMessage(e.getMessage());
                request.getSession().setAttribute("Users", myForm);

                request.setAttribute("detailsFrame", "new");

                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                return;
            }

            myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserSaveSuccessful", "resourcebundles/formMessages")
                    .toString());

            if (FormLogin.isAdminUser(request)) {
                populateUserList(request, myForm);
            }
            else {
                User loggedInUser = userManager.getUserByName(FormLogin.getLoggedInUser(request).getUserLogin());
                myForm.setUserInfo(new USMUser[] { USMUser.createInstance(loggedInUser) });
            }

            // Unlike the other branches, this success path sets no detailsFrame attribute.
            url = URL_CONTENT_FRAME;
            myForm.setCancelURL(url);

        }
        else if (SAVE_PASSWORD.equals(mode)) {
            // Rechecked as EDIT_PASSWORD because the save mode itself is not checked elsewhere, so
            // a non-admin posting save=3 is refused here.
            if (!validateRequestForPermissions(request, response, EDIT_PASSWORD)) {
                request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                return;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("mode is SAVE_PASSWORD (" + SAVE_PASSWORD + ")");
            }
            String newPw = request.getParameter("new_password");
            if (logger.isDebugEnabled()) {
                logger.debug("newPw: ******");
            }

            boolean resetSucceeded = false;
            try {

                // No old password is supplied, because an admin reset does not know it.
                String oldPw = null;
                // check throws if the new password breaks a rule, which skips the reset and sends
                // the user back to the reset page with the message.
                PWValidater.getInstance().check("changePassword", myForm.getCurrentUser().getUserLogin(), oldPw, newPw);

                resetSucceeded = UserManager.getInstance().resetPassword(myForm.getCurrentUser().getUserLogin(), newPw);

                resetSucceeded = true;

                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "PwdResetSuccessful", "resourcebundles/formMessages")
                        .toString());

                // Reload User List
                if (FormLogin.isAdminUser(request)) {
                    populateUserList(request, myForm);
                }
                else {
                    USMUser usmUser = USMUser.createInstance(userManager.getUserByName(FormLogin.getLoggedInUser(request).getUserLogin()));
                    myForm.setUserInfo(new USMUser[] { usmUser });
                }

                // Rebind the updated user
                USMUser[] users = myForm.getUserInfo();
                String userid = myForm.getCurrentUser().getUserId();

                for (int i = 0; i < users.length; i++) {
                    if (userid.equalsIgnoreCase(users[i].getUserId())) {
                        myForm.setCurrentUser(users[i]);
                        break;
                    }
                }
                url = URL_VIEW_USER;
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception when resetting password, cause: " + e.getMessage());
                }
                resetSucceeded = false;

                myForm.setMessage(e.getMessage());
                // On failure the reset page is shown again with the exception message.
                url = URL_EDIT_PASSWORD;
            }

        }
        else if (CHANGE_PASSWORD.equals(mode)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is CHANGE_PASSWORD (" + CHANGE_PASSWORD + ")");
            }
            // Changes the logged-in user's own password. The old password must match the stored
            // encoded value before the new one is checked against the rules and saved. The login
            // comes from the session, not from the form.
            String oldPw = request.getParameter("password");
            String newPw = request.getParameter("new_password");

            String userLogin = FormLogin.getLoggedInUser(request).getUserLogin();

            try {

                PasswordEncoderImpl passwordEncoder = new PasswordEncoderImpl();

                User user = userManager.getUserByName(userLogin);

                String encodedPassword = user.getPassword();

                // matches compares the plain old password with the stored encoded one.
                boolean oldPasswordMatch = passwordEncoder.matches(oldPw, encodedPassword);

                if (!oldPasswordMatch) {
                    // A mismatch throws a localized failed-attempt error, caught below, and no
                    // change is made.
                    throw new AuthorizationException(ClientCodeTranslator.getInstance().getLocalizedMessage(
                            I18nUtility.getLanguageLocaleForCurrentUser(), RequestInterface.CODE_PW_ATTEMPT_FAILED),
                            RequestInterface.CODE_PW_ATTEMPT_FAILED, "changePassword");
                }

                PWValidater.getInstance().check("changePassword", userLogin, oldPw, newPw);

                userManager.changeUserPassword(oldPw, newPw);

                // Reload User List
                if (FormLogin.isAdminUser(request)) {
                    populateUserList(request, myForm);
                }
                else {
                    USMUser usmUser = USMUser.createInstance(userManager.getUserByName(FormLogin.getLoggedInUser(request).getUserLogin()));
                    myForm.setUserInfo(new USMUser[] { usmUser });
                }

                // Rebind the updated user
                USMUser[] users = myForm.getUserInfo();
                // The form's current user, which may not be the logged-in user, is rebound and its
                // index refreshed.
                String userid = myForm.getCurrentUser().getUserId();

                for (int i = 0; i < users.length; i++) {
                    if (userid.equalsIgnoreCase(users[i].getUserId())) {
                        myForm.setCurrentUser(users[i]);
                        myForm.setCurrentUserIndex(i);
                        break;
                    }
                }

                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "PwdChangeSuccessful", "resourcebundles/formMessages")
                        .toString());
                url = URL_VIEW_USER;
            }
            catch (Exception e) {

                myForm.setMessage(e.getMessage());

                // Any failure returns to the change page with the message.
                url = URL_EDIT_CHANGE_PASSWORD;
            }

        }
        else if (SAVE_DB.equals(mode)) {
            if (logger.isDebugEnabled()) {
                logger.debug("mode is SAVE_DB (" + SAVE_DB + ")");
            }

            // Updates an existing db-access entry for the current user. The data source is checked
            // against that user's entries, the new password is encrypted for storage, and for
            // SPSS_CRED_DS extra checks through SPSSServerUtils may block the save and keep the
            // user on the edit page.
            String dataSource = request.getParameter("data_source");
            // Only the db login is formatted; the new password is used exactly as submitted.
            String dbLogin = FormatData.formatAlphanumeric(request.getParameter("db_login"));
            String dbPW = request.getParameter("new_db_password");

            List<USMDBAccess> dBAccessList = baseSecurityManager.getDbAccessForUser(myForm.getCurrentUser().getUserLogin());

            logger.debug("Validating that data source: " + dataSource + " is valid for the selected user...");
            // May return a different spelling or entry than requested; null means the access
            // denied page has already been forwarded, so this method must stop.
            dataSource = validateDataSource(request, response, myForm, dataSource, dBAccessList);
            if (dataSource == null) {
                return;
            }

            String oldPW = request.getParameter("OLD_PWD");

            // Encrypted up front for storage, while the plain dbPW is still used for the
            // SPSSServerUtils calls.
            String dbPWEncrypted = PasswordManager.getInstance().encrypt(dbPW);

            boolean allowSave = true;
            String message = "";

            boolean spssCredDs = dataSource.equals(SPSSClientUtils.SPSS_CRED_DS);

            // The configuration check runs only for SPSS_CRED_DS and uses the requester's
            // partition name, not the edited user's.
            boolean spssConfigCorrect = spssCredDs ? SPSSServerUtils.isSpssConfigurationCorrect(BaseSecurityManager.getInstance()
                    .getAuthenticatedAffiniumUser().getUserPartitionName()) : false;

            // Non-admins: when the login exists there, a supplied old password must authenticate
            // before the change is made; with no old password, the new one must already
            // authenticate. When the login does not exist there, the save goes ahead unchecked.
            if (spssCredDs && spssConfigCorrect) {
                if (!FormLogin.isAdminUser(request)) {
                    try {
                        if (SPSSServerUtils.isUserPresentInSpss(dbLogin)) {
                            // validate old passwod if entered
                            if (oldPW != null && oldPW.length() > 0) {

                                if (!SPSSServerUtils.isSpssAuthCorrect(dbLogin, oldPW)) {
                                    message = I18nUtility.createMsg(DBKEY_PREFIX + "SpssOldPwdIncorrect", dbLogin,
                                            "resourcebundles/formMessages").toString();
                                    allowSave = false;
                                }
                                else {
                                    SPSSServerUtils.changePassword(dbLogin, oldPW, dbPW);
                                }

                            }
                            else {// no old pw
                                if (!SPSSServerUtils.isSpssAuthCorrect(dbLogin, dbPW)) {
                                    message = I18nUtility.createMsg(DBKEY_PREFIX + "SpssPwdIncorrect", dbLogin,
                                            "resourcebundles/formMessages").toString();
                                    allowSave = false;
                                }

                            }
                        }
                    }
                    catch (SPSSConfigurationException e) {
                        // Keeps any earlier message, so a failed authentication message is not
                        // overwritten by the configuration error.
                        if (message.length() == 0) {

                            message = I18nUtility.createMsg(DBKEY_PREFIX + "SpssConfigError", dbLogin, "resourcebundles/formMessages")
                                    .toString()
                                    + e.getLocalizedMessage();
                        }
                        allowSave = false;
                    }
                }
                else {// admin
                    try {
                        // Admins change the password without an old one, and only when the login
                        // already exists.
                        if (SPSSServerUtils.isUserPresentInSpss(dbLogin)) {
                            SPSSServerUtils.changePassword(dbLogin, dbPW);
                        }

                    }
                    catch (SPSSConfigurationException e) {
                        message = I18nUtility.createMsg(DBKEY_PREFIX + "SpssPwdChgError", dbLogin, "resourcebundles/formMessages")
                                .toString();
                        allowSave = false;

                    }
                }
            }
            else if (spssCredDs && !spssConfigCorrect) {
                // SPSS configuration is not correct
                allowSave = false;
                // For SPSS_CRED_DS with an incorrect configuration, nothing is saved.
                message = I18nUtility.createMsg(DBKEY_PREFIX + "SpssPwdChgError", dbLogin, "resourcebundles/formMessages").toString();
            }
            if (allowSave) {

                // Stores the encrypted password and then reloads the list so the JSP shows the
                // saved state.
                baseSecurityManager.updateDbAccess(myForm.getCurrentUser().getUserLogin(), dataSource, dbLogin, dbPWEncrypted);

                dBAccessList = baseSecurityManager.getDbAccessForUser(myForm.getCurrentUser().getUserLogin());
                myForm.setDBInfo(dBAccessList.toArray(new USMDBAccess[dBAccessList.size()]));

                myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DBSaveSuccessful", "resourcebundles/formMessages").toString());
                url = URL_EDIT_DB_LIST;
                myForm.setCancelURL(URL_VIEW_USER);
            }
            else {
                // On failure the form keeps the entered data source and login, but not the
                // password.
                myForm.setMessage(message);
                myForm.getCurrentDbInfo().setDataSource(dataSource);
                myForm.getCurrentDbInfo().setDbLogin(dbLogin);

                url = URL_EDIT_DB;
                myForm.setCancelURL(URL_VIEW_USER);
            }

        }
        else if (SAVE_BLANK_DB.equals(mode)) {
            boolean error = false;
            // Adds a new db-access entry. A data source already in the user's list, compared
            // case-insensitively, is refused with DatasourceAlreadyExists.
            String dataSource = FormatData.formatAlphanumeric(request.getParameter("data_source"));
            String dbLogin = FormatData.formatAlphanumeric(request.getParameter("db_login"));
            String dbPW = request.getParameter("new_db_password");
            String dbPWEncrypted = PasswordManager.getInstance().encrypt(dbPW);

            List<USMDBAccess> dBAccessList = baseSecurityManager.getDbAccessForUser(myForm.getCurrentUser().getUserLogin());
            boolean isDataSourceExist = false;

            for (USMDBAccess usmdbAccess : dBAccessList) {
                if (dataSource.equalsIgnoreCase(usmdbAccess.getDataSource())) {
                    isDataSourceExist = true;
                    break;
                }
            }

            if (isDataSourceExist) {
                error = true;

                myForm.setMessage(I18nUtility.createMsg(ProcessUsers.DBKEY_PREFIX + "DatasourceAlreadyExists", "resourcebundles/formMessages")
                        .toString());
                myForm.getCurrentDbInfo().setDataSource(dataSource);
                myForm.getCurrentDbInfo().setDbLogin(dbLogin);
                url = URL_EDIT_NEW_DB;
            }
            // check spss password.... only if not admin

            if (!error) {

                // The SPSSServerUtils password check applies only to SPSS_CRED_DS, only when
                // configured, and only for non-admins; admins and other data sources skip it.
                if (dataSource != null && dataSource.equals(SPSSClientUtils.SPSS_CRED_DS)
                        && SPSSServerUtils.isSpssConfigurationCorrect(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser()
                                .getUserPartitionName()) && !FormLogin.isAdminUser(request)) {

                    try {
                        if (SPSSServerUtils.isUserPresentInSpss(dbLogin)) {
                            // A login that exists must authenticate with the new password; a login
                            // that does not exist passes.
                            if (!SPSSServerUtils.isSpssAuthCorrect(dbLogin, dbPW)) {
                                error = true;
                                myForm.setMessage(I18nUtility.createMsg(ProcessUsers.DBKEY_PREFIX + "SpssPwdIncorrect", dbLogin,
                                        "resourcebundles/formMessages").toString());
                                myForm.getCurrentDbInfo().setDataSource(dataSource);
                                myForm.getCurrentDbInfo().setDbLogin(dbLogin);
                                url = URL_EDIT_NEW_DB;
                            }

                        }

                    }
                    catch (SPSSConfigurationException e) {
                        error = true;
                        myForm.setMessage(I18nUtility.createMsg(ProcessUsers.DBKEY_PREFIX + "SpssConfigError", dbLogin,
                                "resourcebundles/formMessages").toString()
                                + e.getLocalizedMessage());
                        myForm.getCurrentDbInfo().setDataSource(dataSource);
                        myForm.getCurrentDbInfo().setDbLogin(dbLogin);
                        url = URL_EDIT_NEW_DB;

                    }

                }
            }

            // Saved only when neither the duplicate check nor the credential check set error; the
            // list is then reloaded.
            if (!error) {
                baseSecurityManager.addDbAccess(myForm.getCurrentUser().getUserLogin(), dataSource, dbLogin, dbPWEncrypted);

                dBAccessList = baseSecurityManager.getDbAccessForUser(myForm.getCurrentUser().getUserLogin());
                myForm.setDBInfo(dBAccessList.toArray(new USMDBAccess[dBAccessList.size()]));

                myForm.setMessage(I18nUtility.createMsg(DBKEY_PREFIX + "DBSaveSuccessful", "resourcebundles/formMessages").toString());
                url = URL_EDIT_DB_LIST;
            }

            // Cancel from either outcome returns to the user view.
            myForm.setCancelURL(URL_VIEW_USER);
        }
        else if (SAVE_ROLE_MAP.equals(mode)) {
            // Replaces the current user's plain roles with the comma-separated ids in "roles". An
            // empty list becomes the marker "''", meaning no roles. The steps run in order: a
            // partition check for non-platform admins, a guard keeping built-in accounts' required
            // roles, removal of all roles, addition of the new ones, and a partition move to the
            // first role's partition.
            if (FormLogin.isAdminUser(request)) {
                String roles = request.getParameter(PARM_ROLE_LIST);
                if (roles == null || roles.trim().length() == 0) {
                    roles = "''";
                }

                USMUser currentUser = myForm.getCurrentUser();
                String userName = currentUser.getUserLogin();

                long userId = userManager.getUserByName(userName).getId();
                String[] roleIds = roles.split(",");
                // Platform administrator status is read from a global permission here, not from
                // isPlatformAdmin as in the edit branch.
                Boolean isPlatformAdmin = baseSecurityManager.hasGlobalPermission(baseSecurityManager.getAuthenticatedAffiniumUser(),
                        Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID);
                if (!isPlatformAdmin) {
                    logger.debug("Validating that all the roles recevied from request belongs to the user partition: "
                            + currentUser.getPartitionId() + "...");
                    String stringPartId = currentUser.getPartitionId();
                    // Each id except the marker must be an existing role in the edited user's
                    // partition; a non-numeric id throws NumberFormatException.
                    for (String roleId : roleIds) {
                        if (!"''".equals(roleId)) {
                            Role role = roleManager.getRole(Long.valueOf(roleId));
                            if (role == null || (Long.valueOf(stringPartId).longValue() != role.getPartitionId())) {
                                logger.error("Role : " + roleId + " is either NULL or does not belong to the user partition: "
                                        + stringPartId + ". Hence forwarding the request to the access denied page...");

                                request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                                return;
                            }
                        }
                    }
                }

                // get old roles
                List oldRoleList = roleManager.getAllRolesForUser(userManager.getUserByName(myForm.getCurrentUser().getUserLogin()).getId());
                Role[] oldRoleArray = (Role[]) oldRoleList.toArray(new Role[oldRoleList.size()]);
                // With the marker present, convertStringIdsToLongIds returns null and contains
                // finds nothing, so clearing the roles of platform_admin, asm_admin or demo is
                // refused.
                if (isSystemDefinedMembershipRemoved(convertStringIdsToLongIds(roleIds), oldRoleArray, currentUser)) {
                    myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotRemoveDefinedPrivileges",
                            "resourcebundles/formMessages").toString());
                    request.getSession().setAttribute("Users", myForm);

                    request.setAttribute("detailsFrame", "permissions");
                    request.setAttribute("noLoadList", "true");
                    request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                    return;
                }

                // All roles are removed first so the posted list replaces the old set instead of
                // adding to it.
                roleManager.deleteUserFromAllRoles(userId);

                {
                    // when roles are assigned, the user is moved to the partition of the first role
                    roleManager.addRolesToUser(convertStringIdsToLongIds(roleIds), userId);

                    // With roles "12,7", the user moves to the partition of role 12; with the "''"
                    // marker, the partition is unchanged.
                    if (!roles.equals("''")) {
                        long partitionId = roleManager.getPartitionForRole(convertStringIdsToLongIds(roleIds)[0]).getId();
                        User user = UserManager.getInstance().getUser(userId);
                        user.setPartitionId(partitionId);
                        UserManager.getInstance().editUser(user);
                        UserManager.getInstance().updateUserLicenseCount();
                    }
                }

                // The refreshed list is filtered like the load pages, so groups and the anonymous
                // role are not shown as roles.
                List roleList = roleManager.getRolesForUser(userId);
                if (roleList != null) {
                    filterGroupsOut(roleList);
                }

                Role[] newRoleArray = (Role[]) roleList.toArray(new Role[roleList.size()]);
                myForm.setRoleInfo(newRoleArray);
                // The role branch reuses the GroupMapSuccessful message key.
                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupMapSuccessful", "resourcebundles/formMessages")
                        .toString());
            }
            else {
                // A non-admin changes nothing here; the attempt is only logged, and the view frame
                // is still shown.
                String userLogin = null;
                String userId = null;
                USMUser currentUser = myForm.getCurrentUser();
                if (currentUser != null) {
                    userLogin = currentUser.getUserLogin();
                    userId = currentUser.getUserId();
                }
                logger.warn("Malicious attempt to edit roles by a non-admin user. User Id : [" + userId + "], login : [" + userLogin + "]");
            }

            url = URL_CONTENT_FRAME;
            request.setAttribute("detailsFrame", "view");
        }
        else if (SAVE_GROUP_MAP.equals(mode)) {
            // Same flow as the role branch, but it clears only groups, does not move the user's
            // partition and has no built-in account guard.
            if (FormLogin.isAdminUser(request)) {
                String groups = request.getParameter(PARM_GROUP_LIST);
                if (groups == null || groups.trim().length() == 0) {
                    groups = "''";
                }

                USMUser currentUser = myForm.getCurrentUser();
                String userName = currentUser.getUserLogin();
                long userId = userManager.getUserByName(userName).getId();
                String[] groupIds = groups.split(",");

                Boolean isPlatformAdmin = baseSecurityManager.hasGlobalPermission(baseSecurityManager.getAuthenticatedAffiniumUser(),
                        Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID);

                if (!isPlatformAdmin) {
                    logger.debug("Validating that all the groups recevied from request belongs to the user partition: "
                            + currentUser.getPartitionId() + "...");
                    String stringPartId = currentUser.getPartitionId();
                    for (String groupId : groupIds) {
                        if (!"''".equals(groupId)) {
                            Role group = roleManager.getRole(Long.valueOf(groupId));
                            if (group == null || (Long.valueOf(stringPartId).longValue() != group.getPartitionId())) {
                                logger.error("Group : " + groupId + " is either NULL or does not belong to" + " the user partition : "
                                        + stringPartId + ". Hence forwarding the request to the access denied page...");

                                request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);

                                return;
                            }

                        }
                    }
                }

                // Groups are assigned through addRolesToUser, after removing the existing ones so
                // the posted list replaces them.
                roleManager.deleteUserFromAllGroups(userId);
                roleManager.addRolesToUser(convertStringIdsToLongIds(groupIds), userId);

                List<Role> groupList = roleManager.getGroupsForUser(userId);
                Role[] newGroupArray = groupList.toArray(new Role[groupList.size()]);

                myForm.setGroupInfo(newGroupArray);

                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupMapSuccessful", "resourcebundles/formMessages")
                        .toString());
            }
            else {
                String userLogin = null;
                String userId = null;
                USMUser currentUser = myForm.getCurrentUser();
                if (currentUser != null) {
                    userLogin = currentUser.getUserLogin();
                    userId = currentUser.getUserId();
                }
                logger.warn("Non-admin user may not edit groups. User Id : [" + userId + "], login : [" + userLogin + "]");
            }

            url = URL_CONTENT_FRAME;
            request.setAttribute("detailsFrame", "view");
        }
        else {
            // Unknown or missing save mode: the target stays URL_ERROR_PAGE.
            logger.error("Current mode: " + mode + " is not valid for processing the request. " + "Hence forwarding the request to error 500 page.");
        }

        // Stored before forwarding so the target JSP sees the updated form.
        request.getSession().setAttribute("Users", myForm);

        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }

    /**
     * Returns the data source to save to: the requested one if the user has it, else the currently loaded one
     * if the user has that; null, after forwarding to the access denied page, if neither.
     */
    private String validateDataSource(HttpServletRequest request, HttpServletResponse response, FormUsers myForm, String dataSource,
            List<USMDBAccess> dBAccessList) throws ServletException, IOException {
        String found = null;

        // Matching ignores case but returns the requested spelling.
        for (USMDBAccess usmdbAccess : dBAccessList) {
            if (usmdbAccess.getDataSource().equalsIgnoreCase(dataSource)) {
                found = dataSource;
                break;
            }
        }

        if (found == null) {
            // Trying to update with data source from other users or Manipulated data source in the edit mode.
            logger.error("Datasource: " + dataSource + " seems is tampered ");

            // Check: Manipulated user but still editing the old data source ?
            USMDBAccess currentDbInfo = myForm.getCurrentDbInfo();
            // For example, a request for "DS_B" when the user has only "ds_a", and the form's
            // current entry is "ds_a", returns "ds_a", so the save goes to the entry being edited.
            if (currentDbInfo != null) {
                String currentDataSource = currentDbInfo.getDataSource();
                for (USMDBAccess usmdbAccess : dBAccessList) {
                    if (usmdbAccess.getDataSource().equalsIgnoreCase(currentDataSource)) {
                        logger.error("Datasource: " + dataSource + " still editing the current loaded");
                        found = currentDataSource;
                        break;
                    }
                }
            }
        }

        if (found == null) {
            logger.error("Datasource: " + dataSource + " is not found for the selected user:" + myForm.getCurrentUser().getUserLogin()
                    + ". May be the request is manipulated. " + "Hence forwarding the request to access denied page...");
            // Forwarding here is why the caller must stop on a null result instead of forwarding
            // again.
            request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
        }
        return found;
    }

    /**
     * Deletes using form state, not request parameters. Without "remove" it deletes the form's
     * current user, except the platform_admin login or the requester's own account. With "remove"
     * it deletes the current db-access entry for the current user. Both paths reload the affected
     * list.
     */
    @Override
    protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers._processDeleteRequest()...");
        }
        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");
        UserManager userManager = UserManager.getInstance();
        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();

        if (myForm == null) {
            myForm = new FormUsers(request);
        }
        myForm.setMessage("");
        String mode = request.getParameter(PARM_DELETE_MODE);

        String url = URL_CONTENT_FRAME;

        if (mode == null) {
            if (myForm.getCurrentUser() != null) {
                // The platform_admin account is never deleted; the view frame shows the
                // AdminNonDelete message instead.
                if ("platform_admin".equals(myForm.getCurrentUser().getUserLogin())) {
                    myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "AdminNonDelete", "platform_admin",
                            "resourcebundles/formMessages").toString());

                    url = URL_CONTENT_FRAME;
                    request.setAttribute("detailsFrame", "view");
                }
                else if (FormLogin.getLoggedInUser(request).getUserId().equals(myForm.getCurrentUser().getUserId())) {
                    myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "SelfNonDelete", "resourcebundles/formMessages")
                            .toString());
                    url = URL_CONTENT_FRAME;
                    request.setAttribute("detailsFrame", "view");
                }
                else {
                    try {
                        // Db-access rows are removed by login before the user, then the license
                        // count is refreshed.
                        DbAccessManager.getInstance().deleteDbAccessForUser(myForm.getCurrentUser().getUserLogin());
                        User user = userManager.getUserByName(myForm.getCurrentUser().getUserLogin());
                        long userId = user.getId();
                        userManager.deleteUser(userId);
                        userManager.updateUserLicenseCount();

                        // Reload
                        if (FormLogin.isAdminUser(request)) {
                            populateUserList(request, myForm);
                        }
                        else {
                            USMUser usmUser = USMUser.createInstance(userManager.getUserByName(FormLogin.getLoggedInUser(request)
                                    .getUserLogin()));
                            myForm.setUserInfo(new USMUser[] { usmUser });
                        }
                    }
                    catch (Exception ae) {
                        // On failure the message is shown on the content frame and the current
                        // user is kept.
                        myForm.setMessage(ae.getMessage());
                        request.getSession().setAttribute("Users", myForm);
                        request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
                        return;
                    }
                    // Cleared only after a successful delete, so the frame no longer shows the
                    // removed user.
                    myForm.setCurrentUser(null);
                    myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "UserDeleteSuccessful", "resourcebundles/formMessages")
                            .toString());
                    url = URL_CONTENT_FRAME;
                }
            }
        }
        else {
            // The db-access list page is the target whether or not a delete happens.
            url = URL_VIEW_DBLIST;
            myForm.setCancelURL(URL_VIEW_USER);
            if (myForm.getCurrentUser() != null && myForm.getCurrentDbInfo() != null) {
                String userLogin = myForm.getCurrentUser().getUserLogin();
                String dataSource = myForm.getCurrentDbInfo().getDataSource();

                // A missing login or data source only sets a usage message; nothing is deleted.
                if (userLogin == null || userLogin.trim().length() == 0 || dataSource == null || dataSource.trim().length() == 0) {
                    myForm.setMessage("Usage: to delete: url?user_login=<userLogin>&data_source=<dataSource>");
                }
                else {
                    baseSecurityManager.deleteDbAccess(myForm.getCurrentUser().getUserLogin(), dataSource);
                    List<USMDBAccess> dBAccessList = baseSecurityManager.getDbAccessForUser(myForm.getCurrentUser().getUserLogin());
                    myForm.setDBInfo(dBAccessList.toArray(new USMDBAccess[dBAccessList.size()]));
                }

            }
        }

        request.getSession().setAttribute("Users", myForm);

        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }

    /**
     * Returns to the cancel URL stored by the previous edit or save, or to the content frame when
     * none is set. Leaving the db-list page sets the next cancel to the user view, so a second
     * cancel goes back one more level. The current user is restored from the loaded page by its
     * stored index.
     */
    @Override
    protected void _processCancelRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering _processCancelRequest()...");
        }
        FormUsers myForm = (FormUsers) request.getSession().getAttribute("Users");

        if (myForm == null) {
            myForm = new FormUsers(request);
        }

        myForm.setTokenId(tokenId);
        myForm.setMessage("");

        String url = URL_CONTENT_FRAME;
        if (myForm.getCancelURL() != null && myForm.getCancelURL().length() > 0) {
            url = myForm.getCancelURL();
            if (URL_EDIT_DB_LIST.equals(url)) {
                myForm.setCancelURL(URL_VIEW_USER);
            }
        }

        // Only an index above zero restores the current user, so index 0 leaves it unchanged.
        if (myForm.getCurrentUserIndex() > 0) {
            USMUser[] users = myForm.getUserInfo();
            myForm.setCurrentUser(users[myForm.getCurrentUserIndex()]);
        }

        request.getSession().setAttribute("Users", myForm);

        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }

    /**
     * Guards three built-in logins: platform_admin must keep the platform_admin role, asm_admin
     * the manager_admin role and demo the manager_user role, all from the default partition. It
     * returns true when that role is absent from newRoleIds; any other login returns false.
     * oldRoleArray is not consulted.
     */
    private boolean isSystemDefinedMembershipRemoved(long[] newRoleIds, Role[] oldRoleArray, USMUser user) throws DbAccessException {

        boolean result = false;
        if ((user.getUserLogin()).equals("platform_admin")) {
            Role platformAdminRole = RoleManager.getInstance().getSystemDefinedRole("platform_admin",
                    RoleManager.getInstance().getDefaultPartitionId());
            return !contains(platformAdminRole.getId(), newRoleIds);
        }
        else if ((user.getUserLogin()).equals("asm_admin")) {
            Role platformAdminRole = RoleManager.getInstance()
                    .getSystemDefinedRole("manager_admin", RoleManager.getInstance().getDefaultPartitionId());
            return !contains(platformAdminRole.getId(), newRoleIds);
        }
        else if ((user.getUserLogin()).equals("demo")) {
            Role platformAdminRole = RoleManager.getInstance()
                    .getSystemDefinedRole("manager_user", RoleManager.getInstance().getDefaultPartitionId());
            return !contains(platformAdminRole.getId(), newRoleIds);
        }

        return result;
    }

    /**
     * Linear search; a null array, produced for the "''" marker, always gives false.
     */
    private boolean contains(long roleId, long[] newRoleIds) {
        boolean exists = false;

        if (newRoleIds != null) {
            for (long newRoleId : newRoleIds) {
                if (roleId == newRoleId) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Always reports the selected groups as valid.
     *
     * @param groupNameArray
     * @return always true
     * @throws Exception
     */
    private boolean isSelectedGroupsValid(String[] groupNameArray) throws Exception {
        return true;
    }

    /**
     * converts an array of String ids to long values.
     *
     * @param roleIdsAsString
     * @return an array with long equivalent of the String values, or null if one of the values is the empty marker ''
     */
    private long[] convertStringIdsToLongIds(String[] roleIdsAsString) {
        // Assert.notEmpty throws IllegalArgumentException for a null or empty array. Values are
        // not trimmed, so "5, 6" splits into " 6" and parseLong throws; ["5", "''"] returns null.
        Assert.notEmpty(roleIdsAsString);

        long[] longIds = new long[roleIdsAsString.length];

        for (int i = 0; i < roleIdsAsString.length; i++) {
            String s = roleIdsAsString[i];
            if ("''".equals(s)) {
                return null;
            }
            longIds[i] = Long.parseLong(s);

        }
        return longIds;
    }

    /**
     * validates for security that that the User making the request is allowed to view the page.
     *
     * @param request
     *            HttpServeletRequest
     * @param response
     *            HttpServletResponse set for Access Denied page if request is invalid
     * @return boolean true if validation is successful, false otherwise
     * @throws Exception
     *             if there are any exceptions while retrieving roles or permissions of the user
     */
    @Override
    protected boolean validateUserRolesAndPermissions(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ProcessUsers.validateUserRolesAndPermissions(request,response)...");
        }

        SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
        AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();

        Boolean authorized = Boolean.TRUE;

        // The Manager application permission is required first, then either of global permissions
        // 100 or 101.
        if (!baseSecurityManager.hasPermissionForApp(user, SuiteSecurityManager.MANAGER_APP_NAME)) {
            authorized = Boolean.FALSE;
        }
        else {
            authorized = baseSecurityManager.hasGlobalPermission(user, 100L);
            if (!authorized) {
                authorized = baseSecurityManager.hasGlobalPermission(user, 101L);
            }
        }

        String userId = request.getParameter("user_id");
        Boolean samePartition = Boolean.TRUE;
        // Non-platform admins may only address users in their own partition; a non-numeric user_id
        // throws from Long.valueOf.
        if (StringUtils.isNotEmpty(userId)) {
            if (!user.isPlatformAdmin()) {
                logger.debug("Validating that requesting user belong to the"
                        + " current logged in user partition id...");

                User reqUser = UserManager.getInstance().getUser(Long.valueOf(userId));
                if (reqUser == null || (reqUser.getPartitionId().longValue() != user.getUserPartitionId())) {
                    logger.error("Requested user id: " + userId + " is either NULL or does not belong to"
                            + " the user partition id: " + user.getUserPartitionId());
                    samePartition = Boolean.FALSE;

                }
            }
        }

        // On false the access denied page has already been forwarded, so the caller must not
        // forward again.
        if (authorized && samePartition) {
            logger.debug("Current user is authorized... Hence forwarding it to next request in the chain...");
            return true;
        }
        else {
            logger.error("Current user: " + user.getUserName() + " is not authorized to view this page due to invalid authorization or "
                    + "invalid user request. Forwarding the request to access denied page...");

            request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);

            return false;
        }
    }

    /**
     * Returns the name of the first invalid property, or an empty string when both are valid.
     * Status is checked first; system_defined is checked only when the status is valid. A status
     * of "abc" or "-1" is not numeric and gives "user_status"; a valid status with an empty
     * system_defined gives "system_defined".
     */
    private String validateUserStatusAndSystemDefined(String systemDefined, String userStatus) {
        logger.trace("In the method validateUserStatusAndSystemDefined(" + systemDefined + "," + userStatus + ")...");
        String invalidValueFor = StringUtils.EMPTY;
        // Validating user status
        logger.debug("Validating the values for user_status property...");
        if (!StringUtils.isEmpty(userStatus) && StringUtils.isNumeric(userStatus)) {
            int userStatInt = Integer.parseInt(userStatus);
            // Only STATUS_ACTIVE, STATUS_DISABLED and STATUS_DELETED_FROM_LDAP are accepted.
            if ((userStatInt != USMUser.STATUS_ACTIVE) && (userStatInt != USMUser.STATUS_DISABLED) && (userStatInt != USMUser.STATUS_DELETED_FROM_LDAP)) {
                invalidValueFor = "user_status";
            }
        }
        else {
            invalidValueFor = "user_status";
        }

        // Validating system defined status
        logger.debug("Validating the values for system_defined property...");
        if (StringUtils.isEmpty(invalidValueFor)) {
            if (!StringUtils.isEmpty(systemDefined) && StringUtils.isNumeric(systemDefined)) {
                int sysDefInt = Integer.parseInt(systemDefined);
                // Only the INSTALLED, SYNCHED and USER_DEFINED codes are accepted.
                if ((sysDefInt != USMUser.SystemDefined.INSTALLED) && (sysDefInt != USMUser.SystemDefined.SYNCHED) && (sysDefInt != USMUser.SystemDefined.USER_DEFINED)) {
                    invalidValueFor = "system_defined";
                }
            }
            else {
                invalidValueFor = "system_defined";
            }
        }
        return invalidValueFor;
    }
}
