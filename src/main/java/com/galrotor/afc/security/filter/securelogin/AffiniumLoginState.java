package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;

/**
 * The Interface AffiniumLoginState.
 * 
 */
public interface AffiniumLoginState {

    /** State constant: state of user has not know credentials. */
    public final String ST_NO_CREDS = "filter.state.noCreds";
    
    /** State constant: state of an attempted login. */
    public final String ST_TEST_CREDS = "filter.state.testCreds";
    
    /** State constant: forwarding to login page. */
    public final String ST_FORWARD_TO_LOGIN = "filter.state.forwardToLogin";
    
    /** State constant: forwarding to https url. */
    public final String ST_REDIRECT_TO_HTTPS_URL = "filter.state.redirectToHttpsUrl";
    
    /** State constant: login should use http url. */
    public final String ST_TOKEN_REDIRECT_TO_HTTP = "filter.state.tokenRedirectToHttp";
    
    /** State constant: at end of login, forwarding to next filer. */
    public final String ST_CHAIN_NEXT_FILTER = "filter.state.chainNextFilter";
    
    /** State constant: prinpal has been logged in. */
    public final String ST_LOGIN_PASSED = "filter.state.loginSuccessful";
    
    /** State constant: principal has been denied login. */
    public final String ST_LOGIN_FAILED = "filter.state.loginFailed";
    
    /** State constant: principal credentials have expired. */
    public final String ST_CREDS_EXPIRED = "filter.state.credsExpired";
    
    /** State constant: misconfiguration that shouldn't be an error. */
    public final String ST_CONFIG_ERROR = "filter.state.configError";

    /** State constant: Authentication process completed successfully. */
    public final String ST_AUTHENTICATION_PASSED = "filter.state.authenticationPassed";
    
    /** State constant: Authorization process completed successfully. */
    public final String ST_AUTHORIZATION_PASSED = "filter.state.authorizationPassed";
    
    /** State constant: Authentication failed. */
    public final String ST_AUTHENTICATION_FAILED = "filter.state.authenticationFailed";
    
    /** State constant: Authorization failed. */
    public final String ST_AUTHORIZATION_FAILED = "filter.state.authorizationFailed";
    
    /** State constant: Look for authentication credentials in session context. */
    public final String ST_CHECK_SESSION_FOR_AUTH = "filter.state.checkAuthInSession";

    /**
     * Does the current state have a stored value for a particular key.
     * 
     * @param key String identifying stored value.
     * 
     * @return Object associated with key or null if key does not exist.
     */
    public Object getStateValue(String key);

    /**
     * Associates a value with a supplied key in the state context.
     * 
     * @param key String key identifies the value in the context info.
     * @param val Object holding information from the state.
     */
    public void setStateValue(String key, Object val);

    /**
     * Gets the state name.
     * 
     * @return String state name
     */
    public String getStateName();

    /**
     * Perform the functions associated with this state.
     * 
     * @param ctx
     *            AffiniumLoginContext the current login state context object
     * @throws AffiniumLoginStateException
     *             on errors during update
     * @throws ConfigurationException
     *             on errors with the configuration
     * @throws AffiniumRequestException
     *             on errors resolving failure to find the correct request
     */
    public void updateState(AffiniumLoginContext ctx)
            throws AffiniumLoginStateException, ConfigurationException,
            AffiniumRequestException;

}
