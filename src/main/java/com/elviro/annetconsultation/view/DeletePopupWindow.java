package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.view.View;

import com.elviro.hospital.szykyy.R;

/**
 * Asks before the chosen pictures are deleted: "删除" (tv_record_image_delete) or "取消".
 */
public class DeletePopupWindow extends BottomMenuPopup {

    public DeletePopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        addRow("删除", R.id.tv_record_image_delete, listener);
    }
}
