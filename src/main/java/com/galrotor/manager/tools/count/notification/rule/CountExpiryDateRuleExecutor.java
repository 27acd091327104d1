/*
 * Selects non-perpetual entitlements whose expiry falls inside a day window taken from the rule's
 * JSON data and writes the expiry alert text for them. sendNotification applies the window to the
 * day difference from Utility.getDifferenceInDays. getBody sorts each product into an expired
 * section, an expires-today section or an upcoming section and joins the non-empty ones, expired
 * first. Durations in the upcoming lines are spelled out by yearMonthDays.
 */
package com.galrotor.manager.tools.count.notification.rule;

import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.helper.Utility;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.springframework.context.ApplicationContext;

public class CountExpiryDateRuleExecutor
  extends CountNotificationRuleExecutor
{
  protected static ApplicationContext applicationContext;
  private int daysLessThan = 0;
  /**
   * Lower bound defaults to -1000 when the data has no daysGreaterThan, so with daysLessThan 30
   * any difference from -999 to 29 qualifies, including products expired long ago.
   */
  private int daysGreaterThan = -1000;
  
  public CountExpiryDateRuleExecutor(USMNotificationRule rule)
  {
    super(rule);
    try
    {
      JSONObject jsonObject = new JSONObject(rule.getData());
      // daysLessThan is required; a missing key or unparsable data is printed and leaves the
      // defaults in place.
      this.daysLessThan = jsonObject.getInt("daysLessThan");
      if (jsonObject.containsKey("daysGreaterThan")) {
        this.daysGreaterThan = jsonObject.getInt("daysGreaterThan");
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public boolean sendNotification(ProductDetails pd)
  {
    if ((pd != null) && (!pd.isPerpetual()))
    {
      Date expiry = pd.getExpiry();
      long daysDiff = Utility.getDifferenceInDays(expiry, new Date());
      // Both bounds are strict: with daysLessThan 30 and daysGreaterThan -1, differences 0 through
      // 29 pass.
      if ((daysDiff < this.daysLessThan) && (daysDiff > this.daysGreaterThan)) {
        return true;
      }
    }
    return false;
  }
  
  protected String getHeader(Locale locale)
  {
    return I18nUtility.format("count.alert.expiryHeader", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale);
  }
  
  protected String getBody(List<ProductDetails> entitlementsList, Locale locale)
  {
    // The list must not be null; an empty list returns null.
    if (entitlementsList.size() > 0)
    {
      DateFormat dateFormat = DateFormat.getDateInstance(0, locale);
      StringBuilder sb = new StringBuilder();
      StringBuilder sbExpired = new StringBuilder();
      for (ProductDetails pd : entitlementsList)
      {
        long diffInDays = Utility.getDifferenceInDays(pd.getExpiry(), new Date());
        // Negative differences go to the expired section, zero to expires-today, and values below
        // daysLessThan to the upcoming section with a spelled-out duration; larger values are
        // dropped.
        if (diffInDays < 0L) {
          sbExpired.append(I18nUtility.format("count.alert.individualProductExpired", new Object[] { getApplicationName(pd.getName().getLabel()), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()), getFeaturName(pd) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
        } else if (diffInDays == 0L) {
          sb.append(I18nUtility.format("count.alert.individualProductExpiryToday", new Object[] { getApplicationName(pd.getName().getLabel()), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()), getFeaturName(pd) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
        } else if (diffInDays < this.daysLessThan) {
          sb.append(I18nUtility.format("count.alert.individualProductExpiry", new Object[] { getApplicationName(pd.getName().getLabel()), pd.getExpiry() == null ? I18nUtility.format("count.label.perpetual", null, "resourcebundles/com/galrotor/manager/tools/count/count", locale) : dateFormat.format(pd.getExpiry()), yearMonthDays(diffInDays), getFeaturName(pd) }, "resourcebundles/com/galrotor/manager/tools/count/count", locale));
        }
      }
      // Result stays empty when no product produced a line.
      String finalResponse = "";
      if (!sbExpired.toString().equalsIgnoreCase("")) {
        finalResponse = finalResponse + I18nUtility.format("count.alert.expiredBody", new Object[] { sbExpired.toString() }, "resourcebundles/com/galrotor/manager/tools/count/count", locale);
      }
      if (!sb.toString().equalsIgnoreCase("")) {
        finalResponse = finalResponse + I18nUtility.format("count.alert.expiryBody", new Object[] { sb.toString() }, "resourcebundles/com/galrotor/manager/tools/count/count", locale);
      }
      return finalResponse;
    }
    return null;
  }
  
  /**
   * Splits a day count using 365-day years and 30-day months, omitting zero year and month parts
   * but always giving days: 400 gives 1 year with 35 left, then 1 month with 5 left, so "1
   * Year(s),1 Month(s),5 Day(s)", while 10 gives "10 Day(s)". The labels are fixed English text.
   */
  private String yearMonthDays(long diffInDays)
  {
    StringBuilder sb = new StringBuilder();
    long year = diffInDays / 365L;
    if (year > 0L)
    {
      sb.append(year);
      sb.append(" Year(s),");
    }
    diffInDays %= 365L;
    long month = diffInDays / 30L;
    if (month > 0L)
    {
      sb.append(month);
      sb.append(" Month(s),");
    }
    diffInDays %= 30L;
    long day = diffInDays;
    sb.append(day);
    sb.append(" Day(s)");
    return sb.toString();
  }
}
