package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag which updates all the permissions in the request
 * based on parameter name "id_.*".  
 * 
 */
public class PermissionsUpdateTag extends BaseTagSupport {
	private static final long serialVersionUID = 7L;


	/**
	 * Instantiates a new permissions update tag.
	 */
	public PermissionsUpdateTag() {
		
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
		
		ServletRequest req = this.pageContext.getRequest();
		Enumeration idEnum = req.getParameterNames();
		
		while(idEnum.hasMoreElements()) {
			String idString = (String)idEnum.nextElement();
			
			// check if this variable is an id 
			if(!idString.startsWith("id_")) {
				continue;			// continue while loop
			}
			
			// parse out the role id and function id
			String role_func_req[] = idString.split("_");
			if(role_func_req.length != 4) {
				// request does not have all elements
				continue;			// continue while loop
			}
			
			// get the permission value
			String valString = req.getParameter(idString);
			
			// determine if permission was modified
			String state_mod[] = valString.split("_");
			if(state_mod[1].equals("0")) {
				// permission was not modified, so skip
				continue;
			}
			
			try {
				boolean mapped = false;
				long roleId = Long.parseLong(role_func_req[1]);
				long permissionId  = Long.parseLong(role_func_req[2]);
				int permissionState  = Integer.parseInt(state_mod[0]);

				// permission was modified.  Get permission manager to add/edit map
				PermissionManager permissionManager = PermissionManager.getInstance();
				
				// determine if role is already mapped to this permission, and permission
				// state just needs to be modified
				List<Role> roles = permissionManager.getRolesForPermission(permissionId);
				if(roles != null && roles.size() >0) {
					for(Role r: roles) {
						if(roleId == r.getId()) {
							mapped = true;
						}
					}
				}
				
				// add/edit
				if(mapped == false) {
					// add to permission
					permissionManager.addRoleToPermission(roleId, permissionId, permissionState);
				} 
				else {
					// edit state
					permissionManager.editRolePermission(roleId, permissionId, permissionState);
				}
				
			} catch (Exception e) {
				throw new JspTagException(e.getMessage());
			}
		}
		
		return (SKIP_BODY);
	}
	
	/**
	 * Inner class for exception
	 */
	static class AsmUpdatePolicyPermissionsException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
		
		public AsmUpdatePolicyPermissionsException() {
		}
	}
	
	/**
	 * Inner class for exception
	 */
	static class AsmClientConnectException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
		
		public AsmClientConnectException() {
		}
	}
}
