package com.galrotor.manager.audit;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.IAlertService;
import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.Argument;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.notification.service.client.datamodel.PlainText;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class to send audit alerts to users.
 *
 */
public class AuditBackupHelper {

	/**
	 * The Logger
	 */
	private static final Logger LOG = Logger.getLogger(AuditBackupHelper.class);

	/**
	 * Audit alert condition for success and failure.
	 *
	 */
	public enum AuditAlertCondition {
		/**
		 * Each constant carries its alert type string, which createAndSendAuditAlert also uses as
		 * the alert's message class and in the internal note, so changing it changes what gets
		 * delivered.
		 */
		OnSuccess(AuditBackupHelper.AUDIT_BACKUP_ON_SUCCESS_TYPE),
		OnFailure(AuditBackupHelper.AUDIT_BACKUP_ON_FAILURE_TYPE);
		
		private String condition;
		private AuditAlertCondition(String Condition) {
			condition = Condition;
		}

		public String getCondition() {
			return condition;
		}
		
		@Override
		public String toString() {
			return condition;
		}
	}

	/**
	 * Resource bundle name.
	 */
	private static final String resourceBundleFile = "resourcebundles/com/galrotor/manager/notification/notification_template";

	/**
	 * Property name under which header message is defined that will go in the alert on success.
	 */
	private static final String AUDIT_BACKUP_HEADER_ON_SUCCESS = "auditBackup.notification.header.condition.success";

	/**
	 * Property name under which header message is defined that will go in the alert on failure.
	 */
	private static final String AUDIT_BACKUP_HEADER_ON_FAILURE = "auditBackup.notification.header.condition.failure";

	/**
	 * Property name under which message body is defined that will go in the alert on success.
	 */
	private static final String AUDIT_BACKUP_BODY_ON_SUCCESS = "auditBackup.notification.message.body.success";

	/**
	 * Property name under which message body is defined that will go in the alert on failure.
	 */
	private static final String AUDIT_BACKUP_BODY_ON_FAILURE = "auditBackup.notification.message.body.failure";

	/**
	 * Name for the group that subscribes for audit backup notifications.
	 */
	public static final String AUDIT_BACKUP_GROUP_NAME = "auditBackup";

	/**
	 * These values become the alert types and message classes through AuditAlertCondition.
	 */
	public static final String AUDIT_BACKUP_ON_SUCCESS_TYPE = "auditBackupOnSuccess";
	public static final String AUDIT_BACKUP_ON_FAILURE_TYPE = "auditBackupOnFailure";

