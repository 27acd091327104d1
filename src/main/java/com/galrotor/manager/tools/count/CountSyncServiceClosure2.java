/*
 * Runnable that measures the time since the Date read from the CountSyncService through access$100
 * and sends non-connectivity alerts when that gap is an even number of whole hours; failures are
 * logged and printed, not rethrown.
 */
package com.galrotor.manager.tools.count;

import com.galrotor.manager.tools.count.notification.CountNotificationService;

import java.util.Date;

class CountSyncServiceClosure2 implements Runnable {

    final CountSyncService countSyncService;

    CountSyncServiceClosure2(CountSyncService countsyncservice)
    {
        countSyncService = countsyncservice;
    }
    public void run()
    {
        try
        {
            Date currentDate = new Date(System.currentTimeMillis());
            long diffMS = currentDate.getTime() - CountSyncService.access$100(countSyncService).getTime();
            // Alert on every even number of whole hours without connectivity
            if((diffMS/3600000l) > 0 && ((diffMS/3600000l) % 2l) == 0)
            {
                        // Integer division truncates: a gap of 2h59m gives 2 and alerts, 3h10m
                        // gives 3 and is skipped, and under one hour gives 0 and is skipped.
                        CountNotificationService.getInstance().sendNonConnectivityAlerts(diffMS / 3600000l);
            }
        }
        catch (Throwable thr)
        {
            CountSyncService.access$000().error("Error in checking the connectivity with the License server");
            thr.printStackTrace();
        }
    }

}
