package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import javax.servlet.jsp.JspException;

/**
 * Tag that retrieves information about a security policy
 * 
 */
public class PolicyTag extends BaseTagSupport {
	private static final long serialVersionUID = 7L;
	private long policyId;

	/**
	 * Instantiates a new policy tag.
	 */
	public PolicyTag() {
		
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
	 * Sets the policy id.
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
	 * Ends tag
	 * 
	 * @return constant to continue evaluating the page 
	 */
	public int doEndTag() throws JspException {
		return (EVAL_PAGE);
	}
	
	/**
	 * Gets policy information
	 * 
	 * @return constant to evaluate the body 
	 */
	public int doStartTag() throws JspException {
		Role policy = null;
		if(policyId == -1L) {
			// make new policy
			RoleImpl policyImpl = new RoleImpl();
			policyImpl.setId(policyId);
			policyImpl.setName("New Policy");
			policyImpl.setDescription("");
			policyImpl.setType(Role.ROLETYPE_POLICY);
			policy = policyImpl;
		}
		else {
			// retrive policy from RoleManager
			final RoleManager roleManager = RoleManager.getInstance();
	
			// get the policy
			try {
				policy = roleManager.getRole(policyId);
			} catch (Exception e) {
				throw new InvalidPolicyIdException(policyId);
			}
		}
		
		this.pageContext.getRequest().setAttribute(
				SecurityConstants.POLICY, policy);
		
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 * Override super implementation.  Only delegates to super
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
		
		public InvalidPolicyIdException(long id) {
			this.id = id;
		}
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
