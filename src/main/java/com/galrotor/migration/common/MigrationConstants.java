/*
 * Holds the migration program's shared constants in one class with no methods and no state. They
 * cover numeric codes for stages, tasks, statuses, object and attribute types, ID kinds and
 * indexed queries, and strings for configuration keys, category and property names, XML node and
 * attribute names, directory names, path tokens and database type names. Every field except
 * EXCLUDED_FIELD_NAMES is a static final primitive or String set from a constant expression, so
 * Java copies its value into each class that reads it. After changing a value, recompile every
 * class that uses it, not just this one.
 */
package com.galrotor.migration.common;

/**
 * Migration Constants class
 */

public class MigrationConstants
{

    public static final String COMMON = "Common";
    public static final String MANAGER = "Manager";

    /**
     * Task codes below are built as stage times 100 plus a task number. With this stage at 1, the
     * writer task is 101 and the SQL script task is 102. Dividing a code by 100 gives the stage
     * back, and the remainder gives the task. Changing this value moves both task codes with it.
     */
    public static final int MIGRATE_MANAGER_STAGE = 1;
    public static final int CONFIGURATION_WRITER_TASK = MIGRATE_MANAGER_STAGE * 100 + 1;
    public static final int RUN_SQL_SCRIPT_TASK = MIGRATE_MANAGER_STAGE * 100 + 2;

    /**
     * Integer status codes. The string statuses further down have five values, adding Skip and
     * Abort, so the two sets do not map one to one.
     */
    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_NOT_RUN = 2;

    /**
     * Object type codes run from 1 to 11 with no gaps. OBJECT_TYPE_ATTRIBUTEDEF sits apart at 999,
     * so a loop or array bounded by 1 to 11 leaves it out.
     */
    public static final int OBJECT_TYPE_SESSION = 1;
    public static final int OBJECT_TYPE_CAMPAIGN = 2;
    public static final int OBJECT_TYPE_SEGMENT = 3;
    public static final int OBJECT_TYPE_OFFER = 4;
    public static final int OBJECT_TYPE_PRODUCT = 5;
    public static final int OBJECT_TYPE_CUBE = 6;
    public static final int OBJECT_TYPE_OPTIMIZESESSION = 7;
    public static final int OBJECT_TYPE_CUSTOMMACRO = 8;
    public static final int OBJECT_TYPE_DERIVEDFIELD = 9;
    public static final int OBJECT_TYPE_TRIGGER = 10;
    public static final int OBJECT_TYPE_CELL = 11;
    public static final int OBJECT_TYPE_ATTRIBUTEDEF = 999;

    /**
     * Attribute data type codes run from 1 to 4. The enum style codes that follow are a separate
     * set and start at 0 for no enumeration.
     */
    public static final int ATTRIBUTE_TYPE_STRING = 1;
    public static final int ATTRIBUTE_TYPE_NUMBER = 2;
    public static final int ATTRIBUTE_TYPE_DATETIME = 3;
    public static final int ATTRIBUTE_TYPE_CURRENCY = 4;

    public static final int ATTRIBUTE_ENUM_TYPE_NO_ENUM = 0;
    public static final int ATTRIBUTE_ENUM_TYPE_REGULAR = 1;
    public static final int ATTRIBUTE_ENUM_TYPE_EDIT = 2;

    /**
     * Column type codes start at 7 rather than 1, and only these three values are defined here.
     */
    public static final int CTYPE_DOUBLE = 7;
    public static final int CTYPE_TEXT = 8;
    public static final int CTYPE_ATOF = 9;

    /**
     * Flag pair in which user defined is 0 and system defined is 1.
     */
    public static final int SYSTEM_DEFINED = 1;
    public static final int USER_DEFINED = 0;

    /**
     * Paired prefix strings for the source side and the destination side, in upper case with no
     * separator at the end.
     */
    public static final String SOURCE_MAP_PREFIX = "SRC";
    public static final String DESTINATION_MAP_PREFIX = "DEST";

