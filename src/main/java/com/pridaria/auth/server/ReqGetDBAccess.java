/*
 * Handles GetDBAccess with two queries on one connection. First GetUserID resolves the login in
 * the request map to a user id, which is added to the map as user_id. Then the query named by the
 * action runs with that map, and its result set is turned into XML by SQLResultToXML.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqGetDBAccess extends RequestInterface
{
   public ReqGetDBAccess()
   {
      super( "GetDBAccess" );
   }

   public String process( HashMap parameters ) throws Exception
   {
      SQLCaller _sqlCaller = new SQLCaller();
      _sqlCaller.setServer( Configuration.getDataSourceType() );
      SQLResultToXML _xmlCreator = new SQLResultToXML();

      DBConnector connector = null;
      DBConnection conn = null;

      try
      {
            connector = new DBConnector();
            conn = connector.getConnection();
            ResultSet rs = _sqlCaller.execute( Configuration.getApiXml(),
                                               conn.conn,
                                               "GetUserID",
                                               parameters );
            // No result or no row means the login is unknown; the error names GetUserID as the
            // failing step, not this action.
            if (rs == null || !rs.next())
            {
                throw new AuthorizationException(
                    CodeTranslator.getText(CODE_INVALID_LOGIN),
                    CODE_INVALID_LOGIN,
                    "GetUserID");
            }
            String userId = rs.getString("user_id");
            parameters.put("user_id", userId);

            rs = _sqlCaller.execute(Configuration.getApiXml(),
                                    conn.conn,
                                    getAction(),
                                    parameters);
         _xmlCreator.init( rs );
         _xmlCreator.setRootName( getAction() );
         return _xmlCreator.getXML();
      }
      finally
      {
         // Checking conn alone is enough: conn is only set after connector was created, so
         // connector is not null here.
         if( conn != null )
         {
            connector.releaseConnection( conn );
         }
         _sqlCaller.cleanUp();
      }

   }

}
