/*
 * Entry points for starting the app as a given doctor. loginDoctor clears local IM data, stores
 * the user id and a basic profile, resets message and activity state, and logs into IM.
 * checkBinding checks the doctor data and fetches the user's bound data accounts. If the doctor's
 * organisation is not among them, it starts the binding chain: DataAccountCallback, then
 * CdsSwitchCallback, then BsSwitchCallback, then FinishCallback. If it is bound, checkBinding
 * reports success at once and afterwards rebinds with the current phone number when the stored
 * number differs.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DoctorBindHelper {
    /**
     * Starts the binding chain by fetching the organisation info for the doctor's org code.
     * callBack receives the final outcome of the whole chain.
     */
    private static void bindDataAccount(DoctorData doctorData, ResponseCallBack callBack) {
        HospitalEngineImpl.getInstance().getOrgInfo(doctorData.getOrgCode(), new DataAccountCallback(doctorData, callBack));
    }

    public static void noop() {
    }

    /**
     * Releases the message handler and the message sender, then clears AppManager. An exception
     * from clearAll is only logged, so the rest of the step still runs.
     */
    private static void releaseSessions() {
        TencentMessageHandler.getInstance().release();
        ConsultMessageSender.getInstance().releaseInstance();
        try {
            AppManager.getInstance().clearAll();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        TencentMessageHandler.getInstance();
    }

    public static void loginDoctor(DoctorData doctorData) {
        // A null doctor or a blank user id is only logged. Nothing is cleared in that case, and
        // loginDoctor has no callback to report to.
        if (doctorData == null) {
            LogUtils.logMessage("获取到的userId封装医生对象不能为空！");
            return;
        }

        String userId = doctorData.getUserId();
        if (CommonUtil.isBlank(userId)) {
            LogUtils.logMessage("获取到的userId不能为空！");
            return;
        }

        // Local IM data is cleared, the new user id and profile are stored, and sessions are
        // released, all before the IM login is started.
        TencentImHelper.clearLocalData();
        noop();
        UserSession.saveUserId(userId);

        UserCertificationBean certificationBean = new UserCertificationBean();
        certificationBean.setUserId(userId);
        UserInfoManager.getInstance().getCertificationStore().saveCertification(certificationBean);

        UserBaseInfoBean baseInfoBean = new UserBaseInfoBean();
        baseInfoBean.setUserId(userId);
        baseInfoBean.setName(doctorData.getDoctorName());
        // The doctor's name is used both as the name and as the nickname.
        baseInfoBean.setNickName(doctorData.getDoctorName());
        UserInfoManager.getInstance().getBaseInfoStore().saveBaseInfo(baseInfoBean);

        releaseSessions();

        IMLoginManager.getInstance().login();
    }

    /**
     * Each failed check reports to callBack and returns. callBack must not be null, because even
     * the first check calls it.
     */
    public static void checkBinding(DoctorData doctorData, ResponseCallBack callBack) {
        if (doctorData == null) {
            callBack.failCallBack("获取到的userId封装医生对象不能为空！");
            return;
        }
        String userId = doctorData.getUserId();
        if (CommonUtil.isBlank(userId)) {
            callBack.failCallBack("获取到的userId不能为空！");
            return;
        }
        String orgCode = doctorData.getOrgCode();
        if (CommonUtil.isBlank(orgCode)) {
            callBack.failCallBack("获取到的orgCode不能为空！");
            return;
        }

        // A failed lookup is treated as "no data account bound", so it starts binding instead of
        // reporting the error.
        HospitalEngineImpl.getInstance().getAllDataAccount(userId, new ResponseCallBack() {
            @Override
            public void failCallBack(String message) {
                LogUtils.logMessage("数据账号未做绑定，即将进行绑定操作：" + message);
                bindDataAccount(doctorData, callBack);
            }

            @Override
            public void successCallBack(Object bean) {
                // A result that is not a List takes neither path, so callBack is never called in
                // that case.
                if (bean instanceof List) {
                    List<NewHospitalBean> list = (List) bean;
                    boolean flag = false;
                    // flag becomes true if any entry's org code matches. For example, org code "A"
                    // with entries "B" and "A" skips binding. An empty list leaves flag false, so
                    // binding runs.
                    if (list.size() > 0) {
                        for (NewHospitalBean hospitalBean : list) {
                            if (orgCode.equals(hospitalBean.getOrgCode())) {
                                flag = true;
                            }
                        }
                    }

                    if (!flag) {
                        LogUtils.logMessage("数据账号未做绑定，即将进行绑定操作");
                        bindDataAccount(doctorData, callBack);
                    } else {
                        // Success is reported before updateDataAccount starts, so the outcome of
                        // that update never reaches callBack.
                        callBack.successCallBack("数据账号已经绑定，直接进入主界面");
                        updateDataAccount(doctorData);
                    }
                }
            }
        });
    }

    /**
     * Looks up the hospital's stored data account. If its phone number is blank or differs from
     * the doctor's mobile number, the hospital is bound again with the current number. On success
     * this ends the same way FinishCallback does: it saves the org code, posts a BindHospitalEvent
     * and finishes every activity. Failures are only logged.
     */
    private static void updateDataAccount(DoctorData doctorData) {
        HospitalEngineImpl.getInstance().getDataAccount(doctorData.getOrgCode(), doctorData.getUserId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String message) {
                LogUtils.logMessage(message);
            }

            @Override
            public void successCallBack(Object bean) {
                if (bean instanceof NewHospitalBean) {
                    NewHospitalBean selectHospitalBean = (NewHospitalBean) bean;

                    String phone = selectHospitalBean.getUserDataAccount().getPhone();
                    // A blank stored phone number always leads to rebinding, even when the
                    // doctor's mobile number is also blank.
                    if (!CommonUtil.isBlank(phone) && phone.equals(doctorData.getMobileNo())) {
                        LogUtils.logMessage("数据账号手机号一致，不做更新！");
                    } else {
                        String dataAccount = doctorData.getDataAccount();

                        DoctorBean loginDoctorBean = new DoctorBean(doctorData);

                        HospitalBindingEngine.getInstance().bindHospitalWithPhone(selectHospitalBean, loginDoctorBean,
                                dataAccount, dataAccount,
                                doctorData.getMobileNo(), new ResponseCallBack() {
                                    @Override
                                    public void failCallBack(String message) {
                                        LogUtils.logMessage(message);
                                    }

                                    @Override
                                    public void successCallBack(Object bean) {
                                        LogUtils.logMessage("App跳转启动，更新BS后台数据账号成功！");
                                        ConsultationBinder.saveOrgCode(selectHospitalBean.getOrgCode());
                                        EventBus.getDefault().post(new BindHospitalEvent(selectHospitalBean));
                                        ActivityStack.getInstance().finishAll();
                                    }
                                });
                    }
                } else {
                    LogUtils.logMessage("更新数据账号手机号失败，获取的数据账号类型错误");
                }
            }
        });
    }
}
