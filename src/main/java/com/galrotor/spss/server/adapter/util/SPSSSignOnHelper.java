package com.galrotor.spss.server.adapter.util;

import com.spss.repository.schema.jaxb.AccessControlEntry;
import com.spss.repository.schema.jaxb.AccessControlList;
import com.spss.repository.schema.jaxb.Folder;
import com.spss.repository.schema.jaxb.IdentificationSpecifier;
import com.spss.repository.schema.jaxb.Identifier;
import com.spss.repository.schema.jaxb.PermissionType;
import com.spss.repository.schema.jaxb.Principal;
import com.spss.repository.schema.jaxb.ResourcePath;
import com.spss.repository.schema.jaxb.ResourceSpecifier;
import com.spss.repository.schema.jaxb.Title;
import com.spss.repository.ws.jaxws.ContentRepository;
import com.spss.repository.ws.jaxws.RepositoryDatabaseException;
import com.spss.repository.ws.jaxws.RepositoryException;
import com.spss.repository.ws.jaxws.ResourceAuthorizationException;
import com.spss.repository.ws.jaxws.ResourceNotFoundException;
import com.spss.security.schema.jaxb.ActionDetail;
import com.spss.security.schema.jaxb.ActionList;
import com.spss.security.schema.jaxb.AssociatedPrincipals;
import com.spss.security.schema.jaxb.ModifiedPrincipal;
import com.spss.security.schema.jaxb.NewPrincipal;
import com.spss.security.schema.jaxb.NewRoleDefinition;
import com.spss.security.schema.jaxb.PrincipalData;
import com.spss.security.schema.jaxb.PrincipalInfo;
import com.spss.security.schema.jaxb.PrincipalType;
import com.spss.security.ws.jaxws.DirectoryManagement;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.spss.client.api.SPSSClientAPIImpl;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.client.util.SPSSClientUtils;
import com.galrotor.spss.server.adapter.data.SignOnData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class.
 */
public class SPSSSignOnHelper {
	/**
	 * Logger Instance
	 */
	private static final Logger LOG = Logger.getLogger(SPSSSignOnHelper.class);

	/**
	 * List of actions kept while assigning role to non admin users.
	 */
	private static final List<String> NON_ADMIN_ACTION_IDS = Arrays.asList(
			"contentRepository/folders", "erExtension/RunReport",
			"contentRepository/showLatest", "consumerUI/ShowAllVersions",
			"scoring/scoreModel", "prms/submitwork");

	/**
	 * Constructor
	 */
	public SPSSSignOnHelper() {
		LOG.info("Initializing SPSSSignOnHelper...");
	}

	/**
	 * Method to get SignOnData object with all neccessary user information.
	 * 
	 * @param affUser AffiniumUser
	 * @return SignOnData Instance
	 * @throws SPSSConfigurationException
	 */
	public SignOnData getSignOnData(AffiniumUser affUser)
			throws SPSSConfigurationException {

		// Checks run in order: SPSS user privilege, then partition configuration, before anything
		// is created on the SPSS server.
		if (!SPSSClientAPIImpl.getInstance().isSpssUser(affUser)) {

			throw new SPSSConfigurationException(
					I18nUtility
							.createMsg(
									"spssPrivilegeException",
									new Object[] {},
									"resourcebundles.com.unica.manager.configuration.SPSS"));
		}

		if (!SPSSServerUtils.isSpssConfigurationCorrect(affUser
				.getUserPartitionName())) {

			throw new SPSSConfigurationException(
					I18nUtility
							.createMsg(
									"spssConfigException",
									new Object[] {},
									"resourcebundles.com.unica.manager.configuration.SPSS"));
		}

		SignOnData sod = new SignOnData();

		// SPSS server code.
		createOrUpdateUser(affUser);

		sod.setAdmin((SPSSClientAPIImpl.getInstance().isSPSSAdmin(affUser)));
		sod.setPartitionId(affUser.getUserPartitionId());
		sod.setPartitionName(affUser.getUserPartitionName());
		sod.setUserId(affUser.getUserId());
		sod.setUserName(SPSSClientUtils.getSpssUserFor(affUser));
		// The password is regenerated from the user rather than read back from SPSS; it must match
		// what creation set or sign-on fails.
		sod.setUserPassword(SPSSServerUtils.generatePassword(affUser));

		return sod;
	}

