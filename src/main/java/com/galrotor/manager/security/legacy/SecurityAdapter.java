package com.galrotor.manager.security.legacy;

import com.galrotor.manager.security.datamodel.Role;

import org.apache.log4j.Logger;

/**
 * Adapts the new-style security streams data into the old-style data streams.
 * Used for backward compatibility.
 */

public class SecurityAdapter {

    /** Logger for logging stuff in logfile */
    private static Logger logger = Logger.getLogger(SecurityAdapter.class.getName());

    /**
     * Converts the new user to an old user.
     *
     * @param newUser The new user object
     * @param partitionID The user's partition ID which is available outside of this method
     * @return An old user object, using the new user object and partitionID.  Will return null if out values are null.
     */
    public static com.galrotor.management.security.datamodel.User convertToOldUser(com.galrotor.manager.security.datamodel.User newUser, long partitionID)
    {
		// A null user gives a null result instead of an exception.
		if (newUser == null)
			return null;

        com.galrotor.management.security.datamodel.impl.UserImpl oldUser = new com.galrotor.management.security.datamodel.impl.UserImpl();
        oldUser.setUserLogin(newUser.getName());
        oldUser.setFirstName(newUser.getFirstName());
        oldUser.setLastName(newUser.getLastName());
        oldUser.setPassword(newUser.getPassword());
        oldUser.setStatus(newUser.getStatus());
        oldUser.setTitle(newUser.getTitle());
        oldUser.setDepartment(newUser.getDepartment());
        oldUser.setOrganization(newUser.getOrganization());
        oldUser.setCountry(newUser.getCountry());
        oldUser.setEmail(newUser.getEmail());
        oldUser.setPasswordExpirationDate(newUser.getPasswordExpirationDate());
        oldUser.setPasswordExpirationPolicy(newUser.getPasswordExpirationPolicy());
        oldUser.setAltLogin(newUser.getAltLogin());
        oldUser.setFailedTries(newUser.getFailedTries());
        oldUser.setAddress1(newUser.getAddress1());
        oldUser.setAddress2(newUser.getAddress2());
        oldUser.setPhone1(newUser.getPhone1());
        oldUser.setPhone2(newUser.getPhone2());
        oldUser.setPhone3(newUser.getPhone3());
        // The partition is not taken from the new user; the caller supplies it.
        oldUser.setPartitionID(partitionID);
        oldUser.setPasswordReset(newUser.getPasswordReset());
        oldUser.setSystemDefined(newUser.getSystemDefined());
        oldUser.setCreateDate(newUser.getCreateDate());
        oldUser.setCreateBy(newUser.getCreateBy());
        oldUser.setUpdateDate(newUser.getUpdateDate());
        // Fields the new model does not carry are filled with fixed values: updater 0, and empty
        // display name and description.
        oldUser.setUpdateBy(0L);
        oldUser.setDisplayName("");
        oldUser.setDescription("");
        oldUser.setID(newUser.getId());

        return oldUser;
    }

    /**
     * Converts the new role to an old group.
     *
     * @param newRole The new role object representing either a group or partition
     * @param partitionID The user's partition ID which is available outside of this method
     * @return An old group object, using the new role object and partitionID.  Will return null if out values are null or if newRole is not the correct type.
     */
    public static com.galrotor.management.security.datamodel.Group convertToOldGroup(Role newRole, long partitionID)
    {
        // 103 is the group role type
        if (newRole == null || newRole.getType() != Role.ROLETYPE_GROUP)
            return null;

        // Only roles of type 103 get this far, so every result is a group.
        com.galrotor.management.security.datamodel.impl.GroupImpl oldGroup = new com.galrotor.management.security.datamodel.impl.GroupImpl();
        oldGroup.setGroupID(newRole.getId());
        oldGroup.setName(newRole.getName());
        oldGroup.setDisplayName(newRole.getDisplayName());
        oldGroup.setDescription(newRole.getDescription());
        // The role state is copied straight into the deactivated flag with no conversion.
        oldGroup.setDeactivated(newRole.getState());
        oldGroup.setPartitionID(partitionID);
        oldGroup.setSystemDefined(newRole.getSystemDefined());
        // Parent group is always 0, so converted groups never carry a hierarchy.
        oldGroup.setParentGroupId(0);
        oldGroup.setCreateDate(newRole.getCreateDate());
        oldGroup.setCreateBy(newRole.getCreateBy());
        oldGroup.setUpdateDate(newRole.getUpdateDate());
        oldGroup.setUpdateBy(0L);

        return oldGroup;
    }

    /**
     * Converts the new role to an old partition.
     *
     * @param newRole The new role object representing either a group or partition
     * @return An old partition object, using the new role object.  Will return null if out values are null or if newRole is not the correct type.
     */
    public static com.galrotor.management.security.datamodel.Partition convertToOldPartition(Role newRole)
    {
        // 100 is the partition role type
        if (newRole == null || newRole.getType() != Role.ROLETYPE_PARTITION)
            return null;

        // Only roles of type 100 get this far; the role id becomes the partition id.
        com.galrotor.management.security.datamodel.impl.PartitionImpl oldPartition = new com.galrotor.management.security.datamodel.impl.PartitionImpl();
        oldPartition.setPartitionID(newRole.getId());
        oldPartition.setName(newRole.getName());
        // Partition does not have a display name (displayname)
        oldPartition.setDescription(newRole.getDescription());
        oldPartition.setSystemDefined(newRole.getSystemDefined());
        oldPartition.setCreateDate(newRole.getCreateDate());
        oldPartition.setCreateBy(newRole.getCreateBy());
        oldPartition.setUpdateDate(newRole.getUpdateDate());
        // The updater is always 0, whatever the role records.
        oldPartition.setUpdateBy(0L);

        return oldPartition;
    }

}
