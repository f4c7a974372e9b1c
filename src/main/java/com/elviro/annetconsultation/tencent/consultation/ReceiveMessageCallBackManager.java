/*
 * Keeps one process-wide list of listeners and fans each batch of new consulting messages out to
 * them. Adding and removing lock the list. Dispatch copies the list under the lock and calls the
 * listeners outside it, so a listener that unregisters during delivery doesn't disturb the current
 * round.
 */
package com.elviro.annetconsultation.tencent.consultation;

import java.util.ArrayList;
import java.util.List;

public class ReceiveMessageCallBackManager {
    private ReceiveMessageCallBackManager() {
    }

    private static final ReceiveMessageCallBackManager instance = new ReceiveMessageCallBackManager();

    public static ReceiveMessageCallBackManager getInstance() {
        return instance;
    }


    public interface MessageListener {
        void onNewMessages(List<ConsultingMessage> messages);
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and each remove drops one
     * occurrence.
     */
    private final ArrayList<MessageListener> mSendMessageCallBack = new ArrayList<>();

    public void onNewMessages(List<ConsultingMessage> messages) {
        // With no listeners the snapshot is null and nothing is called.
        Object[] objects = collectSendMessageCallBacks();
        if (objects != null) {
            for (Object message : objects) {
                ((MessageListener) message).onNewMessages(messages);
            }
        }
    }

    public void registerSendMessageCallBack(MessageListener callBack) {
        synchronized (mSendMessageCallBack) {
            mSendMessageCallBack.add(callBack);
        }
    }

    public void unregisterSendMessageCallBack(MessageListener callBack) {
        synchronized (mSendMessageCallBack) {
            mSendMessageCallBack.remove(callBack);
        }
    }

    /**
     * Returns null rather than an empty array when the list is empty.
     */
    private Object[] collectSendMessageCallBacks() {
        synchronized (mSendMessageCallBack) {
            Object[] objects = null;
            if (mSendMessageCallBack.size() > 0) {
                objects = mSendMessageCallBack.toArray();
            }
            return objects;
        }
    }


}
