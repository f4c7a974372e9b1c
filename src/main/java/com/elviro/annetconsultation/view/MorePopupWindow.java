package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.view.View;

import com.elviro.hospital.szykyy.R;

/**
 * A medical record's "more" menu: edit, delete, share to the opinion group, start a consultation.
 */
public class MorePopupWindow extends BottomMenuPopup {

    public MorePopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        addRow("编辑", R.id.tv_record_edit, listener);
        addRow("删除", R.id.tv_record_delete, listener);
        addRow("分享至意见组", R.id.tv_record_discuss, listener);
        addRow("发起会诊", R.id.tv_record_start_consultation, listener);
    }
}
