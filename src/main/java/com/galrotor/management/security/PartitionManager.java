package com.galrotor.management.security;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.PartitionDao;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.PartitionImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * PartitionManager is used to process partition data.
 */
public class PartitionManager {

    /** The singleton instance. */
	private static final PartitionManager theManager = new PartitionManager();

	private static Logger logger = Logger.getLogger(PartitionManager.class);

	/** The data access object for partition. */
	private final PartitionDao partitionDao;

	/**
	 * Instantiates a new partition manager.
	 */
	protected PartitionManager() {
		partitionDao = DaoFactory.getPartitionDao();
	}

	/**
	 * Gets the single instance of PartitionManager.
	 *
	 * @return the manager
	 */
	public static PartitionManager getManager() {
		return theManager;
	}

	/**
	 * Creates a Partition object, but does not save it to the database.
	 *
	 * @param name Partition Name
	 * @param description Partition Description
	 * @param userID The ID of the user who creates the partition.
	 * @return A newly created partition object.
	 */
	public Partition makePartition(String name, String description, long userID) {
	    PartitionImpl partitionImpl = new PartitionImpl();
		// The name must be non-blank; the description may be null and is stored as an empty
		// string.
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("name parameter must be specified");
		}
		if (description == null) {
			description = "";
		}
		Date now = new Date();
		// -1 marks the partition as not yet stored; addPartition is expected to give it its real
		// ID.
		partitionImpl.setPartitionID(-1L);
		partitionImpl.setName(name);
		partitionImpl.setDescription(description);
		partitionImpl.setCreateBy(new Long(userID));
		partitionImpl.setCreateDate(now);
		partitionImpl.setUpdateBy(new Long(userID));
		partitionImpl.setUpdateDate(now);
		partitionImpl.setSystemDefined(Partition.USER_DEFINED);
		return partitionImpl;
	}

	/**
	 * gets the Partition for a particular Id.
	 *
	 * @param partitionID the partition id
	 * @return the partition
	 * @throws DbAccessException the db access exception
	 */
	public Partition getPartition(long partitionID) throws DbAccessException {
		try {
			return partitionDao.getPartition(partitionID);
		} catch (DbAccessException e) {
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * lists all the partitions.
	 *
	 * @return the all partitions
	 * @throws DbAccessException the db access exception
	 */
	public List getAllPartitions() throws DbAccessException {
		try {
			return partitionDao.getAllPartitions();
		} catch (DbAccessException e) {
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * gets the partitions that a user belongs to.
	 *
	 * @param userID User Id
	 * @param includeByGroups indicates whether to include mapping by group
	 *            associations.
	 * @return the partitions for user
	 * @throws DbAccessException the db access exception
	 */
	public List getPartitionsForUser(long userID, boolean includeByGroups) throws DbAccessException {
		try {
			// includeByGroups is not read: partitions reached through the user's groups, including
			// all parent groups, are always included.
			int[] groupIds = DaoFactory.getGroupDao().listGroupIdsForUserIncludeAllParentGroups(userID);
			return partitionDao.getPartitionsForUserIncludeGroups(userID, groupIds);
		} catch (DbAccessException e) {
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * gets the partitions that a group belongs to.
	 *
	 * @param groupID Group Id
	 * @param includeByUsers indicates whether to include mapping by user
	 *            associations.
	 * @return the partitions for group
	 * @throws DbAccessException the db access exception
	 */
	public List getPartitionsForGroup(long groupID, boolean includeByUsers) throws DbAccessException
	{
		try {
			return partitionDao.getPartitionsForGroup(groupID, includeByUsers);
		} catch (DbAccessException e) {
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
     * Clone a partition into a new partition.
     * <p>
     * The clone will have a new partition ID. An administrative user and an
     * administrative group are created for it, and the policies and roles of
     * the source partition are cloned into it.
     * @param sourcePartitionID the ID of the original partition that will be
     *                          cloned.
     * @param partitionName the identifying name of the new partition. It must
     *                      be unique and must be specified.
     * @param partitionDescription a text to describe the partition.
     * @param adminGroupName the name of the Administrative group that will be
     *                      created for the new partition. If null or blank,
     *                      the partition name followed by "AdminGroup" is used.
     * @param adminUserName the name of the Administrative user that will be
     *                      created in the same process. If null or blank,
     *                      the partition name followed by "AdminUser" is used.
     * @return the partitionID of the new partition.
     * @throws DbAccessException
     * @throws DatamodelException
     */
    public long clonePartition(long sourcePartitionID,
            String partitionName,
            String partitionDescription,
            String adminGroupName,
            String adminUserName)
        throws DbAccessException, DatamodelException
    {
        long partitionID = -1;
        // Arguments are checked before the transaction starts, so invalid input never opens one.
        if (sourcePartitionID <= 0) {
            throw new IllegalArgumentException("sourcePartitionID must be specified!");
        }
        // Unlike the admin names, partitionName is not trimmed here; makePartition later rejects a
        // name of only blanks.
        if (partitionName == null || partitionName.length() == 0) {
            throw new IllegalArgumentException("partitionName must be specified!");
        }
        if (adminGroupName == null || adminGroupName.trim().length() == 0) {
        	adminGroupName = partitionName + "AdminGroup";
        }
        if (adminUserName == null || adminUserName.trim().length() == 0) {
        	adminUserName = partitionName + "AdminUser";
        }
        final DaoManager dManager = DaoFactory.getDaoManager();
        try {
        	//make sure that either all members of cloning succeed (including policy) or none.
            dManager.startTransaction();

            Partition sourcePartition = getPartition(sourcePartitionID);
            if (sourcePartition == null) {
                throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND, new Serializable[] { new Long(sourcePartitionID)});
            }

            UserManager userManager = UserManager.getManager();
            // the initial password of the admin user is the partition name.
            String password = partitionName;
            User adminUser = userManager.makeUser(adminUserName, password);
            adminUser.setSystemDefined(new Integer(User.SYSTEM_DEFINED));
            // The user must be stored first to get an ID; the user then records itself as creator
            // and updater, which editUser saves further down.
            userManager.addUser(adminUser);
            adminUser.setCreateBy(new Long(adminUser.getUserID()));
            adminUser.setUpdateBy(adminUser.getCreateBy());

            // the new admin user is the creator, and the system defined flag
            // is taken over from the source partition.
        	Partition partition = makePartition(partitionName, partitionDescription, adminUser.getUserID());
            partition.setSystemDefined(sourcePartition.getSystemDefined());
        	// addPartition throws DuplicateNameException, a non-checked path not caught below, if
        	// the name is already taken; endTransaction still runs in finally.
        	addPartition(partition);
            // The ID is read back after the insert, so the DAO must have set it on the object.
            partitionID = partition.getPartitionID();

            // Create the administrative group and put the admin user into it.
        	GroupManager groupManager = GroupManager.getManager();
        	String groupDescription = partitionName;
			Group adminGroup = groupManager.makeGroup(adminGroupName, groupDescription, adminUser.getUserID());
			adminGroup.setSystemDefined(Group.SYSTEM_DEFINED);
			adminGroup.setPartitionID(partitionID);
			groupManager.addGroup(adminGroup);
			// The group must be added first so its generated ID exists for the membership row.
			groupManager.addUserToGroup(adminGroup.getGroupID(), adminUser.getUserID(), adminUser.getUserID());
			// The admin user gets the new partition only after it exists, and editUser persists
			// this with the creator fields set earlier.
			adminUser.setPartitionID(partitionID);
			userManager.editUser(adminUser);

            //Clone the policies.
            boolean remapGroupsAndUsers = false;
            PolicyManager policyManager = PolicyManager.getManager();
            List policyList = policyManager.getPoliciesForPartition(sourcePartitionID);
            Iterator policyIterator = policyList.iterator();
            while (policyIterator.hasNext()) {
                Policy policy = (Policy) policyIterator.next();
                policyManager.clonePolicy(policy.getPolicyID(), partition.getPartitionID(), adminUser.getUserID(), remapGroupsAndUsers);
            }

            RoleManager roleManager = RoleManager.getManager();
            // the clone of the first system defined role becomes the role of the admin group.
            long adminRoleID = -1;
            List roleList = roleManager.getRolesByPartition(sourcePartitionID);
            Iterator roleIterator = roleList.iterator();
            while (roleIterator.hasNext()) {
                Role role = (Role) roleIterator.next();
                long id = roleManager.cloneRole(role.getRoleID(), partition.getPartitionID(), adminUser.getUserID(), remapGroupsAndUsers);
                // Only the first system-defined source role, in the order the DAO returns roles,
                // becomes the admin group's role.
                if (adminRoleID == -1 && role.getSystemDefined() > 0) {
                	adminRoleID = id;
                }
            }
			// A source partition without any system-defined role aborts the whole clone, rolling
			// back everything above.
			if (adminRoleID == -1) {
				throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
			}
            List oneRoleList = new ArrayList();
            oneRoleList.add(new Long(adminRoleID));
            roleManager.mapGroupToRoles(adminGroup.getGroupID(), oneRoleList);

            dManager.commitTransaction();
        } catch (DatamodelException dme) {
            logger.debug("error :",dme);
            throw dme;
        } catch (DbAccessException dbe) {
            logger.debug("error :",dbe);
            // The detailed exception is only logged at debug level; callers get the generic DB
            // error.
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        } finally {
            // endTransaction runs on every path; without a prior commit it discards the work.
            dManager.endTransaction();
        }
        return partitionID;
    }

	/**
     * adds a partition to the system.
     *
     * @param newPartition the new partition
     * @throws DbAccessException the db access exception
     */
    public void addPartition(Partition newPartition) throws DbAccessException
	{
		// a partition with the same name must not exist yet.
		long id = -1;
		try {
			// A missing name is expected to show up as a DatamodelException, which leaves id at -1
			// and allows the insert.
			id = getPartitionId(newPartition.getName());
		}
		catch (DatamodelException dme) {
			// value remains -1.
		}
		// Any other returned ID, including 0, counts as an existing partition with that name.
		if (id != -1) {
			throw new DuplicateNameException("A partition with the name \"" + newPartition.getName()+ "\" already exists.");
		}
		partitionDao.addPartition(newPartition);
	}

	/**
	 * edits a partition in the system.
	 *
	 * @param partition the partition
	 * @throws DbAccessException the db access exception
	 */
	public void editPartition(Partition partition) throws DbAccessException
	{
		partitionDao.editPartition(partition);
	}

	/**
	 * deletes a partition in the system.
	 *
	 * @param partitionID the partition id
	 * @throws DbAccessException the db access exception
	 */
	public void deletePartition(long partitionID) throws DbAccessException
	{
		partitionDao.deletePartition(partitionID);
	}

    /**
     * getId of partition based on the partition name.
     *
     * @param partName the part name
     * @return the partition id
     * @throws DbAccessException the db access exception
     * @throws DatamodelException the datamodel exception
     */
    public long getPartitionId(String partName) throws DbAccessException, DatamodelException {
        // The initial 0 is always overwritten; what a missing name yields depends on the DAO.
        long result = 0;
        result = partitionDao.getPartitionId(partName);
        return result;
    }

}
