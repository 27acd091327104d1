/*
 * Builds SQL text from two keyed maps read at init and runs it over one JDBC connection for the
 * migration code. init() loads the source and target table-name mappings, opens the connection and
 * reads the master map and the SQL template map. It must return true before getSQLQuery or the
 * query methods are used, because they read these fields. getSQLQuery looks up a master entry by
 * number, picks its template by the entry's second-to-last token, and buildQuery fills the
 * template's placeholders with mapped table and column names or ID bounds. The execute methods
 * bind DBEntity values by SQL type and commit only when they fall back to the shared connection.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.DBEntity;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;
import com.galrotor.migration.common.MigrationConstants;
import com.galrotor.migration.common.MigrationUtil;
import com.galrotor.migration.common.ServerUtils;
import com.galrotor.migration.common.TableMappingContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DBUtil {
	static  MigLogger logger = (MigLogger) MigLogger.getLogger(DBUtil.class);
	
	/**
	 * Resources handed to MasterMapReaderGeneric in init() with readFromJar set to true; the first
	 * gives the numbered query entries, the second the SQL templates.
	 */
	private final static String MASTERFILEMAP = "/com/pridaria/migration/data/master.txt";
	private final static String MASTERTEMPLATEFILE = "/com/pridaria/migration/data/sqlmap.txt";
	/**
	 * Separator between index numbers in template placeholders, and between the segments of a name
	 * path such as SRC.table.column.
	 */
	private final static String DELIMITER = ".";
	/**
	 * First segment of a name path; it chooses which TableMappingContainer getMappedName resolves
	 * against.
	 */
	private final static String SRC = "SRC";
	private final static String DEST = "DEST";

	/**
	 * Same logger as logger; in this class it receives the error reports with exceptions, while
	 * logger gets the debug trace.
	 */
	static MigLogger	 migLogger		= (MigLogger) MigLogger.getLogger(DBUtil.class);
	 /**
	  * Keyed by the decimal text of a query number, since getSQLQuery looks up key+""; values are
	  * MasterMapDataGeneric entries whose tokens feed buildQuery.
	  */
	 protected Hashtable<?,?> masterMap;
	 /**
	  * Keyed by the second-to-last token of a master entry; the tokens of each value from index 1
	  * onward form the SQL template.
	  */
	 protected Hashtable<?,?> masterTemplateMap;
	 protected File sqlFile;
	 protected BufferedWriter fileWriter;
	 
	 /**
	  * Substituted for the LOWER_BOUND$ and UPPER_BOUND$ template tokens; lowerBound becomes 0
	  * when the configured limit is -1, while upperBound is used as configured.
	  */
	 long lowerBound;
     long upperBound;
	 /**
	  * Collects the mapped names of @ template tokens across buildQuery calls, comma separated; a
	  * non-null value gets a comma before each new name, so starting from this empty string the
	  * first name is stored as ",name", while after reSetTableColumnName it is stored bare.
	  */
	 private String tableColName = "";
	 
	 TableMappingContainer srcTblMap;
	 TableMappingContainer destTblMap;
	 MigConfig migCfg;
	 Connection conn;
	 boolean transactionSupported = false;
	 /**
	  * Count of entries in masterMap, set by init().
	  */
	 int numSQLQuery;
	 /**
	  * Partition folder under the source home, set by init() and ending in a slash.
	  */
	 String srcPartitionDir;
	 
	  /**
	   * Only reads the ID bounds; no mapping, map or connection exists until init() returns true.
	   */
	  public DBUtil(MigConfig cfg) {
		 migCfg = cfg;
		 lowerBound = migCfg.getSourceInternalIDLowerLimit();
		 if (lowerBound == -1) {
			 lowerBound = 0;
		 }
		 upperBound = migCfg.getSourceInternalIDUpperLimit();
	 }
	
	 /**
	     * description: Initiation of DB connection
	     * @returns : boolean: TRUE = initialization success; FALSE = not successful
	     */
	    public boolean init(){
	    	// Carries the result of each loading step; a failing step returns false at once, so a
	    	// later step runs only after the earlier ones succeed.
	    	boolean status = true;
	    	
	    	srcTblMap = new TableMappingContainer(SRC, migCfg.getCachedDbmd());
	    	srcTblMap.setCatalogAndSchemaName(migCfg.getSourceCatalogName(), migCfg.getSourceSchemaName());
	    	
	    	// Fixed to false here, so the source mapping is read from a file.
	    	boolean IsLoadTblMappingFromAM = false;
	    	
	    	if (!IsLoadTblMappingFromAM) {
	    		File tblMapFile = null;
	    		// When the IsPartitionsSupported system property is true the mapping file comes
	    		// from the configuration; otherwise it is a fixed file name in the directory held
	    		// in an environment value from the configuration.
	    		if(MigrationUtil.getSystemPropertyAsBool("IsPartitionsSupported")) {
	    			tblMapFile = migCfg.getSourceMappingFile();
	    		}
	    		else {
	    			tblMapFile = new File(migCfg.getEnvValue("UNICA_ACDIR"), "unica_tbmgr.xml");
	    		}
	    		status = srcTblMap.loadMapFromFile(tblMapFile);
	    	}
	    	else {
	    		status = srcTblMap.readFromConfig(migCfg);
	    	}
	    	
	    	if (!status) { 
	    		logger.debug("Failed to load SRC tableMapping."); 
	    		return false;
	    	}
	    	
	    	// Target mappings are read from the configuration, not from a file.
	    	destTblMap = new TableMappingContainer(DEST, migCfg.getCachedDbmd());
	    	destTblMap.setCatalogAndSchemaName(migCfg.getTargetCatalogName(), migCfg.getTargetSchemaName());
	    	status = destTblMap.readFromConfig(migCfg);
	    	if (!status) {
	    		logger.debug("Failed to load DEST tableMapping."); 
	    		return false;
	    	}	    	
	    	
	    	// A null connection makes init fail before any map is read, leaving masterMap and
	    	// masterTemplateMap null.
	    	Connection conxn = ServerUtils.getConnection(migCfg);
	    	if (conxn != null) {
		    	//set connection
		       	setConnection(conxn);
		    	//set the transaction support to false
		    	setTransactionSupported(false);
		    	MasterMapReaderGeneric mastermapReader = new MasterMapReaderGeneric(MASTERFILEMAP);
		    	MasterMapReaderGeneric masterTemplateReader = new MasterMapReaderGeneric(MASTERTEMPLATEFILE);
		    	boolean readFromJar=true;
		    	
		    	// An empty map fails init, but the connection stays set on this object.
		    	masterMap = mastermapReader.readMasterMap(readFromJar);
		    	if(masterMap.isEmpty()){
		      		logger.debug("Master Map file empty");
		      		return false;
		      	}
		    	masterTemplateMap = masterTemplateReader.readMasterMap(readFromJar);
		      	if(masterTemplateMap.isEmpty()){
		      		logger.debug("SQL Template file empty");
		      		return false;
		      	}
		      	numSQLQuery = masterMap.size();
		      	// For example, source home /m and partition p1 give /m/partitions/p1/.
		      	srcPartitionDir = migCfg.getSourceHome() + "/partitions/" + migCfg.getCurrentSourcePartition() + "/";		      	
		      	return status;
	    	}
	    	return false;
	    }    
	    
       	public void setConnection(Connection connection) {
       		conn = connection;
       	}

       	public Connection getConnection() {
       			return conn;
       	}

       	public void setTransactionSupported(boolean txnSupportFlag) {
       		transactionSupported = txnSupportFlag;
       	}

       	public boolean isTransactionSupported() {
       			return transactionSupported;
       	}   
       	
       	/**
       	 * Expands the template chosen by the entry's second-to-last token into SQL text. Each
       	 * template token from index 1 is handled by its suffix: # resolves dot-separated indexes
       	 * into the entry's tokens to a mapped name, $ inserts an ID bound, @ adds a mapped name to
       	 * tableColName instead of the query, and any other token is copied. Returns null if the
       	 * entry or its template is missing, or if any name fails to map.
       	 */
       	private String buildQuery(MasterMapDataGeneric masterMapData) {
    		if (masterMapData == null) { return null;} 
    		ArrayList<String> arr = new ArrayList<String>();
			
			// Example: an entry with tokens [5, SRC, T, C, sel, r] uses template key sel; the last
			// token, r, is read by getSQLQueryReturnStatus instead.
			String key = (String) masterMapData.tokens.get(masterMapData.tokens.size()-2);
			
			MasterMapDataGeneric sqlTemplateData = (MasterMapDataGeneric) masterTemplateMap.get(key);
			if (sqlTemplateData == null) { return null;}
			
			int count = sqlTemplateData.tokens.size();
			
			String val = null;
			// Index 0 of the template is skipped; the remaining parts are joined in order below.
			for (int i = 1 ; i < count ; i++) {
				val = (String) sqlTemplateData.tokens.get(i);
				if (val.endsWith("#")) {
					// Token indexes resolved to a mapped table or column name
					String toReplaceStr = val.substring(0, val.length()-1); // Remove #
					StringBuffer tmpBuff = new StringBuffer();
					// Example: with entry tokens [5, SRC, T, C, sel, r], the template token 1.2.3#
					// builds SRC.T.C, which getMappedName turns into the source mapping of column
					// C in table T.
					StringTokenizer sToken = new StringTokenizer(toReplaceStr, DELIMITER);
					if (sToken.countTokens() > 0) {
						while(sToken.hasMoreTokens()) {
							Integer indexStr = Integer.valueOf(sToken.nextToken());
							int index = indexStr.intValue();
							String value ;
							// An index equal to IGNORE_VALUE stands for the marker itself, which
							// makes getMappedName join the remaining segments as literal text
							// instead of looking them up.
							if (index != MigrationConstants.IGNORE_VALUE) {
								value = (String) masterMapData.tokens.get(index);
							}else {
								value = (new Integer(MigrationConstants.IGNORE_VALUE)).toString();
							}
							if (value != null)
								tmpBuff.append(value + DELIMITER);
						}
						// Drops the separator appended after the last value.
						String tmpStr = tmpBuff.substring(0, tmpBuff.length() - 1);
						String mappedName = getMappedName(tmpStr);
						if (mappedName == null) {
							logger.debug("Failed to get mapped Name for"+tmpStr);
							return null;
						}
						arr.add(mappedName);
					}else  {
						arr.add(val);
					}
				}
				else if (val.endsWith("$")) {
					// This is to handle the lower bound and the upper bound.
					String toReplaceStr = val.substring(0, val.length()-1); // Remove $
					if (toReplaceStr.equals("LOWER_BOUND")) {
						arr.add(lowerBound+"");
					}
					else if (toReplaceStr.equals("UPPER_BOUND")) {
						arr.add(upperBound+"");
					}		
					else {
						// Any other $ token is logged and left out of the query.
						logger.debug("Un-supported type encountered."+ toReplaceStr);
					}
					
				}
				else if (val.endsWith("@")) {
					// This is the actual string which is to be used for selecting only field names 
					String toReplaceStr = val.substring(0, val.length()-1); // Remove @
					StringBuffer tmpBuff = new StringBuffer();
					StringTokenizer sToken = new StringTokenizer(toReplaceStr, DELIMITER);
					if (sToken.countTokens() > 0) {
						while(sToken.hasMoreTokens()) {
							Integer indexStr = Integer.valueOf(sToken.nextToken());
							int index = indexStr.intValue();
							String value ;
							if (index != MigrationConstants.IGNORE_VALUE) {
								value = (String) masterMapData.tokens.get(index);
							}else {
								value = (new Integer(MigrationConstants.IGNORE_VALUE)).toString();
							}
							if (value != null)
								tmpBuff.append(value + DELIMITER);
						}
						String tmpStr = tmpBuff.substring(0, tmpBuff.length() - 1);
						String mappedName = getMappedName(tmpStr);
						if (mappedName == null) {
							logger.debug("Failed to get mapped Name for"+tmpStr);
							return null;
						}
						// Names from @ tokens never enter the query text; callers read them
						// through getTableColumnName.
						if (tableColName != null) {
							tableColName = tableColName + ",";
							tableColName = tableColName + mappedName;
						}
						else {
							tableColName = mappedName;
						}
					}
				}
				else {
					arr.add(val);
				}
			}
			// Each part is followed by one space, so the result ends with a trailing space, and it
			// is empty when there are no parts.
			count = arr.size() - 1;
			StringBuffer query = new StringBuffer();
			for ( int i = 0 ; i <= count ; i++) {
				query.append(arr.get(i) + " ");
			}
			return query.toString();
    	}
    	
		
    	/**
    	 * Resolves a dotted path by its first segment: SRC and DEST look up the matching
    	 * container, the IGNORE_VALUE marker concatenates the remaining segments with no separator
    	 * (marker, a, b gives ab), and anything else is logged and yields null.
    	 */
    	public String getMappedName(String unMappedName) {
    		String mappedName = null;
    		// StringTokenizer drops empty segments, so a..b yields the two segments a and b.
    		StringTokenizer sToken = new StringTokenizer(unMappedName, ".");
			ArrayList<String> strArray=new ArrayList<String>();
			String IGNORE_TOKEN = String.valueOf(MigrationConstants.IGNORE_VALUE);
			String val;
			if (sToken.countTokens() > 0) {
				while(sToken.hasMoreTokens()) {
					val = sToken.nextToken();
					strArray.add(val);
				}
			}
			if (strArray.size() > 0) {
				val = strArray.get(0);
				if (val.equals(SRC)) {
					mappedName = getMappedNameFromMap(val, strArray, srcTblMap);
				}
				else if (val.equals(DEST)) {
					mappedName = getMappedNameFromMap(val, strArray, destTblMap);
				}
				else if (val.equals(IGNORE_TOKEN)) {
					StringBuffer buff = new StringBuffer();
					for (int i = 1 ; i < strArray.size() ; i++) buff.append(strArray.get(i));
					mappedName = buff.toString();
				}
				else {
					logger.debug("Un-supported type encountered, String "+unMappedName);
				}
			}
			return mappedName;
		}
		
		
		/**
		 * Three segments under SRC give the source container's mapping for the table and column,
		 * three under DEST give the third segment unchanged without a lookup, two segments map the
		 * table name through the given container, and any other count returns null.
		 */
		private String getMappedNameFromMap(String srcIndicator, ArrayList<String> strArray, TableMappingContainer tblMapper) {
			String mappedName = null;
			
			if (((strArray.size()) == 3) && ((srcIndicator.equals(SRC)))){
				String unMappedTableName = strArray.get(1);
				String unMappedColumnName = strArray.get(2);
				
				mappedName = tblMapper.getTableColumnMapping(unMappedTableName, unMappedColumnName);
			}
			else if (((strArray.size()) == 3) && ((srcIndicator.equals(DEST)))) {
				mappedName = strArray.get(2);
			}
			else if ((strArray.size() == 2)) {
				String unMappedTableName = strArray.get(1);
				mappedName = tblMapper.getTableMapping(unMappedTableName);
			}
			else {
				logger.debug("Un-supported type encountered, String ");
			}
			return mappedName;
		}

    	/**
    	 * Runs a plain statement on the shared connection. A null query, the text null in any
    	 * letter case, or a logged SQLException all give null. The statement stays open so the
    	 * result set remains usable; closing both is left to the caller, for example through the
    	 * result set's getStatement().
    	 */
    	public ResultSet getResultSet(String query) {
    		Statement st = null;
    		ResultSet rs = null;
    		if (query == null) { return null;}
    		if (query.equalsIgnoreCase("null")) { return null;}
    		try {
    			logger.debug("Running query: " + query);
    			st = conn.createStatement();
    			rs = st.executeQuery(query);
    		} catch (SQLException e) {
    			logger.debug("Error in executing SQL query ="+query);
    			migLogger.error(e, e);
    			return null;
			} finally { 
				logger.debug("In the finally block of the method getResultSet()...");
			}
			return rs;
    	}

    	/**
    	 * Prepares the query on the given connection, or on the shared one when null, binds the
    	 * dbEntityList values to parameters 1..n in list order, and returns the open result set.
    	 * Any SQLException, including the one thrown here for an unsupported type, is logged and
    	 * gives null. Nothing is committed, and the statement stays open for the caller to close
    	 * with the result set.
    	 */
    	public ResultSet getResultSet(Connection conxn, String query, ArrayList<?> dbEntityList) throws SQLException {
    		boolean isLocalConnection = false;
    		
    		if (conxn == null) {
    			conxn = getConnection();
    			isLocalConnection = true;
    		}
    		else {
    			isLocalConnection = false;
    		}
    		
    		PreparedStatement prepStmt = null;
    		ResultSet resultSet = null;    	    	
    		try {    			
    			prepStmt = conxn.prepareStatement(query);
    			logger.debug("Preparing statement: " + query);
    		    if (dbEntityList != null) {
    	    		logger.debug("  with values: ");
    	    		DBEntity dbEntity = null;
    	    		int type = Types.VARCHAR;
    	    		Object value = null;
    	    		for (int index = 0; index < dbEntityList.size(); index++) {
    	    			dbEntity = (DBEntity) dbEntityList.get(index);
    	    			type = dbEntity.getType();
    	    			value = dbEntity.getValue();
    	    			logger.debug("  value["+index+"] = " + value);
    	    			// Each value is cast to the Java type matching its declared SQL type, so
    	    			// an Integer declared BIGINT throws a ClassCastException, which is not
    	    			// caught here; a null value is bound as SQL NULL of the declared type and
    	    			// needs no cast.
    	    			if (value != null) {
    	    				if (Types.INTEGER == type) {
    	    					prepStmt.setInt(index + 1, (Integer) value);
    	    				}
    	    				else if (Types.BIGINT == type || Types.NUMERIC == type) {
    	    					prepStmt.setLong(index + 1, (Long) value);
    	    				}
    	    				else if (Types.VARCHAR == type) {
    	    					// VARCHAR accepts any object through String.valueOf, so a number
    	    					// is bound as its text.
    	    					prepStmt.setString(index + 1, String.valueOf(value));
    	    				}
    	    				else if (Types.DATE == type) {
    	    					prepStmt.setDate(index + 1, (Date) value);
    	    				}
    	    				else if (Types.BOOLEAN == type) {
    	    					prepStmt.setBoolean(index + 1, (Boolean) value);
    	    				}
    	    				else {
    	    					logger.debug("ERROR: Unsupported Type==="+type+"!!!");
    	    					throw new SQLException("DBUtil::executeUpdateQuery(): Unsupported Type==="+type+"!!!");
    	    				}
    	    			}
    	    			else {
    	    				prepStmt.setNull(index + 1, type);
    	    			}
    	    		}
    	    	}
    	    	resultSet = prepStmt.executeQuery();
    		} catch (SQLException sqle) {
    			migLogger.error(sqle, sqle);
    			return resultSet;
   	 		} finally {
   	 			logger.debug("In the finally block of the method getResultSet()...");
   	 		}
    		return resultSet;
    	}

    	
    	
		/**
		 * Looks up the master entry by the key's decimal text and expands it, or returns null when
		 * there is none. Each call also appends the names of any @ tokens to tableColName, so it
		 * must be reset first when only one query's column list is wanted.
		 */
		public String getSQLQuery(int key)  {
			MasterMapDataGeneric masterMapData = (MasterMapDataGeneric) masterMap.get(key+"");
			
			if (masterMapData == null) {
				return null;
			}
			 return buildQuery(masterMapData);
		 }  

		public String getTableColumnName() {
			return this.tableColName;
		}
		
		/**
		 * Sets null rather than empty, so the next @ name is stored without a leading comma.
		 */
		public void reSetTableColumnName() {
			this.tableColName = null;
		}		
		

    	
    	/**
    	 * Executes the given PreparedStatement with the String query passed
    	 * [with ArrayList dbEntityList having the [Integer/String]values]
    	 * 
    	 * @param query
    	 * @param dbEntityList
    	 * @return int: updateCount
    	 * @throws SQLException
    	 */
       	public int executeUpdateQuery(Connection conxn, String query, ArrayList<?> dbEntityList)
    			   throws SQLException
    	{
    		// Binds values as getResultSet does and returns the update count, or -1 after a logged
    		// SQLException, which also covers the unsupported-type error thrown in the loop. Only
    		// the shared connection, used when conxn is null, is committed here, in finally, so
    		// the commit also runs after a failure. The statement is closed in finally whenever it
    		// was created.
    		boolean isLocalConnection = false;

    		if (conxn == null) {
    			conxn = getConnection();
    			isLocalConnection = true;
    		}
    		else {
    			isLocalConnection = false;
    		}
        	int updateCount = 0;
        	PreparedStatement prepStmt = null;
        	
	    	try
	    	{
	    		logger.debug("Preparing statement: " + query);
	    		prepStmt = conxn.prepareStatement(query);
	    		if (dbEntityList != null) {
	    			logger.debug("  with values: ");
	    			DBEntity dbEntity = null;
	    			int type = Types.VARCHAR;
	    			Object value = null;
	    			for (int index = 0; index < dbEntityList.size(); index++) {
	    				dbEntity = (DBEntity) dbEntityList.get(index);
	    				type = dbEntity.getType();
	    				value = dbEntity.getValue();
	    				logger.debug("  value["+index+"] = " + value);
	    				
	    				if (value != null) 
	    				{
		    				if (Types.INTEGER == type) 
		    				{
		    					prepStmt.setInt(index + 1, (Integer) value);
		    				}
		    				else if (Types.BIGINT == type || Types.NUMERIC == type) 
		    				{
		    					prepStmt.setLong(index + 1, (Long) value);
		    				}
		    				else if (Types.VARCHAR == type) 
		    				{
		    					prepStmt.setString(index + 1, String.valueOf(value));
		    				}
		    				else if (Types.DATE == type) 
		    				{
		    					prepStmt.setDate(index + 1, (Date) value);
		    				}
		    				else if (Types.BOOLEAN == type) 
		    				{
		    					prepStmt.setBoolean(index + 1, (Boolean) value);
		    				}
		    				else 
		    				{
		    					logger.debug("ERROR: Unsupported Type==="+type+"!!!");
		    					throw new SQLException("DBUtil::executeUpdateQuery(): Unsupported Type==="+type+"!!!");
		    				}
	    				}
	    				else {
	    					prepStmt.setNull(index + 1, type);
	    				}
	    			} // end of loop
	    		} // end of if (dbEntityList != null)
	    		updateCount = prepStmt.executeUpdate(); 
	    	}
	    	catch (SQLException sqle)
	    	{
	    		migLogger.error(sqle, sqle);
	    		// IDsByTypeSequenceGenerator treats any count below 1 as failure.
	    		updateCount = -1;	// set invalid status
	    	}
	    	finally {
	    		if (isLocalConnection && conxn != null) {
	    			conxn.commit();
	    		}
 			  if ( prepStmt != null ) {
 				  prepStmt.close();
 				  prepStmt = null ;
 			  } 
	    	}
	    	return updateCount;
    	}
    	   	
          /**
         * Return Type of the SQL Query 
         * @param key
         * @return String  the last token of the master map entry, or "ignore"
         */
        public String getSQLQueryReturnStatus(int key)  {
    		String templateMapkey = null;
    		// Uses the same key text as getSQLQuery; master entries end with this status token,
    		// after the template key that buildQuery reads at the second-to-last position.
    		MasterMapDataGeneric masterMapData = (MasterMapDataGeneric) masterMap.get(key+"");
    		if (masterMapData != null) {
    			templateMapkey = (String) masterMapData.tokens.get(masterMapData.tokens.size()-1);
    			if (templateMapkey == null) {
    				return "ignore";
    			}
    			return templateMapkey; // last token  
    		}    		
    		return "ignore";
    	       }    
        
        
        /**
         * Binds values as getResultSet does, but when no connection is passed it commits the
         * shared connection in finally even though it only reads. On an SQLException it returns
         * null, and because rs is still null the statement gets closed; on success the statement
         * stays open with the result set.
         */
        public ResultSet getResult(Connection conxn, String query, ArrayList<?> dbEntityList) throws SQLException {
    		boolean isLocalConnection = false;
    		ResultSet rs = null;
    		if (conxn == null) {
    			conxn = getConnection();
    			isLocalConnection = true;
    		}
    		else {
    			isLocalConnection = false;
    		}
    		
    		PreparedStatement prepStmt = null;
    		
	    	try {
	    		logger.debug("Preparing statement: " + query);
	    		prepStmt = conxn.prepareStatement(query);
	    		if (dbEntityList != null) {
	    			DBEntity dbEntity = null;
	    			int type = Types.VARCHAR;
	    			Object value = null;
	    			for (int index = 0; index < dbEntityList.size(); index++) {
	    				dbEntity = (DBEntity) dbEntityList.get(index);
	    				type = dbEntity.getType();
	    				value = dbEntity.getValue();
	    				if (value != null) {
	    					if (Types.INTEGER == type) {
	    						prepStmt.setInt(index + 1, (Integer) value);
	    					}
	    					else if (Types.BIGINT == type || Types.NUMERIC == type) {
	    						prepStmt.setLong(index + 1, (Long) value);
	    					}
	    					else if (Types.VARCHAR == type) {
	    						prepStmt.setString(index + 1, String.valueOf(value));
	    					}
	    					else if (Types.DATE == type) {
	    						prepStmt.setDate(index + 1, (Date) value);
	    					}
	    					else if (Types.BOOLEAN == type) {
	    						prepStmt.setBoolean(index + 1, (Boolean) value);
	    					}
	    					else {
	    						logger.debug("ERROR: Unsupported Type==="+type+"!!!");
	    						throw new SQLException("DBUtil::executeUpdateQuery(): Unsupported Type==="+type+"!!!");
	    					}
	    				}
	    				else {
	    					prepStmt.setNull(index + 1, type);
	    				}
	    			} // end of loop
	    		} // end of if (dbEntityList != null)
	    		rs = prepStmt.executeQuery();
	    	}
	    	catch (SQLException sqle) {
	    		migLogger.error(sqle, sqle);
	    		return rs;
     	 	}
	    	finally {
	    		if (isLocalConnection && conxn != null) {
	    			conxn.commit();
	    		}
	    		  // the statement must stay open while the returned result set is in use
	 			  if ( prepStmt != null && rs == null ) {
	 				  prepStmt.close();
	 				  prepStmt = null ;
	 			  } 
	    	}
	    	return rs;
    	}
        
}
