package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 患者列表页面
 */

interface PatientListView extends BaseView {

}
