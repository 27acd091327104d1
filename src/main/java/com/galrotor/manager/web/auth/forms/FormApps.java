package com.galrotor.manager.web.auth.forms;

import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used for displaying applications and functions.
 */
public class FormApps extends Form {

    /**
     * Same value as the Form and sibling forms; serialized sessions rely on it matching the class
     * shape.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Manage Applications and Role mgmt name for this Form
     */
    final public static String SESSION_NAME = "Apps";

    /**
     * Application names compared elsewhere by exact string; changing the case or spelling changes
     * which application matches.
     */
    final public static String CAMPAIGN_APP = "Campaign";
    final public static String ACO_APP = "ACO";

    public FormApps(HttpServletRequest request) {
        super(request);
    }

    /**
     * The array of USMApplications used for the applications list
     */
    protected USMApplication[] _apps = null;

    /**
     * Array of USM Functions for the function tree
     */
    protected USMFunction[] _functions = null;

    /**
     * Selected USMApplication for function tree display
     */
    protected USMApplication _currentApp = null;

    /**
     * Current functon if needed
     */
    protected USMFunction _currentFunction = null;

    /**
     * Groups mapped to a certain role
     */
    protected USMGroup[] _mappedGroups = null;

    /**
     * Groups NOT mapped to a certain role
     */
    protected USMGroup[] _unmappedGroups = null;

    /**
     * Method to set the current function property
     * @param function - USMFunction
     */
    public void setCurrentFunction(USMFunction function) {
        _currentFunction = function;
    }

    /**
     * Method to get the current function
     * @return USMFunction
     */
    public USMFunction getCurrentFunction() {
        return _currentFunction;
    }

    /**
     * Raw HashMap; the setter's comment describes keys of the form application.function mapped to
     * required access levels, but nothing here checks that.
     */
    protected HashMap _accessMap = null;

    /**
     * Method to set mapped groups property
     * @param groups - Array of USGroup
     */
    public void setMappedGroups(USMGroup[] groups) {
        _mappedGroups = groups;
    }

    /**
     * Method to get mapped groups property
     * @return USMGroup[]
     */
    public USMGroup[] getMappedGroups() {
        return _mappedGroups;
    }

    /**
     * Method to set the unmapped groups property
     * @param groups - Array of Groups
     */
    public void setUnmappedGroups(USMGroup[] groups) {
        _unmappedGroups = groups;
    }

    /**
     * Method to get the unmapped groups for a role
     * @return USMGroup[]
     */
    public USMGroup[] getUnmappedGroups() {
        return _unmappedGroups;
    }

    /**
     * Method to set the list of USMApplication objects for displaying the applications list
     *
     * @param apps <code>USMApplication[]</code>
     */
    public void setApps(USMApplication[] apps) {
        _apps = apps;
    }

    /**
     * Method to return the array of USMApplications
     *
     * @return <code>USMApplication[]</code>
     */
    public USMApplication[] getApps() {
        return _apps;
    }

    /**
     * Method to set the function property
     *
     * @param functions <code>USMFunction[]</code>
     */
    public void setFunctions(USMFunction[] functions) {
        _functions = functions;
    }

    /**
     * Method to return the array of functions
     *
     * @return <code>USMFunction[]</code>
     */
    public USMFunction[] getFunctions() {
        return _functions;
    }

    /**
     * Method to set the current application
     *
     * @param currentApp <code>USMApplication</code>
     */
    public void setCurrentApp(USMApplication currentApp) {
        _currentApp = currentApp;
    }

    /**
     * Method to return the current App
     *
     * @return <code>USMApplication</code>
     */
    public USMApplication getCurrentApp() {
        return _currentApp;
    }


    /**
     * Method to set the accessMap property containg in the key form {application.function} the required access level
     * required to access the function.
     *
     * @param accessMap <code>HashMap</code>
     */
    public void setAccessMap(HashMap accessMap) {
        _accessMap = accessMap;
    }

    /**
     * Method to get the access map that contains access levels
     *
     * @return <code>HashMap</code>
     */
    public HashMap getAccessMap() {
        return _accessMap;
    }

}
