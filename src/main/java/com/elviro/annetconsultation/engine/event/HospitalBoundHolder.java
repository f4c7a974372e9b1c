/*
 * Immutable wrapper for a single object, assigned once and handed back unchanged by getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class HospitalBoundHolder {
    private final Object value;

    public HospitalBoundHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
