/*
 * Holds the shared string and character constants for the migration tools, among them the system
 * property keys that name the reader, migrator, writer and data classes, and placeholder tokens
 * wrapped in percent signs.
 */
package com.galrotor.migration.utils;

public interface MigConstants {
	public static final String PARTITION_NAME = "PARTITION_NAME";
	public static final String READER = "READER";
	public static final String MIGRATOR = "MIGRATOR";
	public static final String WRITER = "WRITER";
	public static final String MIGDATA = "MIGDATA";
	public static final String DATASOURCENAME = "%DATASOURCENAME%";
	public static final String PARTITION_NAME_PERCENT = "%PARTITION_NAME%";
	public static final String MASTER_MAP_FILE_NAME = "MASTER_MAP_FILE_NAME";
	public static final String YES = "YES";
	public static final String EQUAL_TO = "=";
	public static final String SEMI_COLON = ";";	
	public static final String DOT = ".";
	public static final String DBCONFIG = "dbconfig.";
	public static final char CHAR_COMMA = ',';
	public static final char CHAR_EQUAL = '=';
	public static final char CHAR_OPEN_SQUARE_BRAC = '[';
	public static final char CHAR_CLOSE_SQUARE_BRAC = ']';
	public static final String TYPE = "type";
	public static final String UNKNOWN = "Unknown";
}
