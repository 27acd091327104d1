/*
 * Registers a Manager alert type that goes to the SUITE medium and sends two uniquely described
 * notices, each limited to one permission. It checks that only the notice for a permission the
 * user holds reaches him, as an active notice and as one extra suite alert for user 3, and then
 * deletes both notices.
 */
package com.galrotor.manager.notification.service.server.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.notification.service.client.datamodel.Notice;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class NoticeManagerTest extends ManagerContextTestBase
{
    /**
     * The Platform registers its alert type (AlertConfigManager); notices sent to the holders of
     * a permission reach a user, as a notice and a suite alert, only when he holds it; the
     * notices are read back and deleted.
     */
    @Test
    public void noticeReachesHoldersOfItsPermissionOnly() throws Exception
    {
        // Registers a warning alert type whose default subscription delivers to SUITE, so that
        // sending a notice creates a suite alert.
        AlertConfigManager.getInstance().importConfig(new ByteArrayInputStream((
                "<alert-config application=\"Manager\"><alert-types>"
                + "<alert-type name=\"warning\"><display-name-key>warning</display-name-key>"
                + "<subscription-ref ref=\"s\"/></alert-type></alert-types>"
                + "<default-subscriptions><default-subscription id=\"s\"><media>SUITE</media>"
                + "</default-subscription></default-subscriptions></alert-config>").getBytes("UTF-8")));
        // The first element of the count array is the figure compared after the notices are sent.
        long alertsBefore = AlertManager.getInstance().getAlertCount(3L)[0];

        NoticeManager notices = NoticeManager.getInstance();
        String forUsers = unique("notice");
        String forGroupAdmins = unique("notice");
        // demo holds userAdminViewUi (101) through manager_user, not groupAdminViewUi (6001)
        long seen = send(notices, forUsers, 101L);
        // This notice's permission is not held, so it must not reach the user.
        long unseen = send(notices, forGroupAdmins, 6001L);

        Notice read = notices.getNoticeById(seen);
        assertEquals(forUsers, read.getDescription());
        assertEquals(MessageSeverity.WARNING, read.getSeverity());
        assertTrue(read.isEnabled());

        AffiniumUser demo = UserManager.getInstance().createAffiniumUser("demo");
        boolean seenFound = false;
        // Checks every active notice, both to find the visible one and to make sure the other
        // never appears.
        for (Notice n : notices.getActiveNotices(demo)) {
            seenFound |= n.getId() == seen;
            assertTrue("notice of another permission shown", n.getId() != unseen);
        }
        assertTrue(seenFound);
        // Only the notice whose permission is held adds an alert, so the count rises by exactly
        // one.
        assertEquals(alertsBefore + 1, (long) AlertManager.getInstance().getAlertCount(3L)[0]);

        // Both notices are removed, including the one that was never shown.
        notices.deleteNotices(java.util.Arrays.asList(seen, unseen));
        assertNull(notices.getNoticeById(seen));
    }

    /**
     * Sends the notice to holders of one permission and finds its id by the unique description.
     * The id is read back this way because the send call returns no id.
     */
    private static long send(NoticeManager notices, String description, long permissionId) throws Exception
    {
        Notice notice = new Notice();
        notice.setEnabled(true);
        notice.setDescription(description);
        notice.setSeverity(MessageSeverity.WARNING);
        notice.setDefaultLocaleContent(NotificationHelper.getInstance().createMessage(
                "Maintenance", null, "The system stops at noon.", null));
        notices.sendNoticeByPermissionIds(notice, 1L, Collections.singletonList(permissionId));
        for (Notice n : notices.getNotices()) {
            if (description.equals(n.getDescription())) {
                return n.getId();
            }
        }
        // Raised when no stored notice carries the description.
        throw new AssertionError("notice not saved: " + description);
    }
}
