/*
 * Saves a user's database login and password for a data source. It validates the parameters,
 * resolves the user, checks a supplied partition against the user's own partition when one is
 * given, encrypts the password and then creates or updates the stored access record. It returns
 * the standard success message for the action. Failures surface as exceptions thrown by the
 * validation, the lookups or the managers.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.control.DBAccessControl;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqSaveDBAccess extends RequestInterface 
{
    private static Logger logger = Logger.getLogger(ReqSaveDBAccess.class);

    public ReqSaveDBAccess() 
    {
        super("SaveDBAccess");
        if(logger.isTraceEnabled()) logger.trace("Entering ReqSaveDBAccess()...");
    }

    public String process(HashMap parameters) throws Exception {
        // Only parameter names are logged, the values include the database password
        if(logger.isTraceEnabled()) logger.trace("Entering ReqSaveDBAccess.process(" +parameters.keySet() +")...");
        
        UserManager um = UserManager.getInstance();
        DbAccessManager dbAccessManager = DbAccessManager.getInstance();
        
        DBAccessControl.controlParameters(parameters, "SaveDBAccess");
        
        String dbLogin = (String)parameters.get("db_login");
        
        String userLogin = (String)parameters.get("user_login");
        // The numeric user id is used for the partition check, the name lookup and the update
        // path.
        long userId = UserUtil.getUserID(parameters);
        
        String partitionIDString = (String)parameters.get("partition_id");
        // The check is skipped when StringUtil reports partition_id as empty; a non-numeric value
        // makes parseLong throw NumberFormatException.
        if (!StringUtil.isEmpty(partitionIDString)) {
            long partitionId = Long.parseLong(partitionIDString);
            // Security model integrity check, to check if the user belongs to the same partition as the partition id from the parameters
    		long userPartitionId = um.getPartitionsForUser(userId).get(0).getId();
            // Only the first partition returned for the user is compared, and a mismatch aborts
            // before anything is saved.
            if (partitionId != userPartitionId)
                throw new SuiteSecurityException(AMSExceptionEnum.SECURITY_MODEL_INTEGRITY_ERROR);
        }
        
        String userName = um.getUser(userId).getName();
        
        String dataSource = (String)parameters.get("data_source");
        
        String password = (String)parameters.get("db_password");
        // A missing password is stored as the encryption of an empty string instead of failing.
        if(password == null) password = "";
        
        String encryptedPassword = PasswordManager.getInstance().encrypt(password);
        
        // Create the dbAccess if it does not exist yet, otherwise update it
        if (dbAccessManager.getDbAccess(userName, dataSource) == null) 
        {
            // The add call takes the login straight from the parameters, while the update below
            // keys on the resolved user id.
            dbAccessManager.addDbAccess(userLogin, dataSource, dbLogin, encryptedPassword);
        }
        else 
        {
            dbAccessManager.updateDbAccess(userId, dataSource, dbLogin, encryptedPassword);
        }
        
        String output = ResponseUtils.getSuccessMessage(getAction());
        
        if (logger.isDebugEnabled()) {
            logger.debug("ReqSaveDBAccess.process(): output: " +output);
        }
        
        return output;
    }
}
