/*
 * Builds a table's column description from JDBC result set metadata, one field entry per column.
 * Fields are kept twice: in an array by zero-based position and in a map keyed by lower-cased
 * name, and the lookups, the column name list and the field count all read from these two. The
 * name given to the constructor is stored only for display.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.exception.MigrationException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class TableMeta {
	private static Logger logger = Logger.getLogger(TableMeta.class.getName());
	
	private final HashMap fieldDefinitionsByName;
	private final FieldMeta[] fieldDefinitions;
	private final String name;

	public TableMeta(String name, ResultSetMetaData metaData) throws MigrationException {
		logger.trace("Entering TableMeta(" + name + ", " + metaData + ")...");
		this.name = name;
		
		try {
			int numColumns = metaData.getColumnCount();
			fieldDefinitionsByName = new HashMap(numColumns);
			fieldDefinitions = new FieldMeta[numColumns];
			
			// JDBC columns count from 1, while stored positions count from 0, so column 1 becomes
			// position 0.
			for (int i = 1; i <= numColumns; ++i) {
				FieldMeta fieldMeta = new FieldMeta(metaData.getColumnLabel(i), metaData.getColumnClassName(i), metaData.getColumnDisplaySize(i), metaData.getColumnName(i), metaData.getColumnType(i), metaData.getColumnTypeName(i), metaData.getTableName(i), metaData.getPrecision(i), metaData.getScale(i), metaData.getCatalogName(i), metaData.getSchemaName(i), i - 1);
				
				fieldDefinitions[i - 1] = fieldMeta;
				// Names that differ only by case share one map key, so the later column replaces
				// the earlier one in name lookups.
				fieldDefinitionsByName.put(fieldMeta.getName().toLowerCase(), fieldMeta);
			}
		} catch (SQLException se) {
			throw new MigrationException(se.getMessage(), se);
		}
	}
	
	public FieldMeta getField(int index) {
		return fieldDefinitions[index];
	}
	
	public FieldMeta getField(String fieldName) {
		// The key is lower-cased again, so callers may pass a name in any case; an unknown name
		// returns null.
		return (FieldMeta) fieldDefinitionsByName.get(fieldName.toLowerCase());
	}
	
	/**
	 * The list follows position order and keeps each name's original case.
	 */
	public ArrayList getColumnNames() {
		ArrayList retVal = new ArrayList();
		
		for (int i = 0; i < fieldDefinitions.length; i++) {
			retVal.add(fieldDefinitions[i].getName());
		}
		
		return retVal;
	}
	
	/**
	 * Returns the number of fields in this table.
	 * 
	 * @return the number of fields in this table
	 */
	public int getNumFields() {
		// Counts the positional array, so columns whose names differ only by case are all counted.
		return fieldDefinitions.length;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("        Table: ").append(name).append("\n");
		for (int i = 0; i < fieldDefinitions.length; ++i) {
			s.append(fieldDefinitions[i]);
		}
		
		return s.toString();
	}
}
