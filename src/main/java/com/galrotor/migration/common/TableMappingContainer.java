package com.galrotor.migration.common;

import com.galrotor.migration.utils.AMSUtility;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is used to store table and column mapping information.
 */

public class TableMappingContainer {
    static MigLogger logger = (MigLogger)MigLogger.getLogger(TableMappingContainer.class);

    // indexed and lookup-able by System Tables names,  eg "control_audience" ...
    protected Hashtable<String, TableInfo> tableMap = null;

    // list of audience levels in this database
    protected ArrayList<AudienceLevel> audienceList = null;


    // indexed and looked up by KW table index.
    protected TableInfo[] tableArray = null;
    protected String catalogName;
    protected String schemaName;
    protected String tablePrefix;
    protected String kwprefix;
    protected CachedDbmd cachedDbmd = null;

    protected final static int MAX_TABLES = 10;

    // Convenience keyword prefixes
    public final static String KW_COLUMN = "COL";
    public final static String KW_TABLE = "TBL";
    public final static String KW_TABLECOLUMN = "TCOL";
    public final static String KW_TABLECOLUMN_NEG = "TNEG";


    /**
     * Starts with an empty schema name; the table prefix stays unset until
     * setCatalogAndSchemaName.
     */
    public TableMappingContainer( String keywordPrefix ) {
        kwprefix = keywordPrefix;
        audienceList = new ArrayList<AudienceLevel>();
        tableMap = new Hashtable<String, TableInfo>();
        tableArray = new TableInfo[MAX_TABLES];
        schemaName = "";
    }

    /**
     * The metadata argument is not stored, and schemaName stays null here.
     */
    public TableMappingContainer( String keywordPrefix, CachedDbmd cachedMetaData ) {
            kwprefix = keywordPrefix;
            audienceList = new ArrayList<AudienceLevel>();
            tableMap = new Hashtable<String, TableInfo>();
            tableArray = new TableInfo[MAX_TABLES];
    }
    /************************************************************************
     * DOM UTILITY FUNCTIONS
     ***********************************************************************/
    /**
     * Utility function to locate a child element from its "component" tag names
     * Tags are delimited by the forward slash (i.e. padre/hijo --> padre is a direction tag.element ("a" element
     * in the XML), then, hijo is a child tag.element. Each child is only guaranteed to be the FIRST one with
     * the same tag name in the set of siblings.
     */
    protected Element getElementByRelativePath(Element parent, String path) {
        Element child=parent;
        int stringIndex   = 0;
        int slashIndex    = 0;

        // Each step takes the first child with that name. Example: "a/b/c" visits a, then b, then
        // c; a trailing slash ends the loop after the last name.
        do {
            slashIndex = path.indexOf('/', stringIndex);
            String childName;
            if ( slashIndex != -1 ) {
                childName = path.substring(stringIndex, slashIndex);
            } else {
                childName = path.substring(stringIndex);
            }
            
            child = child.getChild( childName );
            if ( child == null ) {
                return null; // Early termination upon failure   
            }
            stringIndex = slashIndex + 1; // skip past the slash
        } while (slashIndex != -1
                        && stringIndex < path.length()); // No more slashes or no path left

        return child;
    }
    
    
    public   Element getCategoryByRelativePath(Element parent, String path){
        Element child = parent;
        int stringIndex   = 0;
        int slashIndex    = 0;
        
        do {
            slashIndex = path.indexOf('/', stringIndex);
            String childName;
            if ( slashIndex != -1 ) {
                childName = path.substring(stringIndex, slashIndex);
            } else {
            childName = path.substring(stringIndex);
            }   
            
            Element newChild = null;
            List<?> catList = child.getChildren("category");
            Iterator<?> iter = catList.iterator();
            while (iter.hasNext()) {
                Element categoryTag =(Element)iter.next() ;
                // Later matches overwrite earlier ones, so the last category with the name wins,
                // unlike getElementByRelativePath; a category without a name attribute throws
                // NullPointerException.
                if(categoryTag.getAttributeValue("name").equals(childName))
                    newChild = categoryTag;
            }
            if (newChild==null)
                return null;
            child=newChild;
            stringIndex = slashIndex + 1; // skip past the slash
        } while (slashIndex != -1 && stringIndex < path.length()); // No more slashes or no path left
        
        return child;
    }
    
    /************************************************************************
     * Table Name Mapping Functions
     ***********************************************************************/

