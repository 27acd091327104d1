/*
 * Looks up users for a dashboard's user and admin assignment lists and returns them as
 * UserSearchDTO lists. DAO results of UserImpl are copied into DTOs flagged as mapped (already
 * assigned) or unmapped, then passed through a HashSet before being copied into the returned list.
 * The "All" searches merge the assigned and unassigned results. The Spring context is kept in a
 * static field, so getInstance works only after Spring has called setApplicationContext. The
 * group-based search gets the dashboard's mapped roles from the dashboard manager bean, then loads
 * each role's users through userDao.
 */
package com.galrotor.platform.dashboard.manager;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.dao.UserSearchDAO;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.dto.UserSearchDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class UserSearchManagerImpl implements UserSearchManager, ApplicationContextAware{
	
	/**
	 * Static and shared by every instance; while it is still null, getInstance throws a
	 * NullPointerException.
	 */
	private static ApplicationContext appContext;
	private static final Logger logger = Logger.getLogger(UserSearchManagerImpl.class);
	
	private UserSearchDAO userSearchDAO;
	
	private RoleDao roleDAO;
	
	private UserDao userDao;
	
	/**
	 * Returns the bean named "userSearchManager" from the context, not necessarily the object this
	 * is called on.
	 */
	public static UserSearchManager getInstance() {
		return (UserSearchManager) appContext.getBean("userSearchManager");
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Writes the shared static field, so the context passed most recently to any instance is
		// the one getInstance uses.
		UserSearchManagerImpl.appContext = applicationContext;
	}
	
	/**
	 * @return the roleDAO
	 */
	public RoleDao getRoleDAO() {
		return roleDAO;
	}

	/**
	 * @param roleDAO the roleDAO to set
	 */
	public void setRoleDAO(RoleDao roleDAO) {
		this.roleDAO = roleDAO;
	}	

	/**
	 * @return the userSearchDAO
	 */
	public UserSearchDAO getUserSearchDAO() {
		return userSearchDAO;
	}


	/**
	 * @param userSearchDAO the userSearchDAO to set
	 */
	public void setUserSearchDAO(UserSearchDAO userSearchDAO) {
		this.userSearchDAO = userSearchDAO;
	}
	
	public UserDao getUserDao() {
		return userDao;
	}


	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	/**
	 * It searches user who is not assigned to this dashboard.
	 * @param searchTxt
	 * @param dashboardId
	 * @param partitionId
	 */
	@Override
	public List<UserSearchDTO> searchUsersToAssign(String searchTxt, long dashboardId, long partitionId) {
		// Results are flagged unmapped, and because they pass through a HashSet the returned order
		// does not follow the DAO's order.
		List<UserImpl> list = userSearchDAO.searchUsersToAssign(searchTxt, dashboardId, partitionId);
		Set<UserSearchDTO> set = convertUserToUserSearchDTO(list, false);
		List<UserSearchDTO> retlist = new ArrayList<UserSearchDTO>();
		retlist.addAll(set);
		return retlist;
	}
	
	
	/** 
	 * It searches user who is assigned to this dashboard.
	 * @param searchTxt
	 * @param dashboardId
	 * @param partitionId
	 * @return List<UserSearchDTO>
	 */
	@Override
	public List<UserSearchDTO> searchUsersToUnAssign(String searchTxt, long dashboardId, long partitionId) {
		List<UserImpl> list = userSearchDAO.searchUsersToUnAssign(searchTxt, dashboardId, partitionId);
		// Flagged mapped (true), since these users are already assigned to the dashboard.
		Set<UserSearchDTO> set = convertUserToUserSearchDTO(list, true);
		List<UserSearchDTO> retlist = new ArrayList<UserSearchDTO>();
		retlist.addAll(set);
		return retlist;
	}


	@Override
	public List<UserSearchDTO> searchUsersAll(String searchTxt, long dashboardId, long partitionId) {
		// The unassign search runs first. If a DTO from the assign search is equal to one already
		// in the set, HashSet.add keeps the existing mapped copy. Whether a user found by both
		// searches appears once depends on UserSearchDTO's equals and hashCode.
		List<UserSearchDTO> searchUsersToUnAssign = searchUsersToUnAssign(searchTxt, dashboardId, partitionId);
		List<UserSearchDTO> searchUsersToAssign = searchUsersToAssign(searchTxt, dashboardId, partitionId);
		Set<UserSearchDTO> set = new HashSet<UserSearchDTO>();
		if (searchUsersToUnAssign != null) {
			set.addAll(searchUsersToUnAssign);
		}
		if (searchUsersToAssign != null) {
			set.addAll(searchUsersToAssign);
		}
		List<UserSearchDTO> list = new ArrayList<UserSearchDTO>();
		list.addAll(set);
		return list;	
	}
	
	
	@Override
	public List<UserSearchDTO> searchAdminUsersToAssign(String searchTxt, long dashboardId, long partitionId) {
		List<UserImpl> list = userSearchDAO.searchAdminUsersToAssign(searchTxt, dashboardId, partitionId);
		Set<UserSearchDTO> set = convertUserToUserSearchDTO(list, false);
		List<UserSearchDTO> retlist = new ArrayList<UserSearchDTO>();
		retlist.addAll(set);
		return retlist;	
	}


	@Override
	public List<UserSearchDTO> searchAdminUsersToUnAssign(String searchTxt, long dashboardId, long partitionId) {
		List<UserImpl> list = userSearchDAO.searchAdminUsersToUnAssign(searchTxt, dashboardId, partitionId);
		Set<UserSearchDTO> set = convertUserToUserSearchDTO(list, true);
		List<UserSearchDTO> retlist = new ArrayList<UserSearchDTO>();
		retlist.addAll(set);
		return retlist;	
	}	
	
	@Override
	public List<UserSearchDTO> searchAdminUsersAll(String searchTxt, long dashboardId, long partitionId) {
		// Same merge as searchUsersAll but over the admin searches; on equal DTOs the mapped copy
		// from the unassign search is kept.
		List<UserSearchDTO> searchUsersToUnAssign = searchAdminUsersToUnAssign(searchTxt, dashboardId, partitionId);
		List<UserSearchDTO> searchUsersToAssign = searchAdminUsersToAssign(searchTxt, dashboardId, partitionId);
		Set<UserSearchDTO> set = new HashSet<UserSearchDTO>();
		if (searchUsersToUnAssign != null) {
			set.addAll(searchUsersToUnAssign);
		}
		if (searchUsersToAssign != null) {
			set.addAll(searchUsersToAssign);
		}
		List<UserSearchDTO> list = new ArrayList<UserSearchDTO>();
		list.addAll(set);
		return list;	
	}	
	
	/**
	 * A null or empty list yields an empty set, never null. Every DTO gets the same isMapped flag.
	 */
	private Set<UserSearchDTO> convertUserToUserSearchDTO(List<UserImpl> list, boolean isMapped) {
		Set<UserSearchDTO> listDTO = new HashSet<UserSearchDTO>();
		if (list != null && list.size() > 0) {
			Iterator<UserImpl> iterator = list.iterator();
			while(iterator.hasNext()) {
				UserImpl user = iterator.next();
				UserSearchDTO dto = new UserSearchDTO();
				copyProperties(user, dto);
				dto.setMapped(isMapped);
				listDTO.add(dto);
			}
		}		
		return listDTO;
	}
	
	/**
	 * Each element is cast to UserImpl, so any other User implementation in the list throws a
	 * ClassCastException. All DTOs from this overload are flagged mapped.
	 */
	private Set<UserSearchDTO> convertUserToUserSearchDTO(List<User> list) {
		Set<UserSearchDTO> listDTO = new HashSet<UserSearchDTO>();
		if (list != null && list.size() > 0) {
			Iterator<User> iterator = list.iterator();
			while(iterator.hasNext()) {
				UserImpl user = (UserImpl) iterator.next();
				UserSearchDTO dto = new UserSearchDTO();
				copyProperties(user, dto);
				dto.setMapped(true);
				listDTO.add(dto);
			}
		}		
		return listDTO;
	}	
	
	
	/**
	 * Only id, first name, last name, name and partition id are copied; every other DTO field
	 * keeps its default.
	 */
	private void copyProperties(User user, UserSearchDTO dto) {
		dto.setId(user.getId());
		dto.setFirstName(user.getFirstName());
		dto.setLastName(user.getLastName());
		dto.setName(user.getName());
		dto.setPartitionId(user.getPartitionId());
	}

	/**
	 * @see com.galrotor.platform.dashboard.manager.UserSearchManager#findAllDashboardAdminRoleUsers(java.util.List)
	 */
	@Override
	public List<UserSearchDTO> findAllDashboardAdminRoleUsers(List<UserSearchDTO> myTargetList) {
		List<UserSearchDTO> newList = new ArrayList<UserSearchDTO>();
		// The security manager is fetched once and reused for each permission check in the loop.
		SuiteSecurityManager securityManager = BaseSecurityManager.getInstance();
		Iterator<UserSearchDTO> iterator = myTargetList.iterator();
		while(iterator.hasNext()) {
			UserSearchDTO userSearchDTO = iterator.next();
			long userId = userSearchDTO.getId();
			try {
				// A user is kept only with the global dashboard-administration permission. If the
				// check fails for one user, the error is logged, that user is left out and the
				// loop goes on.
				boolean hasGlobalPermission = securityManager.hasGlobalPermission(userId, DataSourcePopulator.ADMINISTER_DASHBOARDS_PERMISSION_ID);
				if (hasGlobalPermission) {
					newList.add(userSearchDTO);
				}
			} catch (SuiteSecurityException e) {
				logger.error("Exception while retriving the admin role users " + e.getMessage());
			}
		}
		// Order follows myTargetList. A null myTargetList throws a NullPointerException at the
		// iterator call.
		return newList;
	}
	
	
	/** 
	 * Find all users having dashboard administrative right in given partition.
	 * @param partitionId
	 */
	@Override
	public List<UserSearchDTO> findAllDashboardAdminRoleUsers(long partitionId) {
		// Users found here are flagged unmapped; duplicates are merged by the set as above.
		List<UserImpl> searchUsers = userSearchDAO.searchAdminRoleUsers(partitionId);
		Set<UserSearchDTO> users = convertUserToUserSearchDTO(searchUsers, false);
		List<UserSearchDTO> list = new ArrayList<UserSearchDTO>();
		list.addAll(users);		
		return list;
	}


	/** 
	 * The users of every role mapped to the dashboard are returned.
	 * @see com.galrotor.platform.dashboard.manager.UserSearchManager#searchUsersAssignedThroughGroups(long, long)
	 */	
	@Override
	public List<UserSearchDTO> searchUsersAssignedThroughGroups(long dashboardId, long partitionId) {
		// The dashboard manager is resolved through its own static getInstance, so its Spring
		// context must also be set.
		PlatformDashboardManager instance = PlatformDashboardManagerImpl.getInstance();
		Set<DashboardGroupMap> mappedRolesForDashboard = null;
		try {
			mappedRolesForDashboard = instance.getMappedRolesForDashboard(dashboardId);
			if (mappedRolesForDashboard != null && mappedRolesForDashboard.size() > 0) {
				Iterator<DashboardGroupMap> iterator = mappedRolesForDashboard.iterator();
				// Collects the users of every mapped role; duplicates collapse in the set.
				Set<UserSearchDTO> users = new HashSet<UserSearchDTO>();
				while (iterator.hasNext()) {
					DashboardGroupMap dashboardGroupMap = iterator.next();
					// The role id comes from the DashboardGroupMap's composite id; each mapped
					// role costs one userDao query.
					long roleId = dashboardGroupMap.getId().getRoleId();
					List<User> usersForRole = userDao.getUsersForRole(roleId);
					// Users from this overload are flagged mapped, because reaching the dashboard
					// through a role counts as assigned.
					users.addAll(convertUserToUserSearchDTO(usersForRole));
				}
				List<UserSearchDTO> list = new ArrayList<UserSearchDTO>();
				list.addAll(users);
				return list;
			}
		} catch (DbAccessException e) {
			logger.error("Exception while retriving the groups assigned to dashboard" + e.getMessage());
			// A database failure returns null after logging, the same as when no roles are mapped,
			// so callers cannot tell the two apart.
			return null;
		}
		// Reached when the dashboard has no mapped roles or the set is null; callers get null, not
		// an empty list.
		return null;
	}	
}
