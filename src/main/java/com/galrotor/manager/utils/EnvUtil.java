package com.galrotor.manager.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the environment variables of the process.
 */
public final class EnvUtil {

	private EnvUtil() {
	}

	/**
	 * @return the value of the environment variable, or null when it is not set
	 */
	public static String getEnvVar(String name) {
		return System.getenv(name);
	}

	/**
	 * @return a copy of all environment variables of the process
	 */
	public static Map<String, String> getEnvVars() {
		return new HashMap<String, String>(System.getenv());
	}
}