    //ID_ATTR
    public static final int ID_CampaignID = 0;
    /**
     * With ID_CampaignID at 0 above, the ID kinds form a dense run from 0 to ID_Dummy at 28. That
     * is 29 codes with no gaps, so they fit the indices of an array of length 29. A kind appended
     * after ID_Dummy would take 29.
     */
    public static final int ID_ChannelID = 1;
    public static final int ID_CreativeID = 2;
    public static final int ID_CubeID = 3;
    public static final int ID_FlowchartID = 4;
    public static final int ID_FolderID = 5;
    public static final int ID_OfferID = 6;
    public static final int ID_OfferTrackID = 7;
    public static final int ID_ResponseID = 8;
    public static final int ID_SegmentID = 9;
    public static final int ID_SessionID = 10;
    public static final int ID_ACOSessionID = 11;
    public static final int ID_OptimizeID = 12;
    public static final int ID_ContactTrackID = 13;
    public static final int ID_ResponseTrackID = 14;
    public static final int ID_OfferGroupID = 15;
    public static final int ID_OfferHistoryID = 16;
    public static final int ID_RunID = 17;
    public static final int ID_TreatmentID = 18;
    public static final int ID_TargetCellID = 19;
    public static final int ID_OfferTemplateID = 20;
    public static final int ID_RuleID = 21;
    public static final int ID_OfferListId = 22;
    public static final int ID_AttributeDef = 23;
    public static final int ID_ResponseTypeID = 24;
    public static final int ID_ContactStatusID = 25;
    public static final int ID_PackageID = 26;
    public static final int ID_ResponsePackID = 27;
    public static final int ID_Dummy = 28;

    /**
     * Status words as text. NOT_RUN_STATUS is the only one in lower case and the only one that
     * contains a space.
     */
    public static final String FAILURE_STATUS = "Failed";
    public static final String SUCCESS_STATUS = "Success";
    public static final String SKIP_STATUS = "Skip";
    public static final String ABORT_STATUS = "Abort";
    public static final String NOT_RUN_STATUS = "not run";

    public static final int IDLIMIT_DEFAULT_BUFFER = 10000;
    /**
     * These hold the same numbers as ATTRIBUTE_ENUM_TYPE_NO_ENUM (0) and ATTRIBUTE_ENUM_TYPE_EDIT
     * (2), but they are separate fields, so changing one pair leaves the other as it was.
     */
    public static final int DEFAULT_ENUM_TYPE = 0;
    public static final int DEFAULT_ENUM_TYPE_2 = 2;
    public static final int DEFAULT_RETIRED = 0;
    public static final int DEFAULT_DISPLAY_ORDER = 1;
    public static final int DEAFULT_DISPLAY_POSITION = 1;
    public static final String DEFAULT_DISPLAY_ICON = "offertemplate_default.gif";
    public static final int DEFAULT_PARAMETER_FLAG = 0;
    public static final int DEFAULT_HIDDEN_FLAG = 0;
    /**
     * Same text as the rollup offer attribute name further down, but the two fields are
     * independent and must be edited together to stay equal.
     */
    public static final String DEFAULT_ROLLUP_ATTR_NAME = "Rollup";
    public static final int DEFAULT_ROLLUP_ATTR_LENGTH = 5;
    /**
     * Lower-case name prefixes with no trailing separator, so any suffix appended to them is
     * joined directly.
     */
    public static final String DEFAULT_AUDIENCELEVEL_NAME_PREFIX = "audiencelevel";
    public static final String DEFAULT_FIELD_NAME_PREFIX = "field";

    public static final String DEFAULT_OFFER_TEMPLATE_NAME = "Migration template";

    public static final String DEFAULT_CODE_GENERATOR = "uacoffercodegen";
    public static final String DEFAULT_PARTITION = "partition1";

    public static final String PROP_INT_OFFER_TEMPLATE_ID = "GLOBAL_OFFER_TEMPLATE_ID";

    /**
     * Most directory names here are single lower-case words. UDIHOME, UDI_CATALOGS and UDI_LOGS
     * hold capitalised text with spaces in it.
     */
    public static final String PARTITIONS = "partitions";
    public static final String SEGMENTS = "segments";
    public static final String CATALOGS = "catalogs";
    public static final String FTP = "ftp";
    public static final String TEMPLATES = "templates";
    public static final String CAMPAIGNS = "campaigns";
    public static final String SESSIONS = "sessions";
    public static final String XML = "xml";
    public static final String LOGS = "logs";
    public static final String EMESSAGE = "emessage";
    public static final String CUBES = "cubes";
    public static final String UDIHOME = "UDI Home";
    public static final String UDI_CATALOGS = "UDI Catalogs";
    public static final String UDI_LOGS = "UDI Logs";
    
