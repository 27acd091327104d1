/*
 * REST endpoints for listing, creating, updating and deleting users, plus one that returns the
 * caller's own details. Each write endpoint follows the same order of steps. It first validates
 * the request, then parses the m_user_data form field as JSON, then checks userId, then calls
 * populateApplication so the application records exist, and only then calls UserManager. Field
 * values are copied onto a User by setUpUserObject, which add and update share. Results and errors
 * all go through the inherited generateResponse, and even success messages are wrapped in an
 * Exception.
 */
package com.galrotor.manager.api.rest.handler;

import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The class path "/user" is the prefix for every method path below, so the listing lives at
 * /user/partitions.../users.
 */
@Path("/user")
public class ManagerUserHandler extends AbstractResourceHandler implements InitializingBean, ApplicationContextAware {
	/**
	 * Logger variable to be used for logging information, warning or errors.
	 */
	private static final Logger logger = Logger.getLogger(ManagerUserHandler.class);
	/**
	 * Static, so the Spring context given to any instance is shared by all instances of this
	 * handler.
	 */
	private static ApplicationContext appContext = null;

	/**
	 * Singleton taken once per handler instance and used by every endpoint except
	 * getUserDetailsForToken, which fetches its own.
	 */
	private UserManager uM = UserManager.getInstance();

