/*
 * Runnable that calls sync() on the CountSyncService given to its constructor; any Throwable,
 * including Errors, is logged and printed, so it never escapes run.
 */
package com.galrotor.manager.tools.count;

/** Task that syncs the entitlements with the license server.
 *
 */
class CountSyncServiceClosure implements Runnable{

    final CountSyncService countSyncService;

    CountSyncServiceClosure(CountSyncService countsyncservice)
    {
        countSyncService = countsyncservice;
    }
    public void run()
    {
        try
        {
            countSyncService.sync();
        }
        catch (Throwable thr)
        {
            CountSyncService.access$000().error("Error in sync of the entitlements with the license server");
            thr.printStackTrace();
        }
    }

}
