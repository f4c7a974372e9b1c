/*
 * MVP contract for the academic list: the view gets the loaded AcademicBean list on success or an
 * error string on failure.
 */
package com.elviro.annetconsultation.activity.academiclist;

import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class AcademicListContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void getAcademicListSuccess(List<AcademicBean> academicList);

        void getAcademicListFailed(String err);
    }
}
