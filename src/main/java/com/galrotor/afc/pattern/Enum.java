/*
 * Provides a base for type-safe enumerated constants, each with a non-empty name and a
 * non-negative ordinal. Subclasses supply their constants through getInstances. The constructor
 * checks new constants against that array, and both lookup by name and deserialization search it.
 * Equality and hashing go by identity, so readResolve maps a deserialized copy back to its
 * registered instance.
 */
package com.galrotor.afc.pattern;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class Enum implements Serializable, Comparable {
   private final String name;
   public String name() {
      return this.name;
   }
   private final int ordinal;
   public int ordinal() {
      return this.ordinal;
   }

   /**
    * Searches the array in order and returns the first instance whose name matches exactly,
    * case-sensitive. It throws for a null array, a null name, or no match.
    */
   protected static Enum valueOfImpl(Enum[] instances, String name) {
      if (instances == null) {
         throw new IllegalArgumentException("instances: null");
      } else if (name == null) {
         throw new IllegalArgumentException("name: null");
      } else {
         for (int i = 0; i < instances.length; i++) {
            if (instances[i].name().equals(name)) {
               return instances[i];
            }
         }
         throw new IllegalArgumentException("No Enum defined for name: " + name);
      }
   }

   protected abstract Enum[] getInstances();

   /**
    * Rejects a name or ordinal already held by any instance that getInstances returns at this
    * point.
    */
   protected Enum(String name, int ordinal) {
      if (name == null || name.length() == 0) {
         throw new IllegalArgumentException("name: " + name);
      }
      if (ordinal < 0) {
         throw new IllegalArgumentException("ordinal: " + ordinal);
      }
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
    * Swaps a deserialized copy for the instance with the same name, which keeps identity-based
    * equals true. An unknown name surfaces as InvalidObjectException.
    */
   protected Object readResolve() throws ObjectStreamException {
      try {
         return valueOfImpl(getInstances(), this.name);
      } catch (IllegalArgumentException iaException) {
         throw new InvalidObjectException(iaException.getMessage());
      }
   }

   public int compareTo(Object o) {
      if (equals(o)) {
         return 0;
      }
      // Returns the difference of the ordinals, so ordinals 5 and 2 give 3. A non-Enum argument
      // throws ClassCastException.
      return this.ordinal - ((Enum) o).ordinal;
   }

    public final boolean equals(Object object) {
        // Don't allow the default equals to be overridden
        return (this == object) ? true : false;
    }

    public final int hashCode() {
        // Don't allow the default hashcode to be overridden
        return System.identityHashCode(this);
    }

    protected final Object clone() throws CloneNotSupportedException {
        // Don't allow clones
        throw new CloneNotSupportedException();
    }

   public String toString() {
      return this.name;
   }
}
