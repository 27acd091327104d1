/*
 * Tests the batch e-mail processor. Before each test a GreenMail SMTP sink starts on a free port,
 * ConfigurationTool imports e-mail settings pointing at it, and a web context is built under the
 * manager's application context and announced to AutoBeanDeclarer. Tests create users subscribed
 * to warnings, deliver a warning through the alert service, run the NotificationEmailTimerTask's
 * runnable once, and check the sink and each user's EmailAlert rows. After each test the close
 * event is sent, the sink stops, e-mail is disabled and the resend count goes back to 0.
 */
package com.galrotor.manager.notification.service.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.notification.dao.EmailAlertDao;
import com.galrotor.manager.notification.datamodel.EmailAlert;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.notification.service.server.vo.SubscribedMedia;
import com.galrotor.manager.notification.service.server.vo.SubscriptionVO;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.spring.util.batch.AutoBeanDeclarer;
import com.galrotor.manager.tools.ConfigurationTool;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.utils.dao.criteria.ConditionBuilderFactory;
import com.galrotor.manager.utils.dao.criteria.EntityProperty;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.mock.web.MockServletContext;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * E-mail alerts go out through the batch e-mail processor to a mail sink on this machine, with the
 * e-mail settings pointed at it as an administrator does (configTool), and each row records
 * its outcome.
 */
public class BatchEmailProcessorTest extends ManagerContextTestBase {

    private static final String EMAIL = "Affinium|suite|notifications|emailSettings|";

    private GreenMail sink;
    private String host;
    private int port;
    private GenericWebApplicationContext web;
    private ApplicationContext context;

    @Before
    public void pointMailAtSink() throws Exception {
        // dynamicPort lets the sink pick a free port.
        sink = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        sink.start();
        // Read after start, so the settings carry the address the sink actually listens on.
        host = sink.getSmtp().getBindTo();
        port = sink.getSmtp().getPort();
        emailSettings(true);
        // the web application's context start sets the mail sender from these settings
        context = ((ConfigurationManager) ConfigurationManager.getInstance()).getApplicationContext();
        // The seed name "Manager" is given to the web context as an init parameter.
        MockServletContext servletContext = new MockServletContext();
        servletContext.addInitParameter("applicationSeedName", "Manager");
        web = new GenericWebApplicationContext(servletContext);
        web.refresh();
        web.setParent(context);
        // The listener is called directly with a refresh event whose source is the web context.
        new AutoBeanDeclarer().onApplicationEvent(new ContextRefreshedEvent(web));
    }

    @After
    public void stopSink() throws Exception {
        // The matching close event for the web context started before the test.
        new AutoBeanDeclarer().onApplicationEvent(new ContextClosedEvent(web));
        sink.stop();
        emailSettings(false);
        // Back to 0, the resend count the first test expects to be seeded.
        retries("0");
    }

    /**
     * A warning for a user subscribed by e-mail and console and one by console only: one mail
     * reaches the sink, its row is DELIVERED (also with the seeded maximum of 0 resends), both
     * users get the console alert; the delivered row is not reserved for processing again.
     */
    @Test
    public void deliveredMailIsRecordedDelivered() throws Exception {
        // One user subscribed by e-mail and console, one by console only.
        User both = user(Media.EMAIL, Media.SUITE);
        User console = user(Media.SUITE);
        String subject = send(both, console);

        processBatch();

        List<MimeMessage> mails = new ArrayList<MimeMessage>();
        // Only mails carrying this alert's unique subject are counted.
        for (MimeMessage m : sink.getReceivedMessages()) {
            if (m.getSubject().contains(subject)) {
                mails.add(m);
            }
        }
        assertEquals(1, mails.size());
        // The mail is addressed to the e-mail user alone, not to the console-only user.
        assertEquals(1, mails.get(0).getAllRecipients().length);
        assertEquals(both.getEmail(), mails.get(0).getAllRecipients()[0].toString());
        EmailAlert row = emailRow(both);
        assertEquals(EmailAlertDao.Status.DELIVERED.getStatusCode(), row.getStatus());
        assertEquals(0, row.getNumRetries());
        // A console-only subscriber gets no e-mail row at all.
        assertEquals(0, emailRows(console).size());
        assertEquals(1L, (long) AlertManager.getInstance().getAlertCount(both.getId())[0]);
        assertEquals(1L, (long) AlertManager.getInstance().getAlertCount(console.getId())[0]);
        // reserveForProcessing must refuse a row that is already DELIVERED.
        assertFalse("a delivered alert was reserved again", AlertManager.getInstance().getEmailAlertDao().reserveForProcessing(row));
    }

