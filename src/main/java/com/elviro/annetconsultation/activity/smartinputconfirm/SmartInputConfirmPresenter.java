/*
 * Confirms a scanned smart-input session. It passes the bean's IP, PORT and TOKEN to StringUtil,
 * then opens SmartInputVoiceActivity with the same bean and closes the confirmation screen.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import android.content.Intent;

import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

public class SmartInputConfirmPresenter extends BasePresenterImpl<SmartInputConfirmContract.View> implements SmartInputConfirmContract.Presenter {
    public void confirmLogin(final SmartInputInfoBean smartInputInfoBean) {
        // A null bean or a detached view ends the call after logging, so nothing is stored and no
        // screen changes.
        if (null == smartInputInfoBean) {
            LogUtil.info(SmartInputConfirmPresenter.class, "smartInputInfoBean == null");
            return;
        }

        if (null == mView) {
            LogUtil.info(SmartInputConfirmPresenter.class, "mView == null");
            return;
        }

        // Storing happens only once both checks pass, and always before navigation.
        StringUtil.saveSmartInputLoginInfoSP(smartInputInfoBean.getIP(), smartInputInfoBean.getPORT(), smartInputInfoBean.getTOKEN());

        final SmartInputConfirmActivity context = (SmartInputConfirmActivity) mView.getContext();
        final Intent intent = new Intent(context, SmartInputVoiceActivity.class);
        intent.putExtra("smartInputInfoBean", smartInputInfoBean);
        context.startActivity(intent);
        context.finish();
    }
}
