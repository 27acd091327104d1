package com.pridaria.auth.converter.resultsetxml;

import java.util.HashMap;
import java.util.Map;

/**
 * h4.Description
 * <br/>
 * Converts Role to Function and vice versa
 */
public class RoleFunctionConverter {
	/**
	 * h4.Description
	 *  Converts Role Map to Function Map
	 */
	public static Map convertRoleToFunction(Map role) {
		// A null role yields an empty map, never null, so callers can read keys without a null
		// check.
		Map result = new HashMap();
		if (role != null) {
			// The casts assume each role value is a String; any other type throws
			// ClassCastException here.
			result.put("func_id", (String) role.get("role_id"));
			result.put("func_name", (String) role.get("role_name"));
			result.put("func_desc", (String) role.get("role_desc"));
		}
		return result;
	}

    /**
     * h4.Description
     * Placeholder which converts Function Map to Role Map
     */	
	public static Map convertFunctionToRole(Map function) {
		return null;
	}
}
