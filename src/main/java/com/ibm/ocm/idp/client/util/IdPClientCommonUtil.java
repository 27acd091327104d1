package com.ibm.ocm.idp.client.util;

import com.ibm.ocm.idp.client.exception.IdPClientException;

import java.text.MessageFormat;

/**
 * Checks of the identity-provider client.
 */
public final class IdPClientCommonUtil {

	private IdPClientCommonUtil() {
	}

	/**
	 * @return true when the string is neither null nor empty after trimming
	 */
	public static boolean isValidString(final String value) {
		return null != value && value.trim().length() > 0;
	}

	/**
	 * @param value		the value to check
	 * @param message	the error message, a MessageFormat pattern for the arguments
	 * @param args		the arguments of the message
	 * @throws IdPClientException when the value is null or empty
	 */
	public static void assertString(final String value, final String message, final Object... args)
			throws IdPClientException {
		if (!isValidString(value)) {
			throw new IdPClientException(args == null || args.length == 0 ? message : MessageFormat.format(message, args));
		}
	}
}
