/*
 * Stores the user roles of the current role, excluding the application roles of the application
 * held in the session's FormRoles, as a request attribute for the tag body. The session must hold
 * a FormRoles with a non-null application; Spring's Assert checks both and throws
 * IllegalArgumentException otherwise. A lookup failure is logged and rethrown as a
 * RuntimeException that wraps it.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.galrotor.manager.web.auth.forms.FormRoles;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Provides the user roles of the current partition, excluding application roles,
 * for the application selected in the session.
 */
public class PartitionRolesTag extends BaseTagSupport {
	
	private static Logger LOG = Logger.getLogger(PartitionRolesTag.class.getName());

	private static final long serialVersionUID = 7L;
	private String partitionName;							// ID of the partition to be displayed

	public void setPartitionId(String partitionName)	{ this.partitionName = partitionName; }
	public String getPartitionId()						{ return this.partitionName; }
	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException
	{
		List<Role> roles = null; 
		Role partition = null;
		RoleManager roleManager = RoleManager.getInstance();
		FormRoles formRoles = FormRoles.getFormRolesFromSession(pageContext.getSession());
		
		Assert.notNull(formRoles);
		
		String application = formRoles.getApplication();
		Assert.notNull(application);
		
		// The container ID comes from the role that FormRoles holds as current; getCurrentRole()
		// is not null-checked, so a missing current role fails inside this try and is logged and
		// wrapped like any other lookup error.
		try {
			//Retrieve all roles for the current partition.
			roles = roleManager.listPartitionUserRolesExcludeAppsRoles(formRoles.getCurrentRole().getId(), application);
		} catch (Exception e) {
			LOG.error(e);
			throw new RuntimeException(e);
		} 
		
		pageContext.getRequest().setAttribute(SecurityConstants.PARTITIONROLES, roles);
		// partition is never assigned in this method, so PARTITION is set to null, which under the
		// servlet API removes any earlier value of that attribute.
		pageContext.getRequest().setAttribute(SecurityConstants.PARTITION, partition);
		return EVAL_BODY_BUFFERED;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag()	throws JspException
	{
		return EVAL_PAGE;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
	}

    static class AuthorizationFailedException extends BaseUncheckedException {
    	private static final long serialVersionUID = 7L;
    	
    	public AuthorizationFailedException () {
    		super ();
    	}
    }
}