	/**
	 * Add or modify user in SPSS. Create if not already available.
	 * 
	 * @param affUser AffiniumUser
	 * @throws SPSSConfigurationException
	 */
	private void createOrUpdateUser(AffiniumUser affUser)
			throws SPSSConfigurationException {

		String partitionName = affUser.getUserPartitionName();

		// SPSS must be enabled for the partition
		if (SPSSClientAPIImpl.getInstance().isSPSSEnabledForPartition(partitionName)) {

			// create the partition folder if it is missing
			createOrUpdatePartitionFolder(partitionName);

		} else {

			throw new SPSSConfigurationException(
					I18nUtility
							.createMsg(
									"spssPartionConfigException",
									new Object[] { partitionName },
									"resourcebundles.com.unica.manager.configuration.SPSS"));
		}

		// Check user is already avialable, if not create user first.
		addOrUpdateUser(affUser, partitionName);

	}

	/**
	 * Add or update user.
	 * 
	 * @param affUser AffiniumUser
	 * @param partitionName String
	 * @return PrincipalData
	 * @throws SPSSConfigurationException
	 */
	private PrincipalData addOrUpdateUser(AffiniumUser affUser,
			String partitionName) throws SPSSConfigurationException {
		DirectoryManagement dm = SPSSServerUtils.getDirectoryManagement();

		PrincipalData pd = null;
		boolean isExist = false;
		String userName = SPSSClientUtils.getSpssUserFor(affUser);
		// Check the user is already available in SPSS
		try {
			pd = dm.getPrincipalData(SPSSServerUtils.getNativeUserName(userName));
			if (LOG.isInfoEnabled())
				LOG.info("User found. [" + userName + "], Principal data - ["
						+ pd + "]");
			// A lookup failure is only logged and treated as "user absent", which leads to a
			// create attempt; if the user did exist, that create fails and surfaces as
			// spssUserCreationException.
			isExist = (pd != null) ? true : false;
		} catch (Exception rex) {
			LOG.error(rex, rex);
		}

		// Check if the user have SPSS admin access
		boolean isAdmin = SPSSClientAPIImpl.getInstance().isSPSSAdmin(affUser);

		if (!isExist) {

			if (LOG.isInfoEnabled())
				LOG.info("Creating Principal - [" + userName + "]");
			// User not exists so create it and assign the group
			NewPrincipal np = new NewPrincipal();
			// set user id
			np.setUserID(userName);
			// set user password
			np.setUserPassword(SPSSServerUtils.generatePassword(affUser));
			// set native provider
			np.setProviderID(SPSSServerUtils.PROVIDER_NATIVE_ID);
			np.setType(PrincipalType.USER);

			PrincipalInfo groupPrincipalInfo = getOrCreateGroupPrintcipalId(
					dm, partitionName, isAdmin);
			String groupId = groupPrincipalInfo.getID();

			// A new user starts with exactly one association: the admin or user group of its
			// partition, chosen by isAdmin.
			np.getAssociatedPrincipalID().add(groupId);

			String result = "";
			try {
				result = dm.createPrincipal(np);
			} catch (Exception e) {
				throw new SPSSConfigurationException(I18nUtility.createMsg(
						"spssUserCreationException", new Object[] { userName },
						"resourcebundles.com.unica.manager.configuration.SPSS"), e);
			}
			if (LOG.isInfoEnabled())
				LOG.info("Create Principal result - [" + result + "]");

		} else {
			if (LOG.isInfoEnabled())
				LOG.info("Modifying Principal - [" + userName + "]");

			// modify user
			ModifiedPrincipal mp = new ModifiedPrincipal();

			/*
			 * Get all associated principals for the user. Need to get all
			 * principals and add them back after modifying the assigned group.
			 */
			String pwd = SPSSServerUtils.getPassword(affUser);

			// if password is not correct
			if (!SPSSServerUtils.isSpssAuthCorrect(userName, pwd)) {

				throw new SPSSConfigurationException(
						I18nUtility
								.createMsg(
										"spssPwdConfigException",
										new Object[] { userName },
										"resourcebundles.com.unica.manager.configuration.SPSS"));
			}

			AssociatedPrincipals associatedPrincipals = pd
					.getAssociatedPrincipals();

			// get any spss group name assigned to the user.
			String spssGroupName = getSpssGroupIdAssignedByUnica(pd,
					SPSSClientAPIImpl.getInstance().getEnabledPartitionsForSPSS());

			// A user already in any SPSS-enabled partition's admin or user group is left
			// unchanged, so moving partitions or gaining admin rights does not regroup an existing
			// user here.
			if (spssGroupName == null) {

				// spss group not found so first add it
				// step 1: add all user associations.
				List<PrincipalInfo> pInfo = associatedPrincipals
						.getPrincipalInfo();

				// Every existing association is copied into the modification first because the
				// update replaces the user's association list; adding only the group would drop
				// the user's other groups and roles.
				for (int count = 0; count < pInfo.size(); count++) {
					PrincipalInfo associatedPrincipal = pInfo.get(count);
					mp.getAssociatedPrincipalID().add(
							associatedPrincipal.getID());
				}

				// step 2: add spss group
				// get the appropriate group name
				PrincipalInfo groupPrincipalInfo = getOrCreateGroupPrintcipalId(
						dm, partitionName, isAdmin);
				String groupId = groupPrincipalInfo.getID();
				// add group association.
				mp.getAssociatedPrincipalID().add(groupId);

				// update user password
				mp.setUserPassword(SPSSServerUtils.getPassword(affUser));
				mp.setPrincipalID(pd.getPrincipalInfo().getID());
				String result = "";
				try {
					result = dm.updatePrincipal(mp);
				} catch (Exception e) {
					throw new SPSSConfigurationException(I18nUtility.createMsg(
							"spssUserUpdatingException",
							new Object[] { userName },
							"resourcebundles.com.unica.manager.configuration.SPSS"), e);
				}
				if (LOG.isInfoEnabled())
					LOG.info("Updated Principal result - [" + result + "]");
			}

		}

		// get the user data
		if (pd == null) {
			try {
				pd = dm.getPrincipalData(SPSSServerUtils.getNativeUserName(userName));
			} catch (Exception e) {
				throw new SPSSConfigurationException(I18nUtility.createMsg(
						"spssGetUserDataException", new Object[] { userName },
						"resourcebundles.com.unica.manager.configuration.SPSS"), e);
			}
		}
		return pd;
	}

