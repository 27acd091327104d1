/*
 * Sends queued e-mail alerts in batches, one message per alert id, and records the outcome on each
 * queued entry. run delegates to sendBatchEmails, which recovers and loads the undelivered entries
 * and claims them through AlertManager. It then groups the claimed entries by alert id, sends each
 * group through sendEmail and sendMail, and writes back the status, retry count and delivery info.
 * The mail sender must be injected through setMailSender before run is called, because sendMail
 * uses it with no null check.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.EmailAlertDao;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.notification.service.server.vo.AlertVO;
import com.galrotor.manager.notification.service.server.vo.EmailAlertVO;
import com.galrotor.manager.notification.service.server.web.MessageContentFormatter;
import com.galrotor.manager.notification.service.server.web.MessageContentFormatterFactory;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

public class BatchEmailProcessor implements Runnable {

    @Override
    public void run() {
        sendBatchEmails();
    }

    private final static Logger logger = Logger.getLogger(BatchEmailProcessor.class);

    /**
     * Spring mail sender used to create and send every MIME message; it stays null until
     * setMailSender is called.
     */
    private JavaMailSender mailSender;

    public BatchEmailProcessor() {

    }

    public void sendBatchEmails() {

        if (logger.isDebugEnabled()) {
            logger.debug("Running the Batch Email Processor at : " + new Date());
        }

        try {
            AMConfig cfg = AMConfigDB.getInstance();

            // Retry ceiling: an entry whose retry count reaches this value after a failed send is
            // marked FAILED instead of QUEUED.
            int maxResend = cfg.getNotificationMaxEmailResends();
            AlertManager alertManager = AlertManager.getInstance();

            alertManager.recoverUndeliveredEmailAlerts();

            // Get the list of undelivered EmailAlertVO.
            List<EmailAlertVO> pendingEmailAlerts = alertManager.getUndeliveredEmailAlerts();

            List<EmailAlertVO> toProcess = new LinkedList<EmailAlertVO>();
            for (EmailAlertVO ea : pendingEmailAlerts) {
                // Only entries for which markAsInProcess returns true are processed in this run;
                // the others are skipped.
                if (alertManager.markAsInProcess(ea)) {
                    toProcess.add(ea);
                }
            }

            // Several entries for the same alert id share one message, sent once to the combined
            // recipient list.
            Map<Long, List<EmailAlertVO>> alertIdToEmailAlertsMap = mapAlertIdToEmailAlertList(toProcess);
            if (alertIdToEmailAlertsMap.size() > 0) {
                MessageContentFormatterFactory formatterFactory = MessageContentFormatterFactory.getInstance();
                // One e-mail formatter is created per run and reused for every group.
                MessageContentFormatter formatter = formatterFactory.createFormatter(Media.EMAIL);
                for (Long alertId : alertIdToEmailAlertsMap.keySet()) {
                    List<EmailAlertVO> emailAlertsBeingProcessed = alertIdToEmailAlertsMap.get(alertId);
                    // track delivery status
                    boolean sentSuccessfully = false;
                    try {
                        // sendEmail returns false only on a MessagingException; any other
                        // exception skips the rest of this block and lands in the catch below with
                        // sentSuccessfully still false.
                        sentSuccessfully = sendEmail(emailAlertsBeingProcessed, formatter);
                        Date updateDate = new Date();
                        EmailAlertDao.Status newStatus =
                                sentSuccessfully ? EmailAlertDao.Status.DELIVERED : EmailAlertDao.Status.QUEUED;

                        for (EmailAlertVO ea : emailAlertsBeingProcessed) {
                            if (sentSuccessfully) {
                                ea.setDeliveryInfo(null);
                            } else {
                                ea.setNumRetries(ea.getNumRetries() + 1);
                            }
                            ea.setStatus(newStatus);
                            // Example: with maxResend 3, an entry at 2 retries that fails again
                            // goes to 3 and is marked FAILED; at 1 retry it goes to 2 and stays
                            // QUEUED.
                            if (!sentSuccessfully && ea.getNumRetries() >= maxResend) {
                                logger.error("Exception in BatchEmailProcessor.sendBatchEmails(): " +
                                        "Maximum number of retries limit defined is : " + ea.getNumRetries()
                                        + ". This retry limit has been exceeded.");
                                ea.setStatus(EmailAlertDao.Status.FAILED);
                            }
                            ea.setUpdateDate(updateDate);
                        }

                        // Persists the whole claimed list, not only the current group.
                        alertManager.updateAll(toProcess);
                    } catch (Exception e) {
                        logger.error("Exception in BatchEmailProcessor.sendEmail() ", e);
                        Date updateDate = new Date();
                        // If the send had already succeeded before the exception, the group is
                        // still recorded as DELIVERED; otherwise it takes the same retry and
                        // FAILED path as above.
                        EmailAlertDao.Status newStatus =
                                sentSuccessfully ? EmailAlertDao.Status.DELIVERED : EmailAlertDao.Status.QUEUED;
                        for (EmailAlertVO ea : emailAlertsBeingProcessed) {
                            if (sentSuccessfully) {
                                ea.setDeliveryInfo(null);
                            } else {
                                ea.setNumRetries(ea.getNumRetries() + 1);
                            }
                            ea.setStatus(newStatus);
                            if (!sentSuccessfully && ea.getNumRetries() >= maxResend) {
                                logger.error("Exception in BatchEmailProcessor.sendBatchEmails(): " +
                                        "Maximum number of retries limit defined is : " + ea.getNumRetries()
                                        + ". This retry limit has been exceeded.");
                                ea.setStatus(EmailAlertDao.Status.FAILED);
                            }
                            ea.setUpdateDate(updateDate);
                        }
                        alertManager.updateAll(toProcess);
                    }

                }
            }
        } catch (NotificationException nfe) {
            logger.error("Exception in BatchEmailProcessor.sendBatchEmails() ", nfe);
        } catch (Exception ex) {
            logger.error("Error while sending batch emails :" + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * The message content comes from the first entry of the group, so the list must be non-empty.
     * The grouping in mapAlertIdToEmailAlertList guarantees this, because every list it builds
     * holds at least one entry.
     */
    private boolean sendEmail(List<EmailAlertVO> emailAlerts, MessageContentFormatter formatter) {
        boolean sent = false;

        try {
            sendMail(prepareRecipientsMailAddress(emailAlerts), emailAlerts.get(0), formatter);
            sent = true;
        } catch (MessagingException ex) {
            logger.error(ex);
            // Stores the mail error text on every entry of the group, so each entry shows why
            // delivery failed.
            for (EmailAlertVO ea : emailAlerts) {
                ea.setDeliveryInfo(ex.getMessage());
            }
        }

        return sent;
    }

    /**
     * Builds a multipart UTF-8 message. The sender address comes from the configuration, the
     * subject from formatHeader, and the HTML body from formatBody, all applied to the alert
     * content. MessagingException from building or sending the message is passed to the caller.
     */
    public void sendMail(String[] recipientEmail, AlertVO alert, MessageContentFormatter formatter)
            throws MessagingException {

        MimeMessage mimeMessage = mailSender.createMimeMessage();
        MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true, "UTF-8");
        message.setFrom(AMConfigDB.getInstance().getEmailFromAddress());
        message.setTo(recipientEmail);

        // prepare the email header and body contents
        message.setSubject(formatter.formatHeader(alert.getContent()));
        String htmlContent = formatter.formatBody(alert.getContent());
        // The true flag marks the body as HTML rather than plain text.
        message.setText(htmlContent, true);
        mailSender.send(mimeMessage);
    }

    /**
     * Resolves recipient addresses in two passes: first the distinct user ids, then each user's
     * e-mail. Blank addresses are dropped, and two users sharing one address yield a single
     * recipient. The order of the returned array is unspecified because it comes from a HashSet.
     */
    private String[] prepareRecipientsMailAddress(List<EmailAlertVO> emailAlerts) {
        String[] result = null;
        Set<Long> userIds = new HashSet<Long>();
        Set<String> emailIds = new HashSet<String>();

        if (emailAlerts != null) {
            for (EmailAlertVO emailAlert : emailAlerts) {
                userIds.add(emailAlert.getUserId());
            }
        }

        try {
            for (Long userId : userIds) {
                User usr = UserManager.getInstance().getUser(userId);
                String email = usr.getEmail();
                if (StringUtils.isNotBlank(email)) {
                    emailIds.add(email);
                }
            }
            // An empty array results when no user has a non-blank address.
            result = emailIds.toArray(new String[emailIds.size()]);
        } catch (DbAccessException dbEx) {
            // On a DbAccessException the method returns null instead of a partial list.
            logger.error(dbEx);
        }

        return result;
    }

    /**
     * Groups entries by alert id while keeping the input order inside each list. For example,
     * entries a, b and c with alert ids 7, 9 and 7 give {7=[a, c], 9=[b]}. The order of the groups
     * themselves is unspecified.
     */
    private Map<Long, List<EmailAlertVO>> mapAlertIdToEmailAlertList(List<EmailAlertVO> emailAlerts) {

        Map<Long, List<EmailAlertVO>> result = new HashMap<Long, List<EmailAlertVO>>();
        for (EmailAlertVO emailAlert : emailAlerts) {
            List<EmailAlertVO> perAlertIdList = result.get(emailAlert.getAlertId());
            if (perAlertIdList == null) {
                perAlertIdList = new LinkedList<EmailAlertVO>();
            }
            perAlertIdList.add(emailAlert);
            // Putting the list back after every add is harmless for an existing key and required
            // for a new one.
            result.put(emailAlert.getAlertId(), perAlertIdList);
        }

        return result;
    }

    public JavaMailSender getMailSender() {
        return mailSender;
    }

    public void setMailSender(JavaMailSender ms) {
        this.mailSender = ms;
    }
}
