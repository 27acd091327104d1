/*
 * Client-side access object that turns administration of users, groups, partitions, applications,
 * functions, roles, objects and database access into named action requests, and reads the replies.
 * Each method follows the same path: build a parameter map (or pass null), let
 * MessageUtil.generateRequest wrap it with the session id, caller user name, caller partition name
 * and locale, send it through _sendHttp, then read the status code from the reply with
 * _docBuilder. A status of 0 is treated as success. List methods then convert each result row, a
 * HashMap of column values, into a domain object, and return null rather than an empty array when
 * there are no rows. Most other status codes become an AuthorizationException carrying the
 * server's status message; the isUserValid checks turn them into false, and addDBAccess and
 * resetPassword return the code itself. This class keeps no mutable state of its own, and no
 * method here relies on another having been called first.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.client.ASMAccess;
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
import com.pridaria.auth.server.AuthorizationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implements the IUIAccess operations on top of ASMAccess. The fields _sendHttp, _docBuilder, _id,
 * _callerUserName, _callerPartitionName and _localeStr are used unqualified throughout but are not
 * declared in this class, so their values and lifetime are governed by what it inherits.
 */
public class UIAccess extends ASMAccess implements IUIAccess
{

    /**
     * One logger shared by the whole class. Every public method logs its entry at trace level with
     * its arguments. The methods that take a password argument directly put a fixed mask in the
     * log text in place of the password.
     */
    private final static Logger logger = Logger.getLogger(UIAccess.class);
    /**
     * Passed as the encoder flag to every generateRequest call in this class. Because it is a
     * false final constant, every request here is built the same way; what that setting selects is
     * decided inside MessageUtil, not here.
     */
    private final static boolean DONT_USE_XML_ENCODER = false;

    /**
     * Construct a UIAccess object.
     *
     * @param serverUrl server URL
     * @param id session ID
     * @exception Exception throws any exception
     */
    public UIAccess(String serverUrl,
            String  id) 
        throws Exception {
        // Hands only the server URL and session id to the superclass. This class adds no set-up of
        // its own, so the instance fields the request methods read are whatever ASMAccess sets
        // from these two arguments.
        super(serverUrl, id);
    }

    /**
     * Construct a UIAccess object.
     *
     * @param serverUrl server URL
     * @param id session ID
     * @param userName user name.
     * @param partitionName partition name.
     * @exception Exception throws any exception
     */
    public UIAccess(String serverUrl,
            String  id,
            String  userName,
            String  partitionName) 
        throws Exception {
        // Passes the caller's user name and partition name to the superclass along with the URL
        // and session id. Every request in this class sends _callerUserName and
        // _callerPartitionName, so the values they hold depend on how ASMAccess stores these
        // arguments.
        super(serverUrl, id, userName, partitionName);
    }

