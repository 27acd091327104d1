package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.UserDao;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.galrotor.management.security.datamodel.impl.UserImpl;
import com.pridaria.auth.ldap.UserToGroupMap;
import com.pridaria.auth.server.PWValidater;
import com.galrotor.manager.web.auth.util.MailAddress;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ParseException;

import org.apache.log4j.Logger;

/**
 * Implements the "manager" layer for user operations. This class provides
 * singleton access; use the <tt>getManager</tt> method to obtain an instance.
 * 
 */
public class UserManager {

    private static Logger logger=Logger.getLogger(UserManager.class.getName());
	// singleton retrieval via getManager() method
	private final static UserManager theManager = new UserManager();

    /**
     * This is the cache lifetime in seconds and is multiplied by 1000 before sleeping.
     */
    private final static int USER_LOGIN_CACHE_TTL_SECONDS=180; // cache TTL for userID->userLogin and vice versa
    private final static String THREAD_NAME="Manager." + UserLoginCacheInvalidator.class.getName();

    /**
     * The group name is matched exactly when looking up the group and is reused when the group is
     * created.
     */
    protected static final String RESTORE_ACCESS_GROUP = "Restore Access";
    private static final String AM_ADMIN_ROLE = "admin";
    private static final String AM_NAME = "Manager";
    
    /**
	 * Returns the only instance of the <tt>UserManager</tt>.
	 * 
	 */
	public static UserManager getManager() {
        logger.trace("Entering getManager()...");
		return theManager;
	}

	/**
	 * This is fetched once, when the singleton is created during class initialization, so every
	 * call shares this DAO.
	 */
	private final UserDao userDao = DaoFactory.getUserDao();
	
	// userLogin, userId cache, for use by getXXX methods
	
	private Map userIDToUserLoginMap=null; // map of (userID, userLogin) pairs
	private Map userLoginToUserIDMap=null; // map of (userLogin, userID) pairs
	
    protected UserManager() {
    	// nothing to do
    }
    
