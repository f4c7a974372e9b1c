/*
 * Second callback in the query chain. A String report is cached under "PACSREPORT", and then
 * message 0 tells CloudImageActivity to upload; any other result posts message 2 to show the
 * failure dialog.
 */
package com.elviro.annetconsultation.activity;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.request.CacheStore;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;

class ReportSaveCallback implements ResponseCallBack {
    final ImageQueryCallback queryCallback;

    ReportSaveCallback(ImageQueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public void failCallBack(String msg) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(msg);
        queryCallback.activity.messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void successCallBack(Object object) {
        if (object instanceof String) {
            String pdfData = (String) object;

            // 缓存下载结果
            CacheStore cacheStore = CacheStore.getInstance();
            cacheStore.put("PACSREPORT", pdfData, 3);
            int requestType = queryCallback.requestType;
            // Both request types post message 0. The mode itself is applied later, in
            // uploadCloudImage, through the activity's static requestType.
            if (requestType == 0) {
                queryCallback.activity.messageHandler.sendEmptyMessage(0);

            } else if (requestType == 1) {
                queryCallback.activity.messageHandler.sendEmptyMessage(0);
            }
        } else {
            LogUtils.logMessage("object instanceof String 类型错误");
            queryCallback.activity.messageHandler.sendEmptyMessage(2);
        }
        // Runs after either branch, so the progress dialog is closed on every success callback.
        DialogUtil.dismissAll();
    }
}
