package com.elviro.annetconsultation.activity.adddiagnosislist;

import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 主诊界面的View
 */
interface AddDiagnosisListView extends BaseView {
    //提交失败
    void onSubmitFailed();
    //提交成功
    void onSubmitSuccess();
}
