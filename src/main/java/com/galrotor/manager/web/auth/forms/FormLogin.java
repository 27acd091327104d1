/*
 * Holds the login page state in the HTTP session under SESSION_NAME, and its static helpers look
 * that object up from a request's session to read or replace the logged-in user and the admin
 * flag. A FormLogin must already be stored under SESSION_NAME before the static getter or setter
 * is called; otherwise they throw AMSFormException with NO_USER_IN_SESSION, while the static
 * isAdminUser answers false.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.AMSFormException;
import com.galrotor.manager.web.auth.data.USMUser;

import javax.servlet.http.HttpServletRequest;

/**
 * This class encapsulates the data needed on the login page. A FormLogin
 * object is stored in the session with key name of SESSION_NAME.
 *
 */
public class FormLogin extends Form {

	private static final long serialVersionUID = 7L;
	public static final String SESSION_NAME = "Login";
	protected USMUser _userInfo;
	protected boolean _authenticateState;
	/**
	 * Stays null until setLoggedInUser runs, since neither constructor assigns it.
	 */
	protected USMUser _loggedInUser;
	protected boolean _isAdminUser;

	public FormLogin() {
		super((HttpServletRequest) null);
		_userInfo = new USMUser();
		_authenticateState = false;
		_isAdminUser = false;
	}

	public FormLogin(HttpServletRequest request) {
		super(request);
		_userInfo = new USMUser();
		_authenticateState = false;
		_isAdminUser = false;
	}

	public boolean getAuthenticateState() {
		return _authenticateState;
	}

	public void setAuthenticateState(boolean authenticateState) {
		_authenticateState = authenticateState;
	}

	public USMUser getUserInfo() {
		return _userInfo;
	}

	public void setUserInfo(USMUser userInfo) {
		_userInfo = userInfo;
	}

	public void setLoggedInUser(USMUser user) {
		_loggedInUser = user;
	}

	public USMUser getLoggedInUser() {
		return _loggedInUser;
	}

	/**
	 * Acts as a setter despite its name; it overloads the boolean getter below by its parameter.
	 */
	public void isAdminUser(boolean isAdmin) {
		_isAdminUser = isAdmin;
	}

	public boolean isAdminUser() {
		return _isAdminUser;
	}

	public static USMUser getLoggedInUser(HttpServletRequest request) throws AMSFormException {
		// getSession() creates a session when none exists, so a fresh session reaches the null
		// branch and throws instead of returning null.
		FormLogin myForm = (FormLogin) request.getSession().getAttribute(SESSION_NAME);
		if (myForm == null) {
			throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
		}
		return myForm.getLoggedInUser();
	}

	public static void setLoggedInUser(HttpServletRequest request, USMUser loggedInUser) throws AMSFormException {
		FormLogin myForm = (FormLogin) request.getSession().getAttribute(SESSION_NAME);
		if (myForm != null) {
			myForm.setLoggedInUser(loggedInUser);
		} else
			throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
	}

	/**
	 * Returns false when no FormLogin is in the session, so a visitor who never logged in counts
	 * as non-admin without an exception.
	 */
	public static boolean isAdminUser(HttpServletRequest request) {
		FormLogin myForm = (FormLogin) request.getSession().getAttribute(SESSION_NAME);
		if (myForm == null)
			return false;
		else
			return myForm.isAdminUser();
	}

}
