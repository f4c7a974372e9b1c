/*
 * Acts as the single TIMValueCallBack passed to every send in ChatMessageHelper.sendMessage,
 * forwarding each result to all registered callbacks in the order they were added. The list is
 * copied under its lock and callbacks run outside it, so a callback can unregister itself while
 * being called.
 */
package com.elviro.annetconsultation.tencent.message;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;

/**
 * 发送消息结果的回调分发
 */
public class SendCallbackHub implements TIMValueCallBack<TIMMessage> {

    private final static SendCallbackHub instance = new SendCallbackHub();


    private SendCallbackHub() {

    }

    public static SendCallbackHub getInstance() {
        return instance;
    }

    /**
     * A callback added twice is called twice, and removeCallback removes one occurrence.
     */
    private final ArrayList<TIMValueCallBack<TIMMessage>> callbacks = new ArrayList<>();

    private Object[] snapshotCallbacks() {
        synchronized (callbacks) {
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }

    @Override
    public void onError(int code, String msg) {
        // When no callback is registered, the result is dropped.
        Object[] objectArray = snapshotCallbacks();
        if (objectArray != null) {
            for (Object obj : objectArray) {
                ((TIMValueCallBack<TIMMessage>) obj).onError(code, msg);
            }
        }


    }

    @Override
    public void onSuccess(TIMMessage timMessage) {
        Object[] objectArray = snapshotCallbacks();
        if (objectArray != null) {
            for (Object obj : objectArray) {
                ((TIMValueCallBack<TIMMessage>) obj).onSuccess(timMessage);
            }
        }

    }

    public void addCallback(TIMValueCallBack<TIMMessage> callBack) {
        synchronized (callbacks) {
            callbacks.add(callBack);
        }
    }

    public void removeCallback(TIMValueCallBack<TIMMessage> callBack) {
        synchronized (callbacks) {
            callbacks.remove(callBack);
        }
    }
}
