/*
 * Runs group management against the platform's database through the GroupManager singleton. One
 * test adds a group, refuses a second whose name differs only in case and surrounding spaces,
 * edits it, adds user 3 to it and deletes it. The other builds a parent with a subgroup and
 * deletes the parent through a separate GroupManager. That manager's DAO fails
 * deleteGroupFromOlsAssignments for any group but the subgroup. The subgroup must survive that
 * failed delete before the singleton deletes the parent for real.
 */
package com.galrotor.management.security;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.List;

import org.junit.Test;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.sqlmap.GroupDaoImpl;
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
        // A stored group gets an id above 0.
        assertTrue(id > 0);
        Group read = groups.getGroup(id);
        assertEquals(name, read.getName());
        assertEquals("first", read.getDescription());

        try {
            // Upper-cased and padded with spaces, the name must still count as a duplicate, so
            // names are compared trimmed and without regard to case.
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
            // |= keeps found true once any group of the user has the new id.
            found |= ((Group) g).getGroupID() == id;
        }
        assertTrue("user 3 is not in the new group", found);

        groups.clearGroupMembership(id);
        groups.deleteGroup(name);
        assertNull(groups.getGroup(id));
    }

    @Test
    public void deleteGroupThatFailsKeepsItsSubgroups() throws Exception
    {
        GroupManager groups = GroupManager.getManager();
        String name = unique("tree");
        groups.addGroup(groups.makeGroup(name, "parent", 0L));
        long id = groups.getGroupId(name);
        Group sub = groups.makeGroup(name + "_sub", "child", 0L);
        sub.setParentGroupId(id);
        groups.addGroup(sub);
        final long subId = groups.getGroupId(name + "_sub");

        // A separate manager, so the shared singleton keeps its working DAO.
        GroupManager failing = new GroupManager();
        failing.setGroupDao(new GroupDaoImpl(DaoFactory.getDaoManager()) {
            public void deleteGroupFromOlsAssignments(long groupId) throws DbAccessException
            {
                // Fails for any id but the subgroup's, so the parent's delete fails while the
                // subgroup's own call goes through to the real DAO.
                if (groupId != subId) {
                    throw DbAccessException.sql("deleteGroupFromOlsAssignments", new SQLException("failed"));
                }
                super.deleteGroupFromOlsAssignments(groupId);
            }
        });
        try {
            failing.deleteGroup(id);
            fail("the failed delete was not reported");
        } catch (DbAccessException expected) {
        }
        // A delete that failed must leave the subgroup stored.
        assertNotNull("the subgroup of a group whose delete failed is gone", groups.getGroup(subId));

        // The singleton, with the real DAO, deletes the parent, and the subgroup goes with it.
        groups.deleteGroup(id);
        assertNull(groups.getGroup(subId));
    }
}
