/*
 * Builds XML text fragments by plain string concatenation: the bracket and slash constants are
 * joined with element names to form opening and closing tags, optionally with attributes from a
 * single name/value pair or from a map. A separate instance helper turns JDBC type codes from
 * java.sql.Types into readable names drawn from the TYPE_STR constants. Names and values are
 * written into the output exactly as passed, with no escaping or checks. Callers pair each
 * openElement result with the matching closeElement themselves.
 */
package com.pridaria.auth.server;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Helpers for building XML element tags and attributes.
 */
public class XMLCreator {

    /**
     * The opening angle bracket used in creating XML tags.
     */
    public static final String XML_OPEN = "<";
    /**
     * The closing angle bracket used in creating XML tags.
     */
    public static final String XML_CLOSE = ">";
    /**
     * Placed between the opening bracket and the name by closeElement, giving a closing tag such
     * as </user>.
     */
    public static final String XML_SLASH = "/";
    
    /**
     * Callers wrap text as XML_CDATA_OPEN + text + XML_CDATA_CLOSE, and under XML rules the text
     * itself must not contain the closing marker, since the section would end there.
     */
    public static final String XML_CDATA_OPEN = "<![CDATA[";
    public static final String XML_CDATA_CLOSE = "]]>";
    
    /**
     * XML status text response for communicating success.
     */
    public static final String STATUS_OK = "OK";
    
    /**
     * Readable names for JDBC column types, returned by _dataTypeIntToString, which gives
     * TYPE_STR_UNKNOWN for any code it has no case for.
     */
    public static final String TYPE_STR_ARRAY = "Array";
    public static final String TYPE_STR_BIGINT = "BigInt";
    public static final String TYPE_STR_BINARY = "Binary";
    public static final String TYPE_STR_BIT = "Bit";
    public static final String TYPE_STR_BLOB = "Blob";
    public static final String TYPE_STR_CHAR = "Char";
    public static final String TYPE_STR_CLOB = "Clob";
    public static final String TYPE_STR_DATE = "Date";
    public static final String TYPE_STR_DECIMAL = "Decimal";
    public static final String TYPE_STR_DISTINCT = "Distinct";
    public static final String TYPE_STR_DOUBLE = "Double";
    public static final String TYPE_STR_FLOAT = "Float";
    public static final String TYPE_STR_INTEGER = "Integer";
    public static final String TYPE_STR_JAVA_OBJECT = "JavaObject";
    public static final String TYPE_STR_LONGVARBINARY = "LongVarBinary";
    public static final String TYPE_STR_LONGVARCHAR = "LongVarChar";
    public static final String TYPE_STR_NUMERIC = "Numeric";
    public static final String TYPE_STR_OTHER = "Other";
    public static final String TYPE_STR_REAL = "Real";
    public static final String TYPE_STR_SMALLINT = "SmallInt";
    public static final String TYPE_STR_TIME = "Time";
    public static final String TYPE_STR_TIMESTAMP = "TimeStamp";
    public static final String TYPE_STR_TINYINT = "TinyInt";
    public static final String TYPE_STR_VARBINARY = "VarBinary";
    public static final String TYPE_STR_VARCHAR = "VarChar";
    public static final String TYPE_STR_UNKNOWN = "Unknown";
    
    
    /**
     * Starts from TYPE_STR_UNKNOWN and overwrites it only in the matching case. For example,
     * java.sql.Types.VARCHAR yields "VarChar", while a code with no case here, such as
     * java.sql.Types.BOOLEAN or NULL, keeps "Unknown". Unlike the tag helpers, this is an instance
     * method.
     */
    protected String _dataTypeIntToString(int intDataType) {
        String strDataType = TYPE_STR_UNKNOWN;
        // Each case ends in break, because without it control falls into the next case and
        // overwrites the name, so ARRAY would come out as BigInt.
        switch (intDataType) {
            case java.sql.Types.ARRAY: {
                strDataType = TYPE_STR_ARRAY;
                break;
            }
            case java.sql.Types.BIGINT: {
                strDataType = TYPE_STR_BIGINT;
                break;
            }
            case java.sql.Types.BINARY: {
                strDataType = TYPE_STR_BINARY;
                break;
            }
            case java.sql.Types.BIT: {
                strDataType = TYPE_STR_BIT;
                break;
            }
            case java.sql.Types.BLOB: {
                strDataType = TYPE_STR_BLOB;
                break;
            }
            case java.sql.Types.CHAR: {
                strDataType = TYPE_STR_CHAR;
                break;
            }
            case java.sql.Types.CLOB: {
                strDataType = TYPE_STR_CLOB;
                break;
            }
            case java.sql.Types.DATE: {
                strDataType = TYPE_STR_DATE;
                break;
            }
            case java.sql.Types.DECIMAL: {
                strDataType = TYPE_STR_DECIMAL;
                break;
            }
            case java.sql.Types.DISTINCT: {
                strDataType = TYPE_STR_DISTINCT;
                break;
            }
            case java.sql.Types.DOUBLE: {
                strDataType = TYPE_STR_DOUBLE;
                break;
            }
            case java.sql.Types.FLOAT: {
                strDataType = TYPE_STR_FLOAT;
                break;
            }
            case java.sql.Types.INTEGER: {
                strDataType = TYPE_STR_INTEGER;
                break;
            }
            case java.sql.Types.JAVA_OBJECT: {
                strDataType = TYPE_STR_JAVA_OBJECT;
                break;
            }
            case java.sql.Types.LONGVARBINARY: {
                strDataType = TYPE_STR_LONGVARBINARY;
                break;
            }
            case java.sql.Types.LONGVARCHAR: {
                strDataType = TYPE_STR_LONGVARCHAR;
                break;
            }
            case java.sql.Types.NUMERIC: {
                strDataType = TYPE_STR_NUMERIC;
                break;
            }
            case java.sql.Types.OTHER: {
                strDataType = TYPE_STR_OTHER;
                break;
            }
            case java.sql.Types.REAL: {
                strDataType = TYPE_STR_REAL;
                break;
            }
            case java.sql.Types.SMALLINT: {
                strDataType = TYPE_STR_SMALLINT;
                break;
            }
            case java.sql.Types.TIME: {
                strDataType = TYPE_STR_TIME;
                break;
            }
            case java.sql.Types.TIMESTAMP: {
                strDataType = TYPE_STR_TIMESTAMP;
                break;
            }
            case java.sql.Types.TINYINT: {
                strDataType = TYPE_STR_TINYINT;
                break;
            }
            case java.sql.Types.VARBINARY: {
                strDataType = TYPE_STR_VARBINARY;
                break;
            }
            case java.sql.Types.VARCHAR: {
                strDataType = TYPE_STR_VARCHAR;
                break;
            }
        }
        
        return strDataType;
    }
    
