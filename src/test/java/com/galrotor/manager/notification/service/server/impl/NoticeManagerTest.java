package com.galrotor.manager.notification.service.server.impl;

import static org.junit.Assert.*;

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
     * Notices sent to the holders of a permission: a user sees the one aimed at a permission he
     * holds, not the one aimed at another; both are read back and deleted.
     */
    @Test
    public void noticeReachesHoldersOfItsPermissionOnly() throws Exception
    {
        NoticeManager notices = NoticeManager.getInstance();
        String forUsers = unique("notice");
        String forGroupAdmins = unique("notice");
        // demo holds userAdminViewUi (101) through manager_user, not groupAdminViewUi (6001)
        long seen = send(notices, forUsers, 101L);
        long unseen = send(notices, forGroupAdmins, 6001L);

        Notice read = notices.getNoticeById(seen);
        assertEquals(forUsers, read.getDescription());
        assertEquals(MessageSeverity.WARNING, read.getSeverity());
        assertTrue(read.isEnabled());

        AffiniumUser demo = UserManager.getInstance().createAffiniumUser("demo");
        boolean seenFound = false;
        for (Notice n : notices.getActiveNotices(demo)) {
            seenFound |= n.getId() == seen;
            assertTrue("notice of another permission shown", n.getId() != unseen);
        }
        assertTrue(seenFound);

        notices.deleteNotices(java.util.Arrays.asList(seen, unseen));
        assertNull(notices.getNoticeById(seen));
    }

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
        throw new AssertionError("notice not saved: " + description);
    }
}
