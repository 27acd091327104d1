package com.galrotor.manager.security.datamodel;

import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;

import java.util.Set;

/**
 * interface that metadata Permission entity needs to implement
 *
 */
public interface Permission extends SecurityFunctionPermission, Auditable, Displayable {

	/**
	 * These are the container types returned by getContainerType: none, partition role or policy
	 * role.
	 */
	public static final int PERMISSION_WITH_CONTAINER_TYPE_NONE = 0;
	public static final int PERMISSION_WITH_CONTAINER_TYPE_ROLE_PARTITION = 1;
	public static final int PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY = 2;
	
	// Marker to implement separate filters for web resources and method
	public static final int PERMISSION_METHOD_INTERCEPTOR = 100;
	/**
	 * Interceptor markers 100 and 101 separate method filtering from URL filtering and are kept
	 * outside the product id ranges below.
	 */
	public static final int PERMISSION_URL_INTERCEPTOR = 101;
	/**
	 * 6005 lies inside the manager range 6000 to 6999.
	 */
	public static final int PERMISSION_PLATFORM_ADMINISTRATOR_ID = 6005;
	
	/**
	 * function permission implementations should use the following fixed ids.
	 */
	public static final int PERMISSION_CAMPAIGN_FIRST_ID = 1000;
	/**
	 * Each product owns a closed, inclusive range of ids. New ids must stay inside their product's
	 * range and must not overlap another range.
	 */
	public static final int PERMISSION_CAMPAIGN_LAST_ID = 2999;
	//Plan permission keys
	public static final int PERMISSION_PLAN_FIRST_ID = 150;
	/**
	 * The first specific id reuses the range start, so PERMISSION_PLAN_FIRST_ID and
	 * PERMISSION_PLAN_ADMIN_ACCESS are both 150.
	 */
	public static final int PERMISSION_PLAN_ADMIN_ACCESS = 150;
	public static final int PERMISSION_PLAN_USER_ACCESS = 151;
	public static final int PERMISSION_PLAN_LAST_ID = 199;		
	
	

	public static final int PERMISSION_MANAGER_FIRST_ID = 6000;
	public static final int PERMISSION_MANAGER_LAST_ID = 6999;
	
	/**
	 * The leads-contact range 350 to 399 sits apart from the leads range 500 to 599.
	 */
	public static final int PERMISSION_LEADS_CONTACT_FIRST_ID = 350;
	public static final int PERMISSION_LEADS_CONTACT_LAST_ID = 399;

	//Leads-Contact permission keys
	public static final int PERMISSION_LEADS_CONTACT_USER_ID = 350;
	public static final int PERMISSION_LEADS_CONTACT_SALES_REP_ID = 351;
	public static final int PERMISSION_LEADS_CONTACT_ADMIN_ID = 352;
	
	public static final int PERMISSION_LEADS_FIRST_ID = 500;
	public static final int PERMISSION_LEADS_LAST_ID = 599;
	
	///Leads permission keys
	public static final int PERMISSION_LEADS_ADMIN_ID = 500;
	public static final int PERMISSION_LEADS_USER_ID = 501;
	
	public static final int PERMISSION_COLLABORATE_FIRST_ID = 4000;
	public static final int PERMISSION_COLLABORATE_LAST_ID = 4999;
	
	public static final int PERMISSION_EMESSAGE_FIRST_ID = 7000;
	public static final int PERMISSION_EMESSAGE_LAST_ID = 7999;
	
	public static final int PERMISSION_INTERACT_FIRST_ID = 8000;
	public static final int PERMISSION_INTERACT_LAST_ID = 8999;

	/**
	 * These ids fall inside the interact range 8000 to 8999.
	 */
	public static final int VIEW_UI_PERMISSION_ID = 8001;
	public static final int RUN_API_PERMISSION_ID = 8002;
	public static final int VIEW_LINKS_PERMISSION_ID = 8003;
	
	public static final int PERMISSION_MODEL_FIRST_ID = 9000;
	public static final int PERMISSION_MODEL_LAST_ID = 9999;
	
	public static final int PERMISSION_SCHEDULER_FIRST_ID = 10000;
	public static final int PERMISSION_SCHEDULER_LAST_ID = 10999;
	
