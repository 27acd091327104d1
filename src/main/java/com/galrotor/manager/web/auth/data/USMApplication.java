/*
 * Holds one application record as four string fields and builds it from a column-keyed value map.
 * The COL_ constants are the map keys that createInstance reads, and getDisplayName falls back to
 * the application name when no display name is present.
 */
package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

public class USMApplication implements Serializable {

	private static final long serialVersionUID = 4231409573300990491L;

	/* Table, column names */
	public static final String TABLE_NAME			= "usm_application";
	/**
	 * Each COL_ constant is the key createInstance looks up in its value map.
	 */
	public static final String COL_APP_ID			= "app_id";
	public static final String COL_APP_NAME			= "app_name";
	public static final String COL_APP_DESC			= "app_desc";
	public static final String COL_DISPLAY_NAME		= "display_name";

	/** Well known Manager application name. */
	public static final String MANAGER_APP_NAME		= "Manager";
	
	/**
	 * Fields start as empty strings, but createInstance replaces any of them with null when its
	 * key is absent from the map.
	 */
	private String _appId = "";
	private String _appDesc = "";		
	private String _appName = "";
	private String _displayName = "";

	// ==================== Getters/Setters =====================
	
	public String getAppId() {
		return _appId;
	}

	public void setAppId(String id) {
		this._appId = id;
	}

	public String getAppDesc() {
		return _appDesc;
	}

	public void setAppDesc(String desc) {
		this._appDesc = desc;
	}

	public String getAppName() {
		return _appName;
	}
	
	public void setAppName(String name) {
		this._appName = name;
	}
	
	/**
	 * If StringUtil.isEmpty reports the display name empty, the application name is returned
	 * instead.
	 */
	public String getDisplayName() {
		if (StringUtil.isEmpty(_displayName))
			return _appName;
		else
			return _displayName;
	}

	public void setDisplayName(String displayName) {
		this._displayName = displayName;
	}


	// ========================= Static methods ========================================
	
	/**
	 * Create USMApplication instance with the given data.
	 * @param valueMap key-value pairs for attributes
	 * @return USMApplication instance, null if no data is provided.
	 */
	public static USMApplication createInstance(HashMap valueMap) {
		// A null or empty map yields null rather than a blank instance, so callers must null-check
		// the result.
		if (valueMap == null || valueMap.size() == 0)
			return null;

		USMApplication result = new USMApplication();
		// Each value is cast to String, so a map entry of another type fails here with a
		// ClassCastException.
		result.setAppDesc((String)valueMap.get(COL_APP_DESC));
		result.setAppName((String)valueMap.get(COL_APP_NAME));
		result.setAppId((String)valueMap.get(COL_APP_ID));
		result.setDisplayName((String)valueMap.get(COL_DISPLAY_NAME));
		
		return result;
	}
	
}
