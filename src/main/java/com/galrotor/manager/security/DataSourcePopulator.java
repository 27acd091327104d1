/*
 * Seeds the security and configuration store and brings an existing store into line: applications,
 * personalizable object types, three built-in users, a partition with its global policy role, and
 * per-application roles with their permissions. Every write goes through static singleton managers
 * for users, roles, permissions, applications, object types and configuration. The helpers look up
 * before they insert, so running populateDatabase again updates or skips rows it finds instead of
 * adding copies. populateDatabase must keep its order: the partition role and its id are stored in
 * instance fields that the per-application methods read, and the manager roles those methods set
 * are then used to assign users. After seeding, it repairs roles, groups and users that cross
 * partitions, then either imports the configuration tree or adjusts nodes of an existing one.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.personalization.PersonaliableObjectTypeURLBuilder;
import com.galrotor.manager.personalization.PersonalizableObjectTypeManager;
import com.galrotor.manager.personalization.datamodel.ObjectType;
import com.galrotor.manager.personalization.datamodel.impl.ObjectTypeImpl;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Spring lifecycle hooks are implemented, but afterPropertiesSet and the constructor only log, and
 * setApplicationContext only stores the context. No population happens at bean creation; a caller
 * must invoke populateDatabase or one of the public populate methods.
 */
public class DataSourcePopulator implements InitializingBean, ApplicationContextAware {

    /**
     * Internal role names. addRole finds roles by exactly these strings across every partition, so
     * changing a value here creates a new role on the next run instead of renaming the old one.
     */
    public static final String DETECT_ADMIN_ROLE_NAME = "detect_admin";

    public static final String DETECT_VIEWER_ROLE_NAME = "detect_viewer";

    public static final String DETECT_DESIGNER_FOR_TEST_ROLE_NAME = "detect_designer_for_test";

    public static final String DETECT_DESIGNER_FOR_PRODUCTION_ROLE_NAME = "detect_designer_for_production";

    public static final String INTERACT_ADMIN_ROLE_NAME = "interact_admin";

    public static final String INTERACT_USER_ROLE_NAME = "interact_user";

    public static final String PLAN_USER_ROLE_NAME = "plan_user";

    public static final String PLAN_ADMIN_ROLE_NAME = "plan_admin";

    public static final String DELIVER_USER_ROLE_NAME = "deliver_user";

    public static final String DELIVER_ADMIN_ROLE_NAME = "deliver_admin";

    public static final String LEADS_CONTACT_SALES_REP_ROLE_NAME = "leadscontact_sales_rep";

    public static final String LEADS_CONTACT_USER_ROLE_NAME = "leadscontact_user";

    public static final String LEADS_CONTACT_ADMIN_ROLE_NAME = "leadscontact_admin";

    public static final String LEADS_USER_ROLE_NAME = "leads_user";

    public static final String LEADS_ADMIN_ROLE_NAME = "leads_admin";

    public static final String COLLAB_ADMIN_ROLE_NAME = "collab_admin";

    public static final String FIELD_ROLE_NAME = "field";

    public static final String CORPORATE_ROLE_NAME = "corporate";

    public static final String INSIGHT_USER_ROLE_NAME = "insight_user";

    public static final String NET_INSIGHT_USER_ROLE_NAME = "netInsight_user";

    public static final String REPORT_SYSTEM_ROLE_NAME = "report_system";

    public static final String AM_ADMIN_ROLE_NAME = "am_admin";

    public static final String AM_USER_ROLE_NAME = "am_user";

    public static final String IH_ADMIN_ROLE_NAME = "ih_admin";

    public static final String IH_USER_ROLE_NAME = "ih_user";

    public static final String CM_USER_ROLE_NAME = "cm_user";

    public static final String SPSS_ADMIN_ROLE_NAME = "spss_admin";

    public static final String SPSS_USER_ROLE_NAME = "spss_user";

    public static final String OFFER_ADMIN_ROLE_NAME = "offer_admin";
    /**
     * Display text for the offer admin permission, passed as addPermission's displayName for
     * permission 19000.
     */
    public static final String OFFER_ADMIN_PERMISSION_DISPLAY_NAME = "Offer Admin level access";
    public static final String OFFER_USER_ROLE_NAME = "offer_user";
    /**
     * Display text for the offer user permission, passed as addPermission's displayName for
     * permission 19001.
     */
    public static final String OFFER_USER_PERMISSION_DISPLAY_NAME = "Offer User level access";
    public static final String JOURNEY_ADMIN_ROLE_NAME = "journey_admin";

    public static final String JOURNEY_USER_ROLE_NAME = "journey_user";

    /**
     * Used as both the role name and the lookup key in addRoleForGivenPartition, so the spaces are
     * part of the stored role name.
     */
    public static final String ASSET_PICKER_USER_ROLE_NAME = "Asset Picker User";

    // Permissions for the Journey application.
    public static final String CREATE_DATA_DEF = "Create Data Definition";

    /**
     * Each journey permission uses a pair of constants: the one without the suffix is the display
     * name and the one ending in _NAME is the permission name. Both go to addPermission for ids
     * 21000 to 21015.
     */
    public static final String CREATE_DATA_DEF_NAME = "create_data_definition";

    public static final String EDIT_DATA_DEF = "Edit Data Definition";

    public static final String EDIT_DATA_DEF_NAME = "edit_data_definition";

    public static final String DELETE_DATA_DEF = "Delete Data Definition";

    public static final String DELETE_DATA_DEF_NAME = "delete_data_definition";

    public static final String CREATE_ENTRY_SRC = "Create Entry Sources";

    public static final String CREATE_ENTRY_SRC_NAME = "create_entry_sources";

    public static final String EDIT_ENTRY_SRC = "Edit Entry Sources";

    public static final String EDIT_ENTRY_SRC_NAME = "edit_entry_sources";

    public static final String DELETE_ENTRY_SRC = "Delete Entry Sources";

    public static final String DELETE_ENTRY_SRC_NAME = "delete_entry_sources";

    public static final String CREATE_JOURNEY = "Create Journey";

    public static final String CREATE_JOURNEY_NAME = "create_journey";

    public static final String EDIT_JOURNEY = "Edit Journey";

    public static final String EDIT_JOURNEY_NAME = "edit_journey";

    public static final String DELETE_JOURNEY = "Delete Journey";

    public static final String DELETE_JOURNEY_NAME = "delete_journey";

    public static final String PUBLISH_JOURNEY = "Publish Journey";

    public static final String PUBLISH_JOURNEY_NAME = "publish_journey";

    public static final String COMPLETE_JOURNEY = "Complete Journey";

    public static final String COMPLETE_JOURNEY_NAME = "complete_journey";

    public static final String PAUSE_JOURNEY = "Pause Journey";

    public static final String PAUSE_JOURNEY_NAME = "pause_journey";

    public static final String GOAL_ADD_MODIFY_DELETE = "Goal add/modify/delete";

    public static final String GOAL_ADD_MODIFY_DELETE_NAME = "goal_add_modify_delete";

    public static final String GOAL_VIEW = "Goal view";

    public static final String GOAL_VIEW_NAME = "goal_view";

    public static final String SETTINGS_ADD_MODIFY_DELETE = "Settings add/modify/delete";

    public static final String SETTINGS_ADD_MODIFY_DELETE_NAME = "settings_add_modify_delete";

    public static final String SETTINGS_VIEW = "Settings view";

    public static final String SETTINGS_VIEW_NAME = "settings_view";

    // Permission IDs
    public static final int MANAGER_ADMIN_PERMISSION_ID = 100;

    /**
     * Fixed permission ids. addPermission looks permissions up by id, not by name, so each
     * constant is the row's primary key and must stay stable across runs.
     */
    public static final int MANAGER_USER_PERMISSION_ID = 101;

    public static final int REPORTS_SYSTEM_PERMISSION_ID = 400;

    public static final int REPORTS_USER_PERMISSION_ID = 401;

    /**
     * Holds the same value as MANAGER_USER_PERMISSION_ID, so both constants refer to the one
     * permission row with id 101.
     */
    public static final int USER_ADMIN_VIEW_PERMISSION_ID = 101;

    /**
     * Ids 6001 to 6007 are view permissions for the manager application. Id 6005 is written as a
     * literal in populateManagerRolesPermissions rather than through a constant.
     */
    public static final int GROUP_ADMIN_VIEW_PERMISSION_ID = 6001;

    public static final int SECURITY_ADMIN_VIEW_PERMISSION_ID = 6002;

    public static final int CONFIG_MANAGER_VIEW_PERMISSION_ID = 6003;

    public static final int DATAFILTERING_VIEW_PERMISSION_ID = 6004;

    public static final int SCHEDULER_TASKS_VIEW_PERMISSION_ID = 6006;

    public static final int ADMINISTER_DASHBOARDS_PERMISSION_ID = 6007;

    // User names
    public static final String PLATFORM_ADMIN_USER_NAME = "platform_admin";

    /**
     * Built-in user names. addUser returns an existing user with the same name unchanged, so these
     * accounts are created only once.
     */
    public static final String ASM_ADMIN_USER_NAME = "asm_admin";

    public static final String DEMO_USER_NAME = "demo";

    /**
     * Used as the role name, description and display name of the global policy role, which is
     * created inside partition1.
     */
    public static final String ROLE_GLOBAL_POLICY = "Global Policy";

    /**
     * Name of the default partition role. detectAndFixRoleAnomalies compares partition names
     * against this value to skip the source partition when it copies system roles.
     */
    public static final String ROLE_PARTITION1 = "partition1";

    /**
     * Every user gets the system-defined role of this name in the user's own partition, at the end
     * of detectAndFixRoleAnomalies.
     */
    public static final String ROLE_USER = "manager_user";

    public static final String ROLE_ADMIN = "manager_admin";

    /**
     * Doubles as a role name and a user name. The role with this name is left out when system
     * roles are copied into other partitions.
     */
    public static final String ROLE_PLATFORM_ADMIN = "platform_admin";

    /**
     * Created as a group-type role, not an ordinary role, in populateManagerRolesPermissions.
     */
    public static final String GROUP_HIGH_SEV_ACCTS = "highSeverityAccounts";

    /**
     * Insert position given to cm.insert when the ldapSyncTimeout property is added under
     * ldapProperties.
     */
    public static final int LDAP_SYNC_TIMEOUT_PARENT_ORDER = 4;

    /**
     * Same text as the display name of permission 8001. The permission itself is created with the
     * name INTERACT_ADMIN_VIEW_UI.
     */
    public static final String INTERACT_ADMIN_VIEW_UI = "View Interact Runtime Status";

    /**
     * Same text as the display name of permission 8002.
     */
    public static final String INTERACT_USER_RUN_API = "Run Interact Runtime APIs";

    /**
     * Same text as the display name of permission 8003.
     */
    public static final String INTERACT_ADMIN_VIEW_LINKS = "View Interact Admin Links";

    private static final Logger logger = Logger.getLogger(DataSourcePopulator.class);

    /**
     * Category string given to the manager permissions. The other populate methods pass the same
     * word as a literal.
     */
    private static final String APPLICATION_PERMISSION_CATEGORY = "Application";

    /**
     * Static, so the last context set by any instance is shared by all instances.
     */
    private static ApplicationContext appContext = null;

    /**
     * Singletons fetched once, when the class is initialized. Every instance and every method
     * shares these managers.
     */
    private static UserManager um = UserManager.getInstance();

    private static RoleManager rm = RoleManager.getInstance();

    private static PermissionManager pm = PermissionManager.getInstance();

    private static AuditEventManager aem = AuditEventManager.getInstance();

    private static IConfigurationManager cm = ConfigurationManager.getInstance();

    private static ApplicationManager am = ApplicationManager.getInstance();

    private static PersonalizableObjectTypeManager potm = PersonalizableObjectTypeManager.getInstance();

    /**
     * Set by populateDatabase, which later uses their ids to assign the default roles.
     */
    protected User suiteAdminUser;

    protected User asmAdminUser;

    protected User demoUser;

    /**
     * Set by populateDatabase. populateJourneyRolesPermissions looks the role up by name when this
     * field is still null.
     */
    private Role partition1Role;

    /**
     * Holds the partition1 role's own id. Defaults to 0 until populateDatabase sets it; the
     * populate methods that read it hand that value to addRole as the partition.
     */
    private long partition1RoleId;

    protected Role globalPolicyRole;

    /**
     * adminRole, userRole and platformAdminRole are filled by populateManagerRolesPermissions,
     * which must run before populateDatabase assigns users to them.
     */
    protected Role adminRole;

    protected Role userRole;

    protected Role platformAdminRole;

    /**
     * The group created under partition1 for high severity accounts; nothing in the shown code
     * assigns users to it.
     */
    protected Role highSevAccountsGroup;

