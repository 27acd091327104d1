/*
 * Declares storage for usage alert records: lookups by entitlement ID alone or with a notification
 * rule ID, plus insert, update and delete.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountUsageAlert;

public interface USMCountUsageAlertDao {
    public USMCountUsageAlert getByEntitlementId(String licenseID);
    public USMCountUsageAlert getByEntitlementIdAndRuleId(String licenseID, long ruleId);
    public long save(USMCountUsageAlert usageAlert);
    public void update(USMCountUsageAlert usageAlert);
    public void delete(USMCountUsageAlert usageAlert);

}
