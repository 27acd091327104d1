/*
 * Saves a policy and its child roles from a submitted form, then rebuilds the roles tree.
 * doStartTag skips the body, and all the work runs in doEndTag. doEndTag first calls parseFormData
 * to turn request parameters into the policy, roles and rolesMap fields. It then validates names,
 * creates or edits the policy, syncs its roles with the database and stores the result as request
 * attributes. The partition comes from setPartitionId or, failing that, from the logged-in user.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.DbAccessException;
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
import com.galrotor.manager.web.auth.util.NameValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

/**
 * Tag which updates a policy and its roles with data found in the request.
 * 
 */
public class PolicyUpdateTag extends BaseTagSupport 
{

	private static Logger logger = Logger.getLogger(PolicyUpdateTag.class);

	private static final long serialVersionUID = 7L;

	/**
	 * Built by parseFormData. It is the stored policy with the given id if one exists, else a new
	 * RoleImpl, and in both cases its name, description and update fields come from the request.
	 */
	private Role policy;

	/**
	 * Every submitted role row with a non-blank name, both existing roles and new rows with id -1.
	 */
	private RoleImpl[] roles;

	/**
	 * Submitted roles that already exist, keyed by the id string exactly as it was sent in the
	 * request.
	 */
	private Map rolesMap;
	private String partitionName;

	public void setPartitionId(String partitionId) {
		this.partitionName = partitionId;
	}
	
	public String getPartitionId() {
		if (logger.isDebugEnabled()) logger.debug("PolicyUpdateTag.getPartitionId(): partitionName: " + partitionName);
		return partitionName;
	}
	
