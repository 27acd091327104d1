/*
 * Declares storage for queued count entries: lookups by product, audited flag or feature name;
 * insert, update and delete; and queries picking the entries with the largest added counts for a
 * product, overall or per partition.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.util.List;

public interface USMCountQueueDao {
    public List<USMCountQueue> getAllForProduct(int product);
    public List<USMCountQueue> getAllForProduct(int product, int audited);
    public List<USMCountQueue> getAllForFeatureName(String featureName);
    public List<USMCountQueue> getAll();
    public List<USMCountQueue> getAllForAudited(int audited);
    public long save(USMCountQueue queue);
    public void update(USMCountQueue queue);
    public void delete(USMCountQueue queue);
     public List<USMCountQueue> getMaxconsumption(int product);
     public List<USMCountQueue> getMaxconsumptionGroupByPartition(int product);

}
