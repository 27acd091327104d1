/*
 * Authenticates a web login as a JAAS login module: login() gets the HTTP request and an
 * AffiniumLoginContext through a servlet callback, reads j_username and j_password, and hands them
 * to authenticate(). authenticate() binds to LDAP as an admin account, searches for the user's DN
 * with a configured filter template, and rebinds as that DN with the supplied password to check
 * it. It then builds an AffiniumUserPrincipal whose properties come from an IASMAccess service.
 * The calls must run as initialize, login, then commit or abort, and finally logout; the two
 * success flags tell abort what to undo.
 */
package com.galrotor.afc.security.loginmodules;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.afc.security.AffiniumServletCallback;
import com.galrotor.afc.security.AffiniumUserPrincipal;
import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginState;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginStateException;
import com.galrotor.afc.security.filter.securelogin.AffiniumRequestException;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.pridaria.auth.data.USMDBAccess;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Login module which authenticates users against LDAP Server.
 * 
 */

public class LdapLoginModule implements LoginModule {

    /**
     * A single static logger is shared by every instance; user names reach the logs, but the
     * password is masked as [****].
     */
    private static Logger logger = Logger.getLogger(LdapLoginModule.class.getName());

    /*--------------------------------------------------
     * Instance variables
     *--------------------------------------------------*/

    private Subject _subject;
    /**
     * If login() finds this handler null, it returns false without reading any request.
     */
    private CallbackHandler _cbh;
    /**
     * Map shared with the other modules of the same login; login() writes the authentication
     * status, any failure message, "userLogin" and "userId" into it.
     */
    private Map _sharedState;
    /**
     * Raw options from the login configuration, merged in login() over the login context
     * parameters to build _options.
     */
    private Map _moduleOptions;
    /**
     * Set by login() from the callback; abort() and logout() clear it.
     */
    private HttpServletRequest _request;
    private AffiniumLoginContext _loginCtx;
    /**
     * Principal returned by authenticate(); commit() adds it to the subject and logout() removes
     * it.
     */
    private AffiniumUserPrincipal _principal;
    /**
     * Merged options read by authenticate(); this map is null until login() has handled the
     * callback, so authenticate() depends on login() having run first.
     */
    private Map _options;

    /**
     * Admin bind credentials fetched through IASMAccess, cached per instance; logout() does not
     * clear them, so later authenticate() calls on this instance skip the lookup.
     */
    private String _ldapAdminUser = null;
    private String _ldapAdminPwd = null;

    /**
     * Both flags drive abort(); _loginSucceeded becomes true only after authenticate() returns a
     * principal.
     */
    private boolean _loginSucceeded = false;
    private boolean _commitSucceeded = false;

    /*--------------------------------------------------
     * LoginModule implementation
     *--------------------------------------------------*/

    /**
     * Implements javax.security.auth.spi.LoginModule.initialize which is called
     * immediately after this LoginModule instance is constructed.
     */
    public void initialize(Subject subject, CallbackHandler cbh,
            Map sharedState, Map options) {
        // Only stores references; options must be non-null because its key set is logged here.
        logger.trace("Entering LdapLoginModule.initialize(" + subject
                + "cbh, " + sharedState + ", " + options.keySet() + ")...");
        _subject = subject;
        _cbh = cbh;
        _sharedState = sharedState;
        _moduleOptions = options;
        logger.debug("m:initialize");
        logger.debug("module options: " + _moduleOptions.keySet());
    }

