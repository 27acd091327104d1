/*
 * Answers "GetDBAccess" requests with one user's data-source login as result-set XML. It checks
 * that the user and partition exist and that the user is not disabled, then reads the stored login
 * for that user and data source, decrypts its password and serializes it. Each answer is kept in a
 * static map until clearCache empties it.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMUser;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheReqGetDBAccess extends RequestInterface
{
	private static final Logger logger = Logger.getLogger(ReqGetDBAccess.class);

	private static RoleManager roleManager = RoleManager.getInstance();
	private static UserManager userManager = UserManager.getInstance();
	private static Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
	
	public CacheReqGetDBAccess()
	{
		super("GetDBAccess");
	}

	@Override
	public String process(HashMap parameters) throws Exception
	{
		if (logger.isTraceEnabled()) logger.trace("Entering process(" + parameters +")...");
		
		String userName = (String)parameters.get("user_login");
		String partitionName = (String)parameters.get("partition_name");
		String dsName = (String)parameters.get("data_source");
		// The key joins the three parameters, e.g. "jdoe#%#%#east#%#%#ds1"; a missing parameter
		// appears as the text "null".
		String cacheKey = userName+"#%#%#"+partitionName+"#%#%#"+dsName;
		String resultSetXML = map.get(cacheKey);
		
		// A hit returns at once, so the user, partition and status checks below run only on the
		// first request for a key.
		if (resultSetXML != null)
		{
			return resultSetXML;
		}
		
		User user = userManager.getUserByName(userName);
		
		if (user == null)
		{
			throw new GeneralSecurityException ("Unknown user name: " + userName);
		}
		else
		{
			Role partition = roleManager.getRoleByName(partitionName);
			
			if (partition == null)
			{
				// The partition name may lack the role prefix, try it with the prefix.
				
				partition = roleManager.getRoleByName(userManager.getRolePrefix() + partitionName);
				
				// For example, with role prefix P, a name "east" that is not found as given is
				// looked up as P + "east" before this check gives up.
				if (partition == null)
				{
					throw new GeneralSecurityException ("Unknown partition name: " + partitionName);
				}
			}
			
			int status = user.getStatus().intValue();
			
			// Only the disabled status is refused; any other status goes on.
			if (status == USMUser.STATUS_DISABLED)
			{
				throw new GeneralSecurityException ("User is disabled: " + userName);
			}
			
			SuiteSecurityManager sm = BaseSecurityManager.getInstance();
			PasswordManager pm = PasswordManager.getInstance();
			
			List<DbAccess> dbAccessList = new ArrayList<DbAccess>();
			// The partition found above is only checked for existence; the partition id written
			// out comes from this access record.
			USMDBAccess usmDbAccess = sm.getDbAccess(user.getId(), dsName);

			if (usmDbAccess != null)
			{
				usmDbAccess.setUserLogin(userName);
				String password = pm.decrypt(usmDbAccess.getDbPassword());
				
				DbAccessImpl dbAccess = new DbAccessImpl();
				dbAccess.setDataSource(dsName);
				dbAccess.setDbLogin(usmDbAccess.getDbLogin());
				dbAccess.setDbPassword(password);
				dbAccess.setPartitionID(usmDbAccess.getPartitionId());
				
				dbAccessList.add(dbAccess);
				
				if (logger.isDebugEnabled()) logger.debug("dbAccessList: " + dbAccessList);
				resultSetXML = ResultSetXmlOutputter.getResultSetXML(getAction(), dbAccessList);
			}
			else
			{
				// With no access record the list stays empty, and that empty result is cached like
				// a full one.
				logger.error("For user (" + userName + ") datasource (" + dsName + ") is null");
				resultSetXML =ResultSetXmlOutputter.getResultSetXML(getAction(), dbAccessList);
			}
		}
		
		// Reached only without an exception, so failed lookups are never cached and are tried
		// again on the next request.
		map.put(cacheKey, resultSetXML);
		return resultSetXML;
	}
	
	public static void clearCache()
	{
		map.clear();
	}
}