	public static final int PERMISSION_INSIGHT_FIRST_ID = 12000;
	public static final int PERMISSION_INSIGHT_LAST_ID = 12999;
	
	public static final int PERMISSION_NETINSIGHT_FIRST_ID = 13000;
	public static final int PERMISSION_NETINSIGHT_LAST_ID = 13999;
	
	public static final int PERMISSION_INTERACTION_HISTORY_FIRST_ID = 14000;
	public static final int PERMISSION_INTERACTION_HISTORY_LAST_ID = 14999;
	
	public static final int PERMISSION_ATTRIBUTION_MODELER_FIRST_ID = 15000;
	public static final int PERMISSION_ATTRIBUTION_MODELER_LAST_ID = 15999;	

	public static final int PERMISSION_DETECT_FIRST_ID = 16000;
	/**
	 * PERMISSION_DETECT_VIEW shares its value, 16000, with PERMISSION_DETECT_FIRST_ID.
	 * PERMISSION_DELETE_AUTOMATION_OBJECTS is also in the detect range despite its name.
	 */
	public static final int PERMISSION_DETECT_VIEW = 16000;
	public static final int PERMISSION_DETECT_DESIGN = 16001;
	public static final int PERMISSION_DETECT_RUN_FOR_TEST = 16002;
	public static final int PERMISSION_DETECT_RUN_FOR_PRODUCTION = 16003;
	public static final int PERMISSION_DELETE_AUTOMATION_OBJECTS = 16004;
	public static final int PERMISSION_DETECT_LAST_ID = 16999;

	public static final int PERMISSION_COREMETRICS_FIRST_ID = 17000;
	public static final int PERMISSION_COREMETRICS_LAST_ID = 17999;
	
	public static final int PERMISSION_SPSS_FIRST_ID = 18000;
	public static final int PERMISSION_SPSS_LAST_ID = 18999;

	public static final int PERMISSION_OFFER_FIRST_ID = 19000;
	public static final int PERMISSION_OFFER_LAST_ID = 19999;
	
	
	public static final int PERMISSION_JOURNEY_FIRST_ID = 21000;
	/**
	 * The journey ids run consecutively from 21000 to 21015 inside the range 21000 to 21999.
	 */
	public static final int PERMISSION_JOURNEY_CREATE_DATA_DEF_ID = 21000;
	public static final int PERMISSION_JOURNEY_EDIT_DATA_DEF_ID = 21001;
	public static final int PERMISSION_JOURNEY_DELETE_DATA_DEF_ID = 21002;
	public static final int PERMISSION_JOURNEY_CREATE_ENTRY_SRC_ID = 21003;
	public static final int PERMISSION_JOURNEY_EDIT_ENTRY_SRC_ID = 21004;
	public static final int PERMISSION_JOURNEY_DELETE_ENTRY_SRC_ID = 21005;
	public static final int PERMISSION_JOURNEY_CREATE_JOURNEY_ID = 21006;
	public static final int PERMISSION_JOURNEY_EDIT_JOURNEY_ID = 21007;
	public static final int PERMISSION_JOURNEY_DELETE_JOURNEY_ID = 21008;
	public static final int PERMISSION_JOURNEY_PUBLISH_JOURNEY_ID = 21009;
	public static final int PERMISSION_JOURNEY_COMPLETE_JOURNEY_ID = 21010;
	public static final int PERMISSION_JOURNEY_PAUSE_JOURNEY_ID = 21011;
	public static final int PERMISSION_JOURNEY_GOAL_ADD_DELETE_MODIFY_ID = 21012;
	public static final int PERMISSION_JOURNEY_GOAL_VIEW_ID = 21013;
	public static final int PERMISSION_JOURNEY_SETTINGS_ADD_MODIFY_DELETE_ID = 21014;
	public static final int PERMISSION_JOURNEY_SETTINGS_VIEW_ID = 21015;
	public static final int PERMISSION_JOURNEY_LAST_ID = 21999;
	
	/**
	 * special permissions for urls. see the filter configuration
	 * and the config files for these persmission constants later
	 */
	public static final int PERMISSION_URL_INDEX_JSP = 20005;
	/**
	 * URL permission ids 20005 and 20012 lie in the gap between the offer range and the journey
	 * range.
	 */
	public static final int PERMISSION_URL_ALL = 20012;
  	
