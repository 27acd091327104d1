/*
 * Handles the AddUser request by building a User from the request map and handing it to the
 * UserManager, then returning a success message for the action. The map goes through
 * UserControl.controlParameters before any field is read. The password expiration is then parsed
 * or defaulted. The plain password is checked by PWValidater only after the object is filled, so
 * nothing is added if that check throws.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.UserImpl;
import com.pridaria.auth.control.UserControl;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqAddUser extends  RequestInterface
{    
    private static Logger logger = Logger.getLogger(ReqAddUser.class.getName());
    public ReqAddUser()
    {
        super ( "AddUser" );
        logger.trace("Entering ReqAddUser()...");
    }
    
    public String process( HashMap parameters ) throws Exception
    {
        logger.trace("Entering ReqAddUser.process(" + parameters
                                + ")...");
        UserControl.controlParameters( parameters, "AddUser" );
        String pwExpiration = (String) parameters.get( "pw_expiration" );        
        Date now = new Date();
        Date pwExpirationDate = null;
        // A blank or whitespace-only pw_expiration means no explicit date. The key must still be
        // present, since trim is called on its value.
        if( pwExpiration.trim().length() > 0 )
        {
            try
            {
                pwExpirationDate = FormatData.formatDateASMToBase(pwExpiration);
            }
            catch (Exception e)
            {                
                // A value FormatData cannot parse is logged and rethrown, so the request fails
                // instead of falling back to the default expiration.
                logger.warn("Invalid value of '" + pwExpiration + "' given for '" +
                                "pw_expiration" + "'.");
                throw e;
            }
        }

        if( pwExpirationDate == null )
        {
            // No expiration given: the password lasts the configured validity.
            pwExpirationDate = PWValidater.getExpirationDate();
        }

        User newUser = new UserImpl();
        String userLogin  = (String) parameters.get( "user_login" );
        newUser.setUserLogin( userLogin );
        newUser.setFirstName( (String) parameters.get( "first_name" ));
        newUser.setLastName( (String) parameters.get( "last_name" ));
        String status =  (String) parameters.get( "user_status" );
        // user_status is optional: when blank the status stays unset, otherwise it must be an
        // integer string, e.g. "1" becomes 1.
        if ( !StringUtil.isBlank (status ) )
            newUser.setStatus(Integer.valueOf(status));
        newUser.setTitle( (String) parameters.get( "user_title" ));
        newUser.setDepartment( (String) parameters.get( "department" ));
        newUser.setOrganization( (String) parameters.get( "organization" ));
        newUser.setCountry( (String) parameters.get( "country" ));
        newUser.setEmail( (String) parameters.get( "user_email" ));
        newUser.setCreateDate( now );
        newUser.setUpdateDate( now );
        // The same create_by id is recorded as both creator and last updater; a non-numeric value
        // makes new Long throw NumberFormatException.
        String idNum = (String) parameters.get( "create_by" );
        newUser.setCreateBy( new Long(idNum ));
        newUser.setUpdateBy( new Long(idNum )); 
        
        newUser.setPasswordExpirationDate( pwExpirationDate );
        newUser.setPasswordExpirationPolicy( new Integer( 0 ));
        newUser.setAltLogin( (String) parameters.get( "alternate_login" ));
        String password = (String) parameters.get( "password" );
        // Only the hash is stored on the user; the plain value stays in password for the policy
        // check below.
        newUser.setPassword( MessageDigest.hash ( password ));
        newUser.setFailedTries( new Integer( 0 ));        
        newUser.setAddress1( (String) parameters.get( "address1" ));
        newUser.setAddress2( (String) parameters.get( "address2" ));
        newUser.setPhone1( (String) parameters.get( "phone1" ));
        newUser.setPhone2( (String) parameters.get( "phone2" ));
        newUser.setPhone3( (String) parameters.get( "phone3" ));
        // The reset flag starts at 1 here; ReqChangePassword writes "0" to pw_reset after a
        // successful change.
        newUser.setPasswordReset( new Integer( 1 ));
        // Unlike user_status, system_defined has no blank check, so it must hold an integer
        // string.
        newUser.setSystemDefined( Integer.valueOf( (String)  parameters.get( "system_defined" )));
        
        // Runs before addUser, so a password the policy rejects never reaches the UserManager.
        PWValidater.check( getAction(), userLogin, password );
        
        UserManager userManager = UserManager.getManager();
        userManager.addUser(newUser);
        return ResponseUtils.getSuccessMessage( getAction() ); 
    }

}
