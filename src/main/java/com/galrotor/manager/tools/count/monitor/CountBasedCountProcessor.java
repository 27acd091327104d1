/*
 * Processes queue rows with the count-based routine inherited from DefaultCountProcessor, passing
 * it the campaign partition DAO given to the constructor. Its body matches
 * CampaignCountProcessor's, but it is a separate type.
 */
package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.dao.hibernet.USMCampaignPartitionCountDao;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

public class CountBasedCountProcessor extends DefaultCountProcessor {
	
	private static Logger logger = Logger.getLogger(CountBasedCountProcessor.class);
	
	private USMCampaignPartitionCountDao campaignPartitionCountDao = null;
	
	public CountBasedCountProcessor(USMCampaignPartitionCountDao campaignPartitionCountDao) {
		this.campaignPartitionCountDao = campaignPartitionCountDao;
	}
	
	/**
	 * AsyncMonitorService uses this for PLATFORM rows. When it returns normally, every PLATFORM
	 * queue row is then deleted.
	 */
	@Override
	public long processCountQueueElements(List<USMCountQueue> rows,
			ProductDetails.PRODUCTS product, SessionFactory sessionFactory)
			throws CountException {
		return processCountQueueElementsForCountBased(rows,product,sessionFactory,campaignPartitionCountDao);
	}
}