	/**
	 * Get spss group belonging to any of the SPSS enabled partitions.
	 * 
	 * @param principalData
	 *            @PrincipalData
	 * @param allEnabledPartitions String[]
	 * @return String
	 */
	private String getSpssGroupIdAssignedByUnica(PrincipalData principalData,
			String[] allEnabledPartitions) {

		String spssGroupId = null;

		AssociatedPrincipals associatedPrincipals = principalData
				.getAssociatedPrincipals();
		List<PrincipalInfo> principalInfoList = associatedPrincipals
				.getPrincipalInfo();
		// get all partition spss group name for current user

		for (int count = 0; count < principalInfoList.size(); count++) {
			PrincipalInfo associatedPrincipal = principalInfoList.get(count);
			String id = associatedPrincipal.getID();
			// get id of the associated principal
			for (String partitionName : allEnabledPartitions) {

				// spss admin group name for partition
				String partitionAdminGroupName = SPSSServerUtils
						.getNativeGroupName(SPSSServerUtils.getSPSSGroupName(
								partitionName, true));

				// spss user group name for partition
				String partitionUserGroupName = SPSSServerUtils
						.getNativeGroupName(SPSSServerUtils.getSPSSGroupName(
								partitionName, false));

				// check if associated group exists.
				if (associatedPrincipal.isIsGroup()
						&& id != null
						&& (id.equals(partitionAdminGroupName) || id
								.equals(partitionUserGroupName))) {

					spssGroupId = id;
					break;
				}
			}

			// Exits the outer loop once a match is found; the inner break only leaves the
			// partition loop.
			if (spssGroupId != null) {
				break;
			}
		}

		return spssGroupId;
	}

	/**
	 * Get @folder for partition.
	 * 
	 * @param partitionName
	 *            String - partition name of user
	 * @return @Folder
	 */
	private Folder getPartitionFolder(String partitionName)
			throws SPSSConfigurationException {

		ContentRepository cr = SPSSServerUtils.getContentRepository();

		IdentificationSpecifier partitionFolderSpec = getFolderIdSpec("/"
				+ partitionName);

		Folder partitionFolder = null;

		ResourceSpecifier partitionFolderResourceSpec = null;
		try {
			partitionFolderResourceSpec = cr.getResource(partitionFolderSpec);
			// Returns null when the folder is missing or the repository call throws any of the
			// caught exceptions, which makes the caller try to create it.
			partitionFolder = (Folder) partitionFolderResourceSpec
					.getResource();
		} catch (ResourceNotFoundException rnfe) {
			if (LOG.isDebugEnabled())
				LOG.debug(rnfe);
		} catch (RepositoryException e) {
		} catch (ResourceAuthorizationException e) {
		} catch (RepositoryDatabaseException e) {
			e.printStackTrace();
		}

		return partitionFolder;

	}

