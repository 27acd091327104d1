/*
 * Decides, per product, whether a count-consumption alert should fire for a rule whose JSON data
 * holds inclusive lower and upper percentage bounds, and builds the alert's localized header and
 * body. sendNotification compares used over feature count, as a percentage, with those bounds. For
 * a rule with a positive id it skips products already recorded in the usage-alert table and
 * deletes a product's record once consumption leaves the range. After a send succeeds,
 * notificationSentSuccessfully records each sent product so later checks skip it. The DAO must be
 * set through its setter before any of these run for such a rule.
 */
package com.galrotor.manager.tools.count.notification.rule;

import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountUsageAlertDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.USMCountUsageAlert;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class CountConsumptionRuleExecutor
  extends CountNotificationRuleExecutor
{
  private static Logger logger = Logger.getLogger(CountConsumptionRuleExecutor.class);
  /**
   * Both bounds are inclusive; a bound not read from the JSON stays zero.
   */
  private int consumptionGreaterThan = 0;
  private int consumptionLessThan = 0;
  private USMCountUsageAlertDao countUsageAlertDao;
  
  public CountConsumptionRuleExecutor(USMNotificationRule rule)
  {
    super(rule);
    try
    {
      JSONObject jsonObject = new JSONObject(rule.getData());
      this.consumptionGreaterThan = jsonObject.getInt("consumptionGreaterThan");
      this.consumptionLessThan = jsonObject.getInt("consumptionLessThan");
    }
    catch (JSONException e)
    {
      // Bad rule data is only printed, so the executor is still built with whatever bounds were
      // read before the failure.
      e.printStackTrace();
    }
  }
  
  public boolean sendNotification(ProductDetails pd)
  {
    if (pd != null)
    {
      // The cast makes the division floating-point: 30 used of 40 gives 75.0, which lies in a
      // range of 70 to 90; a zero feature count gives Infinity or NaN, and either fails the upper
      // bound.
      double percentage = (double) pd.getUsed() / pd.getFeatureCount() * 100.0D;
      if ((percentage >= this.consumptionGreaterThan) && (percentage <= this.consumptionLessThan))
      {
        // A rule without a positive id has no stored alert records, so it fires on every in-range
        // check.
        if (this.rule.getId() > 0L)
        {
          // Entitlement ids are stored as strings, hence the concatenation with an empty string.
          USMCountUsageAlert dbEntry = this.countUsageAlertDao.getByEntitlementIdAndRuleId(pd.getId() + "", this.rule.getId());
          if (dbEntry == null) {
            return true;
          }
        }
        else
        {
          return true;
        }
      }
      else if (this.rule.getId() > 0L)
      {
        // Removing the record once consumption is out of range lets the alert fire again when
        // consumption next enters the range.
        USMCountUsageAlert dbEntry = this.countUsageAlertDao.getByEntitlementIdAndRuleId(pd.getId() + "", this.rule.getId());
        if (dbEntry != null) {
          this.countUsageAlertDao.delete(dbEntry);
        }
      }
    }
    return false;
  }
  
  protected String getHeader(Locale locale)
  {
    return I18nUtility.format("count.alert.consumptionHeader", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale);
  }
  
  protected String getBody(List<ProductDetails> entitlementsList, Locale locale)
  {
    if ((entitlementsList != null) && (entitlementsList.size() > 0))
    {
      DateFormat dateFormat = DateFormat.getDateInstance(0, locale);
      StringBuilder sb = new StringBuilder();
      for (ProductDetails pd : entitlementsList)
      {
        long overdraftConsumed = pd.getUsed() - pd.getFeatureCount();
        // Unlike sendNotification this rounds up, so 99.2 percent becomes 100 and takes a
        // hundred-percent message; the range check below also uses the rounded value.
        double percentage = Math.ceil((double) pd.getUsed() / pd.getFeatureCount() * 100.0D);
        // At or above 100 percent the range is ignored; overdraftConsumed of zero or less picks the
        // exact-hundred message, a positive value the overdraft one.
        if (percentage >= 100.0D)
        {
          if (overdraftConsumed <= 0L) {
            sb.append(I18nUtility.format("count.alert.individualProductConsumptionHundred", new Object[] { getApplicationName(pd.getName().getLabel()), getFeaturName(pd), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
          } else {
            sb.append(I18nUtility.format("count.alert.individualProductConsumptionHundredOverdraft", new Object[] { getApplicationName(pd.getName().getLabel()), getFeaturName(pd), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
          }
        }
        else if ((percentage >= this.consumptionGreaterThan) && (percentage <= this.consumptionLessThan)) {
          sb.append(I18nUtility.format("count.alert.individualProductConsumption", new Object[] { getApplicationName(pd.getName().getLabel()), Double.valueOf(percentage), getFeaturName(pd), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
        }
      }
      // Products that match no branch add nothing, so the wrapped body can contain an empty
      // product section.
      return I18nUtility.format("count.alert.consumptionBody", new Object[] { sb.toString() }, "resourcebundles/com/galrotor/manager/tools/count/count", locale);
    }
    // A null or empty list yields no body.
    return null;
  }
  
  protected void notificationSentSuccessfully(List<ProductDetails> entitlementsList)
  {
    // Only rules with a positive id are tracked, and for them the list must not be null.
    if (this.rule.getId() > 0L) {
      for (ProductDetails pd : entitlementsList)
      {
        USMCountUsageAlert alert = this.countUsageAlertDao.getByEntitlementIdAndRuleId(pd.getId() + "", this.rule.getId());
        // An existing record is kept as is, so repeated sends never store a duplicate for the same
        // entitlement and rule.
        if (alert == null)
        {
          alert = new USMCountUsageAlert();
          alert.setEntitlementId(pd.getId() + "");
          alert.setNotificationRuleId(this.rule.getId());
          this.countUsageAlertDao.save(alert);
        }
      }
    }
  }
  
  public void setCountUsageAlertDao(USMCountUsageAlertDao countUsageAlertDao)
  {
    this.countUsageAlertDao = countUsageAlertDao;
  }
}
