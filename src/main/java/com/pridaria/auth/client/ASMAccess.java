/*
 * Client-side access to an authorization server over HTTP. Each operation fills a parameter map
 * and passes it to MessageUtil.generateRequest, together with an operation name, the application
 * ID token, the caller user and partition, a flag and the locale, then sends it through one
 * HTTPPost. Replies are read in one of two ways. The row-based way parses the XML with the shared
 * DocumentBuilder into HashMap rows, which USM* createInstance factories turn into objects. The
 * ResultContainer.Decode way yields typed model objects directly. A nonzero status usually becomes
 * an AuthorizationException carrying the server's message.
 */
package com.pridaria.auth.client;

import com.galrotor.manager.web.auth.client.MessageUtil;
import com.thoughtworks.xstream.XStream;
import com.galrotor.management.common.IASMAccess;
import com.galrotor.management.security.datamodel.Application;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;
import com.pridaria.auth.converter.resultsetxml.RoleFunctionConverter;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMObject;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMToken;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.server.CodeTranslator;
import com.pridaria.auth.server.RequestInterface;
import com.pridaria.auth.util.HTTPPost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;

/**
 * object for API library access to authorization server
 */
public class ASMAccess implements IASMAccess {

    /**
     * Shared log4j logger. Each method and constructor logs its entry at trace level, and a few
     * list methods also log their decoded rows or data at debug level.
     */
    private static final Logger logger = Logger.getLogger(ASMAccess.class);

    /**
     * DocumentBuilder to use to process API responses
     */
    protected DocumentBuilder _docBuilder;

    /**
     * the application ID token
     */
    protected String _id = null;

    /**
     * the user name to perform operations under
     */
    protected String _callerUserName = null;
    
    /**
     * the partition name to perform operations under
     */
    protected String _callerPartitionName = null;

    public static final int PROTOCOL_VERSION = 2;

    /**
     * specific implementation of the HTTP protocol
     */
    protected HTTPPost _sendHttp = null;

    /**
     * The client locale string
     */
    protected String _localeStr = null;

    /**
     * create an ASM access object.
     * 
     * @param serverUrl
     *            URL of the authorization server
     * @param id
     *            the ID token for the application
     */
    public ASMAccess(String serverUrl, String id)
            throws Exception {
        super();
        // The isTraceEnabled guard skips building the concatenated message string when trace
        // logging is off.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ASMAccess(" + serverUrl + ", " + id + ")...");
        }