	/**
	 * Create a folder in spss server and provide rw permission to
	 * admin/non-admin spss group.
	 * 
	 * @param partitionName
	 *            String
	 * @return Folder
	 * @throws SPSSConfigurationException
	 */
	private Folder createOrUpdatePartitionFolder(String partitionName)
			throws SPSSConfigurationException {

		ContentRepository cr = SPSSServerUtils.getContentRepository();

		// First get the folder.
		Folder partitionFolder = getPartitionFolder(partitionName);

		ResourceSpecifier partitionFolderResourceSpec = null;

		// Attempt to create the folder if it already does not exist.
		if (partitionFolder == null) {
			LOG.debug("Could not find folder with name " + partitionName
					+ " . Attempting to create it.");
			ResourceSpecifier rs = new ResourceSpecifier();
			partitionFolder = new Folder();

			Title partitionNameTitle = new Title();
			partitionNameTitle.setValue(partitionName);
			partitionFolder.setTitle(partitionNameTitle);

			rs.setResource(partitionFolder);
			partitionFolderResourceSpec = rs;
			// get admin group principal info
			PrincipalInfo adminGroupPrinInfo = getOrCreateGroupPrintcipalId(
					SPSSServerUtils.getDirectoryManagement(), partitionName,
					true);

			AccessControlList partitionFolderACL = new AccessControlList();
			LOG.debug("Assigning permissions to ACL for admin and user groups. ");

			// Provide write, read permission to admin level group on
			// corresponding folder
			partitionFolderACL.setPoe("CMOR");
			Principal owner = getLoginPrincipal();
			if (owner != null)
				partitionFolderACL.setOwner(owner);
			// assign read write to admin group
			provideReadWriteAccess(partitionFolderACL, adminGroupPrinInfo);

			PrincipalInfo userGroupPrinInfo = getOrCreateGroupPrintcipalId(
					SPSSServerUtils.getDirectoryManagement(), partitionName,
					false);

			// assign read write to user group
			provideReadWriteAccess(partitionFolderACL, userGroupPrinInfo);

			partitionFolder.setAccessControlList(partitionFolderACL);

			// Create the new folder using the ResourceSpecifier
			try {
				// The parent is the repository root "/", so the folder is created at "/" +
				// partitionName, the same path getPartitionFolder looks up; the re-read afterwards
				// picks up the server-assigned id, and it returns null if the lookup fails.
				cr.createResource(getFolderIdSpec("/"),
						partitionFolderResourceSpec);
				// refresh the folder reference to get the id
				partitionFolder = getPartitionFolder(partitionName);
			} catch (RepositoryException re) {
				throw new SPSSConfigurationException(I18nUtility.createMsg(
						"spssUpdateContentRepoException", new Object[] { "/",
								partitionFolderResourceSpec.getResource()
										.getTitle() },
						"resourcebundles.com.unica.manager.configuration.SPSS"), re);
			} catch (Exception re) {
				throw new SPSSConfigurationException(I18nUtility.createMsg(
						"spssUpdateContentRepoException", new Object[] { "/",
								partitionFolderResourceSpec.getResource()
										.getTitle() },
						"resourcebundles.com.unica.manager.configuration.SPSS"), re);
			}

		}

		LOG.debug("Created folder in SPSS Cr successfully. "
				+ partitionFolder.getTitle());
		return partitionFolder;
	}

	/**
	 * Assign read-write access to principals.
	 * 
	 * @param acl
	 *            @AccessControlList
	 * @param principalInfo
	 *            @PrincipalInfo
	 * @throws SPSSConfigurationException
	 */
	private void provideReadWriteAccess(final AccessControlList acl,
			final PrincipalInfo principalInfo)
			throws SPSSConfigurationException {
		acl.getAccessControlEntry().add(
				createWriteAccessControlEntry(principalInfo));
		acl.getAccessControlEntry().add(
				createReadAccessControlEntry(principalInfo));

	}

