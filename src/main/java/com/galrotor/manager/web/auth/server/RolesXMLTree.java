package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Role;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>RolesXMLTree</code> object converts the security model roles
 * into an XML hierarchy: the applications, under each the partitions the
 * user may see, under each the roles and policies of that application in the
 * partition, with their sub-roles.
 * <pre>
 * &lt;Roles&gt;
 *   &lt;Application id="101" name="Campaign" application="101" partition=""&gt;
 *     &lt;Partition id="2" name="partition1" application="101" partition="2"&gt;
 *       &lt;Role id="7" name="Global Policy" type="102" application="101" partition="2"&gt;...
 * </pre>
 */
public class RolesXMLTree
{
    private static Logger logger = Logger.getLogger(RolesXMLTree.class.getName());

    public static final String ROOT_NAME            = "Roles";
    public static final String APPLICATION_NAME     = "Application";
    public static final String PARTITION_NAME       = "Partition";
    public static final String ELEMENT_NAME         = "Role";
    public static final String ATTR_ID              = "id";
    public static final String ATTR_NAME            = "name";
    public static final String ATTR_TYPE            = "type";
    public static final String ATTR_APPLICATION     = "application";
    public static final String ATTR_PARTITION       = "partition";

    /** Role type of a partition. */
    private static final int TYPE_PARTITION = 100;

    /** Role type of a group. */
    private static final int TYPE_GROUP = 103;

    protected DocumentBuilder _docBuilder;
    protected Document _inputDoc;
    protected Element _currentElement; // top element

    private long userId = -1;
    private RoleManager roleManager;

    /**
     * Constructor for object of type <code>RolesXMLTree</code>
     * 
     * @param userId the user id
     * @throws Exception if problems creating XML doc objects
     */
    public RolesXMLTree(long userId) throws Exception
    {
        roleManager = RoleManager.getInstance();
        _docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        this.userId = userId;
    }

    /**
     * Returns the role tree in an XML format, building it first if this
     * object has not built it yet.
     * 
     * @return an XML String
     */
    public String getXMLString() throws Exception
    {
        if(_currentElement == null)
            generateTree();

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(_currentElement), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Builds the tree of the roles from the current security data.
     */
    public void generateTree() throws Exception
    {
        if(logger.isDebugEnabled())
            logger.debug("Generating the roles tree for user " + userId);

        _inputDoc = _docBuilder.newDocument();
        Element root = _inputDoc.createElement(ROOT_NAME);
        _inputDoc.appendChild(root);

        AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
        boolean isPlatformAdmin = BaseSecurityManager.getInstance().isPlatformAdmin(user);
        long userPartitionId = user.getUserPartitionId();

        // the partitions the user may see: all of them for a platform administrator
        List<Role> rootRoles = roleManager.getRootRoles();
        List<Role> partitions = new java.util.ArrayList<Role>();
        for(Role r : rootRoles)
        {
            if(r.getType() == TYPE_PARTITION && (isPlatformAdmin || r.getId() == userPartitionId))
                partitions.add(r);
        }

        ApplicationManager applicationManager = ApplicationManager.getInstance();
        for(ApplicationEnum applicationEnum : ApplicationEnum.values())
        {
            Application application = applicationManager.getApplication(applicationEnum.getAppId());
            if(application == null)
                continue;   // not registered

            String appId = String.valueOf(applicationEnum.getAppId());
            Element appElement = createElement(APPLICATION_NAME, appId, displayName(application.getDisplayName(), application.getAppName()), appId, "");
            root.appendChild(appElement);

            for(Role partition : partitions)
            {
                String partitionId = String.valueOf(partition.getId());
                Element partitionElement = createElement(PARTITION_NAME, partitionId, displayName(partition.getDisplayName(), partition.getName()), appId, partitionId);
                appElement.appendChild(partitionElement);

                Set<Long> visited = new HashSet<Long>();
                visited.add(partition.getId());
                List<Role> roles = roleManager.listPartitionRolesExcludeAppsRoles(partition.getId(), Integer.valueOf(applicationEnum.getAppId()));
                for(Role role : roles)
                {
                    addRole(partitionElement, role, appId, partitionId, visited);
                }
            }
        }
        _currentElement = root;
    }

    /**
     * Adds the role and, below it, its sub-roles. Partitions and groups are not roles of the tree;
     * a role met again below itself is not followed a second time.
     */
    protected void addRole(Element parent, Role role, String appId, String partitionId, Set<Long> visited) throws Exception
    {
        if(role.getType() == TYPE_PARTITION || role.getType() == TYPE_GROUP || !visited.add(role.getId()))
            return;

        Element roleElement = createElement(ELEMENT_NAME, String.valueOf(role.getId()), displayName(role.getDisplayName(), role.getName()), appId, partitionId);
        roleElement.setAttribute(ATTR_TYPE, String.valueOf(role.getType()));
        parent.appendChild(roleElement);

        for(Role child : roleManager.getChildrenForRole(role.getId()))
        {
            addRole(roleElement, child, appId, partitionId, visited);
        }
        visited.remove(role.getId());
    }

    private Element createElement(String elementName, String id, String name, String appId, String partitionId)
    {
        Element element = _inputDoc.createElement(elementName);
        element.setAttribute(ATTR_ID, id);
        element.setAttribute(ATTR_NAME, name == null ? "" : name);
        element.setAttribute(ATTR_APPLICATION, appId);
        element.setAttribute(ATTR_PARTITION, partitionId);
        return element;
    }

    private static String displayName(String displayName, String name)
    {
        return (displayName == null || displayName.trim().length() == 0) ? name : displayName;
    }
}
