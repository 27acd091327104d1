/*
 * Runs the single SQL statement named by the action against the configured API XML and returns the
 * result set as XML whose root element is the action name. Each call creates its own SQLCaller and
 * connection and turns auto-commit off. It commits only after the XML is built, rolls back and
 * rethrows on any exception, and always releases the connection and cleans up the SQLCaller.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqAction extends RequestInterface
{
    public ReqAction(String action)
    {
        super(action);
    }

    public String process(HashMap parameters) throws Exception
    {
        String xmlString = null;
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();
        DBConnector connector = null;
        DBConnection conn = null;
        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();
            conn.conn.setAutoCommit(false);
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(),
                                              conn.conn, this.getAction(),
                                              parameters);
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(this.getAction());
            xmlString = _xmlCreator.getXML();
            conn.conn.commit();
        }
        catch (Exception e)
        {
            if (conn != null)
            {
                conn.conn.rollback();
            }
            throw e;
        }
        finally
        {
            if (conn != null)
            {
                connector.releaseConnection(conn);
            }
            _sqlCaller.cleanUp();
        }
        return xmlString;
    }
}
