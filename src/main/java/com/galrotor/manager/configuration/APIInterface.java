package com.galrotor.manager.configuration;

import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

/**
 * Contract for reading and changing configuration elements addressed by '|'-delimited paths, which
 * start with the suite name (for example "Affinium|suite|...").
 */
public interface APIInterface
{
    /**
     * Returns the path name of the element. An example includes something like the following
     * "Affinium|suite|security|navigation|importFromXML". The delimiter in the path is '|'
     * @param element
     * @return
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public String getPathName(ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    /**
     * Returns the element with the path specified. If the path terminates at a leaf node
     * of the tree, a leaf node is returned. In all other cases, returns the object whose path
     * matches the path parameter
     * @param path
     * @return
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public ConfigurationElement getElementByPath(String path)
            throws ConfigurationElementException, AMSCheckedException;

    /**
     * Same lookup as getElementByPath, but for the given user. Whether user-specific values are
     * resolved depends on the implementation.
     */
    public ConfigurationElement getElementForUserByPath(Long userId, String path)
    		throws ConfigurationElementException, AMSCheckedException;
    
    /**
     * Validates changes made to an element. First an attempt is made to locate the exact element
     * in the database and if present, the check is performed on the element from the database.
     * If the validation fails, an ConfigurationElementException is thrown
     */
    public void validate(ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * Adds a given element at the given path. If the path contains a '|' character, then that
     * character is considered as a delimiter and is used to load the category in persistence.
     * The semantics of this function ensures that there is only one element of the given name in
     * a given scope, it is the responsibility of the programmer to enforce this. The first element
     * that matches this name in a given scope, exactly matching the path given, is obtained and
     * the category is added at the end of either the end of the list, or at the index defined as
     * the third parameter.
     *
     * The last element in the path is considered to be the parent under which the child category
     * will be added. In other words, the last element in the path is not the name of the new
     * category being added.
     */
    public void insert(String path, Integer position, ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;


    /**
     * Deletes the element at the given '|'-delimited path. Only the signature is given here, so
     * the child and environment rules documented on delete(ConfigurationElement) are not promised
     * for this overload.
     */
    public void delete(String path)
            throws ConfigurationElementException, AMSCheckedException;

    /**
     * Deletes the given element in all environments and user contexts. If a child exists,
     * returns an error.
     * @param element
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void delete(ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * Removes values associated with this given configuration element. The value of envId
     * and userId are used to lookup uniquely the value of the configuration element.
     * @param element
     * @param envId
     * @param userId
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void deleteValues(ConfigurationElement element, Integer envId, Long userId)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * This api is used to update an element in the database. Note that the parent of the element
     * will never be touched during updating. If the elementName is found to be different, a rename
     * operation is performed. First before the update is flushed to the database, the existing
     * element is retrieved from the database. If the existing element and the element being
     * updated are both the same, then nothing is performed. There are no operation performed on
     * the database and the control is returned.
     * @param element
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void update(ConfigurationElement element)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * Given an element, the function will attempt to reset *only* the user preferences from this
     * changed category. All goes through this element hierarchy inclusive of this element and
     * all user preferred values are reverted back to the default value. The value is not really
     * deleted, but the preference is set to null.
     * @param curElement
     * @param userId
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void setPreferences(ConfigurationElement curElement, Long userId)
        throws ConfigurationElementException, AMSCheckedException;

    /**
     * Returns the suite.
     */
    public Suite getSuite()
        throws ConfigurationElementException, AMSCheckedException;
    
    /**
     * Replace the item at oldPosition with newElement. If the item 
     * at newPosition is not null, the old item at newPosition will
     * be put at oldPosition in parent category.
     * @param oldPosition
     * @param newPosition
     * @param newElement
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void replace(Integer oldPosition, Integer newPosition, ConfigurationElement newElement)
    throws ConfigurationElementException, AMSCheckedException;
    
}
