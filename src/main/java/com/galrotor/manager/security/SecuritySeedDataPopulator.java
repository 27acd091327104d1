/*
 * Seeds the security store with Campaign roles, permission definitions and role grants, and
 * upgrades an already seeded store in place. populateDatabase runs
 * populateDatabaseWithCampaignSeedData. That method finds the partition role, its Global Policy
 * role and two named users, and creates or refreshes four partition roles and six policy roles. It
 * then loads permission definitions from a resource beside the class and grants fixed lists of
 * permission ids to each role. Role, grant, membership and inheritance writes go through helpers
 * that look up first, so a rerun edits or skips rather than duplicating. Two upgrade steps copy
 * grant states between permission ids, and each runs only if its probed id was missing before the
 * resource load.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class is the one responsible for populating the database with the initial values required to make the
 * application functional.
 */
public class SecuritySeedDataPopulator implements InitializingBean, ApplicationContextAware
{
    private static final Logger logger = Logger.getLogger(SecuritySeedDataPopulator.class);
	
    /**
     * Each value is the stored string, and it can differ from the constant's name.
     * CAMPAIGN_ADMIN_CHOWN holds the mixed-case ADMIN_chown, and CAMPAIGN_DELIVER_DELETE_DOCUMENTS
     * holds the singular DELETE_DOCUMENT. Compare stored data against the value, not against the
     * spelling of the constant.
     */
    public static final String CAMPAIGN_ADMIN_CLEANUP = "ADMIN_CLEANUP";
    public static final String CAMPAIGN_ADMIN_CHOWN = "ADMIN_chown";
    public static final String CAMPAIGN_INTERACTIONS_DEPLOY = "INTERACT_CHANNEL_DEPLOY";
    public static final String CAMPAIGN_INTERACTIONS_EDIT = "INTERACT_CHANNEL_EDIT";
    public static final String CAMPAIGN_INTERACTIONS_DELETE = "INTERACT_CHANNEL_DELETE";
    public static final String CAMPAIGN_INTERACTIONS_NEW = "INTERACT_CHANNEL_NEW";
    public static final String CAMPAIGN_INTERACTIONS_VIEW = "INTERACT_CHANNEL_VIEW";
	public static final String CAMPAIGN_INTERACT_CHANNEL_REPORTS = "INTERACT_CHANNEL_REPORTS";
	public static final String CAMPAIGN_INTERACT_CHANNEL_CHILD_OBJ_NEW = "INTERACT_CHANNEL_CHILD_OBJ_NEW";
	public static final String INTERACT_CHANNEL_ADD_IP_ZONES ="INTERACT_CHANNEL_ADD_IP_ZONES";
	public static final String INTERACT_CHANNEL_ADD_EVENT_PATTERN		="INTERACT_CHANNEL_ADD_EVENT_PATTERN";
	public static final String INTERACT_CHANNEL_ADD_OFFER_CONSTRAINT ="INTERACT_CHANNEL_ADD_OFFER_CONSTRAINT";
	public static final String INTERACT_CHANNEL_ADD_LEARNING_MODEL ="INTERACT_CHANNEL_ADD_LEARNING_MODEL";
	public static final String INTERACT_CHANNEL_ADD_TRIGGERED_MESSAGES ="INTERACT_CHANNEL_ADD_TRIGGERED_MESSAGES";
	public static final String INTERACT_CHANNEL_ADD_SIMULATOR ="INTERACT_CHANNEL_ADD_SIMULATOR";
	
	public static final String INTERACT_CHANNEL_VIEW_OFFER_MAPPING="INTERACT_CHANNEL_VIEW_OFFER_MAPPING";
	public static final String INTERACT_CHANNEL_EDIT_OFFER_MAPPING="INTERACT_CHANNEL_EDIT_OFFER_MAPPING";
	public static final String INTERACT_CHANNEL_DEPLOY_OFFER_MAPPING="INTERACT_CHANNEL_DEPLOY_OFFER_MAPPING";
	
	public static final String INTERACT_VIEW_BIN_DEFINTION="INTERACT_VIEW_BIN_DEFINTION";
	public static final String INTERACT_ADD_BIN_DEFINTION="INTERACT_ADD_BIN_DEFINTION";
	
	public static final String INTERACT_VIEW_REAL_TIME_ATTRIBUTES="INTERACT_VIEW_REAL_TIME_ATTRIBUTES";
	public static final String INTERACT_ADD_REAL_TIME_ATTRIBUTES="INTERACT_ADD_REAL_TIME_ATTRIBUTES";
	
	public static final String INTERACT_CHANNEL_VIEW_GATEWAYS = "INTERACT_CHANNEL_VIEW_GATEWAYS";
	public static final String INTERACT_CHANNEL_EDIT_GATEWAYS = "INTERACT_CHANNEL_EDIT_GATEWAYS";
    public static final String CAMPAIGN_ADMIN_GENRPT_GENERAL = "ADMIN_GENRPT_GENERAL";
    public static final String CAMPAIGN_ADMIN_VIEW_LIST_MAILINGS = "ADMIN_VIEW_LIST_MAILINGS";
    public static final String CAMPAIGN_EMSG_MAILING_RUN_PRODUCTION = "MAILING_RUN_PRODUCTION";
    public static final String CAMPAIGN_EMSG_MAILING_RUN_TEST = "MAILING_RUN_TEST";
    public static final String CAMPAIGN_DELIVER_VIEW_DOCUMENTS = "VIEW_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_ADD_DOCUMENTS = "ADD_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_EDIT_DOCUMENTS = "EDIT_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_DELETE_DOCUMENTS = "DELETE_DOCUMENT";
    public static final String CAMPAIGN_DELIVER_PUBLISH_DOCUMENTS = "PUBLISH_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_VIEW_ASSETS = "VIEW_ASSETS";
    public static final String CAMPAIGN_DELIVER_ADD_ASSETS = "ADD_ASSETS";
    public static final String CAMPAIGN_DELIVER_EDIT_ASSETS = "EDIT_ASSETS";
    public static final String CAMPAIGN_DELIVER_DELETE_ASSETS = "DELETE_ASSETS";
    public static final String CAMPAIGN_DELIVER_COPY_DOCUMENTS = "COPY_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_MOVE_DOCUMENTS = "MOVE_DOCUMENTS";
    public static final String CAMPAIGN_DELIVER_MOVE_ASSETS = "MOVE_ASSETS"; 
	    
	/**
	 * Category labels are plain text with spaces and mixed case, such as "Offer Lists".
	 * populatePermissions stores whatever category text a resource line holds, so a loaded
	 * permission only matches one of these labels if the text is identical, including case and
	 * spaces.
	 */
	public static final String CAMPAIGNS_PERMISSION_CATEGORY =  "Campaigns";
	public static final String SESSIONS_PERMISSION_CATEGORY =  "Sessions";
	public static final String OFFERS_PERMISSION_CATEGORY =  "Offers";
	public static final String OFFER_LISTS_PERMISSION_CATEGORY =  "Offer Lists";
	public static final String OFFER_TEMPLATES_PERMISSION_CATEGORY =  "Offer Templates";
	public static final String SEGMENTS_PERMISSION_CATEGORY =  "Segments";
	public static final String CUSTOM_MACROS_PERMISSION_CATEGORY =  "Custom Macros";
	public static final String STORED_DERIVED_FIELD_PERMISSION_CATEGORY =  "Stored Derived Fields";
	public static final String TRIGGERS_PERMISSION_CATEGORY = "Triggers";
	public static final String FLOWCHART_TEMPLATES_PERMISSION_CATEGORY = "Flowchart Templates";
	
	public static final String CATALOGS_PERMISSION_CATEGORY = "Catalogs";
	
	public static final String USER_TABLES_PERMISSION_CATEGORY = "User Tables";
	public static final String SYSTEM_TABLES_PERMISSION_CATEGORY = "System Tables";
	public static final String DATA_SOURCES_PERMISSION_CATEGORY= "Data Sources";
	
	public static final String AUDIENCE_LEVELS_PERMISSION_CATEGORY = "Audience Levels";
	
	public static final String DIMENSION_HIERARCHIES_PERMISSION_CATEGORY = "Dimension Hierarchies";
	
	public static final String HISTORY_PERMISSION_CATEGORY = "History";
	
	public static final String LOGGING_PERMISSION_CATEGORY =  "Logging";
	public static final String ADMINISTRACTION_PERMISSION_CATEGORY =  "Administration";
	public static final String LINK_CATEGORY = "Link";
	public static final String USER_VAR_PERMISSION_CATEGORY = "User Variables";
	
	public static final String INTERACTIVE_CHANNELS_PERMISSION_CATEGORY = "Interactive Channels";
	public static final String GLOBAL_LEARNING_PERMISSION_CATEGORY = "Global Learning";
	public static final String GLOBAL_DEFINITION_PERMISSION_CATEGORY = "Global Definitions";
	
	public static final String DIGITAL_ASSETS_PERMISSION_CATEGORY = "Digital Assets";
	public static final String DOCUMENT_COMPOSER_PERMISSION_CATEGORY = "Document Composer";
	public static final String DOCUMENTS_PERMISSION_CATEGORY = "Documents";
	
    // Reference to the application context
    private static ApplicationContext appContext = null;
    /**
     * The four managers are fetched once, when the class is initialized, and are shared by every
     * instance and by the static methods. So the static addRoleToPermission writes through this
     * same permission manager whether it is reached from an instance method or from
     * assignCampaignMemberRolePermissions.
     */
    private static UserManager um = UserManager.getInstance();
    private static RoleManager rm = RoleManager.getInstance();
    private static PermissionManager pm = PermissionManager.getInstance();
    private static IConfigurationManager cm = ConfigurationManager.getInstance();
	protected Role campaignAdminRole;
	protected Role campaignUserRole;
	protected Role policy1Role;