	@GET
	@Path("/partitions{m_partition_name:(/[^/]+?)*}/users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAll(@PathParam("m_partition_name") String m_partition_name) {
		// Stays null only if an exception occurs, and in that case the method has already
		// returned.
		Object responseData = null;
		// Parsing the m_partition_name parameter as it will have value of '/partition1' and we just want partition1 name.
		String partitionName = null;
		// The template captures zero or more "/segment" parts after "partitions". For
		// /user/partitions/p1/users the value is "/p1" and becomes "p1". For
		// /user/partitions/users it is empty, partitionName stays null and all users are returned.
		// For /user/partitions/a/b/users it becomes "a/b".
		if (m_partition_name != null && !StringUtil.isEmpty(m_partition_name) && m_partition_name.startsWith("/")) {
			partitionName = m_partition_name.substring(1);
		}
		// Validation failures are reported as 500, the same status as lookup errors.
		try {
			// Validate the request
			validateRequest(request);
			if (partitionName != null) {
				responseData = createJsonResponseObject(uM.getAllUsersByPartitionName(partitionName));
			} else {
				responseData = createJsonResponseObject(uM.getAllUsers());
			}
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		return generateResponse(responseData, Response.Status.OK);
	}

	/**
	 * Method helps to generate the formatted JSON object.
	 * 
	 * @param allUsers - List of all users for which JSON object is required.
	 * @return generated JSON object for all of the users.
	 * @throws JSONException - is thrown of error creating of JSON out of database objects.
	 */
	@SuppressWarnings("unchecked")
	private Object createJsonResponseObject(List<User> allUsers) throws JSONException {
		// Only id, name, first and last name are exposed per user; other User fields are left out
		// of the listing.
		List<JSONObject> jObjectList = new ArrayList<JSONObject>();
		for (User user : allUsers) {

			JSONObject responseObject = new JSONObject();
			responseObject.put("m_user_id", user.getId());
			responseObject.put("m_user_name", user.getName());
			responseObject.put("m_user_first_name", user.getFirstName());
			responseObject.put("m_user_last_name", user.getLastName());
			jObjectList.add(responseObject);
		}
		// Returns text, not a JSON array object: ArrayList.toString gives "[obj1, obj2]" from each
		// JSONObject's text, and "[]" for an empty list.
		return jObjectList.toString();
	}
	

	@POST
	@Path("/add")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response add(@FormParam("m_user_data") String m_user_data, @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException, JSONException {
		// Validation runs before the body is parsed, so an invalid request is rejected with 500
		// whatever m_user_data holds.
		try {
			// Validate the request
			validateRequest(request);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		User newUser = null;
		String role = null;
		String password = null;
		String userName = null;
		logger.debug("ManagerUserHandler:-Received input data");
		
		// Malformed JSON is not caught here: the JSONException leaves the method through its
		// throws clause.
		JSONObject userData = new JSONObject(m_user_data);

		// checking mandatory field
		if (userData.containsKey("userId")) {
			// When userId is present, an empty or null value and a name already taken are both
			// rejected with 400 before anything is created.
			userName = userData.getString("userId");
			if (userName == null || userName.isEmpty()) {
				return generateResponse(new Exception("Invalid username"), Response.Status.BAD_REQUEST);
			}
			if (uM.getUserByName(userName) != null) {
				return generateResponse(new Exception("Username already exists"), Response.Status.BAD_REQUEST);
			}
		}

		// checking optional field
		if (userData.containsKey("password")) {
			password = userData.getString("password");
		} else {
			// With no password supplied, a random UUID string is used, so the new account has a
			// password nobody was given.
			password = UUID.randomUUID().toString();
		}

		try {
			// Application records are created or refreshed before the user is built; a failure
			// here is a 500 and no user is made.
			populateApplication();

			// set up new user
			newUser = uM.makeUser(userName, password);

		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		try {
			// Errors while copying fields, such as a bad date or a non-numeric status, are treated
			// as client mistakes and give 400.
			newUser = setUpUserObject(newUser, userData);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.BAD_REQUEST);
		}

		try {
			if (userData.containsKey("userRole")) {
				role = userData.getString("userRole");
			}
			// Only the exact string "PLATFORM_ADMIN" selects the admin variant, which passes true
			// as the third argument; any other value, or a missing role, passes false.
			if (role != null && role.equals("PLATFORM_ADMIN")) {
				logger.debug("ManagerUserHandler:-Adding SUPER USER with Admin Roles");
				uM.addUserfromAPI(newUser, true, true);
			} else {
				logger.debug("ManagerUserHandler:-Adding NORMAL user with USER Role");
				uM.addUserfromAPI(newUser, true, false);
			}
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		// Success uses the error path too: the message rides in an Exception and the status is
		// 201.
		return generateResponse(new Exception("User added successfully"), Response.Status.CREATED);
	}

	@PUT
	@Path("/update")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response update(@FormParam("m_user_data") String m_user_data, @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException, JSONException {
		try {
			// Validate the request
			validateRequest(request);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		User currentUser = null;
		String userName = null;
		User newUser = null;

		// As in add, unparseable m_user_data throws JSONException out of the method.
		JSONObject userData = new JSONObject(m_user_data);

		// checking mandatory field
		if (userData.containsKey("userId")) {
			userName = userData.getString("userId");
			// Unlike add, an empty name is not rejected here; the lookup below decides whether the
			// user exists.
			if (userName == null) {
				return generateResponse(new Exception("Invalid username"), Response.Status.BAD_REQUEST);
			}
		}

		try {
			populateApplication();

			// get current user
			currentUser = uM.getUserByName(userName);
			if (currentUser == null) {
				// A missing user gives 400 rather than 404.
				return generateResponse(new Exception("User does not exists"), Response.Status.BAD_REQUEST);
			}
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		try {
			// The stored user object is modified in place, so keys absent from the JSON keep their
			// current values. Because the id is non-zero, none of the new-user defaults in
			// setUpUserObject apply.
			newUser = setUpUserObject(currentUser, userData);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.BAD_REQUEST);
		}

		try {
			uM.editUser(newUser);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		// Reports 202 with the message carried as an Exception, like add.
		return generateResponse(new Exception("User updated successfully"), Response.Status.ACCEPTED);
	}
	

	@DELETE
	@Path("/delete")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response delete(@FormParam("m_user_data") String m_user_data, @Context HttpServletRequest servletRequest) throws DbAccessException, DatamodelException, JSONException {
		try {
			// Validate the request
			validateRequest(request);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		String userName = null;

		JSONObject userData = new JSONObject(m_user_data);

		// checking mandatory field
		if (userData.containsKey("userId")) {
			userName = userData.getString("userId");
			if (userName == null) {
				return generateResponse(new Exception("Invalid username"), Response.Status.BAD_REQUEST);
			}
		}

		try {
			// Runs even though delete does not build a user, keeping the same application setup
			// order as add and update.
			populateApplication();
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		try {
			// There is no existence check here, so what happens for an unknown name depends on
			// deleteUser; any exception it throws becomes a 500.
			uM.deleteUser(userName);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		return generateResponse(new Exception("User deleted successfully"), Response.Status.OK);
	}

	@GET
	@Path("/user-details")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUserDetailsForToken() {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering ManagerAuthorizationHandler.getUserDetailsForToken() method.");
		}
		Object responseData = null;
		try {
			// The token is read from the m_tokenId header, not the path or form.
			String tokenId = request.getHeader("m_tokenId");
			Integer responseCode = validateToken(tokenId, "");
			// getResponse returns a ready response for a failed token check and null when the
			// caller may continue.
			Response response = getResponse(responseCode);
			if (null != response) {
				return response;
			}

			UserManager userManager = UserManager.getInstance();
			// Identity fields below come from the inherited user field, while partition and locale
			// come from this AffiniumUser built from the same name. populateUserPreferences must
			// run before getUserLocale so the locale is loaded.
			AffiniumUser affiniumUser = userManager.createAffiniumUser(user.getName());
			affiniumUser.populateUserPreferences();

			Locale locale = affiniumUser.getUserLocale();

			JSONObject responseObject = new JSONObject();
			responseObject.put("m_user_id", user.getId());
			responseObject.put("m_user_name", user.getName());
			responseObject.put("m_user_first_name", user.getFirstName());
			responseObject.put("m_user_last_name", user.getLastName());
			responseObject.put("m_user_email", user.getEmail());
			responseObject.put("m_partition_name", affiniumUser.getUserPartitionName());
			responseObject.put("m_partition_id", affiniumUser.getUserPartitionId());
			// A missing locale is sent as an empty string rather than omitted, so clients always
			// find the key.
			responseObject.put("m_user_locale", (locale != null ? locale.toString() : ""));
			responseData = responseObject.toString();
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exiting ManagerAuthorizationHandler.getUserDetailsForToken() method.");
		}
		return generateResponse(responseData, Response.Status.OK);
	}

	/**
	 * Copies each JSON key that is present onto the given User and returns the same object. An id
	 * of 0 marks a user that is not yet stored, and only such users get defaults for password
	 * expiry, passwordReset and createBy when those keys are absent. Numeric fields use getInt or
	 * getLong, so a non-numeric value throws JSONException.
	 */
	private User setUpUserObject(User currentUser, JSONObject userData) throws JSONException, ParseException {

		if (userData.containsKey("firstName")) {
			currentUser.setFirstName(userData.getString("firstName"));
		}

		if (userData.containsKey("lastName")) {
			currentUser.setLastName(userData.getString("lastName"));
		}

		if (userData.containsKey("title")) {
			currentUser.setTitle(userData.getString("title"));
		}

		if (userData.containsKey("department")) {
			currentUser.setDepartment(userData.getString("department"));
		}

		if (userData.containsKey("organization")) {
			currentUser.setOrganization(userData.getString("organization"));
		}

		if (userData.containsKey("country")) {
			currentUser.setCountry(userData.getString("country"));
		}

		if (userData.containsKey("email")) {
			currentUser.setEmail(userData.getString("email"));
		}

		if (userData.containsKey("address1")) {
			currentUser.setAddress1(userData.getString("address1"));
		}

		if (userData.containsKey("address2")) {
			currentUser.setAddress2(userData.getString("address2"));
		}

		if (userData.containsKey("phone1")) {
			currentUser.setPhone1(userData.getString("phone1"));
		}

		if (userData.containsKey("phone2")) {
			currentUser.setPhone2(userData.getString("phone2"));
		}

		if (userData.containsKey("phone3")) {
			currentUser.setPhone3(userData.getString("phone3"));
		}

		if (userData.containsKey("status")) {
			currentUser.setStatus(userData.getInt("status"));
		}

		if (userData.containsKey("altLogin")) {
			currentUser.setAltLogin(userData.getString("altLogin"));
		}

		if (userData.containsKey("passwordExpirationDate")) {
			// Expects the form year-month-day, then a space, then
			// hours:minutes:seconds.milliseconds. Text that does not match throws ParseException,
			// which the callers turn into 400.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSS", Locale.ENGLISH);
			currentUser.setPasswordExpirationDate(format.parse((userData.getString("passwordExpirationDate"))));
		} else if (currentUser.getId() == 0) {
			// Default password expiration of a new user: 30 days from the current date
			int pwValidity = 30;
			// Adding 30 to DAY_OF_YEAR rolls over month and year ends, so a user created near year
			// end expires in the next year.
			Calendar expirationCalendar = Calendar.getInstance();
			expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
			logger.debug("expirationCalendar: " + expirationCalendar);
			currentUser.setPasswordExpirationDate(expirationCalendar.getTime());
		}

		if (userData.containsKey("passwordExpirationPolicy")) {
			currentUser.setPasswordExpirationPolicy(userData.getInt("passwordExpirationPolicy"));
		}

		if (userData.containsKey("failedTries")) {
			currentUser.setFailedTries(userData.getInt("failedTries"));
		}

		if (userData.containsKey("passwordReset")) {
			currentUser.setPasswordReset(userData.getInt("passwordReset"));
		} else if (currentUser.getId() == 0) {
			// New users without an explicit value get passwordReset set to 1; existing users keep
			// whatever they had.
			currentUser.setPasswordReset(1);
		}

		if (userData.containsKey("partitionId")) {
			currentUser.setPartitionId(userData.getLong("partitionId"));
		}

		if (userData.containsKey("coremetricsUsername")) {
			currentUser.setCoremetricsUsername(userData.getString("coremetricsUsername"));
		}

		if (userData.containsKey("createBy")) {
			currentUser.setCreateBy(userData.getLong("createBy"));
		} else if (currentUser.getId() == 0) {
			// New users without createBy get the fixed value -1001L.
			currentUser.setCreateBy(-1001L);
		}

		if (userData.containsKey("updateBy")) {
			currentUser.setUpdateBy(userData.getLong("updateBy"));
		}
		return currentUser;
	}
	
	/**
	 * Ensures every known application exists, adding missing ones and refreshing the details of
	 * the Leads, LeadsContact and IMS_OD applications.
	 * 
	 * @throws DbAccessException - is thrown in case of any dbAccess related failures.
	 * @throws DatamodelException - is thrown in case of datamodel related failures.
	 * 
	 */
	protected void populateApplication() throws DbAccessException, DatamodelException {
		// Iterates every id from ApplicationEnum. Missing applications are created from the enum's
		// name, description, token and display name. Existing ones are left alone, except Leads,
		// LeadsContact and IMS_OD, whose stored fields are overwritten from the enum on every
		// call. Because this runs on each add, update and delete, those three records are
		// rewritten each time.
		Application application = null;
		int[] appIds = ApplicationEnum.getApplicationIds();
		// populate all user driven applications
		for (int count = 0; count < appIds.length; count++) {
			int appId = appIds[count];
			application = ApplicationManager.getInstance().getApplication(appId);
			if (application == null) {
				ApplicationEnum app = ApplicationEnum.getById(appId);
				// getById is assumed to find every id that getApplicationIds returned; if it
				// returned null the next call would throw NullPointerException.
				application = ApplicationManager.getInstance().makeApplication(app.getAppId(), app.getAppName(), app.getAppDesc(), app.getAppToken(), app.getDisplayName());
				ApplicationManager.getInstance().addApplication(application);
			} else {
				if (appId == ApplicationEnum.LeadsContact.getAppId() || appId == ApplicationEnum.Leads.getAppId() || appId == ApplicationEnum.IMS_OD.getAppId()) {
					ApplicationEnum app = ApplicationEnum.getById(appId);
					application.setAppName(app.getAppName());
					application.setAppToken(app.getAppToken());
					application.setAppDesc(app.getAppDesc());
					application.setDisplayName(app.getDisplayName());
					ApplicationManager.getInstance().editApplication(application);
				}
			}
		}
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stores the context in the static field, replacing any context set earlier.
		ManagerUserHandler.appContext = applicationContext;
	}

	/**
	 * Spring calls this after properties are set; it only writes a trace message and sets nothing
	 * up.
	 */
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering afterPropertiesSet()...");
		}
	}
}
