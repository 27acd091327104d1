/*
 * Captures a snapshot of a JDBC DatabaseMetaData at construction: version numbers, product and
 * driver details, batch-update support and the names of the tables the driver reports. Nothing is
 * read from the driver afterwards, so the values reflect the connection at the time the object was
 * built. Failures reading the version numbers are ignored, while failures in the remaining calls
 * end construction with a DatabaseMigrationException.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.exception.DatabaseMigrationException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseMeta {

	private int databaseMajorVersion = 0;
	private int databaseMinorVersion = 0;

	private String databaseProductName = null;
	private String databaseProductVersion = null;

	private String driverName = null;
	private String driverVersion = null;

	// AbstractMethodErrors exceptions seen when the JDBC Driver's major and minor version cannot be retrieved
	private int jdbcMajorVersion = 0;
	private int jdbcMinorVersion = 0;

	private boolean supportsBatchUpdates = false;

	private java.util.LinkedHashSet tableNames = new java.util.LinkedHashSet();

	public DatabaseMeta(DatabaseMetaData databaseMetaData) throws DatabaseMigrationException {

		// One try covers all four version calls, so the first that fails leaves itself and every
		// later one at 0; if getJDBCMajorVersion fails, the database versions already read are
		// kept.
		try {
			this.databaseMajorVersion = databaseMetaData.getDatabaseMajorVersion();
			this.databaseMinorVersion = databaseMetaData.getDatabaseMinorVersion();

			this.jdbcMajorVersion = databaseMetaData.getJDBCMajorVersion();
			this.jdbcMinorVersion = databaseMetaData.getJDBCMinorVersion();
		}
		catch (SQLException sqlException) {
			// driver does not support this function
		}
		catch (AbstractMethodError abstractMethodError) {
			// driver does not support this function
		}

		// Unlike the block above, a failure here aborts construction, wrapping the SQLException or
		// AbstractMethodError with its message.
		try {
			this.databaseProductName = databaseMetaData.getDatabaseProductName();
			this.databaseProductVersion = databaseMetaData.getDatabaseProductVersion();

			this.driverName = databaseMetaData.getDriverName();
			this.driverVersion = databaseMetaData.getDriverVersion();

			this.supportsBatchUpdates = databaseMetaData.supportsBatchUpdates();

			// The null arguments place no restriction on catalog, schema or table type.
			ResultSet result = databaseMetaData.getTables(null, null, null, null);
			while (result.next()) {
				// Names are upper-cased and kept in a LinkedHashSet, so the same name from two
				// schemas appears once and first-seen order is kept.
				tableNames.add(result.getString("TABLE_NAME").toUpperCase());
			}
		} catch (SQLException e) {
			throw new DatabaseMigrationException(e.getMessage(), e);
		} catch (AbstractMethodError e) {
			throw new DatabaseMigrationException(e.getMessage(), e);
		}
	}

	public String getDriverName() {
		return driverName;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public int getJdbcMajorVersion() {
		return jdbcMajorVersion;
	}
	public int getJdbcMinorVersion() {
		return jdbcMinorVersion;
	}
	public int getDatabaseMajorVersion() {
		return databaseMajorVersion;
	}
	public int getDatabaseMinorVersion() {
		return databaseMinorVersion;
	}
	public String getDatabaseProductName() {
		return databaseProductName;
	}
	public String getDatabaseProductVersion() {
		return databaseProductVersion;
	}

	public java.util.Set getTableNames() {
		// Returns a copy so callers can alter the set without changing this snapshot.
		return (java.util.Set) this.tableNames.clone();
	}
	public boolean hasTable(String tableName) {
		// The argument is upper-cased to match the stored names, so "orders" and "ORDERS" both
		// match.
		return this.tableNames.contains(tableName.toUpperCase());
	}

	public String toString() {

		StringBuffer s = new StringBuffer();

		s.append("    Database Meta:\n");

		s.append("        Database Major Version: " + this.databaseMajorVersion + "\n");
		s.append("        Database Minor Version: " + this.databaseMinorVersion + "\n");
		s.append("        Database Product Name: " + this.databaseProductName + "\n");
		s.append("        Database Product Version: " + this.databaseProductVersion + "\n");

		s.append("        Driver Name: " + this.driverName + "\n");
		s.append("        Driver Version: " + this.driverVersion + "\n");

		s.append("        JDBC Major Version: " + this.jdbcMajorVersion + "\n");
		s.append("        JDBC Minor Version: " + this.jdbcMinorVersion + "\n");

		s.append("        Supports Batch Updates: " + this.supportsBatchUpdates + "\n");

		return s.toString();
	}

}
