/*
 * Loads folder and object names through a configured query, assigns folder IDs and parent links
 * from their dotted names, and writes the results into system tables with one transaction per
 * table. Folders pass through collectFolders, then generateFoldeIDS, then populateParentFolderIDs,
 * then populateFolderSysTable. Objects pass through collectObjets, then setFolderIDsInObjects,
 * then one of the populate methods for custom macros, derived fields or trigger lists. Both paths
 * share folderNameVsFolderIDsMap, keyed by full dotted folder name, so IDs must be generated
 * before parent IDs or object folder IDs are looked up. A name with a single segment hangs under a
 * root folder whose ID is the object type given to the constructor.
 */
package com.galrotor.migration.common;

import com.galrotor.migration.utils.DBUtil;
import com.galrotor.migration.utils.DisplayMessage;
import com.galrotor.migration.utils.IDsByTypeSequenceGenerator;
import com.galrotor.migration.utils.LocalePropertiesReader;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class DBMiscTblUtil {
	private MigConfig migCfg;

	private DBUtil dbUtil;

	/**
	 * Maps a full dotted folder name, such as "Sales.Region.", to the ID generated for it. Only
	 * generateFoldeIDS fills it; it is read when resolving parent and object folder IDs.
	 */
	private Map<String, Long> folderNameVsFolderIDsMap;

	/**
	 * Optional second lookup that is consulted only when a name is missing from the main map. Its
	 * values are read through toString and parsed as a long, so each must print as a whole number.
	 */
	private Map<?, ?> altfolderNameVsFolderIDsMap = null;

	/**
	 * Folders in the order collectFolders read them; later steps update these entries in place.
	 */
	private ArrayList<FolderInfo> folderInfoArray = null;

	private ArrayList<ObjectInfo> objectInfoArray = null;

	/**
	 * Serves both as the value written in the object type column and, through getRootFolderID, as
	 * the parent ID of top-level folders and objects.
	 */
	private int objectType;
	
	private static MigLogger logger = (MigLogger) MigLogger.getLogger(DBMiscTblUtil.class);

	/**
	 * One folder row. The name starts as the full dotted name and is cut to its last segment by
	 * populateParentFolderIDs, while folderID stays 0 until generateFoldeIDS assigns it.
	 */
	class FolderInfo {

		private String name = null;

		private String description = null;

		private long folderID = 0;

		private long parentID = 0;

		public FolderInfo(String name, String description) {
			this.name = name;
			this.description = description;
			folderID = 0;
			parentID = 0;
		}

	}

	/**
	 * One object row; parentFolderName, shortenedName and folderID stay unset until init runs.
	 */
	class ObjectInfo {
		private String parentFolderName = null;

		private String originalName = null;

		private String shortenedName = null;

		private String description = null;

		private long folderID = 0;

		public ObjectInfo(String name, String description) {
			this.description = description;
			this.originalName = name;
			folderID = 0;
		}

		/**
		 * Splits originalName on dots, and everything before the last segment, each part followed
		 * by a dot, becomes the parent key. For "Sales.Region.Total" the key is "Sales.Region."
		 * and the short name is "Total". folderID comes from the main map, else from the alternate
		 * map, else it stays 0.
		 */
		void init () {
			ArrayList<String> entries = new ArrayList<String>(10);
			StringTokenizer sToken = new StringTokenizer(originalName, ".");
			int count = 1;
			// An empty name yields no tokens, so the derived names stay null and folderID stays 0.
			if (sToken.countTokens() > 0) {
				while (sToken.hasMoreTokens()) {
					String s = sToken.nextToken();
					entries.add(s);
					count++;
				}
				StringBuffer parentFolderName = new StringBuffer(10);
				for (int i = 0; i < entries.size() - 1; i++) {
					parentFolderName.append(entries.get(i));
					parentFolderName.append(".");
				}
				if (entries.size() > 1) {
					this.parentFolderName = parentFolderName.toString();

					Object folderObj = folderNameVsFolderIDsMap
					.get(this.parentFolderName);
					if (folderObj == null && altfolderNameVsFolderIDsMap != null) {
						folderObj = altfolderNameVsFolderIDsMap
						.get(this.parentFolderName);
					}
					if (folderObj != null) {
						this.folderID = new Long(folderObj.toString())
						.longValue();
					}
					this.shortenedName = entries.get(entries.size() - 1);
				} else {
					// A single segment such as "Total" goes under the root folder and keeps its
					// whole name.
					this.parentFolderName = "ROOT_FOLDER";
					this.folderID = getRootFolderID();
					this.shortenedName = this.originalName;
				}

			}
		}
	}

	/**
	 * Both maps and both lists start empty; dbUtil supplies the queries and the connection used by
	 * every later step.
	 */
	public DBMiscTblUtil(MigConfig cfg, DBUtil dbUtil, int objectType) {
		this.migCfg = cfg;
		this.objectType = objectType;
		folderInfoArray = new ArrayList<FolderInfo>(100);
		objectInfoArray = new ArrayList<ObjectInfo>(100);
		folderNameVsFolderIDsMap = new HashMap<String, Long>(100);
		this.dbUtil = dbUtil;
	}

	/**
	 * Must be set before setFolderIDsInObjects or populateParentFolderIDs to take part in their
	 * lookups; passing null turns the fallback off.
	 */
	public void setAlternateLookupMapForFolderID(Map<?, ?> map) {
		altfolderNameVsFolderIDsMap = map;
	}

	/**
	 * Runs the query stored under key, binding one VARCHAR parameter taken from the locale
	 * property "[Folder]". It appends a FolderInfo for each row, using column 1 as the name and
	 * column 2 as the description. It returns false when the query is missing or reading fails,
	 * and rows read before a failure stay in the list.
	 */
	public boolean collectFolders(int key, ArrayList<?> filerObjects) {
		String query = dbUtil.getSQLQuery(key);
		if (query == null) {
			DisplayMessage.print("Unable to get SQL query from index-" + key
					+ "");
			return false;
		}

		ResultSet rs = null;
		try {
			LocalePropertiesReader localPropertiesReader = null;
			localPropertiesReader = LocalePropertiesReader.getInstance();
			ArrayList<DBEntity> dbEntityList = new ArrayList<DBEntity>();
			DBEntity dbEntity = new DBEntity("FolderID", Types.VARCHAR,
					localPropertiesReader.getPropertyAsString("[Folder]"));
			dbEntityList.add(dbEntity);
			rs = dbUtil.getResultSet(null, query, dbEntityList);
			while (rs.next()){
				String name = rs.getString(1);
				// A null filter keeps every row. Otherwise the upper-cased name must be in the
				// list, so filter entries must themselves be upper case to match.
				if (filerObjects != null && !filerObjects.contains(name.toUpperCase())) {
					continue;
				}
				String decription = rs.getString(2);
				FolderInfo fInfo = new FolderInfo(name, decription);
				folderInfoArray.add(fInfo);
				DisplayMessage.print("Name = " + name + "Description ="
						+ decription);
			}
		} catch (SQLException e) {
			logger.error(e, e);
			return false;
		} catch (AbortException e) {
			logger.error(e, e);
			return false;
		} finally {
			// The statement is fetched from the result set so both can be closed together. If
			// fetching it fails, the result set is still passed on to be closed.
			Statement rsStmt = null;
			if (rs != null) {
				try {
					rsStmt = rs.getStatement();
				} catch (SQLException e) {
				}
			}
			ServerUtils.closeStatement(rsStmt, rs);
		}
		return true;
	}

	/**
	 * Uses the same query lookup and parameter as collectFolders but fills objectInfoArray. A null
	 * name is kept as the text "NULL", so it can still be filtered and stored.
	 */
	public boolean collectObjets(int key, ArrayList<?> filerObjects) {
		String query = dbUtil.getSQLQuery(key);
		if (query == null) {
			DisplayMessage.print("Unable to get SQL query from index-" + key
					+ "");
			return false;
		}
		ResultSet rs = null;

		try {
			LocalePropertiesReader localPropertiesReader = null;
			localPropertiesReader = LocalePropertiesReader.getInstance();
			ArrayList<DBEntity> dbEntityList = new ArrayList<DBEntity>();
			DBEntity dbEntity = new DBEntity("FolderID", Types.VARCHAR,
					localPropertiesReader.getPropertyAsString("[Folder]"));
			dbEntityList.add(dbEntity);
			rs = dbUtil.getResultSet(null, query, dbEntityList);
		} catch (SQLException e) {
			logger.error(e, e);
			return false;
		} catch (AbortException e) {
			logger.error(e, e);
			return false;
		}

		// Reading runs in its own block, whose finally closes the statement and result set. When
		// getResultSet fails, the method has already returned before this block, and nothing is
		// closed here.
		try {
			while (rs.next()) {
				String name = rs.getString(1);
				if (name == null) name = "NULL";
				if (filerObjects != null && !filerObjects.contains(name.toUpperCase())) {
					continue;
				}

				String description = rs.getString(2);
				if (name != null) {
					DisplayMessage.print("Object Name = " + name);
					ObjectInfo info = new ObjectInfo(name, description);
					objectInfoArray.add(info);
				}
			}
		} catch (SQLException e) {
			logger.error(e, e);
			return false;
		} finally {
			Statement rsStmt = null;
			if (rs != null) {
				try {
					rsStmt = rs.getStatement();
				} catch (SQLException e) {
				}
			}
			ServerUtils.closeStatement(rsStmt, rs);
		}
		return true;
	}

	/**
	 * The root folder ID is the object type itself, so top-level entries point to a parent whose
	 * ID equals that type.
	 */
	protected long getRootFolderID() {
		return objectType ;
	}

	protected int getObjectType() {
		return objectType;
	}

	/**
	 * Gives each collected folder a new ID from the shared sequence generator, initialising the
	 * generator from the config on first use. A name already in the map is skipped, so a duplicate
	 * folder keeps folderID 0 and only the first one gets an ID. Any failure is logged and stops
	 * the loop, leaving later folders at 0. This must run before populateParentFolderIDs, which
	 * renames folders to their last segment.
	 */
	public void generateFoldeIDS() {
		if (!IDsByTypeSequenceGenerator.isInitialized()) {
			IDsByTypeSequenceGenerator.init(migCfg);
		}
		IDsByTypeSequenceGenerator seqGenerator = null;
		try {
			seqGenerator = IDsByTypeSequenceGenerator.getInstance();
		} catch (Exception e) {
			logger.error(e, e);
			return;
		}
		long count = folderInfoArray.size();
		for (int i = 0; i < count; i++) {
			FolderInfo fInfo = folderInfoArray.get(i);
			try {
				Long existingId = folderNameVsFolderIDsMap.get(fInfo.name);
				if (existingId == null) {
					Long nextId = new Long(seqGenerator.getNextID(28L));
					fInfo.folderID = nextId.longValue();
					folderNameVsFolderIDsMap.put(fInfo.name, nextId);
				}
			} catch (Exception e) {
				logger.error(e, e);
				return;
			}
		}
	}

	/**
	 * Resolves each object's parent folder and short name through ObjectInfo.init. Run it after
	 * generateFoldeIDS so the map already holds the folder IDs.
	 */
	public void setFolderIDsInObjects() {
		int count = objectInfoArray.size();
		for (int i = 0; i < count; i++) {
			ObjectInfo info = objectInfoArray.get(i);
			if (info != null) {
				info.init();
			}
		}
	}

	/**
	 * For each folder, derives the parent key from the dotted name, replaces the name with its
	 * last segment and sets parentID. For "Sales.Region." the parent key is "Sales." and the name
	 * becomes "Region". A single segment such as "Sales." takes the root ID and loses its last
	 * character, giving "Sales". An unresolved parent leaves parentID at 0.
	 */
	public void populateParentFolderIDs() {
		int count = folderInfoArray.size();
		// Declared outside the loop, so a folder whose name yields no tokens reuses the previous
		// folder's parent key.
		String parentFolderName = null;
		for (int i = 0; i < count; i++) {
			FolderInfo info = folderInfoArray.get(i);
			ArrayList<String> entries = new ArrayList<String>(100);
			StringTokenizer sToken = new StringTokenizer(info.name, ".");
			if (sToken.countTokens() > 0) {
				while (sToken.hasMoreTokens()) {
					String s = sToken.nextToken();
					entries.add(s);
				}
				StringBuffer parentFolderNameBuff = new StringBuffer(100);
				for (int j = 0; j < entries.size() - 1; j++) {
					parentFolderNameBuff.append(entries.get(j));
					parentFolderNameBuff.append(".");
				}
				if (entries.size() > 1) {
					parentFolderName = parentFolderNameBuff.toString();
					info.name = entries.get(entries.size() - 1);
				} else {
					parentFolderName = "ROOT_FOLDER";
					info.name = info.name.substring(0, info.name.length() - 1);
				}
			}
			if (info != null && !"ROOT_FOLDER".equals(parentFolderName)) {
				Object folderObj = folderNameVsFolderIDsMap
				.get(parentFolderName);
				if (folderObj == null && altfolderNameVsFolderIDsMap != null) {
					folderObj = altfolderNameVsFolderIDsMap
					.get(parentFolderName);
				}
				if (folderObj != null) {
					info.parentID = new Long(folderObj.toString())
					.longValue();
				}

			} else if ("ROOT_FOLDER".equals(parentFolderName)) {
				info.parentID = getRootFolderID();
			}
		}
	}

	/**
	 * Inserts one row per folder with auto-commit off. A failed insert marks the batch, but the
	 * loop still runs the rest. In the finally block a failure triggers a rollback, and the saved
	 * auto-commit setting is restored, including on the early return when the query is missing.
	 */
	public boolean populateFolderSysTable() {
		boolean status = true;
		boolean autoCommitStatus = false;
		ArrayList<DBEntity> attrDBEntityList = new ArrayList<DBEntity>(100);

		Connection dbCon = dbUtil.getConnection();

		try {
			autoCommitStatus = dbCon.getAutoCommit();
			dbCon.setAutoCommit(false);
			String attrInsertQuery = dbUtil.getSQLQuery(MigrationConstants.INSERT_FOLDER_DATA_QUERY_INDEX);
			if (attrInsertQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1600");
				return false;
			}
			int count = folderInfoArray.size();
			for (int i = 0; i < count; i++) {
				FolderInfo fInfo = folderInfoArray.get(i);
				if (fInfo != null) {
					// The ten values must follow the placeholder order of the insert query: ID,
					// name, description, parent ID, object type, create date, creator, update
					// date, updater and policy ID.
					attrDBEntityList.clear();
					DBEntity entity1 = new DBEntity(
							Types.BIGINT,
							new Long(fInfo.folderID));
					attrDBEntityList.add(entity1);

					DBEntity entity2 = new DBEntity(
							Types.VARCHAR,
							fInfo.name);
					attrDBEntityList.add(entity2);

					DBEntity entity3 = new DBEntity(
							Types.VARCHAR,
							fInfo.description);
					attrDBEntityList.add(entity3);

					DBEntity entity4 = new DBEntity(
							Types.BIGINT,
							new Long(fInfo.parentID));
					attrDBEntityList.add(entity4);

					DBEntity entity5 = new DBEntity(
							Types.INTEGER,
							new Integer(getObjectType()));
					attrDBEntityList.add(entity5);

					DBEntity entity6 = new DBEntity(
							Types.DATE,
							new Date(migCfg.getCreateDate().getTime()));
					attrDBEntityList.add(entity6);

					DBEntity entity7 = new DBEntity(
							Types.BIGINT,
							new Long(migCfg.getCreateBy()));
					attrDBEntityList.add(entity7);

					DBEntity entity8;
					java.util.Date date = migCfg.getUpdateDate();
					if (date != null) {
						entity8 = new DBEntity(
								Types.DATE,
								new Date(date.getTime()));
					} else {
						// No update date configured, so the column gets null
						entity8 = new DBEntity(
								Types.DATE,(Date) null);
					}
					attrDBEntityList.add(entity8);

					DBEntity entity9 = new DBEntity(
							Types.BIGINT,
							new Long(migCfg.getUpdateBy()));
					attrDBEntityList.add(entity9);

					DBEntity entity10 = new DBEntity(
							Types.BIGINT,
							new Long(migCfg.getPolicyID()));
					attrDBEntityList.add(entity10);

					int updateCount = dbUtil.executeUpdateQuery(dbCon,
							attrInsertQuery, attrDBEntityList);
					if (updateCount == -1) {
						status = false;
					}
				}
			}
			// A partial batch is never committed: one -1 anywhere leaves status false, and the
			// finally block rolls back every row of this call.
			if (status) {
				dbCon.commit();
			}
		} catch (SQLException sqle) {
			logger.error(sqle,sqle);
			status = false;
		} finally {
			if (!status) {
				ServerUtils.rollbackTransaction(dbCon);
			}
			ServerUtils.setAutoCommit(dbCon, autoCommitStatus);
		}

		return status;
	}
	/**
	 * Populate the custom_macro table with the fully qualified macro names,
	 * then update each row with its folder ID, short name and audit columns.
	 *  
	 * @return true on successfully populated the custom macro table.
	 */
	public boolean populateCustMacroTable() {
		boolean status = true;
		boolean autoCommitStatus = false;
		ArrayList<DBEntity> attrDBEntityList = new ArrayList<DBEntity>(100);

		Connection dbCon = dbUtil.getConnection();
		// Checked before the transaction starts; it runs its own query to read the table's
		// metadata.
		boolean isTblColNeedsConversion = isConversionReqForCustMacroCol();
		
		try {
			int insertQueryIndex = MigrationConstants.INSERT_CUSTMACRO_DATA_QUERY_INDEX;
			int insertNullDescQueryIndex = MigrationConstants.INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX;
			autoCommitStatus = dbCon.getAutoCommit();
			dbCon.setAutoCommit(false);
			String attrInsertQuery = dbUtil.getSQLQuery(insertQueryIndex);
			// Create the query for storing fully qualified custom macros names with null description
			String attrInsertQueryNullDesc = dbUtil.getSQLQuery(insertNullDescQueryIndex);
			
			/* If the name column needs conversion, 
			 * select the appropriate query based on db type
			 **/
			if(isTblColNeedsConversion) {
				// Only oracle, oracle8, oracle9 and db2 have variant queries. Any other DB type
				// keeps the default pair even when conversion is needed.
				if (migCfg.getSysTableDBType().equalsIgnoreCase("oracle")
						|| migCfg.getSysTableDBType().equalsIgnoreCase("oracle8")
						|| migCfg.getSysTableDBType().equalsIgnoreCase("oracle9")){
					
					insertQueryIndex = MigrationConstants.INSERT_CUSTMACRO_DATA_QUERY_INDEX_ORACLE;
					
					attrInsertQuery = dbUtil.getSQLQuery(insertQueryIndex);
					
					insertNullDescQueryIndex = MigrationConstants.INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX_ORACLE;
					
					attrInsertQueryNullDesc = dbUtil.getSQLQuery(insertNullDescQueryIndex);
				} 
				
				if (migCfg.getSysTableDBType().equalsIgnoreCase("db2")) {															
					insertQueryIndex = MigrationConstants.INSERT_CUSTMACRO_DATA_QUERY_INDEX_DB2;
					
					attrInsertQuery = dbUtil.getSQLQuery(insertQueryIndex);
					
					insertNullDescQueryIndex = MigrationConstants.INSERT_CUSTMACRO_NULL_DESC_DATA_QUERY_INDEX_DB2;
					
					attrInsertQueryNullDesc = dbUtil.getSQLQuery(insertNullDescQueryIndex);
				}
			}			
						
			// Checked after the variant choice, so the reported index is the one actually used.
			if (attrInsertQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-"
						+ insertQueryIndex + "");
				return false;
			}

			if (attrInsertQueryNullDesc == null) {
				DisplayMessage.print("Unable to get SQL query from index-"
						+ insertNullDescQueryIndex + "");
				return false;
			}

			String updateQuery = dbUtil.getSQLQuery(MigrationConstants.UPDATE_CUSTMACRO_DATA_QUERY_INDEX);
			if (updateQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1303");
				return false;
			}
			// Each object is written in two steps. First an insert keyed by the full name, then an
			// update that fills folder ID, short name and audit columns for the row with that
			// name. The update runs only when the insert did not return -1.
			int count = objectInfoArray.size();
			for (int i = 0; i < count; i++) {
				ObjectInfo objInfo = objectInfoArray.get(i);
				if (objInfo != null) {
					attrDBEntityList.clear();
					// Set the fully qualified whole name as a name.
					DBEntity entity9 = new DBEntity(
							Types.VARCHAR,
							objInfo.originalName);
					attrDBEntityList.add(entity9);
					/*
					 * If description is not null or blank then populate description column 
					 * else do not.
					 * */
					String sql = null;
					int updateCount;
					if (objInfo.description != null && !objInfo.description.equals("")){
						DBEntity entity10 = new DBEntity(
								Types.VARCHAR,
								objInfo.description);
						attrDBEntityList.add(entity10);
						sql = attrInsertQuery;
					} else {
						sql = attrInsertQueryNullDesc;
					}
					
					updateCount = dbUtil.executeUpdateQuery(dbCon,
							sql, attrDBEntityList);
					if (updateCount == -1) {
						status = false;
					}else {
						attrDBEntityList.clear();
						DBEntity entity1 = new DBEntity(
								Types.BIGINT,
								new Long(objInfo.folderID));
						attrDBEntityList.add(entity1);
	
						DBEntity entity2 = new DBEntity(
								Types.VARCHAR,
								objInfo.shortenedName);
						attrDBEntityList.add(entity2);
	
						DBEntity entity3 = new DBEntity(
								Types.DATE,
								new Date(migCfg.getCreateDate().getTime()));
						attrDBEntityList.add(entity3);
	
						// Audit IDs and the policy ID are bound as INTEGER here, so the long
						// values are narrowed with an int cast, unlike the BIGINT used for
						// folders.
						DBEntity entity4 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getCreateBy()));
						attrDBEntityList.add(entity4);
	
						java.util.Date date = migCfg.getUpdateDate();
						DBEntity entity5;
						if (date != null) {
							entity5 = new DBEntity(
									Types.DATE,
									new Date(date.getTime()));
						} else {
							entity5 = new DBEntity(
									Types.DATE,(Date) null);
						}
						attrDBEntityList.add(entity5);
	
						DBEntity entity6 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getUpdateBy()));
						attrDBEntityList.add(entity6);
	
						DBEntity entity7 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getPolicyID()));
						attrDBEntityList.add(entity7);

						// The fully qualified whole name identifies the row to update.
						DBEntity entity8 = new DBEntity(
								Types.VARCHAR,
								objInfo.originalName);
						attrDBEntityList.add(entity8);
	
						updateCount = dbUtil.executeUpdateQuery(dbCon,
								updateQuery, attrDBEntityList);
	
						if (updateCount == -1) {
							status = false;
						}
					}
				}
			}
			if (status) {
				dbCon.commit();
			}
		} catch (SQLException sqle) {
			logger.error(sqle,sqle);
			status = false;
		} finally {
			if (!status) {
				ServerUtils.rollbackTransaction(dbCon);
			}
			ServerUtils.setAutoCommit(dbCon, autoCommitStatus);
		}
		return status;
	}
	
	/**
	 * Follows the same insert-then-update pattern as populateCustMacroTable, but always uses the
	 * default queries without checking column type or DB type.
	 */
	public boolean populateDerivedFieldTable() {
		boolean status = true;
		boolean autoCommitStatus = false;
		ArrayList<DBEntity> attrDBEntityList = new ArrayList<DBEntity>(100);

		Connection dbCon = dbUtil.getConnection();

		try {
			autoCommitStatus = dbCon.getAutoCommit();
			dbCon.setAutoCommit(false);
			String attrInsertQuery = dbUtil
					.getSQLQuery(MigrationConstants.INSERT_DERIVEDFILED_DATA_QUERY_INDEX);
			if (attrInsertQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1402");
				return false;
			}

			// Create the query for storing fully qualified derived field names with null description
			String attrInsertQueryNullDesc = dbUtil.getSQLQuery(MigrationConstants.INSERT_DERIVEDFILED_NULL_DESC_DATA_QUERY_INDEX);
			if (attrInsertQueryNullDesc == null) {
				DisplayMessage.print("Unable to get SQL query from index-1404");
				return false;
			}
			
			String updateQuery = dbUtil.getSQLQuery(MigrationConstants.UPDATE_DERIVEDFILED_DATA_QUERY_INDEX);
			if (updateQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1403");
				return false;
			}
			int count = objectInfoArray.size();
			for (int i = 0; i < count; i++) {
				ObjectInfo objInfo = objectInfoArray.get(i);
				if (objInfo != null) {
					attrDBEntityList.clear();
					// Set the fully qualified whole name as a name.
					DBEntity entity9 = new DBEntity(
							Types.VARCHAR,
							objInfo.originalName);
					attrDBEntityList.add(entity9);
					/*
					 * If description is not null or blank then populate description column 
					 * else do not.
					 * */

					String sql = null;
					int updateCount;
					if (objInfo.description != null && !objInfo.description.equals("")){
						DBEntity entity10 = new DBEntity(
								Types.VARCHAR,
								objInfo.description);
						attrDBEntityList.add(entity10);
						sql = attrInsertQuery;
					} else {
						sql = attrInsertQueryNullDesc;
					}
					updateCount = dbUtil.executeUpdateQuery(dbCon,
							sql, attrDBEntityList);
					if (updateCount == -1) {
						status = false;
					}else {
						attrDBEntityList.clear();
						DBEntity entity1 = new DBEntity(
								Types.BIGINT,
								new Long(objInfo.folderID));
						attrDBEntityList.add(entity1);
	
						DBEntity entity2 = new DBEntity(
								Types.VARCHAR,
								objInfo.shortenedName);
						attrDBEntityList.add(entity2);
	
						DBEntity entity3 = new DBEntity(
								Types.DATE,
								new Date(migCfg.getCreateDate().getTime()));
						attrDBEntityList.add(entity3);
	
						DBEntity entity4 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getCreateBy()));
						attrDBEntityList.add(entity4);
	
						java.util.Date date = migCfg.getUpdateDate();
						DBEntity entity5;
						if (date != null) {
							entity5 = new DBEntity(
									Types.DATE,
									new Date(date.getTime()));
						} else {
							entity5 = new DBEntity(
									Types.DATE,(Date) null);
						}
						attrDBEntityList.add(entity5);
	
						DBEntity entity6 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getUpdateBy()));
						attrDBEntityList.add(entity6);
	
						DBEntity entity7 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getPolicyID()));
						attrDBEntityList.add(entity7);
	
						// The fully qualified whole name identifies the row to update.
						DBEntity entity8 = new DBEntity(
								Types.VARCHAR,
								objInfo.originalName);
						attrDBEntityList.add(entity8);
	
						updateCount = dbUtil.executeUpdateQuery(dbCon,
								updateQuery, attrDBEntityList);
	
						if (updateCount == -1) {
							status = false;
						}
					}
				}
			}
			if (status) {
				dbCon.commit();
			}
		} catch (SQLException sqle) {
			logger.error(sqle,sqle);
			status = false;
		} finally {
			if (!status) {
				ServerUtils.rollbackTransaction(dbCon);
			}
			ServerUtils.setAutoCommit(dbCon, autoCommitStatus);
		}

		return status;
	}

	/**
	 * Writes each object in two steps like the other object tables, but the insert binds only the
	 * full name, since this table takes no description.
	 */
	public boolean populateTriggerListTable() {
		boolean status = true;
		boolean autoCommitStatus = false;
		ArrayList<DBEntity> attrDBEntityList = new ArrayList<DBEntity>(100);

		Connection dbCon = dbUtil.getConnection();

		try {
			autoCommitStatus = dbCon.getAutoCommit();
			dbCon.setAutoCommit(false);
			String attrInsertQuery = dbUtil
					.getSQLQuery(MigrationConstants.INSERT_TRIGGERLIST_DATA_QUERY_INDEX);
			if (attrInsertQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1502");
				return false;
			}
			String updateQuery = dbUtil.getSQLQuery(MigrationConstants.UPDATE_TRIGGERLIST_DATA_QUERY_INDEX);
			if (updateQuery == null) {
				DisplayMessage.print("Unable to get SQL query from index-1503");
				return false;
			}
			int count = objectInfoArray.size();
			for (int i = 0; i < count; i++) {
				ObjectInfo objInfo = objectInfoArray.get(i);
				if (objInfo != null) {
					attrDBEntityList.clear();
					// Set the fully qualified whole name as a name.
					DBEntity entity9 = new DBEntity(
							Types.VARCHAR,
							objInfo.originalName);
					attrDBEntityList.add(entity9);

					int updateCount = dbUtil.executeUpdateQuery(dbCon,
							attrInsertQuery, attrDBEntityList);
					if (updateCount == -1) {
						status = false;
					}else {
						attrDBEntityList.clear();
						DBEntity entity1 = new DBEntity(
								Types.BIGINT,
								new Long(objInfo.folderID));
						attrDBEntityList.add(entity1);
	
						DBEntity entity2 = new DBEntity(
								Types.VARCHAR,
								objInfo.shortenedName);
						attrDBEntityList.add(entity2);
	
						DBEntity entity3 = new DBEntity(
								Types.DATE,
								new Date(migCfg.getCreateDate().getTime()));
						attrDBEntityList.add(entity3);
	
						DBEntity entity4 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getCreateBy()));
						attrDBEntityList.add(entity4);
	
						java.util.Date date = migCfg.getUpdateDate();
						DBEntity entity5;
						if (date != null) {
							entity5 = new DBEntity(
									Types.DATE,
									new Date(date.getTime()));
						} else {
							entity5 = new DBEntity(
									Types.DATE,(Date) null);
						}
						attrDBEntityList.add(entity5);
	
						DBEntity entity6 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getUpdateBy()));
						attrDBEntityList.add(entity6);
	
						DBEntity entity7 = new DBEntity(
								Types.INTEGER,
								new Integer((int) migCfg.getPolicyID()));
						attrDBEntityList.add(entity7);
	
						// The fully qualified whole name identifies the row to update.
						DBEntity entity8 = new DBEntity(
								Types.VARCHAR,
								objInfo.originalName);
						attrDBEntityList.add(entity8);
	
						updateCount = dbUtil.executeUpdateQuery(dbCon,
								updateQuery, attrDBEntityList);
	
						if (updateCount == -1) {
							status = false;
						}
					}
				}
			}
			if (status) {
				dbCon.commit();
			}
		} catch (SQLException sqle) {
			logger.error(sqle,sqle);
			status = false;
		} finally {
			if (!status) {
				ServerUtils.rollbackTransaction(dbCon);
			}
			ServerUtils.setAutoCommit(dbCon, autoCommitStatus);
		}

		return status;
	}

	/**
	 * Find meta data of custom_macro table and check whether custom_macro
	 * table name column is requiring conversion  
	 * */
	private boolean isConversionReqForCustMacroCol() {
		String sql = dbUtil.getSQLQuery(MigrationConstants.RETRIEVE_CUST_MACRO_METADATA);
		ResultSet resultSet = null;
		ResultSetMetaData rsMetadata = null;
		try {
			resultSet = dbUtil.getResultSet(null, sql, null);
			rsMetadata = resultSet.getMetaData();
			
			int columnType = rsMetadata.getColumnType(1);
			switch (columnType) {
				case Types.VARCHAR: 
				case Types.CHAR: 
					return true;

				default:
					return false;
			}
		}catch(SQLException e){
			logger.error(e, e);
			logger.error("Error in retrieving metadata from custom macro table.");
			return false;
		}	finally {
			Statement rsStmt = null;
			if (resultSet != null) {
				try {
					rsStmt = resultSet.getStatement();
				} catch (SQLException e) {}
			}
			ServerUtils.closeStatement(rsStmt, resultSet);
		}		
	}
}