    /**
     * Spring calls this once the bean's properties are set. It only writes a trace message, so
     * creating the bean writes nothing to the store, and seeding happens only when some caller
     * invokes populateDatabase.
     */
    public void afterPropertiesSet() throws Exception
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering afterPropertiesSet()...");
        }
    }

   /**
    * Entry point for seeding. It hands all work to populateDatabaseWithCampaignSeedData and
    * reaches the success message only if that call returns normally. Any exception from the
    * managers or from the resource reader propagates unchanged to the caller.
    */
   public void populateDatabase() throws DbAccessException, DatamodelException, Exception
   {
       if (logger.isTraceEnabled()) logger.trace("Entering populateDatabase()...");
       logger.debug("Entering populateDatabase()...");
       
       // Populate the database with the Campaign seed data        
       populateDatabaseWithCampaignSeedData();       
   
       logger.info("Successfully populated the database");
   }
    
   /**
    * Populates the database with the security roles for the
    * Campaign application.
    */
   protected void populateDatabaseWithCampaignSeedData() throws Exception
   {
	       // The steps run in a fixed order because later steps read what earlier ones write.
	       // Roles are created before grants name their ids, and the two upgrade flags are read
	       // before populatePermissions can create the permissions they test for. The copy steps
	       // run last so they see this run's grants. A rerun against a seeded store edits roles
	       // and permissions and adds no second grant, membership or inheritance link.
	       logger.trace("Entering SecuritySeedDataPopulator.populateDatabaseWithCampaignSeedData()...");
	       logger.debug("Populating the database with the Seed Campaign data...");
	       // Both flags start false and are set only when the probe lookups find no permission. On
	       // a store that already has those permissions, both upgrade steps are skipped entirely.
	       boolean migratePermissions = false;
	       boolean addCOMStateChangePermissions = false;
	
	       // Get the default admin user
	       User asmAdminUser =  um.getUserByName("asm_admin");
	       // Neither user lookup is checked. If either name is absent and its lookup yields null,
	       // the getId calls in the user-assignment step throw NullPointerException, and by then
	       // the roles and grants have already been written.
	       User demoUser =  um.getUserByName("demo");
	
	       // Get the default Partition and get the default Global Policy for that Partition
	       Role globalPartitionRole = rm.getRoleByName("partition1");
	       // The partition role must exist, because its id is read on the next line; without it
	       // the run stops before anything is written. That id is also reused below as the
	       // partition id of every role this method creates.
	       logger.debug("globalPartitionRole: "+globalPartitionRole);
	       long globalPartitionRoleId = globalPartitionRole.getId();
	       List<Role> rolesByName=rm.getRolesByName("Global Policy");
	       Role globalPolicyRole=null;
			// Several roles can share the name Global Policy, each in its own partition. The loop
			// keeps the first whose partition id equals the partition role's id and stops there.
			// Example: with Global Policy roles in partitions 5 and 9 and a partition role of id
			// 9, the one in partition 9 is chosen.
			Iterator iterator = rolesByName.iterator();
			while (iterator.hasNext()) {
				Role gRole = (Role) iterator.next();
				if(gRole.getPartitionId().equals(globalPartitionRoleId)) {
	       globalPolicyRole =gRole;
	       break;
				}
	       }
	       // If no Global Policy role matched the partition, the plain name lookup is used
	       // instead. Its result is not checked for null, so a store with no Global Policy role at
	       // all fails with NullPointerException at the first inheritance call for the policy
	       // roles.
	       if(globalPolicyRole==null)
	       globalPolicyRole = rm.getRoleByName("Global Policy");
	       logger.debug("globalPolicyRole: "+globalPolicyRole);
	       
	       logger.debug("Creating the Partition roles...");
	       // addPartitionRole looks for a system-defined role with this name in the partition. It
	       // refreshes that role's fields if found and creates the role otherwise, so a rerun
	       // reuses the same Admin role instead of adding a second one.
	       Role globalPartitionAdminRole = addPartitionRole("Admin", 
	                                                                 "Admin", 
				                                          		  Role.ROLETYPE_USERDEFINED,
				                                          		  SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		  globalPartitionRoleId, 
				                                          		  Role.ROLE_ACTIVE,
				                                          		  "Admin", 
				                                          		  Role.SYSTEM_DEFINED); 
	       // Links the new role under the partition role. addRoleInheritance first reads the
	       // child's current parents and skips the link when the partition role is already among
	       // them.
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionAdminRole.getId());
	                        
	       // Execute, Design and Review follow the same pattern as Admin: each is created with the
	       // partition role's id as its partition, then linked as a child of the partition role.
	       Role globalPartitionExecuteRole = addPartitionRole("Execute", 
	                                                                    "Execute", 
				                                          		     Role.ROLETYPE_USERDEFINED,
				                                          		     SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		     globalPartitionRoleId, 
				                                          		     Role.ROLE_ACTIVE,
				                                          		     "Execute", 
				                                          		     Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionExecuteRole.getId());
	                                
	       Role globalPartitionDesignRole = addPartitionRole("Design", 
		                                                               "Design", 
							                                          	  Role.ROLETYPE_USERDEFINED,
							                                          	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
							                                          	  globalPartitionRoleId, 
							                                          	  Role.ROLE_ACTIVE,
							                                          	  "Design", 
							                                          	  Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionDesignRole.getId());
	
	       Role globalPartitionReviewRole = addPartitionRole("Review", 
		                                                               "Review", 
						                                          	  Role.ROLETYPE_USERDEFINED,
						                                          	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
						                                   		      globalPartitionRoleId, 
						                                   		      Role.ROLE_ACTIVE,
						                                   		      "Review", 
						                                   		      Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionReviewRole.getId());

	       // If permission 1566 is not present yet, the permissions are migrated below
	       if (pm.getPermission(1566L)== null)
	    	   migratePermissions = true;
	       
	       // If permission 1134 is not present yet, it is granted to the existing roles below
	       if (pm.getPermission(1134L)== null)
	    	   addCOMStateChangePermissions = true;
		
	       // Populate the permissions table
	       logger.debug("Creating the permissions...");
	       // The two permission probes above must stay before this call. Once the resource is
	       // loaded it may define the probed ids, and the flags would then read false, so an
	       // upgraded store would get none of its grants copied.
	       populatePermissions();
	       
	       logger.debug("Assigning the permissions to Global Partition roles...");
	       // The partition grants form nested sets. Every Review id is also in the Design list,
	       // the Design list is identical to the Execute list, and Admin adds six ids to it.
	       // Editing one list without the others changes that relationship.
	       assignGlobalPartitionAdminPermissions(globalPartitionAdminRole.getId());
	       assignGlobalPartitionExecutePermissions(globalPartitionExecuteRole.getId());
		   assignGlobalPartitionDesignPermissions(globalPartitionDesignRole.getId());
		   assignGlobalPartitionReviewPermissions(globalPartitionReviewRole.getId());

		   logger.debug("Creating the Global Policy roles...");
		   // Policy roles are created with the partition role's id as their partition id, not the
		   // Global Policy role's id. Folder Owner uses the FOLDEROWNER role type and Owner uses
		   // OBJECTOWNER, while the other four policy roles are user-defined.
		   Role globalPolicyFolderOwnerRole = addGlobalPolicyRole("Folder Owner", 
                                                                                  "Folder Owner", 
                                                                                  Role.ROLETYPE_FOLDEROWNER,
                                                                                  SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                                                  globalPartitionRoleId, 
                                                                                  Role.ROLE_ACTIVE,
                                                                                  "Folder Owner", 
                                                                                  Role.SYSTEM_DEFINED); 
	       // Each policy role becomes a child of the Global Policy role found above, rather than
	       // of the partition role. As with the partition roles, the link is skipped if it already
	       // exists.
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyFolderOwnerRole.getId());

	       Role globalPolicyOwnerRole = addGlobalPolicyRole("Owner", 
		                                                                "Owner", 
						                                          	    Role.ROLETYPE_OBJECTOWNER,
						                                          	    SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                                            globalPartitionRoleId, 
                                                                            Role.ROLE_ACTIVE,
                                                                            "Owner", 
                                                                            Role.SYSTEM_DEFINED);
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyOwnerRole.getId());
	       
	       Role globalPolicyAdminRole = addGlobalPolicyRole("Admin", 
                                                                        "Admin", 
					                                             Role.ROLETYPE_USERDEFINED,
					                                             SuiteSecurityManager.CAMPAIGN_APP_ID, 
					                                             globalPartitionRoleId, 
					                                             Role.ROLE_ACTIVE,
					                                             "Admin", 
					                                             Role.SYSTEM_DEFINED);
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyAdminRole.getId());

	       Role globalPolicyExecuteRole = addGlobalPolicyRole("Execute", 
                                                                        "Execute", 
				                                          		     Role.ROLETYPE_USERDEFINED,
				                                          		     SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		     globalPartitionRoleId, 
				                                          		     Role.ROLE_ACTIVE,
				                                          		     "Execute", 
				                                                     Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyExecuteRole.getId());
                        
	       
	       Role globalPolicyDesignRole = addGlobalPolicyRole("Design", 
                                                                       "Design", 
	                                              	  Role.ROLETYPE_USERDEFINED,
	                                              	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
	                                              	  globalPartitionRoleId, 
	                                              	  Role.ROLE_ACTIVE,
	                                              	  "Design", 
	                                              	  Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyDesignRole.getId());
	
	       Role globalPolicyReviewRole = addGlobalPolicyRole("Review", 
                                                                       "Review", 
		                                              	  Role.ROLETYPE_USERDEFINED,
		                                              	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                          globalPartitionRoleId, 
                                                          Role.ROLE_ACTIVE,
                                                          "Review", 
                                                          Role.SYSTEM_DEFINED); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyReviewRole.getId());
	 
	       // Assign the permissions to the Global Policy Roles
	       logger.debug("Assigning the permissions to Global policy roles...");
	       // Admin, Folder Owner and Owner receive the same set of ids, in slightly different
	       // orders. Execute gets that set minus one id and Design a smaller set. Review gets a
	       // short list that also adds some ids at state 0.
	       assignGlobalPolicyAdminPermissions(globalPolicyAdminRole.getId());
		   assignGlobalPolicyExecutePermissions(globalPolicyExecuteRole.getId());
		   assignGlobalPolicyDesignPermissions(globalPolicyDesignRole.getId());
		   assignGlobalPolicyReviewPermissions(globalPolicyReviewRole.getId());
		   assignGlobalPolicyFolderOwnerPermissions(globalPolicyFolderOwnerRole.getId());
		   assignGlobalPolicyOwnerPermissions(globalPolicyOwnerRole.getId());

	       
	       // Add the default admin user to the Global Partition and Global Policy Admin roles
	       logger.debug("Assigning the users to roles...");
	       // Puts the admin user in both Admin roles. addUserToRole scans the user's current roles
	       // first, so repeated runs add no second membership; the demo user is handled the same
	       // way below.
	       addUserToRole(asmAdminUser.getId(), globalPartitionAdminRole.getId());
	       addUserToRole(asmAdminUser.getId(), globalPolicyAdminRole.getId());

	       // Add demo user to the Global Policy Review role
	       addUserToRole(demoUser.getId(), globalPolicyReviewRole.getId());
	       
	       //update the flattened node path entries
	       // update it if roles are added after this method.
	       rm.updateNodePathForMeAndAllDescendants(globalPartitionRoleId);
           
	       // Runs after all grants and after the node path update, so copying from the older ids
	       // sees this run's grants. It walks every role of the global policy type in the store,
	       // not only the Global Policy role handled here.
	       if(addCOMStateChangePermissions)
	       	addCOMStateChangePermissions();
	       
	       // Runs only when permission 1566 was missing before populatePermissions. A store seeded
	       // with the current definitions therefore skips this block on later runs.
	       if(migratePermissions) 
	       {
	    	   // Only the six policy roles are migrated. The four partition roles are left out, so
	    	   // their grants are not copied.
	    	   LinkedList<Long> roleIds = new LinkedList<Long>();
	    	   roleIds.add(globalPolicyAdminRole.getId());
	    	   roleIds.add(globalPolicyDesignRole.getId());
	    	   roleIds.add(globalPolicyExecuteRole.getId());
	    	   roleIds.add(globalPolicyFolderOwnerRole.getId());
	    	   roleIds.add(globalPolicyOwnerRole.getId());
	    	   roleIds.add(globalPolicyReviewRole.getId());
	    	   
	    	   // Copies each role's state on id 1551 to each of 1566 through 1571 in turn.
	    	   // Example: Design never receives 1551 in assignGlobalPolicyDesignPermissions, so
	    	   // its source lookup finds no mapping and nothing is copied to it. Admin's state on
	    	   // 1551 is passed to addRoleToPermission, which adds a target mapping only where the
	    	   // role has none.
	    	   migratePermissions(roleIds, 1551, 1566);
	    	   migratePermissions(roleIds, 1551, 1567);
	    	   migratePermissions(roleIds, 1551, 1568);
	    	   migratePermissions(roleIds, 1551, 1569);
	    	   migratePermissions(roleIds, 1551, 1570);
	    	   migratePermissions(roleIds, 1551, 1571);
	       }
		   
	       // These counts cover whole tables, including rows that existed before this run. They
	       // show the size of the store, not how much this run added.
	       logger.debug("The User table has ["+um.getAllUsers().size() +"] users");
		   logger.debug("The Role table has ["+rm.getAllRoles().size() +"] roles");
		   logger.debug("The Permission table has ["+pm.getAllPermissions().size() +"] permissions");
		   logger.info("Successfully populated the database with Campaign data");
	   }

   /**
    * Collects the non-policy roles under every global policy and copies their grant states from
    * two older permission ids to two newer ones. It is reached only when permission 1134 was
    * missing before the resource load.
    */
   private void addCOMStateChangePermissions() throws DbAccessException, SuiteSecurityException, DatamodelException
   {
	   // roleIds receives only roles that are not of a policy type. Policy roles are expanded into
	   // their children instead, so a global policy with no children adds nothing.
	   LinkedList<Long> roleIds = new LinkedList<Long>();
	   
	   // get all roles of type 101
	   List<Role> roles = rm.getAllRolesForType(Role.ROLETYPE_POLICY_GLOBAL);
	   
	   // The loop re-reads roles.size() on every pass, so children appended by addAll are visited
	   // in the same loop, which gives a breadth-first walk. Example: start with [G], where G is a
	   // global policy. Pass 0 appends G's children A and B, giving [G, A, B], and passes 1 and 2
	   // collect A and B into roleIds.
	   for (int i = 0; i < roles.size(); i++)
	   {
		   Role role = roles.get(i);
		   
		   // if its a type 101 or 102 then get the children of the role 
		   if (role.getType() == Role.ROLETYPE_POLICY_GLOBAL || role.getType() == Role.ROLETYPE_POLICY)
		   {
			   // Policy-type roles, including nested policies, are expanded rather than collected,
			   // so their own grants are not copied. This step appends to the list returned by
			   // getAllRolesForType. A role that is a child of two policies is collected twice;
			   // the second addRoleToPermission call then finds the first call's mapping and adds
			   // nothing.
			   roles.addAll(rm.getChildrenForRole(role.getId()));
		   }
		   else
		   {
			   // Any role whose type is neither policy type lands here, whatever other type it
			   // has, including the Folder Owner and Owner types.
			   roleIds.add(role.getId());
		   }
	   }
	   
	   // copy the grants of permission 1120 to permission 1134
	   migratePermissions(roleIds, 1120, 1134);
	   
	   // copy the grants of permission 1150 to permission 1159
	   migratePermissions(roleIds, 1150, 1159);
   }

/**
 * Copies each listed role's grant state on the source permission id to the target id. The target
 * permission is read, deleted and passed back to addPermission once, before the role loop. A run
 * with six calls therefore touches each target permission once per call, and the target id has to
 * be defined before this is called.
 */
