package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.ApplicationCountManager;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.CountSyncService;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.dao.hibernet.USMCampaignPartitionCountDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsBatch;
import com.galrotor.manager.tools.count.datamodel.USMCampaignPartitionCount;
import com.galrotor.manager.tools.count.datamodel.USMCountAudit;
import com.galrotor.manager.tools.count.datamodel.USMCountAuditDetail;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;
import com.galrotor.manager.tools.helper.LicenseUtility;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class DefaultCountProcessor {
	private static Logger logger = Logger.getLogger(DefaultCountProcessor.class);

	public long processCountQueueElements(List<USMCountQueue> rows, ProductDetails.PRODUCTS product, SessionFactory sessionFactory)
				throws CountException {
		// The queue deletes and audit writes run in this session's transaction and are only
		// committed once the server has accepted the count.
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		long maxCount = 0;
		try {
			/* Get total count of estimation */
			maxCount = this.getSumOfAddedCount(rows);

			/* Hcl Link Nodes */
			String featureName = null;
			// The feature of the first row is used for the whole batch, so all rows are expected
			// to share one feature.
			if(rows != null && rows.size() > 0) {
				featureName = rows.get(0).getFeatureName();
			}

			logger.info("Processing the count for product " + product.getLabel() + " completed, "
					+ "total entitlements to be consumed " + maxCount);

			/**
			 * Now have to update the server for the total count so that the products are
			 * taken out of the server. If this is available then need to clear the table
			 * and update the aduit table
			 */
			if (updateProductCountToServer(product, maxCount, featureName)) {
				/* Clear the entries and update the audit table */
				clearCountTableAndUpdateAuditTable(rows, product, session);
			} else {
				logger.trace("Count processing rejected by FlexNet...");
			}
			tx.commit();

		} catch (CountException e) {
			logger.error("Error while processing the counts", e);
			// An expired token clears the server session and then falls through to the
			// insufficient-license check. Every CountException path rolls back, so the queue rows
			// remain to be retried.
			if (e.getErrorCode() == CountException.ERROR_CODE.TOKEN_EXPIRED) {
				/* Opps Session is expired */
				ApplicationCountManager countManager = ApplicationCountManager.getInstance();
				/* clear the session immediately no checks */
				countManager.clearSession();
			}
			/* Any other error we know is see if there is any re-sync required */
			if (e.getErrorCode() == CountException.ERROR_CODE.INSUFFICIENT_LICENSE) {
				logger.error("Insufficient number of entitlement's.");
				/**
				 * Insufficient license requested to the server begin the synchronization of the
				 * products
				 */
				CountSyncService.getInstance().syncDetails();
			}
			tx.rollback();
			return maxCount;
		} catch (Exception e) {
			logger.error("Error while processing the counts a unknown exception", e);
			tx.rollback();
			return maxCount;
		} finally {
			session.close();
		}
		return maxCount;
	}

	/**
	 * To get the total count to be added for this product
	 * 
	 * @param rows
	 * @return
	 */
	public long getSumOfAddedCount(List<USMCountQueue> rows) {
		long maxCount = 0;
		for (int i = 0; i < rows.size(); i++) {
			maxCount += rows.get(i).getAddedCounts();
		}
		return maxCount;
	}

	/**
	 * Removed the queue entries which have been processed.
	 * 
	 * @param rows
	 * @param product
	 */
	protected void clearCountTableAndUpdateAuditTable(List<USMCountQueue> rows,
														ProductDetails.PRODUCTS product, Session session) {
		for (int i = 0; i < rows.size(); i++) {
			USMCountQueue ele = rows.get(i);
			String featureName = ele.getFeatureName();

			/* Also update back into audit table */
			updateProductCountToAuditTable(ele.getDateAdded(), product, ele.getAddedCounts(), session, featureName);
			// Each queue row is deleted in the same transaction that writes its audit entry.
			session.delete(ele);
		}
	}

	/**
	 * Update the counts into the audit table as well.
	 * 
	 * @param timeAdded
	 * @param product
	 */
	protected void updateProductCountToAuditTable(Timestamp timeAdded, ProductDetails.PRODUCTS product, long count,
													Session session, String featureName) {
		/*
		 * There are records to be added note a audit record is inserted or updated for
		 * each product of each day. If an audit record for a day exists then its
		 * updated otherwise then a new audit is added
		 */
		/* Truncate the time and only keep the date */
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		// This is a fallback that keeps the full timestamp, and it is used only if reparsing the
		// formatted date fails.
		Date dateAdded = new Date(timeAdded.getTime());
		try {
			// Formatting as dd/MM/yyyy and then parsing the result back drops the time of day,
			// giving local midnight of the same day, which is the key for the daily audit row.
			java.util.Date dt = formatter.parse(formatter.format(new java.util.Date(timeAdded.getTime())));
			dateAdded = new Date(dt.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Query query = session.createQuery("from USMCountAudit r where r.dateAdded=:dateAdded");
		query.setParameter("dateAdded", dateAdded);
		List<USMCountAudit> list = query.list();
		USMCountAudit audit = null;
		USMCountAuditDetail countDetails = null;

		// There is one audit header per day. If several exist, the first one returned is used.
		if (list != null && list.size() > 0) {
			audit = list.get(0);
			/* Hcl link */
			Query queryAuditDetail = session.createQuery(
					"from USMCountAuditDetail r where r.featureName=:featureName and r.headerId=:headerId");
			queryAuditDetail.setParameter("featureName", featureName);
			long headerId = audit.getId();
			queryAuditDetail.setParameter("headerId", headerId);
			List<USMCountAuditDetail> listAuditDetail = queryAuditDetail.list();
			if (listAuditDetail == null || listAuditDetail.isEmpty()) {
				countDetails = new USMCountAuditDetail();
			} else {
				countDetails = listAuditDetail.get(0);
			}
		}
		// When the header exists but no detail matches, a fresh detail is created and later saved
		// through saveOrUpdate.
		boolean isNewRecord = false;
		if (audit == null) {
			audit = new USMCountAudit(dateAdded);
			countDetails = new USMCountAuditDetail();
			isNewRecord = true;
		}
		if (product == ProductDetails.PRODUCTS.PLAN) {

			// For PLAN, COLLABORATE, PLAN_ENTERPRISE, CAMPAIGN, PLATFORM and LINK_CONNECTOR the
			// day's value is overwritten. INTERACT, CONTACT_OPTIMIZE and JOURNEY are accumulated
			// instead.
			audit.setMarketingOperations(count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.COLLABORATE) {

			audit.setCollaborate(count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.PLAN_ENTERPRISE) {

			audit.setMarketingOperationsEnterprise(count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.CAMPAIGN) {

			audit.setCampaign(count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.INTERACT) {

			audit.setInteract(audit.getInteract() + count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.CONTACT_OPTIMIZE) {

			audit.setContactOptimize(audit.getContactOptimize() + count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);
		} else if (product == ProductDetails.PRODUCTS.DELIVER) {
			// DELIVER overwrites the count only when the enum's name is "Deliver_Push_Kumulos",
			// and otherwise adds it to the existing value.
			if (product.getName().equals("Deliver_Push_Kumulos")) {
				audit.setDeliver(count);
			} else {
				audit.setDeliver(audit.getDeliver() + count);
			}
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);

		} else if (product == ProductDetails.PRODUCTS.PLATFORM) {

			audit.setPlatform(count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);
		} else if (product == ProductDetails.PRODUCTS.JOURNEY) {

			audit.setJourney(audit.getJourney() + count);
			updateAuditAndAuditeDetailTable(audit, countDetails, count, product, featureName);
		} else if (product == ProductDetails.PRODUCTS.LINK_CONNECTOR) {

			// LINK_CONNECTOR sets only the header and leaves the detail unfilled, so its
			// featureName, product and count are not set here.
			audit.setLinkConnector(count);
		}
		if (isNewRecord) {
			logger.info(
					"Adding a new record for " + dateAdded + " with count " + count + " for product " + product.getLabel());
			// The detail needs the id that is generated when the header is saved, so the header
			// has to be saved first.
			Long AuditID = (Long) session.save(audit);
			countDetails.setHeaderId(AuditID);
			session.save(countDetails);
		} else {
			logger.info("Updating a exsisting record for " + dateAdded + " with count " + count + " for product "
					+ product.getLabel());
			session.update(audit);
			countDetails.setHeaderId(audit.getId());
			session.saveOrUpdate(countDetails);
		}
	}

	private void updateAuditAndAuditeDetailTable(USMCountAudit audit, USMCountAuditDetail countDetails, long count,
			ProductDetails.PRODUCTS product, String featureName) {
		// For the platform feature the detail count is overwritten, and for every other feature it
		// is accumulated. A null featureName throws here.
		if (featureName.equalsIgnoreCase(ProductDetails.PRODUCTS.PLATFORM.getName())) {
			countDetails.setDetailCount(count);
		} else {
			countDetails.setDetailCount(countDetails.getDetailCount() + count);
		}
		countDetails.setFeatureName(featureName);
		countDetails.setProduct(product.getIntValue());
	}

	/**
	 * Acquires the given count of the product license on the server.
	 * 
	 * @param product
	 * @param count
	 * @return
	 * @throws CountException
	 */
	protected boolean updateProductCountToServer(ProductDetails.PRODUCTS product, long count, String featureName)
			throws CountException {
		// In non-production mode nothing is acquired and success is reported, so queue rows are
		// still cleared and audited.
		if (LicenseUtility.isNonProdModeEnabled()) {
			return true;
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);

		new java.util.Date(cal.getTimeInMillis());
		ApplicationCountManager countManager = ApplicationCountManager.getInstance();
		ProductDetailsBatch prodDetails = null;

		// A feature name takes precedence over the product when looking up license details.
		if (featureName != null) {
			prodDetails = LicenseManager.getInstance().getLicenseDetails(featureName);
		} else {
			prodDetails = LicenseManager.getInstance().getLicenseDetails(product);
		}
		if (prodDetails == null) {
			logger.error("Unable to find the license details for product " + product.getLabel());
			return false;
		}
		logger.debug("Updating the count of " + product.getLabel() + " to the server, counts are : " + count);
		// The acquire uses the latest expiry among the license details. A CountException from this
		// call propagates to the caller's handler.
		countManager.acquireProductLicense(product, count, prodDetails.getMaximumExpiryDate(), featureName);
		return true;
	}

	/**
	 * This method would process for count based calculation it gets the previous
	 * count for that day starts with that have a count per partition contained per
	 * day
	 * 
	 * @param rows
	 * @param product
	 * @param sessionFactory
	 * @return
	 * @throws CountException
	 */
	public long processCountQueueElementsForCountBased(List<USMCountQueue> rows, ProductDetails.PRODUCTS product,
											SessionFactory sessionFactory, USMCampaignPartitionCountDao campaignPartitionCountDao)
			throws CountException {
		// Everything in this method shares one session and one transaction, so the partition rows,
		// audit rows and queue deletes are committed together or rolled back together.
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		long finalUploadedCount = 0; 
		/* Hcl Link Nodes */
		String featureName = null;
		try {
			/*
			 * This map contains the summary for each date a summary per partition for each
			 * date note the campaign ID and campaign code are not nesessory
			 */
			Map<java.util.Date, Map<String, USMCampaignPartitionCount>> datePartitionMap = new HashMap<java.util.Date, Map<String, USMCampaignPartitionCount>>();
			for (int i = 0; i < rows.size(); i++) {
				USMCountQueue countRecord = rows.get(i);
				featureName = countRecord.getFeatureName();
				String partitionName = countRecord.getPartition();
				// A platform row without a partition is filed under "MASTER", so all such rows for
				// a day share one entry in the partition map.
				if(product == ProductDetails.PRODUCTS.PLATFORM && partitionName == null) {
					partitionName = "MASTER"; 
				}
				java.util.Date dateOfRecord = LicenseUtility.roundTimeToMidNight(new java.util.Date(countRecord.getDateAdded().getTime()));
				/* Get partition for that day */
				Map<String, USMCampaignPartitionCount> partitionMap = datePartitionMap.get(dateOfRecord);
				if (null == partitionMap) {
					/**
					 * null means the previous existing records has to come from database since the
					 * read was not loaded as of now
					 */
					partitionMap = this.getPreviousPartitionMap(product, campaignPartitionCountDao, dateOfRecord);
				}
				USMCampaignPartitionCount previousValue = partitionMap.get(partitionName);
				if (null == previousValue) {
					/* This is the first occurrence of this partition for the date so lets start */
					previousValue = new USMCampaignPartitionCount();
					previousValue.setProduct(product.getIntValue());
					if (product == ProductDetails.PRODUCTS.PLATFORM) {
						partitionName = "MASTER";
					}
					previousValue.setPartition(partitionName);
					previousValue.setUpdatedOn(new Timestamp(dateOfRecord.getTime()));
					partitionMap.put(partitionName, previousValue);
				}

				// This sets the last count rather than adding to it, so for a given date and
				// partition the last row in list order wins. For example, queue rows of 5 and then
				// 8 for one partition on one day store 8, not 13.
				previousValue.setLastCount(countRecord.getAddedCounts());
				datePartitionMap.put(dateOfRecord, partitionMap);
			}
			Iterator<java.util.Date> dtItr = datePartitionMap.keySet().iterator();
			Map<java.util.Date, Long> dateCountConsumed = new HashMap<java.util.Date, Long>();
			java.util.Date latestDate = null;
			while (dtItr.hasNext()) {
				long maxCount = 0;
				java.util.Date dt = dtItr.next();
				/* Finding the latest date */
				if (latestDate == null || (latestDate.getTime() < dt.getTime())) {
					latestDate = dt;
				}
				Map<String, USMCampaignPartitionCount> partitionMap = datePartitionMap.get(dt);
				List<USMCampaignPartitionCount> lst = new ArrayList<USMCampaignPartitionCount>();
				Iterator<String> itr = partitionMap.keySet().iterator();
				while (itr.hasNext()) {
					USMCampaignPartitionCount c = partitionMap.get(itr.next());
					lst.add(c);
					// An id of 0 is taken to mean the row has never been stored, so it is
					// inserted, and rows with any other id are updated.
					if (c.getId() == 0) {
						session.save(c);
					} else {
						session.update(c);
					}
					// The day's total is the sum of the last counts across all of its partitions,
					// for example partitions A=8 and B=3 give 11 for that date.
					maxCount += c.getLastCount();
				}
				dateCountConsumed.put(dt, maxCount);
			}
			ApplicationCountManager countManager = ApplicationCountManager.getInstance();
			// Before acquiring again, the currently held license is released, so what is acquired
			// below replaces the earlier amount rather than adding to it.
			if (LicenseUtility.isNonProdModeEnabled() == false) {
				// fix for kumulos
				if (featureName.equals("Deliver_Push_Kumulos")) {
					countManager.releaseProductLicense(featureName, false);
				} else {
					countManager.releaseProductLicense(product, false);
				}
			}
			/* Here only the latest date I would claim the license */
			finalUploadedCount = dateCountConsumed.get(latestDate);
			/* Now have to update the server */
			if (updateProductCountToServer(product, finalUploadedCount, featureName)) {
				/* Update the audit table for this partition */
				Iterator<java.util.Date> it = dateCountConsumed.keySet().iterator();
				while (it.hasNext()) {
					java.util.Date d = it.next();
					updateProductCountToAuditTable(new Timestamp(d.getTime()), product,
																dateCountConsumed.get(d), session, featureName);
				}
				/* Once successfully captured clear the queue */
				for (int i = 0; i < rows.size(); i++) {
					USMCountQueue ele = rows.get(i);
					session.delete(ele);
				}
			} else {
				logger.trace("Count processing rejected by FlexNet...");
			}
			tx.commit();
		} catch (CountException e) {
			logger.error("Error while processing the counts", e);
			// An expired token clears the cached server session. An insufficient or expired
			// entitlement instead starts a resync of product details, and in every case the
			// transaction is rolled back.
			if (e.getErrorCode() == CountException.ERROR_CODE.TOKEN_EXPIRED) {
				/* Opps Session is expired */
				ApplicationCountManager countManager = ApplicationCountManager.getInstance();
				/* clear the session immediately no checks */
				countManager.clearSession();
			} else {
				/* Any other error we know is see if there is any re-sync required */
				if (e.getErrorCode() == CountException.ERROR_CODE.INSUFFICIENT_LICENSE) {
					logger.error("Insufficient number of entitlement's.");
					/**
					 * Insufficient license requested to the server begin the synchronization of the
					 * products
					 */
					CountSyncService.getInstance().syncDetails();
				}else if(e.getErrorCode() == CountException.ERROR_CODE.ERROR_ENTITLEMENT_EXPIRED){
					logger.error("Insufficient number of entitlement's.");
					/**
					 * Insufficient license requested to the server begin the synchronization of the
					 * products
					 */
					CountSyncService.getInstance().syncDetails();
				}
			}
			tx.rollback();
			return finalUploadedCount;
		} catch (Exception e) {
			logger.error("Error while processing the counts a unknown exception", e);
			tx.rollback();
			return finalUploadedCount;
		} finally {
			session.close();
		}
		return finalUploadedCount;
	}

	/**
	 * Builds the partition to count map for the product from the stored records.
	 * The last count is reset to 0 for records whose update day differs from today.
	 * 
	 * @param product
	 * @param campaignPartitionCountDao
	 * @param date
	 * @return
	 */
	private Map<String, USMCampaignPartitionCount> getPreviousPartitionMap(ProductDetails.PRODUCTS product,
														USMCampaignPartitionCountDao campaignPartitionCountDao,
														java.util.Date date) {
		Map<String, USMCampaignPartitionCount> partitionMap = new HashMap<String, USMCampaignPartitionCount>();
		List<USMCampaignPartitionCount> partitionCounts = campaignPartitionCountDao.getAllForProduct(product.getIntValue(),
																							new java.sql.Date(date.getTime()));
		java.util.Date today = new java.util.Date(System.currentTimeMillis());
		for (int i = 0; i < partitionCounts.size(); i++) {
			USMCampaignPartitionCount cnt = partitionCounts.get(i);
			java.util.Date updatedDate = new java.util.Date(cnt.getUpdatedOn().getTime());
			// Only the day of the month is compared, so an updatedOn in the same day of a
			// different month or year is treated as today and its last count is kept.
			if (updatedDate.getDate() != today.getDate()) {
				cnt.setLastCount(0);
			}
			partitionMap.put(cnt.getPartition(), cnt);
		}
		return partitionMap;
	}
}
