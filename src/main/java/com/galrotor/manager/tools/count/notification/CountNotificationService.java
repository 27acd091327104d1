/*
 * Builds localized critical alerts and delivers them, one Alert per user, to every user of role 3
 * through the platform's alert service. The expiry and consumption checks get an executor for each
 * stored rule of their type, give it the UserManager or the usage alert DAO it needs, and hand it
 * the entitlement list. Overdraft, count error and connectivity alerts format bundle messages
 * directly. Spring sets the two DAOs and the application context, and getInstance needs that
 * context before it can look up the bean. startService schedules CountNotificationService$1 on a
 * daemon timer, and that task reaches the consumption check and the logger through _access$000 and
 * _access$100.
 */
package com.galrotor.manager.tools.count.notification;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.rule.INotificationRuleExecutor;
import com.galrotor.manager.notification.rule.NotificationRuleExecutorFactory;
import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;
import com.galrotor.manager.notification.rule.datamodel.hibernet.USMNotificationRuleDao;
import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountUsageAlertDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsBatch;
import com.galrotor.manager.tools.count.notification.rule.CountConsumptionRuleExecutor;
import com.galrotor.manager.tools.count.notification.rule.CountNotificationRuleExecutor;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Sends the license alerts to the platform administrators (the users of role 3): consumption and
 * expiry alerts as the stored notification rules define them, overdraft alerts, count errors and
 * lost connectivity with the license server. Once started (by the CountService), expiry, overdraft
 * and consumption checks run once a day (see CountNotificationService$1).
 */
public class CountNotificationService implements ApplicationContextAware {

    private static Logger logger = Logger.getLogger(CountNotificationService.class);

    private static final String COUNT_NOTIFICATION_SERVICE_BEAN = "CountNotificationService";

    private static final String COUNT_BUNDLE = "resourcebundles/com/galrotor/manager/tools/count/count";

    /**
     * Role whose users receive every alert of this service. sendToAdministrators asks UserManager
     * for these users on each alert, so role changes apply to the next alert.
     */
    private static final long ADMIN_ROLE_ID = 3L;

    /**
     * 24L keeps the product in long: 24 × 60 × 60 × 1000 = 86,400,000 ms, used both as the first
     * delay and as the period.
     */
    private static final long CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000;

    private static ApplicationContext appContext;

    private static CountNotificationService instance;

    /**
     * Daemon timer, so it does not keep the JVM alive. Once cancelled it cannot schedule again, so
     * calling startService after stopService throws IllegalStateException.
     */
    private Timer timer = new Timer("CountNotificationService", true);

    private USMNotificationRuleDao notificationRuleDao;

    private USMCountUsageAlertDao countUsageAlertDao;

    /**
     * Fetches the Spring bean on first use, so appContext must already be set by
     * setApplicationContext before this is called.
     */
    public static synchronized CountNotificationService getInstance() {
        if (instance == null) {
            instance = (CountNotificationService) appContext.getBean(COUNT_NOTIFICATION_SERVICE_BEAN);
        }
        return instance;
    }

    /**
     * Runs the consumption rules over the given entitlements.
     */
    public void checkAndSendConsumptionAlerts(List<ProductDetails> products) {
        runRules(INotificationRuleExecutor.RULE_TYPE.COUNT_CONSUMPTION_EXECUTOR, products);
    }

    /**
     * Runs the expiry rules over the entitlements of this platform.
     */
    public void checkAndSendExpirationAlerts() {
        runRules(INotificationRuleExecutor.RULE_TYPE.COUNT_EXPIRY_EXECUTOR,
                LicenseManager.getInstance().getAllProductsDetails());
    }

