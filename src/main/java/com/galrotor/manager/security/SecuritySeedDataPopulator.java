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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SecuritySeedDataPopulator implements InitializingBean, ApplicationContextAware
{
    private static final Logger logger = Logger.getLogger(SecuritySeedDataPopulator.class);
	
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
    private static UserManager um = UserManager.getInstance();
    private static RoleManager rm = RoleManager.getInstance();
    private static PermissionManager pm = PermissionManager.getInstance();
    private static IConfigurationManager cm = ConfigurationManager.getInstance();
	protected Role campaignAdminRole;
	protected Role campaignUserRole;
	protected Role policy1Role;



    public void afterPropertiesSet() throws Exception
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering afterPropertiesSet()...");
        }
    }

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
	       logger.trace("Entering SecuritySeedDataPopulator.populateDatabaseWithCampaignSeedData()...");
	       logger.debug("Populating the database with the Seed Campaign data...");
	       boolean migratePermissions = false;
	       boolean addCOMStateChangePermissions = false;
	
	       // Get the default admin user
	       User asmAdminUser =  um.getUserByName("asm_admin");
	       User demoUser =  um.getUserByName("demo");
	
	       // Get the default Partition and get the default Global Policy for that Partition
	       Role globalPartitionRole = rm.getRoleByName("partition1");
	       logger.debug("globalPartitionRole: "+globalPartitionRole);
	       long globalPartitionRoleId = globalPartitionRole.getId();
	       List<Role> rolesByName=rm.getRolesByName("Global Policy");
	       Role globalPolicyRole=null;
			Iterator iterator = rolesByName.iterator();
			while (iterator.hasNext()) {
				Role gRole = (Role) iterator.next();
				if(gRole.getPartitionId().equals(globalPartitionRoleId)) {
	       globalPolicyRole =gRole;
	       break;
				}
	       }
	       if(globalPolicyRole==null)
	       globalPolicyRole = rm.getRoleByName("Global Policy");
	       logger.debug("globalPolicyRole: "+globalPolicyRole);
	       
	       logger.debug("Creating the Partition roles...");
	       Role globalPartitionAdminRole = addPartitionRole("Admin", 
	                                                                 "Admin", 
				                                          		  0,
				                                          		  SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		  globalPartitionRoleId, 
				                                          		  0,
				                                          		  "Admin", 
				                                          		  1); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionAdminRole.getId());
	                        
	       Role globalPartitionExecuteRole = addPartitionRole("Execute", 
	                                                                    "Execute", 
				                                          		     0,
				                                          		     SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		     globalPartitionRoleId, 
				                                          		     0,
				                                          		     "Execute", 
				                                          		     1); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionExecuteRole.getId());
	                                
	       Role globalPartitionDesignRole = addPartitionRole("Design", 
		                                                               "Design", 
							                                          	  0,
							                                          	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
							                                          	  globalPartitionRoleId, 
							                                          	  0,
							                                          	  "Design", 
							                                          	  1); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionDesignRole.getId());
	
	       Role globalPartitionReviewRole = addPartitionRole("Review", 
		                                                               "Review", 
						                                          	  0,
						                                          	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
						                                   		      globalPartitionRoleId, 
						                                   		      0,
						                                   		      "Review", 
						                                   		      1); 
	       addRoleInheritance(globalPartitionRole.getId(), globalPartitionReviewRole.getId());

	       // If permission 1566 is not present yet, the permissions are migrated below
	       if (pm.getPermission(1566L)== null)
	    	   migratePermissions = true;
	       
	       // If permission 1134 is not present yet, it is granted to the existing roles below
	       if (pm.getPermission(1134L)== null)
	    	   addCOMStateChangePermissions = true;
		
	       // Populate the permissions table
	       logger.debug("Creating the permissions...");
	       populatePermissions();
	       
	       logger.debug("Assigning the permissions to Global Partition roles...");
	       assignGlobalPartitionAdminPermissions(globalPartitionAdminRole.getId());
	       assignGlobalPartitionExecutePermissions(globalPartitionExecuteRole.getId());
		   assignGlobalPartitionDesignPermissions(globalPartitionDesignRole.getId());
		   assignGlobalPartitionReviewPermissions(globalPartitionReviewRole.getId());

		   logger.debug("Creating the Global Policy roles...");
		   Role globalPolicyFolderOwnerRole = addGlobalPolicyRole("Folder Owner", 
                                                                                  "Folder Owner", 
                                                                                  2,
                                                                                  SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                                                  globalPartitionRoleId, 
                                                                                  0,
                                                                                  "Folder Owner", 
                                                                                  1); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyFolderOwnerRole.getId());

	       Role globalPolicyOwnerRole = addGlobalPolicyRole("Owner", 
		                                                                "Owner", 
						                                          	    1,
						                                          	    SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                                            globalPartitionRoleId, 
                                                                            0,
                                                                            "Owner", 
                                                                            1);
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyOwnerRole.getId());
	       
	       Role globalPolicyAdminRole = addGlobalPolicyRole("Admin", 
                                                                        "Admin", 
					                                             0,
					                                             SuiteSecurityManager.CAMPAIGN_APP_ID, 
					                                             globalPartitionRoleId, 
					                                             0,
					                                             "Admin", 
					                                             1);
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyAdminRole.getId());

	       Role globalPolicyExecuteRole = addGlobalPolicyRole("Execute", 
                                                                        "Execute", 
				                                          		     0,
				                                          		     SuiteSecurityManager.CAMPAIGN_APP_ID, 
				                                          		     globalPartitionRoleId, 
				                                          		     0,
				                                          		     "Execute", 
				                                                     1); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyExecuteRole.getId());
                        
	       
	       Role globalPolicyDesignRole = addGlobalPolicyRole("Design", 
                                                                       "Design", 
	                                              	  0,
	                                              	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
	                                              	  globalPartitionRoleId, 
	                                              	  0,
	                                              	  "Design", 
	                                              	  1); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyDesignRole.getId());
	
	       Role globalPolicyReviewRole = addGlobalPolicyRole("Review", 
                                                                       "Review", 
		                                              	  0,
		                                              	  SuiteSecurityManager.CAMPAIGN_APP_ID, 
                                                          globalPartitionRoleId, 
                                                          0,
                                                          "Review", 
                                                          1); 
	       addRoleInheritance(globalPolicyRole.getId(), globalPolicyReviewRole.getId());
	 
	       // Assign the permissions to the Global Policy Roles
	       logger.debug("Assigning the permissions to Global policy roles...");
	       assignGlobalPolicyAdminPermissions(globalPolicyAdminRole.getId());
		   assignGlobalPolicyExecutePermissions(globalPolicyExecuteRole.getId());
		   assignGlobalPolicyDesignPermissions(globalPolicyDesignRole.getId());
		   assignGlobalPolicyReviewPermissions(globalPolicyReviewRole.getId());
		   assignGlobalPolicyFolderOwnerPermissions(globalPolicyFolderOwnerRole.getId());
		   assignGlobalPolicyOwnerPermissions(globalPolicyOwnerRole.getId());

	       
	       // Add the default admin user to the Global Partition and Global Policy Admin roles
	       logger.debug("Assigning the users to roles...");
	       addUserToRole(asmAdminUser.getId(), globalPartitionAdminRole.getId());
	       addUserToRole(asmAdminUser.getId(), globalPolicyAdminRole.getId());

	       // Add demo user to the Global Policy Review role
	       addUserToRole(demoUser.getId(), globalPolicyReviewRole.getId());
	       
	       //update the flattened node path entries
	       // update it if roles are added after this method.
	       rm.updateNodePathForMeAndAllDescendants(globalPartitionRoleId);
           
	       if(addCOMStateChangePermissions)
	       	addCOMStateChangePermissions();
	       
	       if(migratePermissions) 
	       {
	    	   LinkedList<Long> roleIds = new LinkedList<Long>();
	    	   roleIds.add(globalPolicyAdminRole.getId());
	    	   roleIds.add(globalPolicyDesignRole.getId());
	    	   roleIds.add(globalPolicyExecuteRole.getId());
	    	   roleIds.add(globalPolicyFolderOwnerRole.getId());
	    	   roleIds.add(globalPolicyOwnerRole.getId());
	    	   roleIds.add(globalPolicyReviewRole.getId());
	    	   
	    	   migratePermissions(roleIds, 1551, 1566);
	    	   migratePermissions(roleIds, 1551, 1567);
	    	   migratePermissions(roleIds, 1551, 1568);
	    	   migratePermissions(roleIds, 1551, 1569);
	    	   migratePermissions(roleIds, 1551, 1570);
	    	   migratePermissions(roleIds, 1551, 1571);
	       }
		   
	       logger.debug("The User table has ["+um.getAllUsers().size() +"] users");
		   logger.debug("The Role table has ["+rm.getAllRoles().size() +"] roles");
		   logger.debug("The Permission table has ["+pm.getAllPermissions().size() +"] permissions");
		   logger.info("Successfully populated the database with Campaign data");
	   }

   private void addCOMStateChangePermissions() throws DbAccessException, SuiteSecurityException, DatamodelException
   {
	   LinkedList<Long> roleIds = new LinkedList<Long>();
	   
	   // get all roles of type 101
	   List<Role> roles = rm.getAllRolesForType(101);
	   
	   for (int i = 0; i < roles.size(); i++)
	   {
		   Role role = (Role)roles.get(i);
		   
		   // if its a type 101 or 102 then get the children of the role 
		   if (role.getType() == 101 || role.getType() == 102)
		   {
			   roles.addAll(rm.getChildrenForRole(role.getId()));
		   }
		   else
		   {
			   roleIds.add(role.getId());
		   }
	   }
	   
	   // copy the grants of permission 1120 to permission 1134
	   migratePermissions(roleIds, 1120, 1134);
	   
	   // copy the grants of permission 1150 to permission 1159
	   migratePermissions(roleIds, 1150, 1159);
   }

protected void migratePermissions(LinkedList<Long> roleIds, int sourcePermissionId, int targetPermissionId) throws DbAccessException, SuiteSecurityException, DatamodelException
   {
	    Permission targetPermission = pm.getPermission(targetPermissionId);
	    pm.deletePermission(targetPermissionId);
	    pm.addPermission(targetPermission);
	   
	    for (Long roleId : roleIds)
	    {
	    	 RolePermissionMap sourceRolePermissionMap = pm.getRolePermissionMap(roleId, sourcePermissionId);
	    	 
	    	 if (sourceRolePermissionMap != null)
	    	 {
	    		 int permissionState = sourceRolePermissionMap.getPermissionState();
	    		 if (permissionState == 0 
	    				 ||
	    				 permissionState == 1)
	    		 {
	    			addRoleToPermission(roleId, targetPermissionId, permissionState);
	    		 }
	    	 }
	    }
   }


}
