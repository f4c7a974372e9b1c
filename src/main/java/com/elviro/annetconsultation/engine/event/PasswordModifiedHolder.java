/*
 * Stores a single object in a final field and returns it unchanged from getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class PasswordModifiedHolder {
    private final Object value;

    public PasswordModifiedHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
