/*
 * Fetches the academic list for the current organisation through AcademicManager and passes the
 * result to the attached view. A non-empty list is sorted by creation time before it is shown. An
 * empty list, or a failure message, goes to showError instead.
 */
package com.elviro.annetconsultation.activity.academiclist;

import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.List;

public class AcademicListPresenter extends BasePresenterImpl<AcademicListView> {

    public void loadAcademics() {
        // The arguments 1 and 100 are fixed, so every load sends the same request for the current
        // hospital.
        AcademicManager.getInstance().fetchAcademicList(UserSession.getOrgCode(), 1, 100, new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                // The view may be detached before the response arrives, so both callbacks return
                // early when it is null.
                if (view == null)
                    return;
                // A success payload that is not a List is dropped without telling the view.
                if (o instanceof List) {
                    // The cast is unchecked, and the elements are taken to be AcademicBean.
                    List<AcademicBean> academicList = (List<AcademicBean>) o;
                    if (academicList.size() > 0) {
                        CommonUtil.sortAcademicByCreateTime(academicList);
                        view.showAcademics(academicList);
                    } else {
                        view.showError("获取数据为空！");
                    }
                }

            }

            @Override
            public void failCallBack(String msg) {
                if (view == null)
                    return;
                view.showError(msg);
            }
        });
    }
}
