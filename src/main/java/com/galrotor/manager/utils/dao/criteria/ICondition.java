/*
 * Marker type for a query condition; it declares no methods itself.
 */
package com.galrotor.manager.utils.dao.criteria;

public interface ICondition {
}
