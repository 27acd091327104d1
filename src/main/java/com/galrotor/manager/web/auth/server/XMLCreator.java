/*
 * Builds XML markup by string concatenation: plain opening and closing tags, opening tags with
 * attributes, text made safe to place inside a CDATA section, and a mapping from java.sql.Types
 * codes to display names. The methods keep no state; the static helpers can be called without an
 * instance, while _dataTypeIntToString is inherited by subclasses such as SQLResultToXML, which
 * puts its result into datatype attributes.
 */
package com.galrotor.manager.web.auth.server;

import java.util.HashMap;
import java.util.Iterator;

public class XMLCreator {

	static public final String XML_CLOSE = ">";

	static public final String XML_OPEN = "<";

	static public final String XML_SLASH = "/";

	static public final String XML_CDATA_OPEN = "<![CDATA[";

	static public final String XML_CDATA_CLOSE = "]]>";

	/**
	 * Default status message that SQLResultToXML writes unless a caller sets another one.
	 */
	static public final String STATUS_OK = "OK";

	/**
	 * Names returned by _dataTypeIntToString, one for each handled type code; TYPE_STR_UNKNOWN
	 * covers every other code.
	 */
	static public final String TYPE_STR_ARRAY = "Array";

	static public final String TYPE_STR_BIGINT = "BigInt";

	static public final String TYPE_STR_BINARY = "Binary";

	static public final String TYPE_STR_BIT = "Bit";

	static public final String TYPE_STR_BLOB = "Blob";

	static public final String TYPE_STR_CHAR = "Char";

	static public final String TYPE_STR_CLOB = "Clob";

	static public final String TYPE_STR_DATE = "Date";

	static public final String TYPE_STR_DECIMAL = "Decimal";

	static public final String TYPE_STR_DISTINCT = "Distinct";

	static public final String TYPE_STR_DOUBLE = "Double";

	static public final String TYPE_STR_FLOAT = "Float";

	static public final String TYPE_STR_INTEGER = "Integer";

	static public final String TYPE_STR_JAVA_OBJECT = "JavaObject";

	static public final String TYPE_STR_LONGVARBINARY = "LongVarBinary";

	static public final String TYPE_STR_LONGVARCHAR = "LongVarChar";

	static public final String TYPE_STR_NUMERIC = "Numeric";

	static public final String TYPE_STR_OTHER = "Other";

	static public final String TYPE_STR_REAL = "Real";

	static public final String TYPE_STR_SMALLINT = "SmallInt";

	static public final String TYPE_STR_TIME = "Time";

	static public final String TYPE_STR_TIMESTAMP = "TimeStamp";

	static public final String TYPE_STR_TINYINT = "TinyInt";

	static public final String TYPE_STR_VARBINARY = "VarBinary";

	static public final String TYPE_STR_VARCHAR = "VarChar";

	static public final String TYPE_STR_UNKNOWN = "Unknown";