    /** With the mail server down, the row goes back to the queue with one retry counted. */
    @Test
    public void mailToAStoppedServerIsQueuedForRetry() throws Exception {
        // A resend count above 0 lets a failed mail go back to the queue.
        retries("3");
        User both = user(Media.EMAIL, Media.SUITE);
        send(both);
        // Stopped after sending, so the alert is already queued when the server goes away.
        sink.stop();

        processBatch();

        EmailAlert row = emailRow(both);
        assertEquals(EmailAlertDao.Status.QUEUED.getStatusCode(), row.getStatus());
        // Example: with a count of 3, one failed run leaves the row QUEUED with 1 retry counted.
        assertEquals(1, row.getNumRetries());
    }

    /** Imports the e-mail settings pointed at the sink, as the README says (configTool -i -o). */
    private void emailSettings(boolean enabled) throws Exception {
        File xml = File.createTempFile("emailSettings", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            // The dropdown marks the chosen value: enabled=true selects "true" and unselects
            // "false", and false does the reverse.
            w.write("<category name=\"emailSettings\">"
                    + "<property type=\"dropdown\" name=\"emailEnabled\"><value selected=\"" + enabled
                    + "\">true</value><value selected=\"" + !enabled + "\">false</value></property>"
                    + "<property type=\"string\" name=\"emailServerHost\"><value>" + host
                    + "</value></property><property type=\"integer\" name=\"portForEmailServer\"><value>"
                    + port + "</value></property>"
                    + "<property type=\"string\" name=\"emailProtocol\"><value>smtp</value></property>"
                    + "<property type=\"string\" name=\"fromAddressForEmails\"><value>platform@localhost</value>"
                    + "</property></category>");
        }
        // -i with -o imports the category under notifications, so values already there are
        // replaced by these.
        new ConfigurationTool().execute(new String[] { "-i", "-o", "-p", "Affinium|suite|notifications", "-f", xml.getPath() });
    }

    private static void retries(String count) throws Exception {
        new ConfigurationTool().execute(new String[] { "-bu", "-p",
                "Affinium|suite|notifications|retryCountForFailedEmails", "-nv", count });
    }

    /**
     * The task's runnable runs once on the test thread, so the batch has finished when this
     * returns.
     */
    private void processBatch() {
        ((ScheduledExecutorTask) context.getBean("NotificationEmailTimerTask")).getRunnable().run();
    }

    /** A new user with an e-mail address, subscribed to warnings by the given media. */
    private static User user(Media... media) throws Exception {
        UserManager users = UserManager.getInstance();
        String name = unique("mail");
        // The user's e-mail address is its own name at localhost, so each mail's recipient can be
        // matched exactly.
        User user = users.makeUser(name, "Secret123");
        user.setPartitionId(1L);
        user.setEmail(name + "@localhost");
        users.addUser(user);
        // Read back by name; the id of this copy is what the subscription and recipients use.
        user = users.getUserByName(name);

        SubscriptionVO subscription = new SubscriptionVO();
        subscription.setUserId(user.getId());
        // The Manager's "warning" alert type, matching the message class of the alert that send
        // builds.
        subscription.setAlertType(SubscriptionManager.getInstance().getAlertType(ApplicationEnum.Manager, "warning"));
        // One SubscribedMedia per given medium, each marked subscribed.
        SubscribedMedia[] subscribed = new SubscribedMedia[media.length];
        for (int i = 0; i < media.length; i++) {
            subscribed[i] = new SubscribedMedia();
            subscribed[i].setMedia(media[i]);
            subscribed[i].setSubscribed(true);
        }
        subscription.setSubscribedMedia(subscribed);
        SubscriptionManager.getInstance().saveSubscriptionsForUser(user.getId(), Collections.singletonList(subscription));
        return user;
    }

    /** Delivers a warning to the users by their subscriptions; gives its subject. */
    private static String send(User... users) throws Exception {
        // A unique subject lets the test pick its mail out of the sink.
        String subject = unique("Maintenance");
        Alert alert = new Alert();
        alert.setDate(new Date());
        alert.setContentForDefaultLocale(NotificationHelper.getInstance().createMessage(
                subject, null, "The system stops at noon.", null));
        alert.setMessageClass("warning");
        alert.setSeverity(MessageSeverity.WARNING);
        alert.setSenderApp(ApplicationEnum.Manager);
        Recipient[] recipients = new Recipient[users.length];
        for (int i = 0; i < users.length; i++) {
            // Recipients are named by user id only; each user's subscriptions choose the media.
            recipients[i] = new Recipient(users[i].getId());
        }
        alert.setRecipients(recipients);
        NotificationServiceLocator.getInstance().getAlertService().deliver(new Alert[] { alert });
        return subject;
    }

    private static List<EmailAlert> emailRows(User user) throws Exception {
        // Every e-mail row whose id.userId is this user's id.
        return AlertManager.getInstance().getEmailAlertDao().getAll(ConditionBuilderFactory.getInstance().getBuilder()
                .equals(new EntityProperty("id.userId"), user.getId()), null);
    }

    private static EmailAlert emailRow(User user) throws Exception {
        List<EmailAlert> rows = emailRows(user);
        // The user must have exactly one e-mail row.
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
