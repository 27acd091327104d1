/*
 * Builds ICondition objects: comparison, pattern, null and membership tests on one EntityProperty,
 * plus not, or and and to combine conditions into a tree. The resulting conditions are what
 * BaseDao's getCount and getAll take as filters.
 */
package com.galrotor.manager.utils.dao.criteria;

public interface IConditionBuilder {
	public ICondition in(EntityProperty property, Object[] values);
	public ICondition isNull(EntityProperty property);
	public ICondition startsWith(EntityProperty property, String value);
	public ICondition contains(EntityProperty property, String value);
	public ICondition lesserrThanOrEqual(EntityProperty property, Object value);
	public ICondition lesserThan(EntityProperty property, Object value);
	public ICondition greaterThanOrEqual(EntityProperty property, Object value);
	public ICondition greaterThan(EntityProperty property, Object value);
	public ICondition equals(EntityProperty property, Object value);
	
	public ICondition not(ICondition cond);
	public ICondition or(ICondition cond1, ICondition cond2);
	public ICondition and(ICondition cond1, ICondition cond2);
}