	/**
	 * Get @Principal for login user in SPSS.
	 * 
	 * @return @Principal
	 * @throws SPSSConfigurationException
	 */
	private Principal getLoginPrincipal() throws SPSSConfigurationException {

		Principal result = null;

		USMDBAccess access = SPSSClientAPIImpl.getInstance()
				.getSPSSAdminDBAccess();

		DirectoryManagement dm = SPSSServerUtils.getDirectoryManagement();

		String userName = access.getDbLogin();

		PrincipalData pd = null;
		// First check user exists in SPSS repository
		try {
			pd = dm.getPrincipalData(SPSSServerUtils.getNativeUserName(userName));
			if (LOG.isInfoEnabled())
				LOG.info("User found. [" + userName + "], Principal data - ["
						+ pd + "]");
		} catch (Exception rex) {
			LOG.error(rex);
		}

		if (pd != null) {
			// The owner is marked as a non-group principal, unlike the ACL entries, which are
			// always built as groups.
			result = toPrincipal(pd.getPrincipalInfo(), false);
		}

		return result;
	}

	/**
	 * AccessControlEntry instance for granting write access.
	 * 
	 * @param principalInfo
	 *            @PrincipalInfo
	 * @return Returns an AccessControlEntry instance for granting write access.
	 * @uml.property name="writeAccessControlEntry"
	 */
	private AccessControlEntry createWriteAccessControlEntry(
			final PrincipalInfo principalInfo) {
		AccessControlEntry ace = new AccessControlEntry();
		ace.setPermission(PermissionType.WRITE);
		ace.setPrincipal(toPrincipal(principalInfo, true));
		return ace;
	}

	/**
	 * AccessControlEntry instance for granting read access.
	 * 
	 * @param principalInfo
	 *            @PrincipalInfo
	 * @return Returns an AccessControlEntry instance for granting read access.
	 * @uml.property name="readAccessControlEntry"
	 */
	private AccessControlEntry createReadAccessControlEntry(
			final PrincipalInfo principalInfo) {
		AccessControlEntry ace = new AccessControlEntry();
		ace.setPermission(PermissionType.READ);
		ace.setPrincipal(toPrincipal(principalInfo, true));
		return ace;
	}

	/**
	 * Convert a PrincipalInfo instance to a Principal instance.
	 * 
	 * @param principalInfo
	 *            @PrincipalInfo
	 * @return the produced Principal instance
	 */
	private Principal toPrincipal(final PrincipalInfo principalInfo,
			final boolean isGroup) {
		Principal pri = new Principal();
		pri.setID(principalInfo.getID());
		pri.setIsGroup(isGroup);
		pri.setDisplayName(principalInfo.getDisplayName());
		return pri;
	}

	/*
	 * Build an identification specifier for the given repository path.
	 */
	private IdentificationSpecifier getFolderIdSpec(String idValue) {
		IdentificationSpecifier idSpec = new IdentificationSpecifier();
		Identifier id = new ResourcePath();
		id.setValue(idValue);
		idSpec.setIdentifier(id);
		return idSpec;
	}

	/**
	 * Method to get @PrincipalInfo instance.
	 * 
	 * @param dm
	 *            @DirectoryManagement
	 * @param groupName
	 *            String
	 * @param isAdmin
	 *            boolean
	 * @return @PrincipalInfo
	 * @throws SPSSConfigurationException
	 */
	private PrincipalInfo getOrCreateGroupPrintcipalId(
			final DirectoryManagement dm, final String groupName,
			final boolean isAdmin) throws SPSSConfigurationException {
		PrincipalInfo prinInfo = null;
		String resultId = null;
		if (dm != null) {
			try {
				// Group names go through getSPSSGroupName then getNativeGroupName for lookups,
				// while creation passes only getSPSSGroupName as the user id; the two must map to
				// the same principal or every call creates a new group.
				PrincipalData groupPrinData = dm.getPrincipalData(SPSSServerUtils
						.getNativeGroupName(SPSSServerUtils.getSPSSGroupName(
								groupName, isAdmin)));
				prinInfo = groupPrinData.getPrincipalInfo();
				if (prinInfo != null)
					resultId = prinInfo.getID();
			} catch (Exception rex) {
				LOG.error(rex);
			}

			// The group is created only when the lookup found no id; a null groupName skips
			// creation and returns whatever the lookup produced, possibly null, which callers then
			// dereference.
			if (resultId == null && groupName != null) {
				NewPrincipal np = new NewPrincipal();
				np.setUserID(SPSSServerUtils.getSPSSGroupName(groupName,
						isAdmin));
				np.setProviderID(SPSSServerUtils.PROVIDER_NATIVE_ID);
				np.setType(PrincipalType.GROUP);
				// The group is bound to a role of the same partition and admin level, created
				// first when missing, so the group and its role are built together.
				String roleId = getOrCreateRolePrintcipalId(dm, groupName,
						isAdmin);
				np.getAssociatedPrincipalID().add(roleId);
				try {
					resultId = dm.createPrincipal(np);
				} catch (Exception e) {
					throw new SPSSConfigurationException(I18nUtility.createMsg(
							"spssCreateGroupDataException",
							new Object[] { groupName },
							"resourcebundles.com.unica.manager.configuration.SPSS"), e);
				}
				try {
					// createPrincipal returns the new id, which is then used directly as the
					// principal key to read back the group's info.
					prinInfo = dm.getPrincipalData(resultId)
							.getPrincipalInfo();
				} catch (Exception e) {
					throw new SPSSConfigurationException(I18nUtility.createMsg(
							"spssGetGroupDataException",
							new Object[] { resultId },
							"resourcebundles.com.unica.manager.configuration.SPSS"), e);
				}
			}
		}
		return prinInfo;
	}

