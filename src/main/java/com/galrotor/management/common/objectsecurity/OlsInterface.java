package com.galrotor.management.common.objectsecurity;

import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.common.objectsecurity.objectmodel.DataObject;
import com.galrotor.management.common.objectsecurity.objectmodel.Namespace;

/**
 * Provides the common interface for all callers to the ObjectLevelSecurity types object functionality. 
 * 
 *
 */
public interface OlsInterface {

	/**
	 * Add a new namespace to the system from the input namespace object.
	 * 
	 * @param namespace Namespace object with all properties set...
	 */
	public abstract void addNamespace(final Namespace namespace);

	/**
	 * Update an existing namespace
	 * @param namespace
	 */
	public abstract void updateNamespace(final Namespace namespace);

	/**
	 * Remove an existing namespace from the system that has a key matching the input namespace id
	 * @param namespaceId
	 */
	public abstract void removeNamespace(final String namespaceId);
	
	/**
	 * Get the details of a namespace from the system by its key
	 * @param namespaceId
	 * @return
	 */
	public abstract Namespace getNamespace(final String namespaceId);

	/**
	 * Add an array of dataobjects to the namespace
	 * @param namespace
	 * @param dataObjects
	 */
	public abstract void addDataObjects(final Namespace namespace, final DataObject[] dataObjects);

	/**
	 * Remove the supplied dataobjects from the namespace
	 * @param namespace
	 * @param dataObjectId
	 */
	public abstract void removeDataObject(final Namespace namespace, final DataObject[] dataObjectId);
	
	/**
	 * Adds each given assignment to the namespace.
	 */
	public abstract void addAssignments(final Namespace namespace, final Assignment[] assignments);

	/**
	 * Removes each given assignment from the namespace.
	 */
	public abstract void removeAssignments(final Namespace namespace, final Assignment[] assignments);

	/**
	 * Returns the data objects that are children of the given data objects within the namespace.
	 */
	public DataObject[] getChildDataObjects(final Namespace namespace, final DataObject[] dataObjects);

	/**
	 * Return all assignments for a dataObject in the namespace specified.
	 * @param namespace
	 * @param dataObjectId
	 * @return
	 * 
	 */
	public abstract Assignment[] getAssignmentsForDataObject(final Namespace namespace, final DataObject dataObjectId);
	
	/**
	 * Get all assignment by principal ID
	 * @param namespace
	 * @param principalId
	 * @return
	 */
	public abstract Assignment[] getAssignmentsForUser(final Namespace namespace, final Long principalId);

	/**
	 * Get all assignment by userGroup ID
	 * @param namespace
	 * @param userGroupId
	 * @return
	 */
	public abstract Assignment[] getAssignmentsForUserGroup(final Namespace namespace, final Long userGroupId);

	/**
	 * Check the input assignments and return any that the current user has access to
	 * @param namespace
	 * 			Namespace to check
	 * @param assignments
	 * 			Assignments to check allocations for
	 * @return
	 * 			Assignments the current user has access to
	 */
	public Assignment[] checkAssignments(final Namespace namespace, final Assignment[] assignments);
}
