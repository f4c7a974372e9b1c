/*
 * BaseEvent subclass whose constructor only forwards the payload to the base.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：会诊app自己的离线消息
 */
public class OfflineMsgEvent extends BaseEvent {
    public OfflineMsgEvent(Object msgEvent) {
        super(msgEvent);
    }
}
