/*
 * Gives subclasses a fixed set of named, numbered constants whose identity is the instance itself.
 * The constructor rejects a name or ordinal already used by the array from getInstances().
 * valueOfImpl finds a constant by exact name, and readResolve uses the same lookup to swap a
 * deserialized copy for the existing constant. That swap keeps the final, identity-based equals
 * and hashCode correct after serialization.
 */
package com.galrotor.manager.pattern;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Base class for a type-safe enum pattern.
 * 
 */
public abstract class Enum implements Serializable, Comparable {
    private final String name;
    private final int ordinal;


    protected static Enum valueOfImpl(Enum[] instances, String name) {
        if (null == instances) {
            throw new IllegalArgumentException("instances: null");
            
        }
        
        if (null == name) {
            throw new IllegalArgumentException("name: null");
        }
        
        // This is a linear scan with case-sensitive String.equals, so a constant named "OPEN" is
        // not found for "open", and that input reaches the throw below.
        for (int i = 0; i < instances.length; i++) {
            if (instances[i].name().equals(name)) {
                return instances[i];
            }
        }
        
        throw new IllegalArgumentException("No Enum defined for name: " + name);
    }


    protected abstract Enum[] getInstances();


    public String name() {
        return name;
    }


    public int ordinal() {
        return ordinal;
    }


    protected Enum(String name, int ordinal) {
        if (null == name || name.length() == 0) {
            throw new IllegalArgumentException("name: " + name);
        }

        if (ordinal < 0) {
            throw new IllegalArgumentException("ordinal: " + ordinal);
        }

        // Checking against the existing constants here makes a repeated name or ordinal fail at
        // construction, rather than making later lookups ambiguous.
        Enum[] instances = getInstances();
        for (int i = 0; i < instances.length; i++) {
                if (instances[i].name.equals(name)) {
                    throw new IllegalArgumentException(name + " in use");
                }

                if (ordinal == instances[i].ordinal) {
                    throw new IllegalArgumentException(ordinal + " in use");
            }
        }

        this.name = name;
        this.ordinal = ordinal;
    }
    
    /**
     * Returns the existing constant with the same name in place of the deserialized object. An
     * unknown name becomes InvalidObjectException, so deserialization fails instead of producing
     * an extra instance.
     */
    protected Object readResolve() throws ObjectStreamException {
        try {
            return valueOfImpl(getInstances(), name);
        }
        catch (IllegalArgumentException iaException) {
            throw new InvalidObjectException(iaException.getMessage());
        }
    }


    public int compareTo(Object object) {
        if (equals(object)) {
            return 0;
        }

        // Both ordinals are at least 0, so the difference cannot overflow: ordinals 2 and 5 give
        // -3. An argument that is not an Enum throws ClassCastException.
        return ordinal - ((Enum)object).ordinal;
    }

    public final boolean equals(Object object) {
        return this == object;
    }


    public final int hashCode() {
        return System.identityHashCode(this);
    }


    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public String toString() {
        return name;
    }
    
}
