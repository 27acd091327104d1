/*
 * Resolves the display name of a group or user named by the tag attributes and stores it as a
 * request attribute before the tag body runs. For a group, the name is looked up through the
 * access object from AsmFactory, and for a user the name itself is used. Any failure in the lookup
 * is reported as an InvalidGroupNameException carrying the name.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.management.common.IUIAccess;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.pridaria.auth.data.USMGroup;

import javax.servlet.jsp.JspException;

public class CurrentUserGroupTag extends BaseTagSupport {
	private static final long serialVersionUID = -7127560265915529242L;
	//Name of the group or user
	private String name;
	private String displayName;
	private String isGroup;
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the isGroup
	 */
	public String getIsGroup() {
		return isGroup;
	}

	/**
	 * @param isGroup the isGroup to set
	 */
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag()	throws JspException {
		IUIAccess asm = null;
		
		asm = AsmFactory.Create(pageContext.getRequest());
		try {
			// The comparison is exact and case-sensitive, so only "true" takes the group path and
			// "TRUE" or "yes" is treated as a user; a null isGroup throws inside the try and is
			// turned into InvalidGroupNameException.
			if (isGroup.equals("true")){
				USMGroup groupObj = asm.getGroup(name);
				this.displayName=groupObj.getDisplayName();
			}else{
				this.displayName=name;
			}
		} catch (Exception e) {
			// Any exception from the lookup, such as a null dereference when the group is not
			// returned, is replaced here by an exception that carries only the name.
			throw new InvalidGroupNameException(name);
		}
		pageContext.getRequest().setAttribute(SecurityConstants.CURRENTENTITYDISPLAYNAME, displayName);
		// EVAL_BODY_INCLUDE writes the body straight to the output, so child content can read the
		// display name set just above.
		return EVAL_BODY_INCLUDE;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
	}
	public class InvalidGroupNameException extends BaseUncheckedException {
		private String name;
		
		public InvalidGroupNameException (String name) {
			this.name = name;
		}
		
		public String getName () {
			return this.name;
		}

		private static final long serialVersionUID = 6168331479762112343L;
		
	}
}
