/*
 * Turns the group hierarchy XML written by GroupsXMLTree into nested HTML list markup for a
 * collapsible tree. That XML is a Groups root holding nested Group elements with name attributes.
 * generateHTML parses the XML, writes a header row, then renders each top-level group through
 * getHTMLFromNode, which descends into a group only if its name is a key of the expanded map.
 * getNodeToExpandFromChild builds such a map for one group from the same XML. Both public methods
 * overwrite the shared _inputDoc and _expanded fields, so one instance must not serve concurrent
 * calls.
 */
package com.pridaria.auth.server;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.pridaria.auth.data.USMGroup;
import com.galrotor.manager.web.auth.util.FormatData;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GroupsHTMLTree {
	private static Logger logger = Logger.getLogger(GroupsHTMLTree.class.getName());

	protected DocumentBuilderFactory _docBuilderFactory;
	protected DocumentBuilder _docBuilder;
	protected Document _inputDoc;

	/**
	 * Only the keys matter: getHTMLFromNode tests each group's name against them with containsKey,
	 * and values are never read.
	 */
	protected HashMap _expanded; //keeps track of which nodes are to be expanded

	/**
	 * This one parser is reused by every parse on this instance, and a DocumentBuilder is not
	 * required to be thread-safe.
	 */
	public GroupsHTMLTree() throws Exception {
		_docBuilderFactory = DocumentBuilderFactory.newInstance();
		_docBuilder = _docBuilderFactory.newDocumentBuilder();
	}

	public String generateHTML(String xml, HashMap expanded) throws Exception {
		logger.debug("Generating groups html from the following xml:" + xml);
		// A null map means nothing is expanded, so only the top-level groups are rendered.
		if (expanded == null)
			_expanded = new HashMap();
		else
			_expanded = expanded;
		if (xml == null || xml.trim().length() == 0)
			return "";
		StringReader sReader = new StringReader(xml);
		InputSource inputSource = new InputSource(sReader);
		_inputDoc = _docBuilder.parse(inputSource);
		if (_inputDoc == null)
			return "";

		String result = getHTMLBeginning();
		// Only the first Groups element is used, and its direct children are the top-level groups.
		NodeList nl = _inputDoc.getElementsByTagName(GroupsXMLTree.ROOT_NAME);
		if (nl != null) {
			Node rootNode = nl.item(0);
			NodeList children = rootNode.getChildNodes();
			if (children != null) {
				for (int x = 0; x < children.getLength(); x++)
					result += getHTMLFromNode(children.item(x));
			}
		}
		result += getHTMLEnding();
		logger.debug("Result: " + result);
		return result;
	}

	/**
	 * Finds and returns a HashMap containing nodes that should be expanded to
	 * display a child node with a given name
	 *
	 * @param xml java.lang.String
	 * @param childName java.lang.String The name of the child element
	 * @return HashMap A hashmap whose keys are the names of all the nodes that
	 *               need to be expanded
	 */
	public HashMap getNodeToExpandFromChild(String xml, String childName) throws Exception {
		_expanded = new HashMap();
		if (xml == null || xml.trim().length() == 0)
			return new HashMap();

		StringReader sReader = new StringReader(xml);
		InputSource inputSource = new InputSource(sReader);
		_inputDoc = _docBuilder.parse(inputSource);
		if (_inputDoc == null)
			return new HashMap();

		HashMap result = new HashMap();
		NodeList nl = _inputDoc.getElementsByTagName(GroupsXMLTree.ELEMENT_NAME);
		if (nl != null) {
			// If no Group element carries childName, parent stays null and an empty map is
			// returned.
			Node parent = null;
			// Scans Group elements in document order and stops at the first match, so with
			// duplicate names the earliest one wins.
			for (int x = 0; x < nl.getLength(); x++) {
				Node child = nl.item(x);
				if (child != null) {
					String childNodeName = child.getAttributes().getNamedItem(GroupsXMLTree.ATTR_NAME).getNodeValue();
					if (childNodeName.equals(childName)) {
						parent = child.getParentNode();
						break;
					}
				}
			}

			//Now that we have the parent of that item, we can add all of its
			//parents to the "expanded" hashmap

			while (parent != null) {
				Node name = parent.getAttributes().getNamedItem(GroupsXMLTree.ATTR_NAME);
				// The walk ends at the Groups root, which has no name attribute, so the root is
				// never added. Example: for Groups > A > B > C and childName C, the parent is B
				// and the result holds B and A but not C itself.
				if (name == null)
					return result;
				String nodeName = name.getNodeValue();
				result.put(nodeName, "");
				parent = parent.getParentNode();
			}
		}
		return result;
	}

	/**
	 * The header row links to chooseLink with '-1' and sits above the root list that getHTMLEnding
	 * closes.
	 */
	protected String getHTMLBeginning() {
		return "<div><img src='../images/tree_group.png' width='19' height='21' border='0' align='absmiddle' hspace=0>&nbsp;<a href='#' onclick=\"chooseLink('-1'); return false;\"><b>" + I18nUtility.createMsg("Manager.Groupmgr.AllGroups", "resourcebundles/managerGui") + "</b></a></div><ul class=root id=\"entiretree\">";
	}

	protected String getHTMLEnding() {
		return "</ul>";
	}

	protected String getHTMLFromNode(Node n) {
		StringBuffer resultSb = new StringBuffer(50);

		if (n == null) {
			return "";
		}
		String EXPAND_COLLAPSE_TOOLTIP = I18nUtility.createMsg("toolTip.expandContract", "resourcebundles/com/galrotor/manager/configuration/Affinium");

		// Each node handled here must be an element carrying a name attribute, as in the XML
		// written by GroupsXMLTree.convert, which puts no text between elements.
		String id = n.getAttributes().getNamedItem(GroupsXMLTree.ATTR_NAME).getNodeValue();
		String localizedName = escapeHtml(USMGroup.getLocalizedGroupName(id));

		// id escaped for use inside the javascript string literals of the onclick attributes
		String idScript = escapeHtml(FormatData.replace(FormatData.replace(id, '\\', "\\\\"), '\'', "\\'"));
		if (_expanded.containsKey(id))
			logger.debug("Expanding " + id);
		else
			logger.debug("Not expanding " + id);

		// An expanded group gets the collapse icon and its children in a nested list. A collapsed
		// one gets the expand icon and none of its children, so their subtrees are never visited.
		if (_expanded.containsKey(id)) {
			resultSb.append("<li><div><img onclick=\"collapseFolder('").append(idScript).append("');\" src=\"../images/tree_expanded.png\" width=\"20\" height=\"21\" alt=\"").append(EXPAND_COLLAPSE_TOOLTIP).append("\" border=\"0\" align=left hspace=0><img src=\"../images/tree_group.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>&nbsp;<a href=\"#\" onclick=\"selectGroup('").append(idScript).append("'); return false;\">").append(localizedName).append("</a></div>");
			NodeList nl = n.getChildNodes();

			// A group with no children gets no inner list element.
			if (nl != null && nl.getLength() > 0) {
				resultSb.append("<ul>");
				for (int x = 0; x < nl.getLength(); x++) {
					resultSb.append(getHTMLFromNode(nl.item(x)));
				}
				resultSb.append("</ul>");
			}
		} else {
			resultSb.append("<li><div><img onclick=\"expandFolder('").append(idScript).append("');\" src=\"../images/tree_collapsed.png\" width=\"20\" height=\"21\" alt=\"").append(EXPAND_COLLAPSE_TOOLTIP).append("\" border=\"0\" align=left hspace=0><img src=\"../images/tree_group.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>&nbsp;<a href=\"#\" onclick=\"selectGroup('").append(idScript).append("'); return false;\">").append(localizedName).append("</a></div>");
		}
		logger.debug("HTML from node: " + resultSb.toString());
		return resultSb.toString();
	}

	/**
	 * Replaces the five characters special in HTML text and quoted attribute values, and passes
	 * null through as null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
