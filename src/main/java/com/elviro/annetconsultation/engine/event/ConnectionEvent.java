/*
 * Immutable single-object event that CheckNetWorkFragment subscribes to, after which it rechecks
 * the network tip.
 */
package com.elviro.annetconsultation.engine.event;

public class ConnectionEvent {
    private final Object value;

    public ConnectionEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
