/*
 * Holds one database value as a name, a java.sql.Types code and an untyped value object, and
 * renders them as tab-separated tags for logging.
 */
package com.galrotor.migration.common;

import java.sql.Types;

public class DBEntity {
	/**
	 * Name given by the two-argument constructor, which supplies no name of its own.
	 */
	private static final String DEFAULT_NAME = "-";
	
	private String name = null;

	private int type = Types.VARCHAR;

	private Object value = null;

	public DBEntity(int type, Object valueObj) {
		this(DEFAULT_NAME, type, valueObj);
	}

	public DBEntity(String name, int type, Object valueObj) {
		this.name = name;
		this.type = type;
		this.value = valueObj;
	}

	public int getType() {
		return this.type;
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		
		StringBuffer strBuf = new StringBuffer();
		
		// A null name or value is appended as the text "null".
		strBuf.append("<DBEntity>");
		strBuf.append("\t").append("<Name>").append(this.name).append("</Name>");
		strBuf.append("\t").append("<Type>").append(this.type).append("</Type>");
		strBuf.append("\t").append("<Value>").append(this.value).append("</Value>");
		strBuf.append("</DBEntity>");
		
		return strBuf.toString();
	}
}
