/*
 * Runs one pass of count-queue processing per startService call, using the queue, audit and
 * campaign-partition DAOs given to the constructor. When the server details hold a non-empty
 * platformUrl, queued usage is sent to that platform through LicenseRestClient, the sent rows are
 * deleted, and nothing else runs. Otherwise queued rows are first rolled up into encrypted audit
 * records, one per day. Then each product's rows go through a count processor picked for that
 * product, with a CountException from one product held back until the rest have run. The isRunning
 * flag is set for the whole pass and cleared in finally.
 */
package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.ApplicationCountManager;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.CountSyncService;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.audit.AuditDetails;
import com.galrotor.manager.tools.count.dao.hibernet.USMCampaignPartitionCountDao;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountAuditDao;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountQueueDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetails.PRODUCTS;
import com.galrotor.manager.tools.count.datamodel.USMCountAudit;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;
import com.galrotor.manager.tools.count.notification.CountNotificationService;
import com.galrotor.manager.tools.count.resthandler.LicenseRestClient;
import com.galrotor.manager.tools.helper.LicenseUtility;
import com.galrotor.manager.tools.helper.Utility;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * This internal service class audits the queued counts and pushes them as
 * entitlements.
 */
class AsyncMonitorService {

    private static Logger logger = Logger.getLogger(AsyncMonitorService.class);

    /**
     * True only while startService is executing, so a caller can check isRunning and skip a
     * second, overlapping pass.
     */
    private boolean isRunning = false;
    /**
     * Read on every path for pending rows; inside doAudit's loop, a local variable of the same
     * name hides this field.
     */
    private USMCountQueueDao countQueue;
    private USMCountAuditDao auditDao;
    private USMCampaignPartitionCountDao campaignPartitionCountDao;

    private Timestamp lastRegistrationTime = null;
    /**
     * Maximum time difference allowed between 2 consecutive registrations.
     */
    public static final long MAX_DIFF_BETWEEN_REGISTRATION = 8 * 60 * 60 * 1000;//8 hours

    /**
     * Creates the service with the DAOs it works on.
     * 
     * @param countQueue count queue DAO
     * @param auditDao count audit DAO
     * @param campaignPartitionCountDao campaign partition count DAO
     */
    public AsyncMonitorService(USMCountQueueDao countQueue, USMCountAuditDao auditDao, USMCampaignPartitionCountDao campaignPartitionCountDao) {
    	this.countQueue = countQueue;
    	this.auditDao = auditDao;
    	this.campaignPartitionCountDao = campaignPartitionCountDao;
    }

    /**
     * Retusn true if count monitor service is running else false
     * 
     * @return boolean
     */
    public boolean isRunning() {
        return this.isRunning;
    }

    private int consecutiveNoClientsCount = 0;

