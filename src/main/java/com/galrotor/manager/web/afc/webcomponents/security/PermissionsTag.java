package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.galrotor.manager.web.auth.forms.FormRoles;

import javax.servlet.jsp.JspException;

import org.springframework.util.Assert;

/**
 * Provides the permissions data of a given role container
 * for the application selected in the session.
 */
public class PermissionsTag extends BaseTagSupport {
	
	private static final long serialVersionUID = 7L;
	private long roleContainerId;							// ID of the role container
	private long roleContainerType;							// Type of the role container (policy or partition)

	public void setRoleContainerId(long roleContainerId)	{ this.roleContainerId = roleContainerId; }
	public void setRoleContainerId(String roleContainerId)	{ setRoleContainerId(Long.parseLong(roleContainerId)); }
	public long getRoleContainerId()						{ return this.roleContainerId; }

	public void setRoleContainerType(long roleContainerType)	{ this.roleContainerType = roleContainerType; }
	public void setRoleContainerType(String roleContainerType)	{ setRoleContainerType(Long.parseLong(roleContainerType)); }
	public long getRoleContainerType()						{ return this.roleContainerType; }
	

	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException
	{
		final FormRoles formRoles = FormRoles.getFormRolesFromSession(pageContext.getSession());
		Assert.notNull(formRoles);
		String application = formRoles.getApplication();
		Assert.notNull(application);
		PermissionsData data = null;
		try {
			// The session application name picks the application whose functions are shown;
			// container type and ID come from the tag attributes.
			data = new PermissionsData(this.roleContainerType, this.roleContainerId, application);
		} catch (Exception e) {
			// Every construction failure, including a bad container type or a missing application,
			// is reported as an invalid container ID, with the cause attached.
			throw new JspException("Invalid Role Container ID:" + this.roleContainerId, e);
		}
		
		pageContext.getRequest().setAttribute (SecurityConstants.PERMISSIONS, data);
		
		// EVAL_BODY_BUFFERED: the body renders with PERMISSIONS available in the request.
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
}
