package com.galrotor.management.config.ui.constants;

/**
 *  - Constant values organizer for look up among various other configuration management utility components 
 */
public class ACMConstants {
    
    /**
     * configuration service implementation map key AMS implementation
     */
    public static final String IMPL_KEY_AMS = "Manager";

    /**
     * configuration service implementation map key DB implementation
     */
    public static final String IMPL_KEY_DB = "Database";

    /**
     * configuration service implementation map key XPATH implementation
     */
    public static final String IMPL_KEY_XPATH = "XPath";

    /**
     * configuration service implementation map key Element implementation
     */
    public static final String IMPL_KEY_ELEMENT = "Element";

    /**
     * configuration service implementation map key HTML control implementation
     */
    public static final String IMPL_KEY_PROPERTYINFO_HMTL_CONTROL = "html";

    /**
     * constant to represent the default value for empty text item
     */
    public static final String DEFAULT_TEXT_VALUE = new String();

    /**
     * path separator constant
     */
    public static final String PATH_SEP = "|";

    /**
     * configuration object client type root node
     */
    public static final String CONFIG_CLIENT_ROOT = "Affinium";

    /**
     * Campaign Server client type node
     */
    public static final String CONFIG_CLIENT_CAMPAIGN = "Campaign";
    
    /**
     * AMS client type node
     */
    public static final String CONFIG_CLIENT_MANAGER = "Manager";

    /**
     * configuration root node name
     */
    public static final String NODE_NAME_ROOT = "configuration";
    
    /**
     * Suite node, child of config root
     */
    public static final String NODE_NAME_SUITE = "suite";
    
    /**
     * Applications node, child of Suite
     */
    public static final String NODE_NAME_APPLICATIONS = "Applications";

    /**
     * Property node
     */
    public static final String NODE_NAME_PROPERTY = "Property";

    /**
     * Datafiltering node, child of Suite
     */
    public static final String NODE_NAME_DATAFILTERING = "datafiltering";
    
    /**
     * Scheduler node, child of Suite
     */
    public static final String NODE_NAME_SCHEDULER = "scheduler";
    
    /**
     * Security node, child of Suite
     */
    public static final String NODE_NAME_SECURITY = "security";
    
    /**
     * Region Setting node, child of Suite
     */
    public static final String NODE_NAME_REGION_SETTING = "regionSetting";

    /**
     * category name attribute name
     */
    public static final String ATTR_NAME_NAME = "name";

    /**
     * category display name attribute name
     */
    public static final String ATTR_NAME_DISPLAY_NAME = "displayName";

    /**
     * Application description attribute name
     */
    public static final String ATTR_NAME_DESC = "description";
    
    /**
     * Application type attribute name
     */
    public static final String ATTR_NAME_TYPE = "type";
    
    /**
     * 	Application attribute isSimple
     */
    public static final String ATTR_NAME_IS_SIMPLE = "isSimple";
    
    /**
     * Category node property updateUser
     */
    public static final String ATTR_NAME_UPDATE_USERNAME = "updateUser";
    
    /**
     * Category node property updateDate
     */
    public static final String ATTR_NAME_UPDATE_DATE = "updateDate";
    
    /**
     * Property node property hidden
     */
    public static final String ATTR_NAME_HIDDEN = "hidden";

    /**
     * Property node property readOnly
     */
    public static final String ATTR_NAME_READONLY = "readOnly";
    
    /**
     * Separator of xpath parts
     */
    public static final String XPATH_SEPARATOR = "/";

     /**
     * Xpath root element
     */
    public static final String XPATH_ROOT_ELEMENT = XPATH_SEPARATOR + NODE_NAME_ROOT;

    /**
     * Xpath expression to get all immediate children categories
     */
    public static final String XPATH_EXPR_IMMEDIATE_CHILDREN = "child::*";
    
    /**
     * Level of the category itself
     */
    public static final int LEVEL_SELF = 0;
    
    /**
     * Level of the immediate children of a category
     */
    public static final int LEVEL_IMMEDIATE_CHILDREN = 1;
}
