package com.galrotor.afc.security.filter;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.manager.security.filter.FrameworkFilterConstants;
import com.galrotor.afc.security.ASMLoginModule;
import com.galrotor.afc.security.AffiniumCallbackHandler;
import com.galrotor.afc.security.AffiniumPrincipal;
import com.galrotor.afc.security.AffiniumUser;
import com.galrotor.afc.security.exception.AffiniumException;
import com.galrotor.manager.security.AffiniumConstants;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.manager.security.AffiniumMessages;
import com.galrotor.afc.security.util.AffiniumXMLUtil;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.pridaria.auth.data.USMToken;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.server.CodeTranslator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This class is responsible for intercepting seed independent Affinium Applications
 * and doing the seed authentication.
 * This filter checks the authentication and authorization details and accordingly redirects the
 * user to either the requested page or login page.
 * This filter requires following filter-parameter in it's init-params.
 * <ul>
 * <li>affiniumLoggerFileName path of affnium Logger
 * configuration file</li>
 * <li>home-application the application which is using the
 * filter</li>
 * </ul>
 */

public class AffiniumSSOFilter extends AffiniumHelper implements Filter,
        AffiniumConstants, FrameworkFilterConstants, AffiniumMessages {

    /**
     * Logger for this class for logging Exceptions and Debug purposes.
     */
    private static Logger logger = Logger.getLogger(ASMLoginModule.class);

    /**
     * Filter Config for this filter.
     */
    private FilterConfig config = null;

    /**
     * ASM Access URL.
     */
    protected String asmURL = null;

    /**
     * Current Application ID.
     */
    protected String currentApplicatonID = null;

    /**
     * Per-thread request, session, username and password values.
     */
    private final ThreadLocal<HttpServletRequest> hreqHolder = new ThreadLocal<HttpServletRequest>();
    private final ThreadLocal<HttpSession> sessionHolder = new ThreadLocal<HttpSession>();
    private final ThreadLocal<String> usernameHolder = new ThreadLocal<String>();
    private final ThreadLocal<String> passwordHolder = new ThreadLocal<String>();

    /**
     * The HashMap that would be holding the data from the configuration file.
     */
    protected HashMap affiniumApplicationURLs = null;

    /**
     * The Access object to talk to the ASM Server.
     */
    private IASMAccess auth = null;

    /**
     * This overridden method initializes the Affinium Applications
     * configuration and logging properties. It does following tasks in it.
     * <ul>
     * <li>Read the properties file defined in the deployment descriptor and
     * configure the logger.</li>
     * <li>Read the security parameters into a map and validate them. If failed
     * throw an exception</li>
     * <li>Set the current ApplicationId and the ASM url.</li>
     * </ul>
     *
     * @param config
     *            FilterConfig object.
     *
     * @throws ServletException
     *             ServletException
     */
    public void init(final FilterConfig config) throws ServletException {
        setConfig(config);

        /*** Loading the Logger configuration details. ***/
        try {
            final String fileName = getConfig().getInitParameter(
                    "affiniumLoggerFileName");
            if (fileName != null) {
                final String realFilePath = System.getProperty("AFFINIUM_HOME")
                        + "/" + fileName;
                System.out.println("reading configuration from "
                        + realFilePath);
                DOMConfigurator.configure(realFilePath);
            }
        } catch (final Exception e) {
        }
        /***
         * Load the configuration parameters.
         ***/
        try {
            // get the home application from InitParameters
            final String homeAppStr = config
                    .getInitParameter("home-application");
            // if no home application specified, then throw an exception
            if (AffiniumHelper.equalToNullOrEmpty(homeAppStr)) {
                throw new Exception("affinium.filter.signon.initFailure");
            }
            // populate the urls
            setAffiniumApplicationURLs(populateAffiniumApplicationURLs(getConfig()));
            // set current application id
            setCurrentApplicatonID(homeAppStr);
            // set the asmurl
            setAsmURL((String) affiniumApplicationURLs
                    .get("asmURL"));
        } catch (final Exception e) {
            logger.fatal("affinium.filter.signon.initFailure", e);
            throw new ServletException("affinium.filter.signon.initFailure");
        }
    }

    /**
     * This overridden method of the Filter interface gets executed whenever
     * someone tries to access the page protected by this filter. It
     * authenticates the user if needed or forwards him/her to requested page.
     * For a request, it does following:
     * <ul>
     * <li>Read the username/password from the request.</li>
     * <li>Check for the Original URL, if found store it in the session.</li>
     * <li>Look for External Application related information in request, if
     * found prepare it.</li>
     * <li>Look for the token if present</li>
     * <li>Retrieve the Subject from session if present</li>
     * <li>Get the application urls related infomration</li>
     * <li>Get the locale related information from the locale map.</li>
     * <li>Put the current applications related information into the session
     * object for later use. <br>
     * Attributes set are <i><b>affiniumApplicationEntryURL</b></i>.</li>
     * <li>if the current application url is not protected then go to requested
     * page.</li>
     * <li>else
     * <ul>
     * <li>Get the handle to the Affinium Server.</li>
     * <li>If no token is present and either the user is not validated yet or a
     * username has been passed
     * <ul>
     * <li>If username/password is empty or null, then go to login page.</li>
     * <li>Authenticate the user, if not authenticated go to the login page with
     * an error message, else goto requested paged.</li>
     * </ul>
     * </li>
     * <li>Else If request has come with a token, validate the token and go to
     * requested page.</li>
     * <li>Else if request has come for some external application, then get the
     * seed name of that application and get the token. Then redirect user to
     * the application with the token.</li>
     * <li>If none of the above cases satisfy means, have not logged in yet so,
     * redirect user to the login page.</li>
     * </ul>
     * </li>
     * </ul>
     *
     * @param request
     *            ServletRequest object
     * @param response
     *            ServletResponse object
     * @param chain
     *            FilterChain object.
     *
     * @throws IOException
     *             IOException
     * @throws ServletException
     *             ServletException
     */
    @Override
    public void doFilter(final ServletRequest request,
            final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        // cast the HttpServletRequest object to per-thread variable
        setHreq((HttpServletRequest) request);
        final HttpServletRequest hreq = getHreq();
        // cast the HttpSession object to per-thread variable
        setSession(hreq.getSession(true));
        // Populate the username/password fields
        populateUserNamePassword(request);
        // get the incoming application name
        final String externalApplicationName = AffiniumHelper
                .convertNullOrTrim(request.getParameter("externalApplication"));
        // original url
        final String originalURL = AffiniumHelper
                .convertNullOrTrim(request.getParameter("affiniumOriginalURL"));
        // field to hold the incoming usm object
        USMUser usmUser = null;
        // field to hold the incoming usm token
        String tokenID = request.getParameter("tokenID");
        // subject stored in the session, if any
        Subject affiniumSubject = (Subject) getSession().getAttribute(
                "affiniumSubject");
        // current application details hashmap
        final HashMap currentApplicationURLs = (HashMap) getAffiniumApplicationURLs()
                .get(getCurrentApplicatonID());
        // get the locale details
        final HashMap localeMap = (HashMap) currentApplicationURLs
                .get("locale");

        if (getSession().getAttribute("userLocale") == null) {
            Locale userLocale = getUserLocale(localeMap, request);
            final String defaultLocale = (String) localeMap
                    .get("defaultLocale");
            if (userLocale == null) {
                // If all fails
                userLocale = Locale.getDefault();
                logger.warn("Defaulting to jvm locale :"
                        + userLocale.toString());
            }
            getSession().setAttribute("userLocale", userLocale);
            if (defaultLocale.toString().equalsIgnoreCase(
                    userLocale.toString())) {
                getSession().setAttribute("isDefaultLocale", "true");
            } else {
                getSession().setAttribute("isDefaultLocale", "false");
            }
            logger.info("Setting User Locale to :" + userLocale.toString());
        }
        // set the current application entry url
        getSession().setAttribute(
                "affiniumApplicationEntryURL",
                hreq.getContextPath()
                        + (String) currentApplicationURLs
                        .get("affiniumApplicationEntryURL"));
        // put it in session, will be useful for redirection whenever
        // neccessary
        if (!AffiniumHelper.equalToNullOrEmpty(originalURL)) {
            getSession().setAttribute("affiniumOriginalURL", originalURL);
        }
        // hashmap to hold the incoming application url details
        HashMap externalApplicationURLs = null;
        // if incoming external application name not null, then
        // populate the external application url data.
        if (externalApplicationName != null) {
            externalApplicationURLs = (HashMap) affiniumApplicationURLs
                    .get(externalApplicationName);
        }
        // flag to tell to protect the url or not.
        boolean isURLProtected = true;
        // incoming url to store the url the url
        // server, context path along with supplied parameters to it.
        String incomingURI = hreq.getRequestURI();
        final String queryString = hreq.getQueryString();
        String incomingURL = null;
        if (AffiniumHelper.notEqualToNullNorEmpty(queryString)) {
            if (incomingURI.indexOf(queryString) == -1) {
                incomingURL = incomingURI + "?" + queryString;
            } else {
                incomingURL = incomingURI;
            }
        } else {
            incomingURL = incomingURI;
        }
        logger.debug("Incoming URI=" + incomingURL + " FROM_ IP :"
                + hreq.getRemoteAddr());
        if (!(AffiniumHelper.isInValidSubject(affiniumSubject))) {
            logger.debug("Principal="
                    + affiniumSubject.getPrincipals().toString());
        }
        final Vector currentUnProtectedURLs = (Vector) currentApplicationURLs
                .get("protected");
        // decoded and normalized path in the context of the resource the
        // container serves
        String requestPath = getRequestPath(hreq);
        // check for the blank url and set it to onload page of the
        // application
        if (AffiniumHelper.equalToNullOrEmpty(incomingURI.trim())) {
            incomingURI = (String) currentApplicationURLs
                    .get("affiniumApplicationEntryURL");
            requestPath = incomingURI;
        }
        // a match in the unprotected url list means the url needs no
        // authentication.
        if (checkIfURLisProtected(currentUnProtectedURLs, requestPath)) {
            isURLProtected = false;
        }
        // incoming url for url not protected, go to url and check for the
        // protected urls while doing actual operations.
        if (!isURLProtected) {
            chain.doFilter(request, response);
            return;
        } else {
            // if url is protected, means we need a token to access the
            // protected URL

            // get the asm authentication access object to communicate with
            // the asm server.
            try {
                setAuth(ASMAccessFactory.newInstance(getAsmURL(),
                        getCurrentApplicatonID()));
                if ((AffiniumHelper.isInValidSubject(affiniumSubject) || AffiniumHelper
                        .notEqualToNullNorEmpty(getUsername()))
                        && AffiniumHelper.equalToNullOrEmpty(tokenID)) {
                    // if username is not passed, then redirect user to
                    // login page
                    if (AffiniumHelper.equalToNullOrEmpty(getUsername())
                            || getPassword() == null) {
                        final String loginURLParameters = getLoginPageParameters(
                                hreq.getContextPath(), incomingURL,
                                isURLProtected);
                        gotoPage(
                                (String) currentApplicationURLs
                                        .get("affiniumLoginURL")
                                        + loginURLParameters, request, response);
                        return;
                    } else {
                        // do regular authentication.
                        if (!this.authenticateUser(getUsername(), getPassword())) {
                            // password is passed but not authenticated, so
                            // send error message
                            throw new AffiniumException(AffiniumException.WARNING,
                                    "affinium.asm.authenticationFailure");
                        }
                    }
                } else if (AffiniumHelper.notEqualToNullNorEmpty(tokenID)) {
                    /*** if we have token coming from the affinium applications */
                    usmUser = processIncomingApplicationInvocation(
                            getUsername(),
                            tokenID,
                            (String) currentApplicationURLs
                                    .get("seedName"));
                    final AffiniumPrincipal affiniumPrincipal = new AffiniumPrincipal(
                            usmUser.getUserLogin());
                    // Subject is used to hold the user of the validated token
                    affiniumSubject = new Subject();
                    // add user to subject
                    affiniumSubject.getPrincipals().add(affiniumPrincipal);
                    // add subject to session as it will hold the
                    // principal.
                    getSession().setAttribute("affiniumSubject",
                            affiniumSubject);
                    // coming from the affinium application after login
                    // or verifying itself as authorized to access it.
                    // So accept the token and give it access.
                    final AffiniumUser afUsr = new AffiniumUser(
                            usmUser.getUserLogin());
                    afUsr.initASMProperties(currentApplicatonID, auth);
                    getSession().setAttribute("AffiniumUser", afUsr);
                } else if (!AffiniumHelper.isInValidSubject(affiniumSubject)
                        && AffiniumHelper
                                .notEqualToNullNorEmpty(externalApplicationName)) {
                    // have to just geta token for external
                    // applicatons means we are being invoked
                    // by the some other applicatons
                    String externalApplicationSeedName;
                    externalApplicationSeedName = (String) externalApplicationURLs
                            .get("seedName");
                    if (AffiniumHelper
                            .equalToNullOrEmpty(externalApplicationSeedName)) {
                        externalApplicationSeedName = externalApplicationName;
                    }
                    setUsername(affiniumSubject.getPrincipals()
                            .iterator().next().getName());
                    final USMToken token = processOutGoingApplicationInvocation(
                            getUsername(), getPassword(),
                            externalApplicationSeedName);
                    tokenID = token.getTokenId();
                    // redirect to the external application entry url with
                    // the token
                    ((HttpServletResponse) response)
                            .sendRedirect(sanitize((String) externalApplicationURLs
                                    .get("serverURL")
                                    + ((String) externalApplicationURLs
                                            .get("affiniumApplicationEntryURL"))
                                    + "?"
                                    + "tokenID"
                                    + "="
                                    + tokenID
                                    + "&"
                                    + "j_username"
                                    + "="
                                    + getUsername())
                            );
                    return;
                } else if (AffiniumHelper.isInValidSubject(affiniumSubject)) {
                    // if nothing works, then redirect the user to the
                    // login page
                    gotoPage((String) currentApplicationURLs
                            .get("affiniumLoginURL"), request, response);
                    return;
                }
            } catch (final AffiniumException ae) {
                // if exception type is VALIDATION error then redirect
                // to error page.
                if (ae.getExceptionType() == AffiniumException.ERROR) {
                    request.setAttribute("errorMessage", ae.getMessage());
                    gotoPage((String) currentApplicationURLs
                            .get("affiniumErrorURL"), request, response);
                } else {
                    if (AffiniumHelper
                            .notEqualToNullNorEmpty(externalApplicationName)) {
                        final String loginURLParameters = getLoginPageParameters(
                                hreq.getContextPath(), incomingURL,
                                isURLProtected);
                        gotoPage((String) externalApplicationURLs
                                .get("affiniumLoginURL")
                                + loginURLParameters, request, response);
                    } else {
                        final String loginURLParameters = getLoginPageParameters(
                                hreq.getContextPath(), incomingURL,
                                isURLProtected);
                        request.setAttribute("errorMessage", ae.getMessage());
                        gotoPage((String) currentApplicationURLs
                                .get("affiniumLoginURL")
                                + loginURLParameters, request, response);
                    }
                }
                return;
            } catch (final Exception e) {
                logger.fatal("errorMessage", e);
                request.setAttribute("errorMessage", e.getMessage());
                gotoPage((String) currentApplicationURLs
                        .get("affiniumErrorURL"), request, response);
                return;
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * This overrides the destroy method of filter, clears the FilterConfig of
     * this Filter and shuts down the logging.
     */
    public void destroy() {
        setConfig(null);
        LogManager.shutdown();
    }

    /**
     * This method authenticates the user with the credentials supplied with
     * password.
     *
     * @param username
     *            Credentials
     * @param password
     *            Credentials
     *
     * @return True if authentication successful
     *
     * @throws AffiniumException
     *             AffiniumException
     */
    protected boolean authenticateUser(final String username,
            final String password) throws AffiniumException {
        boolean authorized = false;
        // create the handler to be used by llogin context for
        // authentication.
        final AffiniumCallbackHandler cbh = new AffiniumCallbackHandler(
                username, password);
        // loginContext object
        LoginContext lc = null;
        // get the instance
        try {
            lc = new LoginContext(getCurrentApplicatonID(), cbh);
        } catch (final LoginException le) {
            authorized = false;
            throw new AffiniumException(AffiniumException.ERROR,
                    "affinium.login.context.init.error");
        }
        // authenticate
        try {
            lc.login();
        } catch (final LoginException le) {
            authorized = false;
            throw new AffiniumException(AffiniumException.WARNING,
                    le.getMessage());
        }
        authorized = true;
        setSession(FilterUtils.renewSession(getHreq()));
        // add subject to session as it will hold the principal.
        getSession().setAttribute("affiniumSubject", lc.getSubject());
        final AffiniumUser afUsr;
        try {
            afUsr = new AffiniumUser(username);
            afUsr.initASMProperties(currentApplicatonID, auth);
            getSession().setAttribute("AffiniumUser", afUsr);
        } catch (final Exception e) {
            authorized = false;
            throw new AffiniumException(AffiniumException.WARNING,
                    e.getMessage());
        }
        return authorized;
    }

    /**
     * This method acts as obtains the token for a particular user for a
     * specified Application. This Token would be later used by that
     * Application.
     *
     * @param username
     *            credentials
     * @param password
     *            credentails
     * @param destApplicationName
     *            application name for which token is requested.
     *
     * @return the USMToken
     *
     * @throws AffiniumException
     *             AffiniumException
     */
    protected USMToken processOutGoingApplicationInvocation(
            final String username, final String password,
            final String destApplicationName) throws AffiniumException {
        logger.info("Destination Application Name" + destApplicationName);
        try {
            return getAuth().getToken(username, password,
                    destApplicationName);
        } catch (final AuthorizationException ae) {
            logger.error(ae);
            throw new AffiniumException(AffiniumException.WARNING,
                    CodeTranslator.getText(ae.getErrorCode()));
        } catch (final Exception e) {
            logger.error(e);
            throw new AffiniumException(AffiniumException.ERROR,
                    "affinium.authentication.resource.error");
        }
    }

    /**
     * This method validates the incoming Token.
     *
     * @param username
     *            credentials
     * @param tokenID
     *            string
     * @param destApplicationName
     *            applicaton name
     *
     * @return the USMUser retrieved out of the validated token
     *
     * @throws AffiniumException
     *             AffiniumException
     */
    protected USMUser processIncomingApplicationInvocation(
            final String username, final String tokenID,
            final String destApplicationName) throws AffiniumException {
        USMUser usmUser = null;
        logger.info("Validating Incoming Token ");
        try {
            usmUser = auth
                    .validateToken(tokenID, username, destApplicationName);
        } catch (final AuthorizationException ae) {
            logger.warn(CodeTranslator.getText(ae.getErrorCode()));
            throw new AffiniumException(AffiniumException.WARNING,
                    CodeTranslator.getText(ae.getErrorCode()));
        } catch (final Exception e) {
            logger.error(e);
            throw new AffiniumException(AffiniumException.ERROR,
                    "affinium.authentication.resource.error");
        }
        logger.info("Token Validation Successful");
        return usmUser;
    }

    /**
     * This method returns the hashmap holding the application urls and other
     * arguments required for a request.
     *
     * @return the hashmap implememntation
     */
    public HashMap getAffiniumApplicationURLs() {
        return affiniumApplicationURLs;
    }

    /**
     * This method return the Access Object.
     *
     * @return the auth
     */
    public IASMAccess getAuth() {
        return auth;
    }

    /**
     * This method sets the Auth for this object to perform authentication and
     * authorization for the user.
     *
     * @param authentication
     *            IASMAccess object
     */
    public void setAuth(final IASMAccess authentication) {
        auth = authentication;
    }

    /**
     * This method forwards the request and response either to login page or to
     * error jsp or to the requested page.
     *
     * @param page
     *            to forward the request to
     * @param request
     *            servlet request
     * @param response
     *            servlet Response
     *
     * @throws ServletException
     *             ServletException
     * @throws IOException
     *             IOException
     */
    protected void gotoPage(final String page, final ServletRequest request,
            final ServletResponse response) throws ServletException,
            IOException {
        // <-- forward the request to their request page.
        final RequestDispatcher dispatcher = getConfig().getServletContext()
                .getRequestDispatcher(page);
        dispatcher.forward(request, response);
    }

    /**
     * This method reads the configuration file and populates the common map.
     *
     * @param config
     *            FilterConfig object
     *
     * @return the configured object
     *
     * @throws Exception
     *             Exception
     */
    protected HashMap populateAffiniumApplicationURLs(final FilterConfig config)
            throws Exception {
        // hashMap that would be holding the external urls and their
        // related mappings.
        HashMap externalURLs = new HashMap();
        // file to read for the configuration details.
        final String fileName = getConfig().getInitParameter(
                "affiniumSignOnFilterConfig");
        if (fileName == null) {
            throw new AffiniumException(AffiniumException.ERROR,
                    "affinium.filter.signon.initFailure");
        }
        // the configuration file is resolved relative to AFFINIUM_HOME
        final String realFilePath = System.getProperty("AFFINIUM_HOME") + "/"
                + fileName;
        System.out.println("reading configuration from " + realFilePath);
        final AffiniumXMLUtil xmlUtil = new AffiniumXMLUtil();
        externalURLs = xmlUtil.getMap(realFilePath);
        return externalURLs;
    }

    /**
     * This method is used to check for whether the current request object
     * requires authentication or not.
     *
     * @param unProtectedURLs
     *            array list holding the un protected urls fetched from xml file
     * @param incomingUrls
     *            is the string that should be matched against the same from
     *            unProtectedURLs array.
     *
     * @return true if the url matches an unprotected url, else false.
     */
    private boolean checkIfURLisProtected(final Vector unProtectedURLs,
            final String incomingUrls) {
        // check for the url present in the unprotected array list, if
        // found return true.
        for (int i = 0; i < unProtectedURLs.size(); i++) {
            final String tempURL = (String) unProtectedURLs.get(i);
            if (incomingUrls.equals(tempURL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method extracts the user name and password from the given request.
     *
     * @param request
     *            servlet request object
     */
    protected void populateUserNamePassword(final ServletRequest request) {
        setUsername(AffiniumHelper.convertNullOrTrim(request
                .getParameter("j_username")));
        setPassword(AffiniumHelper.convertNullOrTrim(request
                .getParameter("j_password")));
        final Principal principal = (Principal) request
                .getAttribute("NtlmHttpAuth");
        if (principal != null) {
            setUsername(principal.getName());
            setPassword("");
        }
    }

    /**
     * This method does the job of fetching the user Locale from the browser.
     * The logic for fetching the locale would be pretty simple, we would be
     * trying to match the browser supported locale to the Affinium Locale
     * list(This list comes are part of Affinium configuration.) and set the
     * matched value as Session Locale. If for some reason, it doesn't get set,
     * it would be made the default locale and set.<br>
     * both of these locales would be part of the Affinium configuration.
     *
     * @param localeMap
     *            hashmap holding the locale information
     * @param request
     *            servlet Request.
     *
     * @return matching locale or default locale or null.
     */
    private Locale getUserLocale(final HashMap localeMap,
            final ServletRequest request) {
        Vector supportedLocales = null;
        String defaultLocale = null;
        Locale tempLocale = null;
        Locale reqLocale = null;
        if (localeMap != null) {
            // get the locale from the supported locales.
            supportedLocales = (Vector) localeMap.get("locale");
            // check for the defaultLocale present in the map.
            defaultLocale = (String) localeMap.get("defaultLocale");
        }
        if ((supportedLocales != null) && (defaultLocale != null)) {
            // request object for fetching the locale from the browser.
            final Enumeration locales = request.getLocales();
            reqLocale = AffiniumHelper.getLocaleFromString(defaultLocale);
            while (locales.hasMoreElements()) {
                tempLocale = (Locale) locales.nextElement();
                if (supportedLocales.contains(tempLocale.toString())) {
                    reqLocale = tempLocale;
                    break;
                }
            }
        }
        return reqLocale;
    }

    /**
     * This method returns the extra parameters to be appended to the login
     * page url, carrying the original url.
     *
     * @param servletContextPath
     *            servlet Context root
     * @param incomingURL
     *            string representing incoming url. It includes incoming
     *            parameters sent along with it.
     * @param isProtectedURL
     *            if the url is not protected(like an image or any other
     *            resource like image, ace, policymanagers jars.), it would be
     *            set as false and will not affect the Affinium application to
     *            pass extra parameters to login page.
     *
     * @return String string that would be appended to login page.
     */
    private String getLoginPageParameters(final String servletContextPath,
            final String incomingURL, final boolean isProtectedURL) {
        final String queryString = "?affiniumOriginalURL=";
        String appURL = null;
        if (!isProtectedURL) {
            return "";
        }
        appURL = incomingURL;
        try {
            return queryString + URLEncoder.encode(appURL, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * This method returns the ASM Url.
     *
     * @return the asm Url.
     */
    public String getAsmURL() {
        return asmURL;
    }

    /**
     * This method returns the FilterConfig object.
     *
     * @return the config object.
     */
    public FilterConfig getConfig() {
        return config;
    }

    /**
     * This method returns the present Application ID pointed by the
     * configuration.
     *
     * @return the currentApplicatonID.
     */
    public String getCurrentApplicatonID() {
        return currentApplicatonID;
    }

    /**
     * This method returns the request object.
     *
     * @return the hreq.
     */
    public HttpServletRequest getHreq() {
        return hreqHolder.get();
    }

    /**
     * This method returns the Password.
     *
     * @return the password.
     */
    public String getPassword() {
        return passwordHolder.get();
    }

    /**
     * This method returns the session object.
     *
     * @return the session.
     */
    public HttpSession getSession() {
        return sessionHolder.get();
    }

    /**
     * This method returns the username.
     *
     * @return the username.
     */
    public String getUsername() {
        return usernameHolder.get();
    }

    /**
     * This method sets the map holding the configuration information parsed
     * from the configuration file.
     *
     * @param map
     *            the url holding the configuration information.
     */
    public void setAffiniumApplicationURLs(final HashMap map) {
        affiniumApplicationURLs = map;
    }

    /**
     * This method sets the ASM url from the configuration.
     *
     * @param url
     *            the asmUrl to set.
     */
    public void setAsmURL(final String url) {
        asmURL = url;
    }

    /**
     * This method sets the config for this Filter.
     *
     * @param filterConfig
     *            the config to set.
     */
    public void setConfig(final FilterConfig filterConfig) {
        config = filterConfig;
    }

    /**
     * This method sets the application ID pointed by the configuration.
     *
     * @param applicationID
     *            the currentApplicatonID to set.
     */
    public void setCurrentApplicatonID(final String applicationID) {
        currentApplicatonID = applicationID;
    }

    /**
     * This method sets the request object.
     *
     * @param httpServletRequest
     *            the hreq to set.
     */
    public void setHreq(final HttpServletRequest httpServletRequest) {
        hreqHolder.set(httpServletRequest);
    }

    /**
     * This method sets the password.
     *
     * @param password
     *            the Password to set.
     */
    public void setPassword(final String password) {
        passwordHolder.set(password);
    }

    /**
     * This method sets the Session Object.
     *
     * @param httpSession
     *            the session to set.
     */
    public void setSession(final HttpSession httpSession) {
        sessionHolder.set(httpSession);
    }

    /**
     * This method sets the username.
     *
     * @param userName
     *            the username to set.
     */
    public void setUsername(final String userName) {
        usernameHolder.set(userName);
    }

    // path in the context as mapped by the container, without path parameters
    private String getRequestPath(final HttpServletRequest request) {
        final String pathInfo = request.getPathInfo();
        return request.getServletPath()
                + (pathInfo == null ? "" : pathInfo);
    }

    // strips script tags, javascript: links and inline event handlers
    private String sanitize(final String html) {
        return html.replaceAll("(?i)<script.*?>.*?</script.*?>", "")
                .replaceAll("(?i)<.*?javascript:.*?>.*?</.*?>", "")
                .replaceAll("(?i)<.*?\\s+on.*?>.*?</.*?>", "");
    }

}
