/*
 * Builds the custom record detail fragment for the hosting activity and adds it to the record
 * container. The fragment's arguments are the activity's intent extras, with the medical record
 * bean put back under the same key.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.fragment.customrecorddetail.CustomRecordDetailFragment;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

public class CustomRecordPhotoPresenter extends BasePresenterImpl<CustomRecordPhotoView> {
    public void addDetailFragment() {
        if (mView == null) {
            LogUtils.logMessage("mView == null");
            return;
        }
        // The view's context is cast to the concrete activity, so this presenter works only when
        // attached to CustomRecordPhotoActivity.
        CustomRecordPhotoActivity activity = (CustomRecordPhotoActivity) mView.getContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            LogUtils.logMessage("intent == null");
            return;
        }
        MedicalRecordBean data = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment topFragment = new CustomRecordDetailFragment();
        Bundle mBundle = intent.getExtras();
        // Like the earlier null checks, a missing extras bundle logs and returns without adding
        // any fragment.
        if (mBundle == null) {
            LogUtils.logMessage("bundle == null");
            return;
        }
        // The record read from these extras is written back under the key it was read from.
        mBundle.putSerializable("medicalRecordBean", data);
        fragmentTransaction.add(R.id.fl_custom_record, topFragment);
        topFragment.setArguments(mBundle);
        fragmentTransaction.commit();
    }
}
