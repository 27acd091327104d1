/*
 * Replaces a user's group memberships in one transaction. It resolves user_id, deletes the user's
 * rows from the user-group table, runs the statement named by getAction() to add the requested
 * groups, and then updates the map date. That last result is returned as XML after commit, while a
 * failure rolls back and rethrows.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapGroupsToUser extends RequestInterface
{
   public ReqMapGroupsToUser ()
   {
      super ("MapGroupsToUser");
   }

   public String process (HashMap parameters) throws Exception
   {
      SQLCaller _sqlCaller;
      SQLResultToXML _xmlCreator;
      DBConnector connector = null;
      DBConnection conn = null;

      _sqlCaller = new SQLCaller ();
      _sqlCaller.setServer (Configuration.getDataSourceType ());
      _xmlCreator = new SQLResultToXML ();
      try
      {
         connector = new DBConnector ();
         conn = connector.getConnection ();
         conn.conn.setAutoCommit (false);
   
         ResultSet rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, "GetUserID", parameters);
         // An unresolved user stops the request before the delete runs, so existing memberships
         // are kept.
         if (rs == null || (!rs.next ()))
            throw new AuthorizationException ( "Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction() );
         String userId = rs.getString ("user_id");
         parameters.put ("user_id", userId);

         parameters.put ("map_date", new Date (new java.util.Date ().getTime ()));
         // Deleting first means the following insert leaves only the requested groups rather than
         // merging them with the old ones.
         rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, "RemoveUserFromUserGroupTable", parameters);

         rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, getAction(), parameters);
         rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, "UpdateUserGroupMapDate", parameters);

         // The reply reflects the UpdateUserGroupMapDate result, not the insert.
         _xmlCreator.init(rs);
         _xmlCreator.setRootName(getAction ());
         String xmlString = _xmlCreator.getXML ();
      
         conn.conn.commit ();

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
         if ((conn != null) && (connector != null))
            connector.releaseConnection (conn);
         _sqlCaller.cleanUp ();
      }
   }
}
