/*
 * Works like ReqAction, but first resolves the group IDs of the parameter user_login through
 * GroupUtil on the same connection and transaction. It passes them to the action's statement as
 * group_id. The caller's parameters map is modified and keeps the added group_id after the call.
 * The result is committed only after the XML is built, and rolled back and rethrown on any
 * exception.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqActionWithGroups extends RequestInterface
{
    public ReqActionWithGroups(String action)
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
            String groupIdList = GroupUtil.getGroupIds(this.getAction(),
                (String) parameters.get("user_login"), conn.conn, _sqlCaller);
            // A null or blank list becomes "-1", so the statement is never given an empty group_id
            // value.
            if (groupIdList == null || groupIdList.trim().length() == 0)
            {
                groupIdList = "-1";
            }
            parameters.put("group_id", groupIdList);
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