    public static final String COLLABORATE = "collobarate";
    public static final String PROFILE = "profile";
    public static final String USERDIRS = "userdirs";

    /**
     * Upper-case key names. DATASOURCENAME and PARTITION_NAME_PERCENT are wrapped in underscores
     * on both sides, so their text differs from PARTITION_NAME even though the words match.
     */
    public static final String ROOT_FOLDER = "ROOT_FOLDER";
    public static final String PARTITION_NAME = "PARTITION_NAME";
    public static final String READER = "READER";
    public static final String MIGRATOR = "MIGRATOR";
    public static final String WRITER = "WRITER";
    public static final String MIGDATA = "MIGDATA";
    public static final String DATASOURCENAME = "_DATASOURCE_NAME_";
    public static final String PARTITION_NAME_PERCENT = "_PARTITION_NAME_";

    public static final String MASTER_MAP_FILE_NAME = "MASTER_MAP_FILE_NAME";
    /**
     * YES, TRUE and ONE hold upper-case words. ONE is the spelled-out word, not the digit 1.
     */
    public static final String YES = "YES";
    public static final String TRUE = "TRUE";
    public static final String ONE = "ONE";
    /**
     * Separators come in two forms: Strings (EQUAL_TO, SEMI_COLON, DOT) and chars (CHAR_COMMA,
     * CHAR_EQUAL and the square brackets). Pick the form the receiving method takes. String.split
     * reads its argument as a regular expression, and there a lone dot matches any character.
     */
    public static final String EQUAL_TO = "=";
    public static final String SEMI_COLON = ";";
    public static final String DOT = ".";
    /**
     * Ends with a dot, so appending a property name joins straight on; for example, concatenating
     * "url" gives "dbconfig.url".
     */
    public static final String DBCONFIG = "dbconfig.";
    public static final char CHAR_COMMA = ',';
    public static final char CHAR_EQUAL = '=';
    public static final char CHAR_OPEN_SQUARE_BRAC = '[';
    public static final char CHAR_CLOSE_SQUARE_BRAC = ']';
    public static final String UNKNOWN = "Unknown";
    /**
     * Same text as PROPERTY_NAME_TYPE further down, held in a separate field.
     */
    public static final String TYPE = "type";
    
    public static final String APP_CONFIG_FILE = "affinium_config.xml";

    /**
     * A fixed forward slash, independent of the file separator of the platform the program runs
     * on.
     */
    public static final String AMS_PATH_DELIMITER = "/";
    
    /**
     * Same text as CATEGORY_NAME_CAMPAIGN and FLOWCHART_TYPE_CAMPAIGN, but each is its own field.
     */
    public static final String CONFIG_CLIENT_NAME_CAMPAIGN = "Campaign";
    
    /**
     * Category names mostly start in lower case, but CATEGORY_NAME_CAMPAIGN is capitalised.
     * CATEGORY_NAME_PARTITIONS repeats the text of PARTITIONS.
     */
    public static final String CATEGORY_NAME_APPLICATION = "applications";
    public static final String CATEGORY_NAME_CAMPAIGN = "Campaign";
    public static final String CATEGORY_NAME_PARTITIONS = "partitions";
    public static final String CATEGORY_NAME_SERVER = "server";
    public static final String CATEGORY_NAME_SYSTEM_CODES = "systemCodes";
    public static final String CATEGORY_NAME_SYSTEM_TABLE_MAPPING = "systemTableMapping";
    public static final String CATEGORY_NAME_AUDIENCELEVELS = "audienceLevels";
    public static final String CATEGORY_NAME_VALIDATION = "validation";
    public static final String CATEGORY_NAME_MONITORING = "monitoring";
    
    /**
     * Property names in camel case. PROPERTY_NAME_NAME repeats ATTR_NAME_NAME, and
     * PROPERTY_NAME_TYPE repeats TYPE.
     */
    public static final String PROPERTY_NAME_PHYSICAL_TABLE_NAME = "physicalTableName";
    public static final String PROPERTY_NAME_NUMFIELDS = "numFields";
    public static final String PROPERTY_NAME_AUDIENCE_NAME = "audienceName";
    public static final String PROPERTY_NAME_TYPE = "type";
    public static final String PROPERTY_NAME_NAME = "name";
    
/**
 * Validation property names in the same camel case as the property names above.
 */
public static final String PROPERTY_NAME_VALIDATION_CLASS = "validationClass";
public static final String PROPERTY_NAME_VALIDATOR_CONFIGSTRING = "validatorConfigString";
public static final String PROPERTY_NAME_VALIDATION_CLASSPATH = "validationClasspath";
    
