/*
 * Clones the seeded partition1 into a uniquely named partition through RoleManager. The test
 * checks the clone's roles and the admin user created with it. It then looks the partition up
 * through PartitionManager by name and id, in the list of all partitions, and for that admin user.
 */
package com.galrotor.management.security;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class PartitionManagerTest extends ManagerContextTestBase
{
    /**
     * The partition tool clones the default partition (RoleManager.clonePartition); the new
     * partition, its roles and admin user are then found as the request API finds them.
     */
    @Test
    public void clonePartitionAndLookItUp() throws Exception
    {
        RoleManager roles = RoleManager.getInstance();
        String name = unique("part");
        // Copies partition1 under the new name; the returned Role represents the new partition,
        // and its id is the partition id.
        Role clone = roles.clonePartition("partition1", name, "test", null, null, "");
        // The clone is expected to carry type 100.
        assertEquals(100, clone.getType());
        assertEquals(name, roles.getPartitionByName(name).getName());

        List<Role> partitionRoles = roles.listPartitionRoles(clone.getId());
        boolean adminRole = false;
        for (Role r : partitionRoles) {
            assertEquals(clone.getId(), r.getPartitionId().longValue());
            // Every cloned role must belong to the new partition, and one of them must be named
            // manager_admin.
            adminRole |= r.getName().equals("manager_admin");
        }
        assertTrue("no admin role in " + partitionRoles, adminRole);

        // The cloning step creates an admin user named after the partition with the suffix
        // AdminUser.
        User admin = UserManager.getInstance().getUserByName(name + "AdminUser");
        assertNotNull(admin);
        assertEquals(clone.getId(), admin.getPartitionId().longValue());

        PartitionManager partitions = PartitionManager.getManager();
        // The seeded default partition is expected to have id 1.
        assertEquals(1L, partitions.getPartitionId("partition1"));
        long id = partitions.getPartitionId(name);
        assertEquals(clone.getId(), id);
        Partition read = partitions.getPartition(id);
        assertEquals(name, read.getName());
        // At least the default partition and the clone exist.
        assertTrue(partitions.getAllPartitions().size() >= 2);
        // The new admin user belongs to exactly one partition.
        assertEquals(1, partitions.getPartitionsForUser(admin.getId(), false).size());
    }
}