    /**
     * Implements javax.security.auth.spi.LoginModule.login. This login method
     * uses the previously supplied CallbackHandler to retrieve the user's login
     * information and hence principal information.
     * 
     * @return boolean
     * @throws javax.security.auth.login.LoginException
     */
    public boolean login() throws LoginException {
        logger.trace("Entering LdapLoginModule.login()...");
        // The AffiniumServletCallback is the only callback; the handler fills it with the request
        // and the login context.
        Callback[] callbacks = new Callback[1];
        AffiniumServletCallback servletCallback = new AffiniumServletCallback();
        callbacks[0] = servletCallback;

        // Declared outside the try so the FailedLoginException catch can still store it in the
        // session.
        String targetUrl = "";

        logger.debug("m:login");

        if (_cbh != null) {
            // Get the servlet login information from the callback
            //
            try {
                _cbh.handle(callbacks);
                _request = servletCallback.getRequest();
                _loginCtx = servletCallback.getLoginContext();
                // Context parameters go in first and module options second, so on a duplicate key
                // the module option wins; the module options are also copied back into the login
                // context.
                _options = new HashMap();
                _options.putAll(_loginCtx.getAllContextParams());
                _options.putAll(_moduleOptions);
                _loginCtx.putContextParams(_moduleOptions);
                logger.debug("options: " + _moduleOptions.keySet());

                String httpsPort = (String) (_options.get(LdapConstants.KEY_LDAP_WEBAPPSSLPORT));
                String secureOption = (String) (_options.get(LdapConstants.KEY_LDAP_FORCESSLLOGIN));
                targetUrl = FilterUtils.getResourceQueryString(_request);
                // The comparison is case-sensitive, so only the exact value "true" rewrites the
                // target URL with the HTTPS port; "TRUE" leaves it unchanged.
                if (secureOption != null && secureOption.equals("true")) {
                    targetUrl = FilterUtils.fixHttpsPortBug(_request,
                            targetUrl, httpsPort);
                }

                // Update the login context to the current state
                try {
                    // If the context reports the return status, login ends with a plain
                    // LoginException with an empty message; the FailedLoginException catch below
                    // does not run for it, so no request attributes are set.
                    _loginCtx.updateState();
                    String status = (String) _loginCtx
                            .getContextParam("unica.afc.security.ctx.updStatus");
                    if (status.equals("unica.afc.security.ctx.status.return")) {
                        throw new LoginException("");
                    }
                } catch (AffiniumLoginStateException alse) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", alse);
                    throw new LoginException(alse.getMessage());
                } catch (ConfigurationException ce) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", ce);
                    throw new LoginException(ce.getMessage());
                } catch (AffiniumRequestException are) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", are);
                    throw new LoginException(are.getMessage());
                }

                // obtain user credentials
                _request.setCharacterEncoding("UTF-8");
                String userName = _request.getParameter("j_username");
                String pwd = _request.getParameter("j_password");
                // With a missing or empty user name, the NOCREDS status and the login-page
                // attributes are set here, but the catch below overwrites the status with
                // UNAUTHENTICATED and sets the message to "".
                if (userName == null || userName.equals("")) {
                    logger.debug("m:login failed, no credentials");
                    _sharedState.put(LMConstants.SharedState.KEY_AUTHEN_STATUS,
                            LMConstants.SharedState.STATE_NOCREDS);
                    _request.getSession().setAttribute("targeturl", targetUrl);
                    _request.setAttribute("loginaction",
                            "loginAction_forward");
                    _request.setAttribute("loginpage",
                            "/jsp/frameworklogin.jsp");
                    throw new FailedLoginException("");
                } else {
                    // attempt authentication
                    _principal = authenticate(userName, pwd);
                    // The flag is set before the second context update, so a failure there leaves
                    // login failed with _loginSucceeded true, and abort() takes its middle branch
                    // to clear the state.
                    _loginSucceeded = true;
                    logger.debug("m:login succeeded for user: " + userName);
                }
                _sharedState
                        .put(LMConstants.SharedState.KEY_AUTHEN_STATUS,
                                LMConstants.SharedState.STATE_AUTHENTICATED);
                _sharedState.put("userLogin", userName);
                // Failing to read the userId property is only logged, and the login continues
                // without a "userId" entry.
                try {
                    _sharedState.put("userId", _principal.getProperty("userId"));
                } catch (Exception e) {
                    logger.error("error getting user id");
                    logger.debug("Stack Trace\n", e);
                }

