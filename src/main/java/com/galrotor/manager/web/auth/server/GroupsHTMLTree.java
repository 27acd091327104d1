/*
 * Turns an XML tree of Group elements under a Groups root into nested HTML list items whose images
 * and links call page JavaScript to expand, collapse and select groups. generateHTML parses the
 * XML, places the rendered top-level groups between getHTMLBeginning and getHTMLEnding, and
 * recurses through getHTMLFromNode. The id keys of the expanded map decide which groups render
 * open; getNodeToExpandFromChild builds such a map from the ancestors of one group, to be passed
 * to generateHTML. The parsed document and expanded map live in instance fields that each call
 * overwrites, so one instance serves one call at a time.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMGroup;
import com.galrotor.manager.web.auth.util.FormatData;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class for generating the javascript tree dynamically from an XML tree
 * containing the groups and users info.
 *
 *
 */
public class GroupsHTMLTree {

    private static Logger logger = Logger.getLogger(GroupsHTMLTree.class
            .getName());

    protected DocumentBuilderFactory _docBuilderFactory;

    protected DocumentBuilder _docBuilder;

    /**
     * Holds the document parsed by the latest generateHTML or getNodeToExpandFromChild call.
     */
    protected Document _inputDoc;

    /**
     * Holds the group ids to render open; only key presence is checked, and the values are
     * ignored.
     */
    protected HashMap _expanded;

    /**
     * setFeature throws if the parser lacks the feature, so construction fails rather than
     * producing a builder without it.
     */
    public GroupsHTMLTree() throws Exception {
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
        String result = "";
        logger.debug("Generating groups html from the following xml:"+xml);
        // A null map renders every group collapsed. The map is stored before the empty-input
        // check, so it replaces the previous call's map even when nothing is rendered.
        if (expanded == null) {
            _expanded = new HashMap();
        } else {
            _expanded = expanded;
        }

        if (xml == null || xml.trim().length() == 0) {
            return "";
        }

        InputSource xmlSource;
        xmlSource = new InputSource(new StringReader(xml));
        _inputDoc = _docBuilder.parse(xmlSource);

        if (_inputDoc == null) {
            return "";
        }

        result = this.getHTMLBeginning();
        // Only the first Groups element is used, and its direct children become the top-level
        // items.
        NodeList nl = _inputDoc.getElementsByTagName("Groups");

        if (nl != null) {
            Node rootNode = nl.item(0);
            NodeList children = rootNode.getChildNodes();
            if (children != null) {
                for (int x = 0; x < children.getLength(); x++) {
                    result += getHTMLFromNode(children.item(x));
                }
            }
        }
        result += this.getHTMLEnding();
        logger.debug("Result: "+result);
        return result;
    }


    /**
     * This method returns the hashmap containing information of the groups needed to
     * be expanded to pass them to above generateHTML method this is for usability if the user
     * has searched for some other group other that root and from there the xml will be expanded.
     * @param xml String
     * @param childName String
     * @return HashMap
     * @throws Exception
     */

    public HashMap getNodeToExpandFromChild(String xml,String childName )
    throws Exception {
        _expanded = new HashMap();
        if (xml == null || xml.trim().length() == 0) {
            return new HashMap();
        }
        InputSource xmlSource;
        xmlSource = new InputSource(new StringReader(xml));
        _inputDoc = _docBuilder.parse(xmlSource);
        if (_inputDoc == null) {
            return new HashMap();
        }
        HashMap result = new HashMap();
        NodeList nl = _inputDoc.getElementsByTagName("Group");
        if (nl != null) {
            Node parent = null;
            // Finds the first Group in document order whose groupId equals childName and keeps its
            // parent; if none matches, the result stays empty.
            for(int x = 0; x < nl.getLength(); x++) {                
                Node child = nl.item(x);
                if(child != null) {
                String childNodeName =   child.getAttributes().getNamedItem("groupId").getNodeValue();
                if(childNodeName.equals(childName)) {
                    parent = child.getParentNode();
                    break;
                }
                }

            }
            // Climbs from that parent, adding each groupId, and stops at the first node without
            // one, normally the Groups root. For Groups > A > B > C and childName C, the map
            // becomes {B, A}. C itself is left out, so it is shown inside opened ancestors but
            // stays collapsed.
            while(parent != null) {
                Node name =   parent.getAttributes().getNamedItem("groupId") ;
                if(name != null) {
                String nodeName = name.getNodeValue();
                result.put(nodeName,"");
                } else {
                    return result;
                }
                parent = parent.getParentNode();
            }
        }
        return result;
    }
    

    /**
     * The root entry, labelled with the AllGroups message, passes '-1' to chooseLink. The list
     * opened here is closed only by getHTMLEnding, so the two are always emitted as a pair.
     */
    protected String getHTMLBeginning() {
        String result = "";

        result += "<div>" + "<img src='../images/tree_group.png' width='19' height='21' border='0' align='absmiddle' hspace=0>"
                + "&nbsp;"
                + "<a href='#' onclick=\"chooseLink('-1'); return false;\"><b>"
                + I18nUtility.createMsg("Manager.Groupmgr.AllGroups", null,"resourcebundles/managerGui")
                + "</b></a></div>";
        result += "<ul class=root id=\"entiretree\">";

        return result;
    }


