/*
 * Adapts the client from the management configuration package to the older ConfigurationClient
 * interface by passing each call to the wrapped client. Categories coming back are wrapped in a
 * new Category, categories going out are unwrapped with getNewCategory, and installed applications
 * are copied into wrapper objects. Two operations are refused with UnsupportedOperationException
 * instead of being passed on.
 */
package com.galrotor.config.client.impl;

import com.galrotor.config.Category;
import com.galrotor.config.client.ConfigurationClient;
import com.galrotor.management.config.InstalledApplication;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ConfigurationClientImpl implements ConfigurationClient {

    /**
     * The wrapped client that every delegating method calls; it is set only in the constructor and
     * never replaced.
     */
    private com.galrotor.management.config.client.ConfigurationClient newConfigurationClient;

    public ConfigurationClientImpl(com.galrotor.management.config.client.ConfigurationClient newConfigurationClient) {
            this.newConfigurationClient = newConfigurationClient;
    }


    public Category getBootstrapCategory() {
        return (new Category(newConfigurationClient.getBootstrapCategory()));
    }

    public URL getConfigurationServerBaseURL() {
        return (newConfigurationClient.getConfigurationServerBaseURL());
    }

    public String getSuiteName() {
        return (newConfigurationClient.getSuiteName());
    }

    /**
     * The default application name is whatever application name the wrapped client was created
     * with, since setting it is refused below.
     */
    public String getDefaultApplicationName() {
        return (newConfigurationClient.getApplicationName());
    }


    public void setDefaultApplicationName(String defaultApplicationName) {
        throw new UnsupportedOperationException("The ConfigurationClient function 'setDefaultApplicationName' is no longer supported.");
    }

    public Category getSuiteCategory(String categoryPath) {
        return (new Category(newConfigurationClient.getSuiteCategory(categoryPath)));
    }

    public Category getApplicationCategory(String categoryPath) {
        return (new Category(newConfigurationClient.getApplicationCategory(categoryPath)));
    }

    /**
     * A named application maps to the wrapped client's getOtherApplicationCategory, while the
     * one-argument form above uses the default application.
     */
    public Category getApplicationCategory(String applicationName, String categoryPath) {
        return (new Category(newConfigurationClient.getOtherApplicationCategory( applicationName, categoryPath)));
    }

    public void saveApplicationCategory(Category category, String categoryPath) {
        newConfigurationClient.saveApplicationCategory(category.getNewCategory(), categoryPath);
    }

    public void saveApplicationCategory(String applicationName, Category category, String categoryPath){
        throw new UnsupportedOperationException("The ConfigurationClient function 'saveApplicationCategory(applicationName)' is no longer supported.");
    }

    /**
     * Builds a new LinkedList rather than returning the wrapped collection, keeping its iteration
     * order; each element must be a management InstalledApplication or the cast throws
     * ClassCastException.
     */
    public Collection getInstalledApplications() {
        Collection oldInstalledApplications = new LinkedList();
        Collection newInstalledApplications = newConfigurationClient.getInstalledApplications();
        Iterator iter = newInstalledApplications.iterator();
        while (iter.hasNext()) {
            InstalledApplication newInstalledApplication = (InstalledApplication)iter.next();
            oldInstalledApplications.add(new com.galrotor.config.InstalledApplication(newInstalledApplication));
        }

        return (oldInstalledApplications);
    }
}
