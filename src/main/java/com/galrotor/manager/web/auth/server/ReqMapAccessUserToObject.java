/*
 * Answers the GrantUserToObject request by recording, in one database transaction, that a user may
 * access an object. Named SQL statements from the configured API XML resolve the requesting user,
 * the object and the target user into ids. Each id is written back into the parameters map so the
 * later statements can use it. An existing mapping is updated, otherwise a new one is inserted,
 * and the result of that last statement is returned as XML. Any failure rolls the transaction back
 * and rethrows.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapAccessUserToObject extends RequestInterface
{

    public ReqMapAccessUserToObject()
    {
        super("GrantUserToObject");
    }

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
            // Auto-commit is turned off so the lookups and the write commit together or not at
            // all.
            conn.conn.setAutoCommit(false);
            String mapBy = null;
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
            if (rs == null || !rs.next())
                throw new AuthorizationException("Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction());
            mapBy = rs.getString("map_by");
            // The caller's map is changed in place, so it ends up holding map_by, obj_id, user_id
            // and map_date.
            parameters.put("map_by", mapBy);
            String objId = null;
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetObjectID", parameters);
            if (rs == null || !rs.next())
                throw new AuthorizationException("Could not figure out object to map access to", CODE_ACCESS_MAP_FAILURE, getAction());
            objId = rs.getString("obj_id");
            parameters.put("obj_id", objId);
            String userId = null;
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetUserID", parameters);
            if (rs == null || !rs.next())
                throw new AuthorizationException("Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction());
            userId = rs.getString("user_id");
            parameters.put("user_id", userId);
            parameters.put("map_date", new Date((new java.util.Date()).getTime()));
            // A row from the check means the user already maps to the object, so the mapping is
            // updated instead of inserted a second time.
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UserObjectMapCheck", parameters);
            if (rs != null && rs.next())
                rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateUserObjectMap", parameters);
            else
                rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "InsertUserObjectMap", parameters);
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(getAction());
            String xmlString = _xmlCreator.getXML();
            // The commit comes after the XML is built, so an error while building it still rolls
            // the write back.
            conn.conn.commit();
            return xmlString;
        }
        catch (Exception e)
        {
            if (conn != null)
                conn.conn.rollback();
            throw e;
        }
        finally
        {
            // Runs on success and on failure alike; the SQLCaller is cleaned up even when no
            // connection was obtained.
            if (conn != null && connector != null)
                connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
    }

}
