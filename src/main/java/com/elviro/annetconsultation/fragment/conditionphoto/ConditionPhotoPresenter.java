/*
 * Fetches a patient's photo attachments through CameraModeEngine and passes them to whichever view
 * is attached when the callback arrives. attachView must come before loadingData for results to
 * show, and detachView clears the reference so late callbacks are dropped rather than reaching a
 * view that is gone. Any result other than a non-empty list reaches the view as null.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.engine.CameraModeEngine;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;

public class ConditionPhotoPresenter implements ConditionPhotoContract.Presenter {
    private ConditionPhotoContract.View mView;

    public ConditionPhotoPresenter() {
    }

    @Override
    public void attachView(ConditionPhotoContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void loadingData(String orgCode, String patientSno) {
        // Either blank identifier stops the method before any request is made, and the view is not
        // notified in that case.
        if (StringUtil.StringisEmpty(orgCode)) {
            LogUtil.info("orgCode 为空");
            return;
        }
        if (StringUtil.StringisEmpty(patientSno)) {
            LogUtil.info("patientSno 为空");
            return;
        }
        CameraModeEngine.getInstance().getPhotoAttachmentByPatient(orgCode, patientSno, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (mView == null) {
                    return;
                }
                // The result is cast unchecked, and an empty list is turned into null so the view
                // has one signal for having no photos.
                if (object instanceof ArrayList) {
                    ArrayList<PhotoModeAttachment> photoModeAttachments = (ArrayList<PhotoModeAttachment>) object;
                    if (photoModeAttachments.size() != 0) {
                        mView.updatePhoto(photoModeAttachments);
                    } else {
                        mView.updatePhoto(null);
                    }
                } else {
                    mView.updatePhoto(null);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView == null) {
                    return;
                }
                mView.updatePhoto(null);
            }
        });
    }

}
