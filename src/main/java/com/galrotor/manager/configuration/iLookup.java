/*
 * Contract that resolves a provider string to a string value or fails with NamingException.
 */
package com.galrotor.manager.configuration;

public interface iLookup {
	String lookup(String provider) throws NamingException;
}
