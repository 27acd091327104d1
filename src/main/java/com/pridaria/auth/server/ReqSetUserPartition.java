/*
 * Changes a user's partition. The user_id is parsed and the user is fetched through UserManager,
 * then the SetUserPartition statement runs in a transaction. Its result set is returned as XML
 * rooted at the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqSetUserPartition extends RequestInterface {
	private static Logger logger_=Logger.getLogger(ReqSetUserPartition.class);


	public ReqSetUserPartition() {
		super("SetUserPartition");
	}

	public String process(HashMap parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		_sqlCaller.setServer(  Configuration.getDataSourceType() );
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector   connector = null;
		DBConnection  conn      = null;

		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);

			String userId = (String)parameters.get("user_id");
			// The fetched user is discarded; any exception from parseLong or getUser reaches the
			// catch block, which rolls back before the update runs.
			UserManager.getManager().getUser(Long.parseLong(userId));

			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "SetUserPartition", parameters);
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString = _xmlCreator.getXML();
			// The commit comes after the XML is built, so a failure while building the XML also
			// rolls back the partition change.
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
