/*
 * Holds an int connection status fixed at construction; the constructor parameter named msgEvent
 * is stored as status.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：TencentIM的连接状态载体
 */
public class TimConnectionStatusEvent {
    private final int status;

    public int getStatus() {
        return status;
    }

    public TimConnectionStatusEvent(int msgEvent) {
        status = msgEvent;
    }
}
