/*
 * Runs against the web application through WebAppServer's Client, which keeps one signed-in
 * session per object. The client moves between pages with follow() and submit(), each given a text
 * fragment of the current page and, for submit(), the field names and values to send. Every page
 * goes through ok(), which fails on any status other than 200, and is then checked for text in its
 * body. Results that the pages do not show are read back through UserManager, ConfigurationManager
 * or GroupManager. The data the screens need is made directly through those managers, the request
 * API's ReqUpdateUser or the Seed tool, under unique names.
 */
package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.management.security.GroupManager;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.WebAppServer.Client;
import com.galrotor.manager.tools.WebAppServer.Response;
import com.pridaria.auth.install.Seed;
import com.pridaria.auth.util.Configuration;

import java.net.URLEncoder;
import java.util.HashMap;

import org.junit.Test;

/**
 * The pages behind the licence filter, in the web application as Jetty runs it: a user signed in
 * through the sign-in form opens the main page and the FormManager screens, and sends their
 * forms as the pages fill them.
 */
public class FormManagerTest extends ManagerContextTestBase {

    /**
     * A screen is opened by appending its form name, with any further query parameters after '&'.
     */
    private static final String FORM_MANAGER = "/servlet/com.galrotor.manager.web.auth.server.FormManager?formName=";

    private static Response ok(Response response) {
        // The response's text is the assertion message, so a failed page shows what came back.
        assertEquals(response.toString(), 200, response.status);
        return response;
    }

    @Test
    public void userWithoutAdminRightsOpensTheMainPage() throws Exception {
        // The "demo" user has no admin rights, yet the main page must open and show that login in
        // the userName element.
        assertTrue(ok(new Client().signIn("demo")).body.contains("<strong id=\"userName\">demo</strong>"));
    }

    /** platform_admin's session, signed in at the main page. */
    private static Client signInAdministrator() throws Exception {
        Client admin = new Client();
        ok(admin.signIn("platform_admin"));
        return admin;
    }

    @Test
    public void administratorOpensTheGroupsScreen() throws Exception {
        assertTrue(ok(signInAdministrator().get(FORM_MANAGER + "Groups")).body.contains("<h1>Groups</h1>"));
    }

    @Test
    public void administratorChangesANumberOnTheConfigurationScreen() throws Exception {
        IConfigurationManager config = ConfigurationManager.getInstance();
        String category = "Affinium|" + unique("screen");
        ConfigurationTestSupport.importAt(category, "limit", "<property name=\"limit\" type=\"integer\"><value>15</value></property>");
        Client admin = signInAdministrator();
        // The element's id, as text, is the name of the field that carries its new value on the
        // edit form, so it is read before the form is sent.
        String limit = String.valueOf(config.getElementByPath(category + "|limit").getId());
        Response tree = ok(admin.get(FORM_MANAGER + "ConfigManager&path=" + URLEncoder.encode(category, "UTF-8")));
        Response view = ok(admin.follow(tree, "Open " + category));
        Response edit = ok(admin.submit(view, "value=\"Edit settings\""));
        assertTrue(ok(admin.submit(edit, "value=\"save\"", limit, "20")).body.contains("id=\"elementName\""));
        // The value is read back from the configuration store, not from the page, and compared as
        // the string "20".
        assertEquals("20", ((Property) config.getElementByPath(category + "|limit")).getValue());
        config.deleteElement(config.getElementByPath(category));
    }

    @Test
    public void administratorListsTheAccessOfAnApplication() throws Exception {
        Client admin = signInAdministrator();
        Response apps = ok(admin.get(FORM_MANAGER + "Apps"));
        assertTrue(ok(admin.follow(apps, "app_name=Manager")).body.contains("id=\"functions\""));
    }

    /** A user that the request API's UpdateUser left without a password expiry date is listed. */
    @Test
    public void administratorListsAUserWithoutExpiryDate() throws Exception {
        String login = addUser("noexpiry");
        HashMap<String, Object> update = new HashMap<String, Object>();
        // ReqUpdateUser is called directly with a map like the one the request API passes. An
        // empty pw_expiration must leave the expiry date null, which is checked before the listing
        // is opened.
        update.put("user_id", String.valueOf(UserManager.getInstance().getUserByName(login).getId()));
        update.put("user_login", login);
        update.put("update_by", "2");
        update.put("pw_expiration", "");
        new ReqUpdateUser().process(update);
        assertNull(UserManager.getInstance().getUserByName(login).getPasswordExpirationDate());
        Client admin = signInAdministrator();
        Response users = ok(admin.get(FORM_MANAGER + "Users"));
        // The Users screen is searched by login, and the login must appear as element text between
        // '>' and '<'.
        assertTrue(ok(admin.submit(users, "name=\"searchText\"", "searchText", login)).body.contains(">" + login + "<"));
    }

    /** The reset of a password (save=3, no old password) is for administrators only. */
    @Test
    public void userWithoutAdminRightsCannotResetAPassword() throws Exception {
        String login = addUser("reset");
        // Sets a known password so the end of the test can check that it is unchanged.
        UserManager.getInstance().resetPassword(login, "password");
        Client user = new Client();
        user.signIn(login);
        Response view = ok(user.follow(ok(user.get(FORM_MANAGER + "Users")), login));
        // The reply is not checked; the refusal is judged only by the old password still
        // validating.
        user.submit(view, "value=\"New user\"", "request", "save", "save", "3", "new_password", "Secret#34");
        assertTrue(UserManager.getInstance().validatePassword(UserManager.getInstance().getUserByName(login), "password"));
    }

