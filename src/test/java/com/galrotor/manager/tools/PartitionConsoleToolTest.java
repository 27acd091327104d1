package com.galrotor.manager.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;

public class PartitionConsoleToolTest extends ManagerContextTestBase
{
    /** partitionTool -c clones partition1 under the new name, with the description given by -d. */
    @Test
    public void clonesWithTheDescription() throws Exception
    {
        String name = unique("part");
        new PartitionConsoleTool().execute(new String[] { "-c", "-s", "partition1", "-n", name, "-d", "cloned by the tool" });
        assertEquals("cloned by the tool", RoleManager.getInstance().getRoleByName(name).getDescription());
    }

    /** An unknown source partition fails the command and leaves no admin user behind. */
    @Test
    public void unknownSourceLeavesNoUser() throws Exception
    {
        String user = unique("admin");
        try {
            new PartitionConsoleTool().execute(new String[] { "-c", "-s", unique("nosuch"), "-n", unique("part"), "-u", user });
            fail("the clone of an unknown partition succeeded");
        } catch (DatamodelException expected) {
        }
        assertNull(UserManager.getInstance().getUserByName(user));
    }
}