        // This token is sent as the application ID on every request, and getApplication also
        // passes it to getAppByToken to look up its own application record.
        _id = id;
        // The builder uses the factory's default configuration. If newDocumentBuilder fails, its
        // ParserConfigurationException leaves through the constructor's throws clause, so no
        // instance is created.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        _docBuilder = docBuilderFactory.newDocumentBuilder();
        // The transport must exist before setServer runs, because setServer only forwards the URL
        // to _sendHttp and would throw a NullPointerException on a null field.
        _sendHttp = new HTTPPost();
        setServer(serverUrl);
    }

    /**
     * create an ASM access object with a user name and partition name. setting the user name will perform all ASM
     * operations as the named user.
     * 
     * @param serverUrl
     *            URL of the authorization server
     * @param id
     *            the ID token for the application
     * @param userName
     *            the user name to perform operations as
     * @param partitionName
     *            the partition name to perform operations in
     */
    public ASMAccess(String serverUrl, String id, String userName, String partitionName)
            throws Exception {
        // Delegating first gives this constructor the parser, transport and server URL before the
        // caller fields are set. With the two-argument constructor those fields stay null and
        // every request carries null for them.
        this(serverUrl, id);
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ASMAccess(" + serverUrl + ", " + id + ", " + userName + ", " + partitionName + ")...");
        }

        _callerUserName = userName;
        _callerPartitionName = partitionName;
    }

    /**
     * Status 0 returns normally. Any other status becomes an AuthorizationException built from the
     * server's status message, the numeric code and the operation name, which is the pattern
     * followed by most void operations below.
     */
    public void addObject(USMObject object)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering addObject(" + object + ")...");
        }

        // The request fields come from USMObject.createMapping, so which object properties reach
        // the server is decided there and not here.
        HashMap<String, Object> parameters = USMObject.createMapping(object);
        // The generateRequest arguments are, in order: operation name, parameter map, app ID,
        // caller user, caller partition, a flag and the locale. The flag is false here; true is
        // passed only by submitPolicy, listAllFunctionCategories, listAllFunctions,
        // listAllPolicyPermissions, listAllPartitionPermissions, getAppByToken,
        // submitPolicyPermissions and submitRoles.
        String result = _sendHttp.send(MessageUtil.generateRequest("AddObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));

        // The reply string is parsed with the shared _docBuilder just to read its status, and 0 is
        // the only value treated as success.
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "AddObject");
    }

    /**
     * Mirrors addObject exactly, with the same createMapping fields, but under the RemoveObject
     * operation name.
     */
    public void removeObject(USMObject object)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering removeObject(" + object + ")...");
        }

        HashMap<String, Object> parameters = USMObject.createMapping(object);
        String result = _sendHttp.send(MessageUtil.generateRequest("RemoveObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "RemoveObject");
    }

    /**
     * The requester is sent under the map_by key, next to the user login, object name and object
     * type. The call has no return value, and success is known only from the absence of an
     * exception.
     */
    public void grantUserAccessToObject(String userName, String objectName, String objectType, String requester)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering grantUserAccessToObject(" + userName + ", " + objectName + ", " + objectType + ", " + requester + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        parameters.put("map_by", requester);
        String result = _sendHttp.send(MessageUtil.generateRequest("GrantUserToObject", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GrantUserToObject");
    }

    /**
     * Same request shape as grantUserAccessToObject, except that the group name goes under
     * group_name instead of user_login.
     */
    public void grantGroupAccessToObject(String groupName, String objectName, String objectType, String requester)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger
                    .trace("Entering grantGroupAccessToObject(" + groupName + ", " + objectName + ", " + objectType + ", " + requester + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("group_name", groupName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        parameters.put("map_by", requester);
        String result = _sendHttp.send(MessageUtil.generateRequest("GrantGroupToObject", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GrantGroupToObject");
    }

    /**
     * Returns null, not an empty array, when the server sends no rows, so callers must check for
     * null before iterating.
     */
    public USMUser[] listUsers(String groupName)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUsers(" + groupName + ")...");
        }

        String result;
        // A null, empty or whitespace-only name selects the unfiltered ListUsers operation with a
        // null parameter map. For example, "  " trims to length 0 and lists all users, while "ops"
        // queries ListActiveDisabledUsersOfGroup for that group.
        if (groupName != null && groupName.trim().length() > 0) {
            // use the group specified
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("group_name", groupName);
            result = _sendHttp.send(MessageUtil.generateRequest("ListActiveDisabledUsersOfGroup", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
        } else {
            // get all users
            result = _sendHttp.send(MessageUtil.generateRequest("ListUsers", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        }

        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            // extractResultSet yields one HashMap per result row, and each one is handed unchanged
            // to the matching createInstance factory.
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMUser[] retVal = new USMUser[rows.size()];
            // The array keeps the server's row order, since index x of the result holds row x.
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMUser.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsers");
    }
    
    /**
     * Null arguments are replaced with defaults before sending. The function name travels under
     * the role_name key, and maxWanted is passed as text without any range check, so 0 or negative
     * values reach the server unchanged.
     */
    public USMUser[] listUpdatedUsers(String appName, String function, Date sinceWhen, int maxWanted, String lastSeen)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUpdatedUsers(" + appName + ", " + function + "," + sinceWhen + ", " + maxWanted + ", " + lastSeen + ")...");
        }
        
        String result = null;
        
        // set the arguments
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("app_name", appName == null ? "" : appName);
        parameters.put("role_name", function == null ? "" : function);
        // A null date is sent as "0". Otherwise the value is epoch milliseconds, so a Date built
        // from 1500 ms is sent as "1500".
        parameters.put("since_when", (sinceWhen == null ? "0" : Long.toString(sinceWhen.getTime())));
        parameters.put("max_wanted", Integer.toString(maxWanted));
        // A null lastSeen becomes "", the same default the app and role names get.
        parameters.put("last_seen", (lastSeen == null ? "" : lastSeen));
        // execute the request
        result = _sendHttp.send(MessageUtil.generateRequest("ListUpdatedUsers", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            // No rows gives null rather than an empty array, matching listUsers.
            if (rows == null || rows.size() == 0) return null;
            USMUser[] retVal = new USMUser[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMUser.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsers");
    }

    /**
     * The trace line prints the literal text pw in place of the password argument, but the real
     * password is still placed in the request map.
     */
    public USMToken getToken(String user, String pw, String destApp)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getToken(" + user + ", pw, " + destApp + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", user);
        parameters.put("password", pw);
        parameters.put("app_name", destApp);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetToken", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            // A reply with status 0 and no rows returns null instead of throwing, so null means no
            // token was issued.
            if (rows == null || rows.size() == 0) return null;
            // Only the first row is read, and any further rows are ignored.
            return USMToken.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetToken");
    }

    /**
     * Returns 0 both when no row comes back and when user_id is blank, so callers cannot tell
     * those cases apart from the value alone.
     */
    public long getUserId(String user) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUserId(" + user + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", user);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetUserID", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return 0;
            HashMap row = (HashMap) rows.elementAt(0);
            String userIdAsString = (String) row.get("user_id");
            // A non-blank value is parsed with Long.parseLong, so "42" gives 42L, while
            // non-numeric text such as "4x" throws a NumberFormatException out of the method.
            if( userIdAsString != null && userIdAsString.trim().length() != 0 ){
                return Long.parseLong(userIdAsString);
            }
            else
                return 0;
            
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserID");
    }

    /**
     * Same lookup as getUserId, but it reads group_id from the first row and uses 0 for a missing
     * or blank value.
     */
    public long getGroupId(String group) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getGroupId(" + group + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("group_name", group);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetGroupID", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return 0;
            HashMap row = (HashMap) rows.elementAt(0);
            String groupIdAsString = (String) row.get("group_id");
            if( groupIdAsString != null && groupIdAsString.trim().length() != 0 ){
                return Long.parseLong(groupIdAsString);
            }
            else
                return 0;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetGroupID");
    }

    /**
     * Unlike the other single-row getters, a successful reply with no rows is treated as a
     * failure, so this method never returns null.
     */
    public USMUser validateToken(String tokenId, String userName, String destApp)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering validateToken(" + tokenId + ", " + userName + ", " + destApp + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token_id", tokenId);
        parameters.put("user_login", userName);
        parameters.put("app_name", destApp);
        String result = _sendHttp
                .send(MessageUtil.generateRequest("ValidateToken", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            // The exception text comes from CodeTranslator for CODE_INVALID_TOKEN, not from the
            // reply, because the server reported success and has no error message to give.
            if (rows == null || rows.size() == 0) throw new AuthorizationException(CodeTranslator.getText(RequestInterface.CODE_INVALID_TOKEN),
                    RequestInterface.CODE_INVALID_TOKEN, "ValidateToken");
            return USMUser.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ValidateToken");
    }

    /**
     * The function name is sent under the func_name key. Like the other list methods, it returns
     * null when the server sends no rows.
     */
    public USMUser[] listUsersForAppFunction(String application, String function)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUsersForAppFunction(" + application + ", " + function + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("app_name", application);
        parameters.put("func_name", function);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListUsersForAppFunction", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMUser[] retVal = new USMUser[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMUser.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsersForAppFunction");
    }

    /**
     * The user login and application name are sent together, and each row becomes a USMFunction
     * through USMFunction.createInstance.
     */
    public USMFunction[] listApplicationFunctions(String userName, String application)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listApplicationFunctions(" + userName + ", " + application + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("app_name", application);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAppFunctionsForUser", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMFunction[] retVal = new USMFunction[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMFunction.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAppFunctionsForUser");
    }

    /**
     * This overload filters by user and object type through ListObjectsForUser. The
     * single-argument overload further down lists all objects of a type instead.
     */
    public USMObject[] listObjects(String userName, String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listObjects(" + userName + ", " + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListObjectsForUser", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMObject[] retVal = new USMObject[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMObject.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListObjectsForUser");
    }

    /**
     * Returns the first matching row as a USMObject, or null when the lookup succeeds with no
     * rows.
     */
    public USMObject getObject(String objectName, String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getObject(" + objectName + ", " + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            return USMObject.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetObject");
    }

    /**
     * Sends only the object type, under the ListAllObjects operation, and returns null for an
     * empty result.
     */
    public USMObject[] listObjects(String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listObjects(" + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllObjects", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMObject[] retVal = new USMObject[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMObject.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllObjects");
    }

    /**
     * Returns the groups of the given user login, or null when there are none.
     */
    public USMGroup[] listGroupsForUser(String userName)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listGroupsForUser(" + userName + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListGroupsForUser", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMGroup[] retVal = new USMGroup[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMGroup.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroupsForUser");
    }

    /**
     * As in listUsers, a blank or null name switches to the unfiltered ListGroups operation with
     * no parameters.
     */
    public USMGroup[] listGroups(String groupName)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listGroups(" + groupName + ")...");
        }

        String result;
        if (groupName != null && groupName.trim().length() > 0) {
            // get the groups of the group specified
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            // The group name string is sent as it stands under the parent_group_id key, with no
            // conversion to a numeric ID.
            parameters.put("parent_group_id", groupName);
            result = _sendHttp.send(MessageUtil.generateRequest("ListGroupsForGroup", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        } else {
            result = _sendHttp.send(MessageUtil.generateRequest("ListGroups", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        }

        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMGroup[] retVal = new USMGroup[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMGroup.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroups");
    }

    /**
     * Uses the separate ListAllGroups operation with a null parameter map, distinct from the
     * ListGroups call made by listGroups when its name is blank.
     */
    public USMGroup[] listAllGroups()
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllGroups()...");
        }

        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllGroups", null, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));

        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMGroup[] retVal = new USMGroup[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMGroup.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllGroups");
    }

    /**
     * Looks up groups by object name and type, and returns null when there are none.
     */
    public USMGroup[] listGroupsForObject(String objectName, String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listGroupsForObject(" + objectName + ", " + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListGroupsForObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMGroup[] retVal = new USMGroup[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMGroup.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroupsForObject");
    }

    /**
     * Same parameters as listGroupsForObject, but the rows are built into USMUser objects under
     * ListUsersForObject.
     */
    public USMUser[] listUsersForObject(String objectName, String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUsersForObject(" + objectName + ", " + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListUsersForObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMUser[] retVal = new USMUser[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMUser.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsersForObject");
    }

    /**
     * Identical request shape to listUsersForObject. Only the operation name,
     * ListOnlyUsersForObject, differs, and any difference in the result set is decided by the
     * server.
     */
    public USMUser[] listOnlyUsersForObject(String objectName, String objectType)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listOnlyUsersForObject(" + objectName + ", " + objectType + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListOnlyUsersForObject", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMUser[] retVal = new USMUser[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMUser.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListOnlyUsersForObject");
    }

    /**
     * Returns the raw status code instead of throwing, so a nonzero value means the check failed
     * and the caller must interpret it. Failures in sending or parsing still throw.
     */
    public int authenticate(String userName, String password)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering authenticate(" + userName + ", password)...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("password", password);
        String result = _sendHttp.send(MessageUtil.generateRequest("authenticate", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));

        // No result rows are read. The status code alone carries the outcome.
        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * The old password is sent under password and the new one under new_password. Like
     * authenticate, this returns the status code rather than raising it.
     */
    public int changePassword(String userName, String oldPassword, String newPassword)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering changePassword(" + userName + ", oldPassword, newPassword)...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("password", oldPassword);
        parameters.put("new_password", newPassword);
        String result = _sendHttp.send(MessageUtil.generateRequest("changePassword", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));

        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * Adds update_by, holding the login that performs the change, to the same changePassword
     * request. The trace line logs only the user name.
     */
    public int changePassword(String userName, String oldPassword, String newPassword, String userUpdateLogin)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering changePassword(" + userName + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userName);
        parameters.put("password", oldPassword);
        parameters.put("new_password", newPassword);
        parameters.put("update_by", userUpdateLogin);
        String result = _sendHttp.send(MessageUtil.generateRequest("changePassword", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));

        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * Stores database login details for a user and data source. Only status 0 returns normally.
     */
    public void saveDbAccess(String userLogin, String dataSource, String dbLogin, String dbPassword)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering saveDbAccess(" + userLogin + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("data_source", dataSource);
        parameters.put("db_login", dbLogin);
        parameters.put("db_password", dbPassword);
        parameters.put("user_login", userLogin);
        String result = _sendHttp.send(MessageUtil.generateRequest("SaveDBAccess", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "SaveDBAccess");
    }

    /**
     * Returns the first matching access row as a USMDBAccess, or null when the reply has no rows.
     */
    public USMDBAccess getDbAccess(String userLogin, String dataSource)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getDbAccess(" + userLogin + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userLogin);
        parameters.put("data_source", dataSource);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetDBAccess", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            return USMDBAccess.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetDBAccess");
    }

    /**
     * The user ID is taken as a String and sent as given, while most ID-based methods further down
     * take a long and convert it with Long.toString.
     */
    public USMDBAccess[] ListDbAccessForUser(String userId)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ListDbAccessForUser(" + userId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_id", userId);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListDBAccessForUser", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMDBAccess[] retVal = new USMDBAccess[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = USMDBAccess.createInstance((HashMap) (rows.elementAt(x)));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListDBAccess");
    }

    /**
     * @see com.galrotor.management.common.IASMAccess#getUserObject(java.lang.String)
     */
    public USMUser getUserObject(String userLogin)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUserObject(" + userLogin + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userLogin);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetUserObject", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            return USMUser.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserObject");
    }
    
    public USMUser getUserObject(long userId)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUserObject(" + userId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // String concatenation gives the same decimal text as Long.toString, so the ID 7 is sent
        // as "7".
        parameters.put("user_id", ""+userId);
        String result = _sendHttp.send(MessageUtil.generateRequest("GetUserObjectById", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            return USMUser.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserObject");
    }
    
    /**
     * Returns null when the server reports success with no rows, while a failed authentication is
     * raised as an AuthorizationException carrying the server's code.
     */
    public USMFunction[] authenticate(String userLogin, String password, String application)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering authenticate(" + userLogin + ", password, " + application + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", userLogin);
        parameters.put("password", password);
        parameters.put("app_name", application);
        String result = _sendHttp.send(MessageUtil.generateRequest("AuthenticateForApp", parameters, _id, _callerUserName, _callerPartitionName,
                false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            USMFunction[] retVal = new USMFunction[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                // translate the role in this row to function properties
                HashMap curRow = (HashMap) (rows.elementAt(x));
                // Each row is converted from role columns into function properties before
                // construction. The app_name added next goes into this converter-made map, and the
                // result is then copied into a fresh HashMap for USMFunction.createInstance.
                Map<String, String> curFuncMap = RoleFunctionConverter.convertRoleToFunction(curRow);
                // have to add in the application name manually
                curFuncMap.put("app_name", application);
                // use the returned properties to create a function
                retVal[x] = USMFunction.createInstance(new HashMap<String, String>(curFuncMap));
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "AuthenticateForApp");
    }

    /**
     * Gets a collection of Partition objects, one for each partition.
     * 
     * @return an empty list if there are no partitions, otherwise Collection of partition objects
     */
    public Collection<Object> listAllPartitions()
        throws AuthorizationException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllPartitions()...");
        }
        
        try {
            String result = _sendHttp.send(MessageUtil.generateRequest("ListAllPartitions", null, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
            int code = MessageUtil.getStatusCode(_docBuilder, result);
            // The status is checked before any rows are extracted, so an error reply never reaches
            // USMPartition.createInstance.
            if (0 != code) {
                // bail with an exception if we got an error
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPartitions");
            }
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (null == rows || rows.isEmpty()) {
                // An empty result returns the shared immutable Collections.EMPTY_LIST, so adding
                // to it throws UnsupportedOperationException. A non-empty result is a new mutable
                // ArrayList.
                return Collections.EMPTY_LIST;
            }
            Collection<Object> partitions = new ArrayList<Object>(rows.size());
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                partitions.add(USMPartition.createInstance((HashMap) iter.next()));
            }
            return partitions;
        }
        catch (AuthorizationException ae) {
            // Rethrowing here keeps the server's code and operation name intact. Without this
            // clause the generic catch below would rewrap the exception and keep only its message.
            throw ae;
        }
        catch (Exception e) {
            // Only the message of the original exception is carried over, so its type and stack
            // trace are lost.
            throw new AuthorizationException(e.getMessage());
        }
    }
    /**
     * List the policies that are defined for the given partition.
     * @param partitionName the name of the partition to look in for policies
     * @return a List of com.galrotor.management.security.datamodel.Policy objects that are defined for the given partition
     * @throws Exception if any error occurs
     */
    public List listPoliciesForPartition(String partitionName) throws Exception {
    	if (logger.isTraceEnabled()) {
    		logger.trace("Entering listPoliciesForPartition(" + partitionName + ")...");
    	}
    	
    	HashMap<String, Object> parameters = new HashMap<String, Object>();
    	parameters.put("partition_id", partitionName);
    	String result = _sendHttp.send(MessageUtil.generateRequest("ListPoliciesForPartition", parameters, _id, _callerUserName, 
    			_callerPartitionName, false, _localeStr));
    	// The reply is decoded once here. On failure it is parsed a second time with MessageUtil
    	// and _docBuilder just to get the status message.
    	ResultContainer container = ResultContainer.Decode(result);

    	// The decoded status code is narrowed to int with a cast so it can be compared with 0 and
    	// passed to AuthorizationException.
    	int code = (int) container.getStatusCode();
    	if (code == 0) {
    		List rows = (List)container.getData();
    		if (rows == null) {
    			// A null data payload becomes a new mutable ArrayList, so a successful call never
    			// returns null. Non-null data is returned as decoded, without a copy.
    			return new ArrayList();
    		}
    		else {
    			return rows;
    		} 
    	}

    	throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListPoliciesForPartition");
    }
    
    /**
     * Returns the partitions to which the given user is associated.
     * @param userID the ID of the user to retrieve partitions for
     * @return Collection of USMPartition objects for the given user
     * @throws AuthorizationException if any error occurs
     */
    public Collection<Object> listPartitionsForUser(long userID) throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listPartitionsForUser(" + userID + ")...");
        }
        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(1);
            parameters.put("user_id", Long.toString(userID));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListPartitionsForUser", parameters, _id, _callerUserName, 
                            _callerPartitionName, false, _localeStr));
            int code = MessageUtil.getStatusCode(_docBuilder, result);
            if (0 != code) {
                // bail with an exception if we got an error
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListPartitionsForUser");
            }
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (null == rows || rows.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            Collection<Object> partitions = new ArrayList<Object>(rows.size());
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                partitions.add(USMPartition.createInstance((HashMap) iter.next()));
            }
            return partitions;
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }
    
    /**
     * List the Roles that are associated with a specific User
     * @param userID the id of the User to list Roles mapped to 
     * @return a Collection of the Roles mapped to the given User
     * @throws AuthorizationException
     */
    public Collection listRolesForUser(long userID) throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listRolesForUser(" + userID + ")...");
        }
        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(1);
            parameters.put("user_id", Long.toString(userID));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListRolesForUser", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
            ResultContainer container = ResultContainer.Decode(result);
            
            int code = (int) container.getStatusCode();
            if (0 != code) {
                // Error replies raise an AuthorizationException that carries the server's code and
                // the label ListAllRoles, and the catch clause below rethrows it unchanged.
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
            }
            
            // roles come back as a collection
            return (Collection) container.getData();
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }
    
    /**
     * List the Roles that are associated with a specific Group
     * @param groupID the id of the Group to list Roles mapped to 
     * @return a Collection of the Roles mapped to the given Group
     * @throws AuthorizationException
     */
    public Collection listRolesForGroup(long groupID) throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listRolesForGroup(" + groupID + ")...");
        }
        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(1);
            parameters.put("group_id", Long.toString(groupID));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListRolesForGroup", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
            ResultContainer container = ResultContainer.Decode(result);
            
            int code = (int) container.getStatusCode();
            if (0 != code) {
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
            }
            
            // roles come back as a collection
            return (Collection) container.getData();
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }
    
    /**
     * Gets a collection of function objects defined in the application with the given ID that are mapped to
     * the role with that ID.
     * 
     * @param applicationID the ID of the application in which to look for roles
     * @param roleID the ID of the role by which to search the application
     * @return Collection of Function objects associated with the given role
     * @throws AuthorizationException if any error occurs
     */
    public Collection<Object> listAppFunctionsForRole(long applicationID, long roleID) throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAppFunctionsForRole(" + applicationID + ", " + roleID + ")...");
        }

        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(2);
            parameters.put("app_id", Long.toString(applicationID));
            parameters.put("role_id", Long.toString(roleID));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListAppFunctionsForRole", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
            int code = MessageUtil.getStatusCode(_docBuilder, result);
            if (0 != code) {
                // bail with an exception if we got an error
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAppFunctionsForRole");
            }
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (null == rows || rows.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            Collection<Object> functions = new ArrayList<Object>(rows.size());
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                functions.add(USMFunction.createInstance((HashMap) iter.next()));
            }
            return functions;
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }
    

    /**
     * set the server to talk to
     * 
     * @param url
     *            the URL of the server
     */
    public void setServer(String url) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering setServer(" + url + ")...");
        }

        _sendHttp.setServer(url);
    }

    /**
     * Alter the locale used by the API to determine language settings for service messages.
     */
    public void setClientLocale(String loc) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering setClientLocale(" + loc + ")...");
        }

        _localeStr = loc;
    }

    /**
     * The caller passes in an id param that corresponds to a group id. This method then returns the list of policy-role
     * pairs (PolicyRolePair objects) that have been assigned to the group id.
     * 
     * @param groupId
     *            The id of a group to search
     * @return A list of PolicyRolePair objects for the group.
     * @throws AuthorizationException
     *             if any error occurs
     */
    public List listGroupPolicyRoles(long groupId)
            throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listGroupPolicyRoles(" + groupId + ")...");
        }

        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(1);
            parameters.put("group_id", Long.toString(groupId));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListAssignedPolicyRoleIdsForGroup", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
            ResultContainer container = ResultContainer.Decode(result);
            
            int code = (int) container.getStatusCode();
            if (0 != code) {
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAssignedPolicyRoleIdsForGroup");
            }
            
            ArrayList rows = (ArrayList) container.getData();
            if( rows == null ){
                // A null payload becomes an empty mutable list, so a successful call returns a
                // non-null list.
                rows = new ArrayList(); 
            }
            return rows;
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }

    /**
     * Return the list of policy-role pairs for the user with the given id.
     * 
     * @param userId
     *            The id of the user to fetch policy-role pairs for.
     * @return A List of PolicyRolePair objects associated with the user.
     * @throws AuthorizationException
     *             if any error occurs
     */
    public List listUserPolicyRoles(long userId)
            throws AuthorizationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUserPolicyRoles(" + userId + ")...");
        }

        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>(1);
            parameters.put("user_id", Long.toString(userId));
            String result = _sendHttp.send(MessageUtil.generateRequest("ListAssignedPolicyRoleIdsForUser", parameters, _id, _callerUserName,
                    _callerPartitionName, false, _localeStr));
            ResultContainer container = ResultContainer.Decode(result);
            
            int code = (int) container.getStatusCode();
            if (0 != code) {
                throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAssignedPolicyRoleIdsForUser");
            }
            
            ArrayList rows = (ArrayList) container.getData();
            if( rows == null ){
                rows = new ArrayList(); 
            }
            return rows;
        }
        catch (AuthorizationException ae) {
            throw ae;
        }
        catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        }
    }
    
    /**
     * Return all Policy objects defined in the system. Return null if none are there.
     * 
     * @return An array of all the Policy objects.
     * @throws Exception
     *             if any error occurs
     */
    public Policy[] listAllPolicies() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllPolicies()...");
        }

        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllPolicies", null, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            List rows = (List) container.getData();
            if (rows == null || rows.size() == 0) return null;
            Policy[] retVal = new Policy[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                // Each element is cast to Policy while it is copied, so a decoded element of any
                // other type throws a ClassCastException midway through.
                retVal[x] = (Policy) rows.get(x);
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPolicies");
    }

    /**
     * Same shape as listAllPolicies: it copies the decoded List into a Role array with per-element
     * casts, and returns null when the list is null or empty.
     */
    public Role[] listAllRoles() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllRoles()...");
        }

        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllRoles", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            List rows = (List) container.getData();
            if (rows == null || rows.size() == 0) return null;
            Role[] retVal = new Role[rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                retVal[x] = (Role) rows.get(x);
            }
            return retVal;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    /**
     * Returns the decoded list as it is, or a new empty ArrayList when the payload is null.
     */
    public List listPolicyRoles(long policyId) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listPolicyRoles(" + policyId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("policy_id", Long.toString(policyId));
        String result = _sendHttp.send(MessageUtil.generateRequest("ListRolesForPolicy", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            List rows = (List)container.getData();
            if (rows == null) {
                return new ArrayList();
            }
            else {
                return rows;
            }
          
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }



    /**
     * Only the status is checked, and nothing is returned on success, so the caller learns only
     * whether the mapping request was accepted.
     */
    public void mapUserToRoles(long userId, List roleIds) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering mapUserToRoles(" + userId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_id", Long.toString(userId));
        // A new XStream is created on each call, and it turns the whole roleIds list into one XML
        // string.
        XStream encoder = new XStream();
        String pairsPolicyRoleIdsAsXml = encoder.toXML(roleIds);
        // The entire XML string goes under the single role_id key instead of one entry per role.
        parameters.put("role_id", pairsPolicyRoleIdsAsXml);
       
        String result = _sendHttp.send(MessageUtil.generateRequest("MapUserToRoles", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    /**
     * Same as mapUserToRoles, with the group ID under group_id and the MapGroupToRoles operation.
     */
    public void mapGroupToRoles(long groupId, List roleIds) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering mapGroupToRoles(" + groupId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("group_id", Long.toString(groupId));
        XStream encoder = new XStream();
        String pairsPolicyRoleIdsAsXml = encoder.toXML(roleIds);
        parameters.put("role_id", pairsPolicyRoleIdsAsXml);
        
        String result = _sendHttp.send(MessageUtil.generateRequest("MapGroupToRoles", parameters, _id, _callerUserName, _callerPartitionName, false,
                _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) return;

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    /**
     * Uses the instance form of MessageUtil, built from the reply, instead of the static helpers
     * with _docBuilder. It returns the Vector of raw row maps without converting them to objects.
     */
    public Collection listUserRolePermissions( String userName, String partitionName, String appName ) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listUserRolePermissions(" + userName + ", " + partitionName + ", " + appName + ")...");
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user_login", userName);
        params.put("partition_name", partitionName);
        params.put("app_name", appName);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListUserRolePermissions", params, _id, _callerUserName, _callerPartitionName,
                    false, _localeStr));
        MessageUtil messageUtil = MessageUtil.getInstance(result);
        int code = messageUtil.getStatusCode();
        if (0 != code) {
            throw new AuthorizationException(messageUtil.getStatusMessage(), code, "ListAppFunctionsForRole");
        }
        // Unlike the row-based methods above, there is no null or empty check, so whatever
        // extractResultSet gives is returned as is.
        Vector rows = messageUtil.extractResultSet();
        // Logged at debug level on every call, with no level guard around it.
        logger.debug("listUserRolesPermission(): rows: " + rows);
        return rows;
    }
    
    /**
     * Same as listUserRolePermissions, but without a user login, so only the partition and
     * application narrow the query.
     */
    public Collection listMemberRolePermissions( String partitionName, String appName ) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listMemberRolePermissions(" + partitionName + ", " + appName + ")...");
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("partition_name", partitionName);
        params.put("app_name", appName);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListMemberRolePermissions", params, _id, _callerUserName, _callerPartitionName,
                    false, _localeStr));
        MessageUtil messageUtil = MessageUtil.getInstance(result);
        int code = messageUtil.getStatusCode();
        if (0 != code) {
            throw new AuthorizationException(messageUtil.getStatusMessage(), code, "ListAppFunctionsForRole");
        }
        Vector rows = messageUtil.extractResultSet();
        logger.debug("listMemberRolePermissions(): rows: " + rows);
        return rows;
    }
    
    /**
     * A successful reply's data is cast to a single Policy, and a null payload comes back as null.
     */
    public Policy getPolicyById(long id) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getPolicyById(" + id + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("policy_id", Long.toString(id));
        String result = _sendHttp.send(MessageUtil.generateRequest("GetPolicyById", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            // The decoded object is logged at debug level before it is returned.
            Policy policy = (Policy) container.getData();
            logger.debug ("getPolicyById(): " + policy);
            return policy;
        }
        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetPolicyById");
    }

    /**
     * Decodes the reply data as a Partition. The ID is sent under partition_id as decimal text.
     */
    public Partition getPartitionById(long id) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getPolicyById(" + id + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("partition_id", Long.toString(id));
        String result = _sendHttp.send(MessageUtil.generateRequest("GetPartitionyById", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (Partition)container.getData();
            
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetPartitionyById");
    }

    /**
     * Decodes a single Role by ID. A null payload on success is returned as null.
     */
    public Role getRoleById(long id) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getRoleById(" + id + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("role_id", Long.toString(id));
        String result = _sendHttp.send(MessageUtil.generateRequest("GetRoleById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (Role)container.getData();
            
        }
        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetRoleById");
    }

    /**
     * The Policy object and the Role array go into the map as objects rather than strings, and
     * this call passes true as the generateRequest flag. The Policy in the reply is returned.
     */
    public Policy submitPolicy(Policy policy, Role[] roles) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering submitPolicy(" + policy + ", " + roles + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("policy_id", policy);
        parameters.put("role_id", roles);
        String result = _sendHttp.send(MessageUtil.generateRequest("SubmitPolicy", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (Policy)container.getData();
            
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    /**
     * Sends an empty parameter map rather than null, and returns the decoded list without
     * replacing null.
     */
    public List listAllFunctionCategories() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllFunctionCategories()...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllFuncCats", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
           return (List)container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllFuncCats");
    }

    /**
     * Returns the decoded list directly. A null payload is not replaced with an empty list.
     */
    public List listAllFunctions() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllFunctions()...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllFunctions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        int code = (int) container.getStatusCode();
        // The payload is logged before the status check, so error replies are written to the debug
        // log too.
        logger.debug("listAllFunctions: 1625 data= " + container.getData());
        if (code == 0) {
            return (List)container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllFunctions");
    }

    /**
     * The policy ID is boxed as a Long rather than converted to a string, alongside the true flag.
     */
    public List listAllPolicyPermissions(long policyId) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllPolicyPermissions(" + policyId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("policy_id", new Long(policyId));
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllPolicyPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (List)container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPolicyPermissions");
    }

    /**
     * Same as listAllPolicyPermissions, with the partition ID boxed as a Long under partition_id.
     */
    public List listAllPartitionPermissions(long partitionId) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllPartitionPermissions(" + partitionId + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("partition_id", new Long(partitionId));
        String result = _sendHttp.send(MessageUtil.generateRequest("ListAllPartitionPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (List)container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPartitionPermissions");
    }

    
    /**
     * Resolves an application token to an Application through ResultContainer decoding. Non-zero
     * statuses are thrown.
     */
    public Application getAppByToken(String token) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getAppByToken(" + token + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("app_token", token);
        String result = _sendHttp.send(MessageUtil.generateRequest("getAppByToken", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
           return (Application)container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "getAppByToken");
    }

    public Application getApplication() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getApplication()...");
        }

        // Passes this client's own ID token, so the result describes the application this instance
        // was built for.
        return getAppByToken(_id);
    }
    
    /**
     * The PermissionBean array is sent under role_id with the policy ID as a Long. Nothing is
     * returned on success.
     */
    public void submitPolicyPermissions(long policyId, PermissionBean[] permissions) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering submitPolicyPermissions(" + policyId + ", " + permissions + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("policy_id", new Long(policyId));
        parameters.put("role_id", permissions);
        String result = _sendHttp.send(MessageUtil.generateRequest("SubmitPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return;
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }
    
    /**
     * Returns the decoded role list for the partition, or a new empty ArrayList when the payload
     * is null.
     */
    public List listPartitionRoles(String partitionName) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listPartitionRoles(" + partitionName + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("partition_id", partitionName);
        String result = _sendHttp.send(MessageUtil.generateRequest("ListRolesForPartition", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            List rows = (List)container.getData();
            if (rows == null) {
                return new ArrayList();
            }
            else {
                return rows;
            }
            }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    /**
     * The container type and ID are boxed as Longs under the keys contaner_type and contaner_id,
     * spelled exactly as written. The reply data must be a Role array, or the cast throws.
     */
    public Role[] submitRoles(long containerType, long containerId, Role[] roles) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering submitRoles(" + containerType + ", " + containerId + ", " + roles + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("contaner_type", new Long(containerType));
        parameters.put("contaner_id", new Long(containerId));
        parameters.put("role_id", roles);
        String result = _sendHttp.send(MessageUtil.generateRequest("SubmitRoles", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        
        int code = (int) container.getStatusCode();
        if (code == 0) {
            return (Role[])container.getData();
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
    }

    public String listAllGroupsInXML() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering listAllGroupsInXML()...");
        }

        // Returns the raw reply string with no status check, so an error reply comes back as text
        // instead of an exception.
        return _sendHttp.send(MessageUtil.generateRequest("ListGroupsInXML", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
    }
    
    /**
     * Builds a USMGroup from the first row of a row-based reply, or returns null when there are no
     * rows.
     */
    public USMGroup getGroupById(long id) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getGroupById(" + id + ")...");
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("group_id", Long.toString(id));
        String result = _sendHttp.send(MessageUtil.generateRequest("GetGroupById", parameters, _id, _callerUserName, _callerPartitionName, false,
                    _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0) return null;
            return USMGroup.createInstance((HashMap) (rows.elementAt(0)));
        }

        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetGroup");
    }

    /**
     * Returns the partition name set by the caller in the constructor.
     * @return null if not set, otherwise the partition name
     */
    public String getCallerPartitionName() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getCallerPartitionName()...");
        }
        
        return _callerPartitionName;
    }

}
