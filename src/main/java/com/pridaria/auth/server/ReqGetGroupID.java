/*
 * Handles GetGroupID by looking up the group id for the request's parameters with the GetGroupID
 * query. It replies with XML built by HashtableToXML from a one-element list holding the request
 * map, now with group_id added. The connection is released and the SQLCaller cleaned up in the
 * finally block whatever the outcome.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqGetGroupID extends RequestInterface 
{
    private final static Logger logger= Logger.getLogger(ReqGetGroupID.class);
    public ReqGetGroupID()
    {
        super( "GetGroupID" );
        logger.trace("Entering ReqGetGroupID()...");
    }

    
    public String process( HashMap parameters ) throws Exception
    {
        logger.trace("Entering ReqGetGroupID.process(" + parameters + ")...");
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer( Configuration.getDataSourceType() );
        HashtableToXML _xmlCreator = new HashtableToXML();

        DBConnector connector = null;
        DBConnection conn = null;

        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();
            ResultSet rs = _sqlCaller.execute( Configuration.getApiXml(),
                                               conn.conn,
                                               "GetGroupID",
                                               parameters );
            // Only the first row is read. When there is none, a fixed message and code -1003 are
            // thrown instead of a CodeTranslator text.
            if( rs == null || !rs.next() )
            {
                throw new AuthorizationException( 
                    "Could not find group name",
                     -1003,
                     getAction() );
            }
            String groupId = rs.getString( "group_id" );
            parameters.put( "group_id", groupId );

            ArrayList list = new ArrayList();
            // The whole request map is echoed back, so every incoming parameter appears in the
            // reply beside group_id.
            list.add( parameters );
            _xmlCreator.init( list );
            _xmlCreator.setRootName( getAction() );
            return _xmlCreator.getXML();
        }
        finally
        {
            if( conn != null && connector != null )
            {
                connector.releaseConnection( conn );
            }
            _sqlCaller.cleanUp();
        }
    }
}
