package com.galrotor.migration.utils;

import com.galrotor.migration.common.MigLogger;

import org.apache.log4j.Logger;

/**
 * Messages of the migration tools. print writes a detail line to the migration log only;
 * printInfo also shows the line to the user on the console.
 */
public class DisplayMessage {

	private static Logger logger = MigLogger.getLogger(DisplayMessage.class);

	/**
	 * Writes a detail message to the migration log.
	 * 
	 * @param msg
	 */
	public static void print(String msg) {
		logger.debug(msg);
	}

	/**
	 * Shows a message to the user on the console and writes it to the migration log.
	 * 
	 * @param msg
	 */
	public static void printInfo(String msg) {
		System.out.println(msg);
		logger.info(msg);
	}
}