    /**
     * Runs one full monitoring pass with sessions from the given factory, and catches every
     * exception itself. A CountException for unregistered or multiple clients, an invalid URL, a
     * null user or password, or an unauthorized call also saves an empty count list, refreshes
     * license details and sends an alert for that error code. Any other exception is only printed.
     */
    public void startService(SessionFactory sessionFactory) {
        // Set before any work so that the early returns below still pass through the finally block
        // that clears it.
        this.isRunning = true;

        try {
            
            ApplicationCountManager countManager = ApplicationCountManager.getInstance();
            Properties serverDetails = countManager.getServerDetails();
           
            String property = serverDetails.getProperty("platformUrl");
            
            // A non-empty platformUrl sends this node down the forwarding path only: no audit, no
            // processors, no alerts and no sync.
            if(property != null && !property.isEmpty()) {
            	increamentCountToMasterPlatfrorm(property,sessionFactory);
            	return;
            }
            
            // Auditing comes before any entitlements are pushed. doAudit logs its own failures and
            // rolls them back, so they never stop this pass.
            doAudit(sessionFactory);

            // The server URL check and the client check apply only when non-production mode is
            // off.
            if (!LicenseUtility.isNonProdModeEnabled()) {
            	
            
                if (serverDetails.getProperty("serverUrl") == null || serverDetails.getProperty("serverUrl").equals("")) {
                    logger.error("No license server URL found, Count Queue processing will not happen");
                    return;
                }

                // A single connected client is accepted as it is. With two or more, any entry that
                // does not contain the current platform URL counts as a foreign client. For
                // example, two entries that both contain this node's URL pass, but one foreign
                // entry throws ERROR_MULTIPLE_CLIENTS_CONNECTED, which the outer catch handles.
                List<String> connectedClients = countManager.getConnectedClients(null);
                if (connectedClients.size() > 1) {
                    boolean multipleClientsConnected = false;
                    for(int i=0; i<connectedClients.size(); i++){
                        if (!connectedClients.get(i).contains(Utility.getCurrentPlatformUrl())) {
                            multipleClientsConnected = true;
                            break;
                        }
                    }
                    if (multipleClientsConnected) {
                        logger.error("Seems like more than 1 client is connected to the License device, making th application in accessible");
                        throw new CountException(CountException.ERROR_CODE.ERROR_MULTIPLE_CLIENTS_CONNECTED,
                            I18nUtility.createMsg("count.error.multipleClientsRegistered", null, "resourcebundles/com/galrotor/manager/tools/count/count"));
                    }                        
                }

            }
            // Keeps the last CountException so that all six products still run. If several
            // products fail, only the last exception is rethrown, and consumption sums only the
            // products that succeeded.
            CountException exp = null;
            long consumption = 0L;
            try {
                 // Campaign and platform rows use the partition-aware processors, link connector
                 // rows use LinkCountProcessor, and the rest use DefaultCountProcessor.
                 consumption += processCounts(ProductDetails.PRODUCTS.CAMPAIGN, new CampaignCountProcessor(campaignPartitionCountDao) ,sessionFactory);
            } catch(CountException ce) {
                exp = ce;
            }           
                     
            try {
                 consumption += processCounts(ProductDetails.PRODUCTS.INTERACT, new DefaultCountProcessor(),sessionFactory);
            } catch(CountException ce) {
                exp = ce;
            }
            
            try {
                consumption += processCounts(ProductDetails.PRODUCTS.PLATFORM, new CountBasedCountProcessor(campaignPartitionCountDao) ,sessionFactory);
           } catch(CountException ce) {
               exp = ce;
           }    
            
            try {
                consumption += processCounts(ProductDetails.PRODUCTS.JOURNEY, new DefaultCountProcessor(),sessionFactory);
           } catch(CountException ce) {
               exp = ce;
           }
            
            try {
                consumption += processCounts(ProductDetails.PRODUCTS.DELIVER, new DefaultCountProcessor(),sessionFactory);
           } catch(CountException ce) {
               exp = ce;
           }
            
            try {
                consumption += processCounts(ProductDetails.PRODUCTS.LINK_CONNECTOR, new LinkCountProcessor(),sessionFactory);
           } catch(CountException ce) {
               exp = ce;
           }
            
            // Rethrowing here skips the alert check and the sync below whenever any product
            // failed.
            if (exp != null) {
                //Rethrow the exception            	
                throw exp;
            }
           
            logger.info("Acquiring entitlements complete");
            
            
            // Check if alerts needs to be sent only for non-dev environments
            if(!LicenseUtility.isNonProdModeEnabled()) {
            	CountNotificationService.getInstance().checkAndSendConsumptionAlerts(ApplicationCountManager.getInstance().getAllProducts(false));        	
            }
            
            // Sync Counts if any positive consumption
            if(consumption > 0L) {
            	// A full sync runs only when some product reported pushed entitlements.
            	// processCounts has already called syncDetails for each product with a positive
            	// result.
            	CountSyncService.getInstance().sync();
            }
        } catch (CountException ce) {
            ce.printStackTrace();
            if (ce.getErrorCode() == CountException.ERROR_CODE.ERROR_CLIENTS_NOT_REGISTERED 
            		|| ce.getErrorCode() == CountException.ERROR_CODE.ERROR_MULTIPLE_CLIENTS_CONNECTED
            		|| ce.getErrorCode() == CountException.ERROR_CODE.INVALID_URL
            		|| ce.getErrorCode() == CountException.ERROR_CODE.USER_NULL
            		|| ce.getErrorCode() == CountException.ERROR_CODE.PASSWORD_NULL
            		|| ce.getErrorCode() == CountException.ERROR_CODE.UNAUTHORIZED) {
                ApplicationCountManager manager = ApplicationCountManager.getInstance();
                manager.saveCounts(new ArrayList<>());
                //Refresh the license details
                LicenseManager.getInstance().refreshLicenseDetails();
                //Send alert based on the error code
                CountNotificationService.getInstance().sendAlertMessage(ce.getErrorCode());
            }
        } catch (Exception ce) {
        	// Any other failure is only printed; there is no count reset and no alert.
        	ce.printStackTrace();
        } finally {
            // Cleared on every exit path, including the early returns and both catch blocks.
            this.isRunning = false;
        }
    }
    
