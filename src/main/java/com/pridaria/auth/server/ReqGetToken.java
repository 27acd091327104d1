/*
 * Handles GetToken by first confirming through GetUserID that the user exists. It then creates a
 * token for the returned user id with TokenGenerator, stores it with the InsertToken query and
 * returns the request map with the new values as XML. Both queries share one connection, which the
 * finally block releases along with the SQLCaller cleanup.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.TokenGenerator;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReqGetToken extends RequestInterface
{
    public ReqGetToken()
    {
        super( "GetToken" );
    }

    public String process( HashMap parameters ) throws Exception
    {
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer( Configuration.getDataSourceType() );
        HashtableToXML _xmlCreator = new HashtableToXML();

        DBConnector connector = null;
        DBConnection conn = null;

        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();

            // First, get the user id, to make sure that an entry for this user
            // exists in the database.
            
            ResultSet rs = _sqlCaller.execute( Configuration.getApiXml(),
                                               conn.conn,
                                               "GetUserID",
                                               parameters );
            // A missing result and an empty one both map to CODE_INVALID_LOGIN, reported under
            // GetUserID.
            if( rs == null )
            {
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_INVALID_LOGIN ),
                                CODE_INVALID_LOGIN, "GetUserID" );
            }

            if( !rs.next() )
            {
                throw new AuthorizationException(
                                CodeTranslator.getText( CODE_INVALID_LOGIN ),
                                CODE_INVALID_LOGIN, "GetUserID" );
            }

            // Now, generate a token and store it in the database.
            
            String userId = rs.getString( "user_id" );
            String token = TokenGenerator.getToken( userId );
            // The password is removed before the map is used for the insert and echoed in the
            // reply, so it is neither stored with the token nor returned.
            parameters.remove( "password" );
            parameters.put( "user_id", userId );
            parameters.put( "token_id", token );
            // create_date is a java.sql.Timestamp of the current time, so the insert keeps the
            // time of day and not only the date.
            parameters.put( "create_date", new Timestamp( new Date().getTime()) );

            rs = _sqlCaller.execute( Configuration.getApiXml(),
                                     conn.conn,
                                     "InsertToken",
                                     parameters );
            // The reply is built from a copy of the map, holding user_id, token_id, create_date
            // and the remaining request parameters.
            HashMap parms = new HashMap( parameters );

            ArrayList list = new ArrayList();
            list.add( parms );
            _xmlCreator.init( list );
            _xmlCreator.setRootName( getAction() );

            return _xmlCreator.getXML();
        }
        finally
        {
            if( conn != null )
            {
                connector.releaseConnection( conn );
            }
            _sqlCaller.cleanUp();
        }
    }
}
