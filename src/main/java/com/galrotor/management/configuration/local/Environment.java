package com.galrotor.management.configuration.local;

import java.util.Date;
import java.util.HashMap;

/**
 * Models a platform environment. Defines the overrides for a particular instance.
 * 
 */
public class Environment {

    /**
     * 
     * @uml.property name="myMaster"
     * @uml.associationEnd
     */
    private ConfigMaster myMaster = null;

    private int envId = 0;

    /**
     * Overrides are only counted here; nothing in this class adds to the map, so the count stays
     * 0.
     */
    private HashMap overrides = new HashMap();

    /**
     * The timestamp is fixed when the environment object is created.
     */
    private Date timeStamp = new Date();

    /**
     * 
     * @param myMaster the owning configuration master
     * @param envId the environment id
     */
    public Environment(ConfigMaster myMaster, int envId) {
        this.myMaster = myMaster;
        this.envId = envId;
    }

    /**
     * @return Returns the envId.
     * @uml.property name="envId"
     */
    public int getEnvId() {
        return envId;
    }

    /**
     * @return Returns the myMaster.
     * @uml.property name="myMaster"
     */
    public ConfigMaster getMyMaster() {
        return myMaster;
    }

    public int getOverrideCount() {
        return overrides.size();
    }

    /**
     * @return Returns the timeStamp.
     * @uml.property name="timeStamp"
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

}