    /** Users added and edited through the forms as the pages send them; a login is needed. */
    @Test
    public void administratorAddsAndEditsUsers() throws Exception {
        Client admin = signInAdministrator();
        Response users = ok(admin.get(FORM_MANAGER + "Users"));
        // A new-user form sent with only a password must come back with the required-login
        // message. That page's form is then reused for both users added in the loop.
        Response blank = ok(admin.submit(ok(admin.submit(users, "value=\"New user\"")), "id=\"newUser\"", "password", "Secret#12"));
        assertTrue(blank.body, blank.body.contains("The login name is required."));
        // Two rounds show that a second user can be added and edited from the same page as well as
        // the first.
        for (int i = 0; i < 2; i++) {
            String login = unique("form");
            Response added = ok(admin.submit(blank, "id=\"newUser\"", "user_login", login, "password", "Secret#12", "first_name", "Form"));
            assertTrue(added.body, added.body.contains("The user was saved."));
            Response view = ok(admin.follow(ok(admin.submit(added, "name=\"searchText\"", "searchText", login)), login));
            Response edit = ok(admin.submit(view, "value=\"Edit properties\""));
            // Only first_name is sent, and the change is read back through UserManager.
            Response saved = ok(admin.submit(edit, "id=\"editUser\"", "first_name", "Edited"));
            assertTrue(saved.body, saved.body.contains("The user was saved."));
            assertEquals("Edited", UserManager.getInstance().getUserByName(login).getFirstName());
        }
    }

    @Test
    public void administratorSavesTheGroupsOfASeededFunction() throws Exception {
        // a product's functions and user, loaded by the Seed tool, each function with its single-function role
        Configuration.setSeedDataFile("src/test/resources/com/galrotor/manager/web/auth/server/product-seed.xml");
        // The SQL seed file comes from the platform's install directory under UNICA_PLATFORM_HOME;
        // both seed files are set before load() runs.
        Configuration.setSeedSqlFile(System.getProperty("UNICA_PLATFORM_HOME") + "/install/seed_sql.xml");
        new Seed().load();
        String first = unique("appgroup"), second = unique("appgroup");
        // Two new groups are made with the parent id 0L; the loop below ticks both of them and
        // then only the second.
        GroupManager.getManager().addGroup(GroupManager.getManager().makeGroup(first, "", 0L));
        GroupManager.getManager().addGroup(GroupManager.getManager().makeGroup(second, "", 0L));
        Client admin = signInAdministrator();
        // The link text ends in a quote, so "app_name=Plan" cannot also match a longer application
        // name.
        Response app = ok(admin.follow(ok(admin.get(FORM_MANAGER + "Apps")), "app_name=Plan\""));
        assertTrue(app.body.contains("planApprovals"));
        // the edit page posts the names of the ticked groups joined by tabs
        for (String groups : new String[] { first + "\t" + second, second }) {
            // Each round opens the function's edit page from the app page and sends the group
            // names. The saved page lists each given group followed by <br>. The first round sends
            // both groups and the second round only the second, so the first group must drop out
            // of the list and out of the ticked boxes.
            String saved = ok(admin.submit(ok(admin.submit(app, "name=\"funcid\"")), "id=\"functionGroups\"", "groups", groups)).body;
            assertEquals(groups.contains(first), saved.contains(first + "<br>"));
            assertTrue(saved.contains(second + "<br>"));
            String edit = ok(admin.submit(app, "name=\"funcid\"")).body;
            assertEquals(groups.contains(first), edit.contains("value=\"" + first + "\" checked"));
            assertTrue(edit.contains("value=\"" + second + "\" checked"));
        }
        // a member of a group given access signs in (the product seed file's user)
        GroupManager.getManager().addUserToGroup(GroupManager.getManager().getGroupId(second),
                UserManager.getInstance().getUserByName("planner").getId(), 2L);
        // The planner user comes from the product seed file. After being added to the second
        // group, which was given the function, that user must reach the main page.
        assertTrue(ok(new Client().signIn("planner")).body.contains("<strong id=\"userName\">planner</strong>"));
    }

    @Test
    public void administratorListsTheMembersOfAGroupInTheReport() throws Exception {
        String group = unique("reportgroup");
        GroupManager.getManager().addGroup(GroupManager.getManager().makeGroup(group, "", 0L));
        String first = addUser("member"), second = addUser("member");
        for (String login : new String[] { first, second }) {
            GroupManager.getManager().addUserToGroup(GroupManager.getManager().getGroupId(group),
                    UserManager.getInstance().getUserByName(login).getId(), 2L);
        }
        // The report page is opened directly by its query string, and both new members must appear
        // in it as element text.
        String report = ok(signInAdministrator().get(FORM_MANAGER + "Reports&request=edit&edit=1")).body;
        assertTrue(report, report.contains(">" + first + "<") && report.contains(">" + second + "<"));
    }
}
