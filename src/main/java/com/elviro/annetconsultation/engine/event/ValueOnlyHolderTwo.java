/*
 * Wraps one object in a private final field, set once through the public constructor.
 */
package com.elviro.annetconsultation.engine.event;

public class ValueOnlyHolderTwo {
    private final Object value;

    public ValueOnlyHolderTwo(Object value) {
        this.value = value;
    }

}
