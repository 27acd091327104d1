/*
 * Implements IConditionBuilder by storing each request as a HibernateConditionImpl node made of a
 * RestrictionType and two untyped operands. Comparison and pattern methods store the
 * EntityProperty and the value. and and or store both child conditions. not and isNull leave the
 * second operand null. Nothing is validated or translated here; BaseDaoImpl later asks each node
 * for its Hibernate restriction, passing an alias map.
 */
package com.galrotor.manager.utils.dao.hibernate;

import com.galrotor.manager.utils.dao.criteria.EntityProperty;
import com.galrotor.manager.utils.dao.criteria.ICondition;
import com.galrotor.manager.utils.dao.criteria.IConditionBuilder;

public class HibernateConditionBuilder implements IConditionBuilder {
	public HibernateConditionBuilder() {
	}
	
	public ICondition and(ICondition cond1, ICondition cond2) {
		return createCondition(HibernateConditionImpl.RestrictionType.AND, cond1, cond2);
	}
	
	public ICondition or(ICondition cond1, ICondition cond2) {
		return createCondition(HibernateConditionImpl.RestrictionType.OR, cond1, cond2);
	}
	
	public ICondition not(ICondition cond) {
		return createCondition(HibernateConditionImpl.RestrictionType.NOT, cond, null);
	}
	
	public ICondition equals(EntityProperty property, Object value) {
		return createCondition(HibernateConditionImpl.RestrictionType.EQUALS, property, value);
	}

	public ICondition greaterThan(EntityProperty property, Object value) {
		return createCondition(HibernateConditionImpl.RestrictionType.GREATER, property, value);
	}
	
	public ICondition greaterThanOrEqual(EntityProperty property, Object value) {
		return createCondition(HibernateConditionImpl.RestrictionType.GREATER_OR_EQUAL, property, value);
	}

	public ICondition lesserThan(EntityProperty property, Object value) {
		return createCondition(HibernateConditionImpl.RestrictionType.LESSER, property, value);
	}

	public ICondition lesserrThanOrEqual(EntityProperty property, Object value) {
		return createCondition(HibernateConditionImpl.RestrictionType.LESSER_OR_EQUAL, property, value);
	}

	public ICondition contains(EntityProperty property, String value) {
		return createCondition(HibernateConditionImpl.RestrictionType.CONTAINS, property, value);
	}

	public ICondition startsWith(EntityProperty property, String value) {
		return createCondition(HibernateConditionImpl.RestrictionType.STARTS_WITH, property, value);
	}

	public ICondition isNull(EntityProperty property) {
		return createCondition(HibernateConditionImpl.RestrictionType.IS_NULL, property, null);
	}

	/**
	 * The array itself becomes operand two, not its individual elements.
	 */
	public ICondition in(EntityProperty property, Object[] values) {
		return createCondition(HibernateConditionImpl.RestrictionType.IN, property, values);
	}

	/**
	 * Every public method goes through here, so each call yields a new node, and operands are kept
	 * exactly as passed, including nulls.
	 */
	private ICondition createCondition(HibernateConditionImpl.RestrictionType restriction, Object operand1, Object operand2) {
		HibernateConditionImpl resultCond = new HibernateConditionImpl(restriction);
		resultCond.setOperand1(operand1);
		resultCond.setOperand2(operand2);
		return resultCond;
	}
}