    /**
     * Groups every row whose audited flag is 0 by the day of its dateAdded, rounded to midnight.
     * One AuditDetails per day collects those rows, and each row is marked audited. Each day's
     * totals then go into that day's USMCountAudit record, encrypted. The row updates and the
     * audit saves share one session and transaction, so a failure rolls back both together.
     */
    private void doAudit(SessionFactory sessionFactory){
        /*
        Get all un-audited counts and audit them for product, global and customer wise
        */
        List<USMCountQueue> unAuditedRecords = countQueue.getAllForAudited(0);
        // The formatted day string is the map key, so rows added at 09:00 and at 23:59 on the same
        // date share one AuditDetails.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Map<String, AuditDetails> dateMap = new HashMap<String, AuditDetails>();
        Session session = null;
        Transaction tx = null;
        try {
        	session = sessionFactory.openSession();
        	tx = session.beginTransaction();
        	for (int i = 0; i < unAuditedRecords.size(); i++) {
        		USMCountQueue countQueue = unAuditedRecords.get(i);
        		// This rounded time both forms the day key and becomes the date of a new
        		// AuditDetails, so the key and the stored date agree.
        		java.util.Date dt = new java.util.Date(Utility.roundTimeToMidNight(new java.util.Date(countQueue.getDateAdded().getTime())).getTime());
        		String dtStr = formatter.format(dt);
        		AuditDetails ad = dateMap.get(dtStr);
        		if (ad== null) {
        			ad = new AuditDetails(new java.sql.Date(dt.getTime()));
        			dateMap.put(dtStr, ad);
        		}
        		ad.processCount(countQueue);
        		//mark count queue as audited
        		countQueue.setAudited(1);
        		session.update(countQueue);
        	}

        	logger.info("Count Auditing started");
        	//Get or Create his date and add the details to the DB only.
        	Iterator dateIterator= dateMap.keySet().iterator();
        	List<USMCountAudit> auditRecordList = new ArrayList<USMCountAudit>();
        	while (dateIterator.hasNext()) {
        		logger.debug("Iterating over audit record list");
        		AuditDetails details = dateMap.get(dateIterator.next());
        		// An existing record for the day has its decrypted JSON combined with this run's
        		// totals through mergeJson, rather than being overwritten.
        		USMCountAudit auditRecord = auditDao.getByDateAdded(details.getDate());
        		if (auditRecord == null) {
        			auditRecord = new USMCountAudit();
        			auditRecord.setDateAdded(details.getDate());
        			auditRecord.setEntDetails(PasswordManager.getInstance().encrypt(details.toJson().toString()));
        		} else {
        			// If an existing record has null details, it is written with this run's totals
        			// alone.
        			if (auditRecord.getEntDetails() != null) {
        				JSONObject object = new JSONObject(PasswordManager.getInstance().decrypt(auditRecord.getEntDetails()));
        				details.mergeJson(object);
        			}

        			auditRecord.setEntDetails(PasswordManager.getInstance().encrypt(details.toJson().toString()));
        		}
        		auditRecordList.add(auditRecord);
        	}
        	logger.debug("Audit recording completed for available count");

        	Thread.sleep(1000);
        	//update audit records at this point of time only
        	for(USMCountAudit usmCountAudit:auditRecordList)
        	{
        		// Audit records are written only after every day has been built, inside the same
        		// transaction as the row updates.
        		session.saveOrUpdate(usmCountAudit);
        	}

        	tx.commit();
        	logger.debug("Counts are audited and saved in Database");
        }catch(Exception e)
        {
        	logger.error("Error while processing the counts a unknown exception", e);
        	tx.rollback();
        }
        finally
        {
           // The session is closed whether the commit succeeded or the work was rolled back.
           if(session!=null)
        	{	
        		session.close();	
        	}
        }

    } 
    
