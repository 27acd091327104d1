/*
 * Adds an integer value to the enumeration base, and constants can be looked up by that value.
 * Constants built without one get -1.
 */
package com.galrotor.afc.pattern;

public abstract class ValuedEnum extends Enum {
   private final int value;

    /**
     * Returns the first instance whose value equals the argument, so when values repeat the
     * earlier array entry wins. No match throws.
     */
    protected static ValuedEnum valueOfImpl(ValuedEnum[] instances, int value) {
        if (instances == null) {
            throw new IllegalArgumentException("instances: null");
        } else {
            for (int i = 0; i < instances.length; i++) {
                if (instances[i].getValue() == value) {
                    return instances[i];
                }
            }
            throw new IllegalArgumentException("No ValuedEnum defined for value: " + value);
        }
    }

    protected ValuedEnum(String name, int ordinal) {
        super(name, ordinal);
        this.value = -1;
   }

    protected ValuedEnum(String name, int ordinal, int value) {
        super(name, ordinal);
        this.value = value;
   }

   public int getValue() {
      return this.value;
   }

}
