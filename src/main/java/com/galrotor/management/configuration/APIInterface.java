/*
 * Declares the operations on the configuration tree: looking up an element or its path,
 * validating, inserting, deleting, updating and replacing elements, storing a user's preferences
 * and fetching the suite. Elements are addressed by path text, by element object or by parent id
 * and order. Every method can throw both ConfigurationElementException and AMSCheckedException.
 */
package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

/**
 * The operations of the configuration tree that are offered both locally and remotely
 * (through the configuration servlet).
 */
public interface APIInterface
{
    public String getPathName(ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    public ConfigurationElement getElementByPath(String path)
            throws ConfigurationElementException, AMSCheckedException;

    public ConfigurationElement getElementForUserByPath(Long userId, String path)
            throws ConfigurationElementException, AMSCheckedException;

    public void validate(ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    public void insert(String path, Integer position, ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    public void delete(String path)
            throws ConfigurationElementException, AMSCheckedException;

    /**
     * This overload takes the element object itself, while the one above takes its path text.
     */
    public void delete(ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    /**
     * The environment and user ids are boxed, so a caller can pass null for either.
     */
    public void deleteValues(ConfigurationElement element, Integer envId, Long userId)
            throws ConfigurationElementException, AMSCheckedException;

    public void update(ConfigurationElement element)
            throws ConfigurationElementException, AMSCheckedException;

    public void setPreferences(ConfigurationElement curElement, Long userId)
            throws ConfigurationElementException, AMSCheckedException;

    public Suite getSuite()
            throws ConfigurationElementException, AMSCheckedException;

    public void replace(Integer parentId, Integer parentOrder, ConfigurationElement child)
            throws ConfigurationElementException, AMSCheckedException;
}
