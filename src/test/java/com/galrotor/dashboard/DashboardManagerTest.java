/*
 * Exercises the dashboard and portlet managers against the configured database: cloning portlets
 * between partitions, looking up roles by dashboard, copying the template and searching the group
 * report. Tests that need the dashboards' Spring context call loadDashboards first, which builds
 * it only when PlatformPortletManagerImpl has none yet. signOut clears any authentication a test
 * set.
 */
package com.galrotor.dashboard;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.dashboard.datamodel.DashboardPortletId;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMapId;
import com.galrotor.platform.dashboard.dto.DashboardDTO;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManager;
import com.galrotor.platform.dashboard.manager.PlatformDashboardManagerImpl;
import com.galrotor.platform.dashboard.manager.PlatformPortletManagerImpl;
import com.galrotor.platform.dashboard.report.DashboardReportManagerImpl;
import com.galrotor.platform.dashboard.report.dto.DashboardReportDTO;

public class DashboardManagerTest extends ManagerContextTestBase
{
    /**
     * The active product portlets of a partition, copied to a new partition as the partition
     * tool does, then one of them enabled there.
     */
    @Test
    public void portletsOfPartitionAreClonedAndEnabled() throws Exception
    {
        DashboardManager dashboards = DashboardManagerImpl.getInstance();
        // A partition id derived from the clock, so repeated runs tend to use partitions no
        // earlier run touched; the target is the next id.
        long source = 1000000L + System.nanoTime() % 1000000000L;
        long target = source + 1;
        String campaignPortlet = unique("cmp");
        String planPortlet = unique("plan");
        // One enabled and one disabled portlet under two application ids; the assertions rely on
        // getPortlets returning them in insertion order.
        dashboards.insert(portlet(campaignPortlet, source, 101, true));
        dashboards.insert(portlet(planPortlet, source, 102, false));

        List<DashboardPortlet> portlets = dashboards.getPortlets(source);
        assertEquals(2, portlets.size());
        assertEquals(campaignPortlet, portlets.get(0).getPortletID());
        assertEquals("Campaign", portlets.get(0).getApplication().getAppName());
        assertTrue(portlets.get(0).isEnabled());
        assertFalse(portlets.get(1).isEnabled());

        // Cloning copies both portlets with their enabled flags, so the first is still enabled in
        // the target.
        dashboards.cloneUsmActivePortletsForNewPartion(target, source);
        portlets = dashboards.getPortlets(target);
        assertEquals(2, portlets.size());
        assertTrue(portlets.get(0).isEnabled());

        DashboardPortlet plan = portlets.get(1);
        assertEquals(planPortlet, plan.getPortletID());
        // The partition is part of DashboardPortletId, so the target copy is a separate row;
        // updating it leaves the source copy disabled, as the last assertion checks.
        plan.setEnabled(true);
        dashboards.update(plan);
        assertTrue(dashboards.findBysystemPortletRef(planPortlet, target).get(0).isEnabled());
        assertFalse(dashboards.findBysystemPortletRef(planPortlet, source).get(0).isEnabled());
    }

