/*
 * Callbacks the group presenter drives: drug info for a group, which is null when that load fails,
 * and the group's parsed detail list.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.dictionary.DrugCallBack;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface PrescriptionGroupFileView extends BaseView {
    /***
     * 加载套餐详细信息的时候
     * @param bean
     */
    void onDrugInfoLoaded(DrugCallBack bean);

    void showGroupDetails(List<GroupDetails> groupDetails);
}
