/*
 * Looks up the access_map_type of an application function by running the GetAccessMapType query
 * from the configured API XML through the given SQLCaller and connection.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfigFactory;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class FunctionUtil {

	private static Logger logger = Logger
			.getLogger(FunctionUtil.class.getName());

	/**
	 * Lookup access_map_type given the func_id from table App_Functions.
	 * 
	 * @param conn
	 * @param sqlCaller
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	public static int getAccessMapTypeByFunctionId(Connection conn,
			SQLCaller sqlCaller, HashMap parameters) throws Exception {
		ResultSet rs = sqlCaller.execute(AMConfigFactory.getInstance()
				.getApiXml(), conn, "GetAccessMapType", parameters);

		// Only the first row is read. A null result or no rows gives the default 1 after a warning
		// naming func_id, which is cast to String for that message.
		if (rs != null && rs.next()) {
			return rs.getInt("access_map_type");
		} else {
			String func_id = (String) parameters.get("func_id");

			logger
					.warn("got no rows hile searching for access_map_type for func_id:"
							+ func_id);

			return 1;
		}

	}

}
