/*
 * Runs one scheduled pass of the count notification checks on the given service: first
 * _access$000, then expiration alerts, then overdraft alerts, in that order, and none of them when
 * non-production mode is enabled. Any Throwable, including one from the mode check, is logged and
 * printed instead of leaving run.
 */
package com.galrotor.manager.tools.count.notification;

import com.galrotor.manager.tools.helper.LicenseUtility;

import java.util.TimerTask;

class CountNotificationService$1
  extends TimerTask
{
  final CountNotificationService service;
  
  CountNotificationService$1(CountNotificationService service)
  {
    this.service = service;
  }
  
  public void run()
  {
    try
    {
      if (!LicenseUtility.isNonProdModeEnabled()) {
        CountNotificationService._access$000(this.service);
        this.service.checkAndSendExpirationAlerts();
        this.service.checkAndSendOverdraftAlerts();
      }
    }
    catch (Throwable t)
    {
      CountNotificationService._access$100().error("Error Sending few notifications that we need to send...");
      t.printStackTrace();
    }
  }
}