    /**
     * Sends this node's queued usage to the platform at paltformUrl. Platform, Interact, Journey,
     * Deliver and link connector usage is reduced to one count string per product name. Campaign
     * rows are sent one by one with their partition. Each product whose send returns true then has
     * its queue rows deleted; a false result leaves them queued for a later pass.
     */
    private void increamentCountToMasterPlatfrorm(String paltformUrl,SessionFactory sessionFactory)
    {
    	Map<String,String> countMap = new HashMap<String, String>();
    	// Maps a product name to the result of its send, with entries only for the products
    	// present in countMap.
    	Map<String,Boolean> coutnClean = new HashMap<String, Boolean>();
    	LicenseRestClient lrc= new LicenseRestClient();
    	// Platform usage is the first row of getMaxconsumption's result, not a sum; the other
    	// products are summed.
    	getSlaveProductUsage(this.countQueue.getMaxconsumption(PRODUCTS.PLATFORM.getIntValue()),PRODUCTS.PLATFORM,countMap);
    	getSlaveProductUsage(this.countQueue.getAllForProduct(PRODUCTS.INTERACT.getIntValue()),PRODUCTS.INTERACT,countMap);
    	getSlaveProductUsage(this.countQueue.getAllForProduct(PRODUCTS.JOURNEY.getIntValue()),PRODUCTS.JOURNEY,countMap);
    	getSlaveProductUsage(this.countQueue.getAllForProduct(PRODUCTS.DELIVER.getIntValue()),PRODUCTS.DELIVER,countMap);
    	getSlaveProductUsage(this.countQueue.getAllForProduct(PRODUCTS.LINK_CONNECTOR.getIntValue()),PRODUCTS.LINK_CONNECTOR,countMap);
    	getSlaveCampaignUsage(this.countQueue.getAllForProduct(PRODUCTS.CAMPAIGN.getIntValue()),paltformUrl,sessionFactory);
    	// Products other than campaign are sent with an empty partition string.
    	countMap.forEach( (featurName,counts ) -> {
    		Boolean b =coutnClean.put(featurName, lrc.incrementLicenseCountOnMasterPlatfrom(featurName,counts,paltformUrl,""));
    	});
    	
    	coutnClean.forEach((featurName,isSycn) -> {
    		 cleanUpUSMCountQueueTable(featurName,isSycn,sessionFactory);
    	});
    	
    	
    	
    }
    
    /**
     * Campaign usage is not summed. Each row is sent on its own with its count and its partition,
     * and every successful send triggers cleanup for that row's feature name.
     */
    private void  getSlaveCampaignUsage(List<USMCountQueue> allForProduct,String paltformUrl,SessionFactory sessionFactory) {
    	LicenseRestClient lrc= new LicenseRestClient();
    	for (USMCountQueue usmCountQueue : allForProduct) {
    		if( lrc.incrementLicenseCountOnMasterPlatfrom(usmCountQueue.getFeatureName(),usmCountQueue.getAddedCounts()+"",paltformUrl,usmCountQueue.getPartition())) {
    			cleanUpUSMCountQueueTable(usmCountQueue.getFeatureName(), true, sessionFactory);
    		}
    	}
    	
    }
    
