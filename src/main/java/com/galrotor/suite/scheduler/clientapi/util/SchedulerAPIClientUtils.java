package com.galrotor.suite.scheduler.clientapi.util;

/**
 * Scheduler Client API util file that contains all constants used in client
 * API.
 * 
 *
 */
public class SchedulerAPIClientUtils {

	/**
	 * Define client type.
	 */
	public static String SCHEDULER_CLIENT_TYPE = "SchedulerClientType";

	/**
	 * Defining type of client
	 */
	public static String SCHEDULER_CLIENT_TYPE_API_CLIENT = "Scheduler_Api_Client";

	/**
	 * Defining Scheduler API Request
	 */
	public static String SCHEDULER_API_REQUEST = "SchedulerAPIRequest";

	/**
	 * Defining Scheduler Api Client calls
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_TASK = "SchedulerClientRequest_Get_Task";

	/**
	 * Call for Getting Multiple Tasks
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_MULTIPLE_TASKS = "SchedulerClientRequest_Get_Multiple_Tasks";

	/**
	 * Get Task on Object Type call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE = "SchedulerClientRequest_Get_Task_On_ObjectType";

	/**
	 * Get recent Tasks on Object Type with max results call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_RECENT_TASKS_ON_OBJECTTYPE_WITH_MAXRESULTS = "SchedulerClientRequest_Get_Recent_Task_On_ObjectType_With_MaxResults";

	/**
	 * Get Task on Object Type and after the specified Date call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE_AFTERDATE = "SchedulerClientRequest_Get_Task_On_ObjectType_AfterDate";

	/**
	 * Get All Task on Object Type and after the specified Date call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_ALL_TASKS_ON_OBJECTTYPE_AFTERDATE = "SchedulerClientRequest_Get_All_Task_On_ObjectType_AfterDate";

	/**
	 * Update task call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_UPDATE_TASK = "SchedulerClientRequest_Update_Task";

	/**
	 * Create Task call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_CREATE_TASK = "SchedulerClientRequest_Create_Task";

	/**
	 * delete Task call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_DELETE_TASK = "SchedulerClientRequest_Delete_Task";

	/**
	 * Request type for removing several tasks in one call. The string value is what goes over the
	 * wire, so it must stay as it is even though its wording differs from the constant name.
	 */
	public static String SCHEDULER_CLIENT_REQUEST_DELETE_MULTIPLE_TASKS = "SchedulerClientRequest_Delete_Task_Multiple_Tasks";

	/**
	 * get groups call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_GROUPS = "SchedulerClientRequest_Get_Groups";

	/**
	 * get current Server Time.
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_CURRENT_TIME = "SchedulerClientRequest_Get_Current_Time";

	/**
	 * get Server Time Zone.
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_SERVER_TIMEZONE = "SchedulerClientRequest_Get_Server_TimeZone";

	/**
	 * update task status call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_UPDATE_STATUS = "SchedulerClientRequest_Update_Status";

	/**
	 * Event based Scheduling - send trigger call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_SEND_TRIGGER = "SchedulerClientRequest_Send_Trigger";

	/**
	 * Event based Scheduling - get tasks listening on trigger call
	 */
	public static String SCHEDULER_CLIENT_REQUEST_GET_TASKS_LISTENING_ON_TRIGGER = "SchedulerClientRequest_Get_Tasks_Listening_On_Trigger";

	/**
	 * Request type asking whether the scheduler is enabled. The answer comes back in
	 * SchedulerAPIResponse.isSchedulerEnabled. These fields are public and not final, so any
	 * caller can reassign them, and a changed value no longer matches what the other side expects.
	 */
	public static String SCHEDULER_CLIENT_REQUEST_IS_SCHEDULER_ENABLED = "SchedulerClientRequest_Is_Scheduler_Enabled";
}
