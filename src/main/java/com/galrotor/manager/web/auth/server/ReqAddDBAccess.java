/*
 * Adds a database access entry for a user. After the parameters pass validation, it builds the
 * record from the request and refuses it when the user already has an entry for the same data
 * source. Otherwise it stores the record and returns the success message.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.control.DBAccessControl;
import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.manager.web.auth.converter.resultsetxml.ObjectProperty;
import com.galrotor.manager.web.auth.converter.resultsetxml.PropertyMapper;
import com.galrotor.manager.web.auth.converter.resultsetxml.PropertyMapperManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReqAddDBAccess extends RequestInterface {
    private static Logger logger = Logger.getLogger(ReqAddDBAccess.class);

    public ReqAddDBAccess() {
        super("InsertDBAccess");
    }

    @Override
    public String process(HashMap parameters) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering ReqAddDBAccess.process(" + parameters + ")...");
        }
        DBAccessControl.controlParameters(parameters, "InsertDBAccess");

        long userID = UserUtil.getUserID(parameters);
        String partitionIDString = (String) parameters.get("partition_id");
        // A missing or empty partition_id defaults to 100, while a non-numeric one throws
        // NumberFormatException.
        long partitionID = StringUtil.isEmpty(partitionIDString) ? 100L : Long.parseLong(partitionIDString);

        String dataSource = (String) parameters.get("data_source");
        DbAccess newDbAccess = new DbAccessImpl(userID, dataSource);

        String dbLogin = (String) parameters.get("db_login");
        newDbAccess.setDbLogin(dbLogin);
        newDbAccess.setPartitionId(partitionID);

        String password = (String) parameters.get("db_password");
        // A missing password is stored as the encryption of an empty string, never as null.
        if (password == null) {
            password = "";
        }
        // Encryption happens before the duplicate check, so it runs even when the request is then
        // refused.
        password = PasswordManager.getInstance().encrypt(password);
        newDbAccess.setDbPassword(password);
        
        newDbAccess.setCreateDate(new Date());

        if (logger.isDebugEnabled()) {
            logger.debug("newDbAccess: " + newDbAccess);
        }

        DbAccessManager dbAccessManager = DbAccessManager.getInstance();
        
        PropertyMapperManager propertyManager = PropertyMapperManager.getManager();
        
        // refuse a data source the user already has access to
        Iterator results = dbAccessManager.getDbAccessList(userID).iterator();
        // Each existing entry is read through its property mapper, which pairs object properties
        // with columns. Only the property mapped to the data_source column is compared, ignoring
        // case, so "Sales" and "sales" count as the same source.
        while (results.hasNext()) {
        	Object row = results.next();
        	PropertyMapper pm = propertyManager.getPropertyMapper(row.getClass()) ;
        	Iterator i = pm.getEntrySet().iterator();
        	while (i.hasNext()) {
        		Map.Entry me = (Map.Entry)i.next();
        		ObjectProperty op = (ObjectProperty)me.getKey();
        		DbColumn col =(DbColumn)me.getValue();

        		if (col.getColumnName().compareTo("data_source") == 0) {
        			// A duplicate gets an already-exists message as a normal return rather than an
        			// exception, and nothing is stored.
        			if (op.getValue(row).toString().compareToIgnoreCase(dataSource) == 0)
        				return ResponseUtils.getMessageForCode(getAction(), CODE_OBJECT_ALREADY_EXISTS);
        		}
        	}
        }
        
        dbAccessManager.addDbAccess(newDbAccess);

        if (logger.isDebugEnabled()) {
            logger.debug("Response: " + ResponseUtils.getSuccessMessage(getAction()));
        }

        return ResponseUtils.getSuccessMessage(getAction());
    }
}
