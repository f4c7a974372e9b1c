/*
 * Presenter bound to the contract's View that adds no behaviour beyond what BasePresenterImpl
 * already supplies.
 */
package com.elviro.annetconsultation.activity.confirmwechatlogin;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ConfirmWeChatLoginPresenter extends BasePresenterImpl<ConfirmWeChatLoginContract.View>
        implements ConfirmWeChatLoginContract.Presenter {
}
