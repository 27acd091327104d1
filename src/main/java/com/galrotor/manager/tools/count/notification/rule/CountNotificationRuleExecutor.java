/*
 * Template for count-based alert rules: a subclass decides per product whether it qualifies and
 * builds the localized header and body, and this class handles recipients and delivery.
 * processAndSendNotifications filters the incoming product list through
 * sendNotification(ProductDetails). For each user returned for role id 3, it resolves the user's
 * locale and sends one critical alert per qualifying product, then calls the
 * notificationSentSuccessfully hook. Nothing runs in non-production mode.
 */
package com.galrotor.manager.tools.count.notification.rule;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.rule.INotificationRuleExecutor;
import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;
import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.helper.LicenseUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class CountNotificationRuleExecutor
  implements INotificationRuleExecutor
{
  protected USMNotificationRule rule;
  private UserManager userManager;
  private static final String APPLICATION_PLATFORM = "Unica Platform";
  private static final String APPLICATION_CAMPAIGN = "Unica Campaign";
  private static final String APPLICATION_JOURNEY = "Unica Journey";
  private static final String APPLICATION_DELIVER = "Unica Deliver";
  
  public CountNotificationRuleExecutor(USMNotificationRule rule)
  {
    this.rule = rule;
  }
  
  public void setUserManager(UserManager userManager)
  {
    this.userManager = userManager;
  }
  
  public void processAndSendNotifications(Object obj)
  {
    if (LicenseUtility.isNonProdModeEnabled()) {
      return;
    }
    try
    {
      List<ProductDetails> entitlementsList = new ArrayList();
      // Anything other than a List, including null, leaves nothing to send; the elements are cast
      // to ProductDetails without a check.
      if ((obj != null) && ((obj instanceof List)))
      {
        List<ProductDetails> productList = (List)obj;
        for (ProductDetails pd : productList) {
          if (sendNotification(pd)) {
            entitlementsList.add(pd);
          }
        }
      }
      if (entitlementsList.size() > 0)
      {
        // No users for role id 3 means no alerts and no call to the hook.
        List<User> allAdminUsers = UserManager.getInstance().getUsersForRole(3L);
        if ((allAdminUsers != null) && (allAdminUsers.size() > 0)) {
          for (User user : allAdminUsers)
          {
            AffiniumUser affiniumUser = UserManager.getInstance().createAffiniumUser(user.getName());
            try
            {
              // A failure to load the locale is only printed; the loop still uses whatever
              // getUserLocale returns.
              affiniumUser.populateLocale();
            }
            catch (AfcSecurityException e)
            {
              e.printStackTrace();
            }
            Locale userLocale = affiniumUser.getUserLocale();
            // Each alert covers a single product, so 2 qualifying products and 3 users give 6
            // alerts, with header and body built in each user's locale.
            for (ProductDetails entitlement : entitlementsList)
            {
              String header = getHeader(userLocale);
              ArrayList<ProductDetails> arrayList = new ArrayList();
              arrayList.add(entitlement);
              String body = getBody(arrayList, userLocale);
              sendNotification(header, body, user.getId());
            }
            // The hook runs once per user with the same list, even when delivery failed, because
            // sendNotification(String, String, long) swallows NotificationException; overriding
            // code has to tolerate repeated calls.
            notificationSentSuccessfully(entitlementsList);
          }
        }
      }
    }
    catch (DbAccessException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Builds one critical alert for a single recipient, with the message class set to the lowercased
   * severity name, and hands it to the alert service.
   */
  private void sendNotification(String header, String body, long userId)
  {
    try
    {
      Alert alert = new Alert();
      NotificationHelper nh = new NotificationHelper();
      alert.setContentForDefaultLocale(nh.createMessage(header, null, body, null));
      alert.setDate(new Date());
      alert.setInternalNote("Notifications sent from Entitlement Alert Service.");
      alert.setRecipients(new Recipient[] { new Recipient(userId) });
      alert.setSenderApp(ApplicationEnum.Manager);
      alert.setSeverity(MessageSeverity.CRITICAL);
      alert.setMessageClass(MessageSeverity.CRITICAL.name().toLowerCase());
      NotificationServiceLocator.getInstance().getAlertService().deliver(new Alert[] { alert });
    }
    catch (NotificationException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Default hook does nothing; the consumption rule overrides it to store its sent markers.
   */
  protected void notificationSentSuccessfully(List<ProductDetails> entitlementsList) {}
  
  public abstract boolean sendNotification(ProductDetails pd);
  
  protected abstract String getHeader(Locale locale);
  
  protected abstract String getBody(List<ProductDetails> entitlementsList, Locale locale);
  
  /**
   * Maps the four known product labels to display names and returns any other label unchanged; a
   * null label throws NullPointerException at the first comparison.
   */
  protected String getApplicationName(String prodName)
  {
    String applicationName = prodName;
    if (prodName.equals(ProductDetails.PRODUCTS.PLATFORM.getLabel())) {
      applicationName = "Unica Platform";
    } else if (prodName.equals(ProductDetails.PRODUCTS.CAMPAIGN.getLabel())) {
      applicationName = "Unica Campaign";
    } else if (prodName.equals(ProductDetails.PRODUCTS.JOURNEY.getLabel())) {
      applicationName = "Unica Journey";
    } else if (prodName.equals(ProductDetails.PRODUCTS.DELIVER.getLabel())) {
      applicationName = "Unica Deliver";
    }
    return applicationName;
  }
  
  /**
   * Names whose string form starts with "Deliver_" use the feature name with underscores turned
   * into spaces, so "A_B" becomes "A B"; all others fall back to the product label.
   */
  protected String getFeaturName(ProductDetails pd)
  {
    String featureName = null;
    if (pd.getName().toString().startsWith("Deliver_")) {
      featureName = pd.getFeatureName().replace("_", " ");
    } else {
      featureName = pd.getName().getLabel();
    }
    return featureName;
  }
}
