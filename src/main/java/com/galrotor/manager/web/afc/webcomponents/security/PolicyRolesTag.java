package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Tag that retrieves all child roles that are governed by the role which contains policy id. 
 */
public class PolicyRolesTag extends BaseTagSupport {
	private static final long serialVersionUID = 7L;
	private long policyId;
	private boolean userRolesOnly = false;

	/**
	 * Instantiates a new policy roles tag.
	 */
	public PolicyRolesTag() {
		
	}

	/**
	 * Sets the policy id.
	 * 
	 * @param policyId the new policy id
	 */
	public void setPolicyId(long policyId) {
		this.policyId = policyId;
	}

	/**
	 * Sets the policy id from a String.
	 * 
	 * @param policyId the new policy id
	 */
	public void setPolicyId(String policyId) {
		try {
			setPolicyId(Long.parseLong(policyId));
		} catch (Exception e) {
			throw new InvalidPolicyIdException(-99L);
		}
	}

	/**
	 * Returns the policy id.
	 * 
	 * @return the policy id
	 */
	public long getPolicyId() {
		return this.policyId;
	}

	/**
	 * Method setUserRolesOnly.
	 * @param value boolean
	 */
	public void setUserRolesOnly(boolean value) {
		userRolesOnly = value;
	}
	
	/**
	 * Method getUserRolesOnly.
	 * @return boolean
	 */
	public boolean getUserRolesOnly() {
		return userRolesOnly;
	}
	
	/* (non-Javadoc)
	 * @see com.galrotor.manager.web.afc.webcomponents.BaseTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		return (EVAL_PAGE);
	}
	
	/* (non-Javadoc)
	 * @see com.galrotor.manager.web.afc.webcomponents.BaseTagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException {
		List<Role> roles = null;
		if(this.policyId == -1L) {
			// provide empty roles
			roles = new Vector<Role>();
		}
		else {
			// retrive roles from RoleManager
			final RoleManager roleManager = RoleManager.getInstance();
	
			// get the roles
			try {
				roles = roleManager.listPolicyRoles(policyId);
			} catch (Exception e) {
				throw new InvalidPolicyIdException(policyId);
			}
		}
		
		this.pageContext.getRequest().setAttribute(
				SecurityConstants.POLICYROLES, roles);
		// evaluate body
		return EVAL_BODY_BUFFERED;
	}
	
	/* (non-Javadoc)
	 * @see com.galrotor.manager.web.afc.webcomponents.BaseTagSupport#release()
	 */
	public void release() {
		super.release();
	}
	
	/**
	 * Inner class for exception
	 */
	static class InvalidPolicyIdException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
		private long id;
		
		/**
		 * Instantiates a new invalid policy id exception.
		 * 
		 * @param id the id
		 */
		public InvalidPolicyIdException(long id) {
			this.id = id;
		}
		
		/**
		 * Returns the id.
		 * 
		 * @return the id
		 */
		public long getId() {
			return this.id;
		}

	}
	
	/**
	 * Inner class for exception
	 */
	static class AuthorizationFailedException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
	}

}
