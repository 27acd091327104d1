/*
 * Migrates the old security tables into the newer single role model, in which old roles, groups,
 * partitions and policies each become a Role created through RoleManager. execute fixes the ID
 * generators and then fills five maps from old ids to new Role objects. The mapping passes then
 * use those maps to turn old id pairs into role-role links, user-role links and partition columns.
 * Fixed SQL follows, and finally the partition node paths are rebuilt. The steps share the
 * instance maps, so detection must run before role creation and every create step before any
 * mapping pass, or rows are renamed wrongly or skipped.
 */
package com.galrotor.manager.tools;

import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.exceptions.BaseCheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is a tool that upgrades 7.x security components to 8.0
 * and writes sql scripts mapping the old ids to the new ones.
 *
 */
public class RoleUpgrade7xTo80 extends AbstractCliTools {

    /**
     * Shared by every step and returned by getLogger; SQL errors are logged here before being
     * rethrown as RuntimeException.
     */
    private static Logger LOG = Logger.getLogger(RoleUpgrade7xTo80.class);

    /**
     * The constant names are used verbatim as column prefixes (group_id, partition_name,
     * policy_desc), so renaming a constant breaks the column lookups in createGroupOrPartition.
     */
    enum RoleType {group, partition, policy};

    /**
     * Relative paths that writeMapToFile appends to platformHome; createRoles writes the role file
     * and createGroupOrPartition the group and partition files, while policies get no file.
     */
    public static final String ROLE_UPDATE_FILE      = File.separator +  "db" +File.separator +  "upgrade75to80" + File.separator +  "Platform_UpdateRoleIDs.sql";
    public static final String GROUP_UPDATE_FILE      = File.separator +  "db" +File.separator +  "upgrade75to80" + File.separator +  "Platform_UpdateGroupIDs.sql";
    public static final String PARTITION_UPDATE_FILE = File.separator +  "db" +File.separator +  "upgrade75to80" + File.separator +  "Platform_UpdateParitionIDs.sql";

    /**
     * Format strings used by updateIdGeneration: %s takes the table name and %d the next free ID,
     * so the Oracle sequence is named after the table plus _SEQ.
     */
    public static final String DB2_ALTER_IDENTITY = "ALTER TABLE %s ALTER COLUMN ID RESTART WITH %d";
    public static final String ORACLE_DROP_SEQUENCE = "DROP SEQUENCE %s_SEQ";
    public static final String ORACLE_CREATE_SEQUENCE = "CREATE SEQUENCE %s_SEQ START WITH %d INCREMENT BY 1";
    public static final String SELECT_SEQUENCE_MAX = "SELECT MAX(ID) FROM %s";

    /**
     * Joins each old role through its function links to an application; a role whose functions
     * span several applications yields several rows, and the later put in detectDuplicateRoles
     * keeps whichever row comes last.
     */
    public static final String GET_APP_FOR_ROLE_SQL = "SELECT distinct usm_role_75.role_id, usm_role_75.role_name, usm_application_75.app_id, usm_application_75.app_token  FROM usm_role_75, usm_role_func_map, usm_function, usm_application_75 WHERE  usm_role_75.role_id = usm_role_func_map.role_id AND usm_role_func_map.func_id = usm_function.func_id AND usm_function.app_id = usm_application_75.app_id";
    public static final String SELECT_ROLE_SQL = "SELECT role_id, role_name, role_desc, role_type, container_type, container_id, create_by, create_date, update_date, update_by, system_defined FROM usm_role_75";
    /**
     * Counts are grouped by the exact stored name, so names differing only in letter case fall
     * into separate groups here even though detectDuplicateRoles compares them in lower case
     * afterwards.
     */
    public static final String SELECT_DUPLICATE_ROLE_NAMES = "SELECT role_name, count(*) as count FROM usm_role_75 GROUP BY role_name";
    
    public static final String SELECT_GROUP_SQL = "SELECT group_id, group_name, group_desc, create_date, create_by, update_date, update_by, deactivated, parent_group_id, system_defined, partition_id FROM usm_group";
    public static final String SELECT_POLICY_SQL = "SELECT policy_id, partition_id, policy_name, policy_desc, policy_level, create_date, create_by, update_date, update_by, system_defined FROM usm_policy";
    public static final String SELECT_PARTITION_SQL = "SELECT partition_id, partition_name, partition_desc, create_date, create_by, update_date, system_defined FROM usm_partition";


