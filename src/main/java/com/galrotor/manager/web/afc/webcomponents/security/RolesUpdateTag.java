package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.galrotor.manager.web.auth.forms.FormRoles;
import com.galrotor.manager.web.auth.server.RolesXMLTree;
import com.galrotor.manager.web.auth.util.ControlData;
import com.galrotor.manager.web.auth.util.NameValidator;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

/**
 * Tag handler for updating a collection of roles, where role is defined in a Role container (e.g., the Partition).
 * <p>
 * Requires the following parameters:
 * <table>
 * <tr><td width="25%">RoleContainerType</td><td>[long]  The role container type.</td></tr>
 * <tr><td>RoleContainerId</td><td>[long]  The role container ID.</td></tr>
 * </table>
 * </p>
 * <p>
 * An invalid role container id causes an InvalidRoleContainerException runtime exception.
 * </p>
 */
public class RolesUpdateTag extends BaseTagSupport {
       
    /**
     * Runtime exception for an invalid role container id.
     */   
    static class InvalidRoleContainerException extends BaseUncheckedException {
    	    private static final long serialVersionUID = 7L;
    	    /**
    	     * Constructs an InvalidRoleContainerException.
    	     * 
    	     * @param id the invalid role container id.
    	     */
        public InvalidRoleContainerException(long id)  {
		    m_id = id;
        }
           
        /**
         * Gets the invalid role container id. 
         * 
         * @return the invalid role container id.
         */
        public long getId() {
            return m_id;
        }
        
        /**
         * The invalid role container id.
         */
        private long m_id;
    }


    /**
     * Sets the role container type.
     * 
     * @param type the role container type.
     */
    public void setRoleContainerType(long type)  {
        m_containerType = type;
    }

    /**
     * Sets the role container type from a string.
     * 
     * @param containerType the role containner type as a string.
     */
    public void setRoleContainerType(String containerType) {
    	try {
    		m_containerType = Long.parseLong(containerType);
    	}
    	catch (Exception e)
		{
            //
            // Convert unknown types to invalid container exceptions
            //
    		throw new InvalidRoleContainerException(-99L);
		}
    }

    /**
     * Gets the role container type.
     * 
     * @return the role container type.
     */
    public long getContainerType()  {
        return m_containerType;
    }

    /**
     * Sets the role container id.
     * 
     * @param id the role container id.
     */
    public void setRoleContainerId(long id)  {
        m_containerId = id;
    }

    /**
     * Sets the role container id.
     * 
     * @param containerId the role container id.
     */
    public void setRoleContainerId(String containerId) {
    	try {
    		m_containerId = Long.parseLong(containerId);
    	}
    	catch (Exception e)
		{
    		//
            // Convert unknown types to invalid container exceptions
            //
            throw new InvalidRoleContainerException(-99L);
		}
    }

    /**
     * Gets the role container id.
     * 
     * @return the role container id.
     */
    public long getContainerId()  {
        return m_containerId;
    }


