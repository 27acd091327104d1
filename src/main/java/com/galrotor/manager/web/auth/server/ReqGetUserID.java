/*
 * Resolves a user id for the "GetUserID" action by running the query of that name from the
 * configured API definition on a connection from the connector, with the request parameters as its
 * inputs. The first row's user_id is added to the parameters, and the whole map is returned as one
 * XML record rooted at the action name. No result set, or no row, gives an invalid-login
 * authorization error.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqGetUserID extends RequestInterface
{
    private static final Logger logger = Logger.getLogger(ReqGetUserID.class);

    public ReqGetUserID()
    {
        super("GetUserID");
        logger.trace("Entering ReqGetUserID()...");
    }

    public String process(HashMap parameters) throws Exception
    {
        // The password a caller may send along is needed for no lookup: it is neither logged nor
        // returned with the other parameters.
        parameters.remove("password");
        logger.trace("Entering ReqGetUserID.process(" + parameters + ")...");
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        HashtableToXML _xmlCreator = new HashtableToXML();
        DBConnector connector = null;
        DBConnection conn = null;
        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetUserID", parameters);
            if((rs == null) || (!rs.next()))
            {
                throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_LOGIN), CODE_INVALID_LOGIN, "GetUserID");
            }

            // Only the first row is read; any further rows are ignored, and the id is stored as
            // the column's string value.
            String userId = rs.getString("user_id");
            parameters.put("user_id", userId);
            ArrayList list = new ArrayList();
            list.add(parameters);
            _xmlCreator.init(list);
            _xmlCreator.setRootName(getAction());
            return _xmlCreator.getXML();
        }
        finally
        {
            // The connection goes back to the connector only when both were obtained. The SQL
            // caller is cleaned up on every path, including the error thrown for an unmatched
            // login.
            if(conn != null && connector != null)
                connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
    }
}
