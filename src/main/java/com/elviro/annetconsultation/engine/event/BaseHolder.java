/*
 * Package-private base that stores one immutable object, shared by SubHolderTwo and
 * UnreadGroupMessagesHolder.
 */
package com.elviro.annetconsultation.engine.event;

class BaseHolder {
    private final Object value;

    BaseHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
