/*
 * Declares the executor contract for notification rules and the numeric rule types stored with
 * each rule. The input given to processAndSendNotifications is an untyped Object, so each executor
 * decides what it accepts.
 */
package com.galrotor.manager.notification.rule;

public interface INotificationRuleExecutor {
	
	public enum RULE_TYPE {
		COUNT_CONSUMPTION_EXECUTOR		(1), 
		COUNT_EXPIRY_EXECUTOR			(2),
		COUNT_NON_CONNECTIVITY_EXECUTOR (3);
		
		private final int id;
		private RULE_TYPE(int id) {this.id = id;}
        /**
         * Maps stored ids 1 to 3 to their constants; any other id, including 0 or a negative
         * number, returns null.
         */
        public static RULE_TYPE getRuleType(int id)
        {
        	RULE_TYPE ruleType = null;
        	switch (id) {
             case 1:
            	 ruleType = COUNT_CONSUMPTION_EXECUTOR;
            	 break;
             case 2:
            	 ruleType = COUNT_EXPIRY_EXECUTOR;
            	 break;
             case 3:
            	 ruleType = COUNT_NON_CONNECTIVITY_EXECUTOR;
            	 break;
            
        	}
        	 return ruleType;
        }
        public int getId() {return id;}
    };

	public void processAndSendNotifications(Object eligibleForNotification);
	
}
