package com.galrotor.manager.web.mvc;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.AMSFormException;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * Form attribute used for the login logic/page/action.<p>
 */
public class FormLogin extends Form {
	
	   private static final long serialVersionUID = 7L;

	/**
	 * Session attribute name under which <code>FormLogin</code> is stored.<p>
	 */
	public static final String 	SESSION_NAME = "Login";
	
	/**
	 * Information entered by the user. Can be updated.
	 */
	protected User _userInfo = new UserImpl();
	
	/**
	 * True after successfully authenticate user
	 */
	protected boolean _authenticateState = false;

	protected User _loggedInUser;
	
	/**
	 * 判斷使用這是否帶有Admin身分
	 * 
	 */
	protected boolean _isAdminUser = true;
	
	
	/**
	 * Access to the current authenticate state.
	 * 
	 * @return the authenticate state
	 */
	public boolean getAuthenticateState() {
		return this._authenticateState;
	}

	/**
	 * Change the authenticate state.
	 * 
	 * @param authenticateState
	 */
	public void setAuthenticateState(boolean authenticateState) {
		this._authenticateState = authenticateState;
	}

	/**
	 * Access to the user information.
	 *
	 * @return user current user object being used
	 */
	public User getUserInfo() {
		return this._userInfo;
	}

	/**
	 * Update user info
	 *
	 * @param userInfo information on the user
	 */
	public void setUserInfo(User userInfo) {
		this._userInfo = userInfo;
	}
	

	/**
	 * 設定新的登入使用者
	 * 
	 * @param user
	 */
	public void setLoggedInUser(User user) {
		this._loggedInUser = user;
	}
	
	/**
	 * 取得目前登入的使用者
	 * 
	 * @return 目前登入的使用者
	 */
	public User getLoggedInUser() {
		return this._loggedInUser;
	}
	
	
	/**
	 * 設定目前的使用者是否為 Admin
	 * 
	 * @param isAdmin
	 */
	public void isAdminUser(boolean isAdmin) {
		_isAdminUser = isAdmin;
	}
	
	/**
	 * 取得目前的使用者是否為 Admin
	 * @return 是否為 Admin
	 */
	public boolean isAdminUser() {
		return _isAdminUser;
	}

	/**
	 * 從SESSION中取得目前使用者的登入資訊
	 * 
	 * @param request
	 * @return 目前登入的使用者
	 * @throws AMSFormException
	 */
	public static User getLoggedInUser(HttpServletRequest request) throws AMSFormException {
		
		FormLogin myForm = (FormLogin)request.getSession().getAttribute(FormLogin.SESSION_NAME);
		
		if(myForm == null) {
			throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
		} else {
			return myForm.getLoggedInUser();
		}
		
		
	}
	
	/**
	 * 變更目前的登入使用者
	 * 
	 * @param request
	 * @param loggedInUser
	 * @throws AMSFormException 
	 */
	public static void setLoggedInUser(HttpServletRequest request, User loggedInUser) throws AMSFormException {
		
		FormLogin myForm = (FormLogin)request.getSession().getAttribute(FormLogin.SESSION_NAME);
		
		if(myForm != null) {
			myForm.setLoggedInUser(loggedInUser);
		} else {
			throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
		}
		

	}
	
	/**
	 * 判斷這this user為 Admin
	 * 
	 * @param request
	 * @return 是否為 Admin
	 */
	public static boolean isAdminUser(HttpServletRequest request) {
		FormLogin myForm = (FormLogin)request.getSession().getAttribute(FormLogin.SESSION_NAME);
		return myForm != null && myForm.getAuthenticateState() && myForm.isAdminUser();
	}	
	

}
