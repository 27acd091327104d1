package com.galrotor.management.configuration;

import java.util.Collections;
import java.util.Set;

/**
 * The configuration root of one application; it stands under the suite and holds categories
 * and properties. Its owner is its own internal name.
 */
public class Application extends AbstractCategory {
	protected static final Set <Integer> ALLOWED_PARENT_TYPES =
		Collections.singleton( new Integer( ElementData.SUITE.ordinal()));
	private static final long serialVersionUID = 7L;

	public Application() { super(); setElement_type( new Integer( ElementData.APPLICATION.ordinal())); }

	public String tag() { return ElementData.APPLICATION.name(); }

	public void addCategory( Category newChild) { addChildElement( newChild); }

	protected Set <Integer> getAllowedParentTypes() { return ALLOWED_PARENT_TYPES; }

	@Override
	public String getOwner() {
		if ( owner == null)
			owner = internal_name;
		return owner;
	}

	@Override
	public void setOwner( String owner) {
		super.setOwner( getOwner());
	}
}
