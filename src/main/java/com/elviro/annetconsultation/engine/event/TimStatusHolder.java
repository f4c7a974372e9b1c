/*
 * Immutable holder for one primitive int status, so getValue can never return null.
 */
package com.elviro.annetconsultation.engine.event;

public class TimStatusHolder {
    private final int value;

    public TimStatusHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