    /**
     * Xfer TBMGR return structure -> Name structure 
     * @return A populated Hashtable
     */
    protected Hashtable<String,String> loadTbmgrFixupMap() {
        Hashtable<String, String> map = new Hashtable<String, String>(45);

        map.put( "Contact Table", "UA_Contact");
        map.put( "Version Table" ,"UA_Version");
        map.put( "Creative Piece Table",  "UA_CreativePiece");
        map.put( "Contact Channel Table",  "UA_CChannel");
        map.put( "Response Channel Table" , "UA_RChannel");
        map.put( "Version-To-Contact Xactions Table",  "UA_Ver2CChannelX");
        map.put( "Version-To-Response Channel Xactions Table",  "UA_Ver2RChannelX");
        map.put( "Version-To-Creative Xactions Table",  "UA_Ver2CreativeX");
        map.put( "Campaign Table",  "UA_Campaign");
        map.put( "Creative Cost Item Xactions Table",  "UA_CreativeCostX");
        map.put( "Custom Macros Table",  "UA_CustomMacros");
        map.put( "Derived Field Definition Table",  "UA_Derivedfield");
        map.put( "Folder Table",  "UA_Folder");
        map.put( "Campaign-To-Segments Table",  "UA_CampToSegment");
        map.put( "Flowchart Table", "UA_Flowchart");
        map.put( "Cells Table",  "UA_Cell");
        map.put( "Trigger Definition Table" ,  "UA_Triggerlist");
        map.put( "Treatment Table" ,  "UA_Treatment");
        map.put( "Offer Table" ,  "UA_Offer");
        map.put( "Offer Tag Table", "UA_OfferExtAttr");
        map.put( "Offer-To-Creatives Table",  "UA_OfferToCreative");
        map.put( "Offer-To-Product Table",  "UA_OfferToProduct");
        map.put( "Contact Tracking Table",  "UA_ContactTrack");
        map.put( "Response Tracking Table",  "UA_ResponseTrack");
        map.put( "Run History Table",  "UA_CCRunLog");
        map.put( "Campaign Tag Table" , "UA_CampaignExtAttr");
        map.put( "Version Tag Table" , "UA_VersionTag");
        map.put( "Optimize Session Table" , "UA_OptimizeSession");
        map.put( "Optimize Process Table" , "UA_OptimizeProcess");
        map.put( "Offer Tracking Table" , "UA_OfferTrack");
        map.put( "Initiative Table" , "UA_Initiatives");
        map.put( "Cube Table" , "UA_SummaryCube");
        map.put( "Segment Table" , "UA_Segment");
        map.put( "Channel Table" , "UA_Channel");
        map.put( "Product Table" , "UA_Product");
        map.put( "Creative Table" , "UA_Creative");
        map.put( "Response Table" , "UA_Response");
        map.put( "Session Table" , "UA_Session");
        map.put( "Personalization Table" , "UA_Personalization");
        map.put( "User Response Type Table" , "UA_UsrResponseType");
        map.put( "Campaign-To-Offers Table" , "UA_CampToOffer");
        map.put( "Extended Contact Tracking Table" , "UA_ExtContactTrack");
        map.put( "Extended Response Tracking Table" , "UA_ExtRespTrack");
        
        return map;
    }

