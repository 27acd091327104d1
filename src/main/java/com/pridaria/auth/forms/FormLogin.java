/*
 * Holds login state: the user info being entered, whether authentication succeeded, the logged-in
 * user and an admin flag. Static helpers find the FormLogin instance stored in the HTTP session
 * under the "Login" attribute and read or update it there. When no form is stored, the getter and
 * setter helpers throw AMSFormException with NO_USER_IN_SESSION, while isAdminUser returns false.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.AMSFormException;
import com.pridaria.auth.data.USMUser;

import javax.servlet.http.HttpServletRequest;

public class FormLogin extends Form {
   private static final long	serialVersionUID  = 7L;
   public  static final String SESSION_NAME     = "Login";
	       
   /**
    * _userInfo starts as an empty USMUser, so getUserInfo returns an object even before
    * setUserInfo is called.
    */
   protected USMUser	      _userInfo		= new USMUser();
   
   protected boolean	      _authenticateState= false;
   protected USMUser          _loggedInUser     = null;
   protected boolean          _isAdminUser      = false;
   
   
   /**
    * Passes a null request to Form, which ignores it.
    */
   public FormLogin() {
       super(null);
   }
   
   public FormLogin(HttpServletRequest request) {
      super(request);
   }


   public boolean getAuthenticateState() { return _authenticateState; }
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
       return(_loggedInUser); 
   }
 
   /**
    * Despite its name, this overload is the setter for the admin flag. isAdminUser() with no
    * argument reads the flag.
    */
   public void isAdminUser(boolean isAdmin) {
       _isAdminUser = isAdmin;
   }
 
   public boolean isAdminUser() {
       return(_isAdminUser); 
   }
   
   
   /**
    * Request.getSession() creates a session if none exists, so a new visitor gets the exception
    * rather than a null session. A stored form whose user was never set returns null.
    */
   public static USMUser getLoggedInUser(HttpServletRequest request)
           throws AMSFormException {
       FormLogin myForm = (FormLogin)request.getSession().
           getAttribute(SESSION_NAME);
       if( myForm == null )
           throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
       return myForm.getLoggedInUser();
   }
   
   /**
    * This throws instead of silently ignoring the update when no form is stored, which matches
    * getLoggedInUser.
    */
   public static void setLoggedInUser(HttpServletRequest request,
       USMUser loggedInUser) throws AMSFormException {
       FormLogin myForm = (FormLogin)request.getSession().
           getAttribute(SESSION_NAME);
       if( myForm != null )
           myForm.setLoggedInUser(loggedInUser);
       else
           throw new AMSFormException(AMSExceptionEnum.NO_USER_IN_SESSION);
   }
   
   /**
    * A missing form is treated as not an admin, so this never throws the NO_USER_IN_SESSION
    * exception the other helpers use.
    */
   public static boolean isAdminUser(HttpServletRequest request) {
       FormLogin myForm = (FormLogin)request.getSession().
           getAttribute(SESSION_NAME);
       if( myForm == null )
           return false;
       return myForm.isAdminUser();
   }
}