	/**
	 * Converts from a data type int, as defined in the JDBC spec and returned
	 * in the ResultSet meta data, to the String representation of the same
	 * data type.
	 *
	 * @param dataType
	 *            The data type according to the int values in the JDBC spec
	 * @return String representation of the datatype.
	 */
	 protected String _dataTypeIntToString(int dataType)
	 {

		 // A code with no case here, for example Types.BOOLEAN, falls through to default and
		 // yields "Unknown".
		 switch (dataType) {

		 case java.sql.Types.ARRAY:
			 return TYPE_STR_ARRAY;

		 case java.sql.Types.BIGINT:
			 return TYPE_STR_BIGINT;

		 case java.sql.Types.BINARY:
			 return TYPE_STR_BINARY;

		 case java.sql.Types.BIT:
			 return TYPE_STR_BIT;

		 case java.sql.Types.BLOB:
			 return TYPE_STR_BLOB;

		 case java.sql.Types.CHAR:
			 return TYPE_STR_CHAR;

		 case java.sql.Types.CLOB:
			 return TYPE_STR_CLOB;

		 case java.sql.Types.DATE:
			 return TYPE_STR_DATE;

		 case java.sql.Types.DECIMAL:
			 return TYPE_STR_DECIMAL;

		 case java.sql.Types.DISTINCT:
			 return TYPE_STR_DISTINCT;

		 case java.sql.Types.DOUBLE:
			 return TYPE_STR_DOUBLE;

		 case java.sql.Types.FLOAT:
			 return TYPE_STR_FLOAT;

		 case java.sql.Types.INTEGER:
			 return TYPE_STR_INTEGER;

		 case java.sql.Types.JAVA_OBJECT:
			 return TYPE_STR_JAVA_OBJECT;

		 case java.sql.Types.LONGVARBINARY:
			 return TYPE_STR_LONGVARBINARY;

		 case java.sql.Types.LONGVARCHAR:
			 return TYPE_STR_LONGVARCHAR;

		 case java.sql.Types.NUMERIC:
			 return TYPE_STR_NUMERIC;

		 case java.sql.Types.OTHER:
			 return TYPE_STR_OTHER;

		 case java.sql.Types.REAL:
			 return TYPE_STR_REAL;

		 case java.sql.Types.SMALLINT:
			 return TYPE_STR_SMALLINT;

		 case java.sql.Types.TIME:
			 return TYPE_STR_TIME;

		 case java.sql.Types.TIMESTAMP:
			 return TYPE_STR_TIMESTAMP;

		 case java.sql.Types.TINYINT:
			 return TYPE_STR_TINYINT;

		 case java.sql.Types.VARBINARY:
			 return TYPE_STR_VARBINARY;

		 case java.sql.Types.VARCHAR:
			 return TYPE_STR_VARCHAR;

		 default:
			 return TYPE_STR_UNKNOWN;
		 }
	 }

	 public static String openElement(String element)
	 {
		 // For example, openElement("row") gives "<row>", with no space before the bracket.
		 return XML_OPEN + element + XML_CLOSE;
	 }

	 public static String closeElement(String element)
	 {
		 return XML_OPEN + XML_SLASH + element + XML_CLOSE;
	 }

	 /**
	  * Returns the text with any "]]>" split across two CDATA sections, so that it can be written
	  * inside one; null stays null.
	  */
	 public static String cdataText(String text)
	 {
		 // For example, "a]]>b" becomes "a]]]]><![CDATA[>b": the first section ends with "a]]" and
		 // the next starts with ">b", so a reader joins them back to the original text.
		 return text == null ? null : text.replace("]]>", "]]]]><![CDATA[>");
	 }

	 protected static String openElement(String element, String attrName,
			 String attrVal)
	 {
		 StringBuffer result = new StringBuffer();

		 // The space after the name is always written, so a null attrVal still gives "<element >".
		 result.append(XML_OPEN + element + " ");
		 if (attrVal != null)
			 result.append(attrName + "=\"" + attrVal + "\" ");
		 result.append(XML_CLOSE);

		 return result.toString();
	 }

	 protected static String openElement(String element, HashMap attr)
	 {
		 StringBuffer result = new StringBuffer();

		 // Each non-null attribute is appended as key="value" followed by a space, so {name=id}
		 // gives <column name="id" >. Values are placed between the quotes exactly as given, null
		 // values are skipped, and attribute order follows HashMap iteration rather than insertion
		 // order.
		 result.append(XML_OPEN + element + " ");

		 if (attr != null) {
			 Iterator i = attr.keySet().iterator();
			 while (i.hasNext()) {
				 String key = (String) i.next();
				 String val = (String) attr.get(key);
				 if (val != null)
					 result.append(key + "=\"" + val + "\" ");
			 }
		 }
		 result.append(XML_CLOSE);

		 return result.toString();
	 }
}