    /**
     * Initial password of every user that addUser creates. Users that already exist keep their
     * current password.
     */
    public static final String DEFAULT_PASSWORD = "password";

    /**
     * Only logs. All state is filled in later by populateDatabase.
     */
    public DataSourcePopulator() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator()...");
    }

    /**
     * Only logs, so Spring initialization alone seeds nothing.
     */
    public void afterPropertiesSet() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering afterPropertiesSet()...");
    }

    /**
     * Runs the full seed in a fixed order. Object types and applications come first, then users,
     * then the partition and global policy roles, then the per-application roles, user
     * assignments, the anomaly repair and finally configuration. Each later step reads fields set
     * by an earlier one.
     */
    public void populateDatabase() throws DbAccessException, DatamodelException, Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering populateDatabase()...");

        //please keep following order !
        populateObjectTypes();
        // Application rows are ensured before any role or permission refers to an application id.
        populateApplication();
        // Users are created before the partition exists, so their partition id is set separately
        // below and saved with editUser.
        suiteAdminUser = addUser(PLATFORM_ADMIN_USER_NAME, "Platform", "Administrator", false);
        asmAdminUser = addUser(ASM_ADMIN_USER_NAME, "asm", "admin", false);
        demoUser = addUser(DEMO_USER_NAME, "asm", "demo", false);

        logger.trace("Populating the partition/global policy roles ...");
        // On a first run the partition role is created with partition id 0 and is then made to
        // point at itself. On a rerun, addRole finds the existing partition1 role: its partition
        // id equals its own id, not 0, so nothing matches and addRole returns the first role found
        // by name.
        partition1Role = addRole(ROLE_PARTITION1, "", Role.ROLETYPE_PARTITION, -1, 0L, 0, ROLE_PARTITION1, 1);
        logger.debug("partition1Role: " + partition1Role);
        partition1RoleId = partition1Role.getId();
        // The partition role becomes its own partition. Example: if the insert gives it id 5, its
        // partition id becomes 5 and partition1RoleId is 5.
        partition1Role.setPartitionId(partition1RoleId);
        rm.editRole(partition1Role);
        // All three built-in users are placed in partition1 each run, including a rerun where they
        // already exist.
        suiteAdminUser.setPartitionId(partition1RoleId);
        asmAdminUser.setPartitionId(partition1RoleId);
        demoUser.setPartitionId(partition1RoleId);
        um.editUser(suiteAdminUser);
        um.editUser(asmAdminUser);
        um.editUser(demoUser);
        // The global policy role is created inside partition1 and linked under it as a child.
        // addRoleInheritance skips the link if it already exists.
        globalPolicyRole = addRole(ROLE_GLOBAL_POLICY, ROLE_GLOBAL_POLICY, Role.ROLETYPE_POLICY_GLOBAL, -1, partition1RoleId, 0, ROLE_GLOBAL_POLICY, 1);
        addRoleInheritance(partition1Role.getId(), globalPolicyRole.getId());
        if ( logger.isDebugEnabled() ) logger.debug("globalPolicyRole: " + globalPolicyRole);

        // Application Roles
        logger.trace("Populating the roles-permissions for Applications ...");
        // Must come first among the application methods because it sets adminRole, userRole and
        // platformAdminRole, which are used below. Exceptions from the manager, collaborate,
        // interact, plan and deliver methods end populateDatabase; the reports and the last two
        // methods log their own errors and return.
        populateManagerRolesPermissions();
        populateReportsRolesPermissions();
        populateCollaborateRolesPermissions();
        populateInteractRolesPermissions();
        populatePlanRolesPermissions();
        populateDeliverRolesPermissions();
        populateCoremetricsRolesPermissions();
        populateSPSSRolesPermissions();

        // asm_admin has default administrator roles
        logger.debug("Assigning roles to users ...");
        // The platform admin user gets the platform admin, admin and user roles, asm_admin gets
        // admin and user, and demo gets only user. addUserToRole skips any mapping that already
        // exists.
        addUserToRole(suiteAdminUser.getId(), platformAdminRole.getId());
        addUserToRole(suiteAdminUser.getId(), adminRole.getId());
        addUserToRole(suiteAdminUser.getId(), userRole.getId());
        addUserToRole(asmAdminUser.getId(), adminRole.getId());
        addUserToRole(asmAdminUser.getId(), userRole.getId());
        addUserToRole(demoUser.getId(), userRole.getId());

        // report result
        logger.debug("The User table has [" + um.getAllUsers().size() + "] users");
        logger.debug("The Role table has [" + rm.getAllRoles().size() + "] roles");
        logger.debug("The Permission table has [" + pm.getAllPermissions().size() + "] permissions");

        // reset security context
        SecurityContextHolder.clearContext();

        // Runs after every role exists, so system roles seeded into partition1 can be copied into
        // other partitions and every user can be given manager_user in its own partition.
        detectAndFixRoleAnomalies();

        // populate config, if not already done
        ConfigurationElement suite = cm.getSuite();
        // No suite node means the configuration tree has not been imported. The else branch
        // instead adjusts nodes of an existing tree.
        if (suite == null)
        {
            try
            {
                populateConfig();
            }
            catch (Exception ex)
            {
                // The failure is logged as a warning and not rethrown, so populateDatabase
                // completes even when the configuration import fails.
                logger.warn(
                        "Did not populate the configuration data. Configuration data might already be populated. If not, please run configTool separately");
            }
        }
        else
        {
            // Rename the Birt configuration to Unica Insights
            washBirtWithUnicaInsights(suite);
            // Delete oldLdapSyncDetailScope node
            String oldLdapSyncDetailScopePath = "suite|security|ldapSynchronization|ldapProperties|ldapSyncDetailScope";
            // Each old node is deleted only when its path still resolves, so the deletes do
            // nothing on later runs.
            ConfigurationElement oldLdapSyncDetailScope = suite.getElementByPath(oldLdapSyncDetailScopePath);
            if (oldLdapSyncDetailScope != null) {
                logger.debug("Deleting the existing LdapSyncDetailScope node @ ["
                        + oldLdapSyncDetailScopePath + "]");
                cm.delete(oldLdapSyncDetailScope);
            }
            // Delete oldLdapReferencesForAmUserCreation node
            String oldLdapReferencesForAmUserCreationPath = "suite|security|ldapSynchronization|ldapReferencesForAmUserCreation";
            // Same look-up-then-delete pattern as for the old detail scope node.
            ConfigurationElement oldLdapReferencesForAmUserCreation = suite
                    .getElementByPath(oldLdapReferencesForAmUserCreationPath);
            if (oldLdapReferencesForAmUserCreation != null) {
                logger.debug("Deleting the existing LdapReferenceforAMUserCreation node @ ["
                        + oldLdapReferencesForAmUserCreationPath + "]");
                cm.delete(oldLdapReferencesForAmUserCreation);
            }
            // Add new config parameter
            String parentPath = "suite|security|ldapSynchronization|ldapProperties";
            // The two properties below are inserted under this node by its id. The parent is
            // assumed to exist whenever either property is missing.
            ConfigurationElement parent = suite.getElementByPath(parentPath);

            IntegerProperty ldapSyncTimeout = (IntegerProperty) suite
                    .getElementByPath(parentPath + "|" + "ldapSyncTimeout");
            // Added only when missing, with a default of 600 and a display width of 40, at insert
            // position LDAP_SYNC_TIMEOUT_PARENT_ORDER (4).
            if (ldapSyncTimeout == null) {
                logger.debug("Adding ldapSyncTimeout node @ [" + parentPath + "|"
                        + "ldapSyncTimeout]");
                ldapSyncTimeout = new IntegerProperty();
                ldapSyncTimeout.setInternal_name("ldapSyncTimeout");
                ldapSyncTimeout.setDisplay_name_key("ldapSync." + "ldapSyncTimeout");
                ldapSyncTimeout.setDisplay_width(40);
                ldapSyncTimeout.setNumeric_value(Double.valueOf("600"));
                // The parent id is narrowed from long to int because insert takes Integer
                // positions.
                cm.insert(Integer.valueOf((int) parent.getId()), Integer
                        .valueOf(LDAP_SYNC_TIMEOUT_PARENT_ORDER), ldapSyncTimeout);
            }
            TimeProperty ldapLastSyncStart = (TimeProperty) suite
                    .getElementByPath(parentPath + "|" + "ldapLastSyncStart");
            // Added only when missing. It is hidden, so it is not shown as an editable setting,
            // and it starts with a fixed timestamp.
            if (ldapLastSyncStart == null) {
                logger.debug("Adding hidden ldapLastSyncStart node @ [" + parentPath + "|"
                        + "ldapLastSyncStart]");
                ldapLastSyncStart = new TimeProperty();
                ldapLastSyncStart.setInternal_name("ldapLastSyncStart");
                ldapLastSyncStart.setDisplay_name_key("ldapSync.ldapLastSyncStart");
                ldapLastSyncStart.setDisplay_width(40);
                ldapLastSyncStart.setHidden(true);
                ldapLastSyncStart.setDate_value(Timestamp.valueOf("2007-01-01 12:00:00"));
                // Integer.MAX_VALUE as the position puts the hidden property after its siblings.
                cm.insert(Integer.valueOf((int) parent.getId()), Integer
                        .valueOf(Integer.MAX_VALUE), ldapLastSyncStart);
            }

            // Cognos 8 Integration to be hidden and disabled
            String propertyPath = "Report|integrations|cognos8|enabled";
            ConfigurationElement cognos8IntegrationEnabled = suite.getElementByPath(propertyPath);
            logger.debug("Trying to disable the cognos 8 integration @ [" + propertyPath + "]");
            // Turns the integration off by moving the selection from the true value to the false
            // value. Example: a value set of {true selected, false unselected} becomes {true
            // unselected, false selected}. Values that are neither true nor false keep their
            // selection.
            if (cognos8IntegrationEnabled != null) {
                Set<ConfigurationValue> valueSet = cognos8IntegrationEnabled.getValues();
                if (valueSet != null) {
                    for (ConfigurationValue cv : valueSet) {
                        if (cv.isSelected()) {
                            // The match is case-insensitive, so TRUE or True is deselected as
                            // well. A null string value would throw here.
                            if (cv.getString_value().equalsIgnoreCase("true")) {
                                logger.debug("Current value of Cognos 8 integration was enabled...");
                                cv.setSelected(false);
                            }
                        } else {
                            if (cv.getString_value().equalsIgnoreCase("false")) {
                                cv.setSelected(true);
                            }
                        }
                    }
                    // The node is hidden and saved whenever it has a value set, even if no value
                    // changed, so repeated runs keep writing the same state.
                    cognos8IntegrationEnabled.setHidden(true);
                    cm.update(cognos8IntegrationEnabled);
                    logger.debug("Cognos 8 integration disabled & hidden...");
                }
            }

            // Cognos 10 Integration to be hidden and disabled
            String propertyPathC10 = "Report|integrations|cognos10|enabled";
            ConfigurationElement cognos10IntegrationEnabled = suite.getElementByPath(propertyPathC10);
            logger.debug("Trying to disable the cognos 10 integration @ [" + propertyPathC10 + "]");
            // Same transformation as the block above, applied to the other report integration's
            // enabled property.
            if (cognos10IntegrationEnabled != null) {
                Set<ConfigurationValue> valueSet = cognos10IntegrationEnabled.getValues();
                if (valueSet != null) {
                    for (ConfigurationValue cv : valueSet) {
                        if (cv.isSelected()) {
                            if (cv.getString_value().equalsIgnoreCase("true")) {
                                logger.debug("Current value of Cognos 10 integration was enabled...");
                                cv.setSelected(false);
                            }
                        } else {
                            if (cv.getString_value().equalsIgnoreCase("false")) {
                                cv.setSelected(true);
                            }
                        }
                    }
                    cognos10IntegrationEnabled.setHidden(true);
                    cm.update(cognos10IntegrationEnabled);
                    logger.debug("Cognos 10 integration disabled & hidden...");
                }
            }
            // Handle Windows Integrated Login Mode
            String WILpath = "suite|security|loginModes|windowsIntegratedPartitionLogin";
            ConfigurationElement WILMode = suite.getElementByPath(WILpath);
            // Runs once only: the node is hidden here, so on later runs the isHidden check skips
            // the whole block.
            if (WILMode != null && !WILMode.isHidden()) {
                // The login modes file is read from conf/upgrade912to10 under the platform home.
                String loginModesConfigurationFilePath = cm.getPlatformHome() + File.separator + "conf" + File.separator + "upgrade912to10" + File.separator + "SAMLAuthentication.xml";
                // The current mode is read before the import, so it can be written back after the
                // import replaces the login mode nodes.
                String currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();
                logger.debug("Current Login Mode : " + currentLoginMode);
                // import the login node configuration file. This file contains existing nodes with new display names also.
                logger.debug("Hiding Windows integrated login configuration option : ");
                WILMode.setHidden(true);
                cm.update(WILMode);
                logger.debug("Importing the SAMLAuthentication.xml to import all login modes including SAML2.0 with override set to true");
                // The override flag is true, so nodes in the file replace matching nodes under the
                // security category.
                cm.importFromXmlFile("Affinium|suite|security", loginModesConfigurationFilePath, true);
                // The integrated partition login mode is replaced with asmPartitionLogin now that
                // its node is hidden. Any other mode is written back as it was read before the
                // import.
                if (currentLoginMode.equalsIgnoreCase("windowsIntegratedPartitionLogin")) {
                    logger.debug("Set Login Mode to : asmPartitionLogin");
                    AMConfigDB.getInstance().setLoginMode("asmPartitionLogin");
                } else {
                    logger.debug("Set Login Mode to : " + currentLoginMode);
                    AMConfigDB.getInstance().setLoginMode(currentLoginMode);
                }
            }
            // Runs on every start that finds an existing suite, after the security changes above.
            washAssetPickerWithContentIntegration(suite);
        }
    }

    /**
     * Renames the reporting application's node and its navigation properties. Each part runs only
     * when its path resolves, so a tree where the node is already renamed is left alone.
     */
    private void washBirtWithUnicaInsights(ConfigurationElement suite)
            throws DbAccessException, DatamodelException, Exception {

        // All three lookups happen before the parent node's internal name is changed below, so the
        // child paths still resolve during this call.
        ConfigurationElement seed = suite.getElementByPath("Birt|navigation|seedName");
        ConfigurationElement serverURL = suite.getElementByPath("Birt|navigation|serverURL");
        ConfigurationElement birtNode = suite.getElementByPath("Birt");

        if (seed != null) {
            // The cast assumes the seed node is a StringProperty. It is hidden and its value
            // replaced on every run where the node is found.
            StringProperty sp = (StringProperty) seed;
            logger.warn("Updating Birt seed property");
            seed.setHidden(true);
            sp.setString_value("Insights");
            cm.update(seed);
        }
        if (serverURL != null) {
            logger.warn("Updating Birt URL property");
            StringProperty sp = (StringProperty) serverURL;
            String URLString = sp.getString_value();
            // The URL is changed only when it contains the old segment. String.replace swaps every
            // occurrence, and the node is saved only when a change was made.
            if (URLString.contains("hcl-birt")) {
                URLString = URLString.replace("hcl-birt", "Insights");
                sp.setString_value(URLString);
                cm.update(serverURL);
            }
        }
        // Both the display name key and the internal name are set, then saved with a single
        // update.
        if (birtNode != null) {
            logger.warn("Updating Birt internal name and display_name");
            birtNode.setDisplay_name_key("UnicaInsights");
            birtNode.setInternal_name("UnicaInsights");
            cm.update(birtNode);
        }
    }

    /**
     * Renames the assetPicker application node, its navigation properties and its API security
     * category. Each step runs only when its node is found and still holds the old value, so later
     * runs change nothing.
     */
    private void washAssetPickerWithContentIntegration(ConfigurationElement suite)
            throws DbAccessException, DatamodelException, Exception {

        //Asset Picker rename changes to Content Integration
        ConfigurationElement assetPickerConfigNode = suite.getElementByPath("assetPicker");
        ConfigurationElement assetPickerApi = suite.getElementByPath("suite|security|apiSecurity|AssetPicker");
        // The navigation properties are read only when the application node exists. The API
        // category below is handled either way.
        if (assetPickerConfigNode != null) {
            Application sp = ((Application) assetPickerConfigNode);
            // A display name key is set only when none exists, so a key that is already present is
            // kept.
            if (null == sp.getDisplay_name_key()) {
                logger.debug("Updating Asset Picker config property name to Content Integration");
                sp.setDisplay_name_key("assetPicker");
                cm.update(assetPickerConfigNode);
            }

            ConfigurationElement seedName = suite.getElementByPath("assetPicker|navigation|seedName");
            ConfigurationElement displayName = suite.getElementByPath("assetPicker|navigation|displayName");
            ConfigurationElement type = suite.getElementByPath("assetPicker|navigation|type");

            // Matched without regard to case. Each property that changes is also hidden, then
            // saved on its own.
            if(null != seedName){
                StringProperty stringProp = (StringProperty) seedName;
                if(stringProp.getString_value().equalsIgnoreCase("AssetPicker")){
                    logger.debug("Updating AssetPicker seed property to ContentIntegration");
                    seedName.setHidden(true);
                    stringProp.setString_value("ContentIntegration");
                    cm.update(seedName);
                }
            }
            // The old display text must match exactly apart from case; any other value is left as
            // it is.
            if(null != displayName){
                StringProperty stringProp = (StringProperty) displayName;
                if(stringProp.getString_value().equalsIgnoreCase("Asset Picker")){
                    logger.debug("Updating AssetPicker displayName property to Content Integration");
                    displayName.setHidden(true);
                    stringProp.setString_value("Content Integration");
                    cm.update(displayName);
                }
            }
            // Same match-hide-replace-save steps as for displayName, applied to the type property.
            if(null != type){
                StringProperty stringProp = (StringProperty) type;
                if(stringProp.getString_value().equalsIgnoreCase("Asset Picker")){
                    logger.debug("Updating AssetPicker Type property to Content Integration");
                    type.setHidden(true);
                    stringProp.setString_value("Content Integration");
                    cm.update(type);
                }
            }
        }
        // Api category configuration
        if (assetPickerApi != null) {
            logger.debug("Updating Asset Picker API node name to Unica Content Integration");
            Category sp = (Category) assetPickerApi;
            // The null check comes first, so a category without a display name key is skipped and
            // equalsIgnoreCase is never called on null.
            if(null != sp.getDisplay_name_key() && sp.getDisplay_name_key().equalsIgnoreCase("Asset Picker")){
                sp.setDisplay_name_key("product.assetPicker");
                cm.update(assetPickerApi);
            }
        }
    }

    /**
     * Public form of the renaming that can be called outside populateDatabase. It fetches the
     * suite itself and, unlike the private version, does not check the application node before
     * touching its navigation properties. It also never sets the application's display name key.
     */
    public void washAssetPicker() throws DbAccessException, DatamodelException, Exception {

        // The suite is used right away, so this method assumes the configuration tree has already
        // been imported.
        ConfigurationElement suite = cm.getSuite();
        //Asset Picker rename changes to Content Integration
        ConfigurationElement assetPickerApi = suite.getElementByPath("suite|security|apiSecurity|AssetPicker");

        ConfigurationElement seedName = suite.getElementByPath("assetPicker|navigation|seedName");
        ConfigurationElement displayName = suite.getElementByPath("assetPicker|navigation|displayName");
        ConfigurationElement type = suite.getElementByPath("assetPicker|navigation|type");

        // Same case-insensitive match, hide and save steps as in
        // washAssetPickerWithContentIntegration.
        if(null != seedName){
            StringProperty stringProp = (StringProperty) seedName;
            if(stringProp.getString_value().equalsIgnoreCase("AssetPicker")){
                logger.debug("Updating AssetPicker seed property to ContentIntegration");
                seedName.setHidden(true);
                stringProp.setString_value("ContentIntegration");
                cm.update(seedName);
            }
        }
        if(null != displayName){
            StringProperty stringProp = (StringProperty) displayName;
            if(stringProp.getString_value().equalsIgnoreCase("Asset Picker")){
                logger.debug("Updating AssetPicker displayName property to Content Integration");
                displayName.setHidden(true);
                stringProp.setString_value("Content Integration");
                cm.update(displayName);
            }
        }
        if(null != type){
            StringProperty stringProp = (StringProperty) type;
            if(stringProp.getString_value().equalsIgnoreCase("Asset Picker")){
                logger.debug("Updating AssetPicker Type property to Content Integration");
                type.setHidden(true);
                stringProp.setString_value("Content Integration");
                cm.update(type);
            }
        }

        // Api category configuration
        if (assetPickerApi != null) {
            logger.debug("Updating Asset Picker API node name to Unica Content Integration");
            Category sp = (Category) assetPickerApi;
            // Sets the product key only when the current key is the old display text; otherwise
            // the category is not updated.
            if(null != sp.getDisplay_name_key() && sp.getDisplay_name_key().equalsIgnoreCase("Asset Picker")){
                sp.setDisplay_name_key("product.assetPicker");
                cm.update(assetPickerApi);
            }
        }

    }

    /**
     * Repairs role data in four passes. Pass one copies system roles of the default partition into
     * each other partition. Pass two removes group-to-role and user-to-group links that cross
     * partitions. Pass three gives every user manager_user in its partition. Pass four rebuilds
     * the node paths of every partition.
     */
    private void detectAndFixRoleAnomalies() throws DbAccessException, DatamodelException,
            SuiteSecurityException {

        // Roles seeded under the default partition are the template; each other partition must
        // hold a same-named copy of every system-defined one.
        Long defaultPartitionId = rm.getDefaultPartitionId();
        List<Role> partitions = rm.getAllRolesForType(Role.ROLETYPE_PARTITION);
        Iterator<Role> it = partitions.iterator();

        // check for existence of system roles under each partition
        while (it.hasNext()) {
            // Pass one. Example: partitions partition1 and P2. If manager_admin exists only in
            // partition1, it is cloned into P2 and the P2 users holding the original role are
            // moved to the clone.
            Role partition = it.next();
            // Skipped by name, not by id, so the template partition is the one named partition1.
            if (!partition.getName().equals(ROLE_PARTITION1)) {
                // Fetched once for each non-default partition, so roles cloned into earlier
                // partitions are never among these children; they belong to other partitions.
                List<Role> defaultPartitionRoles = rm.getChildrenForRole(defaultPartitionId);
                Iterator<Role> itr = defaultPartitionRoles.iterator();
                while (itr.hasNext()) {
                    Role role = itr.next();
                    // make sure system defined role of partition1 exists under the other partition
                    if ( role.getSystemDefined() == Role.SYSTEM_DEFINED
                            && !roleExistsUnderPartition(role, partition.getId()) 
                            && !ROLE_PLATFORM_ADMIN.equals(role.getName()) ) {

                        // Reached only for system-defined roles that have no same-named role in
                        // this partition and are not the platform admin role, which stays only in
                        // the default partition.
                        logger.info("Detected anomaly " + role.getName() + " missing from partition "
                                + partition.getId());
                        // The clone gets the partition of the partition being processed. It is
                        // added with default permissions and linked as a child of that partition.
                        Role clonedRole = rm.clone(role.getId(), "");
                        clonedRole.setPartitionId(partition.getId());
                        rm.addRoleAndAssignDefaultPermissions(clonedRole);
                        addRoleInheritance(partition.getId(), clonedRole.getId());

                        // now role-permission for cloned role
                        List<Permission> permissions = PermissionManager.getInstance()
                                .getPermissionsForRole(role.getId());
                        // The original role's permissions are copied with their state. Any the
                        // clone already has, possibly from the defaults, are skipped.
                        for (Permission permission : permissions) {
                            if (PermissionManager.getInstance().getRolePermissionMap(clonedRole.getId(),
                                    permission.getId()) == null) {
                                logger
                                        .info("   addRoleToPermission(sourceRoleId, permission.getId(), permission.getPermissionState());="
                                                + clonedRole.getId() + "," + permission.getId());
                                PermissionManager.getInstance().addRoleToPermission(clonedRole.getId(),
                                        permission.getId(), permission.getPermissionState());
                            }
                        }

                        // move users mapped to the old role to the new role
                        List<User> users = um.getUsersForRole(role.getId());
                        for (User user : users) {
                            // Users of the partition being processed are moved to the clone, so
                            // each user keeps an equivalent role within its own partition. A user
                            // with a null partition id would throw on unboxing.
                            if (user.getPartitionId().longValue() == partition.getId()) {
                                // The user leaves the original role before joining the clone, so
                                // no user in this partition ends up holding both.
                                rm.deleteUserFromRole(role.getId(), user.getId());
                                rm.addUserToRole(user.getId(), clonedRole.getId());
                            }
                        }

                        logger.info("Fixed anomaly " + role.getName()
                                + " missing from partition " + partition.getId()
                                + ", by cloning role and permissions associated with it");
                    }
                }
            }
        }

        // Check for user-group membership, group-role mapping anomalies
        List<Role> allGroups = rm.getAllGroups();
        // Pass two. Each group is first linked under its own partition; any role mapped to it from
        // another partition is replaced or dropped.
        it = allGroups.iterator();
        while (it.hasNext()) {
            Role group = it.next();
            // Makes sure the group is a child of its partition. This runs for every group, whether
            // or not anything else is repaired.
            addRoleInheritance(group.getPartitionId(), group.getId());

            // check for the role mapped to the group
            // and make sure its in the user group's partition
            List<Role> roles = rm.getRolesForGroup(group.getId());
            Iterator<Role> itr = roles.iterator();
            while (itr.hasNext()) {
                Role role = itr.next();
                // Both partition ids are unboxed, so a group or role whose partition id is null
                // would throw here.
                if (group.getPartitionId().longValue() != role.getPartitionId().longValue()) {

                    logger.info("Detected anomaly role" + role.getId() + " assigned to group "
                            + group.getId() + " has a different partition id");
                    // The clone takes the group's partition. It is added and mapped only when no
                    // role with the same name already exists in that partition.
                    Role clonedRole = rm.clone(role.getId(), "");
                    clonedRole.setPartitionId(group.getPartitionId());

                    // This checks the group's partition. In either case the
                    // cross-partition mapping is removed below.
                    if (!roleExistsUnderPartition(role, group.getPartitionId())) {
                        rm.addRole(clonedRole);
                        addRoleInheritance(group.getId(), clonedRole.getId());

                        logger.info("Fixed anomaly role" + role.getId() + " assigned to group "
                                + group.getId()
                                + " by cloning the role and mapping the group to that role instead ");
                    }

                    // The cross-partition mapping is removed in every case. When a same-named role
                    // already existed in the group's partition, the group is left without a
                    // replacement mapping.
                    rm.deleteRoleInheritance(group.getId(), role.getId());
                    logger.info("Fixed anomaly role " + role.getId() + " assigned to group "
                            + group.getId()
                            + " has a different partition id, by removing the role mapping to the group ");
                }
            }

            // check for the user mapped to the group
            // and make sure its in the user group's partition
            List<User> users = rm.getUsersForGroup(group.getId());
            // Group members are checked against the group's partition; a member from another
            // partition loses that membership.
            Iterator<User> userItr = users.iterator();
            while (userItr.hasNext()) {
                User user = userItr.next();

                // A member with no partition first adopts the group's partition and is saved, so
                // the comparison below passes for that member.
                if (group.getPartitionId() != null && user.getPartitionId() == null) {

                    logger.info("Detected anomaly user " + user.getId() + " assigned to group "
                            + group.getId() + " does not have a partition id");

                    user.setPartitionId(group.getPartitionId());
                    um.editUser(user);
                }

                // Example: a group in partition 5 with a member in partition 9 loses that member.
                // The user row itself is not changed.
                if (user.getPartitionId().longValue() != group.getPartitionId().longValue()) {

                    logger.info("Detected anomaly user " + user.getId() + " assigned to group "
                            + group.getId() + " has a different partition id");

                    rm.deleteUserFromRole(group.getId(), user.getId());
                    logger.info("Fixed anomaly user " + user.getId() + " assigned to group "
                            + group.getId()
                            + " has a different partition id, by removing the user from this group");
                }
            }
        }

        // now make all users part of USER role, all user MUST have at least USER role
        List<User> allUsers = um.getAllUsers();
        // Pass three. getSystemDefinedRole finds the manager_user role of each user's partition.
        // addUserToRole skips users who already hold it.
        Iterator<User> itr = allUsers.iterator();
        while (itr.hasNext()) {
            User user = itr.next();
            addUserToRole(user.getId(), rm.getSystemDefinedRole(
                    DataSourcePopulator.ROLE_USER, user.getPartitionId()).getId());
        }
        logger.info("Made sure all users belong to USER role in the correct partition");

        // Going through the partitions one by one and updating their node paths
        it = partitions.iterator();
        // Pass four. This uses the partition list fetched at the start; the repairs above add
        // roles inside partitions but no new partitions.
        while (it.hasNext()) {
            Role partition = it.next();
            rm.updateNodePathForMeAndAllDescendants(partition.getId());
        }
    }

    /**
     * True when any role with the same name as the given role lives in the given partition.
     * Example: manager_user exists in partitions 1 and 5, so a check for 5 is true and a check for
     * 7 is false. Every role returned by the name lookup must have a non-null partition id.
     */
    private boolean roleExistsUnderPartition(Role role, Long partitionId) throws DbAccessException {
        List<Role> roles = rm.getRolesByName(role.getName());
        for (Role tempRole : roles) {
            if (tempRole.getPartitionId().longValue() == partitionId.longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Idempotent helper: adds the mapping only when the user does not already hold the role.
     */
    private void addUserToRole(long userId, long roleId) throws DbAccessException {
        List<Role> roles = new ArrayList<Role>();
        try {
            // A failed lookup is swallowed and the empty list remains, so the mapping is then
            // attempted and any database error surfaces from rm.addUserToRole.
            roles = rm.getRolesForUser(userId);
        }
        catch (DbAccessException e) {
        }

        boolean roleAlreadyMappedToUser = false;
        Iterator<Role> roleIterator = roles.iterator();
        while (roleIterator.hasNext()) {
            Role role = roleIterator.next();
            // The loop keeps going after a match; the flag only records that some role had this
            // id.
            if (roleId == role.getId()) {
                roleAlreadyMappedToUser = true;
            }
        }

        if (!roleAlreadyMappedToUser) {
            rm.addUserToRole(userId, roleId);
        }
    }

    /**
     * Adds the parent-child link only when the role's parents do not already include parentRoleId.
     * Unlike the user and permission helpers, a failed lookup here is not caught and propagates to
     * the caller.
     */
    private void addRoleInheritance(long parentRoleId, long roleId) throws DbAccessException {
        boolean mappingExists = false;
        List<Role> roles = rm.getParentsForRole(roleId);
        Iterator<Role> roleIterator = roles.iterator();
        while (roleIterator.hasNext()) {
            Role role = roleIterator.next();
            if (role.getId() == parentRoleId) {
                mappingExists = true;
            }
        }

        if (!mappingExists) {
            rm.addRoleInheritance(parentRoleId, roleId);
        }
    }

    /**
     * Idempotent helper. An existing mapping is kept as it is, so a different permissionState
     * passed here does not change it.
     */
    private void addRoleToPermission(long roleId, long permissionId, int permissionState)
            throws SuiteSecurityException, DbAccessException {
        RolePermissionMap rolePermissionMap = null;

        try {
            // A failed lookup is swallowed and treated as no mapping, so an insert is attempted.
            rolePermissionMap = pm.getRolePermissionMap(roleId, permissionId);
        }
        catch (DbAccessException e) {
        }

        if (rolePermissionMap == null) {
            pm.addRoleToPermission(roleId, permissionId, permissionState);
        }
    }

    /**
     * Returns an existing user with that name unchanged, so names, password and partition stay as
     * stored. Only new users get the default password and the values set below.
     */
    protected User addUser(String userName, String firstName, String lastName, boolean validate) throws DbAccessException, DatamodelException {
        User user = um.getUserByName(userName);
        if (user != null)
            return user;
        // New users get DEFAULT_PASSWORD; createBy is set to the fixed marker value -1001.
        user = um.makeUser(userName, DEFAULT_PASSWORD);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setCreateBy(-1001L);

        // The password expires 30 days from the time of the call. Example: a user created on the
        // 10th of a month expires on the 9th or 10th of the next month, depending on its length.
        // The reset flag is set as well.
        int pwValidity = 30;
        Calendar expirationCalendar = Calendar.getInstance();
        expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
        logger.debug("expirationCalendar: " + expirationCalendar);
        user.setPasswordExpirationDate(expirationCalendar.getTime());
        user.setPasswordReset(User.RESET_PASSWORD);

        um.addUser(user);

        if ( logger.isDebugEnabled() ) logger.debug("DataSourcePopulator.addUser(): user: " + user.getName());
        return user;
    }

    /**
     * Looks roles up by name across all partitions. When any exist, none is created: their display
     * name and description are synced, then the one in the requested partition is returned, or
     * else the first found. A new role is created only when no role has this name anywhere. Both
     * displayName and description must be non-null, because equals is called on them.
     */
    protected Role addRole(String name, String description, int type, int application,
            long partitionId, int state, String displayName, int systemDefined)
            throws DbAccessException, DatamodelException {
        Role returnRole = null;

        // Make sure the role has a valid partition id
        List<Role> roles = rm.getRolesByName(name);
        if (roles != null && !roles.isEmpty()) {
            for (Role role : roles) {
                // Every same-named role in every partition is overwritten with these values, not
                // only the one in the requested partition. Type, application, state and
                // systemDefined of existing roles are never changed.
                if (!displayName.equals(role.getDisplayName())
                        || !description.equals(role.getDescription())) {
                    role.setDisplayName(displayName);
                    role.setDescription(description);
                    rm.editRole(role);
                }

                // Long.equals compares the boxed partition id with the long argument boxed to
                // Long. Example: stored 5 and argument 5 match, while a role whose partition id is
                // null would throw here.
                if (role.getPartitionId().equals(partitionId)) {
                    returnRole = role;
                }
            }

            // Falls back to a role in some other partition. Callers that need the requested
            // partition use addRoleForGivenPartition, which detects this case.
            if (returnRole == null) {
                return roles.get(0);
            }
            else {
                return returnRole;
            }
        }

        // Reached only when no role has this name; it is created with every attribute passed in.
        Role role = rm.makeRole(type, application, partitionId, state, displayName, name,
                systemDefined);
        role.setDescription(description);
        rm.addRole(role);
        return role;
    }

    /**
     * Adds a role for the given partition. If a role with the same name
     * already exists in that partition, it is returned; otherwise a new
     * role is created in the given partition and returned.
     */
    private Role addRoleForGivenPartition(String name, String description, int type, int application,
            long partitionId, int state, String displayName, int systemDefined)
            throws DbAccessException, DatamodelException {
        Role role = addRole(name, description, type, application, partitionId, state, displayName,
                systemDefined);

        // addRole may have returned a same-named role from another partition. In that case a
        // separate role is created in the requested partition, so each partition ends up with its
        // own copy.
        if (!role.getPartitionId().equals(partitionId)) {
            // Make a new role in the given partition
            role = rm.makeRole(type, application, partitionId, state, displayName, name,
                    systemDefined);
            role.setDescription(description);
            rm.addRole(role);
        }
        return role;
    }

    /**
     * Returns true as soon as the user table has at least one row; roles, permissions and
     * configuration are not checked.
     */
    protected boolean isDatabasePopulated() throws DbAccessException {
        if ( logger.isTraceEnabled() ) logger.trace("Entering isDatabasePopulated()...");

        UserManager um = UserManager.getInstance();
        List<User> users = um.getAllUsers();
        logger.debug("DataSourcePopulator.isDatabasePopulated(): Number of users in DB: "
                + users.size());
        boolean databasePopulated;

        if (users.size() > 0) {
            logger.debug("Database is already populated!");
            databasePopulated = true;
        }
        else {
            logger.debug("Database not populated!");
            databasePopulated = false;
        }

        logger.debug("Is database populated? " + databasePopulated);
        return databasePopulated;
    }

    /**
     * Can run without populateDatabase on this instance: it looks up asm_admin and the partition1
     * role by name and gives asm_admin the detect admin role at the end. It throws if either
     * lookup finds nothing.
     */
    public void populateDetectRolesPermissions() throws Exception {
        User asmAdminUser = um.getUserByName(ASM_ADMIN_USER_NAME);
        Role partition1Role = rm.getRoleByName(ROLE_PARTITION1);
        logger.debug("globalPartitionRole: " + partition1Role);
        long partition1RoleId = partition1Role.getId();

        // ----------- Detect roles----------------------
        Role detectAdminRole = addRole(DETECT_ADMIN_ROLE_NAME,
                "Administrator who has full permissions", 0, SuiteSecurityManager.DETECT_APP_ID,
                partition1RoleId, 0, "OpDetectAdmin", 1);
        Role detectViewerRole = addRole(DETECT_VIEWER_ROLE_NAME,
                "Access all UI in view-only mode", 0, SuiteSecurityManager.DETECT_APP_ID,
                partition1RoleId, 0, "OpDetectViewer", 1);
        Role detectDesignerForTestRole = addRole(DETECT_DESIGNER_FOR_TEST_ROLE_NAME,
                "Designer who can design triggers and test on testing server groups", 0,
                SuiteSecurityManager.DETECT_APP_ID, partition1RoleId, 0,
                "OpDetectTestDesigner", 1);
        Role detectDesignerForProductionRole = addRole(DETECT_DESIGNER_FOR_PRODUCTION_ROLE_NAME,
                "Designer who can design triggers, test and push to production", 0,
                SuiteSecurityManager.DETECT_APP_ID, partition1RoleId, 0,
                "OpDetectProductionDesigner", 1);
        // All four roles are linked as children of partition1, each only if the link is missing.
        addRoleInheritance(partition1Role.getId(), detectAdminRole.getId());
        addRoleInheritance(partition1Role.getId(), detectViewerRole.getId());
        addRoleInheritance(partition1Role.getId(), detectDesignerForTestRole.getId());
        addRoleInheritance(partition1Role.getId(), detectDesignerForProductionRole.getId());

        // --------- Detect Permissions -------

        Permission detectViewPermission = addPermission("detect_view", "View Only", "com.galrotor.detect",
                "detect_view", "Application", "Access all UI in view-only mode", 1,
                SuiteSecurityManager.DETECT_APP_ID, 16000);
        // Permissions 16000 to 16004 belong to the detect application; addPermission creates each
        // one or updates the existing row with that id.
        Permission detectDesignPermission = addPermission("detect_design", "Design triggers",
                "com.galrotor.detect", "detect_design", "Application",
                "Design triggers including create, modify and delete all trigger related resources",
                1, SuiteSecurityManager.DETECT_APP_ID, 16001);
        Permission detectRunForTestPermission = addPermission("detect_run_for_test",
                "Run for testing", "com.galrotor.detect", "detect_run_for_test", "Application",
                "Deploy and run for testing", 1, SuiteSecurityManager.DETECT_APP_ID, 16002);
        Permission detectRunForProductionPermission = addPermission("detect_run_for_production",
                "Run for production", "com.galrotor.detect", "detect_run_for_production",
                "Application", "Deploy and run for production", 1,
                SuiteSecurityManager.DETECT_APP_ID, 16003);
        Permission detectDeleteAutomationObjectsPermission = addPermission("detect_delete_automation_objects",
                "Administer real time", "com.galrotor.detect", "detect_delete_automation_objects",
                "Application", "Manage objects created by the system for real time mode", 1,
                SuiteSecurityManager.DETECT_APP_ID, 16004);

        // -- Add permission to Triggers Roles
        addRoleToPermission(detectAdminRole.getId(), detectViewPermission.getId(), 1);
        // The admin role gets all five permissions. The viewer gets only view, the test designer
        // gets view, design and run-for-test, and the production designer gets view, design and
        // run-for-production. Only admin gets delete automation objects.
        addRoleToPermission(detectAdminRole.getId(), detectDesignPermission.getId(), 1);
        addRoleToPermission(detectAdminRole.getId(), detectRunForTestPermission.getId(), 1);
        addRoleToPermission(detectAdminRole.getId(), detectRunForProductionPermission.getId(), 1);
        addRoleToPermission(detectAdminRole.getId(),
                detectDeleteAutomationObjectsPermission.getId(), 1);

        addRoleToPermission(detectViewerRole.getId(), detectViewPermission.getId(), 1);

        addRoleToPermission(detectDesignerForTestRole.getId(), detectViewPermission.getId(), 1);
        addRoleToPermission(detectDesignerForTestRole.getId(), detectDesignPermission.getId(), 1);
        addRoleToPermission(detectDesignerForTestRole.getId(), detectRunForTestPermission.getId(), 1);

        addRoleToPermission(detectDesignerForProductionRole.getId(), detectViewPermission.getId(), 1);
        addRoleToPermission(detectDesignerForProductionRole.getId(), detectDesignPermission.getId(), 1);
        addRoleToPermission(detectDesignerForProductionRole.getId(),
                detectRunForProductionPermission.getId(), 1);
        // Assignment is skipped if asm_admin already holds the role.
        addUserToRole(asmAdminUser.getId(), detectAdminRole.getId());
    }

    /**
     * Must run first among the application methods. It fills the adminRole, userRole and
     * platformAdminRole fields that populateDatabase uses later, and reads partition1Role and
     * partition1RoleId, which must already be set.
     */
    protected void populateManagerRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateManagerPermissions()...");

        // create Manager roles
        adminRole = addRole(ROLE_ADMIN, "", 0, SuiteSecurityManager.MANAGER_APP_ID,
                partition1RoleId, 0, "AdminRole", 1);
        addRoleInheritance(partition1Role.getId(), adminRole.getId());

        userRole = addRole(ROLE_USER, "", 0, SuiteSecurityManager.MANAGER_APP_ID, partition1RoleId, 0,
                "UserRole", 1);
        addRoleInheritance(partition1Role.getId(), userRole.getId());

        platformAdminRole = addRole(ROLE_PLATFORM_ADMIN, "", 0, SuiteSecurityManager.MANAGER_APP_ID,
                partition1RoleId, 0, "PlatformAdminRole", 1);
        addRoleInheritance(partition1Role.getId(), platformAdminRole.getId());

        // Group type with application -1, the same application value used for the partition and
        // global policy roles.
        highSevAccountsGroup = addRole(GROUP_HIGH_SEV_ACCTS, "", Role.ROLETYPE_GROUP, -1, partition1RoleId, 0,
                "High Severity Accounts", 1);
        addRoleInheritance(partition1Role.getId(), highSevAccountsGroup.getId());

        // Permissions
        Permission adminPermission = addPermission("manager_admin", "Administer Users page",
                "com.galrotor.manager", "admin", APPLICATION_PERMISSION_CATEGORY, "Full Access", 1,
                SuiteSecurityManager.MANAGER_APP_ID, MANAGER_ADMIN_PERMISSION_ID);
        // The return value is not kept; the roles are mapped below by the fixed id constants,
        // which works because addPermission stores each permission under the id it is given.
        addPermission("userAdminViewUi", "Access Users page",
                "com.galrotor.manager", "userAdminViewUi", APPLICATION_PERMISSION_CATEGORY,
                "User Administration View UI", 1, SuiteSecurityManager.MANAGER_APP_ID,
                USER_ADMIN_VIEW_PERMISSION_ID);
        addPermission("groupAdminViewUi",
                "Administer User Groups page", "com.galrotor.manager", "groupAdminViewUi",
                APPLICATION_PERMISSION_CATEGORY, "Group Administration View UI", 1,
                SuiteSecurityManager.MANAGER_APP_ID, GROUP_ADMIN_VIEW_PERMISSION_ID);
        addPermission("securityAdminViewUi",
                "Administer User Roles page", "com.galrotor.manager", "roleAdminViewUi",
                APPLICATION_PERMISSION_CATEGORY, "Security Administration View UI", 1,
                SuiteSecurityManager.MANAGER_APP_ID, SECURITY_ADMIN_VIEW_PERMISSION_ID);
        addPermission("configManagerViewUi",
                "Administer Configuration page", "com.galrotor.manager", "configManagerViewUi",
                APPLICATION_PERMISSION_CATEGORY, "Configuration Manager Administration View UI", 1,
                SuiteSecurityManager.MANAGER_APP_ID, CONFIG_MANAGER_VIEW_PERMISSION_ID);
        addPermission("dataFilteringViewUi",
                "Administer Data Filters page", "com.galrotor.manager", "configManagerViewUi",
                APPLICATION_PERMISSION_CATEGORY, "Data Filtering View UI", 1,
                SuiteSecurityManager.MANAGER_APP_ID, DATAFILTERING_VIEW_PERMISSION_ID);
        // Id 6005 is given as a literal and is mapped only to the platform admin role, never to
        // adminRole.
        addPermission("platformAdmin",
                "Platform Administration", "com.galrotor.manager", "platformAdmin",
                APPLICATION_PERMISSION_CATEGORY, "Platform Administration", 1,
                SuiteSecurityManager.MANAGER_APP_ID, 6005);
        addPermission("schedulerTasksViewUi",
                "Administer Scheduled Tasks page", "com.galrotor.manager", "schedulerTasksViewUi",
                APPLICATION_PERMISSION_CATEGORY, "Scheduler Tasks View UI", 1,
                SuiteSecurityManager.MANAGER_APP_ID, SCHEDULER_TASKS_VIEW_PERMISSION_ID);
        addPermission("administerDashboards",
                "Administer Dashboards", "com.galrotor.manager", "administerDashboards",
                APPLICATION_PERMISSION_CATEGORY, "Administer Dashboards", 1,
                SuiteSecurityManager.MANAGER_APP_ID, ADMINISTER_DASHBOARDS_PERMISSION_ID);

        // map permissions to roles
        addRoleToPermission(userRole.getId(), USER_ADMIN_VIEW_PERMISSION_ID, 1);
        // adminRole gets the full-access permission 100 and the view permissions 101, 6001 to
        // 6004, 6006 and 6007. userRole gets only 101.
        addRoleToPermission(adminRole.getId(), adminPermission.getId(), 1);
        addRoleToPermission(adminRole.getId(), USER_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), GROUP_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), SECURITY_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), CONFIG_MANAGER_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), DATAFILTERING_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), SCHEDULER_TASKS_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(adminRole.getId(), ADMINISTER_DASHBOARDS_PERMISSION_ID, 1);

        // platformAdminRole gets 6005 plus the same view permissions as adminRole, but not
        // permission 100.
        addRoleToPermission(platformAdminRole.getId(), 6005L, 1);
        addRoleToPermission(platformAdminRole.getId(), USER_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(platformAdminRole.getId(), GROUP_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(platformAdminRole.getId(), SECURITY_ADMIN_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(platformAdminRole.getId(), CONFIG_MANAGER_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(platformAdminRole.getId(), DATAFILTERING_VIEW_PERMISSION_ID, 1);
        addRoleToPermission(platformAdminRole.getId(), SCHEDULER_TASKS_VIEW_PERMISSION_ID,
                1);
        addRoleToPermission(platformAdminRole.getId(), ADMINISTER_DASHBOARDS_PERMISSION_ID, 1);

    }

    /**
     * Reads partition1Role and partition1RoleId, so it depends on populateDatabase having set them
     * on this instance.
     */
    protected void populateInteractRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateInteractPermissions()...");

        // create roles
        Role interactAdminRole = addRole(INTERACT_ADMIN_ROLE_NAME, "", 0,
                SuiteSecurityManager.INTERACT_APP_ID, partition1RoleId, 0, "InteractAdminRole", 1);
        Role interactUserRole = addRole(INTERACT_USER_ROLE_NAME, "InteractRT User Role", 0,
                SuiteSecurityManager.INTERACT_APP_ID, partition1RoleId, 0, "InteractUserRole", 1);
        addRoleInheritance(partition1Role.getId(), interactAdminRole.getId());
        addRoleInheritance(partition1Role.getId(), interactUserRole.getId());

        // create permissions
        addPermission("interact_admin", "interact_admin", "com.galrotor.interact",
                "admin", "Application", "Full Access", 1, SuiteSecurityManager.INTERACT_APP_ID, 102);
        // Permission 102 is created or updated just above and then passed to deletePermission, so
        // the call always finds a row with that id, whether or not one existed before.
        pm.deletePermission(102L);
        Permission userRuntimeUIPermission = addPermission("INTERACT_ADMIN_VIEW_UI",
                "View Interact Runtime Status", "com.galrotor.interact", "INTERACT_ADMIN_VIEW_UI",
                "Application", "View Interact Runtime Status", 1, SuiteSecurityManager.INTERACT_APP_ID, 8001);
        Permission userRuntimeAPIPermission = addPermission("INTERACT_USER_RUN_API",
                "Run Interact Runtime APIs", "com.galrotor.interact", "INTERACT_USER_RUN_API",
                "Application", "Run Interact Runtime APIs", 1, SuiteSecurityManager.INTERACT_APP_ID, 8002);
        Permission adminRuntimeUILinkPermission = addPermission("INTERACT_ADMIN_VIEW_LINKS",
                "View Interact Admin Links", "com.galrotor.interact", "INTERACT_ADMIN_VIEW_LINKS",
                "Application", "View Interact Admin Links", 1, SuiteSecurityManager.INTERACT_APP_ID, 8003);

        // map permissions to roles
        addRoleToPermission(interactAdminRole.getId(), userRuntimeUIPermission.getId(), 1);
        addRoleToPermission(interactAdminRole.getId(), userRuntimeAPIPermission.getId(), 1);
        addRoleToPermission(interactAdminRole.getId(), adminRuntimeUILinkPermission.getId(), 1);

        // The user role gets 8001 and 8002 but not 8003, so the admin links permission stays with
        // the admin role only.
        addRoleToPermission(interactUserRole.getId(), userRuntimeUIPermission.getId(), 1);
        addRoleToPermission(interactUserRole.getId(), userRuntimeAPIPermission.getId(), 1);
    }

    /**
     * Works standalone by looking up asm_admin and interact_admin by name. It assumes
     * populateInteractRolesPermissions has already created the role, and throws otherwise.
     */
    public void assignInteractAdminRoleToAdminUser() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.assignInteractAdminRoleToAdminUser()...");

        User asmAdminUser = um.getUserByName(ASM_ADMIN_USER_NAME);
        Role interactAdminRole = rm.getRoleByName(INTERACT_ADMIN_ROLE_NAME);
        addUserToRole(asmAdminUser.getId(), interactAdminRole.getId());
    }

    /**
     * One admin and one user role, each mapped to exactly one permission, 150 and 151.
     */
    protected void populatePlanRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populatePlanPermissions()...");

        // create role
        Role planAdminRole = addRole(PLAN_ADMIN_ROLE_NAME, "", 0, SuiteSecurityManager.PLAN_APP_ID,
                partition1RoleId, 0, "PlanAdminRole", 1);
        addRoleInheritance(partition1Role.getId(), planAdminRole.getId());

        Role planUserRole = addRole(PLAN_USER_ROLE_NAME, "", 0, SuiteSecurityManager.PLAN_APP_ID,
                partition1RoleId, 0, "PlanUserRole", 1);
        addRoleInheritance(partition1Role.getId(), planUserRole.getId());

        // create permission
        Permission planAdminPermission = addPermission(PLAN_ADMIN_ROLE_NAME, "plan_admin",
                "com.galrotor.plan", "plan_admin", "Application", "Full Access", 1,
                SuiteSecurityManager.PLAN_APP_ID, 150);
        Permission planUserPermission = addPermission(PLAN_USER_ROLE_NAME, "plan_user",
                "com.galrotor.plan", "plan_user", "Application", "Application Access", 1,
                SuiteSecurityManager.PLAN_APP_ID, 151);

        // map permissions to roles
        addRoleToPermission(planAdminRole.getId(), planAdminPermission.getId(), 1);
        addRoleToPermission(planUserRole.getId(), planUserPermission.getId(), 1);
    }

    /**
     * Same shape as the plan roles, with permissions 250 and 251.
     */
    protected void populateDeliverRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateDeliverPermissions()...");

        // create Deliver roles
        Role deliverAdminRole = addRole(DELIVER_ADMIN_ROLE_NAME, "", 0,
                SuiteSecurityManager.DELIVER_APP_ID, partition1RoleId, 0, "Deliver_admin", 1);
        addRoleInheritance(partition1Role.getId(), deliverAdminRole.getId());

        Role deliverUserRole = addRole(DELIVER_USER_ROLE_NAME, "", 0,
                SuiteSecurityManager.DELIVER_APP_ID, partition1RoleId, 0, "Deliver_user", 1);
        addRoleInheritance(partition1Role.getId(), deliverUserRole.getId());

        // create permissions
        Permission adminPermission = addPermission("deliver_admin", "deliver_admin",
                "com.galrotor.Deliver", "admin", "Application", "Full Access", 1,
                SuiteSecurityManager.DELIVER_APP_ID, 250);
        Permission userPermission = addPermission("deliver_user", "deliver_user", "com.galrotor.Deliver",
                "user", "Application", "Limited access", 1, SuiteSecurityManager.DELIVER_APP_ID, 251);

        // map permissions to roles
        addRoleToPermission(deliverAdminRole.getId(), adminPermission.getId(), 1);
        addRoleToPermission(deliverUserRole.getId(), userPermission.getId(), 1);
    }

    /**
     * Not called from populateDatabase. It reads partition1Role and partition1RoleId, so it must
     * run on an instance where populateDatabase has already set them.
     */
    protected void populateLeadsContactRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateLeadsContactPermissions()...");

        Role leadsContactUserRole = addRole(LEADS_CONTACT_USER_ROLE_NAME, "", 0,
                SuiteSecurityManager.LEADS_CONTACT_APP_ID, partition1RoleId, 0,
                "LeadsContactUserRole", 1);
        addRoleInheritance(partition1Role.getId(), leadsContactUserRole.getId());

        Role leadsContactSalesRepRole = addRole(LEADS_CONTACT_SALES_REP_ROLE_NAME, "", 0,
                SuiteSecurityManager.LEADS_CONTACT_APP_ID, partition1RoleId, 0,
                "LeadsContactSalesRepRole", 1);
        addRoleInheritance(partition1Role.getId(), leadsContactSalesRepRole.getId());

        Role leadsContactAdminRole = addRole(LEADS_CONTACT_ADMIN_ROLE_NAME, "", 0,
                SuiteSecurityManager.LEADS_CONTACT_APP_ID, partition1RoleId, 0,
                "LeadsContactAdminRole", 1);
        addRoleInheritance(partition1Role.getId(), leadsContactAdminRole.getId());

        // Permissions

        Permission userPermission = addPermission(LEADS_CONTACT_USER_ROLE_NAME,
                LEADS_CONTACT_USER_ROLE_NAME, "com.galrotor.leadscontact", "user", "Application",
                "Leads Contact User", 1, SuiteSecurityManager.LEADS_CONTACT_APP_ID, 350);
        // Permissions 350 to 352 map one-to-one to the user, sales rep and admin roles.
        Permission salesRepPermission = addPermission(LEADS_CONTACT_SALES_REP_ROLE_NAME,
                LEADS_CONTACT_SALES_REP_ROLE_NAME, "com.galrotor.leadscontact",
                LEADS_CONTACT_SALES_REP_ROLE_NAME, "Application", "Leads Contact Sales persons", 1,
                SuiteSecurityManager.LEADS_CONTACT_APP_ID, 351);
        Permission adminPermission = addPermission(LEADS_CONTACT_ADMIN_ROLE_NAME,
                LEADS_CONTACT_ADMIN_ROLE_NAME, "com.galrotor.leadscontact", "admin", "Application",
                "Leads Contact Admin", 1, SuiteSecurityManager.LEADS_CONTACT_APP_ID, 352);

        // map permissions to roles
        addRoleToPermission(leadsContactUserRole.getId(), userPermission.getId(), 1);
        addRoleToPermission(leadsContactSalesRepRole.getId(), salesRepPermission.getId(), 1);
        addRoleToPermission(leadsContactAdminRole.getId(), adminPermission.getId(), 1);
    }

    /**
     * Not called from populateDatabase and, like the leads contact method, depends on the
     * partition fields set there. Permissions are 500 for admin and 501 for user.
     */
    protected void populateLeadsRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateLeadsPermissions()...");

        // Leads roles
        Role leadsUserRole = addRole(LEADS_USER_ROLE_NAME, "", 0,
                SuiteSecurityManager.LEADS_APP_ID, partition1RoleId, 0, "LeadsUserRole", 1);
        addRoleInheritance(partition1Role.getId(), leadsUserRole.getId());

        Role leadsAdminRole = addRole(LEADS_ADMIN_ROLE_NAME, "", 0,
                SuiteSecurityManager.LEADS_APP_ID, partition1RoleId, 0, "LeadsAdminRole", 1);
        addRoleInheritance(partition1Role.getId(), leadsAdminRole.getId());

        // Leads permissions
        Permission adminPermission = addPermission(LEADS_ADMIN_ROLE_NAME, LEADS_ADMIN_ROLE_NAME,
                "com.galrotor.leads", "admin", "Application", "Leads Admin", 1,
                SuiteSecurityManager.LEADS_APP_ID, 500);
        Permission userPermission = addPermission(LEADS_USER_ROLE_NAME, LEADS_USER_ROLE_NAME,
                "com.galrotor.leads", "user", "Application", "Leads User", 1,
                SuiteSecurityManager.LEADS_APP_ID, 501);

        // map permissions to roles
        addRoleToPermission(leadsUserRole.getId(), userPermission.getId(), 1);
        addRoleToPermission(leadsAdminRole.getId(), adminPermission.getId(), 1);
    }

    /**
     * Three roles, each mapped to its own permission, 11001 to 11003. Unlike the reports method,
     * errors here propagate out of populateDatabase.
     */
    protected void populateCollaborateRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateCollaboratePermissions()...");

        // create roles
        Role corporateRole = addRole(CORPORATE_ROLE_NAME, "Corporate Marketer role", 0,
                SuiteSecurityManager.COLLABORATE_APP_ID, partition1RoleId, 0,
                "CorporateMarketerRole", 1);
        addRoleInheritance(partition1Role.getId(), corporateRole.getId());

        Role fieldRole = addRole(FIELD_ROLE_NAME, "Field Marketer role", 0,
                SuiteSecurityManager.COLLABORATE_APP_ID, partition1RoleId, 0, "FieldMarketerRole",
                1);
        addRoleInheritance(partition1Role.getId(), fieldRole.getId());

        Role collabAdminRole = addRole(COLLAB_ADMIN_ROLE_NAME, "Collaborate Administrator role", 0,
                SuiteSecurityManager.COLLABORATE_APP_ID, partition1RoleId, 0,
                "CollaborateAdminRole", 1);
        addRoleInheritance(partition1Role.getId(), collabAdminRole.getId());

        // create permissions
        Permission corporatePermission = addPermission(CORPORATE_ROLE_NAME, CORPORATE_ROLE_NAME,
                "com.galrotor.collaborate", "corporate", "Application", "Corporate Marketer", 1,
                SuiteSecurityManager.COLLABORATE_APP_ID, 11001);
        Permission fieldPermission = addPermission(FIELD_ROLE_NAME, FIELD_ROLE_NAME,
                "com.galrotor.collaborate", "field", "Application", "Field Marketer", 1,
                SuiteSecurityManager.COLLABORATE_APP_ID, 11002);
        Permission collabAdminPermission = addPermission(COLLAB_ADMIN_ROLE_NAME,
                COLLAB_ADMIN_ROLE_NAME, "com.galrotor.collaborate", "collab_admin",
                "Application", "Full access", 1, SuiteSecurityManager.COLLABORATE_APP_ID, 11003);

        // map permissions to roles
        addRoleToPermission(corporateRole.getId(), corporatePermission.getId(), 1);
        addRoleToPermission(fieldRole.getId(), fieldPermission.getId(), 1);
        addRoleToPermission(collabAdminRole.getId(), collabAdminPermission.getId(), 1);
    }

    /**
     * Not called from populateDatabase; the local adminRole hides the field of the same name, so
     * the field is not changed.
     */
    protected void populateInsightRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateInsightRolesPermissions()...");

        // Insight roles
        Role adminRole = addRole(INSIGHT_USER_ROLE_NAME, "Insight User role", 0,
                SuiteSecurityManager.INSIGHT_APP_ID, partition1RoleId, 0, "InsightUserRole", 1);
        addRoleInheritance(partition1Role.getId(), adminRole.getId());

        // Post-increment passes the current value, so the single permission gets id 12000.
        int permissionId = 12000;

        // Insight permissions
        Permission adminPermission = addPermission(INSIGHT_USER_ROLE_NAME, INSIGHT_USER_ROLE_NAME,
                "com.galrotor.insight", INSIGHT_USER_ROLE_NAME, "Application", "Full Access", 1,
                SuiteSecurityManager.INSIGHT_APP_ID, permissionId++);

        // map permissions to roles
        addRoleToPermission(adminRole.getId(), adminPermission.getId(), 1);
    }

    /**
     * Same pattern as the method above, with one role and permission id 13000. It depends on the
     * partition fields set by populateDatabase.
     */
    protected void populateNetInsightRolesPermissions() throws Exception {
        if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateNetInsightRolesPermissions()...");

        // NetInsight User roles
        Role adminRole = addRole(NET_INSIGHT_USER_ROLE_NAME, "NetInsight User role",
                0, SuiteSecurityManager.NET_INSIGHT_APP_ID, partition1RoleId, 0, "NetInsightUserRole",
                1);
        addRoleInheritance(partition1Role.getId(), adminRole.getId());

        int permissionId = 13000;

        // NetInsight User permissions
        Permission adminPermission = addPermission(NET_INSIGHT_USER_ROLE_NAME,
                NET_INSIGHT_USER_ROLE_NAME, "com.galrotor.netinsight", NET_INSIGHT_USER_ROLE_NAME,
                "Application", "Full Access", 1, SuiteSecurityManager.NET_INSIGHT_APP_ID,
                permissionId++);

        // map permissions to roles
        addRoleToPermission(adminRole.getId(), adminPermission.getId(), 1);
    }

    /**
     * The whole body is in a try block, so a failure here is logged and populateDatabase continues
     * with the next application.
     */
    protected void populateReportsRolesPermissions() throws Exception {
        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateReportsRolesPermissions()...");

            // Reports roles
            Role reportsSystemRole = addRole(REPORT_SYSTEM_ROLE_NAME, "", 0,
                    SuiteSecurityManager.REPORT_APP_ID, partition1RoleId, 0, "ReportsSystem", 1);
            addRoleInheritance(partition1Role.getId(), reportsSystemRole.getId());

            Role reportsUserRole = addRole("report_user", "", 0,
                    SuiteSecurityManager.REPORT_APP_ID, partition1RoleId, 0, "ReportsUser", 1);
            addRoleInheritance(partition1Role.getId(), reportsUserRole.getId());

            // Reports permissions
            Permission reportsSystemPermission = addPermission(REPORT_SYSTEM_ROLE_NAME,
                    REPORT_SYSTEM_ROLE_NAME, "com.galrotor.reports", "admin", "Application",
                    "Full Access", 1, SuiteSecurityManager.REPORT_APP_ID, REPORTS_SYSTEM_PERMISSION_ID);
            Permission reportsUserPermission = addPermission("report_user", "report_user",
                    "com.galrotor.reports", "user", "Application", "Run Report Access", 1,
                    SuiteSecurityManager.REPORT_APP_ID, REPORTS_USER_PERMISSION_ID);

            // map permissions to roles
            addRoleToPermission(reportsSystemRole.getId(), reportsSystemPermission.getId(), 1);
            addRoleToPermission(reportsUserRole.getId(), reportsUserPermission.getId(), 1);
        }
        catch (Exception e) {
            // Only the exception is logged; roles or permissions already created before the
            // failure are kept.
            logger.error(e);
        }
    }

    /**
     * Not called from populateDatabase. Permissions are numbered from 14000 by post-increment, so
     * the ten permissions get ids 14000 to 14009 in the order they are declared.
     */
    protected void populateIHRolesPermissions() throws Exception {
        final String ETL_PERMISSION_CATEGORY = "ETL";
        final String MGMT_PERMISSION_CATEGORY = "Management";
        final String REPORTS_PERMISSION_CATEGORY = "Reports";
        int appId = ApplicationEnum.InteractionHistory.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateIHRolesPermissions()...");

            // Interaction History roles
            Role ihAdminRole = addRole(IH_ADMIN_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "IHAdmin", 1);
            addRoleInheritance(partition1Role.getId(), ihAdminRole.getId());

            Role ihUserRole = addRole(IH_USER_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "IHUser", 1);
            addRoleInheritance(partition1Role.getId(), ihUserRole.getId());

            // Inserting a permission in the middle shifts the ids of all later ones, and
            // addPermission would then overwrite existing rows with those ids.
            int permissionId = 14000;

            // IH permissions
            Permission scheduleJobPermission = addPermission("IH_SCHEDULE_JOB", "Schedule ETL Jobs",
                    "com.galrotor.ih", "IH_SCHEDULE_JOB", ETL_PERMISSION_CATEGORY,
                    "Schedule IH ETL Jobs", 1, appId, permissionId++);
            Permission monitorJobPermission = addPermission("IH_MONITOR_JOB", "Monitor ETL Jobs",
                    "com.galrotor.ih", "IH_MONITOR_JOB", ETL_PERMISSION_CATEGORY, "Monitor IH ETL Jobs",
                    1, appId, permissionId++);
            Permission terminateJobPermission = addPermission("IH_TERMINATE_JOB",
                    "Terminate ETL Jobs", "com.galrotor.ih", "IH_TERMINATE_JOB",
                    ETL_PERMISSION_CATEGORY, "Terminate IH Running ETL Jobs", 1, appId, permissionId++);
            Permission deleteJobPermission = addPermission("IH_DELETE_JOB", "Delete ETL Jobs",
                    "com.galrotor.ih", "IH_DELETE_JOB", ETL_PERMISSION_CATEGORY, "Delete IH ETL Jobs",
                    1, appId, permissionId++);
            Permission defineMappingPermission = addPermission("IH_DEFINE_MAPPING",
                    "Define Mapping for custom columns", "com.galrotor.ih", "IH_DEFINE_MAPPING",
                    ETL_PERMISSION_CATEGORY, "Define Mapping for custom columns", 1, appId,
                    permissionId++);
            Permission defineMapChannelsPermission = addPermission("IH_DEFINE_MAP_CHANNEL",
                    "Define and Map Channels", "com.galrotor.ih", "IH_DEFINE_MAP_CHANNEL",
                    MGMT_PERMISSION_CATEGORY, "Define and Map Channels", 1, appId, permissionId++);
            Permission defineMapResponseTypePermission = addPermission("IH_DEFINE_MAP_RESPONSE_TYPE",
                    "Define and Map Response Type", "com.galrotor.ih", "IH_DEFINE_MAP_RESPONSE_TYPE",
                    MGMT_PERMISSION_CATEGORY, "Define and Map Response Type", 1, appId, permissionId++);
            Permission purgeDataPermission = addPermission("IH_PURGE_DATA", "Purge Data",
                    "com.galrotor.ih", "IH_PURGE_DATA", MGMT_PERMISSION_CATEGORY, "Purge Data", 1,
                    appId, permissionId++);
            Permission viewCrossChannelReportsPermission = addPermission(
                    "IH_VIEW_CROSS_CHANNEL_REPORT", "View Cross Channel Reports", "com.galrotor.ih",
                    "IH_VIEW_CROSS_CHANNEL_REPORT", REPORTS_PERMISSION_CATEGORY,
                    "View Cross Channel Reports", 1, appId, permissionId++);
            Permission viewAdminReportsPermission = addPermission("IH_VIEW_ADMIN_REPORT",
                    "View Admin Reports", "com.galrotor.ih", "IH_VIEW_ADMIN_REPORT",
                    REPORTS_PERMISSION_CATEGORY, "View Admin Reports", 1, appId, permissionId++);

            // map permissions to roles
            addRoleToPermission(ihAdminRole.getId(), scheduleJobPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), monitorJobPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), terminateJobPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), deleteJobPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), defineMappingPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), defineMapChannelsPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), defineMapResponseTypePermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), purgeDataPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), viewCrossChannelReportsPermission.getId(), 1);
            addRoleToPermission(ihAdminRole.getId(), viewAdminReportsPermission.getId(), 1);

            // The user role gets only the cross-channel report permission; the admin role gets all
            // ten.
            addRoleToPermission(ihUserRole.getId(), viewCrossChannelReportsPermission.getId(), 1);
        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Not called from populateDatabase. The four permissions get ids 15000 to 15003 in declaration
     * order.
     */
    protected void populateAMRolesPermissions() throws Exception {
        final String MGMT_PERMISSION_CATEGORY = "Management";
        final String REPORTS_PERMISSION_CATEGORY = "Reports";
        int appId = ApplicationEnum.AttributionModeler.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateAMRolesPermissions()...");

            // AM roles
            Role amAdminRole = addRole(AM_ADMIN_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "AMAdmin", 1);
            addRoleInheritance(partition1Role.getId(), amAdminRole.getId());

            Role amUserRole = addRole(AM_USER_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "AMUser", 1);
            addRoleInheritance(partition1Role.getId(), amUserRole.getId());

            int permissionId = 15000;

            // AM permissions
            Permission monitorJobPermission = addPermission("AM_MONITOR_JOB", "Monitor AM Jobs",
                    "com.galrotor.am", "AM_MONITOR_JOB", "Management", "Monitor AM Jobs", 1, appId,
                    permissionId++);

            Permission runJobPermission = addPermission("AM_RUN_JOB",
                    "Start/Pause/Resume/Stop AM Jobs", "com.galrotor.am", "AM_RUN_JOB",
                    "Management", "Start/Pause/Resume/Stop AM Jobs", 1, appId, permissionId++);

            Permission scheduleJobPermission = addPermission("AM_SCHEDULE_JOB",
                    "Schedule AM Jobs", "com.galrotor.am", "AM_SCHEDULE_JOB",
                    "Management", "Schedule AM Job", 1, appId, permissionId++);

            Permission viewReportsPermission = addPermission("AM_VIEW_REPORT",
                    "View Reports", "com.galrotor.am", "AM_VIEW_REPORT",
                    "Reports", "View Reports", 1, appId, permissionId++);

            // map permissions to roles
            addRoleToPermission(amAdminRole.getId(), monitorJobPermission.getId(), 1);
            addRoleToPermission(amAdminRole.getId(), runJobPermission.getId(), 1);
            addRoleToPermission(amAdminRole.getId(), scheduleJobPermission.getId(), 1);
            addRoleToPermission(amAdminRole.getId(), viewReportsPermission.getId(), 1);

            // The user role gets monitoring and reports; run and schedule stay with the admin
            // role.
            addRoleToPermission(amUserRole.getId(), monitorJobPermission.getId(), 1);
            addRoleToPermission(amUserRole.getId(), viewReportsPermission.getId(), 1);

        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Called from populateDatabase; a failure is logged and does not stop it. One role with
     * permission 17000.
     */
    protected void populateCoremetricsRolesPermissions() throws Exception {
        int appId = ApplicationEnum.Coremetrics.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateCoremetricsRolesPermissions()...");

            // Coremetrics roles
            Role cmUserRole = addRole(CM_USER_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "CMUser", 1);
            addRoleInheritance(partition1Role.getId(), cmUserRole.getId());

            int permissionId = 17000;

            // Coremetrics permissions
            Permission viewCMAnalyticsPermission = addPermission("VIEW_CM_ANALYTICS",
                    "View Coremetrics Analytics", "com.galrotor.coremetrics", "viewCMAnalytics",
                    "Application", "View Coremetrics Analytics", 1, appId, permissionId++);

            // map permissions to roles
            addRoleToPermission(cmUserRole.getId(), viewCMAnalyticsPermission.getId(), 1);

        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Called from populateDatabase with its own try block. The admin permission gets 18000 and the
     * access permission 18001.
     */
    protected void populateSPSSRolesPermissions() throws Exception {
        int appId = ApplicationEnum.SPSS.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateSPSSRolesPermissions()...");

            // SPSS roles
            Role spssAdminRole = addRole(SPSS_ADMIN_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "SPSSAdmin", 1);
            addRoleInheritance(partition1Role.getId(), spssAdminRole.getId());

            Role spssUserRole = addRole(SPSS_USER_ROLE_NAME, "", 0, appId, partition1RoleId, 0, "SPSSUser", 1);
            addRoleInheritance(partition1Role.getId(), spssUserRole.getId());

            int permissionId = 18000;

            // SPSS permissions
            Permission administerSPSSPermission = addPermission("ADMINISTER_SPSS_ANALYTICS",
                    "Administer SPSS MA", "com.ibm.emm.spss", "administerSPSS", "Application",
                    "Administer SPSS MA", 1, appId, permissionId++);
            Permission accessSPSSPermission = addPermission("ACCESS_SPSS_ANALYTICS",
                    "Access SPSS MA", "com.ibm.emm.spss", "accessSPSS", "Application",
                    "Access SPSS MA", 1, appId, permissionId++);

            // map permissions to roles
            addRoleToPermission(spssAdminRole.getId(), administerSPSSPermission.getId(), 1);
            addRoleToPermission(spssUserRole.getId(), accessSPSSPermission.getId(), 1);

        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Convenience overload that targets the partition1 partition.
     */
    public void populateOfferRolesPermissions() throws Exception {
        populateOfferRolesPermissions(DataSourcePopulator.ROLE_PARTITION1);
    }

    /**
     * Works on any partition found by name. Roles are created per partition through
     * addRoleForGivenPartition, but the two permissions, 19000 and 19001, are shared by every
     * partition, and each call re-saves them.
     */
    public void populateOfferRolesPermissions(String partitionName) throws Exception {
        int appId = ApplicationEnum.Offer.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateSPSSRolesPermissions()...");

            // The partition is found by role name; if none exists, the NPE below is caught and
            // logged by this method's catch block.
            Role partitionRole = rm.getRoleByName(partitionName);

            // offer roles
            Role offerAdminRole = addRoleForGivenPartition(OFFER_ADMIN_ROLE_NAME, "", 0, appId, partitionRole.getId(), 0, "OfferAdmin", 1);
            // Links each role under the requested partition, not under partition1.
            addRoleInheritance(partitionRole.getId(), offerAdminRole.getId());

            Role offerUserRole = addRoleForGivenPartition(OFFER_USER_ROLE_NAME, "", 0, appId, partitionRole.getId(), 0, "OfferUser", 1);
            addRoleInheritance(partitionRole.getId(), offerUserRole.getId());

            int permissionId = 19000;

            // offer permissions
            Permission offerAdminPermission = addPermission(OFFER_ADMIN_ROLE_NAME, OFFER_ADMIN_PERMISSION_DISPLAY_NAME,
                    "com.galrotor.offer", "offer_admin", "Application", "Full Access", 1, SuiteSecurityManager.OFFER_APP_ID, permissionId++);
            Permission offerUserPermission = addPermission(OFFER_USER_ROLE_NAME, OFFER_USER_PERMISSION_DISPLAY_NAME,
                    "com.galrotor.offer", "offer_user", "Application", "Application Access", 1, SuiteSecurityManager.OFFER_APP_ID, permissionId++);
            // map permissions to roles
            addRoleToPermission(offerAdminRole.getId(), offerAdminPermission.getId(), 1);
            addRoleToPermission(offerUserRole.getId(), offerUserPermission.getId(), 1);
        }
        catch (Exception e) {
        	// The error is both printed to standard error and logged; it is not rethrown.
        	e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Can run standalone: when partition1Role has not been set by populateDatabase, the partition
     * is looked up by name. All ids then come from that role rather than from partition1RoleId.
     */
    public void populateJourneyRolesPermissions() throws Exception {
        int appId = ApplicationEnum.Journey.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateJourneyRolesPermissions()...");

            // The looked-up role is stored in the field, so later calls on this instance reuse it.
            if (partition1Role == null) {
                partition1Role = rm.getRoleByName(ROLE_PARTITION1);
            }

            // journey roles
            Role journeyAdminRole = addRole(JOURNEY_ADMIN_ROLE_NAME, "", 0, appId, partition1Role.getId(), 0, "JourneyAdmin", 1);
            addRoleInheritance(partition1Role.getId(), journeyAdminRole.getId());

            Role journeyUserRole = addRole(JOURNEY_USER_ROLE_NAME, "", 0, appId, partition1Role.getId(), 0, "JourneyUser", 1);
            addRoleInheritance(partition1Role.getId(), journeyUserRole.getId());

            // journey permissions
            Permission permission_create_data_def = addPermission(CREATE_DATA_DEF_NAME, CREATE_DATA_DEF,
                    "com.galrotor.journey", "create_data_definition", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21000);
            Permission permission_edit_data_def = addPermission(EDIT_DATA_DEF_NAME, EDIT_DATA_DEF,
                    "com.galrotor.journey", "edit_data_definition", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21001);
            Permission permission_delete_data_def = addPermission(DELETE_DATA_DEF_NAME, DELETE_DATA_DEF,
                    "com.galrotor.journey", "delete_data_definition", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21002);
            Permission permission_create_entry_src = addPermission(CREATE_ENTRY_SRC_NAME, CREATE_ENTRY_SRC,
                    "com.galrotor.journey", "create_entry_sources", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21003);
            Permission permission_edit_entry_src = addPermission(EDIT_ENTRY_SRC_NAME, EDIT_ENTRY_SRC,
                    "com.galrotor.journey", "edit_entry_sources", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21004);
            Permission permission_delete_entry_src = addPermission(DELETE_ENTRY_SRC_NAME, DELETE_ENTRY_SRC,
                    "com.galrotor.journey", "delete_entry_sources", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21005);
            Permission permission_create_journey = addPermission(CREATE_JOURNEY_NAME, CREATE_JOURNEY,
                    "com.galrotor.journey", "create_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21006);
            Permission permission_edit_journey = addPermission(EDIT_JOURNEY_NAME, EDIT_JOURNEY,
                    "com.galrotor.journey", "edit_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21007);
            Permission permission_delete_journey = addPermission(DELETE_JOURNEY_NAME, DELETE_JOURNEY,
                    "com.galrotor.journey", "delete_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21008);
            Permission permission_publish_journey = addPermission(PUBLISH_JOURNEY_NAME, PUBLISH_JOURNEY,
                    "com.galrotor.journey", "publish_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21009);
            Permission permission_complete_journey = addPermission(COMPLETE_JOURNEY_NAME, COMPLETE_JOURNEY,
                    "com.galrotor.journey", "complete_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21010);
            Permission permission_pause_journey = addPermission(PAUSE_JOURNEY_NAME, PAUSE_JOURNEY,
                    "com.galrotor.journey", "pause_journey", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21011);
            Permission goal_add_modify_delete = addPermission(GOAL_ADD_MODIFY_DELETE_NAME, GOAL_ADD_MODIFY_DELETE,
                    "com.galrotor.journey", "goal_add_modify_delete", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21012);
            Permission goal_view = addPermission(GOAL_VIEW_NAME, GOAL_VIEW,
                    "com.galrotor.journey", "goal_view", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21013);
            Permission settings_add_modify_delete = addPermission(SETTINGS_ADD_MODIFY_DELETE_NAME, SETTINGS_ADD_MODIFY_DELETE,
                    "com.galrotor.journey", "settings_add_modify_delete", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21014);
            Permission settings_view = addPermission(SETTINGS_VIEW_NAME, SETTINGS_VIEW,
                    "com.galrotor.journey", "settings_view", "Application", "Full Access", 1,
                    SuiteSecurityManager.JOURNEY_APP_ID, 21015);

            // map permissions to roles
            addRoleToPermission(journeyAdminRole.getId(), permission_create_data_def.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_edit_data_def.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_delete_data_def.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_create_entry_src.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_edit_entry_src.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_delete_entry_src.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_create_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_edit_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_delete_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_publish_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_complete_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), permission_pause_journey.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), goal_add_modify_delete.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), goal_view.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), settings_add_modify_delete.getId(), 1);
            addRoleToPermission(journeyAdminRole.getId(), settings_view.getId(), 1);

            // The user role gets seven of the sixteen permissions: create, edit, publish, complete
            // and pause journey, plus settings view and goal view. No data definition, entry
            // source or delete permission is included.
            addRoleToPermission(journeyUserRole.getId(), permission_create_journey.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), permission_edit_journey.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), permission_publish_journey.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), permission_complete_journey.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), permission_pause_journey.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), settings_view.getId(), 1);
            addRoleToPermission(journeyUserRole.getId(), goal_view.getId(), 1);
        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Creates or updates the permission row with the given id and returns it. Every descriptive
     * field is rewritten on each call, so these arguments are the source of truth for the row. The
     * id and, for existing rows, createBy are kept.
     */
    protected Permission addPermission(String name, String displayName, String objectName,
            String operationName, String category, String description, int type,
            int applicationCode, int permissionId) throws DbAccessException, DatamodelException {
        Permission permissionInDb = null;
        try {
            // A lookup failure is logged and treated as not found, so the method then tries to
            // insert.
            permissionInDb = pm.getPermission(permissionId);
        }
        catch (DbAccessException de) {
            logger.error(de);
        }

        Permission permission;
        if (permissionInDb == null) {
            // New permissions are created with createBy 0; existing ones keep their stored
            // creator.
            permission = pm.makePermission(name, objectName, permissionId);
            permission.setCreateBy(0L);
        }
        else {
            permission = permissionInDb;
        }
        permission.setName(name);
        permission.setDisplayName(displayName);
        permission.setType(type);
        permission.setApplication(applicationCode);
        permission.setCategory(category);
        // The object-instance check and valid member role types are reset to 0 on every call,
        // including for existing rows.
        permission.setObjectInstanceCheck(0);
        permission.setValidMemberRoleTypes(0);
        permission.setObjectName(objectName);
        permission.setOperationName(operationName);
        permission.setDescription(description);
        // The flag from the lookup decides between insert and edit. Example: id 150 already
        // present leads to editPermission; missing leads to addPermission.
        if (permissionInDb == null) {
            pm.addPermission(permission);
        }
        else {
            pm.editPermission(permission);
        }
        return permission;
    }

    /**
     * Imports the base configuration file and then renames two application nodes. Any failure is
     * logged as a warning and rethrown to the caller.
     */
    protected void populateConfig() throws Exception {

        try {
            String configurationFilePath = cm.getPlatformHome() + File.separator + "conf"
                    + File.separator + "Manager_config.xml";

            logger.debug("Importing configuration from [" + configurationFilePath + "]");

            // The empty parent path and the false override flag are passed to importFromXmlFile.
            cm.importFromXmlFile("", configurationFilePath, false);

            // rename configuration nodes that might be already present on the upgrade path
            ConfigurationElement leadsContactApplication = cm.getElementByPath("Affinium|Leads");
            // Each rename runs only when its node is found, and each is saved separately with
            // editElement.
            if (leadsContactApplication != null) {
                leadsContactApplication.setInternal_name(SuiteSecurityManager.LEADS_CONTACT_APP_NAME);
                cm.editElement(leadsContactApplication);
            }

            ConfigurationElement leadsApplication = cm.getElementByPath("Affinium|AffiniumLeads");
            if (leadsApplication != null) {
                leadsApplication.setInternal_name(SuiteSecurityManager.LEADS_APP_NAME);
                cm.editElement(leadsApplication);
            }

        }
        catch (Exception e) {
            logger.warn("PopulateConfig() failed: " + e.getMessage());
            // Rethrown after logging; populateDatabase catches it and logs a second warning.
            throw e;
        }
    }

    /**
     * Creates any missing application row from ApplicationEnum. For the seven listed ids, an
     * existing row is also overwritten with the enum's name, token, description and display name.
     * Existing rows of other applications are left untouched.
     */
    protected void populateApplication() throws DbAccessException, DatamodelException {
        com.galrotor.manager.security.datamodel.Application application = null;
        int appIds[] = ApplicationEnum.getApplicationIds();

        for (int count = 0; count < appIds.length; count++) {
            int appId = appIds[count];
            application = am.getApplication(appId);
            // A missing row is built from the enum entry for the same id, so the database row
            // always matches ApplicationEnum when created.
            if (application == null) {
                ApplicationEnum app = ApplicationEnum.getById(appId);
                application = am.makeApplication(app.getAppId(), app.getAppName(), app
                        .getAppDesc(), app.getAppToken(), app.getDisplayName());
                am.addApplication(application);
            }
            else if (appId == ApplicationEnum.LeadsContact.getAppId()
                    || appId == ApplicationEnum.Leads.getAppId()
                    || appId == ApplicationEnum.IMS_OD.getAppId()
                    || appId == ApplicationEnum.ContentIntegration.getAppId()
                    || appId == ApplicationEnum.Insights.getAppId()
                    || appId == ApplicationEnum.Deliver.getAppId()
                    || appId == ApplicationEnum.Collaborate.getAppId()) {
                // Only these seven applications are resynced on every run; a change to another
                // enum entry reaches the database only when its row does not exist yet.
                ApplicationEnum app = ApplicationEnum.getById(appId);
                application.setAppName(app.getAppName());
                application.setAppToken(app.getAppToken());
                application.setAppDesc(app.getAppDesc());
                application.setDisplayName(app.getDisplayName());

                am.editApplication(application);
            }
        }
    }

    /**
     * Parses the object type map into new personalizable object types and inserts only the ones
     * missing, in a single batch.
     */
    private void populateObjectTypes() throws DbAccessException {
        Map<String, String> objectTypeMap = PersonaliableObjectTypeURLBuilder.getObjectTypeMap();
        Set<Map.Entry<String, String>> set = objectTypeMap.entrySet();
        ApplicationManager.getInstance();
        List<ObjectType> listOfObjectTypes = new ArrayList<ObjectType>();
        for (Map.Entry entry : set) {
            String attrib = (String) entry.getValue();
            if (attrib != null) {
                // Each value must have at least three parts separated by -##-: an application id,
                // a type name and a description. Example: 3-##-Report-##-Saved report gives id 3,
                // name Report and description Saved report. Fewer parts throw and end the method.
                // The first part must parse as an integer.
                String[] split = attrib.split("-##-");
                String productName = split[0];
                Integer productNumber = Integer.parseInt(productName);
                ApplicationEnum enumEntry = ApplicationEnum.getById(Integer.parseInt(productName));
                String objectTypeName = split[1];
                String objectTypeDescription = split[2];
                // Existence is checked against the enum entry and name, so a type already stored
                // is skipped and reruns add nothing new.
                if (!potm.personalizableObjectTypeExists(enumEntry, objectTypeName)){
                    listOfObjectTypes.add(new ObjectTypeImpl(productNumber, objectTypeName, objectTypeDescription));
                }
            }

        }
        // only add when there is something new
        if(listOfObjectTypes.size()>0){
            // The batch insert is skipped when every type already exists.
            potm.addPersonaliableObjectType(listOfObjectTypes);
        }
    }

    /**
     * Stores the context in the static field, replacing whatever any earlier instance stored.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
    }

    /**
     * Creates the content integration user role in the named partition and links it under that
     * partition. No permissions are created or mapped here. Any failure, including an unknown
     * partition name, is logged and not rethrown.
     */
    public void populateAssetPickerRolesPermissions(String partitionName) throws Exception {
        int appId = ApplicationEnum.ContentIntegration.getAppId();

        try {
            if ( logger.isTraceEnabled() ) logger.trace("Entering DataSourcePopulator.populateAssetPickerRolesPermissions()...");

            Role partitionRole = rm.getRoleByName(partitionName);
            // Unboxed here, so a missing partition role throws at this line and is caught below.
            long partitionRoleId = partitionRole.getId();
            // Asset Content Integration roles
            Role assetPickerUserRole = addRoleForGivenPartition(ASSET_PICKER_USER_ROLE_NAME, "Content Integration User", 0,
                    appId, partitionRoleId, 0, "Content Integration User", 1);
            addRoleInheritance(partitionRoleId, assetPickerUserRole.getId());

        }
        catch (Exception e) {
            logger.error(e);
        }

    }

    /**
     * Convenience overload that targets the partition1 partition.
     */
    public void populateAssetPickerRolesPermissions() throws Exception {
        populateAssetPickerRolesPermissions(DataSourcePopulator.ROLE_PARTITION1);
    }

}
