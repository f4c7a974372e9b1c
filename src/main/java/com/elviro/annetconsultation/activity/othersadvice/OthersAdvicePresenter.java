/*
 * Drives an advice-entry screen by launching picker activities for result and routing the beans
 * they return back to the view. selectAdviceType, selectAdviceFrequency and getAdviceType each
 * start an activity with a distinct request code. The host activity has to forward its
 * onActivityResult here, where a request/result code pair picks which Serializable extra to read
 * and which view method receives it. The start time comes from an in-place picker limited to the
 * current year, and saveAdvice wraps one advice in a list and opens the confirmation screen. Every
 * launch casts the view's context to OthersAdviceActivity, so the view must be that activity.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.createadvice.CreateAdvicePresenter;
import com.elviro.annetconsultation.activity.selectadviceclass.SelectAdviceClassActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.selectadvicetype.SelectAdviceTypeActivity;
import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OthersAdvicePresenter extends BasePresenterImpl<OthersAdviceContract.View> implements OthersAdviceContract.Presenter {
    /**
     * 选择医嘱大类请求参数
     */
    private static final int REQUEST_ADVICE_CLASS = 100;
    /**
     * 选择医嘱大类结果参数
     */
    private static final int RESULT_ADVICE_CLASS = 200;
    /**
     * 选择医嘱大类频率请求参数
     */
    private static final int REQUEST_DRUG_FREQUENCY = 500;
    /**
     * 选择医嘱大类频率结果参数
     */
    private static final int RESULT_DRUG_FREQUENCY = 600;
    /**
     * 请求医嘱小类参数
     */
    private static final int REQUEST_ADVICE_TYPE = 700;
    /**
     * 获取小类参数
     */
    private static final int RESULT_ADVICE_TYPE = 800;
    /**
     * 确认创建医嘱跳转参数
     */
    private static final int CREATE_ADVICE_DRUG_REQUEST = 1001;
    /**
     * 确认创建医嘱返回参数
     */
    private static final int CREATE_ADVICE_DRUG_RESULT = 1002;

    /**
     * 选择项目类别
     */
    public void selectAdviceType(boolean isTempAdvice) {
        // Does nothing when no view is attached; the cast below throws ClassCastException if the
        // view's context is not an OthersAdviceActivity.
        if(mView != null) {
            OthersAdviceActivity activity = (OthersAdviceActivity) mView.getContext();
            Intent intent = new Intent(activity, SelectAdviceClassActivity.class);
            // The flag reaches the picker under the key isTempAdvice; how it is used is decided by
            // that activity.
            intent.putExtra("isTempAdvice",isTempAdvice);
            // Request code 100 is matched in onActivityResult together with result code 200 to
            // read an AdviceClassBean.
            activity.startActivityForResult(intent,REQUEST_ADVICE_CLASS);
        }
    }

    /**
     * A branch runs only when both codes match. For example, request 500 with result 600 reads
     * frequencyBean, while request 500 with any other result code, or an unknown request code,
     * falls through with no log and no view call.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Null data is logged and dropped before any code is checked, so no view method runs.
        if(data == null) {
            LogUtil.info(OthersAdvicePresenter.class,"data == null");
            return;
        }
        if(REQUEST_ADVICE_CLASS == requestCode && RESULT_ADVICE_CLASS == resultCode) {
              // A missing extra gives null, which is handed to the view unchanged; a value of
              // another type fails at this cast.
              AdviceClassBean adviceClassBean = (AdviceClassBean) data.getSerializableExtra("adviceClassBean");
              if(mView != null) {
                  mView.showAdviceType(adviceClassBean);
              }
        } else if(REQUEST_DRUG_FREQUENCY == requestCode && RESULT_DRUG_FREQUENCY == resultCode) {
            FrequencyBean frequencyBean = (FrequencyBean) data.getSerializableExtra("frequencyBean");
            if(mView != null){
                mView.showFrequency(frequencyBean);
            }
        }else if(REQUEST_ADVICE_TYPE == requestCode && RESULT_ADVICE_TYPE == resultCode){
            AdviceTypeBean adviceTypeBean = (AdviceTypeBean) data.getSerializableExtra("adviceTypeBean");
            if(mView != null){
                mView.showOtherAdviceType(adviceTypeBean);
            }
        }
    }
    /**
     * 选择频率
     */
    public void selectAdviceFrequency() {
        // Unlike the class and type pickers, no isTempAdvice flag is sent; the result is matched
        // against codes 500 and 600.
        if(mView != null) {
            OthersAdviceActivity activity = (OthersAdviceActivity) mView.getContext();
            Intent intent = new Intent(activity, SelectAdviceFrequencyActivity.class);
            activity.startActivityForResult(intent,REQUEST_DRUG_FREQUENCY);
        }
    }

    /**
     * 开始时间
     */
    public void selectAdviceStartTime() {
        // 时间选择器
        TimePickerView pvTime = new TimePickerView(mView.getContext(), TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        //设置可选的时间范围，仅当前年份
        Calendar calendar = Calendar.getInstance(); //获取当前日期
        // Needs an attached view, because mView.getContext() is called above without a null check.
        // Start and end year are both the current year, so only dates within it can be picked.
        pvTime.setRange(calendar.get(Calendar.YEAR),calendar.get(Calendar.YEAR));
        // Preselects the current moment.
        pvTime.setTime(calendar.getTime());
        //是否循环滚动(true拖动为循环滚动,false拖动为非循环滚动)
        pvTime.setCyclic(false);
        //可否取消
        pvTime.setCancelable(true);
        pvTime.setTitle("开始时间");
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A new formatter is built for each selection, and the string it produces, with
                // year, month and day markers plus seconds, is exactly what the view receives.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String tt = formatter.format(date);
                // The view may detach while the picker is open, so it is checked again inside the
                // callback.
                if(mView != null) {
                    mView.selectStartTime(tt);
                }
            }
        });
        pvTime.show();

    }
    
    /** 
     * 保存医嘱 这里跳转确认医嘱
     */ 
    public void saveAdvice(AdviceModelBean adviceModelBean, NewHospitalBean hospitalBean) {
        // Each missing input is logged under CreateAdvicePresenter's class tag, and the method
        // returns without opening anything.
        if(adviceModelBean == null) {
            LogUtil.info(CreateAdvicePresenter.class,"adviceModelBean == null");
            return;
        }
        if(hospitalBean == null) {
            LogUtil.info(CreateAdvicePresenter.class,"hospitalBean == null");
            return;
        }
        // A focused patient is required even though only hospitalBean itself is passed on.
        PatientBean mFocusPatient = hospitalBean.getFocusPatient();
        if(mFocusPatient == null) {
            LogUtil.info(CreateAdvicePresenter.class,"focusPatient == null");
            return;
        }
        if(mView != null) {
            OthersAdviceActivity activity = (OthersAdviceActivity) mView.getContext();
            Intent intent = new Intent(activity, ConfirmAdviceActivity.class);
            // The extra is a list, so the single advice goes into a one-element ArrayList; the
            // Serializable cast holds because ArrayList implements it.
            List<AdviceModelBean> list = new ArrayList<>();
            list.add(adviceModelBean);
            intent.putExtra("adviceModelBeanList", (Serializable) list);
            intent.putExtra("hospitalBean",hospitalBean);
            // Started without a request code, so the confirmation screen sends no result back
            // through onActivityResult.
            activity.startActivity(intent);
        }
    }


    /** 
     * 获取小类
     */ 
    public void getAdviceType(boolean isTempAdvice) {
        // Works like selectAdviceType but opens the type picker with request code 700; a result
        // code of 800 routes its AdviceTypeBean to showOtherAdviceType.
        if(mView != null) {
            OthersAdviceActivity activity = (OthersAdviceActivity) mView.getContext();
            Intent intent = new Intent(activity, SelectAdviceTypeActivity.class);
            intent.putExtra("isTempAdvice",isTempAdvice);
            activity.startActivityForResult(intent,REQUEST_ADVICE_TYPE);
        }
    }
}