	/**
	 * Function to create and send audit alert notifications
	 * @param alertCondition
	 * @param toDate
	 * @param rows
	 * @param fromDate
	 * @param scheduledDate
	 */
	public static void createAndSendAuditAlert(AuditAlertCondition alertCondition, Date toDate, int rows,
			Date fromDate, Date scheduledDate) {

		// Only NotificationException is caught here; other runtime failures propagate to the timer
		// task that called this.
		try {
			IAlertService as = NotificationServiceLocator.getInstance().getAlertService();

			// Create message for default locale
			MessageContent messageContentForDefaultLocale =
						createMessageContent(alertCondition, toDate, rows, fromDate, scheduledDate, 
									I18nUtility.getLanguageLocaleForCurrentUser());

			// Localized content is added to this alert per recipient locale; users sharing a
			// locale overwrite the same entry with identical content.
			Alert alert = new Alert();

			// Get users of the group.
			List<Recipient> recipientUsers = getAuditBackupRecipients();

			// With no recipients the method returns before building per-user content or delivering
			// anything, so an empty or undefined group silently sends nothing.
			if (recipientUsers.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("No users found for audit backup notification group. Audit backup notifications won't be send to any user.");
				}
				return;
			}

			// Get Locale for all recipients
			for (Recipient recipient : recipientUsers) {
				// Failures for one user are logged and skipped so the remaining recipients still
				// get their localized content.
				try {
					User user = UserManager.getInstance().getUser(recipient.getUserId());
					AffiniumUser affiniumUser = UserManager.getInstance().createAffiniumUser(user.getName());
					Locale locale = null;

					if (affiniumUser != null) {
						// A locale is taken only when preferences were not yet initialized; a user
						// whose preferences are already loaded gets no localized content and
						// relies on the default-locale content.
						if (!affiniumUser.isUserPreferencesInitialized()) {
							affiniumUser.populateUserPreferences();
							locale = affiniumUser.getUserLocale();
						}
					}

					if (locale != null) {
						MessageContent localizedMessageContent =
									createMessageContent(alertCondition, toDate, rows, fromDate, scheduledDate, 
												locale);
						alert.setContent(locale, localizedMessageContent);
					} else {
						LOG.debug("Could not get locale for user with Id " + recipient.getUserId() + ". Localized " + 
									"Notification for audit backup will not be generated.");
					}
				}
				catch (DbAccessException e) {
					LOG.error("Error getting locale of user with ID :" + recipient.getUserId(), e);
				}
				catch (AfcSecurityException e) {
					LOG.error("Error populating preferences for user with ID :" + recipient.getUserId(), e);
				}
			}

			// Set the audit alert parameters - Recipients, Default Locale Content,
			// Message Severity, Sender Application, Internal Note, Message Class and date.
			alert.setRecipients(recipientUsers.toArray(new Recipient[recipientUsers.size()]));
			// Default-locale content is built before the recipient loop, so a
			// NotificationException from that build aborts the whole send.
			alert.setContentForDefaultLocale(messageContentForDefaultLocale);
			alert.setSeverity(MessageSeverity.INFO);
			alert.setSenderApp(ApplicationEnum.Manager);
			alert.setInternalNote("Audit Backup Completed : " + alertCondition.getCondition() + " , rows : " + rows);
			alert.setMessageClass(alertCondition.getCondition());
			alert.setDate(new Date());
			
			// deliver takes an array, so the single alert is wrapped in a one-element array.
			Alert[] alerts = new Alert[1];
			alerts[0] = alert;

			// Send alert
			as.deliver(alerts);

		} catch (NotificationException ne) {
			LOG.error("Error sending Audit Notification of type : " +
					alertCondition.getCondition(), ne);
		}
	}

	/**
	 * Builds the notification message content for the given condition and locale.
	 * @param alertCondition
	 * @param toDate
	 * @param rows
	 * @param fromDate
	 * @param scheduledDate
	 * @param locale
	 * @return
	 * @throws NotificationException
	 */
	private static MessageContent createMessageContent(
			AuditAlertCondition alertCondition, Date toDate, int rows,
			Date fromDate, Date scheduledDate, Locale locale) throws NotificationException {

		MessageContent messageContent = null;
		// The bundle follows the requested locale, but the dates below are formatted with the JVM
		// default locale, so a localized alert can still show dates in default-locale form.
		ResourceBundle rb = ResourceBundle.getBundle(resourceBundleFile, locale);

		// Date formats of the default locale.
		DateFormat dateTimeInstance = DateFormat.getDateTimeInstance();
		DateFormat dateInstance = DateFormat.getDateInstance();

		// Sequence for this argument array is strictly in the order specified inside the audit notification 
		// constant messages.
		Argument[] bodyArgs = new Argument[] {
				new PlainText(dateTimeInstance.format(scheduledDate)),
				new PlainText("" + rows),
				new PlainText(fromDate != null ? dateInstance.format(fromDate) : "-"),
				new PlainText(dateInstance.format(toDate))
		};

		// Only the resource keys differ between the two cases; both share the same bodyArgs, so
		// the failure body text must take its placeholders in the same order as the success body.
		switch (alertCondition) {
		case OnSuccess :
			String headerOnSuccess = rb.getString(AUDIT_BACKUP_HEADER_ON_SUCCESS);
			String bodyOnSuccess = rb.getString(AUDIT_BACKUP_BODY_ON_SUCCESS);

			messageContent = NotificationHelper
							.getInstance()
							.createMessage(
										headerOnSuccess, 
										null, 
										bodyOnSuccess, 
										bodyArgs);
			break;
			
		case OnFailure :
			String headerOnFailure = rb.getString(AUDIT_BACKUP_HEADER_ON_FAILURE);
			String bodyOnFailure = rb.getString(AUDIT_BACKUP_BODY_ON_FAILURE);

			messageContent = NotificationHelper
							.getInstance()
							.createMessage(
										headerOnFailure,
										null,
										bodyOnFailure,
										bodyArgs);
			break;
		}
			
		return messageContent;
	}

	/**
	 * Method to get users of the group.
	 * @return
	 */
	private static List<Recipient> getAuditBackupRecipients() {
		
		// The list starts empty and is returned empty on a missing group name, an unknown role or
		// a database error, so callers never receive null.
		List<Recipient> recipientUsers = new ArrayList<Recipient>();
		String groupName = AMConfigDB.getInstance().getAuditBackupNotificationsGroupName();
		RoleManager roleManager = RoleManager.getInstance();
		
		if (StringUtils.isEmpty(groupName)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Group name for audit notifications not defined. Audit backup notifications won't be send to " +
						"any user.");
			}
			return recipientUsers;
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Getting Group for sending alerts : " + groupName);
		}

		try {
			Role role = roleManager.getRoleByName(groupName);

			// A configured name with no matching role yields no recipients and no log message.
			if (role != null) {
				List<User> users = roleManager.getUsersForGroup(role.getId());

				for (User user : users) {
					recipientUsers.add(new Recipient(Long.valueOf(user.getId())));
				}
			}
		}
		catch (DbAccessException e) {
			LOG.error("Error getting users for group " + groupName + ". Audit backup notifications won't be sent " +
					"to any user.", e);
		}

		return recipientUsers;
	}
}
