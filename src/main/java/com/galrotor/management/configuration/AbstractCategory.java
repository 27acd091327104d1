package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base of the configuration elements that hold other elements (suite, application, category,
 * section). The children are kept sorted by kind (applications, categories, sections,
 * properties) and, within a kind, by their parent order.
 */
public abstract class AbstractCategory extends ConfigurationElement {

	private static final long serialVersionUID = 7L;

	/**
	 * Sort key of a child: the kind of element, then its position among the children of that
	 * kind. All property types share one kind.
	 */
	public static class CategoryKey implements Comparable<CategoryKey>, Serializable {
		private static final long serialVersionUID = 1L;

		private final int typeOrdinal;
		private final int positionOrdinal;

		public CategoryKey(int typeOrdinal, int positionOrdinal) {
			super();
			if (typeOrdinal >= ElementData.FIRST_PROPERTY.ordinal()
					&& typeOrdinal <= ElementData.LAST_PROPERTY.ordinal()) {
				this.typeOrdinal = ElementData.FIRST_PROPERTY.ordinal();
			} else {
				this.typeOrdinal = typeOrdinal;
			}
			this.positionOrdinal = positionOrdinal;
		}

		public int compareTo(CategoryKey otherKey) {
			if (typeOrdinal < otherKey.typeOrdinal)
				return -1;
			if (typeOrdinal > otherKey.typeOrdinal)
				return 1;
			if (positionOrdinal < otherKey.positionOrdinal)
				return -1;
			if (positionOrdinal > otherKey.positionOrdinal)
				return 1;
			return 0; // same type and position
		}

		public boolean equals(Object other) {
			return other instanceof CategoryKey && compareTo((CategoryKey) other) == 0;
		}

		public int hashCode() {
			return typeOrdinal * 31 + positionOrdinal;
		}

		public int getTypeOrdinal() {
			return typeOrdinal;
		}

		public int getPositionOrdinal() {
			return positionOrdinal;
		}
	}

	protected static final CategoryKey BEGIN_APPLICATIONS = new CategoryKey(ElementData.APPLICATION.ordinal(), Integer.MIN_VALUE);
	protected static final CategoryKey END_APPLICATIONS = new CategoryKey(ElementData.APPLICATION.ordinal(), Integer.MAX_VALUE);
	protected static final CategoryKey BEGIN_SECTIONS = new CategoryKey(ElementData.SECTION.ordinal(), Integer.MIN_VALUE);
	protected static final CategoryKey END_SECTIONS = new CategoryKey(ElementData.SECTION.ordinal(), Integer.MAX_VALUE);
	protected static final CategoryKey BEGIN_PROPERTIES = new CategoryKey(ElementData.FIRST_PROPERTY.ordinal(), Integer.MIN_VALUE);
	protected static final CategoryKey END_PROPERTIES = new CategoryKey(ElementData.FIRST_PROPERTY.ordinal(), Integer.MAX_VALUE);

	/** The children, sorted by kind and parent order. */
	protected SortedMap<CategoryKey, ConfigurationElement> children = new TreeMap<CategoryKey, ConfigurationElement>();

	public AbstractCategory() {
		super();
	}

	private static CategoryKey keyOf(ConfigurationElement kid) {
		Integer order = kid.getParent_order();
		return new CategoryKey(kid.getElement_type().intValue(), order == null ? 0 : order.intValue());
	}

	private List<ConfigurationElement> range(CategoryKey begin, CategoryKey end) {
		synchronized (children) {
			return new ArrayList<ConfigurationElement>(children.subMap(begin, end).values());
		}
	}

	/** @return the child properties, in order. */
	public List<ConfigurationElement> getChildProperties() {
		return range(BEGIN_PROPERTIES, END_PROPERTIES);
	}

	/** @return the child sections, in order. */
	public List<ConfigurationElement> getChildSections() {
		return range(BEGIN_SECTIONS, END_SECTIONS);
	}

	@Override
	public List<ConfigurationElement> getChildElements() {
		synchronized (children) {
			return new ArrayList<ConfigurationElement>(children.values());
		}
	}

	@Override
	public void setChildElements(List<ConfigurationElement> kids) throws ConfigurationElementException {
		synchronized (children) {
			children.clear();
		}
		for (ConfigurationElement kid : kids) {
			if (!kid.allowParent(this))
				throw ConfigurationElementException.wrongType(kid.getElement_type(), tag());
			addChildElement(kid);
		}
	}