	/**
	 * Instantiates a new policy update tag.
	 */
	public PolicyUpdateTag() 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering PolicyUpdateTag()...");
	}
	
	//---------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.galrotor.manager.web.afc.webcomponents.BaseTagSupport#doStartTag()
	 */
	public int doStartTag() 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering doStartTag()...");
		// The body is skipped; the update happens in doEndTag.
		return (SKIP_BODY);
	}
	
	//---------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.galrotor.manager.web.afc.webcomponents.BaseTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering doEndTag()...");

		// parse all the form data into objects
		parseFormData();

		// The session must hold FormRoles with an application name. Assert.notNull throws
		// IllegalArgumentException here, outside the try, so that failure is not wrapped.
		FormRoles formRoles = FormRoles.getFormRolesFromSession(pageContext.getSession());
		Assert.notNull(formRoles);
		
		String application = formRoles.getApplication();
		Assert.notNull(application);

		final RoleManager roleManager = RoleManager.getInstance();

		try 
		{
			long appId = ApplicationManager.getInstance().getApplicationByName(application).getAppId();

			boolean isPolicySaved = false;
			String InvalidNameMsg = I18nUtility.createMsg(
					"com.galrotor.manager.web.auth.forms.FormRoles.PolicyInvalidChar", "resourcebundles/formMessages").toString();

			Boolean isXMLSafe = Boolean.TRUE;
			
			/*
			 * Validates displayName String as Role/Policy name and organization name is XMLSafe or not
			 * if is not XMLSafe display a error message in tree page and prevent others update operations
			 */
			if(!NameValidator.isGroupRolePolicyStringXMLSafe(policy.getName()))
			{
				pageContext.getRequest().setAttribute("InvalidRolePolicyMessage",InvalidNameMsg);
				isXMLSafe = Boolean.FALSE;
			} 
			else 
			{
				// A null result means the id is not stored yet, for example -1 for a policy added
				// on the page, so a new policy is created under the partition.
				Role dbPolicy = roleManager.getRole(policy.getId());

				// a new policy is added under the partition
				if (dbPolicy == null)
				{
					Role partition = roleManager.getPartitionByName(partitionName);
					policy.setType(Role.ROLETYPE_POLICY);
					policy.setApplication((int)appId);
					policy.setPartitionId(partition.getId());
					policy.setDisplayName(policy.getName());
					roleManager.addRoleAndAssignDefaultPermissions(policy);
					// The new policy is linked under the partition first, and only then are node
					// paths updated for it and its descendants.
					roleManager.addRoleInheritance(partition.getId(), policy.getId());
					roleManager.updateNodePathForMeAndAllDescendants(policy.getId());
				}
				// system Defined policies can't be modified
				else if (dbPolicy.getSystemDefined() != 1) 
				{
					dbPolicy.setName(policy.getName());
					dbPolicy.setDisplayName(policy.getName());
					dbPolicy.setDescription(policy.getDescription());
					dbPolicy.setUpdateBy(policy.getUpdateBy());
					dbPolicy.setUpdateDate(policy.getUpdateDate());
					roleManager.editRole(dbPolicy);
				}

				isPolicySaved = true;
			}

			InvalidNameMsg = I18nUtility.createMsg("com.galrotor.manager.web.auth.forms.FormRoles.RoleInvalidChar",
					"resourcebundles/formMessages").toString();

			if(isXMLSafe)
			{
				// Each role from parseFormData has systemDefined 0, so every submitted name is
				// checked. The first unsafe name sets the role error message and blocks the role
				// updates below, although the policy above has already been saved.
				for(int index = 0; index < roles.length; index++) 
				{
					if(roles[index] != null) 
					{
						// System Defined Roles can't be modified
						if(roles[index].getSystemDefined() != 1)
						{
							if(!NameValidator.isGroupRolePolicyStringXMLSafe(roles[index].getName())) 
							{
								pageContext.getRequest().setAttribute("InvalidRolePolicyMessage",InvalidNameMsg);
								isXMLSafe = Boolean.FALSE;
								break;
							}
						}
					}
				}
			}
			
			if(isXMLSafe) 
			{
				List<Role> dbRoles = roleManager.listPolicyRoles(policy.getId());

				/*
				*	get all the roles for this policy and compare all the roles 
				*	found in the db to the ones found in the request.  
				*	If the role is found in both db and request, then edit (unless the role is system defined).  
				*	If the role found in db is not found in request, then delete (unless this role is system defined)
				*	
				*/
				for (int i = 0; isPolicySaved && i < dbRoles.size(); i++) 
				{
					// Example: the stored roles are 12 and 15, neither system-defined, and the
					// request sent role 12 plus a new row with id -1. Role 12 is edited from the
					// request, role 15 is deleted, and the new row is handled by the loop below.
					Role dbrole = dbRoles.get(i);

					// check role map to see if this role was sent again
					Role role = (Role)rolesMap.get(dbrole.getIdAsString());

					// A match requires dbrole.getIdAsString() to equal the raw request id string.
					// System-defined roles are neither edited nor deleted.
					if((role != null) && (dbrole.getSystemDefined() != 1)) 
					{
						// edit role
						dbrole.setName(role.getName());
						dbrole.setDisplayName(role.getName());
						dbrole.setDescription(role.getDescription());
						dbrole.setUpdateBy(role.getUpdateBy());
						dbrole.setUpdateDate(role.getUpdateDate());
						roleManager.editRole(dbrole);
					}
					// the else clause mean that the role is not present on the web page
					else if(dbrole.getSystemDefined() != 1) 
					{
						// otherwise, delete role
						roleManager.deleteRole(dbrole.getId());
					}
				}

				// add new roles
				for (int i = 0; isPolicySaved && i < roles.length; i++) 
				{
					Role role = (Role)roles[i];
	
					// Only rows with id -1 are created. A name that RoleManager already reports as
					// a duplicate under this policy is skipped without any message.
					if((-1 == role.getId()) && (roleManager.isRoleDuplicate(policy.getId(), role.getName()) == false)) 
					{
						// add new role
						role.setApplication((int)appId);
						role.setPartitionId(policy.getPartitionId());
						roleManager.addRoleAndAssignDefaultPermissions(role);
						roleManager.addRoleInheritance(policy.getId(), role.getId());
						roleManager.updateNodePathForMeAndAllDescendants(role.getId());
					} 
				}

				// generate security xml tree from RolesXMLTree class
				SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
				// The tree is regenerated after all writes, so it reflects the updated policy and
				// roles for the current user.
				RolesXMLTree r = new RolesXMLTree(baseSecurityManager.getAuthenticatedUserId());
				r.generateTree();

				this.pageContext.getRequest().setAttribute(SecurityConstants.POLICY, policy);
				this.pageContext.getRequest().setAttribute(SecurityConstants.ROLECONTAINERID, policy.getId());
			}

			// EVAL_PAGE is also returned when validation fails; the page tells the cases apart by
			// the InvalidRolePolicyMessage attribute.
			return (EVAL_PAGE);
		} catch (Exception e)
		{
			// Checked and unchecked failures alike leave as a RuntimeException that wraps the
			// cause.
			throw new RuntimeException(e);
		}

	}
	
	//---------------------------------------------------------------------------
	private void parseFormData() throws JspTagException 
	{
		long userId = 0;
		try {
			// The encoding is set before any parameter is read, so that names with non-ASCII
			// characters are decoded with it.
			pageContext.getRequest().setCharacterEncoding(SecurityConstants.DEFAULT_ENCODING);
			AffiniumUser affiniumUser = (AffiniumUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			if(affiniumUser != null) { 
				userId = affiniumUser.getUserId();  
			} 
			// With no partition set, the first name from the user's partition set is used.
			if (partitionName == null || partitionName.length() == 0) {
				partitionName = affiniumUser.getUserPartitionsName().iterator().next();
			}
			
		} catch (Exception e) {
			throw new JspTagException(e.getMessage());
		}

		final String policyName = pageContext.getRequest().getParameter("policyName");
		final String policyDesc = pageContext.getRequest().getParameter("policyDesc");
		String policyIdStr = StringEscapeUtils.escapeHtml(pageContext.getRequest().getParameter(SecurityConstants.ROLECONTAINERID));
		// The container id parameter must be numeric; a non-numeric value makes parseLong throw
		// NumberFormatException.
		final long policyId = Long.parseLong(policyIdStr);

		policy = null;

		try 
		{
			policy = RoleManager.getInstance().getRole(policyId);
		} 
		catch (DbAccessException e) 
		{
			throw new JspTagException(e.getMessage());
		}
		
		if(policy == null) 
		{
			policy = new RoleImpl();
			policy.setId(policyId);
			policy.setCreateBy(new Long(userId));
			policy.setCreateDate(new Date());
		} 
		
		policy.setName(policyName);
		policy.setDescription(policyDesc);
		policy.setUpdateBy(new Long(userId));
		policy.setUpdateDate(new Date());

		List<String> addedRoleNames = new ArrayList<String>();
		List<String> addedRoleDesc = new ArrayList<String>();
		// always need roles
		
		String[] roleIds = pageContext.getRequest()
				.getParameterValues("roleId");
		
		String[] roleNames = pageContext.getRequest()
				.getParameterValues("roleName");

		String[] roleDescs = pageContext.getRequest()
			.getParameterValues("roleDesc");

		Vector roleList = new Vector();
		rolesMap = new HashMap();

		// roleIds, roleNames and roleDescs are read by the same index, one row per role. A row
		// whose name is blank after trimming is dropped.
		for (int i = 0; i < roleIds.length; i++) 
		{
			if(!StringUtil.isEmpty(roleNames[i].trim())) 
			{
				RoleImpl role = new RoleImpl();

				role.setId(Long.parseLong(roleIds[i]));
				role.setDescription(roleDescs[i]);
				role.setName(roleNames[i]);
				role.setDisplayName( roleNames[i]);
				role.setSystemDefined( 0 );
				role.setType( 0 );
				role.setCreateBy( new Long(userId));
				role.setUpdateBy( new Long(userId));
				role.setCreateDate(new Date());
				role.setUpdateDate(new Date());
				
				// Id -1 marks a row added on the page, and such a row is not put in rolesMap. Its
				// name and description, escaped for JavaScript, are published as
				// addedPolicyRoleNames and addedPolicyRoleDesc.
				if(!roleIds[i].equals("-1")) {
					rolesMap.put(roleIds[i], role);
				}
				else {
					addedRoleNames.add(StringEscapeUtils.escapeJavaScript(roleNames[i]));
					addedRoleDesc.add(StringEscapeUtils.escapeJavaScript(roleDescs[i]));
				}
				
				roleList.add(role);
			}
		}
		
		roles = new RoleImpl[roleList.size()];
		roles = (RoleImpl[])roleList.toArray(roles);
		
		pageContext.getRequest().setAttribute("addedPolicyRoleNames", addedRoleNames.toArray());
		pageContext.getRequest().setAttribute("addedPolicyRoleDesc", addedRoleDesc.toArray());
	}
}
