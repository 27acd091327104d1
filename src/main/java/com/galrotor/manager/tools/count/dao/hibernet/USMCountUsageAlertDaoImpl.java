/*
 * Stores usage alert records through the inherited HibernateTemplate. Both lookups return the
 * first matching record, or null when none match, so callers must check for null. With more than
 * one match the query fixes no order, so which record comes first is not determined.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountUsageAlert;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Persists USMCountUsageAlert details into the database
 */

public class USMCountUsageAlertDaoImpl extends HibernateDaoSupport implements USMCountUsageAlertDao {
    @Override
    public USMCountUsageAlert getByEntitlementId(String licenseID) {
        List<USMCountUsageAlert> list;
        list = (List<USMCountUsageAlert>) getHibernateTemplate().find("from USMCountUsageAlert r where r.entitlementId=?0" , licenseID);
        if(list!=null && list.size()>0){
            return list.get(0);
        }
        return null;
    }

    @Override
    public USMCountUsageAlert getByEntitlementIdAndRuleId(String licenseID, long ruleId) {
        List<USMCountUsageAlert> list;
        // Both the entitlement ID and the rule ID must match, and ruleId is bound as a long.
        list = (List<USMCountUsageAlert>) getHibernateTemplate().find("from USMCountUsageAlert r where r.entitlementId=?0 and r.notificationRuleId=?1" , licenseID, ruleId);
        if(list!=null && list.size()>0){
            return list.get(0);
        }
        return null;
    }

    @Override
    public long save(USMCountUsageAlert usageAlert) {
        // save casts the generated identifier to long, so the ID must be a Long.
        return (long)getHibernateTemplate().save(usageAlert);
    }

    @Override
    public void update(USMCountUsageAlert usageAlert) {
        getHibernateTemplate().update(usageAlert);
    }

    @Override
    public void delete(USMCountUsageAlert usageAlert) {
        getHibernateTemplate().delete(usageAlert);
    }
}
