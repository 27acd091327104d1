/*
 * Answers posted scheduler requests. doPost first consumes the sign-on token to find the caller.
 * It then reads the request XML with an XStream limited to an allow-list and hands it to process.
 * process picks one branch by request type and fills the response object it is given. Task
 * branches go through TaskManager and turn beans into value objects via toTaskVo, toTaskVos and
 * toGroupVos, and creation builds its bean in newTask. An exception at any step, a bad token
 * included, marks that same response as failed, so both outcomes reach the client as a serialized
 * SchedulerAPIResponse.
 */
package com.galrotor.suite.scheduler.servlet;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.suite.scheduler.beans.Group;
import com.galrotor.suite.scheduler.beans.Status;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.clientapi.util.SchedulerAPIClientUtils;
import com.galrotor.suite.scheduler.clientapi.vo.GroupVO;
import com.galrotor.suite.scheduler.clientapi.vo.SchedulerAPIRequest;
import com.galrotor.suite.scheduler.clientapi.vo.SchedulerAPIResponse;
import com.galrotor.suite.scheduler.clientapi.vo.TaskVO;
import com.galrotor.suite.scheduler.manager.GroupManager;
import com.galrotor.suite.scheduler.manager.StatusManager;
import com.galrotor.suite.scheduler.manager.TaskManager;
import com.galrotor.suite.scheduler.util.SchedulerUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The server side of the scheduler client API (SchedulerAPIClientManager): takes the XML of a
 * SchedulerAPIRequest posted as the form field SchedulerAPIRequest, runs it for the user signed on
 * by the one-use suite sign-on token on the URL (tasks of his partition) on the task, group and
 * status managers and answers the XML of a SchedulerAPIResponse, marked as failure with the error
 * when it fails.
 */
