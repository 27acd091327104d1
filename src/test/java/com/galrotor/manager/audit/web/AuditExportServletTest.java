/*
 * Tests the audit export servlet. Class setup enables the password-change audit kind, logs one
 * event whose login looks like a spreadsheet formula, and signs in asm_admin through Spring
 * Security. One test checks the CSV attachment, its file name and the neutralised login. The other
 * checks that an unknown export type forwards back to the export page with one error.
 */
package com.galrotor.manager.audit.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Export of the audit report: the events of the enabled audit kinds as a CSV attachment, with
 * cells that a spreadsheet would run as formulas made plain text; an unknown export type gives
 * the export page with an error.
 */
public class AuditExportServletTest extends ManagerContextTestBase {

    /**
     * Set in setUp and looked for in the exported CSV.
     */
    private static String login;

    @BeforeClass
    public static void setUp() throws Exception {
        // Enables the password-change audit kind; importAt does nothing when the property already
        // exists.
        ConfigurationTestSupport.importAt("Affinium|suite|securityAudit|auditEvents", "passwordChangeEvent",
                "<property name=\"passwordChangeEvent\" type=\"checkbox\"><value selected=\"true\">true</value>"
                + "</property>");
        // a login that a spreadsheet would take for a formula
        login = "=HYPERLINK(\"x" + Long.toString(System.nanoTime(), 36) + "\")";
        // Logs one event carrying the formula-like login, so the export has a row to neutralise.
        Audit.getInstance().logEvent("ChangePassword", "127.0.0.1", "test", login, "auditSev.sev4noSev",
                "audit.passwordChangeDesc-@@-" + login, "PasswordChange", 5, 1L);

        // The export runs as this signed-in user.
        AffiniumUser user = UserManager.getInstance().createAffiniumUser("asm_admin");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    @AfterClass
    public static void signOut() {
        // Clears the sign-in so later test classes start without it.
        SecurityContextHolder.clearContext();
    }

    private static MockHttpServletResponse export(MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        new AuditExportServlet().doPost(request, response);
        return response;
    }

    @Test
    public void csvExportHoldsTheEventsAsText() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/AuditExportServlet");
        request.addParameter("auditExportType", "CSV");
        request.addParameter("fileName", "audit report");
        MockHttpServletResponse response = export(request);

        assertTrue(response.getContentType(), response.getContentType().startsWith("text/csv"));
        // The space in the file name is encoded as '+' and ".csv" is appended.
        assertEquals("attachment; filename=audit+report.csv", response.getHeader("Content-Disposition"));
        String csv = response.getContentAsString();
        // For example, =HYPERLINK("xrs") becomes '=HYPERLINK(""xrs""): a leading apostrophe makes
        // it text and inner quotes are doubled. The cell is then wrapped in quotes.
        String escaped = "'" + login.replace("\"", "\"\"");
        assertTrue(csv, csv.contains("\"" + escaped + "\""));
        // The event's description key is resolved to readable text in the export.
        assertTrue(csv, csv.contains("Password changed"));
    }

    @Test
    public void unknownExportTypeGivesTheExportPageWithAnError() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/AuditExportServlet");
        request.addParameter("auditExportType", "XLS");
        MockHttpServletResponse response = export(request);
        // Only CSV is an accepted type here, so XLS forwards to the export page.
        assertEquals("/jsp/audits/ExportAuditReport.jsp", response.getForwardedUrl());
        assertNotNull(request.getAttribute("errors"));
        // Exactly one error is attached to the request.
        assertEquals(1, ((List<?>) request.getAttribute("errors")).size());
    }
}
