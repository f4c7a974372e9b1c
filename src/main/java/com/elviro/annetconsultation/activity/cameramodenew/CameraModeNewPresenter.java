/*
 * Loads photo attachments through CameraModeEngine and reports the outcome to the view. When
 * myImageMode is true, it asks by the cached user id. Otherwise it asks by the organisation code
 * and patient serial number held in CachePatientData. Every callback does nothing when mView is
 * null, so a response that arrives with no view attached is dropped.
 */
package com.elviro.annetconsultation.activity.cameramodenew;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.engine.CameraModeEngine;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.ArrayList;

public class CameraModeNewPresenter extends BasePresenterImpl<CameraModeNewContract.View> implements CameraModeNewContract.Presenter {

    @Override
    public void loadingImage(boolean myImageMode) {
        if (myImageMode) {
            CameraModeEngine.getInstance().getPhotoAttachmentByUserId(CacheUser.getUserId(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    if (mView==null){
                        return;
                    }

                    // Only an ArrayList counts as success here; any other object is reported to
                    // the view as a failure.
                    if (object instanceof ArrayList) {
                        mView.loadingImageSuccess((ArrayList<PhotoModeAttachment>) object);
                    } else {
                        mView.loadingImageFail();
                    }
                }

                @Override
                public void failCallBack(String errInfo) {
                    if (mView==null){
                        return;
                    }
                    mView.loadingImageFail();
                }
            });
        } else {
            // The patient's org code and serial number must already be cached in CachePatientData
            // before this branch runs.
            CameraModeEngine.getInstance().getPhotoAttachmentByPatient(CachePatientData.getOrgCode(), CachePatientData.getPatientSno(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    if (mView!=null) {
                        mView.loadingImageSuccess((ArrayList<PhotoModeAttachment>) object);
                    }
                }

                @Override
                public void failCallBack(String errInfo) {
                    if (mView!=null) {
                        mView.loadingImageFail();
                    }
                }
            });
        }
    }
}
