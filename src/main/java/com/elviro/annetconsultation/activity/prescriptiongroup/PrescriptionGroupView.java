/*
 * Callbacks through which the presenter either ends loading after an error or delivers the
 * parent-to-children group map.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

interface PrescriptionGroupView extends BaseView {

    // 隐藏加载框
    void hideLoading();

    // 显示数据
    void showGroups(HashMap<String, ArrayList<PrescriptionGroup>> map);
}
