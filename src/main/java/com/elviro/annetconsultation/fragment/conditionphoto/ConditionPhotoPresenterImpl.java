/*
 * Fetches a patient's photo attachments through PhotoEngine and hands the result to whichever view
 * is attached. attachView must be called before loadPhotos for results to be shown; detachView
 * clears the reference, and both callbacks return early when it is null. Failures, empty lists and
 * any response that is not an ArrayList all reach the view as showPhotos(null).
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.engine.PhotoEngine;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;

import java.util.ArrayList;

public class ConditionPhotoPresenterImpl {
    private ConditionPhotoView view;

    public void detachView() {
        view = null;
    }

    //加载当前患者的照片
    public void loadPhotos(String orgCode, String patientSno) {
        // A blank id ends the call after logging, with no request and no callback to the view.
        if (CommonUtil.isBlank(orgCode)) {
            LogUtils.logMessage("orgCode 为空");
            return;
        }
        if (CommonUtil.isBlank(patientSno)) {
            LogUtils.logMessage("patientSno 为空");
            return;
        }

        PhotoEngine.getInstance().getAttachmentsByPatient(orgCode, patientSno, new ResponseCallBack() {
            @Override
            public void failCallBack(String msg) {
                if (view == null) {
                    return;
                }
                view.showPhotos(null);
            }

            @Override
            public void successCallBack(Object response) {
                if (view == null) {
                    return;
                }
                if (response instanceof ArrayList) {
                    ArrayList<PhotoModeAttachment> attachments = (ArrayList<PhotoModeAttachment>) response;
                    // An empty list is reported as null, the same as the failure path, so the view
                    // needs only one empty case.
                    if (attachments.size() == 0) {
                        view.showPhotos(null);
                    } else {
                        view.showPhotos(attachments);
                    }
                }else {
                    view.showPhotos(null);
                }
            }
        });
    }

    public void attachView(ConditionPhotoView view) {
        this.view = view;
    }
}
