package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.tencent.imsdk.TIMFriendshipManager;

/**
 * Singleton holding the friendship manager and an optional handler callback.
 */
public class ChatUpdate {
    private final TIMFriendshipManager manager = TIMFriendshipManager.getInstance();
    private BaseFragment.HandlerCallBack handler;
    private static ChatUpdate instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static ChatUpdate getInstance() {
        if (instance == null) {
            instance = new ChatUpdate();
        }
        return instance;
    }
    public final static int GET_CONTACTS = 100;
    public final static int ADD_fRIENDS = 200;

    /**
     * Replaces any handler set before.
     */
    public void setHandler(BaseFragment.HandlerCallBack handler) {
        this.handler = handler;
    }


}
