package com.elviro.annetconsultation.engine.event;

/**
 * Holds one value set once at construction; null is kept as given.
 */
public class ParamHolder {
    private final Object value;

    public ParamHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
