/*
 * Handles the "AddObject" request in one transaction: it rejects an existing object, allocates the
 * next id from the max-id counter for usm_object, turns the creator login into a user id and the
 * object type into its id, validates, inserts, writes the counter back and returns XML built from
 * that last statement. Any exception rolls the transaction back and is rethrown; the connection is
 * released and the SQLCaller cleaned up on every path.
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

public class ReqAddObject extends RequestInterface
{
    public ReqAddObject()
    {
        super("AddObject");
    }

    public String process(HashMap parameters) throws Exception
    {
        String xmlString;
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();
        DBConnector connector = null;
        DBConnection conn = null;
        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();
            // Auto-commit is off so the insert and the counter update commit together at the end
            // or roll back together.
            conn.conn.setAutoCommit(false);
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(),
                                              conn.conn,
                                              "CheckIfObjectExists",
                                              parameters);
            if (rs != null && rs.next())
            {
                throw new AuthorizationException("Object already exists",
                                                 CODE_OBJECT_ALREADY_EXISTS,
                                                 this.getAction());
            }
            // table_name tells GetMaxID and UpdateMaxID which counter to read and write.
            parameters.put("table_name", "usm_object");
            // rs could be null here if the existence check returned nothing, so it is closed only when present.
            if (rs != null)
            {
                rs.close();
            }
            rs = _sqlCaller.execute(Configuration.getApiXml(),
                                    conn.conn,
                                    "GetMaxID",
                                    parameters);
            if (rs == null)
            {
                throw new AuthorizationException("Could not get a unique id for " +
                    "inserting new Object", CODE_INSERT_FAILURE,
                        this.getAction());
            }
            rs.next();
            int newId = rs.getInt("max_id");
            // The new id is one above the stored maximum, e.g. max_id 41 gives 42, which
            // UpdateMaxID later stores as the new maximum.
            newId++;
            parameters.put("obj_id", "" + newId);
            // create_by arrives as a login; it is copied to user_login for the lookup and then
            // replaced by the numeric user id.
            parameters.put("user_login", parameters.get("create_by"));
            rs.close();
            rs = _sqlCaller.execute(Configuration.getApiXml(),
                                    conn.conn,
                                    "GetUserID",
                                    parameters);
            if (rs == null)
            {
                throw new AuthorizationException("Could not get id for create" +
                    " by user when inserting new Object");
            }
            rs.next();
            int user_id = rs.getInt("user_id");
            parameters.put("create_by", "" + user_id);
            parameters.put("update_by", "" + user_id);
            rs.close();
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn,
                                    "GetObjectTypeID", parameters);
            if (rs == null)
            {
                throw new AuthorizationException("Could not get id for " +
                    "object type when inserting new Object");
            }
            rs.next();
            int objectTypeId = rs.getInt("objtype_id");
            parameters.put("objtype_id", "" + objectTypeId);
            Date now = new Date(new java.util.Date().getTime());
            parameters.put("create_date", now);
            parameters.put("update_date", now);

            // Validation runs after every derived field is filled in, so it sees the numeric ids
            // and dates rather than the login.
            ObjectControl.controlParameters(parameters, "AddObject");
            _sqlCaller.execute(Configuration.getApiXml(),
                               conn.conn, "AddObject",
                               parameters);
            parameters.put("max_id", "" + newId);
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn,
                                    "UpdateMaxID", parameters);
            // The XML response is built from the UpdateMaxID result.
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(this.getAction());
            xmlString = _xmlCreator.getXML();
            conn.conn.commit();
        }
        catch (Exception e)
        {
            // conn is null if getting the connection failed, so there is nothing to roll back.
            if (conn != null)
            {
                conn.conn.rollback();
            }
            throw e;
        }
        finally
        {
            if (conn != null && connector != null)
            {
                connector.releaseConnection(conn);
            }
            // Runs on every path, after the connection has been released.
            _sqlCaller.cleanUp();
        }
        return xmlString;
    }
}
