/*
 * Sends three notices through NoticeManager, each tied to one permission id, then checks what the
 * user demo sees and how the alert count moves. The private send helper builds and sends one
 * enabled notice. It then recovers the notice's id by scanning all stored notices for its unique
 * description. The test reads one notice back by id and walks demo's active notices, counting the
 * two expected ids and rejecting the third. It compares the alert count with a snapshot taken
 * before any send, then deletes all three notices.
 */
package com.galrotor.manager.notification.service.server.impl;

import static org.junit.Assert.*;

import java.util.Collections;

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
     * With the alert types the Platform registers, notices of severity INFO and WARNING sent to
     * the holders of a permission reach a user, as a notice and a suite alert, only when he holds
     * it; the notices are read back and deleted.
     */
    @Test
    public void noticeReachesHoldersOfItsPermissionOnly() throws Exception
    {
        // The count is read before anything is sent, so the later check measures only this test's
        // increase; element 0 of the returned array is the one compared.
        long alertsBefore = AlertManager.getInstance().getAlertCount(3L)[0];

        NoticeManager notices = NoticeManager.getInstance();
        // Unique descriptions let send pick out its own notice among any already stored.
        String info = unique("notice");
        String warning = unique("notice");
        // demo holds userAdminViewUi (101) through manager_user, not groupAdminViewUi (6001)
        long seenInfo = send(notices, info, MessageSeverity.INFO, 101L);
        long seenWarning = send(notices, warning, MessageSeverity.WARNING, 101L);
        // Same severity as seenWarning, so the only difference between a shown notice and this
        // hidden one is the permission.
        long unseen = send(notices, unique("notice"), MessageSeverity.WARNING, 6001L);

        Notice read = notices.getNoticeById(seenInfo);
        assertEquals(info, read.getDescription());
        assertEquals(MessageSeverity.INFO, read.getSeverity());
        assertTrue(read.isEnabled());

        AffiniumUser demo = UserManager.getInstance().createAffiniumUser("demo");
        int seenFound = 0;
        for (Notice n : notices.getActiveNotices(demo)) {
            // Counting, rather than asserting on every notice, lets other active notices of demo
            // pass; the total must still be exactly 2.
            seenFound += n.getId() == seenInfo || n.getId() == seenWarning ? 1 : 0;
            assertTrue("notice of another permission shown", n.getId() != unseen);
        }
        assertEquals(2, seenFound);
        // Two more alerts, one for each notice demo can see; the notice sent to 6001 must add
        // none.
        assertEquals(alertsBefore + 2, (long) AlertManager.getInstance().getAlertCount(3L)[0]);

        // All three ids go in one call, the unseen one included, so no notice of this test stays
        // behind; only seenInfo is checked afterwards.
        notices.deleteNotices(java.util.Arrays.asList(seenInfo, seenWarning, unseen));
        assertNull(notices.getNoticeById(seenInfo));
    }

    private static long send(NoticeManager notices, String description, MessageSeverity severity,
            long permissionId) throws Exception
    {
        Notice notice = new Notice();
        notice.setEnabled(true);
        notice.setDescription(description);
        notice.setSeverity(severity);
        notice.setDefaultLocaleContent(NotificationHelper.getInstance().createMessage(
                "Maintenance", null, "The system stops at noon.", null));
        notices.sendNoticeByPermissionIds(notice, 1L, Collections.singletonList(permissionId));
        // The id is found by matching the description across every stored notice; if nothing
        // matches, the AssertionError below fails the calling test.
        for (Notice n : notices.getNotices()) {
            if (description.equals(n.getDescription())) {
                return n.getId();
            }
        }
        throw new AssertionError("notice not saved: " + description);
    }
}
