/*
 * Plain holder linking an entitlement id to a notification rule id. Its own id starts at 0 until
 * set.
 */
package com.galrotor.manager.tools.count.datamodel;

public class USMCountUsageAlert {
    private long id=0;
    private String entitlementId;
    private long notificationRuleId;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }

    public long getNotificationRuleId() {
        return notificationRuleId;
    }

    public void setNotificationRuleId(long notificationRuleId) {
        this.notificationRuleId = notificationRuleId;
    }
}
