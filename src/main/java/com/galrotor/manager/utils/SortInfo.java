package com.galrotor.manager.utils;

import com.galrotor.manager.utils.dao.criteria.EntityProperty;

/**
 * Represents a sort field and direction
 */
public class SortInfo {

	/**
	 * Enumeration of sort direction constants
	 */
	public enum SortDir {
		/** Sort is ascending*/
		ASC, 
		/** Sort is descending*/
		DESC
	}  
	
	/**
	 * Either field may be null, since neither constructor checks its arguments.
	 */
	private EntityProperty field;	
	private SortDir direction;
	
	/**
	 * Basic constructor
	 * @param field
	 * @param direction
	 */
	public SortInfo(EntityProperty field, SortDir direction) {
		this.field = field;
		this.direction = direction;
	}

	/**
	 * Constructor optimized for faster typing!
	 * @param field The field to sort
	 * @param isAscending Is this ascending (true) or descending (false)
	 */
	public SortInfo(EntityProperty field, boolean isAscending) {
		this.field = field;
		// true gives ASC and false gives DESC.
		this.direction = isAscending ? SortDir.ASC : SortDir.DESC;
	}

	/**
	 * @return the field
	 */
	public EntityProperty getField() {
		return field;
	}

	/**
	 * @return the direction
	 */
	public SortDir getDirection() {
		return direction;
	}

}
