/*
 * Immutable carrier of one object, fixed at construction and handed back by getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class VpnLoginResultHolder {
    private final Object value;

    public VpnLoginResultHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
