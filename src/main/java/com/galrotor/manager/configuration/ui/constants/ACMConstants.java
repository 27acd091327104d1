/*
 * Holds shared constants for the configuration UI: implementation keys, the '|' path separator,
 * client root names, XML node and attribute names, and XPath building blocks. The class has only
 * static final fields and no behavior.
 */
package com.galrotor.manager.configuration.ui.constants;

public class ACMConstants {
    
	/**
	 * IMPL_KEY_AMS and CONFIG_CLIENT_MANAGER share the value "Manager", so a comparison against
	 * one also matches the other.
	 */
	public static final String IMPL_KEY_AMS = "Manager";
	public static final String IMPL_KEY_DB = "Database";
	public static final String IMPL_KEY_XPATH = "XPath";
	public static final String IMPL_KEY_ELEMENT = "Element";
	public static final String IMPL_KEY_PROPERTYINFO_HMTL_CONTROL = "html";
	
	/**
	 * Built with new String(), so this is an empty string that is a different object from the ""
	 * literal; compare it with equals, not ==.
	 */
	public static final String DEFAULT_TEXT_VALUE = new String();
	/**
	 * Same character that Adapter.convertPath puts in place of '/'.
	 */
	public  static final String PATH_SEP  = "|";
	public static final String CONFIG_CLIENT_ROOT = "Affinium";
    public static final String CONFIG_CLIENT_CAMPAIGN = "Campaign";
    public static final String CONFIG_CLIENT_MANAGER = "Manager";
    
    public static final String NODE_NAME_ROOT = "configuration";
    	

	//Data Related;
	public static final String NODE_NAME_SUITE = "suite";
    public static final String NODE_NAME_APPLICATIONS = "Applications";
    public static final String NODE_NAME_PROPERTY = "Property";
	public static final String NODE_NAME_DATAFILTERING = "datafiltering";
	public static final String NODE_NAME_SCHEDULER = "scheduler";
	public static final String NODE_NAME_SECURITY = "security";
	public static final String NODE_NAME_REGION_SETTING = "regionSetting";
	public static final String ATTR_NAME_NAME = "name";
	public static final String ATTR_NAME_DISPLAY_NAME = "displayName";
	public static final String ATTR_NAME_DESC = "description";
	public static final String ATTR_NAME_TYPE = "type";
	public static final String ATTR_NAME_IS_SIMPLE = "isSimple";
	public static final String ATTR_NAME_UPDATE_USERNAME = "updateUser";
    public static final String ATTR_NAME_UPDATE_DATE = "updateDate";
    public static final String ATTR_NAME_HIDDEN = "hidden";
    public static final String ATTR_NAME_READONLY = "readOnly";
	
	//XPath navigation
    public static final String XPATH_SEPARATOR = "/";
    /**
     * Evaluates to "/configuration": the separator followed by NODE_NAME_ROOT.
     */
    public static final String XPATH_ROOT_ELEMENT = XPATH_SEPARATOR + NODE_NAME_ROOT;
    
    public static final String XPATH_EXPR_IMMEDIATE_CHILDREN = "child::*";
    public static final int LEVEL_SELF = 0;
    public static final int LEVEL_IMMEDIATE_CHILDREN = 1;
	}
