/*
 * Callbacks the check-appointment presenter uses to report item lists and the outcome of submit
 * and cancel requests. The interface also extends the list dialog's SelectionListener, so the
 * implementing screen receives that dialog's selections as well.
 */
package com.elviro.annetconsultation.activity.applycheck;

import com.elviro.annetconsultation.bean.commit.ApplyCheckOrder;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.bean.commit.FinOprOrderRecord;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface ApplyCheckView extends BaseView, StringSimpleListDialogFragment.SelectionListener {
    //显示检查项目
    void showCheckItems(List<CheckItem> items);

    //预约成功
    void onAddSuccess(ApplyCheckOrder order);

    //预约失败
    void onAddFailed(String errMsg);

    //取消预约成功
    void onCancelSuccess();

    //取消预约失败
    void onCancelFailed(FinOprOrderRecord orderRecord, String errMsg);
}
