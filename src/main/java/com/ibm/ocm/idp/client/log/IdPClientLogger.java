/*
 * Writes log output only when the enable property parses as true, and the flag is read once when
 * the class loads. Plain objects print as a timestamped line on standard output.
 */
package com.ibm.ocm.idp.client.log;

import com.ibm.ocm.idp.client.config.IdPClientConfigManager;

import java.util.Date;

public class IdPClientLogger {

	private static boolean loggerEnable = false;

	static {
		try {
			loggerEnable = Boolean.parseBoolean(IdPClientConfigManager
					.getProperty("com.ibm.ocm.idp.client.log.enable", null, "true"));
		} catch (Exception e) {
			System.out.println("IdPClientLogger: Logger is enabled.");
		}
	}

	public static void log(Object object) {
		if (loggerEnable) {
			// Exceptions print their full stack trace on standard error instead of the timestamped
			// line.
			if (object instanceof Exception) {
				Exception exception = (Exception) object;
				exception.printStackTrace();
			} else {
				System.out.println("IdPClientLogger [" + new Date() + "] " + object);
			}
		}
	}

}
