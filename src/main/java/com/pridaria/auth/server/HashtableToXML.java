/*
 * Turns lists of row maps into one XML string made of a root element holding a status code, a
 * status message in CDATA and a rows section. Each ArrayList added through init or append stands
 * for one result set of HashMaps. Every map becomes a row, and every entry in it becomes a column
 * with a name attribute. The tags come from the inherited openElement and closeElement.
 */
package com.pridaria.auth.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HashtableToXML extends XMLCreator {
	protected ArrayList _resultSets = new ArrayList();
	protected StringBuffer _xmlString = null;
	protected int _statusCode = 0;
	protected String _statusMessage = "OK";
	protected String _rootName = "root";

	public HashtableToXML() {
	}

	public HashtableToXML(ArrayList rs) {
		init(rs);
	}

	public void setRootName(String rootName) {
		_rootName = rootName;
	}

	public void setStatusCode(int errorCode) {
		_statusCode = errorCode;
	}

	public void setStatusMessage(String msg) {
		_statusMessage = msg;
	}

	/**
	 * The string is rebuilt on every call, so status or list changes made after an earlier call
	 * show up.
	 */
	public String getXML() throws Exception {
		_createXML();
		return _xmlString.toString();
	}

	/**
	 * Discards any lists added before, keeping only rs.
	 */
	public void init(ArrayList rs) {
		_resultSets = new ArrayList();
		_resultSets.add(rs);
	}

	public void append(ArrayList rs) {
		_resultSets.add(rs);
	}

	protected void _createXML() throws Exception {
		ArrayList _rs;
		_xmlString = new StringBuffer();
		_xmlString.append(openElement(_rootName));
		_xmlString.append(openElement("statusCode"));
		_xmlString.append(_statusCode);
		_xmlString.append(closeElement("statusCode"));
		_xmlString.append(openElement("statusMessage"));
		_xmlString.append("<![CDATA[" + _statusMessage + "]]>");
		_xmlString.append(closeElement("statusMessage"));
		// The rows element opens once, before the first list, so rows from all lists end up under
		// one rows element. With no lists at all it is left out.
		boolean started = false;
		for (int scan = 0; scan < _resultSets.size(); scan++) {
			_rs = (ArrayList) _resultSets.get(scan);
			if (!started) {
				_xmlString.append(openElement("rows"));
				started = true;
			}
			if (_rs != null) {
				for (int map = 0; map < _rs.size(); map++) {
					_xmlString.append(openElement("row"));
					HashMap attributes = (HashMap) _rs.get(map);
					Iterator elements = attributes.entrySet().iterator();
					while (elements.hasNext()) {
						Map.Entry element = (Map.Entry) elements.next();
						String name = (String) element.getKey();
						// A null column value is written as an empty column. Column order
						// follows HashMap iteration and is not guaranteed.
						Object raw = attributes.get(name);
						String val = raw == null ? "" : raw.toString();
						_xmlString.append(openElement("column", "name", name));
						_xmlString.append("<![CDATA[");
						// Splitting "]]>" across two CDATA sections keeps a value from ending its
						// section early; "a]]>b" becomes "a]]]]><![CDATA[>b".
						_xmlString.append(val.replace("]]>", "]]]]><![CDATA[>"));
						_xmlString.append("]]>");
						_xmlString.append(closeElement("column"));
					}
					_xmlString.append(closeElement("row"));
				}
			}
		}
		if (started) {
			_xmlString.append(closeElement("rows"));
		}
		_xmlString.append(closeElement(_rootName));
	}
}
