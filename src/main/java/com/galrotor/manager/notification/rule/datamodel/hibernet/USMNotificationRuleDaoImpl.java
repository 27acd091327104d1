/*
 * Implements rule storage with Spring's HibernateTemplate. Rules are found by HQL queries on type
 * or name, and saved or updated through the template.
 */
package com.galrotor.manager.notification.rule.datamodel.hibernet;

import com.galrotor.manager.notification.rule.datamodel.USMNotificationRule;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class USMNotificationRuleDaoImpl extends HibernateDaoSupport implements USMNotificationRuleDao{
	
	@SuppressWarnings("unchecked")
	public List<USMNotificationRule> getNotificationRuleByType(int ruleType)
	{
		// Uses the ?0 positional parameter, bound from the single-element argument array.
		return((List<USMNotificationRule>) getHibernateTemplate().find("from USMNotificationRule r where r.type=?0",new Object[]{ruleType}));
	}

	@SuppressWarnings("unchecked")
	@Override
	public USMNotificationRule getNotificationRuleByName(String name) {
		List<USMNotificationRule> ruleList = (List<USMNotificationRule>) getHibernateTemplate().find("from USMNotificationRule r where r.name=?0",new Object[]{name});
		// Returns the first match if several rules share the name, and null when none does.
		return ruleList.size() == 0 ? null : ruleList.get(0);
	}
	
	@Override
	public long save(USMNotificationRule rule)
	{
		// Casts the generated identifier to Long and unboxes it, so the mapped id must be a Long.
		return ((Long)getHibernateTemplate().save (rule));
	}
	
	@Override
	public void update(USMNotificationRule rule)
	{
		getHibernateTemplate().update(rule);
	}
}