    /**
     * Load table and column mappings from file
     *
     * @param mapFile XML file containing the table mappings
     */
    public boolean loadMapFromFile( File mapFile ) {
        boolean stat = true;

        logger.debug("Loading table mappings from: "+mapFile.getPath());

        // Loading is one-shot: any existing mapping makes this return false without reading the
        // file.
        if ( tableMap.size() != 0 ) {
            logger.l7dlog(Level.DEBUG, "mapper.fileMappingsAlreadyLoaded", null );
            return false;
        }

        Hashtable<String, String> tbmgrFixupMap = loadTbmgrFixupMap();

        try {
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(mapFile);

            Element root = doc.getRootElement();

            // Read System Table info
            Element systemtablesTag = getElementByRelativePath( root, "systemtables" );

            List<?> sysTableList = systemtablesTag.getChildren( "systemtable" );
            Iterator<?> sysTableIter = sysTableList.iterator();
            while ( sysTableIter.hasNext() ) {
                Element systemtableTag  = (Element)sysTableIter.next();
                String id = systemtableTag.getAttributeValue( "id" );
                String systemtableName  = systemtableTag.getAttributeValue( "name" );
                boolean isAudienceTable = false;
                // The table element may sit at one of three depths; the RecordTable path marks an
                // audience table.
                Element tableTag = getElementByRelativePath( systemtableTag, "SystemTable/Table" );

                if ( tableTag == null ) {
                    tableTag = getElementByRelativePath( systemtableTag, "Table" );
                }

                if ( tableTag == null ) {
                    tableTag = getElementByRelativePath( systemtableTag, "RecordTable/RelationsTable/Table" );
                    if ( tableTag != null ) {
                        // If we are in audience land, we don't have
                        // to fixup the staticname
                        isAudienceTable = true;
                    }
                }

                // If none of the three paths matched, tableTag is null here and the lookup fails
                // with a NullPointerException, which is not caught below.
                Element tableNameTag = getElementByRelativePath( tableTag, "TableName" );
                Element intNameTag   = getElementByRelativePath( tableTag, "InternalName" );

                if  ( ( tableNameTag == null )
                        || ( intNameTag == null )) {

                    logger.l7dlog( Level.DEBUG, "mapper.bothNamesNotFound", new Object[] { id + "" }, null );
                    continue;
                }

                String tableName = tableNameTag.getTextTrim();
                String intName   = intNameTag.getTextTrim();
                // Keeps only the part after the first period, e.g. "dbo.UA_Campaign" becomes
                // "UA_Campaign".
                int idx = intName.indexOf( '.' );
                if ( idx != -1 ) {
                    intName = intName.substring( idx + 1 );
                }

                String mappedName = systemtableName;
                if ( !isAudienceTable ) {
                    mappedName = tbmgrFixupMap.get( systemtableName );

                    // Unknown system table names fall back to the table's own TableName value,
                    // with a warning.
                    if ( mappedName == null ) {
                        mappedName = tableName;
                        logger.l7dlog( Level.WARN, "mapper.noSystemTableMapping", new Object[] { systemtableName }, null );
                    }
                }

                logger.debug(kwprefix+": "+id+":"+mappedName+","+intName);
                // add table w columns
                TableInfo info = new TableInfo( mappedName, intName );

                Element fieldInfoListTag = getElementByRelativePath( tableTag, "DBBaseTable/FieldInfoList" );
                if (fieldInfoListTag != null) {
                    List<?> fieldInfoList = fieldInfoListTag.getChildren( "FieldInfo" );
                    Iterator<?> fieldInfoIter = fieldInfoList.iterator();
                    while ( fieldInfoIter.hasNext() ) {
                        Element fieldInfo = (Element) fieldInfoIter.next();
                        Element fieldNameTag = fieldInfo.getChild( "FieldName" );
                        Element intFieldNameTag = fieldInfo.getChild( "InternalFieldName" );

                        String fieldName = fieldNameTag.getTextTrim();
                        String intFieldName = intFieldNameTag.getTextTrim();
                        info.addColumn( fieldName, intFieldName );
                    }
                    // A table is registered only when it has a FieldInfoList; otherwise it is
                    // skipped entirely.
                    addTableInfo( info );
                } else {
                    logger.l7dlog( Level.DEBUG, "mapper.tagNotFound", new Object[] { "FieldInfo" }, null );
                }
                
            }

            // Read audience level information
            Element audiencelevelsTag = getElementByRelativePath( root, "audiencelevels" );

            List<?> alTableList = audiencelevelsTag.getChildren( "audiencelevel" );
            Iterator<?> alTableIter = alTableList.iterator();
            while ( alTableIter.hasNext() ) {
                Element audiencelevelTag  = (Element)alTableIter.next();
                String audienceName  = audiencelevelTag.getAttributeValue( "name" );
                logger.debug( kwprefix +": Reading audience level "+audienceName );
                String chtablename  = audiencelevelTag.getAttributeValue( "chtablename" );
                String rhtablename  = audiencelevelTag.getAttributeValue( "rhtablename" );

                // add audience level
                AudienceLevel audLevel = new AudienceLevel();
                audLevel.map = this;
                audLevel.name = audienceName;
                audLevel.chTable = chtablename;
                audLevel.rhTable = rhtablename;

                // Both the contact and response history table names must be present for the level
                // to count as fully mapped.
                if ( ( audLevel.chTable != null )
                        && ( audLevel.rhTable != null ) ) {
                    audLevel.tablesMapped = true;
                    logger.debug( kwprefix +": All user tables are mapped for audience " + audienceName );
                } else {
                    logger.debug( kwprefix +": Not all of the user tables are mapped for audience " + audienceName  );
                }

                Element fieldInfoListTag = getElementByRelativePath( audiencelevelTag, "FieldInfoList" );
                if (fieldInfoListTag != null) {
                    ArrayList<String> fieldList = new ArrayList<String>();  
                    List<?> fieldInfoList = fieldInfoListTag.getChildren( "FieldInfo" );
                    Iterator<?> fieldInfoIter = fieldInfoList.iterator();
                    while ( fieldInfoIter.hasNext() ) {
                        Element fieldInfo = (Element) fieldInfoIter.next();
                        String fName = (fieldInfo.getChild( "FieldName" )).getTextTrim();

                        fieldList.add(fName);
                    }

                    // Audience ID fields are stored in sorted order, not document order.
                    Collections.sort(fieldList);
                    audLevel.cidFields = fieldList;
                } else {
                    logger.l7dlog( Level.DEBUG, "mapper.tagNotFound", new Object[] { "FieldInfo" }, null );
                }

                audienceList.add( audLevel);
            }
        } catch (IOException ioe) {
            logger.fatal(ioe, ioe);
            stat = false;
        } catch (JDOMException jdome) {
            logger.fatal(jdome, jdome);
            stat = false;
        }

        return stat;
    }

