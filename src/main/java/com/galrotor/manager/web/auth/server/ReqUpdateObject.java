package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.control.ObjectControl;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 *  Executes the <code>UpdateObject</code> request and returns the result in XML format.
 *  <p>
 *  It checks the input data before updating the object.
 */
public class ReqUpdateObject extends RequestInterface {
		
	/**
	 * Constructor for ReqUpdateObject, 
	 * set the action to <code>UpdateObject</code>
	 * @see RequestInterface
	 */
	public ReqUpdateObject() {
		super("UpdateObject");
	}
	
		
	/**
     * Executes the <code>UpdateObject</code> request and returns the result in XML format
     * @param req_par_table the parameter-section of the request as HashMap
     * @return the result as XML-string
     * @throws Exception a general exception-thrown should not happen except there is something realy wrong
     */

	public String process(HashMap req_par_table) throws Exception {
	
		SQLCaller _sqlCaller = new SQLCaller();		
		_sqlCaller.setServer(Configuration.getDataSourceType());
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		String xmlString=null;	
		DBConnector connector = null;
		DBConnection conn =null;

		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);
			ResultSet rs;
			
			//get user_id from update by user_login
			req_par_table.put("user_login",req_par_table.get("update_by"));
			// update_by arrives as a login and is copied into user_login so that GetUserID can
			// look it up; from here on user_login holds the updater, not an object field.
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"GetUserID",req_par_table);
			if (rs == null) {
				throw new AuthorizationException("Could not get id for update by user when updating Object");
			}
			// The result of next() is ignored, so an empty result fails in getInt and the update
			// is rolled back.
			rs.next();
			int user_id=rs.getInt("user_id");		
			// update_by is replaced with the numeric id as a string, for example login "admin"
			// becomes "17", before UpdateObject runs.
			req_par_table.put("update_by",""+user_id);
			
			//get objtype_id of the object type
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"GetObjectTypeID",req_par_table);
			if (rs == null) {
				throw new AuthorizationException("Could not get id for object type when updating Object");
			}
			rs.next();
			int objectTypeId=rs.getInt("objtype_id");
			req_par_table.put("objtype_id",""+objectTypeId);
			
			
			// The date is set after both lookups and before the check, so the check sees the final
			// map.
			req_par_table.put("update_date", new java.sql.Date((new java.util.Date()).getTime()));
			
			// control the parameter and values
			ObjectControl.controlParameters(req_par_table, "UpdateObject");
			
			// update object data
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn,"UpdateObject", req_par_table);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			xmlString = _xmlCreator.getXML();					
			
			// If all was ok we commit the transaction here
			conn.conn.commit();
			
		} catch (Exception e) {
			// Something was wrong, we have to rollback the transaction here!
			if (conn != null){
				// Any failure, including a lookup that returns null, undoes the whole transaction.
				conn.conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null && connector != null){
				connector.releaseConnection(conn);
			}
			_sqlCaller.cleanUp();
					
		}

		return xmlString;
	}
}
