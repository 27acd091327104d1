/*
 * Runs one count-processing pass for a CountQueueMonitor. It takes the "COUNT_MONITOR" lock and
 * skips the pass if the service already reports that it is running. Otherwise it calls
 * startService with the monitor's session factory and releases the lock in finally.
 */
package com.galrotor.manager.tools.count.monitor;

class CountQueueMonitorClosure implements Runnable {

    final CountQueueMonitor monitor;
    
    CountQueueMonitorClosure(CountQueueMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            CountQueueMonitor._access$000().info("####Processing the counts");
            if (CountQueueMonitor._access$100(monitor).acquireLock("COUNT_MONITOR")) {
                try {
                    if (CountQueueMonitor._access$200(monitor).isRunning()) {
                        CountQueueMonitor._access$000().trace("Async Monitor thread already running, hence avoiding a run this time...");
                        CountQueueMonitor._access$100(monitor).releaseLock("COUNT_MONITOR");
                        return;
                    }
                    CountQueueMonitor._access$200(monitor).startService(CountQueueMonitor._access$300(monitor));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CountQueueMonitor._access$100(monitor).releaseLock("COUNT_MONITOR");
                }
                CountQueueMonitor._access$000().info("####count processing complete");
            } else { 
                // When acquireLock returns false, the pass is only logged as running on another
                // node and nothing is retried.
                CountQueueMonitor._access$000().info("Async Monotor thread already running,on a diffrent node, so ignoring from this node");
            }
        } catch (Throwable e){
           CountQueueMonitor._access$000().error("Error in cleaning the counts...");
           e.printStackTrace();
        }
    }
}