    public static final String PROPERTY_VALUE_TYPE_NUMERIC = "numeric";
    public static final String PROPERTY_VALUE_TYPE_TEXT = "text";

    /**
     * The SRC_ and DEST_ prefixes separate source table names from destination table names.
     * VALUE_OFFER_ID has the same text as the only entry of EXCLUDED_FIELD_NAMES.
     */
    public static final String SRC_TBL_UA_OfferExtAttr = "UA_OfferExtAttr";
    public static final String DEST_TBL_UA_AttributeDef = "UA_AttributeDef";
    public static final String VALUE_OFFER_TAG_TABLE = "Offer Tag Table";
    public static final String VALUE_CAMPAIGN_TAG_TABLE = "Campaign Tag Table";
    public static final String VALUE_OFFER_ID = "OfferID";

    /*Customer Attribute*/
    public static final String VALUE_INPUT_TYPE_DROPDOWN = "dropdown";


    /* Config XML */
    public static final String NODE_NAME_FIELDINFOLIST = "FieldInfoList";
    /**
     * NODE_NAME_FIELDINFO and NODE_NAME_FIELDINFO_2 differ only by case. XML element names are
     * case sensitive, so each one matches a different element.
     */
    public static final String NODE_NAME_FIELDINFO = "FieldInfo";
    public static final String NODE_NAME_FIELDINFO_2 = "fieldinfo";
    public static final String NODE_NAME_FIELDNAME = "FieldName";
    public static final String NODE_NAME_INTERNAL_FIELDNAME = "InternalFieldName";
    public static final String NODE_NAME_IS_ID = "IsID";
    public static final String NODE_NAME_NUMCHARS = "NumChars";
    public static final String NODE_NAME_FIELDTYPE = "FieldType";
    
    /**
     * Lower-case node names, unlike the capitalised field-info names above.
     */
    public static final String NODE_NAME_PROPERTY = "property";
    public static final String NODE_NAME_TABLE = "table";
    public static final String NODE_NAME_VALID_VALUES = "validvalues";
    public static final String NODE_NAME_ITEM = "item";
    public static final String NODE_NAME_AUDIENCELEVELS = "audiencelevels";
    public static final String NODE_NAME_AUDIENCELEVEL = "audiencelevel";
    
    /**
     * Attribute names in lower case. ATTR_NAME_NAME has the same text as PROPERTY_NAME_NAME.
     */
    public static final String ATTR_NAME_NAME = "name";
    public static final String ATTR_NAME_VALUE = "value";
    public static final String ATTR_NAME_INPUTTYPE = "inputtype";


    /* Excluded Fields Name*/
    public static final String[] EXCLUDED_FIELD_NAMES = {"OfferID"};

    /* Range for Run QUery */
    public static final int RUN_NULL_CHECK_BEGIN_INDEX = 100;
    /**
     * With the begin index at 100, the null checks span 100 to 129. Each check family below keeps
     * to its own hundred (200, 300, 400), so the ranges do not overlap.
     */
    public static final int RUN_NULL_CHECK_END_INDEX = 129;

    /**
     * Primary key checks span 200 to 225, 25 apart.
     */
    public static final int RUN_PK_CHECK_BEGIN_INDEX = 200;
    public static final int RUN_PK_CHECK_END_INDEX = 225;

    /**
     * Foreign key checks span 300 to 327, 27 apart.
     */
    public static final int RUN_FK_CHECK_BEGIN_INDEX = 300;
    public static final int RUN_FK_CHECK_END_INDEX = 327;
    
    /**
     * Bounds checks span 400 to 431. At 31 apart, this is the widest of the four check ranges.
     */
    public static final int RUN_BOUNDS_CHECK_BEGIN_INDEX = 400;
    public static final int RUN_BOUNDS_CHECK_END_INDEX = 431;
    
