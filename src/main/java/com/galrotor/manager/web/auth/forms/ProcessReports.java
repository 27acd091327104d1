/*
 * Serves the report manager screens through three request handlers. The load handler keeps its
 * form under the session key "Users", while the new and edit handlers use "Reports". The edit
 * handler picks, by the "edit" parameter, which lists to fetch and which page to show: a group
 * hierarchy built as HTML table rows, groups or users passed through ArraySort, or active and
 * disabled users from UserManager. The hierarchy path parses group XML from IUIAccess and recurses
 * through getHTMLFromNode, which reads each group's members from the map stored on the form, so
 * that map has to be set before the HTML is built.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.util.ArraySort;
import com.galrotor.manager.web.auth.util.URLReWrite;
import com.pridaria.auth.data.USMGroupAndUsers;

import java.io.StringReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Handles the report manager pages. Each request loads or creates a FormReports in the session,
 * fills it from IUIAccess (the user status lists from UserManager), stores it back and forwards
 * to a JSP through URLReWrite.
 */
public class ProcessReports extends ProcessBase
{
    /**
     * Used only to write the generated group HTML at debug level in generateHTMLList.
     */
    private static Logger logger = Logger.getLogger(ProcessReports.class
            .getName());

    /** URL to welcome page */
    public static final String URL_WELCOME = prependForwardURL("/jsp/reportmanager_welcome.jsp");

    /** URL to content frame */
    public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/reportmanager.jsp");

    /** URL to group listing */
    public static final String URL_EDIT_GROUPS = prependForwardURL("/jsp/reportmanager_groups.jsp");

    /** URL to user listing */
    public static final String URL_EDIT_USERS = prependForwardURL("/jsp/reportmanager_users.jsp");

    /** URL to user status */
    public static final String URL_EDIT_STATUS = prependForwardURL("/jsp/reportmanager_users_status.jsp");

    /** Parm name for edit mode */
    public static final String PARM_EDIT_MODE = "edit";

    /** Parm name for group list */
    public static final String PARM_GROUP_LIST = "groups";

    /** Parm name for user list */
    public static final String PARM_USERS_LIST = "users";

    /**
     * Values of the "edit" request parameter; _processEditRequest compares each one with equals,
     * so the match is exact and case-sensitive.
     */
    public static final String EDIT_GROUPS = "1"; // by group hierarchy

    public static final String EDIT_GROUPS_ALPHA = "2"; // by group

    /**
     * Modes 3, 4 and 5 all forward to the users page and fill the same form fields; they differ
     * only in the arguments passed to ArraySort.sort.
     */
    public static final String EDIT_USERS = "3";

    public static final String EDIT_USERS_FIRST = "4";

    public static final String EDIT_USERS_BY_ID = "5";

    /**
     * Fills the active and disabled user lists and forwards to the status page, with no sorting
     * step.
     */
    public static final String EDIT_USERS_STATUS = "6";

    /**
     * Reads and writes the form under "Users", not "Reports", so a form stored here is not the one
     * the new and edit handlers find.
     */
    @Override
    protected void _processLoadRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        FormReports myForm = (FormReports) request.getSession().getAttribute(
                "Users");

        if (myForm == null)
        {
            // On the first visit no form exists in the session, so one is built from the current
            // request.
            myForm = new FormReports(request);
        }

        // Clears any message left on a stored form by an earlier request before the page is shown.
        myForm.setMessage("");

        // if ok
        String url = URL_CONTENT_FRAME;

        // save form state
        request.getSession().setAttribute("Users", myForm);

