/*
 * Builds comma-separated group ID lists for one user, for all groups, or for an application
 * function. Each method runs a named query from the configured API XML, passes every returned
 * group_name through a GroupsXMLTree and joins the strings it returns with ", ". An empty string
 * results when the query returns no rows or a null result set.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * @see GroupsHTMLTree and RolesHTMLTree
 *
 *
 */

public class GroupUtil {

    /**
     * Supplies the API XML that holds the named queries.
     */
    private static AMConfig amConfig = AMConfigFactory.getInstance();

     /**
     * @param action
     * @param userId
     * @param conn
     * @param sqlCaller
     * @return
     * @throws Exception
     */
    public static String getGroupIdsByUserId(String action, String userId,
            Connection conn, SQLCaller sqlCaller) throws Exception {
        String result = "";
        HashMap map;

        map = new HashMap();

        // userId must be a decimal number, since Long.parseLong also parses it below; a
        // non-numeric value throws NumberFormatException after the query has run.
        map.put("user_id", userId);

        ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn,
                "ListGroupsForUserById", map);

        if (rs != null) {
            GroupsXMLTree xml = new GroupsXMLTree(Long.parseLong(userId));
            String delim = ", ";
            // Each row appends its converted string and then a delimiter; with rows that give "3"
            // and "7" the text is "3, 7, " before the trailing delimiter is cut.
            while (rs.next()) {
                result += xml.getGroupIDCollectionReverse(rs
                        .getString("group_name"));
                result += delim;
            }

            //Remove final delim
            if (result.length() > 0) {
                // Removes the last two characters, turning "3, 7, " into "3, 7"; the length check
                // skips this when no rows were read.
                result = result.substring(0, result.length() - delim.length());
            }

        }

        return result;
    }


    /**
     * @param action
     * @param userLogin
     * @param conn
     * @param sqlCaller
     * @return
     * @throws Exception
     */
    public static String getGroupIds(String action, String userLogin,
            Connection conn, SQLCaller sqlCaller) throws Exception {
    UserManager userManager = UserManager.getInstance();
    User user = userManager.getUserByName(userLogin);
    // The tree gets -1 when no user matches the login, but the query still runs by login name.
    long userId = -1;
        if (user != null) {
        userId = user.getId();
        }
        String result = "";
        HashMap map;

        map = new HashMap();

        map.put("user_login", userLogin);

        // This query is keyed on user_login, not on the numeric ID that getGroupIdsByUserId uses.
        ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn,
                "ListGroupsForUser", map);

        if (rs != null) {
            GroupsXMLTree xml = new GroupsXMLTree(userId);
            String delim = ", ";
            while (rs.next()) {
                result += xml.getGroupIDCollectionReverse(rs
                        .getString("group_name"));
                result += delim;
            }

            //Remove final delim
            if (result.length() > 0) {
                result = result.substring(0, result.length() - delim.length());
            }

        }

        return result;
    }


    /**
     * @param action
     * @param conn
     * @param sqlCaller
     * @return
     * @throws Exception
     */
    public static String getGroupIds(String action, Connection conn,
            SQLCaller sqlCaller) throws Exception {
        String result = "";
        HashMap map;

        map = new HashMap();

        ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn,
                "ListAllGroups", map);

        if (rs != null) {
            // No user is involved when listing every group, so the tree gets -1.
            GroupsXMLTree xml = new GroupsXMLTree(-1);
            String delim = ", ";
            while (rs.next()) {
                result += xml.getGroupIDCollectionReverse(rs
                        .getString("group_name"));
                result += delim;
            }

            //Remove final delim
            if (result.length() > 0) {
                result = result.substring(0, result.length() - delim.length());
            }

        }

        return result;
    }

    /**
     * @param map
     * @param conn
     * @param sqlCaller
     * @return
     * @throws Exception
     */
    public static String getGroupIdsForAppFunction(HashMap map, Connection conn,
            SQLCaller sqlCaller) throws Exception {
        String result = "";
        // The caller's map supplies the query parameters unchanged.
        ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn,
                "ListGroupsForAppFunction", map);

        if (rs != null) {
            GroupsXMLTree xml = new GroupsXMLTree(-1);
            String delim = ", ";
            while (rs.next()) {
                // Unlike the other methods, this one calls getGroupIdCollection rather than the
                // Reverse variant.
                result += xml.getGroupIdCollection(rs.getString("group_name"));
                result += delim;
            }

            // Remove final delim
            if (result.length() > 0) {
                result = result.substring(0, result.length() - delim.length());
            }

        }

        return result;
    }  
}
