/*
 * Adapts a container from the management config package to this package's API. Each instance holds
 * one wrapped container and forwards calls to it. Categories coming out are wrapped in this
 * package's Category, and categories going in are rebuilt from a Category's name and properties.
 * Parent lookups wrap the parent in a fresh adapter on each call.
 */
package com.galrotor.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CategoryContainer {

	/**
	 * The wrapped container that every method delegates to; only the constructor assigns it.
	 */
	private com.galrotor.management.config.CategoryContainer newCategoryContainer;

	protected com.galrotor.management.config.CategoryContainer getCategoryContainer() {
		return this.newCategoryContainer;
	}

	public CategoryContainer(
			com.galrotor.management.config.CategoryContainer newCategoryContainer) {
		this.newCategoryContainer = newCategoryContainer;
	}
	
	/**
	 * Throws here, and setParent calls it on its argument, so setParent only completes when that
	 * argument's class overrides this method.
	 */
	protected String getName() {
		throw new UnsupportedOperationException();
	}
	
	public Category getCategory (String categoryPath) {
		return new Category(this.newCategoryContainer.getCategory(categoryPath)); 
	}
	
	/**
	 * Builds a new list on each call, wrapping each child of the wrapped container in iteration
	 * order; no children gives an empty list.
	 */
	public Collection getCategories () {
		Collection oldCategories = new LinkedList();
		com.galrotor.management.config.Category newSubCategory;
		for (Iterator iter = newCategoryContainer.getCategories().iterator(); iter.hasNext() ; ) {
			newSubCategory=(com.galrotor.management.config.Category)iter.next();
			oldCategories.add(new Category(newSubCategory));
		}
		return oldCategories;			
	}

	public String[] getCategoryNames() {
		return newCategoryContainer.getCategoryNames();			
	}

	public CategoryContainer getParent() {
		return new CategoryContainer(newCategoryContainer.getParent());
	}
	
	public void setParent(CategoryContainer parentCategoryContainer) {
		// The new parent is a fresh wrapped container built from the argument's name alone, not
		// the argument's own wrapped container, so none of its categories are carried over.
		com.galrotor.management.config.CategoryContainer newParentCategoryContainer = new com.galrotor.management.config.CategoryContainer(parentCategoryContainer.getName());
		newCategoryContainer.setParent(newParentCategoryContainer);
	}

	public void setCategory(Category category, String categoryPath) {
		try {
			// Copies the name and properties into a new wrapped Category before storing it under
			// the given path.
			newCategoryContainer.setCategory(new com.galrotor.management.config.Category(category.getCategoryName(),category.getProperties()),categoryPath);
		}
		catch(com.galrotor.management.config.ConfigurationException ce) { 
			// Rethrows as a new ConfigurationException built from the caught one rather than
			// letting the original propagate.
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}
	
	public void removeCategory(String categoryPath) {
		// Note: We will never remove old categories.
	}
	
	public String getPath() {
		return newCategoryContainer.getPath();
	}

	protected void putCategory(Category category) {
		// Same conversion as setCategory, but stored without a path and with no exception
		// handling.
		com.galrotor.management.config.Category newCategory = new com.galrotor.management.config.Category(category.getCategoryName(),category.getProperties());
		this.newCategoryContainer.putCategory(newCategory);
	}

	protected CategoryContainer getRootCategoryContainer() {
		// getParent() always wraps, so test the wrapped parent for the root
		return (this.newCategoryContainer.getParent()==null) ? this : this.getParent().getRootCategoryContainer();
	}
	
	public String toString() {
		return this.newCategoryContainer.toString();			
	}

}
