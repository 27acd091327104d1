/*
 * Serves dashboard records to the view layer and keeps their mappings in the database. It reads
 * DashboardImpl rows through DashboardDAO, turns them into DashboardDTO objects carrying their
 * enabled portlets, and writes changes back through the same DAO. Whenever a dashboard is inserted
 * or updated as main, it demotes the other main dashboards the DAO finds for that partition. It
 * also maintains user, admin-user and group assignments and the admin- and user-defined layout
 * preferences. Spring must inject the three DAOs before any call and must run
 * setApplicationContext before the static getInstance is used, because that lookup goes through a
 * shared static context. Template copying runs the other way: a parsed template DTO becomes a new
 * dashboard, its portlets are created or resolved for the partition and attached, and its layout
 * is stored as an admin-defined preference.
 */
package com.galrotor.platform.dashboard.manager;

import com.galrotor.dashboard.DashboardManager;
import com.galrotor.dashboard.DashboardManagerImpl;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.dao.PortletDAO;
import com.galrotor.platform.dashboard.datamodel.Dashboard;
import com.galrotor.platform.dashboard.datamodel.Portlet;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMapId;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMapId;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMapId;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.dto.DashboardDTO;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.template.DashboardTemplateParser;
import com.galrotor.platform.dashboard.util.DashboardConstants;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * 
 * It handles dashboard data access operation from Java Layer. It create the DTO object from the DashbvoardImpl and
 * DashboardPortletPreferences objects which is ready to use for view layer. It maintains Users, Groups, Layout, Portlets
 * mappings from the Dashboard. This class needs the reference to DashboardDAO, RoleDao, PortletDAO for performing
 * various tasks for Dashboard management.
 * 
 */
public class PlatformDashboardManagerImpl implements PlatformDashboardManager, ApplicationContextAware {

    /**
     * Debug messages in this class are built only after isDebugEnabled is checked, so the string
     * concatenation costs nothing when debug logging is off.
     */
    private static Logger logger = Logger.getLogger(PlatformDashboardManagerImpl.class);

    /**
     * Static, so every instance shares the context that was set last; until Spring calls
     * setApplicationContext it is null, and getInstance then fails with a NullPointerException.
     */
    private static ApplicationContext appContext;

    /**
     * Fetched once when the object is constructed rather than injected; it serves the group-role
     * listing in getUnmappedRolesForDashboard and the per-id role lookups in
     * manageDashboardGroups.
     */
    RoleManager roleManager = RoleManager.getInstance();

    /**
     * Set by Spring through setDashboardDAO; it carries dashboard rows, user, admin and group
     * mapping rows, name lookups and layout preference queries, so nearly every method here needs
     * it.
     */
    private DashboardDAO dashboardDAO;

    /**
     * Used for portlet preference rows of a dashboard, system portlet lookups by partition,
     * portlet name checks, and inserting or updating layout preference rows.
     */
    private PortletDAO portletDAO;

    /**
     * Its only use is listing a user's roles in findUserAssignedDashboardByGroups.
     */
    private RoleDao roleDAO;

    public PortletDAO getPortletDAO() {
        return portletDAO;
    }

    public void setPortletDAO(PortletDAO portletDAO) {
        this.portletDAO = portletDAO;
    }

    public DashboardDAO getDashboardDAO() {
        return dashboardDAO;
    }

    public void setDashboardDAO(DashboardDAO dashboardDAO) {
        this.dashboardDAO = dashboardDAO;
    }

    public RoleDao getRoleDAO() {
        return roleDAO;
    }

    public void setRoleDAO(RoleDao roleDAO) {
        this.roleDAO = roleDAO;
    }

