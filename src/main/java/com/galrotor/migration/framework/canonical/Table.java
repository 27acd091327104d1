package com.galrotor.migration.framework.canonical;

import com.galrotor.migration.framework.exception.MigrationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * In-memory list of Records sharing one TableMeta, with selection, keyed mapping and sorting over
 * them.
 */
public class Table {
	private static Logger logger = Logger.getLogger(Table.class.getName());

	private ArrayList records = new ArrayList();
	private final TableMeta tableMeta;
	
	public Table(TableMeta tableMeta) {
		this.tableMeta = tableMeta;
	}
	
	public Table(ResultSet result, TableMeta tableMeta) throws MigrationException {
		this(tableMeta);
		
		try {
			while (result.next()) {
				records.add(new Record(result, tableMeta));
			}
		} catch (SQLException e) {
			throw new MigrationException("Could not read record from database. Error was: " + e.getMessage(), e);
		}
	}
	
	public void deleteAllRecords() {
		// Replaces the list instead of clearing it, so lists returned earlier from
		// selectAllRecords are unaffected.
		records = new ArrayList();
	}
	
	/**
	 * Replaces the records of this table with copies of the records of another
	 * table. Any fields with the same name are copied to the new records.
	 * 
	 * @param sourceTable the table to copy the records from
	 */
	public void mapRecordsByFieldName(Table sourceTable) {
		deleteAllRecords();
		
		ArrayList sourceRecords = sourceTable.selectAllRecords();
		
		Iterator iter = sourceRecords.iterator();
		while (iter.hasNext()) {
			Record oldRecord = (Record) iter.next();
			// Each record is re-mapped onto this table's meta by field name; see the Record copy
			// constructor.
			Record newRecord = new Record(oldRecord, tableMeta);
			
			records.add(newRecord);
		}
	}
	
	public ArrayList selectAllRecords() {
		return new ArrayList(records);
	}

	/**
	 * Fetches records from this table if fieldName-fieldValue matches a field
	 * in the table.
	 * 
	 * @param columnName the name of the column desired
	 * @param desiredValue the value of the column desired
	 * @param ignoreCase should this search be case insensitive
	 * @return an ArrayList of records (with all fields) which match the desired value
	 */
	public ArrayList select(String columnName, String desiredValue, boolean ignoreCase) {
		ArrayList resultSet = new ArrayList();
		
		Iterator iter = records.iterator();
		while (iter.hasNext()) {
			Record record = (Record) iter.next();
			// getField returns null both for an unknown column and for a null value, so both cases
			// log a warning and never match.
			String value = record.getField(columnName);
			if (value == null) {
				logger.warn("Column name not found: " + columnName);
			} else if (ignoreCase) {
				if (value.equalsIgnoreCase(desiredValue)) {
					resultSet.add(record);
				}
			} else {
				if (value.equals(desiredValue)) {
					resultSet.add(record);
				}
			}
		}
		
		return resultSet;
	}
	
	/**
	 * Gets the table's metadata
	 * @return TableMeta
	 */
	public TableMeta getMeta() {
		return tableMeta;
	}
	
	/**
	 * Inserts a record into this table
	 * 
	 * @param fields an array of objects
	 * @throws MigrationException if the size does not match
	 */
	public void insertRecord(Object[] fields) throws MigrationException {
		records.add(new Record(fields, tableMeta));
	}
	
	/**
	 * Inserts a copy of a record into this table
	 * 
	 * @param record the record to copy
	 */
	public void insertRecord(Record record) throws MigrationException {
		records.add(new Record(record, tableMeta));
	}
	
	/**
	 * Returns one more than the largest integer in the column, treating null and blank as 0; an
	 * empty table gives 1. Because values are converted to strings first, a numeric column stored
	 * as Double prints as "5", which parses, while a fraction such as 5.5 throws.
	 */
	public int getSeqNumber(String columnName) throws MigrationException {
		int maxValue = 0;
		
		Iterator iter = records.iterator();
		while (iter.hasNext()) {
			Record record = (Record) iter.next();
			String valueString = record.getField(columnName);
			if (valueString == null || valueString.trim().equals("")) {
				valueString = "0";
			}
			int value = 0;
			try {
				value = Integer.parseInt(valueString);
			} catch (NumberFormatException e) {
				throw new MigrationException("tried to find maximum int value for column " + columnName + " in table " + tableMeta.getName() + " but the value \"" + valueString + "\" was not an integer");
			}
			if (value > maxValue) {
				maxValue = value;
			}
		}
		
		return maxValue + 1;
	}
	
	/**
	 * One column gives the bare value as the key; several give a List, whose equals and hashCode
	 * compare element by element.
	 */
	public static Object makeKey(Object[] columnValues) {
		if (columnValues.length == 1) {
			return columnValues[0];
		} else {
			return Arrays.asList(columnValues);
		}
	}
	
