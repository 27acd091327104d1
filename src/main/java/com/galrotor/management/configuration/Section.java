package com.galrotor.management.configuration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A concrete implementation of a section.
 * A section models a branch off the <property>Property</property> tree.
 * It may be placed under a category, an application or a suite.
 */
public class Section extends AbstractCategory {
	/**
	 * Parent types are kept as ElementData ordinals, so reordering the ElementData constants
	 * changes which parents are accepted.
	 */
	protected static final Set <Integer> ALLOWED_PARENT_TYPES;
	static {
		Set <Integer> set = new HashSet <Integer>();
		set.add( new Integer( ElementData.CATEGORY.ordinal()));
		set.add( new Integer( ElementData.APPLICATION.ordinal()));
		set.add( new Integer( ElementData.SUITE.ordinal()));
		// Wrapped as unmodifiable because getAllowedParentTypes hands out this shared set itself.
		ALLOWED_PARENT_TYPES = Collections.unmodifiableSet( set);
	}
	private static final long serialVersionUID = 7L;


	/** Default constructor.
     */
    public Section() { super(); setElement_type( new Integer( ElementData.SECTION.ordinal())); }


    /** Returns the tag to use in the XML for this element.
     * 
     * 
     * @return a string tag of your choice, specific to this type of
     * ConfigurationElement
     */
     public String tag() { return ElementData.SECTION.name(); }
     
 	protected Set <Integer> getAllowedParentTypes() { return ALLOWED_PARENT_TYPES; }
}
