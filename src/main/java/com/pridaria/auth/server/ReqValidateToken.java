/*
 * Checks a one-time token inside a single transaction: the token row is selected, deleted, and its
 * age compared with the configured lifetime. On success the request parameters are returned as XML
 * with the password blanked, and the transaction is committed. Any exception rolls back
 * everything, including the delete, and is rethrown.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.amconfig.AMConfigFactory;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Checks to see if the token is valid and returns the information about the principal
 */
public class ReqValidateToken extends RequestInterface
{
    /**
     * Constructor
     */
    public ReqValidateToken() {
        super("ValidateToken");
    }

    /**
     * @see com.pridaria.auth.server.RequestInterface#process(HashMap)
     */
    public String process(HashMap parameters) throws Exception {
        SQLCaller _sqlCaller = new com.pridaria.auth.dbaccess.SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        HashtableToXML _xmlCreator = new HashtableToXML();


        DBConnector connector = null;
        DBConnection conn = null;

        // prepare database
        try {
            // The time is taken before any database work, so the token's age is measured from the
            // start of the request.
            long now = new Date().getTime();
            connector = new DBConnector();
            conn = connector.getConnection();
            conn.conn.setAutoCommit(false);
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "SelectToken", parameters);

            if (rs == null || !rs.next()) {
                throw new AuthorizationException(CodeTranslator.getText(CODE_INVALID_TOKEN),
                        CODE_INVALID_TOKEN,
                        "SelectToken");
            }

            Timestamp ts = rs.getTimestamp("create_date");
            rs.close();

            // remove token to make it one time use only
            _sqlCaller.execute(Configuration.getApiXml(), conn.conn,
                    "DeleteToken", parameters);

            long createTime = ts.getTime();
            // The configured lifetime is in seconds and is turned into milliseconds in int
            // arithmetic; a lifetime of 300 gives 300000.
            int maxLifeTime = 1000 * AMConfigFactory.getInstance().getTokenLifetime();

            // With a 300-second lifetime, a token created 360000 ms before now gives 360000 >
            // 300000, so it is expired. One exactly 300000 ms old still passes.
            if (now - createTime > maxLifeTime) {
                throw new AuthorizationException(CodeTranslator.getText(CODE_EXPIRED_TOKEN),
                        CODE_EXPIRED_TOKEN,
                        "SelectToken");
            }

            // return security information
            HashMap parms = new HashMap(parameters);
            // A copy is changed, so the caller's map keeps its password while the returned XML
            // carries an empty one.
            parms.put("password", "");
            // HashtableToXML takes a list of maps, so the single result is wrapped as a
            // one-element list.
            ArrayList list = new ArrayList();
            list.add(parms);

            _xmlCreator.init(list);
            _xmlCreator.setRootName(getAction());

            String result = _xmlCreator.getXML();
            // The commit comes after the XML is built, so the token deletion becomes permanent
            // only on a fully successful validation.
            conn.conn.commit();
            return result;
        } catch (Exception e) {
            if (conn != null)
                conn.conn.rollback();
            throw e;
        } finally {
            if (conn != null && connector != null)
                connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
    }
}