public class SchedulerAPIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(SchedulerAPIServlet.class);

	/**
	 * Built once per servlet instance and shared by all requests, both to read the request and to
	 * write the response.
	 */
	private final XStream xstream = createXStream();

	/** The same allow-list as the client's XStream. */
	private static XStream createXStream() {
		XStream xs = new XStream(new DomDriver("UTF-8"));
		// Starting from NoTypePermission.NONE denies every type, so only the types added below can
		// be created from the posted XML; XML naming any other class fails in fromXML and comes
		// back as a failure response.
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.addPermission(ArrayTypePermission.ARRAYS);
		// Whole hierarchies are allowed for collections, maps, entries, dates and time zones so
		// that their concrete implementations inside the value objects can be read.
		xs.allowTypeHierarchy(Collection.class);
		xs.allowTypeHierarchy(Map.class);
		xs.allowTypeHierarchy(Map.Entry.class);
		xs.allowTypeHierarchy(Date.class);
		xs.allowTypeHierarchy(TimeZone.class);
		xs.allowTypes(new Class[] { String.class });
		// The double-star wildcard admits the value-object package and its subpackages, where
		// SchedulerAPIRequest, TaskVO and GroupVO live.
		xs.allowTypesByWildcard(new String[] { "com.galrotor.suite.scheduler.clientapi.vo.**" });
		return xs;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Created before the try so that the catch block can mark failure on the same object,
		// keeping a request type that was already set.
		SchedulerAPIResponse apiResponse = new SchedulerAPIResponse();
		try {
			// The token check runs before the XML is parsed, so a request with an invalid or
			// reused token is rejected without its body being deserialized.
			User user = signedOnUser(request.getParameter("sso_token"), request.getParameter("sso_username"));
			// XML that holds another allowed type makes the cast throw ClassCastException, which
			// ends in the catch below like any other failure.
			SchedulerAPIRequest apiRequest = (SchedulerAPIRequest) xstream.fromXML(
					request.getParameter(SchedulerAPIClientUtils.SCHEDULER_API_REQUEST));
			// Echoing the request type lets the client match the answer to its call, even when
			// process fails afterwards.
			apiResponse.setRequestType(apiRequest.getRequestType());
			process(apiRequest, user.getPartitionId(), apiResponse);
		} catch (Exception e) {
			LOG.error("Scheduler API request failed", e);
			apiResponse.setFailure(true);
			// The exception message becomes the error detail, so it is null for an exception
			// created without a message.
			apiResponse.setErrorDetail(e.getMessage());
		}
		// The content type is set before getWriter so that the writer encodes the XML as UTF-8.
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write(xstream.toXML(apiResponse));
	}

	/** The user of the sign-on token, which is used once and deleted whether valid or not, as ReqValidateToken does. */
	private static User signedOnUser(String tokenId, String userName) throws Exception {
		TokenManager tokenManager = TokenManager.getInstance();
		// The token is looked up before validation so that it can be deleted afterwards even when
		// validation rejects it.
		Token token = tokenManager.getToken(tokenId);
		boolean valid = tokenManager.validateToken(tokenId, token, userName, IConfigurationManager.MANAGER_NAME);
		// Deleting any token that was found, valid or not, leaves a token good for one request
		// only; a second post with the same id finds no token.
		if (token != null) {
			tokenManager.deleteToken(token);
		}
		// The user is looked up only when validation passed; otherwise user stays null and the
		// check below throws.
		User user = valid ? UserManager.getInstance().getUserByName(userName) : null;
		// Besides a known user, the token must carry the id of the user named on the URL, so a
		// token issued to one user does not sign on another by changing sso_username.
		if (user == null || user.getId() != token.getUserId()) {
			throw new IllegalArgumentException("Invalid sign-on token for user " + userName);
		}
		return user;
	}

	/**
	 * Each branch reads only the request fields it needs and sets only its own response fields, so
	 * fields that belong to other types stay unset. partitionId comes from the signed-on user, not
	 * from the request, and is applied where tasks are created or listed by object.
	 */
	private void process(SchedulerAPIRequest request, long partitionId, SchedulerAPIResponse response) throws Exception {
		String type = request.getRequestType();
		// Only the task branches dereference taskVo, so request types that carry no task may leave
		// it null.
		TaskVO taskVo = request.getTaskVo();
		TaskManager taskManager = TaskManager.getInstance();
		if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_IS_SCHEDULER_ENABLED.equals(type)) {
			response.setSchedulerEnabled(SchedulerUtil.isSchedulerEnabled());
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_CURRENT_TIME.equals(type)) {
			response.setCurrentServerTime(new Date());
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_SERVER_TIMEZONE.equals(type)) {
			response.setServerTimeZoneId(TimeZone.getDefault().getID());
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_GROUPS.equals(type)) {
			response.setGroupVoList(toGroupVos(GroupManager.getInstance().getGroups(request.getProductId(), request.getObjectType())));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_UPDATE_STATUS.equals(type)) {
			// The run status is written directly to the database from the run id, status and
			// detail of the status value object.
			StatusManager.getInstance().updateRunStatusInDb(new Status(request.getStatusVo().getRunId(),
					request.getStatusVo().getStatus(), request.getStatusVo().getStatusDetail()));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_CREATE_TASK.equals(type)) {
			// newTask builds the bean and createTask stores it; converting the returned task puts
			// its task id in the reply.
			response.setTaskVo(toTaskVo(taskManager.createTask(newTask(taskVo, partitionId))));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASK.equals(type)) {
			// existingTask throws for an unknown id, so the client gets a failure response rather
			// than a null task.
			response.setTaskVo(toTaskVo(existingTask(taskVo.getTaskId())));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_UPDATE_TASK.equals(type)) {
			// Only the object id and schedule start are taken from the client; every other field
			// of the stored task is kept.
			Task task = existingTask(taskVo.getTaskId());
			task.setObjectId(taskVo.getObjectId());
			task.setScheduleStart(taskVo.getStartDate());
			response.setTaskVo(toTaskVo(taskManager.updateTask(task)));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_DELETE_TASK.equals(type)) {
			// Looking the task up first makes an unknown id fail with an error, whereas the
			// multi-delete branch below hands its ids to deleteTasks directly.
			taskManager.deleteTasks(new long[] { existingTask(taskVo.getTaskId()).getTaskId() });
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_DELETE_MULTIPLE_TASKS.equals(type)) {
			taskManager.deleteTasks(request.getTaskIds());
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_MULTIPLE_TASKS.equals(type)) {
			response.setTaskVoList(toTaskVos(taskManager.getTasks(request.getTaskIds()), null, false));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE.equals(type)) {
			// Lists the tasks of the caller's partition for one product, object type and object,
			// with no date filter.
			response.setTaskVoList(toTaskVos(taskManager.getTasks(partitionId, taskVo.getProductId(),
					taskVo.getObjectType(), taskVo.getObjectId()), null, false));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_ON_OBJECTTYPE_AFTERDATE.equals(type)
				|| SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_ALL_TASKS_ON_OBJECTTYPE_AFTERDATE.equals(type)) {
			// tasks that start after the date, or (all) that were created after it
			response.setTaskVoList(toTaskVos(taskManager.getTasks(partitionId, taskVo.getProductId(),
					taskVo.getObjectType(), taskVo.getObjectId()), taskVo.getStartDate(),
					SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_ALL_TASKS_ON_OBJECTTYPE_AFTERDATE.equals(type)));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_RECENT_TASKS_ON_OBJECTTYPE_WITH_MAXRESULTS.equals(type)) {
			// The same lookup as the plain object branch, with the request's maxResults passed on
			// to the manager.
			response.setTaskVoList(toTaskVos(taskManager.getTasks(partitionId, taskVo.getProductId(),
					taskVo.getObjectType(), taskVo.getObjectId(), request.getMaxResults()), null, false));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_GET_TASKS_LISTENING_ON_TRIGGER.equals(type)) {
			response.setTaskVoList(toTaskVos(taskManager.getTasksListeningForTrigger(request.getTriggerName()), null, false));
		} else if (SchedulerAPIClientUtils.SCHEDULER_CLIENT_REQUEST_SEND_TRIGGER.equals(type)) {
			// Each task listening on the trigger gets a new queued run, through the same call
			// TaskJob makes when a schedule fires.
			for (Task task : taskManager.getTasksListeningForTrigger(request.getTriggerName())) {
				StatusManager.getInstance().addNewRun(task, "NO_MODIFIED_PAYLOAD");
			}
		} else {
			// A null or unknown type matches no branch and fails here, and doPost reports it
			// through its catch.
			throw new IllegalArgumentException("Unknown scheduler API request " + type);
		}
	}

	private static Task existingTask(long taskId) {
		// Turns a missing task into an exception that names the id, used by the get, update and
		// single-delete branches.
		Task task = TaskManager.getInstance().getTask(taskId);
		if (task == null) {
			throw new IllegalArgumentException("No task with id " + taskId);
		}
		return task;
	}

	/** A task of the object, in the first scheduler group of its product and object type. */
	private static Task newTask(TaskVO taskVo, long partitionId) {
		// Groups are looked up first, so with no group for the product and object type the request
		// fails before any task is built.
		List<Group> groups = GroupManager.getInstance().getGroups(taskVo.getProductId(), taskVo.getObjectType());
		if (groups == null || groups.isEmpty()) {
			throw new IllegalArgumentException("No scheduler group is registered for " + taskVo.getProductId()
					+ "|" + taskVo.getObjectType());
		}
		Task task = new Task();
		// The parts are joined with underscores, so product p, type t and object o give the name
		// p_t_o.
		task.setName(taskVo.getProductId() + "_" + taskVo.getObjectType() + "_" + taskVo.getObjectId());
		task.setProductId(taskVo.getProductId());
		task.setObjectType(taskVo.getObjectType());
		task.setObjectId(taskVo.getObjectId());
		// The object id is also used as the object name.
		task.setObjectName(taskVo.getObjectId());
		// When several groups exist, the first in GroupManager's list is taken, so that list's
		// order decides the group.
		task.setGroupId(groups.get(0).getGroupid());
		task.setScheduleStart(taskVo.getStartDate());
		task.setPartitionId(partitionId);
		task.setCreatedBy(taskVo.getCreatedBy());
		// The hidden flag is the string FALSE, not a boolean.
		task.setIsHidden("FALSE");
		return task;
	}

	private static TaskVO toTaskVo(Task task) {
		// Copies only the six fields the client API uses; the group, name, partition and hidden
		// flag stay on the server.
		TaskVO taskVo = new TaskVO();
		taskVo.setTaskId(task.getTaskId());
		taskVo.setProductId(task.getProductId());
		taskVo.setObjectType(task.getObjectType());
		taskVo.setObjectId(task.getObjectId());
		taskVo.setStartDate(task.getScheduleStart());
		taskVo.setCreatedBy(task.getCreatedBy());
		return taskVo;
	}

	/** The tasks, only those starting (or created, when byCreation) after the date if one is given. */
	private static Vector<TaskVO> toTaskVos(List<Task> tasks, Date after, boolean byCreation) {
		Vector<TaskVO> taskVos = new Vector<TaskVO>();
		for (Task task : tasks) {
			Date date = byCreation ? task.getCreatedTime() : task.getScheduleStart();
			// Once a date is given, a task whose compared date is null is dropped, and the test is
			// strict, so a task dated exactly at the given date is left out; with no date every
			// task is kept.
			if (after == null || (date != null && date.after(after))) {
				taskVos.add(toTaskVo(task));
			}
		}
		return taskVos;
	}

	private static Vector<GroupVO> toGroupVos(List<Group> groups) {
		// A null group list gives an empty vector rather than null, so the client can always
		// iterate the result.
		Vector<GroupVO> groupVos = new Vector<GroupVO>();
		if (groups != null) {
			for (Group group : groups) {
				GroupVO groupVo = new GroupVO();
				groupVo.setGroupid(group.getGroupid());
				groupVo.setGroupDisplayName(group.getGroupDisplayName());
				groupVo.setThrottlingThreshold(group.getThrottlingThreshold());
				groupVos.add(groupVo);
			}
		}
		return groupVos;
	}
}