    // Assigned offer check.
    public static final int RUN_ASSIGN_OFFER_CHECK_INDEX = 500;
    
    /**
     * With the single assigned offer check at 500 above, pseudo folder checks take 510 to 512, and
     * 501 to 509 are left unused here.
     */
    public static final int RUN_PSEUDO_FOLDER_CHECK_BEGIN_INDEX = 510;
    public static final int RUN_PSEUDO_FOLDER_CHECK_END_INDEX = 512;

    /**
     * Select query indices fill one dense block from 600 to 608.
     */
    public static final int SELECT_CUBE_FILE_QUERY_INDEX = 600;
    public static final int SELECT_SEGMENT_FILE_QUERY_INDEX = 601;
    public static final int SELECT_RUNLOG_RESULTFILE_FILE_QUERY_INDEX = 602;
    public static final int SELECT_CAMPAIGN_QUERY_INDEX = 603;
    public static final int SELECT_SESSION_QUERY_INDEX = 604;
    public static final int SELECT_FLOWCHART_FILE_QUERY_INDEX = 605;
    public static final int SELECT_SESSION_TYPE_FOLDERS_QUERY_INDEX = 606;
    public static final int SELECT_CAMPAIGN_TYPE_FOLDERS_QUERY_INDEX = 607;
    public static final int SELECT_TRIGGER_DEFINITION_QUERY_INDEX = 608;

    //	 Stored Procedure for null check
    public static final int RUN_SP_CHECK_INDEX = 700;

    /* ProductDefFileMigrator & OfferTemplateFileMigrator Constants */
    public static final int INSERT_ATTR_MAP_ID = 900;
    /**
     * Following INSERT_ATTR_MAP_ID at 900, the ID-by-type operations take 901 to 903, and offer
     * templates take 904 and 905. Typed attribute inserts take 910 to 912 in string, number,
     * datetime order. Attribute retrieve and update take 920 and 921, enum values take 925, and
     * metadata lookups take 930 and 931.
     */
    public static final int INSERT_IDS_BY_TYPE = 901;
    public static final int RETRIEVE_IDS_BY_TYPE = 902;
    public static final int UPDATE_IDS_BY_TYPE = 903;
    public static final int SELECT_OFFER_TEMPLATE = 904;
    public static final int INSERT_OFFER_TEMPLATE = 905;
    public static final int INSERT_OFFER_TEMPLATE_STRING_ATTR = 910;
    public static final int INSERT_OFFER_TEMPLATE_NUMBER_ATTR = 911;
    public static final int INSERT_OFFER_TEMPLATE_DATETIME_ATTR = 912;
    public static final int SELECT_OFFER_TEMPLATE_ATTR = 913;
    public static final int RETRIEVE_ATTR_QUERY_ID = 920;
    public static final int UPDATE_ATTR_QUERY_ID = 921;
    public static final int INSERT_ENUM_ATTR_VALUES_QUERY_ID = 925;
    public static final int RETRIEVE_OFFER_EXT_ATTR_METADATA_QUERY_ID = 930;
    public static final int RETRIEVE_CAMPAIGN_EXT_ATTR_METADATA_QUERY_ID = 931;


    /* LegacyTableCopyTask range */
    public static final int LEGACY_TABLE_COPY_TASK_BEGIN_INDEX = 1000;
    /**
     * The legacy table copy range runs from 1000 to 1011. The misc entries that follow use 1101 to
     * 1104.
     */
    public static final int LEGACY_TABLE_COPY_TASK_END_INDEX = 1011;
    public static final int MISC_TABLE_COPY_SUMMARYCUBE = 1101;
    public static final int MISC_TABLE_COPY_FOLDER = 1102;
    public static final int MIGRATE_CHANNEL_TBL = 1103;
    public static final int MISC_TABLE_FOLDER_UPDATE_QUERY_INDEX = 1104;

    /* Misc Table other hard code migration */
    public static final int MISC_TABLE_INITIATIVES = 1005;

    /* personalization queries */
    public static final int SELECT_PERSONALIZATION_QUERY_INDEX = 1200;
    /**
     * Personalization queries pair a select at 1200 with an insert at 1201.
     */
    public static final int INSERT_PERSONALIZATION_DATA_QUERY_INDEX = 1201;

