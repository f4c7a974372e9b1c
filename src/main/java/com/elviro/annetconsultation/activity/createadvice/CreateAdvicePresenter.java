/*
 * Drives the advice creation screen by opening picker activities, reading their answers in
 * onActivityResult and passing each to the view. It also manages the remark panel, the start time
 * picker and the final save. Pickers are started from the view's context cast to
 * CreateAdviceActivity, so answers reach this presenter only when that activity forwards them.
 */
package com.elviro.annetconsultation.activity.createadvice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.searchadviceusage.SearchAdviceUsageActivity;
import com.elviro.annetconsultation.activity.selectadvicedrugroom.SelectAdviceDrugRoomActivity;
import com.elviro.annetconsultation.activity.selectadvicedrugunit.SelectAdviceDrugUnitActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.selectadvicetype.SelectAdviceTypeActivity;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateAdvicePresenter extends BasePresenterImpl<CreateAdviceContract.View> implements CreateAdviceContract.Presenter {

    /**
     * Each picker pairs a request code with the result code it must answer with, and both must
     * match: request 100 with result 200 is a drug room answer.
     */
    private static final int REQUEST_DRUG_STORE = 100;
    private static final int RESULT_DRUG_STORE = 200;

    private static final int REQUEST_DRUG_USAGE = 300;
    private static final int RESULT_DRUG_USAGE = 400;

    private static final int REQUEST_DRUG_FREQUENCY = 500;
    private static final int RESULT_DRUG_FREQUENCY = 600;

    private static final int REQUEST_ADVICE_TYPE = 700;
    private static final int RESULT_ADVICE_TYPE = 800;

    /**
     * CREATE_ADVICE_DRUG_RESULT (1002) is the result code that saveAdvice returns to the screen
     * that started this one.
     */
    private static final int CREATE_ADVICE_DRUG_REQUEST = 1001;
    private static final int CREATE_ADVICE_DRUG_RESULT = 1002;

    /**
     * Opens the remark panel and moves focus and the keyboard to its editor. It does nothing for a
     * null panel, a detached view or a panel that is not GONE.
     */
    public void showAdviceRemark(LinearLayout ll_advice_remark) {
        if (ll_advice_remark == null) {
            return;
        }

        if (mView == null) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();

        if (View.GONE == ll_advice_remark.getVisibility()) {
            ll_advice_remark.setVisibility(View.VISIBLE);

            // 获取焦点
            EditText et_advice_remark = (EditText) ll_advice_remark.findViewById(R.id.et_advice_remark);
            // The editor is made focusable first, because a view that cannot take focus ignores
            // requestFocus.
            et_advice_remark.setFocusable(true);
            et_advice_remark.setFocusableInTouchMode(true);
            et_advice_remark.requestFocus();

            // 显示软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than forcing it open, so the
            // keyboard appears only if it was hidden.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The isTempAdvice flag travels as an extra, and the chosen AdviceTypeBean comes back under
     * REQUEST_ADVICE_TYPE.
     */
    public void selectAdviceType(boolean isTempAdvice) {

        if (null == mView) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
        Intent intent = new Intent(context, SelectAdviceTypeActivity.class);
        intent.putExtra("isTempAdvice", isTempAdvice);
        context.startActivityForResult(intent, REQUEST_ADVICE_TYPE);
    }

    public void selectAdviceFrequency() {

        if (null == mView) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
        Intent intent = new Intent(context, SelectAdviceFrequencyActivity.class);
        context.startActivityForResult(intent, REQUEST_DRUG_FREQUENCY);
    }

    /**
     * Starts the drug unit screen without a request code, so nothing it returns reaches
     * onActivityResult.
     */
    public void selectAdviceDrugUnit() {
        if (null == mView) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
        context.startActivity(new Intent(context, SelectAdviceDrugUnitActivity.class));
    }

    public void selectAdviceUsage() {

        if (null == mView) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
        Intent intent = new Intent(context, SearchAdviceUsageActivity.class);
        context.startActivityForResult(intent, REQUEST_DRUG_USAGE);
    }

    /**
     * Sends the current drug as the adviceDrugBean extra; the chosen DrugStoreBean returns under
     * REQUEST_DRUG_STORE.
     */
    public void selectAdviceDrugRoom(AdviceDrugBean adviceDrugBean) {

        if (null == mView) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
        Intent intent = new Intent(context, SelectAdviceDrugRoomActivity.class);
        intent.putExtra("adviceDrugBean", adviceDrugBean);
        context.startActivityForResult(intent, REQUEST_DRUG_STORE);
    }

    /**
     * Shows a time picker set to now, with both range ends at the current year, and sends the
     * choice to the view as formatted text.
     */
    public void selectAdviceStartTime() {

        TimePickerView timePick = new TimePickerView(mView.getContext(), TimePickerView.Type.MONTH_DAY_HOUR_MIN);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        timePick.setRange(year, year);
        timePick.setTime(calendar.getTime());


        timePick.setCyclic(false);
        timePick.setCancelable(true);
        timePick.setTitle("开始时间");

        //时间选择后回调
        timePick.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The text uses the device's default locale and time zone, in year, month, day,
                // hour, minute and second order.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String select = format.format(date);
                if (mView != null) {
                    mView.selectStartTime(select);
                }
            }
        });
        timePick.show();
    }

    /**
     * Copies the trimmed remark into the summary TextView and hides the panel, so a later
     * showAdviceRemark opens it again.
     */
    public void saveAdviceRemark(TextView tv_advice_remark, EditText et_advice_remark, LinearLayout ll_advice_remark) {
        String adviceRemark = et_advice_remark.getText().toString().trim();
        ViewTools.setTextViewText(tv_advice_remark, adviceRemark);
        ll_advice_remark.setVisibility(View.GONE);
    }

    /**
     * At most one branch runs, and any other pairing, such as a cancelled picker's result code, is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Null data, as from a picker that closes without an Intent, is logged and dropped before
        // any code is compared.
        if (data == null) {
            LogUtil.info(CreateAdvicePresenter.class, "onActivityResult ---- data == null");
            return;
        }

        // 药房
        if (REQUEST_DRUG_STORE == requestCode && RESULT_DRUG_STORE == resultCode) {
            // Each answer is read back as a Serializable extra under a key the picker must use,
            // here drugStoreBean.
            DrugStoreBean drugStoreBean = (DrugStoreBean) data.getSerializableExtra("drugStoreBean");
            if (mView != null) {
                mView.showDrugRoom(drugStoreBean);
            }
        }
        // 用法
        else if (REQUEST_DRUG_USAGE == requestCode && RESULT_DRUG_USAGE == resultCode) {
            AdviceUsageBean adviceUsageBean = (AdviceUsageBean) data.getSerializableExtra("adviceUsageBean");
            if (mView != null) {
                mView.showDrugUsage(adviceUsageBean);
            }
        }
        // 频率
        else if (REQUEST_DRUG_FREQUENCY == requestCode && RESULT_DRUG_FREQUENCY == resultCode) {
            FrequencyBean frequencyBean = (FrequencyBean) data.getSerializableExtra("frequencyBean");
            if (mView != null) {
                mView.showDrugFrequency(frequencyBean);
            }
        }
        // 医嘱类型
        else if (REQUEST_ADVICE_TYPE == requestCode && RESULT_ADVICE_TYPE == resultCode) {
            AdviceTypeBean adviceTypeBean = (AdviceTypeBean) data.getSerializableExtra("adviceTypeBean");
            if (mView != null) {
                mView.showAdviceType(adviceTypeBean);
            }
        }
    }

    /**
     * A null model, hospital or focused patient stops the save with only a log line, and the
     * screen stays open.
     */
    public void saveAdvice(AdviceModelBean adviceModelBean, NewHospitalBean hospitalBean) {
        if (adviceModelBean == null) {
            LogUtil.info(CreateAdvicePresenter.class, "adviceModelBean == null");
            return;
        }

        if (hospitalBean == null) {
            LogUtil.info(CreateAdvicePresenter.class, "hospitalBean == null");
            return;
        }

        // The focused patient is only checked, not sent, so saving needs a hospital with a patient
        // in focus.
        PatientBean focusPatient = hospitalBean.getFocusPatient();
        if (focusPatient == null) {
            LogUtil.info(CreateAdvicePresenter.class, "focusPatient == null");
            return;
        }

        if (mView != null) {
            CreateAdviceActivity context = (CreateAdviceActivity) mView.getContext();
            Intent intent = new Intent();
            intent.putExtra("adviceModelBean", adviceModelBean);
            // setResult has to run before finish, or the caller never receives the intent.
            context.setResult(CREATE_ADVICE_DRUG_RESULT, intent);
            context.finish();
        }
    }
}
