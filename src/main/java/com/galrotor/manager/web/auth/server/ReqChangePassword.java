/*
 * Changes a user's password after confirming that the login exists and is not disabled. The new
 * password is checked against the password rules and the user's stored history, and then the user
 * manager swaps the current password for the new one. When global auditing is on and the password
 * change event is not disabled, an audit entry is logged. The reply is XML rooted at the action
 * name.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqChangePassword extends RequestInterface
{
    private static Logger logger = Logger.getLogger( ReqChangePassword.class );
    /**
     * Static, so every instance shares it; each construction resets it to the singleton, and
     * setUserManager replaces it for all instances.
     */
    private static UserManager userManager = null;

    public ReqChangePassword()
    {
	super("changePassword");
    if(logger.isTraceEnabled())
    {
    	logger.trace("Entering ReqChangePassword()...");
    }

    userManager = UserManager.getInstance();
    }
    
    public UserManager getUserManager()
    {
    	return userManager;
    }
    
    
    /**
     * set user manager.
     */
    public void setUserManager(UserManager um)
    {
        if(logger.isTraceEnabled())
        {
        	logger.trace("Entering ReqChangePassword.setUserManager("+um+")...");
        }
    	ReqChangePassword.userManager = um;
    }

    public String process(HashMap parameters) throws Exception
    {
        if(logger.isTraceEnabled())
        {
        	logger.trace("Entering ReqChangePassword.process("+parameters.get( "user_login" )+")...");
        }
        
        SQLResultToXML xmlCreator = new SQLResultToXML();

        String userLogin = (String)parameters.get( "user_login" );
        User user = userManager.getUserByName(userLogin);
        if(user == null)
        {
        	throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, getAction());
        }
        
        // Only the disabled status is rejected; any other status may change its password.
        int userStatus = user.getStatus();
        if(userStatus == USMUser.STATUS_DISABLED)
        {
        	// User is DISABLED
        	logger.error("User "+user.getName()+" is DISABLED.");
        	throw new AuthorizationException(CodeTranslator.getText(CODE_USER_DISABLED), CODE_USER_DISABLED, getAction());
        }
        
        String newPassword = (String)parameters.get( "new_password" );
        
        // Check if the password follows the password rules
        PWValidater.getInstance().check(getAction(), userLogin, newPassword);
        
        
        // The hash is computed here only for the history check, while changeUserPassword receives
        // the current and new passwords as plain text.
        String hashedPW = userManager.encodePassword(newPassword);
        PWValidater.checkHistory(getAction(), user.getId(), newPassword, hashedPW );
        

        // The current password comes from the password parameter, and the change is made only
        // after both rule and history checks have passed.
        userManager.changeUserPassword( (String)parameters.get( "password" ), newPassword, userLogin );
        xmlCreator.setRootName(getAction());
        
        // Trigger "user password change" audit event
        
        if ( AuditUtil.isGlobalAuditingEnabled() == true )
        {
	        String eventName = "passwordChangeEvent";
	        if ( AMConfigDB.getInstance().isAuditEventDisabled( eventName ) == false )
	        {
		        String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel( eventName );
		        // The description joins the message key and the login with the -@@- separator:
		        // login abc gives audit.passwordChangeDesc-@@-abc.
		        String desc = "audit.passwordChangeDesc" + "-@@-" + userLogin;
		        Audit.getInstance().logEvent(getAction(), 
		        							"N/A",  
		        							"N/A", 
		        							(String)parameters.get( "user_login" ), 
		        							severity, 
		        							desc, 
		        							"PasswordChange", 
		        							Integer.valueOf( 5 ), 
		        							user.getPartitionId());
	        }
        }
        
        String xml = xmlCreator.getXML();
        if(logger.isDebugEnabled())
        {
        	logger.debug("ReqChangePassword.process(): xml: "+xml);
        }
        
        return xmlCreator.getXML();
    }//process()
}
