/*
 * BaseEvent subclass whose constructor passes its payload straight to the base.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：智能记录消息体
 */
public class SmartNoteEvent extends BaseEvent {
    public SmartNoteEvent(Object msgEvent) {
        super(msgEvent);
    }
}
