/*
 * Keeps an in-memory cache of license entitlements and answers license and count queries from it.
 * refreshLicenseDetails rebuilds the cache from an encrypted JSON list in application
 * configuration plus the count rows in a queue table, and swaps the new cache in whole. A
 * single-thread scheduler, started through getInstance, repeats that refresh every few minutes.
 * hasValidLicense and the count getters read the cache; incrementLicenseCount also writes a queue
 * row and adjusts the cached batch. In non-production mode checks pass and counts report
 * DEFAULT_MAX_COUNT, and in production mode five products (PLAN, PLAN_ENTERPRISE,
 * CONTACT_OPTIMIZE, OFFER, COLLABORATE) skip counting.
 */
package com.galrotor.manager.tools.count;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.NotificationHelper;
import com.galrotor.manager.notification.service.client.NotificationServiceLocator;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.notification.service.client.datamodel.Alert;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.count.CountException.ERROR_CODE;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountQueueDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetails.PRODUCTS;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsBatch;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsHelper;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;
import com.galrotor.manager.tools.dao.hibernet.USMApplicationConfigurationDao;
import com.galrotor.manager.tools.datamodel.USMApplicationConfiguration;
import com.galrotor.manager.tools.helper.LicenseUtility;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.InvalidDataAccessResourceUsageException;

/**
 * Spring calls setApplicationContext and afterPropertiesSet; the latter does nothing, so setup
 * comes only from the setters and from getInstance.
 */
public class LicenseManager implements InitializingBean, ApplicationContextAware {
    public final static String ENABLE_NON_PROD_MODE_KEY="ENABLE_NON_PROD_MODE";
    /**
     * 60,000 ms, one minute; hasValidLicense will not force a new refresh for a missing feature
     * until this long after the last sync.
     */
    private final static int MINIMUM_TIME_DIFF_BETWEEN_SYNC=1000*60;
    /**
     * A single thread, so scheduled refreshes never run in parallel with one another.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Static so that getInstance and the lazy DAO lookup in incrementLicenseCount can reach beans;
     * filled by setApplicationContext.
     */
    protected static ApplicationContext appContext;
    private static Logger logger = Logger.getLogger(LicenseManager.class);
    private USMApplicationConfigurationDao appConfigDao;
    private USMCountQueueDao countQueue;
    private static final String COUNT_MANAGER_BEAN = "LicenseManager";
    private static LicenseManager manager;
    private Date syncTimeStamp = null;
    private static final int LICENSE_SYNC_TIME = 4;// in minutes
    /**
     * Shared flag: while set, refreshLicenseDetails returns at once, so overlapping calls are
     * skipped rather than queued.
     */
    private static boolean refreshCacheInProgress = false;
    /**
     * Keyed by exact feature name; each refresh replaces the whole map with a fresh one instead of
     * editing it in place.
     */
    private ConcurrentHashMap<String, ProductDetailsBatch> availableProductDetailsMap = new ConcurrentHashMap<String, ProductDetailsBatch>();
    /**
     * Every license detail kept by the last refresh, in parsed order, before grouping into
     * batches.
     */
    private List<ProductDetails> availableProductDetailsList = new ArrayList<ProductDetails>();
    private UserManager userManager;
    /**
     * Reported in non-production mode and for the five exempt products; public and non-final, so
     * other code may change it.
     */
    public static long DEFAULT_MAX_COUNT = 10000000;
    
    /**
     * Set only by the probe in setCountQueue; when false, hasValidLicense returns false and
     * incrementLicenseCount throws in production mode.
     */
    private boolean validDatabase = false;
    
    public final static String SERVER_URL="serverUrl";
  	public final static String SERVER_USER="serverUser";
  	public final static String SERVER_PASSWORD="serverPassword";
  	public final static String USE_PROXY="useProxy";
    public final static String PROXY_HOST = "proxyHost";
	public final static String PROXY_PORT = "proxyPort";
	public final static String PROXY_USER = "proxyUser";
	public final static String PROXY_PASSWORD = "proxyPassword";
  	
