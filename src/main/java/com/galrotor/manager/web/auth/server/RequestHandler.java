/*
 * Parses an XML request, copies its header elements into the call context, and passes the
 * request's parameters to the handler registered under the text of its request element. The
 * handler's XML is returned inside a root element. The constructor fills the action-to-handler map
 * once, and the map is only read after that. process parses the input with DOCTYPE declarations
 * disallowed, _process reads the header and the parameters, and failures caught in process are
 * turned into an error document by one of the two processException overloads. CallContext is
 * initialized inside _process and cleared in the finally block of process, so the two calls must
 * stay paired. A parameter value is either plain text or, when the request sets useXMLEncoder, an
 * object decoded with XStream.
 */
package com.galrotor.manager.web.auth.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This selects and executes the appropriate processing logic for a given request.  It receives an XML string and returns
 * an XML string.  The format of the XML messages is standardized; each message has the following sections:<BR>
 * <UL>
 *     <LI>a statusCode, indicating the success or failure</LI>
 *     <LI>a statusMessage (optional), explaining the statusCode</LI>
 *     <LI>a set of "data" elements</LI>
 * </UL>
 */
public class RequestHandler
{
	/**
	 * Shared by every instance. Only getBeanObjectFromNode reads it, for the charset used both to
	 * serialize a bean node and to read it back.
	 */
	private static AMConfig amConfig = AMConfigFactory.getInstance();
    private static Logger logger = Logger.getLogger(RequestHandler.class.getName());
    /**
     * Maps the action name of each handler to that handler. init fills it from the constructor,
     * and afterwards _process only reads it, to dispatch on the text of the request element.
     */
    private Map requestHandlersMap = new HashMap();

    public RequestHandler()
	{
		// Every handler is registered before the constructor returns, so the map is complete
		// before any request can be dispatched.
		init();
	}

    /**
     * For most exception types, we just return the general message
     * @return the xml string to be returned to the client.
     */
    public String processException(Exception e)
	{
		// Builds a complete response by itself, with status code -1 and the exception's message.
		// process returns it directly, so it is never nested in a second root element. A null
		// message is appended as the text null.
		StringBuffer response = new StringBuffer();

		response.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		response.append(XMLCreator.openElement("root"));
	    response.append(XMLCreator.openElement("statusCode"));
            response.append("-1");
	    response.append(XMLCreator.closeElement("statusCode"));
	    response.append(XMLCreator.openElement("statusMessage"));
            response.append(e.getMessage());
	    response.append(XMLCreator.closeElement("statusMessage"));
		response.append(XMLCreator.closeElement("root"));

		return response.toString();
	}

    /**
     * For the Authorization Exceptions, we pass the error messages along
     */
    public String processException(AuthorizationException ae)
	{
		// Unlike the general overload, the status elements sit inside an element named after the
		// exception's action, and the status code comes from the exception rather than a fixed -1.
		// When _process wraps a handler failure, the action is the request name, so the error
		// appears under that action's element.
		StringBuffer response = new StringBuffer();

		response.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		response.append(XMLCreator.openElement("root"));
		response.append(SQLResultToXML.openElement(ae.getAction()));

	    response.append(XMLCreator.openElement("statusCode"));
            // String concatenation turns the error code into text before it is appended.
            response.append(""+ae.getErrorCode());
	    response.append(XMLCreator.closeElement("statusCode"));
	    response.append(XMLCreator.openElement("statusMessage"));
            response.append(ae.getMessage());
	    response.append(XMLCreator.closeElement("statusMessage"));

		response.append(SQLResultToXML.closeElement(ae.getAction()));
		response.append(XMLCreator.closeElement("root"));

		return response.toString();
	}

	/**
     * This processes a String- it just calls the buffered reader form of this method.
	 */
	public String process(String input)
	{

		// Wrapping the string in a reader lets both overloads share one parsing path and one error
		// path.
		return process(new BufferedReader(new StringReader(input)));
	}

