package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.util.FormatData;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class for generating the javascript tree dynamically from the XML tree of
 * {@link RolesXMLTree}: applications, partitions, roles.
 * <p>
 * A node is expanded when the map of expanded nodes holds its key, which is
 * the node id, its application id, its partition id and whether the id is
 * that of an application, in the form ProcessRoles.adjustExpansionMap keeps
 * them. The page receives the calls <code>expandFolder(id, application, partition)</code>,
 * <code>collapseFolder(id, application, partition)</code> and, for a role,
 * <code>selectRole(id, application, partition)</code>.
 */
public class RolesHTMLTree {

    private static Logger logger = Logger.getLogger(RolesHTMLTree.class
            .getName());

    protected DocumentBuilderFactory _docBuilderFactory;

    protected DocumentBuilder _docBuilder;

    protected Document _inputDoc;

    protected HashMap _expanded;

    /** Which ids are application ids, as found while building one tree. */
    protected HashMap<String, Boolean> _applicationIds = new HashMap<String, Boolean>();

    public RolesHTMLTree() throws Exception {
        _docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations so no external entities are resolved
        _docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        _docBuilder = _docBuilderFactory.newDocumentBuilder();
    }

    /**
     * Generates the HTML based on the xml input and expand map param
     * @param xml String
     * @param expanded HashMap
     * @return String
     * @throws Exception
     */
    public String generateHTML(String xml, HashMap expanded) throws Exception {
        logger.debug("Generating roles html from the following xml:" + xml);
        if (expanded == null) {
            _expanded = new HashMap();
        } else {
            _expanded = expanded;
        }

        if (xml == null || xml.trim().length() == 0) {
            return "";
        }

        _inputDoc = _docBuilder.parse(new InputSource(new StringReader(xml)));

        StringBuffer result = new StringBuffer();
        result.append("<ul class=root id=\"entiretree\">");
        NodeList nl = _inputDoc.getElementsByTagName(RolesXMLTree.ROOT_NAME);
        if (nl != null && nl.getLength() > 0) {
            NodeList children = nl.item(0).getChildNodes();
            for (int x = 0; x < children.getLength(); x++) {
                result.append(getHTMLFromNode(children.item(x)));
            }
        }
        result.append("</ul>");
        logger.debug("Result: " + result);
        return result.toString();
    }

    /**
     * Returns the keys of the nodes that enclose the role with the given id, for
     * showing that role in an expanded tree.
     * @param xml String
     * @param childId String the role id
     * @return HashMap
     * @throws Exception
     */
    public HashMap getNodeToExpandFromChild(String xml, String childId) throws Exception {
        HashMap result = new HashMap();
        if (xml == null || xml.trim().length() == 0 || childId == null) {
            return result;
        }
        _inputDoc = _docBuilder.parse(new InputSource(new StringReader(xml)));
        NodeList nl = _inputDoc.getElementsByTagName(RolesXMLTree.ELEMENT_NAME);
        for (int x = 0; x < nl.getLength(); x++) {
            Element child = (Element) nl.item(x);
            if (childId.equals(child.getAttribute(RolesXMLTree.ATTR_ID))) {
                Node parent = child.getParentNode();
                while (parent instanceof Element
                        && !RolesXMLTree.ROOT_NAME.equals(parent.getNodeName())) {
                    result.put(getKey((Element) parent), "");
                    parent = parent.getParentNode();
                }
                break;
            }
        }
        return result;
    }

    /**
     * The expansion key of a node, built as ProcessRoles.adjustExpansionMap builds it from the
     * request.
     */
    protected String getKey(Element e) {
        String id = e.getAttribute(RolesXMLTree.ATTR_ID);
        return id + e.getAttribute(RolesXMLTree.ATTR_APPLICATION)
                + e.getAttribute(RolesXMLTree.ATTR_PARTITION) + isApplicationId(id);
    }

    private boolean isApplicationId(String id) {
        Boolean known = _applicationIds.get(id);
        if (known == null) {
            try {
                known = Boolean.valueOf(ApplicationManager.getInstance().getApplication(Long.parseLong(id)) != null);
            } catch (Exception e) {
                known = Boolean.FALSE;
            }
            _applicationIds.put(id, known);
        }
        return known.booleanValue();
    }

    /**
     * @param n
     *            node to change to HTML
     * @return the node and, when expanded, its children as HTML list items
     */
    protected String getHTMLFromNode(Node n) {
        if (n == null || n.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        Element e = (Element) n;
        StringBuffer resultSb = new StringBuffer(100);

        final String EXPAND_COLLAPSE_TOOLTIP = I18nUtility.createMsg("toolTip.expandContract", null,
                "resourcebundles/com/galrotor/manager/configuration/Affinium");
        String args = "'" + FormatData.replace(e.getAttribute(RolesXMLTree.ATTR_ID), '\'', "\\'") + "', '"
                + FormatData.replace(e.getAttribute(RolesXMLTree.ATTR_APPLICATION), '\'', "\\'") + "', '"
                + FormatData.replace(e.getAttribute(RolesXMLTree.ATTR_PARTITION), '\'', "\\'") + "'";
        String name = e.getAttribute(RolesXMLTree.ATTR_NAME);
        boolean isRole = RolesXMLTree.ELEMENT_NAME.equals(e.getNodeName());
        boolean expanded = _expanded.containsKey(getKey(e));

        String icon;
        if (RolesXMLTree.APPLICATION_NAME.equals(e.getNodeName())) {
            icon = "../images/config.png";
        } else if (RolesXMLTree.PARTITION_NAME.equals(e.getNodeName())) {
            icon = "../images/security/tree_division.png";
        } else {
            icon = "../images/security/tree_role.png";
        }

        resultSb.append("<li><div><img ");
        if (!n.hasChildNodes()) {
            resultSb.append("src=\"../images/tree_empty.png\" ");
        } else if (expanded) {
            resultSb.append("src=\"../images/tree_expanded.png\" ")
                    .append("onclick=\"collapseFolder(").append(args).append(");\" ")
                    .append("alt=\"").append(EXPAND_COLLAPSE_TOOLTIP).append("\" ");
        } else {
            resultSb.append("src=\"../images/tree_collapsed.png\" ")
                    .append("onclick=\"expandFolder(").append(args).append(");\" ")
                    .append("alt=\"").append(EXPAND_COLLAPSE_TOOLTIP).append("\" ");
        }
        resultSb.append("width=\"20\" height=\"21\" border=\"0\" align=left hspace=0>");
        resultSb.append("<img src=\"").append(icon)
                .append("\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>")
                .append("&nbsp;");
        if (isRole) {
            resultSb.append("<a href=\"#\" onclick=\"selectRole(").append(args).append("); return false;\">");
        } else if (n.hasChildNodes()) {
            resultSb.append("<a href=\"#\" onclick=\"").append(expanded ? "collapseFolder(" : "expandFolder(")
                    .append(args).append("); return false;\">");
        } else {
            resultSb.append("<a href=\"#\">");
        }
        resultSb.append(StringEscapeUtils.escapeHtml(name)).append("</a></div>");

        if (expanded && n.hasChildNodes()) {
            resultSb.append("<ul>");
            NodeList nl = n.getChildNodes();
            for (int x = 0; x < nl.getLength(); x++) {
                resultSb.append(getHTMLFromNode(nl.item(x)));
            }
            resultSb.append("</ul>");
        }
        resultSb.append("</li>");
        return resultSb.toString();
    }
}
