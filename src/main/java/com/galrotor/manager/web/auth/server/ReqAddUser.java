/*
 * Builds a new user from request parameters, stores it through the user manager and records the
 * first password in the password history. The password expiry comes from the pw_expiration
 * parameter when it is given, and otherwise from today plus the configured validity in days. The
 * password is checked against the rules after the user object is filled and before anything is
 * stored. Failures while adding the user or writing its history are rethrown as insert-failure
 * authorization errors, while earlier failures propagate as thrown.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.control.UserControl;
import com.galrotor.manager.web.auth.util.FormatData;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqAddUser extends RequestInterface
{
	private static Logger logger = Logger.getLogger(ReqAddUser.class.getName());
	
	public ReqAddUser()
	{
	    super("AddUser");              
	    if(logger.isTraceEnabled())
	    {
	    	logger.trace("Entering ReqAddUser()...");
	    }
	}//constructor

	public String process(HashMap<String, Object> parameters) throws Exception
	{
		if(logger.isTraceEnabled())
    	{
			logger.trace("Entering ReqAddUser.process("+parameters.keySet()+")...");
    	}
      
      UserControl.controlParameters(parameters, "UpdateUser");

      UserManager userManager = UserManager.getInstance();
	  // The returned instance is not kept; the call only obtains the role manager singleton.
	  RoleManager.getInstance();
      
	  Date pwExpirationDate = null;

	  String pwExpiration = (String) parameters.get("pw_expiration");
	  Date now = new Date();
	  
	  // Update Password Expiration date
	  if (pwExpiration != null && pwExpiration.trim().length() > 0)
	  {
	        try
	        {
	            // A value that fails to parse is logged with its text and the original exception
	            // rethrown, so the request fails before any user is built.
	            pwExpirationDate = FormatData.formatDateASMToBase(pwExpiration);
	        }
	        catch (Exception e)
	        {
	            logger.warn("Invalid value of '" + pwExpiration + "' given for '" + "pw_expiration" + "'.");
	            throw e;
	        }
	  }
	  else
	  {
			int pwValidity = AMConfigDB.getInstance().getPwValidityInDays();
			Calendar expirationCalendar = Calendar.getInstance();
			// Example: with a validity of 90, the expiry is 90 days from now at the current time
			// of day.
			expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
			if(logger.isDebugEnabled())
			{
				logger.debug("expirationCalendar: "+expirationCalendar);
			}
			
			pwExpirationDate = expirationCalendar.getTime();
	  }
	  
	  if(logger.isDebugEnabled())
	  {
		  logger.debug("dies: "+pwExpirationDate);
	  }
	  
      // Calendar.getTime never returns null, so this is reached only when the formatter returns
      // null for a non-blank value. 157766400000 ms is 1826 days, which puts the expiry well
      // before today.
      if(pwExpirationDate == null)
      {
        // No expiration date available: use one about five years in the past.
        pwExpirationDate = new Date(now.getTime() - 157766400000L);
      }

      User newUser = new UserImpl();
	  
      String userLogin = (String) parameters.get("user_login");
      // A blank or missing login is rejected before any other field is read, with the error text
      // looked up from its code.
      if (StringUtil.isBlank(userLogin))
      {
    	  throw new AuthorizationException(CodeTranslator.getText(CODE_USER_LOGIN_REQUIRED), CODE_USER_LOGIN_REQUIRED, getAction());
      }
	  newUser.setName(userLogin);
	  newUser.setFirstName((String) parameters.get("first_name"));
	  newUser.setLastName((String) parameters.get("last_name"));
	  
	  String status = (String) parameters.get("user_status");
	  if(!StringUtil.isBlank(status))
	  {
		  newUser.setStatus(Integer.valueOf(status));
	  }
	  
	  newUser.setTitle((String) parameters.get("user_title"));
	  newUser.setDepartment((String) parameters.get("department"));
	  newUser.setOrganization((String) parameters.get("organization"));
	  newUser.setCountry((String) parameters.get("country"));
	  newUser.setEmail((String) parameters.get("user_email"));
	  newUser.setCreateDate(now);
	  newUser.setUpdateDate(now);
	  String idNum = (String) parameters.get("create_by");
	  // create_by must hold a numeric id. Null or non-numeric text throws here, outside the
	  // wrapping try below, so it is not turned into an insert failure.
	  newUser.setCreateBy(new Long(idNum));
	  newUser.setPasswordExpirationDate(pwExpirationDate);
	  newUser.setPasswordExpirationPolicy(new Integer(0));
	  newUser.setAltLogin((String) parameters.get("alternate_login"));
	  
	  String password = (String)parameters.get("password");
	  // The encoded form is stored on the user, while the plain password is still needed for the
	  // rule check and the history entry.
	  String encodedPassword = userManager.encodePassword(password);
	  if(logger.isDebugEnabled())
	  {
		  logger.debug("The password for [" + userLogin + "] has been encoded");
	  }
	  
	  // set to encoded password
	  newUser.setPassword(encodedPassword);
	  newUser.setFailedTries(0);
	  newUser.setAddress1((String) parameters.get("address1"));
	  newUser.setAddress2((String) parameters.get("address2"));
	  newUser.setPhone1((String) parameters.get("phone1"));
	  newUser.setPhone2((String) parameters.get("phone2"));
	  newUser.setPhone3((String) parameters.get("phone3"));

	   // take care of system_defined
	  newUser.setPasswordReset(0);
	  // system_defined and partition_id must be numeric strings, and a missing or non-numeric
	  // value throws here. The user is stored with password reset 1, because the assignment after
	  // these lines replaces the 0 set just before.
	  newUser.setSystemDefined(Integer.valueOf((String)parameters.get("system_defined")));
	  newUser.setPartitionId(Long.valueOf((String)parameters.get("partition_id")));
	  	  
	  // password reset flag to 1
	  newUser.setPasswordReset(1);
	  
	  // Check if the password follows the password rules
	  PWValidater.getInstance().check(getAction(), userLogin, password);
	  
      try
      {
          boolean validate = true;
          if(logger.isDebugEnabled())
          {
		      logger.debug("ReqAddUser.process(): Adding the newUser: "+newUser);
          }
          
          // The id used for the history entry is read from the user object after this call, so
          // history is written only once the add returns.
          userManager.addUser(newUser, validate); 

    	  // Insert data into password history table
          logger.debug("Adding the password history for newly added user: ." + newUser.getName() + " id: " + newUser.getId());

          PWValidater.checkHistory("InsertPWHistory", newUser.getId(), password, encodedPassword);
      }
      catch (Exception e)
      {
    	if(logger.isDebugEnabled())
    	{
    	    logger.debug("Exception in ReqAddUser.process(), cause: "+e.getMessage());
    	}
    	
    	  // The cause's message becomes the error text and the cause stays attached, under the
    	  // fixed action name AddUser.
    	  throw new AuthorizationException(e.getLocalizedMessage(), CODE_INSERT_FAILURE, "AddUser", e);
      }

      // No user data is returned, only the generic success message for the action.
      return ResponseUtils.getSuccessMessage(getAction());
  }

}
