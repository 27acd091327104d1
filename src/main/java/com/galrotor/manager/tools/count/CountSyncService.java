package com.galrotor.manager.tools.count;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.dao.hibernet.USMApplicationConfigurationDao;
import com.galrotor.manager.tools.datamodel.USMApplicationConfiguration;
import com.galrotor.manager.utils.PasswordManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.json.JSONArray;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Keeps the stored license details (the entitlements of this platform) in step with the license
 * server: once started (by the CountService), a full sync every SYNC_INTERVAL_HOURS, one on
 * request after counts were pushed, and an hourly check that alerts the administrators while the
 * license server has not been reached for a while. The entitlements are stored encrypted under
 * LicenseManager.LICENSE_DTLS and the LicenseManager cache is refreshed from them.
 */
public class CountSyncService implements ApplicationContextAware {

    private static Logger logger = Logger.getLogger(CountSyncService.class);

    private static final String COUNT_SYNC_SERVICE_BEAN = "CountSyncService";

    private static final long SYNC_INTERVAL_HOURS = 4;

    private static final long CONNECTIVITY_CHECK_INTERVAL_HOURS = 1;

    private static ApplicationContext appContext;

    private static CountSyncService instance;

    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private USMApplicationConfigurationDao appConfigDao;

    /**
     * When the license server was last reached with success; until then, when this service
     * was created.
     */
    private volatile Date lastSyncTime = new Date(System.currentTimeMillis());

    public static synchronized CountSyncService getInstance() {
        if (instance == null) {
            instance = (CountSyncService) appContext.getBean(COUNT_SYNC_SERVICE_BEAN);
        }
        return instance;
    }

    /**
     * Reads the entitlements from the license server and stores them as this platform's license
     * details. When the license server cannot be reached, the stored details stay as they are.
     */
    public synchronized void sync() {
        logger.info("Syncing the entitlements with the license server...");
        try {
            List<ProductDetails> products = ApplicationCountManager.getInstance().getAllProducts(true);
            saveLicenseDetails(products);
            lastSyncTime = new Date(System.currentTimeMillis());
            logger.info("Entitlements synced with the license server: " + products.size());
        } catch (CountException ce) {
            logger.error("Unable to sync the entitlements with the license server: " + ce.getMessage());
        } catch (Exception e) {
            logger.error("Error while storing the entitlements read from the license server", e);
        }
    }

    /**
     * Stores the given entitlements (encrypted) as the license details of this platform and
     * refreshes the LicenseManager cache from them; an empty list clears them.
     */
    public synchronized void saveLicenseDetails(List<ProductDetails> products) throws Exception {
        JSONArray details = new JSONArray();
        for (ProductDetails pd : products) {
            details.add(pd.toJson());
        }
        String encrypted = PasswordManager.getInstance().encrypt(details.toString());
        USMApplicationConfiguration config = appConfigDao.getApplicationConfigurationByKey(LicenseManager.LICENSE_DTLS);
        if (config == null) {
            config = new USMApplicationConfiguration();
            config.setConfigurationArgument(LicenseManager.LICENSE_DTLS);
            config.setValue(encrypted);
            appConfigDao.save(config);
        } else {
            config.setValue(encrypted);
            appConfigDao.update(config);
        }
        LicenseManager.getInstance().refreshLicenseDetails();
    }

    /**
     * Runs a sync in the background, so that the caller (which may hold a transaction) does not
     * wait for the license server.
     */
    public void syncDetails() {
        scheduler.execute(new CountSyncServiceClosure(this));
    }

    public void setAppConfigDao(USMApplicationConfigurationDao appConfigDao) {
        this.appConfigDao = appConfigDao;
    }

    /**
     * Starts the periodic sync (the first one at once) and the connectivity check.
     */
    public void startService() {
        scheduler.scheduleWithFixedDelay(new CountSyncServiceClosure(this), 0, SYNC_INTERVAL_HOURS, TimeUnit.HOURS);
        scheduler.scheduleWithFixedDelay(new CountSyncServiceClosure2(this), CONNECTIVITY_CHECK_INTERVAL_HOURS,
                CONNECTIVITY_CHECK_INTERVAL_HOURS, TimeUnit.HOURS);
    }

    /**
     * Stops the periodic tasks and any sync still waiting to run.
     */
    public void stopService() {
        scheduler.shutdownNow();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
    }

    /** Logger, for the tasks of this service. */
    static Logger access$000() {
        return logger;
    }

    /** When the license server was last reached, for the connectivity check. */
    static Date access$100(CountSyncService service) {
        return service.lastSyncTime;
    }
}