	/**
	 * Get the id of the SPSS role principal, creating the role if missing.
	 * 
	 * @param dm
	 * @param roleName
	 * @param isAdmin
	 * @return
	 * @throws SPSSConfigurationException
	 */
	private String getOrCreateRolePrintcipalId(final DirectoryManagement dm,
			final String roleName, final boolean isAdmin)
			throws SPSSConfigurationException {
		String resultId = null;
		if (dm != null) {
			try {
				PrincipalData rolePrinData = dm.getPrincipalData(SPSSServerUtils
						.getNativeRoleName(SPSSServerUtils.getSPSSRoleName(
								roleName, isAdmin)));
				PrincipalInfo prinInfo = rolePrinData.getPrincipalInfo();
				resultId = prinInfo.getID();
			} catch (Exception rex) {
				LOG.error(rex);
			}
			try {
				if (resultId == null && roleName != null) {

					ActionList actionList = dm.getActionList(null);
					NewRoleDefinition nrd = new NewRoleDefinition();
					// Non-admin roles get only the actions in NON_ADMIN_ACTION_IDS that the server
					// also lists; admin roles get every listed action. If the action list or its
					// details are null, the returned array is null and this loop throws, which
					// ends as spssGetActionListException.
					for (String actionId : getActionIdArray(actionList,
							!isAdmin)) {
						nrd.getActionID().add(actionId);
					}
					nrd.setName(""
							+ SPSSServerUtils.getSPSSRoleName(roleName, isAdmin));
					dm.createRoleDefinition(nrd);
					PrincipalData rolePrinData = dm.getPrincipalData(SPSSServerUtils
							.getNativeRoleName(SPSSServerUtils.getSPSSRoleName(
									roleName, isAdmin)));
					PrincipalInfo prinInfo = rolePrinData.getPrincipalInfo();
					resultId = prinInfo.getID();

				}
			} catch (Exception re) {
				// Any failure while reading actions, creating the role or re-reading it becomes
				// this one message, and the cause is not attached.
				throw new SPSSConfigurationException(I18nUtility.createMsg(
						"spssGetActionListException", new Object[] {},
						"resourcebundles.com.unica.manager.configuration.SPSS"));
			}
		}

		return resultId;
	}

	/**
	 * Get Array of ids out of ActionList. if removeAdminActions is true then
	 * any action types not present in the
	 * <code>{@link #NON_ADMIN_ACTION_IDS}</code> are skipped and the remaining
	 * are returned.
	 * 
	 * @param actionList
	 *            @ActionList
	 * @param removeAdminActions
	 *            boolean
	 * @return String[]
	 */
	private String[] getActionIdArray(final ActionList actionList,
			final boolean removeAdminActions) {
		String[] actionIdArr = null;
		if (actionList != null) {
			List<ActionDetail> actionDetailArr = actionList.getActionDetail();
			if (actionDetailArr != null) {
				List<String> actionIdList = new ArrayList<String>();
				for (ActionDetail ad : actionDetailArr) {
					if (!removeAdminActions) {
						actionIdList.add(ad.getId());
					} else {
						if (NON_ADMIN_ACTION_IDS.contains(ad.getId())) {
							actionIdList.add(ad.getId());
						} else {
							if (LOG.isInfoEnabled())
								LOG.info("Ignoring the admin permission for assignment ["
										+ ad.getId() + "]");
						}
					}
				}
				actionIdArr = actionIdList.toArray(new String[actionIdList
						.size()]);
			}
		}
		return actionIdArr;
	}

}