    /* custom macro queries */
    public static final int SELECT_CUSTMACRO_QUERY_INDEX1 = 1300;
    /**
     * Custom macro base queries fill 1300 to 1304. The _ORACLE and _DB2 variants of the insert sit
     * at 1310 and 1311, and those of the null-description insert at 1320 and 1321. The last digit
     * is 0 for the _ORACLE form and 1 for the _DB2 form.
     */
    public static final int SELECT_CUSTMACRO_QUERY_INDEX2 = 1301;
    public static final int INSERT_CUSTMACRO_DATA_QUERY_INDEX = 1302;
    public static final int UPDATE_CUSTMACRO_DATA_QUERY_INDEX = 1303;
    public static final int INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX = 1304;
    public static final int INSERT_CUSTMACRO_DATA_QUERY_INDEX_ORACLE = 1310;
    public static final int INSERT_CUSTMACRO_DATA_QUERY_INDEX_DB2 = 1311;
    public static final int INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX_ORACLE = 1320;
    public static final int INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX_DB2 = 1321;

    /* derived field queries */
    public static final int SELECT_DERIVEDFILED_QUERY_INDEX1 = 1400;
    /**
     * Derived field queries follow the custom macro base layout: selects at 1400 and 1401, insert
     * 1402, update 1403, null-description insert 1404. They have no database-specific variants.
     */
    public static final int SELECT_DERIVEDFILED_QUERY_INDEX2 = 1401;
    public static final int INSERT_DERIVEDFILED_DATA_QUERY_INDEX = 1402;
    public static final int UPDATE_DERIVEDFILED_DATA_QUERY_INDEX = 1403;
    public static final int INSERT_DERIVEDFILED_NULL_DESC_DATA_QUERY_INDEX = 1404;

    /* trigger list queries */
    public static final int SELECT_TRIGGERLIST_QUERY_INDEX1 = 1500;
    /**
     * Trigger list queries use the same first four slots, 1500 to 1503, and have no
     * null-description insert.
     */
    public static final int SELECT_TRIGGERLIST_QUERY_INDEX2 = 1501;
    public static final int INSERT_TRIGGERLIST_DATA_QUERY_INDEX = 1502;
    public static final int UPDATE_TRIGGERLIST_DATA_QUERY_INDEX = 1503;

    /* folder insert Queries */
    public static final int INSERT_FOLDER_DATA_QUERY_INDEX = 1600;

    /* stage 4 last cleanup task range */
    public static final int STAGE4_BEGIN_CLEANUP_TASK_INDEX = 1700;
    /**
     * The cleanup range runs from 1700 to 1707.
     */
    public static final int STAGE4_END_CLEANUP_TASK_INDEX = 1707;

    /**
     * Three severity words in lower case.
     */
    public static final String IGNORE = "ignore";
    public static final String ERROR = "error";
    public static final String WARNING = "warning";

    /**
     * Same text as SEMI_COLON and DOT above. Passed to String.split, the dot here is read as a
     * regular expression.
     */
    public static final String COMMA_DELIMITER = ",";
    public static final String SEMICOLON_DELIMITER = ";";
    public static final String DOT_DELIMITER = ".";
    /**
     * One-character markers held as Strings, not chars, so they suit String methods such as
     * startsWith and replace.
     */
    public static final String REPLACEMENT_INDICATOR = "#";
    public static final String REPLACEMENT_INDICATOR_FOR_IDS = "$";
    public static final String IGNORE_INDICATOR_FOR_REPORTING = "@";

    /**
     * Upper-case key names for the two bounds. IGNORE_VALUE is a separate number, 999.
     */
    public static final String LOWER_BOUND = "LOWER_BOUND";
    public static final String UPPER_BOUND = "UPPER_BOUND";
    public static final int IGNORE_VALUE = 999;

    /**
     * DISPLAY_DEBUG_MESSAGES holds camel-case text, while the SYSPROP_ keys after it hold
     * upper-case text with underscores.
     */
    public static final String DISPLAY_DEBUG_MESSAGES = "DisplayDebugMsgs";
    public static final String SYSPROP_FILECOPYLIMIT = "FILECOPYLIMIT";


    public static final String SYSPROP_CHOOSEOS = "CHOOSE_OS";

    public static final String SYSPROP_AFFINIUMHOME = "AFFINIUM_HOME";