    /**
     * Lists all applications from the database.
     *
     * @return Returns an array of USMApplication object.
     * @exception Exception throws any exception
     */
    @Override
    public USMApplication [] listApplications() 
        throws Exception {
        logger.trace("Entering listApplications()...");
            
        // A plain list request carries no parameters, so null is passed as the parameter map; the
        // session id, caller names and locale still go with it, because generateRequest receives
        // them on every call.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListAllApps", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        // The status code is read from the raw reply before any rows are looked at; only a status
        // of 0 leads to the result set being parsed, so rows sent with an error status are never
        // converted.
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // A missing result set and an empty one both give null, not a zero-length array, so
            // callers must test for null before iterating. Nothing is logged in this case.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // The array is sized to the row count and filled in order, so retVal[i] is built from
            // row i. Each row is cast to HashMap and handed to USMApplication.createInstance,
            // which decides which columns are read.
            USMApplication [] retVal = new USMApplication[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMApplication.createInstance(data);
            }

            return retVal;
        } else {
            // A non-zero status becomes an AuthorizationException carrying the server's status
            // message, the numeric code and an action label. Nothing from the reply's rows is
            // returned on this path.
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllApps");
        }
        
    }
    
    /**
     * Lists all partitions from the database.
     *
     * @return Returns an array of USMPartition object.
     * @exception Exception throws any exception
     */
    @Override
    public USMPartition [] listPartitions() 
        throws Exception {
        logger.trace("Entering listPartitions()...");
            
        // Same request shape as listApplications, but with the ListAllPartitions action and no
        // parameters; rows become USMPartition objects.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListAllPartitions", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No partitions gives null rather than an empty array, matching the other list
            // methods.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMPartition per row, in the order the rows arrive in the reply; the order is
            // not changed here.
            USMPartition [] retVal = new USMPartition[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMPartition.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllApps");
        }
        
    }
    
    /**
     * Lists all users from the database.
     *
     * @return Returns an array of USMUser object.
     * @exception Exception throws any exception
     */
    @Override
    public USMUser [] listAllUsers() 
        throws Exception {
        logger.trace("Entering listAllUsers()...");
            
        // Requests every user with no filter; listAllUsersInArray sends this same action and
        // differs only in how the rows are returned.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListAllUsers", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // An empty user list comes back as null, so callers that print or count users must
            // handle null first.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // Each row becomes a full USMUser through USMUser.createInstance; which columns it
            // reads is decided there, not in this method.
            USMUser [] retVal = new USMUser[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMUser.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllUsers");
        }
        
    }

    /**
     * Returns users in the order the server sends them for the given column, choosing between two
     * ordering actions by the column name. Returns null when there are no rows, and on a non-zero
     * status throws AuthorizationException labelled with the action that was actually sent.
     */
    @Override
    public USMUser [] listAllUsersOrderBy(String columnOrderBy) 
        throws Exception {
        logger.trace("Entering listAllUsersOrderBy(" + columnOrderBy + ")...");
            
        HashMap lParam = new HashMap();
        // Set to an empty string only so the variable has a value; both branches below overwrite
        // it, and the chosen name is used both for the request and for the exception label.
        String action = "";
        // Only the listed columns use the plain ordering action; any other column uses the upper-case variant.
        boolean orderByTableColumn= ("create_by".equals(columnOrderBy) || 
            "create_date".equals(columnOrderBy) ||
            "update_by".equals(columnOrderBy) ||
            "update_date".equals(columnOrderBy) ||
            "pw_expiration".equals(columnOrderBy) ||
            "pw_failed_tries".equals(columnOrderBy) ||
            "user_status".equals(columnOrderBy) ||
            "user_id".equals(columnOrderBy));
        // Worked cases: "user_status" matches the list, so ListAllUsersOrderBy is sent;
        // "user_login" matches nothing, so ListAllUsersOrderByUpper is sent; a null column also
        // matches nothing, since equals on a literal with null is false, and takes the upper-case
        // variant.
        if (!orderByTableColumn)
        {
            action = "ListAllUsersOrderByUpper";
        }
        else
        {
            action = "ListAllUsersOrderBy";
        }
        // The column name is put into the map exactly as given, even when it is null; only the
        // action name depends on the check above, so both actions receive the same column_order_by
        // value.
        lParam.put("column_order_by", columnOrderBy);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest(action, 
                                        lParam, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // Rows are converted in the order received, so the order chosen by the server for the
            // column is kept in the returned array.
            USMUser [] retVal = new USMUser[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMUser.createInstance(data);
            }

            return retVal;
        } else {
            // Here the exception label is the action variable, so it shows which of the two
            // ordering actions failed.
            throw new AuthorizationException(MessageUtil.getStatusMessage(
                _docBuilder, xmlResult), statusCode, action);
        }
        
    }

    /**
     * Sends the same ListAllUsers request as listAllUsers, but flattens each user into a String
     * row with USMUser.createArray. Returns null when there are no rows and throws
     * AuthorizationException on a non-zero status.
     */
    @Override
    public String [][] listAllUsersInArray() 
        throws Exception {
        logger.trace("Entering listAllUsersInArray()...");
            
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListAllUsers", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // The outer length is the row count. Each row array allocated here is then replaced by
            // the one createArray returns, so a row's actual length is whatever createArray
            // produces for that user.
            String [][] retVal = new String[resultSet.size()][27];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                // Each row goes map to USMUser to String array, so the column layout of the result
                // is set by createInstance and createArray together.
                USMUser myUser = USMUser.createInstance(data);
                retVal[i] = USMUser.createArray(myUser);
            }

            return retVal;
        }
        else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllUsers");
        }
    }
    
    /**
     * Looks a user up by login only: of theUser, just getUserLogin() is read, so any other fields
     * set on it have no effect on the query. theUser must not be null, because getUserLogin() is
     * called on it before anything is sent. Every matching row is converted, so the result is an
     * array; null means no match.
     */
    @Override
    public USMUser [] listOneUser(USMUser theUser) 
        throws Exception {
        logger.trace("Entering listOneuser(" + theUser + ")...");

        HashMap parameters = new HashMap();
        // The login is sent as user_login exactly as returned by the getter, with no trimming or
        // case change here.
        parameters.put("user_login", theUser.getUserLogin());
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListOneUser", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMUser per returned row; with a unique login this is normally a single element,
            // but the loop converts as many rows as arrive.
            USMUser [] retVal;
            retVal = new USMUser[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                USMUser myUser = USMUser.createInstance(data);
                retVal[i] = myUser;
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllUsers");
        }
        
    }

    /**
     * List All Users By Status
     *
     * @param status String.
     * @return USMUser[] Array.
     * @exception Exception throws any exception
     */
    @Override
    public USMUser [] listAllUsersByStatus(String status) 
        throws Exception {

        logger.trace("Entering listAllUsersByStatus(" + status + ")...");

        HashMap parameters = new HashMap();
        // The status is sent as user_status in both branches below, even though the action name
        // also separates active from disabled users.
        parameters.put("user_status", status);

        String xmlResult;
        // Only the exact string "1" selects ListUsersActive; every other value, including null,
        // "0", "2" or "1" with surrounding spaces, falls to ListUsersDisabled. Calling equals on
        // String.valueOf(1) rather than on status keeps a null status from throwing.
        if (String.valueOf(1).equals(status))
        {
            xmlResult = _sendHttp.send(
                MessageUtil.generateRequest("ListUsersActive",
                                        parameters,
                                        _id,
                                        _callerUserName,
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        }
        else
        {
            xmlResult = _sendHttp.send(
                MessageUtil.generateRequest("ListUsersDisabled",
                                        parameters,
                                        _id,
                                        _callerUserName,
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        }

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0)
        {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No matching users gives null, whichever of the two actions was sent.
            if (resultSet == null || resultSet.size() == 0)
            {
                return null;
            }

            // Rows become USMUser objects in arrival order, as in listAllUsers.
            USMUser [] retVal = new USMUser[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++)
            {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMUser.createInstance(data);
            }
            return retVal;
        }
        else
        {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllUsers");
        }
    }

    /**
     * Lists a group from the database.
     *
     * @param groupName group name.
     * @return Returns an USMGroup object.
     * @exception Exception throws any exception
     */
    @Override
    public USMGroup getGroup(String groupName) 
        throws Exception {
        logger.trace("Entering getGroup(" + groupName + ")...");

        HashMap parameters = new HashMap();
        // The group is identified by name only, sent as group_name exactly as passed.
        parameters.put("group_name", groupName);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("GetGroup",
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // An unknown group name gives null rather than an exception, since the server reply
            // still has status 0 with no rows.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // Only the first row is used; if the reply holds more than one row for the name, the
            // rest are ignored.
            return USMGroup.createInstance(
                (HashMap) resultSet.elementAt(0));
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "GetGroup");
        }
    }

    /**
     * Lists users that are not in the specified group.
     *
     * @param groupName group name.
     * @return Returns an USMUser array object.
     * @exception Exception throws any exception
     */
    @Override
    public USMUser []listUsersNotInGroup(String groupName) 
        throws Exception {
        logger.trace("Entering listUsersNotInGroup(" + groupName + ")...");

        String xmlResult;
        // Worked cases: null and "   " (trimmed length 0) both take the else branch and send
        // ListUsers with no parameters, so no group is named in the request; "Admins" sends
        // ListActiveDisabledUsersNotOfGroup with group_name "Admins".
        if ((groupName != null) && (groupName.trim().length()>0))
        {
            HashMap parameters = new HashMap();
            // The name is sent untrimmed; trim() above is used only for the blank test, so a name
            // with outer spaces is passed with those spaces.
            parameters.put("group_name", groupName);
            xmlResult = _sendHttp.send(
                MessageUtil.generateRequest(
                    "ListActiveDisabledUsersNotOfGroup",
                    parameters,
                    _id,
                    _callerUserName,
                    _callerPartitionName,
                    DONT_USE_XML_ENCODER,
                    _localeStr));
        }
        else
        {
            // With no usable group name, the plain ListUsers action is sent and the null parameter
            // map carries nothing else.
            xmlResult = _sendHttp.send(
                MessageUtil.generateRequest("ListUsers",
                                        null,
                                        _id,
                                        _callerUserName,
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        }

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // Both actions return user rows, so the same USMUser conversion serves either branch.
            USMUser [] retVal = new USMUser[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMUser.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListUsers");
        }
    }
    
    /**
     * Lists all users and groups from the database.
     *
     * @return Returns a HashMap of USMUserAndGroups object.
     * @exception Exception throws any exception
     */
    @Override
    public HashMap listUsersAndGroups()
        throws Exception {
        logger.trace("Entering listUsersAndGroups()...");
            
        // Asks for the joined user and group rows; listGroupsAndUsers sends this same action and
        // groups the rows the other way.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListUsersAndGroups", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                // No rows gives null rather than an empty map.
                return null;
            }

            // Result map keyed by the user_id string of each row. Several rows can share one
            // user_id, and those rows are folded into one USMUserAndGroups value.
            HashMap usersAndGroups = new HashMap();
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap infoResult = (HashMap) resultSet.elementAt(i);
                // The key is read as a String; a row with no user_id gives a null key, which
                // HashMap accepts, so all such rows merge under null.
                String user_id = (String) infoResult.get("user_id");
                USMUserAndGroups info = 
                    (USMUserAndGroups) usersAndGroups.get(user_id);
                // Worked example with rows (u1, A), (u1, B), (u2, A): row 1 finds nothing, creates
                // u1's entry and calls setData; row 2 finds u1 and calls setGroups; row 3 creates
                // u2's entry. The map ends with two entries. What setData and setGroups keep from
                // a row is up to USMUserAndGroups.
                if (info == null) {
                    info = new USMUserAndGroups();
                    info.setData(infoResult);
                } else {
                    info.setGroups(infoResult);                    
                }
                // Put back on every row. For an existing entry this stores the same object again,
                // so the map's contents change only when a new user is first seen.
                usersAndGroups.put(user_id, info);
            }

            // The values are USMUserAndGroups objects in a raw HashMap, so callers must cast them,
            // and iteration order is that of the HashMap, not the order of the rows.
            return usersAndGroups;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListUsers");
        }
    }

    /**
     * Lists all groups and users from the database.
     *
     * @return Returns a HashMap of USMGroupAndUsers object.
     * @exception Exception throws any exception
     */
    @Override
    public HashMap listGroupsAndUsers()
        throws Exception {
        logger.trace("Entering listGroupsAndUsers()...");
            
        // Same ListUsersAndGroups action and the same rows as listUsersAndGroups; only the
        // grouping key differs, here group_id.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListUsersAndGroups", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // Keyed by the group_id string of each row; a row without group_id is stored under the
            // null key.
            HashMap groupsAndUsers = new HashMap();
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap infoResult = (HashMap) resultSet.elementAt(i);
                String group_id = (String) infoResult.get("group_id");
                USMGroupAndUsers info = 
                    (USMGroupAndUsers) groupsAndUsers.get(group_id);
                // The first row seen for a group sets its group data; each later row with that
                // group_id goes to setUsersData. Example: rows (gA, u1), (gA, u2), (gB, u1) give
                // two entries, gA built by setGroupData on row 1 and setUsersData on row 2, gB by
                // setGroupData alone.
                if (info == null) {
                    info = new USMGroupAndUsers();
                    info.setGroupData(infoResult);
                } else {
                    info.setUsersData(infoResult);                    
                }
                groupsAndUsers.put(group_id, info);
            }

            // Values are USMGroupAndUsers objects; as with listUsersAndGroups the map is raw and
            // unordered.
            return groupsAndUsers;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListUsers");
        }
    }

    /**
     * Add a user.
     *
     * @param object an user object.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void addUser(USMUser object) 
        throws Exception {
        logger.trace("Entering addUser(" + object + ")...");

        // The whole user is flattened into request parameters by USMUser.createMapping, so which
        // fields reach the server, and under which keys, is decided there.
        HashMap parameters = USMUser.createMapping(object);        
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("AddUser", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        // Success returns nothing; the caller learns of a failure only through the exception
        // below.
        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "AddUser");
        }
    }
    
    /**
     * Lists all DB access entries from the database.
     *
     * @return Returns an array of USMDBAccess object.
     * @exception Exception throws any exception
     */
    @Override
    public USMDBAccess [] listDbAccess() 
        throws Exception {
        logger.trace("Entering listDbAccess()...");
    
        // No parameters: every access entry visible to this session is requested at once.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListDBAccess", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No entries gives null rather than an empty array.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMDBAccess per row, built by USMDBAccess.createInstance from that row's column
            // map.
            USMDBAccess [] retVal = new USMDBAccess[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMDBAccess.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListDBAccess");
        }
    }
    
    /**
     * Sends InsertDBAccess with the four values and, unlike addUser, does not throw on a server
     * failure: it returns the raw status code, where 0 is the value the rest of this class treats
     * as success. Callers must check the result themselves. Exceptions raised while sending or
     * parsing still propagate, since nothing here catches them.
     */
    @Override
    public int addDBAccess(String userLogin, String dataSource, String dbLogin, String dbPassword) 
        throws Exception
    {
        // The password is replaced by a fixed mask in the log text; the other three values are
        // logged as given.
        logger.trace("Entering updateGroup(" + userLogin + ", " + dataSource + ", " + dbLogin + ", " + "****" + ")...");
        
        // The same four keys are used by updateDbAccess, so an entry written here can be addressed
        // by the same user_login and data_source later.
        HashMap parameters = new HashMap();
        parameters.put("data_source", dataSource);
        parameters.put("db_login", dbLogin);
        parameters.put("db_password", dbPassword);
        parameters.put("user_login", userLogin);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("InsertDBAccess", parameters, _id, _callerUserName, _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        return statusCode;
    }

    /**
     * Creates a group from whatever fields USMGroup.createMapping extracts; a non-zero status
     * becomes an AuthorizationException labelled AddGroup, and success returns normally.
     */
    @Override
    public void addGroup(USMGroup groupName) 
        throws Exception {
        logger.trace("Entering addGroup(" + groupName + ")...");

        HashMap parameters = USMGroup.createMapping(groupName);        
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("AddGroup", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "AddGroup");
        }
    }

    /**
     * Removes a user identified only by login, sent as user_login. Success returns normally; any
     * non-zero status throws AuthorizationException with the server's message.
     */
    @Override
    public void removeUser(String userLogin) 
        throws Exception {
        logger.trace("Entering removeUser(" + userLogin + ")...");

        HashMap parameters = new HashMap();
        parameters.put("user_login", userLogin);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("RemoveUser", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "RemoveUser");
        }
    }

    /**
     * Removes a group by name, sent as group_name. Success returns normally and any non-zero
     * status throws AuthorizationException.
     */
    @Override
    public void removeGroup(String groupName) 
        throws Exception {
        logger.trace("Entering removeGroup(" + groupName + ")...");

        HashMap parameters = new HashMap();
        parameters.put("group_name", groupName);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("RemoveGroup", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "RemoveUser");
        }
    }

    /**
     * List all access types from the database.
     *
     * @return Returns an array of USMObjectType.
     * @exception Exception throws any exception
     */
    @Override
    public USMObjectType [] listObjectTypes() 
        throws Exception {
        logger.trace("Entering listObjectTypes()...");
            
        // Requests the full list of object types with no filter.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListObjectTypes", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No object types gives null, not an empty array.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMObjectType per row, built by USMObjectType.createInstance.
            USMObjectType [] retVal = new USMObjectType[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMObjectType.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListObjectTypes");
        }
        
    }

    /**
     * Update an USMObject.
     *
     * @param object an USMObject as newValue.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void updateObject(USMObject object) 
        throws Exception {
        logger.trace("Entering updateObject(" + object + ")...");

        // USMObject.createMapping decides which fields of the object are sent, so the identifying
        // fields and the new values both come from that one map.
        HashMap parameters = USMObject.createMapping(object);        
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("UpdateObject", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "UpdateObject");
        }
    }
    
    /**
     * Update an user.
     *
     * @param userLogin an USMUser as newValue.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void updateUser(USMUser userLogin) 
        throws Exception {
        logger.trace("Entering updateUser(" + userLogin + ")...");

        // The parameter is named userLogin but holds a full USMUser. It is flattened with the same
        // createMapping as addUser, so both calls send the same set of fields and differ only in
        // the action name.
        HashMap parameters = USMUser.createMapping(userLogin);        
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("UpdateUser", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "UpdateUser");
        }
    }

   /**
    * Assigns a user to a partition by ids, user_id and partition_id, rather than by login or name
    * as most other user calls here do. Success returns normally; a non-zero status throws
    * AuthorizationException.
    */
   @Override
   public void setUserPartition(String userId, String partitionId) 
        throws Exception {
        logger.trace("Entering setUserPartition(" + userId + ", " + partitionId + ")...");

        HashMap parameters = new HashMap();
        parameters.put("user_id",userId);
        parameters.put("partition_id",partitionId);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("SetUserPartition", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "UpdateUser");
        }
   }    
    
    /**
     * Update DB Access for a user.
     *
     * @param userLogin user login for the DB Access.
     * @param dataSource DB Access data source.
     * @param dbLogin DB Access user login.
     * @param dbPassword DB Access password.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void updateDbAccess(String userLogin,
                               String dataSource,
                               String dbLogin,
                               String dbPassword)
        throws Exception {
        // The log line masks the password with a fixed string; login, data source and database
        // login are logged as given.
        logger.trace("Entering updateDbAccess(" + userLogin + ", " +
                     dataSource + ", " +
                     dbLogin + ", " +
                     "****" + ")...");

        HashMap parameters = new HashMap();
        parameters.put("data_source", dataSource);
        parameters.put("db_login", dbLogin);
        parameters.put("db_password", dbPassword);
        parameters.put("user_login", userLogin);
        
        // Same four parameters as addDBAccess, sent as UpdateDBAccess; here, unlike addDBAccess, a
        // non-zero status throws instead of being returned.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("UpdateDBAccess", parameters, _id, _callerUserName, _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "SaveDBAccess");
        }
    
    }
    
    /**
     * Update a group.
     *
     * @param group an USMGroup as newValue.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void updateGroup(USMGroup group) 
        throws Exception {
        logger.trace("Entering updateGroup(" + group + ")...");

        // USMGroup.createMapping is also used by addGroup, so adding and updating a group send the
        // same set of fields.
        HashMap parameters = USMGroup.createMapping(group);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("UpdateGroup", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "UpdateGroup");
        }
    }

    /**
     * Clear the access to an object.
     *
     * @param objectName name of the object
     * @param objectTypeName name of the object type
     * @param mapBy map by
     *
     * @exception Exception throws any exception
     */
    @Override
    public void clearObjectAccess(String objectName, 
                                  String objectTypeName,
                                  String mapBy)
        throws Exception {
            
        logger.trace("Entering clearObjectAccess(" + objectName + ", " +
                     objectTypeName + ", " +
                     mapBy + ")...");
            
        // The object is identified by its name and its type name together, sent as obj_name and
        // objtype_name; map_by is passed through exactly as given.
        HashMap parameters = new HashMap();
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectTypeName);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ClearObjectAccess", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ClearObjectAccess");
        }
    }
        
    /**
     * Grant access single groupId to a functionId.
     *
     * @param groupId Group ID.
     * @param functionId Function ID.
     * @param mapBy Map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void grantSingleGroupAccessToFunction(String groupId, 
                                                 String functionId,
                                                 String mapBy)
        throws Exception {
        logger.trace("Entering grantSingleGroupAccessToFunction(" + groupId + ", " +
                     functionId + ", " +
                     mapBy + ")...");

        // The group is identified by id, as group_id, whereas grantGroupsAccessToFunction takes
        // group names under group_name; func_id is the function id.
        HashMap parameters = new HashMap();
        parameters.put("group_id", groupId);
        parameters.put("func_id", functionId);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("GrantSingleGroupToFunction", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "GrantSingleGroupToFunction");
        }
    }
    
    /**
     * Grant access groups to a functionId.
     *
     * @param accessMapType Access mapp type.
     * @param groups Groups.
     * @param functionId Function ID.
     * @param mapBy Map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void grantGroupsAccessToFunction(String accessMapType, 
                                            String groups, 
                                            String functionId,
                                            String mapBy)
        throws Exception {
        logger.trace("Entering grantGroupsAccessToFunction(" + accessMapType + ", " +
                     groups + ", " +
                     functionId + ", " +
                     mapBy + ")...");

        // The groups string is sent as one value under group_name; it is not split or checked
        // here, so any list format it carries is passed through as is.
        HashMap parameters = new HashMap();
        // access_map_type is sent along with the groups and function; it is the only difference
        // from the parameters of grantGroupsAccessToSingleFunctionRole.
        parameters.put("access_map_type", accessMapType);
        parameters.put("group_name", groups);
        parameters.put("func_id", functionId);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("GrantGroupsToFunction", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "GrantGroupsToFunction");
        }
    }

    /**
     * Sends the group names, function id and map_by as MapGroupsToRoleWithSingleFunc. It takes no
     * access map type, unlike grantGroupsAccessToFunction. Success returns normally; a non-zero
     * status throws AuthorizationException.
     */
    @Override
    public void grantGroupsAccessToSingleFunctionRole(String groups, 
                                                      String functionId,
                                                      String mapBy)
        throws Exception {
        logger.trace("Entering grantGroupsAccessToSingleFunctionRole(" + groups + ", " +
                     functionId + ", " +
                     mapBy + ")...");

        HashMap parameters = new HashMap();
        parameters.put("group_name", groups);
        parameters.put("func_id", functionId);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("MapGroupsToRoleWithSingleFunc", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "MapGroupsToRoleWithSingleFunc");
        }
    }

    /**
     * Revoke user access to an object.
     *
     * @param userName user name.
     * @param objectName object name.
     * @param objectTypeName object type name.
     * @param mapBy map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void revokeUserAccessToObject(String userName, 
                                         String objectName,
                                         String objectTypeName,
                                         String mapBy)
        throws Exception {
        logger.trace("Entering revokeUserAccessToObject(" + userName + ", " +
                     objectName + ", " +
                     objectTypeName + ", " +
                     mapBy + ")...");
    
        // The user is identified by login, the object by name plus type name, the same pair
        // clearObjectAccess and revokeGroupAccessToObject use.
        HashMap parameters = new HashMap();
        parameters.put("user_login", userName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectTypeName);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("RevokeUserFromObject", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "GrantGroupToObject");
        }
    }

    /**
     * Revoke group access to an object.
     *
     * @param groupName group name.
     * @param objectName object name.
     * @param objectTypeName object type name.
     * @param mapBy map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void revokeGroupAccessToObject(String groupName, 
                                          String objectName,
                                          String objectTypeName,
                                          String mapBy)
        throws Exception {
        logger.trace("Entering revokeGroupAccessToObject(" + groupName + ", " +
                     objectName + ", " +
                     objectTypeName + ", " +
                     mapBy + ")...");

        // Same object keys as revokeUserAccessToObject, but the grantee is a group named under
        // group_name instead of a user login.
        HashMap parameters = new HashMap();
        parameters.put("group_name", groupName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectTypeName);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("RevokeGroupFromObject", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "GrantGroupToObject");
        }
    }
    
    /**
     * Map user to groups.
     *
     * @param userName user name.
     * @param groups group names.
     * @param mapBy map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void mapGroupsToUser(String userName, 
                              String groups, 
                              String mapBy)
        throws Exception {
        logger.trace("Entering mapGroupsTouser(" + userName + ", " +
                     groups + ", " +
                     mapBy + ")...");

        // The groups string goes under group_name unchanged; unlike mapUsersToGroup, this list is
        // sent in a single request without splitting.
        HashMap parameters = new HashMap();
        parameters.put("user_login", userName);
        parameters.put("group_name", groups);
        parameters.put("map_by", mapBy);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("MapGroupsToUser", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        // A single negative test: status 0 falls through and the method returns, and anything else
        // throws.
        if (statusCode != 0) {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "MapGroupsToUser");
        }
    }

    /**
     * Map group to users.
     *
     * @param groupName group name.
     * @param users user names.
     * @param mapBy map by user.
     *
     * @exception Exception throws any exception
     */
    @Override
    public void mapUsersToGroup(String groupName, 
                                String users, 
                                String mapBy)
        throws Exception {

        logger.trace("Entering mapUsersToGroup(" + groupName + ", " + users + ", " + mapBy + ")...");

        // group_name and map_by are set once and stay the same for every block request; only
        // user_login changes inside the loop.
        HashMap parameters = new HashMap();
        parameters.put("group_name", groupName);
        parameters.put("map_by", mapBy);

        // The user list is split into blocks and each block is sent as its own request.
        int BLOCK_SIZE = 256;
        // USMUser.splitUsersString receives the limit of 256 and returns a List of strings, each
        // sent as user_login in its own request. If it returns an empty list, no request is sent
        // at all and the method returns normally.
        List usersStrings = USMUser.splitUsersString(users, BLOCK_SIZE);
        for (Iterator usersIterator = usersStrings.iterator(); usersIterator.hasNext();)
        {
           String usersString = (String)usersIterator.next();
           // The same map is reused, so this put overwrites the previous block's logins before the
           // next request is built.
           parameters.put("user_login", usersString);

           String xmlResult = _sendHttp.send(
              MessageUtil.generateRequest("MapUsersToGroup", parameters,
                 _id, _callerUserName, _callerPartitionName,
                 DONT_USE_XML_ENCODER, _localeStr));

           int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

           // The first failing block stops the loop with an exception. Nothing here undoes the
           // blocks already sent before it, so a caller that sees the exception cannot assume no
           // users were mapped.
           if (statusCode != 0) {
              throw new AuthorizationException(
                  MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                  statusCode,
                  "MapGroupsToUser");
           }
        }

     }

    /**
     * Lists all groups from the database.
     *
     * @return Returns an String[][] object.
     * @exception Exception throws any exception
     */
    @Override
    public String [][] listAllGroupsInArray() 
        throws Exception {
        logger.trace("Entering listAllGroupsInArray()...");
            
        // Same request pattern as the other list calls, with the ListAllGroups action and no
        // parameters.
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListAllGroups", 
                                        null, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No groups gives null rather than an empty table.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // The outer length is the row count. Each row array allocated here is replaced by the
            // one USMGroup.createArray returns, so a row's length is set by createArray.
            String [][] retVal = new String[resultSet.size()][12];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                // Each row goes map to USMGroup to String array, so the column layout is set by
                // createInstance and createArray together.
                USMGroup group = USMGroup.createInstance(data);
                retVal[i] = USMGroup.createArray(group);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListAllGroups");
        } 
        
    }

    /**
     * Lists groups for function.
     *
     * @param funcId function ID.
     * @return Returns an USMGroup array.
     * @exception Exception throws any exception
     */
    @Override
    public USMGroup []listGroupsForFunction(String funcId) 
        throws Exception {
        logger.trace("Entering listGroupsForFunction(" + funcId + ")...");

        HashMap parameters = new HashMap();
        // The function id is sent under func_id; the four role-based list methods below reuse this
        // key for a role id.
        parameters.put("func_id", funcId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsForFunc", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // No groups mapped to the function gives null.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMGroup per row, in arrival order.
            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsForFunc");
        } 
    }

    /**
     * The role id is sent under the func_id key, the same key listGroupsForFunction uses; only the
     * action name ListGroupsForRole differs. Returns null for no rows and throws
     * AuthorizationException on a non-zero status.
     */
    @Override
    public USMGroup []listGroupsForRole(String roleId) 
        throws Exception {
        logger.trace("Entering listGroupsForRole(" + roleId + ")...");

        HashMap parameters = new HashMap();
        parameters.put("func_id", roleId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsForRole", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsForFunc");
        } 
    }

    /**
     * Same as listGroupsForRole except that the action sent is ListGroupsForRoleWithSingleFunc;
     * the role id again goes under func_id. Returns null for no rows and throws on a non-zero
     * status.
     */
    @Override
    public USMGroup []listGroupsForRoleWithSingleFunction(String roleId) 
        throws Exception {
        logger.trace("Entering listGroupsForRoleWithSingleFunction(" + roleId + ")...");

        HashMap parameters = new HashMap();
        parameters.put("func_id", roleId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsForRoleWithSingleFunc", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsForFunc");
        } 
    }

    /**
     * Asks for the groups for which ListGroupsNotForRole returns rows, with the role id under
     * func_id. Returns null when there are none and throws AuthorizationException on a non-zero
     * status.
     */
    @Override
    public USMGroup []listGroupsNotForRole(String roleId) 
        throws Exception {
        logger.trace("Entering listGroupsNotForRole(" + roleId + ")...");

        HashMap parameters = new HashMap();
        parameters.put("func_id", roleId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsNotForRole", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsNotForFunc");
        } 
    }

    /**
     * The single-function counterpart of listGroupsNotForRole, sending
     * ListGroupsNotForRoleWithSingleFunc with the role id under func_id. Returns null for no rows
     * and throws on a non-zero status.
     */
    @Override
    public USMGroup []listGroupsNotForRoleWithSingleFunction(String roleId) 
        throws Exception {
        logger.trace("Entering listGroupsNotForRoleWithSingleFunctions(" + roleId + ")...");

        HashMap parameters = new HashMap();
        parameters.put("func_id", roleId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsNotForRoleWithSingleFunc", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsNotForFunc");
        } 
    }

    /**
     * Lists groups that are not mapped to a function.
     *
     * @param funcId function ID.
     * @return Returns an USMGroup array.
     * @exception Exception throws any exception
     */
    @Override
    public USMGroup []listGroupsNotForFunction(String funcId) 
        throws Exception {
        logger.trace("Entering listGroupsNotForFunction(" + funcId + ")...");

        HashMap parameters = new HashMap();
        // The complement request of listGroupsForFunction: same func_id key, different action
        // name.
        parameters.put("func_id", funcId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListGroupsNotForFunc", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            USMGroup [] retVal = new USMGroup[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMGroup.createInstance(data);
            }

            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListGroupsNotForFunc");
        } 
    }

    /**
     * Lists application functions from the database.
     * @param appId application ID.
     * @return Returns an USMFunction array.
     * @exception Exception throws any exception
     */
    @Override
    public USMFunction []listFunctionsForApp(String appId) 
        throws Exception {
        logger.trace("Entering listFunctionsForApp(" + appId + ")...");

        HashMap parameters = new HashMap();        
        // The application is identified by id, sent as app_id; listRolesForApp sends the same key.
        parameters.put("app_id", appId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListFunctionsForApp", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            // An application with no functions gives null.
            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One USMFunction per row, built by USMFunction.createInstance.
            USMFunction [] retVal = new USMFunction[resultSet.size()];
            for (int i = 0; i < resultSet.size(); i++) {
                HashMap data = (HashMap) resultSet.elementAt(i);
                retVal[i] = USMFunction.createInstance(data);
            }
            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListFunctionsForApp");
        } 
    }
    
    /**
     * Lists Roles from the database.
     * @param appId application ID.
     * @return Returns a Role array.
     * @exception Exception throws any exception
     */
    @Override
    public Role []listRolesForApp(String appId) 
        throws Exception {
        logger.trace("Entering listRolesForApp(" + appId + ")...");

        HashMap parameters = new HashMap();        
        // Same app_id parameter as listFunctionsForApp; only the action and the conversion of the
        // rows differ.
        parameters.put("app_id", appId);
        
        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("ListRolesForApp", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {

            Vector resultSet = MessageUtil.extractResultSet(_docBuilder, xmlResult);

            if (resultSet == null || resultSet.size() == 0) {
                return null;
            }

            // One Role per row, in the order the rows arrive.
            Role [] retVal = new Role[resultSet.size()];
            // Long.parseLong throws NumberFormatException if a row's role id column is missing or
            // not numeric, which aborts the whole call with no partial result.
            for (int i = 0; i < resultSet.size(); i++) {
                // Each row is a HashMap of the role's columns; the role is read by its id.
                Role data = RoleManager.getManager().getRole(Long.parseLong((String) ((HashMap) resultSet.elementAt(i)).get(Role.COL_ROLE_ID)));
                // Each element is whatever RoleManager returns for that id, fetched separately
                // after the reply has arrived; no other column of the row is used.
                retVal[i] = data;
            }
            return retVal;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "ListFunctionsForApp");
        } 
    }
    
    /**
     * Check is user valid for application and function.
     *
     * @param userName user name.
     * @param application application ID.
     * @param function function ID.
     *
     * @return Returns boolean value.
     * @exception Exception throws any exception
     */ 
    @Override
    public boolean isUserValidForAppFunction(String userName,
                                             String application,
                                             String function) 
        throws Exception {
        logger.trace("Entering isUserValidForAppFunctions(" + userName + ", " +
                     application + ", " + 
                     function + ")...");
            
        // The user is named by login and the application and function by name, app_name and
        // func_name, not by id.
        HashMap parameters = new HashMap();
        parameters.put("user_login", userName);
        parameters.put("app_name", application);
        parameters.put("func_name", function);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("isUserValidForAppFunction", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        // The yes/no answer comes from the row count: status 0 with at least one row gives true,
        // status 0 with no rows gives false.
        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return false;
            }
            return true;
        } else {
            // Any non-zero status is reported as false rather than thrown, so a server-side error
            // looks the same as a refusal here; only exceptions raised while sending or parsing
            // reach the caller.
            return false;
        } 
    }
    
    /**
     * Check is user valid for object.
     *
     * @param userName user name.
     * @param objectType object type.
     * @param object object.
     *
     * @return Returns boolean value.
     * @exception Exception throws any exception
     */ 
    @Override
    public boolean isUserValidForObject(String userName,
                                        String objectType,
                                        String object) 
        throws Exception {
        logger.trace("Entering isUserValidForObject(" + userName + ", " +
                     objectType + ", " + 
                     object + ")...");
            
        // The object is named by type name and object name, objtype_name and obj_name, the same
        // keys the object access methods above use.
        HashMap parameters = new HashMap();
        parameters.put("user_login", userName);
        parameters.put("objtype_name", objectType);
        parameters.put("obj_name", object);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("isUserValidForObject", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        // As in the other checks, true needs status 0 and at least one row; the content of the
        // rows is never read.
        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return false;
            }
            return true;
        } else {
            // A non-zero status gives false, not an exception.
            return false;
        } 
    }

    /**
     * Check is user valid for application.
     *
     * @param userName user name.
     * @param application application ID.
     *
     * @return Returns boolean value.
     * @exception Exception throws any exception
     */ 
    @Override
    public boolean isUserValidForApp(String userName,
                                     String application) 
        throws Exception {
        logger.trace("Entering isUserValidForApp(" + userName + ", " +
                     application + ")...");
            
        // Only user and application are sent; no function is named, unlike
        // isUserValidForAppFunction.
        HashMap parameters = new HashMap();
        parameters.put("user_login", userName);
        parameters.put("app_name", application);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("isUserValidForApp", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        // True needs status 0 and at least one row; an empty or missing result set gives false.
        if (statusCode == 0) {
            Vector resultSet = MessageUtil.extractResultSet(
                _docBuilder, xmlResult);
            if (resultSet == null || resultSet.size() == 0) {
                return false;
            }
            return true;
        } else {
            // A non-zero status gives false rather than an exception.
            return false;
        } 
    }

    /**
     * Reset password.
     *
     * @param userName user name.
     * @param newPassword new password.
     * @param userUpdateLogin modified by user login
     * @exception Exception throws any exception
     */    
    @Override
    public int resetPassword(String userName,
                             String newPassword,
                             String userUpdateLogin)
        throws Exception {
        logger.trace("Entering resetPassword(" + userName + ", " +
                     "****" + ", " + 
                     userUpdateLogin + ")...");
            
        // The three-argument form adds update_by to the request; otherwise both overloads send the
        // same resetPassword action with the same keys.
        HashMap parameters = new HashMap();    
        parameters.put("user_login", userName);
        parameters.put("new_password", newPassword);
        parameters.put("update_by", userUpdateLogin);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("resetPassword", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        // Returns the raw status code instead of throwing, so the caller must compare it with 0,
        // the success value used throughout this class, and handle any other value itself.
        return MessageUtil.getStatusCode(_docBuilder, xmlResult);
    }
    
    /**
     * Same as the three-argument overload but with no update_by parameter in the request. It also
     * returns the status code rather than throwing, and masks the password in the log line.
     */
    @Override
    public int resetPassword(String userName,
                             String newPassword)
        throws Exception {
        logger.trace("Entering resetPassword(" + userName + ", " +
                     "****" + ")...");
            
        HashMap parameters = new HashMap();    
        parameters.put("user_login", userName);
        parameters.put("new_password", newPassword);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("resetPassword", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));

        return MessageUtil.getStatusCode(_docBuilder, xmlResult);
    }
    
    /**
     * Removes one user's access entry for one data source; both user_login and data_source are
     * sent. Unlike addDBAccess, a failure here is reported by AuthorizationException, not by a
     * returned code.
     */
    @Override
    public void removeDbAccess(String userLogin, String dataSource)
        throws Exception {
        logger.trace("Entering removeDbAccess(" + userLogin + ", " + dataSource + ")...");

        HashMap parameters = new HashMap();
        parameters.put("user_login", userLogin);
        parameters.put("data_source", dataSource);

        String xmlResult = _sendHttp.send(
            MessageUtil.generateRequest("RemoveDBAccess", 
                                        parameters, 
                                        _id, 
                                        _callerUserName, 
                                        _callerPartitionName,
                                        DONT_USE_XML_ENCODER,
                                        _localeStr));
        
        int statusCode = MessageUtil.getStatusCode(_docBuilder, xmlResult);

        if (statusCode == 0) {
            return;
        } else {
            throw new AuthorizationException(
                MessageUtil.getStatusMessage(_docBuilder, xmlResult),
                statusCode,
                "RemoveDBAccess");
        }
    }
    
}
