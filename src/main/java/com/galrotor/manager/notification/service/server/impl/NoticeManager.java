/*
 * Manages system notices: converts between the client-side Notice value object and the persisted
 * Notice entity, stores them through the injected NoticeDao, and reads them back filtered by a
 * user's permissions. Saving goes through sendNoticeByPermissionIds, which writes the entity with
 * its permission targets first and only then fans the notice out as one Alert to the users reached
 * through those permissions' roles. Callers reach the shared instance through the static
 * getInstance, which pulls the bean from the Spring context stored by setApplicationContext.
 * Database failures are rethrown as NotificationException, except during delivery, where they are
 * only logged.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.NoticeDao;
import com.galrotor.manager.notification.datamodel.Notice;
import com.galrotor.manager.notification.datamodel.NoticeTarget;
import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.notification.datamodel.impl.NoticeTargetImpl;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.notification.service.server.MarkupMessageHelper;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;

public class NoticeManager implements ApplicationContextAware {

    /**
     * Operation Constants
     */
    public static final int DISABLED = 0;
    /**
     * Values stored in the entity's active flag; convertToVO treats only ENABLED as enabled, so
     * any other stored number reads back as disabled.
     */
    public static final int ENABLED = 1;
    
    /**
     * Values stored in the entity's showOn field; convertFromVO writes SHOW_LOGIN_ONLY when the
     * value object asks to show only on login, otherwise SHOW_IMMEDIATE.
     */
    public static final int SHOW_IMMEDIATE = 0;
    public static final int SHOW_LOGIN_ONLY = 1;
    

    /**
     * Converts Value Object to Entity.
     *
     * @param notice Value object
     * @param target Entity object
     * @return Entity
     */
    private Notice convertFromVO(com.galrotor.manager.notification.service.client.datamodel.Notice notice, Notice target) {
        // Fills the given entity in place and returns that same entity, reusing message objects
        // the entity already holds so an update edits them rather than replacing them.
        target.setId(notice.getId());
        target.setActive(notice.isEnabled() ? ENABLED : DISABLED);

        // Defaults a missing severity to INFO on the caller's value object itself, so later
        // readers of that same object, such as deliverNotifications, see INFO too.
        if (notice.getSeverity() == null) {
            notice.setSeverity(MessageSeverity.INFO);
        }

        // With no stored default message a new one is built from the markup content; otherwise the
        // stored message is updated from it.
        NotificationMessage nm = target.getDefaultLocaleContent();
        if (nm == null) {
            nm = new MarkupMessageHelper().contentToMessage(notice.getDefaultLocaleContent());
        } else {
            new MarkupMessageHelper().updateMessageFromContent(nm, notice.getDefaultLocaleContent());
        }
        // The notice-level severity code is stamped on the default message and, below, on every
        // localized one, so all locales share one severity.
        nm.setSeverity(notice.getSeverity().getSevCode());
        target.setDefaultLocaleContent(nm);

        Map<Locale, MessageContent> localizedContent = notice.getContent();
        NotificationMessage localizedNotificationMessage;
        // Only locales present in the value object are written; locales already on the entity but
        // absent here are left untouched by this loop.
        for (Locale loc : localizedContent.keySet()) {
            localizedNotificationMessage = target.getContent(loc);

            if (localizedNotificationMessage == null) {
                localizedNotificationMessage = new MarkupMessageHelper().contentToMessage(localizedContent.get(loc));
            } else {
                new MarkupMessageHelper().updateMessageFromContent(localizedNotificationMessage,
                        localizedContent.get(loc));
            }
            localizedNotificationMessage.setSeverity(notice.getSeverity().getSevCode());
            target.setContent(loc, localizedNotificationMessage);
        }

        target.setApplicationToken(notice.getApplicationToken());

        target.setDescription(notice.getDescription());

        AMConfig amconfig = AMConfigDB.getInstance();
        // Expiry is recomputed from the current time on every save, whether creating or updating,
        // so editing a notice pushes its expiry forward.
        Integer expiry = amconfig.getNotificationExpiry();
        Calendar now;
        // Spring's StringUtils.isEmpty treats only null or an empty string as empty, so for this
        // Integer the 30-day fallback runs only when no expiry is configured.
        if (!StringUtils.isEmpty(expiry)) {
            now = Calendar.getInstance();
            // Example: an expiry of 14 sets the expiry date 14 days after this moment; 0 sets it
            // to now.
            now.add(Calendar.DATE, expiry);
            target.setExpiryDate(now.getTime());
        } else {
            // fall back on 30 days
            now = Calendar.getInstance();
            now.add(Calendar.DATE, 30);
            target.setExpiryDate(now.getTime());
        }

        target.setShowOn(notice.isShowOnlyOnLogin() ? SHOW_LOGIN_ONLY : SHOW_IMMEDIATE);

        return target;
    }

    /**
     * Converts Entity to Value Object.
     *
     * @param n Notification Entity.
     * @return {@link com.galrotor.manager.notification.service.client.datamodel.Notice}
     */
    private com.galrotor.manager.notification.service.client.datamodel.Notice convertToVO(Notice n) {

        // Builds a fresh value object; severity and default content are both read from the
        // entity's default-locale message, which therefore has to be present.
        com.galrotor.manager.notification.service.client.datamodel.Notice notice =
                new com.galrotor.manager.notification.service.client.datamodel.Notice();

        notice.setId(n.getId());
        notice.setEnabled(ENABLED == n.getActive());
        notice.setShowOnlyOnLogin(SHOW_LOGIN_ONLY == n.getShowOn());
        notice.setDescription(n.getDescription());
        notice.setApplicationId(n.getApplicationId());
        notice.setApplicationToken(n.getApplicationToken());
        notice.setExpiryDate(n.getExpiryDate());
        notice.setCreateDate(n.getCreateDate());
        // Severity is recovered from the code stored on the default-locale message, the same code
        // convertFromVO stamped there.
        notice.setSeverity(MessageSeverity.getBySevCode(n.getDefaultLocaleContent().getSeverity()));

        MessageContent content = new MarkupMessageHelper().messageToContent(n.getDefaultLocaleContent());
        notice.setDefaultLocaleContent(content);

        Set<Locale> locales = n.getLocales();
        Map<Locale, MessageContent> localeToContentMap = new HashMap<Locale, MessageContent>();

        // The content map is set only when the entity has locales; with none, the value object
        // keeps whatever content it starts with.
        if (CollectionUtils.isNotEmpty(locales)) {
            MessageContent localizedContent;
            for (Locale loc : locales) {
                localizedContent = new MarkupMessageHelper().messageToContent(n.getContent(loc));
                localeToContentMap.put(loc, localizedContent);
            }
            notice.setContent(localeToContentMap);
        }
        return notice;
    }

    /**
     * Removes the given notices through the DAO, wrapping any database error in
     * NotificationException.
     */
    public void deleteNotices(List<Long> noticeIds) throws NotificationException {
        try {
            noticeDao.deleteByIds(noticeIds);
        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }
    }

    /**
     * Paged variant: start, size and sortCriteria go to the DAO and permission filtering happens
     * afterward, so a returned page can hold fewer than size notices.
     */
    public List<com.galrotor.manager.notification.service.client.datamodel.Notice> getActiveNotices(AffiniumUser affUser,
                                                                int start, int size, Map<String,Boolean> sortCriteria)
                                                                throws NotificationException {
        List<com.galrotor.manager.notification.service.client.datamodel.Notice> result =
                new ArrayList<com.galrotor.manager.notification.service.client.datamodel.Notice>();

        try {
            // first get all active notices and then qualify by permissions
            List<Notice> notices = noticeDao.getActiveNotice(start, size, sortCriteria);

            // Union of the ids from the user's global-policy and partition effective permission
            // maps; either map may be null and is then skipped.
            Set<Long> userEffectivePermissionIds = new HashSet<Long>();
            if (affUser.getUserGlobalPolicyEffectivePermissions() != null)
                userEffectivePermissionIds.addAll(affUser.getUserGlobalPolicyEffectivePermissions().keySet());
            if (affUser.getUserPartitionEffectivePermissions() != null)
                userEffectivePermissionIds.addAll(affUser.getUserPartitionEffectivePermissions().keySet());

            for (Notice n : notices) {
                // check if the notice was targeted for permissions and if user has any of them
                boolean isApplicable = false;

                // A notice with no targets is shown to everyone; a targeted one is shown only when
                // at least one Permission target names an id in the user's set, e.g. targets 5 and
                // 9 against user permissions 9 and 12 match on 9.
                if (n.getNoticeTargets() != null && !(n.getNoticeTargets().isEmpty())) {
                    for (NoticeTarget nt : n.getNoticeTargets()) {
                        // Targets of any other access class never make a notice applicable, so a
                        // notice whose targets are all non-permission ones is hidden from every
                        // user.
                        if (nt.getTargetAccessClassEnum() == NoticeTarget.TargetAccessClassEnum.Permission &&
                            userEffectivePermissionIds.contains(nt.getTargetAccessClassId()))
                            isApplicable = true;
                    }
                } else // not targeted so show
                    isApplicable = true;

                if (isApplicable)
                    result.add(this.convertToVO(n));
            }

        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        return result;
    }


    /**
     * Same permission filtering as the paged variant, applied to every active notice the DAO
     * returns.
     */
    public List<com.galrotor.manager.notification.service.client.datamodel.Notice>
                            getActiveNotices(AffiniumUser affUser) throws NotificationException {
        List<com.galrotor.manager.notification.service.client.datamodel.Notice> result =
                new ArrayList<com.galrotor.manager.notification.service.client.datamodel.Notice>();

        try {
            // first get all active notices and then qualify by permissions
            List<Notice> notices = noticeDao.getActiveNotice();

            Set<Long> userEffectivePermissionIds = new HashSet<Long>();
            if (affUser.getUserGlobalPolicyEffectivePermissions() != null)
                userEffectivePermissionIds.addAll(affUser.getUserGlobalPolicyEffectivePermissions().keySet());
            if (affUser.getUserPartitionEffectivePermissions() != null)
                userEffectivePermissionIds.addAll(affUser.getUserPartitionEffectivePermissions().keySet());

            for (Notice n : notices) {
                // check if the notice was targeted for permissions and if user has any of them
                boolean isApplicable = false;
                if (n.getNoticeTargets() != null && !(n.getNoticeTargets().isEmpty())) {
                    for (NoticeTarget nt : n.getNoticeTargets()) {
                        if (nt.getTargetAccessClassEnum() == NoticeTarget.TargetAccessClassEnum.Permission &&
                            userEffectivePermissionIds.contains(nt.getTargetAccessClassId()))
                            isApplicable = true;
                    }
                } else // not targeted so show
                    isApplicable = true;

                if (isApplicable)
                    result.add(this.convertToVO(n));
            }

        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        return result;
    }


    /**
     * Returns every stored notice as value objects, with no activity or permission filtering.
     */
    public List<com.galrotor.manager.notification.service.client.datamodel.Notice>
                                        getNotices() throws NotificationException {
        List<com.galrotor.manager.notification.service.client.datamodel.Notice> result =
                new ArrayList<com.galrotor.manager.notification.service.client.datamodel.Notice>();
        try {
            List<Notice> notices = noticeDao.getNotice();

            for (Notice n : notices) {
                result.add(this.convertToVO(n));
            }
        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        return result;
    }

    /**
     * Loads the notices with the given ids; the result order follows the set the DAO returns.
     */
    public List<com.galrotor.manager.notification.service.client.datamodel.Notice>
                                            getNotices(Set<Long> ids) throws NotificationException {
        List<com.galrotor.manager.notification.service.client.datamodel.Notice> result =
                new ArrayList<com.galrotor.manager.notification.service.client.datamodel.Notice>();
        try {
            Set<Notice> notices = noticeDao.getByIds(ids);

            for (Notice n : notices) {
                result.add(this.convertToVO(n));
            }
        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        return result;
    }

    /**
     * Returns null rather than throwing when no notice has the given id.
     */
    public com.galrotor.manager.notification.service.client.datamodel.Notice getNoticeById(long noticeId) throws NotificationException {
        com.galrotor.manager.notification.service.client.datamodel.Notice result = null;
        try {
            Notice n = noticeDao.getById(noticeId);
            if (n != null) {
                result = this.convertToVO(n);
            }
        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        return result;
    }

    /**
     * Saves the notice, targeted at the given permission ids, and delivers it as an alert to the users
     * holding those permissions. A null permissionIdList saves no targets and delivers to all users.
     *
     * @param notice {@link com.galrotor.manager.notification.service.client.datamodel.Notice} object.
     * @param creator User performing this action.
     * @param permissionIdList List of permission ids.
     * @throws NotificationException
     */
    public void sendNoticeByPermissionIds(
            com.galrotor.manager.notification.service.client.datamodel.Notice notice, Long creator,
            List<Long> permissionIdList) throws NotificationException {

        Notice n = null;
        try {
            // check if updating the existing notice or creating a new one
            if (notice.getId() > 0) {
                // A positive id means an update; an id that is zero or negative, or one the DAO
                // cannot find, falls through to creating a new entity.
                n = noticeDao.getById(notice.getId());
            }

            if (n == null) {
                // Creator and creation date are set only for new entities, so updates keep their
                // original values.
                n = noticeDao.createNewInMemoryEntity();
                n.setCreateBy(creator);
                n.setCreateDate(new Date());
            }

            // convertFromVO fills the entity in place, so its return value is not needed here.
            this.convertFromVO(notice, n);
            //Add to Notice Target

            if (permissionIdList != null) {
                // With a list, the targets are replaced by one Permission target per id; with null
                // the entity's existing targets stay as they are. An empty list stores an empty
                // target set, which getActiveNotices treats like an untargeted notice.
                Set<NoticeTarget> noticeTargets = new HashSet<NoticeTarget>(permissionIdList.size());

                for (Long permissionId : permissionIdList) {
                    NoticeTarget nt = new NoticeTargetImpl();
                    nt.setTargetAccessClass(NoticeTarget.TargetAccessClassEnum.Permission.getId());
                    nt.setTargetAccessClassId(permissionId);
                    noticeTargets.add(nt);
                }

                n.setNoticeTargets(noticeTargets);
            }

            // n is reassigned to the entity the DAO returns, and its id is the one the alert's
            // internal note refers to.
            n = noticeDao.update(n);

        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }

        // Delivery runs only after a successful save, and its failures are logged rather than
        // rethrown, so the saved notice stays even when no alert goes out.
        try {
            deliverNotifications(notice, n.getId(), permissionIdList);
        } catch (DbAccessException dbEx) {
            logger.error(dbEx);
        } catch (NotificationException nEx) {
            logger.error(nEx);
        }
    }

    private void deliverNotifications(com.galrotor.manager.notification.service.client.datamodel.Notice n, Long noticeId,
                                      List<Long> permissionIdList)
            throws DbAccessException, NotificationException {
        // support targeted notifications
        Set<User> recipients = new HashSet<User>();

        // Recipients collect in a Set, so a user reached through several permissions or roles is
        // listed once.
        if (permissionIdList != null) {
            Set<Role> roles = new HashSet<Role>();
            List<Role> roleList = null;
            List<User> userList = null;

            for (Long permissionId : permissionIdList) {

                // Roles from each permission are added to a shared set, and every role gathered so
                // far is expanded into users on each pass; repeated users are absorbed by the
                // recipient set.
                roleList = PermissionManager.getInstance().getRolesForPermission(permissionId);

                if (roleList != null)
                    roles.addAll(roleList);

                for (Role r : roles) {
                    userList = UserManager.getInstance().getUsersForRole(r.getId());
                    recipients.addAll(userList);
                }
            }
        } else {
            List<User> userList = UserManager.getInstance().getAllUsers();
            recipients.addAll(userList);
        }

        // When no user qualifies, for instance with an empty permission list, no alert is sent at
        // all.
        if (recipients.size() > 0) {
            // deliver 'n' to list of recipients...
            Recipient[] rcpts = new Recipient[recipients.size()];
            // Each recipient is referenced only by user id.
            int index = 0;
            for (User u : recipients) {
                rcpts[index++] = new Recipient(u.getId());
            }

            // One alert carries the notice's default and localized content to all recipients
            // together, with the notice id kept in its internal note.
            Alert alert = new Alert();
            alert.setDate(new java.util.Date());
            alert.setInternalNote("Issued for notice id : " + "[" + noticeId + "]");
            alert.setContentForDefaultLocale(n.getDefaultLocaleContent());
            Set<Locale> locales = n.getContent().keySet();
            if (CollectionUtils.isNotEmpty(locales)) {
                for (Locale loc : locales) {
                    alert.setContent(loc, n.getContent().get(loc));
                }
            }

            // Reached only from sendNoticeByPermissionIds, after convertFromVO has defaulted a
            // missing severity to INFO on this same object, so severity is non-null here; the
            // lowercased enum name becomes the message class, e.g. INFO gives info.
            if (n.getSeverity() != null)
                alert.setMessageClass(n.getSeverity().name().toLowerCase());
            alert.setSenderApp(ApplicationEnum.Manager);
            alert.setSeverity(n.getSeverity());
            alert.setRecipients(rcpts);

            // Handed to the alert service found at runtime; a NotificationException from it
            // propagates to sendNoticeByPermissionIds, which logs it.
            NotificationServiceLocator.getInstance().getAlertService().deliver(new Alert[]{alert});
        }
    }


    /**
     * Sends notice to all users.
     * @param notice
     * @param creator
     * @throws NotificationException
     */
    public void sendNotice(com.galrotor.manager.notification.service.client.datamodel.Notice notice,
                           Long creator) throws NotificationException {
		this.sendNoticeByPermissionIds(notice, creator, null);
    }


    public void setNoticeDao(NoticeDao dao) {
        noticeDao = dao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    /**
     * Lazily fetches the bean named NoticeManager from the stored Spring context on the first
     * call; synchronized so concurrent first calls look it up once. setApplicationContext must
     * have run before.
     */
    public static synchronized NoticeManager getInstance() {
        if (me == null) {
            me = (NoticeManager) appContext.getBean("NoticeManager");
        }
        return me;
    }

    /**
     * Called by Spring because the class is ApplicationContextAware; each call replaces the static
     * context that getInstance reads.
     */
    public void setApplicationContext(ApplicationContext appContext) {
        NoticeManager.appContext = appContext;
    }

    /**
     * maxAge is in days; the cutoff is that many days before now, so 30 hands the DAO's purgeOlder
     * a moment 30 days ago.
     */
    public void purgeNotices(int maxAge) throws NotificationException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering NoticeManager.purgeAlerts(" + maxAge + ")...");
        }

        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, -1 * maxAge);

        try {
            noticeDao.purgeOlder(now.getTime());
        } catch (DbAccessException dbEx) {
            throw new NotificationException(dbEx);
        }
    }

    /**
     * Cached singleton and Spring context shared by getInstance and setApplicationContext.
     */
    private static NoticeManager me = null;
    private static ApplicationContext appContext = null;

    private Logger logger = Logger.getLogger(NoticeManager.class);

    /**
     * Injected through setNoticeDao; every data method uses it, so it must be set before any of
     * them runs.
     */
    private NoticeDao noticeDao = null;
}
