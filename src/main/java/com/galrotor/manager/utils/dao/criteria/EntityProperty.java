/*
 * Wraps the name of an entity property that conditions are built against.
 */
package com.galrotor.manager.utils.dao.criteria;

public class EntityProperty {
	private String name;
	
	public EntityProperty(String entityProperty) {
		this.name = entityProperty;
	}
	
	public String getName() {
		return name;
	}
}
