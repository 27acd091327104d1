/*
 * Updates an object in one transaction after turning two names into ids: update_by becomes a
 * numeric user id through GetUserID, and the object type becomes an id through GetObjectTypeID.
 * The shared parameters map is rewritten along the way. Then ObjectControl checks the map and
 * UpdateObject runs, and its result set becomes the XML reply.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.control.ObjectControl;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqUpdateObject extends RequestInterface {
	public ReqUpdateObject() {
		super("UpdateObject");
	}

	public String process(HashMap parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		 _sqlCaller.setServer(  Configuration.getDataSourceType() );
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector = null;
		DBConnection conn = null;
		
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);
			// GetUserID reads user_login, so the updater's login is copied there first,
			// overwriting any user_login the caller sent.
			parameters.put("user_login", parameters.get("update_by"));
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetUserID", parameters);
			
			// Only a null result set is rejected here.
			if (rs ==null) {
				throw new AuthorizationException("Could not get id for update by user when updating Object");
			}
			
			rs.next();
			// The first row's user_id goes back into update_by as a string; for example, id 42
			// becomes "42".
			int user_id = rs.getInt("user_id");
			parameters.put("update_by", ("" + user_id));
			
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetObjectTypeID", parameters);
			if (rs ==null) {
				throw new AuthorizationException("Could not get id for object type when updating Object");
			}			
			rs.next();
			int objectTypeId = rs.getInt("objtype_id");
			// objtype_id is likewise replaced by the looked-up id in string form.
			parameters.put("objtype_id", ("" + objectTypeId));
			
			parameters.put("update_date", new Date((new java.util.Date()).getTime()));
			
			// The check runs after the resolved ids and update_date are in place, so it sees the
			// converted values.
			ObjectControl.controlParameters(parameters, "UpdateObject");
			
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateObject", parameters);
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