    /**
     * Return an enumeration of all known table names
     *
     * @return An Enumeration of known table names
     */
    public Enumeration<String> getTableNames() {
        return tableMap.keys();
    }
    
    
    /**
     * Get a list of defined audience levels
     *
     * @return a List of AudienceLevel objects
     */
    public List<AudienceLevel> getAudienceLevels() {
        return audienceList;
    }
    
    /**
     * Read mapping information from AMS and put into this container.
     *
     * @param migConfig migration configuration information
     * @return true if successful, false if error occurs while reading
     */
    public boolean readFromConfig(MigConfig migConfig) {
        boolean successFlag = true;
        AMSUtility amsUtil = new AMSUtility();

        if (amsUtil.init(migConfig)) {
            logger.l7dlog(Level.DEBUG,"mapper.configAccessOk", null);
            // Starts from the built-in table list keyed by upper-case name; AMSUtility then
            // updates these entries and audienceList from the configuration.
            HashMap<String, TableInfo> systemTableMap = populateDefaultTableMappingForBarcelona(); 
            amsUtil.updateSystemTableMap(systemTableMap,audienceList,this);

            Iterator<TableInfo> infoIter =  systemTableMap.values().iterator();
            while ( infoIter.hasNext() ) {
                TableInfo info = infoIter.next();
                // Stored mapped names are kept unqualified; formatTableName adds the prefix again
                // when the name is used.
                info.mappedTableName = unformatTableName(info.mappedTableName);
                logger.debug("SysTable: *"+info.originalTableName+"* <---> UserTable: *"+info.mappedTableName+"*");
                addTableInfo( info);
            }
        } else {
            logger.l7dlog(Level.ERROR,"mapper.configAccessNotOk", null);
            successFlag = false;
        }
        return successFlag;
    }

    /**
     * Set the catalog and schema name that should be used in front of all
     * table names.
     *
     * @param catalog
     * @param schema
     */
    public void setCatalogAndSchemaName(String catalog, String schema) {
    	
        catalogName = catalog;
        schemaName = schema;
        
        // A null catalog leaves it out, e.g. catalog null and schema "dbo" give "dbo."; schema
        // null would give "null.".
        if (catalogName != null) {
            tablePrefix = catalogName + "." + schemaName + ".";
        } else {
            tablePrefix = schemaName + ".";
        }

        logger.debug(kwprefix + ": Setting table prefix to " + tablePrefix );
    }

    /**
     * Index the specified table into the specified (still free) index position within the table array.
     *
     * @param tableIndex can be 0..MAX_TABLES-1
     */
    public boolean setTableIndex(int tableIndex, String unmappedName) {
        // Indices can only be set once mappings have been loaded from file or config.
        if (tableMap.size() == 0) {
            logger.l7dlog(Level.ERROR, "mapper.setIndexWithoutMappings", null );
            return false;
        }

        // An occupied slot is refused, so clearTableIndices must be called before reusing an
        // index.
        if ((tableIndex < 0) || (tableIndex >= MAX_TABLES) || (tableArray[tableIndex] != null)) {
            logger.debug("Table index "+tableIndex+" is out of range.");
            return false;
        }

        // unmappedName is the table name NOT mapped yet, either system table name or the audience table name.
        TableInfo info = getTableInfo(unmappedName);

        if (info != null){
            logger.debug("Table index ["+tableIndex+"] for table: "+unmappedName);
            Enumeration<?> keys = info.columnNameMap.keys();
            while ( keys.hasMoreElements()) {
                logger.debug("\t Column: "+keys.nextElement());
            }
            tableArray[tableIndex] = info;
            return true;
        }

        // Reached when no mapping exists for unmappedName, despite the wording of the message.
        logger.debug("Table index "+tableIndex+" is already mapped.");
        return false;
    }

    /**
     * Clear all table indices
     */
    public void clearTableIndices()
    {
        for (int i = 0; i < MAX_TABLES; i++) {
            tableArray[i] = null;
        }
    }

