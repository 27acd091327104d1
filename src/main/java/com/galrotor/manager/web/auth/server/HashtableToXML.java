package com.galrotor.manager.web.auth.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The <code>HashtableToXML</code> creates an XML document for Web
 * containers from the results of a Database call, which is a list of
 * <code>ArrayList</code> objects containing <code>HashMap</code> elements.
 * 
 */
public class HashtableToXML extends XMLCreator
{

    // Array of result sets
    protected ArrayList _resultSets = new ArrayList();
    /**
     * Stays null until getXML has run; each call rebuilds it from scratch.
     */
    protected StringBuffer _xmlString = null;
    protected int _statusCode = 0;
    protected String _statusMessage = "OK";
    protected String _rootName = "root";
    
    // Constructors
    /**
     * Default Constuctor, no args
     * 
     */
    public HashtableToXML()
    {
    }

    /**
     * Constructor that instantiates with the list of result sets
     * 
     * @param rs <code>ArrayList</code>
     */
    public HashtableToXML(ArrayList rs)
    {
        // The given list becomes the only result set, replacing any earlier ones.
        init(rs);
    }
    
    /**
     * Set a new name for the root node
     *  
     *  @param rootName <code>String</code>
     */
    public void setRootName(String rootName){
        _rootName = rootName;
    }
    
    /**
     * Sets the statusCode of the XML result
     * 
     * @param errorCode <code>int</code>
     */
    public void setStatusCode(int errorCode)
    {
        _statusCode = errorCode;
    }

    /**
     * Sets the statusMessage of the XML result
     * 
     * @param msg <code>String</code>
     */
    public void setStatusMessage(String msg)
    {
        _statusMessage = msg;
    }

    /**
     * Return the XML document as a <code>String</code>
     * 
     * @return <code>String</code>
     * @throws Exception
     */
    public String getXML() throws Exception
    {
        _createXML();
        return _xmlString.toString();
    }

    /**
     * Initialize by adding the result set to the array
     * 
     * @param rs <code>ArrayList</code>
     */
    public void init(ArrayList rs)
    {
        _resultSets = new ArrayList();
        // The list is held by reference, so later changes by the caller show up in the next getXML
        // output.
        _resultSets.add(rs);
    }

    /**
     * Append the result set to the existing array
     * 
     * @param rs <code>ArrayList</code>
     */
    public void append(ArrayList rs)
    {
        _resultSets.add(rs);
    }

    // <root><statusCode/><statusMessage/><rows><row><column name="" /></row></rows></root>

    /**
     * Create the XML from the result sets.
     * 
     * @exception Exception if problems creating XML Document.
     */
    protected void _createXML() throws Exception
    {
        _xmlString = new StringBuffer();
        _xmlString.append(openElement(_rootName));

        // StatusCode
        _xmlString.append(openElement("statusCode"));
        _xmlString.append(_statusCode);
        _xmlString.append(closeElement("statusCode"));

        // StatusMessage
        _xmlString.append(openElement("statusMessage"));
        // The message goes into CDATA unescaped, so a message containing "]]>" ends the section
        // early. A null message is written as the text "null".
        _xmlString.append("<![CDATA["+_statusMessage+"]]>");
        _xmlString.append(closeElement("statusMessage"));

        // Append rows if any rows were added 
        boolean started = false;

        // Scan through the array of result sets
        for(int scan = 0; scan < _resultSets.size(); scan++)
        {
            ArrayList _rs = (ArrayList) _resultSets.get(scan);

            // Append rows if they haven't been added already
            if(!started)
            {
                _xmlString.append(openElement("rows"));
                started = true;
            }

            // Find the elements by enumerating through the array
            if(_rs != null)
            {
                for(int map = 0; map < _rs.size(); map++)
                {
                    _xmlString.append(openElement("row"));

                    // Enumerate through the attributes in the HashMap
                    HashMap attributes = (HashMap) _rs.get(map);
                    Iterator elements = attributes.entrySet().iterator();

                    // HashMap order is not defined, so column order in a row can differ from the
                    // query's column order.
                    while(elements.hasNext())
                    {
                        Map.Entry element = (Map.Entry) elements.next();
                        String name = (String) element.getKey();
                        // A null value is written as empty text; values are written as their
                        // toString text inside CDATA, with any "]]>" split across two sections.
                        Object raw = element.getValue();
                        String val = (raw == null) ? "" : cdataText(raw.toString());
                        _xmlString.append(openElement("column", "name", name));
                        _xmlString.append("<![CDATA[");
                        _xmlString.append(val);
                        _xmlString.append("]]>");
                        _xmlString.append(closeElement("column"));
                    }
                    _xmlString.append(closeElement("row"));
                }
            }
        }
        if(started)
            _xmlString.append(closeElement("rows"));

        _xmlString.append(closeElement(_rootName));
    }
}
