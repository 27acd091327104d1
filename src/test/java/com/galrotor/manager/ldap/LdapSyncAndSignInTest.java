/*
 * Starts an in-memory directory holding two people in one groupOfNames, makes a platform group,
 * and uses ConfigurationTool to point the LDAP synchronisation and LDAP login settings at that
 * directory and map the directory group onto the platform group. Tests then sync through the
 * servlet or the timer task and check membership by UserManager and RoleManager, sign in through
 * the authentication manager of the security context, or cut the directory's connections during a
 * search. The directory, the generated names and the settings are class-wide and shared by every
 * test; @AfterClass resets the login settings, deletes the sync category and shuts the directory
 * down.
 */
package com.galrotor.manager.ldap;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.spring.util.batch.UnicaTimerFactoryBean;
import com.galrotor.manager.tools.ConfigurationTool;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * LDAP against a directory the test starts (UnboundID's in-memory server on localhost): the
 * synchronisation settings of platform-home/conf/ldapSynchronization.xml imported and set with
 * ConfigurationTool, the synchronisation through LDAPSyncServlet and the scheduled task, the sign-in
 * through the authentication manager of WEB-INF/manager-security.xml.
 */
public class LdapSyncAndSignInTest extends ManagerContextTestBase
{
    /**
     * Root entry of the directory; the people and the group sit under it.
     */
    private static final String BASE = "dc=example,dc=com";
    /**
     * Configuration path of the sync category; segments are separated by "|".
     */
    private static final String SYNC = "Affinium|suite|security|ldapSynchronization";
    /**
     * Ends in "|" so a property name can be appended directly.
     */
    private static final String LOGIN = "Affinium|suite|security|loginModes|LDAPPartitionLogin|";

    private static InMemoryDirectoryServer directory;
    /**
     * carol is added to the directory only by the timer test, so until then she is not synced.
     */
    private static String group, alice, bob, carol;

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        alice = unique("ldapa");
        bob = unique("ldapb");
        carol = unique("ldapc");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // Port 0 lets the listener take a free port, read back with getListenPort once it is
        // listening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", null, 0, null));
        directory = new InMemoryDirectoryServer(config);
        // Entries go in parent first (base, ou=people, then the people and the group), since the
        // server refuses an entry whose parent is absent.
        directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
        directory.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
        addPerson(alice);
        addPerson(bob);
        // Members are the full DNs of alice and bob.
        directory.add("dn: cn=platformUsers," + BASE, "objectClass: groupOfNames", "cn: platformUsers",
                "member: uid=" + alice + ",ou=people," + BASE, "member: uid=" + bob + ",ou=people," + BASE);
        directory.startListening();
        String url = "ldap://localhost:" + directory.getListenPort();

        group = unique("ldapgroup");
        Group platformGroup = GroupManager.getManager().makeGroup(group, "LDAP", 0L);
        platformGroup.setPartitionID(1L);
        GroupManager.getManager().addGroup(platformGroup);

        // A sync category left in the configuration is deleted before the import, so the import
        // and the values below apply to a fresh copy.
        if (ConfigurationManager.getInstance().getElementByPath(SYNC) != null) {
            tool("-d", "-p", SYNC, "-o");
        }
        // -i imports the sync settings from the XML under security; each -bu after it sets one
        // value by path.
        tool("-i", "-p", "Affinium|suite|security", "-f", "platform-home/conf/ldapSynchronization.xml");
        tool("-bu", "-p", SYNC + "|ldapProperties|ldapProviderUrl", "-nv", url);
        tool("-bu", "-p", SYNC + "|ldapProperties|ldapSyncEnabled", "-nv", "true");
        // The same group DN both selects whose members become platform users and maps to the
        // platform group, so each synced member should end up in that group.
        String reference = "cn=platformUsers," + BASE;
        tool("-bu", "-p", SYNC + "|ldapReferencesForAmUserCreation|LDAPReference1|ldapReference", "-nv", reference);
        tool("-bu", "-p", SYNC + "|ldapReferenceToAmGroupMap|LDAP_reference_to_am_group1|ldapReference", "-nv", reference);
        tool("-bu", "-p", SYNC + "|ldapReferenceToAmGroupMap|LDAP_reference_to_am_group1|amGroup", "-nv", group);

        tool("-bu", "-p", LOGIN + "unica.ldap.server", "-nv", "localhost");
        tool("-bu", "-p", LOGIN + "unica.ldap.port", "-nv", String.valueOf(directory.getListenPort()));
        tool("-bu", "-p", LOGIN + "unica.ldap.basedn", "-nv", BASE);
        // {0} stands for the name typed at sign-in.
        tool("-bu", "-p", LOGIN + "unica.ldap.userSearchFilter", "-nv", "(uid={0})");
        // With anonymous bind the login searches without a bind account.
        tool("-bu", "-p", LOGIN + "unica.ldap.useAdminAnonBind", "-nv", "true");
    }

    @AfterClass
    public static void stopDirectory() throws Exception
    {
        // other tests and runs go without LDAP
        tool("-bu", "-p", LOGIN + "unica.ldap.server", "-nv", " ");
        // Puts the anonymous bind back off after the server name is blanked.
        tool("-bu", "-p", LOGIN + "unica.ldap.useAdminAnonBind", "-nv", "false");
        tool("-d", "-p", SYNC, "-o");
        // true also closes the connections still open.
        directory.shutDown(true);
    }

    private static void addPerson(String uid) throws Exception
    {
        // cn and sn are both set since inetOrgPerson requires them; the password "pw-" plus the
        // uid is what the sign-in test sends.
        directory.add("dn: uid=" + uid + ",ou=people," + BASE, "objectClass: inetOrgPerson", "uid: " + uid,
                "cn: " + uid, "sn: Directory", "givenName: " + uid, "userPassword: pw-" + uid);
    }

    private static void tool(String... arguments) throws Exception
    {
        new ConfigurationTool().execute(arguments);
    }

    /**
     * Keeps each of the three names that exists as a platform user and holds a role named like the
     * platform group; a name with no user yet (not synced) is skipped.
     */
    private static List<String> groupMembers() throws Exception
    {
        List<String> members = new ArrayList<String>();
        for (String uid : new String[] { alice, bob, carol }) {
            User user = UserManager.getInstance().getUserByName(uid);
            if (user != null) {
                for (Role role : RoleManager.getInstance().getGroupsForUser(user.getId())) {
                    if (group.equals(role.getName())) {
                        members.add(uid);
                    }
                }
            }
        }
        return members;
    }

    private static void syncThroughServlet() throws Exception
    {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // doGet is called on a new servlet directly, with no servlet context or init.
        new LDAPSyncServlet().doGet(new MockHttpServletRequest("GET", "/unica/servlet/LDAPSyncServlet"), response);
        // The sync succeeded only if the body is exactly SYNC_COMPLETED.
        assertEquals(LDAPSyncServlet.SYNC_COMPLETED, response.getContentAsString());
    }

    @Test
    public void syncBringsTheGroupMembersIn() throws Exception
    {
        syncThroughServlet();
        // containsAll, since carol may be a member too if the timer test ran first.
        assertTrue(groupMembers().containsAll(java.util.Arrays.asList(alice, bob)));
        assertEquals(2, UserManager.getInstance().getUserByName(alice).getSystemDefined());
    }

    @Test
    public void syncedUserSignsInWithHisLdapPasswordOnly() throws Exception
    {
        syncThroughServlet();
        // The authentication manager defined in the security context built over a mock servlet
        // context.
        AuthenticationManager authenticationManager = securityContext(new MockServletContext())
                .getBean("authenticationManager", AuthenticationManager.class);

        Authentication signedIn = authenticationManager.authenticate(
                new UsernamePasswordAuthenticationToken(alice, "pw-" + alice));
        assertTrue(signedIn.isAuthenticated());
        assertEquals(alice, ((AffiniumUser) signedIn.getPrincipal()).getUsername());
        try {
            // alice with bob's password must throw BadCredentialsException; any other outcome
            // fails.
            authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(alice, "pw-" + bob));
            fail("a wrong LDAP password was accepted");
        } catch (BadCredentialsException expected) {
        }
    }

    /** A base not in the directory is an invalid reference, which the sync skips; a search cut off by a lost connection fails as such. */
    @Test
    public void lostConnectionFailsTheReferenceSearch() throws Exception
    {
        LDAPAccess access = LDAPAccess.getInstance();
        // A bind before searching, undone in finally.
        access.bindToLDAPServer();
        try {
            // The base is absent from the directory, so the search must raise
            // InvalidLDAPReferenceException rather than return nothing.
            access.getLdapGroups("ou=nobody," + BASE, null);
            fail("a base that is not in the directory was searched");
        } catch (InvalidLDAPReferenceException skipped) {
        }
        // false drops every client connection without a notice of disconnection, so the bound
        // access finds out only at its next search.
        directory.closeAllConnections(false);
        try {
            // Any NamingException counts; the search must not succeed on the dropped connection.
            access.getLdapGroups("cn=platformUsers," + BASE, null);
            fail("the search went through");
        } catch (NamingException expected) {
        } finally {
            access.unbindFromLDAPServer();
        }
    }

    /** UnicaTimerFactory schedules the task at the interval of the settings; run, it brings a new member in. */
    @Test
    public void timerTaskSyncsAtTheConfiguredInterval() throws Exception
    {
        syncThroughServlet();
        // The interval is set in seconds: 60 here becomes a task period of 60000 ms.
        tool("-bu", "-p", SYNC + "|ldapProperties|ldapSyncInterval", "-nv", "60");
        LdapSyncTimerTask sync = new LdapSyncTimerTask();
        sync.setLdapSyncUserManager(LDAPSyncUserManager.getInstance());
        LdapScheduledTimerTask task = new LdapScheduledTimerTask();
        task.setRunnable(sync);
        // The timer factory gets a bare context holding these three beans by name instead of the
        // application's own.
        StaticApplicationContext context = new StaticApplicationContext();
        context.getBeanFactory().registerSingleton("LDAPConfigurationMaster", LDAPConfigurationMaster.getInstance());
        context.getBeanFactory().registerSingleton("NotificationEmailTimerTask", new ScheduledExecutorTask());
        context.getBeanFactory().registerSingleton("LdapSyncTimerTask", task);
        UnicaTimerFactoryBean timer = new UnicaTimerFactoryBean();
        timer.setApplicationContext(context);
        timer.setScheduledExecutorTasks(task);
        // afterPropertiesSet applies the interval to the task and destroy follows at once, so the
        // test runs the task itself rather than waiting 60 seconds.
        timer.afterPropertiesSet();
        timer.destroy();
        assertEquals(60000, task.getPeriod());

        Thread.sleep(1100); // the new member comes after the last sync, to the second
        addPerson(carol);
        // carol becomes a member of the synced group only now, after the servlet sync.
        directory.modify("cn=platformUsers," + BASE,
                new Modification(ModificationType.ADD, "member", "uid=" + carol + ",ou=people," + BASE));
        // One sync run on the test thread; it must bring carol into the platform group.
        task.getRunnable().run();
        assertTrue(groupMembers().contains(carol));
    }
}
