package com.galrotor.management.security.datamodel;

/**
 * A policy belongs to one partition and has a level, POLICY_LEVEL_GLOBAL or POLICY_LEVEL_LOCAL.
 * Unlike Group and Role, the level and the system defined flag are long, so comparisons with the
 * int constants widen them.
 */
public interface Policy extends AuditedEntity
{
    // Database table/column names
    static final String COL_POLICY_ID = "policy_id";
	/**
	 * partition_id links a policy to its partition. The audit and system_defined column names
	 * match those in Partition and Role.
	 */
	static final String COL_PARTITION_ID = "partition_id";
	static final String COL_POLICY_NAME = "policy_name";
	static final String COL_POLICY_DESC = "policy_desc";
	static final String COL_POLICY_LEVEL = "policy_level";
	static final String COL_CREATE_DATE = "create_date";
	static final String COL_CREATE_BY = "create_by";
	static final String COL_UPDATE_DATE = "update_date";
	static final String COL_UPDATE_BY = "update_by";
	static final String COL_SYSTEM_DEFINED = "system_defined";
	
	// FunctionLevel.  Administration is available in the top level of the tree view/left side bar.
	static final int POLICY_LEVEL_GLOBAL = 0;
	// Function Level.  Administration is available on a detailed page such as a campaign or offer page.
	static final int POLICY_LEVEL_LOCAL = 1;

	/**
	 * Get the unique ID of this Policy.
	 *
	 * @return The Policy's ID.
	 */
	long getPolicyID();

	/**
	 * Set the name of this policy.
	 *
	 * @param val The name of this policy.
	 */
	void setName(String val);

	/**
	 * Set the description of this policy.
	 *
	 * @param val The description of this policy.
	 */
	void setDescription(String val);

	/**
	 * Get the partition ID for this policy.
	 *
	 * @return The partition ID.
	 */
	long getPartitionID();

	/**
	 * Set the partition ID for this policy.
	 *
	 * @param val The partition ID.
	 */
	void setPartitionID(long val);

	/**
	 * Get the policy level for this policy.
	 *
	 * @return The policy level.
	 */
	long getPolicyLevel();

	/**
	 * Set the policy level for this policy.
	 *
	 * @param val The policy level.
	 */
	void setPolicyLevel(long val);

	/**
	 * Get the system defined flag for this policy.
	 *
	 * @return The system defined flag.
	 */
	long getSystemDefined();

	/**
	 * Set the system defined flag for this policy.
	 *
	 * @param val The system defined flag.
	 */
	void setSystemDefined(long val);
	
}
