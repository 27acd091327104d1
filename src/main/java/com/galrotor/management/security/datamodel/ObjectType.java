package com.galrotor.management.security.datamodel;

/**
 * Defines types of objects that can be owned by roles in the security
 * model. Examples of object types include offers, campaigns, lead streams.
 * There exist also nonobject-oriented types, which represent dead-end levels in
 * the tree view hierarchy. The access of an object instance is administered by the security
 * manager subsystem and the application does not maintain its object instances in a tree.
 */
public interface ObjectType extends DisplayableEntity
{
    /**
     * Get the unique ID of this object type.
     * @return The ID of this object type.
     */
    long getObjectTypeID();

    /**
     * Get the ID of the application with which this object type is associated.
     *
     * @return the associated application ID.
     */
    long getApplicationID();

    /**
     * Set the ID of the application with which this object type is associated.
     *
     * @param applicationID the associated application ID.
     */
	void setApplicationID(long applicationID);

	/**
	 * Set the name of this objecct type.
	 *
	 * @param val The name of the object type.
	 */
	void setName(String val);

	/**
	 * Set the description of this objecct type.
	 *
	 * @param val The description of the object type.
	 */
	void setDescription(String val);

    /**
     * Get the ID of the parent object type for this object type.
     *
     * @return The ID of the parent object type.
     */
    Long getParentObjectTypeID();

	/**
	 * Sets the parent object type ID for this object type.
	 *
	 * @param val The ID of the parent object type.
	 */
	void setParentObjectTypeID(Long val);
}
