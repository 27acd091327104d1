/*
 * Updates a group row in one transaction. The update date and a deactivated flag of "0" are added
 * to the parameters, GroupControl checks them, and the result set of the UpdateGroup statement
 * becomes the XML reply.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.control.GroupControl;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqUpdateGroup extends RequestInterface {
	private static Logger logger = Logger.getLogger(ReqUpdateGroup.class);
	
	public ReqUpdateGroup() {
		super("UpdateGroup");
	}

	public String process(HashMap parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		_sqlCaller.setServer( Configuration.getDataSourceType() );
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector = null;
		DBConnection conn = null;
		
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);
			// Both values are put before GroupControl runs, so the check sees them; deactivated is
			// set to "0" whatever the caller sent.
			parameters.put("update_date", new Date((new java.util.Date()).getTime()));
			parameters.put("deactivated", "0");

			GroupControl.controlParameters(parameters, "UpdateGroup");

			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateGroup", parameters);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString = _xmlCreator.getXML();
			conn.conn.commit();
			return xmlString;
		} catch (Exception e) {
		    if(conn != null) {
		        conn.conn.rollback();
		    }
		    throw e;
		} finally {
			if(conn != null && connector != null)
				connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}

	}
}