    /**
     * Opens the element represented by given string. Returns the opening tag.
     */
    public static String openElement( String element ) {
        // For example, openElement("user") returns <user>, and a null element gives <null>,
        // because string concatenation turns null into that text.
        return XML_OPEN + element + XML_CLOSE;
    }
    
    /**
     * Closes the element represented by given string. Returns the closed element.
     */
    public static String closeElement( String element ) {
        // Mirrors openElement, so closeElement("user") returns </user>.
        return XML_OPEN + XML_SLASH + element + XML_CLOSE;
    }
    
    /**
     * Creates an opening element of type 'element' with a single attribute. If the attribute value is null, it's
     * not added to the returned result.
     */
    protected static String openElement( String element, String attrName, String attrVal ) {
        // For example, ("user", "id", "7") yields <user id="7" >, and a null attrVal yields <user
        // >. A space is always left before the closing bracket, which XML accepts. A null attrName
        // with a non-null value is written as null="...".
        StringBuffer result = new StringBuffer();
        result.append(XML_OPEN + element + " ");
        if (attrVal != null) {
            result.append(attrName + "=\"" + attrVal +"\" ");
        }
        result.append(XML_CLOSE);
        return result.toString();
    }
    
    
    /**
     * Writes one name="value" pair for each map entry whose value is not null, skipping nulls like
     * the single-attribute version, and a null map gives just <element >. Keys and values are cast
     * to String, so any other type in the map throws ClassCastException.
     */
    protected static String openElement( String element, HashMap attr ) {
        StringBuffer result = new StringBuffer();
        
        result.append(XML_OPEN + element + " ");
        if (attr != null) {
            // HashMap iteration order is unspecified, so attribute order in the tag may differ
            // from insertion order and between runs, while XML treats attribute order as
            // insignificant.
            Iterator i = attr.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                String val = (String)attr.get(key);
                if (val != null) {
                    result.append(key + "=\"" + val +"\" ");
                }
            }    
        }
        result.append(XML_CLOSE);
        return result.toString();
    }
    
   
}
