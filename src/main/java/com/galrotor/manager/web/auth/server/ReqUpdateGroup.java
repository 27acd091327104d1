package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.control.GroupControl;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 *  Executes the <code>UpdateGroup</code> request and returns the result in XML format.
 *  It checks the input data before updating the group.
 *  
 */

public class ReqUpdateGroup extends RequestInterface {
	
	private static Logger logger = Logger.getLogger(ReqUpdateGroup.class);
	
	/**
	 * Constructor for ReqUpdateGroup, 
	 * set the action to <code>UpdateGroup</code>
	 * @see RequestInterface
	 */
	public ReqUpdateGroup() {
		super("UpdateGroup");
	}
	
		
	/**
     * Executes the <code>UpdateGroup</code> request and returns the result in XML format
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
			// Auto-commit is off so the update runs as one transaction that is committed only
			// after the XML result has been built.
			conn.conn.setAutoCommit(false);
			ResultSet rs;
			
			// The date and the deactivated flag are set before the check runs, so they are
			// validated too and any value the caller sent for them is replaced.
			req_par_table.put("update_date", new java.sql.Date((new java.util.Date()).getTime()));
			req_par_table.put("deactivated", "0");
			
			// control the parameter and values
			GroupControl.controlParameters(req_par_table, "UpdateGroup");
			
			// update group data
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn,"UpdateGroup", req_par_table);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			xmlString = _xmlCreator.getXML();					
			// If all was ok we commit the transaction here
			conn.conn.commit();
			
		} catch (Exception e) {
			// Something was wrong, we have to rollback the transaction here!
			if (conn != null){
				// Rollback runs before the exception is rethrown; release happens afterwards in
				// finally whether the update succeeded or not.
				conn.conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null && connector != null){
				connector.releaseConnection(conn);
			}
			// Runs on every path, including a failed connection, because the caller was created
			// before the try.
			_sqlCaller.cleanUp();
		}
		return xmlString;
	}
}
