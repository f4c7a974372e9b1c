// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl): see IConstants. A login step's message.
package com.sangfor.ssl;

public class BaseMessage {
    private final String message;

    public BaseMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
