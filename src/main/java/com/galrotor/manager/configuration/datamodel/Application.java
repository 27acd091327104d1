/*
 * Models an application element: a category whose only permitted parent is a suite and whose owner
 * defaults to its internal name. Its categories are added through addChildElement, which gives
 * each one the next parent order unless it already has one.
 */
package com.galrotor.manager.configuration.datamodel;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;

public class Application extends AbstractCategory {

    private static Logger logger = Logger.getLogger(Application.class);
    private static final long serialVersionUID = 7L;

    public Application() {
        super();
        element_type = ElementData.APPLICATION_ELEMENT;
    }

    public String tag() {
        return ElementData.APPLICATION.name();
    }

    /**
     * Adds the specified category to this application.
     * 
     * @param newChild
     *            the category to be added
     */
    public void addCategory(Category newChild) {
        if (Application.logger.isTraceEnabled())
            Application.logger.trace("Entering addCategory(" + newChild + ")...");
        addChildElement(newChild);
    }

    protected Set<Integer> getAllowedParentTypes() {
        return Application.ALLOWED_PARENT_TYPES;
    }

    protected static final Set<Integer> ALLOWED_PARENT_TYPES;

    static {
        // A singleton set is immutable and holds only the suite type, so allowParent rejects every
        // other parent.
        ALLOWED_PARENT_TYPES = Collections.singleton(ElementData.SUITE_ELEMENT);
    }

    /**
     * Fills owner from internal_name on first read, so a later change of internal name leaves the
     * owner as it was.
     */
    public String getOwner() {
        // Set the application internal name as the owner of the application
        if (owner == null) {
            owner = internal_name;
        }

        if (Application.logger.isDebugEnabled())
            Application.logger.trace("owner: " + owner);

        return owner;
    }

    /**
     * The argument is ignored and the current owner is passed on instead.
     * AbstractCategory.setOwner skips its product lookup for applications.
     */
    public void setOwner(String owner) {
        super.setOwner(getOwner());
    }

}
