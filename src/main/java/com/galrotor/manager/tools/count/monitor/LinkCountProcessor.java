/*
 * Settles queued link-node usage with the license server as a single batch. It reduces the queue
 * rows to one usage figure per feature name, then releases the existing link licenses. It acquires
 * one framework unit and then each feature's usage. Finally it deletes the rows and writes their
 * total into a daily audit record, all inside one Hibernate transaction. It extends the default
 * processor and reuses its product-based server call and its audit writer. On failure the
 * transaction rolls back; an expired token clears the count manager session, and an
 * insufficient-license error starts a sync.
 */
package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.ApplicationCountManager;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.CountSyncService;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsBatch;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class LinkCountProcessor extends DefaultCountProcessor {
	private static Logger logger = Logger.getLogger(LinkCountProcessor.class);

	@Override
	public long processCountQueueElements(List<USMCountQueue> rows, ProductDetails.PRODUCTS product,
			SessionFactory sessionFactory) throws CountException {
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();

		try {
			// usageMap keeps, for each feature, the first row's added count, and later rows can
			// only raise a zero to 1. For example, counts 0 then 5 give 1, and counts 3 then 7
			// give 3.
			Map<String,Long> usageMap = new HashMap<String,Long>();
			for (int i = 0; i < rows.size(); i++) {
				if(usageMap.get(rows.get(i).getFeatureName()) != null)
				{
					long value = usageMap.get(rows.get(i).getFeatureName());
					if(value == 0 && rows.get(i).getAddedCounts() > 0) {
						usageMap.put(rows.get(i).getFeatureName(), 1L);
					}
				}else {
					usageMap.put(rows.get(i).getFeatureName(), rows.get(i).getAddedCounts());
				}
			}
			/* Now how to release HCL Link Nodes */
			if(rows.size() > 0) {

				int count = 0;
				ApplicationCountManager countManager = ApplicationCountManager.getInstance();
				// Releases the framework license and every available feature whose name starts
				// with HCL_LINK before the acquisitions below.
				countManager.releaseProductLicense(ProductDetails.PRODUCTS.LINK_CONNECTOR_FRAMEWORK.getName(), false);
				List<ProductDetails> pdList = LicenseManager.getInstance().getAvailableProductDetailsList();
				for(int i = 0; i < pdList.size(); i++) {
					ProductDetails pd = pdList.get(i);
					if(pd.getFeatureName().startsWith("HCL_LINK")){
						countManager.releaseProductLicense(pd.getFeatureName(), false);
					}
				}
				// One framework unit is acquired first; in non-production mode the inherited
				// method returns true without calling the server. If it returns false because no
				// license details exist, the per-feature acquisitions and the row deletion are
				// skipped and the commit changes nothing.
				if (updateProductCountToServer(ProductDetails.PRODUCTS.LINK_CONNECTOR_FRAMEWORK, 1, null)) {
					Iterator<String> itr = usageMap.keySet().iterator();
					while (itr.hasNext()) {
						String featureName = itr.next();
						long usage = usageMap.get(featureName);
						// count totals the per-feature usages, so usages 1 and 3 give 4, and that
						// total becomes the audit value for the batch.
						updateProductCountToServer(featureName, usage);
						count += usage;
					}
					clearCountTableAndUpdateAuditTable(rows, count, session);
				} else {
					logger.trace("Count processing rejected by FlexNet...");
				}
			}
			tx.commit();
		} catch (CountException e) {
			logger.error("Error while processing the counts", e);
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
		} catch (Exception e) {
			logger.error("Error while processing the counts a unknown exception", e);
			tx.rollback();
		} finally {
			session.close();
		}
		// Returns the number of input rows whether the batch was committed or rolled back.
		return rows.size();
	}

	/**
	 * Removed the queue entries which have been processed.
	 * 
	 * @param rows
	 * @param count
	 */
	protected void clearCountTableAndUpdateAuditTable(List<USMCountQueue> rows, long count, Session session) {
		// The audit date defaults to now and is replaced by the first row's timestamp when that is
		// not null; the feature name also comes from the first row only.
		Timestamp addedDate = new Timestamp(System.currentTimeMillis());
		String featureName = null;
		if(rows != null && !rows.isEmpty()) {
			featureName = rows.get(0).getFeatureName();
		}
		// All rows are deleted, then one audit update records count for the whole batch under
		// LINK_CONNECTOR, where the inherited method sets that day's link connector column to
		// count instead of adding to it.
		for (int i = 0; i < rows.size(); i++) {
			USMCountQueue ele = rows.get(i);
			if( i == 0 && ele.getDateAdded() !=null ) {
					addedDate = ele.getDateAdded();
			}
			session.delete(ele);
		}
		
		/* Also update back into audit table */
		updateProductCountToAuditTable(addedDate, ProductDetails.PRODUCTS.LINK_CONNECTOR, count, session, featureName);
	}

	/**
	 * Acquires the given count of the license feature on the server.
	 * 
	 * @param product
	 * @param count
	 * @return
	 * @throws CountException
	 */
	protected boolean updateProductCountToServer(String product, long count)
			throws CountException {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);

		new Date(cal.getTimeInMillis());
		ApplicationCountManager countManager = ApplicationCountManager.getInstance();
		// Unlike the inherited product-based version, this has no non-production shortcut, so it
		// looks up details and acquires a license in every mode; missing details return false.
		ProductDetailsBatch prodDetails = LicenseManager.getInstance().getLicenseDetails(product);
		if (prodDetails == null) {
			logger.error("Unable to find the license details for product " + product);
			return false;
		}
		logger.debug("Updating the count of " + product + " to the server, counts are : " + count);
		countManager.acquireProductLicense(product, count, prodDetails.getMaximumExpiryDate());
		return true;
	}
}
