/*
 * Sends one piece of smart-input text for a scanned session through CdsJsonData.sendMessage2PC and
 * reports the outcome back to the voice-input view. Input is checked first, and the result arrives
 * later through a ResponseCallBack.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

public class SmartInputVoicePresenter extends BasePresenterImpl<SmartInputVoiceContract.View> implements SmartInputVoiceContract.Presenter {
    public void sendInput(final SmartInputInfoBean smartInputInfoBean, final String message) {
        if (null == smartInputInfoBean) {
            LogUtil.info(SmartInputVoicePresenter.class, "smartInputInfoBean == null");
            return;
        }

        // Text that StringUtil.StringisEmpty rejects is dropped with only a log entry, so the view
        // receives neither callback.
        if (StringUtil.StringisEmpty(message)) {
            LogUtil.info(SmartInputVoicePresenter.class, "StringUtil.StringisEmpty(message))");
            return;
        }

        final CdsJsonData cdsJsonData = new CdsJsonData();
        cdsJsonData.sendMessage2PC(smartInputInfoBean, message, new ResponseCallBack() {
            @Override
            public void successCallBack(final Object object) {
                // The view may have detached by the time the response arrives, so each callback
                // checks mView first. Success echoes the sent message, and failure passes on the
                // error text.
                if (null != mView) {
                    mView.sendMessageSuccess(message);
                }
            }

            @Override
            public void failCallBack(final String erroInfo) {
                if (null != mView) {
                    mView.sendMessageFailed(erroInfo);
                }
            }
        });
    }
}
