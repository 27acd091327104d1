/*
 * Loads one role by id through RoleManager and publishes it to the tag body as the request
 * attribute SecurityConstants.ROLE.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import javax.servlet.jsp.JspException;

/**
 * Tag that retrieves information about the given role id
 * 
 */
public class RoleTag extends BaseTagSupport {
	private static final long serialVersionUID = 7L;
	/**
	 * Set from the tag attribute; it stays 0 if the attribute is not given.
	 */
	private long roleId;

	public RoleTag() {
		
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public long getRoleId() {
		return this.roleId;
	}

	public int doEndTag() throws JspException {
		return (EVAL_PAGE);
	}
	
	public int doStartTag() throws JspException {
		final RoleManager roleManager = RoleManager.getInstance();

		Role role = null;
		try {
			role = roleManager.getRole(roleId);
		} catch (Exception e) {
			// Any lookup failure becomes an unchecked InvalidRoleIdException carrying the
			// requested id, so the page sees which id failed.
			throw new InvalidRoleIdException(roleId);
		}
		
		// Whatever getRole returned, null included, is stored here, and the buffered body then
		// reads it from the request.
		this.pageContext.getRequest().setAttribute(
				SecurityConstants.ROLE, role);
		
		// evaluate body
		return EVAL_BODY_BUFFERED;
	}
	
	public void release() {
		super.release();
	}
	
	static class InvalidRoleIdException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
		private long id;
		
		public InvalidRoleIdException(long id) {
			this.id = id;
		}
		public long getId() {
			return this.id;
		}

	}
	
	static class AuthorizationFailedException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
	}

}
