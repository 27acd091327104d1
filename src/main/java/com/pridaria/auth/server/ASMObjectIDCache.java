/*
 * Keeps one process-wide map from an object's name, type and source number to its positive numeric
 * ID. The map is loaded from the database by the "ListAllObjects" call and then kept current by
 * add and remove calls. Every member reads and writes the static map under the class lock, so all
 * instances share one cache. The first constructor call or lookup triggers the load, and if that
 * call returns no result set the cache stays uninitialized and the next lookup tries again.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.amconfig.AMConfigFactory;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

public class ASMObjectIDCache
{
	protected static final String KEY_DELIM = "|";
	protected static HashMap _idMap = new HashMap();
	protected static boolean _initialized = false;

	public ASMObjectIDCache() throws Exception
	{
		synchronized(ASMObjectIDCache.class)
		{
			if(!_initialized)
			{
				init();
			}
		}
	}

	public void init() throws Exception
	{
		DBConnector 	connector		= null;
		DBConnection 	conn 			= null;
		SQLCaller 		_sqlCaller		= new SQLCaller();

		synchronized(ASMObjectIDCache.class)
		{
			try
			{
				connector = new DBConnector();
				conn = connector.getConnection();

				ResultSet rs = _sqlCaller.execute(AMConfigFactory.getInstance().getApiXml(), conn.conn, "ListAllObjects", null);
				if(rs != null)
				{
					// A fresh map replaces the old one, so a reload drops any entries added since
					// the last load.
					_idMap = new HashMap();

					while(rs.next())
					{
						int source		= rs.getInt("source");
						String objectType = rs.getString("objtype_name");
						String objectName = rs.getString("obj_name");
						int oid			= rs.getInt("obj_id");
						addObjectID(oid, objectName, objectType, source);
					}
					_initialized = true;
				}
			}
			finally
			{
				if(conn != null)
				{
					// The connection is released only if it was obtained, and conn is assigned
					// after connector, so connector is non-null here.
					connector.releaseConnection(conn);
				}
				_sqlCaller.cleanUp();	
			}
		}
	}

	public void removeObjectID(int objectId)
	{
		if(objectId <= 0)
		{
			return;
		}

		Integer oid = new Integer(objectId);
		synchronized(ASMObjectIDCache.class)
		{
			Iterator i = _idMap.keySet().iterator();
			while(i.hasNext()){
				String key = (String)i.next();
				Integer value = (Integer)_idMap.get(key);
				if(value.equals(oid)){
					_idMap.remove(key);
					// Returns right after the removal, so the iterator is never advanced after the
					// map changed, and only the first key found with this ID is removed.
					return;
				}
			}
		}
	}

	public void addObjectID(int objectID, String objectName, String objectType, int src)
	{
		if(objectID <= 0)
		{
			return;
		}

		Integer oid = new Integer(objectID);

		synchronized(ASMObjectIDCache.class)
		{
			_idMap.put(buildKey(objectName, objectType, src), oid);
		}
	}

	public int getObjectID(String objectName, String objectType, int src) throws Exception
	{
		synchronized(ASMObjectIDCache.class)
		{
			if(!_initialized)
			{
				init();
			}

			// An unknown key gives a null Integer, reported as 0 (no ID below 1 is stored).
			Integer result = (Integer)_idMap.get(buildKey(objectName, objectType, src));
			
			return result == null ? 0 : result.intValue();
		}
	}

	protected String buildKey(String objectName, String objectType, int src)
	{
		// A null name or type becomes empty, so null and "" give the same key; for example
		// ("Orders", null, 2) gives "Orders||2".
		if(objectName == null)
		{
			objectName = "";
		}

		if(objectType == null)
		{
			objectType = "";
		}
		return (objectName + KEY_DELIM + objectType + KEY_DELIM + src);
	}
	
	
}