    /**  
     * Does nothing at the start of the tag; the work is done in doEndTag.
	 * 
	 * @return Tag.SKIP_BODY.
	 * @throws JspException
     */
    public int doStartTag() throws JspException {
        return Tag.SKIP_BODY;
    }

    
	/**
	 * Parses roles from the parameters.
	 * <p>
	 * Parses the input parameters to condense each set of array parameter values into a list of 
	 * Role instances.
	 * <p> 
	 * Roles map is generated from form data which represents all available roles on this page
	 * for a container.  This list length is used to create the role data structures.  In reality,
	 * some of these roles may be blank (i.e. the user has not entered data for them).  
	 * 
	 * @throws JspTagException
	 */
    private void parseFormData() throws JspTagException {
        try {
        		pageContext.getRequest().setCharacterEncoding(SecurityConstants.DEFAULT_ENCODING);

        		//get the id of the logged in user; used as the editedBy field for roles save
        		long logged_in_user_id=0;
        		AffiniumUser logged_in_user = (AffiniumUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
                    if(logged_in_user != null){
                            logged_in_user_id = logged_in_user.getUserId();
                    }

                    //Below two objects are used to temporarily store info about newly created roles
        		List<String> addedRoleNames = new ArrayList<String>();
        		List<String> addedRoleDesc = new ArrayList<String>();
        		
        		//role data gets broken out by attribute in the request - id, name, and description
        		String[] role_ids = pageContext.getRequest().getParameterValues("roleId");   
        		String[] role_names = pageContext.getRequest().getParameterValues("roleName");   
        		String[] role_descs = pageContext.getRequest().getParameterValues("roleDesc");        		
        		
                //Unsorted list of data to build array from
                Vector roleList = new Vector();

                //Aids in saving editable data from the UI back to the ASM.
                m_rolesMap = new HashMap();

        		for(int i = 0; i < role_ids.length; i++){
        			role_names[i] = role_names[i].trim();
        			if (!StringUtil.isEmpty(role_names[i])) {
        				Role role = new RoleImpl();
        				
        				role.setId(Long.parseLong(role_ids[i]));
        				role.setDescription(role_descs[i]);
        				role.setName(role_names[i]);
        				
        				//TODO: create a new column in db (displayname) and map from the UI later.
        				//are role display names editable? For now...
        				role.setDisplayName(role_names[i]);
        				role.setSystemDefined(0);
        				role.setType(0);
        				role.setCreateBy(new Long(logged_in_user_id));
        				role.setUpdateBy(new Long(logged_in_user_id));
        				role.setCreateDate(new Date());
        				role.setUpdateDate(new Date());
        				
        				roleList.add(role);
        				
                		// map used for accepted role values
        				if (!role_ids[i].equals("-1"))
        				{
        					m_rolesMap.put(role_ids[i], role);
        				}
        				else
        				{
			               //Escape all the user data: description may contain scripting so escape it.
        					addedRoleNames.add(StringEscapeUtils.escapeJavaScript(role_names[i]));
        					addedRoleDesc.add(StringEscapeUtils.escapeJavaScript(role_descs[i]));
        				}        				
        			}			
        		}
        		
                m_roles = new RoleImpl[roleList.size()];
                m_roles = (RoleImpl[]) roleList.toArray(m_roles);
            	pageContext.getRequest().setAttribute("addedRoleNames", addedRoleNames.toArray());
            	pageContext.getRequest().setAttribute("addedRoleDesc", addedRoleDesc.toArray());
        }        
        catch (Exception e)
        {
            throw new JspTagException(e.getMessage());
        }
    }
    
    /**
     * Parses the request for role data and performs the desired actions based on form data.  Role management includes
     * assignment of inheritance and creation/deletion of unique users.
     *  
     * @return	integer	Next page to visit.
     * @throws JspException
     */
    
    public int doEndTag() throws JspException  {
        parseFormData();
        RoleManager roleManager = RoleManager.getInstance();
        
        try {        	
        	// a form exists because listRoles is storing it.  (Using it here to maintain all the original partition data)
    		FormRoles formRoles = FormRoles.getFormRolesFromSession(pageContext.getSession());
    		Assert.notNull(formRoles);
        	String application = formRoles.getApplication();
        	Assert.notNull(application);
        		
        	// Retrieve all roles which are saved in the database.
        	List<Role> dbRoles = roleManager.listPartitionUserRolesExcludeAppsRoles
        		(m_containerId, application);

            //Get the application
        	long appId = ApplicationManager.getInstance().getApplicationByName(application).getAppId();		
    		
        	RolesXMLTree r;
        	
        	String invalidRoleDescMsg = null;
        	//generate localized error message for invalid role name
        	invalidRoleDescMsg = I18nUtility.createMsg(
                    "com.galrotor.manager.web.auth.forms.FormRoles.RoleInvalidChar",
                    "resourcebundles/formMessages").toString();
        	Boolean valid = true;
        	
        	//check roles.length and run validation 
        	for (int i = 0; i < m_roles.length; i++) {
        		
        		if(m_roles[i] != null) {
        			if(!(m_roles[i].getSystemDefined()==1)) {
        				//make sure role names are valid
            			valid = NameValidator.isGroupRolePolicyStringXMLSafe(m_roles[i].getName());
        				if(!valid) {
        					pageContext.getRequest().setAttribute("InvalidRolePolicyMessage", invalidRoleDescMsg);
        					break;
        				}
        			}
        		}    		
        	}
        	
        	//validate and insert roles if all role names are valid
        	if(valid)
        	{
            	// Check the names of all edited roles before any of them is saved or deleted
                for (int i = 0; i < dbRoles.size(); i++) {
                    Role dbrole = dbRoles.get(i);
                    Role role = (Role)m_rolesMap.get(dbrole.getIdAsString());
                    if (role != null && !(dbrole.getSystemDefined()==1)) {
                        try {
                            ControlData.alphaNumericControl(role.getName(), 64, "role_name", null, "AddRole");
                        } catch (Exception e) {
                            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
                            HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
                            FormRoles myForm=(FormRoles)request.getSession().getAttribute("Roles");
                            myForm.setMessage(e.getMessage());
                            request.getSession().setAttribute("Roles", myForm);
                            request.getRequestDispatcher(URLReWrite.encode(response, "partition_roles_edit.jsp")).forward(request, response);
                            return Tag.SKIP_PAGE;
                        }
                    }
                }

            	// Iterate through all database roles and determine if they have been edited, or were "deleted" (as blank)
                for (int i = 0; i < dbRoles.size(); i++) {
                    Role dbrole = dbRoles.get(i);
                    // Used when a new role name is filled in, which updates a blank role.
                    Role role = (Role)m_rolesMap.get(dbrole.getIdAsString());	
                    if (role != null) { //Role has existing DB entry. 
                    	if(!(dbrole.getSystemDefined()==1)){
                            //role name checked above
                    		dbrole.setName(role.getName()); //this is only authoritatively used when generating the tree
                    		dbrole.setDisplayName(role.getName()); //this is the value controlling UI and triggers an edit
                            dbrole.setDescription(role.getDescription());
                            dbrole.setUpdateBy(role.getUpdateBy());
                            dbrole.setUpdateDate(role.getUpdateDate());
                            dbrole.setApplication((int) appId);
                            roleManager.editRole(dbrole);
                    	} else {
                    		//SYSTEM ROLE - do nothing
                    	}
                    }
                    else {    //Otherwise, the role was explicitly removed from the database.
                    	if(!(dbrole.getSystemDefined()==1)){
                            roleManager.deleteRole(dbrole.getId());	                    	
                    	}
                    }
                }
            	
                // Add all new roles that were non-blank
                for (int i = 0; i < m_roles.length; i++) {
                    Role role = m_roles[i];
                    if (role.getId() == -1 && !roleManager.isRoleDuplicate(m_containerId, role.getName())) {

                        try {
                            ControlData.alphaNumericControl(role.getName(), 64, 
                            	"role_name", null, "AddRole");
                        } catch (Exception e) {
	                        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
	                        HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
	                        FormRoles myForm=(FormRoles)request.getSession().getAttribute("Roles");
	                        myForm.setMessage(e.getMessage());
	                        request.getSession().setAttribute("Roles", myForm);
	                        request.getRequestDispatcher(URLReWrite.encode(response, "partition_roles_edit.jsp")).forward(request, response);
	                        return Tag.SKIP_PAGE;
                        }
                        role.setApplication((int) appId);
                        role.setPartitionId(m_containerId);
                        roleManager.addRoleAndAssignDefaultPermissions(role);
                        roleManager.addRoleInheritance(m_containerId, role.getId()); 
                        // rebuild the roles_path values of the new role and its descendants
                        roleManager.updateNodePathForMeAndAllDescendants(role.getId());
                    }
                }
                
                //Retrieve the logged in user ID needed to generate the tree.
                SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();

                //need to persist the new structure to xml
                r = new RolesXMLTree(baseSecurityManager.getAuthenticatedUserId());
                r.generateTree();
        	}
            return Tag.EVAL_PAGE;
        }
        catch (Exception e)
        {
            throw new JspTagException(e.getMessage());
        }
        
    }
    
    /**
     * Roles parsed from the form data.
     */
    private RoleImpl[] m_roles;
    
    /**
     * Saves info about the roles saved in the DB.  Information is accessed to determine if any
     * "real" roles need to be updated.
     */
    private Map m_rolesMap;
    
    /**
     * The role container filter
     */
    private long m_containerType;
    
    /**
     * The role container Id filter
     */
    private long m_containerId;

    private static final long serialVersionUID = 7L;
    
    /**
     * Controller method which adjusts the expansion map in the FormRoles Class. 
     * 
     * @param request
     * @param myForm
     */
    protected void adjustExpansionMap(ServletRequest request, FormRoles myForm)
    {
    	String treeAction = request.getParameter("ta");
    	String selectedRole = request.getParameter("sr");
    	HashMap tree = myForm.getExpanded();
    	
    	if(tree == null)
    	{
    		tree = new HashMap();
    	}
    	
    	if("1".equals(treeAction)){ //Collapse
    		//Remove that key
    		tree.remove(selectedRole);	    		
    	}
    	else
    	{
    		if("2".equals(treeAction)){ //Expand
	    		//Expand the current role with selectedRole
	    		tree.put(selectedRole, ""); //only the key matters, so the value is arbitrary.
    		}
    	}
    	
    	//persist changes to the formRoles object
    	myForm.setExpanded(tree);	            		    		        	
        
    }

}
