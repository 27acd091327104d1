/*
 * Copies a role map's role_id, role_name and role_desc values into a new map under func_id,
 * func_name and func_desc; a null role gives an empty map.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import java.util.HashMap;
import java.util.Map;

/**
 * Assumption: Functions are now Roles
 */
public class RoleFunctionConverter {
	public static Map convertRoleToFunction(Map role){
		Map result=new HashMap();
		if(role!=null){
			result.put("func_id", (String)role.get("role_id"));
			result.put("func_name", (String)role.get("role_name"));
			result.put("func_desc", (String)role.get("role_desc"));
		}
		return result;
	}
	
	public static Map convertFunctionToRole(Map function){
		return null;
	}
	
}
