/*
 * getValue never returns, because throw null makes the runtime raise a NullPointerException.
 */
package com.elviro.annetconsultation.engine.event;

public class NullableGetterA {
    public Object getValue() {
        throw null;
    }
}
