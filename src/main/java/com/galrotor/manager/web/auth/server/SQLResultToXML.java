/*
 * Serializes one or more JDBC result sets into a single XML string: a root element holding
 * statusCode and statusMessage, then a rows element with one row element per record and one column
 * element per field, each carrying name and datatype attributes. Callers queue result sets through
 * the constructor, init or append, optionally set the root name and status, then call getXML. Each
 * getXML call rebuilds the buffer from scratch, but reading advances every cursor, so a second
 * call no longer sees rows that were already read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.web.auth.util.FormatData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SQLResultToXML extends XMLCreator {

	private ResultSet _rs = null;

	/**
	 * Result sets are serialized in list order; init replaces the whole list, while append adds to
	 * the end.
	 */
	private Vector		resultSets	= new Vector();

	private StringBuffer _xmlString = null;

	private int _statusCode = 0;

	private String _statusMessage = STATUS_OK;

	private String _rootName = "root";

	private static final Logger logger = Logger.getLogger(SQLResultToXML.class);
	/**
	 * Constructor. Empty.
	 *
	 */
	public SQLResultToXML()
	{	}

	/**
	 * Constructor that takes a ResultSet.
	 *
	 * @param rs
	 * @exception Exception
	 */
	public SQLResultToXML(ResultSet rs) throws Exception
	{
		init(rs);
	}

	public void setRootName(String rootName)
	{	_rootName = rootName;	}

	public void setStatusCode(int errorCode)
	{	_statusCode = errorCode;	}

	public void setStatusMessage(String msg)
	{	_statusMessage = msg;	}

	public String getXML() throws Exception
	{
		// Integer.MAX_VALUE serves as an effectively unlimited row count.
		_createXML(Integer.MAX_VALUE);
		return _xmlString.toString();
	}

	/**
	 * This method will construct an XML String based on the ResultSet specified
	 * in the Object's construction, and return the result as a String.
	 *
	 * @return A String containing XML-representation of the Resultset specified
	 *         in the constructor.
	 * @exception Exception
	 */
	public String getXML(int max) throws Exception
	{
		_createXML(max);
		return _xmlString.toString();
	}

	public void init(ResultSet rs) throws Exception
	{
		resultSets = new Vector();
		resultSets.add(rs);
	}

	public void append(ResultSet rs) throws Exception
	{
		resultSets.add(rs);
	}

	private void _createXML(int max)
	throws Exception
	{
		 _xmlString = new StringBuffer();

		_xmlString.append(openElement(_rootName));
		{
			_xmlString.append(openElement("statusCode"));
			_xmlString.append(_statusCode);
			_xmlString.append(closeElement("statusCode"));

			_xmlString.append(openElement("statusMessage"));
			_xmlString.append("<![CDATA[" + _statusMessage + "]]>");
			_xmlString.append(closeElement("statusMessage"));
			boolean started = false;
			// The max counter is shared by every result set, so it caps the total row count: with
			// max 3 and two sets of 2 rows each, the first set yields 2 rows and the second only
			// 1.
			for( int xx=0; xx<resultSets.size(); xx++ )
			{
				_rs = (ResultSet)resultSets.elementAt( xx );
				// spécial ASM demande d'avoir un tag : <rows></rows>
				// si pas de données dans le recordset
				if( !started)
				{
					// The rows element is opened on the first pass, so it appears even when no set
					// has data or the set is null; only an empty list produces no rows element at
					// all.
					_xmlString.append(openElement("rows"));
					started = true;
				}
				if (_rs != null)
				{

					// The loop calls next() before testing max, so once max is spent the cursor
					// still moves one row past the last one written.
					ResultSetMetaData meta = _rs.getMetaData();
					int colCount = meta.getColumnCount();
					// Walks the ResultSet, up to max rows
					while (_rs.next() && max-- > 0)
					{
						_xmlString.append(openElement("row"));
						{
							HashMap attributes = new HashMap();
							for (int x = 0; x < colCount; x++)
							{
								attributes.clear();
								// JDBC column indexes start at 1, hence x + 1; the label is
								// lowercased for the name attribute.
								attributes.put("name", meta.getColumnLabel(x + 1)
										.toLowerCase());
								attributes.put("datatype", _dataTypeIntToString(meta
										.getColumnType(x + 1)));
								_xmlString.append(openElement("column", attributes));
								{
									_xmlString.append("<![CDATA[");
									if (meta.getColumnType(x + 1) != Types.DATE
											&& meta.getColumnType(x + 1) != Types.TIMESTAMP
											&& meta.getColumnType(x + 1) != Types.TIME)
									{
										// Non-date columns are read as strings; an SQL NULL leaves
										// the CDATA section empty and logs a warning.
										String fromDB = _rs.getString(x + 1);
										if( _rs.wasNull()){
											logger.warn("Resultset is NULL...");
										}
										else if( meta.getColumnLabel(x + 1).equalsIgnoreCase("db_password")){

											// A column labelled db_password, in any letter case,
											// is decrypted through PasswordManager before it is
											// written.
											_xmlString.append(cdataText(PasswordManager.getInstance().decrypt(fromDB)));
										}else{
											_xmlString.append(cdataText(fromDB));
										}

									} else
									{
										// DATE, TIME and TIMESTAMP columns are all read as a
										// Timestamp and formatted by FormatData; a null leaves the
										// section empty, and the formatted text skips cdataText.
										java.sql.Timestamp timestamp = _rs.getTimestamp(x+1);
										if( timestamp != null && !_rs.wasNull())
										{
											String lDateFormatScreen = FormatData.formatDateBaseToASM( timestamp);
											_xmlString.append(lDateFormatScreen);
										}
									}
									_xmlString.append("]]>");
								}
								_xmlString.append(closeElement("column"));

							}
						}
						_xmlString.append(closeElement("row"));
					}

				}
			}
			if( started)
				_xmlString.append(closeElement("rows"));
		}
		_xmlString.append(closeElement(_rootName));
	}
}
