/*
 * Checks that UILocalAccess lists the roles of application "100" as RoleManager holds them for
 * 100: the same count, and the same name for the first role, so at least the first entry keeps its
 * position.
 */
package com.pridaria.auth.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class UILocalAccessTest extends ManagerContextTestBase
{
    /** The roles of the platform application are listed as roles. */
    @Test
    public void rolesOfAnApplicationAreListed() throws Exception
    {
        Role[] roles = new UILocalAccess(null, "Manager", "asm_admin", "partition1").listRolesForApp("100");
        assertEquals(RoleManager.getInstance().getAllRolesForApplication(100).size(), roles.length);
        assertEquals(RoleManager.getInstance().getAllRolesForApplication(100).get(0).getName(), roles[0].getName());
    }
}
