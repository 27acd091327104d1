/*
 * Adds one object row inside a single database transaction. It rejects the request if a matching
 * object already exists, derives the new id as the stored maximum plus one, replaces the creator
 * login in the parameter map with that user's numeric id, looks up the object type id, stamps
 * create and update dates, runs the insert and then writes the new maximum back. Every named
 * statement runs on the same connection with auto-commit off, so all steps commit together at the
 * end or roll back together when any of them throws.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.control.ObjectControl;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * handle processes for adding a new object request.
 */
public class ReqAddObject extends RequestInterface
{
    public ReqAddObject()
    {
        super("AddObject");
    }
	
	
    private static Logger logger = Logger.getLogger(ReqAddObject.class);
    
    
    public String process(HashMap parameters) throws Exception
    {
      SQLCaller _sqlCaller = new SQLCaller();
      _sqlCaller.setServer(Configuration.getDataSourceType());
	    
      SQLResultToXML _xmlCreator = new SQLResultToXML();
	    
      DBConnector connector = null;
      DBConnection conn = null;
	    
      try
      {
        connector = new DBConnector();
        conn = connector.getConnection();
		
        // Turn off auto commit
        conn.conn.setAutoCommit(false);
		
        // The parameter map is shared by every named statement below, and each step adds keys
        // (table_name, obj_id, user_login, create_by, objtype_id, dates, max_id) that later
        // statements read.
        ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "CheckIfObjectExists", parameters);

		// A null result set is only logged, so the duplicate check is skipped and processing
		// continues; any returned row counts as an existing object.
		if (rs == null)
		{
		    logger.debug("Found resultSet NULL...");
		}
		// Check if the object exists
		else if (rs.next() == true)
		{
		    throw new AuthorizationException("Object already exists", CODE_OBJECT_ALREADY_EXISTS, getAction());
		}
		// Get the MAX ID for the operation object table
		parameters.put("table_name", "usm_object");		    
		if (rs != null)
		{
		    rs.close();
		}
		rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetMaxID", parameters);

		if (rs == null)
		{
		    throw new AuthorizationException("Could not get a unique id for inserting new Object", CODE_INSERT_FAILURE, getAction());
		}
		
		rs.next();
		// Ids come from the stored maximum: with max_id 41 the new object gets 42, and UpdateMaxID
		// writes that same value back before commit.
		int newId = rs.getInt("max_id") + 1;
		parameters.put("obj_id", String.valueOf(newId));

		// create_by arrives as a login. It is copied to user_login for the GetUserID lookup and
		// then overwritten below with the numeric id, so the caller's map ends up changed.
		parameters.put("user_login", parameters.get("create_by"));
		
		rs.close();
		rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetUserID", parameters);
		if (rs == null)
		{
		    throw new AuthorizationException("Could not get id for create by user when inserting new Object");
		}
		
		rs.next();
		int user_id = rs.getInt("user_id");
		parameters.put("create_by", String.valueOf(user_id));
		parameters.put("update_by", String.valueOf(user_id));
		
		rs.close();
		rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetObjectTypeID", parameters);
		
		if(rs == null)
		{
		    throw new AuthorizationException("Could not get id for object type when inserting new Object");
		}
		
		rs.next();
		int objectTypeId = rs.getInt("objtype_id");
		parameters.put("objtype_id", String.valueOf(objectTypeId));		
	
		java.sql.Date now = new java.sql.Date(new java.util.Date().getTime());
		parameters.put("create_date", now);
		parameters.put("update_date", now);
		
		// The parameters are checked only after every derived key is in place, just before the
		// insert.
		ObjectControl.controlParameters(parameters, "AddObject");		
		rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "AddObject", parameters);		
		
		parameters.put("max_id", String.valueOf(newId));
		rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateMaxID", parameters);
		
        // Extract the result
        _xmlCreator.init(rs);
        // The XML reply is built from the result of UpdateMaxID, the last statement run. Commit
        // happens only after the XML string has been produced.
        _xmlCreator.setRootName(getAction());
	    String xmlString = _xmlCreator.getXML();
	    conn.conn.commit();
	    return xmlString;
      }
      catch (Exception e)
      {
        if (conn != null)
		{
          // Rollback undoes any insert or id update made so far before the original exception is
          // rethrown.
          conn.conn.rollback();
		}
        throw e;
      }
      finally
      {
		if ((conn != null) && (connector != null))
		{
          connector.releaseConnection(conn);
		}

        _sqlCaller.cleanUp();
      }
    }
}
