/*
 * Splits the five-character SQLSTATE reported by a SQLException into a two-character class and a
 * three-character subclass, then compares the class against the constants here. The
 * constraint-violation check is built on that split. The constants hold class prefixes only, so
 * they must be compared with getClassCode, never with the full state string.
 */
package com.galrotor.management.security.util.jdbc;

import java.sql.SQLException;

/**
 * Utility class that Facilitates the dealing with the SQL State exception fields.
 * 
 */
public class SQLStateHelper {
	
	/** SQLState class codes */
	public static final String CLASS_CODE_UNQUALIFIED_SUCCESSFUL_COMPLETION 			= "00";
	public static final String CLASS_CODE_WARNING 										= "01";
	public static final String CLASS_CODE_NO_DATA 										= "02";
	public static final String CLASS_CODE_DYNAMIC_SQL_ERROR 							= "07";
	public static final String CLASS_CODE_CONNECTION_EXCEPTION 							= "08";
	public static final String CLASS_CODE_TRIGGERED_ACTION_EXCEPTION 					= "09";
	public static final String CLASS_CODE_FEATURE_NOT_SUPPORTED 						= "0A";
	public static final String CLASS_CODE_INVALID_TARGET_TYPE_SPECIFICATION 			= "0D";
	public static final String CLASS_CODE_INVALID_TOKEN 								= "0F";
	public static final String CLASS_CODE_INVALID_RESIGNAL_STATEMENT 					= "0K";
	public static final String CLASS_CODE_CASE_NOT_FOUND_FOR_CASE_STATEMENT 			= "20";
	public static final String CLASS_CODE_CARDINALITY_VIOLATION 						= "21";
	public static final String CLASS_CODE_DATA_EXCEPTION 								= "22";
	public static final String CLASS_CODE_CONSTRAINT_VIOLATION 							= "23";
	public static final String CLASS_CODE_INVALID_CURSOR_STATE 							= "24";
	public static final String CLASS_CODE_INVALID_TRANSACTION_STATE 					= "25";
	public static final String CLASS_CODE_INVALID_SQL_STATEMENT_IDENTIFIER 				= "26";
	public static final String CLASS_CODE_INVALID_AUTHORIZATION_SPECIFICATION 			= "28";
	public static final String CLASS_CODE_INVALID_TRANSACTION_TERMINATION 				= "2D";
	public static final String CLASS_CODE_INVALID_CONNECTION_NAME 						= "2E";
	public static final String CLASS_CODE_INVALID_CURSOR_NAME 							= "34";
	public static final String CLASS_CODE_CURSOR_SENSITIVITY_EXCEPTION 					= "36";
	public static final String CLASS_CODE_EXTERNAL_FUNCTION_EXCEPTION 					= "38";
	public static final String CLASS_CODE_EXTERNAL_FUNCTION_CALL_EXCEPTION 				= "39";
	public static final String CLASS_CODE_INVALID_SAVEPOINT 							= "3B";
	public static final String CLASS_CODE_TRANSACTION_ROLLBACK 							= "40";
	public static final String CLASS_CODE_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION 		= "42";
	public static final String CLASS_CODE_WITH_CHECK_OPTION_VIOLATION 					= "44";
	public static final String CLASS_CODE_JAVA_DDL 										= "46";
	public static final String CLASS_CODE_INVALID_APPLICATION_STATE 					= "51";
	public static final String CLASS_CODE_INVALID_OPERAND_OR_INCONSISTENT_SPECIFICATION	= "53";
	public static final String CLASS_CODE_SQL_OR_PRODUCT_LIMIT_EXCEEDED 				= "54";
	public static final String CLASS_CODE_OBJECT_NOT_IN_PREREQUISITE_STATE 				= "55";
	public static final String CLASS_CODE_MISCELLANEOUS_SQL_OR_PRODUCT_ERROR 			= "56";
	public static final String CLASS_CODE_RESOURCE_NOT_AVAILABLE_OR_OPERATOR_INTERVENTION 	= "57";
	public static final String CLASS_CODE_SYSTEM_ERROR 									= "58";
	
	/**
	 * Returns true if the given SQLException is from a constraint violation
	 * using the SQLState key.
	 * 
	 * @param ex SQLException to check.
	 * @return Returns true if a constraint violation, false otherwise.
	 */
	public static boolean isContraintViolation(SQLException ex) {
		// Example: a state of "23505" splits into class "23" and subclass "505", and "23" equals
		// the constraint-violation constant, so this returns true; "42000" gives class "42" and
		// returns false.
		return SQLStateHelper.CLASS_CODE_CONSTRAINT_VIOLATION.equals( getSQLState( ex ).getClassCode() );
	}
	
	/**
	 * Gets the SQLState object populated from the SQLException.
	 * 
	 * @param ex SQLException to parse.
	 * @return Returns the SQLState object.
	 */
	public static SQLState getSQLState( SQLException ex ) {
		
		// The state must be non-null and at least five characters long, or the substring calls
		// throw instead of returning an SQLState; substring(0, 2) takes characters 0 and 1,
		// substring(2, 5) takes 2 to 4, and anything after the fifth character is ignored.
		String sqlStateString = ex.getSQLState();
		return new SQLState( sqlStateString.substring( 0, 2 ), sqlStateString.substring( 2, 5 ) );
	}
	
	
	/**
	 * Object representing the SQLState breaking out the Class and SubClass
	 * values.
	 */
	public static class SQLState {
		
		/**
		 * Both parts are held exactly as given, with no length or content check; toString joins
		 * them back, so "23" and "505" print as "23505".
		 */
		private String classCode = null;
		private String subClassCode = null;
		
		public SQLState( String classCode, String subClassCode ) {
			this.classCode = classCode;
			this.subClassCode = subClassCode;
		}
		
		/**
		 * @return the classCode
		 */
		public String getClassCode() {
			return classCode;
		}

		/**
		 * @return the subClassCode
		 */
		public String getSubClassCode() {
			return subClassCode;
		}
		
		public String toString() {
			return classCode+subClassCode;
		}
	}
}
