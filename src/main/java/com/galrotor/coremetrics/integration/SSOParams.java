/*
 * Names the request parameters of a CM sign-on, the fixed value sent as authsrc, and the prefix
 * that marks extra request parameters, which SSOHelper collects under their names without it.
 */
package com.galrotor.coremetrics.integration;

public interface SSOParams
{
    // additional non-SSO parameter prefix
    public static final String CM_PROXY_POST_PARAM_PREFIX = "cmpost_";

    // parameter names
    public static final String CLIENT_ID_PARAM_NAME = "clientId";
    public static final String TIMESTAMP_PARAM_NAME = "timestamp";
    public static final String USERNAME_PARAM_NAME = "username";
    public static final String SSO_TOKEN_PARAM_NAME = "token";
    public static final String AUTH_SRC_PARAM_NAME = "authsrc";
    public static final String USER_LOCALE_PARAM_NAME = "locale";

    public static final String AUTH_SRC_PARAM_VAL= "unica";
}
