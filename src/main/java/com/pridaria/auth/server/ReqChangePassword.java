/*
 * Handles the changePassword request. It verifies the caller's old password against the stored
 * record, applies the password policy to the new one and writes the new hash with a fresh
 * expiration. It can also log an audit event. One connection from DBConnector is shared by the
 * lookup, the PWValidater calls and the update. The finally block returns that connection and
 * cleans up the SQLCaller on every exit, including a thrown AuthorizationException.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.pridaria.auth.control.UserControl;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqChangePassword extends RequestInterface
{
    public ReqChangePassword()
    {
        super( "changePassword" );
    }

    public String process( HashMap parameters ) throws Exception
    {
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer( Configuration.getDataSourceType() );
        SQLResultToXML _xmlCreator = new SQLResultToXML();

        DBConnector connector = null;
        DBConnection conn = null;

        try
        {
            String userLogin = (String )parameters.get( "user_login" );
            int userStatus = 0;
            int failedAttempts = 0;
            String userId = "0";

            // Check to see if the old password is actually correct given the
            // user name.
            connector = new DBConnector();
            conn = connector.getConnection();
            // The authenticate query takes the request map as its parameters. A null result or a
            // result with no row both mean an unknown login and end the request with
            // CODE_INVALID_LOGIN.
            ResultSet rs = _sqlCaller.execute( Configuration.getApiXml(),
                                               conn.conn, 
                                               "authenticate",
                                               parameters );
            if( rs == null )
            {
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_INVALID_LOGIN ),
                                CODE_INVALID_LOGIN, getAction() );
            }
            if( !rs.next() )
            {
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_INVALID_LOGIN ),
                                CODE_INVALID_LOGIN, getAction() );
            }
            
            userStatus = rs.getInt( "user_status" );
            // A disabled account is refused before any password comparison, so its failed-attempt
            // count is not touched.
            if( userStatus == USMUser.STATUS_DISABLED )
            {
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_USER_DISABLED ),
                                CODE_USER_DISABLED, getAction() );
            }
            failedAttempts = rs.getInt( "pw_failed_tries" );
            userId = rs.getString( "user_id" );
            String pw = rs.getString( "password" );
            // The old password is accepted if either MessageDigest.compare or
            // MessageDigest.oldCompare matches the stored value. Only when both fail is a failed
            // attempt recorded, from the count read off the row, before the error is thrown.
            if( !MessageDigest.compare(
                            (String )parameters.get( "password" ),
                            pw )
                && !MessageDigest.oldCompare(
                            (String )parameters.get( "password" ),
                            pw ))
            {
                PWValidater.addFailedAttempt( getAction(), userId, failedAttempts, conn.conn, _sqlCaller );
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_PW_ATTEMPT_FAILED ),
                                CODE_PW_ATTEMPT_FAILED, getAction() );
            }
            // The counter is reset as soon as the old password is proven, even if the new password
            // is then rejected by the checks that follow.
            PWValidater.resetFailedAttemptsCount( getAction(), userId, conn.conn, _sqlCaller );
            String newPassword = (String) parameters.get( "new_password" );        
            PWValidater.check( getAction(), userLogin, newPassword );            
            String hashedPW =  MessageDigest.hash( newPassword );
            // checkHistory gets the plain and hashed new password and the user id, and runs on the
            // same connection as the rest of the request.
            PWValidater.checkHistory( getAction(), userId, newPassword, hashedPW, conn.conn, _sqlCaller );                
            // The map is rewritten in place for the changePassword statement. The plain "password"
            // is replaced by its hash, the expiration is renewed from PWValidater, pw_reset is
            // cleared to "0" and the user's own id becomes update_by.
            parameters.put( "password", hashedPW );
            parameters.put( "pw_expiration", PWValidater.getExpirationDate() ); 
            parameters.put( "pw_reset", "0" );
            parameters.put( "update_by", userId  );
            parameters.put( "user_login", (String) parameters.get( "user_login" ));
            parameters.put( "update_date", new Date( new java.util.Date().getTime()));
            
            // controlParameters runs on the rewritten map, after every value the update needs has
            // been put.
            UserControl.controlParameters( parameters, "changePassword" );
            _sqlCaller.execute( Configuration.getApiXml(),
                                conn.conn,
                                "changePassword",
                                parameters );
            _xmlCreator.setRootName( getAction() );
            
            /*
            * create audit event as global auditing is enabled and the audit event for password change
            * is not disabled
            */
           if (AuditUtil.isGlobalAuditingEnabled()
                       && !(AMConfigDB.getInstance()).isAuditEventDisabled("passwordChangeEvent"))
           {
        	   //get user object so that we can get the partition id to log the event 
        	   User user = (UserManager.getInstance()).getUserByName(userLogin);
        	   // -1 is the partition id logged when the user lookup returns null.
        	   Long partitionId= new Long(-1);
        	   if(user != null){
        		   partitionId = user.getPartitionId();
        	   }
        	   //get event severity level from Audit cache
               String severity = (AMConfigDB.getInstance()).getAuditEventSeverityLevel("passwordChangeEvent");
               // The description joins a message key and the login with the "-@@-" separator, e.g.
               // "audit.passwordChangeDesc-@@-jdoe".
               String description = "audit.passwordChangeDesc" + "-@@-" + userLogin;

               	// create the audit object
               	Audit.getInstance().logEvent(
                       getAction(),
                       "N/A", // Audit for machine
                       "N/A", // Audit for IP
                       (String) parameters.get("user_login"),
               		   severity,
                       description,
               		   "PasswordChange",
               		   Integer.valueOf(5),    
                       partitionId);
           }
            
            // No result set is passed to _xmlCreator in this method; only its root name is set
            // before the XML is produced.
            return _xmlCreator.getXML();            
        }
        finally
        {
            if( conn != null && connector != null )
            {
                connector.releaseConnection( conn );
            }                
            _sqlCaller.cleanUp();
        }
    }
}