    /**
     * Helper function to write out position indicator for parsing errors.
     */
    protected void parseError( int exprNum, int column ) {
        ResourceBundle rb = logger.getResourceBundle();
        String fmt = rb.getString( "mapper.syntaxErrorInfo" );
        String msg = MessageFormat.format( fmt, new Object[] {Integer.valueOf( exprNum), Integer.valueOf( column ) });
        logger.error( msg );
    }



    /**
     * Map the keywords in the specified query to table/column names based on the current index settings
     *
     * @param sb Query to process.  If successful, this buffer will contain the processed query, otherwise,
     * it may contain a partly processed query.
     */
    public boolean mapSQL(StringBuffer sb) {
        // The buffer is edited in place while searching continues in this unchanging copy, so
        // every match index from originalSql must be shifted by stringToBufferOffset before it is applied
        // to sb.
        String originalSql = sb.toString();
        int stringToBufferOffset = 0;
        String exprStart = "{" + kwprefix + ".";
        int exprStartLen = exprStart.length();
        int exprStartIdx;
        int exprEndIdx;
        int currExpr = 0;
        int colNameIdx;
        String expr;
        String colName;
        String keyword;
        String replacement;
        String msgparam;

        // Length (in characters) of the longest decimal table index string
        String maxTableIdxStr = "" + (MAX_TABLES -1 ) ;
        int maxTableIdxStrlen = maxTableIdxStr.length();

        boolean stat = true;

        try {
            exprStartIdx = originalSql.indexOf(exprStart);
            while (exprStartIdx != -1) {
                currExpr++;
                // The closing brace is searched from just past the opening brace; a missing one
                // ends mapping with the buffer possibly half processed.
                exprEndIdx = originalSql.indexOf("}", exprStartIdx + 1);
                if (exprEndIdx == -1) {
                    logger.l7dlog( Level.ERROR, "mapper.syntaxErrorExprOpen", null );
                    parseError( currExpr, exprStartIdx );
                    return false;
                }

                // get sub string that is the relevant keyword
                expr = originalSql.substring(exprStartIdx + exprStartLen, exprEndIdx);
                expr = (expr.trim());

                // we may have a column name delimited by a period
                colNameIdx = expr.indexOf('.');
                if (colNameIdx == -1) {
                    colName = null;
                } else {
                    colName = expr.substring(colNameIdx + 1);
                    if ( colName.length() == 0 ) {
                        logger.l7dlog( Level.ERROR, "mapper.syntaxErrorNoCol", null );
                        parseError( currExpr, exprStartIdx );
                        return false;
                    }
                    expr = expr.substring(0, colNameIdx);
                }

                // get keyword
                if (expr.startsWith(KW_TABLE)) {
                    keyword = KW_TABLE;
                } else if (expr.startsWith(KW_COLUMN)) {
                    keyword = KW_COLUMN;
                } else if (expr.startsWith(KW_TABLECOLUMN)) {
                    keyword = KW_TABLECOLUMN;
                } else if (expr.startsWith(KW_TABLECOLUMN_NEG)) {
                    keyword = KW_TABLECOLUMN_NEG;
                } else {
                    logger.l7dlog( Level.ERROR, "mapper.syntaxErrorBadKW", null );
                    parseError( currExpr, exprStartIdx );
                    return false;
                }

                // strip the keyword, leaving the table index
                expr = expr.substring(keyword.length());

                int tableIdx;

                // Rejects over-long index text early so only short strings reach parseInt; values
                // that still fall outside 0..MAX_TABLES-1 are caught in runKeyword.
                if ( expr.length() > maxTableIdxStrlen ) {
                    logger.l7dlog( Level.ERROR, "mapper.syntaxErrorBadIdx", null );
                    parseError( currExpr, exprStartIdx );
                    return false;
                }

                try {
                    tableIdx = Integer.parseInt(expr);
                } catch (NumberFormatException nfe) {
                    logger.l7dlog( Level.ERROR, "mapper.syntaxErrorBadIdx", null );
                    parseError( currExpr, exprStartIdx );
                    return false;
                }

                // handle keyword

                replacement = runKeyword(keyword, tableIdx, colName);

                if (replacement == null) {
                    msgparam = "prefix="+kwprefix+",keyword="+keyword+",tableIdx="+tableIdx+",colName="+colName;
                    logger.l7dlog( Level.ERROR, "mapper.runKeywordFailed", new Object[] { msgparam }, null );

                    parseError( currExpr, exprStartIdx );
                    // Reached only with a tableIdx in 0..MAX_TABLES-1, since an out-of-range index
                    // makes runKeyword return null before this and parseInt already succeeded, so
                    // the array access here cannot overflow.
                    if ( tableArray[tableIdx] == null ) {
                        logger.error("No table entry found");
                    } else {
                        logger.error("Mapped Name: "+tableArray[tableIdx].mappedTableName+" "+tableArray[tableIdx].originalTableName);
                        Enumeration<?> keys = tableArray[tableIdx].columnNameMap.keys();
                        while ( keys.hasMoreElements()) {
                        logger.error("\t Column: "+keys.nextElement());
                        }
                    }

                    logger.l7dlog(Level.ERROR,
                                    "GenericMessage", new Object [] {"prefix="+kwprefix+",keyword="+keyword+",tableIdx="+tableIdx+",colName="+colName},
                                    new Exception("prefix="+kwprefix+",keyword="+keyword+",tableIdx="+tableIdx+",colName="+colName));
                    return false;
                } else {
                    // Replaces the whole expression, braces included, at its current position in
                    // the buffer.
                    sb.replace(exprStartIdx + stringToBufferOffset, exprEndIdx + 1 + stringToBufferOffset, replacement);
                }

                // morph this as the next search point
                stringToBufferOffset += (replacement.length()) - (exprEndIdx - exprStartIdx + 1);
                // Searching resumes in originalSql past the closing brace, so text inserted by a
                // replacement is never scanned again for keywords.
                exprStartIdx = originalSql.indexOf(exprStart, exprEndIdx + 1);
            }
        }
        catch ( IndexOutOfBoundsException e1 )
        {
        	logger.error("Exception occurred. Cause: "+ e1.getMessage(), e1);
        	stat = false;
        }

        return stat;
    }

