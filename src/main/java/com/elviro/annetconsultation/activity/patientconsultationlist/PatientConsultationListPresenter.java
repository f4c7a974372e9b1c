package com.elviro.annetconsultation.activity.patientconsultationlist;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.adapter.ConsultationListAdapter2;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.MessageDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.engine.ConsultationEngine;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.engine.ReferralEngine;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PatientConsultationListPresenter extends BasePresenterImpl<PatientConsultationListContract.View> implements PatientConsultationListContract.Presenter {

    private PatientConsultationListActivity mContext;
    private static final int PAGE_COUNT = 15;
    private int consultationPage = 1;
    private int transConsultationPage = 1;
    private NewHospitalBean hospital;
    private PatientBean patientBean;

    private boolean customRecordMode = false;
    private MedicalRecordBean medicalRecordBean;

    public void initData(PatientConsultationListActivity context) {
        this.mContext = context;
        Intent intent = context.getIntent();
        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        patientBean = (PatientBean) intent.getSerializableExtra("patient");
        medicalRecordBean = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        customRecordMode = medicalRecordBean != null;
        getConsultationList(1, false);
    }

    /**
     * 获取会诊列表，每页15条
     *
     * @param getConsultationPage
     */
    void getConsultationList(int getConsultationPage, boolean isLoadMore) {
        this.consultationPage = getConsultationPage;
        ResponseCallBack responseCallBack = new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                LogUtil.info(object.toString());
                List<Consultation> list = (List<Consultation>) object;
                updateUnReadNews(list);
                if (mView != null) {
                    mView.getConsultationSuccess(list, isLoadMore);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView != null) {
                    mView.getConsultationFail(errInfo);
                }
            }
        };
        if (customRecordMode) {
            if (medicalRecordBean == null) {
                LogUtil.info("getConsultationList ---- medicalRecordBean == null");
                return;
            }
            String medicalId = medicalRecordBean.getMedicalId();
            ConsultationEngine.getInstance().getCustomRecordConsultationList(medicalId, consultationPage, PAGE_COUNT, responseCallBack);
        } else {
            if (hospital == null) {
                LogUtil.info("医院数据不能为空！");
                return;
            }
            if (patientBean == null) {
                LogUtil.info("病人数据不能为空！");
                return;
            }
            String patientSno = patientBean.getPatientSno();
            String orgCode = hospital.getOrgCode();
            ConsultationEngine.getInstance().getPatientConsultationList(patientSno, orgCode, consultationPage, PAGE_COUNT, responseCallBack);
        }
    }

    /**
     * 获取转诊列表，每页15条
     *
     * @param getTransConsultationPage
     */
    void getTransConsultationList(int getTransConsultationPage, boolean isLoadMore) {
        this.transConsultationPage = getTransConsultationPage;
        ResponseCallBack responseCallBack = new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                LogUtil.info(object.toString());
                List<Consultation> list = (List<Consultation>) object;
                updateUnReadNews(list);
                if (mView != null) {
                    mView.getTransSuccess(list, isLoadMore);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView != null) {
                    mView.getTransFail(errInfo);
                }
            }
        };
        if (customRecordMode) {
            if (medicalRecordBean == null) {
                LogUtil.info("getConsultationList ---- medicalRecordBean == null");
                return;
            }
            String medicalId = medicalRecordBean.getMedicalId();
            ReferralEngine.getInstance().getMedicalReferral(medicalId, transConsultationPage, PAGE_COUNT, responseCallBack);
        } else {
            if (hospital == null) {
                LogUtil.info("getTransConsultationList ---- hospital == null");
                return;
            }
            if (patientBean == null) {
                LogUtil.info("getTransConsultationList ---- patientBean == null");
                return;
            }
            String patientSno = patientBean.getPatientSno();
            String orgCode = hospital.getOrgCode();
            ReferralEngine.getInstance().getPatientReferral(patientSno, orgCode, transConsultationPage, PAGE_COUNT, responseCallBack);
        }

    }

    void getMoreConsultationList() {
        consultationPage++;
        getConsultationList(consultationPage, true);
    }

    void getMoreTransConsultationList() {
        transConsultationPage++;
        getTransConsultationList(transConsultationPage, true);
    }

    void updateUnReadNews(List<Consultation> list, ConsultationListAdapter2 mAdapter) {
        updateUnReadNews(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    void updateUnReadNews(List<Consultation> list) {
        if (list == null || list.size() < 1) {
            LogUtil.info("list == null || list.size() < 1");
            return;
        }
        int unReadNum = 0;
        MessageDB mMessageDB = SQLManager.getInstance().getMessageDB();
        for (Consultation consultation : list) {
            String sessionId = consultation.getSessionId();
            if (StringUtil.StringisEmpty(sessionId)) {
                continue;
            }
            int newCount = mMessageDB.getNewCount(sessionId);
            unReadNum = unReadNum + newCount;
            consultation.setConsultationNewNums(newCount);
        }
        Consultation consultation = list.get(0);
        if (consultation != null && mView != null) {
            if (consultation.isReferralMode()) {
                mView.showTransUnReadTip(unReadNum > 0);
            } else {
                mView.showConsultationUnReadTip(unReadNum > 0);
            }

        }


    }

    void toChatActivity(Consultation consultation) {
        if (consultation == null) {
            LogUtil.info("consultation == null");
            return;
        }
        if (consultation.isReferralMode()) {
            getTansConsultationById(consultation.getTransConsultationId());
        } else {
            getConsultationById(consultation.getConsultationId());
        }
    }

    private void getTansConsultationById(String transConsultationId) {
        CommandTools.showProgressDialog(mContext, "正在准备转诊信息，请稍后...");
        ReferralEngine.getInstance().getReferralInfo(transConsultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                CommandTools.closeProgressDialog();
                Consultation consultation = (Consultation) object;
                if (!consultation.getEffective()) {
                    if (getHasAuthority(consultation)) {
                        consultation.setCONSULTATION_TYPE(1);
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("sessionType", 2);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("consultation", consultation);
                        bundle.putString("sessionId", consultation.getSessionId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        showAuthorityDialog(false);
                    }
                } else {
                    showEffectiveDialog(consultation);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();
                LogUtil.info("getTansConsultationById ---- failCallBack" + errInfo);
            }
        });
    }

    private void showEffectiveDialog(Consultation consultation) {
        final CustomDialog.Builder myDialog = new CustomDialog.Builder(mContext);
        myDialog.setContentView(R.layout.view_base_dialog);
        myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.annet_ok),
                (dialog, which) -> dialog.dismiss());
        myDialog.setTitle("提示");
        myDialog.setMessage(consultation.getInvalidPrompt());
        myDialog.createBaseDialog().show();
    }

    private void getConsultationById(String consultationId) {
        CommandTools.showProgressDialog(mContext, "正在准备会诊信息，请稍后...");
        ConsultationEngine.getInstance().getConsultationInfo(consultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                CommandTools.closeProgressDialog();
                Consultation consultation = (Consultation) object;
                if (consultation == null) {
                    LogUtil.info("getConsultationById ---- consultation == null");
                    return;
                }
                if (!consultation.getEffective()) {
                    if (getHasAuthority(consultation)) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("sessionType", 2);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("consultation", consultation);
                        bundle.putString("sessionId", consultation.getSessionId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        showAuthorityDialog(true);
                    }
                } else {
                    showEffectiveDialog(consultation);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();
                LogUtil.info("errInfo ---- " + errInfo);
            }
        });
    }

    private void showAuthorityDialog(Boolean isConsultation) {
        final CustomDialog.Builder myDialog = new CustomDialog.Builder(mContext);
        myDialog.setContentView(R.layout.view_base_dialog);
        myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.annet_yes),
                (dialog, which) -> dialog.dismiss());
        myDialog.setTitle(StringUtil.getResourcesStr(R.string.no_power_to_looking_this));
        if (isConsultation) {
            myDialog.setMessage(StringUtil.getResourcesStr(R.string.no_power_only_end));
        } else {
            myDialog.setMessage(StringUtil.getResourcesStr(R.string.no_power_only_end1));
        }

        myDialog.createBaseDialog().show();
    }

    private boolean getHasAuthority(Consultation consultation) {
        if (consultation == null) return false;
        if (consultation.getUserId().equals(CacheUser.getUserId())) return true;
        ArrayList<ConsultationMember> members = consultation.getMembers();
        for (ConsultationMember member : members) {
            if (CacheUser.getUserId().equals(member.getUserId())) return true;
        }
        boolean isSelfAndEnd = "60".equals(consultation.getState()) && "已完成".equals(consultation.getStateText());
        if (isSelfAndEnd) return true;

        return false;
    }

    void registerEventBus() {
        EventBus.getDefault().register(mContext);
    }

    void unRegisterEventBus() {
        EventBus.getDefault().unregister(mContext);
    }

    void readyToReferral(Consultation consultation) {
        CommandTools.showProgressDialog(mContext, "正在加载转诊信息，请稍等。。。");
        ConsultationEngine.getInstance().getConsultationInfo(consultation.getConsultationId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                CommandTools.closeProgressDialog();
                Consultation consultation = (Consultation) object;
                if (consultation != null) {
                    consultation2TransConsultation(consultation);
                }

            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();
                LogUtil.info("readyToReferral ---- " + errInfo);
            }
        });
    }

    private void consultation2TransConsultation(Consultation consultation) {
        if (consultation == null) {
            LogUtil.info("consultation2TransConsultation ---- consultation == null");
            return;
        }
        if (!CacheUser.getUserId().equals(consultation.getUserId())) {
            ToastUtil.showMessage("不是你发起的会诊，不允许发起转诊");
            return;
        }
        NewHospitalBean transHospital = new NewHospitalBean();
        String patientSno = consultation.getPatientSno();
        String patientDepartment = consultation.getPatientDepartment();
        String patientName = consultation.getPatientName();
        String patientGender = consultation.getPatientGender();
        String patientAge = consultation.getPatientAge();
        String patientBedNo = consultation.getPatientBedNo();
        String patientNo = consultation.getPatientNo();

        PatientBean patientBean = new PatientBean();
        patientBean.setPatientSno(patientSno);
        patientBean.setDeptName(patientDepartment);
        patientBean.setPatientName(patientName);
        patientBean.setGender(patientGender);
        patientBean.setAge(patientAge);
        patientBean.setBedNo(patientBedNo);
        patientBean.setPatientNo(patientNo);

        transHospital.setOrgCode(consultation.getOrgCode());
        transHospital.getOrganizationConfig().setOrgCode("" + consultation.getCdsVersion());
        HospitalEngine.getInstance().getDataAccount(consultation.getOrgCode(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                NewHospitalBean hospitalBean = (NewHospitalBean) object;
                ReferralEngine.getInstance().createReferral(consultation, new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {
                        String referralId = (String) object;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        consultation.setCONSULTATION_TYPE(1);
                        consultation.setTransConsultationId(referralId);
                        consultation.setToken(hospitalBean.getUserDataAccount().getDataToken());
                        bundle.putString("transConsultationId", referralId);
                        bundle.putSerializable("consultation", consultation);
                        bundle.putSerializable("hospital", hospitalBean);
                        bundle.putSerializable("patient", patientBean);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, ApplyReferralActivity.class);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        LogUtil.info("failCallBack ---- " + errInfo);
                    }
                });
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info("failCallBack ---- " + errInfo);
            }
        });
    }
}