    /**
     * Pairs every policy whose level is not 0 with each level 0 policy of the same partition,
     * giving the child-to-parent links between policies.
     */
    public static final String SELECT_POLICY_POLICY_MAP = "SELECT DISTINCT p1.policy_id, p2.policy_id AS parent_policy_id, p1.create_date FROM usm_policy p1, usm_policy p2 WHERE p1.partition_id = p2.partition_id AND p2.policy_level = 0 AND p1.policy_level != 0";
    public static final String SELECT_ROLE_GROUP_MAP = "SELECT role_id, group_id, map_date FROM usm_grp_role_map";
    /**
     * container_type 2 rows are read as role-in-policy links here, and container_type 1 rows as
     * role-in-partition links on the next line.
     */
    public static final String SELECT_ROLE_POLICY_MAP = "SELECT role_id, container_id, create_date FROM usm_role_75 WHERE container_type = 2";
    public static final String SELECT_ROLE_PARTITION_MAP = "SELECT role_id, container_id, create_date FROM usm_role_75 WHERE container_type = 1";
    public static final String SELECT_ROLE_IN_GROUP_PARTITION_MAP = "SELECT DISTINCT usm_role_75.role_id, usm_role_75.create_date, usm_group.partition_id FROM usm_role_75, usm_grp_role_map, usm_group WHERE usm_role_75.role_id = usm_grp_role_map.role_id AND usm_grp_role_map.group_id = usm_group.group_id";
    public static final String SELECT_ROLE_IN_POLICY_PARTITION_MAP = "SELECT usm_role_75.role_id, usm_policy.partition_id, usm_role_75.create_date FROM usm_role_75, usm_policy WHERE usm_role_75.container_id = usm_policy.policy_id AND usm_role_75.container_type = 2";
    public static final String SELECT_GROUP_GROUP_MAP = "SELECT group_id, parent_group_id, update_date FROM usm_group";
    public static final String INSERT_ROLE_ROLE_MAP = "INSERT INTO USM_ROLE_ROLE_MAP (ROLE_ID, PARENT_ROLE_ID, CREATE_DATE) VALUES (?, ?, ?)";
    /**
     * The PARENTS_ONLY variants keep only top-level groups or level 0 policies and feed
     * USM_ROLE_ROLE_MAP, while the unrestricted variants below feed the partition column of every
     * group or policy.
     */
    public static final String SELECT_GROUP_PARITITION_MAP_PARENTS_ONLY = "SELECT group_id, CASE partition_id WHEN 0 THEN 100 ELSE partition_id END AS partition_id, create_date FROM usm_group WHERE parent_group_id = 0 or parent_group_id IS NULL";
    public static final String SELECT_GROUP_PARITITION_MAP = "SELECT group_id, CASE partition_id WHEN 0 THEN 100 ELSE partition_id END AS partition_id, create_date FROM usm_group";
    public static final String SELECT_POLICY_PARITITION_MAP_PARENTS_ONLY = "SELECT policy_id, partition_id, create_date FROM usm_policy WHERE policy_level = 0";
    public static final String SELECT_POLICY_PARITITION_MAP = "SELECT policy_id, partition_id, create_date FROM usm_policy";
    /**
     * Parameter order is partition, date, then role ID, which is why updateMapping binds the
     * second column first when isUpdate is true.
     */
    public static final String UPDATE_ROLE_PARTITION = "UPDATE USM_ROLE SET PARTITION_ID = ?, UPDATE_DATE = ? WHERE ID = ?";
    /**
     * Sets PARTITION_ID to the row's own ID for every row of TYPE 100.
     */
    public static final String UPDATE_PARTITION_IDS = "UPDATE USM_ROLE SET PARTITION_ID = ID WHERE TYPE = 100";
    public static final String UPDATE_ROLE_APPLICATION = "UPDATE USM_ROLE SET APPLICATION = 101 WHERE TYPE = 0 AND APPLICATION = -1";

    public static final String SELECT_USER_GROUP_MAP = "SELECT user_id, group_id, map_date FROM usm_user_grp_map";
    public static final String SELECT_USER_ROLE_MAP = "SELECT user_id, role_id, map_date FROM usm_user_role_map_75";
    public static final String SELECT_USER_PARTITION_MAP = "SELECT user_id, partition_id, create_date FROM usm_user_75";
	public static final String SELECT_USER_IN_GROUP_PARTITION_MAP = "SELECT DISTINCT usm_user_75.user_id, usm_group.partition_id, usm_user_75.update_date FROM usm_user_75, usm_group, usm_user_grp_map WHERE usm_user_75.user_id = usm_user_grp_map.user_id AND usm_user_grp_map.group_id = usm_group.group_id";

    public static final String INSERT_USER_ROLE_MAP = "INSERT INTO USM_USER_ROLE_MAP (USER_ID, ROLE_ID, CREATE_DATE) VALUES (?,?,?)";
    public static final String UPDATE_USER_PARTITION = "UPDATE USM_USER SET PARTITION_ID = ?, UPDATE_DATE = ? WHERE ID = ?";

