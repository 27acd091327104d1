/*
 * Looks up a role by the numeric partitionId attribute through RoleManager and stores it as the
 * PARTITION request attribute for the tag body, which is buffered. A lookup failure is reported as
 * an InvalidPartitionIdException carrying the ID.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import javax.servlet.jsp.JspException;

/**
 * Provides the partition role with the given ID.
 */
public class PartitionTag extends BaseTagSupport {
	
	private static final long serialVersionUID = 7L;
	private long partitionId;							// ID of the partition to be displayed

	public void setPartitionId (long partitionId)		{ this.partitionId = partitionId; }
	/**
	 * The String overload parses the text and passes it to the long setter; Long.parseLong throws
	 * NumberFormatException for empty or non-numeric input before doStartTag runs.
	 */
	public void setPartitionId (String partitionId)		{ setPartitionId (Long.parseLong (partitionId)); }
	public long getPartitionId()						{ return this.partitionId; }
	
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException
	{
		Role partition = null;
		RoleManager roleManager = RoleManager.getInstance();
		
		try {
			// Any exception from getRole is replaced by InvalidPartitionIdException, which carries
			// only the ID and not the caught exception.
			partition = roleManager.getRole (this.partitionId);
		} catch (Exception e) {
			throw new InvalidPartitionIdException (this.partitionId);
		}
		
		// If getRole returns null without throwing, the attribute is set to null, which under the
		// servlet API removes any earlier value.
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

	// =====================================================
	//                        E R R O R S
	// =====================================================

    static class InvalidPartitionIdException extends BaseUncheckedException {
    	
    	private static final long serialVersionUID = 7L;
    	private long id;
    	
    	public InvalidPartitionIdException (long id) {
    		// The base class gets no arguments, so the ID is available only from this field
    		// through getId.
    		super ();
    		this.id = id;
    	}
    	
    	public long getId() {
    		return this.id;
    	}
    }

    static class AuthorizationFailedException extends BaseUncheckedException {
    	private static final long serialVersionUID = 7L;
    	
    	public AuthorizationFailedException () {
    		super ();
    	}
    }
}