    /**
     * When countClean is true, maps featureName to a product with PRODUCTS.getProduct and deletes
     * every queue row of that product in one transaction. When it is false, nothing is touched.
     */
    private void cleanUpUSMCountQueueTable(String featureName, Boolean countClean , SessionFactory sessionFactory) {
    	Session openSession = null;
        Transaction beginTransaction = null;
    	try {
    		if(countClean)
    		{
    			openSession = sessionFactory.openSession();
    			beginTransaction = openSession.beginTransaction();
    			List<USMCountQueue> allForProduct = this.countQueue.getAllForProduct(PRODUCTS.getProduct(featureName).getIntValue());
    			for (USMCountQueue usmCountQueue : allForProduct) {
    				openSession.delete(usmCountQueue);
    			}
    			beginTransaction.commit();
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		beginTransaction.rollback();
    	}
    	finally {
    		 if(openSession!=null)
    		        	{	
    					openSession.close();	
    		        	}
    		  
    	}
    		
    	
    	
    	
    }
    
    /**
     * Adds at most one entry to countMap, keyed by product name. For PLATFORM it takes the first
     * row's added counts as they are, so even zero is sent; a null or empty list adds nothing.
     * Other products are summed: rows of 3, 0 and 5 give "8", and a zero total adds no entry.
     */
    private void getSlaveProductUsage(List<USMCountQueue> counts,PRODUCTS product,Map<String, String> countMap)
    {
    	long maxCount = 0;
    	if(product == PRODUCTS.PLATFORM)
    	{
    		if(counts!=null && counts.size()>0) {
    			USMCountQueue usmCountQueue = counts.get(0);
    			countMap.put(product.getName(), usmCountQueue.getAddedCounts()+"");
    		}
    	}
    	else
    	{
    		
        	for (int i = 0; i < counts.size(); i++) {
        		maxCount+=counts.get(i).getAddedCounts();
        	}
        	if(maxCount>0)
        	{
        		countMap.put(product.getName(), maxCount+"");
        	}
    	}
    }
    
    /**
     * Pushes one product's queued rows through the given processor and returns the total the
     * processor reports as pushed. Deliver rows are first grouped by feature name and each group
     * is processed separately; one named feature uses a CampaignCountProcessor instead of the
     * given processor. Every other product is processed as one list. A positive total calls
     * CountSyncService.syncDetails before returning.
     */
    private long processCounts(PRODUCTS product,DefaultCountProcessor countProcessor,SessionFactory sessionFactory) throws CountException {
        List<USMCountQueue> platformCounts = null;
        
        platformCounts = countQueue.getAllForProduct(product.getIntValue());
        Map<String, List<USMCountQueue>> deliverFeatureMap = null;
        // Only Deliver rows are grouped. For every other product deliverFeatureMap stays null, so
        // the else branch below runs.
        if(product.getIntValue() == PRODUCTS.DELIVER.getIntValue()) {
        	
        	deliverFeatureMap= new HashMap<String, List<USMCountQueue>>();
        	for (USMCountQueue usmCountQueue : platformCounts) {
        		String featureName = usmCountQueue.getFeatureName();
            	if (deliverFeatureMap.containsKey(featureName)) {
            		List<USMCountQueue> list = deliverFeatureMap.get(featureName);
            		list.add(usmCountQueue);
            		deliverFeatureMap.put(featureName, list);
            	} else {
            		List<USMCountQueue> delvierFeatureCounts = new ArrayList<USMCountQueue>();
            		delvierFeatureCounts.add(usmCountQueue);
            		deliverFeatureMap.put(featureName, delvierFeatureCounts);
            	}
        	}
        }
        
        //Process each of the count queue row.
        long entitlementPushed = 0L;
        
        // Push Entitlements for each Feature Name
        if(deliverFeatureMap != null && !deliverFeatureMap.isEmpty()) {
        	Set<Entry<String, List<USMCountQueue>>> entrySet = deliverFeatureMap.entrySet();
        	for(Entry<String, List<USMCountQueue>> entry: entrySet) {
        		List<USMCountQueue> value = entry.getValue();
        		if (platformCounts.size() > 0) {
        			if(entry.getKey().equals("Deliver_Push_Kumulos")) {
        				
        				CampaignCountProcessor campaignCountProcessor = new CampaignCountProcessor(campaignPartitionCountDao);
        				entitlementPushed += campaignCountProcessor.processCountQueueElements(value,product,sessionFactory);
        			} else {
        				entitlementPushed += countProcessor.processCountQueueElements(value,product,sessionFactory);
        			}
        			
        			if(product == PRODUCTS.PLATFORM) {
        				
        				cleanUpUSMCountQueueTable(PRODUCTS.PLATFORM.getName(), true, sessionFactory);
        			}
        		}
        	}
        	
        } else {
        	
        	// An empty queue skips the processor entirely and contributes 0.
        	if (platformCounts.size() > 0) {
        		entitlementPushed += countProcessor.processCountQueueElements(platformCounts,product,sessionFactory);
        		// After platform rows are processed without an exception, every PLATFORM queue row
        		// is deleted in a separate transaction.
        		if(product == PRODUCTS.PLATFORM) {
        			
        			cleanUpUSMCountQueueTable(PRODUCTS.PLATFORM.getName(), true, sessionFactory);
        		}
        	}
        }
      
        
        if(entitlementPushed > 0) {
        	//Call Sync Details
        	CountSyncService.getInstance().syncDetails();
        }
        
        return entitlementPushed;
    }

}