    public static final String SYSPROP_SAVEIDS = "SAVEIDS";

    public static final String SYSPROP_DFLTITEMTYPE = "DFLT_ITEMTYPE";

    public static final String SYSPROP_BINDIR = "BINDIR";

    public static final String SYSPROP_NOSESUTIL = "NO_SESSUTIL";
    /**
     * MAX_PROMPT_ITEMS holds the number 20, while SYSPROP_MAXPROMPTITEMS holds the key text
     * "MAX_PROMPT_ITEMS". They share a spelling but not a type.
     */
    public static final int MAX_PROMPT_ITEMS = 20;
    public static final String SYSPROP_MAXPROMPTITEMS = "MAX_PROMPT_ITEMS";

    public static final String SYSPROP_IGNORE_SES_TEMP_FILES = "IGNORE_SES_TEMP_FILES";
    /**
     * The separator key and its default value "_" are kept side by side.
     */
    public static final String SYSPROP_OFFER_VERSION_COUNT_SEPARATOR = "OFFER_VERSION_COUNT_SEPARATOR";
    public static final String DEFAULT_OFFER_VERSION_COUNT_SEPARATOR = "_";

	/**
	 * Property names in camel case for the date and date-time output formats.
	 */
	public static final String DateOutputFormatString_PROPNAME = "DateOutputFormatString";
	public static final String DateTimeOutputFormatString_PROPNAME = "DateTimeOutputFormatString";

	/**
	 * Uses strftime-style tokens: year, month and day split by slashes, then hour (24-hour),
	 * minute and second split by colons.
	 */
	public static final String DateTimeOutputFormatString_VALUE = "%Y/%m/%d %H:%M:%S";

	/**
	 * Unlike the pattern above, this holds a named format token, not a pattern with placeholders.
	 */
	public static final String DateTimeFormat_VALUE = "DT_DELIM_Y_M_D";
    public static final String OFFERTRACK_INFO_FILE = "offertrackinfo.txt";

    public static final String UDI = "UDI";

    public static final int DEFAULT_DATE_ID = 20060101;
    /**
     * AC_SYSTEM_TABLE ends in singular TABLE, while UA_SYSTEM_TABLES is plural; each field's text
     * matches its own name.
     */
    public static final String AC_SYSTEM_TABLE = "AC_SYSTEM_TABLE";
    public static final String UA_SYSTEM_TABLES = "UA_SYSTEM_TABLES";

    /**
     * Custom attribute indices start at 50.
     */
    public static final int CUST_ATTR_START_INDEX = 50;
    // name of file containing file copy commands
    public static final String FILE_COPY_SCRIPT_FILE = "ac7copydir.sh";

    // offer attribute names
    public static final String effectiveDate = "EffectiveDate";
    /**
     * Offer attribute names; with effectiveDate above, there are twelve. Five carry the ACx_
     * prefix in their text. rollup repeats DEFAULT_ROLLUP_ATTR_NAME. These fields use lower camel
     * case names, unlike the rest of the class.
     */
    public static final String expirationDate = "ExpirationDate";
    public static final String expirationDuration = "ExpirationDuration";
    public static final String channel = "Channel";
    public static final String costPerOffer = "CostPerOffer";
    public static final String offerCaption = "ACx_OfferCaption";
    public static final String offerURL = "ACx_OfferURL";
    public static final String lateURL = "ACx_LateURL";
    public static final String creativeURL = "ACx_CreativeURL";
    public static final String alternateText = "ACx_AlternateText";
    public static final String versionCode = "VersionCode";
    public static final String rollup = "Rollup";

    // database types
    public static final String DB2 = "db2";
    /**
     * Database type names in lower case. ORACLE8 and ORACLE9 are values apart from ORACLE, so an
     * equality test against ORACLE alone does not match them.
     */
    public static final String SQLSERVER = "sqlserver";
    public static final String ORACLE = "oracle";
    public static final String ORACLE8 = "oracle8";
    public static final String ORACLE9 = "oracle9";

