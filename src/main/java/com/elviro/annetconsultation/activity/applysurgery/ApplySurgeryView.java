package com.elviro.annetconsultation.activity.applysurgery;

import com.elviro.annetconsultation.fragment.dialogfragment.SimpleEditListDialogFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 申请手术页面：选项列表、编辑列表的回调，以及提交结果
 */
interface ApplySurgeryView extends BaseView, StringSimpleListDialogFragment.SelectionListener,
        SimpleEditListDialogFragment.EditListListener {
    //提交成功
    void showSubmitSuccess();

    //提交失败
    void showSubmitFailure();
}
