/*
 * Drives the scan step of smart input. It opens CaptureActivity for a result, and the activity
 * must forward its onActivityResult here. That result yields a SmartInputInfoBean, and the
 * presenter sends "ClosePCQRWindow" for it through CdsJsonData. It then hands the bean to
 * SmartInputConfirmActivity.
 */
package com.elviro.annetconsultation.activity.smartinput;

import android.content.Intent;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;

public class SmartInputPresenter extends BasePresenterImpl<SmartInputContract.View> implements SmartInputContract.Presenter {
    /**
     * Request code that ties the capture launch to its result; onActivityResult ignores every
     * other code.
     */
    private final static int CAPTURE_INTENT = 100;

    /**
     * 扫码
     */
    public void smartInputScan() {
        if (null != mView) {
            // The view's context is cast to SmartInputActivity, so the result is delivered to that
            // activity rather than to this presenter.
            final SmartInputActivity context = (SmartInputActivity) mView.getContext();
            final Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivityForResult(intent, CAPTURE_INTENT);
        }
    }

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (CAPTURE_INTENT == requestCode) {
            if (null == data) {
                LogUtil.info(SmartInputPresenter.class, "data == null");
                return;
            }

            parseSmartInputInfo(data);
        }
    }

    private void parseSmartInputInfo(Intent data) {
        final SmartInputInfoBean smartInputInfoBean = (SmartInputInfoBean) data.getSerializableExtra("smartInputInfoBean");
        if (null == smartInputInfoBean) {
            LogUtil.info(SmartInputPresenter.class, "smartInputInfoBean == null");
            return;
        }

        final CdsJsonData cdsJsonData = new CdsJsonData();
        // The close message is fire-and-forget: navigation below runs without waiting, and both
        // callback outcomes are only logged.
        cdsJsonData.sendMessage2PC(smartInputInfoBean, "ClosePCQRWindow", new ResponseCallBack() {
            @Override
            public void successCallBack(final Object object) {
                LogUtil.info(SmartInputPresenter.class, "扫码关闭信息发送成功");
            }

            @Override
            public void failCallBack(final String erroInfo) {
                LogUtil.info(SmartInputPresenter.class, "扫码关闭信息发送失败");
            }
        });

        if (null != mView) {
            final SmartInputActivity context = (SmartInputActivity) mView.getContext();
            final Intent intent = new Intent(context, SmartInputConfirmActivity.class);
            intent.putExtra("smartInputInfoBean", smartInputInfoBean);
            context.startActivity(intent);

            // Finishing the scan screen means leaving the confirmation screen does not return to
            // it.
            context.finish();
        }
    }
}
