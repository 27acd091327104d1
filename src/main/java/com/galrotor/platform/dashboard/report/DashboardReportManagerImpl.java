/*
 * Builds dashboard-access reports in three shapes: per user (a page of users or one named user),
 * per dashboard name, and per group role. A user's entry is assembled from name fields, an
 * administrator flag, directly assigned dashboards, delegated-admin dashboards and dashboards
 * reached through the user's group roles. The administrator flag comes from building a security
 * user out of the user's ancestor roles and asking the security manager for the global
 * administer-dashboards permission. DAOs arrive through setters, and the Spring context is kept in
 * a static field so that getInstace can look the bean up once the container has called
 * setApplicationContext. Most public methods catch and log exceptions and return what was built up
 * to that point.
 */
package com.galrotor.platform.dashboard.report;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.datamodel.Dashboard;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.dto.DashboardDTO;
import com.galrotor.platform.dashboard.dto.UserSearchDTO;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManager;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManagerImpl;
import com.galrotor.platform.dashboard.manager.UserSearchManager;
import com.galrotor.platform.dashboard.manager.UserSearchManagerImpl;
import com.galrotor.platform.dashboard.report.dto.DashboardReportDTO;
import com.galrotor.platform.dashboard.report.dto.DashboardUserReportDTO;
import com.galrotor.platform.dashboard.util.DashboardConstants;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class DashboardReportManagerImpl implements DashboardReportManager, ApplicationContextAware{
    
    /**
     * Taken from the singleton when the object is constructed. It is package-private and serves
     * the per-user dashboard lookups and the partition dashboard listing.
     */
    PlatformDashboardManager platformDashboardManager = PlatformDashboardManagerImpl.getInstance();
    private static final Logger logger = Logger.getLogger(DashboardReportManagerImpl.class);  
    
    private UserDao userDao = null;
    private DashboardDAO dashboardDAO = null;    
    private RoleDao roleDAO = null;
    /**
     * Static, so it is shared by every instance. It stays null until setApplicationContext runs,
     * and getInstace depends on it.
     */
    private static ApplicationContext appContext;
    
    
    public RoleDao getRoleDAO() {
        return roleDAO;
    }

    public void setRoleDAO(RoleDao roleDAO) {
        this.roleDAO = roleDAO;
    }

    /**
     * Prepended to role names that lack it when granted authorities are built.
     * IS_AUTHENTICATED_ANONYMOUSLY is the one name left unchanged.
     */
    private String rolePrefix = "ROLE_";
    
    public DashboardDAO getDashboardDAO() {
        return dashboardDAO;
    }
    public void setDashboardDAO(DashboardDAO dashboardDAO) {
        this.dashboardDAO = dashboardDAO;
    }
    
    public UserDao getUserDao() {
        return userDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    /**
     * Fetches one page of enabled users in the partition that match the search text, then builds a
     * report entry for each user. On failure the report is still returned, but its user map is
     * never set.
     */
    @Override
    public DashboardReportDTO generateReportByUsers(String searchTxt, Long partitionId, int pageNo) {
        DashboardReportDTO reportDTO = new DashboardReportDTO();
        Map<User, DashboardUserReportDTO> userReportDtoList = null;
        try
        {
            // pageNo counts from 1, so page 1 starts at offset 0 and page 3 starts at twice the
            // page size. A pageNo below 1 gives a negative offset.
            int val= DashboardConstants.REPORT_USER_PER_PAGE*(pageNo-1);
            // A null partitionId fails when it is unboxed here. The generic catch below logs that
            // failure.
            List<User> userList = userDao.getAllUsersPage(val, DashboardConstants.REPORT_USER_PER_PAGE,
                    "name",
                    true,
                    new Long(partitionId),
                    searchTxt,
                    DashboardConstants.USER_ENABLED);            
            userReportDtoList = buildUserDashboardReport(userList);                        
            reportDTO.setUserReportDtoList(userReportDtoList);
        }
        catch (DbAccessException e) {
           logger.error("DBaccess Excepton while generating report" + e.getMessage());
        }
        catch (Exception e) {
            logger.error("Excepton while generating report" + e.getMessage());
        }     
        return reportDTO;
    }

    /**
     * The map is a HashMap, so it does not keep the DAO's page order. Users that compare equal
     * share one entry, and the last one wins. The first SuiteSecurityException stops the loop and
     * propagates.
     */
    private Map<User, DashboardUserReportDTO> buildUserDashboardReport(List<User> userList) throws  SuiteSecurityException {
        Map<User, DashboardUserReportDTO> userReportDtoList= new HashMap<User, DashboardUserReportDTO>();
       
        for (Iterator iterator = userList.iterator(); iterator.hasNext();) {
            User user = (User) iterator.next();
            DashboardUserReportDTO userDTO=buildUserDashboardReport(user);
            userReportDtoList.put(user, userDTO);               
        }
        return userReportDtoList;
    }

    /**
     * The basic information must be filled in first, because the admin flag it sets decides
     * whether every dashboard in the partition is loaded as well.
     */
    private DashboardUserReportDTO buildUserDashboardReport(User user)
            throws  SuiteSecurityException {
        DashboardUserReportDTO userDTO= new DashboardUserReportDTO();
        
        long id = user.getId();        
        
        popupateBasicInformation(userDTO,user);
        
        // Only users holding the global administer-dashboards permission get the full partition
        // list. Non-admin entries leave it unset.
        if(userDTO.isAdminUser())
        {
            List<DashboardDTO> findAllDashboardByPartition=platformDashboardManager.findAllDashboardByPartition(user.getPartitionId());
            userDTO.setAllPartitionDashboards(findAllDashboardByPartition);  
        }
        /*finding   Assigned Dashboard to user*/
        List<DashboardDTO> findUserAssignedDashboard = platformDashboardManager.findUserAssignedDashboard(id);
        userDTO.setUserAccess(findUserAssignedDashboard);     
        
        /*finding   DeligatedAdmin   Dashboard to user*/
        List<DashboardDTO> findUserDeligatedAdminRightsDashboards=platformDashboardManager.findUserDeligatedAdminRightsDashboards(id);
        userDTO.setDeligatedAdmin(findUserDeligatedAdminRightsDashboards);

        findRoleDashboards(userDTO, user, platformDashboardManager);  
        return userDTO;
    }

    /**
     * Reads only the roles in the user's own role map, not inherited ones, and keeps just the
     * group-type roles. Each group is queried on its own. A null DAO result leaves that group out
     * of the map, while an empty result adds the group with an empty list.
     */
    private void findRoleDashboards(DashboardUserReportDTO userDTO, User user,
            PlatformDashboardManager platformDashboardManager) {
        Map<Role,List<DashboardDTO>> userRoleMap = new HashMap<Role,List<DashboardDTO>>();
        Set<UserRoleMap> userRoleMaps = user.getUserRoleMap();
        for (Iterator iterator = userRoleMaps.iterator(); iterator.hasNext();) {
            UserRoleMap role = (UserRoleMap) iterator.next();
            if(role.getRole().getType() == Role.ROLETYPE_GROUP) {
                role.getId();
                List<Role> listRole = new ArrayList<Role>();        
                listRole.add(role.getRole());        
                List<Dashboard> findUserAssignedDashboardByGroups= dashboardDAO.findAllDashboardByRoles(listRole);
                if(findUserAssignedDashboardByGroups!=null)
                {
                    List<DashboardDTO> dtoList = new ArrayList<DashboardDTO>();
                    for (Iterator iterator2 = findUserAssignedDashboardByGroups.iterator(); iterator2
                            .hasNext();) {
                        Dashboard dashboard = (Dashboard) iterator2.next();
                        // Uses the singleton's full conversion, not the local helper that copies
                        // only the display name.
                        DashboardDTO convertDomaintoDTO= PlatformDashboardManagerImpl.getInstance().convertDomaintoDTO(dashboard);                  
                        dtoList.add(convertDomaintoDTO);
                    }    
                    userRoleMap.put(role.getRole(),dtoList);
                }                
            }    
        }
        
        userDTO.setGroupAccessDashboard(userRoleMap);
    }

    /**
     * Copies the first name, user name and last name, then computes the admin flag. The
     * define-dashboard flag is fixed to false here whatever the user's roles are.
     */
    private void popupateBasicInformation(DashboardUserReportDTO userDTO,
            User user) throws SuiteSecurityException {
        userDTO.setUserFirstName(user.getFirstName());
        userDTO.setUserName(user.getName());
        userDTO.setUserLastName(user.getLastName());
        userDTO.setAdminUser(checkUserHasDashboardAdministratorPermission(user));
        userDTO.setUserAllowedToDefineDashboard(false);
    } 
    
    /**
     * Collects the names of ancestor roles whose type is 0, deduplicated through a set, and turns
     * them into granted authorities. Examples: "Admin" becomes "ROLE_Admin", "ROLE_X" is kept, and
     * "is_authenticated_anonymously" is kept as written because that test ignores case. The prefix
     * test is case-sensitive, so "role_x" becomes "ROLE_role_x". Any exception is logged and
     * yields false.
     */
    private boolean checkUserHasDashboardAdministratorPermission(User user)
            throws  SuiteSecurityException {
        RoleManager rm = RoleManager.getInstance();
        boolean hasGlobalPermission = false;

        try {
            Set dbAuthsSet = new HashSet();
            long userId = user.getId();

            List<Role> userRoles = rm.getAllAncestorRolesForUser(userId);
            for (Role r : userRoles) {
                int roleType = r.getType();
                if (roleType == 0)
                    dbAuthsSet.add(r.getName());
            }
            List<String> dbAuths = new ArrayList<String>(dbAuthsSet);

            Set<GrantedAuthority> arrayAuths = new HashSet<GrantedAuthority>(dbAuths.size());
            for (int i = 0; i < dbAuths.size(); i++) {
                String authorityName = dbAuths.get(i);
                if (!(authorityName.equalsIgnoreCase("IS_AUTHENTICATED_ANONYMOUSLY") || authorityName
                        .startsWith(rolePrefix)))
                    authorityName = rolePrefix + authorityName;
                arrayAuths.add(new SimpleGrantedAuthority(authorityName));
            }
            AffiniumUser affiniumUser = new AffiniumUser(user, true, true, true, true, arrayAuths, 1, userRoles);
            // The security context is populated with the reported user before the permission
            // question is asked of the security manager.
            affiniumUser.populateSecurityContext();
            BaseSecurityManager baseSecManager =BaseSecurityManager.getInstance();
            hasGlobalPermission = baseSecManager.hasGlobalPermission(affiniumUser, DataSourcePopulator.ADMINISTER_DASHBOARDS_PERMISSION_ID);
        } catch (DbAccessException e) {
            logger
             .error("checkUserHasDashboardAdministratorPermission DBaccess Excepton while generating report" + e.getMessage());
        } catch (Exception e) {
            logger.error("checkUserHasDashboardAdministratorPermission Excepton while generating report" + e.getMessage());
        }
        return hasGlobalPermission;
    }

    
    /**
     * Returns the DAO's list of enabled users for the partition unchanged. A DbAccessException
     * propagates to the caller.
     */
    private List<User> findUsersByPartition(Long partId) throws  DbAccessException {           
       List<User> allUsersByPartitionAndStatus = userDao.getAllUsersByPartitionAndStatus(partId, DashboardConstants.USER_ENABLED);   
       for (Iterator iterator = allUsersByPartitionAndStatus.iterator(); iterator.hasNext();) {
        User user = (User) iterator.next();
        
    }
       return allUsersByPartitionAndStatus;
    }
    /**
     * Returns null every time, so callers must handle a null report.
     */
    @Override
    public DashboardReportDTO generateReportforDeletedUsersDashboardData() {
       
        return null;
    }
    /**
     * With no arguments the loop does not run, and an empty report comes back. An exception for
     * one partition is logged and skips every partition after it.
     */
    public DashboardReportDTO generateReportByDashboard(Long ... partitionId) {
       
        DashboardReportDTO reportDTO = new DashboardReportDTO();
        try
        {
            for (int i = 0; i < partitionId.length; i++) {
                Long partId=partitionId[i];
                List<DashboardDTO> findAllDashboardByPartition = platformDashboardManager.findAllDashboardByPartition(partId);
                buildDashboardsReport(findAllDashboardByPartition);                
            }           
        }
        catch (Exception e) {
            logger.error("generateReportByDashboard Excepton while generating report" + e.getMessage());
        }     
        return reportDTO;
    }
    private void buildDashboardsReport(List<DashboardDTO> findAllDashboardByPartition) {   
        
        for (Iterator iterator = findAllDashboardByPartition.iterator(); iterator.hasNext();) {
            DashboardDTO dto = (DashboardDTO) iterator.next();
        }
    }
    private void buildDashboardReport(DashboardDTO dashboardDTO) {
    }
    /**
     * Casts the bean named "dashboardReportManagerImpl" from the stored context. Calling this
     * before the container has set the context throws a NullPointerException.
     */
    public static DashboardReportManager getInstace() {
        return (DashboardReportManagerImpl)appContext.getBean("dashboardReportManagerImpl");
    }

    /**
     * Stores the context statically, so the most recent call wins for every instance.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        appContext = applicationContext;
    }
    @Override
    public DashboardReportDTO findReportByUser(String searchTxt) {      
        // Pages by -1 with the current user's partition; the overload ignores the page number and
        // reports the named user only when that user is in the given partition.
        return findReportByUser(searchTxt,DashboardViewHelper.getUserPartitionId(),-1);
    }

    /**
     * Looks the user up by exact name. If the lookup gives null, dereferencing it throws, the
     * generic catch logs it, and the method returns null. Note the two outcomes: a partition
     * mismatch gives a report with an empty map, while any failure gives null.
     */
    @Override
    public DashboardReportDTO findReportByUser(String searchTxt,long partitionId, int pageNo) {
       
        try
        {
            User userByName = userDao.getUserByName(searchTxt);
            if (partitionId != userByName.getPartitionId()) {
                DashboardReportDTO emptyReportDTO = new DashboardReportDTO();
                emptyReportDTO.setUserReportDtoList(new HashMap<User, DashboardUserReportDTO>());
                return emptyReportDTO;
            }
            DashboardUserReportDTO buildUserDashboardReport = buildUserDashboardReport(userByName);             
            DashboardReportDTO reportDTO = new DashboardReportDTO();           
            Map<User,DashboardUserReportDTO> userReportDtoList=new HashMap<User, DashboardUserReportDTO>();
            userReportDtoList.put(userByName, buildUserDashboardReport);
            reportDTO.setUserReportDtoList(userReportDtoList);
            return reportDTO;
        }
        catch (DbAccessException e) {
            logger.error("findReportByUser DBaccess Excepton while generating report" + e.getMessage());
        }
        catch (Exception e) {
            logger.error("findReportByUser Excepton while generating report" + e.getMessage());
        } 
        return null;
    }

    /**
     * Each matching dashboard is converted and given its assigned users, its delegated-admin users
     * and its mapped group roles. The users are searched with empty text, so no name filter
     * applies. pageNo goes straight to the DAO. Failures in the name lookup or the user searches
     * are not caught here and reach the caller.
     */
    @Override
    public DashboardReportDTO findReportByDashboard(String searchTxt,
            long partitionId, int pageNo) {
        
        Map<String,DashboardDTO> dashboardMap= new HashMap<String, DashboardDTO>();
       
        UserSearchManager instance = UserSearchManagerImpl.getInstance();
        
        List<Dashboard> findDashboardByName = dashboardDAO.findDashboardByName(searchTxt,partitionId, pageNo);
        
        for (Iterator iterator = findDashboardByName.iterator(); iterator.hasNext();) {
            Dashboard dashboard = (Dashboard) iterator.next();
            // This local variable shadows the field and is fetched from the singleton on every
            // pass.
            PlatformDashboardManager platformDashboardManager = PlatformDashboardManagerImpl.getInstance();
            DashboardDTO convertDomaintoDTO = platformDashboardManager.convertDomaintoDTO(dashboard);
            
            List<UserSearchDTO> searchUsersToUnAssign=instance.searchUsersToUnAssign("", dashboard.getId(), partitionId);
            convertDomaintoDTO.setAssignedUsersList(searchUsersToUnAssign);
            
            List<UserSearchDTO> deligatedAdminUserList = instance.searchAdminUsersToUnAssign("", dashboard.getId(), partitionId);
            convertDomaintoDTO.setDeligatedAdminUserList(deligatedAdminUserList);
            
            // Only the group step is guarded. If it fails, the dashboard is still added, with its
            // group list unset.
            try {
                Set<DashboardGroupMap> setGroup = platformDashboardManager.getMappedRolesForDashboard(dashboard.getId());
                List<Role> grouplist= new ArrayList<Role>();
                for (Iterator iterator2 = setGroup.iterator(); iterator2.hasNext();) {
                    DashboardGroupMap dashboardGroupMap = (DashboardGroupMap) iterator2.next();
                    Role role = dashboardGroupMap.getRole();
                    grouplist.add(role);
                }
                convertDomaintoDTO.setGrouplist(grouplist);
            } catch (DbAccessException e) {
                logger.error("findReportByDashboard DBaccess Excepton while generating report" + e.getMessage());
            } catch (Exception e) {
                logger.error("findReportByDashboard Excepton while generating report" + e.getMessage());
            } 
            
            
            
            
            // Keyed by display name, so two dashboards with the same display name collapse into
            // one entry, and the later one wins.
            dashboardMap.put(dashboard.getDisplayName(), convertDomaintoDTO);
        }
        DashboardReportDTO dto = new DashboardReportDTO();       
        dto.setDashboardMap(dashboardMap);
        
        return dto;
    }

    /**
     * Pages group roles of the current user's partition, 10 per page, and maps each role to the
     * dashboards reachable through it. The page size here is a literal 10, not the user-report
     * constant.
     */
    @Override
    public DashboardReportDTO findReportByGroup(String searchTxt, int pageNo) {
        Map<Role, List<DashboardDTO>> dashboardMap= new HashMap<Role, List<DashboardDTO>>();
        DashboardReportDTO dto = new DashboardReportDTO(); 
        try
        {        
            // Works like the user report's offset. Page 1 gives 0 and page 2 gives 10, and pageNo
            // below 1 gives a negative value.
            int val= 10*(pageNo-1);
                      
            
                // With search text, all group roles (type 103) of the current user's partition are
                // filtered and the page of 10 is taken from the matches; without it, one page of
                // 10 group roles is fetched.
                boolean search = searchTxt!=null && searchTxt.trim().length()>0;
                List<Role> allRolesForTypeAndPartition = search
                        ? roleDAO.getAllRolesForTypeAndPartition(Role.ROLETYPE_GROUP,DashboardViewHelper.getUserPartitionId())
                        : roleDAO.getAllRolesForTypeAndPartitionCriteria(val, 10,Role.ROLETYPE_GROUP,DashboardViewHelper.getUserPartitionId());
                List<Role> eligibleRolers = new ArrayList<Role>();
                if(search)
                {
                    for (Iterator iterator = allRolesForTypeAndPartition.iterator(); iterator.hasNext();) {
                        Role role = (Role) iterator.next();
                        // The match is a case-sensitive substring test on the display name; a group
                        // without one (as the API and LDAP sync add them) does not match.
                        if(role.getDisplayName()!=null && role.getDisplayName().contains(searchTxt))
                        {
                            eligibleRolers.add(role);
                        }
                        
                    }
                    // Slices the filtered matches into the requested page. With 25 matches, page 2
                    // takes indexes 10 to 20, page 3 takes 20 to 25, and page 4 clamps both ends
                    // to 25 and yields an empty page. This clamping is why a page past the end
                    // gives an empty list, not an IndexOutOfBoundsException.
                    eligibleRolers = eligibleRolers.subList(Math.min(val, eligibleRolers.size()), Math.min(val+10, eligibleRolers.size()));
                }
                else
                {
                    eligibleRolers=allRolesForTypeAndPartition;
                }
                
                if(eligibleRolers.size()>0)
                {
                    for (Iterator iterator = eligibleRolers.iterator(); iterator.hasNext();) {
                        Role role = (Role) iterator.next();
                        // Unlike the role-list lookup used for a user's groups, this passes a
                        // single role id.
                        List<Dashboard> daList = dashboardDAO.findAllDashboardByRoles(role.getId());
                        
                        // The dashboards are converted with the local helper, so each entry
                        // carries only its display name.
                        dashboardMap.put(role, convertDashboardDomainToDTO(daList));
                        
                    }
                }
               
            
        }
        catch (DbAccessException e) {
            logger.error("findReportByGroup DBaccess Excepton while generating report" + e.getMessage());
        }
        catch (Exception e) {
            logger.error("findReportByGroup Excepton while generating report" + e.getMessage());
        }
        // Set even after an exception, so the map holds whichever groups were processed before the
        // failure.
        dto.setGroupDashboardList(dashboardMap);
        
        return dto;
    }
    
    
    /**
     * Keeps the input order. A null list throws a NullPointerException.
     */
    private List<DashboardDTO> convertDashboardDomainToDTO(List<Dashboard> dashboardList)
    {
        List<DashboardDTO> dlist= new ArrayList<DashboardDTO>();
        
        for (Iterator iterator = dashboardList.iterator(); iterator.hasNext();) {
            Dashboard dashboard = (Dashboard) iterator.next();
            dlist.add(convertDashboardDomainToDTO(dashboard));
        }
        
        
        return dlist;
    }
    /**
     * Copies only the display name. Every other field of the resulting DashboardDTO keeps its
     * default.
     */
    private DashboardDTO convertDashboardDomainToDTO(Dashboard dashboard)
    {
        DashboardDTO d= new DashboardDTO();
        d.setDisplayName(dashboard.getDisplayName());
        return d;
    }

   
}
