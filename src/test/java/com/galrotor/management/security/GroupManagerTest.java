/*
 * Runs a group through its lifecycle in GroupManager: create, look up by name and id, and reject a
 * duplicate name. It also edits the description, adds a member, clears membership and deletes.
 * Each step reads back through the manager to confirm the stored state.
 */
package com.galrotor.management.security;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class GroupManagerTest extends ManagerContextTestBase
{
    @Test
    public void addGroupWithMemberEditAndDelete() throws Exception
    {
        GroupManager groups = GroupManager.getManager();
        String name = unique("g");
        Group group = groups.makeGroup(name, "first", 0L);
        groups.addGroup(group);

        long id = groups.getGroupId(name);
        assertTrue(id > 0);
        Group read = groups.getGroup(id);
        assertEquals(name, read.getName());
        assertEquals("first", read.getDescription());

        try {
            // The same name with surrounding spaces and upper case must still count as a
            // duplicate, so the name check trims and ignores case.
            groups.addGroup(groups.makeGroup(" " + name.toUpperCase() + " ", "again", 0L));
            fail("a duplicate group name was accepted");
        } catch (DatamodelException expected) {
        }

        read.setDescription("second");
        groups.editGroup(read);
        assertEquals("second", groups.getGroup(id).getDescription());

        groups.addUserToGroup(id, 3L, 0L);
        List forUser = groups.getGroupsForUser(3L);
        boolean found = false;
        for (Object g : forUser) {
            // Scans the whole list instead of stopping at the first match.
            found |= ((Group) g).getGroupID() == id;
        }
        assertTrue("user 3 is not in the new group", found);

        // Membership is cleared before the group is deleted by name.
        groups.clearGroupMembership(id);
        groups.deleteGroup(name);
        // A deleted group reads back as null, not as an exception.
        assertNull(groups.getGroup(id));
    }
}
