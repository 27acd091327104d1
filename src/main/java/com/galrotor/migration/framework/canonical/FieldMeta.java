/*
 * Immutable metadata for one result-set column, set once through the constructor and read back
 * through getters. TableMeta builds one per column from JDBC ResultSetMetaData, and Record uses
 * its type code and position to convert and place values.
 */
package com.galrotor.migration.framework.canonical;

public class FieldMeta {
	private final String label;
	private final String className;
	private final int displaySize;
	private final String name;
	private final int type;
	private final String typeName;
	private final String tableName;
	private final int precision;
	private final int scale;
	private final String catalogName;
	private final String schemaName;
	/**
	 * Zero-based column index: TableMeta passes the one-based JDBC column number minus one, and
	 * Record uses it directly as an index into its value array.
	 */
	private final int position;
	
	public FieldMeta(String label, String className, int displaySize,
			String name, int type, String typeName, String tableName,
			int precision, int scale, String catalogName, String schemaName, int position)
	{
		this.label = label;
		this.className = className;
		this.displaySize = displaySize;
		this.name = name;
		this.type = type;
		this.typeName = typeName;
		this.tableName = tableName;
		this.precision = precision;
		this.scale = scale;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.position = position;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getClassName() {
		return className;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Renders one indented line of name, type name and precision, so TableMeta.toString can join
	 * its fields into a listing.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("            ").append(name).append(" ").append(typeName).append(" ").append(precision).append("\n");
		
		return s.toString();
	}
}
