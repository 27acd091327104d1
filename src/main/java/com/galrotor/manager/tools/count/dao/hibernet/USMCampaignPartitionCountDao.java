/*
 * Declares storage operations for campaign partition count records: load all, insert returning the
 * generated ID, update, and lookups by product, optionally narrowed to one update time.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCampaignPartitionCount;

import java.sql.Date;
import java.util.List;

public interface USMCampaignPartitionCountDao {
    public List<USMCampaignPartitionCount> getAll();
    public long save(USMCampaignPartitionCount partitionCount);
    public void update(USMCampaignPartitionCount partitionCount);
    public List<USMCampaignPartitionCount> getAllForProduct(int product);
    public List<USMCampaignPartitionCount> getAllForProduct(int product, Date date);


}
