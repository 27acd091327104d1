package com.galrotor.manager.utils.dao.hibernate;

import com.galrotor.manager.utils.dao.criteria.EntityProperty;
import com.galrotor.manager.utils.dao.criteria.ICondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * this class represent a condition to use for get result from database
 * 
 */
class HibernateConditionImpl implements ICondition {

	/**
	 * Each constant maps to one Hibernate Restrictions call in getHibernateRestriction.
	 */
	public enum RestrictionType {
		NOT, IS_NULL, AND, OR, EQUALS, IN, GREATER, GREATER_OR_EQUAL, LESSER, LESSER_OR_EQUAL, CONTAINS, STARTS_WITH
	}

	/**
	 * A null operator makes the switch in getHibernateRestriction throw NullPointerException, so
	 * the no-argument constructor must be followed by setting it some other way before use.
	 */
	private RestrictionType operator;

	/**
	 * Holds an EntityProperty for comparison operators, or a nested HibernateConditionImpl for AND
	 * and OR.
	 */
	private Object operand1;
	/**
	 * Holds the comparison value, an Object[] for IN, a String for CONTAINS and STARTS_WITH, or a
	 * nested condition for AND and OR; it is ignored by IS_NULL.
	 */
	private Object operand2;

	public HibernateConditionImpl() {

	}

	/**
	 * Constructor
	 * 
	 * @param operator
	 *            the operator of the condition
	 */
	public HibernateConditionImpl(RestrictionType operator) {
		this.operator = operator;
	}

	/**
	 * set the first operand for the condition
	 * 
	 * @param operand1
	 *            the first operand for the condition
	 */
	public void setOperand1(Object operand1) {
		this.operand1 = operand1;
	}

	/**
	 * set the second operand for the condition
	 * 
	 * @param operand2
	 *            the second operand for the condition
	 */
	public void setOperand2(Object operand2) {
		this.operand2 = operand2;
	}

	/**
	 * Produce the criterion object that represent the condition
	 * 
	 * @return the criterion object that represent the condition
	 * @throws RuntimeException
	 */
	public Criterion getHibernateRestriction(Map<String, String> aliasMap) throws RuntimeException {
		Criterion c = null;
		// Every typed branch throws "Type mismatch" rather than building a partial criterion, so a
		// malformed tree fails whole instead of silently dropping a clause.
		switch (operator) {
			case IS_NULL:
				if (operand1 instanceof EntityProperty)
					c = Restrictions.isNull(((EntityProperty) operand1).getName());
				else
					throw new RuntimeException("Type mismatch");
				break;
			case AND:
				// Both sides must be conditions; the recursion builds the left subtree before the
				// right, and a failure in either aborts the whole AND.
				if (operand1 instanceof HibernateConditionImpl && operand2 instanceof HibernateConditionImpl)
				{
					c = Restrictions.and(((HibernateConditionImpl) operand1).getHibernateRestriction(aliasMap),
							((HibernateConditionImpl) operand2).getHibernateRestriction(aliasMap));
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case OR:
				if (operand1 instanceof HibernateConditionImpl && operand2 instanceof HibernateConditionImpl)
				{
					c = Restrictions.or(((HibernateConditionImpl) operand1).getHibernateRestriction(aliasMap),
							((HibernateConditionImpl) operand2).getHibernateRestriction(aliasMap));
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case EQUALS:
				if (operand1 instanceof EntityProperty)
				{
					// A null operand2 is passed through to eq as is; IS_NULL is the operator that
					// tests for null.
					c = Restrictions.eq(((EntityProperty) operand1).getName(), operand2);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}

				break;
			case IN:
				if (operand1 instanceof EntityProperty)
				{
					// Only an array is accepted, so a java.util.Collection value is rejected here
					// as a type mismatch.
					if (operand2 instanceof Object[])
					{
						c = Restrictions.in(((EntityProperty) operand1).getName(), (Object[]) operand2);
					}
					else
					{
						throw new RuntimeException("Type mismatch");
					}
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}

				break;
			case GREATER:
				if (operand1 instanceof EntityProperty)
				{
					c = Restrictions.gt(((EntityProperty) operand1).getName(), operand2);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}

				break;
			case GREATER_OR_EQUAL:
				if (operand1 instanceof EntityProperty)
				{
					c = Restrictions.ge(((EntityProperty) operand1).getName(), operand2);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case LESSER:
				if (operand1 instanceof EntityProperty)
				{
					c = Restrictions.lt(((EntityProperty) operand1).getName(), operand2);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case LESSER_OR_EQUAL:
				if (operand1 instanceof EntityProperty)
				{
					c = Restrictions.le(((EntityProperty) operand1).getName(), operand2);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case CONTAINS:
				if (operand1 instanceof EntityProperty && operand2 instanceof String)
				{
					// ANYWHERE wraps the value in wildcards, so "abc" matches as %abc%.
					c = Restrictions.like(((EntityProperty) operand1).getName(), (String) operand2, MatchMode.ANYWHERE);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case STARTS_WITH:
				if (operand1 instanceof EntityProperty && operand2 instanceof String)
				{
					// START appends a wildcard only at the end, so "abc" matches as abc%.
					c = Restrictions.like(((EntityProperty) operand1).getName(), (String) operand2, MatchMode.START);
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			case NOT:
				if (operand1 instanceof HibernateConditionImpl)
				{
					c = Restrictions.not(((HibernateConditionImpl) operand1).getHibernateRestriction(aliasMap));
				}
				else
				{
					throw new RuntimeException("Type mismatch");
				}
				break;
			// Every RestrictionType has a case above, so no operator reaches the default.
			default:
				break;
		}
		// The aliasMap is only passed down to nested conditions and is never read at this level.
		return c;
	}

	/**
	 * return the list of properties for the current condition (it is recursive over operand1 and operand2 if the same
	 * is a condition object
	 * 
	 * @return the list of properties for the current condition
	 */
	public List<String> getPropertyNames() {
		// Nested property names come first, then this node's own, and duplicates are kept; for (a
		// = 1) AND (b > 2) the list is [a, b].
		List<String> propNames = new ArrayList<String>();
		if (operand1 instanceof HibernateConditionImpl) {
			propNames.addAll(((HibernateConditionImpl) operand1).getPropertyNames());
		}
		if (operand2 instanceof HibernateConditionImpl) {
			propNames.addAll(((HibernateConditionImpl) operand2).getPropertyNames());
		}
		if (operand1 instanceof EntityProperty) {
			propNames.add(((EntityProperty) operand1).getName());
		}
		if (operand2 instanceof EntityProperty) {
			propNames.add(((EntityProperty) operand2).getName());
		}
		return propNames;

	}

}
