package com.galrotor.manager.security.utils;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the Windows integrated (NTLM) login: the "jcifs.*" properties given to the NTLM
 * filter (system properties of the same name are the starting values), and a per-request marker
 * telling that the current login came through the login form while Windows integrated login is
 * the login mode.
 */
public final class NtlmHelper {

	private static Logger logger = Logger.getLogger(NtlmHelper.class);

	private static final Properties config = new Properties();

	private static final ThreadLocal<String> formLoginForWIL = new ThreadLocal<String>();

	private static int logLevel = -1;

	static {
		Properties system = System.getProperties();
		for (String name : system.stringPropertyNames()) {
			if (name.startsWith("jcifs.")) {
				config.setProperty(name, system.getProperty(name));
			}
		}
	}

	private NtlmHelper() {
	}

	public static String getConfigProperty(String name) {
		return config.getProperty(name);
	}

	public static void setConfigProperty(String name, String value) {
		if (value == null) {
			config.remove(name);
		} else {
			config.setProperty(name, value);
		}
	}

	public static int getConfigInt(String name, int defaultValue) {
		String value = config.getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean getConfigBoolean(String name, boolean defaultValue) {
		String value = config.getProperty(name);
		return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Log the NTLM settings at debug level, hiding passwords.
	 */
	public static void logProperties() {
		if (!logger.isDebugEnabled()) {
			return;
		}
		for (Enumeration<?> names = config.propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = name.toLowerCase().contains("password") ? "****" : config.getProperty(name);
			logger.debug(name + " = " + value);
		}
	}

	/**
	 * @return the marker of a form login under Windows integrated login for the current request
	 */
	public static String getFormLoginForWIL() {
		return formLoginForWIL.get();
	}

	public static void setFormLoginForWIL(String value) {
		if (value == null) {
			formLoginForWIL.remove();
		} else {
			formLoginForWIL.set(value);
		}
	}
}
