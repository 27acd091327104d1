/*
 * Records a table's original and mapped names and a map from original to mapped column names,
 * keyed by lower-cased original name so lookups ignore case.
 */
package com.galrotor.migration.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TableInfo {

	public String originalTableName;
	public String mappedTableName;
	protected Hashtable<String,String> columnNameMap;
	
	public TableInfo(String originalName, String mappedName) {
		
		this.originalTableName = originalName;
		this.mappedTableName = mappedName;
		this.columnNameMap = new Hashtable<String,String>();
		
	}

	public void addColumn(String originalName, String mappedName) {
		this.addColumn(originalName, mappedName, true);
	}

	public void addColumn(String originalName, String mappedName, boolean overwriteExisting) {
		String origTLC = originalName.toLowerCase();
		// With overwriteExisting false the first mapping for a name is kept; "ID" and "id" share
		// one key.
		if (overwriteExisting || !columnNameMap.containsKey(origTLC)) {
			columnNameMap.put(origTLC, mappedName);
		}
	}

	public String getColumn(String originalName) {
		// An empty map means no renaming, so names pass through unchanged; once any column is
		// added, unknown names return null.
		if (columnNameMap.size() == 0) {
			return originalName;
		} else {
			return columnNameMap.get(originalName.toLowerCase());
		}
	}

	public String getKeys() {
		StringBuffer sb = new StringBuffer();

		Enumeration<String> itemEnum= columnNameMap.keys();
		while (itemEnum.hasMoreElements()) {
			// Yields lower-cased original names in Hashtable order, each followed by a comma, e.g.
			// "a,b," for two columns.
			sb.append(itemEnum.nextElement() + ",");
		}
		return sb.toString();
	}

	public ArrayList<String> getColumns() {

		ArrayList<String> list = new ArrayList<String>(columnNameMap.size());
		
		Enumeration<String> itemEnum= columnNameMap.keys();
		while (itemEnum.hasMoreElements()) {
			list.add(itemEnum.nextElement());
		}
		return list;

	}

}
