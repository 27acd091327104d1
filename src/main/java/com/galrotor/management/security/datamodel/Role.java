package com.galrotor.management.security.datamodel;

/**
 * A role holds rights and sits in a container given by a container type and a container ID. Type,
 * container type, container ID and the system defined flag are all int, unlike the long fields in
 * Policy.
 */
public interface Role extends AuditedEntity 
{
	/**
	 * Container types: a role in a policy (2), in a partition (1), or outside role-based access
	 * control (0).
	 */
	static final int ROLE_CONTAINER_POLICY = 2;
	static final int ROLE_CONTAINER_PARTITION = 1;
	static final int ROLE_CONTAINER_NONRBAC = 0;
	/**
	 * Role types passed to setType. 0 is a role defined by the user; 1 and 2 mark owner roles for
	 * objects and for folders.
	 */
	static final int ROLE_TYPE_USERDEFINED = 0;
	static final int ROLE_TYPE_OBJECTOWNER = 1;
	static final int ROLE_TYPE_FOLDEROWNER = 2;
	
    // Database table/column names
    static final String COL_ROLE_ID = "role_id";
	/**
	 * Column names of the role table. Each value must match the column text in the schema exactly,
	 * including contaner_type and contaner_id below.
	 */
	static final String COL_ROLE_NAME = "role_name";
	static final String COL_ROLE_DESC = "role_desc";
	static final String COL_ROLE_TYPE = "role_type";
	static final String COL_CONTAINER_TYPE = "contaner_type";
	static final String COL_CONTAINER_ID = "contaner_id";
	static final String COL_CREATE_DATE = "create_date";
	static final String COL_CREATE_BY = "create_by";
	static final String COL_UPDATE_DATE = "update_date";
	static final String COL_UPDATE_BY = "update_by";
	static final String COL_DISPLAY_NAME = "display_name";
	static final String COL_SYSTEM_DEFINED = "system_defined";

	/**
	 * Get the unique ID for this Role.
	 *
	 * @return The Role's ID.
	 */
	long getRoleID();

	/**
	 * Set the name for this Role.
	 *
	 * @param val The role's name.
	 */
	void setName(String val);

	/**
	 * Set the description for this Role.
	 *
	 * @param val The role's description.
	 */
	void setDescription(String val);

	/**
	 * Get the type for this Role.
	 *
	 * @return The type.
	 */
	int getType();

	/**
	 * Set the type for this Role, for example one of the ROLE_TYPE_ constants.
	 *
	 * @param val The type.
	 */
	void setType(int val);

	/**
	 *
	 * Get the Container type of this object.
	 *
	 * @return The container type.
	 */
	int getContainerType();

	/**
	 * Sets the Container type for this object.
	 *
	 * @param val The container type.
	 */
	void setContainerType(int val);

	/**
	 * Get the container id of this object.
	 *
	 * @return The container id.
	 */
	int getContainerId();

	/**
	 * Sets the container ID for this object.
	 *
	 * @param val The container id.
	 */
	void setContainerId( int val);

	/**
     * Get the flag that indicates whether  this is a system defined role. If this flag has a
     * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
     * and should not be changed or deleted.  If this flag has a value of 0 (USER_DEFINED), this
     * entity was created in the current installation and can be changed or deleted by the
     * using administator.
     *
     * @return The value of the system defined flag.
	 */
	int getSystemDefined();

	/**
	    * Set the flag that indicates whether  this is a system defined role. If this flag has a
	    * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	    * and should not be changed or deleted.  If this flag has a value of 0 (USER_DEFINED), this
	    * entity was created in the current installation and can be changed or deleted by the
	    * using administator.
	    *
	    * @param val The value of the system defined flag.
	    */
	void setSystemDefined(int val);
	
	
	
}
