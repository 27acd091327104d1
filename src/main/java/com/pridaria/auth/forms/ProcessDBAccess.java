package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.common.IUIAccess;
import com.pridaria.auth.data.USMDBAccess;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class processes DB access requests and writes the HTML response directly.
 * Controller class. 
 */
public class ProcessDBAccess extends ProcessBase {

    /**
     * Prefix for the message keys in the "resourcebundles/formMessages" bundle used by this class.
     */
    private static final String KEY_PREFIX = "com.pridaria.auth.forms.FormDBAccess.";


    /**
     * Get generic HTML start to build the response page.
     */
    protected String getHTMLStart() 
    {
        // The no-cache headers stop browsers from showing an old copy of these generated pages.
        String s = "<html><head><meta http-equiv='Pragma' content='no-cache'><meta http-equiv='Cache-Control' content='no-store, no-cache, must-revalidate'>"; 
        s += "<meta http-equiv='Expires' content='0'>";
        s += "<meta http-equiv='Content-Type' content='text/html; charset='utf-8'></head><body>";
        return s; 
    }

    /**
     * Get generic HTML end to build the response page.
     */
    protected String getHTMLEnd() 
    {
        return "</body></html>";
    }

    /**
     * Encodes plain text for inclusion in HTML content.
     */
    private static String escapeHtml(String text)
    {
        // Returns null for null input, which print then writes as the text "null".
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // Single quotes are escaped as well, so the text is also safe inside single-quoted
                // attributes.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Gets the data and writes a table of all dba entries with labels.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
    protected void _processLoadRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        IUIAccess uiAccess = getUIAccess();
        USMDBAccess[] dba = uiAccess.listDbAccess();

        // The writer wraps the response output stream directly and is closed at the end of each
        // handler, so nothing else can be written to the response afterwards.
        PrintWriter out = new PrintWriter(pResponse.getOutputStream());
        out.write(getHTMLStart());

        // A null result prints "no rows found". An empty array instead prints just the header row.
        if (dba == null) 
        {
            out.write("no rows found");
        }
        else
        {
            out.println("<table>");
            out.println("<tr>");
            out.println("<td>");
            out.println(I18nUtility.createMsg(KEY_PREFIX + "ASMUser", "resourcebundles/formMessages").toString());
            out.println("</td>");
            out.println("<td>");
            out.println(I18nUtility.createMsg(KEY_PREFIX + "Datasource", "resourcebundles/formMessages").toString());
            out.println("</td>");
            out.println("<td>");
            out.println(I18nUtility.createMsg(KEY_PREFIX + "DBLogin", "resourcebundles/formMessages").toString());
            out.println("</td>");
            out.println("</tr>");

            for (int x = 0; x < dba.length; x++) 
            {
                out.println("<tr>");
                out.println("<td>");
                // Every stored value is escaped before it goes into the page; the header labels
                // come from the message bundle and are written as they are.
                out.print(escapeHtml(dba[x].getUserLogin()));
                out.println("</td>");
                out.println("<td>");
                out.print(escapeHtml(dba[x].getDataSource()));
                out.println("</td>");
                out.println("<td>");
                out.print(escapeHtml(dba[x].getDbLogin()));
                out.println("</td>");
                out.println("</tr>");
            }
            out.println("</table>");
        }
        out.write(getHTMLEnd());
        out.flush();
        out.close();
    }

    /**
     * Save a new dba entry.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
    protected void _processSaveRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        IUIAccess uiAccess = getUIAccess();

        PrintWriter out = new PrintWriter(pResponse.getOutputStream());
        out.write(getHTMLStart());

        String userLogin    = pRequest.getParameter("user_login");
        String dataSource   = pRequest.getParameter("data_source");
        String dbLogin      = pRequest.getParameter("db_login");
        String dbPW         = pRequest.getParameter("db_password");

        // User login, data source and database login must all be present and not blank. The
        // password may be empty or missing.
        if (userLogin == null || userLogin.trim().length() == 0 || 
                dataSource == null || dataSource.trim().length() == 0  ||
                dbLogin == null || dbLogin.trim().length() == 0 )
        {
            out.println(I18nUtility.createMsg(KEY_PREFIX + "DBSaveUsage", "resourcebundles/formMessages").toString());
        }
        else
        {
            uiAccess.saveDbAccess(userLogin, dataSource, dbLogin, dbPW);
            out.println(I18nUtility.createMsg(KEY_PREFIX + "DBSaveSuccessful", "resourcebundles/formMessages").toString());
        }

        out.write(getHTMLEnd());
        out.flush();
        out.close();
    }

    /**
     * Delete a dba entry.
     * @param pRequest HTTP Request object so we can access postData and forward.
     * @param pResponse HTTP Response bject so can redirect.
     */
    protected void _processDeleteRequest( HttpServletRequest pRequest, HttpServletResponse pResponse ) throws Exception 
    {
        PrintWriter out = new PrintWriter(pResponse.getOutputStream());
        out.write(getHTMLStart());

        String userLogin = pRequest.getParameter("user_login");
        String dataSource = pRequest.getParameter("data_source");

        if (userLogin == null || userLogin.trim().length() == 0 || 
                dataSource == null || dataSource.trim().length() == 0)
        {
            //FAIL, bail out
            out.println(I18nUtility.createMsg(KEY_PREFIX + "DBDeleteUsage", "resourcebundles/formMessages").toString());
        }
        else
        {
            // The UI access object is fetched only once the input has been checked, so a usage
            // error never calls it.
            IUIAccess uiAccess = getUIAccess();
            uiAccess.removeDbAccess(userLogin, dataSource);

            out.println(I18nUtility.createMsg(KEY_PREFIX + "DBDeleteSuccessful", "resourcebundles/formMessages").toString());
        }
        out.write(getHTMLEnd());
        out.flush();
        out.close();
    }
}