    /**
	 * Creates a new User object with the specified loginName and password.
	 * 
	 */
	public User makeUser(	String loginName,
                          	String password) {

        logger.trace("Entering makeUser(" + loginName + ", ****)...");

		UserImpl theUser=new UserImpl();
		String passHashB64=null;

		// A blank login is rejected. A null password becomes the empty string, and the empty
		// string must still pass the password validator.
		if (loginName==null || loginName.trim().length()==0) {
			throw new IllegalArgumentException("loginName parameter must be specified.");
		}
		if (password==null)  {
			password="";
		}
		// Both validator and hashing failures are rethrown as IllegalArgumentException carrying
		// only the message; the original exception type and stack trace are dropped.
		try {
			PWValidater.check("makeUser", loginName, password);
			passHashB64 = MessageDigest.hash(password);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		Date now=new Date();
						
		theUser.setUserLogin(loginName);
		theUser.setFirstName("");
		theUser.setLastName("");
		// The returned user is only built in memory; it is not stored until it is passed to
		// addUser.
		theUser.setStatus(Integer.valueOf("1"));
		theUser.setTitle("");
		theUser.setDepartment("");
		theUser.setOrganization("");
		theUser.setCountry("");
		theUser.setEmail("");
		theUser.setCreateBy(new Long(0));
		theUser.setCreateDate(now);
		theUser.setUpdateBy(new Long(0));
		theUser.setUpdateDate(now);
		theUser.setPasswordExpirationDate(now);
		theUser.setPasswordExpirationPolicy(new Integer(0));
		theUser.setAltLogin("");
		theUser.setPassword(passHashB64);
		theUser.setFailedTries(new Integer(0));
		theUser.setAddress1("");
		theUser.setAddress2("");
		theUser.setPhone1("");
		theUser.setPhone2("");
		theUser.setPhone3("");
		theUser.setPasswordReset(new Integer(0));
		theUser.setSystemDefined(new Integer(User.USER_DEFINED));	
		
		return theUser;
	}
	
    /**
	 * Returns the specified user.
	 * 
	 */
	public User getUser(long userID) throws DbAccessException {

        logger.trace("Entering getUser(" + userID + ")...");
        try {
            return userDao.getUser(userID);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            // The DAO exception is logged, then replaced by a generic one without a cause, so
            // callers see only the generic error code.
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
	}

	/**
	 * Returns a list of all users.
	 * 
	 */
	public List getAllUsers() throws DbAccessException {

        logger.trace("Entering getAllUsers()...");

        // declare locals for results to return.

		List result=null;
		
		try {
			result = userDao.getAllUsers();
		} catch (DbAccessException dae) {
			logger.error("error accessing data:", dae);
			// Unlike the other methods, this one keeps the original exception as the cause.
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR,dae);
		}
		return result;
	}

	/**
	 * Returns a <tt>List</tt> of all users contained in the specified group.
	 * 
	 */
	public List getUsersForGroup(long groupID) throws DbAccessException {
		
        logger.trace("Entering getUsersForGroup(" + groupID + ")...");

        try {
            return userDao.getUsersForGroup(groupID);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
	}

	/**
	 * Returns a <tt>List</tt> of all users contained in the specified role.
	 * 
	 */
	public List getUsersForRole(long roleID) throws DbAccessException {
		
        logger.trace("Entering getUsersForRole(" + roleID + ")...");

        try {
			return userDao.getUsersForRole(roleID);
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * Adds the specified <tt>User</tt> to the data store.
	 * 
	 */
	public void addUser(User newUser)
			throws DbAccessException, DatamodelException {

        logger.trace("Entering addUser(" + newUser + ")...");

		// Check to see if a user with the same name doesn't already exist

		try {
			// The duplicate check loads every user and compares trimmed logins without regard to
			// case. Its cost grows with the user count, and it is not atomic with the insert
			// below.
			List existingUsers = userDao.getAllUsers();
			// getName() is used for the new user while existing users are compared by
			// getUserLogin().
			String newLogin = newUser.getName().trim();
            for (Iterator userIt = existingUsers.iterator(); userIt.hasNext();) {
                String currentLogin = ((User) userIt.next()).getUserLogin().trim();
                if (currentLogin.equalsIgnoreCase(newLogin)) {
                    throw new DatamodelException(
                            AMSExceptionEnum.MODEL_DUPNAME,
                            new Serializable[] { newLogin });
                }
            }
			
			// check that email address is well-formed
			
			String email=newUser.getEmail();
			
			// A null or empty email skips validation. Any other value must parse as a mail address
			// or the add is rejected before anything is written.
			if (email!=null && !email.equals("")) {
				
				try {
					
					// MailAddress is a lightweight mail address utility; if it
					// throws an exception, the email address isn't valid...
					
					new MailAddress(email);
				} catch (ParseException pe) {
                    logger.debug("invalid email address: "
                            + pe.getMessage());
					
					throw new DatamodelException(AMSExceptionEnum.MODEL_INVALIDEMAIL, new Serializable[] { email } );
				}
			}
			
			userDao.addUser(newUser);

			// The cache is purged only after the DAO write succeeds. A failed write leaves the
			// cached logins as they were.
			purgeUserLoginCache();
			
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * Updates the specified user in the data store.
	 * 
	 */
	public void editUser(User user) 
            throws DbAccessException, DatamodelException {
		
        logger.trace("Entering editUser(" + user + ")...");

		
		try {			
			
			// check that email address is well-formed
			
			String email=user.getEmail();
			
			if (email!=null && !email.equals("")) {
				
				try {
					
					// MailAddress is a lightweight mail address utility; if it
					// throws an exception, the email address isn't valid...
					
					new MailAddress(email);
				} catch (ParseException pe) {
                    logger.debug("invalid email address: "
                            + pe.getMessage());

					throw new DatamodelException(
							AMSExceptionEnum.MODEL_INVALIDEMAIL,
							new Serializable[] { email });
				}
			}
			
			userDao.editUser(user);
			
			purgeUserLoginCache();
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
	 * Deletes the specified user from the data store.
	 * 
	 */
	public void deleteUser(long userID) throws DbAccessException {
		
        logger.trace("Entering deleteUser(" + userID + ")...");

		try {
			userDao.deleteUser(userID);
			
			purgeUserLoginCache();
						
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * Deletes the specified user from the data store.
	 * 
	 */
	public void deleteUser(String userLogin) 
            throws DbAccessException, DatamodelException {
		
        logger.trace("Entering deleteUser(" + userLogin + ")...");

		try {
			// The login is resolved through the case-insensitive cache, so an unknown login raises
			// a DatamodelException before anything is deleted.
			long userId=getUserID(userLogin);
			
			deleteUser(userId);			
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
	 * Returns the numeric userID for the user with the specified userLogin.
	 * 
	 */
	public long getUserID(String userLogin) 
            throws DbAccessException, DatamodelException {
		
        logger.trace("Entering getUserID(" + userLogin + ")...");

		try {
			// Lookup keys are lowercased, so "Admin" and "admin" resolve to the same ID; the
			// reverse map is built with lowercased logins to match.
			Long userID=(Long) getUserLoginToUserIDMap().get(userLogin.toLowerCase());
			
			if (userID==null) {
				throw new DatamodelException(AMSExceptionEnum.MODEL_NAMENOTFOUND, new Serializable[] { userLogin } );
			}
			return userID.longValue();
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
	 * Returns the userLogin for the user with the specified userID.
	 * 
	 */
	public String getUserLogin(long userID) 
            throws DbAccessException, DatamodelException {
		
        logger.trace("Entering getUserLogin(" + userID + ")...");

		try {
			String userLogin=(String) getUserIDToUserLoginMap().get(new Long(userID));
			
			if (userLogin==null) {
				throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND, new Serializable[] { new Long(userID) });
			}
			return userLogin;
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
	 * Resets the user name to user ID / user ID to user name cache.
	 */
	public void purgeUserLoginCache() {
		
        logger.trace("Entering purgeUserLoginCache()...");
		// Both maps are cleared under the same lock the getters use, so a reader never sees one
		// map rebuilt from a stale copy of the other.
		synchronized (this) {
			userIDToUserLoginMap=null;
			userLoginToUserIDMap=null;
		}
	}
	
    /**
	 * Returns the userID->userLogin cache for this manager instance; creates a new one if
	 * it has already been cleared or has not been populated.
	 * 
	 * @return userID->userLogin cache
	 */
	private Map getUserIDToUserLoginMap() throws DbAccessException {
		
        logger.trace("Entering getUserIDToUserLoginMap()...");
		try {
			synchronized (this) {
				if (userIDToUserLoginMap==null) {
					// Each time the cache is rebuilt, a new invalidator thread is started. It
					// keeps purging every TTL period for as long as the ID map is non-null, so the
					// cache lives at most about one TTL after it is loaded.
					userIDToUserLoginMap=userDao.getUserLoginMap();
					
					// launch the invalidator to purge the cache every X seconds
					
					new UserLoginCacheInvalidator(USER_LOGIN_CACHE_TTL_SECONDS).start();
				}
				return userIDToUserLoginMap;
			}
		}
		catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

    /**
	 * Returns the userLogin->userID cache for this manager instance; creates a new one if
	 * it has already been cleared or has not been populated.
	 * 
	 * @return userLogin->userID cache
	 */
	private Map getUserLoginToUserIDMap() throws DbAccessException {
		
        logger.trace("Entering getUserLoginToUserIDMap()...");
            // synchronize on this instance (so as not to block other instances!)
        try {
			synchronized (this) {
				if (userLoginToUserIDMap==null) {
					userLoginToUserIDMap=new HashMap();

					// This call is made while holding the same monitor; Java monitors are
					// reentrant, so the nested synchronized block does not deadlock.
					Map userIDToUserLoginMap=getUserIDToUserLoginMap();
					
					for (Iterator iter=userIDToUserLoginMap.entrySet().iterator(); iter.hasNext(); ) {
						Map.Entry mapEntry=(Map.Entry) iter.next();
					
						// Logins differing only in case collapse to one key here, and the last one
						// iterated wins, so that login maps to one of the IDs.
						String mapKey=mapEntry.getValue().toString().toLowerCase();
						userLoginToUserIDMap.put(mapKey,mapEntry.getKey());
					}
				}
				return userLoginToUserIDMap;
			}
		}
		catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
    /**
	 * Finds all the users who are members of the single-function
	 * role granting the specified function in the specified appName.
	 * @param permissionString
	 * @param appName
	 */
	public List getUsersForSingleFunctionRole(
			String permissionString,
			String appName )
			throws DbAccessException {
	
		logger.trace("Entering getUsersForSingleFunctionRole(" + permissionString + ", " + appName + ")...");
        try {
			return userDao.listUsersForSingleFunctionRole(permissionString, appName);
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
    public List listUpdatedUsers(
            String function,
            String appName,
            Date sinceWhen,
            String lastSeen)
                    throws DbAccessException {

        logger.trace("Entering listUpdatedUsers(" + function + ", " + appName + ", "  + sinceWhen + ", " + lastSeen + ")...");
        try {
			return userDao.listUpdatedUsers(function, appName, sinceWhen, lastSeen);
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
    }
		   
	/**
	 * Class to invalidate the cache 
	 */
	public class UserLoginCacheInvalidator extends Thread {

		private int ttlSeconds;
		
		public UserLoginCacheInvalidator(int ttlSeconds) {
			
			// naming the thread makes it easier to identify it via, say, a debugger
			
			super(THREAD_NAME);
			this.ttlSeconds=ttlSeconds;
			setDaemon(true); // the daemon thread doesn't keep the JVM running
		}
		
		public void run() {
			
			// This reads the outer field without holding the lock. The loop ends once some purge
			// leaves the map null at the moment of the check. A thread that sees it rebuilt keeps
			// running alongside the new one.
			while (userIDToUserLoginMap!=null) { // while the cache exists...
				try {			
					// With 180 seconds this is 180000 ms. The int product would overflow only for
					// a TTL above about 24 days.
					Thread.sleep(ttlSeconds*1000); // wait for the time interval...
				} catch (InterruptedException ie) {
					// ignore it!
				}
				logger.info("PURGING UserLogin cache...");
				purgeUserLoginCache(); // purge caches...			
			}
		}
	}

    /**
	 * Restore Access function. This function provides a way to
	 * create an Admin user in the AMS when one is needed for 
	 * administering the rules.  
	 * Algorithm:
	 *  Check if the specified userLogin exists.
	 *    if yes, update the the user's password.
	 *    if no, create the user.
	 *  Create a group for holding these users, if needed.
	 *    Put the user into the group.
	 *  Attach the group to the role AM_ADMIN_ROLE if needed.
	 *  
	 * @param userLogin
	 * @param password
	 * @return true if new user was created; false otherwise
	 */
	public boolean restoreAccess(String userLogin, String password)
		throws Exception {

		logger.trace("Entering restoreAccess(" + userLogin + ", ****)...");
		boolean isNewUser = true; 
		Date now = new Date();
		// Returns true only when a new user was created. An existing login gets a password reset
		// and returns false, but still goes through the group and role steps.
		User restoreUser = null;
        String safePassword = null;
		
		// password of null is acceptable
		if (userLogin==null || userLogin.trim().equals("")) {
			return false;
		}
		if (password == null) {
			safePassword = "";
		} else {
			safePassword = password;
		}

		GroupManager groupMgr = GroupManager.getManager();
		
		// Look through all users for the login; every match gets the new password
		String newLogin = userLogin.trim();
		List existingUsers = userDao.getAllUsers();
		// The loop does not stop at the first match. Every user whose login matches without regard
		// to case gets the new password, and restoreUser ends up as the last match.
		for (Iterator userIt = existingUsers.iterator(); userIt.hasNext();) {
			User currentUser = (User) userIt.next();
			String currentLogin = currentUser.getUserLogin();
			if (currentLogin.equalsIgnoreCase(newLogin)) {
				logger.trace("existing user found, updating existing user");
				long userid = currentUser.getID();
				// The password is validated before hashing. A rejected password throws out of
				// restoreAccess before any user or group is changed.
				PWValidater.check("restoreAccess", userLogin, safePassword);
				userDao.updatePassword(userid, MessageDigest.hash(safePassword), Long.parseLong(UserToGroupMap.LDAP_USER_ID));
				isNewUser = false;
				restoreUser = currentUser;
			}
		}
		// New restore users get a password expiration date in the past, unlike makeUser, which
		// sets it to now.
		if (isNewUser) {
			restoreUser = new UserImpl();
			Date dies = new Date(now.getTime() - 157766400000L); // 5 years ago
			restoreUser.setUserLogin(userLogin);
			restoreUser.setFirstName("RestoreAccess");
			restoreUser.setLastName("User");
			restoreUser.setStatus(Integer.valueOf("1"));
			restoreUser.setTitle("");
			restoreUser.setDepartment("");
			restoreUser.setOrganization("");
			restoreUser.setCountry("");
			restoreUser.setEmail("");
			restoreUser.setCreateDate(now);
			restoreUser.setUpdateDate(now);
			restoreUser.setCreateBy(new Long(UserToGroupMap.LDAP_USER_ID));
			restoreUser.setUpdateBy(new Long(UserToGroupMap.LDAP_USER_ID));
			restoreUser.setPasswordExpirationDate(dies);
			restoreUser.setPasswordExpirationPolicy(new Integer(0));
			restoreUser.setAltLogin("");
			PWValidater.check("restoreAccess", userLogin, safePassword);
			restoreUser.setPassword(MessageDigest.hash(safePassword));
			restoreUser.setFailedTries(new Integer(0));
			restoreUser.setAddress1("");
			restoreUser.setAddress2("");
			restoreUser.setPhone1("");
			restoreUser.setPhone2("");
			restoreUser.setPhone3("");
			restoreUser.setPasswordReset(new Integer(0));
			restoreUser.setSystemDefined(new Integer(User.USER_DEFINED));

			// addUser repeats the duplicate-login check and wraps DAO failures in a generic
			// DbAccessException.
			addUser(restoreUser);
		}
			
		Group curAccessGrp = null;
		
		// Get the group, creating it if it doesn't exist
		try {
			long grpId = groupMgr.getGroupId(RESTORE_ACCESS_GROUP);
			curAccessGrp = groupMgr.getGroup(grpId);
		} catch (Exception e) {
			// group not found: create it
			curAccessGrp = new GroupImpl();
			curAccessGrp.setName(RESTORE_ACCESS_GROUP);
			curAccessGrp.setDescription("");
			curAccessGrp.setCreateBy(new Long(UserToGroupMap.LDAP_USER_ID));
			curAccessGrp.setUpdateBy(new Long(UserToGroupMap.LDAP_USER_ID));
			curAccessGrp.setCreateDate(now);
			curAccessGrp.setUpdateDate(now);
			curAccessGrp.setParentGroupId(0L);
			groupMgr.addGroup(curAccessGrp);
		}
		long gId = curAccessGrp.getGroupID();

		// Add the user to the RESTORE_ACCESS_GROUP group
		long uid = (restoreUser!=null)? restoreUser.getID() : 0;
		groupMgr.addUserToGroup(gId, uid, Long.parseLong(UserToGroupMap.LDAP_USER_ID));

		// Make sure the group has attached to the
		// Role AM_ADMIN_ROLE for the AM manager.
		long amAdminId = DaoFactory.getRoleDao().getSingleValueRoleId( AM_ADMIN_ROLE, AM_NAME);
		List currentRoles = DaoFactory.getRoleDao().getRolesForGroup(gId, false);
		boolean roleExists = false;
		for (Iterator roleIt = currentRoles.iterator(); roleIt.hasNext();) {
			Role currentRole = (Role) roleIt.next();
			if(currentRole.getID()==amAdminId)
				roleExists = true;
		}
		// The group is attached to the admin role only if it is not already attached, so repeated
		// restores do not add duplicate links.
		if(!roleExists)
			DaoFactory.getRoleDao().addGroupToRole(amAdminId, gId);
		
		return isNewUser;
	}
}
