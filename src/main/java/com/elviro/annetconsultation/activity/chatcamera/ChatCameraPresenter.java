/*
 * Presenter bound to the contract's View, adding no behaviour beyond BasePresenterImpl.
 */
package com.elviro.annetconsultation.activity.chatcamera;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ChatCameraPresenter extends BasePresenterImpl<ChatCameraContract.View>
        implements ChatCameraContract.Presenter {
}
