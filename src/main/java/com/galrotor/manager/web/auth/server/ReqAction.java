/*
 * Runs the SQL statement that the API XML configuration defines for this request's action name,
 * passing in the request parameters. It returns the result set rendered as XML, with the action
 * name as the root. All of it happens in one transaction on a connection from the connector.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqAction extends RequestInterface {

    public ReqAction(String action) {
        super(action);
    }

    @Override
    public String process(HashMap parameters) throws Exception {
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());

        SQLResultToXML _xmlCreator = new SQLResultToXML();

        DBConnector connector = null;
        DBConnection conn = null;
        try {
            connector = new DBConnector();
            conn = connector.getConnection();
            // Autocommit is off so that the commit comes only after the XML has been built from
            // the result set. Any failure rolls back and is rethrown, and once a connection is
            // obtained it is released in every case.
            conn.conn.setAutoCommit(false);
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(getAction());
            String xmlString = _xmlCreator.getXML();
            conn.conn.commit();

            return xmlString;
        }catch(Exception e){
            if(conn!=null){
                conn.conn.rollback();
            }
            throw e;
        }finally {
            if(conn!=null){
                connector.releaseConnection(conn);
            }
            _sqlCaller.cleanUp();
        }
    }
}
