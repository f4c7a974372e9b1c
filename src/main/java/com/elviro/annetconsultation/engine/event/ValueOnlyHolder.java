/*
 * Holds one final object reference, assigned once by its only constructor and without a getter.
 */
package com.elviro.annetconsultation.engine.event;

public class ValueOnlyHolder {
    private final Object value;

    public ValueOnlyHolder(Object value) {
        this.value = value;
    }

}
