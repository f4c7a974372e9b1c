/*
 * Screen showing a custom medical record: it sets its layout, then has its presenter add the
 * detail fragment.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

public class CustomRecordPhotoActivity extends MVPBaseActivity<CustomRecordPhotoView, CustomRecordPhotoPresenter> implements CustomRecordPhotoView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_photo);
        // Runs after setContentView because the fragment is added to a container that belongs to
        // this layout.
        mPresenter.addDetailFragment();
    }
}
