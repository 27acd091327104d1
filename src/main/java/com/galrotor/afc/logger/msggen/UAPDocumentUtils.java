package com.galrotor.afc.logger.msggen;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class containing utility methods for dom documents.
 */
public class UAPDocumentUtils {
  private static final String newln = System.getProperty("line.separator");
  // indent level used by printDOM()
  private static int _indent = 0;
  // tab space used by printDOM(), default is 3 spaces
  private static String _tabString = "   ";
  /**
   * Shared flag. When set, the next closing tag goes straight after the text with no indentation.
   */
  private static boolean afterText = false;

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * By default _toEntityRef() is used, to force _toCharRef() use XMLtoReference(2, ...)
   * @param str The string to check.
   * @throws Exception If an end tag </value> is missing.
   */
  public static String XMLtoReference(String str) throws Exception {
    return XMLtoReference(1, str);
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * By default _toEntityRef() is used, to force _toCharRef() use XMLtoReference(2, ...)
   * @param str The string to check.
   * @throws Exception If an end tag </value> is missing.
   */
  public static String XMLtoReference(StringBuffer str) throws Exception {
    return XMLtoReference(1, str);
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * @param outputType 1 for entity reference, 2 for character reference
   * @param str The string to check.
   * @throws Exception If an end tag </value> is missing.
   */
  public static String XMLtoReference(int outputType, StringBuffer str) throws Exception {
    return XMLtoReference(outputType, str.toString());
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * Only the string between <value></value> tag pair.
   * @param str The string to check.
   * @param outputType 1 for entity reference, 2 for character reference
   * @throws Exception If an end tag </value> is missing.
   */
  public static String XMLtoReference(int outputType, String str) throws Exception {
    // Null and empty input both give "". Only the text between each <value> and </value> pair is
    // escaped; everything else is copied unchanged.
    if (str != null && ! str.equals("")) {
      String returnStr = new String();
      String substr    = new String();
      int fromIdx = 0;
      int toIdx   = 0;

      while (true) {
        fromIdx = str.indexOf("<value>", toIdx);
        if (fromIdx == -1) {
          returnStr  += str.substring(toIdx);
          break;
        }

        // 7 is the length of "<value>", so fromIdx moves to the first character inside the tag.
        fromIdx += 7;
        returnStr += str.substring(toIdx, fromIdx);

        // After the escaped content, toIdx points at "</value>". The next search starts there, so
        // the closing tag gets copied as literal text on the next pass.
        toIdx = str.indexOf("</value>", fromIdx);
        if (toIdx == -1) {
          throw new Exception("end tag </value> not found in: " + str);
        }

        substr     = str.substring(fromIdx, toIdx);
        returnStr += StringtoReference(outputType, substr);
      }
      // returnStr is empty here only if nothing was appended. The input is non-empty at this
      // point, so this branch is never taken.
      if (returnStr.equals("")) {
        returnStr = str;
      }
      return returnStr;
    }
    return("");
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * By default _toEntityRef() is used, to force _toCharRef() use StringtoReference(2, ...)
   * @param str The string to check.
   */
  public static String StringtoReference(String str) throws Exception {
    return StringtoReference(1, str);
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * By default _toEntityRef() is used, to force _toCharRef() use StringtoReference(2, ...)
   * @param str The string to check.
   */
  public static String StringtoReference(StringBuffer str) throws Exception {
    return StringtoReference(1, str);
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * @param outputType 1 for entity reference, 2 for character reference
   * @param str The string to check.
   */
  public static String StringtoReference(int outputType, StringBuffer str) throws Exception {
    return StringtoReference(outputType, str.toString());
  }

  /**
   * Convenience method. replace all unsafe reference characters in the given string with the safe equivalents.
   * The whole string.
   * @param str The string to check.
   * @param outputType 1 for entity reference, 2 for character reference
   */
  public static String StringtoReference(int outputType, String str) throws Exception {
    if (str != null && ! str.equals("")) {
      // Any outputType other than 2 falls back to entity references.
      if (outputType == 2) {
        return _toCharRef(str);
      }
      else {
        return _toEntityRef(str);
      }
    }
    return("");
  }

  /**
   * Replace an unsafe reference character in the given string with the safe equivalent to create an entity reference
   * e. g. '&lt;' => '&amp;lt;'
   * @param str The string to check.
   */
  private static String _toEntityRef(String str) {
    String returnStr="";

    // Repeated string concatenation makes this quadratic in the input length. It is fine for short
    // message texts.
    for (int i=0; i < str.length(); i++) {
      if (str.charAt(i) == '&') {
        returnStr += "&amp;";
      }
      else if (str.charAt(i) == '<') {
        returnStr += "&lt;";
      }
      else if (str.charAt(i) == '>') {
        returnStr += "&gt;";
      }
      else if (str.charAt(i) == '\'') {
        returnStr += "&apos;";
      }
      else if (str.charAt(i) == '"') {
        returnStr += "&quot;";
      }
      else {
        returnStr += str.charAt(i);
      }
    }
    return returnStr;
  }

  /**
   * Replace an unsafe reference character in the given string with the safe equivalent to create a character reference
   * e. g. '&lt;' => '&#60;'
   * @param str The string to check.
   */
  private static String _toCharRef(String str) throws Exception {
    String returnStr="";

    for (int i=0; i < str.length(); i++) {
      if (str.charAt(i) == '&') {
        returnStr += "&#38;";
      }
      else if (str.charAt(i) == '<') {
        returnStr += "&#60;";
      }
      else if (str.charAt(i) == '>') {
        returnStr += "&#62;";
      }
      else if (str.charAt(i) == '\'') {
        returnStr += "&#39;";
      }
      else if (str.charAt(i) == '"') {
        returnStr += "&#34;";
      }
      else {
        returnStr += str.charAt(i);
      }
    }
    return returnStr;
  }

  /**
   * Remove all instances of chrToRemove from the string.
   * @param str The string
   * @param chrToRemove The char to remove
   */
  public static String removeChars(String str, char chrToRemove) {
    int len = str.length();
    char[] chr = str.toCharArray();
    StringBuffer result = new StringBuffer(len);
    for (int i=0; i < len; i++) {
      if (chr[i] != chrToRemove) {
        result.append(chr[i]);
      }
    }
    return(result.toString());
  }

  /**
   * Check if the string exceeds the max length.
   * @param s The string
   * @param maxlen Maxmimum length of the string
   * @return boolean.
   */
  public static boolean isExceedMaxLength(String s, int maxlen) {
    // Length is measured after trimming, so surrounding whitespace does not count. A null string
    // never exceeds the limit.
    if (s != null && s.trim().length() > maxlen) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Util method to print the contents of a dom document to StringBuffer.
   * @param doc dom document
   * @return Content of dom document with inserted new lines and tabs.
   */
  public static String printDOM(Document doc) {
    StringBuffer dom = new StringBuffer();

    Element e = doc.getDocumentElement();
    dom.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newln);
    dom.append("<" + e.getTagName());

    NamedNodeMap m = e.getAttributes();
    for (int ii = 0; ii < m.getLength(); ii++) {
      String attr_name = m.item(ii).getNodeName();
      String attr_val = m.item(ii).getNodeValue();
      // Attribute values are escaped and written inside single quotes.
      dom.append(" " + attr_name + "='" + _toEntityRef(attr_val) + "'");
    }
    dom.append(">");

    // The root element is not indented, and its children start at one level of _tabString.
    _indent++;
    _printNodeList(dom, e.getChildNodes());
    _indent--;

    dom.append("</").append(e.getTagName()).append(">");

    return dom.toString();
  }


  private static String _printTabs(int indent) {
    String tabs = "";
    for (int i = indent; i > 0; i--) {
      tabs += _tabString;
    }
    return tabs;
  }

  /**
   * Returns true when nl holds no element and no non-blank text, so the caller can leave an empty
   * element's closing tag unindented.
   */
  private static boolean _printNodeList(StringBuffer dom, NodeList nl) {
    boolean isEmptyTag = true;
    // Only one newline is written before the first child element in a list. Each later element
    // follows the newline written after its predecessor's closing tag.
    boolean newlnAlreadyPrinted = false;

    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);

      switch (n.getNodeType()) {
        case Node.ELEMENT_NODE:
          isEmptyTag = false;
          if (!newlnAlreadyPrinted) {
            dom.append(newln);
            newlnAlreadyPrinted = true;
          }

          dom.append(_printTabs(_indent)).append("<").append(n.getNodeName());

          _indent++;
          NamedNodeMap m = n.getAttributes();
          for (int ii = 0; ii < m.getLength(); ii++) {
            String attr_name = m.item(ii).getNodeName();
            String attr_val = m.item(ii).getNodeValue();
            dom.append(" " + attr_name + "='" + _toEntityRef(attr_val) + "'");
          }
          dom.append(">");
          boolean empty = _printNodeList(dom, n.getChildNodes());
          _indent--;
          // Text content was just written, so the closing tag stays on the same line, as in
          // <display>Hello</display>.
          if (afterText) {
            dom.append("</").append(n.getNodeName()).append(">");
            afterText = false;
          }
          else {
            if (!empty) {
              dom.append(_printTabs(_indent));
            }
            dom.append("</").append(n.getNodeName()).append(">");
          }
          dom.append(newln);
          break;
        case Node.TEXT_NODE:
          // Text is trimmed and written escaped.
          String val = n.getNodeValue().trim();
          if (val != null && val.length() > 0) {
            afterText = true;
            isEmptyTag = false;
            dom.append(_toEntityRef(val));
          }
          break;
        case Node.COMMENT_NODE:
          Comment c = (Comment)n;
          dom.append(_printTabs(_indent)).append("<!--" + c.getData() + "-->");
          dom.append(newln);
          break;
        default:
          dom.append(_printTabs(_indent) + "???").append(newln);
      }
    }
    return(isEmptyTag);
  }

  /**
   * Set the value of the first node specified by the xpathName expression of the doc dom document.
   * @param doc dom from which to select xpathName
   * @param xpathName expression to select nodes to set the value.
   * @param value to set of selected nodes.
   */
  public static void setDOMElementValue(Document doc, String xpathName, String value) throws Exception {
    String val = "";
    if (value != null) {
      val = value;
    }

    NodeList nl = XPathAPI.selectNodeList(doc, xpathName);
    if (nl != null && nl.getLength() > 0) {
      // Only the first matching node is changed, and only through its first child. If that child
      // is an element rather than text, setNodeValue has no effect on it.
      Node textNode = nl.item(0).getChildNodes().item(0);
      if (textNode != null) {
        textNode.setNodeValue(val);
      }
      // no text node
      else {
        Node valueNode = nl.item(0);
        // create a standard node
        Node text = doc.createTextNode("value");
        text.setNodeValue(val);
        valueNode.appendChild(text);
        textNode = nl.item(0).getChildNodes().item(0);
      }
    }
  }

  /**
   * Return the value of element(s) specified by the xpathName expression of the doc dom document.
   * Only the first instance is returned.
   * @param doc dom document from which to select values
   * @param xpathName path to the element(s) to return the text node value from
   * @return The value of the selected element
   */
  public static String getDOMElementValue(Document doc, String xpathName) throws Exception {
    NodeList nl = XPathAPI.selectNodeList(doc, xpathName);
    if (nl != null && nl.getLength() > 0) {
      // This returns the first child's value, which is null if the first child is an element. It
      // gives no text if the text is not the first child.
      Node textNode = nl.item(0).getChildNodes().item(0);
      if (textNode != null) {
        return textNode.getNodeValue();
      }
    }
    return null;
  }

  /**
   * Set the value of an attribute from a list of nodes specified by xpathname expression.
   * @param doc Document to use for selecting nodes using xpath
   * @param xpathName expression to select nodes containing the attrs to set the value
   * @param attributeName the attribute name
   * @param value The value to set
   */
  public static void setDOMElementAttributeValue(Document doc, String xpathName, String attributeName, String value) throws Exception {
    NodeList nl = XPathAPI.selectNodeList(doc, xpathName);

    String val = "";
    if (value != null) {
      val = value;
    }

    // Nodes that lack the attribute are left as they are. This method never adds a new attribute.
    for (int ii = 0; ii < nl.getLength(); ii++) {
      Node n = nl.item(ii);
      NamedNodeMap att = n.getAttributes();
      Node attrNode = att.getNamedItem(attributeName);
      if (attrNode != null) {
        attrNode.setNodeValue (val);
      }
    }
  }

  /**
   * Get Node specified by nodename as the first occurence of an parents child nodes.
   * @param parent Node from which to select nodes
   * @param childName Node name specified
   * @return Node with the given name
   */
  public static Node getChildNodeByName(Node parent, String childName) {
    Node child = parent.getFirstChild();
    // Names are compared case-insensitively. Returns null if no child matches or if parent has no
    // children.
    while (child != null && !child.getNodeName().equalsIgnoreCase(childName)) {
      child = child.getNextSibling();
    }
    return child;
  }

  /**
   * Get a node's attribute value.
   * @param node Node with attribute
   * @param attrName Attribute name
   * @return String value for given attribute or null if not existing
   */
  public static String getNodesAttrValue(Node node, String attrName) {
    String attrValue = null;

    if (node.hasAttributes()) {
      NamedNodeMap nnm = node.getAttributes();
      Node attrNode = nnm.getNamedItem(attrName);
      if (attrNode != null) {
        attrValue = attrNode.getNodeValue();
      }
    }
    return attrValue;
  }

  /**
   * Get the string value for a node's containd text node.
   * @param parent Node to get the text node value
   * @return Nodes containd text node value
   */
  public static String getNodesContainedText(Node parent) {
    String containedText = null;

    if (parent.hasChildNodes()) {
      Node childTextNode = parent.getFirstChild();
      // Only a text node in the first-child position is read. Otherwise, null is returned even if
      // text appears later.
      if (childTextNode.getNodeType() == Node.TEXT_NODE) {
        containedText = childTextNode.getNodeValue().trim();
      }
    }
    return containedText;
  }

  /**
   * Simple test.
   * @param args not used
   */
  public static void main(String[] args) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder db = dbf.newDocumentBuilder();

    File xml = new File("C:\\Product\\Plan\\webapp\\map\\plan_map.xml");

    Document doc = db.parse(xml);
    System.out.println(UAPDocumentUtils.printDOM(doc));
  }
}
