/*
 * Handles a tap on a patient's follow icon. It checks the patient's concerned flag and treat type,
 * asks for confirmation before unfollowing, then sends the change through PatientListEngine on a
 * MyHttpTask. The outcome goes to the FocusPatientResult given at construction. focusPatient is
 * the only public entry, and it alone reaches cancelConcern and concernedPatient; the bean's
 * concerned flag changes only after the request returns "0".
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.PatientListEngine;
import com.elviro.annetconsultation.network.MyHttpTask;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;

public class OnFocusPatientListener {

    /**
     * Receives the bean after the request, with its flag already updated on success, and whether
     * the result was "0".
     */
    public interface FocusPatientResult {
        void onResult(PatientBean patient, boolean isSuccess);
    }

    private final FocusPatientResult focusPatientResult;

    public OnFocusPatientListener(FocusPatientResult focusPatientResult) {
        this.focusPatientResult = focusPatientResult;
    }

    public void focusPatient(ImageView mView, PatientBean mPatientBean, Context contxet) {
        String concerned = mPatientBean.getConcerned();
        // A missing concerned flag ends the call silently, before the treat-type check, so no
        // toast appears.
        if (StringUtil.StringisEmpty(concerned)) {
            return;
        }
        // Only treat type "2" may change follow state; any other type gets a toast saying only
        // inpatients can be followed.
        if(!"2".equals(mPatientBean.getTreatType())) {
            ToastUtil.showMessage("只能关注住院病人");
            return;
        }
        // "0" means not followed and starts a follow with no prompt; any other non-empty value is
        // treated as followed and goes through the confirmation dialog.
        if ("0".equals(concerned)) {
            LogUtil.info("点击关注病人");
            concernedPatient(mView, mPatientBean, true);
        } else {
            LogUtil.info("点击取消关注病人");
            cancelConcern(mView,mPatientBean,contxet);
        }
    }


    /**
     * 取消关注
     */
    private void cancelConcern(ImageView mView, PatientBean mPatientBean, Context mContxet) {
        CustomDialog.Builder myDialog = new CustomDialog.Builder(mContxet);

        myDialog.setContentView(R.layout.view_base_dialog);
        // Only the positive button sends the unfollow request; the negative one just dismisses,
        // leaving bean and server untouched.
        myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            concernedPatient(mView,mPatientBean, false);
        });
        myDialog.setNegativeButton(StringUtil.getResourcesStr(R.string.annet_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        myDialog.setTitle(StringUtil.getResourcesStr(R.string.annet_prompt));
        myDialog.setMessage(StringUtil.getResourcesStr(R.string.confirm_cancel_follow));
        myDialog.createBaseDialog().show();

    }

    /**
     * 关注，取消关注当前病人
     *
     * @param follow       true 关注病人，false取消关注病人
     */
    private void concernedPatient(ImageView mView, PatientBean mPatientBean, boolean follow) {
        new MyHttpTask<Object>() {
            @Override
            protected String doInBackground(Object... params) {
                if (params == null || params.length < 1)
                    return "";
                // The bean is sent as it stands, before its flag changes; the flag is rewritten
                // only in onPostExecute.
                PatientBean mPatientBean = (PatientBean) params[0];
                PatientListEngine mPatientListEngine = PatientListEngine.getInstance();
                return mPatientListEngine.updateBindPatient(mPatientBean);
            }

            @Override
            protected void onPostExecute(String s) {
                String concerned = mPatientBean.getConcerned();
                String patientState = mPatientBean.getPatientState();

                // "0" counts as success: following sets the flag to "1" and unfollowing sets it to
                // "0". Any other string, including the empty one returned when no bean was passed,
                // shows the failure toast and leaves the flag unchanged.
                if ("0".equals(s)) {
                    mPatientBean.setConcerned(follow ? "1" : "0");
                    ToastUtil.showMessage(follow ? StringUtil.getResourcesStr(R.string.concerned_patient_success)
                            : StringUtil.getResourcesStr(R.string.cancel_patient_success));
                } else {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.option_fail));
                }

                // Runs on failure too, so the caller can refresh the icon from the bean's flag
                // either way.
                if (focusPatientResult != null) {
                    focusPatientResult.onResult(mPatientBean,"0".equals(s));
                }
            }
        }.executeProxy(mPatientBean);
    }

}