	public Map mapRecordsByFields(List columnNames) {
		LinkedHashMap map = new LinkedHashMap(records.size()); // Maintain the same order as the records
		int size = columnNames.size();
		
		Iterator i = records.iterator();
		while (i.hasNext()) {
			Record record = (Record) i.next();
			Object[] key = new Object[size];
			int index = 0;
			Iterator j = columnNames.iterator();
			while (j.hasNext()) {
				String columnName = (String) j.next();
				
				key[index++] = record.getFieldValue(columnName);
			}
			
			// Records with equal keys overwrite earlier ones, so only the last record per key is
			// kept.
			map.put(makeKey(key), record);
		}
		
		return map;
	}
	
	public Map mapRecordsByFields(String[] columnNames) {
		return mapRecordsByFields(Arrays.asList(columnNames));
	}
	
	public Map mapRecordsByField(String columnName) {
		return mapRecordsByFields(Collections.singletonList(columnName));
	}
	
	/**
	 * Null-first ordering for single-column keys; non-null values must be mutually Comparable, or
	 * a ClassCastException is thrown.
	 */
	private static final Comparator FIELD_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			if (o1 == null) {
				if (o2 == null) {
					// Null == Null
					return 0;
				} else {
					// Null comes first
					return -1;
				}
			} else if (o2 == null) {
				// Null comes first
				return 1;
			} else {
				int diff = ((Comparable) o1).compareTo((Comparable) o2);
				if (diff == 0) {
					// Same position
					return 0;
				} else {
					return diff;
				}
			}
		}
	};
	
	private static final Comparator LIST_FIELD_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			List k1 = (List) o1;
			List k2 = (List) o2;
			
			if (k1.size() != k2.size()) {
				// Lists of different length cannot be compared; the comparator signals this with
				// NoSuchElementException.
				throw new NoSuchElementException();
			}
			
			Iterator i1 = k1.iterator();
			Iterator i2 = k2.iterator();
			
			while (i1.hasNext()) {
				Object v1 = i1.next();
				Object v2 = i2.next();
				
				if (v1 == null) {
					if (v2 == null) {
						// They are null, go on to the next field
					} else {
						// Null comes first
						return -1;
					}
				} else if (v2 == null) {
					// Null comes first
					return 1;
				} else {
					// Returns on the first pair that differs; equal pairs move on to the next field.
					int diff = ((Comparable) v1).compareTo((Comparable) v2);
					if (diff != 0) {
						return diff;
					}
				}
			}
			
			// All fields were equal or null so they are considered the same
			return 0;
		}
	};
	
	public SortedMap sortRecordsByFields(List columnNames) {
		// The comparator must match the key form produced by makeKey: a List for several columns
		// and the bare value for one.
		TreeMap map = new TreeMap(columnNames.size() > 1 ? LIST_FIELD_COMPARATOR : FIELD_COMPARATOR);
		int size = columnNames.size();

		Iterator i = records.iterator();
		while (i.hasNext()) {
			Record record = (Record) i.next();
			Object[] key = new Object[size];
			int index = 0;
			Iterator j = columnNames.iterator();
			while (j.hasNext()) {
				String columnName = (String) j.next();

				key[index++] = record.getFieldValue(columnName);
			}

			// Records whose keys compare as 0 replace each other in the TreeMap.
			map.put(makeKey(key), record);
		}

		return map;
	}
	
	public SortedMap sortRecordsByFields(String[] columnNames) {
		return sortRecordsByFields(Arrays.asList(columnNames));
	}
	
	public SortedMap sortRecordsByField(String columnName) {
		return sortRecordsByFields(Collections.singletonList(columnName));
	}
	
	public void setRecords(Collection records) throws MigrationException {
		deleteAllRecords();
		
		Iterator i = records.iterator();
		while (i.hasNext()) {
			// Each record is copied onto this table's meta, so the caller's records are not stored
			// directly.
			insertRecord((Record) i.next());
		}
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("        Table: ").append(tableMeta.getName()).append(" (").append(records.size()).append(" records)\n");
		
		int count = 0;
		Iterator iter = records.iterator();
		while (iter.hasNext()) {
			// The header of column names is written only before the first record, so an empty
			// table prints only the title line.
			if (count++ == 0) {
				s.append("            ");
				ArrayList fieldNames = tableMeta.getColumnNames();
				Iterator iterator = fieldNames.iterator();
				while (iterator.hasNext()) {
					String fieldName = (String) iterator.next();
					s.append(fieldName);
					if (iterator.hasNext()) {
						s.append(", ");
					} else {
						s.append("\n");
					}
				}
			}
			Record record = (Record) iter.next();
			s.append(record);
		}
		
		return s.toString();
	}
}