	/** permission states */
	public static final int PERMISSION_DENIED = 0;
	/**
	 * These are the values of getPermissionState; INHERITED is the third state beside allowed and
	 * denied.
	 */
	public static final int PERMISSION_ALLOWED = 1;
	public static final int PERMISSION_INHERITED = 2;
	
	/**
	 * all type definitions restrict valid values to
	 * MEMBER_ROLE_TYPE_OBJECT, MEMBER_ROLE_TYPE_FOLDER,
	 * MEMBER_ROLE_TYPE_BOTH, MEMBER_ROLE_TYPE_NONE. Default is
	 * MEMBER_ROLE_TYPE_NONE.
	 */
	public static final int MEMBER_ROLE_TYPE_OBJECT = 1;
	/**
	 * BOTH equals OBJECT plus FOLDER (1 + 2 = 3), and NONE is the default.
	 */
	public static final int MEMBER_ROLE_TYPE_FOLDER = 2;
	public static final int MEMBER_ROLE_TYPE_BOTH = 3;
	public static final int MEMBER_ROLE_TYPE_NONE = 0;
	
	/**
	 * all type definitions restrict valid values to
	 * permissionState 0, 1, 2.
	 */
	public static final long MULTISTATE = 3;


	/**
	 * all type definitions restrict valid values to
	 * objectInstanceCheck 0, 1, 2, 4, 8.
	 */
	public static final int NO_OBJECT_INSTANCE_CHECK = 0;
	/**
	 * These values are powers of two, so they can be combined as bit flags. For example, 1 | 4 = 5
	 * means a check both before the method call and after the instance read.
	 */
	public static final int BEFORE_METHOD_INVOCATION = 1;
	public static final int AFTER_METHOD_INVOCATION = 2;
	public static final int AFTER_OBJECT_INSTANCE_READ = 4;
	public static final int AFTER_OBJECT_INSTANCE_COLLECTION_READ = 8;
	
	
	
	/**
	 * @return Returns the category.
	 */
	public String getCategory();

	/**
	 * @param category The category to set.
	 */
	public void setCategory(String category);

	/**
	 * @return Returns the type.
	 */
	public int getType();

	/**
	 * @param type The type to set.
	 */
	public void setType(int type);

	/**
	 * @return Returns the application.
	 */
	public Integer getApplication();

	/**
	 * @param application The application to set.
	 */
	public void setApplication(Integer application);

	/**
	 * @return Returns the partitionId.
	 */
	public Long getPartitionId();

	/**
	 * @param partitionId The partitionId to set.
	 */
	public void setPartitionId(Long partitionId);

	/**
	 * @return Returns the objectName.
	 */
	public String getObjectName();

	/**
	 * @param objectName The objectName to set.
	 */
	public void setObjectName(String objectName);

	/**
	 * @return Returns the operationName.
	 */
	public String getOperationName();

	/**
	 * @param operationName The operationName to set.
	 */
	public void setOperationName(String operationName);

	/**
	 * @return Returns the objectInstanceCheck.
	 */
	public int getObjectInstanceCheck();

	/**
	 * @param objectInstanceCheck The objectInstanceCheck to set.
	 */
	public void setObjectInstanceCheck(int objectInstanceCheck);

	/**
	 * @return Returns the validMemberRoleTypes.
	 */
	@Override
	public int getValidMemberRoleTypes();
	/**
	 * @param validMemberRoleTypes The validMemberRoleTypes to set.
	 */
	public void setValidMemberRoleTypes(int validMemberRoleTypes);

	/**
	 * @return Returns the rolePermissionMap.
	 */
	public Set<RolePermissionMap> getRolePermissionMap();


	/**
	 * @param rolePermissionMap The rolePermissionMap to set.
	 */
	public void setRolePermissionMap(Set<RolePermissionMap> rolePermissionMap);

	/**
	 * @return Returns the permissionState.
	 */
	public int getPermissionState();

	
	/**
	 * @param permissionState The permissionState to set.
	 */
	public void setPermissionState(int permissionState);
	
}
