/*
 * Looks up a function's access map type through the "GetAccessMapType" query, reading only the
 * first row; with no result set or no rows it logs a warning naming the func_id parameter and
 * returns 1.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.amconfig.AMConfigFactory;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class FunctionUtil {
	private static Logger logger = Logger.getLogger(FunctionUtil.class.getName());

	public static int getAccessMapTypeByFunctionId(Connection conn, SQLCaller sqlCaller, HashMap parameters) throws Exception{
		ResultSet rs = sqlCaller.execute(AMConfigFactory.getInstance().getApiXml(), conn, "GetAccessMapType", parameters);
		if(rs != null)
		{
			if(rs.next()){
				return rs.getInt("access_map_type");
			}
		}
		String func_id = (String)parameters.get("func_id");
		logger.warn("got no rows hile searching for access_map_type for func_id:" + func_id);
		return 1;
	}
	
}
