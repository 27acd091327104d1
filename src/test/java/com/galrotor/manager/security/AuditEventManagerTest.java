/*
 * Checks that audit events logged through the Audit singleton are stored with the signed-in user's
 * name and the partition passed to logEvent, and that listing them by event type shows a partition
 * administrator only his partition's events while platform_admin also sees the other one. Sign-in
 * is imitated by putting a token for a user built by UserManager into SecurityContextHolder. The
 * test deletes both events it logged and checks that a deleted event can no longer be read.
 */
package com.galrotor.manager.security;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class AuditEventManagerTest extends ManagerContextTestBase
{
    /**
     * Clears the signed-in user after each test so that no identity carries over into the next
     * test on the same thread.
     */
    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    /**
     * Events logged by a signed-in user land in the audit trail with his name; the audit report
     * of a partition administrator lists the events of his partition only.
     */
    @Test
    public void eventsAreLoggedAndListedByPartition() throws Exception
    {
        signIn("asm_admin");
        // Unique descriptions let find() pick out this run's events among any other type 8 rows
        // already in the table.
        String mine = unique("audit");
        String other = unique("audit");
        Audit.getInstance().logEvent("N/A", "1", mine, "AccountDisabled", 8, 1L);
        // Same event type as the first call, but in partition 99, so that the partition filter of
        // the listing has something to leave out.
        Audit.getInstance().logEvent("N/A", "1", other, "AccountDisabled", 8, 99L);

        AuditEventManager audit = AuditEventManager.getInstance();
        List<AuditEvent> listed = audit.getAuditEventsByTypeAndDate(0, 1000, Collections.singletonList(8),
                null, null, null);
        AuditEvent logged = find(listed, mine);
        assertNotNull(logged);
        assertEquals("asm_admin", logged.getUserName());
        assertEquals(Long.valueOf(1L), logged.getPartition());
        assertNull("event of another partition listed", find(listed, other));

        // Switching users only replaces the authentication in the context; the same
        // AuditEventManager instance is queried again.
        signIn("platform_admin");
        AuditEvent otherEvent = find(audit.getAuditEventsByTypeAndDate(0, 1000, Collections.singletonList(8),
                null, null, null), other);
        assertNotNull(otherEvent);

        audit.deleteAuditEvent(logged.getId());
        audit.deleteAuditEvent(otherEvent.getId());
        assertNull(audit.getAuditEvent(logged.getId()));
    }

    /**
     * The three-argument token constructor marks the authentication as authenticated; no
     * credentials are needed because the authorities come straight from the user.
     */
    private static void signIn(String userName)
    {
        AffiniumUser user = UserManager.getInstance().createAffiniumUser(userName);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    /**
     * Linear scan that returns the first event whose description equals the given one, or null
     * when none matches.
     */
    private static AuditEvent find(List<AuditEvent> events, String description)
    {
        for (AuditEvent e : events) {
            if (description.equals(e.getDescription())) {
                return e;
            }
        }
        return null;
    }
}
