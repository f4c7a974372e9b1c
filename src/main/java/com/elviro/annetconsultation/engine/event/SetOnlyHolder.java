/*
 * Stores one object in a final field at construction and has no accessor for it.
 */
package com.elviro.annetconsultation.engine.event;

public class SetOnlyHolder {
    private final Object value;

    public SetOnlyHolder(Object value) {
        this.value = value;
    }

}
