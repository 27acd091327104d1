package com.galrotor.manager.configuration.datamodel;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Element of type 3. It may sit under another category (type 3), an application (type 2) or type
 * 1.
 */
public class Category extends AbstractCategory {

	private static final long serialVersionUID = 7L;

	public Category() {
		super();
		element_type = ElementData.CATEGORY_ELEMENT;
	}

	public String tag() {
		return ElementData.CATEGORY.name();
	}

	public Category(String internal_name, boolean hidden, boolean read_only,
			boolean removable, boolean allow_blank, boolean preference,
			boolean template, Date update_time) {
		// This constructor does not call super() with explicit fields, so element_type is set here
		// too.
		element_type = ElementData.CATEGORY_ELEMENT;
		this.internal_name = internal_name;
		this.hidden = hidden;
		this.read_only = read_only;
		this.removable = removable;
		this.allow_blank = allow_blank;
		this.preference = preference;
		this.template = template;
		// Stored as a Timestamp copy; update_time must not be null, or a NullPointerException is
		// thrown.
		this.update_time = new Timestamp(update_time.getTime());
	}

	/**
	 * Get list of child sections
	 * 
	 * @return list of sections wrapped by ConfigurationElement
	 */
	public List<ConfigurationElement> getChildSections() {
		return getOrderedChildrenListByType(
				this, ElementData.SECTION_ELEMENT);
	}

	/**
	 * Adds the specified section to this category.
	 * 
	 * @param newChild
	 *            the section to be added
	 */
	public void addSection(Section newChild) {
		addChildElement(newChild);
	}

	/**
	 * Adds the specified category to this category.
	 * 
	 * @param newChild
	 *            the category to be added
	 */
	public void addCategory(Category newChild) {
		addChildElement(newChild);
	}

	protected Set<Integer> getAllowedParentTypes() {
		return ALLOWED_PARENT_TYPES;
	}

	protected static final Set<Integer> ALLOWED_PARENT_TYPES;

	static {
		Set<Integer> allowedChildrenTypes = new HashSet<Integer>();
		allowedChildrenTypes.add(ElementData.CATEGORY_ELEMENT);
		allowedChildrenTypes.add(ElementData.APPLICATION_ELEMENT);
		allowedChildrenTypes.add(ElementData.SUITE_ELEMENT);
		ALLOWED_PARENT_TYPES = Collections
				.unmodifiableSet(allowedChildrenTypes);
	}

}