                // Update the login context to the current state
                try {
                    // Moving the context to ST_AUTHENTICATION_PASSED records the login name as the
                    // principal; the same return-status check as above can still end the login
                    // here.
                    _loginCtx
                            .setCurrentState(AffiniumLoginState.ST_AUTHENTICATION_PASSED);
                    _loginCtx
                            .setContextParam("unica.afc.security.ctx.principal",
                                    userName);
                    _loginCtx.updateState();
                    String status = (String) _loginCtx
                            .getContextParam("unica.afc.security.ctx.updStatus");
                    if (status.equals("unica.afc.security.ctx.status.return")) {
                        throw new LoginException("");
                    }
                } catch (AffiniumLoginStateException alse) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", alse);
                    throw new LoginException(alse.getMessage());
                } catch (ConfigurationException ce) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", ce);
                    throw new LoginException(ce.getMessage());
                } catch (AffiniumRequestException are) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", are);
                    throw new LoginException(are.getMessage());
                }

            } catch (UnsupportedCallbackException uce) {
                logger.debug("m:login failed, UnsupportedCallbackException");
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", uce);
                throw new LoginException("login failed");
            } catch (IOException ioe) {
                logger.debug("m:login failed, IOException");
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", ioe);
                throw new LoginException("login failed");
            } catch (FailedLoginException fle) {
                logger.debug("m:login failed, FailedLoginException");
                _sharedState.put(LMConstants.SharedState.KEY_AUTHEN_STATUS,
                        LMConstants.SharedState.STATE_UNAUTHENTICATED);
                _sharedState.put(LMConstants.SharedState.KEY_AUTHEN_MESSAGE,
                        fle.getMessage());
                _request.getSession().setAttribute("targeturl", targetUrl);
                _request.setAttribute("loginaction",
                        "loginAction_forward");
                _request.setAttribute("loginpage",
                        "/jsp/frameworklogin.jsp");
                throw fle;
            }
            // Reached only when authentication and both context updates passed.
            return true;

        }
        // cbh is null
        return false;
    }

    /**
     * Implements javax.security.auth.spi.LoginModule.commit. This login method
     * associates the authenticated user (AffiniumUserPrincipal) with the supplied
     * Subject object (supplied during the initialization of the login module).
     * It is expected that the commit method seen here is invoked after the
     * authentication process succeeds.
     * 
     * @return boolean.
     */
    public boolean commit() throws LoginException {

        logger.trace("Entering LdapLoginModule.commit()...");
        // Without a successful login, the subject is left untouched and the module is reported as
        // ignored.
        if (_loginSucceeded == false) {
            logger.debug("m:commit failed");
            return false;
        }

        // Adds the principal only if an equal AffiniumUserPrincipal is not already present, using
        // that class's equals.
        Set principals = _subject.getPrincipals(AffiniumUserPrincipal.class);
        if (!principals.contains(_principal)) {
            _subject.getPrincipals().add(_principal);
        } else {
            logger.debug("Skipping the things for now...");
        }
        // This flag tells abort() that the subject was changed and must be cleaned through
        // logout().
        _commitSucceeded = true;
        logger.debug("m:commit succeeded");
        return true;
    }

    /**
     * Implements javax.security.auth.spi.LoginModule.abort. This method is
     * invoked if the overall authentication failed. In this instance,
     * information about the current authenticated user (if any) is cleared.
     * 
     * @return boolean
     */
    public boolean abort() throws LoginException {
        logger.trace("Entering LdapLoginModule.abort()...");
        // There are three cases: if login failed, there is nothing to undo and it returns false;
        // if login passed but commit did not, only local state is cleared and it returns false; if
        // both passed, logout() removes the principal and it returns true.
        if (_loginSucceeded == false) {
            logger.debug("m:abort failed");
            return false;
        } else if (_commitSucceeded == false) {
            _request = null;
            _principal = null;
            _loginSucceeded = false;
            logger.debug("m:abort failed");
            return false;
        } else {
            logout();
            logger.debug("m:abort succeeded");
        }
        return true;
    }

    /**
     * Implements javax.security.auth.spi.LoginModule.logout. This method is
     * invoked if the general authentication process is being terminated.
     * Removes any previously authorized user.
     * 
     * @return boolean
     */
    public boolean logout() throws LoginException {
        logger.trace("Entering LdapLoginModule.logout()...");
        // Only this module's principal is removed; other principals in the subject stay.
        _subject.getPrincipals().remove(_principal);
        _loginSucceeded = false;
        _commitSucceeded = false;
        _request = null;
        _principal = null;
        logger.debug("m:logout succeeded");
        return true;
    }

    /*--------------------------------------------------
     * Internal methods
     *--------------------------------------------------*/

    /**
     * This method authenticates a user against LDAP Server.
     * 
     * @param userName
     *            - The user's name.
     * @param password
     *            - Supposedly cleartext password supplied by the user.
     */
    public AffiniumUserPrincipal authenticate(String userName, String password)
            throws LoginException {
        // The password is never logged, only a masked placeholder.
        logger.trace("Entering LdapLoginModule.authenticate(" + userName
                + ", [****])...");
        logger.debug("m:authenticate");

        // make sure a password was supplied (blank passwords are not allowed)
        if (password == null || password.equals("")) {
            throw new FailedLoginException(
                    "blank passwords not supported");
        }

        // connect to LDAP server as admin and find the user DN
        DirContext ctx = null;
        // The try covers the admin bind, the search and the user rebind, and maps the naming
        // exceptions below to login failures.
        try {
            USMDBAccess dbAccess = null;
            String asmUrl = null;

            logger.debug("connecting to LDAP server as admin");

            // whether to retrieve admin credentials from Manager
            String asmBindCreds = (String) _options
                    .get(LdapConstants.KEY_LDAP_USEASMBINDCREDS);
            // if known use them, otherwise get them
            String ldapPrin = "";
            String ldapCreds = "";
            if (asmBindCreds.trim().equalsIgnoreCase("false")) {
                // get admin creds from context (note could be anon bind)
                String useAnonBind = (String) _options
                        .get(LdapConstants.KEY_LDAP_USEADMINANONBIND);
                // Unless the anonymous-bind option is exactly "false", ignoring case, ldapPrin and
                // ldapCreds stay empty strings and are passed to the bind as they are.
                if (useAnonBind != null
                        && useAnonBind.equalsIgnoreCase("false")) {
                    ldapPrin = (String) _options
                            .get(LdapConstants.KEY_LDAP_ADMINDN);
                    ldapCreds = (String) _options
                            .get(LdapConstants.KEY_LDAP_ADMINPWD);
                    if (ldapPrin == null || ldapPrin.equals("")
                            || ldapCreds == null || ldapCreds.equals("")) {
                        logger.debug("missing LDAP admin login or password");
                        throw new FailedLoginException(
                                "missing LDAP admin account login or password");
                    }
                }
            } else {
                // get admin creds from Manager
                logger.debug("getting admin creds from Manager");
                // The lookup runs only when either cached value is missing, so after one
                // successful fetch the IASMAccess service is not called again.
                if (_ldapAdminUser == null || _ldapAdminPwd == null) {
                    // parameter/options locations
                    String ldapAsmUser = (String) _options
                            .get(LdapConstants.KEY_LDAP_ASM_USER);
                    String ldapAsmDS = (String) _options
                            .get(LdapConstants.KEY_LDAP_ASM_DATASOURCE);

                    // parameter verification
                    if (ldapAsmUser == null || ldapAsmUser.equals("")
                            || ldapAsmDS == null || ldapAsmDS.equals("")) {
                        logger.debug("missing AM user name,datasource for LDAP admin account");
                        throw new FailedLoginException(
                                "missing AM user name,datasource for LDAP admin account");
                    }

                    // retrieve admin credentials from Manager via AM (dbAccess)
                    String appSeed = (String) _request
                            .getAttribute("hostApplication");
                    try {
                        asmUrl = FilterUtils.getAsmApiURL();
                        IASMAccess asm = ASMAccessFactory.newInstance(asmUrl,
                                appSeed);
                        dbAccess = asm.getDbAccess(ldapAsmUser, ldapAsmDS);
                        if (dbAccess == null) {
                            logger.debug("error retrieving LDAP admin credentials from AM for user="
                                    + ldapAsmUser + ",datasource=" + ldapAsmDS);
                            throw new FailedLoginException(
                                    "error retrieving LDAP admin credentials from AM");
                        }
                        _ldapAdminUser = dbAccess.getDbLogin();
                        _ldapAdminPwd = dbAccess.getDbPassword();
                    } catch (Exception e) {
                        logger.debug("error retrieving LDAP admin credentials from AM");
                        logger.debug("Stack Trace\n", e);
                        throw new FailedLoginException(
                                "error retrieving LDAP admin credentials from AM");
                    }
                }
                ldapPrin = _ldapAdminUser;
                ldapCreds = _ldapAdminPwd;
            }

            // bind as admin...
            Map optionsInstance = new HashMap(_options);
            optionsInstance.put(LdapConstants.KEY_LDAP_PRINCIPAL, ldapPrin);
            optionsInstance.put(LdapConstants.KEY_LDAP_CREDS, ldapCreds);

            ctx = LdapUtils.bind(optionsInstance);
            // A null context from LdapUtils.bind counts as a failed login rather than a naming
            // error.
            if (ctx == null) {
                throw new FailedLoginException(
                        "could not bind to LDAP server");
            }

            // find the user DN
            logger.debug("searching for LDAP user");
            String filterTemplate = (String) _options
                    .get(LdapConstants.KEY_LDAP_USERSEARCHFILTER);
            // Every "%s" in the template is replaced by the escaped user name; for example, the
            // template "(uid=%s)" with the user a*b gives "(uid=a\2ab)". The template option must
            // exist because it is trimmed.
            String userFilter = filterTemplate.trim().replace("%s",
                    escapeLdapFilterValue(userName));
            optionsInstance.put(LdapConstants.KEY_LDAP_SEARCH_FILTER,
                    userFilter);
            NamingEnumeration searchResult = LdapUtils.search(
                    optionsInstance, ctx);
            if (searchResult == null) {
                throw new FailedLoginException(
                        "invalid login");
            }
            List resultList = LdapUtils.Enum2String(optionsInstance,
                    searchResult);

            // Exactly one match is required: none gives "invalid login", and more than one gives a
            // distinct message, so a name shared by several entries can never log in.
            if (resultList.size() < 1) {
                // user not found
                logger.debug("user not found in LDAP database");
                throw new FailedLoginException(
                        "invalid login");
            } else if (resultList.size() > 1) {
                // multiple users with single name
                logger.debug("multiple users found in LDAP database");
                throw new FailedLoginException(
                        "multiple users found in LDAP database");
            }
            // The single search result is used as the DN for the password bind.
            String userDN = (String) resultList.get(0);

            // now rebind as user for password check
            logger.debug("testing LDAP user password");
            // The copied options are switched to the user's DN and password for the password bind,
            // and anonymous bind is set to "false" in the copy.
            optionsInstance.put(LdapConstants.KEY_LDAP_PRINCIPAL, userDN);
            optionsInstance.put(LdapConstants.KEY_LDAP_CREDS, password);
            optionsInstance.put(LdapConstants.KEY_LDAP_USEADMINANONBIND,
                    "false");
            // The admin context is closed and nulled first, so the finally block does not close it
            // a second time.
            ctx.close();
            ctx = null;
            // A successful bind is the password check; a wrong password arrives as
            // AuthenticationException, and the new context is closed at once because it is not
            // used.
            DirContext newCtx = LdapUtils.bind(optionsInstance);
            newCtx.close();
        } catch (NameNotFoundException nnfe) {
            logger.debug(nnfe.toString());
            throw new FailedLoginException("invalid login: user not found in LDAP database");
        } catch (AuthenticationException ae) {
            logger.debug("error in LDAP authenticate");
            logger.debug("Stack Trace\n", ae);
            throw new FailedLoginException("invalid password");
        } catch (NamingException ne) {
            logger.debug("error in LDAP authenticate");
            logger.debug("Stack Trace\n", ne);
            // Other naming errors become a plain LoginException, which login() does not catch, so
            // the request gets no login-page attributes.
            throw new LoginException(ne.toString());
        } finally {
            // Closes the admin context on any path where it is still open; a failure while closing
            // is only logged.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    logger.debug("Stack Trace\n", e);
                }
            }
        }

        // get user properties from Manager
        logger.debug("retrieving user properties from Manager");
        String asmApiUrl = null;
        String appSeed = (String) _request.getAttribute("hostApplication");
        // The principal carries the name the user typed, not the LDAP DN found by the search.
        AffiniumUserPrincipal up = new AffiniumUserPrincipal(userName);
        logger.debug("using (AM API URL,app seed) = (" + asmApiUrl + ","
                + appSeed + ")");
        try {
            asmApiUrl = FilterUtils.getAsmApiURL();
            IASMAccess asm = ASMAccessFactory.newInstance(asmApiUrl, appSeed);
            // Loads the user's properties through IASMAccess; login() later reads "userId" from
            // them.
            up.populateUserProperties(asm);
        } catch (Exception e) {
            logger.debug("could not get user properties for user:" + userName);
            logger.debug("Stack Trace\n", e);
            throw new FailedLoginException(
                    "AM Error:" + e.getMessage());
        }

        // login succeeded
        return up;
    }

    /**
     * Escapes characters that have a special meaning in an LDAP search filter.
     */
    private static String escapeLdapFilterValue(String value) {
        // Null passes through unchanged; from login() the name is never null because empty names
        // are rejected earlier.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        // Each filter metacharacter becomes a backslash followed by its two-digit hex code, as
        // LDAP filter syntax requires; every other character, including non-ASCII ones, is copied
        // unchanged.
        for (char c : value.toCharArray()) {
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\0':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
