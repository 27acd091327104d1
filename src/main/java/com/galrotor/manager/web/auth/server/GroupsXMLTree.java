package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.auth.util.HTMLDisplay;

import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>GroupsXMLTree</code> object converts the security model groups
 * into an XML hierarchy.
 */
public class GroupsXMLTree
{
    private static Logger logger = Logger.getLogger(GroupsXMLTree.class.getName());

    // Document nodes
    protected DocumentBuilderFactory _docBuilderFactory;
    protected DocumentBuilder _docBuilder;
    protected Document _inputDoc;
    /**
     * The root element and the initialized flag are static, so every instance shares the tree
     * built for the current visibility (partition or platform admin), whatever that instance's userId.
     */
    protected static Element _currentElement; // top element
    protected static boolean _initialized = false;
    private static String _treeKey = null;

    public static final String ROOT_NAME        = "Groups";
    public static final String ELEMENT_NAME     = "Group";
    public static final String ATTR_NAME        = "name";
    public static final String ATTR_ID          = "groupId";
    public static final String ATTR_TYPE        = "type";

    // Security data structures
    private long userId = -1;
    private static RoleManager roleManager = null;

    /**
     * Constructor for object of type <code>GroupsXMLTree</code>
     * 
     * @param userId the user id
     * @throws Exception if problems creating XML doc objects
     */
    public GroupsXMLTree(long userId) throws Exception
    {
        // The role manager is also static, so each constructor call replaces the shared reference
        // for all instances.
        roleManager = RoleManager.getInstance();

        _docBuilderFactory = DocumentBuilderFactory.newInstance();
        _docBuilder = _docBuilderFactory.newDocumentBuilder();
        _inputDoc = _docBuilder.newDocument();
        this.userId = userId;
    }

    /**
     * Returns the group tree in an XML format.
     * 
     * @return an XML String
     */
    public String getXMLString() throws Exception
    {
        // The tree is built once per visibility, not per instance; later calls reuse the cached
        // static element until something resets it or the visibility changes.
        _ensureTree();

        return convert(_currentElement);
    }

