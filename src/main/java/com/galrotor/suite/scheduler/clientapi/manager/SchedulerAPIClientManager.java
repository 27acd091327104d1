package com.galrotor.suite.scheduler.clientapi.manager;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.security.AffiniumApplication;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.suite.scheduler.clientapi.util.SchedulerAPIClientUtils;
import com.galrotor.suite.scheduler.clientapi.vo.GroupVO;
import com.galrotor.suite.scheduler.clientapi.vo.SchedulerAPIRequest;
import com.galrotor.suite.scheduler.clientapi.vo.SchedulerAPIResponse;
import com.galrotor.suite.scheduler.clientapi.vo.StatusVO;
import com.galrotor.suite.scheduler.clientapi.vo.TaskVO;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SchedulerAPIClientManager class allows to invoke API of Platform Scheduler
 */
public class SchedulerAPIClientManager {

	private static SchedulerAPIClientManager schedulerApiClientManager = null;

	private XStream xstream = createXStream();

	/**
	 * Resolved once, when the class is loaded, from the configuration manager. A base URL changed
	 * later is not seen until the class is reloaded.
	 */
	private static final String PLATFORM_SCHEDULER_URL = ConfigurationManager.getInstance().getProductBaseURL(
			IConfigurationManager.MANAGER_NAME);

	private static final String SCHEDULER_API_SERVLET_URL = PLATFORM_SCHEDULER_URL
			+ "/servlet/SchedulerAPIServlet";

	private static Logger LOG = Logger.getLogger(SchedulerAPIClientManager.class);

	/**
	 * Builds the XStream used for both directions. NoTypePermission.NONE is added first so that
	 * nothing can be unmarshalled by default. Each following permission then opens only nulls,
	 * primitives, arrays, standard collections, maps, dates, calendars, time zones, the three
	 * string types, and the classes under the clientapi.vo package and its subpackages. A new
	 * value object type outside that package is rejected when a reply is read unless it is allowed
	 * here.
	 */
	private static XStream createXStream() {
		XStream xs = new XStream(new DomDriver("UTF-8"));
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.addPermission(ArrayTypePermission.ARRAYS);
		xs.allowTypeHierarchy(Collection.class);
		xs.allowTypeHierarchy(Map.class);
		xs.allowTypeHierarchy(Map.Entry.class);
		xs.allowTypeHierarchy(Date.class);
		xs.allowTypeHierarchy(Calendar.class);
		xs.allowTypeHierarchy(TimeZone.class);
		xs.allowTypes(new Class[] { String.class, StringBuffer.class, StringBuilder.class });
		// The double star matches subpackages as well as the vo package itself.
		xs.allowTypesByWildcard(new String[] { "com.galrotor.suite.scheduler.clientapi.vo.**" });
		return xs;
	}

	/**
	 * getter function to return SchedulerAPIClientManager single instance
	 * 
	 * @return
	 */
	public static SchedulerAPIClientManager getInstance() {
		if (schedulerApiClientManager == null) {
			LOG.debug("SchedulerAPIClientManager.getInstance() Creating instance of SchedulerAPIClientManager ");
			schedulerApiClientManager = new SchedulerAPIClientManager();
		}
		return schedulerApiClientManager;
	}

