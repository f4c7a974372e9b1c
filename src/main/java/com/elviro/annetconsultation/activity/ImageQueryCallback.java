/*
 * First callback in the query chain started by CloudImageActivity.queryPacs. On failure it closes
 * dialogs and posts message 2 to show the failure dialog. On success it downloads the report and
 * passes the result to ReportSaveCallback.
 */
package com.elviro.annetconsultation.activity;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;

class ImageQueryCallback implements ResponseCallBack {
    final CloudImageActivity activity;
    final int requestType;

    ImageQueryCallback(CloudImageActivity activity, int requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public void failCallBack(String msg) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(msg);
        activity.messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void successCallBack(Object object) {
        String idCardLast6 = activity.idCardLast6View.getText().toString();
        // Joins the hospital's org code and the typed exam id with a comma; for example, "H01" and
        // "123" give "H01,123".
        String examineId = activity.selectedHospital.getOrgCode() + "," + activity.examineIdView.getText().toString();
        PdfDownloader pdfDownloader = new PdfDownloader();
        pdfDownloader.downloadReport(idCardLast6, examineId, new ReportSaveCallback(this));
    }
}
