/*
 * Sends each batch of new chat messages to every registered listener through one process-wide
 * instance. The listener list is guarded by its own lock, and notification copies the list first.
 * Listeners therefore run outside the lock on the caller's thread and may add or remove listeners
 * during a callback.
 */
package com.elviro.annetconsultation.tencent.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收聊天新消息的监听
 */
public class NewMessageNotifier {


    public interface NewMessageListener {
        /**
         * 当接收到新消息后的回调
         *
         * @param messageInfos 收到的新消息集合
         */
        void onNewMessages(List<MessageInfo> messageInfos);
    }

    private final static NewMessageNotifier instance = new NewMessageNotifier();
    /**
     * Duplicates are allowed; removeListener removes one occurrence.
     */
    private final ArrayList<NewMessageListener> listeners = new ArrayList<>();

    private NewMessageNotifier() {

    }

    public static NewMessageNotifier getInstance() {
        return instance;
    }

    private Object[] snapshotListeners() {
        synchronized (listeners) {
            // Returns null when there are no listeners, so notifyNewMessages skips the loop.
            return listeners.size() > 0 ? listeners.toArray() : null;
        }
    }

    public void notifyNewMessages(List<MessageInfo> messageInfos) {
        Object[] objectArray = snapshotListeners();
        if (objectArray != null) {
            for (Object obj : objectArray) {
                ((NewMessageListener) obj).onNewMessages(messageInfos);
            }
        }

    }

    public void addListener(NewMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(NewMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