    protected String getHTMLEnding() {
        return "</ul>";
    }


    /**
     * @param n
     *            Org node to change to HTML
     * @return
     */
    protected String getHTMLFromNode(Node n) {

        String id;
        String name;
        String typeStr;
        int type;
        StringBuffer resultSb = new StringBuffer(50);

        if (n == null) {
            return "";
        }


    	// The tooltip is looked up from the resource bundle on every call, so once per rendered
    	// node.
    	final String EXPAND_COLLAPSE_TOOLTIP = I18nUtility.createMsg("toolTip.expandContract", null,
        		"resourcebundles/com/galrotor/manager/configuration/Affinium");
        // Every rendered node needs groupId and name attributes; type is optional.
        id = n.getAttributes().getNamedItem("groupId")
                .getNodeValue();
        name = n.getAttributes().getNamedItem("name")
                .getNodeValue();
        Node typeNode = n.getAttributes().getNamedItem("type");
        typeStr = (typeNode != null) ? typeNode.getNodeValue() : null;
        // plain group type
        type = Role.ROLETYPE_GROUP;

        // A type attribute must be an integer, or parseInt throws. Any value other than
        // Role.ROLETYPE_GROUP gets the division icon and a link without onclick, so that item
        // cannot be selected.
        if (typeStr != null) {
            type = Integer.parseInt(typeStr);
        }
        name=USMGroup.getLocalizedGroupName(name);
        // The id is placed inside single-quoted JavaScript arguments, so each quote is
        // backslash-escaped; for example, O'Hara becomes O\'Hara. The display name is HTML-escaped
        // instead, when it is appended.
        String idScript = FormatData.replace(id, '\'', "\\'");

        // An expanded node shows the collapse icon and renders its children recursively in a
        // nested list; a collapsed node renders no children.
        if (_expanded.containsKey(id)) {
            // Begin Element
            logger.debug("Expanding " + id);
            resultSb.append("<li><div>");
            resultSb.append("<img onclick=\"collapseFolder('").append(idScript)
                    .append("');\" ")
                    .append("src=\"../images/tree_expanded.png\" width=\"20\" height=\"21\" ")
                    .append("alt=\"").append(EXPAND_COLLAPSE_TOOLTIP);
            // The alt attribute opened above is closed by the leading quote of whichever branch
            // follows, so both branches must keep it.
            if (type == Role.ROLETYPE_GROUP) {
                resultSb
                        .append("\" border=\"0\" align=left hspace=0><img src=\"../images/tree_group.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>")
                        .append("&nbsp;").append("<a href=\"#\" ")
                        .append("onclick=\"selectGroup('").append(idScript)
                        .append("'); return false;\">");
            } else {
                resultSb
                        .append("\" border=\"0\" align=left hspace=0><img src=\"../images/security/tree_division.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>")
                        .append("&nbsp;").append("<a href=\"#\"").append(">");
            }
            resultSb.append(StringEscapeUtils.escapeHtml(name)).append("</a></div>");

            NodeList nl = n.getChildNodes();

            if (nl != null && nl.getLength() > 0) {
                resultSb.append("<ul>");
                for (int x = 0; x < nl.getLength(); x++) {
                    resultSb.append(getHTMLFromNode(nl.item(x)));
                }
                resultSb.append("</ul>");
            }

        } else {
        	logger.debug("Not expanding " + id);

        	resultSb.append("<li><div>");
        	resultSb.append("<img ");
        	// The expand icon and its expandFolder handler appear only when the node has child
        	// nodes; a leaf gets the empty icon with no handler.
        	if (n.hasChildNodes()) {
	        	resultSb.append("src=\"../images/tree_collapsed.png\" ")
	                    .append("onclick=\"expandFolder('").append(idScript).append("');\" ")
	                    .append("alt=\"").append(EXPAND_COLLAPSE_TOOLTIP).append("\" ");
        	} else {
	        	resultSb.append("src=\"../images/tree_empty.png\" ");
        	}
        	resultSb.append("width=\"20\" height=\"21\" border=\"0\" align=left hspace=0>");

            if (type == Role.ROLETYPE_GROUP) {
                resultSb
                        .append("<img src=\"../images/tree_group.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>")
                        .append("&nbsp;").append("<a href=\"#\" ")
                        .append("onclick=\"selectGroup('").append(idScript)
                        .append("'); return false;\">");
            } else {
                resultSb
                        .append("<img src=\"../images/security/tree_division.png\" width=\"19\" height=\"21\" border=\"0\" align=\"absmiddle\" hspace=0>")
                        .append("&nbsp;").append("<a href=\"#\"").append(">");
            }
            resultSb.append(StringEscapeUtils.escapeHtml(name)).append("</a></div>");

        }
        logger.debug("HTML from node: "+resultSb.toString());
        return resultSb.toString();
    }

}
