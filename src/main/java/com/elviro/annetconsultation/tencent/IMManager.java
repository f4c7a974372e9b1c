/*
 * Lazily created singleton that holds the SDK friendship manager and one MessageHandler.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.tencent.imsdk.TIMFriendshipManager;

public class IMManager {
    private final TIMFriendshipManager manager = TIMFriendshipManager.getInstance();
    private BaseFragment.MessageHandler handler;
    private static IMManager instance;

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }
    public final static int GET_CONTACTS = 100;
    public final static int ADD_fRIENDS = 200;

    /**
     * Only one handler is kept; a later call replaces the earlier one rather than adding to it.
     */
    public void addHandler(BaseFragment.MessageHandler handler) {
        this.handler = handler;
    }


}
