/*
 * Binds the message view type to the shared base presenter, adding no behaviour.
 */
package com.elviro.annetconsultation.activity.message;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class MessagePresenter extends BasePresenterImpl<MessageContract.View> implements MessageContract.Presenter {

}
