/*
 * Runs the configured query named by this request's action on a connection from DBConnector, using
 * the caller's user_status as a number, and returns the rows as XML rooted at the action name.
 * Everything runs in one transaction: commit after the XML is built, rollback and rethrow on any
 * exception. The connection and the SQL caller are released in every case.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * list the user with status "active"
 */
public class ReqListUserActive extends RequestInterface
{
   public ReqListUserActive ()
   {
      super ("ListUsersActive");
   }

   /**
    * Returns the XML for the users matching the given user_status.
    */
   public String process (HashMap parameters) throws Exception
   {
      SQLCaller _sqlCaller = new SQLCaller ();
      _sqlCaller.setServer (Configuration.getDataSourceType ());
      SQLResultToXML _xmlCreator = new SQLResultToXML ();
      DBConnector connector = null;
      DBConnection conn = null;

      try
      {
         connector = new DBConnector ();
         conn = connector.getConnection ();
         conn.conn.setAutoCommit (false);

         String user_status = (String) parameters.get("user_status");
         // The caller's map is changed in place, with user_status replaced by an Integer before
         // the query runs; a missing or non-numeric value makes the Integer constructor throw
         // NumberFormatException, which takes the rollback path.
         parameters.put("user_status", new Integer(user_status));
         ResultSet rs = _sqlCaller.execute ( Configuration.getApiXml (), conn.conn, 
                                                      getAction (), parameters
                                                      );
         _xmlCreator.init (rs);
         _xmlCreator.setRootName (getAction ());
         String xmlString = _xmlCreator.getXML ();

         conn.conn.commit ();
         return xmlString;
      }
      catch (Exception e)
      {
         if (conn != null)
         {
            conn.conn.rollback ();
         }
         throw e;
      }
      finally
      {
         if ((conn != null) && (connector != null))
         {
            connector.releaseConnection (conn);
         }
         _sqlCaller.cleanUp ();
      }
   }
}
