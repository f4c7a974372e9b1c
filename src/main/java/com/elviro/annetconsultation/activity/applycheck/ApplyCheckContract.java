/*
 * Declares the contract for applying for checks. The presenter loads check items by a condition
 * code, and the view receives the items, the submit results and the cancel results through
 * separate callbacks. The view also serves as the selection listener of the simple string-list
 * dialog.
 */
package com.elviro.annetconsultation.activity.applycheck;

import com.elviro.annetconsultation.bean.commit.ApplyCheckOrder;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.bean.commit.FinOprOrderRecord;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ApplyCheckContract {

    interface View extends BaseView,StringSimpleListDialogFragment.SelectionListener {

        //载入检查项目成功后
        void loadingInspectionItemsSuccess(List<CheckItem> checkItems);

        //申请提交成功后
        void commitSuccess(ApplyCheckOrder applyCheckOrder);

        //申请提交失败后
        void commitFail(String errorMsg);

        //取消预约成功后
        void cancelSuccess();

        //取消预约失败后
        void cancelFail(FinOprOrderRecord finOprOrderRecord, String errorMsg);

    }
    interface Presenter extends BasePresenter<View>{

        //加载检查项目
        void loadingInspectionItems(String conditionCode);

    }
}
