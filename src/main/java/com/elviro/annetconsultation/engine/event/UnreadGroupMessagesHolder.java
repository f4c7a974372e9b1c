/*
 * Extends BaseHolder unchanged and inherits its stored object and the public getValue accessor.
 */
package com.elviro.annetconsultation.engine.event;

public class UnreadGroupMessagesHolder extends BaseHolder {
    public UnreadGroupMessagesHolder(Object value) {
        super(value);
    }
}
