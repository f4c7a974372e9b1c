/*
 * Immutable wrapper around a single object, fixed at construction and returned unchanged by
 * getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class BatteryLevelHolder {
    private final Object value;

    public BatteryLevelHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
