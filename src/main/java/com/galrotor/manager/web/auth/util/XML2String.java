package com.galrotor.manager.web.auth.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Functions for converting XML to other forms
 *
 */
public class XML2String
{
	protected XML2String() {}

	/** Converts a Document to a String
	 * @param doc Input to be converted
	 * @return String containing the converted input
	 */
	public static String convert(Document doc) {
		StringBuffer str = new StringBuffer();
		doc.getDocumentElement().normalize();
		NodeList  n= doc.getElementsByTagName("*");
		str.append("<" + n.item(0).getNodeName());
		for (int y = 0; y < n.item(0).getAttributes().getLength(); y++) {
			str.append(" " + n.item(0).getAttributes().item(y).getNodeName() + "=\"" + escape(n.item(0).getAttributes().item(y).getNodeValue()) + "\"");
		}
		str.append(">");
		processNodeList(n.item(0).getChildNodes(), str);
		str.append("</" + n.item(0).getNodeName() + ">");
		return str.toString();
	}
	
	/** Processes each node in the Node List.  Each Node Element's Information is appended
	 * to a String Buffer. Nodes that are not element, text or CDATA nodes are skipped; text
	 * and attribute values are written with ampersands, less-than signs and double quotes escaped.
	 * @param n Target Node
	 * @param str Contains the Node Element's Information
	 */
	protected static void processNodeList(NodeList n, StringBuffer str) {
		short node_type;
		for (int x = 0; x < n.getLength(); x++) {
			node_type = n.item(x).getNodeType();
			switch (node_type) {
				case Node.CDATA_SECTION_NODE:
					str.append("<![CDATA[");
					str.append(n.item(x).getNodeValue());
					str.append("]]>");
					if  (n.item(x).hasChildNodes())
						processNodeList(n.item(x).getChildNodes(), str);
					break;
				case Node.ELEMENT_NODE:
					str.append("<");
					str.append(n.item(x).getNodeName());
					for (int y = 0; y < n.item(x).getAttributes().getLength(); y++) {
						str.append(" ");
						str.append(n.item(x).getAttributes().item(y).getNodeName());
						str.append("=");
						str.append("\"");
						str.append(escape(n.item(x).getAttributes().item(y).getNodeValue()));
						str.append("\"");
					}
					if  (n.item(x).hasChildNodes()) {
						str.append(">");
						processNodeList(n.item(x).getChildNodes(), str);
						str.append("</");
						str.append(n.item(x).getNodeName());
						str.append(">");
					}
					else
						str.append("/>");
					break;
				case Node.TEXT_NODE:
					str.append(escape(n.item(x).getNodeValue()));
					if  (n.item(x).hasChildNodes())
						processNodeList(n.item(x).getChildNodes(), str);
					break;
				default:
					break;
			}
		}
	}	

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
