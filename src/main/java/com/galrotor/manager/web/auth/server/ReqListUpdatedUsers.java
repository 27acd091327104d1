package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>A request handler.  Return users that have been updated.
 * </p>
 *
 */
public class ReqListUpdatedUsers
    extends ReqAction
{
    private static Logger logger =
        Logger.getLogger(ReqListUpdatedUsers.class.getName());

    public ReqListUpdatedUsers ( String action )
    {
        super(action);
    }

    /**
     * <p>
     * Return a list of updated users.  The caller may use filters to constrain
     * the search.</p>
     *
     * @param parameters <p>the parameters passed into this call.  We support
     * "max_wanted", "since_when", "app_name", "role_name" and "last_seen".
     * </p><p>
     * "max_wanted" corresponds to the maximum number of entries in the result set.
     * "since_when" is a date given in milliseconds.
     * "app_name" restricts the search to the named app.
     * "role_name" restricts the search to the named role.
     * "last_seen" is the name of the last user already seen.</p>
     *
     * @return a String, whose contents are in XML format.
     */
    public String process ( HashMap parameters ) throws Exception
    {
        String parm = null;
        // With no valid max_wanted the result count is effectively unbounded.
        int wanted = Integer.MAX_VALUE;
        // Epoch zero as the default means no lower date bound.
        Date sinceWhen = new Date( 0 );
        String appName = null;
        String role = null;
        String lastSeen = null;

        try {
            parm = (String)parameters.get("max_wanted");
            // A missing value reuses the parse-error path, so it is only logged and the default is
            // kept.
            if ( parm == null ) throw new NumberFormatException("");
            wanted = Integer.parseInt(parm);
            // Zero or a negative count means no limit; for example, max_wanted=-5 returns every
            // row.
            if ( wanted <= 0 ) wanted = Integer.MAX_VALUE;
        } catch ( NumberFormatException oops ) {
            logger.warn("Could not interpret the max_wanted parameter.  No constraint applied.");
        }

        try {
            parm = (String)parameters.get("since_when");
            if ( parm == null ) throw new NumberFormatException("");
            // since_when is in milliseconds, for example 86400000 is one day after the epoch.
            sinceWhen = new Date(new Long(parm).longValue());
        } catch ( NumberFormatException oops ) {
            logger.warn("Could not interpret the since_when parameter.  No constraint applied.");
        }

        appName = (String)parameters.get("app_name");
        // Absent filters become empty strings rather than null before they reach listUpdatedUsers.
        if ( appName == null ) appName = "";

        role = (String)parameters.get("role_name");
        if ( role == null ) role = "";

        lastSeen = (String)parameters.get("last_seen");
        if ( lastSeen == null ) lastSeen = "";

        UserManager userMgr = UserManager.getManager();
        List userList = userMgr.listUpdatedUsers(role, appName, sinceWhen, lastSeen);
        // The max_wanted limit is applied while building the XML, not in the user query.
        parm = ResultSetXmlOutputter.getResultSetXML (getAction(), userList, wanted);

        return parm;
    }
}
