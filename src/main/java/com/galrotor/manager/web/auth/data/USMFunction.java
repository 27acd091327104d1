/*
 * Holds one function record tied to an application, with a name, description, display name and
 * access-map type, all kept as strings. createInstance fills it from a column-keyed value map
 * using the COL_ constants. setAccessMapType filters out null-like input so the default is kept,
 * and getDisplayName falls back to the function name.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;
import java.util.HashMap;

public class USMFunction implements Serializable {

	private static final long serialVersionUID = -5270459643387355616L;

	/**
	 * These int codes are compared against accessMapType, which is stored as a String, so callers
	 * must convert one side before comparing.
	 */
	public static final int	ACCESS_MAP_TYPE_ALL 		= 1;
	public static final int	ACCESS_MAP_TYPE_NONE 		= 2;
	public static final int	ACCESS_MAP_TYPE_BY_GROUPS 	= 3;	

	public static final String TABLE_NAME = "usm_function";
	public static final String COL_FUNC_ID = "func_id";
	public static final String COL_APP_ID = "app_id";
	public static final String COL_FUNC_NAME = "func_name";
	public static final String COL_FUNC_DESC = "func_desc";
	public static final String COL_APP_NAME = "app_name";
	public static final String COL_ACCESS_MAP_TYPE = "access_map_type";
	public static final String COL_DISPLAY_NAME	= "display_name";

	/**
	 * funcId and appId start as null, unlike the other fields, which start as empty strings.
	 */
	protected String funcId;
	protected String appId;
	protected String funcName = "";
	protected String funcDesc = "";
	protected String appName = "";
	/**
	 * The default "3" is the string form of ACCESS_MAP_TYPE_BY_GROUPS.
	 */
	protected String accessMapType = "3";
	protected String displayName = "";

	
	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String id) {
		this.funcId = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String name) {
		this.funcName = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAccessMapType() {
		return accessMapType;
	}

	public void setAccessMapType(String accessMapType) {
		// A null value or the text "null" in any case is ignored, so the previous value stays. For
		// example, "NULL" leaves "3", while "1" replaces it.
		if(accessMapType != null && !accessMapType.equalsIgnoreCase("null")){
			this.accessMapType = accessMapType;
		}
	}
	
	public String getDisplayName() {
		// A null, empty or whitespace-only display name falls back to funcName. For example, "  "
		// with funcName "Edit" returns "Edit".
		if (displayName != null && displayName.trim().length()>0)
			return displayName;
		else
			return funcName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// ========================= Static methods ========================================
	
	/**
	 * Create USM Function instance with the given data.
	 * @param valueMap key-value pairs for the member variables
	 * @return USMFunction instance, null if no data is provided.
	 */
	public static USMFunction createInstance(HashMap valueMap) {
		// A null or empty map yields null instead of an instance.
		if (valueMap == null || valueMap.size() == 0)
			return null;

		USMFunction result = new USMFunction();

		result.setFuncId((String) valueMap.get(USMFunction.COL_FUNC_ID));
		result.setAppId((String) valueMap.get(USMFunction.COL_APP_ID));
		result.setAppName((String) valueMap.get(USMFunction.COL_APP_NAME));
		result.setFuncName((String) valueMap.get(USMFunction.COL_FUNC_NAME));
		result.setFuncDesc((String) valueMap.get(USMFunction.COL_FUNC_DESC));
		// When the map has no access_map_type entry, get returns null, the setter ignores it, and
		// the default "3" survives.
		result.setAccessMapType((String) valueMap.get(USMFunction.COL_ACCESS_MAP_TYPE));
		result.setDisplayName((String) valueMap.get(USMFunction.COL_DISPLAY_NAME));
		
		return result;
	}
	
}
