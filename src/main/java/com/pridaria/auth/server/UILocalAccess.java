/*
 * Turns each user, group, partition, application, function, role, object and database-access
 * operation into a named request and converts the reply back into data objects, status codes or
 * booleans. Every operation method follows one path: it puts any arguments into a HashMap (or
 * passes null) and builds the request with MessageUtil.generateRequest, adding the inherited _id,
 * caller user, caller partition and locale. It hands the string to handler.process and reads the
 * status code from the reply with the inherited _docBuilder. Status 0 means success, and list
 * methods then map each result row through a data class. Methods share only inherited state and
 * need no call order beyond construction.
 */
package com.pridaria.auth.server;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.web.auth.client.MessageUtil;
import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMGroupAndUsers;
import com.pridaria.auth.data.USMObject;
import com.pridaria.auth.data.USMObjectType;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.data.USMUserAndGroups;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class provides methods for local-access mode
 * The commands follow a request/reply paradigm and the request is processed by the
 * ASMProtocol block which routes the request to the appropriate back-end block.
 *
 */
public class UILocalAccess extends ASMLocalAccess implements IUIAccess {
	/**
	 * Logger for this class; only listUsersNotInGroup writes to it, with a trace on entry and the
	 * result row count at info level.
	 */
	private static final Logger logger = Logger.getLogger(UILocalAccess.class);
	
	/**
	 * protocol version between this interface and the server
	 */
	static public final int PROTOCOL_VERSION = 2;

	/**
	 * Builds an instance by handing the home URL and id straight to the superclass; nothing else
	 * is set up here, so any failure there propagates as the declared Exception.
	 */
	public UILocalAccess(String UAHomeUrl, String id)
					throws Exception {
		super(UAHomeUrl, id);
	}

	/**
	 * Variant that also forwards a client user name and a partition name to the superclass
	 * constructor, in that order after the URL and id.
	 */
	public UILocalAccess(String UAHomeUrl, String id, String clientUserName, String partName)
					throws Exception {
		super(UAHomeUrl, id, clientUserName, partName);
	}
	
	/*
	 * ============================
	 * === User related functions ===
	 * ============================
	 */

