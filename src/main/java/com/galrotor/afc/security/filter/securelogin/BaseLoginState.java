package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class BaseLoginState.
 * 
 */
public abstract class BaseLoginState implements AffiniumLoginState {

    /** String name of state. */
    protected String name_;
    
    /** Stored parameters. */
    protected Map<String, Object> params_ = new HashMap<String, Object>();

    /**
     * BaseLoginState constructor.
     * 
     * @param name
     *            String name of state
     */
    public BaseLoginState(String name) {
        // The name is fixed for the life of the state; subclasses pass one of the ST_ constants
        // from AffiniumLoginState.
        name_ = name;
    }

    /**
     * Does the current state have a stored value for a particular key.
     * 
     * @param key String identifying stored value.
     * 
     * @return Object associated with key or null if key does not exist.
     */
    @Override
    public Object getStateValue(String key) {
        // Returns null both for a missing key and for a key stored with a null value; HashMap does
        // not tell them apart.
        return params_.get(key);
    }

    /**
     * Associates a value with a supplied key in the state context.
     * 
     * @param key String key identifies the value in the context info.
     * @param val Object holding information from the state.
     */
    @Override
    public void setStateValue(String key, Object val) {
        // Overwrites any earlier value for the same key; a null key and null values are accepted
        // by the HashMap.
        params_.put(key, val);
    }

    /**
     * Return the state name.
     * 
     * @return String state name
     */
    @Override
    public String getStateName() {
        return name_;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.galrotor.afc.security.filter.securelogin.AffiniumLoginState#updateState(
     *      com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext)
     */
    @Override
    public abstract void updateState(AffiniumLoginContext ctx)
            throws AffiniumLoginStateException, ConfigurationException,
            AffiniumRequestException;
}
