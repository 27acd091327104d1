/*
 * Lookup and persistence operations for notification rules: finding them by type or by name,
 * saving new rules and updating existing ones.
 */
package com.galrotor.manager.notification.rule.datamodel.hibernet;

import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;

import java.util.List;

public interface USMNotificationRuleDao {
	public List<USMNotificationRule> getNotificationRuleByType(int ruleType);
	
	public USMNotificationRule getNotificationRuleByName(String name);
	
	public long save(USMNotificationRule rule);
	public void update(USMNotificationRule rule);
}
