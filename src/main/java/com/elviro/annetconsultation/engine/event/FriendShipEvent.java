/*
 * Holds one payload object describing friendship data from the IM layer, fixed at construction;
 * getMsgEvent returns it.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：TencentIM 好友信息体
 */
public class FriendShipEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public FriendShipEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}