	/**
	 * Get all application objects that registered
	 */
	public USMApplication[] listApplications()
					throws Exception {
        // Sends ListAllApps with a null parameter map because listing needs no arguments; the
        // remaining arguments are the inherited identity and locale fields that every request in
        // this class carries, with the sixth argument always false.
        String result = handler
                        .process(MessageUtil.generateRequest("ListAllApps",
                                                             null, _id,
                                                             _callerUserName, _callerPartitionName, false, _localeStr));
        // The reply string is parsed with the inherited _docBuilder to get a numeric status; 0 is
        // the only value treated as success, and every other value takes the exception branch
        // below.
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        // The result set comes back as a Vector whose elements are HashMaps, one per row,
	        // keyed by column names in the form the data classes' createInstance methods read.
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			// A missing or empty result set yields null, not a zero-length array, so callers must
			// null-check before iterating; for example, a reply with status 0 and no rows returns
			// null.
			if (rows == null || rows.size() == 0)
				return null;
			// The array is sized to the row count and filled by index, so element x is built from
			// row x and the reply's order is kept; each row is cast straight to HashMap, so a row
			// of another type would throw ClassCastException.
			USMApplication[] retVal = new USMApplication[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMApplication.createInstance(map);
			}
			return retVal;
        } else {
            // A non-zero status becomes an AuthorizationException carrying the server's message,
            // the numeric code and an action label, so callers can report which request failed.
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllApps");
        }
	}

	/**
	 * Get all partitions
	 */
	public USMPartition[] listPartitions()
					throws Exception {
        // Same request-and-map flow as listApplications, with ListAllPartitions as the action and
        // each row turned into a USMPartition.
        String result = handler
                        .process(MessageUtil.generateRequest("ListAllPartitions",
                                                             null, _id,
                                                             _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
			USMPartition[] retVal = new USMPartition[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMPartition.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllApps");
        }
	}

	/**
	 * Gets all the users registered with the product
	 */
	public USMUser[] listAllUsers()
					throws Exception {
        // Sends ListAllUsers with no parameters; listAllUsersInArray reuses the same action and
        // differs only in how the rows are returned.
        String result = handler.process(MessageUtil.generateRequest("ListAllUsers", null, _id,
                                                                    _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
			// One USMUser per returned row, in reply order; null has already been returned above
			// if the server sent no rows.
			USMUser[] retVal = new USMUser[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMUser.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllUsers");
        }
	}


	/**
	 * Gets all the users registered with the product in order by the requested field.
	 */
	public USMUser[] listAllUsersOrderBy(String columnName) throws Exception { 

		// Only the column name goes to the server, under column_order_by; the method itself picks
		// which of two actions carries it.
		HashMap lParam = new HashMap();
		String action = "";
		// Eight column names select ListAllUsersOrderBy; any other value, including null (equals
		// on a literal returns false for null), selects ListAllUsersOrderByUpper. For example,
		// "user_status" gives the first action and "user_login" the second. The match is exact and
		// case-sensitive, so "USER_ID" also takes the second action.
		if ("create_by".equals(columnName) || "create_date".equals(columnName) || "update_by".equals(columnName) ||
			"update_date".equals(columnName) || "pw_expiration".equals(columnName) || "pw_failed_tries".equals(columnName) ||
			"user_status".equals(columnName) || "user_id".equals(columnName))
			action = "ListAllUsersOrderBy";
		else
			action = "ListAllUsersOrderByUpper";
		lParam.put("column_order_by", columnName);
		
		// The chosen action is also the label passed to the exception below, so a failure reports
		// which of the two orderings was requested.
		String result = handler.process(MessageUtil.generateRequest(action, lParam,	_id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
			USMUser[] retVal = new USMUser[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMUser.createInstance(map);
			}

			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(
					_docBuilder, result), code, action);
		}

	}
		
	/*
	 * Gets all the users registered with the product into an array
	 */
	public String[][] listAllUsersInArray()
					throws Exception {
        // Issues the same ListAllUsers request as listAllUsers but returns each user as a row of
        // strings instead of an object.
        String result = handler
                        .process(MessageUtil.generateRequest("ListAllUsers",
                                                             null,
                                                             _id,
                                                             _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
			// Each row slot is later replaced by the array that USMUser.createArray returns, so
			// the row length callers see is whatever createArray produces.
			String[][] retVal = new String[rows.size()][27];
			USMUser usmUser = null;
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				// Rows are first turned into a USMUser and only then flattened, so createArray
				// alone defines the string layout.
				usmUser = USMUser.createInstance(map);
				retVal[x] = USMUser.createArray(usmUser);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllUsers");
        }
	}

	/*
	 * Gets the users matching the login of the given user
	 */
	public USMUser[] listOneUser(USMUser user)
					throws Exception {
		// Only the login of the given user is sent, under user_login; a null user throws
		// NullPointerException here before any request is made.
		HashMap parameters = new HashMap();
		parameters.put("user_login", user.getUserLogin());
		
		String result = handler.process(MessageUtil.generateRequest("ListOneUser",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;

			// The result is an array even though one login is queried, so callers get every row
			// the server returns for that login.
			USMUser[] retVal = new USMUser[rows.size()];
			HashMap map;
			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMUser.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllUsers");
        }

	}
	
	/** @param state	Added one parameter, as UI will need the users with status 1(active)
	 * 					and no particular group table.
	 */
	public USMUser[] listAllUsersByStatus(String state) throws Exception{
		// The state string is sent as user_status whichever of the two actions is chosen.
		HashMap parameters = new HashMap();
		parameters.put("user_status", state);
		String result = null;
		// Only the exact string "1" selects ListUsersActive; every other value, including null,
		// "0" or " 1" with a leading space, selects ListUsersDisabled.
		if(String.valueOf(1).equals(state))
			result = handler.process(MessageUtil.generateRequest("ListUsersActive", parameters, 
											_id,_callerUserName, _callerPartitionName, false, _localeStr));
		else
			result = handler.process(MessageUtil.generateRequest("ListUsersDisabled", parameters, 
											_id,_callerUserName, _callerPartitionName, false, _localeStr));
		
		
		// Both branches share one status check and one row mapping, so active and disabled
		// listings come back in the same USMUser array shape.
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;

			USMUser[] retVal = new USMUser[rows.size()];
			HashMap map;
			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMUser.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllUsers");
        }

	}
	
	/** @param grpName	The name of the group to look up.
	 */
	public USMGroup getGroup(String grpName) throws Exception {
			
			// Looks the group up by name through GetGroup, sending the name as group_name.
			HashMap parameters = new HashMap();
			parameters.put("group_name", grpName);
			
			String result = handler.process(MessageUtil.generateRequest("GetGroup",
	                                                            parameters,
	                                                            _id,
	                                                            _callerUserName, _callerPartitionName, false, _localeStr));
			// The status is read before any rows, so a failing reply never reaches the result-set
			// parsing.
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			USMGroup grp = null;
			
			if (code == 0) {
				Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
				// An empty result means no matching group and returns null; when rows exist, only
				// the first is converted and any others are ignored.
				if (rows == null || rows.size() == 0)
					return null;
				// must have only one for this...
				grp = USMGroup.createInstance((HashMap)rows.elementAt(0));
			} else {
				throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
		                code, "GetGroup");
			}
			// grp is assigned only in the success branch and failure throws, so a returned null
			// always comes from a successful reply with no rows.
			return grp;
    	
	}
		/** @param grpName	The group name who's users not to be returned as part of result.
		 */
	public USMUser[] listUsersNotInGroup(String grpName) throws Exception{
		logger.trace("Entering UILocalAccess.listUsersNotInGroup()...");
		String result = null;
		
		// A null, empty or whitespace-only name (trim leaves length 0, e.g. "  ") falls back to
		// ListUsers with no parameters instead of filtering by group; only a real name sends
		// ListActiveDisabledUsersNotOfGroup with group_name.
		if(grpName != null && grpName.trim().length() > 0) {
					
			
			HashMap parameters = new HashMap();
			parameters.put("group_name", grpName);
			result = handler.process(MessageUtil.generateRequest("ListActiveDisabledUsersNotOfGroup",
	                                                            parameters,
	                                                            _id,
	                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		} else {
			result = handler.process(MessageUtil.generateRequest("ListUsers", null,	_id,
																 _callerUserName, _callerPartitionName, false, _localeStr));
		}
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;

			USMUser[] retVal = new USMUser[rows.size()];
			HashMap map;
			// Logs the row count at info level before mapping, after the empty case has already
			// returned.
			logger.info("rows.size(): "+rows.size());
			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMUser.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListUsers");
        }
	}

	/**
	 * API to get list of user and groups to which user belong in one go.
	 * @see com.galrotor.management.common.IUIAccess#listUsersAndGroups()
	 */

	/**
	 * For every user this returns the USMUserAndGroups object with this users data.
	 * 
	 * @return java.util.HashMap object which holds a set of UserId(key) and
	 *                           USMUserAndGroups(value) object.
	 * @throws Exception
	 */
	public HashMap listUsersAndGroups() throws Exception {
		
		// Stays null unless the reply succeeds with rows, so callers receive null for an empty
		// result, never an empty map.
		HashMap usersAndGroups = null;
		
		// ListUsersAndGroups returns rows that each carry a user_id; several rows can share the
		// same user_id, and the loop below folds them into one entry per user.
		String result = handler.process(MessageUtil.generateRequest("ListUsersAndGroups",
										null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		
		if(code == 0) {
			
			// Rows are read only after status 0; a missing or empty set returns null before the
			// map is even created.
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			
			if(rows == null || rows.size() == 0)
				return null;
			
			usersAndGroups = new HashMap();
			for(int x = 0; x < rows.size(); x++) {
				
				HashMap infoResult = (HashMap) rows.elementAt(x);
				// user_id is cast to String and used as the map key; a row without it is grouped
				// under the null key, which HashMap allows.
				String user_id = (String) infoResult.get("user_id");
				USMUserAndGroups info = (USMUserAndGroups) usersAndGroups.get(user_id);
				
				// The first row seen for a user id creates the entry and is applied with setData;
				// every later row with the same id is applied with setGroups instead. For rows u1,
				// u1, u2, the map ends with two entries: u1 built by setData on row one and then
				// setGroups on row two, and u2 by setData alone.
				if(info == null) {
					
					/* New user */
					info = new USMUserAndGroups();
					info.setData(infoResult);
					
				} else {
					
					/* Groups to which the user belong */
					info.setGroups(infoResult);
				}
				
				// Putting the entry back on every row stores the new object on first sight; for an
				// existing user it rewrites the same object under the same key.
				usersAndGroups.put(user_id, info);
				
			}
		} else {
			
			 throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListUsers");
		}
		
		return usersAndGroups;
	}

	/*
	 * API to get list of group and list of users belong to this group in one go.
	 */
	/**
	 * Method to get group and Users for which a Group mapped.
	 * 
	 * @see com.galrotor.management.common.IUIAccess#listGroupsAndUsers()
	 */
	public HashMap listGroupsAndUsers() throws Exception {
		
		// Same null-unless-rows rule as listUsersAndGroups.
		HashMap groupsAndUsers = null;
		
		// Reuses the ListUsersAndGroups action but folds the rows by group_id instead of user_id,
		// so one reply shape serves both views.
		String result = handler.process(MessageUtil.generateRequest("ListUsersAndGroups", null,
																	_id, _callerUserName, _callerPartitionName, false, _localeStr));
				
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if(code == 0) {
			
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if(rows == null || rows.size() == 0)
					return null;
			
			groupsAndUsers = new HashMap();
			for(int x = 0; x < rows.size(); x++) {
				
				HashMap infoResult = (HashMap) rows.elementAt(x);
				String group_id = (String) infoResult.get("group_id");
				USMGroupAndUsers info = (USMGroupAndUsers) groupsAndUsers.get(group_id);
				// The first row for a group id goes through setGroupData and later rows with the
				// same id go through setUsersData; e.g. rows g1, g2, g1 give two entries, with
				// g1's second row added by setUsersData.
				if(info == null) {
					
					/* New group */
					info = new USMGroupAndUsers();
					info.setGroupData(infoResult);
				} else {
					
					/* Users for which group mapped */
					info.setUsersData(infoResult);
				}
				groupsAndUsers.put(group_id, info);
			}	
		} else {
			
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, 
					 				 result), code, "ListUsers");
		}
		return groupsAndUsers;
	}
	
	public void addUser(USMUser user)
					throws Exception {
		// The user's fields are flattened into a parameter map by USMUser.createMapping and sent
		// as AddUser; the method returns nothing on status 0 and throws AuthorizationException on
		// any other code.
		HashMap parameters = USMUser.createMapping(user);
		String result = handler.process(MessageUtil.generateRequest("AddUser", parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(
            				_docBuilder, result), code, "AddUser");
	}


	public USMDBAccess[] listDbAccess()
					throws Exception {
        // Same request-and-map flow as listApplications, sending ListDBAccess and building one
        // USMDBAccess per row.
        String result = handler.process(MessageUtil.generateRequest("ListDBAccess",
                                                                    null,
                                                                    _id,
                                                                    _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
			USMDBAccess[] retVal = new USMDBAccess[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMDBAccess.createInstance(map);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListDBAccess");
        }
	}

	public int addDBAccess(String userLogin, String dataSource, String dbLogin, String dbPassword)
					throws Exception {
		// Four values go out as data_source, db_login, db_password and user_login under the
		// InsertDBAccess action.
		HashMap parameters = new HashMap();
		parameters.put("data_source", dataSource);
		parameters.put("db_login", dbLogin);
		parameters.put("db_password", dbPassword);
		parameters.put("user_login", userLogin);
		String result = handler
	                .process(MessageUtil.generateRequest("InsertDBAccess",
	                                                     parameters,
	                                                     _id,
	                                                     _callerUserName, _callerPartitionName, false, _localeStr));
		// Unlike addUser or updateDbAccess, this returns the raw status code and throws no
		// AuthorizationException, so callers must treat any value other than 0 as failure
		// themselves.
		return MessageUtil.getStatusCode(_docBuilder, result);
	}
	
	public void addGroup(USMGroup group)
		throws Exception {
		// USMGroup.createMapping flattens the group into the AddGroup parameters; success returns
		// silently and any non-zero status throws.
		HashMap parameters = USMGroup.createMapping(group);
		String result = handler.process(MessageUtil.generateRequest("AddGroup", parameters,
				_id,
				_callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
		else
	        throw new AuthorizationException(MessageUtil.getStatusMessage(
	        				_docBuilder, result), code, "AddGroup");
	}

/**
 * removeUser()
 */
	public void removeUser(String userName)
					throws Exception {
		// The user is identified only by login, sent as user_login with the RemoveUser action.
		HashMap parameters = new HashMap();
		parameters.put("user_login", userName);
		String result = handler.process(MessageUtil.generateRequest("RemoveUser",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "RemoveUser");
        }
	}

	/**
	 * removeGroup()
	 */
		public void removeGroup(String groupName)
						throws Exception {
			// The group is identified only by name, sent as group_name with the RemoveGroup
			// action.
			HashMap parameters = new HashMap();
			parameters.put("group_name", groupName);
			String result = handler.process(MessageUtil.generateRequest("RemoveGroup",
	                                                            parameters,
	                                                            _id,
	                                                            _callerUserName, _callerPartitionName, false, _localeStr));
	        int code = MessageUtil.getStatusCode(_docBuilder, result);
	        if (code == 0) {
	            return;
	        } else {
	            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
	                                             code, "RemoveUser");
	        }
		}

	
	public USMObjectType[] listObjectTypes()
					throws Exception {

	        // Lists object types with no parameters; each row is cast and converted inline, and
	        // the same null-on-empty rule applies.
	        String result = handler.process(
	        		MessageUtil.generateRequest("ListObjectTypes",
	                                             null,
	                                             _id,
	                                             _callerUserName, _callerPartitionName, false, _localeStr));
	        int code = MessageUtil.getStatusCode(_docBuilder, result);
	        if (code == 0) {
		        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
				if (rows == null || rows.size() == 0)
					return null;
				USMObjectType[] retVal = new USMObjectType[rows.size()];
				for (int x = 0; x < rows.size(); x++) {
					retVal[x] = USMObjectType.createInstance((HashMap) (rows.elementAt(x)));
				}
				return retVal;
	        } else {
	            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder,
	                                                                          result), code,
	                                             "ListObjectTypes");
	        }
	}

	public void updateObject(USMObject usmObj)
					throws Exception {
		// USMObject.createMapping flattens the object and it is sent as UpdateObject; there is no
		// result set to read, only the status.
		HashMap parameters = USMObject.createMapping(usmObj);
		String result = handler
	                .process(MessageUtil.generateRequest("UpdateObject",
	                                                     parameters,
	                                                     _id,
	                                                     _callerUserName, _callerPartitionName, false, _localeStr));

		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "UpdateObject");
        }
	}
	
	public void updateUser(USMUser user) throws Exception {
		// Sends the mapping from USMUser.createMapping under UpdateUser, built the same way
		// addUser builds its parameters.
		HashMap parameters = USMUser.createMapping(user);
		String result = handler
                .process(MessageUtil.generateRequest("UpdateUser",
                                                     parameters,
                                                     _id,
                                                     _callerUserName, _callerPartitionName, false, _localeStr));
		
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "UpdateUser");
        }
		
	}
	
	public void setUserPartition(String userId, String partitionId) throws Exception {
		// Uses ids rather than a login or name, sending user_id and partition_id.
		HashMap parameters = new HashMap();
		parameters.put("user_id", userId);
		parameters.put("partition_id", partitionId);
		String result = handler
                .process(MessageUtil.generateRequest("SetUserPartition",
                                                     parameters,
                                                     _id,
                                                     _callerUserName, _callerPartitionName, false, _localeStr));
		
		// Success returns without a value; any other status throws AuthorizationException.
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "UpdateUser");

	}

	public void updateDbAccess(String userLogin, String dataSource, String dbLogin, String dbPassword)
					throws Exception {
		// Same four keys as addDBAccess but sent as UpdateDBAccess, and failure throws instead of
		// returning the code.
		HashMap parameters = new HashMap();
		parameters.put("data_source", dataSource);
		parameters.put("db_login", dbLogin);
		parameters.put("db_password", dbPassword);
		parameters.put("user_login", userLogin);
		String result = handler
	                .process(MessageUtil.generateRequest("UpdateDBAccess",
	                                                     parameters,
	                                                     _id,
	                                                     _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "SaveDBAccess");
        }
	}

	public void updateGroup(USMGroup group)
			throws Exception {
		// Flattens the group with USMGroup.createMapping, as addGroup does, and sends it as
		// UpdateGroup.
		HashMap parameters = USMGroup.createMapping(group);
		String result = handler
	                .process(MessageUtil.generateRequest("UpdateGroup",
	                                                     parameters,
	                                                     _id,
	                                                     _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "UpdateGroup");
        }
	}

	/*
	 * ================================
	 * === Access permission functions ===
	 * ================================
	 */
	public void clearObjectAccess(String objName, String objType, String mapBy)
					throws Exception {
		// The object is identified by name and type name (obj_name, objtype_name); map_by is
		// passed through unchanged with ClearObjectAccess.
		HashMap parameters = new HashMap();
		parameters.put("obj_name", objName);
		parameters.put("objtype_name", objType);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("ClearObjectAccess",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ClearObjectAccess");
        }
	}

	public void grantSingleGroupAccessToFunction(String group, String funcId, String mapBy)
					throws Exception {
		// The group argument is sent under the group_id key, whereas grantGroupsAccessToFunction
		// sends its group argument under group_name.
		HashMap parameters = new HashMap();
		parameters.put("group_id", group);
		parameters.put("func_id", funcId);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("GrantSingleGroupToFunction",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "GrantSingleGroupToFunction");
	}

	public void grantGroupsAccessToFunction(String accessMapType, String group, String funcId,
											String mapBy)
					throws Exception {
		// Adds access_map_type to the group_name, func_id and map_by keys and sends
		// GrantGroupsToFunction; any non-zero status throws.
		HashMap parameters = new HashMap();
		parameters.put("access_map_type", accessMapType);
		parameters.put("group_name", group);
		parameters.put("func_id", funcId);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("GrantGroupsToFunction",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "GrantGroupsToFunction");
	}

	/*
	 * Maps one function role to a list of groups.
	 *
	 * @param group
	 * @param roleId
	 * @param mapBy
	 * @throws Exception
	 */
	public void grantGroupsAccessToSingleFunctionRole(String group, String roleId, String mapBy)
					throws Exception {
		// The role id travels under the func_id key, the same key the function-based methods use.
		HashMap parameters = new HashMap();
		parameters.put("group_name", group);
		parameters.put("func_id", roleId);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("MapGroupsToRoleWithSingleFunc",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "MapGroupsToRoleWithSingleFunc");
	}
	
	public void revokeUserAccessToObject(String user, String objectName, String objectType, String mapBy)
						throws Exception {
			// The user is sent by login, together with the object's name, its type name and the
			// map_by value, as RevokeUserFromObject.
			HashMap parameters = new HashMap();
			parameters.put("user_login", user);
			parameters.put("obj_name", objectName);
			parameters.put("objtype_name", objectType);
			parameters.put("map_by", mapBy);
			String result = handler.process(MessageUtil.generateRequest("RevokeUserFromObject",
	                                                            parameters,
	                                                            _id,
	                                                            _callerUserName, _callerPartitionName, false, _localeStr));
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0)
				return;
	        else
	            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
	                                             code, "GrantGroupToObject");
	}


	public void revokeGroupAccessToObject(String group, String objectName, String objectType, String mapBy)
						throws Exception {
			// Same as revokeUserAccessToObject, except that the group name is sent as group_name
			// and the action is RevokeGroupFromObject.
			HashMap parameters = new HashMap();
			parameters.put("group_name", group);
			parameters.put("obj_name", objectName);
			parameters.put("objtype_name", objectType);
			parameters.put("map_by", mapBy);
			String result = handler.process(MessageUtil.generateRequest("RevokeGroupFromObject",
	                                                            parameters,
	                                                            _id,
	                                                            _callerUserName, _callerPartitionName, false, _localeStr));
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0)
				return;
	        else
	            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
	                                             code, "GrantGroupToObject");
	
	}

	/*
	 * ================================
	 * === Group membership functions ===
	 * ================================
	 */
	public void mapGroupsToUser(String user, String groups, String mapBy)
					throws Exception {
		// The user login and the groups string are each sent as a single value under user_login
		// and group_name; this method does not split the groups string.
		HashMap parameters = new HashMap();
		parameters.put("user_login", user);
		parameters.put("group_name", groups);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("MapGroupsToUser",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "MapGroupsToUser");
	}
	
	/**
	 * Add multiple users for a group
	 * @param groups
	 * @param users
	 * @param mapBy
	 * @throws Exception
	 */
	public void mapUsersToGroup(String groups, String users, String mapBy)
					throws Exception {
		// Sends the same three keys as mapGroupsToUser but under MapUsersToGroup, with the users
		// string under user_login and the group under group_name.
		HashMap parameters = new HashMap();
		parameters.put("user_login", users);
		parameters.put("group_name", groups);
		parameters.put("map_by", mapBy);
		String result = handler.process(MessageUtil.generateRequest("MapUsersToGroup",
                                                            parameters,
                                                            _id,
                                                            _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0)
			return;
        else
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "MapGroupsToUser");
	}	
	

	public String[][] listAllGroupsInArray()
					throws Exception {
        // ListAllGroups rows are converted to USMGroup and then flattened by USMGroup.createArray;
        // each row slot receives that array, so its length comes from createArray.
        String result = handler.process(MessageUtil.generateRequest("ListAllGroups", null, _id,
                                                                    _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
	        Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			if (rows == null || rows.size() == 0)
				return null;
 			USMGroup usmGroup = null;

			String[][] retVal = new String[rows.size()][12];
			for (int x = 0; x < rows.size(); x++) {
				usmGroup = USMGroup.createInstance((HashMap) rows.elementAt(x));
				retVal[x] = USMGroup.createArray(usmGroup);
			}
			return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
                                             code, "ListAllGroups");
        }
	}	

	/**
	 * Returns the groups for which function is mapped
	 */
	public USMGroup[] listGroupsForFunction(String funcId)
					throws Exception {
		// Filters groups by function id, sent as func_id with ListGroupsForFunc; rows map to
		// USMGroup in reply order, and an empty reply gives null.
		HashMap parameters = new HashMap();
		parameters.put("func_id", funcId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsForFunc", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsForFunc");
		}
	}
	
	/**
	 * Returns the groups for which the role is mapped
	 */
	public USMGroup[] listGroupsForRole(String roleId)
					throws Exception {
		// The role id is sent as func_id, as with functions, but the ListGroupsForRole action
		// selects role mappings.
		HashMap parameters = new HashMap();
		parameters.put("func_id", roleId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsForRole", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsForFunc");
		}
	}
	
	/*
	 * Returns the groups for which function role is mapped with one of its function.
	 * @param roleId
	 * @throws Exception
	 */
	public USMGroup[] listGroupsForRoleWithSingleFunction(String roleId)
					throws Exception {
		// Same func_id key carrying a role id, sent as ListGroupsForRoleWithSingleFunc; result
		// handling matches listGroupsForRole.
		HashMap parameters = new HashMap();
		parameters.put("func_id", roleId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsForRoleWithSingleFunc", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsForFunc");
		}
	}
	
	/**
	 * Returns the groups that do not have this role mapped
	 * @param roleId
	 * @return the groups, or null if there are none
	 * @throws Exception
	 */
	public USMGroup[] listGroupsNotForRole(String roleId) throws Exception {
		// Sends the role id under func_id with the ListGroupsNotForRole action and maps rows
		// exactly as the other group listings do.
		HashMap parameters = new HashMap();
		parameters.put("func_id", roleId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsNotForRole", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsNotForFunc");
		}
	}
	
	/**
	 * Returns the groups that do not have this role mapped with single function support
	 * @param roleId
	 * @return the groups, or null if there are none
	 * @throws Exception
	 */
	public USMGroup[] listGroupsNotForRoleWithSingleFunction(String roleId) throws Exception {
		// Same as listGroupsNotForRole, except that the action is
		// ListGroupsNotForRoleWithSingleFunc.
		HashMap parameters = new HashMap();
		parameters.put("func_id", roleId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsNotForRoleWithSingleFunc", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsNotForFunc");
		}
	}
	
	public USMGroup[] listGroupsNotForFunction(String funcId)
					throws Exception {
		// Function id under func_id with ListGroupsNotForFunc; same null-on-empty rule and per-row
		// USMGroup mapping.
		HashMap parameters = new HashMap();
		parameters.put("func_id", funcId);
		String result = handler.process(
						 MessageUtil.generateRequest("ListGroupsNotForFunc", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		if (code == 0) {
			Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
			 
			if (rows == null || rows.size() == 0)
				return null;
			USMGroup[] retVal = new USMGroup[rows.size()];
			HashMap map;

			for (int x = 0; x < rows.size(); x++) {
				map = (HashMap) rows.elementAt(x);
				retVal[x] = USMGroup.createInstance(map);
			}
			return retVal;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
											 code, "ListGroupsNotForFunc");
		}
	}
		
		public USMFunction[] listFunctionsForApp(String appId)
						throws Exception {
			// The application id is sent as app_id, and each row becomes a USMFunction in reply
			// order.
			HashMap parameters = new HashMap();
			parameters.put("app_id", appId);
			String result = handler.process(
							 MessageUtil.generateRequest("ListFunctionsForApp", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0) {
				Vector rows = MessageUtil.extractResultSet(_docBuilder, result);

				if (rows == null || rows.size() == 0)
					return null;
				USMFunction[] retVal = new USMFunction[rows.size()];
				HashMap map;

				for (int x = 0; x < rows.size(); x++) {
					map = (HashMap) rows.elementAt(x);
					retVal[x] = USMFunction.createInstance(map);
				}
				return retVal;
			} else {
				throw new AuthorizationException(MessageUtil.getStatusMessage(
						 			_docBuilder, result), code, "ListFunctionsForApp");
			}
		}
		
		/*
		 * Gets all the roles for the application.
		 */
		public Role[] listRolesForApp(String appId)
				throws Exception {

				// The server is asked only for the role rows of app_id; the Role objects
				// themselves come from RoleManager, not from the row data.
				HashMap parameters = new HashMap();
				parameters.put("app_id", appId);
				
				String result = handler.process(
				   MessageUtil.generateRequest("ListRolesForApp", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));

				int code = MessageUtil.getStatusCode(_docBuilder, result);
				if (code == 0) {
					Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
					if (rows == null || rows.size() == 0)
							return null;
					// Array length equals the row count, and roles are placed by index in reply
					// order.
					Role[] retVal = new Role[rows.size()];
					// Each lookup goes through the RoleManager singleton; a missing or non-numeric
					// role id throws NumberFormatException from Long.parseLong, and a non-String
					// value throws ClassCastException, so one bad row fails the whole call.
					for (int x = 0; x < rows.size(); x++) {
						// Each row is a HashMap of the role's columns; the role is read by its id.
						retVal[x] = RoleManager.getManager().getRole(Long.parseLong((String) ((HashMap) rows.elementAt(x)).get(Role.COL_ROLE_ID)));
					}
					return retVal;
				} else {
					throw new AuthorizationException(MessageUtil.getStatusMessage(
							_docBuilder, result), code, "ListFunctionsForApp");
				}
			}
		
		public boolean isUserValidForAppFunction(String userName, String application,	String function)
																		throws Exception {
			// Checks one user against an application and a function by name, sending user_login,
			// app_name and func_name.
			HashMap parameters = new HashMap();
			parameters.put("user_login", userName);
			parameters.put("app_name", application);
			parameters.put("func_name", function);
			
			String result = handler.process(
							 MessageUtil.generateRequest("isUserValidForAppFunction", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			// Access is granted only when the reply succeeds and has at least one row; a failure
			// status returns false instead of throwing, so a server error and a denial look the
			// same to the caller.
			if (code == 0) {
				Vector rows = MessageUtil.extractResultSet(_docBuilder, result);

				if (rows != null && rows.size() != 0)
					return true;
				return false;
			} else {
				return false;
			}	
		}
		
		
		public boolean isUserValidForObject(String userName, String objectType, String object)
				throws Exception {

			// Same rule as isUserValidForAppFunction, with the object identified by objtype_name
			// and obj_name.
			HashMap parameters = new HashMap();
			parameters.put("user_login", userName);
			parameters.put("objtype_name", objectType);
			parameters.put("obj_name", object);
			String result = handler.process(
			MessageUtil.generateRequest("isUserValidForObject",	parameters,	_id, _callerUserName, _callerPartitionName, false, _localeStr));
			
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0) {
				Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
				if (rows != null && rows.size() != 0)
					return true;
				return false;
			} else {
				return false;
			}	
		}

		
		public boolean isUserValidForApp(String userName, String application)
				throws Exception {

			// Checks only the user and application names; true needs status 0 and at least one
			// row, and anything else gives false.
			HashMap parameters = new HashMap();
			parameters.put("user_login", userName);
			parameters.put("app_name", application);

			String result = handler.process(
			MessageUtil.generateRequest("isUserValidForApp",	parameters,	_id, _callerUserName, _callerPartitionName, false, _localeStr));
			
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0) {
				Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
				if (rows != null && rows.size() != 0)
					return true;
				return false;
			} else {
				return false;
			}	
		}
		
		public int resetPassword(String name, String password, String userUpdateLogin)
											throws Exception {
			// Sends the login, the new password and the login of whoever made the change as
			// update_by, and returns the raw status code instead of throwing.
			HashMap parameters = new HashMap();
			parameters.put("user_login", name);
			parameters.put("new_password", password);
			parameters.put("update_by", userUpdateLogin);
			
			String result = handler.process(
					         MessageUtil.generateRequest("resetPassword", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));	
			return MessageUtil.getStatusCode(_docBuilder, result);
		}
		public int resetPassword(String name, String password)
				throws Exception {
			// The two-argument form sends the same request without update_by, so the server
			// receives only user_login and new_password; callers again check the returned code for
			// 0.
			HashMap parameters = new HashMap();
			parameters.put("user_login", name);
			parameters.put("new_password", password);
			
			String result = handler.process(
					MessageUtil.generateRequest("resetPassword", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
			
			return MessageUtil.getStatusCode(_docBuilder, result);
		}

		public void removeDbAccess(String userLogin, String dataSource) throws Exception {
			
			// Removes one data-source entry for a login, keyed by user_login and data_source;
			// success returns silently and a non-zero status throws.
			HashMap parameters = new HashMap();
			parameters.put("user_login", userLogin);
			parameters.put("data_source", dataSource);
			String result = handler
		                .process(MessageUtil.generateRequest("RemoveDBAccess",
		                                                     parameters,
		                                                     _id,
		                                                     _callerUserName, _callerPartitionName, false, _localeStr));
			int code = MessageUtil.getStatusCode(_docBuilder, result);
			if (code == 0) {
	            return;
	        } else {
	            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result),
	                                             code, "RemoveDBAccess");
	        }
	}
}
