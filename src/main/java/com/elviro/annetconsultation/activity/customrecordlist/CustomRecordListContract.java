/*
 * Declares the presenter and view interfaces for the custom medical record list screen; the view
 * is told the fetched list, a fetch error message, or the index of a row whose deletion succeeded.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class CustomRecordListContract {

    interface Presenter extends BasePresenter<CustomRecordListContract.View> {

    }

    interface View extends BaseView {

        /**
         * 获取自定义病例列表成功
         */
        void getRecordListSuccess(List<MedicalRecordBean> recordList);

        /**
         * 获取自定义病例列表失败
         */
        void getRecordListFail(String error);

        /**
         * 删除病例成功
         * @param position 删除的索引
         */
        void deleteRecordSuccess(int position);
    }
}
