package com.galrotor.management.configuration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A category of the configuration tree; it can hold categories, sections and properties and
 * stand under the suite, an application or another category.
 */
public class Category extends AbstractCategory {
	protected static final Set <Integer> ALLOWED_PARENT_TYPES;
	static {
		Set <Integer> set = new HashSet <Integer>();
		set.add( new Integer( ElementData.CATEGORY.ordinal()));
		set.add( new Integer( ElementData.APPLICATION.ordinal()));
		set.add( new Integer( ElementData.SUITE.ordinal()));
		ALLOWED_PARENT_TYPES = Collections.unmodifiableSet( set);
	}
	private static final long serialVersionUID = 7L;

	public Category() { super(); setElement_type( new Integer( ElementData.CATEGORY.ordinal())); }

	public String tag() { return ElementData.CATEGORY.name(); }

	public void addSection( Section newChild) { addChildElement( newChild); }

	public void addCategory( Category newChild) { addChildElement( newChild); }

	protected Set <Integer> getAllowedParentTypes() { return ALLOWED_PARENT_TYPES; }
}
