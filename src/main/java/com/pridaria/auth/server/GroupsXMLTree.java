/*
 * Builds a DOM tree of groups from the database, answers lookups against it and writes it out as
 * an XML string. The root "Groups" element is filled from the ListGroups query, and each group
 * found is expanded recursively with ListGroupsForGroup over one shared connection. The built tree
 * is held in static fields, so all instances share it, and any getter that finds it missing builds
 * it first. Lookups find the first node whose name attribute matches, then walk down (ids or
 * names) or up (ids) to produce comma-separated strings. convert serializes the tree by hand
 * rather than through a transformer.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupsXMLTree {
	private static Logger logger = Logger.getLogger(GroupsXMLTree.class.getName());
	protected DocumentBuilderFactory _docBuilderFactory;
	protected DocumentBuilder _docBuilder;
	protected Document _inputDoc;
	private SQLCaller _sqlCaller = null;

	/**
	 * Static, so one tree is shared by every instance and is replaced each time generateTree
	 * succeeds.
	 */
	protected static Element _currentElement;
	protected static boolean _initialized = false;

	public static final String ROOT_NAME = "Groups";
	public static final String ELEMENT_NAME = "Group";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "groupId";

	public GroupsXMLTree () throws Exception {
		_sqlCaller = new SQLCaller();
		_sqlCaller.setServer(Configuration.getDataSourceType());
		_docBuilderFactory = DocumentBuilderFactory.newInstance();
		_docBuilder = _docBuilderFactory.newDocumentBuilder();
		_inputDoc = _docBuilder.newDocument();
	}

	public String getXMLString() throws Exception {
		if (!_initialized || _currentElement == null)
			generateTree();
		return convert(_currentElement);
	}

	/**
	 * Any exception is logged and swallowed, which leaves the previous tree and _initialized as
	 * they were; the returned string is always empty.
	 */
	public String generateTree() throws Exception {
		DBConnector connector = null;
		DBConnection conn = null;
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			_currentElement = _generateTree(null, conn);
			_initialized = true;
		} 
		catch (Exception e) {
			logger.error(e);
		} 
		finally {
			if (conn != null)
				connector.releaseConnection(conn);
			// cleanUp runs only once the whole recursive build is done, because every level of the
			// build uses this one SQLCaller.
			_sqlCaller.cleanUp();
		}
		return "";
	}

	/**
	 * Gives the matched node's id followed by its ancestors' ids, e.g. "c,b,a" for the chain a > b
	 * > c when looking up c's name. If no node matches, the result is "".
	 */
	public String getGroupIDCollectionReverse(String attrName) throws Exception {
		if (attrName == null || attrName.trim().length() == 0)
			return "";
		if (!_initialized|| _currentElement == null)
			generateTree();

		Node start = getMeNodeWithAttr(_currentElement, attrName);

		StringBuffer result = new StringBuffer();
		result.append(_getGroupIdReverse(start));
		//remove the last comma
		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);

		return result.toString();
	}

	/**
	 * Gives the matched node's id and the ids of all its descendants in pre-order, e.g. "a,b,c"
	 * for a with child b and grandchild c.
	 */
	public String getGroupIdCollection(String attrName) throws Exception {
		if (attrName == null || attrName.trim().length() == 0)
			return "";
		if (!_initialized|| _currentElement == null)
			generateTree();

		Node start = getMeNodeWithAttr(_currentElement, attrName);

		StringBuffer result = new StringBuffer();
		result.append(_getGroupId(start));
		//remove the last comma
		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);

		return result.toString();
	}

	/**
	 * Same walk as getGroupIdCollection, collecting name attributes instead of ids.
	 */
	public String getGroupCollection(String attrName) throws Exception {
		if (attrName == null || attrName.trim().length() == 0)
			return "";
		if (!_initialized|| _currentElement == null)
			generateTree();
		Node start = getMeNodeWithAttr(_currentElement, attrName);
		StringBuffer result = new StringBuffer();
		result.append(_getGroupName(start));
		//remove the last comma
		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	/**
	 * Depth-first, pre-order search that returns the first node in document order whose name
	 * attribute equals attrName exactly, or null. The root carries no name attribute, so only
	 * Group elements can match.
	 */
	protected Node getMeNodeWithAttr(Node node, String attrName) {
		if (attrName == null || attrName.trim().length() == 0)
			return null;
		if (node == null)
			return null;

		if (node.getAttributes() != null) {
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null) {
				if (attrs.getNamedItem(ATTR_NAME) != null) {
					if (node.getAttributes().getNamedItem(ATTR_NAME).getNodeValue().equals(attrName)) {
						return node;
					}
				}
			}
		}

		if (node.getChildNodes() != null) {
			for (int x = 0; x < node.getChildNodes().getLength();x++ ) {
				Node result = getMeNodeWithAttr(node.getChildNodes().item(x), attrName);
				if (result != null)
					if (result.getAttributes().getNamedItem(ATTR_NAME).getNodeValue().equals(attrName))
						return result;
			}
		}
		return null;
	}

	/**
	 * Recursion stops at the Groups root, which has no groupId, or at the Document, whose
	 * attributes are null.
	 */
	protected String _getGroupIdReverse(Node n) {
		if (n == null)
			return "";
		if (n.getAttributes() != null && n.getAttributes().getNamedItem(ATTR_ID) != null) {
			StringBuffer result = new StringBuffer();
			result.append(n.getAttributes().getNamedItem(ATTR_ID).getNodeValue());
			result.append(",");
			Node parent = n.getParentNode();
			result.append(_getGroupIdReverse(parent));
			return result.toString();
		}
		else 
			return "";
	}

	/**
	 * Every node visited needs a groupId attribute; below a Group element this tree holds only
	 * Group elements, each of which is given one. The caller strips the trailing comma.
	 */
	protected String _getGroupId(Node n) {
		if (n == null)
			return "";
		StringBuffer result = new StringBuffer();
		result.append(n.getAttributes().getNamedItem(ATTR_ID).getNodeValue());
		result.append(",");

		NodeList nl = n.getChildNodes();
		if (nl != null) {
			for (int x = 0; x < nl.getLength(); x++)
				result.append(_getGroupId(nl.item(x)));
		}
		return result.toString();
	}

	protected String _getGroupName(Node n) {
		if (n == null)
			return "";
		StringBuffer result = new StringBuffer();
		result.append(n.getAttributes().getNamedItem(ATTR_NAME).getNodeValue());
		result.append(",");
		NodeList nl = n.getChildNodes();
		if (nl != null) {
			for (int x = 0; x < nl.getLength(); x++)
				result.append(_getGroupName(nl.item(x)));
		}
		return result.toString();
	}

	/**
	 * With a null group this builds the Groups root from ListGroups; otherwise it builds a Group
	 * element carrying name and groupId from ListGroupsForGroup. A null result set leaves the
	 * element without children.
	 */
	protected Element _generateTree(USMGroup group, DBConnection conn) throws Exception {
		Element parentElement = null;
		ResultSet rs = null;
		//Gen the child list first so we have something to return
		if (group == null) {
			parentElement = _inputDoc.createElement(ROOT_NAME);
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn, "ListGroups", null);
		} 
		else {
			HashMap<String,String>parameters = new HashMap<String,String>();
			// The parent_group_id parameter is filled with the group's name, as the code stands.
			parameters.put("parent_group_id", group.getGroupName());
			parentElement = _inputDoc.createElement(ELEMENT_NAME);
			parentElement.setAttribute(ATTR_NAME, group.getGroupName());
			parentElement.setAttribute(ATTR_ID, group.getGroupId());
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn, "ListGroupsForGroup", parameters);
		}
		if (rs == null)
			return parentElement;
		// Rows are read into a list and the ResultSet is closed before any recursion, so only one
		// result set is open on the shared connection at a time.
		ArrayList<USMGroup>groups = new ArrayList<USMGroup>();
		while (rs.next()) {
			USMGroup newGroup = new USMGroup();
			newGroup.setGroupName(rs.getString("group_name"));
			newGroup.setGroupId(rs.getString("group_id"));
			groups.add(newGroup);
		}

		//Close the resultset
		rs.close();
		//For each child, generate a new Element and add it.
		Iterator<USMGroup> scan = groups.iterator();
		while (scan.hasNext()) {
			Element child = _generateTree(scan.next(), conn);
			parentElement.appendChild(child);
		}
		return parentElement;
	}

	/**
	 * Builds the tree, prints it, then prints the name collections for three sample group names.
	 */
	public static void main (String[] args)throws Exception {
		GroupsXMLTree g = new GroupsXMLTree();
		g.generateTree();
		System.out.println(g.getXMLString());
		System.out.println(g.getGroupCollection("f1"));
		System.out.println(g.getGroupCollection("f3"));
		System.out.println(g.getGroupCollection("f2"));
	}

	/**
	 * The top element's own attributes are not written. Names and values are copied without
	 * escaping.
	 */
	public String convert(Element elem) {
		StringBuffer str = new StringBuffer();
		str.append("<" + elem.getNodeName()+ ">");
		processNodeList(elem.getChildNodes(), str);
		str.append("</" + elem.getNodeName()+ ">");
		return str.toString();
	}

	/**
	 * Elements are written with their attributes as name="value" and self-close when empty. Any
	 * other node type, such as a comment, hits the default branch and returns, so the later
	 * siblings in that list are not written.
	 */
	protected void processNodeList( NodeList n, StringBuffer str ) {
		for ( int x = 0; x < n.getLength(); x++ ) {
			short node_type = n.item(x).getNodeType();
			switch( node_type ) {
				case Node.CDATA_SECTION_NODE:
					str.append("<![CDATA[");
					str.append(n.item(x).getNodeValue());
					str.append("]]>");
					if (n.item(x).hasChildNodes()) {
						processNodeList(n.item(x).getChildNodes(), str);
					}
					break;
				case Node.TEXT_NODE :
					str.append(n.item(x).getNodeValue());
					if (n.item(x).hasChildNodes()) {
						processNodeList(n.item(x).getChildNodes(), str);
					}
					break;
				case Node.ELEMENT_NODE :
					str.append("<");
					str.append(n.item(x).getNodeName());

					for (int y=0;y<n.item(x).getAttributes().getLength();y++) {
						str.append(" ");
						str.append(n.item(x).getAttributes().item(y).getNodeName());
						str.append("=");
						str.append("\"");
						str.append(n.item(x).getAttributes().item(y).getNodeValue());
						str.append("\"");
					}
					if (n.item(x).hasChildNodes()) {
						str.append(">");
						processNodeList(n.item(x).getChildNodes(), str);
						str.append("</");
						str.append(n.item(x).getNodeName());
						str.append(">");
					} 
					else {
						str.append("/>");
					}
					break;
				default :
					return;
			}
		}
  }

}
