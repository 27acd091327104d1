package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.security.utils.NtlmHelper;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.server.CodeTranslator;
import com.galrotor.manager.web.auth.server.PWValidater;
import com.galrotor.manager.web.auth.server.RequestInterface;
import com.galrotor.manager.web.auth.util.MailAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.mail.internet.ParseException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.RecoverableDataAccessException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.core.userdetails.cache.NullUserCache;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class UserManager implements InitializingBean,
		UserDetailsManager, ApplicationContextAware {

	protected final static String USER_MANAGER_BEAN = "UserManager";
	protected final static String PASSWORD_ENCODER_BEAN = "passwordEncoder";
	protected final static String RESTORE_ACCESS_GROUP = "Restore Access";

	private static Logger logger = Logger
			.getLogger(UserManager.class);

	private static UserManager userManager = null;
	private PasswordEncoder passwordEncoder;
	private UserDao userDao;
	private RoleDao roleDao;

	private UserCache userCache = new NullUserCache();
	private static ApplicationContext appContext;

	protected MessageSourceAccessor messages = SpringSecurityMessageSource
			.getAccessor();

	// prefix added to role names when building granted authorities.
	private String rolePrefix = "ROLE_";

	/**
	 * singleton object.
	 */
	protected UserManager() {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager()...");
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.afterPropertiesSet()...");
		Assert.notNull(userDao,
				"UserManager afterPropertiesSet(): userDao cannot be null");
		Assert.notNull(passwordEncoder,
				"UserManager afterPropertiesSet(): passwordEncoder cannot be null");
		Assert.notNull(userCache,
				"UserManager afterPropertiesSet(): userCache cannot be null");
	}

	/**
	 * Sets the user data access object.
	 * 
	 * @param userDao
	 *            data model access interface
	 */
	public void setUserDao(UserDao userDao) {
		if (logger.isTraceEnabled())
			logger.info("Entering UserManager setUserDao(" + userDao + ")...");
		this.userDao = userDao;
	}

	protected UserDao getUserDao() {
		return userDao;
	}

	public RoleDao getRoleDao() {
		return roleDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	/**
	 * Sets the cache for this UserManager instance.
	 * 
	 * @param userCache
	 *            the cache (cannot be null)
	 */
	public void setUserCache(UserCache userCache) {
		if (logger.isTraceEnabled())
			logger.info("Entering UserManager.setUserCache(" + userCache
					+ ")...");
		this.userCache = userCache;
	}

	public UserCache getUserCache() {

		return userCache;
	}

	/**
	 * Set the password encoding method
	 * 
	 * @param passwordEncoder
	 *            password encoding method
	 */
	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		if (logger.isTraceEnabled())
			logger.info("Entering UserManager.setPasswordEncoder("
					+ passwordEncoder + ")...");
		this.passwordEncoder = passwordEncoder;
	}

	public PasswordEncoder getPasswordEncoder() {

		return passwordEncoder;
	}

	public void setRolePrefix(String rolePrefix) {

		this.rolePrefix = rolePrefix;
	}

	public String getRolePrefix() {

		return rolePrefix;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (logger.isTraceEnabled())
			logger.info("Entering UserManager.setApplicationContext("
					+ applicationContext + ")...");
		appContext = applicationContext;
	}

	/**
	 * get and return the singleton object
	 * 
	 * @return
	 */
	public static UserManager getInstance() {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getInstance()...");
		if (userManager == null) {
			try {
				userManager = (UserManager) appContext.getBean(USER_MANAGER_BEAN);
			} catch (Exception e) {
				logger.error("Cannot get the instance of UserManager, cause: "
						+ e.getMessage()
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
				userManager = null;
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("userManager: " + userManager);
		return userManager;
	}

	/**
	 * Create a User instance with the specified arguments. Uses default values
	 * for other attributes.
	 * 
	 * @param name
	 * @param plaintextPassword
	 * @return User the new User object
	 */
	public User makeUser(String name, String plaintextPassword) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.makeUser(" + name
					+ ", ****)...");
		// Default validity of 30 days from now. For example, a call on 1 March gives an expiry of
		// 31 March.
		int pwValidity = 30;
		Calendar expirationCalendar = Calendar.getInstance();
		expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);

		if (logger.isDebugEnabled())
			logger.debug("expirationCalendar: " + expirationCalendar);
		Date passwordExpirationDate = expirationCalendar.getTime();

		return makeUser(name, plaintextPassword, passwordExpirationDate);
	}

	/**
	 * Create a User instance with the specified arguments. Uses default values
	 * for other attributes.
	 * 
	 * @param name
	 *            User name
	 * @param plaintextPassword
	 *            plain text password
	 * @param passwordExpirationDate
	 *            password expiration date
	 * @return User the new User object
	 */
	public User makeUser(String name, String plaintextPassword,
			Date passwordExpirationDate) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.makeUser(" + name + ", "
					+ "****," + passwordExpirationDate + ")...");
		// Blank names and passwords (whitespace only) are rejected, but the name is stored
		// untrimmed.
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException(
					"loginName parameter must be specified in makeUser().");
		}
		if (plaintextPassword == null || plaintextPassword.trim().length() == 0) {
			throw new IllegalArgumentException(
					"password parameter must be specified in makeUser().");
		}
		if (passwordExpirationDate == null) {
			throw new IllegalArgumentException(
					"passwordExpirationDate parameter must be specified in makeUser().");
		}
		UserImpl userImpl = new UserImpl();
		Date now = new Date();
		userImpl.setName(name);
		// New users start with status 1, which elsewhere counts as enabled, and systemDefined 0.
		userImpl.setStatus(USMUser.STATUS_ACTIVE);
		// empty title by default
		userImpl.setTitle("");
		userImpl.setCreateDate(now);
		userImpl.setUpdateDate(now);
		if (passwordExpirationDate != null) {
			userImpl.setPasswordExpirationDate(passwordExpirationDate);
		}
		userImpl.setPasswordExpirationPolicy(0);
		String encodedPassword = encodePassword(plaintextPassword);
		if (logger.isDebugEnabled())
			logger.debug("The raw password [****] is encoded as ["
					+ encodedPassword + "]");
		userImpl.setPassword(encodedPassword);
		userImpl.setFailedTries(0);
		userImpl.setPasswordReset(User.RESET_PASSWORD_NOT_NECESSARY);
		userImpl.setSystemDefined(User.USER_DEFINED);
		if (logger.isDebugEnabled())
			logger.debug("UserManager.makeUser(): userImpl: " + userImpl);
		return userImpl;

	}

	/**
	 * Retrieves a User instance for the given user id each time the method is
	 * called.
	 * 
	 * @param userId
	 *            the id of the user to retrieved
	 * @return User the corresponding User object or null if user is not
	 *         found
	 */
	public User getUser(long userId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getUser(" + userId + ")...");
		return userDao.getUser(userId);
	}

	/**
	 * Retrieves a User instance for the given user name each time the method is
	 * called.
	 * 
	 * @param userName
	 *            user name of the user
	 * @return User the corresponding User object or null if user is not
	 *         found
	 */
	public User getUserByName(String userName) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getUserByName(" + userName
					+ ")...");
		User user = userDao.getUserByName(userName);
		if (logger.isDebugEnabled())
			logger.debug("UserManager.getUserByName(): user: "
					+ (user != null ? user.getName() : null));
		return user;
	}

	/**
	 * Retrieves a User instance for the given user full name each time the
	 * method is called.
	 * 
	 * @param fullName
	 *            full name of the user
	 * @return User the corresponding User object or null if user is not
	 *         found
	 */
	public User getUserByFullName(String fullName) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("UserManager.getUserByFullName(): fullName: "
					+ fullName);
		User user = userDao.getUserByFullName(fullName);
		if (logger.isDebugEnabled())
			logger.debug("UserManager.getUserByFullName(): user: "
					+ (user != null ? user.getName() : null));
		return user;
	}

	/**
	 * Retrieves ALL existing users.
	 * 
	 * @return List<User> a List of User instances, one for each persisted user
	 */
	public List<User> getAllUsers() throws DbAccessException {
		logger.trace("Entering UserManager.getAllUsers()...");
		return userDao.getAllUsers();
	}

	/**
	 * Retrieves ALL existing users except deleted ones i.e status in 1 and 2.
	 * 
	 * @return List<User> a List of User instances, one for each persisted user
	 */
	public List<User> getNonDeletedUsers() throws DbAccessException {
		logger.trace("Entering UserManager.getAllNonDeletedUsers()...");
		return userDao.getAllUsersByStatus(USMUser.STATUS_ACTIVE,
				USMUser.STATUS_DISABLED);
	}

	/**
	 * Retrieves count of users with status 1 and 2 and visible to logged in
	 * user.
	 * 
	 * @return long count of users
	 */
	public long getVisibleNonDeletedUsersCount(String searchText)
			throws DbAccessException {
		logger.trace("Entering UserManager.getAllUsersByStatus()...");

		AffiniumUser affiniumUser = null;

		Authentication auth = SecurityContextHolder.getContext()
				.getAuthentication();
		if (auth != null) {

			// The cast assumes any principal present is an AffiniumUser; other principal types
			// throw ClassCastException.
			affiniumUser = (AffiniumUser) auth.getPrincipal();
		}
		if (affiniumUser != null) {
			Long partitionId = affiniumUser.getUserPartitionId();

			if (affiniumUser.isPlatformAdmin()) {
				partitionId = -1L;
			}

			return userDao.getUserCountByStatus(partitionId, searchText,
					Integer.valueOf(USMUser.STATUS_ACTIVE), Integer.valueOf(USMUser.STATUS_DISABLED));
		} else {
			return 0;
		}
	}

	/**
	 * Retrieves ALL existing users within the max rows with status in the
	 * provided list.
	 * 
	 * @return List<User> a List of User instances, one for each persisted user
	 */
	public List<User> getAllUsersPage(final int firstResult,
			final int numResults, final String propertyName,
			final boolean ascending, Integer... status)
			throws DbAccessException {

		if (logger.isTraceEnabled())
			logger.trace("Entering userManager.getAllUsersPage()...");
		return userDao.getAllUsersPage(firstResult, numResults, propertyName,
				ascending, null, null, status);
	}

	/**
	 * Retrieves ALL existing users within the max rows and visible to logged in
	 * user.
	 * 
	 * @return List<User> a List of User instances, one for each persisted user
	 */
	public List<User> getVisibleUsersPage(final int firstResult,
			final int numResults, final String propertyName,
			final boolean ascending, String searchText, Integer... status)
			throws DbAccessException {

		if (logger.isTraceEnabled())
			logger.trace("Entering userManager.getVisibleUsersPage()...");

		AffiniumUser affiniumUser = null;

		Authentication auth = SecurityContextHolder.getContext()
				.getAuthentication();
		if (auth != null) {

			affiniumUser = (AffiniumUser) auth.getPrincipal();
		}
		if (affiniumUser != null) {

			Long partitionId = affiniumUser.getUserPartitionId();

			if (affiniumUser.isPlatformAdmin()) {
				partitionId = -1L;
			}

			return userDao.getAllUsersPage(firstResult, numResults,
					propertyName, ascending, partitionId, searchText, status);
		} else {
			return Collections.emptyList();

		}

	}

	/**
	 * Retrieves ALL users assigned to given role
	 * 
	 * @return List<User> a List of User instances
	 */
	public List<User> getUsersForRole(long roleId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getUsersForRole(" + roleId
					+ ")...");
		return userDao.getUsersForRole(roleId);
	}

	/**
	 * Retrieves a page of the users for the given roles, updated since a given
	 * time.
	 * 
	 * @param roleIds
	 * @param updatedSince
	 * @return List<User> a List of User instances, one for each persisted user
	 */
	public List<User> getUsersForRolesPage(final Collection<Long> roleIds,
			final Date updatedSince, final int firstResult, final int numResults)
			throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getUsersForRoles(" + roleIds
					+ "," + updatedSince + "," + firstResult + "," + numResults
					+ ")...");
		return userDao.getUsersForRolesPage(roleIds, updatedSince, firstResult,
				numResults);
	}

	/**
	 * Retrieves all the enabled users for all roles assigned to an application
	 * if these users are also assigned to a partition.
	 * 
	 * @param applicationId
	 *            the application to whom the roles are assigned
	 * @param partitionId
	 *            the partition
	 * 
	 * @return List<User>
	 * @throws DbAccessException
	 */
	public List<User> getUsersForRolesByPartitionAndStatus(int applicationId,
			long partitionId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getUsersForRolesByPartitionAndStatus ");
		List<Role> roles = roleDao.getAllRolesForApplication(applicationId);
		Set<Long> roleIds = new HashSet<Long>(roles.size());
		for (Role r : roles)
			roleIds.add(r.getId());
		return userDao.getUsersForRolesByPartitionAndStatus(roleIds,
				partitionId, USMUser.STATUS_ACTIVE);
	}

	/**
	 * Retrieves the users not assigned to given role. Only non-deleted users
	 * in the role's partition are returned.
	 * 
	 * @return List<User> a List of User instances for all the users not
	 *         assigned to the role
	 */
	public List<User> getUsersOutOfRole(long roleId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering getUsersOutOfRole(" + roleId + ")...");

		List<User> usersNotInRole = userDao.getUsersOutOfRole(roleId);
		Role role = RoleManager.getInstance().getRole(roleId);

		applyPartitionsFilter(usersNotInRole, role);

		return usersNotInRole;
	}

	/**
	 * remove from the given list the users that are not applicable given the
	 * role partition.
	 * 
	 * @param usersNotInRole
	 * @param role
	 */
	private void applyPartitionsFilter(List<User> usersNotInRole, Role role) {

		long groupPartitionId = role.getPartitionId();

		Iterator<User> userIterator = usersNotInRole.iterator();
		while (userIterator.hasNext()) {
			User user = userIterator.next();
			if (groupPartitionId != user.getPartitionId().longValue()
					|| user.getStatus().intValue() == USMUser.STATUS_DELETED_FROM_LDAP) {
				userIterator.remove();
			}
		}

	}

	/**
	 * Adds the given User instance to the persistent store without validation.
	 * 
	 * @param newUser
	 *            the User to add (cannot contain a password in plain text -
	 *            encode first)
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUser(User newUser) throws DbAccessException,
			DatamodelException {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.addUser(" + newUser + ")...");
		addUser(newUser, false);
	}

	/**
	 * Adds the given User instance to the persistent store. Sanity checks are
	 * performed when requested to prevent from adding a non-valid user to the
	 * persistent store.
	 * 
	 * @param newUser
	 *            The User to add.
	 * @param validate
	 *            (indicates whether or not need to validate if the name of the
	 *            user does not exist or the email address for the user is valid
	 *            ones)
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUser(User newUser, boolean validate)
			throws DbAccessException, DatamodelException {

		if (logger.isTraceEnabled())
			logger.info("Entering UserManager.addUser(" + newUser + ", "
					+ validate + ")...");

		if (validate) {

			String newUserName = newUser.getName();
			User existingUser = userDao.getUserByName(newUserName);
			if (existingUser != null) {
				// This duplicate check is case-sensitive, depending on the DAO lookup; createUser
				// compares names ignoring case.
				throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
						new Serializable[] { newUserName });
			}
			// Validate email
			String email = newUser.getEmail();
			if ((email != null) && (!email.equals(""))) {
				try {
					new MailAddress(email);
				} catch (ParseException pe) {
					logger.debug("invalid email address: " + pe.getMessage());
					throw new DatamodelException(
							AMSExceptionEnum.MODEL_INVALIDEMAIL,
							new Serializable[] { StringEscapeUtils
									.escapeJavaScript(email) });
				}
			}

			addUserAndCreateDefaultRoles(newUser, null);

		} else {

			userDao.addUser(newUser);
			updateUserLicenseCount();
		}
		if (logger.isDebugEnabled())
			logger.debug("newUser: " + newUser);

	}

	/**
	 * Adds the given External User instance to the persistent store. Sanity
	 * checks are performed when its required to perform to prevent from adding
	 * a non-valid user to the persistent store. If the flag is set then user is
	 * added as admin other wise as manager user
	 * 
	 * @param newUser
	 *            The User to add.
	 * @param validate
	 *            (indicates whether or not need to validate if the name of the
	 *            user does not exist or the email address for the user is valid
	 *            ones)
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUserfromAPI(User newUser, boolean validate,
			boolean superuser) throws DbAccessException, DatamodelException {

		if (logger.isTraceEnabled())
			logger.info("Entering UserManager.addUserfromAPI(" + newUser + ", "
					+ validate + ")...");

		if (validate) {

			String newUserName = newUser.getName();
			User existingUser = userDao.getUserByName(newUserName);
			if (existingUser != null) {
				throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
						new Serializable[] { newUserName });
			}
			// Validate email
			String email = newUser.getEmail();
			if ((email != null) && (!email.equals(""))) {
				try {
					new MailAddress(email);
				} catch (ParseException pe) {
					logger.debug("invalid email address: " + pe.getMessage());
					throw new DatamodelException(
							AMSExceptionEnum.MODEL_INVALIDEMAIL,
							new Serializable[] { StringEscapeUtils
									.escapeJavaScript(email) });
				}
			}

			if (superuser) {

				addUserAndCreateAdminRoles(newUser, null);
			} else {

				addUserAndCreateDefaultRoles(newUser, null);
			}

		} else {

			userDao.addUser(newUser);
		}

		// update License count
		updateUserLicenseCount();

		if (logger.isDebugEnabled())
			logger.debug("newUser: " + newUser);

	}

	/**
	 * Adds the given User instance to the persistent store with the default
	 * role and the admin role.
	 * 
	 * @param user
	 *            The user to be added.
	 * @param roleToBeAssigned
	 *            role to be assigned
	 * @throws DbAccessException
	 */
	public void addUserAndCreateAdminRoles(User user, Role roleToBeAssigned)
			throws DbAccessException {

		Long partitionId = user.getPartitionId();

		// If user doesn't have any partition assigned then assign partition of
		// logged in user.
		if ((partitionId == null) || (partitionId <= 0l)) {
			try {
				partitionId = getPartitionTobeAssignedToUser();
				user.setPartitionId(partitionId);
			} catch (SuiteSecurityException e) {

				throw new RuntimeException("Unexpected Exception caught ", e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Adding user " + user.getName() + " to partition "
					+ partitionId);
		}

		// Add user.
		userDao.addUser(user);
		// Now if role is not provided then assign manager user role to this
		// user.
		Role defaultRoleToBeAssigned = roleToBeAssigned;
		if (defaultRoleToBeAssigned == null) {
			defaultRoleToBeAssigned = RoleManager
					.getInstance()
					.getSystemDefinedRole("manager_user",
							partitionId);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Adding user  " + user.getName() + " to role "
					+ defaultRoleToBeAssigned.getName());
		}

		roleDao.addUserToRole(user.getId(), defaultRoleToBeAssigned.getId());

		logger.debug("UserManager:-Platform Role Added");

		// Get Admin Role
		Role roleAdmin = RoleManager.getInstance().getSystemDefinedRole(
				"manager_admin", user.getPartitionId());

		logger.debug("UserManager:-Request is to assign Admin Role--Adding Platform Role "
				+ roleAdmin.getId());

		roleDao.addUserToRole(user.getId(), roleAdmin.getId());

		logger.debug("UserManager:-Admin Role Added");
	}

	/**
	 * Adds the given User instance to the persistent store with the specified
	 * roles without validation.
	 * 
	 * @param newUser
	 *            the User to add (cannot contain a password in plain text -
	 *            encode first)
	 * @param roleIds
	 *            of type Set<Long>
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUserWithRoles(User newUser, Set<Long> roleIds)
			throws DbAccessException, DatamodelException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.addUser(" + newUser + ")...");

		addUser(newUser, false);

		String userName = newUser.getName();
		// Reads the user back by name to get its id. The role ids are not checked against the
		// user's partition.
		long userId = getUserByName(userName).getId();

		for (Iterator<Long> iterator = roleIds.iterator(); iterator.hasNext();) {
			Long roleId = iterator.next();
			roleDao.addUserToRole(userId, roleId);
		}
	}

	/**
	 * Adds the given User instances to the persistent store with
	 * default roles to assign to this user.
	 * 
	 * @param users
	 *            List to add (cannot contain a password in plain text - encode
	 *            first)
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUsersWithRoles(List<User> users) throws DbAccessException,
			DatamodelException, SuiteSecurityException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.addUsersWithRoles(users)...");
		RoleManager rm = RoleManager.getInstance();

		// Every user in the batch gets the caller's partition role, even if the user carries its
		// own partition id. The partition id itself is still taken from the user when set.
		long partitionId = getPartitionTobeAssignedToUser();

		Role roleToBeAssigned = rm.getSystemDefinedRole(
				"manager_user", partitionId);

		for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) {
			User user = iterator.next();
			addUserAndCreateDefaultRoles(user, roleToBeAssigned);
		}
	}

	/**
	 * Adds the given User instance to the persistent store with the manager
	 * user role of the given partition.
	 * 
	 * @param user
	 *            the User to add
	 * @param partitionId
	 *            partition of the role to assign
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void addUsersWithRoles(User user, long partitionId)
			throws DbAccessException, DatamodelException,
			SuiteSecurityException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.addUsersWithRoles(users,partitionId)...");

		RoleManager rm = RoleManager.getInstance();

		Role roleToBeAssigned = rm.getSystemDefinedRole(
				"manager_user", partitionId);

		addUserAndCreateDefaultRoles(user, roleToBeAssigned);
	}

	public String encodePassword(String plaintextPassword) {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.encodePassword(****)...");
		logger.debug("passwordEncoder: " + passwordEncoder);
		String encodedPassword = passwordEncoder.encode(plaintextPassword);
		if (logger.isDebugEnabled())
			logger.debug("encodedPassword: " + encodedPassword);

		return encodedPassword;
	}

	public void editUser(User user) throws DbAccessException,
			DatamodelException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.editUser(" + user + ")...");
		// Validate email
		String email = user.getEmail();
		if ((email != null) && (!email.equals(""))) {
			try {
				new MailAddress(email);
			} catch (ParseException pe) {
				logger.error("invalid email address: " + pe.getMessage());
				throw new DatamodelException(
						AMSExceptionEnum.MODEL_INVALIDEMAIL,
						new Serializable[] { email });
			}
		}

		// The old status is read before the edit so that an enable or disable change can be
		// audited. Any change to a status other than 1 is reported as AccountDisabled.
		User oldUser = getUser(user.getId());
		int oldStatus = oldUser.getStatus();
		// Edit user
		userDao.editUser(user);

		// Audit --> account status disable / enable
		if (AuditUtil.isGlobalAuditingEnabled()
				&& !AMConfigDB.getInstance().isAuditEventDisabled(
						"accountStatusEvent")) {
			if (user.getStatus().intValue() != oldStatus) {
				Integer eventType = 8;
				String eventName = "AccountDisabled";
				String description = "audit.accountDisabledDesc-@@-"
						+ user.getName();
				String severity = AMConfigDB.getInstance()
						.getAuditEventSeverityLevel("accountStatusEvent");
				if (user.getStatus().intValue() == USMUser.STATUS_ACTIVE) {
					eventType = 9;
					eventName = "AccountEnabled";
					description = "audit.accountEnabledDesc-@@-"
							+ user.getName();
				}
				Audit.getInstance().logEvent("N/A",
						severity, description, eventName, eventType,
						user.getPartitionId());
			}
		}

	}

	/**
	 * Edit all ordered users
	 * 
	 * @param users
	 * @throws DbAccessException
	 */
	public void editUsers(List<User> users) throws DbAccessException,
			DatamodelException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.editUsers(" + users + ")...");
		for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) {
			User user = iterator.next();
			userDao.editUser(user);
		}
	}

	/**
	 * Delete a user.
	 * 
	 * @param userId
	 *            id of the user to delete
	 * @throws DbAccessException
	 */
	public void deleteUser(long userId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.deleteUser(" + userId + ")...");
		userDao.deleteUser(userId);
	}

	/**
	 * 
	 * Delete all ordered users.
	 * 
	 * @param users
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public void deleteUsers(List<User> users) throws DbAccessException,
			DatamodelException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.deleteUsers(" + users + ")...");
		for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) {
			User user = iterator.next();
			userDao.deleteUser(user.getId());
		}
		// Deleting users to update license count.
		updateUserLicenseCount();
	}

	/**
	 * checkPassword validate password rules.
	 * 
	 * @param userLogin
	 *            the user login name
	 * @param oldPassword
	 *            the current password
	 * @param newPassword
	 *            the new password
	 * @return java.lang.boolean
	 * @throws java.lang.Exception
	 *             error
	 */
	public boolean isPasswordValid(String userLogin, String oldPassword,
			String newPassword) throws Exception {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.checkPassword(****, ****)...");
		boolean passwordValid = false;
		try {
			// checks passwords against the password rules
			PWValidater.getInstance().check("changePassword", userLogin,
					oldPassword, newPassword);

			passwordValid = true;
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			passwordValid = false;
		}
		if (logger.isDebugEnabled())
			logger.debug("UserManager.isPasswordValid(): passwordValid: "
					+ passwordValid);
		return passwordValid;
	}

	/**
	 * Changes the current user's password. Errors are logged, not thrown.
	 * 
	 * @param oldPassword
	 * @param newPassword
	 */
	public void changePassword(String oldPassword, String newPassword) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.changePassword(****, ****)...");
		// To get the AffiniumUser Object and get userName from it.
		AffiniumUser authenticatedUser = BaseSecurityManager
				.getInstance().getAuthenticatedAffiniumUser();
		if (authenticatedUser == null) {
			throw new AccessDeniedException(
					"Can't change password as no Authentication object found in context "
							+ "for the current user.");
		}
		User user = authenticatedUser.getUser();
		String userName = user.getName();

		try {
			changeUserPassword(oldPassword, newPassword, userName);
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
		}
	}

	public void changeUserPassword(String oldPassword, String newPassword)
			throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.changeUserPassword(****, ****)...");
		// To get the AffiniumUser Object and get userName from it.
		AffiniumUser authenticatedUser = BaseSecurityManager
				.getInstance().getAuthenticatedAffiniumUser();
		if (authenticatedUser == null) {
			throw new AccessDeniedException(
					"Can't change password as no Authentication object found in context "
							+ "for the current user.");
		}
		User user = authenticatedUser.getUser();
		String userName = user.getName();
		changeUserPassword(oldPassword, newPassword, userName);
	}

	/**
	 * Changes the password of the currently authenticated user, recording the
	 * user whose name is provided as the updater.
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param updatedByUserName
	 * @throws Exception
	 */
	public void changeUserPassword(String oldPassword, String newPassword,
			String updatedByUserName) throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.changePassword(****, ****)...");
		/*
		 * To get the AffiniumUser Object and get userName from it.
		 */
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		String errorMesssage = "Can't change password as no Authentication object found in context "
				+ "for the current user.";
		if (authentication == null) {
			throw new AccessDeniedException(errorMesssage);
		}
		Object principal = authentication.getPrincipal();

		if (principal == null || principal instanceof AffiniumUser == false) {
			throw new AccessDeniedException(errorMesssage);
		}
		User user = ((AffiniumUser) principal).getUser();

		String userName = user.getName();
		if (logger.isDebugEnabled())
			logger.debug("Changing password for user '" + userName);
		// change password in DB
		user = userDao.getUserByName(userName);

		// checks passwords against the password rules
		PWValidater.getInstance().check("changePassword", userName,
				oldPassword, newPassword);
		// Encoding must come before checkHistory, which compares both the raw and the encoded
		// form.
		String encryptedPassword = encodePassword(newPassword);
		// checks if password already used
		PWValidater.checkHistory("changePassword", user.getId(), newPassword,
				encryptedPassword);
		user.setPassword(encryptedPassword);
		user.setPasswordReset(User.RESET_PASSWORD_NOT_NECESSARY);
		user.setPasswordExpirationDate(PWValidater.getInstance()
				.getExpirationDate());
		// updatedByUserName must exist; a null lookup fails on the next line after the checks but
		// before the save.
		User updateByUser = userDao.getUserByName(updatedByUserName);
		user.setUpdateBy(updateByUser.getId());
		user.setUpdateDate(new java.sql.Date(new Date().getTime()));
		user.setFailedTries(0);
		userDao.editUser(user);

		// Audit --> password change
		if (AuditUtil.isGlobalAuditingEnabled()
				&& !AMConfigDB.getInstance().isAuditEventDisabled(
						"passwordChangeEvent")) {
			Integer eventType = 5;
			String eventName = "PasswordChange";
			String description = "audit.passwordChangeDesc-@@-" + userName;
			String severity = AMConfigDB.getInstance()
					.getAuditEventSeverityLevel("passwordChangeEvent");
			Audit.getInstance().logEvent("N/A", severity,
					description, eventName, eventType, user.getPartitionId());
		}

		// update Authentication in SecurityContext
		SecurityContextHolder.getContext().setAuthentication(
				createNewAuthentication(authentication, newPassword));

		// Evicts the stale cached details after the context swap. By default the cache is a
		// NullUserCache, so this step does nothing unless a cache was injected.
		userCache.removeUserFromCache(userName);
		if (logger.isDebugEnabled())
			logger.debug("user [" + userName
					+ "] has been removed from the cache");
	}

	/**
	 * Updates the password for the given user name.
	 * 
	 * @param userName
	 *            the user name of the user
	 * @param newPlaintextPassword
	 *            the the new password
	 */
	public boolean resetPassword(String userName, String newPlaintextPassword) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.resetPassword(" + userName
					+ ", ****)...");
		Date passwordExpirationDate = null;
		return resetPassword(userName, newPlaintextPassword,
				passwordExpirationDate);
	}

	/**
	 * Updates the password for the given user name.
	 * 
	 * @param userName
	 *            the user name of the user
	 * @param newPlaintextPassword
	 *            the the new password
	 * @param newPasswordExpDate
	 *            the new password expiration date
	 * 
	 * @return success indicator.
	 */
	public boolean resetPassword(String userName, String newPlaintextPassword,
			Date newPasswordExpDate) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.resetPassword(" + userName
					+ ", ****, " + newPasswordExpDate + ")...");
		boolean resetSucceeded = false;
		try {
			User user = userDao.getUserByName(userName);
			String encodedPassword = encodePassword(newPlaintextPassword);
			user.setPassword(encodedPassword);
			if (newPasswordExpDate != null) {
				user.setPasswordExpirationDate(newPasswordExpDate);
			}
			user.setPasswordReset(User.RESET_PASSWORD);
			if (logger.isDebugEnabled())
				logger.debug("UserManager.resetPassword(): user: "
						+ user.getName());
			userDao.editUser(user);
			// Success is recorded once the save is done, so an audit failure afterwards is only
			// logged and true is still returned.
			resetSucceeded = true;
			// Audit --> password reset
			if (AuditUtil.isGlobalAuditingEnabled()
					&& !AMConfigDB.getInstance().isAuditEventDisabled(
							"passwordChangeEvent")) {
				Integer eventType = 5;
				String eventName = "PasswordChange";
				String description = "audit.passwordChangeDesc-@@-" + userName;
				String severity = AMConfigDB.getInstance()
						.getAuditEventSeverityLevel("passwordChangeEvent");
				Audit.getInstance().logEvent("N/A",
						severity, description, eventName, eventType,
						user.getPartitionId());
			}
		} catch (Exception e) {
			logger.error("error: " + e);
		}
		if (logger.isDebugEnabled())
			logger.debug("resetSucceeded: " + resetSucceeded);
		return resetSucceeded;
	}

	/**
	 * Creates a new user in the DB
	 * 
	 * @param userDetails
	 *            the desired settings for the created user.
	 * 
	 */
	public void createUser(UserDetails userDetails) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.createUser(" + userDetails
					+ ")...");

		try {
			validateUserDetails(userDetails);
			// check that the new login is unique (case insensitive)
			List<User> existingUsers = userDao.getAllUsers();
			String newLogin = userDetails.getUsername().trim();
			for (Iterator<User> userIt = existingUsers.iterator(); userIt
					.hasNext();) {
				String currentLogin = userIt.next().getName().trim();
				if (currentLogin.equalsIgnoreCase(newLogin)) {
					throw new DatamodelException(
							AMSExceptionEnum.MODEL_DUPNAME,
							new Serializable[] { newLogin });
				}
			}
			String rawPassword = userDetails.getPassword();
			User user = makeUser(newLogin, rawPassword);
			userDao.addUser(user);
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new RecoverableDataAccessException(
					"UserManager.createUser: dao exception", dae);
		} catch (DatamodelException de) {
			logger.error("Exception: " + de.getMessage());
			de.printStackTrace();
			throw new RecoverableDataAccessException(
					"UserManager.createUser: " + de.getMessage(), de);
		}
	}

	/**
	 * Deletes the user whose name is the 'username' argument
	 * 
	 * @param username
	 *            the name that identifies the previously created user
	 */
	public void deleteUser(String username) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.deleteUser(" + username + ")...");
		// deletes all the user's authorities
		deleteUserAuthorities(username);
		// deletes the users whose name is 'username'
		try {
			// A missing user causes a NullPointerException that is logged here. Cache eviction and
			// the license update still run.
			User user = userDao.getUserByName(username);
			userDao.deleteUser(user.getId());
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			e.printStackTrace();
		}
		userCache.removeUserFromCache(username);
		// update license count when user is deleted.
		updateUserLicenseCount();
		logger.info("user [" + username + "] has been removed from the cache");
	}

	/**
	 * Update the user with the settings provied in the <code>userDetails</code>
	 * instance
	 * 
	 * @param userDetails
	 *            a new <code>UserDetailsInstance</code> instance with the
	 *            desired settings. The <code>getUsername</code> instance
	 *            (user's name) should remain the same, changes are not allowed.
	 */
	public void updateUser(UserDetails userDetails) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.updateUser(" + userDetails
					+ ")...");
		validateUserDetails(userDetails);
		try {
			User user = userDao.getUserByName(userDetails.getUsername());
			user.setName(userDetails.getUsername());
			// a raw password is encoded as in createUser; the stored encoded one, as the details
			// of loadUserByUsername carry it, is kept as it is
			String password = userDetails.getPassword();
			user.setPassword(password.equals(user.getPassword()) ? password : encodePassword(password));

			if (!userDetails.isEnabled()) {
				user.setStatus(USMUser.STATUS_DISABLED);
			}
			userDao.editUser(user);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecoverableDataAccessException(
					"UserManager.updateUser: " + e, e);
		}
		userCache.removeUserFromCache(userDetails.getUsername());
		logger.info("user [" + userDetails.getUsername()
				+ "] has been removed from the cache");
	}

	/**
	 * checks if the username passed in argument exists or not in the DB
	 * 
	 * @param username
	 *            the name that identifies the previously created user
	 */
	public boolean userExists(String username) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.userExists(" + username + ")...");
		boolean userExist = false;
		try {
			User user = userDao.getUserByName(username);
			if (user != null) {
				userExist = true;
			}
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			userExist = false;
		}
		return userExist;
	}
	/**
	 * The password is not part of the UserDetailsService contract, so it is read from the current
	 * HTTP request. j_password wins, then ext_password, then the decrypted ext_password_encrypted.
	 * If decryption fails, the password stays null and the credential check in createAffiniumUser
	 * is skipped.
	 */
	public UserDetails loadUserByUsername(String userName)
			throws UsernameNotFoundException, DataAccessException {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.loadUserByUsername(" + userName
					+ ")...");
		String requestPassword = null;
		RequestAttributes requestAttributes = RequestContextHolder
				.getRequestAttributes();
		if (requestAttributes instanceof ServletRequestAttributes) {
			HttpServletRequest request = ((ServletRequestAttributes) requestAttributes)
					.getRequest();
			requestPassword = request.getParameter("j_password");
			if (requestPassword == null) {
				if (request.getParameter("ext_password") != null) {
					requestPassword = request.getParameter("ext_password");
				} else if (request.getParameter("ext_password_encrypted") != null) {
					try {
						requestPassword = PasswordManager
								.getInstance()
								.decrypt(
										request.getParameter("ext_password_encrypted"));
					} catch (Exception e) {
						// A decryption failure is logged only at trace level and leaves
						// requestPassword null.
						logger.trace("Error decrypting user password.", e);
					}
				}
			}
		} else {
			logger.error("UserManager.loadUserByUsername(): Error obtaining ServletRequestAttributes,  the requestAttributes ["
					+ requestAttributes
					+ "] is not an instance of ServletRequestAttributes");
		}

		// The third argument is true, so credentials are checked whenever a password was found in
		// the request.
		AffiniumUser user = createAffiniumUser(userName, requestPassword, true);
		if (logger.isDebugEnabled())
			logger.debug("UserManager.loadUserByUsername(): userDetails: "
					+ user);
		return user;
	}

	public AffiniumUser createAffiniumUser(String userName) {
		return createAffiniumUser(userName, null, false);
	}

	/**
	 * Builds the principal Spring Security uses for a login. When validate is true and a password
	 * is given, the password is checked, but an expired password (-1005), error -1028 or a
	 * disabled account (-1015) does not abort the login: the first two set passwordReset and the
	 * third sets enabled to false. Any other AuthorizationException is swallowed here and the user
	 * is still built with enabled true.
	 */
	protected AffiniumUser createAffiniumUser(String userName,
			String providedPassword, boolean validate) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.createAffiniumUser(" + userName
					+ ")...");
		AffiniumUser affiniumUser = null;

		boolean enabled = true;
		boolean accountNonExpired = true; // never expire the account for now
		boolean credentialsNonExpired = true; // never expire the password for
												// now
		boolean accountNonLocked = true; // never lock the account for now
		boolean passwordReset = false;

		String currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();

		User user = null;
		try {
			user = userDao.getUserByName(userName);

			if (user == null)
				throw new BadCredentialsException(
						CodeTranslator.getText(RequestInterface.CODE_INVALID_LOGIN));

			// Under SAML or OpenID Connect login, a disabled user (status 2) is rejected here
			// before any password handling, and the attempt is counted as failed.
			if ("SAMLLogin".equals(currentLoginMode)
					|| "OpenIdConnect"
							.equals(currentLoginMode)) {
				if (user.getStatus().intValue() == USMUser.STATUS_DISABLED) {
					logger.error("UserManager.createAffiniumUser: user status is in disable mode. Hence throw an exception even if password entered is correct. User "
							+ user.getName());
					logger.error("User " + user.getName() + " is DISABLED.");
					PWValidater.getInstance().addFailedAttempt(userName,
							user.getFailedTries());
					throw new BadCredentialsException(
							CodeTranslator.getText(RequestInterface.CODE_USER_DISABLED));
				}
			}

			// A user with systemDefined 2 is turned away while the form-login marker is set. The
			// marker is cleared before throwing so it does not leak into the next request.
			String formLoginForWil = NtlmHelper.getFormLoginForWIL();
			if ((formLoginForWil != null && formLoginForWil.length() > 0)
					&& user.getSystemDefined() == User.SYNCHED) {
				logger.debug("UserManager.createAffiniumUser : Dont allow WIL user from Form Login");
				NtlmHelper.setFormLoginForWIL(null);
				throw new BadCredentialsException(
						"External user cannot authenticate against Platform authentication");
			} else if (user.getPassword() == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Note: Password is null for user ["
							+ user.getName()
							+ "], setting the password to empty string in User object");
				}
				user.setPassword("");
			}

			// Validate the provided password and flag a required password
			// reset. Not done for WIL users.
			if (validate && providedPassword != null
					&& user.getSystemDefined() != User.SYNCHED) {
				try {
					validateCredentials(user, providedPassword);
				} catch (AuthorizationException ae) {
					int errorCode = ae.getErrorCode();
					if (errorCode == RequestInterface.CODE_PASSWORD_EXPIRED) {
						// if the password for that user is expired, then
						// do not return 'badcredentials'
						// continue and set 'passwordReset' = true
						passwordReset = true;
					} else if (errorCode == RequestInterface.CODE_PASSWORD_RESET) {
						passwordReset = true;
					} else if (errorCode == RequestInterface.CODE_USER_DISABLED) {
						enabled = false;
					}
				}

				// A reset flag stored on the user forces passwordReset even when the credentials
				// were valid.
				if (user.getPasswordReset() != null && user.getPasswordReset().intValue() == User.RESET_PASSWORD) {
					passwordReset = true;
				}
			}

			// For systemDefined 2 users the status is checked here whatever the validate flag.
			// Status 2 (disabled) fails with -1015 and status 3 fails with -1001, and both count
			// as a failed attempt.
			if (user.getSystemDefined() == User.SYNCHED
					&& user.getStatus().intValue() == USMUser.STATUS_DISABLED) {
				logger.error("UserManager.createAffiniumUser: user status is in disable mode. Hence throw an exception even if password entered is correct. User "
						+ user.getName());
				logger.error("User " + user.getName() + " is DISABLED.");
				PWValidater.getInstance().addFailedAttempt(userName,
						user.getFailedTries());
				throw new BadCredentialsException(
						CodeTranslator.getText(RequestInterface.CODE_USER_DISABLED));
			} else if (user.getSystemDefined() == User.SYNCHED
					&& user.getStatus().intValue() == USMUser.STATUS_DELETED_FROM_LDAP) {
				// A deleted WIL user must not be able to login from Platform.
				logger.debug("UserManager.createAffiniumUser: user status is in delete mode. Hence throw an exception");
				logger.error("User " + user.getName()
						+ " is USMUser STATUS_DELETED_FROM_LDAP ");
				PWValidater.getInstance().addFailedAttempt(userName, user.getFailedTries());
				throw new BadCredentialsException(
						CodeTranslator.getText(RequestInterface.CODE_INVALID_LOGIN));
			}

			// create the array of roles for the user.
			Set dbAuthsSet = new HashSet();
			long userId = user.getId();
			List<Role> userRoles = roleDao.getAllAncestorRolesForUser(userId);

			for (Role r : userRoles) {
				int roleType = r.getType();
				if (roleType == Role.ROLETYPE_USERDEFINED)
					dbAuthsSet.add(r.getName());

			}

			List<String> dbAuths = new ArrayList<String>(dbAuthsSet);
			// A user with no type-0 role cannot log in at all (-1010).
			if (dbAuths.size() == 0) {
				logger.error("User {" + userName
						+ "} has no role (GrantedAuthority)");
				throw new BadCredentialsException(
						CodeTranslator.getText(RequestInterface.CODE_ACTION_NOT_SUPPORTED));
			}

			Set<GrantedAuthority> arrayAuths = new HashSet<GrantedAuthority>(
					dbAuths.size());
			for (int i = 0; i < dbAuths.size(); i++) {
				String authorityName = dbAuths.get(i);
				// prefix the role prefix for non-anonymous roles that do not
				// have it yet
				if (!authorityName
						.equalsIgnoreCase("IS_AUTHENTICATED_ANONYMOUSLY")
						&& !authorityName.startsWith(rolePrefix)) {
					authorityName = getRolePrefix() + authorityName;
				}

				GrantedAuthority authority = new SimpleGrantedAuthority(
						authorityName);
				arrayAuths.add(authority);
			}

			// The flags accountNonExpired, credentialsNonExpired and accountNonLocked are always
			// true here. Only enabled and passwordReset reflect the checks above.
			affiniumUser = new AffiniumUser(user, enabled,
					accountNonExpired, credentialsNonExpired, accountNonLocked,
					arrayAuths, SuiteSecurityManager.MANAGER_APP_ID,
					userRoles);
			affiniumUser.setPasswordReset(passwordReset);

			// Populate the security context
			affiniumUser.populateSecurityContext();

		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			// DAO and security failures are both mapped to Spring's RecoverableDataAccessException
			// with a fixed message. The cause is logged but not chained.
			throw new RecoverableDataAccessException(
					"UserManager.createAffiniumUser: dao exception");
		} catch (AfcSecurityException ase) {
			logger.error("error :", ase);
			throw new RecoverableDataAccessException(
					"UserManager.createAffiniumUser: security exception");
		}

		if (logger.isDebugEnabled())
			logger.debug("UserManager.createAffiniumUser(): affiniumUser: "
					+ affiniumUser);
		return affiniumUser;
	}

	/**
	 * increments failed attempts of logging on because of wrong password
	 * 
	 * @param userName
	 */
	public int incrementFailedTries(String userName) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.incrementFailedTries("
					+ userName + ")...");
		int retries = 0;
		User user = userDao.getUserByName(userName);
		retries = user.getFailedTries();
		retries++;
		user.setFailedTries(retries);
		userDao.editUser(user);
		if (logger.isDebugEnabled())
			logger.debug("UserManager.incrementFailedTries(): retries: "
					+ retries);
		return retries;
	}

	/**
	 * reset failed attempts of logging on because of wrong password or typing
	 * correct password
	 * 
	 * @param userName
	 */
	public void resetFailedTries(String userName) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.resetFailedRetries("
					+ userName + ")...");
		int retries = 0;
		User user = userDao.getUserByName(userName);
		user.setFailedTries(retries);
		userDao.editUser(user);
	}

	/**
	 * disable this user
	 * 
	 * @param userName
	 */
	public void disableUser(String userName, int actualFailedAttempts)
			throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.disableUser(" + userName + ", "
					+ actualFailedAttempts + ")...");
		User user = userDao.getUserByName(userName);
		user.setFailedTries(actualFailedAttempts);
		user.setStatus(USMUser.STATUS_DISABLED);
		userDao.editUser(user);

		// Audit --> account locked.

		if (AuditUtil.isGlobalAuditingEnabled()
				&& !AMConfigDB.getInstance().isAuditEventDisabled(
						"passwordLockEvent")) {
			// Uses event type 9, the same value editUser uses for AccountEnabled.
			int eventType = 9;
			String eventName = "AccountLocked";
			String description = "audit.accountLockedDesc-@@-"
					+ user.getName()
					+ "-##-"
					+ actualFailedAttempts;
			String severity = AMConfigDB.getInstance()
					.getAuditEventSeverityLevel("passwordLockEvent");
			Audit.getInstance().logEvent("N/A", severity,
					description, eventName, Integer.valueOf(eventType),
					user.getPartitionId());

		}

	}

	/**
	 * * checks if the user is disabled or not.
	 * 
	 * @param userName
	 * @return java.lang.boolean if true user is disabled, otherwise return
	 *         false.
	 */
	public boolean isUserDisabled(String userName) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.isUserDisabled(" + userName
					+ ")...");
		boolean userDisabled = false;
		User user = userDao.getUserByName(userName);
		int status = user.getStatus();
		if (status == USMUser.STATUS_DISABLED) {
			userDisabled = true;
		} else {
			userDisabled = false;
		}
		if (logger.isDebugEnabled())
			logger.debug("UserManager.isUserDisabled().userDisabled: "
					+ userDisabled);
		return userDisabled;
	}

	/**
	 * Creates a new Authentication object with the updated password.
	 * 
	 * @param currentAuth
	 * @param newPassword
	 * @return new Authentication object
	 */
	protected Authentication createNewAuthentication(Authentication currentAuth,
			String newPassword) {
		if (logger.isTraceEnabled())
			logger
					.trace("Entering UserManager.createNewAuthentication("
							+ currentAuth + ", [****])...");

		// Goes through loadUserByUsername, so a password in the current request is checked again
		// with the new stored hash.
		UserDetails user = loadUserByUsername(currentAuth.getName());

		// The token is built with authorities, which makes it an authenticated token.
		UsernamePasswordAuthenticationToken newAuthentication = new UsernamePasswordAuthenticationToken(
				user, user.getPassword(), user.getAuthorities());
		newAuthentication.setDetails(currentAuth.getDetails());

		if (logger.isDebugEnabled())
			logger
					.debug("UserManager.createNewAuthentication(): newAuthentication: "
							+ newAuthentication);
		return newAuthentication;
	}

	/**
	 * Checks the user name, password and authorities of the given details.
	 * 
	 * @param userDetails
	 *            the details to check
	 */
	private void validateUserDetails(UserDetails userDetails) {
		if (logger.isTraceEnabled())
			logger
					.trace("Entering UserManager.validateUserDetails("
							+ userDetails + ")...");
		Assert.hasText(userDetails.getUsername(),
				"Username may not be empty or null");
		validatePassword(userDetails);
		validateAuthorities(userDetails.getAuthorities());
	}

	private void validateAuthorities(
			Collection<? extends GrantedAuthority> authorities) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.validateAuthorities("
					+ authorities + ")...");
		Assert.notNull(authorities, "Authorities list must not be null");

		for (Iterator iterator = authorities.iterator(); iterator.hasNext();) {
			GrantedAuthority grantedAuthority = (GrantedAuthority) iterator
					.next();
			Assert.notNull(grantedAuthority,
					"Authorities list contains a null entry");
			Assert.hasText(grantedAuthority.getAuthority(),
					"getAuthority() method must return a non-empty string");
		}
	}

	/**
	 * Hook for removing the authorities granted to the user whose name is
	 * 'username'; currently it only logs.
	 * 
	 * @param username
	 *            the name that identifies the user whose authorities are being
	 *            removed
	 */
	private void deleteUserAuthorities(String username) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.deleteUserAuthorities("
					+ username + ")...");
	}

	/**
	 * restoreAccess Creates a new platform admin user or resets the password
	 * of the existing user.
	 * 
	 * @param userLogin
	 *            the user login name
	 * @param password
	 *            the current user password
	 * @return java.lang.boolean(true if a new user was created else return
	 *         false).
	 */
	public boolean restoreAccess(String userLogin, String password)
			throws Exception {

		if (logger.isTraceEnabled())
			logger.trace("Entering restoreAccess(" + userLogin
					+ ", ****)...");
		boolean isNewUser = false;
		Date now = new Date();
		User user = getUserByName(userLogin);
		// if user is not already in DB new user is created.
		if (user == null) {
			// checks passwords against the password rules.
			PWValidater.getInstance().check("restoreAccess", userLogin,
					password);
			// makeUser sets a 30-day expiry, which is replaced just below by the configured
			// validity.
			User newUser = makeUser(userLogin, password);
			// create password expiration date (current date + pwValidity (in
			// days)).
			int pwValidity = AMConfigDB.getInstance()
					.getPwValidityInDays();
			Calendar expirationCalendar = Calendar.getInstance();
			expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
			logger.debug("expirationCalendar: " + expirationCalendar);
			// set the following variables with following default values.
			newUser.setPasswordExpirationDate(expirationCalendar.getTime());
			newUser.setName(userLogin);
			newUser.setFirstName("RestoreAccess");
			newUser.setLastName("User");
			newUser.setStatus(USMUser.STATUS_ACTIVE);
			newUser.setTitle("");
			newUser.setDepartment("");
			newUser.setOrganization("");
			newUser.setCountry("");
			newUser.setEmail("");
			newUser.setCreateDate(now);
			newUser.setUpdateDate(now);
			// -990 is recorded as creator and updater of the restore user.
			newUser.setCreateBy(-990L); // Restore Access SYSTEM USER ID.
			newUser.setUpdateBy(-990L);
			newUser.setPasswordExpirationPolicy(0);
			newUser.setAltLogin("");
			newUser.setFailedTries(0);
			newUser.setAddress1("");
			newUser.setAddress2("");
			newUser.setPhone1("");
			newUser.setPhone2("");
			newUser.setPhone3("");
			// The restore user must change the password at first login.
			newUser.setPasswordReset(User.RESET_PASSWORD);

			long defaultPartitionId = RoleManager.getInstance()
					.getDefaultPartitionId();
			newUser.setPartitionId(defaultPartitionId);
			newUser.setSystemDefined(User.USER_DEFINED);

			// adds the user.
			userDao.addUser(newUser);

			// The user is read back by name to get the id assigned on insert before the role is
			// attached.
			long userId = getUserByName(userLogin).getId();

			// get the system defined platform_admin role and assign it to user.
			Role platformAdminRole = RoleManager
					.getInstance()
					.getSystemDefinedRole(
							"platform_admin",
							RoleManager.getInstance().getDefaultPartitionId());
			roleDao.addUserToRole(userId, platformAdminRole.getId());
			isNewUser = true;
		}
		// If user is in the system then reset the password.
		else {
			User existingUser = getUserByName(userLogin);
			// encrypt the password.
			String encodedPassword = encodePassword(password);
			existingUser.setPassword(encodedPassword);
			existingUser.setUpdateDate(now);
			userDao.editUser(existingUser);
			isNewUser = false;
		}
		if (logger.isDebugEnabled())
			logger.debug("UserManager.restoreAccess(): isNewUser: " + isNewUser);
		return isNewUser;
	}

	/**
	 * getPartitionsForUser, returns the partition list for user.
	 * 
	 * @param userId
	 *            user Id
	 * @return java.util.List partition list.
	 */
	public List<Role> getPartitionsForUser(long userId)
			throws DbAccessException {

		// Role type 100 holds partitions. If no ancestor partition role is found, the user's own
		// partitionId is used. The result may then contain null when that role row is missing.
		if (logger.isTraceEnabled())
			logger.debug("UserManager.getPartitionsForUser(): userId: "
					+ userId);
		// try to get the partitionIds using database query
		List<Role> allAncestorRolesForUserByType = roleDao
				.getAllAncestorRolesForUserByType(userId, Role.ROLETYPE_PARTITION);
		if ((allAncestorRolesForUserByType == null)
				|| (allAncestorRolesForUserByType.size() == 0)) {
			if (logger.isTraceEnabled()) {
				logger
						.debug("UserManager.getPartitionsForUser(): unable to find the user partition list from the database query for userId: "
								+ userId);
			}
			allAncestorRolesForUserByType = new ArrayList<Role>();
			// unable to find the user partition mapping, so we load the user
			// partition from the usm_user table
			// get the user object from the usm_user record using userId.
			User user = getUser(userId);
			if (user != null) {
				long roleId = (user.getPartitionId()).longValue();
				Role partitionRole = roleDao.getRole(roleId);
				if ((partitionRole == null) && logger.isTraceEnabled()) {
					logger
							.debug("UserManager.getPartitionsForUser(): unable to find the record in usm_role for roleId: "
									+ roleId);
				}

				allAncestorRolesForUserByType.add(partitionRole);
				if (logger.isTraceEnabled()) {
					logger
							.debug("UserManager.getPartitionsForUser(): loaded the user partition from the usm_user table for userId: "
									+ userId + " partitionId:" + roleId);
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger
							.debug("UserManager.getPartitionsForUser(): Unable to load the user from the database for userId: "
									+ userId);
				}
			}
		} else {
			if (logger.isTraceEnabled()) {
				logger
						.debug("UserManager.getPartitionsForUser(): found the user partition list from the database query userId: "
								+ userId
								+ " found partitionId:"
								+ allAncestorRolesForUserByType.get(0).getId());
			}
		}

		return allAncestorRolesForUserByType;
	}

	/**
	 * validate the input password of the input user
	 * 
	 * @param user
	 * @param password
	 */
	public boolean validatePassword(User user, String password) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.validatePassword(" + user
					+ ", ****)...");
		boolean passwordValid = validateUserNamePassword(user, password);
		if (logger.isDebugEnabled())
			logger.debug("validatePassword(): passwordValid: " + passwordValid);
		return passwordValid;
	}

	/**
	 * Checks that the given details contain a password.
	 * 
	 * @param user
	 *            the details to check
	 */
	private void validatePassword(UserDetails user) {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.validatePassword(" + user + ")...");
		Assert.hasText(user.getPassword(), "Password may not be empty or null");
	}

	/**
	 * validate user login credential
	 * 
	 * @param user
	 * @param plainTextProvidedPassword
	 * @throws AuthorizationException
	 * @throws DbAccessException
	 */
	public void validateCredentials(User user,
			String plainTextProvidedPassword)
			throws AuthorizationException, DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering validateCredentials(" + user
					+ ", ****)...");
		// user.getName() is called here before the null check below, so a null user fails at this
		// line.
		if (logger.isDebugEnabled())
			logger.debug("user: " + user.getName());
		PWValidater pwValidater = PWValidater.getInstance();
		try {
			if (user != null) {
				/* First of all validate username and password */
				String userName = user.getName();
				boolean passwordValidated = false;
				passwordValidated = validateUserNamePassword(user,
						plainTextProvidedPassword);
				if (logger.isDebugEnabled()) {
					logger.debug("passwordValidated: " + passwordValidated);
				}
				if (passwordValidated) {
					int userStatus = user.getStatus();
					// Status is checked only after the password matches, so a wrong password on a
					// disabled account still reports -1001 through the first branch. The catch
					// then turns it into -1015.
					if (userStatus == USMUser.STATUS_DISABLED) {
						logger.error("User " + user.getName()
								+ " is DISABLED.");

						throw new AuthorizationException(
								CodeTranslator
										.getText(RequestInterface.CODE_USER_DISABLED),
								RequestInterface.CODE_USER_DISABLED, "authenticate");
					}

					// Status 3 reuses the disabled code -1015 rather than a separate one.
					if (userStatus == USMUser.STATUS_DELETED_FROM_LDAP) {
						logger.error("User " + user.getName()
								+ " is STATUS_DELETED_FROM_LDAP.");
						throw new AuthorizationException(
								CodeTranslator
										.getText(RequestInterface.CODE_USER_DISABLED),
								RequestInterface.CODE_USER_DISABLED, "authenticate");

					} else
						pwValidater.checkExpiration("authenticate",
								new java.sql.Date(user
										.getPasswordExpirationDate().getTime()),
								user.getPasswordReset() == null ? 0 : user
										.getPasswordReset().intValue());

					// reset failed attempts after a successful validation
					if (user.getFailedTries().intValue() != 0) {
						user.setFailedTries(0);
						userDao.editUser(user);
					}
					return;
				} else {
					throw new AuthorizationException(
							CodeTranslator
									.getText(RequestInterface.CODE_INVALID_LOGIN),
							RequestInterface.CODE_INVALID_LOGIN, "authenticate");
				}
			} else {
				throw new AuthorizationException(
						CodeTranslator.getText(RequestInterface.CODE_INVALID_LOGIN),
						RequestInterface.CODE_INVALID_LOGIN, "authenticate");
			}

		} catch (AuthorizationException e) {
			// bad credentials!! increment failedtries
			if (e.getErrorCode() == RequestInterface.CODE_INVALID_LOGIN)
				pwValidater.addFailedAttempt(user.getName(), user.getFailedTries());
			int userStatus = user.getStatus();
			if (userStatus == USMUser.STATUS_DISABLED) {
				logger.error("User " + user.getName() + " is DISABLED.");
				throw new AuthorizationException(
						CodeTranslator
								.getText(RequestInterface.CODE_USER_DISABLED),
						RequestInterface.CODE_USER_DISABLED, "authenticate");

			} else
				throw e;
		}
	}

	/**
	 * checks the plain text password against the user's encoded password
	 * 
	 * @param user
	 * @param plainTextProvidedPassword
	 * @return true if the password matches
	 */
	public boolean validateUserNamePassword(User user,
			String plainTextProvidedPassword) {

		// The user may have empty password
		// The WIL user may have null password

		/* First of all validate user name and password */
		boolean userNamePasswordValid = false;
		// A null password never matches; an empty one is passed to the encoder.
		if ((user != null) && (plainTextProvidedPassword != null)) {
			String encodedPassword = user.getPassword();
			userNamePasswordValid = passwordEncoder.matches(
					plainTextProvidedPassword, encodedPassword);
		}
		if (logger.isDebugEnabled())
			logger.debug("validateUserNamePassword(): userNamePasswordValid: "
					+ userNamePasswordValid);
		return userNamePasswordValid;
	}

	public boolean validateUserNameEncodedPassword(User user,
			String encodedProvidedPassword) {

		// The user may have empty password
		// The WIL user may have null password

		/* First of all validate user name and password */
		boolean userNamePasswordValid = false;
		if ((user != null) && (encodedProvidedPassword != null)) {
			String encodedPassword = user.getPassword();
			if ((encodedPassword == null)) {
				if (logger.isDebugEnabled())
					logger.debug("encodedPassword is : null for user "
							+ user.getName());
			}
			// Compares encoded forms directly, which only makes sense for encoders that produce
			// the same output every time.
			userNamePasswordValid = encodedProvidedPassword
					.equals(encodedPassword);
		}
		if (logger.isDebugEnabled())
			logger.debug("validateUserNamePassword(): userNamePasswordValid: "
					+ userNamePasswordValid);
		return userNamePasswordValid;
	}

	/**
	 * Adds the given User instance to the persistent store with default roles
	 * to assign to this user. In the following order Partition Role - if user
	 * doesn't have any partition role assigned then assign the partition role
	 * from logged in user else add user to user defined partition role. Default
	 * - Assign Role "manager_user" to the user if no role is given.
	 * 
	 * @param user
	 *            the User to add.
	 * @throws DbAccessException
	 */
	public void addUserAndCreateDefaultRoles(User user, Role roleToBeAssigned)
			throws DbAccessException {

		Long partitionId = user.getPartitionId();

		// If user doesn't have any partition assigned then assign partition of
		// logged in user.
		if ((partitionId == null) || (partitionId <= 0l)) {
			try {
				partitionId = getPartitionTobeAssignedToUser();
				user.setPartitionId(partitionId);
			} catch (SuiteSecurityException e) {
				// SuiteSecurityException is wrapped as unchecked so the method signature keeps
				// only DbAccessException.
				throw new RuntimeException("Unexpected Exception caught ", e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Adding user " + user.getName() + " to partition "
					+ partitionId);
		}

		// Add user.
		userDao.addUser(user);
		// Update User License count
		updateUserLicenseCount();
		// Now if role is not provided then assign manager user role to this
		// user.
		Role defaultRoleToBeAssigned = roleToBeAssigned;
		if (defaultRoleToBeAssigned == null) {
			defaultRoleToBeAssigned = RoleManager
					.getInstance()
					.getSystemDefinedRole("manager_user",
							partitionId);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Adding user  " + user.getName() + " to role "
					+ defaultRoleToBeAssigned.getName());
		}

		// user.getId() here depends on addUser filling in the generated id.
		roleDao.addUserToRole(user.getId(), defaultRoleToBeAssigned.getId());

	}

	/**
	 * Returns visible users for manage user screen. Users are filtered based on
	 * active partition. Platform admin can see users from all the users.
	 * 
	 * @return List<User>
	 * @throws DbAccessException
	 */
	public List<User> getVisibleUsers(Integer... status)
			throws DbAccessException {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getVisibleUsers(" + status
					+ ")...");

		AffiniumUser affiniumUser = null;

		Authentication auth = SecurityContextHolder.getContext()
				.getAuthentication();
		if (auth != null) {
			affiniumUser = (AffiniumUser) auth.getPrincipal();
		}

		if (affiniumUser != null) {
			Long partitionId = affiniumUser.getUserPartitionId();

			if (affiniumUser.isPlatformAdmin()) {
				partitionId = -1L;
			}

			return userDao.getAllUsersByPartitionAndStatus(partitionId, status);
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Get the valid partition id from user.
	 * @return
	 * @throws SuiteSecurityException
	 * @throws DbAccessException
	 */
	protected long getPartitionTobeAssignedToUser()
			throws SuiteSecurityException, DbAccessException {
		AffiniumUser authenticatedUser = BaseSecurityManager
				.getInstance().getAuthenticatedAffiniumUser();
		long partitionId;

		if ((authenticatedUser != null)
				&& (BaseSecurityManager.getInstance()
						.isPlatformAdmin(authenticatedUser) == false)) {
			partitionId = authenticatedUser.getUserPartitionId();
		} else {
			partitionId = RoleManager.getInstance().getDefaultPartitionId();
		}
		return partitionId;
	}

	public List<User> getAllUsersByPartitionName(String partitionName)
			throws Exception {
		Long partitionId=null;
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getAllUsersByPartition("
					+ partitionName + ")...");
		List<Role> allRolesForType = RoleManager.getInstance().getAllRolesForType(Role.ROLETYPE_PARTITION);
		
		// The first type-100 role whose name matches exactly gives the partition. No match throws
		// a plain Exception.
		for(Role role:allRolesForType){
			if(role.getName().equals(partitionName)){
				partitionId=role.getPartitionId();
				break;
			}
		}
		if(partitionId!=null){
			return userDao.getAllUsersByPartitionAndStatus(partitionId);}
		else{
			throw new Exception("Partition : "+partitionName+" not present");
		}
	}
	
	/**
	 * Reports the DAO's active user count to the license manager. Failures are logged and
	 * swallowed so that user changes are never rolled back because of licensing.
	 */
	public void updateUserLicenseCount() {

		try {
			long activeUserCount = userDao.getActiveUserCount();
			LicenseManager.getInstance().incrementLicenseCount(
					ProductDetails.PRODUCTS.PLATFORM, activeUserCount);
		} catch (CountException ce) {

			logger
					.error("License count error occured while updating license count user");
			ce.printStackTrace();
		} catch (DbAccessException e) {
			logger
					.error("Database error occured while updating license count user");
			e.printStackTrace();
		}

	}

}
