package com.galrotor.manager.tools.count;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Once started (by the CountService), collects every SYNC_INTERVAL_HOURS the link connector
 * licenses in use by the link servers that Campaign partitions and Journey are configured with
 * (see LinkSyncServiceClosure).
 *
 * The link servers are outside programs that cannot be reached from this build: reading their
 * usage reports none, so no link connector count is queued from here.
 */
public class LinkSyncService {

    private static Logger logger = Logger.getLogger(LinkSyncService.class);

    private static final long SYNC_INTERVAL_HOURS = 4;

    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * @return the configuration category at the given path, with its children down to the given
     *         depth
     */
    public Category getApplicationCategory(String path, int depth)
            throws AMSCheckedException, ConfigurationElementException {
        return (Category) ConfigurationManager.getInstance().getElementHierarchyByPath(path, depth);
    }

    /**
     * @return the value of the configuration property at the given path, or null when there is
     *         none
     */
    private String getPropertyValue(String path) throws AMSCheckedException, ConfigurationElementException {
        ConfigurationElement element = ConfigurationManager.getInstance().getElementHierarchyByPath(path);
        if (element instanceof Property) {
            return ((Property) element).getValue();
        }
        return null;
    }

    /**
     * Reads the link connector usage of one link server, with the credentials that the given
     * platform user holds for the given data source.
     */
    private void processLinkUsage(String linkUrl, String credentialHolder, String credentialDatasource) {
        logger.warn("LINK_CONNECTOR : link server " + linkUrl + " cannot be reached (credentials of user "
                + credentialHolder + ", data source " + credentialDatasource + "); no usage read");
    }

    public void startService() {
        scheduler.scheduleWithFixedDelay(new LinkSyncServiceClosure(this), SYNC_INTERVAL_HOURS, SYNC_INTERVAL_HOURS,
                TimeUnit.HOURS);
    }

    public void stopService() {
        scheduler.shutdownNow();
    }

    /** Logger, for the task of this service. */
    static Logger access$000() {
        return logger;
    }

    static String access$100(LinkSyncService service, String path)
            throws AMSCheckedException, ConfigurationElementException {
        return service.getPropertyValue(path);
    }

    static void access$200(LinkSyncService service, String linkUrl, String credentialHolder,
            String credentialDatasource) {
        service.processLinkUsage(linkUrl, credentialHolder, credentialDatasource);
    }
}
