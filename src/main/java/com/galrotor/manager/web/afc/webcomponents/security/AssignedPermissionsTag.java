package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Provides data for a given role assignee (a group or user).
 * This is the data behind the permissions summary page.  
 */
public class AssignedPermissionsTag extends BaseTagSupport {
	
	private static final long serialVersionUID = 7L;
	private String targetId;								// ID of the group or user
	private boolean targetIsGroup;					// Is it a group or user?
	private Collection<RoleDescriptor> assignedRoles;
	private Policy[] policies;


	public void setTargetId(String value)				{ this.targetId = value; }
	public String getTargetId()							{ return this.targetId; }
	
	/**
	 * Boolean.valueOf turns any value other than "true" (case ignored), including null, into
	 * false, so the target is then treated as a user.
	 */
	public void setTargetIsGroup(String value)			{ this.targetIsGroup = Boolean.valueOf(value); }
	public String getTargetIsGroup()					{ return Boolean.toString(this.targetIsGroup); }
  
	private IUIAccess asm;
	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException
	{
		// Looks up policies and roles before publishing them, because PlaceDataInContext resolves
		// each policy-container role against the loaded policies array.
		this.asm = AsmFactory.Create(pageContext.getRequest());
		LoadAssignedPolicyRoles ();
		PlaceDataInContext ();
		// EVAL_BODY_BUFFERED: the body and any child tags run after the data is in the request.
		return EVAL_BODY_BUFFERED;
	}
	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag()	throws JspException
	{
		return EVAL_PAGE;
	}

	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
	}

	/**
	 * Loads all policies and the roles assigned to a given user or group.
	 */
	private void LoadAssignedPolicyRoles() throws JspTagException
	{
		try
		{
			
			this.policies = this.asm.listAllPolicies ();
			
			if (this.targetIsGroup)

				this.assignedRoles = this.asm.listRolesForGroup(Long.parseLong(this.targetId));
			
			else

				this.assignedRoles = this.asm.listRolesForUser(Long.parseLong(this.targetId));
		}
		catch(Exception e)
		{
			throw new JspTagException (e.getMessage());
		}
	}
	

	/** Returns the policy with the given ID from the locally referenced policy collection. Throws an
	 *  exception if the policy is not found.
	 */
	private Policy getPolicy (long policyId)
	{
		// Linear search through all policies; it runs once for each policy-container role, so the
		// cost grows with the policies times the assigned roles.
		for (int i=0; i < this.policies.length; i++)
		{
			Policy p = this.policies [i];
			
			if (p.getID() == policyId)
				return p;
		}
		
		// This is unchecked and is not caught in doStartTag, so a role that points at a policy
		// outside listAllPolicies stops the page.
		throw new InvalidPolicyIdException (policyId);
	}

	/**
	 * Places the assigned policy and administrative roles into the
	 * request for later retrieval by the child tags.
	 */
	private void PlaceDataInContext()
	{
		List<RoleDescriptor> assignments = new Vector<RoleDescriptor>();
		
		// Roles with container type 0 are skipped; type 2 is labelled with its policy name and
		// every other type with "Administrative Roles".
		for (Iterator it=this.assignedRoles.iterator(); it.hasNext(); ) {
			Role role = (Role) it.next ();
			
			if (role.getContainerType() == 0)
				continue;
			
			RoleDescriptor entry = new RoleDescriptor ();
			
			entry.setRole (role);
			
			if (role.getContainerType() == 2) {
				Policy policy = getPolicy (role.getContainerId());
				entry.setContainerName (policy.getName());
			}
			else
				entry.setContainerName ("Administrative Roles");
			
			assignments.add (entry);
		}
		
		// Child tags read this list under SecurityConstants.ASSIGNEDPERMISSIONS; its order matches
		// the order in which assignedRoles iterates.
		pageContext.getRequest().setAttribute (SecurityConstants.ASSIGNEDPERMISSIONS, assignments);
	}


    static class InvalidPolicyIdException extends BaseUncheckedException {
    	
    	private static final long serialVersionUID = 7L;
    	private long id;
    	
    	public InvalidPolicyIdException (long id) {
    		this.id = id;
    	}
    	
    	public long getId () {
    		return this.id;
    	}
    }

    static class InvalidRoleIdException extends BaseUncheckedException {
    	
    	private static final long serialVersionUID = 7L;
    	private long id;
    	
    	public InvalidRoleIdException (long id) {
    		this.id = id;
    	}
    	
    	public long getId () {
    		return this.id;
    	}
    }
}