	/** @return the children of the same kind as the given member. */
	@Override
	public List<ConfigurationElement> getChildList(ConfigurationElement member) throws ConfigurationElementException {
		CategoryKey key = keyOf(member);
		return range(new CategoryKey(key.getTypeOrdinal(), Integer.MIN_VALUE),
				new CategoryKey(key.getTypeOrdinal(), Integer.MAX_VALUE));
	}

	/** @return the children keyed by internal name, in order. */
	@Override
	public Map<String, ConfigurationElement> getChildMap() {
		Map<String, ConfigurationElement> map = new LinkedHashMap<String, ConfigurationElement>();
		for (ConfigurationElement ce : getChildElements()) {
			map.put(ce.getInternal_name(), ce);
		}
		return map;
	}

	public void addChild(ConfigurationElement child) {
		addChildElement(child);
	}

	public void addProperty(Property newChild) {
		addChildElement(newChild);
	}

	public void addAbstractCategory(AbstractCategory newChild) throws ConfigurationElementException {
		if (!newChild.allowParent(this))
			throw ConfigurationElementException.wrongType(newChild.getElement_type(), tag());
		addChildElement(newChild);
	}

	/** @return the value of the child property of the given name, or null. */
	public String getStringProperty(String propertyName) {
		return getStringProperty(propertyName, null);
	}

	/**
	 * @return the value of the child property of the given internal name (ignoring case); for
	 *         radio and check box properties the (first) selected value. The default is returned
	 *         when there is no such property or its value is null or empty.
	 */
	public String getStringProperty(String propertyName, String defaultValue) {
		String value = null;
		for (ConfigurationElement ce : getChildProperties()) {
			if (ce.getInternal_name() != null && ce.getInternal_name().equalsIgnoreCase(propertyName)) {
				if (ce instanceof RadioProperty) {
					value = ((RadioProperty) ce).getSelectedValue();
				} else if (ce instanceof CheckboxProperty) {
					value = ((CheckboxProperty) ce).getSelectedValue();
				} else {
					value = ((Property) ce).getValue();
				}
				break;
			}
		}
		return (value == null || value.equals("")) ? defaultValue : value;
	}

	/**
	 * Adds a child in its place among the children of its kind. A child without parent order
	 * goes last among them; one whose order is taken moves the others of its kind down.
	 */
	protected void addChildElement(ConfigurationElement kid) {
		synchronized (children) {
			int type = kid.getElement_type().intValue();
			CategoryKey first = new CategoryKey(type, Integer.MIN_VALUE);
			CategoryKey last = new CategoryKey(type, Integer.MAX_VALUE);
			SortedMap<CategoryKey, ConfigurationElement> sameKind = children.subMap(first, last);
			Integer order = kid.getParent_order();
			if (order == null) {
				kid.setParent_order(Integer.valueOf(sameKind.isEmpty() ? 1 : sameKind.lastKey().getPositionOrdinal() + 1));
			} else if (children.containsKey(keyOf(kid))) {
				List<ConfigurationElement> moved = new ArrayList<ConfigurationElement>(
						sameKind.tailMap(keyOf(kid)).values());
				Collections.reverse(moved);
				for (ConfigurationElement other : moved) {
					children.remove(keyOf(other));
					other.setParent_order(Integer.valueOf(other.getParent_order().intValue() + 1));
					children.put(keyOf(other), other);
				}
			}
			if (getId() != null) {
				kid.setParent_id(getId());
			}
			children.put(keyOf(kid), kid);
		}
	}

	/** @return the element types allowed as parent of this one. */
	protected abstract Set<Integer> getAllowedParentTypes();

	@Override
	protected boolean allowParent(AbstractCategory parent) {
		return getAllowedParentTypes().contains(parent.getElement_type());
	}

	/**
	 * Sets the owner of this element and its subtree. A category or section with a "product"
	 * string property is owned by that product instead.
	 */
	@Override
	public void setOwner(String owner) {
		String ownerOverride = owner;
		if (!(this instanceof Suite) && !(this instanceof Application)) {
			for (ConfigurationElement ce : getChildProperties()) {
				if (ce instanceof StringProperty && "product".equalsIgnoreCase(ce.getInternal_name())) {
					String productString = ((StringProperty) ce).getValue();
					if (productString != null && productString.trim().length() != 0) {
						ownerOverride = productString;
					}
					break; // only the first product property is used
				}
			}
		}
		super.setOwner(ownerOverride);
	}
}
