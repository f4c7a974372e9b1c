/*
 * Base for patient list pages. A click on a patient's follow mark goes to the search-patient
 * OnFocusPatientListener, and once its callback runs, refreshPatientAction is broadcast so the
 * list reloads.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.bean.PatientBean;

/**
 * 病人列表页面的基类：关注/取消关注病人后广播refreshPatientAction，列表据此刷新
 */
public class PatientBaseActivity extends BaseActivity {

    /** 病人关注状态变化的广播 */
    protected String refreshPatientAction = "com.elviro.annetconsultation.action.REFRESH_PATIENT";

    /**
     * 关注病人
     */
    public interface OnFocusPatientListener {
        void focusPatient(PatientBean patient, Context context);
    }

    /**
     * 点击病人的关注标记：关注或取消关注，结果广播给列表
     */
    public class OnPatientClickListener {

        public void onAttentionClick(PatientBean patient, Context context) {
            // The callback ignores isSuccess, so the refresh broadcast goes out after a failed
            // follow as well.
            new com.elviro.annetconsultation.fragment.searchpatient.OnFocusPatientListener(
                    (bean, isSuccess) -> sendBroadcast(new Intent(refreshPatientAction)))
                    .focusPatient(null, patient, context);
        }
    }
}
