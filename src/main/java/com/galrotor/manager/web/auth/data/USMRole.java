package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.util.FormatData;

import java.io.Serializable;
import java.util.MissingResourceException;

import org.apache.commons.lang.StringUtils;

public class USMRole implements Serializable {

    private static final long serialVersionUID = -1505441593159189038L;

    public static final String LINE_SEPARATOR = "\n";

    public static final String ALL_USERS = "All Users";

    // Table constants
    public static final String TABLE_NAME       = "usm_role";
    public static final String COL_ROLE_ID      = "role_id";
    public static final String COL_ROLE_NAME    = "role_name";
    public static final String COL_ROLE_DESC    = "role_desc";
    public static final String COL_CREATE_DATE  = "create_date";
    public static final String COL_UPDATE_DATE  = "update_date";
    public static final String COL_PARENT_ROLE  = "parent_role_id";
    public static final String COL_SYSTEM_DEFINED = "system_defined";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_PARTITION_ID = "partition_id";

    // NB_COL should always be updated when
    // either primary keys or non-primary keys changes
    public static final int NB_COL = 12;
    public static final int COL_ROLE_NAME_LENGTH = 64;
    public static final int COL_ROLE_DESC_LENGTH = 256;

    public static final int ACTIVE = 0;
    public static final int DEACTIVATED = 1;

    //
    // Internal class for SystemDefined
    //
    public static class SystemDefined {
        //
        // Not a system defined role
        public static final int USER_DEFINED = 0;
        public static final String USER_DEFINED_AS_STRING = "0";
        //
        // system defined
        public static final int SYSTEM_DEFINED = 1;
        public static final String SYSTEM_DEFINED_AS_STRING = "1";
    }
    /**
     * Get the localized role name.
     *
     * @param roleName   Role Name
     */
    public static String getLocalizedRoleName(String roleName) {
        // A role named "Admin" looks up the key "Admin.Name"; if the key is missing, the raw name
        // is returned instead.
        String key = roleName + ".Name";
        String result = "";
        try {
            result = I18nUtility.createMsg(key, null, "resourcebundles/systemGroups");
        } catch (MissingResourceException mre) {
            result = roleName;
        }
        return result;
    }

    /**
     * Get the localized role description.
     *
     * @param roleDesc   Role Description
     */
    public static String getLocalizedRoleDesc(String roleDesc) {
        // The description is passed through FormatData.formatAlphanumeric before the key is built,
        // so the fallback returns the formatted text, not the original.
        roleDesc = FormatData.formatAlphanumeric(roleDesc);
        String key = roleDesc + ".Desc";
        String result = "";
        try {
            result = I18nUtility.createMsg(key, null, "resourcebundles/systemGroups");
        } catch (MissingResourceException mre) {
            result = roleDesc;
        }
        return result;
    }


    /**
     * Converts the security role description key into the localized string.
     * 
     * @param keyDesc
     *            String: the system role description key
     * @return String: the localized description
     */
    public static String getLocalizedSecurityRoleDesc(String keyDesc) {
        String result = "";
        try {
            if (StringUtils.isNotEmpty(keyDesc)) {
                result = I18nUtility.createMsg(keyDesc, null,
                        "resourcebundles/com/galrotor/manager/security/securitymsgs");
            }
        } catch (MissingResourceException mre) {
            result = keyDesc;
        }
        return result;
    }

}
