/*
 * Caches object ids in one static map shared by all instances, keyed by name, type and source and
 * filled from the "ListAllObjects" query on first use. The constructor and getObjectID load it
 * while the flag is unset, and addObjectID and removeObjectID then edit it in place. Every access
 * locks the class object, so a load and a lookup never interleave.
 */
package com.galrotor.manager.web.auth.server;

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
	
	/**
	 * Maps keys from buildKey to Integer ids; init swaps in a fresh map on each load, so entries
	 * from an earlier load do not survive it.
	 */
	protected static HashMap _idMap = new HashMap();
    protected static boolean _initialized = false;
		
	public ASMObjectIDCache() throws Exception
	{
		synchronized (ASMObjectIDCache.class)
		{
			if (!_initialized)
			{
				init();
			}
		}
	}

	public void init() throws Exception
	{
		DBConnector connector = null;
		DBConnection conn = null;
		SQLCaller _sqlCaller = new SQLCaller();

		synchronized (ASMObjectIDCache.class)
		{
			try 
			{
				connector = new DBConnector();
				conn = connector.getConnection();
				ResultSet rs = _sqlCaller.execute(AMConfigFactory.getInstance().getApiXml(), conn.conn, "ListAllObjects", null);

				// _initialized is set only when a result set comes back, so a null result leaves
				// the flag unset and the next lookup retries the load.
				if (rs != null)
				{
					int oid;
					_idMap = new HashMap();
					String objectName;
					String objectType;
					int source;

					while (rs.next())
					{
						source = rs.getInt("source");
						objectType = rs.getString("objtype_name");
						objectName = rs.getString("obj_name");
						oid = rs.getInt("obj_id");

						// Rows with the same name, type and source overwrite one another, so the
						// last row read wins.
						addObjectID(oid, objectName, objectType, source);
					}

					_initialized = true;
				}
			}
			finally
			{
				if (conn != null)
				{
					connector.releaseConnection(conn);
				}
				_sqlCaller.cleanUp();
			}
		}
	}

	// Removes the first name-to-id mapping that points at the given id.
	public void removeObjectID(int objectId)
	{
		if (objectId <= 0) return;
		
		Integer oid = new Integer(objectId);
		
		synchronized (ASMObjectIDCache.class)
		{
		// Linear scan over all keys to find the entry with this id.
		Iterator i = _idMap.keySet().iterator();
		
		String key;
		Integer value;
		
		while (i.hasNext())
		{
			key = (String)i.next();
			value = ((Integer)_idMap.get(key));
			
			// Several keys can hold the same id; only the first one met in the map's iteration
			// order is removed.
			if (value.equals(oid))
			{
				_idMap.remove(key);
				return;
			}
		}
		}
	}

	public void addObjectID(int objectID, String objectName, String objectType, int src)
	{
		// Ids of zero or less are never stored, which keeps 0 free as the not-found answer of
		// getObjectID.
		if (objectID <= 0) return;
			
		Integer oid = new Integer(objectID);
		synchronized (ASMObjectIDCache.class)
		{
			_idMap.put(buildKey(objectName, objectType, src), oid);
		}
	}

	public int getObjectID(String objectName, String objectType, int src) throws Exception
	{
		synchronized (ASMObjectIDCache.class)
		{
		if (!_initialized)
		{
			init();
		}
		
		Integer result = (Integer)_idMap.get(buildKey(objectName, objectType, src));
		return result == null ? 0 : result.intValue();
		}
	}
	
	protected String buildKey(String objectName, String objectType, int src)
	{
		// Null parts become empty, so ("report", null, 2) gives "report||2", the same key as
		// ("report", "", 2).
		if (objectName == null) objectName = "";
		if (objectType == null) objectType = "";
		
		return objectName + KEY_DELIM + objectType + KEY_DELIM + src;
	}
}
