/*
 * Holds one row of the usm_application table as four string fields and exposes the column-name
 * constants used to read that row from a map. createInstance builds an instance from such a map,
 * and getDisplayName resolves the label shown for the application.
 */
package com.pridaria.auth.data;

import com.galrotor.manager.utils.StringUtil;

import java.util.HashMap;

/*
 * Data class for USM (usm_application) table.
 */
public class USMApplication {

    // Table name and constants
    public static final String TABLE_NAME = "usm_application";
    public static final String COL_APP_ID = "app_id";
    public static final String COL_APP_NAME = "app_name";
    public static final String COL_APP_DESC = "app_desc";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String MANAGER_APP_NAME = "Manager";

    // fields
    private String appId = "";
    /**
     * Fields start as empty strings, but the setters accept null. A map without one of the keys
     * therefore replaces that default with null.
     */
    private String appDesc = "";
    private String appName = "";
    private String displayName = "";

    public String getAppId() {
        return( appId);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppDesc() {
        return( appDesc);
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppName() {
        return( appName);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Returns the display name, falling back to the value of appName if displayName is empty.
     */
    
    public String getDisplayName() {
        // When displayName counts as empty, whatever appName holds is returned unchecked,
        // including an empty string or null.
        if (StringUtil.isEmpty(displayName))
            return appName;
        else
            return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /*
     * Creates an instance of USMApplication from valueMap
     */
    public static USMApplication createInstance(HashMap valueMap) {
        USMApplication result = null;

        // A null or empty map yields null rather than a blank instance, so callers must check the
        // result. A map value that is not a String throws ClassCastException at the casts below.
        if (valueMap != null && valueMap.size() != 0) {
            result = new USMApplication();

            result.setAppDesc((String) valueMap.get(COL_APP_DESC));
            result.setAppName((String) valueMap.get(COL_APP_NAME));
            result.setAppId((String) valueMap.get(COL_APP_ID));
            result.setDisplayName((String) valueMap.get(COL_DISPLAY_NAME));
        }

        return( result);
    }
}
