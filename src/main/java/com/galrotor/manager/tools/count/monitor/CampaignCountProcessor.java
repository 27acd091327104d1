/*
 * Processes queue rows with the count-based routine inherited from DefaultCountProcessor, passing
 * it the campaign partition DAO given to the constructor. This replaces DefaultCountProcessor's
 * own processCountQueueElements.
 */
package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.dao.hibernet.USMCampaignPartitionCountDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

public class CampaignCountProcessor extends DefaultCountProcessor {
	
	private static Logger logger = Logger.getLogger(CampaignCountProcessor.class);
	
	private USMCampaignPartitionCountDao campaignPartitionCountDao = null;
	
	public CampaignCountProcessor(USMCampaignPartitionCountDao campaignPartitionCountDao) {
		this.campaignPartitionCountDao = campaignPartitionCountDao;
	}
	
	/**
	 * AsyncMonitorService uses this for CAMPAIGN rows and for one named Deliver feature group. The
	 * result is whatever the count-based routine reports as pushed.
	 */
	@Override
	public long processCountQueueElements(List<USMCountQueue> rows,
			ProductDetails.PRODUCTS product, SessionFactory sessionFactory)
			throws CountException {
		return processCountQueueElementsForCountBased(rows,product,sessionFactory,campaignPartitionCountDao);
	}
}
