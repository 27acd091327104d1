/*
 * Three string constants naming login states for authentication and authorization.
 */
package com.galrotor.afc.security;

public interface LoginModuleConstants {
    String STATE_AUTHEN = "authenticated";
    String STATE_AUTHOR = "authorized";
    String STATE_RBAC_AUTHOR = "rbac.authorized";
}