  	public final static String LICENSE_DTLS="details";
  	public final static String MASTER_PLATFORM_URL="platformUrl";
  	
  	public final static String LICENSE_DETAILS_TYPE="licenseType";
  	
    /**
     * Looks up the Spring bean named "LicenseManager" once, starts its refresh schedule and caches
     * it; setApplicationContext must have run first, otherwise the lookup fails, is logged, and
     * null is returned.
     */
    public static final LicenseManager getInstance() {
        logger.debug("Entering FlexNetCountManager.getInstance()...");
        if (manager == null) {
			synchronized (LicenseManager.class) {
				if (manager == null) {

					try {
						logger.info("Initiating license manager...");
						manager = (LicenseManager) appContext.getBean(COUNT_MANAGER_BEAN);
						manager.enableAutoRefresh();
					} catch (Exception e) {
						logger.error("Cannot get the instance of CountManager, cause: " + e.getMessage()
								+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
						// Left null so the next call tries the lookup again instead of keeping the
						// failure.
						manager = null;
					} // catch
				} // if
			}
        	
        } // if       
        logger.trace("CountManager : "+manager);
        return manager;
    } // getInstance
    
    /**
     * Returns the list object from the latest refresh; a caller sees later refreshes only by
     * calling again.
     */
    public List<ProductDetails> getAllProductsDetails()
    {
    	return this.availableProductDetailsList;
    }
    
	/**
	 * Recreates the scheduler if it was cleared, then refreshes now and schedules repeats four
	 * minutes after each run ends.
	 */
	private void enableAutoRefresh() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        // Runs on the calling thread so the cache is filled before getInstance returns; the
        // scheduled task also starts at delay 0, and if it overlaps this call the in-progress flag
        // makes it return at once.
        refreshLicenseDetails();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                logger.trace("Refreshing the available license details...");
                refreshLicenseDetails();
            }
        }, 0, LICENSE_SYNC_TIME, TimeUnit.MINUTES);
    }
    
    /**
     * Returns 0 for a feature with no cached batch. Unlike getTotalLicenseCount there is no
     * exemption list here, so PLAN without a batch reports 0 available but DEFAULT_MAX_COUNT in
     * total.
     */
    public long getAvailableLicensesCount(String featureName)
    {
    	if(!LicenseUtility.isNonProdModeEnabled())
    	{
    	if(!this.availableProductDetailsMap.containsKey(featureName))
    	{
    		return 0;
    	}
    	
    	ProductDetailsBatch pdBatch = this.availableProductDetailsMap.get(featureName);
    	return pdBatch.getAvailableEntitlementCount();
    	}
    	else
    	{
    		return DEFAULT_MAX_COUNT;
    	}
    }
    public long getAvailableLicensesCount(ProductDetails.PRODUCTS prod)
    {
    	return getAvailableLicensesCount(prod.getName());
    }
    /**
     * In production mode the five exempt products always report DEFAULT_MAX_COUNT; other features
     * report their batch's total entitlements, or 0 when absent.
     */
    public long getTotalLicenseCount(String featureName)
    {
    	if(!LicenseUtility.isNonProdModeEnabled())
    	{	
			// The name comparison ignores case, but the map lookup below is an exact key match.
			if(featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN_ENTERPRISE.getName()) ||
					featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.CONTACT_OPTIMIZE.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.OFFER.getName()) || 
					featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.COLLABORATE.getName()))
			{
				return DEFAULT_MAX_COUNT;    		
			}
			if(!this.availableProductDetailsMap.containsKey(featureName))
			{
				return 0;
			}
			
			ProductDetailsBatch pdBatch = this.availableProductDetailsMap.get(featureName);
			return pdBatch.getTotalEntitlements();
		}
    	else
    	{
    		return DEFAULT_MAX_COUNT;
    	}
    }
    public long getTotalLicenseCount(ProductDetails.PRODUCTS prod)
    {
    	return getTotalLicenseCount(prod.getName());
    }
    
    /**
     * Sends one CRITICAL alert to each user returned for role 3, in that user's locale, describing
     * why plan users could not be synced; a DbAccessException from the user query propagates.
     */
    public void sendPlanSyncErrorNotification(CountException.ERROR_CODE errorCode) throws DbAccessException {
		
		List<User> allAdminUsers = UserManager.getInstance().getUsersForRole(3);
		if(allAdminUsers != null && allAdminUsers.size() > 0)
		{
			for (User user : allAdminUsers) {

				// Uses the injected userManager, so setUserManager must have been called, while
				// the user list above comes from UserManager.getInstance().
				AffiniumUser affiniumUser = this.userManager.createAffiniumUser(user.getName());
				Locale userLocale = affiniumUser.getUserLocale();
				
				String header = I18nUtility.format("count.alert.unableToSyncPlanUsersHeader", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
				String body  = I18nUtility.format("count.alert.unableToSyncPlanUsersBody", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
				
				// The keys chosen above give a general sync-failure message; these two codes
				// replace them, and any other code keeps the general text.
				if(errorCode == ERROR_CODE.ERROR_NO_ACTIVE_ENTITLEMENT)
				{
					header  = I18nUtility.format("count.alert.noPlanLicenseFoundHeader", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
					body  = I18nUtility.format("count.alert.noPlanLicenseFoundBody", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
				}
				else if(errorCode == ERROR_CODE.ERROR_PLAN_COUNT_MISMATCH)
				{
					header  = I18nUtility.format("count.alert.planUserCountAndEntitlemntMissmatchHeader", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
					body  = I18nUtility.format("count.alert.planUserCountAndEntitlemntMissmatchBody", "resourcebundles/com/galrotor/manager/tools/count/count", userLocale);
				}
				
				try{
					Alert alert = new Alert();
					NotificationHelper nh = new NotificationHelper();
					alert.setContentForDefaultLocale(nh.createMessage(header, null,body, null));
					alert.setDate(new Date());
					alert.setInternalNote("Notifications sent from Entitlement Alert Service.");
					// One recipient per alert, so each user gets a separate message in their own
					// locale.
					alert.setRecipients(new Recipient[] { new Recipient(user.getId()) });
					alert.setSenderApp(ApplicationEnum.Manager);
					alert.setSeverity(MessageSeverity.CRITICAL);
					alert.setMessageClass(MessageSeverity.CRITICAL.name().toLowerCase());
					NotificationServiceLocator.getInstance().getAlertService().deliver(new Alert[]{alert});
				}catch (NotificationException e) {
					
					// A delivery failure for one user is printed and the loop continues with the
					// next user.
					e.printStackTrace();
				}
			
			}
		}
	
	}
    
    public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
    
    public ProductDetailsBatch getLicenseDetails(PRODUCTS prod)
    {
    	return getLicenseDetails(prod.getName());
    }
    
    /**
     * Null when the last refresh produced no batch under this exact, case-sensitive name.
     */
    public ProductDetailsBatch getLicenseDetails(String featureName)
    {
    	return this.availableProductDetailsMap.get(featureName);
    }
    
    public List<ProductDetails> getAvailableProductDetailsList() {
		return availableProductDetailsList;
	}
    
    /**
     * Rebuilds the cache from the encrypted configuration value "details" and the queue table,
     * then swaps both collections in together.
     */
    public void refreshLicenseDetails() {
		logger.trace("Refreshing the available licenses from the Server...");
		if (refreshCacheInProgress) {
			/* To stop the transaction to proceed futher */
			return;
		}
		try {
			refreshCacheInProgress = true;
			USMApplicationConfiguration details = appConfigDao.getApplicationConfigurationByKey(LICENSE_DTLS);

			// Read up front; any DAO exception here goes straight to the outer catch.
			List<USMCountQueue> countQueueList = countQueue.getAll();

			// Built locally so readers never see a half-filled cache; published only at the swap
			// below.
			ConcurrentHashMap<String, ProductDetailsBatch> tmpProdMap = new ConcurrentHashMap<String, ProductDetailsBatch>();
			List<ProductDetails> arr = new ArrayList<ProductDetails>();

			if (details != null) {
				String dtls = details.getValue();
				if (dtls != null) {
					try {
						JSONArray array;
						// The stored value is encrypted; the decrypted text must be a JSON array
						// whose elements each describe one license detail.
						array = new JSONArray(PasswordManager.getInstance().decrypt(dtls));
						if (array != null) {
							for (int i = 0; i < array.size(); i++) {
								JSONObject x = array.getJSONObject(i);
								ProductDetails pDetails = ProductDetailsHelper.fromJson(x);
								// check for expired licenses that's not perputal
								if (pDetails != null) {
									// Expired details are dropped unless perpetual; an expired
									// perpetual license stays in the cache.
									if (pDetails.isExpired() && !pDetails.isPerpetual()) {
										// no manipulation for expired licenses that are not perpetual
									} else {
										arr.add(pDetails);
										logger.debug("Adding license to cache " + pDetails.getName().getLabel() + " = "
												+ pDetails.getFeatureCount());

										// Groups by feature name: with two details for feature
										// "F", the first creates and registers a batch and the
										// second finds it, so one batch holds both.
										ProductDetailsBatch pdBatch = new ProductDetailsBatch(pDetails.getFeatureName());
										if (tmpProdMap.containsKey(pDetails.getFeatureName())) {
											pdBatch = tmpProdMap.get(pDetails.getFeatureName());
										} else {
											tmpProdMap.put(pDetails.getFeatureName(), pdBatch);
										}
										pdBatch.addProductDetails(pDetails);
									}
								}
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						logger.error("Unable to parse the licenses, seems like not valid licenses", ex);
					}

				}
				// Applies each stored count row to the batch for its product name. For example,
				// rows of 5 and -2 pass 5, then -2, to that batch's addCounts. Rows with no
				// matching batch are ignored. This loop runs only when the configuration entry
				// exists; otherwise both new collections stay empty and the cache is emptied.
				for (USMCountQueue queue : countQueueList) {
					ProductDetailsBatch pdBatch = tmpProdMap.get(ProductDetails.PRODUCTS.getProduct(queue.getProduct()));
					if (pdBatch != null) {
						pdBatch.addCounts(queue.getAddedCounts());
					}
				}
			}
			synchronized (availableProductDetailsMap) {
				availableProductDetailsMap = tmpProdMap;
				availableProductDetailsList = arr;
			}
			// Marks the sync time that the one-minute guard in hasValidLicense measures against.
			syncTimeStamp = new Date(System.currentTimeMillis());
		} catch (Exception ex) {
			logger.error(
					"Unable to refresh the license details from platform.Please verify if platform is up and running & there is a proper connectivity with Platform",
					ex);
			Date currentStamp = new Date(System.currentTimeMillis());
			syncTimeStamp = currentStamp;
			if (currentStamp.getTime() - syncTimeStamp.getTime() > MINIMUM_TIME_DIFF_BETWEEN_SYNC * 2) {
				logger.error("Unable to connect to platform after multiple tried, stopping the use of application");
				syncTimeStamp = new Date(System.currentTimeMillis());
				availableProductDetailsMap.clear();
				availableProductDetailsList.clear();

			} else {
				logger.warn(
						"Application will try again to get license details from platform, if failed application will stop.");
			}
		} finally {
			// Cleared in finally so that a failed refresh cannot block later ones.
			refreshCacheInProgress = false;
		}
	}
    
    /**
     * Widens the int to long and records no partition.
     */
    public boolean incrementLicneseCount(PRODUCTS product,int count) throws CountException
    {
    	return incrementLicenseCount(product, (long)count);
    }
    public boolean incrementLicenseCount(PRODUCTS product,long count) throws CountException
    {
    	return incrementLicenseCount(product, count, null);
    }
    /**
     * Decrements by negating: a count of 3 is recorded as a queue row of -3 through the increment
     * path.
     */
    public boolean decrementLicneseCount(PRODUCTS product,int count) throws CountException
    {
    	logger.debug("Decrement the count for product "+product.getLabel() + " by "+count);
    	return incrementLicneseCount(product, -1*count);
    }

    public boolean hasValidLicense(PRODUCTS prod)
    {
    	return hasValidLicense(prod.getName());
    }
    
    /**
     * Checks six products in turn and returns true on the first one that holds a valid license.
     */
    public boolean hasAnyProductValidLicense() {
    	if(hasValidLicense(ProductDetails.PRODUCTS.PLATFORM)) {
    		return true;
    	}
    	if(hasValidLicense(ProductDetails.PRODUCTS.CAMPAIGN)) {
    		return true;
    	}
    	if(hasValidLicense(ProductDetails.PRODUCTS.INTERACT)) {
    		return true;
    	}
    	if(hasValidLicense(ProductDetails.PRODUCTS.DELIVER)) {
    		return true;
    	}
    	if(hasValidLicense(ProductDetails.PRODUCTS.JOURNEY)) {
    		return true;
    	}
    	if(hasValidLicense(ProductDetails.PRODUCTS.LINK_CONNECTOR_FRAMEWORK)) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * In non-production mode always true. Otherwise it is false when the license tables failed
	 * their probe, and true for the five exempt products. Any other product is judged by its
	 * cached batch, with one forced refresh when the batch is missing.
	 */
	public boolean hasValidLicense(String featureName)
    {
		if(!LicenseUtility.isNonProdModeEnabled())
		{
		if (!validDatabase) {
			return false;
		}
		

			// Exempt products count as licensed whatever the cache holds, once the database probe
			// has passed.
			if(featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN_ENTERPRISE.getName()) ||
					featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.CONTACT_OPTIMIZE.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.OFFER.getName()) || 
					featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.COLLABORATE.getName()))
			{
				return true;
			}
			
    	synchronized (availableProductDetailsMap) {
    	if(!this.availableProductDetailsMap.containsKey(featureName))
    	{
    	    Date currentStamp = new Date(System.currentTimeMillis());
            // For example, if the last sync was 30,000 ms ago this returns false without
            // refreshing. If it was 90,000 ms ago it refreshes and asks again, and when that
            // refresh ran, the new timestamp makes a still-missing feature return false.
            if (syncTimeStamp != null && (currentStamp.getTime() - syncTimeStamp.getTime()) <= MINIMUM_TIME_DIFF_BETWEEN_SYNC) {
                return false;
            }
            else
            {
            refreshLicenseDetails();
            return hasValidLicense(featureName);
            }
    	}
    	
		if (availableProductDetailsMap.containsKey(featureName)) {
			ProductDetailsBatch prodBatch = availableProductDetailsMap.get(featureName);
			logger.trace("License status for product " + featureName + " is "
					+ (prodBatch.getAvailableEntitlementCount() > 0));
			// An overdraft or uncounted batch is valid whatever its counts; any other batch needs
			// a positive available count, not the entitlement count that the log line above
			// prints.
			if (prodBatch.isOverdraft()) {
				return true;
			} else if (prodBatch.isUncounted()) {
				return true;
			}
			return (prodBatch.getAvailableCounts() > 0);
		} else {
			return false;
		}
    	}
		}
		else
		{
			return true;
		}
    }
    
    public void setAppConfigDao(USMApplicationConfigurationDao appConfigDao) {
		this.appConfigDao = appConfigDao;
	}

	/**
	 * Probes the queue table with one read to decide validDatabase: a resource-usage error marks
	 * the tables invalid, and other exceptions propagate to the caller.
	 */
	public void setCountQueue(USMCountQueueDao countQueue) {
		this.countQueue = countQueue;
		try
		{
		this.countQueue.getAll();
		this.validDatabase = true;
		}
		catch(InvalidDataAccessResourceUsageException e)
		{
			logger.error("License Tables are invalid, application will not work.");
			e.printStackTrace();
			
			/*Disable application from working */
			this.validDatabase = false;
		}
	}

	/**
	 * Stores the context statically for getInstance and for the DAO lookup in
	 * incrementLicenseCount.
	 */
	@Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering CountManager.setApplicationContext()...");
        }
        appContext = applicationContext;
    }
	
	@Override
    public void afterPropertiesSet() throws Exception {
    }
	
	/**
	 * Uses the product's name as the feature name.
	 */
	public boolean incrementLicenseCount(PRODUCTS product,long count,String partition) throws CountException
    {
		return incrementLicenseCount(product.getName(), product, count, partition);
    }
    
    /**
     * Records a count change for a feature. In production mode it validates the tables, returns
     * true for exempt products, saves a queue row and adjusts the cached batch, and returns
     * whether the save produced a positive id. Non-production mode saves the row when possible and
     * returns true.
     */
    public boolean incrementLicenseCount(String featureName,PRODUCTS product,long count,String partition) throws CountException
    {
    	if(!LicenseUtility.isNonProdModeEnabled())
    	{
       	logger.info("Incrementing the count for product "+product.getLabel() + " by "+count);
       	if(!validDatabase)
       	{
       		logger.error("Seems like the database validation for license have failes, some tables are missing or corrupted");
       		 throw new CountException(CountException.ERROR_CODE.UNKNOWN, I18nUtility.createMsg("count.error.unknown",null,
                       "resourcebundles/com/galrotor/manager/tools/count/count"));
       	}
       	
       	// Exempt products return true without writing any queue row.
       	if(featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN_ENTERPRISE.getName()) ||
				featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.CONTACT_OPTIMIZE.getName()) || featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.OFFER.getName()) || 
				featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.COLLABORATE.getName()))
		{
			return true;
		}
       	
     
       	try
        {
       		// Fetches the DAO bean if no setter supplied one, checking again inside the lock so
       		// that only one thread assigns it.
       		if(countQueue==null)
        	{
        		synchronized (this) {
					if(countQueue==null)
					{
						countQueue = (USMCountQueueDao) appContext.getBean("USMCountQueueDao");
					}
				}
        	}
            if(countQueue == null)
    		{
            	logger.error("Count Queue is NULL,seems to be a problem, please contact the admin as there seems to be some problem during the application initialization; probably the application context not initialized properly");
            	return false;
    		}
            // Refreshes first so that the cache holds every row saved so far. Adding this count to
            // the cached batch after the save keeps the cache equal to the table until the next
            // refresh rebuilds it with this row.
            refreshLicenseDetails();
            USMCountQueue qElement = new USMCountQueue();
            qElement.setAddedCounts(count);
            qElement.setProduct(product.getIntValue());
            qElement.setDateAdded(new Timestamp(System.currentTimeMillis()));
            qElement.setPartition(partition);
            qElement.setFeatureName(featureName);
            long x = countQueue.save(qElement);
            ProductDetailsBatch pdBatch  = getLicenseDetails(featureName);
            if(pdBatch!=null)
            {
            	 pdBatch.getAvailableCounts();
                 pdBatch.addCounts(count);
            }
            else
            {
            	logger.error("No product with name "+featureName+" but we are setting the counts for this feature");
            }
            // save returns the new row's id; a value above zero is treated as success.
            return x>0;
        }
        catch (Exception ex)
        {
            // Any failure, from refresh, save or the batch update, becomes a CountException
            // carrying the cause.
            throw new CountException(CountException.ERROR_CODE.UNABLE_TO_INCREMENT_COUNT, I18nUtility.createMsg("count.error.unableToIncrementCount",null,
                    "resourcebundles/com/galrotor/manager/tools/count/count"), ex);
        } 
    	}
    	else
    	{
    		// For non-exempt features a row is saved only when a DAO is already set; every branch
    		// returns true.
    		if(!featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN.getName()) && !featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLAN_ENTERPRISE.getName()) &&
    				!featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.CONTACT_OPTIMIZE.getName()) && !featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.OFFER.getName()) && 
    				!featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.COLLABORATE.getName()))
    		{
    			if(countQueue!=null)
    	        {
    	            USMCountQueue qElement = new USMCountQueue();
    	            qElement.setAddedCounts(count);
    	            qElement.setProduct(product.getIntValue());
    	            qElement.setDateAdded(new Timestamp(System.currentTimeMillis()));
    	            qElement.setPartition(partition);
    	            qElement.setFeatureName(featureName);
    	            countQueue.save(qElement);
    	        }
    			return true;
    		}else {
    			return true;
    		}
    	}
    }
	
	/**
	 * Collects connection and proxy settings from configuration into Properties, using "" for each
	 * missing entry and decrypting the two passwords.
	 */
	public Properties getServerDetails() {
		Properties data = new Properties();
		USMApplicationConfiguration countServerUrl = appConfigDao.getApplicationConfigurationByKey(SERVER_URL);
		USMApplicationConfiguration countServerUser = appConfigDao.getApplicationConfigurationByKey(SERVER_USER);
		USMApplicationConfiguration countServerPassword = appConfigDao.getApplicationConfigurationByKey(SERVER_PASSWORD);
		USMApplicationConfiguration useProxy = appConfigDao.getApplicationConfigurationByKey(USE_PROXY);
		USMApplicationConfiguration details = appConfigDao.getApplicationConfigurationByKey(LICENSE_DTLS);
		USMApplicationConfiguration paltformUrl = appConfigDao.getApplicationConfigurationByKey(MASTER_PLATFORM_URL);
		
		data.put(SERVER_URL, countServerUrl==null?"":countServerUrl.getValue());
		data.put(SERVER_USER, countServerUser==null?"":countServerUser.getValue());
		try {
		    data.put(SERVER_PASSWORD, countServerPassword == null ? "" : PasswordManager.getInstance().decrypt(countServerPassword.getValue()));
		}catch (Exception e) {e.printStackTrace();}
		// The license details are copied still encrypted, unlike the passwords.
		data.put(LICENSE_DTLS, details==null?"":details.getValue());
		data.put(MASTER_PLATFORM_URL, paltformUrl==null?"":paltformUrl.getValue());
		data.put(USE_PROXY, useProxy==null?"":useProxy.getValue());
		
		USMApplicationConfiguration proxyHost = appConfigDao.getApplicationConfigurationByKey(PROXY_HOST);
		USMApplicationConfiguration proxyPort = appConfigDao.getApplicationConfigurationByKey(PROXY_PORT);
		USMApplicationConfiguration proxyUser = appConfigDao.getApplicationConfigurationByKey(PROXY_USER);
		USMApplicationConfiguration proxyPassword = appConfigDao.getApplicationConfigurationByKey(PROXY_PASSWORD);
		
		data.put(PROXY_HOST, proxyHost==null?"":proxyHost.getValue());
		data.put(PROXY_PORT, proxyPort==null?"":proxyPort.getValue());
		data.put(PROXY_USER, proxyUser==null?"":proxyUser.getValue());
		try {
			// Same handling as the server password: a decrypt failure leaves PROXY_PASSWORD out.
			data.put(PROXY_PASSWORD, proxyPassword==null?"":PasswordManager.getInstance().decrypt(proxyPassword.getValue()));
		}catch (Exception e) {e.printStackTrace();}
		return data;
	}
	
	/**
	 * Only the exact name "Deliver_" matches; it gathers every cached detail whose feature name
	 * starts with that prefix into one batch. Any other name returns an empty list.
	 */
	public List<ProductDetailsBatch> getDeliverFetureList(String featureName){
		    
		 ProductDetailsBatch pdb = new ProductDetailsBatch(featureName);
		 List<ProductDetailsBatch> pdbList = new ArrayList<>();
		 
			if(featureName.equals("Deliver_")){
				
				for(ProductDetails productDetails : availableProductDetailsList) {
					if(productDetails.getFeatureName().startsWith(featureName)){
						pdb.addProductDetails(productDetails);
						pdbList.add(pdb);
					}
				}
			}

		return pdbList;
	}

}