	/**
	 * This method returns task vo given its task id.
	 * 
	 * @param taskId
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public TaskVO getTask(long taskId) throws SchedulerCheckedException {
		// Only the id is set; the scheduler looks the task up by it.
		TaskVO taskVo = new TaskVO();
		taskVo.setTaskId(taskId);
		LOG.debug("SchedulerAPIClientManager.getTask(taskId): "
				+ "processing getTask request for taskId [" + taskId + "]");
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASK, taskVo);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.getTask(taskId): "
				+ "Received TaskVO :" + apiResponse.getTaskVo());
		return apiResponse.getTaskVo();
	}

	/**
	 * This method returns list of Task vos corresponding to array of task ids
	 * provided.
	 * 
	 * @param taskIds
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(long[] taskIds)
			throws SchedulerCheckedException {
		LOG.debug("SchedulerAPIClientManager.getTasks(long[] taskIds): "
				+ "processing getTasks request for task ids " + "["
				+ Arrays.asList(taskIds) + "]");
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_MULTIPLE_TASKS,
				taskIds);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.getTasks(long[] taskIds): "
				+ "Received Vector<TaskVO> with size : "
				+ apiResponse.getTaskVoList().size());
		return apiResponse.getTaskVoList();
	}

	/**
	 * This method update TaskVo and returns updated TaskVo back
	 * 
	 * @param taskVo
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public TaskVO updateTask(TaskVO taskVo) throws SchedulerCheckedException {
		// Stamps the caller's TaskVO itself with the current user id before it is sent, so the
		// caller's object is changed as well.
		taskVo.setModifiedBy(BaseSecurityManager.getInstance()
				.getAuthenticatedAffiniumUser().getUserId());
		LOG.debug("SchedulerAPIClientManager.updateTask(TaskVO): "
				+ "processing updateTask request for taskVo [" + taskVo + "]");

		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_UPDATE_TASK, taskVo);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.updateTask(TaskVO): "
				+ "Received updated TaskVO :" + apiResponse.getTaskVo());
		return apiResponse.getTaskVo();
	}

	/**
	 * This method create TaskVO and returns created TaskVo back
	 * 
	 * @param taskVo
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public TaskVO createTask(TaskVO taskVo) throws SchedulerCheckedException {
		// Stamps the caller's TaskVO itself with the creator's user id before it is sent.
		taskVo.setCreatedBy(BaseSecurityManager.getInstance()
				.getAuthenticatedAffiniumUser().getUserId());
		LOG.debug("SchedulerAPIClientManager.createTask(TaskVO): "
				+ "processing createTask request for taskVo [" + taskVo + "]");
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_CREATE_TASK, taskVo);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.createTask(TaskVO): "
				+ "Received created TaskVO :" + apiResponse.getTaskVo());
		return apiResponse.getTaskVo();
	}

	/**
	 * This method delete task
	 * 
	 * @param taskVo
	 * @throws SchedulerCheckedException
	 */
	public void deleteTask(TaskVO taskVo) throws SchedulerCheckedException {
		LOG.debug("SchedulerAPIClientManager.deleteTask(TaskVO): "
				+ "processing deleteTask request for task id [" + taskVo.getTaskId()
				+ "]");
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_DELETE_TASK, taskVo);
		getSchedulerAPIResponse(request);
	}

	/**
	 * This method delete tasks whose ids are provided in array
	 * 
	 * @param taskIds
	 * @throws SchedulerCheckedException
	 */
	public void deleteTasks(long[] taskIds) throws SchedulerCheckedException {
		LOG.debug("SchedulerAPIClientManager.deleteTasks(long[] taskIds): "
				+ "processing deleteTasks request for task ids " + "["
				+ Arrays.asList(taskIds) + "]");
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_DELETE_MULTIPLE_TASKS,
				taskIds);
		getSchedulerAPIResponse(request);
	}

	/**
	 * This method returns N number of tasks on productId/objectType/objectId
	 * which has been recently executed.
	 * 
	 * @param productId
	 * @param objectType
	 * @param objectId
	 * @param maxResults
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getRecentTasks(String productId, String objectType, String objectId, int maxResults)
			throws SchedulerCheckedException {
		TaskVO taskVo = new TaskVO();
		taskVo.setProductId(productId);
		taskVo.setObjectType(objectType);
		taskVo.setObjectId(objectId);
		LOG.debug("SchedulerAPIClientManager.getRecentTasks(productId,objectType,objectId,maxResults): processing getTasks request for "
				+ "productId [" + productId + "] objectType =[" + objectType + "] " +
				"objectId [" + objectId + "] maxResults [" + maxResults + "].");
		// maxResults is not part of TaskVO, so it is placed on the request after the request is
		// built.
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_RECENT_TASKS_ON_OBJECTTYPE_WITH_MAXRESULTS, taskVo);
		request.setMaxResults(maxResults);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.getRecentTasks(productId,objectType,objectId,maxResults): "
				+ "Received Vector<TaskVO> with size : "
				+ apiResponse.getTaskVoList().size());
		return apiResponse.getTaskVoList();
	}

	/**
	 * This method returns all the tasks on productId/objectType/objectId
	 * 
	 * @param productId
	 * @param objectType
	 * @param objectId
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(String productId, String objectType, String objectId)
			throws SchedulerCheckedException {
		TaskVO taskVo = new TaskVO();
		taskVo.setProductId(productId);
		taskVo.setObjectType(objectType);
		taskVo.setObjectId(objectId);
		LOG.debug("SchedulerAPIClientManager.getTasks(productId,objectType,objectId): processing getTasks request for " + "productId [" + productId
				+ "] objectType =[" + objectType + "] objectId [" + objectId);
		SchedulerAPIRequest request = makeSchedulerRequest(
				SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE, taskVo);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.getTasks(productId,objectType,objectId): " + "Received Vector<TaskVO> with size : "
				+ apiResponse.getTaskVoList().size());
		return apiResponse.getTaskVoList();
	}

	/**
	 * This method returns tasks on productId/objectType/objectId which are
	 * created after afterDate
	 * 
	 * @param productId
	 * @param objectType
	 * @param objectId
	 * @param afterDate
	 * @param triggeredTasks
	 *            :If true, get all the tasks(corresponding to productId/objectType/objectId) which have been created 
	 *            (and saved in DB)  after after_date(irrespective of their startdate).
	 *            If False, get all the tasks(corresponding to productId/objectType/objectId) which will run after after_date.
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(String productId, String objectType, String objectId, Date afterDate, boolean triggeredTasks)
			throws SchedulerCheckedException {
		TaskVO taskVo = new TaskVO();
		taskVo.setProductId(productId);
		taskVo.setObjectType(objectType);
		taskVo.setObjectId(objectId);
		// The cut-off date travels in the startDate field of the query TaskVO. The flag only
		// chooses which request type the scheduler receives; both use the same date.
		taskVo.setStartDate(afterDate);
		LOG.debug("SchedulerAPIClientManager.getTasks(productId,objectType,objectId,afterDate): processing getTasks request for " + "productId ["
				+ productId + "] objectType =[" + objectType + "] objectId [" + objectId + "] afterDate = [" + afterDate + "]");
		SchedulerAPIRequest request;
		if (triggeredTasks) {
			request = makeSchedulerRequest(
					SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_ALL_TASKS_ON_OBJECTTYPE_AFTERDATE,
					taskVo);
		} else {
			request = makeSchedulerRequest(
					SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE_AFTERDATE,
					taskVo);
		}
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("SchedulerAPIClientManager.getTasks(productId,objectType,objectId,afterDate): "
				+ "Received Vector<TaskVO> with size : " + apiResponse.getTaskVoList().size());
		return apiResponse.getTaskVoList();
	}

	/**
	 * This method accepts SchedulerAPIRequest and returns SchedulerAPIResponse 
	 * @param request
	 * @return
	 * @throws SchedulerCheckedException
	 */
	private SchedulerAPIResponse getSchedulerAPIResponse(
			SchedulerAPIRequest request) throws SchedulerCheckedException {
		AffiniumApplication app = new AffiniumApplication(IConfigurationManager.MANAGER_NAME);
		AffiniumUser affiniumUser  = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		// When no user is authenticated, the sign-on URL is built for platform_admin instead.
		String userName = affiniumUser == null ? "platform_admin":affiniumUser.getUsername();
		// The request is serialized with the same XStream instance that later reads the reply, so
		// any type placed in a request or response must also pass the allow-list built in
		// createXStream.
		String schedulerApiReqeustXml = xstream.toXML(request);
		String authenticatedUrl = null;
		try {
			// A fresh signed URL is obtained on every call rather than cached. Failure here raises
			// AfcSecurityException, which is handled by the first catch block.
			authenticatedUrl = app.getSuiteSignOnUrl(
					userName, null, IConfigurationManager.MANAGER_NAME, IConfigurationManager.MANAGER_NAME,SCHEDULER_API_SERVLET_URL);
			URL platformUrl = new URL(authenticatedUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) platformUrl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("CONTENT-TYPE",
					"application/x-www-form-urlencoded;charset=UTF8");
			OutputStreamWriter wr = new OutputStreamWriter(
					urlConnection.getOutputStream(), "UTF-8");
			// The body has two form fields: the client type and the request XML. Only the XML is
			// URL-encoded, so the two constant names and the client type value must stay free of
			// characters such as '&' and '='.
			String data = SchedulerAPIClientUtils.SCHEDULER_CLIENT_TYPE
					+ "=" + SchedulerAPIClientUtils.SCHEDULER_CLIENT_TYPE_API_CLIENT + "&"
					+ SchedulerAPIClientUtils.SCHEDULER_API_REQUEST + "="
					+ URLEncoder.encode(schedulerApiReqeustXml, "UTF-8");
			wr.write(data);
			wr.flush();
			// The writer is closed before the input stream is opened, so the whole request body is
			// sent before the reply is read.
			wr.close();

			InputStreamReader reader = new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8");
			// The reply is parsed from the stream itself, so line breaks inside values are kept.
			SchedulerAPIResponse apiResponse = (SchedulerAPIResponse) xstream
					.fromXML(reader);
			// A reply flagged as failure is turned into an exception here, so callers only ever
			// receive successful responses.
			processSchedulerAPIException(apiResponse);
			return apiResponse;
		} catch (AfcSecurityException ex) {
			LOG.error("Could not get suite sign on url for : user :"
							+ userName
							+ ", scrSeed=Manager, targetSeed=Manager URL="
							+ SCHEDULER_API_SERVLET_URL, ex);
			throw new SchedulerCheckedException(
					"SchedulerAPIClientManager.getSchedulerAPIResponse. Could not get suite sign on url " +
					"for : user :"
							+ userName
							+ ", scrSeed=Manager, targetSeed=Manager URL="
							+ SCHEDULER_API_SERVLET_URL, ex);

		} catch (IOException ex) {
			LOG.error(
					"SchedulerAPIClientManager.getSchedulerAPIResponse. IOException while reading/writing data for request",
					ex);
			throw new SchedulerCheckedException(
					"SchedulerAPIClientManager.getSchedulerAPIResponse. IOException while reading/writing " +
					"data for request", ex);
		} catch (Exception ex) {
	    	 LOG.error("SchedulerAPIClientManager.getSchedulerAPIResponse. Error executing the API: " + ex.getMessage(), ex);
	    	 throw new SchedulerCheckedException("SchedulerAPIClientManager.getSchedulerAPIResponse. " +
	    	 		"Error executing the API: [" + request.getRequestType() + "]: " + ex.getMessage(), ex);
		}
	}

	/**
	 * This method populate SchedulerAPIRequest with passed parameters and returns it.
	 * @param requestType
	 * @param taskVo
	 * @return
	 */
	private SchedulerAPIRequest makeSchedulerRequest(String requestType,
			TaskVO taskVo) {
		AffiniumUser user = BaseSecurityManager.getInstance()
				.getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setTaskVo(taskVo);
		request.setRequestingUserLogin(user.getUserName());
		request.setRequestType(requestType);
		return request;
	}

	/**
	 * This method populate SchedulerAPIRequest using request type and taskIds array and returns it. 
	 * @param requestType
	 * @param taskIds
	 * @return
	 */
	private SchedulerAPIRequest makeSchedulerRequest(String requestType, long[] taskIds) {
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setTaskIds(taskIds);
		request.setRequestingUserLogin(user.getUserName());
		request.setRequestType(requestType);
		return request;
	}

	/**
	 * This method returns groups that has been created under particular productid/objecttype.
	 * @param productId
	 * @param objectType
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Vector<GroupVO> getGroups(String productId, String objectType)
			throws SchedulerCheckedException {
		LOG.debug("SchedulerAPIClientManager.getGroups(productId,objectType): " +
				"processing getGroups request for " + "productId ["
				+ productId + "] objectType =[" + objectType + "]");
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		// Groups are selected by productId and objectType carried on the request itself, not
		// inside a TaskVO.
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_GROUPS);
		request.setProductId(productId);
		request.setObjectType(objectType);
		request.setRequestingUserLogin(user.getUserName());
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		// Fetching Group Info here
		return apiResponse.getGroupVoList();
	}


	/**
	 * This function returns current date and time of scheduler server.
	 * 
	 * @return
	 * @throws SchedulerCheckedException
	 */
	public Date getCurrentServerTime() throws SchedulerCheckedException {
		LOG.debug("Processing getCurrentServerTime() request.");
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_CURRENT_TIME);
		request.setRequestingUserLogin(user.getUserName());
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		return apiResponse.getCurrentServerTime();
	}
	/**
	 * Function returns the server time zone id (of scheduler server)
	 * @return servertimezoneID
	 * @throws SchedulerCheckedException
	 */
	public String getServerTimeZoneID() throws SchedulerCheckedException{
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_SERVER_TIMEZONE);
		request.setRequestingUserLogin(user.getUserName());
		LOG.debug("Processing getServerTimeZoneID() request.");
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("Result collected from getServerTimeZoneID() : "+apiResponse.getServerTimeZoneId());
		return apiResponse.getServerTimeZoneId();
	}
	
	/**
	 * Function to update the status table 
	 * @param statusVO
	 * @throws SchedulerCheckedException
	 */
	public void updateStatus(StatusVO statusVO) throws SchedulerCheckedException{
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		// Falls back to platform_admin when no user is authenticated, as getSchedulerAPIResponse
		// does.
		String userName = user == null ? "platform_admin":user.getUsername();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_UPDATE_STATUS);
		request.setStatusVo(statusVO);
		request.setRequestingUserLogin(userName);
		LOG.debug("Processing updateStatus(StatusVO) request. StatusVO : "+statusVO);
		getSchedulerAPIResponse(request);
	}
	
	/**
	 * Function to send a platform trigger
	 * @param triggerName
	 * @throws SchedulerCheckedException
	 */
	public boolean sendTrigger(String triggerName) throws SchedulerCheckedException{
		LOG.debug("Processing sendTrigger for trigger name : "+triggerName);
		// Triggers are always sent under platform_admin, whoever the current user is.
		String userName = "platform_admin";
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_SEND_TRIGGER);
		request.setRequestingUserLogin(userName);
		request.setTriggerName(triggerName);
		SchedulerAPIResponse response = getSchedulerAPIResponse(request);
		return response.isFailure() ? false : true ;
	}
	
	/**
	 * Function to check if scheduler is enabled in the platform installation.
	 * @return true if scheduler in enabled else false
	 * @throws SchedulerCheckedException
	 */
	public boolean isSchedulerEnabled() throws SchedulerCheckedException{
		LOG.debug("Processing isSchedulerEnabled API Call.");
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_IS_SCHEDULER_ENABLED);
		request.setRequestingUserLogin(user.getUsername());
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		LOG.debug("Result of  isSchedulerEnabled API Call. "+apiResponse.isSchedulerEnabled());
		return apiResponse.isSchedulerEnabled();
	}
	
	/**
	 * Function to get the list of tasks listening for the platform trigger in the Scheduler
	 * @param triggerName
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasksListeningForTrigger(String triggerName) throws SchedulerCheckedException{
		LOG.debug("Processing getTasksListeningForTrigger for trigger name : "+triggerName);
		// Also always uses platform_admin, as sendTrigger does.
		String userName = "platform_admin";
		SchedulerAPIRequest request = new SchedulerAPIRequest();
		request.setRequestType(SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_LISTENING_ON_TRIGGER);
		request.setRequestingUserLogin(userName);
		request.setTriggerName(triggerName);
		SchedulerAPIResponse apiResponse = getSchedulerAPIResponse(request);
		return apiResponse.getTaskVoList();
	}
	
	
	/**
	 * If scheduler API response has errorDetail populated with actual error from scheduler API,
	 * method will throw exception SchedulerCheckedException with this error detail. 
	 * 
	 * @param response
	 * @throws SchedulerCheckedException
	 */
	private void processSchedulerAPIException(SchedulerAPIResponse response) throws SchedulerCheckedException{
		// The failure flag alone decides the outcome. The error detail becomes the exception
		// message as it was received.
		if(response.isFailure()){
			throw new SchedulerCheckedException(response.getErrorDetail());
		}
	}
}