    /**
     * Alerts the administrators about each feature whose consumption is beyond its entitlements.
     */
    public void checkAndSendOverdraftAlerts() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        // Feature names already handled, so entitlements that share a feature get one check and at
        // most one alert per feature.
        List<String> checked = new ArrayList<String>();
        for (ProductDetails pd : licenseManager.getAllProductsDetails()) {
            String featureName = pd.getFeatureName();
            if (featureName == null || checked.contains(featureName)) {
                continue;
            }
            checked.add(featureName);
            // An alert goes out only when the feature's batch allows overdraft and its available
            // count is below zero. For example, -7 available is reported as an excess of 7.
            ProductDetailsBatch batch = licenseManager.getLicenseDetails(featureName);
            if (batch != null && batch.isOverdraft() && batch.getAvailableCounts() < 0) {
                sendToAdministrators("count.alert.overdraftHeader", null, "count.alert.overdraftBody",
                        new Object[] { pd.getName().getLabel(), featureName, Long.valueOf(-batch.getAvailableCounts()) });
            }
        }
    }

    /**
     * Alerts the administrators about a count error, with its message.
     */
    public void sendAlertMessage(CountException.ERROR_CODE errorCode) {
        // The header takes no arguments; the body gets the error code's enum name, not a localized
        // text.
        sendToAdministrators("count.alert.countErrorHeader", null, "count.alert.countErrorBody",
                new Object[] { errorCode.name() });
    }

    /**
     * Alerts the administrators that the license server has not been reached for the given number
     * of hours.
     */
    public void sendNonConnectivityAlerts(long hours) {
        sendToAdministrators("count.alert.nonConnectivityHeader", null, "count.alert.nonConnectivityBody",
                new Object[] { Long.valueOf(hours) });
    }

    private void runRules(INotificationRuleExecutor.RULE_TYPE ruleType, List<ProductDetails> products) {
        // Rules are read again on each call, so rules that were added or changed apply at the next
        // check. A rule for which the factory gives no executor is skipped.
        List<USMNotificationRule> rules = notificationRuleDao.getNotificationRuleByType(ruleType.getId());
        for (USMNotificationRule rule : rules) {
            INotificationRuleExecutor executor = NotificationRuleExecutorFactory.getExecutor(rule);
            if (executor == null) {
                continue;
            }
            // These collaborators are set on the executor before processAndSendNotifications runs
            // with the entitlement list.
            if (executor instanceof CountNotificationRuleExecutor) {
                ((CountNotificationRuleExecutor) executor).setUserManager(UserManager.getInstance());
            }
            if (executor instanceof CountConsumptionRuleExecutor) {
                ((CountConsumptionRuleExecutor) executor).setCountUsageAlertDao(countUsageAlertDao);
            }
            executor.processAndSendNotifications(products);
        }
    }

    private void sendToAdministrators(String headerKey, Object[] headerArgs, String bodyKey, Object[] bodyArgs) {
        try {
            // With no user list, nothing is sent. The try covers the whole loop, so a
            // DbAccessException or NotificationException raised in the loop ends it, and the
            // remaining administrators get no alert that time.
            List<User> admins = UserManager.getInstance().getUsersForRole(ADMIN_ROLE_ID);
            if (admins == null) {
                return;
            }
            for (User user : admins) {
                // Stays null when no AffiniumUser can be made for the name, and that null is what
                // both format calls receive.
                Locale locale = null;
                AffiniumUser affiniumUser = UserManager.getInstance().createAffiniumUser(user.getName());
                if (affiniumUser != null) {
                    locale = affiniumUser.getUserLocale();
                }
                String header = I18nUtility.format(headerKey, headerArgs, COUNT_BUNDLE, locale);
                String body = I18nUtility.format(bodyKey, bodyArgs, COUNT_BUNDLE, locale);
                Alert alert = new Alert();
                alert.setContentForDefaultLocale(new NotificationHelper().createMessage(header, null, body, null));
                alert.setDate(new Date());
                alert.setInternalNote("Notifications sent from Entitlement Alert Service.");
                // Each alert names only this one administrator, so every recipient gets the text
                // in the locale chosen for them.
                alert.setRecipients(new Recipient[] { new Recipient(user.getId()) });
                alert.setSenderApp(ApplicationEnum.Manager);
                alert.setSeverity(MessageSeverity.CRITICAL);
                // The message class is the lowercase severity name, here "critical".
                alert.setMessageClass(MessageSeverity.CRITICAL.name().toLowerCase());
                NotificationServiceLocator.getInstance().getAlertService().deliver(new Alert[] { alert });
            }
        } catch (DbAccessException e) {
            logger.error("Unable to read the administrators to alert", e);
        } catch (NotificationException e) {
            logger.error("Unable to deliver the license alert", e);
        }
    }

    public void setNotificationRuleDao(USMNotificationRuleDao notificationRuleDao) {
        this.notificationRuleDao = notificationRuleDao;
    }

    public void setCountUsageAlertDao(USMCountUsageAlertDao countUsageAlertDao) {
        this.countUsageAlertDao = countUsageAlertDao;
    }

    public void startService() {
        // The first checks run one interval after start, not at start.
        timer.schedule(new CountNotificationService$1(this), CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
    }

    public void stopService() {
        timer.cancel();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
    }

    /** The daily consumption check over the entitlements of this platform. */
    static void _access$000(CountNotificationService service) {
        // The daily task checks consumption against every entitlement the LicenseManager holds.
        service.checkAndSendConsumptionAlerts(LicenseManager.getInstance().getAllProductsDetails());
    }

    /** Logger, for the daily task. */
    static Logger _access$100() {
        return logger;
    }
}
