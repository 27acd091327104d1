package com.galrotor.afc.security;

/**
 * 
 * Interface that defines constants which are used
 * throughout the UserPartitionPlugin.
 */
public interface UserPartitionConstants {

    /** well known categories/properties */

    /** suite */
    public static final String            ELEMENT_SUITE                  = "suite";
    
    /** partitions */
    public static final String            ELEMENT_PARTITIONS             = "partitions";
        
}