    /**
     * ALLOWED_FLK_TYPES holds a key. The six FLOWCHART_TYPE_ values are capitalised words, and
     * FLOWCHART_TYPE_INTERACTIVE holds "Event Processing", with a space and text unlike its name.
     */
    public static final String ALLOWED_FLK_TYPES = "MIGRATE_FLOWCHART_TYPES";
    public static final String FLOWCHART_TYPE_DATA = "Data";
    public static final String FLOWCHART_TYPE_AUDIENCE = "Audience";
    public static final String FLOWCHART_TYPE_MODEL = "Model";
    public static final String FLOWCHART_TYPE_CAMPAIGN = "Campaign";
    public static final String FLOWCHART_TYPE_BATCH = "Batch";
    public static final String FLOWCHART_TYPE_INTERACTIVE = "Event Processing";

    //Validation tool property names
    public static final String DBCONVERTER_FILE_PATH = "CONFIG_FILE_PATH";
    /**
     * Key names for the converter's config file path and its executable's full path.
     */
    public static final String DBCONVERTER_EXE_FULL_PATH = "FILE_TO_DB_PROG_PATH";

    //Vanilla Tokens
    public static final String UNICA_ACHOME = "UNICA_ACHOMEDIR";
    /**
     * With UNICA_ACHOME above, there are twelve path tokens. Each one's text matches its field
     * name, except UNICA_ACHOME, whose text ends in DIR.
     */
    public static final String UNICA_ACDIR = "UNICA_ACDIR";
    public static final String UNICA_ACCATDIR = "UNICA_ACCATDIR";
    public static final String UNICA_ACCUBEDIR = "UNICA_ACCUBEDIR";
    public static final String UNICA_ACFTPDIR = "UNICA_ACFTPDIR";
    public static final String UNICA_ACLOGDIR = "UNICA_ACLOGDIR";
    public static final String UNICA_ACSEGDIR = "UNICA_ACSEGDIR";
    public static final String UNICA_ACTPLDIR = "UNICA_ACTPLDIR";
    public static final String UNICA_ACXMLDIR = "UNICA_ACXMLDIR";
    public static final String UNICA_ACVALDIR = "UNICA_ACVALDIR";
    public static final String UNICA_CAMPAIGNROOTDIR = "UNICA_CAMPAIGNROOTDIR";
    public static final String UNICA_SESSIONROOTDIR = "UNICA_SESSIONROOTDIR";

    //UDI Tokens
    public static final String UNICA_UDIDIR = "UNICA_UDIDIR";
    /**
     * Three more tokens spelled exactly like their field names.
     */
    public static final String UNICA_UDICATDIR = "UNICA_UDICATDIR";
    public static final String UNICA_UDILOGDIR = "UNICA_UDILOGDIR";

    /**
     * Flag key names in camel case, each starting with Is.
     */
    public static final String IS_PARTITIONS_SUPPORTED = "IsPartitionsSupported";
    public static final String IS_SKIP_ENV_VARS_PROMPT = "IsSkipEnvironmentVarsPrompt";
    public static final String LOAD_TBL_MAPPING_FROM_AM = "IsLoadTblMappingFromAM";

    /**
     * Key names in lower case with underscores, unlike most keys in this class.
     */
    public static final String SRC_ID_UPPER_LIMIT = "internal_id_upper_limit";
    public static final String SRC_ID_LOWER_LIMIT = "internal_id_lower_limit";

    // Stored Procedure for Offer and CamapignMetadata retreive
    public static final int RETRIEVE_CUST_MACRO_METADATA = 1800;
    /**
     * Metadata retrieval indices at 1800 and 1801, above the 1700s cleanup range.
     */
    public static final int RETRIEVE_CAMPAIGN_METADATA = 1801;

    //update upgrador tool config file path
    public static final String UPDATE_TOOL_CONFIG_FILE_PATH = "UPGRADE_TOOL_CON_FILE_PATH";

    public static final String LOG_TEMP_DIR = "LOG_TEMP_DIR";

    public static final String CHRH_COMMIT_BLOCK_SIZE = "CHRH_COMMIT_BLOCK_SIZE";

    /**
     * The square brackets are part of the text; the same characters are also kept alone as
     * CHAR_OPEN_SQUARE_BRAC and CHAR_CLOSE_SQUARE_BRAC.
     */
    public static final String FOLDER_IDENFIFIER = "[Folder]";

    /**
     * The text begins with STRING rather than MESSAGE, so use the value, not the field name, when
     * matching keys.
     */
    public static final String MESSAGE_MAP_INFO = "STRING_MAP_INFO_FILE";
}