        // set forward URL and redirect
        request.getRequestDispatcher(URLReWrite.encode(response, url))
                .forward(request, response);
    }

    /**
     * Stores its form under "Reports", the same key the edit handler reads, so later edit requests
     * reuse this form and whatever lists it already holds.
     */
    @Override
    protected void _processNewRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // create form
        FormReports myForm = (FormReports) request.getSession().getAttribute(
                "Reports");

        // No branch changes this URL, so the new request always forwards to the content frame.
        String url = URL_CONTENT_FRAME;

        // check for first time in
        if (myForm == null)
        {
            myForm = new FormReports(request);
        }

        myForm.setMessage("");

        // store it in the session
        request.getSession().setAttribute("Reports", myForm);

        // set forward URL and redirect
        request.getRequestDispatcher(URLReWrite.encode(response, url))
                .forward(request, response);
    }

    /**
     * Fills the form according to the mode, saves it under "Reports" and forwards to the page
     * chosen by that mode.
     */
    @Override
    protected void _processEditRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // get the form
        FormReports myForm = (FormReports) request.getSession().getAttribute(
                "Reports");

        if (myForm == null)
        {
            myForm = new FormReports(request);
        }

        myForm.setMessage("");

        // A request without the "edit" parameter returns at the null check below. In that case
        // nothing is stored or forwarded, and a form built a few lines above is dropped.
        String mode = request.getParameter(PARM_EDIT_MODE);

        // If the mode matches none of the branches, this empty URL stays and is still passed to
        // URLReWrite.encode and forwarded, after the form is stored.
        String url = "";

        IUIAccess uiAccess = this.getUIAccess();

        if (mode == null)
        {
            return;
        }

        if (mode.equals(EDIT_GROUPS))
        {
            // edit group
            String xmlString = uiAccess.listAllGroupsInXML();

            // Must be set before generateHTMLList runs, because getHTMLFromNode reads the
            // group-to-users map back from the form.
            myForm.setGroupAndUsers(uiAccess.listGroupsAndUsers());

            myForm.setHtmlList(this.generateHTMLList(xmlString, myForm));

            myForm.reportSort = EDIT_GROUPS;

            url = URL_EDIT_GROUPS;
        } else if (mode.equals(EDIT_GROUPS_ALPHA))
        {
            // edit group
            int[] arrayOrder =
            {
                1
            };

            boolean[] arrayOrderAsc =
            {
                true
            };

            boolean[] arrayOrderCol =
            {
                false
            };

            // Passes column index 1 with ascending true and column flag false. Unlike the
            // hierarchy mode, this mode builds no HTML; the sorted array is stored on the form.
            myForm.setAllGroupsArray(ArraySort.sort(uiAccess
                    .listAllGroupsInArray(), arrayOrder, arrayOrderAsc,
                    arrayOrderCol));

            myForm.setGroupAndUsers(uiAccess.listGroupsAndUsers());

            myForm.reportSort = EDIT_GROUPS_ALPHA;

            url = URL_EDIT_GROUPS;
        } else if (mode.equals(EDIT_USERS))
        {
            // edit user
            int[] arrayOrder =
            {
                3
            };

            boolean[] arrayOrderAsc =
            {
                true
            };

            boolean[] arrayOrderCol =
            {
                false
            };

            // Passes column index 3; mode 4 below is the same except for index 2.
            myForm.setAllUserArray(ArraySort.sort(uiAccess.listAllUsersInArray(),
                    arrayOrder, arrayOrderAsc, arrayOrderCol));

            myForm.reportSort = EDIT_USERS;

            myForm.setUserAndGroups(uiAccess.listUsersAndGroups());

            url = URL_EDIT_USERS;
        } else if (mode.equals(EDIT_USERS_FIRST))
        {
            // edit user
            int[] arrayOrder =
            {
                2
            };

            boolean[] arrayOrderAsc =
            {
                true
            };

            boolean[] arrayOrderCol =
            {
                false
            };

            myForm.setAllUserArray(ArraySort.sort(uiAccess.listAllUsersInArray(),
                    arrayOrder, arrayOrderAsc, arrayOrderCol));

            myForm.reportSort = EDIT_USERS_FIRST;

            myForm.setUserAndGroups(uiAccess.listUsersAndGroups());

            url = URL_EDIT_USERS;
        } else if (mode.equals(EDIT_USERS_BY_ID))
        {
            // edit user
            int[] arrayOrder =
            {
                1
            };

            boolean[] arrayOrderAsc =
            {
                true
            };

            boolean[] arrayOrderCol =
            {
                true
            };

            // Passes column index 1 like the groups mode, but with the column flag true, which is
            // the only argument that differs from the other user modes.
            myForm.setAllUserArray(ArraySort.sort(uiAccess.listAllUsersInArray(),
                    arrayOrder, arrayOrderAsc, arrayOrderCol));

            myForm.setUserAndGroups(uiAccess.listUsersAndGroups());

            myForm.reportSort = EDIT_USERS_BY_ID;

            url = URL_EDIT_USERS;
        } else if (mode.equals(EDIT_USERS_STATUS))
        {
            // edit status by users

            UserManager userManager = UserManager.getInstance();

            // Each list is fetched with getVisibleUsers for one status and converted with
            // ProcessUsers.userToUsmUser before it is stored on the form.
            myForm.setAllUserActive(ProcessUsers.userToUsmUser(userManager
                    .getVisibleUsers(Integer.valueOf(USMUser.STATUS_ACTIVE))));

            // Active and disabled lists are fetched separately with status codes 1 and 2.
            // reportSort is left unchanged in this mode.
            myForm.setAllUserDisabled(ProcessUsers.userToUsmUser(userManager
                    .getVisibleUsers(Integer.valueOf(USMUser.STATUS_DISABLED))));

            url = URL_EDIT_STATUS;
        }

        // store it in the session
        request.getSession().setAttribute("Reports", myForm);

        // set forward URL and redirect
        request.getRequestDispatcher(URLReWrite.encode(response, url))
                .forward(request, response);
    }

    /**
     * Builds one table row per group, depth-first, and returns them joined into one string. The
     * group tree comes from the first "Groups" element of the XML.
     */
    private String generateHTMLList(String xml, FormReports myForm)
            throws Exception
    {
        // get a document builder
        DocumentBuilderFactory _docBuilderFactory = DocumentBuilderFactory
                .newInstance();
        // do not resolve external entities or DTDs
        _docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Together with the lines around it, this keeps the parser from loading external entities
        // or DTDs, so the parse reads only the XML string it is given.
        _docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        _docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        _docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder _docBuilder = _docBuilderFactory.newDocumentBuilder();

        // check for no xml
        if ((xml == null) || (xml.trim().length() == 0))
        {
            // Blank or null XML yields an empty string without parsing.
            return "";
        }

        InputSource xmlSource = new InputSource(new StringReader(xml));

        // get a Document for doing the transformation
        Document _inputDoc = _docBuilder.parse(xmlSource);

        if (_inputDoc == null)
        {
            return "";
        }

        String result = "";

        // get the groups
        NodeList nl = _inputDoc.getElementsByTagName("Groups");

        // should be only 1
        if (nl != null)
        {

            // get the root node
            Node rootNode = nl.item(0);

            // get the first level of groups
            NodeList children = rootNode.getChildNodes();

            if (children != null)
            {

                for (int x = 0; x < children.getLength(); x++)
                {
                    // Top-level groups start at padding 0; each nested level adds 20 inside
                    // getHTMLFromNode.
                    result += getHTMLFromNode(children.item(x), 0, myForm);
                }

            }

        }

        logger.debug(result);

        return result;
    }

    /**
     * Text and other non-element nodes, such as whitespace between tags, return an empty string.
     * Each group element gives its own row, then a grey separator row, then the rows of its
     * children. For example, a group two levels down is rendered with padding-left 40.
     */
    protected String getHTMLFromNode(Node n, int padding, FormReports myForm)
            throws Exception
    {

        if ((n == null) || (n.getNodeType() != Node.ELEMENT_NODE))
        {
            return "";
        }

        // The groupId attribute is the key into the map set by listGroupsAndUsers.
        String group_id = (n.getAttributes().getNamedItem("groupId"))
                .getNodeValue();

        String group_name = (n.getAttributes().getNamedItem("name"))
                .getNodeValue();

        // encode the name as a JavaScript string literal body
        String idScript = escapeJs(group_name);

        // get the users
        HashMap groupsAndUsers = myForm.getGroupAndUsers();

        String[][] users = null;

        if (groupsAndUsers != null)
        {
            USMGroupAndUsers groupData = (USMGroupAndUsers) groupsAndUsers
                    .get(group_id);

            if (groupData != null)
            {
                // Each member entry is read below by index: [0] goes into the selectUser call, [1]
                // is the link text, and [2] and [3] are printed before the link when they are not
                // blank.
                users = groupData.getUsersSortArray();
            }
        }

        // create the html
        StringBuffer result = new StringBuffer("<tr>");
        result.append("<td style=\"padding-left:").append(padding).append(
                ";\"><a href=# onClick=\"selectGroup('");
        result.append(idScript).append("');return false;\">");
        result.append(escapeHtml(group_name)).append("</a></td>");

        // show users if they have some
        if ((users == null) || (users.length == 0))
        {
            // A group without members shows a count of 0 followed by two empty cells.
            result.append("<td>&nbsp&nbsp&nbsp0</td><td>&nbsp;</td><td>&nbsp;</td>");

        } else
        {
            // we have at least 1
            result.append("<td>&nbsp&nbsp&nbsp").append(users.length).append(
                    "</td>");

            result.append("<td>");

            // display the first, display the rest with commas
            if (users.length > 0)
            {
                // The first member is written without a separator. The loop below puts ", " before
                // each later member, so members A, B and C read "A, B, C".
                String[] usersData = users[0];

                if ((usersData[2] != null) && (usersData[2].trim().length() > 0))
                {
                    result.append(escapeHtml(usersData[2])).append(" ");
                }

                if ((usersData[3] != null) && (usersData[3].trim().length() > 0))
                {
                    result.append(escapeHtml(usersData[3])).append(" ");
                }

                result.append("(<a href=# onClick=\"selectUser('");
                result.append(escapeJs(usersData[0])).append(
                        "');return false;\">");
                result.append(escapeHtml(usersData[1])).append("</a>)");
            } else
            {
                result.append("&nbsp;");
            }

            for (int iUser = 1; iUser < users.length; iUser++)
            {
                String[] usersData = users[iUser];

                result.append(", ");

                if ((usersData[2] != null) && (usersData[2].trim().length() > 0))
                {
                    result.append(escapeHtml(usersData[2])).append(" ");
                }

                if ((usersData[3] != null) && (usersData[3].trim().length() > 0))
                {
                    result.append(escapeHtml(usersData[3])).append(" ");
                }

                result.append("(<a href=# onClick=\"selectUser('");
                result.append(escapeJs(usersData[0])).append(
                        "');return false;\">");
                result.append(escapeHtml(usersData[1])).append("</a>)");
            }

            result.append("</td>");
        }

        // The separator row comes before the subgroup rows, so every group is followed by its line
        // and then by its nested groups.
        result.append("</tr><tr><td colspan=3 height=1 bgcolor=#cccccc></td></tr>");

        // get its children
        NodeList nl = n.getChildNodes();

        for (int x = 0; x < nl.getLength(); x++)
        {
            result.append(getHTMLFromNode(nl.item(x), padding + 20, myForm));
        }

        return result.toString();
    }

    /**
     * Turns a null input into the text "null". Otherwise it replaces the five HTML-special
     * characters, so "R&D <x>" becomes "R&amp;D &lt;x&gt;".
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
        {
            return "null";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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

    private static String escapeJs(String s)
    {
        if (s == null)
        {
            return "null";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == ' ' || c == '_'
                    || c == '-' || c == '.')
            {
                sb.append(c);
            } else
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