    /** The roles that a dashboard is mapped to are read as roles. */
    @Test
    public void rolesOfADashboardAreRoles() throws Exception
    {
        loadDashboards();
        DashboardDAO dao = PlatformPortletManagerImpl.getAppContext().getBean(DashboardDAO.DASHBOARD_DAO_BEAN_NAME, DashboardDAO.class);
        // A clock-based dashboard id, mapped to the role named partition1.
        long dashboardId = 1000000L + System.nanoTime() % 1000000000L;
        Role partition = RoleManager.getInstance().getRoleByName("partition1");
        DashboardGroupMap map = new DashboardGroupMap(new DashboardGroupMapId(dashboardId, partition.getId()), 1L, new Date());
        dao.insert(map);

        List<Role> roles = dao.findRolesByDashboard(dashboardId);
        // Deleting before the assertions removes the row even when an assertion then fails.
        dao.delete(map);
        assertEquals(1, roles.size());
        assertEquals(partition.getId(), roles.get(0).getId());
    }

    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    /**
     * An administrator creates a dashboard from the template of the platform, whose release the
     * start registered: the dashboard and the template's portlet are stored in his partition.
     */
    @Test
    public void dashboardIsCreatedFromTheTemplateWithItsPortlet() throws Exception
    {
        loadDashboards();
        // The administrator is set as the authenticated user; his partition and user id are the
        // ones passed to the copy.
        AffiniumUser admin = UserManager.getInstance().createAffiniumUser("platform_admin");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
        PlatformDashboardManager dashboards = PlatformDashboardManagerImpl.getInstance();
        long partition = admin.getUserPartitionId();
        List<DashboardDTO> existing = dashboards.findAllDashboardByPartition(partition);
        // A null list counts as zero dashboards.
        int before = existing == null ? 0 : existing.size();

        dashboards.copyDashboardTemplate("platform", partition, admin.getUserId());

        List<DashboardDTO> all = dashboards.findAllDashboardByPartition(partition);
        assertEquals(before + 1, all.size());
        // The new dashboard is taken as the one with the highest id, not by its position in the
        // list.
        DashboardDTO created = all.get(0);
        for (DashboardDTO dashboard : all)
        {
            if (dashboard.getId() > created.getId())
            {
                created = dashboard;
            }
        }
        // The display names of the dashboard and its portlet are checked by prefix only.
        assertTrue(created.getDisplayName().startsWith("Platform"));
        List<PortletDTO> portlets = PlatformPortletManagerImpl.getInstance().findDashboardPortlets(created.getId());
        assertEquals(1, portlets.size());
        assertTrue(portlets.get(0).getDisplayName().startsWith("Platform home"));
    }

    /**
     * The dashboards report by group, searched by a group's text, finds the group when ten other
     * groups of the partition come before it by name, one of them without a display name.
     */
    @Test
    public void groupReportSearchFindsAGroupBeyondTheFirstTen() throws Exception
    {
        loadDashboards();
        AffiniumUser admin = UserManager.getInstance().createAffiniumUser("platform_admin");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
        String last = unique("zz");
        // Eleven passes: indexes 0 to 9 add the groups that come before the searched one by name,
        // with index 0 lacking a display name, and index 10 adds the searched group.
        for (int i = 0; i <= 10; i++)
        {
            RoleImpl group = new RoleImpl();
            group.setName(i < 10 ? unique("0") : last);
            group.setDisplayName(i == 0 ? null : group.getName());
            group.setType(Role.ROLETYPE_GROUP);
            group.setApplication(-1);
            group.setPartitionId(admin.getUserPartitionId());
            RoleManager.getInstance().addRole(group);
        }

        // The search text is the last group's full name; the report must hold exactly that one
        // group, keyed by a role whose display name is that name.
        DashboardReportDTO report = DashboardReportManagerImpl.getInstace().findReportByGroup(last, 1);
        assertEquals(1, report.getGroupDashboardList().size());
        assertEquals(last, report.getGroupDashboardList().keySet().iterator().next().getDisplayName());
    }

    /** The dashboards' context of the web application, on the tools' context. */
    static void loadDashboards()
    {
        if (PlatformPortletManagerImpl.getAppContext() == null)
        {
            // The new context has the configuration manager's application context as its parent.
            // It is not kept in a variable here, so only the null check above stops a second load.
            new ClassPathXmlApplicationContext(new String[] { "classpath:com/galrotor/dashboard/dashboards-context.xml" },
                    ((ConfigurationManager) ConfigurationManager.getInstance()).getApplicationContext());
        }
    }

    private static DashboardPortlet portlet(String portletId, long partitionId, int appId, boolean enabled)
    {
        // The portlet id goes both into the composite id, together with the partition, and onto
        // the portlet itself.
        DashboardPortlet portlet = new DashboardPortlet();
        DashboardPortletId id = new DashboardPortletId();
        id.setPortletID(portletId);
        id.setPartitionId(partitionId);
        portlet.setId(id);
        portlet.setPortletID(portletId);
        portlet.setApplicationID(appId);
        portlet.setEnabled(enabled);
        return portlet;
    }
}
