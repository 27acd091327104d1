package com.galrotor.manager.security.datamodel;

/**
 * interface that metadata entity needs to implement for permission check.
 * 
 */
public interface SecurityFunctionPermission {

	/**
	 * These are the values returned by getObjectRequired.
	 */
	public static final int OBJECT_IS_NOT_REQUIRED = 0;
	public static final int OBJECT_IS_REQUIRED = 1;
	
	/**
	 * @return Returns the id.
	 */
	public long getId();

	/**
	 * traces the type as partition, global policy or policy
	 */
	public int getContainerType();

	/**
	 * @return Returns the objectRequired.
	 */
	public int getObjectRequired();
	
	/**
	 * The following roles may not be
	 * valid for certain functions.
	 * 
	 * @return Returns the validMemberRoleTypes.
	 */
	public int getValidMemberRoleTypes();	
}
