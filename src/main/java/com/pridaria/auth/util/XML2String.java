package com.pridaria.auth.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XML2String {
    /**
     * Constructor.
     */
    protected XML2String() {
    }

    /**
     * Converts the Document to an XML string.
     * @param doc org.w3c.dom.Document object.
     * @return String A String representation of the XML document.
     */
    public static String convert(Document doc) {
        StringBuffer str = new StringBuffer();
        doc.getDocumentElement().normalize();

        NodeList n = doc.getElementsByTagName("*");

        str.append("<" + n.item(0).getNodeName());
        for (int y = 0; y < n.item(0).getAttributes().getLength(); y++) {
            str.append(" " + n.item(0).getAttributes().item(y).getNodeName() + "=\"" + escape(n.item(0).getAttributes().item(y).getNodeValue()) + "\"");
        }
        str.append(">");
        processNodeList(n.item(0).getChildNodes(), str);
        str.append("</" + n.item(0).getNodeName() + ">");
        return str.toString();
    }

    /**
     * Method used for reading nodeList and enclosing it in proper tags.
     * Nodes that are not element, text or CDATA nodes are skipped; text and attribute values are
     * written with ampersands, less-than signs and double quotes escaped.
     * @param n The NodeList object.
     * @param str The StringBuffer object.
     */
    protected static void processNodeList(NodeList n, StringBuffer str) {
        for (int x = 0; x < n.getLength(); x++) {
            short node_type = n.item(x).getNodeType();
            switch (node_type) {
            case org.w3c.dom.Node.ELEMENT_NODE:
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
                if (n.item(x).hasChildNodes()) {
                    str.append(">");
                    processNodeList(n.item(x).getChildNodes(), str);
                    str.append("</");
                    str.append(n.item(x).getNodeName());
                    str.append(">");
                } else {
                    str.append("/>");
                }
                break;
            case org.w3c.dom.Node.TEXT_NODE:
                str.append(escape(n.item(x).getNodeValue()));
                if (n.item(x).hasChildNodes()) {
                    processNodeList(n.item(x).getChildNodes(), str);
                }
                break;
            case org.w3c.dom.Node.CDATA_SECTION_NODE:
                str.append("<![CDATA[");
                str.append(n.item(x).getNodeValue());
                str.append("]]>");
                if (n.item(x).hasChildNodes()) {
                    processNodeList(n.item(x).getChildNodes(), str);
                }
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
