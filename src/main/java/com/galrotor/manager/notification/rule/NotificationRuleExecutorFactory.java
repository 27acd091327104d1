/*
 * Chooses the executor class for a stored rule from its numeric type. It returns null when the
 * rule is null, when its type is unknown, or when the type has no executor here.
 */
package com.galrotor.manager.notification.rule;

import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;
import com.galrotor.manager.tools.count.notification.rule.CountConsumptionRuleExecutor;
import com.galrotor.manager.tools.count.notification.rule.CountExpiryDateRuleExecutor;

public class NotificationRuleExecutorFactory {
	
	public static INotificationRuleExecutor getExecutor(USMNotificationRule notificationRule) {
		INotificationRuleExecutor executor = null;
		if(notificationRule != null) {
			INotificationRuleExecutor.RULE_TYPE ruleType = INotificationRuleExecutor.RULE_TYPE.getRuleType(notificationRule.getType()); 
			// unknown rule types have no executor
			if(ruleType != null) {
				// Type 3 (COUNT_NON_CONNECTIVITY_EXECUTOR) is a known RULE_TYPE but reaches the
				// default branch, so it also yields null.
				switch (ruleType) {
				case COUNT_CONSUMPTION_EXECUTOR:
					executor = new CountConsumptionRuleExecutor(notificationRule);
					break;
				case COUNT_EXPIRY_EXECUTOR:
					executor = new CountExpiryDateRuleExecutor(notificationRule);
					break;
				default:
					break;
				}
			}
		}
		return executor;
	}

}
