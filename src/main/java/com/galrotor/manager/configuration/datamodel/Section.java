/*
 * Defines a section node in the configuration tree. It sets the section element code and XML tag,
 * and hands the inherited category logic a fixed set of element codes that a section's parent may
 * have.
 */
package com.galrotor.manager.configuration.datamodel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class extends AbstractCategory.
 * 
 * @see	AbstractCategory
 * 
 */
public class Section extends AbstractCategory {
    private static final long serialVersionUID = 7L;

    /**
     * This set is built once in the static block and wrapped as unmodifiable, so every Section
     * shares one read-only set. It holds no section code, so one section cannot be the parent of
     * another.
     */
    protected static final Set<Integer> ALLOWED_PARENT_TYPES;

    static {
        // Despite its name, this set collects the allowed parent codes.
        Set<Integer> allowedChildrenTypes = new HashSet<Integer>();

        allowedChildrenTypes.add(ElementData.CATEGORY_ELEMENT);
        allowedChildrenTypes.add(ElementData.APPLICATION_ELEMENT);
        allowedChildrenTypes.add(ElementData.SUITE_ELEMENT);

        ALLOWED_PARENT_TYPES = Collections.unmodifiableSet(allowedChildrenTypes);
    }

    /**
     * Instantiates a new section.
     */
    public Section() {
        element_type = ElementData.SECTION_ELEMENT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.configuration.datamodel.ConfigurationElement#tag()
     */
    @Override
    public String tag() {
        return ElementData.SECTION_TAG;
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.AbstractCategory#getAllowedParentTypes()
     */
    @Override
    protected Set<Integer> getAllowedParentTypes() {
        return ALLOWED_PARENT_TYPES;
    }
} // End of class Section
