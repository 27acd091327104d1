package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.exception.MigrationException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Record {
	/**
	 * Shared text format for dates and times in both directions. SimpleDateFormat keeps mutable
	 * state, so concurrent use of this static instance from several threads is not synchronized
	 * here.
	 */
	public static final SimpleDateFormat TransferFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private final TableMeta tableMeta;
	private final Object[] values;	
	
	/**
	 * Reads one column by name, choosing the getter from the JDBC type. BIGINT becomes a Long;
	 * every other numeric type, including DECIMAL, becomes a Double, so exact decimals can lose
	 * digits.
	 */
	public static Object convertToValue(ResultSet rs, String columnName, int type) throws SQLException {
		switch (type) {
			case Types.BIGINT :
				// A Double holds 53 bits: a larger key would lose digits.
				long key = rs.getLong(columnName);
				return rs.wasNull() ? null : new Long(key);
			case Types.DECIMAL :
			case Types.DOUBLE :
			case Types.FLOAT :
			case Types.INTEGER :
			case Types.NUMERIC :
			case Types.REAL :
			case Types.SMALLINT :
			case Types.TINYINT :
				// getDouble returns 0 for SQL NULL, so wasNull is checked to keep a null numeric
				// column null.
				double number = rs.getDouble(columnName);
				return rs.wasNull() ? null : new Double(number);
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				return rs.getString(columnName);
			case Types.DATE :
				return rs.getDate(columnName);
			case Types.TIME :
				return rs.getTime(columnName);
			case Types.TIMESTAMP :
				return rs.getTimestamp(columnName);
			case Types.BIT :
				return rs.getBoolean(columnName) ? Boolean.TRUE : Boolean.FALSE;
			default:
				return rs.getObject(columnName);
		}
	}
	
	/**
	 * Coerces an arbitrary value to the Java type stored for the given JDBC type. Null stays null
	 * for every type.
	 */
	public static Object convertToValue(Object value, int type) {
		if (value == null) {
			return null;
		}
		
		switch (type) {
			case Types.BIGINT :
				// A Long, exact above 2^53 where a Double is not; "abc" throws NumberFormatException.
				if (value instanceof Long) {
					return value;
				} else {
					return new Long(new BigDecimal(value.toString()).longValue());
				}
			case Types.DECIMAL :
			case Types.DOUBLE :
			case Types.FLOAT :
			case Types.INTEGER :
			case Types.NUMERIC :
			case Types.REAL :
			case Types.SMALLINT :
			case Types.TINYINT :
				if (value instanceof Double) {
					return value;
				} else if (value instanceof Number) {
					return new Double(((Number) value).doubleValue());
				} else {
					// Non-numeric text such as "abc" throws NumberFormatException out of this
					// method.
					return new Double(value.toString());
				}
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				return convertToString(value);
			case Types.DATE :
				if (value instanceof Date) {
					return value;
				} else if (value instanceof java.util.Date) {
					return new Date(((java.util.Date) value).getTime());
				} else if (value instanceof Calendar) {
					return new Date(((Calendar) value).getTimeInMillis());
				} else {
					try {
						// A string may match TransferFormat, for example "2004-03-01 13:45:00", or
						// be a bare date such as "2004-03-01".
						return new Date(TransferFormat.parse(value.toString()).getTime());
					} catch (ParseException e) {
						try {
							return Date.valueOf(value.toString());
						} catch (IllegalArgumentException e2) {
							e.printStackTrace();
						}
					}
				}
				// Parsing failed, fall through to the TIME conversion
			case Types.TIME :
				if (value instanceof Time) {
					return value;
				} else if (value instanceof java.util.Date) {
					return new Time(((java.util.Date) value).getTime());
				} else if (value instanceof Calendar) {
					return new Time(((Calendar) value).getTimeInMillis());
				} else {
					try {
						return new Time(TransferFormat.parse(value.toString()).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Parsing failed, fall through to the TIMESTAMP conversion
			case Types.TIMESTAMP :
				if (value instanceof Timestamp) {
					return value;
				} else if (value instanceof java.util.Date) {
					return new Timestamp(((java.util.Date) value).getTime());
				} else if (value instanceof Calendar) {
					return new Timestamp(((Calendar) value).getTimeInMillis());
				} else {
					try {
						return new Timestamp(TransferFormat.parse(value.toString()).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
						return value;
					}
				}
			case Types.BIT :
				if (value instanceof Boolean) {
					return value;
				} else if (value instanceof Number) {
					// Only the number 1 maps to TRUE; 2 or -1 give FALSE.
					return ((Number) value).intValue() == 1 ? Boolean.
							TRUE : Boolean.FALSE;
				} else {
					String stringValue = value.toString();
					if ("yes".equalsIgnoreCase(stringValue)
							|| "1".equals(stringValue)) {
						return Boolean.TRUE;
					} else {
						// Boolean's string constructor accepts only "true", ignoring case; any
						// other text, including "0", gives FALSE.
						return new Boolean(stringValue);
					}
				}
			default:
				return value;
		}
	}
	
	/**
	 * Double and Float go through BigDecimal to avoid exponent notation, starting from their
	 * shortest decimal text, so 0.1 prints as "0.1".
	 */
	public static String convertToString(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Double || value instanceof Float) {
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		} else if (value instanceof java.util.Date) {
			return TransferFormat.format((java.util.Date) value);
		} else {
			return value.toString();
		}
	}
	
	/**
	 * Values are sized from the field count; every public constructor chains here first.
	 */
	private Record(TableMeta tableMeta) {
		this.tableMeta = tableMeta;
		
		int fieldCount = tableMeta.getNumFields();
		values = new Object[fieldCount];
	}

	public Record(ResultSet result, TableMeta tableMeta) throws MigrationException {
		this(tableMeta);
		
		Iterator i = tableMeta.getColumnNames().iterator();
		while (i.hasNext()) {
			String columnName = (String) i.next();
			FieldMeta field = tableMeta.getField(columnName);
			
			try {
				// Each value goes through setField, so it is converted a second time by JDBC type
				// after being read.
				setField(field.getPosition(), convertToValue(result, columnName, field.getType()));
			} catch (SQLException e) {
				throw new MigrationException("Error getting column " + columnName + " from the database. Error was: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Copies fields whose lower-cased names match in the source meta; target fields with no match
	 * stay null. Equal types copy the raw object without conversion, and differing types convert
	 * through getField, which yields a string.
	 */
	public Record(Record sourceRecord, TableMeta tableMeta) {
		this(tableMeta);
		
		FieldMeta sourceField, targetField;
		int fieldCount = tableMeta.getNumFields();
		for (int i = 0; i < fieldCount; ++i) {
			targetField = tableMeta.getField(i);
			try {
				sourceField = sourceRecord.tableMeta.getField(targetField.getName().toLowerCase());
				if (sourceField != null) {
					
					if (sourceField.getType() != targetField.getType()) {
						// Types don't match, try conversion
						setField(targetField.getPosition(), sourceRecord.getField(sourceField.getPosition()));
					} else {
						// Types match, don't waste time on conversion
						values[targetField.getPosition()] = sourceRecord.values[sourceField.getPosition()];
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				System.err.println(targetField.getName().toLowerCase() + ": " + i);
				throw e;
			}
		}
	}

	public Record(Object[] record, TableMeta tableMeta)
			throws MigrationException {
		this(tableMeta);
		
		if (record.length != tableMeta.getNumFields()) {
			// Rejects arrays of the wrong length before any field is set, so no partly filled
			// record escapes.
			throw new MigrationException("Could not create record " + record + " which doesn't have the correct number of fields (" + tableMeta.getNumFields() + ")");
		}
		
		try {
			for (int i = 0; i < record.length; ++i) {
				setField(i, record[i]);
			}
		} catch (Throwable e) {
			throw new MigrationException(e);
		}
	}
	
	/**
	 * Returns every value converted to a string; getFieldValues returns the stored objects.
	 */
	public ArrayList getFields() {
		ArrayList fields = new ArrayList(values.length);
		
		for (int i = 0; i < values.length; ++i) {
			fields.add(getField(i));
		}
		
		return fields;
	}
	
	public ArrayList getFieldValues() {
		ArrayList fields = new ArrayList(values.length);
		
		for (int i = 0; i < values.length; ++i) {
			fields.add(values[i]);
		}
		
		return fields;
	}

	/**
	 * Returns the field value converted to a string with the given name.
	 * 
	 * @param columnName
	 *            the desired field name
	 * @return the value of that field
	 */
	public String getField(String columnName) {
		FieldMeta field = tableMeta.getField(columnName.toLowerCase());
		if (field != null) {
			return getField(field.getPosition());
		} else {
			return null;
		}
	}

	public Object getFieldValue(String columnName) {
		FieldMeta field = tableMeta.getField(columnName.toLowerCase());
		if (field != null) {
			return getFieldValue(field.getPosition());
		} else {
			return null;
		}
	}

	/**
	 * Returns the field converted to a string with the given position. The
	 * mapping of position to a column name can be gotten from the
	 * com.galrotor.migration.framework.canonical.TableMeta instance which this
	 * class was built from.
	 * 
	 * <strong>Note</strong> that positions are zero-indexed, not one-indexed
	 * 
	 * @param index
	 *            the position of the desired value
	 * 
	 * @return the value of the desired position
	 */
	public String getField(int index) {
		return convertToString(values[index]);
	}

	/**
	 * Returns the field with the given position. The mapping of position to a
	 * column name can be gotten from the com.galrotor.migration.framework.canonical.TableMeta
	 * instance which this class was built from.
	 * 
	 * <strong>Note</strong> that positions are zero-indexed, not one-indexed
	 * 
	 * @param index
	 *            the position of the desired value
	 * 
	 * @return the value of the desired position
	 */
	public Object getFieldValue(int index) {
		return values[index];
	}

	/**
	 * Sets a field converted to the correct type based on the tableMeta
	 * 
	 * @param columnName
	 *            The column
	 * @param value
	 *            The value
	 */
	public void setField(String columnName, Object value) {
		FieldMeta field = tableMeta.getField(columnName.toLowerCase());
		if (field != null) {
			setField(field.getPosition(), value);
		}
	}

	/**
	 * Sets a field converted to the correct type based on the tableMeta
	 * 
	 * @param index
	 *            The position (zero-indexed)
	 * @param value
	 *            The value
	 */
	public void setField(int index, Object value) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to getNumFields()-1.
		FieldMeta field = tableMeta.getField(index);
		values[index] = convertToValue(value, field.getType());
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("            ");
		
		int count = tableMeta.getNumFields();
		for (int i = 0; i < count; ++i) {
			if (i > 0) {
				s.append(", ");
			}
			s.append(getField(i));
		}
		
		s.append("\n");
		
		return s.toString();
	}
}