protected void migratePermissions(LinkedList<Long> roleIds, int sourcePermissionId, int targetPermissionId) throws DbAccessException, SuiteSecurityException, DatamodelException
   {
	    // The target is read before the delete so the same object can be re-added on the next two
	    // lines. The caller runs this step after populatePermissions has loaded the definitions.
	    Permission targetPermission = pm.getPermission(targetPermissionId);
	    pm.deletePermission(targetPermissionId);
	    pm.addPermission(targetPermission);
	   
	    for (Long roleId : roleIds)
	    {
	    	 // Unlike addRoleToPermission, this lookup is not wrapped in a catch. A
	    	 // DbAccessException here ends the migration for the remaining roles and propagates up
	    	 // through populateDatabase.
	    	 RolePermissionMap sourceRolePermissionMap = pm.getRolePermissionMap(roleId, sourcePermissionId);
	    	 
	    	 if (sourceRolePermissionMap != null)
	    	 {
	    		 int permissionState = sourceRolePermissionMap.getPermissionState();
	    		 // Only the denied and allowed states are copied. A source mapping in any other
	    		 // state leaves the role without a target grant from this step.
	    		 if (permissionState == Permission.PERMISSION_DENIED 
	    				 ||
	    				 permissionState == Permission.PERMISSION_ALLOWED)
	    		 {
	    			// addRoleToPermission adds the mapping only if none exists. An existing target
	    			// grant therefore keeps its own state, even when the source state differs.
	    			addRoleToPermission(roleId, targetPermissionId, permissionState);
	    		 }
	    	 }
	    }
   }

	/**
	 * Reports the store as populated as soon as it holds at least one user, whatever roles or
	 * permissions it has. An empty user list gives false.
	 */
	protected boolean isDatabasePopulated() throws DbAccessException {
		logger.trace("Entering isDatabasePopulated()...");
		// This local reference shadows the static um field. Both come from
		// UserManager.getInstance.
		UserManager um = UserManager.getInstance();
		List<User> users = um.getAllUsers();
		logger.debug("DataSourcePopulator.isDatabasePopulated(): Number of users in DB: " + users.size());
		boolean databasePopulated;
		if (users.size() > 0) {
			logger.info("Database is already populated!");
			databasePopulated = true;
		} else {
			logger.info("Database not populated!");
			databasePopulated = false;
		}
		logger.info("Is database populated? " + databasePopulated);
		return databasePopulated;
	}

	/**
	 * Resource (next to this class) that defines the Campaign permissions, one a line:
	 * id|name|displayName|objectName|operationName|category|description|type|objectInstanceCheck|validMemberRoleTypes
	 * Empty lines and lines starting with '#' are skipped. The definitions themselves are not in
	 * this source tree: the resource has to be supplied with the Campaign seed data.
	 */
	public static final String CAMPAIGN_PERMISSIONS_RESOURCE = "campaignPermissions.txt";

	/**
	 * Adds (or updates) the Campaign permissions defined in {@link #CAMPAIGN_PERMISSIONS_RESOURCE}.
	 */
	protected void populatePermissions() throws Exception {
		// The name has no leading slash, so Class.getResourceAsStream resolves it relative to this
		// class's package directory. A null result means the resource is absent, and it becomes an
		// IOException before any permission is written.
		InputStream in = SecuritySeedDataPopulator.class.getResourceAsStream(CAMPAIGN_PERMISSIONS_RESOURCE);
		if (in == null) {
			throw new IOException("Missing seed data resource " + CAMPAIGN_PERMISSIONS_RESOURCE);
		}
		// Decoding is fixed to UTF-8. The resource must be saved in that encoding for non-ASCII
		// display names and descriptions to load intact.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				// The counter advances for every physical line, blank and comment lines included.
				// The number in an error message therefore matches the line in the resource file.
				lineNumber++;
				line = line.trim();
				// Because the line is trimmed first, a line of only spaces counts as empty, and a
				// '#' after leading spaces still marks a comment.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// The limit of -1 keeps trailing empty fields. Example: a|b|c|d|e|f|||| yields ten
				// fields with -1, while split without a limit drops the four trailing empties and
				// yields six, which would fail the count check.
				String[] f = line.split("\\|", -1);
				// A line without exactly ten fields aborts the whole load with an IOException
				// naming the line. Permissions from earlier lines have already been written by
				// then.
				if (f.length != 10) {
					throw new IOException(CAMPAIGN_PERMISSIONS_RESOURCE + " line " + lineNumber + ": 10 fields expected");
				}
				// The file order is id, name, display name, object, operation, category,
				// description, type, instance check, member role types. addPermission takes the id
				// as its ninth argument, so f[0] is passed late. A non-numeric value in field 0,
				// 7, 8 or 9 throws NumberFormatException, which is not caught and also ends the
				// load.
				addPermission(f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim(), f[6].trim(),
						Integer.parseInt(f[7].trim()), Integer.parseInt(f[8].trim()), Integer.parseInt(f[0].trim()),
						Integer.parseInt(f[9].trim()));
			}
		} finally {
			// Closing the reader also closes the resource stream beneath it. The finally block
			// does this on both a normal end and a failure.
			reader.close();
		}
	}

	/**
	 * Adds a permission to the security database, or updates it if a permission with the given ID already exists.
	 * 
	 * @param name
	 *            name of the permission; also used as description when no description is given
	 * @param displayName
	 *            display name of the permission
	 * @param objectName
	 *            name of the object that this permission acts on
	 * @param operationName
	 *            name of the operation that is being performed on the object
	 * @param category
	 *            name of the category this permission falls under
	 * @param description
	 *            description of this permission
	 * @param type
	 *            type of the permission
	 * @param objectInstanceCheck
	 *            object instance check setting
	 * @param permissionId
	 *            ID to assign to this permission
	 * @param validMemberRoleTypes
	 *            valid member role types
	 * @return the permission added or updated in the database
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	protected Permission addPermission(String name, String displayName, String objectName, String operationName,
			String category, String description, int type, int objectInstanceCheck, int permissionId,
			int validMemberRoleTypes) throws DbAccessException, DatamodelException {
		// Works as an upsert keyed by permissionId: an existing row is edited in place, otherwise
		// a new one is made and added. In both cases every field below is overwritten from the
		// arguments, so each run leaves the row matching the resource line.
		Permission permissionInDb = null;
		try {
			// A lookup failure is treated like a missing row, which sends the permission down the
			// add path.
			permissionInDb = pm.getPermission(permissionId);
		} catch (DbAccessException e) {
			// treated as not found
		}
		// makePermission receives only the name, object name and id. The setters below then set
		// those fields again, along with the rest, on whichever object was chosen.
		Permission permission = permissionInDb != null ? permissionInDb : pm.makePermission(name, objectName,
				permissionId);
		permission.setApplication(SuiteSecurityManager.CAMPAIGN_APP_ID);
		permission.setCategory(category);
		// The creator id is set to 0 on every run, including for rows that already existed.
		permission.setCreateBy(0L);
		// A description of only whitespace counts as missing, and the permission name is stored as
		// the description instead. A non-blank description is stored as given, with no trimming
		// here.
		if (description != null && description.trim().length() > 0) {
			permission.setDescription(description);
		} else {
			permission.setDescription(name);
		}
		permission.setDisplayName(displayName);
		permission.setName(name);
		permission.setObjectInstanceCheck(objectInstanceCheck);
		permission.setObjectName(objectName);
		permission.setOperationName(operationName);
		permission.setType(type);
		permission.setValidMemberRoleTypes(validMemberRoleTypes);
		// The add-or-edit choice uses the earlier lookup result, not the object. A row found at
		// the start is edited and is never added a second time by this method.
		if (permissionInDb == null) {
			pm.addPermission(permission);
		} else {
			pm.editPermission(permission);
		}

		// Returns the same object that was added or edited, with every field just set.
		return permission;
	}

	/**
	 * Deletes a permission from the security database if it exists.
	 * 
	 * @param permissionId
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	protected void deletePermission(long permissionId) throws DbAccessException, DatamodelException {
		// Removes the permission only when the lookup finds it, and logs either outcome at debug
		// level. migratePermissions calls the manager's delete directly instead of going through
		// this check.
		Permission lookup = pm.getPermission(permissionId);
		if (lookup != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting permission - [" + permissionId + "]");
				logger.debug(lookup);
			}
			pm.deletePermission(permissionId);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Permission with id - [" + permissionId + "] does not exist in the database");
			}
		}
	}

	/**
	 * Stores the context in a static field, so every instance sees the context most recently set
	 * on any of them.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}

	/**
	 * Assigns default permissions for Global Partition Admin.
	 * 
	 * @param roleId ID of the Global Partition Admin role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionAdminPermissions(long roleId) throws DbAccessException, SuiteSecurityException {
		// Grants the partition Admin role the whole partition Execute list plus 1482, 1483, 1476,
		// 1477, 1557 and 7000, all at state 1.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionAdminPermissions(" + roleId + ")...");
		}

		// Links the role to each listed permission id with state 1
		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		// 1482 and 1483 appear in no other partition list. Their place between 1422 and 1430 has
		// no effect, because each call stands alone.
		addRoleToPermission(roleId, 1482L, 1);
		addRoleToPermission(roleId, 1483L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
		addRoleToPermission(roleId, 1476L, 1);
		addRoleToPermission(roleId, 1477L, 1);
		// No other assign method in this class grants 1557 or 7000.
		addRoleToPermission(roleId, 1557L, 1);
		addRoleToPermission(roleId, 7000L, 1);
	}

	/**
	 * Assigns default Execute user permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionExecutePermissions(long roleId) throws DbAccessException,
			SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionExecutePermissions(" + roleId + ")...");
		}

		// The id order has no effect on the result, because each call only adds a mapping the role
		// lacks.
		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
	}

	/**
	 * Assigns default Design user permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionDesignPermissions(long roleId) throws DbAccessException, SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionDesignPermissions(" + roleId + ")...");
		}

		// This list is identical to the partition Execute list, so the Design and Execute
		// partition roles end up with the same partition grants.
		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
	}

	/**
	 * Assigns default Review permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionReviewPermissions(long roleId) throws DbAccessException,SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionReviewPermissions(" + roleId + ")...");
		}

		// All five ids also appear in the Design and Execute lists, so Review is the narrowest
		// partition role.
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1474L, 1);
	}

	/**
	 * Assigns permissions to the Global Policy Administrator.
	 * 
	 * @param roleId ID of this role
	 * @throws DbAccessException on database access error
	 * @throws SuiteSecurityException on any other error
	 */
	protected void assignGlobalPolicyAdminPermissions(long roleId) throws DbAccessException, SuiteSecurityException {

		// The policy Admin list contains every id of the policy Execute, Design and Review lists.
		// It matches the Folder Owner and Owner lists id for id.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPolicyAdminPermissions(" + roleId + ")...");
		}

		addRoleToPermission(roleId, 1000L, 1);
		addRoleToPermission(roleId, 1001L, 1);
		addRoleToPermission(roleId, 1002L, 1);
		addRoleToPermission(roleId, 1003L, 1);
		addRoleToPermission(roleId, 1005L, 1);
		addRoleToPermission(roleId, 1006L, 1);
		addRoleToPermission(roleId, 1007L, 1);
		addRoleToPermission(roleId, 1008L, 1);
		addRoleToPermission(roleId, 1010L, 1);
		addRoleToPermission(roleId, 1011L, 1);
		addRoleToPermission(roleId, 1012L, 1);
		addRoleToPermission(roleId, 1013L, 1);
		addRoleToPermission(roleId, 1020L, 1);
		addRoleToPermission(roleId, 1030L, 1);
		// 1559 is granted only to the policy Admin, Folder Owner and Owner roles. The Execute,
		// Design, Review and member-role lists leave it out.
		addRoleToPermission(roleId, 1559L, 1);
		addRoleToPermission(roleId, 1035L, 1);
		addRoleToPermission(roleId, 1040L, 1);
		addRoleToPermission(roleId, 1041L, 1);
		addRoleToPermission(roleId, 1042L, 1);
		addRoleToPermission(roleId, 1043L, 1);
		addRoleToPermission(roleId, 1045L, 1);
		addRoleToPermission(roleId, 1046L, 1);
		addRoleToPermission(roleId, 1047L, 1);
		addRoleToPermission(roleId, 1048L, 1);
		addRoleToPermission(roleId, 1049L, 1);
		addRoleToPermission(roleId, 1070L, 1);
		addRoleToPermission(roleId, 1071L, 1);
		addRoleToPermission(roleId, 1072L, 1);
		addRoleToPermission(roleId, 1073L, 1);
		addRoleToPermission(roleId, 1075L, 1);
		addRoleToPermission(roleId, 1076L, 1);
		addRoleToPermission(roleId, 1080L, 1);
		addRoleToPermission(roleId, 1081L, 1);
		addRoleToPermission(roleId, 1082L, 1);
		addRoleToPermission(roleId, 1083L, 1);
		addRoleToPermission(roleId, 1090L, 1);
		addRoleToPermission(roleId, 1091L, 1);
		addRoleToPermission(roleId, 1092L, 1);
		addRoleToPermission(roleId, 1093L, 1);
		addRoleToPermission(roleId, 1095L, 1);
		addRoleToPermission(roleId, 1096L, 1);
		addRoleToPermission(roleId, 1097L, 1);
		addRoleToPermission(roleId, 1098L, 1);
		// 1094 sits out of numeric order here and in the other lists. Its place does not matter,
		// because each call stands alone.
		addRoleToPermission(roleId, 1094L, 1);
		addRoleToPermission(roleId, 1100L, 1);
		addRoleToPermission(roleId, 1101L, 1);
		addRoleToPermission(roleId, 1102L, 1);
		addRoleToPermission(roleId, 1103L, 1);
		addRoleToPermission(roleId, 1105L, 1);
		addRoleToPermission(roleId, 1107L, 1);
		addRoleToPermission(roleId, 1108L, 1);
		addRoleToPermission(roleId, 1109L, 1);
		addRoleToPermission(roleId, 1119L, 1);
		addRoleToPermission(roleId, 1120L, 1);
		addRoleToPermission(roleId, 1121L, 1);
		addRoleToPermission(roleId, 1122L, 1);
		addRoleToPermission(roleId, 1123L, 1);
		addRoleToPermission(roleId, 1124L, 1);
		addRoleToPermission(roleId, 1126L, 1);
		addRoleToPermission(roleId, 1128L, 1);
		addRoleToPermission(roleId, 1129L, 1);
		addRoleToPermission(roleId, 1130L, 1);
		addRoleToPermission(roleId, 1131L, 1);
		addRoleToPermission(roleId, 1132L, 1);
		addRoleToPermission(roleId, 1133L, 1);
		addRoleToPermission(roleId, 1150L, 1);
		addRoleToPermission(roleId, 1151L, 1);
		addRoleToPermission(roleId, 1152L, 1);
		addRoleToPermission(roleId, 1153L, 1);
		addRoleToPermission(roleId, 1156L, 1);
		addRoleToPermission(roleId, 1158L, 1);
		addRoleToPermission(roleId, 1180L, 1);
		addRoleToPermission(roleId, 1181L, 1);
		addRoleToPermission(roleId, 1182L, 1);
		addRoleToPermission(roleId, 1184L, 1);
		addRoleToPermission(roleId, 1200L, 1);
		addRoleToPermission(roleId, 1201L, 1);
		addRoleToPermission(roleId, 1202L, 1);
		addRoleToPermission(roleId, 1203L, 1);
		addRoleToPermission(roleId, 1205L, 1);
		addRoleToPermission(roleId, 1206L, 1);
		addRoleToPermission(roleId, 1210L, 1);
		addRoleToPermission(roleId, 1211L, 1);
		addRoleToPermission(roleId, 1212L, 1);
		addRoleToPermission(roleId, 1213L, 1);
		addRoleToPermission(roleId, 1230L, 1);
		addRoleToPermission(roleId, 1231L, 1);
		addRoleToPermission(roleId, 1232L, 1);
		addRoleToPermission(roleId, 1233L, 1);
		addRoleToPermission(roleId, 1234L, 1);
		addRoleToPermission(roleId, 1240L, 1);
		addRoleToPermission(roleId, 1241L, 1);
		addRoleToPermission(roleId, 1242L, 1);
		addRoleToPermission(roleId, 1243L, 1);
		addRoleToPermission(roleId, 1260L, 1);
		addRoleToPermission(roleId, 1261L, 1);
		addRoleToPermission(roleId, 1262L, 1);
		addRoleToPermission(roleId, 1263L, 1);
		addRoleToPermission(roleId, 1264L, 1);
		addRoleToPermission(roleId, 1270L, 1);
		addRoleToPermission(roleId, 1271L, 1);
		addRoleToPermission(roleId, 1272L, 1);
		addRoleToPermission(roleId, 1273L, 1);
		addRoleToPermission(roleId, 1290L, 1);
		addRoleToPermission(roleId, 1291L, 1);
		addRoleToPermission(roleId, 1292L, 1);
		addRoleToPermission(roleId, 1293L, 1);
		addRoleToPermission(roleId, 1294L, 1);
		addRoleToPermission(roleId, 1300L, 1);
		addRoleToPermission(roleId, 1301L, 1);
		addRoleToPermission(roleId, 1302L, 1);
		addRoleToPermission(roleId, 1303L, 1);
		addRoleToPermission(roleId, 1320L, 1);
		addRoleToPermission(roleId, 1321L, 1);
		addRoleToPermission(roleId, 1322L, 1);
		addRoleToPermission(roleId, 1323L, 1);
		addRoleToPermission(roleId, 1324L, 1);
		addRoleToPermission(roleId, 1330L, 1);
		addRoleToPermission(roleId, 1331L, 1);
		addRoleToPermission(roleId, 1332L, 1);
		addRoleToPermission(roleId, 1333L, 1);
		addRoleToPermission(roleId, 1350L, 1);
		addRoleToPermission(roleId, 1351L, 1);
		addRoleToPermission(roleId, 1352L, 1);
		addRoleToPermission(roleId, 1353L, 1);
		addRoleToPermission(roleId, 1354L, 1);
		addRoleToPermission(roleId, 1360L, 1);
		addRoleToPermission(roleId, 1361L, 1);
		addRoleToPermission(roleId, 1362L, 1);
		addRoleToPermission(roleId, 1363L, 1);
		addRoleToPermission(roleId, 1478L, 1);
		addRoleToPermission(roleId, 1479L, 1);
		addRoleToPermission(roleId, 1480L, 1);
		addRoleToPermission(roleId, 1481L, 1);
		addRoleToPermission(roleId, 1500L, 1);
		addRoleToPermission(roleId, 1501L, 1);
		addRoleToPermission(roleId, 1502L, 1);
		addRoleToPermission(roleId, 1503L, 1);
		addRoleToPermission(roleId, 1504L, 1);
		addRoleToPermission(roleId, 1550L, 1);
		// 1551 is the source id of the migration in populateDatabaseWithCampaignSeedData. When
		// that migration runs, a role's state here is what gets copied to 1566 through 1571.
		addRoleToPermission(roleId, 1551L, 1);
		addRoleToPermission(roleId, 1552L, 1);
		addRoleToPermission(roleId, 1553L, 1);
		addRoleToPermission(roleId, 1554L, 1);
		addRoleToPermission(roleId, 1555L, 1);
		addRoleToPermission(roleId, 1558L, 1);
		// 1566 to 1571, the migration targets, are also granted directly here at state 1.
		addRoleToPermission(roleId, 1566L, 1);
		addRoleToPermission(roleId, 1567L, 1);
		addRoleToPermission(roleId, 1568L, 1);
		addRoleToPermission(roleId, 1569L, 1);
		addRoleToPermission(roleId, 1570L, 1);
		addRoleToPermission(roleId, 1571L, 1);
		addRoleToPermission(roleId, 1572L, 1);
		addRoleToPermission(roleId, 1573L, 1);
		addRoleToPermission(roleId, 1574L, 1);
		addRoleToPermission(roleId, 1575L, 1);
		addRoleToPermission(roleId, 1576L, 1);
		addRoleToPermission(roleId, 1577L, 1);
		addRoleToPermission(roleId, 1578L, 1);
		addRoleToPermission(roleId, 1579L, 1);
		addRoleToPermission(roleId, 1580L, 1);
		// The 2601, 2602 and 2701 to 2712 ids are all at state 1 here. Only the Review policy list
		// adds some of them at state 0.
		addRoleToPermission(roleId, 2601L, 1);
		addRoleToPermission(roleId, 2602L, 1);
		addRoleToPermission(roleId, 2701L, 1);
		addRoleToPermission(roleId, 2702L, 1);
		addRoleToPermission(roleId, 2703L, 1);
		addRoleToPermission(roleId, 2704L, 1);
		addRoleToPermission(roleId, 2705L, 1);
		addRoleToPermission(roleId, 2706L, 1);
		addRoleToPermission(roleId, 2707L, 1);
		addRoleToPermission(roleId, 2708L, 1);
		addRoleToPermission(roleId, 2709L, 1);
		addRoleToPermission(roleId, 2710L, 1);
		addRoleToPermission(roleId, 2711L, 1);
		addRoleToPermission(roleId, 2712L, 1);
	}

    protected void assignGlobalPolicyExecutePermissions(final long roleId) 
            throws DbAccessException, SuiteSecurityException {
		
		// The policy Execute list equals the policy Admin list without 1559.
		if (logger.isTraceEnabled())
			logger.trace("Entering assignGlobalPolicyExecutePermissions(" + roleId + ")...");
        
        addRoleToPermission(roleId, 1000L, 1);
        addRoleToPermission(roleId, 1001L, 1);
        addRoleToPermission(roleId, 1002L, 1);
        addRoleToPermission(roleId, 1003L, 1);
        addRoleToPermission(roleId, 1005L, 1);
        addRoleToPermission(roleId, 1006L, 1);
        addRoleToPermission(roleId, 1007L, 1);
        addRoleToPermission(roleId, 1008L, 1);
        addRoleToPermission(roleId, 1010L, 1);
        addRoleToPermission(roleId, 1011L, 1);
        addRoleToPermission(roleId, 1012L, 1);
        addRoleToPermission(roleId, 1013L, 1);
        addRoleToPermission(roleId, 1020L, 1);
        addRoleToPermission(roleId, 1030L, 1);
        addRoleToPermission(roleId, 1035L, 1);
        addRoleToPermission(roleId, 1040L, 1);
        addRoleToPermission(roleId, 1041L, 1);
        addRoleToPermission(roleId, 1042L, 1);
        addRoleToPermission(roleId, 1043L, 1);
        addRoleToPermission(roleId, 1045L, 1);
        addRoleToPermission(roleId, 1046L, 1);
        addRoleToPermission(roleId, 1047L, 1);
        addRoleToPermission(roleId, 1048L, 1);
        addRoleToPermission(roleId, 1049L, 1);
        addRoleToPermission(roleId, 1070L, 1);
        addRoleToPermission(roleId, 1071L, 1);
        addRoleToPermission(roleId, 1072L, 1);
        addRoleToPermission(roleId, 1073L, 1);
        addRoleToPermission(roleId, 1075L, 1);
        addRoleToPermission(roleId, 1076L, 1);
        addRoleToPermission(roleId, 1080L, 1);
        addRoleToPermission(roleId, 1081L, 1);
        addRoleToPermission(roleId, 1082L, 1);
        addRoleToPermission(roleId, 1083L, 1);
        addRoleToPermission(roleId, 1090L, 1);
        addRoleToPermission(roleId, 1091L, 1);
        addRoleToPermission(roleId, 1092L, 1);
        addRoleToPermission(roleId, 1093L, 1);
        addRoleToPermission(roleId, 1095L, 1);
        addRoleToPermission(roleId, 1096L, 1);
        addRoleToPermission(roleId, 1097L, 1);
        addRoleToPermission(roleId, 1098L, 1);
        addRoleToPermission(roleId, 1094L, 1);
        addRoleToPermission(roleId, 1100L, 1);
        addRoleToPermission(roleId, 1101L, 1);
        addRoleToPermission(roleId, 1102L, 1);
        addRoleToPermission(roleId, 1103L, 1);
        addRoleToPermission(roleId, 1105L, 1);
        addRoleToPermission(roleId, 1107L, 1);
        addRoleToPermission(roleId, 1108L, 1);
        addRoleToPermission(roleId, 1109L, 1);
        addRoleToPermission(roleId, 1119L, 1);
        addRoleToPermission(roleId, 1120L, 1);
        addRoleToPermission(roleId, 1121L, 1);
        addRoleToPermission(roleId, 1122L, 1);
        addRoleToPermission(roleId, 1123L, 1);
        addRoleToPermission(roleId, 1124L, 1);
        addRoleToPermission(roleId, 1126L, 1);
        addRoleToPermission(roleId, 1128L, 1);
        addRoleToPermission(roleId, 1129L, 1);
        addRoleToPermission(roleId, 1130L, 1);
        addRoleToPermission(roleId, 1131L, 1);
        addRoleToPermission(roleId, 1132L, 1);
        addRoleToPermission(roleId, 1133L, 1);
        addRoleToPermission(roleId, 1150L, 1);
        addRoleToPermission(roleId, 1151L, 1);
        addRoleToPermission(roleId, 1152L, 1);
        addRoleToPermission(roleId, 1153L, 1);
        addRoleToPermission(roleId, 1156L, 1);
        addRoleToPermission(roleId, 1158L, 1);
        addRoleToPermission(roleId, 1180L, 1);
        addRoleToPermission(roleId, 1181L, 1);
        addRoleToPermission(roleId, 1182L, 1);
        addRoleToPermission(roleId, 1184L, 1);
        addRoleToPermission(roleId, 1200L, 1);
        addRoleToPermission(roleId, 1201L, 1);
        addRoleToPermission(roleId, 1202L, 1);
        addRoleToPermission(roleId, 1203L, 1);
        addRoleToPermission(roleId, 1205L, 1);
        addRoleToPermission(roleId, 1206L, 1);
        addRoleToPermission(roleId, 1210L, 1);
        addRoleToPermission(roleId, 1211L, 1);
        addRoleToPermission(roleId, 1212L, 1);
        addRoleToPermission(roleId, 1213L, 1);
        addRoleToPermission(roleId, 1230L, 1);
        addRoleToPermission(roleId, 1231L, 1);
        addRoleToPermission(roleId, 1232L, 1);
        addRoleToPermission(roleId, 1233L, 1);
        addRoleToPermission(roleId, 1234L, 1);
        addRoleToPermission(roleId, 1240L, 1);
        addRoleToPermission(roleId, 1241L, 1);
        addRoleToPermission(roleId, 1242L, 1);
        addRoleToPermission(roleId, 1243L, 1);
        addRoleToPermission(roleId, 1260L, 1);
        addRoleToPermission(roleId, 1261L, 1);
        addRoleToPermission(roleId, 1262L, 1);
        addRoleToPermission(roleId, 1263L, 1);
        addRoleToPermission(roleId, 1264L, 1);
        addRoleToPermission(roleId, 1270L, 1);
        addRoleToPermission(roleId, 1271L, 1);
        addRoleToPermission(roleId, 1272L, 1);
        addRoleToPermission(roleId, 1273L, 1);
        addRoleToPermission(roleId, 1290L, 1);
        addRoleToPermission(roleId, 1291L, 1);
        addRoleToPermission(roleId, 1292L, 1);
        addRoleToPermission(roleId, 1293L, 1);
        addRoleToPermission(roleId, 1294L, 1);
        addRoleToPermission(roleId, 1300L, 1);
        addRoleToPermission(roleId, 1301L, 1);
        addRoleToPermission(roleId, 1302L, 1);
        addRoleToPermission(roleId, 1303L, 1);
        addRoleToPermission(roleId, 1320L, 1);
        addRoleToPermission(roleId, 1321L, 1);
        addRoleToPermission(roleId, 1322L, 1);
        addRoleToPermission(roleId, 1323L, 1);
        addRoleToPermission(roleId, 1324L, 1);
        addRoleToPermission(roleId, 1330L, 1);
        addRoleToPermission(roleId, 1331L, 1);
        addRoleToPermission(roleId, 1332L, 1);
        addRoleToPermission(roleId, 1333L, 1);
        addRoleToPermission(roleId, 1350L, 1);
        addRoleToPermission(roleId, 1351L, 1);
        addRoleToPermission(roleId, 1352L, 1);
        addRoleToPermission(roleId, 1353L, 1);
        addRoleToPermission(roleId, 1354L, 1);
        addRoleToPermission(roleId, 1360L, 1);
        addRoleToPermission(roleId, 1361L, 1);
        addRoleToPermission(roleId, 1362L, 1);
        addRoleToPermission(roleId, 1363L, 1);
        addRoleToPermission(roleId, 1478L, 1);
        addRoleToPermission(roleId, 1479L, 1);
        addRoleToPermission(roleId, 1480L, 1);
        addRoleToPermission(roleId, 1481L, 1);
        addRoleToPermission(roleId, 1500L, 1);
        addRoleToPermission(roleId, 1501L, 1);
        addRoleToPermission(roleId, 1502L, 1);
        addRoleToPermission(roleId, 1503L, 1);
        addRoleToPermission(roleId, 1504L, 1);
        addRoleToPermission(roleId, 1550L, 1);
        addRoleToPermission(roleId, 1551L, 1);
        addRoleToPermission(roleId, 1552L, 1);
        addRoleToPermission(roleId, 1553L, 1);
        addRoleToPermission(roleId, 1554L, 1);
        addRoleToPermission(roleId, 1555L, 1);
        addRoleToPermission(roleId, 1558L, 1);
        addRoleToPermission(roleId, 1566L, 1);
        addRoleToPermission(roleId, 1567L, 1);
        addRoleToPermission(roleId, 1568L, 1);
        addRoleToPermission(roleId, 1569L, 1);
        addRoleToPermission(roleId, 1570L, 1);
        addRoleToPermission(roleId, 1571L, 1);
        addRoleToPermission(roleId, 1572L, 1);
        addRoleToPermission(roleId, 1573L, 1);
        addRoleToPermission(roleId, 1574L, 1);
        addRoleToPermission(roleId, 1575L, 1);
        addRoleToPermission(roleId, 1576L, 1);
        addRoleToPermission(roleId, 1577L, 1);
        addRoleToPermission(roleId, 1578L, 1);
        addRoleToPermission(roleId, 1579L, 1);
        addRoleToPermission(roleId, 1580L, 1);
        
        // From here to the end, the list matches the tail of the Admin list exactly, all at state
        // 1.
        addRoleToPermission(roleId, 2601L, 1);
        addRoleToPermission(roleId, 2602L, 1);
        
        addRoleToPermission(roleId, 2701L, 1);
        addRoleToPermission(roleId, 2702L, 1);
        addRoleToPermission(roleId, 2703L, 1);
        addRoleToPermission(roleId, 2704L, 1);
        addRoleToPermission(roleId, 2705L, 1);
        addRoleToPermission(roleId, 2706L, 1);
        addRoleToPermission(roleId, 2707L, 1);
        addRoleToPermission(roleId, 2708L, 1);
        addRoleToPermission(roleId, 2709L, 1);
        addRoleToPermission(roleId, 2710L, 1);
        addRoleToPermission(roleId, 2711L, 1);
        addRoleToPermission(roleId, 2712L, 1);
	}

	protected void assignGlobalPolicyDesignPermissions(final long roleId) 
            throws DbAccessException, SuiteSecurityException {
		
		// Design gets a narrower policy set than Execute. It lacks 1049, 1094, the 1550 to 1558
		// ids and the 1566 to 1580 ids, but keeps the 2601 and 2701 groups.
		if (logger.isTraceEnabled())
			logger.trace("Entering assignGlobalPolicyDesignPermissions(" + roleId + ")...");
        
        addRoleToPermission(roleId, 1000L, 1);
        addRoleToPermission(roleId, 1001L, 1);
        addRoleToPermission(roleId, 1002L, 1);
        addRoleToPermission(roleId, 1003L, 1);
        addRoleToPermission(roleId, 1005L, 1);
        addRoleToPermission(roleId, 1006L, 1);
        addRoleToPermission(roleId, 1007L, 1);
        addRoleToPermission(roleId, 1008L, 1);
        addRoleToPermission(roleId, 1010L, 1);
        addRoleToPermission(roleId, 1011L, 1);
        addRoleToPermission(roleId, 1012L, 1);
        addRoleToPermission(roleId, 1013L, 1);
        addRoleToPermission(roleId, 1020L, 1);
        addRoleToPermission(roleId, 1030L, 1);
        addRoleToPermission(roleId, 1035L, 1);
        addRoleToPermission(roleId, 1040L, 1);
        addRoleToPermission(roleId, 1041L, 1);
        addRoleToPermission(roleId, 1042L, 1);
        addRoleToPermission(roleId, 1043L, 1);
        addRoleToPermission(roleId, 1045L, 1);
        addRoleToPermission(roleId, 1046L, 1);
        addRoleToPermission(roleId, 1047L, 1);
        // The 1045 group stops at 1048 here. 1049 appears in the Admin, Execute, Folder Owner,
        // Owner and member-role lists.
        addRoleToPermission(roleId, 1048L, 1);
        addRoleToPermission(roleId, 1070L, 1);
        addRoleToPermission(roleId, 1071L, 1);
        addRoleToPermission(roleId, 1072L, 1);
        addRoleToPermission(roleId, 1073L, 1);
        addRoleToPermission(roleId, 1075L, 1);
        addRoleToPermission(roleId, 1076L, 1);
        addRoleToPermission(roleId, 1080L, 1);
        addRoleToPermission(roleId, 1081L, 1);
        addRoleToPermission(roleId, 1082L, 1);
        addRoleToPermission(roleId, 1083L, 1);
        addRoleToPermission(roleId, 1090L, 1);
        addRoleToPermission(roleId, 1091L, 1);
        addRoleToPermission(roleId, 1092L, 1);
        addRoleToPermission(roleId, 1093L, 1);
        addRoleToPermission(roleId, 1095L, 1);
        addRoleToPermission(roleId, 1096L, 1);
        addRoleToPermission(roleId, 1097L, 1);
        addRoleToPermission(roleId, 1098L, 1);
        addRoleToPermission(roleId, 1100L, 1);
        addRoleToPermission(roleId, 1101L, 1);
        addRoleToPermission(roleId, 1102L, 1);
        addRoleToPermission(roleId, 1103L, 1);
        addRoleToPermission(roleId, 1105L, 1);
        addRoleToPermission(roleId, 1107L, 1);
        addRoleToPermission(roleId, 1108L, 1);
        addRoleToPermission(roleId, 1109L, 1);
        addRoleToPermission(roleId, 1119L, 1);
        addRoleToPermission(roleId, 1120L, 1);
        addRoleToPermission(roleId, 1121L, 1);
        addRoleToPermission(roleId, 1122L, 1);
        addRoleToPermission(roleId, 1123L, 1);
        addRoleToPermission(roleId, 1124L, 1);
        addRoleToPermission(roleId, 1126L, 1);
        addRoleToPermission(roleId, 1128L, 1);
        addRoleToPermission(roleId, 1129L, 1);
        addRoleToPermission(roleId, 1130L, 1);
        addRoleToPermission(roleId, 1131L, 1);
        addRoleToPermission(roleId, 1132L, 1);
        addRoleToPermission(roleId, 1133L, 1);
        addRoleToPermission(roleId, 1150L, 1);
        addRoleToPermission(roleId, 1151L, 1);
        addRoleToPermission(roleId, 1152L, 1);
        addRoleToPermission(roleId, 1153L, 1);
        addRoleToPermission(roleId, 1156L, 1);
        addRoleToPermission(roleId, 1158L, 1);
        addRoleToPermission(roleId, 1180L, 1);
        addRoleToPermission(roleId, 1181L, 1);
        addRoleToPermission(roleId, 1182L, 1);
        addRoleToPermission(roleId, 1184L, 1);
        addRoleToPermission(roleId, 1200L, 1);
        addRoleToPermission(roleId, 1201L, 1);
        addRoleToPermission(roleId, 1202L, 1);
        addRoleToPermission(roleId, 1203L, 1);
        addRoleToPermission(roleId, 1205L, 1);
        addRoleToPermission(roleId, 1206L, 1);
        addRoleToPermission(roleId, 1210L, 1);
        addRoleToPermission(roleId, 1211L, 1);
        addRoleToPermission(roleId, 1212L, 1);
        addRoleToPermission(roleId, 1213L, 1);
        addRoleToPermission(roleId, 1230L, 1);
        addRoleToPermission(roleId, 1231L, 1);
        addRoleToPermission(roleId, 1232L, 1);
        addRoleToPermission(roleId, 1233L, 1);
        addRoleToPermission(roleId, 1234L, 1);
        addRoleToPermission(roleId, 1240L, 1);
        addRoleToPermission(roleId, 1241L, 1);
        addRoleToPermission(roleId, 1242L, 1);
        addRoleToPermission(roleId, 1243L, 1);
        addRoleToPermission(roleId, 1260L, 1);
        addRoleToPermission(roleId, 1261L, 1);
        addRoleToPermission(roleId, 1262L, 1);
        addRoleToPermission(roleId, 1263L, 1);
        addRoleToPermission(roleId, 1264L, 1);
        addRoleToPermission(roleId, 1270L, 1);
        addRoleToPermission(roleId, 1271L, 1);
        addRoleToPermission(roleId, 1272L, 1);
        addRoleToPermission(roleId, 1273L, 1);
        addRoleToPermission(roleId, 1290L, 1);
        addRoleToPermission(roleId, 1291L, 1);
        addRoleToPermission(roleId, 1292L, 1);
        addRoleToPermission(roleId, 1293L, 1);
        addRoleToPermission(roleId, 1294L, 1);
        addRoleToPermission(roleId, 1300L, 1);
        addRoleToPermission(roleId, 1301L, 1);
        addRoleToPermission(roleId, 1302L, 1);
        addRoleToPermission(roleId, 1303L, 1);
        addRoleToPermission(roleId, 1320L, 1);
        addRoleToPermission(roleId, 1321L, 1);
        addRoleToPermission(roleId, 1322L, 1);
        addRoleToPermission(roleId, 1323L, 1);
        addRoleToPermission(roleId, 1324L, 1);
        addRoleToPermission(roleId, 1330L, 1);
        addRoleToPermission(roleId, 1331L, 1);
        addRoleToPermission(roleId, 1332L, 1);
        addRoleToPermission(roleId, 1333L, 1);
        addRoleToPermission(roleId, 1350L, 1);
        addRoleToPermission(roleId, 1351L, 1);
        addRoleToPermission(roleId, 1352L, 1);
        addRoleToPermission(roleId, 1353L, 1);
        addRoleToPermission(roleId, 1354L, 1);
        addRoleToPermission(roleId, 1360L, 1);
        addRoleToPermission(roleId, 1361L, 1);
        addRoleToPermission(roleId, 1362L, 1);
        addRoleToPermission(roleId, 1363L, 1);
        addRoleToPermission(roleId, 1478L, 1);
        addRoleToPermission(roleId, 1479L, 1);
        addRoleToPermission(roleId, 1480L, 1);
        addRoleToPermission(roleId, 1481L, 1);
        addRoleToPermission(roleId, 1500L, 1);
        addRoleToPermission(roleId, 1501L, 1);
        addRoleToPermission(roleId, 1502L, 1);
        addRoleToPermission(roleId, 1503L, 1);
        // Design has no 1551 grant, so the 1551 migration finds no source mapping for this role
        // and copies nothing to it.
        addRoleToPermission(roleId, 1504L, 1);
        
        addRoleToPermission(roleId, 2601L, 1);
        addRoleToPermission(roleId, 2602L, 1);
        
        addRoleToPermission(roleId, 2701L, 1);
        addRoleToPermission(roleId, 2702L, 1);
        addRoleToPermission(roleId, 2703L, 1);
        addRoleToPermission(roleId, 2704L, 1);
        addRoleToPermission(roleId, 2705L, 1);
        addRoleToPermission(roleId, 2706L, 1);
        addRoleToPermission(roleId, 2707L, 1);
        addRoleToPermission(roleId, 2708L, 1);
        addRoleToPermission(roleId, 2709L, 1);
        addRoleToPermission(roleId, 2710L, 1);
        addRoleToPermission(roleId, 2711L, 1);
        addRoleToPermission(roleId, 2712L, 1);
	}

	protected void assignGlobalPolicyReviewPermissions(final long roleId) 
            throws DbAccessException, SuiteSecurityException {
		
		// Review mixes states. Every id is added at state 1 except ten of the 2701 to 2712 ids,
		// which are added at state 0.
		if (logger.isTraceEnabled())
			logger.trace("Entering assignGlobalPolicyReviewPermissions(" + roleId + ")...");
        
        addRoleToPermission(roleId, 1006L, 1);
        addRoleToPermission(roleId, 1007L, 1);
        addRoleToPermission(roleId, 1040L, 1);
        addRoleToPermission(roleId, 1048L, 1);
        addRoleToPermission(roleId, 1478L, 1);
        addRoleToPermission(roleId, 1500L, 1);
        addRoleToPermission(roleId, 1076L, 1);
        addRoleToPermission(roleId, 1090L, 1);
        addRoleToPermission(roleId, 1098L, 1);
        addRoleToPermission(roleId, 1100L, 1);
        addRoleToPermission(roleId, 1108L, 1);
        addRoleToPermission(roleId, 1119L, 1);
        addRoleToPermission(roleId, 1128L, 1);
        addRoleToPermission(roleId, 1158L, 1);
        addRoleToPermission(roleId, 1182L, 1);
        addRoleToPermission(roleId, 1205L, 1);
        addRoleToPermission(roleId, 1206L, 1);
        // 1553 and 1555 are granted but 1551 is not, so the 1551 migration copies nothing to
        // Review either.
        addRoleToPermission(roleId, 1553L, 1);
        addRoleToPermission(roleId, 1555L, 1);
        addRoleToPermission(roleId, 1575L, 1);
        addRoleToPermission(roleId, 1577L, 1);
        
        addRoleToPermission(roleId, 2601L, 1);
        addRoleToPermission(roleId, 2602L, 1);
        
        addRoleToPermission(roleId, 2701L, 1);
        // A state 0 entry only lands when the role has no mapping yet. Example: if a store already
        // maps Review to 2702 at state 1, addRoleToPermission finds that mapping, and the 0 here
        // is not applied.
        addRoleToPermission(roleId, 2702L, 0);
        addRoleToPermission(roleId, 2703L, 0);
        addRoleToPermission(roleId, 2704L, 0);
        addRoleToPermission(roleId, 2705L, 0);
        addRoleToPermission(roleId, 2706L, 1);
        addRoleToPermission(roleId, 2707L, 0);
        addRoleToPermission(roleId, 2708L, 0);
        addRoleToPermission(roleId, 2709L, 0);
        addRoleToPermission(roleId, 2710L, 0);
        addRoleToPermission(roleId, 2711L, 0);
        addRoleToPermission(roleId, 2712L, 0);
	}

    /**
     * Grants the given role the permissions of a global policy folder owner.
     */
    protected void assignGlobalPolicyFolderOwnerPermissions(long roleIdNumber) throws DbAccessException,
            SuiteSecurityException {
        // Folder Owner receives the same id set as the policy Admin role, all at state 1. The only
        // difference in order is that 1094 comes after 1109 instead of after 1098.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering assignGlobalPolicyFolderOwnerPermissions(" + roleIdNumber + ")...");
        }
        addRoleToPermission(roleIdNumber, 1000L, 1);
        addRoleToPermission(roleIdNumber, 1001L, 1);
        addRoleToPermission(roleIdNumber, 1002L, 1);
        addRoleToPermission(roleIdNumber, 1003L, 1);
        addRoleToPermission(roleIdNumber, 1005L, 1);
        addRoleToPermission(roleIdNumber, 1006L, 1);
        addRoleToPermission(roleIdNumber, 1007L, 1);
        addRoleToPermission(roleIdNumber, 1008L, 1);
        addRoleToPermission(roleIdNumber, 1010L, 1);
        addRoleToPermission(roleIdNumber, 1011L, 1);
        addRoleToPermission(roleIdNumber, 1012L, 1);
        addRoleToPermission(roleIdNumber, 1013L, 1);
        addRoleToPermission(roleIdNumber, 1020L, 1);
        addRoleToPermission(roleIdNumber, 1030L, 1);
        addRoleToPermission(roleIdNumber, 1559L, 1);
        addRoleToPermission(roleIdNumber, 1035L, 1);
        addRoleToPermission(roleIdNumber, 1040L, 1);
        addRoleToPermission(roleIdNumber, 1041L, 1);
        addRoleToPermission(roleIdNumber, 1042L, 1);
        addRoleToPermission(roleIdNumber, 1043L, 1);
        addRoleToPermission(roleIdNumber, 1045L, 1);
        addRoleToPermission(roleIdNumber, 1046L, 1);
        addRoleToPermission(roleIdNumber, 1047L, 1);
        addRoleToPermission(roleIdNumber, 1048L, 1);
        addRoleToPermission(roleIdNumber, 1049L, 1);
        addRoleToPermission(roleIdNumber, 1070L, 1);
        addRoleToPermission(roleIdNumber, 1071L, 1);
        addRoleToPermission(roleIdNumber, 1072L, 1);
        addRoleToPermission(roleIdNumber, 1073L, 1);
        addRoleToPermission(roleIdNumber, 1075L, 1);
        addRoleToPermission(roleIdNumber, 1076L, 1);
        addRoleToPermission(roleIdNumber, 1080L, 1);
        addRoleToPermission(roleIdNumber, 1081L, 1);
        addRoleToPermission(roleIdNumber, 1082L, 1);
        addRoleToPermission(roleIdNumber, 1083L, 1);
        addRoleToPermission(roleIdNumber, 1090L, 1);
        addRoleToPermission(roleIdNumber, 1091L, 1);
        addRoleToPermission(roleIdNumber, 1092L, 1);
        addRoleToPermission(roleIdNumber, 1093L, 1);
        addRoleToPermission(roleIdNumber, 1095L, 1);
        addRoleToPermission(roleIdNumber, 1096L, 1);
        addRoleToPermission(roleIdNumber, 1097L, 1);
        addRoleToPermission(roleIdNumber, 1098L, 1);
        addRoleToPermission(roleIdNumber, 1100L, 1);
        addRoleToPermission(roleIdNumber, 1101L, 1);
        addRoleToPermission(roleIdNumber, 1102L, 1);
        addRoleToPermission(roleIdNumber, 1103L, 1);
        addRoleToPermission(roleIdNumber, 1105L, 1);
        addRoleToPermission(roleIdNumber, 1107L, 1);
        addRoleToPermission(roleIdNumber, 1108L, 1);
        addRoleToPermission(roleIdNumber, 1109L, 1);
        addRoleToPermission(roleIdNumber, 1094L, 1);
        addRoleToPermission(roleIdNumber, 1119L, 1);
        addRoleToPermission(roleIdNumber, 1120L, 1);
        addRoleToPermission(roleIdNumber, 1121L, 1);
        addRoleToPermission(roleIdNumber, 1122L, 1);
        addRoleToPermission(roleIdNumber, 1123L, 1);
        addRoleToPermission(roleIdNumber, 1124L, 1);
        addRoleToPermission(roleIdNumber, 1126L, 1);
        addRoleToPermission(roleIdNumber, 1128L, 1);
        addRoleToPermission(roleIdNumber, 1129L, 1);
        addRoleToPermission(roleIdNumber, 1130L, 1);
        addRoleToPermission(roleIdNumber, 1131L, 1);
        addRoleToPermission(roleIdNumber, 1132L, 1);
        addRoleToPermission(roleIdNumber, 1133L, 1);
        addRoleToPermission(roleIdNumber, 1150L, 1);
        addRoleToPermission(roleIdNumber, 1151L, 1);
        addRoleToPermission(roleIdNumber, 1152L, 1);
        addRoleToPermission(roleIdNumber, 1153L, 1);
        addRoleToPermission(roleIdNumber, 1156L, 1);
        addRoleToPermission(roleIdNumber, 1158L, 1);
        addRoleToPermission(roleIdNumber, 1180L, 1);
        addRoleToPermission(roleIdNumber, 1181L, 1);
        addRoleToPermission(roleIdNumber, 1182L, 1);
        addRoleToPermission(roleIdNumber, 1184L, 1);
        addRoleToPermission(roleIdNumber, 1200L, 1);
        addRoleToPermission(roleIdNumber, 1201L, 1);
        addRoleToPermission(roleIdNumber, 1202L, 1);
        addRoleToPermission(roleIdNumber, 1203L, 1);
        addRoleToPermission(roleIdNumber, 1205L, 1);
        addRoleToPermission(roleIdNumber, 1206L, 1);
        addRoleToPermission(roleIdNumber, 1210L, 1);
        addRoleToPermission(roleIdNumber, 1211L, 1);
        addRoleToPermission(roleIdNumber, 1212L, 1);
        addRoleToPermission(roleIdNumber, 1213L, 1);
        addRoleToPermission(roleIdNumber, 1230L, 1);
        addRoleToPermission(roleIdNumber, 1231L, 1);
        addRoleToPermission(roleIdNumber, 1232L, 1);
        addRoleToPermission(roleIdNumber, 1233L, 1);
        addRoleToPermission(roleIdNumber, 1234L, 1);
        addRoleToPermission(roleIdNumber, 1240L, 1);
        addRoleToPermission(roleIdNumber, 1241L, 1);
        addRoleToPermission(roleIdNumber, 1242L, 1);
        addRoleToPermission(roleIdNumber, 1243L, 1);
        addRoleToPermission(roleIdNumber, 1260L, 1);
        addRoleToPermission(roleIdNumber, 1261L, 1);
        addRoleToPermission(roleIdNumber, 1262L, 1);
        addRoleToPermission(roleIdNumber, 1263L, 1);
        addRoleToPermission(roleIdNumber, 1264L, 1);
        addRoleToPermission(roleIdNumber, 1270L, 1);
        addRoleToPermission(roleIdNumber, 1271L, 1);
        addRoleToPermission(roleIdNumber, 1272L, 1);
        addRoleToPermission(roleIdNumber, 1273L, 1);
        addRoleToPermission(roleIdNumber, 1290L, 1);
        addRoleToPermission(roleIdNumber, 1291L, 1);
        addRoleToPermission(roleIdNumber, 1292L, 1);
        addRoleToPermission(roleIdNumber, 1293L, 1);
        addRoleToPermission(roleIdNumber, 1294L, 1);
        addRoleToPermission(roleIdNumber, 1300L, 1);
        addRoleToPermission(roleIdNumber, 1301L, 1);
        addRoleToPermission(roleIdNumber, 1302L, 1);
        addRoleToPermission(roleIdNumber, 1303L, 1);
        addRoleToPermission(roleIdNumber, 1320L, 1);
        addRoleToPermission(roleIdNumber, 1321L, 1);
        addRoleToPermission(roleIdNumber, 1322L, 1);
        addRoleToPermission(roleIdNumber, 1323L, 1);
        addRoleToPermission(roleIdNumber, 1324L, 1);
        addRoleToPermission(roleIdNumber, 1330L, 1);
        addRoleToPermission(roleIdNumber, 1331L, 1);
        addRoleToPermission(roleIdNumber, 1332L, 1);
        addRoleToPermission(roleIdNumber, 1333L, 1);
        addRoleToPermission(roleIdNumber, 1350L, 1);
        addRoleToPermission(roleIdNumber, 1351L, 1);
        addRoleToPermission(roleIdNumber, 1352L, 1);
        addRoleToPermission(roleIdNumber, 1353L, 1);
        addRoleToPermission(roleIdNumber, 1354L, 1);
        addRoleToPermission(roleIdNumber, 1360L, 1);
        addRoleToPermission(roleIdNumber, 1361L, 1);
        addRoleToPermission(roleIdNumber, 1362L, 1);
        addRoleToPermission(roleIdNumber, 1363L, 1);
        addRoleToPermission(roleIdNumber, 1478L, 1);
        addRoleToPermission(roleIdNumber, 1479L, 1);
        addRoleToPermission(roleIdNumber, 1480L, 1);
        addRoleToPermission(roleIdNumber, 1481L, 1);
        addRoleToPermission(roleIdNumber, 1500L, 1);
        addRoleToPermission(roleIdNumber, 1501L, 1);
        addRoleToPermission(roleIdNumber, 1502L, 1);
        addRoleToPermission(roleIdNumber, 1503L, 1);
        addRoleToPermission(roleIdNumber, 1504L, 1);
        addRoleToPermission(roleIdNumber, 1550L, 1);
        addRoleToPermission(roleIdNumber, 1551L, 1);
        addRoleToPermission(roleIdNumber, 1552L, 1);
        addRoleToPermission(roleIdNumber, 1553L, 1);
        addRoleToPermission(roleIdNumber, 1554L, 1);
        addRoleToPermission(roleIdNumber, 1555L, 1);
        addRoleToPermission(roleIdNumber, 1558L, 1);
        addRoleToPermission(roleIdNumber, 1566L, 1);
        addRoleToPermission(roleIdNumber, 1567L, 1);
        addRoleToPermission(roleIdNumber, 1568L, 1);
        addRoleToPermission(roleIdNumber, 1569L, 1);
        addRoleToPermission(roleIdNumber, 1570L, 1);
        addRoleToPermission(roleIdNumber, 1571L, 1);
        addRoleToPermission(roleIdNumber, 1572L, 1);
        addRoleToPermission(roleIdNumber, 1573L, 1);
        addRoleToPermission(roleIdNumber, 1574L, 1);
        addRoleToPermission(roleIdNumber, 1575L, 1);
        addRoleToPermission(roleIdNumber, 1576L, 1);
        addRoleToPermission(roleIdNumber, 1577L, 1);
        addRoleToPermission(roleIdNumber, 1578L, 1);
        addRoleToPermission(roleIdNumber, 1579L, 1);
        addRoleToPermission(roleIdNumber, 1580L, 1);
        addRoleToPermission(roleIdNumber, 2601L, 1);
        addRoleToPermission(roleIdNumber, 2602L, 1);
        addRoleToPermission(roleIdNumber, 2701L, 1);
        addRoleToPermission(roleIdNumber, 2702L, 1);
        addRoleToPermission(roleIdNumber, 2703L, 1);
        addRoleToPermission(roleIdNumber, 2704L, 1);
        addRoleToPermission(roleIdNumber, 2705L, 1);
        addRoleToPermission(roleIdNumber, 2706L, 1);
        addRoleToPermission(roleIdNumber, 2707L, 1);
        addRoleToPermission(roleIdNumber, 2708L, 1);
        addRoleToPermission(roleIdNumber, 2709L, 1);
        addRoleToPermission(roleIdNumber, 2710L, 1);
        addRoleToPermission(roleIdNumber, 2711L, 1);
        addRoleToPermission(roleIdNumber, 2712L, 1);
    }

    /**
     * Grants the given role the permissions of a global policy owner.
     */
    protected void assignGlobalPolicyOwnerPermissions(long roleIdNumber) throws DbAccessException,
            SuiteSecurityException {
        // Owner receives the same ids as Folder Owner, in the same order, all at state 1.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering assignGlobalPolicyOwnerPermissions(" + roleIdNumber + ")...");
        }
        addRoleToPermission(roleIdNumber, 1000L, 1);
        addRoleToPermission(roleIdNumber, 1001L, 1);
        addRoleToPermission(roleIdNumber, 1002L, 1);
        addRoleToPermission(roleIdNumber, 1003L, 1);
        addRoleToPermission(roleIdNumber, 1005L, 1);
        addRoleToPermission(roleIdNumber, 1006L, 1);
        addRoleToPermission(roleIdNumber, 1007L, 1);
        addRoleToPermission(roleIdNumber, 1008L, 1);
        addRoleToPermission(roleIdNumber, 1010L, 1);
        addRoleToPermission(roleIdNumber, 1011L, 1);
        addRoleToPermission(roleIdNumber, 1012L, 1);
        addRoleToPermission(roleIdNumber, 1013L, 1);
        addRoleToPermission(roleIdNumber, 1020L, 1);
        addRoleToPermission(roleIdNumber, 1030L, 1);
        addRoleToPermission(roleIdNumber, 1559L, 1);
        addRoleToPermission(roleIdNumber, 1035L, 1);
        addRoleToPermission(roleIdNumber, 1040L, 1);
        addRoleToPermission(roleIdNumber, 1041L, 1);
        addRoleToPermission(roleIdNumber, 1042L, 1);
        addRoleToPermission(roleIdNumber, 1043L, 1);
        addRoleToPermission(roleIdNumber, 1045L, 1);
        addRoleToPermission(roleIdNumber, 1046L, 1);
        addRoleToPermission(roleIdNumber, 1047L, 1);
        addRoleToPermission(roleIdNumber, 1048L, 1);
        addRoleToPermission(roleIdNumber, 1049L, 1);
        addRoleToPermission(roleIdNumber, 1070L, 1);
        addRoleToPermission(roleIdNumber, 1071L, 1);
        addRoleToPermission(roleIdNumber, 1072L, 1);
        addRoleToPermission(roleIdNumber, 1073L, 1);
        addRoleToPermission(roleIdNumber, 1075L, 1);
        addRoleToPermission(roleIdNumber, 1076L, 1);
        addRoleToPermission(roleIdNumber, 1080L, 1);
        addRoleToPermission(roleIdNumber, 1081L, 1);
        addRoleToPermission(roleIdNumber, 1082L, 1);
        addRoleToPermission(roleIdNumber, 1083L, 1);
        addRoleToPermission(roleIdNumber, 1090L, 1);
        addRoleToPermission(roleIdNumber, 1091L, 1);
        addRoleToPermission(roleIdNumber, 1092L, 1);
        addRoleToPermission(roleIdNumber, 1093L, 1);
        addRoleToPermission(roleIdNumber, 1095L, 1);
        addRoleToPermission(roleIdNumber, 1096L, 1);
        addRoleToPermission(roleIdNumber, 1097L, 1);
        addRoleToPermission(roleIdNumber, 1098L, 1);
        addRoleToPermission(roleIdNumber, 1100L, 1);
        addRoleToPermission(roleIdNumber, 1101L, 1);
        addRoleToPermission(roleIdNumber, 1102L, 1);
        addRoleToPermission(roleIdNumber, 1103L, 1);
        addRoleToPermission(roleIdNumber, 1105L, 1);
        addRoleToPermission(roleIdNumber, 1107L, 1);
        addRoleToPermission(roleIdNumber, 1108L, 1);
        addRoleToPermission(roleIdNumber, 1109L, 1);
        addRoleToPermission(roleIdNumber, 1094L, 1);
        addRoleToPermission(roleIdNumber, 1119L, 1);
        addRoleToPermission(roleIdNumber, 1120L, 1);
        addRoleToPermission(roleIdNumber, 1121L, 1);
        addRoleToPermission(roleIdNumber, 1122L, 1);
        addRoleToPermission(roleIdNumber, 1123L, 1);
        addRoleToPermission(roleIdNumber, 1124L, 1);
        addRoleToPermission(roleIdNumber, 1126L, 1);
        addRoleToPermission(roleIdNumber, 1128L, 1);
        addRoleToPermission(roleIdNumber, 1129L, 1);
        addRoleToPermission(roleIdNumber, 1130L, 1);
        addRoleToPermission(roleIdNumber, 1131L, 1);
        addRoleToPermission(roleIdNumber, 1132L, 1);
        addRoleToPermission(roleIdNumber, 1133L, 1);
        addRoleToPermission(roleIdNumber, 1150L, 1);
        addRoleToPermission(roleIdNumber, 1151L, 1);
        addRoleToPermission(roleIdNumber, 1152L, 1);
        addRoleToPermission(roleIdNumber, 1153L, 1);
        addRoleToPermission(roleIdNumber, 1156L, 1);
        addRoleToPermission(roleIdNumber, 1158L, 1);
        addRoleToPermission(roleIdNumber, 1180L, 1);
        addRoleToPermission(roleIdNumber, 1181L, 1);
        addRoleToPermission(roleIdNumber, 1182L, 1);
        addRoleToPermission(roleIdNumber, 1184L, 1);
        addRoleToPermission(roleIdNumber, 1200L, 1);
        addRoleToPermission(roleIdNumber, 1201L, 1);
        addRoleToPermission(roleIdNumber, 1202L, 1);
        addRoleToPermission(roleIdNumber, 1203L, 1);
        addRoleToPermission(roleIdNumber, 1205L, 1);
        addRoleToPermission(roleIdNumber, 1206L, 1);
        addRoleToPermission(roleIdNumber, 1210L, 1);
        addRoleToPermission(roleIdNumber, 1211L, 1);
        addRoleToPermission(roleIdNumber, 1212L, 1);
        addRoleToPermission(roleIdNumber, 1213L, 1);
        addRoleToPermission(roleIdNumber, 1230L, 1);
        addRoleToPermission(roleIdNumber, 1231L, 1);
        addRoleToPermission(roleIdNumber, 1232L, 1);
        addRoleToPermission(roleIdNumber, 1233L, 1);
        addRoleToPermission(roleIdNumber, 1234L, 1);
        addRoleToPermission(roleIdNumber, 1240L, 1);
        addRoleToPermission(roleIdNumber, 1241L, 1);
        addRoleToPermission(roleIdNumber, 1242L, 1);
        addRoleToPermission(roleIdNumber, 1243L, 1);
        addRoleToPermission(roleIdNumber, 1260L, 1);
        addRoleToPermission(roleIdNumber, 1261L, 1);
        addRoleToPermission(roleIdNumber, 1262L, 1);
        addRoleToPermission(roleIdNumber, 1263L, 1);
        addRoleToPermission(roleIdNumber, 1264L, 1);
        addRoleToPermission(roleIdNumber, 1270L, 1);
        addRoleToPermission(roleIdNumber, 1271L, 1);
        addRoleToPermission(roleIdNumber, 1272L, 1);
        addRoleToPermission(roleIdNumber, 1273L, 1);
        addRoleToPermission(roleIdNumber, 1290L, 1);
        addRoleToPermission(roleIdNumber, 1291L, 1);
        addRoleToPermission(roleIdNumber, 1292L, 1);
        addRoleToPermission(roleIdNumber, 1293L, 1);
        addRoleToPermission(roleIdNumber, 1294L, 1);
        addRoleToPermission(roleIdNumber, 1300L, 1);
        addRoleToPermission(roleIdNumber, 1301L, 1);
        addRoleToPermission(roleIdNumber, 1302L, 1);
        addRoleToPermission(roleIdNumber, 1303L, 1);
        addRoleToPermission(roleIdNumber, 1320L, 1);
        addRoleToPermission(roleIdNumber, 1321L, 1);
        addRoleToPermission(roleIdNumber, 1322L, 1);
        addRoleToPermission(roleIdNumber, 1323L, 1);
        addRoleToPermission(roleIdNumber, 1324L, 1);
        addRoleToPermission(roleIdNumber, 1330L, 1);
        addRoleToPermission(roleIdNumber, 1331L, 1);
        addRoleToPermission(roleIdNumber, 1332L, 1);
        addRoleToPermission(roleIdNumber, 1333L, 1);
        addRoleToPermission(roleIdNumber, 1350L, 1);
        addRoleToPermission(roleIdNumber, 1351L, 1);
        addRoleToPermission(roleIdNumber, 1352L, 1);
        addRoleToPermission(roleIdNumber, 1353L, 1);
        addRoleToPermission(roleIdNumber, 1354L, 1);
        addRoleToPermission(roleIdNumber, 1360L, 1);
        addRoleToPermission(roleIdNumber, 1361L, 1);
        addRoleToPermission(roleIdNumber, 1362L, 1);
        addRoleToPermission(roleIdNumber, 1363L, 1);
        addRoleToPermission(roleIdNumber, 1478L, 1);
        addRoleToPermission(roleIdNumber, 1479L, 1);
        addRoleToPermission(roleIdNumber, 1480L, 1);
        addRoleToPermission(roleIdNumber, 1481L, 1);
        addRoleToPermission(roleIdNumber, 1500L, 1);
        addRoleToPermission(roleIdNumber, 1501L, 1);
        addRoleToPermission(roleIdNumber, 1502L, 1);
        addRoleToPermission(roleIdNumber, 1503L, 1);
        addRoleToPermission(roleIdNumber, 1504L, 1);
        addRoleToPermission(roleIdNumber, 1550L, 1);
        addRoleToPermission(roleIdNumber, 1551L, 1);
        addRoleToPermission(roleIdNumber, 1552L, 1);
        addRoleToPermission(roleIdNumber, 1553L, 1);
        addRoleToPermission(roleIdNumber, 1554L, 1);
        addRoleToPermission(roleIdNumber, 1555L, 1);
        addRoleToPermission(roleIdNumber, 1558L, 1);
        addRoleToPermission(roleIdNumber, 1566L, 1);
        addRoleToPermission(roleIdNumber, 1567L, 1);
        addRoleToPermission(roleIdNumber, 1568L, 1);
        addRoleToPermission(roleIdNumber, 1569L, 1);
        addRoleToPermission(roleIdNumber, 1570L, 1);
        addRoleToPermission(roleIdNumber, 1571L, 1);
        addRoleToPermission(roleIdNumber, 1572L, 1);
        addRoleToPermission(roleIdNumber, 1573L, 1);
        addRoleToPermission(roleIdNumber, 1574L, 1);
        addRoleToPermission(roleIdNumber, 1575L, 1);
        addRoleToPermission(roleIdNumber, 1576L, 1);
        addRoleToPermission(roleIdNumber, 1577L, 1);
        addRoleToPermission(roleIdNumber, 1578L, 1);
        addRoleToPermission(roleIdNumber, 1579L, 1);
        addRoleToPermission(roleIdNumber, 1580L, 1);
        addRoleToPermission(roleIdNumber, 2601L, 1);
        addRoleToPermission(roleIdNumber, 2602L, 1);
        addRoleToPermission(roleIdNumber, 2701L, 1);
        addRoleToPermission(roleIdNumber, 2702L, 1);
        addRoleToPermission(roleIdNumber, 2703L, 1);
        addRoleToPermission(roleIdNumber, 2704L, 1);
        addRoleToPermission(roleIdNumber, 2705L, 1);
        addRoleToPermission(roleIdNumber, 2706L, 1);
        addRoleToPermission(roleIdNumber, 2707L, 1);
        addRoleToPermission(roleIdNumber, 2708L, 1);
        addRoleToPermission(roleIdNumber, 2709L, 1);
        addRoleToPermission(roleIdNumber, 2710L, 1);
        addRoleToPermission(roleIdNumber, 2711L, 1);
        addRoleToPermission(roleIdNumber, 2712L, 1);
    }

	/**
	 * Static, so other code can grant a member role without an instance. Writes go through the
	 * static addRoleToPermission and its shared permission manager. The set is the policy Execute
	 * set without the 2601 and 2701 groups, plus 1134 and 1159.
	 */
	public static void assignCampaignMemberRolePermissions (PermissionManager pm, long roleId) throws DbAccessException, SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignCampaignMemberRolePermissions(" + roleId + ")...");
		}
		
		//add access to AddDB
		addRoleToPermission(roleId, 1000L, 1); 
		addRoleToPermission(roleId, 1001L, 1);
		addRoleToPermission(roleId, 1002L, 1);
		addRoleToPermission(roleId, 1003L, 1);
		addRoleToPermission(roleId, 1005L, 1);
		addRoleToPermission(roleId, 1006L, 1);
		addRoleToPermission(roleId, 1007L, 1);
		addRoleToPermission(roleId, 1008L, 1);
		addRoleToPermission(roleId, 1010L, 1); 
		addRoleToPermission(roleId, 1011L, 1);
		addRoleToPermission(roleId, 1012L, 1);
		addRoleToPermission(roleId, 1013L, 1);
		addRoleToPermission(roleId, 1020L, 1); 
		addRoleToPermission(roleId, 1030L, 1);
		addRoleToPermission(roleId, 1035L, 1); 
		
		//Add access to AddressBook
		addRoleToPermission(roleId, 1040L, 1); 
		addRoleToPermission(roleId, 1041L, 1);
		addRoleToPermission(roleId, 1042L, 1);
		addRoleToPermission(roleId, 1043L, 1);
		
		addRoleToPermission(roleId, 1045L, 1); 
		addRoleToPermission(roleId, 1046L, 1);
		addRoleToPermission(roleId, 1047L, 1);
		addRoleToPermission(roleId, 1048L, 1); 
		addRoleToPermission(roleId, 1049L, 1); 
		
		addRoleToPermission(roleId, 1070L, 1); 
		addRoleToPermission(roleId, 1071L, 1);
		addRoleToPermission(roleId, 1072L, 1);
		addRoleToPermission(roleId, 1073L, 1);
		
		addRoleToPermission(roleId, 1075L, 1);
		addRoleToPermission(roleId, 1076L, 1); 
		
		addRoleToPermission(roleId, 1080L, 1); 
		addRoleToPermission(roleId, 1081L, 1);
		addRoleToPermission(roleId, 1082L, 1);
		addRoleToPermission(roleId, 1083L, 1); 
		
		addRoleToPermission(roleId, 1090L, 1); 
		addRoleToPermission(roleId, 1091L, 1);
		addRoleToPermission(roleId, 1092L, 1);
		addRoleToPermission(roleId, 1093L, 1);
		
		addRoleToPermission(roleId, 1095L, 1); 
		addRoleToPermission(roleId, 1096L, 1);
		addRoleToPermission(roleId, 1097L, 1); 
		addRoleToPermission(roleId, 1098L, 1); 
		
		addRoleToPermission(roleId, 1100L, 1); 
		addRoleToPermission(roleId, 1101L, 1);
		addRoleToPermission(roleId, 1102L, 1);
		addRoleToPermission(roleId, 1103L, 1);
		
		addRoleToPermission(roleId, 1105L, 1); 
		addRoleToPermission(roleId, 1107L, 1);
		addRoleToPermission(roleId, 1108L, 1); 
		addRoleToPermission(roleId, 1109L, 1); 
		
		//Add 1094 Function Save and Rename
		addRoleToPermission(roleId, 1094L, 1); 
		
		//Add access to MessageBus
		addRoleToPermission(roleId, 1119L, 1); 
		addRoleToPermission(roleId, 1120L, 1);
		addRoleToPermission(roleId, 1121L, 1);
		addRoleToPermission(roleId, 1122L, 1);
		
		addRoleToPermission(roleId, 1123L, 1); 
		addRoleToPermission(roleId, 1124L, 1);
		addRoleToPermission(roleId, 1126L, 1);
		addRoleToPermission(roleId, 1128L, 1); 
		
		addRoleToPermission(roleId, 1129L, 1); 
		addRoleToPermission(roleId, 1130L, 1);
		addRoleToPermission(roleId, 1131L, 1);
		addRoleToPermission(roleId, 1132L, 1);
		
		addRoleToPermission(roleId, 1133L, 1); 
		// 1134 is the id that addCOMStateChangePermissions fills from 1120 for policy child roles.
		// This method grants it directly instead.
		addRoleToPermission(roleId, 1134L, 1);
		
		//Add access to Scheduler
		addRoleToPermission(roleId, 1150L, 1); 
		addRoleToPermission(roleId, 1151L, 1);
		addRoleToPermission(roleId, 1152L, 1);
		addRoleToPermission(roleId, 1153L, 1); 
		
		addRoleToPermission(roleId, 1156L, 1);
		addRoleToPermission(roleId, 1158L, 1); 
		// 1159 is likewise granted directly here. Among the policy roles it is reached only by
		// copying from 1150.
		addRoleToPermission(roleId, 1159L, 1); 
		
		//Add access to Report
		addRoleToPermission(roleId, 1180L, 1); 
		addRoleToPermission(roleId, 1181L, 1);
		addRoleToPermission(roleId, 1182L, 1);
		addRoleToPermission(roleId, 1184L, 1);
		
		//Add access to Contact
		addRoleToPermission(roleId, 1200L, 1); 
		addRoleToPermission(roleId, 1201L, 1);
		addRoleToPermission(roleId, 1202L, 1);
		addRoleToPermission(roleId, 1203L, 1);
		
		addRoleToPermission(roleId, 1205L, 1); 
		addRoleToPermission(roleId, 1206L, 1);

		//Add access to User
		addRoleToPermission(roleId, 1210L, 1); 
		addRoleToPermission(roleId, 1211L, 1);
		addRoleToPermission(roleId, 1212L, 1);
		addRoleToPermission(roleId, 1213L, 1);
		//Add access to History
		addRoleToPermission(roleId, 1230L, 1); 
		addRoleToPermission(roleId, 1231L, 1);
		addRoleToPermission(roleId, 1232L, 1);
		addRoleToPermission(roleId, 1233L, 1);
		addRoleToPermission(roleId, 1234L, 1);
		//Add access to Session
		addRoleToPermission(roleId, 1240L, 1); 
		addRoleToPermission(roleId, 1241L, 1);
		addRoleToPermission(roleId, 1242L, 1);
		addRoleToPermission(roleId, 1243L, 1);
		//Add access to Schedule
		addRoleToPermission(roleId, 1260L, 1); 
		addRoleToPermission(roleId, 1261L, 1);
		addRoleToPermission(roleId, 1262L, 1);
		addRoleToPermission(roleId, 1263L, 1);
		addRoleToPermission(roleId, 1264L, 1);
		//Add access to Alert Configuration
		addRoleToPermission(roleId, 1270L, 1); 
		addRoleToPermission(roleId, 1271L, 1);
		addRoleToPermission(roleId, 1272L, 1);
		addRoleToPermission(roleId, 1273L, 1);
		//Add access to Alert	
		addRoleToPermission(roleId, 1290L, 1); 
		addRoleToPermission(roleId, 1291L, 1);
		addRoleToPermission(roleId, 1292L, 1);
		addRoleToPermission(roleId, 1293L, 1);
		addRoleToPermission(roleId, 1294L, 1);

		//Add access to Segments
		addRoleToPermission(roleId, 1300L, 1); 
		addRoleToPermission(roleId, 1301L, 1);
		addRoleToPermission(roleId, 1302L, 1);
		addRoleToPermission(roleId, 1303L, 1);

		//Add access to Prompt
		addRoleToPermission(roleId, 1320L, 1); 
		addRoleToPermission(roleId, 1321L, 1);
		addRoleToPermission(roleId, 1322L, 1);
		addRoleToPermission(roleId, 1323L, 1);
		addRoleToPermission(roleId, 1324L, 1);

		//Add access to Dashboard
		addRoleToPermission(roleId, 1330L, 1); 
		addRoleToPermission(roleId, 1331L, 1);
		addRoleToPermission(roleId, 1332L, 1);
		addRoleToPermission(roleId, 1333L, 1);

		//Add access to Deployment
		addRoleToPermission(roleId, 1350L, 1); 
		addRoleToPermission(roleId, 1351L, 1);
		addRoleToPermission(roleId, 1352L, 1);
		addRoleToPermission(roleId, 1353L, 1);
		addRoleToPermission(roleId, 1354L, 1);

		//Add access to Target List
		addRoleToPermission(roleId, 1360L, 1); 
		addRoleToPermission(roleId, 1361L, 1);
		addRoleToPermission(roleId, 1362L, 1);
		addRoleToPermission(roleId, 1363L, 1);

		//Add access to Control SF Sync
		addRoleToPermission(roleId, 1478L, 1); 
		addRoleToPermission(roleId, 1479L, 1);
		addRoleToPermission(roleId, 1480L, 1);
		addRoleToPermission(roleId, 1481L, 1);
		
		//Add access to Code Pages
		addRoleToPermission(roleId, 1500L, 1); 
		addRoleToPermission(roleId, 1501L, 1);
		addRoleToPermission(roleId, 1502L, 1);
		addRoleToPermission(roleId, 1503L, 1);
		addRoleToPermission(roleId, 1504L, 1);

		//Add access to Session
		addRoleToPermission(roleId, 1550L, 1); 
		addRoleToPermission(roleId, 1551L, 1);
		addRoleToPermission(roleId, 1552L, 1);
		addRoleToPermission(roleId, 1553L, 1);
		addRoleToPermission(roleId, 1554L, 1);		
		addRoleToPermission(roleId, 1555L, 1);
		addRoleToPermission(roleId, 1558L, 1);
		
		//Add access to Scorecard
		addRoleToPermission(roleId, 1566L, 1);
		addRoleToPermission(roleId, 1567L, 1);
		addRoleToPermission(roleId, 1568L, 1);
		addRoleToPermission(roleId, 1569L, 1);
		addRoleToPermission(roleId, 1570L, 1);
		addRoleToPermission(roleId, 1571L, 1);
		addRoleToPermission(roleId, 1572L, 1);		
		addRoleToPermission(roleId, 1573L, 1);
		addRoleToPermission(roleId, 1574L, 1);
		addRoleToPermission(roleId, 1575L, 1);
		addRoleToPermission(roleId, 1576L, 1);
		addRoleToPermission(roleId, 1577L, 1);
		addRoleToPermission(roleId, 1578L, 1);					
		addRoleToPermission(roleId, 1579L, 1);
		// Every grant in this method is at state 1, and none of the 2601 or 2701 ids are included.
		addRoleToPermission(roleId, 1580L, 1);
		
	}
	
	/**
	 * Returns true when any role with the same name has the given partition id.
	 */
	private boolean roleExistsUnderPartition(Role role, Long partitionId)
			throws DbAccessException {
		List<Role> roles = rm.getRolesByName(role.getName());
		for (Role tempRole : roles) {
			// The ids are compared as long values, so equal ids held in distinct Long objects
			// still match. A null partitionId, or a role with a null partition id, throws
			// NullPointerException here.
			if (tempRole.getPartitionId().longValue() == partitionId.longValue()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the membership only when roleId is not among the user's current roles.
	 */
	private void addUserToRole(long userId, long roleId) throws DbAccessException {
		boolean roleAlreadyMappedToUser = false;			
		List<Role> roles = new ArrayList<Role>();
		try {
			// A failed lookup leaves the empty list in place, so the membership is attempted as if
			// the user had no roles.
			roles = rm.getRolesForUser(userId);
		} catch (DbAccessException e) {
		}
		for (Iterator<Role> roleIterator = roles.iterator(); roleIterator.hasNext();) {
			Role role = roleIterator.next();
			// A match only sets the flag and the scan goes on to the end. Duplicate entries in the
			// list do not change the outcome.
			if (roleId == role.getId()) {
				roleAlreadyMappedToUser = true;
			}
		}
		if (!roleAlreadyMappedToUser) {
			rm.addUserToRole(userId, roleId);
		}
	}
	
	/**
	 * Adds the parent-child link only if parentRoleId is not already among the child's parents.
	 */
	private void addRoleInheritance(long parentRoleId, long roleId) throws DbAccessException {
		boolean mappingExists = false;			
		// Unlike addUserToRole and addRoleToPermission, this lookup has no catch, so a failure
		// here propagates to the caller.
		List<Role> roles = rm.getParentsForRole(roleId);
		for (Iterator<Role> roleIterator = roles.iterator(); roleIterator.hasNext();) {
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
	 * Shared by every assign method and both upgrade steps. It adds the mapping at the given state
	 * only when the role has no mapping for that permission, and it never changes the state of an
	 * existing mapping.
	 */
	private static void addRoleToPermission(long roleId, long permissionId, int permissionState) throws SuiteSecurityException, DbAccessException {
		RolePermissionMap rolePermissionMap = null;
 		try {
			rolePermissionMap = pm.getRolePermissionMap(roleId, permissionId);
		} catch (DbAccessException e) {
			//Do nothing, a failed lookup is treated as a missing mapping
		}
		// A null result, whether a real miss or a failed lookup, leads to the add; a found mapping
		// is left untouched, whatever its state.
		if (rolePermissionMap == null) {
			pm.addRoleToPermission(roleId, permissionId, permissionState);
		}
		
	}
	
	/**
	 * Returns an existing user of that name unchanged, including first and last names. Otherwise
	 * it builds and adds a new user.
	 */
	protected User addUser(String userName, String firstName, String lastName, boolean validate) throws DbAccessException, DatamodelException {			
		User user = um.getUserByName(userName); 
		if (user != null) {
			return (user);
		}
		// A new user gets a fixed initial password, a fixed creator id and the reset flag below,
		// so the password has to be changed after the first sign-in.
		user = um.makeUser(userName, "password");
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setCreateBy(-1001L);
		// The expiry is 30 days from now. Calendar.add rolls over month and year boundaries, so a
		// user created 20 days before the year ends expires 10 days into the next year.
		int pwValidity = 30;
		Calendar expirationCalendar = Calendar.getInstance();
		expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
		logger.debug("expirationCalendar: " + expirationCalendar);
		user.setPasswordExpirationDate(expirationCalendar.getTime());
		user.setPasswordReset(User.RESET_PASSWORD);
		
		um.addUser(user); 
		if (logger.isDebugEnabled()) {
			logger.debug("DataSourcePopulator.addUser(): user: " + user.getName());
		}
		return user;
	}
	
	/**
	 * Upsert for partition roles. A system-defined role with this name in the partition gets every
	 * passed field and is saved with editRole; otherwise a new role is built and added.
	 */
	protected Role addPartitionRole(String name, String description, 
            int type,
			int application, 
			long partitionId,
			int state,
			String displayName,
			int systemDefined) throws DbAccessException, DatamodelException {
		Role role = rm.getSystemDefinedRole(name, partitionId);
		
		// On the update path the name and partition id are kept as found, and only the other
		// passed fields are overwritten.
		if (role != null) {
			role.setDisplayName(displayName);
			role.setDescription(description);
			role.setApplication(application);
			role.setState(state);
			role.setSystemDefined(systemDefined);
			role.setType(type);
			
			rm.editRole(role);
			return (role);
		}		
		
		// makeRole takes displayName before name, the reverse of this method's parameter order.
		// Description is not a makeRole argument, so it is set afterwards, before addRole saves
		// the role.
		role = rm.makeRole(type, 
				application, 
				partitionId, 
				state, 
				displayName, 
				name, 
				systemDefined);
			role.setDescription(description);
			rm.addRole(role);
	
		return role;
	}
	
	/**
	 * The same upsert as addPartitionRole, except that the existing role is found with
	 * getSystemDefinedPolicyRole. A partition role and a policy role that share a name, such as
	 * Admin, are therefore found separately.
	 */
	protected Role addGlobalPolicyRole(String name, String description, 
            int type,
			int application, 
			long partitionId,
			int state,
			String displayName,
			int systemDefined) throws DbAccessException, DatamodelException {
		// getSystemDefinedPolicyRole takes the partition id first and the name second, the
		// opposite of getSystemDefinedRole's order.
		Role role = rm.getSystemDefinedPolicyRole(partitionId, name);
		
		if (role != null) {
			role.setDisplayName(displayName);
			role.setDescription(description);
			role.setApplication(application);
			role.setState(state);
			role.setSystemDefined(systemDefined);
			role.setType(type);
			
			rm.editRole(role);
			return (role);
		}		
		
		role = rm.makeRole(type, 
				application, 
				partitionId, 
				state, 
				displayName, 
				name, 
				systemDefined);
			role.setDescription(description);
			rm.addRole(role);
	
		return role;
	}
}
