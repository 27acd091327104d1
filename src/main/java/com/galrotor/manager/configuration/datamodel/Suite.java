package com.galrotor.manager.configuration.datamodel;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Suite is the root of the tree. No parent types are allowed, and its owner is its own name.
 */
public class Suite extends AbstractCategory {
    private static final long serialVersionUID = 7L;

    /**
     * Instantiates a new suite.
     */
    public Suite() {
        // The update time is set when the suite is created, so a new suite always has a timestamp.
        element_type = ElementData.SUITE_ELEMENT;
        // The update_time needs to be set to the current
        update_time = new Timestamp(new Date().getTime());
    }

    /*
     * The tag method provides the xml entry name for those applications which
     * map Java to xml, such as for example JDOM.
     * 
     * @see com.galrotor.manager.configuration.datamodel.ConfigurationElement#tag()
     */
    @Override
    public String tag() {
        return ElementData.SUITE_TAG;
    }

    /**
     * Adds an application as a child of this suite.
     * 
     * @param newChild
     *            the new application
     */
    public void addApplication(Application newChild) {
            addChildElement(newChild);
    }

    /**
     * Adds a category as a child of this suite.
     * 
     * @param newChild
     *            the new category
     */
    public void addCategory(Category newChild) {
            addChildElement(newChild);
    }

    /**
     * Gets the child applications of this Suite as a List, where the order is
     * the parent order.
     * 
     * @return the child applications, RETURNS EMPTY LIST if no childApplications
     */
    public List<ConfigurationElement> getChildApplications() {
        return getOrderedChildrenListByType(
                this, ElementData.APPLICATION_ELEMENT);
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.AbstractCategory#getAllowedParentTypes()
     */
    @Override
    protected Set<Integer> getAllowedParentTypes() {
        return Collections.emptySet();
    }

    /**
     * For all other ConfigurationElement, the owner is a user id.
     * The Suite is special, since the element names are the owner names.
     */
    @Override
    public String getOwner() {
        // The name is copied to the owner lazily, so a suite whose internal_name is set after
        // construction still gets its name as owner.
        if (owner == null)
            owner = internal_name;

        return owner;
    }

    /**
     * The suite always keeps its own name as owner; the argument is ignored.
     */
    @Override
    public void setOwner(String owner) {
        // The argument is ignored. The owner, or the name if no owner is set, is passed up, so the
        // values and children see the suite's own owner.
        super.setOwner(getOwner());
    }
} // End of class Suite
