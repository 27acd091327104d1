/*
 * Runs the group-management screens: each request kind (new, load, edit, save, delete, cancel,
 * tree) takes the FormGroups object stored in the session under "Groups", or creates one, and
 * resets its message. It then reads or changes groups through RoleManager and UserManager, writes
 * the form back to the session and forwards to a JSP. A group is a Role whose parent group,
 * partition and mapped roles are worked out from role-inheritance lists. The edit handler prepares
 * the form state that the save handler reads (current group, parent id, assigned partition, cancel
 * URL, unmapped roles), so a save depends on an earlier load or edit having set the current group.
 * The tree's expansion map lives on the form and is changed by request parameters before the HTML
 * tree is rebuilt from an XML tree generated for the authenticated user.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.control.GroupControl;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.GroupsHTMLTree;
import com.galrotor.manager.web.auth.server.GroupsXMLTree;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.NameValidator;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ProcessGroups extends ProcessBase {
    private static Logger logger = Logger.getLogger(ProcessGroups.class.getName());
    /**
     * Prefix for message keys looked up in the resourcebundles/formMessages bundle, for example
     * KEY_PREFIX + "GroupSaveSuccessful".
     */
    private static final String KEY_PREFIX = "com.galrotor.manager.web.auth.forms.FormGroups.";

    /**
     * Forward targets. CONTENT_FRAME2 is used after a single group is opened or saved, FRAME3
     * after a failed group creation, FRAME4 after a failed properties save and FRAME5 after a
     * refused membership change.
     */
    public static final String URL_VIEW_GROUP = prependForwardURL("/jsp/groupmanager_viewgroup.jsp");
    public static final String URL_WELCOME = prependForwardURL("/jsp/groupmanager_welcome.jsp");
    public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/groupmanager.jsp");
    public static final String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/groupmanager2.jsp");
    public static final String URL_CONTENT_FRAME3 = prependForwardURL("/jsp/groupmanager3.jsp");
    public static final String URL_CONTENT_FRAME4 = prependForwardURL("/jsp/groupmanager4.jsp");    
    public static final String URL_CONTENT_FRAME5 = prependForwardURL("/jsp/groupmanager5.jsp");
    public static final String URL_TREE_ONLY = prependForwardURL("/jsp/groupmanager_tree.jsp");
    public static final String URL_EDIT_PROPERTIES = prependForwardURL("/jsp/groupmanager_editproperties.jsp");
    public static final String URL_EDIT_GROUP_MAP = prependForwardURL("/jsp/groupmanager_editroles.jsp");
    public static final String URL_EDIT_PASSWORD = prependForwardURL("/jsp/groupmanager_resetpassword.jsp");
    public static final String URL_EDIT_BLANK = prependForwardURL("/jsp/groupmanager_newproperties.jsp");    
    public static final String URL_EDIT_USERS = prependForwardURL("/jsp/groupmanager_edituserbygroup.jsp"); 
    
	/**
	 * Request parameter names: "edit" and "save" carry the mode codes below, "ta" and "sg" carry a
	 * tree action and the node it applies to, and "users" and "roles" carry comma-separated lists.
	 */
	public static final String PARM_EDIT_MODE = "edit";
	public static final String PARM_SAVE_MODE = "save";
	public static final String PARM_GROUP_LIST = "groups";
	public static final String PARM_USERS_LIST = "users";
	public static final String PARM_TREE_ACTION = "ta";
	public static final String PARM_SELECTED_GROUP = "sg";
	public static final String PARM_ROLE_LIST = "roles";

	/**
	 * Edit-mode codes compared with the "edit" parameter; the save codes below use the same
	 * digits, so "1" means properties in both.
	 */
	public static final String EDIT_PROPERTIES = "1";
	public static final String EDIT_GROUP_MAP = "2";
	public static final String EDIT_PASSWORD = "3";
	public static final String EDIT_BLANK = "4";
	public static final String EDIT_SUBGROUP_BLANK = "5";
	public static final String EDIT_USERS = "6";

	public static final String SAVE_PROPERTIES = "1";
	public static final String SAVE_GROUP_MAP = "2";
	public static final String SAVE_PASSWORD =  "3";
	public static final String SAVE_BLANK = "4";
	public static final String SAVE_SUBGROUP_BLANK = "5";
	public static final String SAVE_USERS = "6";

	public static final String TREE_ACTION_COLLAPSE = "1";
	public static final String TREE_ACTION_EXPAND = "2";
	
    /**
     * Compared with getSystemDefined() of groups and users to find system-defined entries, which
     * may not be moved to another partition or dropped from a system-defined group.
     */
    private static final String SYSTEM_DEFINED_STRING = "1";
    /**
     * Set to TRUE when a properties save fails after the description was changed in memory, and
     * reset to FALSE on success; the cancel handler then reloads the group from the store. It is
     * static, so a single value is held for the whole class rather than for each form.
     */
    private static Boolean isDescChanged = Boolean.FALSE;
    
    /**
     * Matches a name whose first character is a word character or one of ' - @ / ( ) : ; and whose
     * later characters may also be spaces; "Sales Team" matches, while " Sales" and the empty
     * string do not.
     */
    protected static final Pattern namePattern = Pattern.compile("[\\w'\\-@/():;][\\w'\\-@/():; ]*");
    
    /**
     * With a group_id parameter, opens that group directly: it clears the "Users" session
     * attribute, loads the group's parent, members and role info, expands the tree down to the
     * group and forwards to CONTENT_FRAME2. Without one, it applies any expand or collapse action
     * and forwards to CONTENT_FRAME. In both cases the HTML tree is rebuilt from a freshly
     * generated XML tree.
     */
    @Override
    protected void _processNewRequest(HttpServletRequest request,HttpServletResponse response) 
    throws Exception {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups._processNewRequest()...");
		}
    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
    	RoleManager roleManager = RoleManager.getInstance();
    	UserManager userManager = UserManager.getInstance();
        // Reusing the session form keeps the expansion map, current group and cancel URL from
        // earlier requests; a new form is built only on the first visit.
        FormGroups myForm = (FormGroups)request.getSession().getAttribute("Groups");
        if (myForm==null) {
            myForm = new FormGroups(request);
        } 
               
        // Clears any message left by the previous action so it is not shown again.
        myForm.setMessage("");
            
        GroupsHTMLTree htmlTree = new GroupsHTMLTree();
        GroupsXMLTree xmlTree = new GroupsXMLTree(baseSecurityManager.getAuthenticatedUserId()); 
        // The tree is generated for the authenticated user before its XML string is read.
        xmlTree.generateTree();
        String xmlString = xmlTree.getXMLString();
        String url = URL_CONTENT_FRAME;
        
        logger.debug("Roles XML Tree: "+xmlString);
        String groupId = request.getParameter("group_id");
        if (groupId !=null && groupId.trim().length()>0) {
        	// group_id is passed in as parameter, so the given group is opened directly
        	request.getSession().removeAttribute("Users");
        	// Long.parseLong throws NumberFormatException when group_id is not numeric.
        	Role group = roleManager.getRole(Long.parseLong(groupId));
        	// "0" means no parent group. The loop takes the first parent whose type is
        	// ROLETYPE_GROUP and skips other parent types; for parents [partition P, group G] the
        	// parent id becomes G's id.
        	myForm.setParentGroupId("0");
        	List<Role> parents = roleManager.getParentsForRole(group.getId());
        	for(Role parent:parents)
        	{
        		if(parent.getType()==Role.ROLETYPE_GROUP)
        		{
        			myForm.setParentGroupId(parent.getIdAsString());
        			break;
        		}
        	}
        	
        	myForm.setCurrentGroup(group);
            
            myForm.setMembers(ProcessUsers.userToUsmUser(userManager.getUsersForRole(group.getId())));
            // The expansion map is derived from the chosen group so that every node on the path
            // down to it is open.
            myForm.setExpanded(htmlTree.getNodeToExpandFromChild(xmlString,groupId));
            setRoleInfo(roleManager, myForm, group);
            url = URL_CONTENT_FRAME2;          
        } else {
            // No group given: only the "ta"/"sg" tree action is applied to the stored expansion
            // map.
            adjustExpansionMap(request, myForm);
        }
                
        myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
        // Storing the form again makes the new tree and current group visible to the following
        // request.
        request.getSession().setAttribute("Groups", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }
    
    
    /**
     * Shows the view page for the group named by group_id: it fills the partition list once per
     * form, finds the first parent group, and loads the members, assigned partition and role info
     * before forwarding to URL_VIEW_GROUP.
     */
    @Override
    protected void _processLoadRequest(HttpServletRequest request,HttpServletResponse response) 
    throws Exception {    	
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups._processLoadRequest()...");
		}
    	RoleManager roleManager = RoleManager.getInstance();
    	UserManager userManager = UserManager.getInstance();
    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
    	AffiniumUser affiniumUser = baseSecurityManager.getAuthenticatedAffiniumUser();
    	List partitionsList;    	
        FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
        
        if (myForm == null) {
            myForm = new FormGroups(request);
        }        
        myForm.setMessage("");
        // tokenId is not declared in this class; it comes from the superclass.
        myForm.setTokenId(tokenId);
        String groupId = request.getParameter("group_id");
        
        String url = URL_WELCOME;
        
        // The partition list is computed only while the form has none: platform administrators get
        // every partition role, and other users get the partitions of their own user id.
        if(myForm.getPartitions() == null)
        {
        	if(affiniumUser.isPlatformAdmin())
        	{
            	partitionsList = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);        		
        	}
        	else
        	{
            	partitionsList = userManager.getPartitionsForUser(baseSecurityManager.getAuthenticatedUserId());        		
        	}

        	myForm.setPartitions((Role[])partitionsList.toArray(new Role[partitionsList.size()]));        	
        }
        
		// group_id must be present and numeric here; Long.parseLong(null) throws
		// NumberFormatException.
		Role group = roleManager.getRole(Long.parseLong(groupId));
		
    	myForm.setParentGroupId("0");
    	List<Role> parents = roleManager.getParentsForRole(group.getId());
    	for(Role parent:parents)
    	{
    		if(parent.getType()==Role.ROLETYPE_GROUP)
    		{
    			myForm.setParentGroupId(parent.getIdAsString());
    			break;
    		}
    	}
		
    	myForm.setCurrentGroup(group);
    	
    	// Replaces the URL_WELCOME default, so a successful load always ends on the view page.
    	url = URL_VIEW_GROUP;
        myForm.setMembers(ProcessUsers.userToUsmUser(userManager.getUsersForRole(group.getId())));        	
		
        // Records the group's first partition as the assigned partition, which a later properties
        // save compares against the submitted partition_id.
        setAssignedPartition(roleManager,myForm);
        
        // Role info holds the parents that setRoleInfo keeps; EDIT_GROUP_MAP later uses it to tell
        // mapped roles from unmapped ones.
        setRoleInfo(roleManager, myForm, group);          

        request.getSession().setAttribute("Groups",myForm); 
        request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
    }
    
    /**
     * Prepares the form for the edit screen chosen by the "edit" parameter and forwards to it. The
     * partition list is rebuilt on every call from all partition roles after
     * UIUtil.filterVisiblePartitions. When the parameter is absent the method returns without
     * forwarding.
     */
    @Override
    protected void _processEditRequest(HttpServletRequest request,HttpServletResponse response) 
    throws Exception {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups._processEditRequest()...");
		}
    	RoleManager roleManager = RoleManager.getInstance();
    	UserManager userManager = UserManager.getInstance();
    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();   
    	AffiniumUser affiniumUser = baseSecurityManager.getAuthenticatedAffiniumUser();
    	FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");  
        
        if (myForm==null) {
            myForm = new FormGroups(request);
        }         
        myForm.setMessage("");
        myForm.setTokenId(tokenId);

        // Stays as the target only when the mode matches none of the known codes.
        String url = URL_ERROR_PAGE;      
        
        List<Role> partitionsList = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
        // Called for its effect on partitionsList; its return value is not used.
        UIUtil.filterVisiblePartitions(partitionsList);
        myForm.setPartitions(partitionsList.toArray(new Role[partitionsList.size()]));

        String mode = request.getParameter(PARM_EDIT_MODE);
        
        logger.debug("ProcessGroups._processEditRequest(): mode: "+mode);
        
        if (mode != null) { 
            
            // setup based on process mode
            if (mode.equals(EDIT_BLANK)) {
            	logger.debug("mode is EDIT_BLANK");
                
              	// EDIT_BLANK starts a new top-level group: a blank role, parent id "0", no parent
              	// name, and assigned partition 0.
              	Role newRole = new RoleImpl();
                newRole.setName("");               
                myForm.setCurrentGroup(newRole);                
                myForm.setParentGroupId("0");
                myForm.setParentGroupName("");
                myForm.setCancelURL(URL_CONTENT_FRAME);
                myForm.setAssignedPartition(0L);            	
            	logger.debug("myForm: "+myForm);
                // forward to the new group properties
                url = URL_EDIT_BLANK;
            } else if (mode.equals(EDIT_SUBGROUP_BLANK)) {
            	logger.debug("mode is EDIT_SUBGROUP_BLANK");
            	// EDIT_SUBGROUP_BLANK makes the group being viewed the parent of the new one. Its
            	// name, id and partition are copied before setCurrentGroup replaces it, because
            	// setAssignedPartition reads the current group and would otherwise see the blank
            	// role.
            	Role current = myForm.getCurrentGroup();

            	logger.debug("Current group: "+current);
            	
                // Without a current group, the parent fields and assigned partition keep whatever
                // the form already held.
                if (current != null){
                   myForm.setParentGroupName(current.getName());
                   myForm.setParentGroupId(String.valueOf(current.getId()));
                   setAssignedPartition(roleManager,myForm);
                }
                
                Role newRole = new RoleImpl();
                newRole.setName("");
                myForm.setCurrentGroup(newRole);                
                myForm.setCancelURL(URL_CONTENT_FRAME);  
            	logger.debug("myForm: "+myForm);                
                // forward to the new group properties
                url = URL_EDIT_BLANK;
            } else if (mode.equals(EDIT_PROPERTIES)) {
            	logger.debug("mode is EDIT_PROPERTIES");
                
                // EDIT_PROPERTIES keeps the current group and refreshes its assigned partition so
                // the partition selector starts from the stored value.
                myForm.setCancelURL(URL_CONTENT_FRAME2);
                setAssignedPartition(roleManager,myForm);
                logger.debug("myForm: "+myForm);
                // forward to the edit properties
                url = URL_EDIT_PROPERTIES;
            } else if (mode.equals(EDIT_USERS)) {
            	logger.debug("mode is EDIT_USERS");
            	// EDIT_USERS lists the users who are not yet in the group as candidates to add;
            	// the current group must already be set.
            	myForm.setNotMembers(ProcessUsers.userToUsmUser(userManager.getUsersOutOfRole(myForm.getCurrentGroup().getId())));
            	myForm.setCancelURL(URL_CONTENT_FRAME2);
            	logger.debug("myForm: "+myForm);
                url = URL_EDIT_USERS;
            } else if (mode.equals(EDIT_GROUP_MAP)) {
            	// EDIT_GROUP_MAP builds the user-defined roles of the group's partition that the
            	// group does not map yet.
            	Role group = myForm.getCurrentGroup();
            	boolean isPlatFormAdmin = affiniumUser.isPlatformAdmin();
            	Long partitionId = group.getPartitionId();
            	List<Role> allRoles = roleManager.getAllRolesByTypeAndPartition(Role.ROLETYPE_USERDEFINED, partitionId);
            	Vector<Role> unmappedRoles = new Vector<>(allRoles.size());
            	
            	for(Role role:allRoles)
            	{
            		// This role is left out of the candidate list by name.
            		if (role.getName().equals("IS_AUTHENTICATED_ANONYMOUSLY"))
            			continue;
            		
            			// Platform administrators see every role in the group's partition. Other
            			// users see the same roles except the system-defined "platform_admin" role
            			// of the default partition, which is looked up again on each pass.
            			if(isPlatFormAdmin && group.getPartitionId().longValue() == role.getPartitionId().longValue())
            			{
            				unmappedRoles.add(role);
            			}
            			else if(!role.equals(roleManager.getSystemDefinedRole("platform_admin",roleManager.getDefaultPartitionId()))
            					&& group.getPartitionId().longValue() == role.getPartitionId().longValue()
            					)
            			{
                    		unmappedRoles.add(role);
            			}
            	}

                // Role info set by setRoleInfo on an earlier load or save; it may be null when no
                // group was loaded.
                Role[] mappedRoles = myForm.getRoleInfo();

                //Remove the Roles Mapped already by seeing the current Roles mapped 
                if(mappedRoles != null)
                {
	                for (int i=0; i< mappedRoles.length; i++) 
	                {	                   
	                    // contains and remove rely on Role.equals, and Vector.remove(Object) drops
	                    // only the first equal element.
	                    if(unmappedRoles.contains(mappedRoles[i]))
	                        unmappedRoles.remove(mappedRoles[i]);
	                }
                }                
                myForm.setUnmappedRoles(unmappedRoles);
                url = URL_EDIT_GROUP_MAP;
                // Cancelling the role-mapping screen returns to the group's view page.
                myForm.setCancelURL(URL_VIEW_GROUP);
            } else {
            	// With an unknown mode, url is still URL_ERROR_PAGE and the form is forwarded
            	// there.
            	logger.error("Current mode: "+mode+" is not valid for processing the request. Hence forwarding the request to error 500 page.");
            }
            
            // put the form on the session and forward to the target page
            request.getSession().setAttribute("Groups", myForm);
            request.getRequestDispatcher(URLReWrite.encode(response,url)).forward(request, response);
            
        }
    }
    
    /**
     * Applies the change chosen by the "save" parameter: properties, membership, a new group, or
     * the role mapping. Refusals and failures set a message or forward to the no-permission page
     * and return early; otherwise the form is stored and forwarded to the url chosen by the
     * branch.
     */
    @Override
    protected void _processSaveRequest(HttpServletRequest request,HttpServletResponse response)
    throws Exception {
    	
    	if (logger.isTraceEnabled()) {
    		logger.trace("Entering ProcessGroups._processSaveRequest()...");
    	}
    	
    	RoleManager roleManager = RoleManager.getInstance();
    	UserManager userManager = UserManager.getInstance();  
    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();  
    	FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
    	
        if (myForm == null) {
            myForm = new FormGroups(request);
        }        
        myForm.setMessage("");
            
        String url = URL_ERROR_PAGE;
        
        String mode = request.getParameter(PARM_SAVE_MODE);
        
        if(logger.isDebugEnabled())
        {
            logger.debug("mode: "+mode);        	
        }
        
        AffiniumUser authUser = baseSecurityManager.getAuthenticatedAffiniumUser();
        
        // SAVE_PROPERTIES changes only the description and the partition; the name comes from the
        // group already on the form.
        if (SAVE_PROPERTIES.equals(mode)) {                                  
        	Role group = myForm.getCurrentGroup();

        	// Both descriptions go through the same formatting so they can be compared. The
        	// comparison ignores case, so changing "Sales" to "SALES" does not call editRole.
        	String oldDesc = FormatData.formatAlphanumeric(group.getDescription());
        	String description = FormatData.formatAlphanumeric(request.getParameter("group_desc"));
        	// The new description is written to the in-memory group before anything is saved, so
        	// it stays on the form even if the save fails; isDescChanged lets a cancel undo that.
        	group.setDescription(description);
        	
        	group.setUpdateBy(Long.parseLong(FormLogin.getLoggedInUser(request).getUserId()));
        	long oldPartitionId = 0;                      
            try {
            	if(logger.isDebugEnabled())
            	{
            		logger.debug("ProcessGroups._processSaveRequest(): group: "+group);
            	}
            	
                // The old partition is the value setAssignedPartition stored during the load or
                // edit step.
                oldPartitionId= myForm.getAssignedPartition();             
                
                HashMap parameters = new HashMap(2);
                parameters.put("group_name", group.getName());
                parameters.put("group_desc", group.getDescription());
                // Checks name and description for the "UpdateGroup" action; any exception from
                // this point on is caught below and its message is shown on FRAME4.
                GroupControl.controlParameters(parameters, "UpdateGroup");

                String newPartitionIdStr = request.getParameter("partition_id");
                //a change of partition removes the inheritance of the current partition
                //and then adds the inheritance of the new partition id

                if(newPartitionIdStr!=null && !newPartitionIdStr.equals(String.valueOf(oldPartitionId)))
                {
                	long newPartitionId = Long.parseLong(newPartitionIdStr);
                	
                	// System-defined groups keep their partition; the request stops with a message
                	// on FRAME4.
                	if(SYSTEM_DEFINED_STRING.equals(group.getSystemDefined()))
                	{
    					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotChangeSystemDefinedPartition", "resourcebundles/formMessages").toString());
    					request.getSession().setAttribute("Groups", myForm);
    			        request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME4)).forward(request, response);
    			        return;
                	}

                	//validate that editing group is belong to the same partition as current logged in user
                	logger.debug("Validating that editing group is belong to the same partition as current logged in user...");
                	// Refused when the new id differs from the group's own partitionId, or when a
                	// non-administrator names a partition other than their own. For example, a
                	// group in partition 5 with partition_id 7 is refused even for a platform
                	// administrator.
                	if(newPartitionId != group.getPartitionId() || (!authUser.isPlatformAdmin() && authUser.getUserPartitionId()!=newPartitionId))
                	{
                		logger.error("current user is trying to assign the group to the different partition: "+newPartitionId+" for which user don't have permission. Hence forwarding the request to acces denied page...");
                		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                		return;
                	}                                    	
                                	
                	// The old inheritance link is removed first; a new one is added only for a
                	// non-zero id, followed by a node-path update for the group and its
                	// descendants. An id of 0 leaves the group with no partition link.
                	myForm.setAssignedPartition(newPartitionId);
                	roleManager.deleteRoleInheritance(oldPartitionId, group.getId());
                	if(newPartitionId!=0)
                	{
                		roleManager.addRoleInheritance(newPartitionId, group.getId());
                		roleManager.updateNodePathForMeAndAllDescendants(group.getId());
                	}
                }
                // editRole is called only when the description actually changed, ignoring case.
                if(!oldDesc.equalsIgnoreCase(description))
                {
                	roleManager.editRole(group);
                }
                
                isDescChanged = Boolean.FALSE;
            }
            catch(Exception ae) {
            	// After a failure with a changed description, the flag makes a later cancel reload
            	// the stored group.
            	if(!oldDesc.equalsIgnoreCase(description))
                {
            		isDescChanged = Boolean.TRUE;
                }
            	
            	// Restores the old partition on the form because setAssignedPartition with the new
            	// id may already have run.
            	myForm.setAssignedPartition(oldPartitionId);
                
				//There is an error while saving the group
            	myForm.setMessage(ae.getMessage());
                request.getSession().setAttribute("Groups", myForm);
                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME4)).forward(request, response);
                return;
            }
            
            myForm.setCurrentGroup(group);
            
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful", "resourcebundles/formMessages").toString());
            url = URL_CONTENT_FRAME2;
            // Applies any tree action and rebuilds the tree so that a partition move shows up.
            adjustExpansionMap(request, myForm);
            GroupsHTMLTree htmlTree = new GroupsHTMLTree();
            GroupsXMLTree xmlTree = new GroupsXMLTree(baseSecurityManager.getAuthenticatedUserId());
            xmlTree.generateTree();
            String xmlString = xmlTree.getXMLString();
            logger.debug("Groups XML Tree: "+xmlString);
            myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));         
            
        } else if (SAVE_USERS.equals(mode)) {
        	// SAVE_USERS gets a comma-separated list of login names. An empty list becomes the
        	// placeholder "''", which the validation loop skips, so usersSelected is never empty
        	// below.
        	String usersSelected = request.getParameter(PARM_USERS_LIST);
        	if (usersSelected == null || usersSelected.trim().length() == 0) 
        		usersSelected = "''";
        	
        	myForm.getCurrentGroup().getName();
        	long groupId = myForm.getCurrentGroup().getId();
        	// Current members are read before any change so the system-defined check can compare
        	// the old and new lists.
        	USMUser[] users = ProcessUsers.userToUsmUser(userManager.getUsersForRole(groupId));
        	
        	String[] userList = usersSelected.split(",");
        	// For a system-defined group, every current member marked system-defined must still be
        	// in the submitted list; otherwise nothing changes and FRAME5 shows a message.
        	if(!areSystemDefinedUsersKept(userList, users, myForm.getCurrentGroup()))
        	{
     			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotChangeSystemDefinedGroupMembership", "resourcebundles/formMessages").toString());
     			request.getSession().setAttribute("Groups", myForm);
     	        request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME5)).forward(request, response);
     	        return;
        	}
            
            //validate that all users assigned are belong to the selected role partition
            logger.debug("Validating that all users assigned are belong to the selected role partition...");
            if(usersSelected.length()>0)
            {
            	Long groupPartitionId = myForm.getCurrentGroup().getPartitionId();
            	Boolean valid = Boolean.TRUE;
            	String invalidName = "";
            	// Each name must belong to an existing user, and a user without the
            	// platform-administrator permission must be in the group's partition. The first
            	// failure ends the loop, with invalidName holding that name.
            	for(String userName: userList)
            	{
            		if("''".equalsIgnoreCase(userName))
            			continue;
            		User userByName = userManager.getUserByName(userName);
            		invalidName = userName;
            		if(userByName == null)
            		{
            			valid = Boolean.FALSE;
            			break;
            		}
            		else
            		{
            			long userId = userByName.getId(); 
            			Boolean isPlatformAdmin = baseSecurityManager.hasGlobalPermission(userId,Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID);
            			if(!isPlatformAdmin && userByName.getPartitionId().longValue() != groupPartitionId.longValue())
            			{	
                			valid = Boolean.FALSE;
                			break;
            			}
            		}
            	}
            	if(!valid)
            	{
            		logger.error("User : "+invalidName+" does not exist or does not belong to the group partition id: "+groupPartitionId+". Hence forwarding the request to access denied page...");
            		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
            		return;
            	}           
            	
            	// Membership is replaced rather than merged: all users are removed from the group
            	// and the listed ones are added. When the list was empty, userList holds only the
            	// placeholder.
            	roleManager.deleteRoleFromAllUsers(groupId);
            	roleManager.addUsersToRole(userList, groupId);
            	
            	// Members are reloaded so the form shows the stored result.
            	users = ProcessUsers.userToUsmUser(userManager.getUsersForRole(groupId));
            }
            
            url = URL_VIEW_GROUP;
            myForm.setMembers(users);
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful", "resourcebundles/formMessages").toString());
            // The membership save ends on CONTENT_FRAME2, which also becomes the cancel target.
            url = URL_CONTENT_FRAME2;    
            myForm.setCancelURL(url);
        } else if (SAVE_BLANK.equals(mode)) {
            // setup and save the new group
            Role group = myForm.getCurrentGroup();
            // Normally this is the blank role set by EDIT_BLANK or EDIT_SUBGROUP_BLANK; a new one
            // is created if the form has none.
            if (group==null) {
              group = new RoleImpl();
            }
            
            String description = FormatData.formatAlphanumeric(request.getParameter("group_desc"));
            group.setDescription(description);
            String name = FormatData.formatAlphanumeric(request.getParameter("group_name"));
            group.setName(FormatData.formatAlphanumeric(name));
            // The display name is the formatted name.
            group.setDisplayName(group.getName());
            
            group.setCreateBy(Long.parseLong(FormLogin.getLoggedInUser(request).getUserId()));
            // New groups are marked not system-defined, with the group role type and application
            // -1.
            group.setSystemDefined(Integer.parseInt("0"));
            group.setType(Role.ROLETYPE_GROUP);
            group.setApplication(-1);
            
            if(logger.isDebugEnabled())
            {
        		logger.debug("ProcessGroups._processSaveRequest(): group: "+group);
            }
            
            myForm.setCurrentGroup(group);
            // The XML tree is generated only after a successful save, so it includes the new
            // group.
            GroupsXMLTree xmlTree = new GroupsXMLTree(baseSecurityManager.getAuthenticatedUserId());

            try {
            	if(logger.isDebugEnabled())
            	{
            		logger.debug("ProcessGroups._processSaveRequest(): group: "+group);
            	}
            	HashMap parameters = new HashMap();
            	parameters.put("group_name",group.getName());
                
            	parameters.put("group_desc",group.getDescription());
            	GroupControl.controlParameters(parameters,"AddGroup");
                
	            // "0" means a top-level group. A non-numeric parent id throws here and is handled
	            // by the catch below.
	            long parentGroupId = Long.parseLong(myForm.getParentGroupId());
	            
	        	String newPartitionIdStr = request.getParameter("partition_id");
	        	
	        	// The duplicate check is scoped to the parent group, or to the submitted partition
	        	// for a top-level group: parent id 0 with partition_id "3" checks duplicates under
	        	// 3. A top-level group with no partition_id makes parseLong(null) throw, which the
	        	// catch turns into a message.
	        	long parent = 0; 
	        	if(parentGroupId == 0)
	        		parent = Long.parseLong(newPartitionIdStr);
	        	else
	        		parent = parentGroupId;
	        	
	            // The duplicate check runs only when the name passes the character check. The
	            // message was cleared at the start of the method, so a non-blank message here
	            // means one of the two checks failed.
	            if(!NameValidator.isGroupRolePolicyStringXMLSafe(name))
	            {
	    			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupInvalidChar", "resourcebundles/formMessages").toString());	            				
	            }
	            else if(roleManager.isRoleDuplicate(parent, name))
	            {
	    			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupDuplicate", "resourcebundles/formMessages").toString());	        	            				
	            }	            	            

	            if(StringUtils.isNotBlank(myForm.getMessage()))
	            {
		            request.getSession().setAttribute("Groups", myForm);
		            request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME3)).forward(request, response); 
		            return;
	            }

	            //now set the partition of this group
	        	if(StringUtils.isNotEmpty(newPartitionIdStr))
	        	{
                //validate that partition id in the request is same as the current logged in user
                logger.debug("Validating that partition id in the request is same as the current logged in user...");
                if(!authUser.isPlatformAdmin() && !(Long.valueOf(newPartitionIdStr).longValue() == authUser.getUserPartitionId()))
                {
                    logger.error("Current user is trying to assign the group to the partition:"+newPartitionIdStr+" to which this user does not belongs. Hence forwarding the request to access denied page...");
                    request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                    return;
                }
	        		
	        		group.setPartitionId(Long.valueOf(newPartitionIdStr));
	        	}
	        	else
	        	{
		            group.setPartitionId(roleManager.getPartitionForRole(parentGroupId).getId());
	        	}
	        	
	            // The inheritance links below use group.getId(), so they come after the role is
	            // added.
	            roleManager.addRole(group);
	
	            //now add this group as a sub group of parent
	            if(parentGroupId>0)
	            {
	            	roleManager.addRoleInheritance(parentGroupId, group.getId());
	            	roleManager.updateNodePathForMeAndAllDescendants(group.getId());
	            }
	            //a group without parent group is added under the requested partition
	            if(newPartitionIdStr != null)
	            {
	            	long newPartitionId = Long.parseLong(newPartitionIdStr);
		            if(newPartitionId != 0 && parentGroupId==0)
		            {
		            	roleManager.addRoleInheritance(newPartitionId, group.getId());
		                roleManager.updateNodePathForMeAndAllDescendants(group.getId());
		            }
	            }            
	            
	            myForm.setCurrentGroup(group); 	 
	            xmlTree.generateTree();              
            }            
            catch (Exception ae) { 
            	//There is an error while creating the group
            	myForm.setMessage(ae.getMessage());
                request.getSession().setAttribute("Groups", myForm);
                request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME3)).forward(request, response);
                return;
            }
            
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful", "resourcebundles/formMessages").toString());            
            adjustExpansionMap(request, myForm);
            
            /*--------generating tree in memory------------*/
            HashMap currentExpanded = myForm.getExpanded();
            // The new group's name is added as a key in the expansion map so its node is shown
            // expanded.
            currentExpanded.put(group.getName(), "");
            myForm.setExpanded(currentExpanded);
            
            GroupsHTMLTree htmlTree = new GroupsHTMLTree();
            String xmlString = xmlTree.getXMLString();
    		logger.debug("Groups XML Tree: "+xmlString);
            myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded())); 
            
            url = URL_CONTENT_FRAME;
            
            myForm.setCancelURL(url);
        } else if (SAVE_GROUP_MAP.equals(mode)) {
        	// SAVE_GROUP_MAP gets a comma-separated list of role ids; an empty list leaves
        	// roleIdsAsLong null.
        	String roles = request.getParameter(PARM_ROLE_LIST);
        	
        	if(roles == null || roles.trim().length()==0)
        	{
        		roles = "";
        	}
        	Role group = myForm.getCurrentGroup();
        	long[] roleIdsAsLong = null; 

                
            if(! roles.equals(""))
            {
	            String[] roleIdsAsString = roles.split(",");
	            
	            // A non-numeric id throws NumberFormatException, which this method does not catch.
	            roleIdsAsLong = convertStringIdsToLongIds(roleIdsAsString);
            }
            
            if(roleIdsAsLong!=null)
            {
                logger.debug("validating that group partition roles are being assigned to the current group.");
                //validating that group partition roles are being assigned to the current group.
                for(long roleId:roleIdsAsLong)
                {
                	// Every role must exist and share the group's partition. Because the mapping
                	// is deleted only after this loop, a refused request changes nothing.
                	Role role = roleManager.getRole(roleId);
                	if(role == null || role.getPartitionId().longValue() != myForm.getCurrentGroup().getPartitionId().longValue())
                	{
                		logger.error("Current Role id : "+roleId+" does not exist or it does not belong to the group partition id: "+myForm.getCurrentGroup().getPartitionId());
                		
                		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
                		return;                		
                	}
                }
            }
        	
        	// The mapping is replaced: the group is removed from all roles and then added to the
        	// submitted ones; addRolesToGroup receives null when no role was selected.
        	roleManager.deleteGroupFromAllRoles(group.getId());
        	roleManager.addRolesToGroup(roleIdsAsLong, group.getId());
            // Role info is refreshed so the view and a later EDIT_GROUP_MAP see the new mapping.
            setRoleInfo(roleManager, myForm, group);

           url = URL_CONTENT_FRAME2;
           myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful", "resourcebundles/formMessages").toString());            
            
        } else {
        	logger.error("Current mode: "+mode+" is not valid for processing the request. Hence forwarding the request to error 500 page.");        	
        }
        
        // put the form on the session and forward to the target page
        request.getSession().setAttribute("Groups", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }
    
	/**
	 * Turns the split role-id strings into longs in the same order, for example {"12","7"} becomes
	 * {12, 7}. Assert.notEmpty throws IllegalArgumentException for a null or zero-length array,
	 * and Long.parseLong throws for text such as " 7" with a space.
	 */
	protected long[] convertStringIdsToLongIds(String[] roleIdsAsString) {
		Assert.notEmpty(roleIdsAsString);

		long[] longIds = new long[roleIdsAsString.length];
		for(int i=0;i<roleIdsAsString.length;i++)
		{
			String s = roleIdsAsString[i];
			longIds[i] = Long.parseLong(s);
		}
		
		if (logger.isDebugEnabled())
        {
			logger.debug("ProcessGroups.convertStringIdsToLongIds(): longIds: "+longIds);        	
        }
		return longIds;
	}
    
    /**
     * Deletes the current group unless it is the high-severity role of any partition it belongs
     * to, then rebuilds the tree. It always forwards to CONTENT_FRAME; with no current group, only
     * the message is cleared.
     */
    @Override
    protected void _processDeleteRequest(HttpServletRequest request,HttpServletResponse response)
    throws Exception {
    	if (logger.isTraceEnabled())
    		logger.trace("Entering ProcessGroups._processDeleteRequest(request, response)...");

    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
        FormGroups myForm = (FormGroups)request.getSession().getAttribute("Groups");
        if (myForm==null) {
            myForm = new FormGroups(request);
        }   
            
        myForm.setMessage("");  

        RoleManager roleManager = RoleManager.getInstance();
        if(myForm.getCurrentGroup() != null)
        {
            long groupId =  myForm.getCurrentGroup().getId();
            List<Role> partitionRoles = roleManager.getPartitionsForRole(groupId);
            
            boolean isHighSevGroup = false;
            // Every partition of the group is checked, so a match in any of them blocks the
            // delete.
            for(Role partitionRole:partitionRoles)
            {
                Role highSevRole = roleManager.getHighSevRoleForPartition(partitionRole.getId());
                if(highSevRole != null && highSevRole.getId() == groupId)
                {
                	isHighSevGroup = true;
                }                
            }
            
            if(isHighSevGroup)
            {
            	myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotDeleteSystemGroup", "resourcebundles/formMessages").toString());
            }
            else
            {   
                roleManager.deleteGroup(groupId);
                myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupDeleteSuccessful", "resourcebundles/formMessages").toString());
            }
            
            GroupsHTMLTree htmlTree = new GroupsHTMLTree();
            GroupsXMLTree xmlTree = new GroupsXMLTree(baseSecurityManager.getAuthenticatedUserId());
    		xmlTree.generateTree();
            String xmlString = xmlTree.getXMLString();
            logger.debug("Roles XML Tree: "+xmlString);
            myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
        }
        
        request.getSession().setAttribute("Groups", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
    }

    /**
     * Returns to the form's cancel URL, or to CONTENT_FRAME when none is set. After a failed
     * properties save that changed the description, it first reloads the group from the store.
     */
    @Override
    protected void _processCancelRequest(HttpServletRequest request,HttpServletResponse response) 
    throws Exception {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups._processCancelRequest(request, response)...");
		}
    	FormGroups myForm = (FormGroups)request.getSession().getAttribute("Groups");
        if (myForm == null) {
            myForm = new FormGroups(request);
        }
        myForm.setTokenId(tokenId);
        
        if(isDescChanged)
        {
        	logger.trace("Description is changed and user has cancelled the request..so reloading the form.");
        	
    		// Reloading drops the unsaved description held on the form; the flag is cleared only
    		// if the group is found.
    		Role group = RoleManager.getInstance().getRole(myForm.getCurrentGroup().getId());
    		if(group != null)
    		{
    			myForm.setCurrentGroup(group);
    			isDescChanged = Boolean.FALSE;
    		}
        }
        
        myForm.setMessage("");
        String url = URL_CONTENT_FRAME;
        // A null or empty cancel URL falls back to the main frame.
        if (!(myForm.getCancelURL() == null || myForm.getCancelURL().length() <= 0)) 
        {
        	url = myForm.getCancelURL();
        }
        
        request.getSession().setAttribute("Groups", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
    }

    /**
     * Applies the "ta"/"sg" action to the expansion map and renders only the tree page.
     */
    @Override
    protected void _processTreeRequest(HttpServletRequest request,HttpServletResponse response) 
    throws Exception {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups._processTreeRequest(request, response)...");
		}

    	SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance(); 
    	FormGroups myForm = (FormGroups)request.getSession().getAttribute("Groups");
        if (myForm == null) {
            myForm = new FormGroups(request);
        }        
        myForm.setMessage("");

        adjustExpansionMap(request,myForm);
        GroupsHTMLTree htmlTree = new GroupsHTMLTree();
        GroupsXMLTree xmlTree = new GroupsXMLTree(baseSecurityManager.getAuthenticatedUserId());
        
        String xmlString = xmlTree.getXMLString();
        logger.debug("xmlString: "+xmlString);
        myForm.setHtmlTree(htmlTree.generateHTML(xmlString,myForm.getExpanded()));
        request.getSession().setAttribute("Groups", myForm);
        request.getRequestDispatcher(URLReWrite.encode(response, URL_TREE_ONLY)).forward(request, response);
    }
    
    /**
     * The expansion map is keyed by the "sg" value, and only the presence of a key matters.
     * Collapse removes the key, expand adds it with "", and any other or missing action leaves the
     * map as it is. For example, ta=2 with sg=15 adds "15". A null map is replaced by an empty one
     * before the action is applied.
     */
    protected void adjustExpansionMap(HttpServletRequest request,FormGroups myForm) {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessGroups.adjustExpansionMap(request, "+myForm+")...");
		}
    	String treeAction = request.getParameter(PARM_TREE_ACTION);
        String selectedGroup = request.getParameter(PARM_SELECTED_GROUP);
        HashMap tree = myForm.getExpanded();
        if (tree == null) {
            tree = new HashMap();
        }
        if (TREE_ACTION_COLLAPSE.equals(treeAction)) {
            tree.remove(selectedGroup);
        } else if (TREE_ACTION_EXPAND.equals(treeAction)) {
            tree.put(selectedGroup,"");
        }
        myForm.setExpanded(tree);
    }
    
    /**
     * The whole name must match namePattern; a null name makes Pattern.matcher throw
     * NullPointerException.
     */
    protected boolean isStringXMLSafe(final String name) throws Exception
    {
    	if (logger.isTraceEnabled())
    		logger.trace("Entering ProcessGroups.isStringXMLSafe("+name+")...");
    	
    	return namePattern.matcher(name).matches();
	}
    
    /**
     * Returns true at once for groups that are not system-defined. Otherwise, each current member
     * marked system-defined must appear in the new list, compared by exact, case-sensitive login
     * name, and the method returns false at the first one missing. With old members {admin
     * (system), bob}, the list {"bob"} gives false and {"admin"} gives true.
     */
    private boolean areSystemDefinedUsersKept(String[] newUserArray, USMUser[] oldUserArray, Role group)
    {
    	if (logger.isTraceEnabled())
    		logger.trace("Entering ProcessGroups.areSystemDefinedUsersKept("+newUserArray+", "+oldUserArray+", "+group+")...");
    	
    	boolean result = true;
    	
    	if(SYSTEM_DEFINED_STRING.equals(group.getSystemDefined())) 
    	{
    		for (int i=0; i<oldUserArray.length; i++) 
    		{
    			if(SYSTEM_DEFINED_STRING.equals(oldUserArray[i].getSystemDefined()))
    			{
    				result = false;
    				for(int j=0; j<newUserArray.length; j++)
    				{
    					if(newUserArray[j].equals(oldUserArray[i].getUserLogin()))
    					{
    						result = true;
    						break;
    					}
    				}
    				if(!result)
    					return result;
    			}
    		}
    	}
    	
    	return result;
    }
    
    private boolean isSelectedUsersValid(String[] userNameArray, String groupPartitionId)
    throws Exception
    {
    	if (logger.isTraceEnabled())
    		logger.trace("Entering ProcessGroups.isSelectedUsersValid("+userNameArray+", "+groupPartitionId+")...");
    	
    	boolean result = true;
    	
    	if(userNameArray != null && groupPartitionId != null && groupPartitionId.length()>0 && !groupPartitionId.equals("0"))
    	{
    		for(int i=0; i<userNameArray.length; i++)
    		{
    			USMUser user=null;
    			if(user != null)
    			{
	    			String userPartitionId = user.getPartitionId();
	    			if(userPartitionId != null && userPartitionId.length()>0 && !userPartitionId.equals("0") && !userPartitionId.equals(groupPartitionId))
	    			{
	    				result = false;
	    				return result;
	    			}
    			}
    		}
    	}
    	
    	return result;
    }
    
    private boolean isPartitionIDValid(String groupName, String groupPartitionId) 
    throws Exception
    {
    	if (logger.isTraceEnabled())
    		logger.trace("Entering ProcessGroups.isPartitionIDValid("+groupName+", "+groupPartitionId+")...");
    	
    	boolean result = true;
    	USMUser[] userArray = null;
    	if(userArray != null && groupPartitionId != null && groupPartitionId.length()>0 && !groupPartitionId.equals("0"))
    	{
    		for(int i=0; i<userArray.length; i++)
    		{
    			String userPartitionId = userArray[i].getPartitionId();
    			if(userPartitionId != null && userPartitionId.length()>0 && !userPartitionId.equals("0") && !userPartitionId.equals(groupPartitionId))
    				{
    				result = false;
    				return result;
    				}
    		}
    	}
    	return result;
    }
    
    /**
     * Uses the first partition returned for the current group, or 0 when there is none; the
     * current group must not be null.
     */
    private void setAssignedPartition(RoleManager roleManager, FormGroups myForm) 
    throws DbAccessException{

		List partitions = roleManager.getPartitionsForRole(myForm.getCurrentGroup().getId());
		if(partitions != null && partitions.size()>0)
			myForm.setAssignedPartition(((Role)partitions.get(0)).getId());
		else
			myForm.setAssignedPartition(0L);
    }
    
    /**
     * Stores on the form, as role info, the group's parents that have role type 0.
     */
    private void setRoleInfo(RoleManager roleManager, FormGroups myForm, Role group) throws DbAccessException {
    	List roleList = roleManager.getParentsForRole(group.getId());
    	
    	// keep only the parents of role type 0
    	for(int i = roleList.size()-1; i>=0; i--)
    	{
    		// The list is walked backwards so that removing an element does not shift the entries
    		// still to be visited; for types [0, 2, 0], index 2 stays, index 1 is removed and
    		// index 0 stays.
    		int roleType = ((Role)roleList.get(i)).getType();
    		if(roleType != 0)
    		{
    			roleList.remove(i);
    		}
    	}
    	
    	Role[] newRoleArray = (Role[])roleList.toArray(new Role[roleList.size()]);
        myForm.setRoleInfo(newRoleArray);
	}
	
	/**
	 * Allows the request only when the user has permission for the manager application and the
	 * group-admin view permission. For a non-administrator, a group_id must also name an existing
	 * group in the user's partition. It returns true without forwarding, or forwards to the
	 * no-permission page and returns false.
	 */
	@Override
	protected boolean validateUserRolesAndPermissions(HttpServletRequest request, HttpServletResponse response)
	throws Exception {
    	if(logger.isTraceEnabled())
    	{
            logger.trace("Entering ProcessGroups.validateUserRolesAndPermissions(request,response)...");
    	}
		SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();  
		AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();

		Boolean authorized = Boolean.TRUE;

		if(!baseSecurityManager.hasPermissionForApp(user, SuiteSecurityManager.MANAGER_APP_NAME))
		{
			authorized = Boolean.FALSE;
		}
		else
		{
	        authorized = baseSecurityManager.hasGlobalPermission(user, DataSourcePopulator.GROUP_ADMIN_VIEW_PERMISSION_ID);
		}
    
        //Now check that if group_id is being passed then it should be of same partition
        Boolean samePartition = Boolean.TRUE;
        String groupId = request.getParameter("group_id");
        // The partition check runs even when the permission check has already failed; a
        // non-numeric group_id makes Long.valueOf throw NumberFormatException.
        if(StringUtils.isNotEmpty(groupId) && !user.isPlatformAdmin())
        {
            logger.debug("Validating that requesting group belong to the current logged in user partition id...");
            
            Role groupPartition = RoleManager.getInstance().getRole(Long.valueOf(groupId));
            if(groupPartition == null || groupPartition.getPartitionId().longValue() != user.getUserPartitionId())
            {
            	logger.error("Requested group id: "+groupId+" is either NULL or does not belong to the user partition id: "+user.getUserPartitionId());
            	samePartition = Boolean.FALSE;
            }
        }
		
		if(authorized && samePartition)
		{
			logger.debug("Current user is authorized... Hence forwarding it to next request in the chain...");									
			return true;
		}

		logger.error("Current user: "+user.getUserName()+" is not authorized to view this page due to invalid authorization or invalid group request. Forwarding the request to access denied page...");

		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);		
		return false;
	}   
}
