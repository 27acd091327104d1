/*
 * Looks up the security policies of the logged-in user's partition and makes them available to the
 * tag body. doStartTag takes the principal from the Spring Security context and picks one
 * partition name from it. It then asks RoleManager for that partition's policies and stores the
 * list as a request attribute under SecurityConstants.POLICIES before the body is evaluated.
 * doEndTag lets the rest of the page run.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;

import java.util.List;
import java.util.Set;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Tag that retrieves all security policies that match the partition name
 * of the authenticated user. 
 * 
 */
public class PoliciesTag extends BaseTagSupport {
	private static final long serialVersionUID = 7L;

	public PoliciesTag() {
		
	}

	public int doEndTag() throws JspException {
		return (EVAL_PAGE);
	}
	
	public int doStartTag() throws JspException {
		final RoleManager roleManager = RoleManager.getInstance();

		List policies = null;
		try {
			// The principal must be an AffiniumUser. Any other type fails the cast and ends up in
			// the catch below.
			AffiniumUser user = (AffiniumUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			if(user == null) {
				throw new RuntimeException("AffiniumUser object not found in session");
			}
			Set userPartitions = user.getUserPartitionsName();
			if(userPartitions == null || userPartitions.size() == 0) {
				throw new RuntimeException("No paritions found in AffiniumUser object. Expected exactly one partition");
			}
			// With several partitions the tag logs an error and carries on with whichever name the
			// set's iterator returns first.
			if(userPartitions.size() > 1) {
				Logger.getLogger(getClass()).error("More than one partition found in AffiniumUser object. Expected exactly one partition. Using the first one.");
			}
			String partitionName = (String) userPartitions.iterator().next();
			
			policies = roleManager
					.listPoliciesForPartition(partitionName);
		} catch (Exception e) {
			// Every failure, including the two checks above, reaches the page as a JspException
			// that keeps the original cause.
			throw new JspException(e.getMessage(), e);
		}

		this.pageContext.getRequest().setAttribute(
				SecurityConstants.POLICIES, policies);

		// evaluate body
		return EVAL_BODY_BUFFERED;
	}
	
	public void release() {
		super.release();
	}
	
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
	
	static class AuthorizationFailedException extends BaseUncheckedException {
		private static final long serialVersionUID = 7L;
	}

}
