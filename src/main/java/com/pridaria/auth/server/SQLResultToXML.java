package com.pridaria.auth.server;

import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import static com.pridaria.auth.server.RequestInterface.*;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

/**
 * The SQLResultToXML class takes a JDBC ResultSet and converts the results into
 * XML statements.
 */

public class SQLResultToXML extends XMLCreator {    

    /**
     * Holds the result set currently being written. It is reassigned for each entry in resultSets.
     */
    private ResultSet _rs = null;
    /**
     * Every set here goes under a single rows element, in the order it was added.
     */
    private Vector resultSets=new Vector(); //list of resultsets
    private StringBuffer _xmlString = null;
    private int _statusCode = 0;
    private String _statusMessage = "OK";
    private String _rootName = XML_ROOT;

    public SQLResultToXML() {}
    /**
     * @param rs The result set to convert to XML.
     */
    public SQLResultToXML(ResultSet rs) 
    throws Exception {
        init(rs);
    }
        
    public void setRootName(String rootName) {
    	_rootName = rootName;
    }

   /**
     * Sets the error code to return in the XML.
     * @param errorCode The status code to set.
     */
    public void setStatusCode(int errorCode) {
        _statusCode = errorCode;        
    }
    
    public void setStatusMessage(String msg) {
        _statusMessage = msg;        
    }
 
    /**
     * Generates the XML and returns it as a string.
     * @return The generated XML.
     * @throws Exception Thrown when there is an error creating the XML.
     */
    public String getXML()  
    	throws Exception {
    	// Integer.MAX_VALUE works as "no row limit". Each call rebuilds the whole buffer.
    	_createXML(Integer.MAX_VALUE);
    	return _xmlString.toString();
    }
 
    /**
     * Generates the XML up to a max limit of results and returns it as a string.
     * @return The generated XML.
     * @throws Exception Thrown when there is an error creating the XML.
     */
    public String getXML(int max)  
    	throws Exception {
    	_createXML(max); 
    	return _xmlString.toString();
    }
 
    /**
     * Sets the resultset to convert to XML, discarding any previously added ones.
     * @param rs The result set.
     * @throws Exception Declared for subclasses and callers.
     */
    public void init(ResultSet rs) 
    throws Exception{
    	// Replaces the list instead of clearing it, so sets added earlier are dropped.
    	resultSets=new Vector();
    	resultSets.add(rs);
    }

    /**
     * Adds another result set to convert to XML.
     * @param rs The result set.
     * @throws Exception Declared for subclasses and callers.
     */
    public void append(ResultSet rs)  
    	throws Exception {
		resultSets.add(rs);
    }

    private void _createXML(int max) 
    throws Exception 
    {
        // Initialize the string buffer
        _xmlString = new StringBuffer();
                
        // Open the main xml element
        _xmlString.append(openElement(_rootName));                
        _xmlString.append(openElement(ELEMENT_STATUS_CODE));                        
        _xmlString.append(_statusCode);                        
        _xmlString.append(closeElement(ELEMENT_STATUS_CODE) );                        
        _xmlString.append(openElement(ELEMENT_STATUS_MESSAGE));                        
        // The message is always wrapped in CDATA. A null message is appended as the text "null" by
        // StringBuffer.
        _xmlString.append("<![CDATA[" + _cdataText(_statusMessage)+"]]>");                                
        _xmlString.append(closeElement(ELEMENT_STATUS_MESSAGE ));               
        
        // The rows element opens once, at the first result set. With an empty list the reply has
        // status elements but no rows element.
        boolean started=false;
        for (int xx=0;xx<resultSets.size();xx++){
        	_rs=(ResultSet)resultSets.elementAt(xx);
        	if (!started){
        		_xmlString.append(openElement(ELEMENT_ROWS));              
       			started=true;
        	}
        	
          	//make sure rs was actually assigned and not null
        	if(_rs!=null){
				ResultSetMetaData  meta = _rs.getMetaData(); // Get metadata
				final int colCount = meta.getColumnCount(); // number of columns in result set
				
				// max is shared by all result sets, so the limit counts rows in total, not per
				// set. For example, with max 3 and sets of 2 and 5 rows, 2 rows come from the
				// first set and 1 from the second.
				while (_rs.next() && max-->0) {
					// process each row
					_xmlString.append(openElement(ELEMENT_ROW));
					HashMap attributes = new HashMap();                                            
					for (int x = 0 ; x < colCount ; x++ ) {
						attributes.clear();            
						// JDBC columns start at 1. Labels are lower-cased so clients can match
						// names whatever case the database reports.
						attributes.put(ELEMENT_NAME,
						meta.getColumnLabel(x+1).toLowerCase());
						attributes.put(ELEMENT_DATATYPE,
						_dataTypeIntToString(meta.getColumnType(x+1)));
						_xmlString.append(openElement(ELEMENT_COLUMN,attributes));                    
						_xmlString.append("<![CDATA[");
	                    
						// Dates, times and timestamps are all read as Timestamp and written
						// through FormatData. A null value leaves the CDATA section empty.
						if (meta.getColumnType(x+1)==java.sql.Types.DATE ||
							meta.getColumnType(x+1)==java.sql.Types.TIMESTAMP ||
							meta.getColumnType(x+1)==java.sql.Types.TIME) {
	                        
							Timestamp timestamp= _rs.getTimestamp(x+1);
							if (timestamp!=null && !_rs.wasNull()){
								String lDateFormatScreen = FormatData.formatDateBaseToASM(timestamp);
								_xmlString.append(lDateFormatScreen);
							}
						} else {
	                        
							String fromDB =_rs.getString(x+1);
							// SQL NULL gives an empty CDATA section, which keeps it apart from any
							// text value.
							if (!_rs.wasNull()){
								// stored database passwords are encrypted
								if ((meta.getColumnLabel(x+1)).equalsIgnoreCase("db_password")){
									// db_password columns are decrypted before output, matched by
									// label without regard to case.
									_xmlString.append(_cdataText(IndustrialStrengthEncryption.decrypt(fromDB)));                        
								}else{
									_xmlString.append(_cdataText(fromDB));
								}
							}
						}
				        
						_xmlString.append("]]>");
						_xmlString.append(closeElement(ELEMENT_COLUMN));                    
					}
					_xmlString.append(closeElement(ELEMENT_ROW));
				} // while next row
                        
           	} // rs not null
        }
        
        // Close the main rows element
        if(started==true) {        	
        	_xmlString.append(closeElement(ELEMENT_ROWS));                
        }
        
    	// Close the main xml element
    	_xmlString.append(closeElement(_rootName));                        
    }

    /**
     * Splits any CDATA end marker in the value so that the text stays
     * inside the enclosing CDATA section.
     */
    private static String _cdataText(String value) {
        if (value == null) {
            return null;
        }
        // "a]]>b" becomes "a]]]]><![CDATA[>b", which ends one CDATA section and opens a new one so
        // the text reads back unchanged.
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

}