    /**
     * Execute the specified keyword
     *
     * @param keyword expects KW_TABLE, KW_COLUMN, KW_TABLECOLUMN, or KW_TABLECOLUMN_NEG
     * @param tableIdx index into this container's table mapping array
     * @param colName column to be mapped (only used for column keywords)
     * @return mapped name for requested keyword, null if errors
     */
    protected String runKeyword( String keyword, int tableIdx, String colName) {
        // Guards the array access below; mapSQL only checks the index text length, so negative
        // values such as "-1" can still arrive here.
        if ((tableIdx < 0) || (tableIdx >= MAX_TABLES)) {
            logger.l7dlog(Level.ERROR, "mapper.badIndex", new Object[] {"" + tableIdx }, null);
            return null;
        }

        TableInfo info = tableArray[tableIdx];

        if (info == null) {
            logger.l7dlog(Level.ERROR, "mapper.indexNotMapped", new Object[]{"" + tableIdx }, null);
            return null;
        }

        String replacement = null;

        if ( keyword.equals( KW_TABLE)) {
            replacement = formatTableName(info.mappedTableName);
        } else {
            if (colName == null) {
                logger.l7dlog(Level.ERROR, "mapper.columnNameRequired", null );
                return null;
            }

            String mappedColName = info.getColumn(colName);
            // For TNEG a missing column is allowed, because the original name is emitted
            // unchanged.
            if ((mappedColName == null) && !(keyword.equals(KW_TABLECOLUMN_NEG))) {
                logger.l7dlog(Level.ERROR, "mapper.colFailedKeyDump", new Object [] { colName }, null );
                logger.debug("Table "+info.mappedTableName);
                logger.error(info.getKeys());
                return null;
            }

            if ( keyword.equals( KW_COLUMN )) {
                replacement = mappedColName;
            } else if ( keyword.equals( KW_TABLECOLUMN )) {
                // Looks up by the original table name, so the result carries the full table prefix
                // plus the mapped column.
                replacement = getTableColumnMapping(info.originalTableName, colName );
            } else if ( keyword.equals( KW_TABLECOLUMN_NEG )) {
                /*
                 * Note that mappedColName was retrieved via 'info.getColumn(colName)'
                 * However, at this point, we would want to use the original colName!
                 */
                replacement = colName;
            } else {
                logger.l7dlog(Level.ERROR, "mapper.badKeyword", new Object[] { keyword }, null);
                return null;
            }
        }

        return replacement;
    }

    /**
     * Get keyword prefix for this container
     *
     * @return keyword prefix
     */
    public String getPrefix() {
        return kwprefix;
    }

    /**
     * Generate system table name  schema + tablename
     *
     * @param tableName table name to generate formatted name for
     * @return fully qualified table name in the format [catalog.][schema.]tablename
     */
    public String formatTableName(String tableName) {

        String formattedName = null;
        // Expects setCatalogAndSchemaName to have been called first; otherwise the prefix is null
        // and the result starts with "null".
        formattedName = tablePrefix + tableName;
        return formattedName;
    }

