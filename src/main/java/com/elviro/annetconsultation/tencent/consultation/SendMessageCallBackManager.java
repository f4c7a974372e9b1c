/*
 * Fans out one send result to many listeners through a single shared instance. The instance is
 * itself a TIMValueCallBack, and its onSuccess and onError relay to each callback registered in
 * mSendMessageCallBack. Registration and removal lock that list. Each relay copies the list under
 * the same lock and then calls the listeners outside it, so a listener may register or unregister
 * during its own callback without disturbing the loop.
 */
package com.elviro.annetconsultation.tencent.consultation;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;

public class SendMessageCallBackManager implements TIMValueCallBack<TIMMessage> {

    private final static SendMessageCallBackManager instance = new SendMessageCallBackManager();

    //缓存需要回调的SendMessageCallBack
    private final ArrayList<TIMValueCallBack<TIMMessage>> mSendMessageCallBack = new ArrayList<>();

    private SendMessageCallBackManager(){

    }

    public static SendMessageCallBackManager getInstance(){
        return instance;
    }


    @Override
    public void onError(int code, String desc) {
        Object[] mSendMessageCallBackClone = collectSendMessageCallBacks();
        if (mSendMessageCallBackClone != null) {
            for (Object o : mSendMessageCallBackClone) {
                ((TIMValueCallBack) o).onError(code, desc);
            }
        }
    }

    @Override
    public void onSuccess(TIMMessage timMessage) {
        Object[] mSendMessageCallBackClone = collectSendMessageCallBacks();
        if (mSendMessageCallBackClone != null) {
            for (Object o : mSendMessageCallBackClone) {
                ((TIMValueCallBack) o).onSuccess(timMessage);
            }
        }
    }


    /**
     * ArrayList allows duplicates, so registering the same callback twice makes it fire twice per
     * result, and one unregister call removes only one of those entries.
     */
    public void registerSendMessageCallBack(TIMValueCallBack<TIMMessage> callBack) {
        synchronized (mSendMessageCallBack) {
            mSendMessageCallBack.add(callBack);
        }
    }

    public void unregisterSendMessageCallBack(TIMValueCallBack<TIMMessage> callBack) {
        synchronized (mSendMessageCallBack) {
            mSendMessageCallBack.remove(callBack);
        }
    }


    /**
     * Returns null rather than an empty array when nothing is registered, which is why both relays
     * test for null before looping.
     */
    private Object[] collectSendMessageCallBacks(){
        Object[] mSendMessageCallBackClone = null;
        synchronized (mSendMessageCallBack) {
            if (mSendMessageCallBack.size() > 0) {
                mSendMessageCallBackClone = mSendMessageCallBack.toArray();
            }
        }
        return mSendMessageCallBackClone;
    }

}
