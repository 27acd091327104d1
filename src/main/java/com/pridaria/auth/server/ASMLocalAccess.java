/*
 * Turns typed security-administration calls for users, groups, objects, tokens, database access,
 * partitions, policies, roles and permissions into named requests. Each request goes to an
 * in-process RequestHandler, and the reply string is then decoded. Every request is built by
 * MessageUtil.generateRequest from an operation name and a parameter map, plus the shared caller
 * context held in the instance fields: the id, caller user, caller partition and locale. Replies
 * are decoded in one of three ways: static MessageUtil calls that use the shared DocumentBuilder
 * and yield a Vector of HashMap rows; ResultContainer.Decode, whose payload is already typed
 * objects; or a MessageUtil instance built from the reply. Status 0 means success. Any other
 * status becomes an AuthorizationException with the reply's message, the code and an operation
 * label, except that authenticate and changePassword return the code and listAllGroupsInXML
 * returns the raw reply.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.web.auth.server.RequestHandler;
import com.thoughtworks.xstream.XStream;
import com.galrotor.management.common.IASMAccess;
import com.galrotor.management.security.datamodel.Application;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.galrotor.manager.web.auth.client.MessageUtil;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;
import com.pridaria.auth.converter.resultsetxml.RoleFunctionConverter;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMObject;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMToken;
import com.pridaria.auth.data.USMUser;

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
 * Each instance holds one fixed caller context and one DocumentBuilder, and every method is a
 * single request-and-reply round trip with no state kept between calls. JAXP does not promise that
 * a DocumentBuilder is thread-safe, and the methods are not synchronized, so concurrent calls on
 * one instance share the same parser.
 */
public class ASMLocalAccess implements IASMAccess {

    /**
     * Only listUsers writes to this logger, at trace level, on entry.
     */
    private static final Logger logger = Logger.getLogger(ASMLocalAccess.class);

    /**
     * Built once in the constructor and handed to every static MessageUtil parse of a status code,
     * status message or result set. The ResultContainer-based methods also use it to read the
     * error message when the status is not 0.
     */
    protected DocumentBuilder _docBuilder;
    /**
     * Sent as the id argument of every generateRequest call. getApplication also sends it as the
     * app_token, so it has to be a value the handler accepts as an application token.
     */
    protected String _id = null;
    /**
     * This field and the next stay null when the two-argument constructor is used, and are
     * forwarded unchanged with every request. Only the partition name has a getter.
     */
    protected String _callerUserName = null;
    protected String _callerPartitionName = null;

    public final static int PROTOCOL_VERSION = 2;

    /**
     * Each instance creates its own handler. Every method hands it one complete request string and
     * gets back the whole reply string from the same call.
     */
    protected final RequestHandler handler = new RequestHandler();
    /**
     * Null until setClientLocale is called. It is read each time a request is built, so a change
     * affects the next request made through this instance.
     */
    protected String _localeStr = null;
    
    /**
     * Stores the id and prepares the DocumentBuilder used for all reply parsing. The features are
     * set on the factory before newDocumentBuilder, because a factory's settings apply only to
     * builders it creates afterwards. If the JAXP implementation rejects a feature name,
     * setFeature throws ParserConfigurationException and construction fails.
     */
    public ASMLocalAccess(String serverUrl, String id) throws Exception {
        _id = id;
        // set up the message parser; external entities are not resolved
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name belongs to Xerces-based parsers, which include the one built into the
        // JDK. A parser that does not recognise it makes setFeature throw, so swapping the XML
        // implementation can break this constructor.
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // With expansion turned off, entity references stay in the DOM as EntityReference nodes
        // instead of being replaced by their text.
        docBuilderFactory.setExpandEntityReferences(false);
        _docBuilder = docBuilderFactory.newDocumentBuilder();
    }
    
    /**
     * Delegates to the two-argument constructor for the id and the parser, then records the caller
     * identity that all later requests carry.
     */
    public ASMLocalAccess(String serverUrl, String id, String userName, String partitionName) throws Exception {
        this(serverUrl, id);
        _callerUserName = userName;
        _callerPartitionName = partitionName; 
    }

    /**
     * The parameter map comes entirely from USMObject.createMapping, so the fields the handler
     * sees are the ones that mapping produces. No result rows are read: a normal return means
     * status 0, and anything else throws with the reply's message and code.
     */
    public void addObject(USMObject object) throws Exception {
        HashMap parameters = USMObject.createMapping(object); 
        String result = handler.process(
                MessageUtil.generateRequest("AddObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        // Only the status code is read here. The message is parsed separately, and only on
        // failure, by a second pass over the same reply.
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "AddObject"); 
        }
    }

	/**
	 * Same flow as addObject with the RemoveObject operation. Because it uses the same
	 * createMapping output, the handler receives the same set of fields to identify the object.
	 */
	public void removeObject(USMObject object) throws Exception {
		HashMap parameters = USMObject.createMapping(object); 
		String result = handler.process(
				MessageUtil.generateRequest("RemoveObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
		
		int code = MessageUtil.getStatusCode(_docBuilder, result);
		
		if (code == 0) {
			return;
		} else {
			throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "RemoveObject"); 
		}
	}
    
    
    /**
     * Identifies the object by its name and type name together, and records requester under
     * map_by. Arguments go into the map as given, so a null argument becomes a null map value for
     * generateRequest to deal with. Returns nothing; a non-zero status throws.
     */
    public void grantUserAccessToObject(String userName, String objectName, String objectType, String requester) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        parameters.put("map_by", requester);
        String result = handler.process(
                MessageUtil.generateRequest("GrantUserToObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GrantUserToObject"); 
        }
        
    }