    public static final String SELECT_ROLE_FUNC_MAP = "SELECT role_id, func_id, map_date, permission FROM usm_role_func_map";
    public static final String INSERT_ROLE_PERMISSION_MAP = "INSERT INTO USM_ROLE_PERMISSION_MAP (ROLE_ID, PERMISSION_ID, CREATE_DATE, PERMISSION_STATE) VALUES (?, ?, ?, ?)";

    /**
     * Links every TYPE 0 role that is not yet a child in USM_ROLE_ROLE_MAP to the role named
     * partition1; it inserts nothing when no role has that name, and it is meant to run after all
     * mapping passes so only roles left unlinked are caught.
     */
    public static final String ASSOCIATE_DANGLING_ROLES = "INSERT INTO USM_ROLE_ROLE_MAP (ROLE_ID, PARENT_ROLE_ID, CREATE_DATE) SELECT USM_ROLE.ID, R2.ID, USM_ROLE.CREATE_DATE FROM USM_ROLE, USM_ROLE R2 WHERE (USM_ROLE.ID NOT IN (SELECT ROLE_ID FROM USM_ROLE_ROLE_MAP)) AND (USM_ROLE.TYPE = 0) AND (R2.NAME = 'partition1')";
    /**
     * %d receives RoleManager's default partition ID; only rows whose partition is still 0 or NULL
     * after the mapping passes are changed.
     */
    public static final String ASSOCIATE_ROLES_WITH_DEFAULT_PARTITION = "UPDATE USM_ROLE SET PARTITION_ID = %d WHERE PARTITION_ID = 0 OR PARTITION_ID IS NULL";
    public static final String ASSOCIATE_USERS_WITH_DEFAULT_PARTITION = "UPDATE USM_USER SET PARTITION_ID = %d WHERE PARTITION_ID = 0 OR PARTITION_ID IS NULL";
    /**
     * %s receives the encoded form of an empty password produced by UserManager.
     */
    public static final String USERS_RESET_NULL_PASSWORDS = "UPDATE USM_USER SET PASSWORD = '%s' WHERE (PASSWORD IS NULL) OR (PASSWORD = '')";

    /**
     * Needed because updateRolePermissionMap copies old func_id values straight into
     * PERMISSION_ID, and this drops any that have no matching USM_PERMISSION row.
     */
    public static final String CLEANUP_ROLE_PERMISSION_MAP = "DELETE FROM USM_ROLE_PERMISSION_MAP WHERE PERMISSION_ID NOT IN (SELECT ID FROM USM_PERMISSION)";
    public static final String SET_PERMISSION_TYPES = "UPDATE USM_PERMISSION SET TYPE = 1 WHERE TYPE = 0";

    /**
     * Base directory read from BootstrapConfiguration; every update script path is appended to it.
     */
    private String platformHome;
    private RoleManager roleManager;
    private DataSource ds;

    /**
     * Old role ID to application token, filled only for roles whose name is duplicated;
     * createRoles uses it to prefix their new names.
     */
    private Map<Integer, String> duplicateRoleIDToProduct = new LinkedHashMap<Integer, String>();
    /**
     * Old role ID to old application ID for every role linked to any function; roles missing here
     * are created with application -1.
     */
    private Map<Integer, Integer> originalRoleIDToApplicationID = new LinkedHashMap<Integer, Integer>();
    /**
     * The next four maps go from an old ID to the Role created for it; they are filled by the
     * create steps and read by every mapping pass, and LinkedHashMap keeps the read order so the
     * scripts list rows in that order.
     */
    private Map<Integer, Role> originalRoleIDToNewRoleObjectMap = new LinkedHashMap<Integer, Role>();
    private Map<Integer, Role> originalGroupIDToNewRoleObjectMap = new LinkedHashMap<Integer, Role>();
    private Map<Integer, Role> originalPartitionIDToNewRoleObjectMap = new LinkedHashMap<Integer, Role>();
    private Map<Integer, Role> originalPolicyIDToNewRoleObjectMap = new LinkedHashMap<Integer, Role>();

    /**
     * Gets the platform home and the RoleManager singleton up front, so a missing bootstrap
     * configuration fails here before any database work.
     */
    public RoleUpgrade7xTo80(DataSource ds) throws Exception{
        super();
        platformHome = BootstrapConfiguration.getInstance().getPlatformHome();
        LOG.debug("Platform Home: " + platformHome);
        roleManager = RoleManager.getInstance();
        this.ds = ds;
    }