    /**
     * Generate system table name minus the table qualifiers:
     *
     * @param fullyQualTableName fully qualified table name in the format [catalog.][schema.]tablename
     * 
     * @return table name minus the table qualifiers: [catalog.][schema.]
     */
     
    public String unformatTableName(String fullyQualTableName) {
        String tableName = null;
        int position;

         // The last period splits, e.g. "cat.dbo.UA_Cell" gives "UA_Cell".
         position = fullyQualTableName.lastIndexOf(".");
         if ( position != -1 )
           tableName = fullyQualTableName.substring(position+1);
         else
            tableName = fullyQualTableName;

         return tableName;
    }

    /**
     * Generate system table column name: [catalog.][schema.]tablename.columnname
     *
     * @param tableName name of table
     * @param columnName name of column
     *
     * @return fully qualified table/column name in the format [catalog.][schema.]tablename.columnname
     */
    public String formatTableColumnName(String tableName, String columnName) {
        String formattedName = null;
        formattedName = tablePrefix + tableName + "." + columnName;

        return formattedName;
    }

    /**
     * Get a list of columns for the specified table
     *
     * @param tableName name of desired table
     * @param excludeNames list of name to be omitted from the result set
     * @return ArrayList containing mapped column names for specified table (excluding
     * any in the exclude list)
     */
    public List<String> getMappedColumnNameList(String tableName, String[] excludeNames)   {
        ArrayList<String> list = null;
        TableInfo info = getTableInfo(tableName);

        if (info != null) {
            // The removals below change the list that getColumns returned.
            list = info.getColumns();
            if ((excludeNames != null) && (excludeNames.length != 0)) {
                // Sorts the caller's array in place; the match itself is a linear case-insensitive
                // scan.
                Arrays.sort(excludeNames);
                Iterator<?> colIter = list.iterator();
                while ( colIter.hasNext()) {
                    String column = (String) colIter.next();
                    for (int i=0; i < excludeNames.length; i++){
                        if (column.equalsIgnoreCase(excludeNames[i])) {
                            colIter.remove();
                            break;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Add a list of mapped table column names to this container.
     *
     * @param tableName name of desired table
     * @param columnNames list of column names to be added
     * @return true if successful, false if not.
     */
    public boolean addTableColumns( String tableName, String[] columnNames) {
        TableInfo info = getTableInfo(tableName);

        if ((info != null) && (columnNames != null)) {
            for (int i=0; i < columnNames.length; i++){
                String colName = columnNames[i];
                logger.debug(kwprefix+": Adding "+colName+" to table "+tableName);
                info.addColumn(colName, colName, false);
            }
            return true;
        }

        return false;
    }

    /**
     * Map and Add a list of column names to this container.
     *
     * @param tableName name of desired table
     * @param columnNames list of names to be mapped and added
     * @return true if successful, false if not.
     */
    public boolean mapNAddTableColumns( String tableName, String[] columnNames) {
        TableInfo info = getTableInfo(tableName);

        if ((info != null) && (columnNames != null)) {
            String mappedColName;

            for (int i=0; i < columnNames.length; i++){
                String colName = columnNames[i];
                mappedColName = getColumnMapping(tableName, colName);
                logger.debug(kwprefix+": Adding "+colName+" to table "+tableName);
                info.addColumn(colName, mappedColName,false);
            }
            return true;
        }

        return false;
    }

    /**
     * Add table and column mapping information, keyed by the lower-cased original table name.
     *
     * @param tableInfo table mapping to be added
     */
    protected void addTableInfo( TableInfo tableInfo ) {
        // Keys are lower-cased, so getTableInfo lookups are case-insensitive; a second table with
        // the same name replaces the first.
        String key = tableInfo.originalTableName.toLowerCase();
        tableMap.put(key, tableInfo);
    }

    /**
     * Retrieve mapping information for the specified table.
     *
     * @param tableName original table name to be retrieved
     * @return table info object associated with specified table name, null if no mapping
     * has been added.
     */
    public TableInfo getTableInfo(String tableName) {
        // Throws NullPointerException on a null name.
        String tableNameLC = tableName.toLowerCase();
        return tableMap.get(tableNameLC);
    }

     /**
      * This looks up a Raw Table name mapping , ie just as the mapping exists in the config file.
      * @param tableName originalTableName  or SYstem Table Table Name, eg "control_audience"
      * @returns null if no matches found, otherwize the mapptedname (which is unformatted)
      */
    public String getRawTableMapping(String tableName){
        String mappedName=null;
        
        TableInfo info = getTableInfo(tableName);
       
       if (info!=null)
            mappedName=info.mappedTableName;
       else 
       {
            logger.l7dlog(Level.ERROR, "mapper.tableLookupFailed", new Object[] {tableName}, null );
       }

        return mappedName; 
    }


    /**
     * Retrieve mapped table name for specified (unmapped) table name.
     *
     * @param tableName source table name
     * @return mapped table name associated with source table name, null if no mapping
     * has been added.
     */
    public String getTableMapping(String tableName) {
        String mappedName=null;

        TableInfo info = getTableInfo(tableName);

        if ( info != null )
            mappedName= formatTableName(info.mappedTableName);
        else
            logger.l7dlog(Level.ERROR, "mapper.tableLookupFailed", new Object[] {tableName}, null );

        return mappedName;
    }

    /**
     * Retrieve a mapped table and column name pair for the specified unmapped table
     * and column name pair.
     *
     * @param tableName source table name
     * @param columnName source column name
     * @return formatted table and column name pair mapping associated with source pair, null if no mapping
     * has been added.
     */
    public String getTableColumnMapping(String tableName, String columnName) {
        String mappedName=null;
        
        TableInfo info = getTableInfo(tableName);
        
        if ( info != null ) {
            String mappedColName = info.getColumn(columnName);
            
            if ( mappedColName != null ) {
                mappedName = formatTableColumnName(info.mappedTableName, mappedColName);
            } else {
                logger.l7dlog(Level.ERROR, "mapper.tableColumnLookupFailed", new Object[] {columnName}, null );
            
            }
        } else {
           logger.l7dlog(Level.WARN, "mapper.tableLookupFailed1", new Object[] {tableName}, null );
        } 
        return mappedName;
    }

    /**
     * Retrieve a mapped column name for the specified unmapped table
     * and column name pair.
     *
     * @param tableName source table name
     * @param columnName source column name
     * @return mapped column name mapping associated with source pair, null if no mapping
     * has been added.
     */
    public String getColumnMapping(String tableName, String columnName) {
        String mappedColName = null;

        TableInfo info = getTableInfo(tableName);

        if ( info != null ) {
            mappedColName = info.getColumn(columnName);

            if ( mappedColName == null ) {
                logger.l7dlog(Level.WARN, "mapper.columnLookupFailed", new Object[] {columnName}, null );
            } 
        } else {
             logger.l7dlog(Level.ERROR, "mapper.tableLookupFailed2", new Object[] {tableName}, null );
        }

        return mappedColName;
    }

	private HashMap<String, TableInfo> populateDefaultTableMappingForBarcelona()
	{
		String[] tables = { "UA_Campaign", "UA_Flowchart",        "UA_Session",      "UA_SummaryCube",  "UA_CampToSegment",  "UA_CampAttribute",
				            "UA_CampToOffer", "UA_Segment",       "UA_Folder",       "UA_Triggerlist",  "UA_OfferTemplate",  "UA_EnumAttrValues",
				            "UA_OfferToProduct",  "UA_ProductIndex",  "UA_Product",        "UA_CustomMacros", "UA_Derivedfield",   "UA_OfferTemplAttr",
				            "UA_AttributeDef","UA_OfferAttribute","UA_Offer",  "UA_Initiatives",    "UA_IDSByType",         "UA_CampaignExtAttr",
				            "UA_TargetCells", "UA_OfferList",     "UA_OfferListMember","UA_Personalization","UA_CellAtrribute",  "UA_OfferHistAttrib",
				            "UA_OfferHistory","UA_Calendar",      "UA_Time",         "UA_CCRunLog",     "UA_Treatment",         "UA_UsrResponseType",
				            "UA_ContactStatus","UA_Contact",      "UA_Cell",         "UA_V4Treatment",  "UA_Version",           "UA_Ver2CreativeX",
				            "UA_Ver2CChannelX","UA_Ver2RChannelX","UA_VersionTag",   "UA_CreativePiece","UA_CreativeCostX",     "UA_RChannel",
				            "UA_CChannel",     "UA_SegMembership" };
		
		HashMap<String, TableInfo> systemTableMap = new HashMap<String, TableInfo>(tables.length);
		
		for(int i = 0; i < tables.length; i++)
		{
			// Keys and original names are upper-cased; the mixed-case name becomes the mapped
			// name.
			String uc = tables[i].toUpperCase();
			systemTableMap.put(uc, new TableInfo(uc, tables[i]));			
		}
		
		return systemTableMap;
	}
    

    /************************************************************************
     * MAIN TEST ROUTINE
     ************************************************************************/
    public static void main (String[] args)
    {
    }
}
