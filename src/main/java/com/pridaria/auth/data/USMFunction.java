/*
 * Holds one row of the usm_function table plus its application name, and exposes the column keys
 * used to read it from a map. createInstance copies each key through the setters. setAccessMapType
 * filters out null values there, and getDisplayName falls back to the function name. Together
 * these two methods decide the access map type and the label callers see.
 */
package com.pridaria.auth.data;

import java.util.HashMap;

/*
 * Data class for USM (usm_function) table.
 *
 */
public class USMFunction {

    /**
     * Numeric access map type codes. The accessMapType field holds codes as strings and defaults
     * to "3", the same value as ACCESS_MAP_TYPE_BY_GROUPS.
     */
    public static final int ACCESS_MAP_TYPE_ALL       = 1;
    public static final int ACCESS_MAP_TYPE_NONE      = 2;
    public static final int ACCESS_MAP_TYPE_BY_GROUPS = 3;

    // Table name and constants
    public static final String TABLE_NAME = "usm_function";
    
    public static final String COL_FUNC_ID = "func_id";
    public static final String COL_APP_ID = "app_id";
    public static final String COL_FUNC_NAME = "func_name";
    public static final String COL_FUNC_DESC = "func_desc";
    public static final String COL_APP_NAME = "app_name";
    public static final String COL_ACCESS_MAP_TYPE = "access_map_type";
    public static final String COL_DISPLAY_NAME = "display_name";

    /**
     * Unlike the fields below, these have no default and stay null until set.
     */
    protected String funcId;
    protected String appId;
    
    protected String funcName = "";
    protected String funcDesc = "";
    protected String appName = "";    
    protected String accessMapType = "3";
    protected String displayName = "";
    
    public String getFuncId() {
        return(funcId);
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getAppId() {
        return(appId);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFuncDesc() {
        return(funcDesc);
    }

    public void setFuncDesc(String funcDesc) {
        this.funcDesc = funcDesc;
    }

    public String getFuncName() {
        return(funcName);
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getAppName() {
        return(appName);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAccessMapType() {
        return(accessMapType);
    }

    public void setAccessMapType(String accessMapType) {
        // A null, or the text "null" in any letter case, is ignored and the previous value is
        // kept. For example, a map holding "NULL" leaves the default "3" in place.
        if (accessMapType != null && !accessMapType.equalsIgnoreCase("null"))
            this.accessMapType = accessMapType;
    }

    
    public String getDisplayName() {
        // A null or whitespace-only display name such as "  " counts as absent, and funcName is
        // returned instead.
        if (displayName != null && displayName.trim().length() > 0)
            return displayName;
        else 
            return funcName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /*
     * Creates an instance of USMFunction from valueMap
     */
    public static USMFunction createInstance(HashMap valueMap) {
        USMFunction result = null;

        // A null or empty map returns null. Present values go through the setters, so
        // access_map_type gets the null filter and display_name the fallback above.
        if (valueMap != null && valueMap.size() != 0) {
            result = new USMFunction();

            result.setFuncId((String) valueMap.get(COL_FUNC_ID));
            result.setAppId((String) valueMap.get(COL_APP_ID));
            result.setAppName((String) valueMap.get(COL_APP_NAME));
            result.setFuncName((String) valueMap.get(COL_FUNC_NAME));
            result.setFuncDesc((String) valueMap.get(COL_FUNC_DESC));
            result.setAccessMapType((String) valueMap.get(COL_ACCESS_MAP_TYPE));
            result.setDisplayName((String) valueMap.get(COL_DISPLAY_NAME));
        }

        return result;
    }
}
