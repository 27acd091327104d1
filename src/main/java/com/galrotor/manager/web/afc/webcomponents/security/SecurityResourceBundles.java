package com.galrotor.manager.web.afc.webcomponents.security;

/**
 * Defines the resource bundles to be used with Security management.
 */

public class SecurityResourceBundles {
	 public static final String SECURITY_PAGES =
        "resourcebundles/com/galrotor/manager/security/securitymsgs";            
}