    /**
     * This takes an input buffer representing the input xml message, and transforms it to a String.
     */
    public String process(BufferedReader input)
	{

		try
		{
			// The root element is opened here, but the buffer is returned only on success. On any
			// exception this partial text is dropped and processException builds a new document
			// instead.
			StringBuffer response = new StringBuffer();

			response.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			response.append(XMLCreator.openElement("root"));

			//parse the XML.  If this fails, toss an exception.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			//Prevent XML External Entity Processing (XXE)
			String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        // With this feature on, any input that contains a DOCTYPE declaration makes parse
	        // throw, which reaches the general catch below and produces a status -1 response.
	        docBuilderFactory.setFeature(FEATURE, true);
	        // The settings that follow turn off external general entities, external parameter
	        // entities, XInclude processing and entity-reference expansion for documents parsed by
	        // this builder.
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        docBuilderFactory.setFeature(FEATURE, false);
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        docBuilderFactory.setFeature(FEATURE, false);
	        docBuilderFactory.setXIncludeAware(false);
	        docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// Malformed XML throws here, before _process runs, so CallContext.init is never
			// reached for it.
			Document inputDoc = docBuilder.parse(new InputSource(input));
			if(logger.isTraceEnabled())
			{
				logger.trace("Xml request in APi Server:-"+inputDoc.toString());
			}
				// Only the handler's result goes between the root tags. If _process throws,
				// nothing after this line runs.
				String results = _process(inputDoc);
			if(logger.isTraceEnabled())
			{
				logger.trace("Xml response sent by APi Server:-"+results);
			}

			response.append(results);

			response.append(XMLCreator.closeElement("root"));

			return response.toString();

		}
        catch(AuthorizationException e)
        {
            logger.error(e.getMessage());
            logger.debug("Stack Trace:\n",e);
            // Because e has the static type AuthorizationException here, the overload that keeps
            // the exception's action and error code is chosen. The catch blocks are in this order
            // so these exceptions are caught before the general one.
            return processException(e);
        }
        catch(Exception e)
		{
			logger.error(e.getMessage());
			logger.debug("Stack Trace:\n",e);
			// Every other failure gets status -1. That includes parse errors and bean-decoding
			// failures.
			return processException(e);
		}
		finally
		{
	    	// Runs on success and on every failure path, undoing the CallContext.init done in
	    	// _process. It also runs when _process threw before reaching init.
	    	CallContext.clear();
	    }
	}

