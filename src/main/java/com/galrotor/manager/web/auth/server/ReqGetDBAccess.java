/*
 * Returns, as XML named after the action, the database login and decrypted password that a named
 * user holds for one data source. It first resolves the user and the partition, retrying the
 * partition name with the user manager's role prefix when the bare name is not found, and then
 * refuses disabled users. Every lookup failure raises a GeneralSecurityException naming the
 * missing value. The managers are static, resolved once at class load and shared by all instances.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMUser;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles requests to retrieve a list of USM Database users that provide 
 * access to tables in a particular database.
 * 
 */
public class ReqGetDBAccess extends RequestInterface
{
    private static final Logger logger;
    
    
    /**
     * Role Manager
     */
    private static RoleManager roleManager;
    
    
    /**
     * User Manager
     */
    private static UserManager userManager;
    
    
    /*
     * Static Constructor
     */
    static
    {
        logger = Logger.getLogger(ReqGetDBAccess.class);
        
        roleManager = RoleManager.getInstance();
        userManager = UserManager.getInstance();
    }
    
	
    /**
     * Perform setup tasks.
     */
	public ReqGetDBAccess()
	{
		super("GetDBAccess");
	}//constructor
	
	
	/*
	 * @see com.galrotor.manager.web.auth.server.RequestInterface#process(java.util.HashMap)
	 */
	public String process(HashMap parameters) throws Exception
	{
	    if(logger.isTraceEnabled())
	    {
	        logger.trace("Entering process(" +parameters + ")...");
	    }
	    
	    // Local parameters
	    String userName	= null;
	    String partitionName = null;
	    String dsName = null;
	    
	    // Retrieved parameters
	    User user = null;
	    // The resolved partition serves only to reject unknown names; the partition id in the
	    // reply comes from the access record.
	    Role partition = null;
	    
	    String xml = null;
	    
	    // Read parameters out of request
	    userName = (String) parameters.get("user_login");
	    partitionName = (String) parameters.get("partition_name");
	    dsName = (String) parameters.get("data_source");
	    
	    
	    // Retrieve requested user
	    user = userManager.getUserByName(userName);
        if(user == null)
        { 
            throw new GeneralSecurityException("Unknown user name: " + userName);
        }    
	    
        // Retrieve requested partition
        partition = roleManager.getRoleByName(partitionName);
        if(partition == null)
        {
            // Example: with a prefix p_, the partition name x is looked up first as x and then as
            // p_x.
            partition = roleManager.getRoleByName(userManager.getRolePrefix() + partitionName);
            if(partition == null)
            {
                throw new GeneralSecurityException("Unknown partition name: " + partitionName);
            }
        }
        
        // Verify that the user is not disabled
        if(user.getStatus().intValue() == USMUser.STATUS_DISABLED)
        {
            throw new GeneralSecurityException("User is disabled: " + userName);
        }
        
        // Access the Security Manager
        SuiteSecurityManager sm = BaseSecurityManager.getInstance();
        PasswordManager pm = PasswordManager.getInstance();
        List<DbAccess> dbAccessList = new ArrayList<DbAccess>();
        
        // Create db Access
        USMDBAccess usmDbAccess = sm.getDbAccess(userName, dsName);   
        // The access record is found from the user name and data source alone; null means the user
        // has no access to that source.
        if(usmDbAccess == null)
        {
            throw new GeneralSecurityException("Unknown data source: " + dsName);
        }
        // The stored password is encrypted and is decrypted here, so the reply carries it in plain
        // text.
        String password = pm.decrypt(usmDbAccess.getDbPassword());
        					
        DbAccessImpl dbAccess = new DbAccessImpl();
        dbAccess.setDataSource(dsName);
        dbAccess.setDbLogin(usmDbAccess.getDbLogin());
        dbAccess.setDbPassword(password);
        dbAccess.setPartitionID(usmDbAccess.getPartitionId());
        
        // The list always holds exactly this one entry.
        dbAccessList.add(dbAccess);
                        
        if(logger.isDebugEnabled())
        {
            logger.debug("dbAccessList: " + dbAccessList);
        }
        
        // Send back the message to caller.
        xml = ResultSetXmlOutputter.getResultSetXML(this.getAction(), dbAccessList);
        
        return xml;
	}//process()
}
