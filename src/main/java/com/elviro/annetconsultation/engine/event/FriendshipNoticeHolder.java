/*
 * Holds one object in a final field, set by the constructor and returned by getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class FriendshipNoticeHolder {
    private final Object value;

    public FriendshipNoticeHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
