package com.galrotor.migration.common;

import java.io.File;

import org.apache.log4j.Level;

/**
 * contains both source and destination table mappings;
 * 
 *
 */
public class DualTableMapper
{
	static MigLogger logger = (MigLogger) MigLogger.getLogger(DualTableMapper.class);

	protected TableMappingContainer src;
	protected TableMappingContainer dst;
	
	/** create with source and target mappings */
	public DualTableMapper(TableMappingContainer srcContainer, TableMappingContainer dstContainer)
	{
		src = srcContainer;
		dst = dstContainer;
	}
	
	/** get source side mapper */
	public TableMappingContainer getSourceMap() {return src;}

	/** get target side mapper */
	public TableMappingContainer getDestMap() {return dst;}

	/** reset all table indices : clear up entries to both source and destination mapping containers
	 * 
	*/
	public void clearTables()
	{
		// Both sides are cleared together so that no index stays bound on one side but not the
		// other.
		src.clearTableIndices();
		dst.clearTableIndices();
	}
	
	/** set mapping of source table to specified table name;
	 * 1st parameter is the table index to set (0,1,2,...)
	 * 2nd parameter is an *unmapped* (UNICA internal) string name for this table bound to the index
	 */
	public boolean setSourceTblIndex(int tableIndex, String unmappedName)
	{
		// Returns the container's result unchanged. A failure is only logged at debug level, so
		// callers must check the return value.
		boolean stat = src.setTableIndex(tableIndex, unmappedName);
		if (!stat) {
			logger.debug("Failed to set source table index "+tableIndex+" to "+unmappedName);
		}
		return stat;
	}
	
	/** set mapping of destination table to specified table name;
	 * 1st parameter is the table index to set (0,1,2,...)
	 * 2nd parameter is an *unmapped* (UNICA internal) string name for this table bound to the index
	 */
	public boolean setDestTblIndex(int tableIndex, String unmappedName)
	{
		// Same contract as setSourceTblIndex, applied to the destination container.
		boolean stat = dst.setTableIndex(tableIndex, unmappedName);
		if (!stat) {
			logger.debug("Failed to set target table index "+tableIndex+" to "+unmappedName);
		}
		return stat;
	}
	
	/** map generic SQL statement in internal (unmapped) form to actual (mapped) source and destination tables and columns;
	 * result is available in the same (passed) StringBuffer as inbound SQL;
	 * result is true if mapping completes success; 
	 * false if no mapping or error abort condition detected.
	 */
	public boolean mapSQL(StringBuffer sb)
	{
		logger.l7dlog(Level.DEBUG, "mapper.mappingSource", null);
		// Source mapping runs before destination mapping on the same buffer, so the destination
		// pass sees SQL already rewritten by the source pass. If the source pass fails, the
		// destination pass is skipped and false is returned, and the buffer may hold partly mapped
		// text.
		boolean stat = src.mapSQL(sb);
		if (stat) {
			logger.l7dlog(Level.DEBUG, "mapper.mappingDest", null);
			stat = dst.mapSQL(sb);
			if (!stat) {
				logger.l7dlog(Level.DEBUG, "mapper.destMappingFailed", null);
			}
		} else {
			logger.l7dlog(Level.DEBUG, "mapper.sourceMappingFailed", null);
		}
		return stat;
	}
	
	
	/** create a dual table mapper from the specified configuration **/
	public static DualTableMapper createDualMapper(MigConfig migcfg)
	{
		// Both containers must load successfully before the mapper is built. Each failure path
		// logs a fatal message and returns null.
		DualTableMapper dualMap = null;
		TableMappingContainer sourceMap = null, destMap = null;
		
		
		sourceMap = new TableMappingContainer("SRC", migcfg.getCachedDbmd());
			// The flag is fixed to false, so the source map is always loaded from a file here.
			boolean IsLoadTblMappingFromAM = false;

			if (!IsLoadTblMappingFromAM) 
			{
				File sourceMappingFile = null;
				// With partitions enabled, the file comes from the configuration. Otherwise it is
				// unica_tbmgr.xml in the UNICA_ACDIR directory.
				if (MigrationUtil.getSystemPropertyAsBool("IsPartitionsSupported"))
				{
					//load src Table mapping from src db in partition/cluster environment
					sourceMappingFile = migcfg.getSourceMappingFile();
				}
				else
				{
					//load src Table mapping from the table mapping file in the UNICA_ACDIR directory
					sourceMappingFile = new File(migcfg.getEnvValue("UNICA_ACDIR"), "unica_tbmgr.xml");
				}
				// Any failure returns null rather than a half-built mapper, so callers must check
				// for null.
				if (!sourceMap.loadMapFromFile(sourceMappingFile)) {
					logger.fatal("dual.failedToCreateSourceMap");
					return null;
				}
			} 
			else
			{
				// read src Table mapping from the configuration
				if (!sourceMap.readFromConfig(migcfg)) {
					logger.fatal("dual.failedToCreateSourceMap");
					return null;
				}
			}

			// set name of cat/schema for the source tables
			sourceMap.setCatalogAndSchemaName(migcfg.getSourceCatalogName(), migcfg.getSourceSchemaName());

		// The destination map is always read from the configuration, never from a file, and it
		// shares the cached database metadata with the source map.
		destMap = new TableMappingContainer("DST", migcfg.getCachedDbmd());
		if (!destMap.readFromConfig(migcfg)) {
			logger.fatal("dual.failedToCreateTargetMap");
			return null;
		}
		// set name of cat/schema for the target tables
		destMap.setCatalogAndSchemaName(migcfg.getTargetCatalogName(), migcfg.getTargetSchemaName());
		
		dualMap = new DualTableMapper(sourceMap, destMap);
		
		return dualMap;
	}


}
