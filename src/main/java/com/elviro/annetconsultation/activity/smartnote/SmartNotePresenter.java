/*
 * Logs the smart-note client in by calling a remote appLogin endpoint on a background thread. The
 * worker thread only posts a message code, and mHandler's handleMessage turns that code into
 * loginSuccess or loginFailed. saveLoginInfo is separate and passes the three values to
 * StringUtil.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.HttpsFetcher;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.StringUtil;

public class SmartNotePresenter extends BasePresenterImpl<SmartNoteContract.View> implements SmartNoteContract.Presenter {
    /**
     * Message codes shared between the worker thread and mHandler; handleMessage ignores any other
     * code.
     */
    private final static int RESULT_LOGIN_SUCCESS = 120;
    private final static int RESULT_LOGIN_FAILED = 121;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case RESULT_LOGIN_SUCCESS:
                    if (null != mView) {
                        mView.loginSuccess("RESULT_LOGIN_SUCCESS");
                    }

                    break;
                case RESULT_LOGIN_FAILED:
                    if (null != mView) {
                        mView.loginFailed("RESULT_LOGIN_FAILED");
                    }

                    break;
            }
        }
    };

    @Override
    public void login(final String ip, final String port, final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String https = "https://" + ip + ":" + port + "/note/appLogin?userId=" + CacheUser.getUserId() + "&uuid=" + uuid;
                HttpsFetcher httpsclientCall = HttpsFetcher.getInstance();
                String result = httpsclientCall.fetchResponse(https);
                // Only a true result from JsonUtil.parseLoginInfo counts as success; every other
                // outcome posts the failure code.
                boolean bSuccess = JsonUtil.parseLoginInfo(result);

                if (bSuccess) {
                    mHandler.sendEmptyMessage(RESULT_LOGIN_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESULT_LOGIN_FAILED);
                }
            }
        }).start();
    }

    @Override
    public void saveLoginInfo(String ip, String port, String uuid) {
        StringUtil.saveLoginInfoSP(ip, port, uuid);
    }
}
