/*
 * Contract the academic list presenter uses to push either a loaded list or an error message to
 * its screen.
 */
package com.elviro.annetconsultation.activity.academiclist;

import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface AcademicListView extends BaseView {

    void showError(String message);

    void showAcademics(List<AcademicBean> academics);
}