    /**
     * Returns whatever bean the shared context holds under the name "PlatformDashboardManager",
     * which is not necessarily this object; it depends on setApplicationContext having run first.
     */
    public static PlatformDashboardManager getInstance() {
        return (PlatformDashboardManager) appContext.getBean("PlatformDashboardManager");
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context. ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Writes the static field, so a later context replaces the earlier one for all callers of
        // getInstance.
        appContext = applicationContext;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#insert(com.galrotor.platform.dashboard.datamodel.impl.
     * DashboardImpl)
     */
    @Override
    public void insert(DashboardImpl dashboard) throws DatamodelException {
        // The order matters: the duplicate-name check runs first, so a clashing name throws
        // MODEL_DUPNAME before any other dashboard is demoted from main. Only the
        // DbAccessException path is wrapped into GENERIC_DB_ACCESS_ERROR, and its cause survives
        // only in the log message.
        try {
            // Check Dashboard Name is present in the DB.
            checkDashboardPresentWithDisplayName(dashboard);
            // Check its set to main Dashboard. By setting main Dashboard we need to remove any other dashboard which is
            // set to main dashboard.
            if (dashboard.getMainDashboard() == DashboardConstants.MAIN_DASHBOARD) {
                // Demotion comes before the insert, so the other main dashboards of this partition
                // are already flagged as not main when the new main row is written.
                convertOtherDashboardAsUserOrGroup(dashboard.getPartitionId(), dashboard.getCreateBy());
            }
            // The returned object is used only for the debug message; callers keep working with
            // the dashboard they passed in.
            DashboardImpl impl = (DashboardImpl) dashboardDAO.insert(dashboard);
            if (logger.isDebugEnabled()) {
                logger.debug("The dashboard successfully added with name" + impl.getDisplayName() + "] in  partition ["
                        + impl.getPartitionId() + "]");
            }
        } catch (DbAccessException e) {
            logger.error("Unable to insert the Dashboard" + e.getMessage());
            throw new DatamodelException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, new Serializable[0]);
        }
    }

    /**
     * Changes the main dashboard to user/group dashboard.
     * 
     * @param partitionId
     * @param createdBy
     * @throws DbAccessException
     */
    private void convertOtherDashboardAsUserOrGroup(Long partitionId, long createdBy) throws DbAccessException {
        // The DAO returns the partition's other main dashboards for this creator. Each one is set
        // to NOT_A_MAIN_DASHBOARD and updated on its own call, so a DbAccessException stops the
        // loop and propagates to the caller with the earlier updates already issued.
        List<Dashboard> findOtherMainDashboardForPartition = dashboardDAO.findOtherMainDashboardForPartition(
                partitionId, createdBy);
        for (Iterator iterator = findOtherMainDashboardForPartition.iterator(); iterator.hasNext();) {
            Dashboard dashboard = (Dashboard) iterator.next();
            dashboard.setMainDashboard(DashboardConstants.NOT_A_MAIN_DASHBOARD);
            dashboardDAO.update(dashboard);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#update(com.galrotor.platform.dashboard.datamodel.impl.
     * DashboardImpl)
     */
    @Override
    public void update(DashboardImpl dashboard) {
        // Unlike insert, a DbAccessException here becomes an unchecked IllegalStateException that
        // keeps the original exception as its cause.
        try {
            dashboardDAO.update(dashboard);
        } catch (DbAccessException e) {
            logger.error("Unable to update the Dashboard" + e.getMessage());
            throw new IllegalStateException("Unable to update the Dashboard", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#updateDashboard(com.galrotor.platform.dashboard.datamodel
     * .impl.DashboardImpl)
     */
    @Override
    public void updateDashboard(DashboardImpl updateDashboard) throws DatamodelException {
        // Works on the stored copy rather than the argument, so fields that are not copied below
        // (partition, creator, layout settings) keep their persisted values. The name check runs
        // only when the name changed, so keeping the current name never trips over the dashboard's
        // own row. The id must refer to an existing dashboard.
        try {
            DashboardImpl findById = findById(updateDashboard.getId());
            if (!findById.getDisplayName().equals(updateDashboard.getDisplayName())) {
                checkDashboardPresentWithDisplayName(updateDashboard);
            }
            findById.setDisplayName(updateDashboard.getDisplayName());
            findById.setDescription(updateDashboard.getDescription());
            // Copies the requested flag as is; when it is not MAIN_DASHBOARD no demotion runs, and
            // the dashboard simply stops being main.
            findById.setMainDashboard(updateDashboard.getMainDashboard());
            findById.setStatus(updateDashboard.getStatus());
            findById.setUpdateBy(updateDashboard.getUpdateBy());
            findById.setUpdateDate(new Date());
            if (updateDashboard.getMainDashboard() == DashboardConstants.MAIN_DASHBOARD) {
                // The demotion query uses the partition and creator from the argument rather than
                // from the stored row.
                convertOtherDashboardAsUserOrGroup(updateDashboard.getPartitionId(), updateDashboard.getCreateBy());
                // The flag is set again after the loop, so even if the demotion loop touched this
                // same record, the final update stores it as main.
                findById.setMainDashboard(DashboardConstants.MAIN_DASHBOARD);
            }
            dashboardDAO.update(findById);
        } catch (DbAccessException e) {
            logger.error("Unable to update the Dashboard" + e.getMessage());
            throw new DatamodelException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, new Serializable[0]);
        }
    }

    /**
     * Check Dashboard Name is present in the DB. Throws Exception if dashboard is with the display name.
     * 
     * @param dashboard
     * @throws DatamodelException
     */
    private void checkDashboardPresentWithDisplayName(DashboardImpl dashboard) throws DatamodelException {
        // Any row the DAO returns for this partition and name counts as a clash; case and
        // whitespace handling are up to that query. The clashing name is passed as the single
        // argument of MODEL_DUPNAME.
        DashboardImpl exsisting = dashboardDAO.findbyNameAndPartitionId(dashboard.getPartitionId(), dashboard.getDisplayName());
        if (exsisting != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("The dashboard is already Present " + dashboard.getDisplayName() + "] with partition ["
                        + dashboard.getPartitionId() + "]");
            }
            throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME, new Serializable[] { dashboard.getDisplayName() });
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#delete(com.galrotor.platform.dashboard.datamodel.impl.
     * DashboardImpl)
     */
    @Override
    public void delete(DashboardImpl dashboard) {
        // A DbAccessException is rethrown as an unchecked IllegalStateException, so callers do not
        // have to declare DbAccessException.
        try {
            dashboardDAO.delete(dashboard);
        } catch (DbAccessException e) {
            logger.error("Unable to Delete Dashboard" + e.getMessage());
            throw new IllegalStateException("Unable to Delete Dashboard", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#removeUserFromDashboard(java.util.List, long, long,
     * long)
     */
    @Override
    public void removeUserFromDashboard(List<Long> userIds, long dashboardId, long partitionId, long createdBy)
            throws DbAccessException {
        // The dashboard is loaded before the deletes, but its user set is then replaced wholesale,
        // so the in-memory set cannot bring back a removed user when update runs. An empty id list
        // deletes nothing, yet the remaining mappings are still reread and the update stamp is
        // still written.
        DashboardImpl dashboard = findById(dashboardId);
        // The snapshot is taken after the deletes, so the user map set back onto the dashboard
        // holds only the remaining users.
        for (Long userIdtoRemove : userIds) {
            dashboardDAO.deleteUserFromDashboard(dashboardId, userIdtoRemove);
        }
        Set<DashboardUserMap> dashboardUserMap = convertListToSet(dashboardDAO
                .searchAlreadyAssignedDashBoardUsers(dashboardId));
        dashboard.setDashboardUserMap(dashboardUserMap);
        // The updater and date are stamped here, whereas addUsersInDashboard leaves both
        // untouched.
        dashboard.setUpdateBy(createdBy);
        dashboard.setUpdateDate(new Date());
        dashboardDAO.update(dashboard);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#addUsersInDashboard(java.util.List, long, long, long)
     */
    @Override
    public void addUsersInDashboard(List<Long> userIds, long dashboardId, long partitionId, long createdBy)
            throws DbAccessException {
        // Replaces the dashboard's user set with the stored mappings plus one new mapping per id,
        // then saves the dashboard. Whether an id that is already assigned ends up once or twice
        // in the set depends on how DashboardUserMap defines equality.
        DashboardImpl dashboard = findById(dashboardId);
        Set<DashboardUserMap> dashboardUserMap = mergeUsersWithAlreadyAssigned(dashboardId, userIds, createdBy);
        dashboard.setDashboardUserMap(dashboardUserMap);
        dashboardDAO.update(dashboard);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#addAdminUsersInDashboard(java.util.List, long, long,
     * long)
     */
    @Override
    public void addAdminUsersInDashboard(List<Long> userIds, long dashboardId, long partitionId, long createdBy)
            throws DbAccessException {
        // Same flow as addUsersInDashboard, applied to the admin-user set; createdBy is stamped on
        // every new admin mapping.
        DashboardImpl dashboard = findById(dashboardId);
        Set<DashboardAdminUserMap> dashboardAdminUserMap = mergeAdminUsersWithAlreadyAssigned(dashboardId, userIds,
                createdBy);
        dashboard.setDashboardAdminUserMap(dashboardAdminUserMap);
        dashboardDAO.update(dashboard);
    }

    /**
     * Starts from a HashSet copy of the stored admin mappings, then adds one DashboardAdminUserMap
     * per requested id, keyed by this dashboard and that user, with createdBy and the current
     * time. Example: stored {(9,1)} and users [2,3] give {(9,1),(9,2),(9,3)}.
     */
    private Set<DashboardAdminUserMap> mergeAdminUsersWithAlreadyAssigned(long id, List<Long> users, long createdBy) {
        Set<DashboardAdminUserMap> dashboardAdminUserSet = convertAdminListToSet(dashboardDAO
                .searchAlreadyAssignedAdminDashBoardUsers(id));
        for (Iterator<Long> iterator = users.iterator(); iterator.hasNext();) {
            Long userId = iterator.next();
            DashboardAdminUserMapId newID = new DashboardAdminUserMapId(id, userId);

            DashboardAdminUserMap dashboardUserMap = new DashboardAdminUserMap(newID, createdBy, new Date());
            dashboardAdminUserSet.add(dashboardUserMap);
        }
        return dashboardAdminUserSet;
    }

    /**
     * Merges the mappers. It includes the already present mapper.
     * 
     * @param id
     * @param users
     * @return
     */

    private Set<DashboardUserMap> mergeUsersWithAlreadyAssigned(long id, List<Long> users, long createdBy) {
        // Each new mapping gets a fresh DashboardUserMapId built from the dashboard id and user
        // id; the stored rows keep their original creator and date.
        Set<DashboardUserMap> convertListToSet = convertListToSet(dashboardDAO.searchAlreadyAssignedDashBoardUsers(id));
        DashboardUserMapId newID = null;
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long userId = (Long) iterator.next();
            newID = new DashboardUserMapId(id, userId);
            DashboardUserMap dashboardUserMap = new DashboardUserMap(newID, createdBy, new Date());
            convertListToSet.add(dashboardUserMap);
        }
        return convertListToSet;
    }

    @Override
    public List<DashboardDTO> findAllDashboardByPartition(long partition) {
        // The DAO takes an int, so the partition id is narrowed and only its low 32 bits are kept;
        // for example, 2147483648L becomes -2147483648. Partition ids must fit in an int.
        int iPartVal = (int) partition;
        List<Dashboard> findAllDashboardByPartition = dashboardDAO.findAllDashboardByPartition(iPartVal);
        // Returns null, not an empty list, when the partition has no dashboards, because the list
        // conversion does so.
        return convertDomaintoDTO(findAllDashboardByPartition);
    }

    @Override
    public DashboardDTO findDashboardById(long dashboardId) throws DbAccessException {
        // Builds the full DTO, portlet list included, without applying modified portlet titles. It
        // returns null both for an unknown id and after a DbAccessException, which is logged
        // rather than rethrown.
        DashboardDTO dto = null;
        try {
            DashboardImpl dashboard = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
            if (dashboard == null) {
                return null;
            }
            dto = convertDomaintoDTO(dashboard);
        } catch (DbAccessException e) {
            logger.error("The requested Dashboard is deleted by the manager [" + dashboardId + "] " + e.getMessage());
        }
        return dto;
    }

    @Override
    public DashboardDTO findDashboard(long dashboardId, long userId) {
        // Fills the DTO field by field and adds the layout string instead of a portlet list, so
        // the portletList of this DTO stays unset.
        DashboardDTO dto = null;
        String layoutName = null;
        try {
            DashboardImpl dashboard = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
            if (dashboard == null) {
                return null;
            }
            if (dashboard != null) {
                dto = new DashboardDTO();
                dto.setId(dashboard.getId());
                dto.setDisplayName(dashboard.getDisplayName());
                dto.setDescription(dashboard.getDescription());
                // The dashboard must have a creator record, since the creator's id is read
                // directly.
                dto.setCreateBy(dashboard.getCreated().getId());
                dto.setStatus(dashboard.getStatus());
                dto.setUserLayout(dashboard.getUserLayout());
                Integer mainDashboard = dashboard.getMainDashboard();
                // Integer.equals is used against the constant; the stored flag must not be null,
                // or the unboxed read fails.
                if (mainDashboard.equals(DashboardConstants.MAIN_DASHBOARD)) {
                    dto.setMainDashboard(true);
                } else {
                    dto.setMainDashboard(false);
                }
            }
            // Get the Layout Names.
            layoutName = "";
            // -1 means no user: only the admin-defined layout is looked up. Any other id looks up
            // that user's own layout and falls back to the admin layout when the user has none.
            if (userId == -1) {
                layoutName = findDashboardLayoutPreference(dashboardId);
            } else {
                layoutName = findDashboardLayoutUserPreference(dashboardId, userId, true);
            }
            dto.setPortletLayoutDetails(layoutName);
        } catch (DbAccessException e) {
            logger.error("The requested Dashboard is deleted by the manager [" + dashboardId + "] " + e.getMessage());
        }
        return dto;
    }

    @Override
    public DashboardDTO findDashboard(long dashboardId) throws DbAccessException {
        // Delegates with the -1 sentinel, so the admin-defined layout is returned.
        return findDashboard(dashboardId, -1);
    }

    @Override
    public DashboardImpl findById(long id) {
        DashboardImpl dashboard = null;
        try {
            dashboard = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, id);
        } catch (DbAccessException e) {
            logger.error("Unable to find the dashboard by id [" + id + "] " + e.getMessage());
        }
        return dashboard;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getUnmappedRolesForDashboard(long)
     */
    @Override
    public List<Role> getUnmappedRolesForDashboard(long dashboardId) {
        // Uses the partition of the currently authenticated user, not the dashboard's own
        // partition, to list group roles. A DbAccessException can only come from the two lookups
        // before the loop, so on failure the result is an empty list. When the dashboard has no
        // group set at all, every group of the partition is returned.
        AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        long userPartitionId = affiniumUser.getUserPartitionId();
        List<Role> returnList = new ArrayList<Role>();
        try {
            List<Role> allGroups = roleManager.getAllRolesByTypeAndPartition(Role.ROLETYPE_GROUP, userPartitionId);
            Set<DashboardGroupMap> mappedRolesForDashboard = getMappedRolesForDashboard(dashboardId);
            if (mappedRolesForDashboard != null) {
                for (Iterator iterator = allGroups.iterator(); iterator.hasNext();) {
                    Role role = (Role) iterator.next();
                    // Linear scan per role, so the cost grows as groups times mappings.
                    boolean checkRoleIsAssignedToDashboard = checkRoleIsAssignedToDashboard(mappedRolesForDashboard,
                            role);
                    if (!checkRoleIsAssignedToDashboard) {
                        returnList.add(role);
                    }
                }
            } else {
                returnList = allGroups;
            }
        } catch (DbAccessException e) {
            logger.error("Unable to find rols for  dashboard id [" + dashboardId + "] " + e.getMessage());
        }
        return returnList;
    }

    /**
     * Matches a role to a mapping by comparing the role id stored in the mapping's composite key
     * with the role's own id as long values. Null mappings, mappings without a key and a null role
     * are skipped rather than failing. Example: a mapping whose key holds role 7 and a role with
     * id 7 give true; with no match the result is false.
     */
    private boolean checkRoleIsAssignedToDashboard(Set<DashboardGroupMap> mappedRolesForDashboard, Role role) {
        for (Iterator iterator = mappedRolesForDashboard.iterator(); iterator.hasNext();) {
            DashboardGroupMap dashboardGroupMap = (DashboardGroupMap) iterator.next();
            if (dashboardGroupMap != null) {
                if (dashboardGroupMap.getId() != null) {
                    if (role != null) {
                        long id = dashboardGroupMap.getId().getRoleId();
                        long id2 = role.getId();
                        if (id == id2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getMappedRolesForDashboard(long)
     */
    @Override
    public Set<DashboardGroupMap> getMappedRolesForDashboard(long dashboardId) throws DbAccessException {
        // Returns the loaded dashboard's group set as is, which may be null; the dashboard must
        // exist.
        DashboardImpl dashboardImpl = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
        return dashboardImpl.getDashboardGroupMap();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#delete(com.galrotor.platform.dashboard.datamodel.impl.
     * DashboardGroupMap)
     */
    @Override
    public void delete(DashboardGroupMap dashboardGroupMap) {
        // Passed straight to the DAO with no exception wrapping; manageDashboardGroups calls this
        // for every old mapping.
        dashboardDAO.delete(dashboardGroupMap);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#insert(com.galrotor.platform.dashboard.datamodel.impl.
     * DashboardGroupMap)
     */
    @Override
    public void insert(DashboardGroupMap dashboardGroupMap) {
        // Passed straight to the DAO; manageDashboardGroups calls this once for every requested
        // group.
        dashboardDAO.insert(dashboardGroupMap);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#manageDashboardGroups(long, java.lang.String, long)
     */
    @Override
    public void manageDashboardGroups(long userId, String groupsIdAsCSV, long dashboardID) {
        // Replaces all group mappings of the dashboard with the ones listed in the CSV. Old rows
        // are deleted one by one, new rows are inserted one by one, and the dashboard is saved
        // last with the new set. Example: "3,5" leaves exactly the mappings (dashboard, 3) and
        // (dashboard, 5); a null or blank string leaves none.
        DashboardImpl dashboard = findById(dashboardID);
        Set<DashboardGroupMap> alreadyPresent = dashboard.getDashboardGroupMap();
        long[] reqGroupIds = null;
        // trim is used only to test for emptiness; the split parts are not trimmed, so "3, 5"
        // passes " 5" to Long.parseLong and fails with NumberFormatException.
        if (groupsIdAsCSV != null && groupsIdAsCSV.trim().length() > 0) {
            String[] roleIdsAsString = groupsIdAsCSV.split(",");
            // A string made only of commas splits into zero parts; for example, "," leaves
            // reqGroupIds null, so every existing mapping is removed and none is added.
            if (roleIdsAsString.length > 0) {
                reqGroupIds = convertStringIdsToLongIds(roleIdsAsString);
            }
        }
        // The dashboard's set is cleared before the old rows are deleted; alreadyPresent still
        // holds the old set, so the delete loop can walk it.
        dashboard.setDashboardGroupMap(null);
        for (Iterator iterator = alreadyPresent.iterator(); iterator.hasNext();) {
            DashboardGroupMap dashboardGroupMap = (DashboardGroupMap) iterator.next();
            delete(dashboardGroupMap);
        }
        // A fresh set collects the new mappings, so the dashboard never receives the deleted ones
        // back.
        alreadyPresent = new HashSet<DashboardGroupMap>();
        if (reqGroupIds != null && reqGroupIds.length > 0) {
            for (int i = 0; i < reqGroupIds.length; i++) {
                DashboardGroupMapId id = new DashboardGroupMapId(dashboardID, reqGroupIds[i]);
                DashboardGroupMap map = new DashboardGroupMap(id, userId, new Date());
                Role role = null;
                try {
                    // A failed role lookup is only logged, and the mapping is still inserted with
                    // a null role.
                    role = roleManager.getRole(reqGroupIds[i]);
                } catch (DbAccessException e) {
                    logger.error("Unable to manage  rols for  dashboard id [" + dashboardID + "] " + e.getMessage());
                }
                map.setRole(role);
                insert(map);
                alreadyPresent.add(map);
            }
        }
        dashboard.setDashboardGroupMap(alreadyPresent);
        update(dashboard);
    }

    /**
     * Assert.notEmpty throws IllegalArgumentException for a null or empty array. A part equal to
     * the two-character token of two single quotes makes the whole result null, which the caller
     * treats as no groups; for example, "4,''" removes every mapping. A non-numeric part throws
     * NumberFormatException.
     */
    private long[] convertStringIdsToLongIds(String[] roleIdsAsString) {
        Assert.notEmpty(roleIdsAsString);
        long[] longIds = new long[roleIdsAsString.length];
        String s = null;
        for (int i = 0; i < roleIdsAsString.length; i++) {
            s = roleIdsAsString[i];
            if ("''".equals(s)) {
                return null;
            }
            longIds[i] = Long.parseLong(s);
        }
        return longIds;
    }

    /**
     * Copies the DAO list into a HashSet, so entries that are equal collapse into one; the list
     * must not be null.
     */
    private Set<DashboardUserMap> convertListToSet(List<DashboardUserMap> searchAlreadyAssignedDashBoardUsers) {
        Set<DashboardUserMap> set = new HashSet<DashboardUserMap>();
        for (Iterator iterator = searchAlreadyAssignedDashBoardUsers.iterator(); iterator.hasNext();) {
            DashboardUserMap dashboardUserMap = (DashboardUserMap) iterator.next();
            set.add(dashboardUserMap);
        }
        return set;
    }

    /**
     * Same copy for admin mappings; the resulting set is the one the merge then adds new admin
     * mappings to.
     */
    private Set<DashboardAdminUserMap> convertAdminListToSet(List<DashboardAdminUserMap> alreadyAssignedAdminUsers) {
        Set<DashboardAdminUserMap> set = new HashSet<DashboardAdminUserMap>();
        for (Iterator<DashboardAdminUserMap> iterator = alreadyAssignedAdminUsers.iterator(); iterator.hasNext();) {
            DashboardAdminUserMap dashboardUserMap = iterator.next();
            set.add(dashboardUserMap);
        }
        return set;
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#findAllUserDashboards(long, long)
     */
    @Override
    public List<DashboardDTO> findAllUserDashboards(long userId, long userPartitionId) {
        // Collects every dashboard the user can see: the partition's main dashboard, dashboards
        // assigned directly, dashboards reached through the user's groups, dashboards the user
        // created and dashboards where the user holds delegated admin rights. The main dashboard
        // always comes first; the rest follow in HashSet iteration order, which is not sorted.
        // Duplicates are dropped according to DashboardDTO equality.
        Set<DashboardDTO> set = new HashSet<DashboardDTO>();
        List<DashboardDTO> finalList = new ArrayList<DashboardDTO>();
        DashboardDTO mainDashboardForPartition = mainDashboardForPartition(userPartitionId);
        if (mainDashboardForPartition != null) {
            // The main dashboard is added to both collections: to the list so that it leads, and
            // to the set so that its admin flag can be looked up in the merged result below.
            set.add(mainDashboardForPartition);
            finalList.add(mainDashboardForPartition);
        }
        List<DashboardDTO> findUserAssignedDashboard = findUserAssignedDashboard(userId);
        if (findUserAssignedDashboard != null) {
            set.addAll(findUserAssignedDashboard);
        }
        List<DashboardDTO> findUserAssignedDashboardByGroups = findUserAssignedDashboardByGroups(userId);
        if (findUserAssignedDashboardByGroups != null) {
            set.addAll(findUserAssignedDashboardByGroups);
        }
        List<Dashboard> findAllDashboardCreatedByUser = dashboardDAO.findAllDashboardCreatedByUser(userId);
        if (findAllDashboardCreatedByUser != null && findAllDashboardCreatedByUser.size() > 0) {
            // The converted list is added only when the DAO returned rows, because the conversion
            // yields null for an empty list and addAll would then fail.
            set.addAll(convertDomaintoDTO(findAllDashboardCreatedByUser));
        }
        List<DashboardDTO> manageAdminRights = manageAdminRights(set, userId);
        if (mainDashboardForPartition != null) {
            for (Iterator iterator = manageAdminRights.iterator(); iterator.hasNext();) {
                DashboardDTO dashboardDTO = (DashboardDTO) iterator.next();
                // Finds the main dashboard's entry in the merged list by id and copies its admin
                // flag, so a delegated admin right also shows on the leading entry.
                if (dashboardDTO.getId() == mainDashboardForPartition.getId()) {
                    mainDashboardForPartition.setAdminRights(dashboardDTO.isAdminRights());
                    break;
                }
            }
            // Removes the main dashboard from the merged list so it does not appear twice after
            // the final addAll.
            manageAdminRights.remove(mainDashboardForPartition);
        }
        finalList.addAll(manageAdminRights);
        return finalList;
    }

    /**
     * The delegated admin DTOs go into the set before the plain ones. HashSet.addAll does not
     * replace an element that is already present, so when two DTOs are equal, the copy flagged
     * with admin rights is the one kept.
     */
    public List<DashboardDTO> manageAdminRights(Set<DashboardDTO> set, long userId) {
        List<DashboardDTO> userDeligatedAdminRightsDashboards = findUserDeligatedAdminRightsDashboards(userId);
        Set<DashboardDTO> tempSet = new HashSet<DashboardDTO>();
        if (userDeligatedAdminRightsDashboards != null) {
            tempSet.addAll(userDeligatedAdminRightsDashboards);
        }
        tempSet.addAll(set);
        List<DashboardDTO> finalList = new ArrayList<DashboardDTO>();
        finalList.addAll(tempSet);
        return finalList;
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#findUserDeligatedAdminRightsDashboards(long)
     */
    @Override
    public List<DashboardDTO> findUserDeligatedAdminRightsDashboards(long userID) {
        // Every dashboard the DAO returns for the user's admin rights is flagged with
        // setAdminRights(true). The result is null when there are none.
        List<Dashboard> dashboards = dashboardDAO.findAllDashboardByAdminRights(userID);
        List<DashboardDTO> listDto = convertDomaintoDTO(dashboards);
        if (listDto != null) {
            for (Iterator iterator = listDto.iterator(); iterator.hasNext();) {
                DashboardDTO dashboardDTO = (DashboardDTO) iterator.next();
                dashboardDTO.setAdminRights(true);
            }
        }
        return listDto;
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#findUserAssignedDashboardByGroups(long)
     */
    @Override
    public List<DashboardDTO> findUserAssignedDashboardByGroups(long userID) {
        // Resolves the user's roles and then the dashboards mapped to any of those roles. It
        // returns null when there are none and also after a DbAccessException, which is only
        // logged.
        try {
            List<Role> rolesForUser = roleDAO.getRolesForUser(userID);
            List<Dashboard> dashboards = dashboardDAO.findAllDashboardByRoles(rolesForUser);
            return convertDomaintoDTO(dashboards);
        } catch (DbAccessException e) {
            logger.error("Unable to find roles for user  [" + userID + "] " + e.getMessage());
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#findUserAssignedDashboard(long)
     */
    @Override
    public List<DashboardDTO> findUserAssignedDashboard(long userID) {
        // Only dashboards with a direct user mapping are included; the result is null when there
        // are none.
        List<Dashboard> listDashboard = dashboardDAO.findAssignedDashboard(userID);
        return convertDomaintoDTO(listDashboard);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#mainDashboardForPartition(long)
     */
    @Override
    public DashboardDTO mainDashboardForPartition(long partitionId) {
        // The main flag is forced to true on the DTO whatever value the stored row holds; null is
        // returned when the partition has no main dashboard.
        Dashboard mainDashboard = dashboardDAO.findMainDashboardForPartition(partitionId);
        DashboardDTO mainDashboardDTO = convertDomaintoDTO(mainDashboard);
        if (mainDashboard != null) {
            mainDashboardDTO.setMainDashboard(true);
            return mainDashboardDTO;
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Main Dashboard for Partition [" + partitionId + "] is not defined");
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty list for a null or empty input, and skips null elements.
     * Each element goes through the path that applies modified portlet titles.
     */
    private List<DashboardDTO> convertDomaintoDTO(List<Dashboard> findAllDashboardByPartition) {
        if (findAllDashboardByPartition != null && findAllDashboardByPartition.size() > 0) {
            List<DashboardDTO> list = new ArrayList<DashboardDTO>();
            for (Iterator<Dashboard> iterator = findAllDashboardByPartition.iterator(); iterator.hasNext();) {
                Dashboard dashboard = iterator.next();
                if (dashboard != null) {
                    list.add(convertAndCopyPreferances(dashboard));
                }
            }
            return list;
        }
        return null;
    }

    /**
     * The list conversions use copyPrefs set to true; the public single-dashboard conversion uses
     * false.
     */
    private DashboardDTO convertAndCopyPreferances(Dashboard dashboard) {
        return convertDomaintoDTO(dashboard, true);
    }

    @Override
    public DashboardDTO convertDomaintoDTO(Dashboard dashboard) {
        return convertDomaintoDTO(dashboard, false);
    }

    /**
     * Shared by both conversion paths; only copyPrefs differs, and it decides whether modified
     * dashboard titles override portlet names. A null dashboard gives null. The creator and the
     * main flag must both be present on the row.
     */
    private DashboardDTO convertDomaintoDTO(Dashboard dashboard, boolean copyPrefs) {
        if (dashboard != null) {
            DashboardDTO dto = new DashboardDTO();
            dto.setId(dashboard.getId());
            dto.setDisplayName(dashboard.getDisplayName());
            dto.setDescription(dashboard.getDescription());
            dto.setCreateBy(dashboard.getCreated().getId());
            dto.setStatus(dashboard.getStatus());
            dto.setUserLayout(dashboard.getUserLayout());
            Integer mainDashboard = dashboard.getMainDashboard();
            if (mainDashboard.equals(DashboardConstants.MAIN_DASHBOARD)) {
                dto.setMainDashboard(true);
            } else {
                dto.setMainDashboard(false);
            }
            // The portlet list is never null here: a dashboard without enabled portlets gets an
            // empty list.
            List<PortletDTO> convertPortletsToDTO = convertPortletsToDTO(dashboard, dto, copyPrefs);
            dto.setPortletList(convertPortletsToDTO);
            return dto;
        }
        return null;
    }

    private List<PortletDTO> convertPortletsToDTO(Dashboard dashboard, DashboardDTO dto, boolean copyPrefs) {
        DashboardViewHelper.getCurrentUserLocale();
        List<PortletDTO> dtoList = new ArrayList<PortletDTO>();
        if (dashboard != null) {
            PlatformPortletManagerImpl.getInstance();
            // Each preference row of the dashboard points to one portlet; rows whose portlet is
            // not enabled are skipped, and the order is the DAO's.
            List<DashboardPortletPreferences> dashboardPortlets = portletDAO.findDashboardPortlets(dashboard.getId());
            if (dashboardPortlets != null && dashboardPortlets.size() > 0) {
                Iterator<DashboardPortletPreferences> iterator = dashboardPortlets.iterator();
                while (iterator.hasNext()) {
                    DashboardPortletPreferences portletPref = iterator.next();
                    PortletImpl portlet = (PortletImpl) portletPref.getPortlet();
                    // The preference row must carry a portlet, since its status is read without a
                    // null check.
                    if (portlet.getStatus().equals(DashboardConstants.PORTLET_ENABLED)) {
                        PortletDTO buildPortletDTO = PlatformPortletManagerImpl.buildPortletDTO(portletPref, portlet,
                                copyPrefs);
                        // A modified title is applied only when preferences are copied and the row
                        // is of the dashboard-preference type. A non-empty title such as "Sales"
                        // replaces the built display name, while a null or empty title keeps it.
                        if (copyPrefs
                                && portletPref.getPreferanceDashboardPortletType().equals(
                                        DashboardConstants.DASHBOARD_PREFERENCE)) {

                            if (portletPref.getModifiedDashboardTitle() != null
                                    && portletPref.getModifiedDashboardTitle().length() > 0) {
                                buildPortletDTO.setDisplayName(portletPref.getModifiedDashboardTitle());
                            }
                        }
                        dtoList.add(buildPortletDTO);
                    }
                }
            }
        }
        return dtoList;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getDashboardAssignedUsers(long, long)
     */
    @Override
    public Set<DashboardUserMap> getDashboardAssignedUsers(long dashboardId, long partitionId) {
        // Returns the dashboard's user mapping set as loaded, or null after a logged
        // DbAccessException; the dashboard must exist. mergeDashboardUserMap uses this set as its
        // working copy.
        try {
            DashboardImpl impl = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
            return impl.getDashboardUserMap();
        } catch (DbAccessException e) {
            logger.error("Unable to find users for dashboard  [" + dashboardId + "] " + e.getMessage());
            return null;
        }
    }

    /**
     * Admin counterpart of getDashboardAssignedUsers, with the same null-on-failure behaviour;
     * mergeDashboardAdminUserMap depends on it.
     */
    public Set<DashboardAdminUserMap> getDashboardAssignedAdminUsers(long dashboardId, long partitionId) {
        try {
            DashboardImpl impl = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
            return impl.getDashboardAdminUserMap();
        } catch (DbAccessException e) {
            logger.error("Unable to find admin users for dashboard  [" + dashboardId + "] " + e.getMessage());
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#deleteAllDashboardRecords(long)
     */
    @Override
    public void deleteAllDashboardRecords(long dashboardId) {
        // The portlet manager deletes the dashboard's preference rows first and the dashboard row
        // is deleted last. The id must exist, because the loaded dashboard is dereferenced
        // straight away.
        DashboardImpl dashboard = findById(dashboardId);
        PlatformPortletManager instance = PlatformPortletManagerImpl.getInstance();
        instance.deleteAllDashboardPreferances(dashboard.getId());
        delete(dashboard);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#findMainDashboardByPartition(long)
     */
    @Override
    public DashboardDTO findMainDashboardByPartition(long userPartitionId) {
        // Unlike mainDashboardForPartition, the main flag is taken from the stored row rather than
        // forced, and the portlet list is included; null when the partition has none.
        Dashboard mainDashboard = dashboardDAO.findMainDashboardForPartition(userPartitionId);
        return convertDomaintoDTO(mainDashboard);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#updateDashboard(com.galrotor.platform.dashboard.dto
     * .DashboardDTO)
     */
    @Override
    public void updateDashboard(DashboardDTO updateDashboard) throws DatamodelException {
        // DTO counterpart of updateDashboard. It also copies the user layout and maps the boolean
        // main flag onto the stored constants. A duplicate name throws MODEL_DUPNAME directly,
        // while any DbAccessException becomes HIBERNATE_SQL_EXCEPTION carrying the requested
        // display name.
        try {
            DashboardImpl findById = findById(updateDashboard.getId());
            if (!findById.getDisplayName().equals(updateDashboard.getDisplayName())) {
                DashboardImpl exsisting = dashboardDAO.findbyNameAndPartitionId(updateDashboard.getPartitionId(),
                        updateDashboard.getDisplayName());
                if (exsisting != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("The dashboard is already Present " + updateDashboard.getDisplayName()
                                + "] with partition [" + updateDashboard.getPartitionId() + "]");
                    }
                    throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME, new Serializable[] { updateDashboard
                            .getDisplayName() });
                }
            }
            findById.setDisplayName(updateDashboard.getDisplayName());
            findById.setDescription(updateDashboard.getDescription());
            // handle the main dashboard
            boolean mainDashboard = updateDashboard.isMainDashboard();
            // true becomes MAIN_DASHBOARD and false becomes NOT_A_MAIN_DASHBOARD, so clearing the
            // box demotes this dashboard without touching any other.
            if (mainDashboard) {
                findById.setMainDashboard(DashboardConstants.MAIN_DASHBOARD);
            } else {
                findById.setMainDashboard(DashboardConstants.NOT_A_MAIN_DASHBOARD);
            }
            findById.setStatus(updateDashboard.getStatus());
            findById.setUpdateBy(updateDashboard.getUpdateBy());
            findById.setUpdateDate(new Date());
            findById.setUserLayout(updateDashboard.getUserLayout());
            // Tests the flag just written onto the stored copy, which mirrors the DTO's boolean.
            if (findById.getMainDashboard().equals(DashboardConstants.MAIN_DASHBOARD)) {
                List<Dashboard> findOtherMainDashboardForPartition = dashboardDAO.findOtherMainDashboardForPartition(
                        updateDashboard.getPartitionId(), updateDashboard.getCreateBy());
                for (Iterator iterator = findOtherMainDashboardForPartition.iterator(); iterator.hasNext();) {
                    Dashboard dashboard = (Dashboard) iterator.next();
                    // Compares ids so the dashboard being edited is never demoted, even if the DAO
                    // query returns it.
                    if (updateDashboard.getId() != dashboard.getId()) {
                        dashboard.setMainDashboard(DashboardConstants.NOT_A_MAIN_DASHBOARD);
                        dashboardDAO.update(dashboard);
                    }
                }
            }
            dashboardDAO.update(findById);
        } catch (DbAccessException e) {
            logger.error("DbAccessException while updating Dashboard");
            throw new DatamodelException(AMSExceptionEnum.HIBERNATE_SQL_EXCEPTION, new Serializable[] { updateDashboard
                    .getDisplayName() });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getMappedUserCount(long)
     */
    @Override
    public long getMappedUserCount(long dashboardId) {
        // Delegates straight to the DAO; the count covers users mapped directly to the dashboard.
        return dashboardDAO.getMappedUserCount(dashboardId);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getMappedUserGroups(long)
     */
    @Override
    public long getMappedUserGroups(long dashboardId) {
        // Delegates straight to the DAO; the value counts the mapped groups, though the method
        // name suggests users.
        return dashboardDAO.getMappedUserGroups(dashboardId);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#getMappedAdminUserCount(long)
     */
    @Override
    public long getMappedAdminUserCount(long dashboardId) {
        // Delegates straight to the DAO; the count covers admin mappings only.
        return dashboardDAO.getMappedAdminUserCount(dashboardId);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#insertDashboardUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void insertDashboardUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Inserts one mapping row per id at once and adds it to the loaded dashboard's user set;
        // there is no check for ids that are already assigned. Unlike insertDashboardAdminUserMap,
        // the dashboard itself is not passed to update.
        DashboardImpl dash = findById(dashboardId);
        Set<DashboardUserMap> dashboardUserMap = dash.getDashboardUserMap();
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long userID = (Long) iterator.next();
            DashboardUserMap map = new DashboardUserMap();
            map.setCreateBy(userId);
            map.setDashboard(dash);
            // The composite key is dashboard id plus user id; partitionId plays no part in it.
            DashboardUserMapId id = new DashboardUserMapId();
            id.setDashboardId(dashboardId);
            id.setUserId(userID);
            map.setId(id);
            map.setCreateDate(new Date());
            dashboardUserMap.add(map);
            dashboardDAO.insert(map);
        }
        dash.setDashboardUserMap(dashboardUserMap);
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#deleteDashboardUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void deleteDashboardUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Issues one DAO delete per user id, and an empty list does nothing. The loaded dashboard
        // is not touched, so an in-memory user set read earlier can still list the removed users.
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long user = (Long) iterator.next();
            dashboardDAO.deleteUserFromDashboard(dashboardId, user);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#mergeDashboardUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void mergeDashboardUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Brings the stored mappings in line with exactly the given list. An id not yet mapped is
        // inserted, a mapped id is removed from the working set so it survives, and whatever is
        // left in the working set is deleted afterwards. Example: mapped {1,2,3} and users [2,4]
        // insert 4, keep 2 and delete 1 and 3. Matching relies on DashboardUserMap equality
        // between a new map and a stored one with the same key.
        Set<DashboardUserMap> dashboardAssignedUsers = getDashboardAssignedUsers(dashboardId, partitionId);
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long id = (Long) iterator.next();
            DashboardUserMapId newID = new DashboardUserMapId();
            newID.setDashboardId(dashboardId);
            newID.setUserId(id);
            DashboardUserMap map = new DashboardUserMap();
            map.setId(newID);
            map.setCreateBy(userId);
            map.setCreateDate(new Date());
            if (!dashboardAssignedUsers.contains(map)) {
                dashboardDAO.insert(map);
            } else {
                dashboardAssignedUsers.remove(map);
            }
        }
        // Anything still in the set was mapped but not requested; an empty users list therefore
        // deletes every mapping of the dashboard.
        if (dashboardAssignedUsers.size() > 0) {
            // We need to delete
            for (Iterator iterator = dashboardAssignedUsers.iterator(); iterator.hasNext();) {
                DashboardUserMap dashboardUserMap = (DashboardUserMap) iterator.next();
                dashboardDAO.deleteUserFromDashboard(dashboardUserMap.getId().getDashboardId(), dashboardUserMap
                        .getId().getUserId());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#insertDashboardAdminUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void insertDashboardAdminUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Same as insertDashboardUserMap for admin mappings, but here the dashboard is also saved
        // after the loop.
        DashboardImpl dash = findById(dashboardId);
        Set<DashboardAdminUserMap> dashboardUserMap = dash.getDashboardAdminUserMap();
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long userID = (Long) iterator.next();
            DashboardAdminUserMap map = new DashboardAdminUserMap();
            map.setCreateBy(userId);
            map.setDashboard(dash);
            DashboardAdminUserMapId id = new DashboardAdminUserMapId();
            id.setDashboardId(dashboardId);
            id.setUserId(userID);
            map.setId(id);
            map.setCreateDate(new Date());
            dashboardUserMap.add(map);
            dashboardDAO.insert(map);
        }
        dash.setDashboardAdminUserMap(dashboardUserMap);
        dashboardDAO.update(dash);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#deleteDashboardAdminUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void deleteDashboardAdminUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Issues one admin delete per id and leaves the dashboard object as it is.
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long user = (Long) iterator.next();
            dashboardDAO.deleteAdminUserFromDashboard(dashboardId, user);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.galrotor.platform.dashboard.manager.PlatformDashboardManager#mergeDashboardAdminUserMap(java.util.List, long,
     * long, long)
     */
    @Override
    public void mergeDashboardAdminUserMap(List<Long> users, long dashboardId, long partitionId, long userId)
            throws DbAccessException {
        // Same sync algorithm as mergeDashboardUserMap, applied to admin mappings. Example: admins
        // {5,6} and users [6] delete only 5.
        Set<DashboardAdminUserMap> dashboardAssignedUsers = getDashboardAssignedAdminUsers(dashboardId, partitionId);
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            Long id = (Long) iterator.next();
            DashboardAdminUserMapId newID = new DashboardAdminUserMapId();
            newID.setDashboardId(dashboardId);
            newID.setUserId(id);
            DashboardAdminUserMap map = new DashboardAdminUserMap();
            map.setId(newID);
            map.setCreateBy(userId);
            map.setCreateDate(new Date());
            if (!dashboardAssignedUsers.contains(map)) {
                dashboardDAO.insert(map);
            } else {
                dashboardAssignedUsers.remove(map);
            }
        }
        // Any admin still left in the working set was not in the request, so it is deleted.
        if (dashboardAssignedUsers.size() > 0) {
            // We need to delete
            for (Iterator iterator = dashboardAssignedUsers.iterator(); iterator.hasNext();) {
                DashboardAdminUserMap dashboardUserMap = (DashboardAdminUserMap) iterator.next();
                dashboardDAO.deleteAdminUserFromDashboard(dashboardUserMap.getId().getDashboardId(), dashboardUserMap
                        .getId().getUserId());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#updateUserLayoutPreference(long, int)
     */
    @Override
    public void updateUserLayoutPreference(long dashboardId, int value) {
        // Only the dashboard's userLayout value changes. A DbAccessException is logged and
        // swallowed, so the caller cannot tell whether the value was saved.
        try {
            DashboardImpl dashboardImpl = (DashboardImpl) dashboardDAO.findByPrimaryKey(DashboardImpl.class, dashboardId);
            dashboardImpl.setUserLayout(value);
            dashboardDAO.update(dashboardImpl);
        } catch (DbAccessException e) {
            logger.error("DbAccessException while persisting the user Layout Preference: " + e.getMessage());
        }
    }

    @Override
    public String findDashboardLayoutPreference(long dashboardId) {
        // The -1 user id combined with userPreference set to false selects the admin-defined
        // layout.
        return findDashboardLayoutUserPreference(dashboardId, -1, false);
    }

    /**
     * Chooses which preference to read. With userPreference true and a user id above -1, it reads
     * the user-defined layout and falls back to the admin one. With userPreference true and an id
     * of -1, it reads only the admin-defined row, with no fallback. With userPreference false, it
     * reads the admin row and, if that is empty, queries it again under -1. Example: dashboard 5
     * and user 12 return user 12's layout, or the admin layout when user 12 has none. The result
     * is null when nothing is found.
     */
    public String findDashboardLayoutUserPreference(long dashboardId, long userId, boolean userPreference) {
        boolean adminDefined = false;
        long prefType = DashboardConstants.ADMIN_DEFINED;
        DashboardPortletPreferences dashPreference = null;
        // this check is for to find the user preference
        if (userId > -1 && userPreference) {
            prefType = DashboardConstants.USER_DEFINED;
            adminDefined = true;
        }
        if (!userPreference) {
            adminDefined = true;
        }
        dashPreference = findDashLayoutPreference(dashboardId, prefType, userId, adminDefined);
        if (dashPreference != null) {
            return dashPreference.getPortletLayoutDetails();
        }
        return null;
    }

    /**
     * The fallback query always asks for ADMIN_DEFINED with user -1. The first non-null row wins,
     * and any further rows are ignored.
     */
    private DashboardPortletPreferences findDashLayoutPreference(long dashboardId, long prefType, long userId,
            boolean adminDefined) {
        DashboardPortletPreferences dashPreference;
        List<DashboardPortletPreferences> findDashboardPreference = dashboardDAO.findDashboardPreference(dashboardId,
                prefType, userId);
        // In the case if the user is not set with preference then admin preference is considered.
        if (adminDefined) {
            if (findDashboardPreference == null || findDashboardPreference.size() == 0) {
                findDashboardPreference = dashboardDAO.findDashboardPreference(dashboardId,
                        DashboardConstants.ADMIN_DEFINED, -1);
            }
        }
        if (findDashboardPreference != null && findDashboardPreference.size() > 0) {
            for (Iterator iterator = findDashboardPreference.iterator(); iterator.hasNext();) {
                dashPreference = (DashboardPortletPreferences) iterator.next();
                if (dashPreference != null) {
                    return dashPreference;
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#saveDashboardLayoutPreference(long,
     * java.lang.String, long)
     */
    @Override
    public void saveDashboardLayoutPreference(long dashboardId, String viewID, long createdBy) {
        // The convenience form always stores an admin-defined layout; copyDashboardTemplate relies
        // on it.
        saveDashboardLayoutPreference(dashboardId, viewID, createdBy, DashboardConstants.ADMIN_DEFINED.longValue());
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#saveDashboardLayoutPreference(long,
     * java.lang.String, long, long)
     */
    @Override
    public void saveDashboardLayoutPreference(long dashboardId, String viewID, long createdBy, long prefType) {
        // The lookup runs with the fallback off, so saving a user layout when that user has none
        // inserts a new row instead of overwriting the admin-defined one. An existing row gets the
        // new layout, type, updater and date; a new row is created enabled, as a dashboard
        // preference, with createdBy recorded.
        DashboardPortletPreferences dashPreference = findDashLayoutPreference(dashboardId, prefType, createdBy, false);
        if (dashPreference != null) {
            dashPreference.setUpdateBy(createdBy);
            dashPreference.setUpdateDate(new Date());
            dashPreference.setPortletLayoutDetails(viewID);
            dashPreference.setPreferanceUserType(prefType);
            portletDAO.update(dashPreference);
        } else {
            DashboardPortletPreferences pref = new DashboardPortletPreferences();
            pref.setDashboardId(dashboardId);
            pref.setCreateBy(createdBy);
            pref.setPortletLayoutDetails(viewID);
            pref.setPreferanceUserType(prefType);
            pref.setCreateDate(new Date());
            pref.setStatus(DashboardConstants.PORTLET_ENABLED);
            pref.setPreferanceDashboardPortletType(DashboardConstants.DASHBOARD_PREFERENCE);
            portletDAO.insert(pref);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.platform.dashboard.manager.PlatformDashboardManager#copyDashboardTemplate(java.lang.String, long,
     * long)
     */
    @Override
    public void copyDashboardTemplate(String dashboardTemplateName, long partitionId, long createdBy)
            throws DatamodelException {
        // Builds a dashboard from the parsed template whose name matches, ignoring case. It
        // inserts the dashboard, then handles the portlets: template-defined ones are created as
        // new portlets and attached, and system-referenced ones are resolved for the partition and
        // attached after them. Last, the template's layout is saved as the admin-defined
        // preference.
        PlatformPortletManager instance = PlatformPortletManagerImpl.getInstance();
        List<DashboardDTO> parseDashboardTemplateConfiguration = DashboardTemplateParser
                .parseDashboardTemplateConfiguration();
        DashboardDTO dashboardDTO = null;
        DashboardImpl dashboardImpl = null;

        for (Iterator iterator = parseDashboardTemplateConfiguration.iterator(); iterator.hasNext();) {
            dashboardDTO = (DashboardDTO) iterator.next();
            // Comparison ignores case, so a requested name "sales" picks a template named "Sales".
            if (dashboardDTO.getName().equalsIgnoreCase(dashboardTemplateName)) {
                break;
            }
        }
        if (dashboardDTO != null) {
            // filter the dashboard.
            DashboardTemplateParser.filterDashboard(dashboardDTO);
            // May rename the DTO before the dashboard object is built, so the insert below
            // normally passes its own duplicate-name check.
            validateDashboardName(dashboardDTO);
            dashboardImpl = createDashboard(dashboardDTO, partitionId, createdBy);
            try {
                // insert still runs the name check and demotion; the template dashboard is never
                // main, so the demotion step does not run for it.
                insert(dashboardImpl);
            } catch (DatamodelException e) {
                throw e;
            }
        }
        List<PortletDTO> portletList = dashboardDTO.getPortletList();
        List<PortletImpl> portletImplList = new ArrayList<PortletImpl>();
        for (Iterator iterator = portletList.iterator(); iterator.hasNext();) {
            PortletDTO portletDTO = (PortletDTO) iterator.next();
            // System-referenced portlets are not created here; they are only collected, and they
            // are attached after all template-defined portlets.
            if (portletDTO.getSystemPortletRef() != null) {
                createSystemPortlet(partitionId, portletImplList, portletDTO);
                continue;
            }
            // Gives the portlet a name not yet used in the authenticated user's partition by
            // appending a counter.
            validatePortletName(portletDTO);
            // Creator and partition come from DashboardViewHelper's current user, not from the
            // createdBy and partitionId arguments.
            portletDTO.setCreateBy(DashboardViewHelper.getUserId());
            portletDTO.setPartitionId(DashboardViewHelper.getUserPartitionId());
            portletDTO.setCreateDate(new Date());
            // Reads the id from the dashboard object that was passed to insert above.
            portletDTO.setDashboardId(dashboardImpl.getId());
            portletDTO.setStatus(DashboardConstants.PORTLET_ENABLED);
            portletDTO.setSystemDefined(DashboardConstants.ADMIN_USER_DEFINDED_DASHBOARD);
            // addPortlet must run first, because the next call reads getPortletId from the same
            // DTO to attach the portlet.
            instance.addPortlet(portletDTO);
            instance.addPortletToDashboardWithDefaultValues(Long.valueOf(dashboardImpl.getId()),
                    portletDTO.getPortletId(), portletDTO.getCreateBy());
        }
        // Add all the copies system defined portlets.
        if (portletImplList != null) {
            // Positions start at 1 in list order; for example, three system portlets are attached
            // with orders 1, 2 and 3.
            int order = 1;
            for (Iterator iterator = portletImplList.iterator(); iterator.hasNext();) {
                PortletImpl portletImpl = (PortletImpl) iterator.next();
                if (portletImpl != null) {
                    instance.addPortletToDashboardWithDefaultValues(Long.valueOf(dashboardImpl.getId()),
                            Long.valueOf(portletImpl.getId()), Long.valueOf(createdBy), order);
                }
                order++;
            }
        }
        // Stored through the three-argument overload, so the template layout becomes the
        // admin-defined layout of the new dashboard.
        saveDashboardLayoutPreference(dashboardImpl.getId(), dashboardDTO.getPortletLayoutDetails(), createdBy);
    }

    /**
     * Resolves a system portlet reference to the partition's PortletImpl. If none exists yet, the
     * first matching DashboardPortlet from the DashboardManager is enabled and saved, and the
     * lookup is repeated. If that still finds nothing, or no portlet has that reference, nothing
     * is added and the template copy carries on; only the second case is logged.
     */
    private void createSystemPortlet(long partitionId, List<PortletImpl> portletImplList, PortletDTO portletDTO) {
        PortletImpl systemPortletByPartition = portletDAO.findSystemPortletByPartition(
                portletDTO.getSystemPortletRef(), partitionId);
        if (systemPortletByPartition != null) {
            portletImplList.add(systemPortletByPartition);
        } else {
            DashboardManager dashboardManager = DashboardManagerImpl.getInstance();
            List<DashboardPortlet> findBysystemPortletRef = dashboardManager.findBysystemPortletRef(portletDTO
                    .getSystemPortletRef(), partitionId);
            if (findBysystemPortletRef != null && findBysystemPortletRef.size() > 0) {
                DashboardPortlet dashboardPortlet = findBysystemPortletRef.get(0);
                dashboardPortlet.setEnabled(true);
                dashboardManager.editDashboardPortlet(dashboardPortlet);
                // This will make the entry for the partition.
                PortletImpl updatedPortlet = portletDAO.findSystemPortletByPartition(portletDTO.getSystemPortletRef(),
                        partitionId);
                if (updatedPortlet != null) {
                    portletImplList.add(updatedPortlet);
                }
            } else {
                logger.error("The system portlet [" + portletDTO.getSystemPortletRef() + "] for the partition Id ["
                        + partitionId + "] is  not found.");
            }
        }
    }

    /**
     * Template dashboards are created not main, public, admin-user defined, enabled and with user
     * layout off. The creator record is set only when the authenticated user is a UserImpl.
     */
    private DashboardImpl createDashboard(DashboardDTO dashboardDTO, long partitionId, long createdBy) {
        DashboardImpl impl = new DashboardImpl();
        impl.setCreateBy(createdBy);
        impl.setDescription(dashboardDTO.getDescription());
        impl.setDisplayName(dashboardDTO.getDisplayName());
        impl.setCreateDate(new Date());
        impl.setPartitionId(partitionId);
        AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        User user = affiniumUser.getUser();
        if (user instanceof UserImpl) {
            UserImpl userimpl = (UserImpl) user;
            impl.setCreated(userimpl);
        }
        impl.setMainDashboard(DashboardConstants.NOT_A_MAIN_DASHBOARD);
        impl.setDashboardType(DashboardConstants.DASHBOARD_TYPE_PUBLIC);
        impl.setSystemDefined(DashboardConstants.ADMIN_USER_DEFINDED_DASHBOARD);
        impl.setStatus(DashboardConstants.DASHBOARD_STATUS_ENABLED);
        impl.setUserLayout(DashboardConstants.DASHBOARD_USER_LAYOUT_NO);
        return impl;
    }

    /**
     * Appends a counter starting at 2 until no dashboard in the authenticated user's partition has
     * the name. Example: "Sales" and "Sales2" both taken leave "Sales3". Each probe is a DAO
     * query, and the check is separate from the insert, so insert's own duplicate check can still
     * reject a name taken in between. It uses the user's partition, not the partitionId given to
     * copyDashboardTemplate.
     */
    private void validateDashboardName(DashboardDTO dashboard) {
        String currentDashboardName = dashboard.getDisplayName();
        AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        Dashboard checkDashboard = dashboardDAO.findbyNameAndPartitionId(affiniumUser.getUserPartitionId(),
                currentDashboardName);
        if (checkDashboard != null) {
            int i = 2;
            String newDashboardName = currentDashboardName;
            while (checkDashboard != null) {
                newDashboardName = currentDashboardName + i;
                checkDashboard = dashboardDAO.findbyNameAndPartitionId(affiniumUser.getUserPartitionId(),
                        newDashboardName);
                i++;
            }
            dashboard.setDisplayName(newDashboardName);
        }
    }

    /**
     * Same counter scheme for portlet names in the authenticated user's partition. Example:
     * "Chart" taken but "Chart2" free gives "Chart2".
     */
    private void validatePortletName(PortletDTO portletDto) {
        String currentPortletName = portletDto.getDisplayName();
        AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        Portlet checkPortlet = portletDAO.findPortletByNameWithPartition(currentPortletName, affiniumUser
                .getUserPartitionId());
        if (checkPortlet != null) {
            int i = 2;
            String newPortletName = currentPortletName;
            while (checkPortlet != null) {
                newPortletName = currentPortletName + i;
                checkPortlet = portletDAO.findPortletByNameWithPartition(newPortletName, affiniumUser
                        .getUserPartitionId());
                i++;
            }
            portletDto.setDisplayName(newPortletName);
        }
    }

}