    /**
     * The arguments are not read. Generator reset, duplicate detection, creation, mapping passes,
     * fixed SQL and node-path refresh must stay in this order, since each stage reads what the
     * earlier ones wrote.
     */
    @Override
    public void execute(String[] args) throws Exception {

        // Runs first so that roles and users inserted afterwards get IDs above the largest
        // existing ID on Oracle and DB2.
        updateIdGeneration("USM_USER");
        updateIdGeneration("USM_ROLE");

        detectDuplicateRoles();
        createRoles();
        createGroupOrPartition(RoleType.group);
        createGroupOrPartition(RoleType.partition);
        createGroupOrPartition(RoleType.policy);
        // Each pass reads old id pairs, translates them through the two maps and skips any row in
        // which an id is missing from its map, so links to objects that were not migrated are
        // dropped silently.
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_POLICY_POLICY_MAP, "policy_id", "parent_policy_id", "create_date", originalPolicyIDToNewRoleObjectMap, originalPolicyIDToNewRoleObjectMap, "Policy-policy mappings in USM_ROLE_ROLE_MAP");
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_ROLE_POLICY_MAP, "role_id", "container_id", "create_date", originalRoleIDToNewRoleObjectMap, originalPolicyIDToNewRoleObjectMap, "Role-policy mappings in USM_ROLE_ROLE_MAP");
        // Group ID is column1, so the group's new role becomes ROLE_ID and the old role becomes
        // PARENT_ROLE_ID.
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_ROLE_GROUP_MAP, "group_id", "role_id", "map_date", originalGroupIDToNewRoleObjectMap, originalRoleIDToNewRoleObjectMap, "Group-role mappings in USM_ROLE_ROLE_MAP");
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_GROUP_GROUP_MAP, "group_id", "parent_group_id", "update_date", originalGroupIDToNewRoleObjectMap, originalGroupIDToNewRoleObjectMap, "Group-group mappings in USM_ROLE_ROLE_MAP");
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_ROLE_PARTITION_MAP, "role_id", "container_id", "create_date", originalRoleIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Role-partition mappings in USM_ROLE_ROLE_MAP");
        // The isUpdate passes write USM_ROLE.PARTITION_ID. For roles they run direct container,
        // then group-derived, then policy-derived, so a later pass overwrites an earlier one for
        // the same role.
        updateMapping(UPDATE_ROLE_PARTITION, SELECT_ROLE_PARTITION_MAP, "role_id", "container_id", "create_date", originalRoleIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Role-partition mappings in USM_ROLE", true);
        updateMapping(UPDATE_ROLE_PARTITION, SELECT_ROLE_IN_GROUP_PARTITION_MAP, "role_id", "partition_id", "create_date", originalRoleIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Role-partition (from group) mappings in USM_ROLE", true);
        updateMapping(UPDATE_ROLE_PARTITION, SELECT_ROLE_IN_POLICY_PARTITION_MAP, "role_id", "partition_id", "create_date", originalRoleIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Role-partition (from policy) mappings in USM_ROLE", true);
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_POLICY_PARITITION_MAP_PARENTS_ONLY, "policy_id", "partition_id", "create_date", originalPolicyIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Policy-partition mappings in USM_ROLE_ROLE_MAP");
        updateMapping(UPDATE_ROLE_PARTITION, SELECT_POLICY_PARITITION_MAP, "policy_id", "partition_id", "create_date", originalPolicyIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Policy-partition mappings in USM_ROLE", true);
        updateMapping(INSERT_ROLE_ROLE_MAP, SELECT_GROUP_PARITITION_MAP_PARENTS_ONLY, "group_id", "partition_id", "create_date", originalGroupIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Group-partition mappings in USM_ROLE_ROLE_MAP");
        updateMapping(UPDATE_ROLE_PARTITION, SELECT_GROUP_PARITITION_MAP, "group_id", "partition_id", "create_date", originalGroupIDToNewRoleObjectMap, originalPartitionIDToNewRoleObjectMap, "Group-partition mappings in USM_ROLE", true);
        // A null column1 map passes user IDs through unchanged, as users keep their IDs, while the
        // group or role side is still translated.
        updateMapping(INSERT_USER_ROLE_MAP, SELECT_USER_GROUP_MAP, "user_id", "group_id", "map_date", null, originalGroupIDToNewRoleObjectMap, "User-group mappings in USM_USER_ROLE_MAP");
        updateMapping(INSERT_USER_ROLE_MAP, SELECT_USER_ROLE_MAP, "user_id", "role_id", "map_date", null, originalRoleIDToNewRoleObjectMap, "User-role mappings in USM_USER_ROLE_MAP");
        updateMapping(UPDATE_USER_PARTITION, SELECT_USER_PARTITION_MAP, "user_id", "partition_id", "create_date", null, originalPartitionIDToNewRoleObjectMap, "User-partition mappings in USM_USER", true);
        // Runs after the direct user-partition pass, so a partition derived from a group
        // membership replaces the one stored on the user row.
        updateMapping(UPDATE_USER_PARTITION, SELECT_USER_IN_GROUP_PARTITION_MAP, "user_id", "partition_id", "update_date", null, originalPartitionIDToNewRoleObjectMap, "User-partition based on group mappings in USM_USER", true);
        updateRolePermissionMap();

        // Must follow all mapping passes: the dangling-role link and the default-partition updates
        // only touch rows those passes left without a parent or a partition.
        runSql(ASSOCIATE_DANGLING_ROLES);
        runSql(UPDATE_ROLE_APPLICATION);
        runSql(UPDATE_PARTITION_IDS);
        runSql(String.format(ASSOCIATE_ROLES_WITH_DEFAULT_PARTITION, roleManager.getDefaultPartitionId()));
        runSql(String.format(ASSOCIATE_USERS_WITH_DEFAULT_PARTITION, roleManager.getDefaultPartitionId()));
        runSql(String.format(USERS_RESET_NULL_PASSWORDS, UserManager.getInstance().encodePassword("")));
        runSql(CLEANUP_ROLE_PERMISSION_MAP);
        runSql(SET_PERMISSION_TYPES);

        // Node paths are rebuilt last, from each partition down, because they depend on every
        // role-role link inserted above.
        @SuppressWarnings("unchecked")
        List<Role> partitions = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
        for    (Iterator iterator = partitions.iterator(); iterator.hasNext();) {
            Role partition = (Role) iterator.next();
            roleManager.updateNodePathForMeAndAllDescendants(partition.getId());
        }
    }

    /**
     * Detects duplicate role names. For duplicates, detects their product
     * type so that we can correct the duplicates during role creation.
     */
    public void detectDuplicateRoles(){
        // Holds lower-cased names so the second query can match duplicates regardless of case.
        Set <String> duplicateRoleNames = new HashSet<String>();
        Connection con = null;

        try {
            con = ds.getConnection();
            Statement st = con.createStatement();
            // Both queries run on the same Statement; executing the second one closes the first
            // result set, which is fully consumed by then.
            st.execute(SELECT_DUPLICATE_ROLE_NAMES);
            ResultSet rs = st.getResultSet();

            while (rs.next()) {
                // Example: if "Admin" is stored on two rows, its count is 2 and "admin" is added;
                // a name with count 1 is ignored.
                if (rs.getInt("count") > 1) {
                    duplicateRoleNames.add(rs.getString("role_name").toLowerCase());
                }
            }

            st.execute(GET_APP_FOR_ROLE_SQL);
            rs = st.getResultSet();

            while (rs.next()) {
                // Only roles whose name is duplicated get a product token, but every row records
                // its application ID on the next lines.
                if (duplicateRoleNames.contains(rs.getString("role_name").toLowerCase())) {
                    duplicateRoleIDToProduct.put(rs.getInt("role_id"), rs.getString("APP_TOKEN"));
                }
                originalRoleIDToApplicationID.put(rs.getInt("role_id"), rs.getInt("app_id"));
            }

        }catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }

        // The count logged is of distinct duplicated names, not of the role rows involved.
        LOG.debug("Found " + duplicateRoleNames.size() + " duplicate role names: " + duplicateRoleNames);
    }

    /**
     * Reads from usm_role_75, copies data to new usm_role,
     * updates map of old role ids and new role objects.
     * @throws BaseCheckedException
     */
    public void createRoles() throws BaseCheckedException {
        // Depends on detectDuplicateRoles having filled both role maps; without it every role
        // keeps its plain name and gets application -1.
        Connection con = null;
        Role newRole;
        int roleID, systemDefined;
        String name, displayName;

        try {
            con = ds.getConnection();
            Statement st = con.createStatement();
            st.execute(SELECT_ROLE_SQL);
            ResultSet rs = st.getResultSet();
            LOG.debug("Execute: " +SELECT_ROLE_SQL);

            while (rs.next()) {
                roleID = rs.getInt("role_id");
                displayName = rs.getString("role_name");
                name = displayName;

                // Example: old role 12 named "Admin" with token T becomes name "T_Admin" while the
                // display name stays "Admin"; a role whose token is campaign in any case keeps the
                // plain name.
                if (duplicateRoleIDToProduct.containsKey(roleID) && !"campaign".equalsIgnoreCase(duplicateRoleIDToProduct.get(roleID))) {
                    name = duplicateRoleIDToProduct.get(roleID) + "_" + displayName;
                }

                systemDefined = rs.getInt("system_defined");
                // Role type and system flag are copied from the old row; the application comes
                // from originalRoleIDToApplicationID, or -1 when the role had no function rows.
                newRole = roleManager.makeRole(rs.getInt("role_type"),
                        originalRoleIDToApplicationID.containsKey(roleID)? originalRoleIDToApplicationID.get(roleID) : -1,
                        0, 0, displayName, name, systemDefined);
                newRole.setCreateBy(rs.getInt("create_by"));
                newRole.setDescription(rs.getString("role_desc"));
                // addRole gives the new role its ID, which the map entry below and the update
                // script later read through getId and getIdAsString.
                roleManager.addRole(newRole);

                originalRoleIDToNewRoleObjectMap.put(roleID, newRole);

                LOG.debug("Role Added: old(" + roleID + ", " + displayName + ") = new(" + newRole.getIdAsString() + ", " + name + "), ");
            }

        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }

        // Written only after every row has been read; an SQLException earlier aborts before any
        // file is produced.
        writeMapToFile(originalRoleIDToNewRoleObjectMap, ROLE_UPDATE_FILE, "ROLE_REFERENCE_TABLE", "ROLE_ID");
    }

    /**
     * Reads from usm_group, usm_partition or usm_policy, creates a group, partition or policy in
     * new usm_role, updates map of old group/partition/policy ids and new role objects.
     * @param type group if creating groups, partition if creating partitions, policy for policies
     * @throws BaseCheckedException
     */
    public void createGroupOrPartition(RoleType type) throws BaseCheckedException {
        // Shares one loop for the three old tables: the query, column names, Role type and target
        // map are each chosen from the enum value.
        Connection con = null;
        Role newRole;
        int oldID, systemDefined;
        String displayName;

        try {
            con = ds.getConnection();
            Statement st = con.createStatement();
            st.execute((RoleType.group == type)? SELECT_GROUP_SQL : (RoleType.partition == type)? SELECT_PARTITION_SQL : SELECT_POLICY_SQL);
            ResultSet rs = st.getResultSet();

            while (rs.next()) {
                // Column names come from the enum name, for example partition_id, partition_name
                // and partition_desc.
                oldID = rs.getInt(type + "_id");
                displayName = rs.getString(type + "_name");
                systemDefined = rs.getInt("system_defined");
                // Unlike plain roles, these are all created with no application and the active
                // status; policies become global policy roles.
                newRole = roleManager.makeRole((RoleType.group == type)? Role.ROLETYPE_GROUP : (RoleType.partition == type)? Role.ROLETYPE_PARTITION : Role.ROLETYPE_POLICY_GLOBAL, Role.APPLICATION_IS_NOT_SPECIFIED, 0, Role.ROLE_ACTIVE, displayName, displayName, systemDefined);
                newRole.setCreateBy(rs.getInt("create_by"));
                newRole.setDescription(rs.getString(type + "_desc"));
                roleManager.addRole(newRole);

                if (RoleType.group == type) {
                    originalGroupIDToNewRoleObjectMap.put(oldID, newRole);
                } else if (RoleType.partition == type) {
                    originalPartitionIDToNewRoleObjectMap.put(oldID, newRole);
                } else {
                    originalPolicyIDToNewRoleObjectMap.put(oldID, newRole);
                }

                LOG.debug(type + " Added: old(" + oldID + ", " + displayName + ") = new(" + newRole.getIdAsString() + ", " + displayName + "), ");
            }
        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }

        // No script is written for policies; groups and partitions use tokens such as
        // GROUP_REFERENCE_TABLE and GROUP_ID.
        if (RoleType.policy != type) {
            writeMapToFile((RoleType.group == type)? originalGroupIDToNewRoleObjectMap : originalPartitionIDToNewRoleObjectMap,
                    (RoleType.group == type)? GROUP_UPDATE_FILE : PARTITION_UPDATE_FILE, type.toString().toUpperCase() + "_REFERENCE_TABLE", type.toString().toUpperCase() + "_ID");
        }
    }

    /**
     * Convenience form that runs the insert-style binding, with isUpdate false.
     */
    public void updateMapping(String insertSQL, String selectSQL, String column1, String column2, String dateColumn,
            Map<Integer, Role> column1IDMap, Map<Integer, Role> column2IDMap, String message) throws BaseCheckedException{

    		updateMapping(insertSQL, selectSQL, column1, column2, dateColumn,
    						column1IDMap, column2IDMap, message, false);
    }

    /**
     * Reads rows with selectSQL, translates column1 and column2 through their maps (a null map
     * keeps the raw ID) and executes insertSQL once per kept row, committing all of them together
     * at the end.
     */
    public void updateMapping(String insertSQL, String selectSQL, String column1, String column2, String dateColumn,
                              Map<Integer, Role> column1IDMap, Map<Integer, Role> column2IDMap, String message, boolean isUpdate)
            throws BaseCheckedException {
        Connection con = null;
        int id1, id2;
        Date date;

        try {
            con = ds.getConnection();
            Statement st = con.createStatement();
            st.execute(selectSQL);
            // Auto-commit is switched off only after the select has run, so every write of one
            // pass goes into one transaction committed at the end.
            con.setAutoCommit(false);
            PreparedStatement ps = con.prepareStatement(insertSQL);
            ResultSet rs = st.getResultSet();

            int i = 0;
            while (rs.next()) {
                id1 = rs.getInt(column1);
                // getInt returns 0 for SQL NULL, so a missing parent or partition becomes 0 and is
                // kept only if the map has an entry for 0.
                id2 = rs.getInt(column2);
                date = rs.getDate(dateColumn);
                if (((column1IDMap == null || column1IDMap.get(id1) != null) &&
                     (column2IDMap == null || column2IDMap.get(id2) != null))) {
                    // Example: row (role 5, partition 3) with 5 mapped to new 205 and 3 to new 310
                    // binds (310, date, 205) for an update, or (205, 310, date) for an insert.
                    if(isUpdate){
                        ps.setLong(1, column2IDMap == null ? id2 : column2IDMap.get(id2).getId());
                        ps.setDate(2, date);
                        ps.setLong(3, column1IDMap == null ? id1 : column1IDMap.get(id1).getId());
                    }
                    else{
                        ps.setLong(1, column1IDMap == null ? id1 : column1IDMap.get(id1).getId());
                        ps.setLong(2, column2IDMap == null ? id2 : column2IDMap.get(id2).getId());
                        ps.setDate(3, date);
                    }
                    ps.execute();
                    i++;
                }
            }
            // The count logged covers only the kept rows, not every row the select returned.
            con.commit();
            con.setAutoCommit(true);
            LOG.debug(message + ": Updated " + i + " mappings from " + selectSQL);
        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }

    }

    /**
     * Copies each old role-function link into USM_ROLE_PERMISSION_MAP, translating only the role
     * ID; func_id is used as the permission ID unchanged and permission becomes the permission
     * state.
     */
    public void updateRolePermissionMap() throws BaseCheckedException{
        Connection con = null;
        int roleID;

        try {
            con = ds.getConnection();
            Statement st = con.createStatement();
            st.execute(SELECT_ROLE_FUNC_MAP);
            con.setAutoCommit(false);
            PreparedStatement ps = con.prepareStatement(INSERT_ROLE_PERMISSION_MAP);
            ResultSet rs = st.getResultSet();

            int i = 0;
            while (rs.next()) {
                roleID = rs.getInt("role_id");
                // Links whose role was not migrated are skipped and logged, not treated as errors.
                if (originalRoleIDToNewRoleObjectMap.containsKey(roleID)) {
                    ps.setLong(1, originalRoleIDToNewRoleObjectMap.get(roleID).getId());
                    ps.setLong(2, rs.getInt("func_id"));
                    ps.setDate(3, rs.getDate("map_date"));
                    ps.setInt(4, rs.getInt("permission"));
                    ps.execute();
                    i++;
                } else {
                    LOG.debug("Role exists in old usm_role_func_map but does not exist in usm_role table: " + roleID);
                }
            }
            con.commit();
            con.setAutoCommit(true);
            LOG.debug("Updated " + i + " role-permission mappings to USM_ROLE_PERMISSION_MAP");
        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }
    }

    /**
     * Each entry becomes one line such as UPDATE ROLE_REFERENCE_TABLE SET ROLE_ID=205 WHERE
     * ROLE_ID=5; the table and column tokens are written literally.
     */
    public void writeMapToFile(Map<Integer, Role> originalIDToNewRoleMap, String fileNameAppender, String tableToken, String columnToken) {
        try {
            // Creates the directory chain under platformHome, since the script directory may not
            // exist yet.
            new File(platformHome + fileNameAppender).getParentFile().mkdirs();
            // FileWriter without the append flag replaces any script left by an earlier run.
            BufferedWriter out = new BufferedWriter(new FileWriter(platformHome + fileNameAppender));
            for (Integer originalID : originalIDToNewRoleMap.keySet()) {
                out.write("UPDATE " + tableToken + " SET " + columnToken + "="
                        + originalIDToNewRoleMap.get(originalID).getIdAsString() + " WHERE " + columnToken
                        + "=" + originalID.toString() + ";");
                out.newLine();
            }
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Opens and closes its own connection for one statement.
     */
    private void runSql(String sql) {
        runSql(sql, null);
    }
    /**
     * When a connection is passed in, the caller owns it and it is left open; only a connection
     * opened here is closed in the finally block.
     */
    private void runSql(String sql, Connection con) {
        LOG.debug(sql);
        boolean closeCon = false;
        try {
            if (con == null) {
                con = ds.getConnection();
                closeCon = true;
            }
            Statement st = con.createStatement();
            st.execute(sql);
            // commit is called explicitly only when the connection is not in auto-commit mode;
            // in auto-commit mode the statement is already committed by the driver.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null && closeCon) {
                try {con.close();} catch (Exception e) {}
            }
        }
    }

    /**
     * Only Oracle and DB2, matched by a substring of the lower-cased product name, are changed; on
     * any other database this only opens and closes a connection.
     */
    private void updateIdGeneration(String table) {
        Connection con = null;

        try {
            con = ds.getConnection();
            String databaseProductName = con.getMetaData().getDatabaseProductName().toLowerCase();
            if (databaseProductName.contains("oracle") || databaseProductName.contains("db2")) {
                LOG.debug("Updating id generation for: " + table + " on DB " + databaseProductName);

                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(String.format(SELECT_SEQUENCE_MAX, table));

                // MAX(ID) is NULL on an empty table, which getInt reads as 0, so the restart value
                // is 1; with a largest ID of 41 it is 42.
                int defaultMax = 1;
                if (rs.next()) {
                    defaultMax = rs.getInt(1) + 1;
                }

                if (databaseProductName.contains("oracle")) {
                    // The sequence must already exist, because a failing DROP makes runSql throw a
                    // RuntimeException before the CREATE runs.
                    runSql(String.format(ORACLE_DROP_SEQUENCE, table), con);
                    runSql(String.format(ORACLE_CREATE_SEQUENCE, table, defaultMax), con);
                } else if (databaseProductName.contains("db2")) {
                    runSql(String.format(DB2_ALTER_IDENTITY, table, defaultMax), con);
                }
            }
        } catch (SQLException ex) {
            LOG.error(ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (con!=null) {
                try {con.close();} catch (Exception e) {}
            }
        }
    }

    /**
     * This tool adds no command-line options of its own.
     */
    @Override
    public void setSpecificOptions() {

    }

    /**
     * Lets the shared command-line code log through this class's logger.
     */
    @Override
    public Logger getLogger() {
        return LOG;
    }

    @Override
    public void displayHelp() {
        System.out.println("Upgrades 7.5.x security components to 8.0");
    }

    @Override
    public void displayManPage() {
        System.out.println("Upgrades 7.5.x security components to 8.0");
    }

    /**
     * Name under which the command-line framework reports this tool.
     */
    @Override
    public String getCommandName() {
        return "RoleUpgrade7xto80";
    }

    /**
     * Ends with status 0, or -1 after an error (System.exit(-1) in catch does not return).
     */
    public static void main(String[] args) throws Exception {
        // Builds the Spring context from the three classpath XML files, takes its dataSource bean
        // and runs the whole upgrade.
        try {
            configureLog4J();

            String[] configLocations = { "classpath:manager-service.xml",
                    "classpath:manager-persistence.xml",
                    "classpath:manager-persistence-StandAlone.xml"
            };

            ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(configLocations);
            DataSource ds = (DataSource) appContext.getBean("dataSource");

            RoleUpgrade7xTo80 upgrade = new RoleUpgrade7xTo80(ds);
            upgrade.execute(args);

            // allow time for log to finish printing.
            Thread.sleep(500);
        } catch (Exception e) {
            LOG.error(e);
            System.exit(-1);
            throw e;
        } finally {
            System.exit(0);
        }
    }

    /**
     * Same start-up as main but never calls System.exit, so the calling process keeps running and
     * receives any exception.
     */
    public static void mainForIA(String[] args) throws Exception {
        try {
            configureLog4J();

            String[] configLocations = { "classpath:manager-service.xml",
                "classpath:manager-persistence.xml",
                "classpath:manager-persistence-StandAlone.xml"
            };

            ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(configLocations);
            DataSource ds = (DataSource) appContext.getBean("dataSource");

            RoleUpgrade7xTo80 upgrade = new RoleUpgrade7xTo80(ds);
            upgrade.execute(args);

            // allow time for log to finish printing.
            Thread.sleep(500);
        } catch (Exception e) {
            throw e;
        }
    }

}
