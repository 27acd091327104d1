/*
 * Holds one data source's loaded tables and their definitions, both keyed by lower-cased name,
 * alongside the JDBC-derived DatabaseMeta and the input adapter it was built with. Table lookups
 * use these maps, while getTableNames and hasTable answer from the catalog held in DatabaseMeta
 * instead, so a table can be listed there without having been loaded here. mapTableByFieldName
 * merges a table from another Database into this one.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.input.DatabaseInputAdapter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class Database {

    private static Logger logger = Logger.getLogger(Database.class.getName());
    
    protected Connection con = null;
    protected String name = null;
	private final DatabaseMeta databaseMeta;

	protected HashMap tableDefinitions = new HashMap();  // meta data
	protected HashMap tables = new HashMap();            // actual data

	private final DatabaseInputAdapter inputAdapter;

	public Database(String name, DatabaseMeta databaseMeta, DatabaseInputAdapter inputAdapter) {
		this.name = name;
		this.databaseMeta = databaseMeta;
		this.inputAdapter = inputAdapter;
	}
	
	public DatabaseInputAdapter getInputAdapter() {
		return inputAdapter;
	}

    public String toString() {
    	
    	StringBuffer s = new StringBuffer();
    	
    	s.append("Database: " + name + "\n");
		s.append(this.databaseMeta);
		s.append("    Table Definitions:\n");
		Iterator iter = tableDefinitions.values().iterator();
		while (iter.hasNext()) {
			TableMeta tableMeta = (TableMeta)iter.next();
	    	s.append(tableMeta.toString());
		}
		s.append("    Tables:\n");
		Iterator iter1 = tables.values().iterator();
		while (iter1.hasNext()) {
			Table table = (Table)iter1.next();
	    	s.append(table.toString());
		}
    	
    	return s.toString();
    }

	public String getName() {
    	return name;
    }

	public void addTableDefinition(String tableName, TableMeta tableMeta) {
		logger.debug("Adding table definition for " + tableName);
		tableDefinitions.put(tableName.toLowerCase(), tableMeta);
	}

	public void addTable(String tableName, Table table) {
		tableName = tableName.toLowerCase();
		logger.debug("Adding table object for " + tableName);
		// A missing definition is only logged; the table is stored regardless, so
		// addTableDefinition need not be called first.
		if (!tableDefinitions.containsKey(tableName)) {
			logger.info("No table definition found for " + tableName);
		}
		tables.put(tableName, table);
	}

	public Table getTable(String tableName) {
		
		// Lower-cased to match the keys written by addTable; returns null when the table was never
		// added.
		return (Table) this.tables.get(tableName.toLowerCase());
		
	}

	public DatabaseMeta getMeta() {
		return databaseMeta;
	}

	public void mapTableByFieldName(Database sourceDatabase, String tableName) {
		
		Table sourceTable = sourceDatabase.getTable(tableName);
		
		// Nothing happens when the source lacks the table. If this database lacks it, the source's
		// Table object itself is stored here along with its definition; otherwise the source
		// records are merged into the existing table by field name.
		if (sourceTable != null) {
			Table table = this.getTable(tableName);
			if (table == null) {
				// Definitions are stored lower-cased, so the name is checked lower-cased and an
				// existing definition is kept.
				if (!tableDefinitions.containsKey(tableName.toLowerCase())) {
					this.addTableDefinition(tableName, sourceTable.getMeta());
				}
				this.addTable(tableName, sourceTable);
			} else {
				table.mapRecordsByFieldName(sourceTable);
			}
		}
		
	}

	public java.util.Set getTableNames() {
		return this.databaseMeta.getTableNames();
	}

	public boolean hasTable(String tableName) {
		return this.databaseMeta.hasTable(tableName);
	}


}
