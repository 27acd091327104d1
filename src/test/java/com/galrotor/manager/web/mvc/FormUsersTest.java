/*
 * Checks that FormUsers names the current user's partition by matching the user's partition ID
 * against the static partition map. The request carries a small web application context so that
 * the form can resolve its messages.
 */
package com.galrotor.manager.web.mvc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.web.auth.data.USMPartition;

public class FormUsersTest
{
    private static USMPartition partition(long id, String name)
    {
        USMPartition partition = new USMPartition();
        partition.setPartitionID(id);
        partition.setName(name);
        return partition;
    }

    /** The partition shown for the current user is his own. */
    @Test
    public void assignedPartitionIsTheCurrentUsers()
    {
        MockHttpServletRequest request = new MockHttpServletRequest();
        StaticWebApplicationContext context = new StaticWebApplicationContext();
        // Message lookups answer with the code itself, so a missing message text cannot fail the
        // form. The refresh that follows must come before the context is used.
        context.getStaticMessageSource().setUseCodeAsDefaultMessage(true);
        context.refresh();
        request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        // The map is static, so it is set before the form is made. The user below has ID 2, so the
        // lookup must skip the first entry and return partition2.
        FormUsers.setPartitionMap(new USMPartition[] { partition(1, "partition1"), partition(2, "partition2") });
        UserImpl user = new UserImpl();
        user.setPartitionId(2L);
        FormUsers users = new FormUsers();
        users.setRequest(request);
        users.setCurrentUser(user);
        assertEquals("partition2", users.getAssignedPartitionName());
    }
}