    /**
     * Group counterpart of grantUserAccessToObject. It has the same object keys and map_by entry
     * but sends group_name instead of user_login, under the GrantGroupToObject operation.
     */
    public void grantGroupAccessToObject(String groupName, String objectName, String objectType, String requester) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("group_name", groupName);
        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        parameters.put("map_by", requester);
        String result = handler.process(
                MessageUtil.generateRequest("GrantGroupToObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GrantGroupToObject"); 
        }
     
    }

    /**
     * Returns null, not an empty array, when the reply has no rows, so callers must check for null
     * before iterating. A non-zero status throws with the label ListUsers, whichever of the two
     * operations was sent.
     */
    public USMUser[] listUsers(String groupName) throws Exception {
        logger.trace("Entering listUsers(" + groupName + ")...");
        String result;  
        // The blank test trims, but the name that is sent is not trimmed. For example, "   "
        // selects ListUsers with a null parameter map, while " ops " is sent with its spaces as
        // group_name.
        if (groupName != null && groupName.trim().length() > 0) {
            HashMap parameters = new HashMap();
            parameters.put("group_name", groupName);
            result = handler.process(MessageUtil.generateRequest("ListActiveDisabledUsersOfGroup", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
            
        } else {
            result = handler.process(MessageUtil.generateRequest("ListUsers", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        } 
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	// Each row is a HashMap of column names to values. Rows are converted in reply order,
        	// so index x of the array matches row x of the reply.
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMUser[] retVal = new USMUser[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMUser.createInstance((HashMap)rows.elementAt(x));
    		}

            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsers");
        }
        
    }

	/**
	 * Every argument becomes a string, and nulls are replaced so that the map never holds null. A
	 * null appName, function or lastSeen becomes "". A null sinceWhen becomes "0"; a Date whose
	 * getTime() is 5000 becomes "5000". maxWanted is sent as its decimal text, so 0 or -1 goes out
	 * as "0" or "-1" without any check. The function argument is sent under the role_name key.
	 */
	@Override
	public USMUser[] listUpdatedUsers(String appName, String function, Date sinceWhen, int maxWanted, String lastSeen)
			throws Exception {
        String result = null;
        HashMap parameters = new HashMap();
        parameters.put("app_name", appName == null ? "" : appName);
        parameters.put("role_name", function == null ? "" : function);
        // Sends epoch milliseconds, not a formatted date. The "0" used for null is the same value
        // as a Date at the epoch.
        parameters.put("since_when", (sinceWhen == null ? "0" : Long.toString(sinceWhen.getTime())));
        parameters.put("max_wanted", Integer.toString(maxWanted));
        parameters.put("last_seen", lastSeen == null ? "" : lastSeen);
        result = handler.process(MessageUtil.generateRequest("ListUpdatedUsers", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMUser[] retVal = new USMUser[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMUser.createInstance((HashMap)rows.elementAt(x));
    		}

            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsers");
        }
	}

    /**
     * Sends the password in clear in the parameter map. Only the first row is turned into a
     * USMToken and any further rows are ignored. Returns null when status is 0 but there are no
     * rows.
     */
    public USMToken getToken(String user, String pw, String destApp) throws Exception
    {
        HashMap parameters = new HashMap();
        parameters.put("user_login", user);
        parameters.put("password", pw);
        parameters.put("app_name", destApp);
        String result = handler.process(
                MessageUtil.generateRequest("GetToken", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0)
            	return null;
            return USMToken.createInstance((HashMap)rows.elementAt(0));
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetToken");
        }
    }

	/**
	 * Returns 0 both when no row comes back and when the user_id column is null or blank, so 0 is
	 * the not-found value. Long.parseLong is applied to the untrimmed text: "42" gives 42, but "
	 * 42" passes the trimmed blank check and then throws NumberFormatException. Non-numeric text
	 * throws the same way, and neither case is wrapped.
	 */
	public long getUserId(String user) throws Exception
	{
		HashMap parameters = new HashMap();
        parameters.put("user_login", user);
        String result = handler.process(
                MessageUtil.generateRequest("GetUserID", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0)
            	return 0;
            HashMap row = (HashMap)rows.elementAt(0);
            // The column value is cast to String. A row holding another type raises
            // ClassCastException here instead of returning 0.
            String userIdAsString = (String)row.get("user_id");
            if(userIdAsString==null||userIdAsString.trim().length()==0) {
                return 0;
            }
            return Long.parseLong(userIdAsString);
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserID");
        }
	}

	/**
	 * Same flow as getUserId, using the group_name parameter, the GetGroupID operation and the
	 * group_id column. 0 again means no row or a blank id, and unparsable text throws
	 * NumberFormatException.
	 */
	public long getGroupId(String group) throws Exception
	{
		HashMap parameters = new HashMap();
        parameters.put("group_name", group);
        String result = handler.process(
                MessageUtil.generateRequest("GetGroupID", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0)
            	return 0;
            HashMap row = (HashMap)rows.elementAt(0);
            String groupIdAsString = (String)row.get("group_id");
            if(groupIdAsString==null||groupIdAsString.trim().length()==0) {
                return 0;
            }
            return Long.parseLong(groupIdAsString);
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetGroupID");
        }
	}
	
	
    /**
     * This is the only single-row lookup here that treats an empty result as a failure. Status 0
     * with no rows throws AuthorizationException with RequestInterface.CODE_INVALID_TOKEN and its
     * text from CodeTranslator, so callers get the same exception type for a server-reported
     * failure and for an empty reply. On success the first row becomes the USMUser the token
     * belongs to.
     */
    public USMUser validateToken(String tokenId, String userName, String destApp) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("token_id", tokenId);
        parameters.put("user_login", userName);
        parameters.put("app_name", destApp);
        String result = handler.process(
                MessageUtil.generateRequest("ValidateToken", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
            Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
            if (rows == null || rows.size() == 0)
                throw new AuthorizationException(CodeTranslator.getText(RequestInterface.CODE_INVALID_TOKEN), RequestInterface.CODE_INVALID_TOKEN, "ValidateToken");
            return USMUser.createInstance((HashMap)rows.elementAt(0));
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ValidateToken");
        }
    }

    /**
     * Sends the function name under func_name, unlike listUpdatedUsers, which sends it under
     * role_name. Returns null for no rows and otherwise one USMUser per row, in reply order.
     */
    public USMUser[] listUsersForAppFunction(String application, String function) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("app_name", application);
        parameters.put("func_name", function);
        String result = handler.process(
                MessageUtil.generateRequest("ListUsersForAppFunction", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMUser[] retVal = new USMUser[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMUser.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsersForAppFunction");
        }
        
    }

    /**
     * Rows go straight into USMFunction.createInstance. The three-argument authenticate, by
     * contrast, first reshapes each row with RoleFunctionConverter and adds app_name. Returns null
     * for no rows.
     */
    public USMFunction[] listApplicationFunctions(String userName, String application) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("app_name", application);
        String result = handler.process(
                MessageUtil.generateRequest("ListAppFunctionsForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMFunction[] retVal = new USMFunction[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMFunction.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAppFunctionsForUser");
        }
        
    }

    /**
     * Filters by user and object type through ListObjectsForUser. The one-argument overload below
     * drops the user and uses a different operation.
     */
    public USMObject[] listObjects(String userName, String objectType) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("objtype_name", objectType);
        String result = handler.process(
                MessageUtil.generateRequest("ListObjectsForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMObject[] retVal = new USMObject[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMObject.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListObjectsForUser");
        }
        
    }

    /**
     * Looks an object up by name and type, and returns the first row as a USMObject or null when
     * there is none. Unlike validateToken, an empty result does not throw.
     */
    public USMObject getObject(String objectName, String objectType) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = handler.process(
                MessageUtil.generateRequest("GetObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
            return USMObject.createInstance((HashMap)rows.elementAt(0));
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetObject");
        }
        
    }

    /**
     * Sends only objtype_name under ListAllObjects, so the result is not limited to objects
     * reachable by any user. An empty result still yields null, not an empty array.
     */
    public USMObject[] listObjects(String objectType) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("objtype_name", objectType);
        String result = handler.process(
                MessageUtil.generateRequest("ListAllObjects", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMObject[] retVal = new USMObject[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMObject.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllObjects");
        }
        
    }

    /**
     * Returns null when the user belongs to no groups or the reply has no rows, and otherwise one
     * USMGroup per row in reply order.
     */
    public USMGroup[] listGroupsForUser(String userName) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        String result = handler.process(
                MessageUtil.generateRequest("ListGroupsForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMGroup[] retVal = new USMGroup[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMGroup.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroupsForUser");
        }
    }


	/**
	 * A null or blank name selects ListGroups with no parameters. Any other name is sent untrimmed
	 * as the value of the parent_group_id key under ListGroupsForGroup, which is a name passed
	 * under an id key. Both branches share the same row conversion and the null-on-empty rule.
	 */
	public USMGroup[] listGroups(String groupName) throws Exception {
        String result;
        if (groupName != null && groupName.trim().length() > 0) {

           HashMap parameters = new HashMap();
           parameters.put("parent_group_id", groupName);
           result = handler.process(MessageUtil.generateRequest("ListGroupsForGroup", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        } else {
           result = handler.process(MessageUtil.generateRequest("ListGroups", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        }
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMGroup[] retVal = new USMGroup[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMGroup.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroups");
        }
    }
    
    /**
     * Uses the ListAllGroups operation, which is a different request from the ListGroups that
     * listGroups(null) sends, even though neither carries parameters.
     */
    public USMGroup[] listAllGroups() throws Exception {

        String result = handler.process(MessageUtil.generateRequest("ListAllGroups", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMGroup[] retVal = new USMGroup[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMGroup.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllGroups");
        }
    }

    /**
     * Identifies the object by name and type, as getObject does, and returns null when no group
     * has access.
     */
    public USMGroup[] listGroupsForObject(String objectName, String objectType) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = handler.process(
                MessageUtil.generateRequest("ListGroupsForObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMGroup[] retVal = new USMGroup[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMGroup.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
        } else {

            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListGroupsForObject");
        }
    }

    /**
     * Same parameters as listGroupsForObject, but each row becomes a USMUser under the
     * ListUsersForObject operation.
     */
    public USMUser[] listUsersForObject(String objectName, String objectType) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("obj_name", objectName);
        parameters.put("objtype_name", objectType);
        String result = handler.process(
                MessageUtil.generateRequest("ListUsersForObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if (code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMUser[] retVal = new USMUser[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMUser.createInstance((HashMap)rows.elementAt(x));
    		}
    		
            return retVal;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListUsersForObject");
        }
        
    }


  /**
   * Same parameters and conversion as listUsersForObject, but sends the separate
   * ListOnlyUsersForObject operation, so which users come back is decided by the handler for each
   * operation.
   */
  public USMUser[] listOnlyUsersForObject(String objectName, String objectType) throws Exception {
      HashMap parameters = new HashMap();

      parameters.put("obj_name", objectName);
      parameters.put("objtype_name", objectType);
      String result = handler.process(
              MessageUtil.generateRequest("ListOnlyUsersForObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
      int code = MessageUtil.getStatusCode(_docBuilder, result);

      if (code == 0) {
      	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
  		if (rows == null || rows.size() == 0)
  			return null;
      	USMUser[] retVal = new USMUser[rows.size()];
  		for (int x = 0; x < rows.size(); x++)
  		{
  			retVal[x] = USMUser.createInstance((HashMap)rows.elementAt(x));
  		}
  		
          return retVal;
      } else {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListOnlyUsersForObject");
      }
      
  }
    
    /**
     * Returns the raw status code instead of throwing: 0 means success and any other value is the
     * server's failure code. Exceptions arise only from building, processing or parsing the
     * request. The operation name is lower-case "authenticate", unlike the capitalised names used
     * elsewhere.
     */
    public int authenticate(String userName, String password) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("password", password);
        String result = handler.process(
                MessageUtil.generateRequest("authenticate", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * Returns the status code like authenticate. The old password goes under password and the new
     * one under new_password, and no update_by entry is sent.
     */
    public int changePassword(String userName, String oldPassword, String newPassword) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("password", oldPassword);
        parameters.put("new_password", newPassword);
        String result = handler.process(
                MessageUtil.generateRequest("changePassword", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * Identical to the three-argument version except that it adds update_by with the login of
     * whoever makes the change. The operation name is the same, so the handler tells the two forms
     * apart only by whether that key is present.
     */
    public int changePassword(String userName, String oldPassword, String newPassword, String userUpdateLogin) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userName);
        parameters.put("password", oldPassword);
        parameters.put("new_password", newPassword);
        parameters.put("update_by", userUpdateLogin);
        String result = handler.process(
                MessageUtil.generateRequest("changePassword", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        return MessageUtil.getStatusCode(_docBuilder, result);
    }

    /**
     * The database password is placed in the map in clear with the other fields. A normal return
     * means status 0; otherwise it throws with the SaveDBAccess label.
     */
    public void saveDbAccess(String userLogin, String dataSource,
        String dbLogin, String dbPassword) throws Exception {

        HashMap parameters = new HashMap();
            parameters.put("data_source", dataSource);
            parameters.put("db_login", dbLogin);
            parameters.put("db_password", dbPassword);
            parameters.put("user_login", userLogin);

        String result = handler.process(MessageUtil.generateRequest("SaveDBAccess", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));

        int code = MessageUtil.getStatusCode(_docBuilder, result);
        if(code == 0) {
            return;
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder,result),code,"SaveDBAccess");
        }
    }

    /**
     * Looks up one credential record by user login and data source name, and returns the first row
     * as a USMDBAccess or null when there is none.
     */
    public com.pridaria.auth.data.USMDBAccess getDbAccess(String userLogin, String dataSource) throws Exception{
        HashMap parameters = new HashMap();
        parameters.put("user_login", userLogin);
        parameters.put("data_source", dataSource);
        String result = handler.process(MessageUtil.generateRequest("GetDBAccess", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if(code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
            return USMDBAccess.createInstance((HashMap)rows.elementAt(0));

        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder,result),code,"GetDBAccess");
        }
    }

    /**
     * The user id arrives as a String and is sent as given, without parsing, so a non-numeric
     * value reaches the handler unchanged. Returns null for no rows, otherwise one USMDBAccess per
     * row.
     */
    public com.pridaria.auth.data.USMDBAccess[] ListDbAccessForUser (String userId) throws Exception{
        HashMap parameters = new HashMap();
        parameters.put("user_id",userId);
        String result = handler.process(MessageUtil.generateRequest("ListDBAccessForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if(code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMDBAccess[] retVal = new USMDBAccess[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
    			retVal[x] = USMDBAccess.createInstance((HashMap)rows.elementAt(x));
    		}
            return retVal;
            
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder,result),code,"ListDBAccess");
        }
    }


    /**
     * Lookup by login through GetUserObject. Returns the first row as a USMUser or null when there
     * is none.
     */
    public USMUser getUserObject(String userLogin) throws Exception{
        HashMap parameters = new HashMap();
            parameters.put("user_login",userLogin);

        String result = handler.process(MessageUtil.generateRequest("GetUserObject", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if(code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
            return USMUser.createInstance((HashMap)rows.elementAt(0));
        } else { 
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserObject");
        }
    }
    
    /**
     * Lookup by numeric id through the separate GetUserObjectById operation. The id is
     * concatenated to "", so 7 is sent as "7" and -1 as "-1". A failure carries the label
     * GetUserObject, the same as the login overload.
     */
    public USMUser getUserObject(long userId) throws Exception{
        HashMap parameters = new HashMap();
            parameters.put("user_id",""+userId);

        String result = handler.process(MessageUtil.generateRequest("GetUserObjectById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if(code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
            return USMUser.createInstance((HashMap)rows.elementAt(0));
        } else { 
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetUserObject");
        }
    }    

    /**
     * Authenticates for one application and returns its functions, unlike the two-argument
     * authenticate, which returns only a code. A failed login surfaces as an
     * AuthorizationException. Status 0 with no rows returns null, so a successful login with no
     * functions looks the same as a null result.
     */
    public USMFunction[] authenticate(String userLogin, String password, String application) throws Exception {
        HashMap parameters = new HashMap();

        parameters.put("user_login", userLogin);
        parameters.put("password", password);
        parameters.put("app_name", application);
        String result = handler.process(MessageUtil.generateRequest("AuthenticateForApp", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        int code = MessageUtil.getStatusCode(_docBuilder, result);

        if(code == 0) {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.size() == 0)
    			return null;
        	USMFunction[] retVal = new USMFunction[rows.size()];
    		for (int x = 0; x < rows.size(); x++)
    		{
	   			// Convert to format expected by USMFunction
	   			HashMap curRow = (HashMap) rows.elementAt(x);
		    	// Each role-shaped row is rebuilt into function form. app_name is set after the
		    	// conversion, so it overrides any app_name the converter wrote, and every function
		    	// carries the application that was asked for. The copy into a new HashMap is
		    	// needed because createInstance takes a HashMap while the converter returns a Map.
		    	Map curFuncMap = RoleFunctionConverter.convertRoleToFunction(curRow);
		    	curFuncMap.put("app_name", application);
    			retVal[x] = USMFunction.createInstance(new HashMap(curFuncMap));
    		}
            return retVal;            
        } else {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "AuthenticateForApp");
        }
    }

    
  /**
   * Returns the immutable Collections.EMPTY_LIST when there are no rows, so calling add on that
   * result throws UnsupportedOperationException, while a non-empty result is a mutable ArrayList.
   * Every checked or runtime exception other than AuthorizationException is re-thrown as an
   * AuthorizationException built from its message alone.
   */
  public Collection listAllPartitions() throws AuthorizationException
  {
    try
    {
    String result = handler.process(MessageUtil.generateRequest("ListAllPartitions", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
        int code = MessageUtil.getStatusCode(_docBuilder, result);
        
        if(code == 0) 
        {
        	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
    		if (rows == null || rows.isEmpty())
                return Collections.EMPTY_LIST;
    		Collection partitions = new ArrayList(rows.size());
        	Iterator iter = rows.iterator();
        	while( iter.hasNext() )
        	{
        	  partitions.add(USMPartition.createInstance((HashMap)iter.next()));
        	}
            return partitions;
        } 
        else 
        {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPartitions");
        }
      }
      catch(AuthorizationException ex) 
      {
        // Re-thrown as-is so that the server's code and operation label survive instead of being
        // replaced by the generic wrapping below.
        throw ex;
      }
      catch(Exception ex)
      {
        // Only the message is carried over, through the one-argument constructor, so no status
        // code or operation label is supplied here.
        throw new AuthorizationException(ex.getMessage());
      }  
  }


  /**
   * The partition name is sent under the partition_id key. The reply is decoded by
   * ResultContainer, and the data is cast to List and returned as-is. A null payload becomes a
   * new, mutable, empty ArrayList rather than null or EMPTY_LIST. On failure the raw reply is
   * parsed a second time with MessageUtil to get the message.
   */
  public List listPoliciesForPartition(String partitionName) throws Exception
  {
        HashMap parameters = new HashMap();
        parameters.put("partition_id", partitionName);

        String result = handler.process(MessageUtil.generateRequest("ListPoliciesForPartition", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));
        ResultContainer container = ResultContainer.Decode(result);
        // The decoded status is cast to int before the comparison with 0, the same way in every
        // ResultContainer-based method.
        int code = (int)container.getStatusCode();
        
        if (code == 0) {
          List rows = (List)container.getData();
      		if (rows == null)
            return new ArrayList();
          return rows;
        } else {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListPoliciesForPartition");
        }
  }

    
  /**
   * Sends the id as decimal text, so 12 goes out as "12". It follows the same empty-list,
   * conversion and exception-wrapping rules as listAllPartitions.
   */
  public Collection listPartitionsForUser(long userID) throws AuthorizationException
  {
      try
      {
    HashMap parameters = new HashMap(1);
    parameters.put("user_id", Long.toString(userID));
    String result = handler.process(MessageUtil.generateRequest("ListPartitionsForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
          int code = MessageUtil.getStatusCode(_docBuilder, result);
          
          if(code == 0) 
          {
          	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
      		if (rows == null || rows.isEmpty())
                  return Collections.EMPTY_LIST;
      		Collection partitions = new ArrayList(rows.size());
          	Iterator iter = rows.iterator();
          	while( iter.hasNext() )
          	{
          	  partitions.add(USMPartition.createInstance((HashMap)iter.next()));
          	}
              return partitions;
          } else 
          {
              throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListPartitionsForUser");
          }
        }
        catch(AuthorizationException ex) 
        {
          throw ex;
        }
        catch(Exception ex)
        {
          throw new AuthorizationException(ex.getMessage());
        }  
  }


  
  /**
   * Returns the container's data cast to Collection without replacing null, unlike
   * listGroupPolicyRoles and listPolicyRoles. A payload of another type raises ClassCastException,
   * which the generic catch turns into an AuthorizationException. A non-zero status carries the
   * label ListAllRoles.
   */
  public Collection listRolesForUser(long  userID) throws AuthorizationException
  {
      try
      {
    HashMap parameters = new HashMap(1);
    parameters.put("user_id", Long.toString(userID));
    String result = handler.process(MessageUtil.generateRequest("ListRolesForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
          ResultContainer container = ResultContainer.Decode(result);
          int code = (int)container.getStatusCode();

          if(code == 0) 
          {
          return (Collection)container.getData();
          } 
          else
          {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
          }
      }
      catch(AuthorizationException ex) 
      {
        throw ex;
      }
      catch(Exception ex)
      {
        throw new AuthorizationException(ex.getMessage());
      }  
}


  
  /**
   * Group counterpart of listRolesForUser, sending group_id as decimal text. It uses the same
   * direct cast of the payload, with no null replacement and the same wrapping of unexpected
   * exceptions.
   */
  public Collection listRolesForGroup(long groupID) throws AuthorizationException 
  {
      try
      {
    HashMap parameters = new HashMap(1);
    parameters.put("group_id", Long.toString(groupID));
    String result = handler.process(MessageUtil.generateRequest("ListRolesForGroup", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
          ResultContainer container = ResultContainer.Decode(result);
          int code = (int)container.getStatusCode();

          if(code == 0) 
          {
          return (Collection)container.getData();
          } 
          else
          {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
          }
      }
      catch(AuthorizationException ex) 
      {
        throw ex;
      }
      catch(Exception ex)
      {
        throw new AuthorizationException(ex.getMessage());
      }  
}


  /**
   * Sends both ids as decimal text and returns USMFunction objects built from the rows. It returns
   * immutable EMPTY_LIST when there are no rows, and wraps non-authorization exceptions like
   * listAllPartitions.
   */
  public Collection listAppFunctionsForRole(long applicationID
            ,long roleID) throws AuthorizationException
  {
      try
      {
    HashMap parameters = new HashMap(2);
    parameters.put("app_id", Long.toString(applicationID));
    parameters.put("role_id", Long.toString(roleID));
    String result = handler.process(MessageUtil.generateRequest("ListAppFunctionsForRole", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
          int code = MessageUtil.getStatusCode(_docBuilder, result);
          
          if(code == 0) 
          {
          	Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
      		if (rows == null || rows.isEmpty())
                  return Collections.EMPTY_LIST;
      		Collection functions = new ArrayList(rows.size());
          	Iterator iter = rows.iterator();
          	while( iter.hasNext() )
          	{
          	  functions.add(USMFunction.createInstance((HashMap)iter.next()));
          	}
              return functions;
        } 
        else
        {
            throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAppFunctionsForRole");
        }
       }
      catch(AuthorizationException ex) 
      {
        throw ex;
      }
      catch(Exception ex)
      {
        throw new AuthorizationException(ex.getMessage());
      }  
  }
  
  /**
   * Returns the partition given to the four-argument constructor, or null when the two-argument
   * one was used.
   */
  public String getCallerPartitionName()
  {
    return _callerPartitionName;
  }

  /**
   * Only requests built after this call carry the new locale; replies already received are not
   * re-read. Passing null goes back to sending a null locale.
   */
  public void setClientLocale(String loc)
  {
	  _localeStr = loc;
  }

  /**
   * The payload is cast to ArrayList specifically, so any other List implementation throws
   * ClassCastException, which the generic catch wraps. A null payload becomes a new empty
   * ArrayList, so callers never get null on success.
   */
  public List listGroupPolicyRoles(long groupId) throws AuthorizationException
  {
    try 
    {
      HashMap parameters = new HashMap(1);
      parameters.put("group_id", Long.toString(groupId));
      String result = handler.process(
              MessageUtil.generateRequest("ListAssignedPolicyRoleIdsForGroup", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
        ArrayList rows = (ArrayList)container.getData();
        if (rows != null)
          return rows;
        else
          return new ArrayList();
      } 
      else
      {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAssignedPolicyRoleIdsForGroup");
      }
    }
    catch(AuthorizationException ex) 
    {
      throw ex;
    }
    catch(Exception ex)
    {
      throw new AuthorizationException(ex.getMessage());
    }  
  }



  /**
   * User counterpart of listGroupPolicyRoles, with the same ArrayList cast, the same null-to-empty
   * replacement and the same exception wrapping, sending user_id instead of group_id.
   */
  public List listUserPolicyRoles(long userId) throws AuthorizationException
  {
    try 
    {
      HashMap parameters = new HashMap(1);
      parameters.put("user_id", Long.toString(userId));
      String result = handler.process(
              MessageUtil.generateRequest("ListAssignedPolicyRoleIdsForUser", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
        ArrayList rows = (ArrayList)container.getData();
        if (rows != null)
          return rows;
        else
          return new ArrayList();
      } 
      else
      {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAssignedPolicyRoleIdsForUser");
      }
    }
    catch(AuthorizationException ex) 
    {
      throw ex;
    }
    catch(Exception ex)
    {
      throw new AuthorizationException(ex.getMessage());
    }  
  }



   /**
    * Copies the decoded list into a Policy array by casting each element, so an element of another
    * type throws ClassCastException. That exception is not wrapped, because this method has no try
    * block. Returns null, not an empty array, when the list is null or empty.
    */
   public com.galrotor.management.security.datamodel.Policy[] listAllPolicies() throws Exception
   {
      String result = handler.process(MessageUtil.generateRequest("ListAllPolicies", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
      	List rows = (List)container.getData();
  		  if (rows == null || rows.size() == 0)
               return null;
      	  com.galrotor.management.security.datamodel.Policy[] retVal = new com.galrotor.management.security.datamodel.Policy[rows.size()];
      	  for (int x = 0; x < rows.size(); x++)
        	{
        	 retVal[x] = (com.galrotor.management.security.datamodel.Policy)rows.get(x);
        	}
           return retVal;
      } 
      else
      {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPolicies");
      }
   }
    
   
   /**
    * Same copy-and-cast pattern as listAllPolicies with Role elements. An empty or missing list
    * returns null, and a non-Role element throws ClassCastException straight to the caller.
    */
   public com.galrotor.management.security.datamodel.Role[] listAllRoles() throws Exception
   {
      String result = handler.process(MessageUtil.generateRequest("ListAllRoles", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
      	List rows = (List)container.getData();
  		  if (rows == null || rows.size() == 0)
               return null;
      	  com.galrotor.management.security.datamodel.Role[] retVal = new com.galrotor.management.security.datamodel.Role[rows.size()];
      	  for (int x = 0; x < rows.size(); x++)
        	{
        	 retVal[x] = (com.galrotor.management.security.datamodel.Role)rows.get(x);
        	}
           return retVal;
      } 
      else
      {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
      }
   }
    
   /**
    * Sends the policy id as decimal text under ListRolesForPolicy and returns the decoded list, or
    * a new empty ArrayList when the payload is null.
    */
   public List listPolicyRoles(long policyId) throws Exception
   {
      HashMap parameters = new HashMap();

      parameters.put("policy_id", Long.toString(policyId));  
      String result = handler.process(MessageUtil.generateRequest("ListRolesForPolicy", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
        List rows = (List)container.getData();
        if (rows == null)
          return new ArrayList();
        else
          return rows;
      } 
      else
      {
          throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
      }
   }

  
   /**
    * The whole roleIds list is serialised to one XML string by XStream and sent as the single
    * role_id value. The handler therefore has to read XStream XML to recover the list elements,
    * and those elements have to be types XStream can write. Only the decoded status is checked;
    * any payload is ignored.
    */
   public void mapUserToRoles(long userId, List roleIds) throws Exception
   {
     HashMap parameters = new HashMap();

     parameters.put("user_id", Long.toString(userId));
     
     // A new XStream is created on each call, so nothing about the encoder is shared between calls
     // or instances.
     XStream encoder = new XStream();
     String pairsPolicyRoleIdsAsXml = encoder.toXML(roleIds);    	 

     parameters.put("role_id", pairsPolicyRoleIdsAsXml);  
     String result = handler.process(MessageUtil.generateRequest("MapUserToRoles", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
     ResultContainer container = ResultContainer.Decode(result);
     int code = (int)container.getStatusCode();
     
     if(code == 0) 
     {
     	return;
     } 
     else
     {
         throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
     }
   }

   
   /**
    * Group counterpart of mapUserToRoles. It uses the same XStream encoding of the list into
    * role_id and sends group_id instead of user_id under MapGroupToRoles.
    */
   public void mapGroupToRoles(long groupId, List roleIds) throws Exception
   {
     HashMap parameters = new HashMap();

     parameters.put("group_id", Long.toString(groupId));
     
     XStream encoder = new XStream();
     String pairsPolicyRoleIdsAsXml = encoder.toXML(roleIds);    	 

     parameters.put("role_id", pairsPolicyRoleIdsAsXml);  
     String result = handler.process(MessageUtil.generateRequest("MapGroupToRoles", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
     ResultContainer container = ResultContainer.Decode(result);
     int code = (int)container.getStatusCode();
     
     if(code == 0) 
     {
     	return;
     } 
     else
     {
         throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
     }
   }

   /**
    * Parses the reply through a MessageUtil instance made by getInstance, not through the shared
    * _docBuilder. The status is checked before the result set is extracted, so a failure never
    * reaches extractResultSet. The exception label is ListAppFunctionsForRole rather than this
    * method's operation name.
    */
   public Collection listUserRolePermissions(String userName, String partitionName, String appName) throws Exception
   {
       HashMap params = new HashMap();

       params.put("user_login", userName);
       params.put("partition_name", partitionName);
       params.put("app_name", appName);

       String result = handler.process(MessageUtil.generateRequest("ListUserRolePermissions", params, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
       MessageUtil messageUtil = MessageUtil.getInstance(result);
       int code = messageUtil.getStatusCode();
       if (code != 0) {
         throw new AuthorizationException(messageUtil.getStatusMessage(), code, "ListAppFunctionsForRole");
       }
       return messageUtil.extractResultSet();
   }
 
   /**
    * Same instance-based parsing as listUserRolePermissions, with no user_login, so only partition
    * and application are sent.
    */
   public Collection listMemberRolePermissions (String partitionName, String appName) throws Exception
   {
	   HashMap params = new HashMap();

       params.put("partition_name", partitionName);
       params.put("app_name", appName);
       String result = handler.process(MessageUtil.generateRequest("ListMemberRolePermissions", params, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
       MessageUtil messageUtil = MessageUtil.getInstance(result);
       int code = messageUtil.getStatusCode();
       if (code != 0) {
         throw new AuthorizationException(messageUtil.getStatusMessage(), code, "ListAppFunctionsForRole");
       }
       return messageUtil.extractResultSet();
   }
   
    
    /**
     * Sends the id as decimal text and returns the decoded payload cast to Policy. A payload of
     * another type throws ClassCastException, and a null payload comes back as null.
     */
    public Policy getPolicyById(long id) throws Exception
    {
      HashMap parameters           = new HashMap();
      parameters.put("policy_id", Long.toString(id));
      String result = handler.process(MessageUtil.generateRequest("GetPolicyById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container    = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();

      if(code == 0) 
      {
       return(Policy)(container.getData());
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetPolicyById");
      }
    }
    
    /**
     * Same pattern as getPolicyById. The operation and label are spelled GetPartitionyById, which
     * is the string the handler receives.
     */
    public Partition getPartitionById(long id) throws Exception
    {
      HashMap parameters           = new HashMap();
      parameters.put("partition_id", Long.toString(id));
      String result = handler.process(MessageUtil.generateRequest("GetPartitionyById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container    = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();

      if(code == 0) 
      {
       return(Partition)(container.getData());
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetPartitionyById");
      }
    }
    
    /**
     * Same pattern as getPolicyById: the decoded payload is cast to Role, and the request carries
     * role_id as decimal text.
     */
    public Role getRoleById(long id) throws Exception
    {
      HashMap parameters          = new HashMap();
      parameters.put("role_id", Long.toString(id));
      String result = handler.process(MessageUtil.generateRequest("GetRoleById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
      ResultContainer container   = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
       return (Role)(container.getData());
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetRoleById");
      }
    }
    
    /**
     * Unlike most methods, it puts objects into the map: the Policy under policy_id and the Role
     * array under role_id. It passes true as the boolean argument of generateRequest. The returned
     * Policy is whatever the handler sends back in the container, not the argument object.
     */
    public com.galrotor.management.security.datamodel.Policy submitPolicy(com.galrotor.management.security.datamodel.Policy policy
                                                  , com.galrotor.management.security.datamodel.Role[] roles) throws Exception
    {
      HashMap parameters = new HashMap();
      parameters.put("policy_id", policy);
      parameters.put("role_id", roles);  
      String result = handler.process(MessageUtil.generateRequest("SubmitPolicy", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
       return(Policy)container.getData();
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
      }
    }
    
    /**
     * Sends an empty parameter map rather than null, with the boolean argument true. The decoded
     * payload is cast to List and returned without any null replacement.
     */
    public List listAllFunctionCategories() throws Exception
    {
      HashMap parameters = new HashMap();
      String result = handler.process(
              MessageUtil.generateRequest("ListAllFuncCats", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
       return (List)container.getData();
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllFuncCats");
      }    
    }
    
    /**
     * Same shape as listAllFunctionCategories under ListAllFunctions: an empty map, the flag true,
     * and the payload returned as a List, which may be null.
     */
    public List listAllFunctions() throws Exception
    {
      HashMap parameters = new HashMap();
      String result = handler.process(
              MessageUtil.generateRequest("ListAllFunctions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
       return (List)container.getData();
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllFunctions");
      }
    }

  /**
   * The policy id goes into the map as a Long object, not as text as in listPolicyRoles, so
   * generateRequest receives a boxed number for this key.
   */
  public List listAllPolicyPermissions(long policyId) throws Exception
  {
     HashMap parameters = new HashMap();

     parameters.put("policy_id", new Long(policyId));  

     String result = handler.process(
             MessageUtil.generateRequest("ListAllPolicyPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
     ResultContainer container = ResultContainer.Decode(result);
     int code = (int)container.getStatusCode();

     if(code == 0) 
     {
      return (List)container.getData();
     } 
     else
     {
      throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPolicyPermissions");
     }
  }
    
    /**
     * Partition counterpart of listAllPolicyPermissions. partition_id is sent as a boxed Long,
     * unlike listPoliciesForPartition, which sends a name under the same key.
     */
    public List listAllPartitionPermissions(long partitionId) throws Exception
    {
       HashMap parameters = new HashMap();

       parameters.put("partition_id", new Long(partitionId));  

       String result = handler.process(
               MessageUtil.generateRequest("ListAllPartitionPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
       ResultContainer container = ResultContainer.Decode(result);
       int code = (int)container.getStatusCode();

       if(code == 0) 
       {
        return (List)container.getData();
       } 
       else
       {
        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllPartitionPermissions");
       }
    }

    /**
     * Resolves an application from its token string and returns the decoded payload cast to
     * Application. A non-zero status throws with the label getAppByToken.
     */
    public Application getAppByToken(String token) throws Exception
    {
       HashMap parameters = new HashMap();

       parameters.put("app_token", token);  

       String result = handler.process(
               MessageUtil.generateRequest("getAppByToken", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
       ResultContainer container = ResultContainer.Decode(result);
       int code = (int)container.getStatusCode();

       if(code == 0) 
       {
        return (Application)container.getData();
       } 
       else
       {
        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "getAppByToken");
       }
    }
    
    
    /**
     * Uses this instance's own id as the token, so it returns the Application that the
     * constructor's id stands for.
     */
    public Application getApplication() throws Exception
    {
        return getAppByToken(_id);
    }

    /**
     * Sends the policy id as a boxed Long and the PermissionBean array under role_id, with the
     * flag true. A normal return means status 0; a failure carries the label ListAllRoles.
     */
    public void submitPolicyPermissions(long policyId, PermissionBean[] permissions) throws Exception
    {
       HashMap parameters = new HashMap();
       parameters.put("policy_id", new Long(policyId));
       parameters.put("role_id", permissions);  

       String result = handler.process(
               MessageUtil.generateRequest("SubmitPermissions", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
       ResultContainer container = ResultContainer.Decode(result);
       int code = (int)container.getStatusCode();

       if(code == 0) 
       {
        return;
       } 
       else
       {
        throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
       } 
    }

  /**
   * Sends the partition name under partition_id, as listPoliciesForPartition does, and returns the
   * decoded list or a new empty ArrayList when the payload is null.
   */
  public List listPartitionRoles(String partitionName) throws Exception
  {
     HashMap parameters = new HashMap();

     parameters.put("partition_id", partitionName);  
     String result = handler.process(
             MessageUtil.generateRequest("ListRolesForPartition", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
     ResultContainer container = ResultContainer.Decode(result);
     int code = (int)container.getStatusCode();
     
     if(code == 0) 
     {
      List rows = (List)container.getData();
      if (rows == null)
        return new ArrayList();
      else
        return rows;
     } 
     else
     {
         throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
     }
  }
    /**
     * Sends both numbers as boxed Longs under the keys contaner_type and contaner_id, spelled as
     * the handler receives them, with the roles under role_id. The payload is cast to Role[], so a
     * different payload type throws ClassCastException.
     */
    public Role[] submitRoles(long containerType, long containerId, Role[] roles) throws Exception
    {
      HashMap parameters = new HashMap();
      parameters.put("contaner_type",  new Long(containerType));
      parameters.put("contaner_id", new Long(containerId));
      parameters.put("role_id", roles);  
      String result = handler.process(MessageUtil.generateRequest("SubmitRoles", parameters, _id, _callerUserName, _callerPartitionName, true, _localeStr));  
      ResultContainer container = ResultContainer.Decode(result);
      int code = (int)container.getStatusCode();
      
      if(code == 0) 
      {
       return(Role[])container.getData();
      } 
      else
      {
       throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "ListAllRoles");
      }
    }

    
  /**
   * Returns the handler's raw reply without reading the status, so a failure comes back as a reply
   * string rather than an exception, and the caller has to check the status itself.
   */
  public String listAllGroupsInXML() throws Exception {
        return handler.process(MessageUtil.generateRequest("ListGroupsInXML", null, _id, _callerUserName, _callerPartitionName, false, _localeStr));
  }

  /**
   * Sends the id as decimal text and returns the first row as a USMGroup, or null when there are
   * no rows. A non-zero status throws with the label GetGroup.
   */
  public USMGroup getGroupById (long id) throws Exception
  {
    HashMap parameters = new HashMap();
    parameters.put("group_id", Long.toString(id));
    String result = handler.process(MessageUtil.generateRequest("GetGroupById", parameters, _id, _callerUserName, _callerPartitionName, false, _localeStr));  
    int code = MessageUtil.getStatusCode(_docBuilder, result);
    if (code == 0)
    {
      Vector rows = MessageUtil.extractResultSet(_docBuilder, result);
      if (rows == null || rows.size() == 0)
          return null;
      return USMGroup.createInstance((HashMap)rows.elementAt(0));
    }
    else
    {
      throw new AuthorizationException(MessageUtil.getStatusMessage(_docBuilder, result), code, "GetGroup");
    }
  }  

}