    /**
     * Generates a tree of the groups.
     */
    public String generateTree() throws Exception
    {
        try
        {
            _treeKey = _visibilityKey();
            _currentElement = _generateTree(null);
            _initialized = true;
            return "";
        }
        catch(Exception exc)
        {
            logger.error(exc);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Generates the tree unless it is built for the current visibility already.
     */
    private void _ensureTree() throws Exception
    {
        if(!_initialized || _currentElement == null || !_visibilityKey().equals(_treeKey))
            generateTree();
    }

    private static String _visibilityKey() throws Exception
    {
        BaseSecurityManager sm = BaseSecurityManager.getInstance();
        AffiniumUser user = sm.getAuthenticatedAffiniumUser();
        if(sm.isPlatformAdmin(user))
            return "*";
        return String.valueOf(user.getUserPartitionId());
    }

    /**
     * Returns all of the ancestor groupIds for the specified groupName.
     * 
     * @param groupName The specified group's name.
     * @return The list of the group's ancestor groupIds.
     * @throws Exception
     */
    public String getGroupIDCollectionReverse(String groupName) throws Exception
    {
        // if the groupName is null, don't do anything
        if(groupName == null || groupName.trim().length() == 0)
            return "";

        // Check the groups are available or not.
        _ensureTree();

        // Get the group object for the specified group name.
        Node start = getMeNodeWithAttr(_currentElement, groupName);
        StringBuffer result = new StringBuffer();
        // A null start node, meaning the name was not found, yields an empty string rather than an
        // error.
        result.append(_getGroupIdReverse(start));

        // Since we append "," for every group Id, lets eliminate trailing comma.
        if(result.length() > 0)
            result.deleteCharAt(result.length() - 1);

        return result.toString();
    }

    /**
     * Returns all of the children groupIds for the specified groupName.
     * 
     * @param groupName The specified group's name.
     * @return The list of the group's children groupIds.
     * @throws Exception
     */
    public String getGroupIdCollection(String groupName) throws Exception
    {
        // if the groupName is null, don't do anything
        if(groupName == null || groupName.trim().length() == 0)
            return "";

        // Check the groups are available or not.
        _ensureTree();

        // Get the group object for the specified group name.
        Node start = getMeNodeWithAttr(_currentElement, groupName);
        StringBuffer result = new StringBuffer();
        result.append(_getGroupId(start));
        // Since we append "," for every group Id, lets eliminate trailing comma.
        if(result.length() > 0)
            result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Returns the selected group and all of its descendant groups.
     * 
     * @param groupName The specified group's name.
     * @return The list of the group's and its children's group names.
     * @throws Exception
     */
    public String getGroupCollection(String groupName) throws Exception
    {
        // if the groupName is null, don't do anything
        if(groupName == null || groupName.trim().length() == 0)
            return "";

        // Check the groups are available or not.
        _ensureTree();

        // Get the group object for the specified group name.
        Node start = getMeNodeWithAttr(_currentElement, groupName);
        StringBuffer result = new StringBuffer();
        result.append(_getGroupName(start)); // Get the group name
        // Since we append "," for every group name, lets eliminate trailing comma.
        if(result.length() > 0)
            result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Get the the node associated with the specified attribute
     * 
     * @param n The node to traverse.
     * @param name The name to look for
     * @return The node with the specified attribute value or null if it doesn't exist
     */
    protected Node getMeNodeWithAttr(Node n, String name)
    {
        // We don't have anything to search for
        // or to search in.
        if(name == null || name.trim().length() == 0)
            return null;
        if(n == null)
            return null;

        // Check whether this node carries the name we're looking for.
        if(n.getAttributes() != null)
        {
            NamedNodeMap attrs = n.getAttributes();
            if(attrs != null)
            {
                // Only nodes carrying a name attribute can match; the Groups root has none and is
                // never returned.
                if(attrs.getNamedItem(ATTR_NAME) != null)
                    if(n.getAttributes().getNamedItem(ATTR_NAME).getNodeValue().equals(name))
                        return n; // Got it.
            }
        }

        // Scan through the child nodes to see if we can find who we're looking for.
        if(n.getChildNodes() != null)
        {
            for(int x = 0; x < n.getChildNodes().getLength(); x++)
            {
                // The first match in document order wins, so if two groups share a name the
                // earlier subtree's node is returned.
                Node result = getMeNodeWithAttr(n.getChildNodes().item(x), name);
                if(result != null) // We definitely found it
                    if(result.getAttributes().getNamedItem(ATTR_NAME).getNodeValue().equals(name))
                        return result;
            }
        }

        return null;
    }

    /**
     * Iterate the node structure and get all of the IDs for the specified node, from the node on up.
     * It gets all of the node's ancestor groupIds.
     * 
     * @param n The node to traverse
     * @return The list of group IDs found
     */
    protected String _getGroupIdReverse(Node n)
    {
        if(n == null)
            return "";

        if(n.getAttributes() != null)
        {
            if(n.getAttributes().getNamedItem(ATTR_ID) != null)
            {
                StringBuffer result = new StringBuffer();
                result.append(n.getAttributes().getNamedItem(ATTR_ID).getNodeValue());
                result.append(",");
                // Walking stops at the Groups root, which has no groupId attribute, so it never
                // contributes an id. For a group 7 under group 3 the result is "7,3,".
                Node parent = n.getParentNode();
                result.append(_getGroupIdReverse(parent));
                return result.toString();
            }
        }
        return "";
    }

    /**
     * Iterates the node's structure and gets all of the IDs, recursively, for the specified node, all of its children.
     * It gets all of the node's Ids and its descendants.
     * 
     * @param n The node to traverse
     * @return <code>String</code> The list of group IDs found.
     */
    protected String _getGroupId(Node n)
    {
        if(n == null)
            return "";

        StringBuffer result = new StringBuffer();
        // This assumes every node below the start has a groupId attribute, which holds only
        // because the tree contains nothing but Group elements; a text node would fail here.
        result.append(n.getAttributes().getNamedItem(ATTR_ID).getNodeValue());
        result.append(",");
        NodeList nl = n.getChildNodes();
        if(nl != null)
        {
            for(int x = 0; x < nl.getLength(); x++)
                result.append(_getGroupId(nl.item(x)));
        }
        return result.toString();
    }

    /**
     * Iterates the node's structure and gets all of the names, recursively, for the specified node, all of its children.
     * 
     * @param n The node to traverse
     * @return The list of group names found
     */
    protected String _getGroupName(Node n)
    {
        if(n == null)
            return "";

        StringBuffer result = new StringBuffer();
        // Same assumption as for ids: every descendant must be a Group element carrying a name
        // attribute.
        result.append(n.getAttributes().getNamedItem(ATTR_NAME).getNodeValue());
        result.append(",");
        NodeList nl = n.getChildNodes();
        if(nl != null)
        {
            for(int x = 0; x < nl.getLength(); x++)
                result.append(_getGroupName(nl.item(x)));
        }
        return result.toString();
    }

    /**
     * Adds the groups to the list.
     */
    protected Element _generateTree(Role group) throws Exception
    {
        Element parentElement = null;
        List<Role> roleList = null;

        /*
         * Root
         */
        if(group == null)
        {
            parentElement = _inputDoc.createElement(ROOT_NAME);
            roleList = roleManager.getRootRoles();

            // Visibility is decided from the authenticated user seen by the security manager at
            // build time, not from the userId given to the constructor.
            boolean isPlatFormAdmin = BaseSecurityManager.getInstance().isPlatformAdmin(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser());
            long userPartitionId = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserPartitionId();

            for(Role r: roleList )
            {
                // Only group roles (types 100 and 103) are shown; a platform administrator
                // sees them across all partitions, other users only in their own partition.
                if((r.getType() == Role.ROLETYPE_PARTITION || r.getType() == Role.ROLETYPE_GROUP) && (r.getPartitionId().longValue() == userPartitionId || isPlatFormAdmin))
                {
                    Element child = _generateTree(r);
                    parentElement.appendChild(child);
                }
            }
        }
        /*
         * Other nodes
         */
        else
        {
            // Set group parameters
            HashMap<String,String> parameters = new HashMap<String,String>();
            // This map is filled but never read within this method.
            parameters.put("parent_group_id", HTMLDisplay.esc(group.getName()));
            parentElement = _inputDoc.createElement(ELEMENT_NAME);
            // The stored name is escaped, so lookups by name must pass the escaped form; a name
            // containing a character that esc changes will not match its raw form.
            parentElement.setAttribute(ATTR_NAME, HTMLDisplay.esc(group.getName()));
            parentElement.setAttribute(ATTR_ID, group.getIdAsString());
            parentElement.setAttribute(ATTR_TYPE, String.valueOf(group.getType()));

            // Build tree.
            roleList = roleManager.getChildrenForRole(group.getId());

            for(Role r: roleList )
            {
                // Children of any other type are skipped along with their whole subtree, even if
                // they have type 103 descendants.
                if(r.getType() == Role.ROLETYPE_GROUP)
                {
                    Element child = _generateTree(r);
                    parentElement.appendChild(child);
                }
            }
        }

        return parentElement;
    }

    /**
     * For Test Only.
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        GroupsXMLTree g = new GroupsXMLTree(101);
        g.generateTree();
        System.out.println(g.getXMLString());
        System.out.println(g.getGroupCollection("f1"));
        System.out.println(g.getGroupCollection("f3"));
        System.out.println(g.getGroupCollection("f2"));
    }

    // Pass in the parsed document
    public String convert(Element elem)
    {
        StringBuffer str = new StringBuffer();
        // The root is written without attributes; only descendants have their attributes
        // serialized.
        str.append("<" + elem.getNodeName() + ">");
        processNodeList(elem.getChildNodes(), str);
        str.append("</" + elem.getNodeName() + ">");
        return (str.toString());
    }

    protected void processNodeList(NodeList n, StringBuffer str)
    {
        for(int x = 0; x < n.getLength(); x++)
        {
            short node_type = n.item(x).getNodeType();
            switch(node_type)
            {
            case Node.ELEMENT_NODE :
                str.append("<");
                str.append(n.item(x).getNodeName());
                for(int y = 0; y < n.item(x).getAttributes().getLength(); y++)
                {
                    str.append(" ");
                    str.append(n.item(x).getAttributes().item(y).getNodeName());
                    str.append("=");
                    str.append("\"");
                    // Attribute values are written as stored, without further escaping, so they
                    // rely on the names having been escaped when the tree was built.
                    str.append(n.item(x).getAttributes().item(y).getNodeValue());
                    str.append("\"");
                }
                if(n.item(x).hasChildNodes())
                {
                    str.append(">");
                    processNodeList(n.item(x).getChildNodes(), str);
                    str.append("</");
                    str.append(n.item(x).getNodeName());
                    str.append(">");
                }
                else
                    str.append("/>");
                break;

            case Node.CDATA_SECTION_NODE :
                str.append("<![CDATA[");
                str.append(n.item(x).getNodeValue());
                str.append("]]>");
                if(n.item(x).hasChildNodes())
                    processNodeList(n.item(x).getChildNodes(), str);
                break;

            case Node.TEXT_NODE :
                str.append(n.item(x).getNodeValue());
                if(n.item(x).hasChildNodes())
                    processNodeList(n.item(x).getChildNodes(), str);
                break;

            default :
                // Any other node type ends processing of the whole remaining sibling list, not
                // just this node.
                return;
            }
        }
    }
}
