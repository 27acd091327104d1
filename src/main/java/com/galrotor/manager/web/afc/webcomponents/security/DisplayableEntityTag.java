/*
 * Looks up a group, user or policy by its numeric ID and stores its display name and internal name
 * as request attributes before the body runs. The type attribute selects which lookup on the
 * AsmFactory access object is used, and objectId is parsed as a long. For a user, the login serves
 * as both names. Any failure, including an unknown type, surfaces as
 * InvalidDisplayableEntityException.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;

import javax.servlet.jsp.JspException;

public class DisplayableEntityTag  extends BaseTagSupport {
	private static final long serialVersionUID = -3172869787796530550L;
	//Name of the entity
	private String name;
	private String displayName;
	private String type;
	private String objectId;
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
	 * @return the objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * @param oid the objectId to set
	 */
	public void setObjectId(String oid) {
		this.objectId = oid;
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
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag()	throws JspException {
		IUIAccess asm = null;
		
		asm = AsmFactory.Create(pageContext.getRequest());
		try {
			// type is compared with equals, so a null type throws here and is caught below; an
			// objectId that is not a number fails in Long.parseLong and is caught in the same way.
			if (this.type.equals(SecurityConstants.GROUP) ){
				USMGroup groupObj = asm.getGroupById(Long.parseLong(this.objectId));
				this.displayName=groupObj.getDisplayName();
				this.name=groupObj.getGroupName();
			}else if (this.type.equals(SecurityConstants.USER) ){
				USMUser userObj = asm.getUserObject(Long.parseLong(this.objectId));
				this.displayName=userObj.getUserLogin();
				this.name=this.displayName;
			}else if (this.type.equals(SecurityConstants.POLICY) ){
				Policy policyObj = asm.getPolicyById(Long.parseLong(this.objectId));
				this.displayName=policyObj.getDisplayName();
				this.name=policyObj.getName();
			}else {
				// This throw is inside the try, so the catch below replaces it with a new
				// InvalidDisplayableEntityException built from the name and this exception's
				// getMessage().
				throw new InvalidDisplayableEntityException("Unsupported entity type: " + this.type);
			}
		} catch (Exception e) {
			// Each branch assigns this.name last, so after a failed lookup it is usually still the
			// tag's name attribute; the message is that name, a colon and the caught exception's
			// message.
			throw new InvalidDisplayableEntityException(this.name + ":" +e.getMessage());
		}
		// Both attributes are set only when a lookup succeeds, and the body, included directly by
		// EVAL_BODY_INCLUDE, reads them.
		pageContext.getRequest().setAttribute(SecurityConstants.CURRENTENTITYDISPLAYNAME, displayName);
		pageContext.getRequest().setAttribute(SecurityConstants.CURRENTENTITYNAME,this.name);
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
	public class InvalidDisplayableEntityException extends BaseUncheckedException {
		private String name;
		
		public InvalidDisplayableEntityException (String name) {
			this.name = name;
		}
		
		public String getName () {
			return this.name;
		}

		private static final long serialVersionUID = 145065594228015091L;
		
	}
}