    /**
     * After all the broad responsibilities of process have been taken care of, this does the actual work.
     */
    private String _process(Document inputDoc) throws Exception
	{
		// The header elements are read in a fixed order: app id, protocol version, compression
		// flag, caller user, caller partition and locale. CallContext.init follows, then the
		// request name and the parameters. Each lookup takes the first element of that name
		// anywhere in the document, in document order, and reads only the value of its first child
		// node.
		NodeList nodeList = null;
		String sendCompressedResponse ="";
		logger.debug("In RequetsHandler._process..");
		/* get the appid from the request */
		nodeList = inputDoc.getElementsByTagName("appID");
	    // With no appID element the loop body never runs, so appId stays null. Only an appID
	    // element with no children at all, such as <appID></appID>, raises the exception.
	    String appId = null;
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
	                continue;
				}
				Node childNode = node.getChildNodes().item(0);
				if(childNode == null)
				{
	                throw new AuthorizationException("Request missing app id tag: 'appID'");
				}
				// For <appID>42</appID>, the single text child gives appId the value "42".
				appId = childNode.getNodeValue();
				break;
			}
		}
		else
		{
            throw new AuthorizationException("Request missing app id tag: 'appID'");
		}

		/*
		 * check for the protocol version - add it to the CallContext if present;
		 * this element is optional so we don't toss an exception if it's missing
		 */
		int version = 0;
		// version stays 0 when the element is absent or empty. Traces: "3" gives 3. "0" parses but
		// fails the check and throws with the text "0". "abc", or " 2" with a leading space, makes
		// parseInt throw; that is logged and rethrown with the raw text.
		nodeList = inputDoc.getElementsByTagName("protocolVersion");
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node childNode = node.getChildNodes().item(0);
				if(childNode != null)
				{
					String versionString = childNode.getNodeValue();
					try
					{
						version = Integer.parseInt(versionString);
						// The exception thrown for a value below 1 is not caught by the catch
						// below, which handles only NumberFormatException.
						if(version < 1)
						{
							throw new AuthorizationException("Unsupported protocol version: "+version);
						}

					}
					catch(NumberFormatException e)
					{
						logger.warn("error parsing version string: "+e.getMessage());
						throw new AuthorizationException("Unsupported protocol version: "+versionString);
					}

				}
				// The break sits outside the null check, so an empty first element ends the search
				// instead of moving on to a later element of the same name.
				break;
			}
		}

		/*check for sendCompressedResponse tag. If this tag is present in request xml server will send a compressed
		response*/

		nodeList = inputDoc.getElementsByTagName("sendCompressedResponse");
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node childNode = node.getChildNodes().item(0);
				// Only the exact text "1" is recorded. "true", "yes" or " 1" leave the flag empty,
				// and no compression entry is added to the parameters.
				if(childNode!=null && "1".equals(childNode.getNodeValue()))
				{
					sendCompressedResponse = childNode.getNodeValue();

				}
				break;
			}
		}

        // check for callerUserId, also callerPartitionId
        nodeList = inputDoc.getElementsByTagName("callerUserId");
        // As with appID, a missing callerUserId element leaves the value null, while an element
        // with no children throws.
        String callerUserName = null;
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node childNode = node.getChildNodes().item(0);
				if(childNode == null)
				{
	                throw new AuthorizationException("Request missing caller UserName tag: 'appID'");
				}
				callerUserName = childNode.getNodeValue();
				break;
			}
		}

        nodeList = inputDoc.getElementsByTagName("callerPartitionId");
        String callerPartitionName = null;
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node childNode = node.getChildNodes().item(0);
				if(childNode == null)
				{
	                throw new AuthorizationException("Request missing caller PartitionName tag: 'appID'");
				}
				callerPartitionName = childNode.getNodeValue();
				break;
			}
		}

        // The locale is optional. An absent or empty element leaves localeStr null and raises no
        // error.
        nodeList = inputDoc.getElementsByTagName("localeString");
        String localeStr = null;
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node childNode = node.getChildNodes().item(0);
				if(childNode != null)
				{
				    localeStr = childNode.getNodeValue();
				}
				break;
			}
		}

    	// init CallContext
		CallContext.init(appId, callerUserName, callerPartitionName, version, localeStr);

		// CallContext is already initialized before the request name is read, so both the handler
		// and the error path run with it set. process clears it afterwards.
		nodeList = inputDoc.getElementsByTagName("request");
		// With no request element the loop never runs, so request stays null. That null later
		// fails the map lookup and is reported as "Action 'null' not supported".
		String request = null;
		if(nodeList != null)
		{
			for(int x=0; x<nodeList.getLength(); x++)
			{
				Node node = nodeList.item(x);
				if(node.getNodeType() != Node.ELEMENT_NODE)
				{
	                continue;
				}
				Node childNode = node.getChildNodes().item(0);
				request = childNode.getNodeValue();
				break;
			}

			// parameter values may be XStream-encoded beans instead of plain text
			boolean isXMLEncoder=false;
			// This flag decides how getParameters reads every value. Boolean.valueOf gives true
			// only for "true" in any letter case, so "1" or "yes" keep plain text.
			nodeList = inputDoc.getElementsByTagName("useXMLEncoder");
			if(nodeList != null)
			{
				for(int x=0; x<nodeList.getLength(); x++)
				{
					Node node = nodeList.item(x);
					if(node.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}
					Node childNode = node.getChildNodes().item(0);
					String valueAsString = childNode.getNodeValue();
					isXMLEncoder=Boolean.valueOf(valueAsString);
					break;
				}
			}

			// The parameters are read only after all header elements. The compression flag is
			// added after them, so a client parameter named sendCompressedResponse is overwritten
			// only when the header flag was "1".
			HashMap parameters = getParameters(inputDoc,isXMLEncoder);

			if(logger.isDebugEnabled() == true)
			{
				logger.debug("RequetsHandler._process:Calling request:"+request);
				logger.debug("RequetsHandler._process:sendCompressedResponse is:"+sendCompressedResponse);
			}
			if(sendCompressedResponse!=null && !"".equals(sendCompressedResponse) && "1".equals(sendCompressedResponse))
				parameters.put("sendCompressedResponse", sendCompressedResponse);

			// The request text must match a registered action exactly, case included, because the
			// lookup compares plain HashMap keys.
			if(requestHandlersMap.containsKey(request) == true)
			{

				try{
					// process inserts the returned string as-is between the root tags.
					return ((RequestInterface)requestHandlersMap.get(request)).process(parameters);
				}
				catch(AuthorizationException ae){
					// Rethrown unchanged so that the handler's own error code and action reach
					// processException.
					throw ae;
				}
				catch(Exception e){
					// Any other handler failure keeps its cause but becomes an
					// AuthorizationException with the system-error code and the request name as
					// its action. The client's error response then appears under that action's
					// element.
					logger.debug ("Transforming to localized AuthorizationException", e);
					throw new AuthorizationException (e.getLocalizedMessage (),
													  RequestInterface.CODE_SYSTEM_ERROR,
													  request, e);
				}
			}
			else
			{
                // For example, request "Foo" with no registered handler gives "Action 'Foo' not
                // supported" together with the not-supported code.
                throw new AuthorizationException("Action '" + request + "' not supported",
                                                 RequestInterface.CODE_ACTION_NOT_SUPPORTED,
                                                 request);
			}
		}
		else
		{
            throw new AuthorizationException("Request missing element tag 'request'");
		}
	}

	/**
	 * Build a key value map from the parsed document, using specified tag as parameter name and its value as the parameter value.
	 */
	public HashMap getParameters(Document input,boolean useXMLEncoder)
	{
		// Every parameter element in the whole document is collected, at any nesting depth.
		NodeList nodeList = input.getElementsByTagName("parameter");
		HashMap result = new HashMap();
		if(nodeList == null)
		{
			return result;
		}
		for(int x=0; x<nodeList.getLength(); x++)
		{
			Node node = nodeList.item(x);
			if(node.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			String name = null;
			Object value = null;
			// Within one parameter, a name or value child element, matched without regard to case,
			// replaces whatever an earlier one of the same kind set. All other children are
			// ignored.
			for(int y=0; y<node.getChildNodes().getLength(); y++)
			{
				Node childNode = node.getChildNodes().item(y);
				if(childNode.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				if(childNode.getNodeName().equalsIgnoreCase("name") == true)
				{
					// An empty name element gives the key "" instead of dropping the parameter.
					name = "";
					if(childNode.getChildNodes().item(0) != null)
					{
						name = childNode.getChildNodes().item(0).getNodeValue();
					}
				}
				else if(childNode.getNodeName().equalsIgnoreCase("value") == true)
				{
					// value starts as "", so an empty value element still produces an entry.
					value = "";
					if(useXMLEncoder==false)
					{
						if(childNode.getChildNodes().item(0) != null)
						{
							// Only the first child's value is used. For example,
							// <value>a<!--c-->b</value> yields "a".
							value = childNode.getChildNodes().item(0).getNodeValue();
						}
						else if(childNode.getNodeValue() != null)
						{
							value = childNode.getNodeValue();
						}
					}
					else
					{
						// Leading text before the bean element is skipped by walking siblings
						// until the first element node, for example a newline and indentation
						// before the bean's opening tag.
						Node beanNode = childNode.getChildNodes().item(0);
						while(beanNode.getNodeType()!= Node.ELEMENT_NODE)
						{
							beanNode=beanNode.getNextSibling();
						}
						value=getBeanObjectFromNode(beanNode);
					}
				}
			}
			// A parameter with no name element is dropped, and one with no value element is stored
			// as "". A later parameter with the same name replaces the earlier entry in the map.
			if(name != null)
			{
				if(value == null)
				{
					value = "";
				}
				result.put(name, value);
			}
		}
		return result;
	}

    private Object getBeanObjectFromNode(Node beanNode) {

        Object result = null;
        DOMSource source = new DOMSource(beanNode);
        try {
            // The node is written as bytes in the configured charset and read back with that same
            // charset, so xmlStr holds the element's serialized XML for XStream.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(byteStream, amConfig.getCharsetEncoding());
            StreamResult streamResult = new StreamResult(writer);
            TransformerFactory factory = TransformerFactory.newInstance();
            // A Transformer created without a stylesheet copies its source as-is, which here
            // serializes the single bean element and its subtree.
            Transformer transformer = factory.newTransformer();
            transformer.transform(source, streamResult);
            String xmlStr = byteStream.toString(amConfig.getCharsetEncoding());
            XStream decoder = new XStream(new DomDriver(amConfig.getCharsetEncoding()));
            // setupDefaultSecurity starts from XStream's default permissions. The wildcard call
            // then adds every class under the two listed package trees, subpackages included, and
            // any other type is refused during fromXML.
            XStream.setupDefaultSecurity(decoder);
            // the beans of the requests (roles, permissions) are the platform's own classes
            decoder.allowTypesByWildcard(new String[] { "com.galrotor.**", "com.pridaria.**" });
            result = decoder.fromXML(xmlStr);
        } catch (Exception te) {
            // Every failure here, a refused type included, becomes an IllegalArgumentException.
            // getParameters does not catch it, so process answers with status -1 and this message.
            logger.error("error reading object", te);
            throw new IllegalArgumentException("error reading object", te);
        }

	return result;
    }

    /**
	 * Initialize each request mapping to their respective request classes.
	 */
	private void init()
	{
		// Handler objects are created once for each RequestHandler and keyed by whatever their
		// getAction returns. ReqAction and ReqActionWithGroups take a name in their constructor
		// and are registered several times, once for each name.
		if(logger.isTraceEnabled() == true)
		{
			logger.trace("Entering RequestHandler.init()...");
		}
		registerRequest(new ReqListAllUsers());
		registerRequest(new ReqListAllPartitions());
		registerRequest(new ReqListPartitionsForUser());
		registerRequest(new ReqListRolesForGroup());
		registerRequest(new ReqValidate());
		registerRequest(new ReqChangePassword());
		registerRequest(new ReqSaveDBAccess());
		registerRequest(new ReqGetToken());
		registerRequest(new ReqValidateToken());
		registerRequest(new ReqListGroupsInXML());
		registerRequest(new ReqAction("ListAllUsersOrderBy"));
		registerRequest(new ReqAction("ListAllUsersOrderByUpper"));
		registerRequest(new ReqAction("ListOneUser"));
		registerRequest(new ReqAction("ListAllApps"));
		registerRequest(new ReqAction("RevokeGroupFromObject"));
		registerRequest(new ReqAction("RevokeUserFromObject"));
		registerRequest(new ReqAction("ListFunctionsForApp"));
		registerRequest(new ReqAction("ListGroupsForFunc"));
		registerRequest(new ReqAction("ListGroupsNotForFunc"));
		registerRequest(new ReqAction("ListDBAccess"));
		registerRequest(new ReqAction("RemoveObject"));
		registerRequest(new ReqAction("RemoveUser"));
		registerRequest(new ReqAction("ListOnlyUsersForObject"));
		registerRequest(new ReqAction("ListObjectTypes"));
		registerRequest(new ReqAction("ListGroupsForObject"));
		registerRequest(new ReqAction("ClearObjectAccess"));
		registerRequest(new ReqAction("ListGroups"));
		registerRequest(new ReqListGroupsForUser());
		registerRequest(new ReqListGroupsForGroup());
		registerRequest(new ReqListAllGroups());
		registerRequest(new ReqListUsers());
		registerRequest(new ReqListUsersOfGroup());
		registerRequest(new ReqAction("ListUsersNotOfGroup"));
		registerRequest(new ReqAction("ListActiveDisabledUsersOfGroup"));
		registerRequest(new ReqAction("ListActiveDisabledUsersNotOfGroup"));
		registerRequest(new ReqAction("ListUsersAndGroups"));
		registerRequest(new ReqAction("ListAllObjects"));
		registerRequest(new ReqAction("GetObject"));
		
		registerRequest(new ReqActionWithGroups("ListAppNamesForUser"));
		registerRequest(new ReqListUserRolePermissions());
		registerRequest(new ReqListMemberRolePermissions());
		registerRequest(new ReqActionWithGroups("isUserValidForApp"));
		registerRequest(new ReqActionWithGroups("isUserValidForAppFunction"));
		registerRequest(new ReqActionWithGroups("isUserValidForObject"));
		registerRequest(new ReqActionWithGroups("ListObjectsForUser"));
		// the requests the administration screens send (UIAccess, ASMAccess)
		registerRequest(new ReqAddDBAccess());
		registerRequest(new ReqAddGroup());
		registerRequest(new ReqAddObject());
		registerRequest(new ReqAddUser());
		registerRequest(new ReqGetAppByToken());
		registerRequest(new ReqGetGroup());
		registerRequest(new ReqGetGroupById());
		registerRequest(new ReqGetGroupID());
		registerRequest(new ReqGetPartitionById());
		registerRequest(new ReqGetPolicyById());
		registerRequest(new ReqGetRoleById());
		registerRequest(new ReqGetUserID());
		registerRequest(new ReqListAllFuncCats());
		registerRequest(new ReqListAllFunctions());
		registerRequest(new ReqListAllPartitionPermissions());
		registerRequest(new ReqListAllPolicies());
		registerRequest(new ReqListAllPolicyPermissions());
		registerRequest(new ReqListAllRoles());
		registerRequest(new ReqListAppFunctionsForRole());
		registerRequest(new ReqListAppFunctionsForUser());
		registerRequest(new ReqListDBAccessesForUser());
		registerRequest(new ReqListGroupsForRole());
		registerRequest(new ReqListGroupsForSingleFunctionRole());
		registerRequest(new ReqListGroupsNotForRole());
		registerRequest(new ReqListGroupsNotForSingleFunctionRole());
		registerRequest(new ReqListPoliciesForPartition());
		registerRequest(new ReqListPolicyRoleIdsForGroup());
		registerRequest(new ReqListPolicyRoleIdsForUser());
		registerRequest(new ReqListRolesForApp());
		registerRequest(new ReqListRolesForPartition());
		registerRequest(new ReqListRolesForPolicy());
		registerRequest(new ReqListRolesForUser());
		registerRequest(new ReqListUpdatedUsers("ListUpdatedUsers"));
		registerRequest(new ReqListUserActive());
		registerRequest(new ReqListUserDisabled());
		registerRequest(new ReqListUsersForAppFunction());
		registerRequest(new ReqListUsersOfObject());
		registerRequest(new ReqMapAccessGroupToObject());
		registerRequest(new ReqMapAccessUserToObject());
		registerRequest(new ReqMapGroupsToFunction());
		registerRequest(new ReqMapGroupsToRole());
		registerRequest(new ReqMapGroupsToSingleFunctionRole());
		registerRequest(new ReqMapGroupsToUser());
		registerRequest(new ReqMapSingleGroupToFunction());
		registerRequest(new ReqMapUserToRoles());
		registerRequest(new ReqMapUsersToGroup());
		registerRequest(new ReqRemoveDBAccess());
		registerRequest(new ReqRemoveGroup());
		registerRequest(new ReqResetPassword());
		registerRequest(new ReqSetUserPartition());
		registerRequest(new ReqSubmitPermissions());
		registerRequest(new ReqSubmitPolicy());
		registerRequest(new ReqSubmitRoles());
		registerRequest(new ReqUpdateDBAccess());
		registerRequest(new ReqUpdateGroup());
		registerRequest(new ReqUpdateObject());
		registerRequest(new ReqUpdateUser());
		registerRequest(new ReqValidateForApp());
		
		// choose the cache-backed handlers when only the local cache is enabled
		if(hibernateCachedisabled())
		{
			// If any of these handlers shares an action with one registered earlier, this later
			// registration replaces the earlier entry.
			registerRequest(new CacheReqGetUserObjectById());
			registerRequest(new CacheReqGetUserObject());
			registerRequest (new CacheReqGetDBAccess ());
		}
		else
		{
			registerRequest(new ReqGetUserObjectById());
			registerRequest(new ReqGetUserObject());
			registerRequest (new ReqGetDBAccess ());
		}
	}

	private boolean hibernateCachedisabled()
	{
		// Both properties are compared without regard to case. For example, "FALSE" for the first
		// and "True" for the second return true. If either property is unset or holds any other
		// value, the result is false and the non-cache handlers are registered.
		String platformCacheEnabledProperty =System.getProperty("UNICA_PLATFORM_CACHE_ENABLED");
		String platformLocalCacheEnabledProperty =System.getProperty("UNICA_PLATFORM_LOCAL_CACHE_ENABLED");
		if(platformCacheEnabledProperty!=null && platformCacheEnabledProperty.equalsIgnoreCase("false") && platformLocalCacheEnabledProperty!=null && platformLocalCacheEnabledProperty.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	/** Register a request handler - this requires that the inputed class has a getAction
	 * method.
	 */
	private void registerRequest(RequestInterface request)
	{
		// getAction is read once, at registration. A later handler with the same action replaces
		// the earlier one in the map.
		requestHandlersMap.put(request.getAction(), request);
	}

}
