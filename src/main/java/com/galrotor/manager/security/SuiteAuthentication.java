/*
 * Declares an interface with no methods or constants.
 */
package com.galrotor.manager.security;

public interface SuiteAuthentication {
	
}
