/*
 * Checks that dashboard portlets stored for one partition can be copied to another and then edited
 * there without changing the source. The test inserts two portlets into a fresh source partition
 * and reads them back. It clones them into the next partition id, enables one copy, and checks
 * that only the target row changed. The helper portlet builds each entity with its composite key.
 */
package com.galrotor.dashboard;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.dashboard.datamodel.DashboardPortletId;
import com.galrotor.manager.tools.ManagerContextTestBase;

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
        // Derives a partition id that is unlikely to clash with earlier runs. For example,
        // nanoTime % 1000000000 = 123456789 gives source 1123456789 and target 1123456790.
        long source = 1000000L + System.nanoTime() % 1000000000L;
        long target = source + 1;
        String campaignPortlet = unique("cmp");
        String planPortlet = unique("plan");
        // Application id 101 is later read back with the name "Campaign", so this relies on seed
        // data that maps that id to that application.
        dashboards.insert(portlet(campaignPortlet, source, 101, true));
        dashboards.insert(portlet(planPortlet, source, 102, false));

        List<DashboardPortlet> portlets = dashboards.getPortlets(source);
        // The indexed assertions expect the campaign portlet first and the plan portlet second.
        assertEquals(2, portlets.size());
        assertEquals(campaignPortlet, portlets.get(0).getPortletID());
        assertEquals("Campaign", portlets.get(0).getApplication().getAppName());
        assertTrue(portlets.get(0).isEnabled());
        assertFalse(portlets.get(1).isEnabled());

        // The target partition comes first in the argument list and the source partition second.
        dashboards.cloneUsmActivePortletsForNewPartion(target, source);
        portlets = dashboards.getPortlets(target);
        assertEquals(2, portlets.size());
        // The copy keeps the enabled flag of each source portlet.
        assertTrue(portlets.get(0).isEnabled());

        DashboardPortlet plan = portlets.get(1);
        assertEquals(planPortlet, plan.getPortletID());
        plan.setEnabled(true);
        // The key holds both the portlet ID and the partition, so this update touches only the
        // target partition's row, as the next two lines check.
        dashboards.update(plan);
        assertTrue(dashboards.findBysystemPortletRef(planPortlet, target).get(0).isEnabled());
        assertFalse(dashboards.findBysystemPortletRef(planPortlet, source).get(0).isEnabled());
    }

    /**
     * Builds an unsaved portlet whose id object and own portletID field both carry portletId,
     * keyed to partitionId.
     */
    private static DashboardPortlet portlet(String portletId, long partitionId, int appId, boolean enabled)
    {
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
