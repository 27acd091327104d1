package com.galrotor.management.security.datamodel;

/**
 * Users, groups and policies each carry the ID of a partition. PartitionImpl accepts only 0 or 1
 * for the system defined flag. Its ID is the base entity ID.
 */
public interface Partition extends AuditedEntity
{
    // Database table/column names
    static final String COL_PARTITION_ID = "partition_id";
	/**
	 * Column names of the partition table. The audit column names are the same as those in Policy
	 * and Role.
	 */
	static final String COL_PARTITION_NAME = "partition_name";
	static final String COL_PARTITION_DESC = "partition_desc";
	static final String COL_CREATE_DATE = "create_date";
	static final String COL_CREATE_BY = "create_by";
	static final String COL_UPDATE_DATE = "update_date";
	static final String COL_UPDATE_BY = "update_by";
	static final String COL_SYSTEM_DEFINED = "system_defined";

	/**
	 * Get the ID of this partition.
	 * 
	 * @return The ID of the partition.
	 */
	long getPartitionID();

	/**
	 * Get the flag that indicates whether  this is a system defined partition. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted. If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @return The value of the system defined flag.
	 */
	int getSystemDefined();

	/**
	 * Set the flag that indicates whether  this is a system defined partition. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted. If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @param val The value of the system defined flag.
	 */
	void setSystemDefined(int val);
	
}
