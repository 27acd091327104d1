package com.galrotor.management.security.datamodel;

/**
 * Defines an application external to the security data model.  An application is comprised
 * of one or more processes that interact with the tables of the security data model to
 * authenticate its users and control their access.
 * <p>
 * Each application registered in the system can, using its authentication token, obtain an
 * instance of an UserManager class to perform its authentication and authorization tasks on
 * behalf of a specific user. Therefore the User&lt;-&gt;Application relationship is, from
 * the security subsystem's point of view, a one-to-many relationship.
 */
public interface Application
{
    // Database table/column names
    static final String COL_APP_ID = "app_id";
	/**
	 * Column names of the application table. Each value must match its column in the schema
	 * exactly.
	 */
	static final String COL_APP_TOKEN = "app_token";
	static final String COL_APP_NAME = "app_name";
	static final String COL_APP_DESC = "app_desc";
	/**
	 * The display name has its own column, apart from app_name, so getName and getDisplayName can
	 * differ.
	 */
	static final String COL_DISPLAY_NAME = "display_name";

	/**
	 * Get the unique ID of this Application.
	 *
	 * @return The Application's ID.
	 */
	long getApplicationID();

	/**
	 * Get the name of this Application.
	 *
	 * @return The Application's name.
	 */
	String getName();

	/**
	 * Set the name of this Application.
	 *
	 * @param val The Application's name.
	 */
	void setName(String val);

	/**
	 * Get the description of this Application.
	 *
	 * @return The Application's description.
	 */
	String getDescription();

	/**
	 * Set the description of this Application.
	 *
	 * @param val The Application's description.
	 */
	void setDescription(String val);

	/**
	 * Get the token used to identify this Application to the security manager.
	 *
	 * @return The Application's authentication token.
	 */
	String getToken();

	/**
	 * Set the token used to identify this Application to the security manager.
	 *
	 * @param val The Application's authentication token.
	 */
	void setToken(String val);

	/**
	 * Get the display name of this Application.
	 *
	 * @return The Application's display name.
	 */
	String getDisplayName();

	/**
	 * Set the display name of this Application.
	 *
	 * @param val The Application's display name.
	 */
	void setDisplayName(String val);
}
