package com.galrotor.manager.pattern;

/**
 * Valued implementation of a type-safe enum pattern.
 * 
 */
public abstract class ValuedEnum extends Enum {
    /**
     * Set to -1 by the two-argument constructor. The value is not checked for uniqueness.
     */
    private final int value;


    /**
     * Get a ValuedEnum by int value.
     * @param instances
     * @param value
     * @return ValuedEnum matching int value. IllegalArgumentException is thrown
     * if the value is invalid.
     */
    protected static ValuedEnum valueOfImpl(ValuedEnum[] instances, int value) {
        if (null == instances) {
            throw new IllegalArgumentException("instances: null");
            
        }
        
        for (int i = 0; i < instances.length; i++) {
            if (instances[i].getValue() == value) {
                return instances[i];
            }
        }
        
        throw new IllegalArgumentException("No ValuedEnum defined for value: " + value);
    }

    /**
    * Value getter.
    * @return value
    */
   public int getValue() {
       return value;
   }


    /**
     * Construct a ValuedEnum. The value defaults to -1. 
     * @param name - the name of the enum.
     * @param ordinal
     */
    protected ValuedEnum(String name, int ordinal) {
        super(name, ordinal);
        value = -1;
    }


    /**
     * Construct a ValuedEnum.
     * @param name - the name of the enum.
     * @param ordinal
     * @param value - the value of the enum.
     */
    protected ValuedEnum(String name, int ordinal, int value) {
        super(name, ordinal);
        this.value = value;
    }

}
