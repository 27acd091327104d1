package com.galrotor.management.config.templates;

import com.galrotor.management.config.Category;

/**
 * A Template is a Category with isLeaf, attributes which controls
 * which Categories can be created.
 *
 */
public class Template {

	/**
	 * Is the given template Category a leaf node?
	 *
	 * @param category	non-null category to be tested against
	 * @return	true if the category is a leaf node, possibly false
	 */
	public static boolean isTemplateLeafNode(Category category) {
		// Null is rejected up front rather than returning false, so callers must check before
		// testing.
		if (category == null) {
			throw new IllegalArgumentException("Category may not be null for Template.isTemplateLeafNode()");
		}
		
		// The value might be one of two names,
		// for just in case
		return category.getBooleanProperty("isLeaf", false) ||
			   category.getBooleanProperty("isleaf", false);
	} // isTemplateLeafNode
    
} // Template
