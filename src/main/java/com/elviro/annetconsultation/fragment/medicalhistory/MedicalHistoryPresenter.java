/*
 * Loads a patient's full medical history for a view in stages. loadCDSData resets the success
 * flags and asks CdsJsonData to switch the hospital link. On a String reply, initResources starts
 * a fresh HandlerThread and queues the base info, EMR, advice, lab, imaging, summary and patient
 * info loaders in that order. Because one Looper runs the queued loaders, they execute one after
 * another and never touch the shared timing fields or flags at the same moment. Most loaders fetch
 * through GetCDRData, check the cached result through ReadData, and report a boolean to a matching
 * update method on the view. attachView must come before loading, since several loaders read
 * rdInstance.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import android.os.Handler;
import android.os.HandlerThread;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.data.GetCDRData;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicalHistoryPresenter implements MedicalHistoryContract.Presenter {

    /**
     * Tag handed to CdsJsonData.getPdfData in loadEMR to request the EMR PDF data.
     */
    private static final int TYPE_HOLOMEDICAL_EMR = 1001;
    //全病史 影像报告标识
    private static final int TYPE_HOLOMEDICAL_PACS = 1002;
    //全病史 检验数据标识
    private static final int TYPE_HOLOMEDICAL_EXAMINE = 1003;
    //全病史 医嘱标识
    private static final int TYPE_HOLOMEDICAL_ADVICE = 1004;
    /**
     * Current view, set to null by detachView, so loaders copy it into a local and null-check it
     * before calling into it.
     */
    MedicalHistoryContract.View mView;
    private ReadData rdInstance;
    /**
     * Handler bound to the current worker thread's Looper; initResources replaces it, so new tasks
     * go only to the newest thread.
     */
    private Handler mHandler;
    /**
     * Shared by the loaders for their elapsed-time logs; the queued loaders run one at a time, so
     * each start/end pair is written and read by one loader before the next begins.
     */
    private long startTime;
    private long endTime;
    /**
     * Per-section results reported to the view, reset to false at the start of loadCDSData so a
     * new load starts from failure until a section proves otherwise.
     */
    private boolean isGetEMRSuccess = false;
    private boolean isGetAdviceSuccess = false;
    private boolean isGetLisSuccess = false;
    private boolean isGetPacsSuccess = false;
    private final boolean isGetCustomRecordPhotoSuccess = false;
    private boolean isGetBaseInfoSuccess = false;

    @Override
    public void attachView(MedicalHistoryContract.View view) {
        mView = view;
        // Cached here because the loaders read ReadData through this field after their requests.
        rdInstance = ReadData.getInstance();
    }

    @Override
    public void detachView() {
        mView = null;
        if (mHandler != null) {
            // quitSafely still runs messages already due, so queued loaders may run after detach;
            // they find mView null and skip the view update, or return early when they need the
            // patient.
            mHandler.getLooper().quitSafely();
        }
    }

    @Override
    public void loadCDSData() {
        // Cleared before the link switch so a result code other than 0 or 57 reports false instead
        // of a value left over from an earlier load.
        isGetEMRSuccess = false;
        isGetAdviceSuccess = false;
        isGetLisSuccess = false;
        isGetPacsSuccess = false;
        isGetBaseInfoSuccess = false;
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        // The link switch is asynchronous; loading starts only from the success callback and only
        // when the payload is a String, otherwise the mismatch is just logged.
        CdsJsonData.changeLongLink(
                selectedHospital, new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {
                        if (object instanceof String) {
                            LogUtil.info((String) object);
                            initResources();
                        } else
                            LogUtil.info("切换长连接，然后加载CDS数据，返回数据类型错误");
                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        LogUtil.info(errInfo);
                        // On failure no loaders are queued, so the view receives no section
                        // updates and no finishLoading call from this path.
                        ToastUtil.showMessage(errInfo);
                    }
                }
        );
    }

    private void initResources() {
        MedicalHistoryContract.View view = mView;
        PatientBean patientBean = null;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        if (patientBean == null) {
            LogUtil.info("加载失败，患者为null");
            return;
        }
        // Quitting the previous looper first keeps repeated loads from leaving older worker
        // threads running alongside the new one.
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("TabHoloMedicalThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        // Posted in this order to one Looper, so base info runs first and loadPatientInfo, which
        // calls finishLoading, is the last queued task.
        mHandler.post(this::loadBaseInfo);
        mHandler.post(this::loadEMR);
        mHandler.post(this::loadAdvice);
        mHandler.post(this::loadExamineData);
        mHandler.post(this::loadPacs);
        mHandler.post(this::loadSummary);
        mHandler.post(this::loadPatientInfo);
    }

    @Override
    public void loadBaseInfo() {
        MedicalHistoryContract.View view = mView;
        PatientBean patientBean = null;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        if (patientBean == null) {
            LogUtil.info("加载失败，患者为null");
            return;
        }
        GetCDRData getCDRData = GetCDRData.getInstance();
        // Same rule as getBusinessType: treatType "1" gives 1, while null, empty or "2" gives 2.
        int businessType = 2;
        String treatType = patientBean.getTreatType();
        if (!StringUtil.StringisEmpty(treatType) && treatType.equals("1")) {
            businessType = 1;
        }
        CDSRequestResult cdsRequestResult;
        startTime = System.currentTimeMillis();
        cdsRequestResult = getCDRData.getPatientInfoBean(businessType, "", 0);
        // Code 0 means the request completed, and success then depends on ReadData holding a
        // patient info at index 0; code 57 forces false, and any other code leaves the flag as it
        // was.
        if (cdsRequestResult.getCode() == 0) {
            PatientInfoBean patientInfoBean = rdInstance.getPatientInfo(0);
            isGetBaseInfoSuccess = patientInfoBean != null;
        } else if (cdsRequestResult.getCode() == 57) {
            isGetBaseInfoSuccess = false;
        }
        endTime = System.currentTimeMillis();
        LogUtil.info("加载病人信息耗时：" + (endTime - startTime));
        MedicalHistoryContract.View currentView = mView;
        if (currentView != null) {
            currentView.updateBaseInfoView(isGetBaseInfoSuccess);
        }
    }

    @Override
    public void loadExamineData() {
        PatientBean patientBean = null;
        NewHospitalBean hospitalBean = null;
        MedicalHistoryContract.View view = mView;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        MedicalHistoryContract.View hospitalView = mView;
        if (hospitalView != null) {
            hospitalBean = hospitalView.getHospitalBean();
        }
        // Unlike most loaders, this one sets its flag to false before returning early.
        if (patientBean == null || hospitalBean == null) {
            LogUtil.info("加载失败，患者为null或医院为null");
            isGetLisSuccess = false;
            return;
        }
        int businessType = getBusinessType(patientBean);
        GetCDRData getCDRData = GetCDRData.getInstance();
        CDSRequestResult cdsRequestResult;
        startTime = System.currentTimeMillis();
        // CDS version 2.1 or above uses the map-based lab request, and anything lower uses the
        // list request; the same test is repeated when reading the result, so each reader matches
        // the request that filled the cache.
        if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2.1) {
            cdsRequestResult = getCDRData.getNewLisDataBean(
                    0,
                    businessType
            );
        } else {
            cdsRequestResult = getCDRData.getLisDataBean(
                    businessType,
                    "",
                    0
            );
        }
        if (cdsRequestResult.getCode() == 0) {
            if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2.1) {
                LinkedHashMap<String, List<LisTimeBean>> examineMap =
                        ReadData.getInstance().getNewExamineDatas(0);
                // At least one entry is needed; an empty map or list counts as failure, the same
                // as null.
                isGetLisSuccess = examineMap != null && examineMap.size() > 0;
            } else {
                List<LisDataBean> lisDataBeans =
                        ReadData.getInstance().getExamintDatas(0);
                isGetLisSuccess = lisDataBeans != null && lisDataBeans.size() > 0;
            }
        } else if (cdsRequestResult.getCode() == 57) {
            isGetLisSuccess = false;
        }
        endTime = System.currentTimeMillis();
        LogUtil.info("加载检验耗时：" + (endTime - startTime));
        MedicalHistoryContract.View currentView = mView;
        if (currentView != null) {
            currentView.updateLisView(isGetLisSuccess);
        }
    }


    @Override
    public void loadAdvice() {
        MedicalHistoryContract.View view = mView;
        PatientBean patientBean = null;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        if (patientBean == null) {
            LogUtil.info("加载失败，患者为null");
            return;
        }
        startTime = System.currentTimeMillis();
        int businessType = getBusinessType(patientBean);
        GetCDRData getCDRData = GetCDRData.getInstance();
        CDSRequestResult cdsRequestResult = getCDRData.getDoctorAdviceBean(
                businessType,
                "",
                0
        );
        if (cdsRequestResult.getCode() == 0) {
            // getBusinessType yields only 1 or 2, so one branch always runs: type 2 reads doctor
            // advice with filter "-1", and type 1 reads prescriptions.
            if (businessType == 2) {
                //全病史 医嘱
                List<Entrust> entrusts =
                        rdInstance.getDoctorAdvice(0, "-1");
                isGetAdviceSuccess = entrusts != null && entrusts.size() > 0;
            } else if (businessType == 1) {
                List<Prescription> mPrescriptions =
                        rdInstance.getPrescription(0);
                isGetAdviceSuccess = mPrescriptions != null && mPrescriptions.size() > 0;
            }
        } else if (cdsRequestResult.getCode() == 57) {
            isGetAdviceSuccess = false;
        }
        // Logs code, message and data whenever the flag is false, including code 0 with an empty
        // result.
        if (!isGetAdviceSuccess) {
            LogUtil.e("加载失败医嘱/处方失败:\n错误码是：" + cdsRequestResult.getCode() + "\n错误信息(Message):"
                    + cdsRequestResult.getMessage() + "\nData:" + cdsRequestResult.getData());
        }
        endTime = System.currentTimeMillis();
        LogUtil.info("加载医嘱耗时：" + (endTime - startTime));
        MedicalHistoryContract.View currentView = mView;
        if (currentView != null) {
            currentView.updateAdviceView(isGetAdviceSuccess);
        }
    }

    @Override
    public void loadPacs() {
        MedicalHistoryContract.View view = mView;
        PatientBean patientBean = null;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        if (patientBean == null) {
            // Returns without logging, unlike the other loaders.
            return;
        }
        startTime = System.currentTimeMillis();
        int businessType = getBusinessType(patientBean);
        GetCDRData getCDRData = GetCDRData.getInstance();
        CDSRequestResult cdsRequestResult = getCDRData.getPacsReportBean(
                businessType,
                "",
                0
        );
        if (cdsRequestResult.getCode() == 0) {
            Map<String, List<PACSDetailedBean>> pacsMap =
                    rdInstance.getPacsReportData(0);
            // Size is logged only for a non-null map; an empty map still counts as failure below.
            if (pacsMap != null) {
                LogUtil.info("影像数据大小：" + pacsMap.size());
            }
            isGetPacsSuccess = pacsMap != null && pacsMap.size() > 0;
        } else if (cdsRequestResult.getCode() == 57) {
            isGetPacsSuccess = false;
        }
        endTime = System.currentTimeMillis();
        LogUtil.info("加载医学影像耗时：" + (endTime - startTime));
        MedicalHistoryContract.View currentView = mView;
        if (currentView != null) {
            currentView.updatePacsView(isGetPacsSuccess);
        }
    }

    @Override
    public void loadEMR() {
        MedicalHistoryContract.View view = mView;
        NewHospitalBean hospitalBean = null;
        if (view != null) {
            hospitalBean = view.getHospitalBean();
        }
        if (hospitalBean == null) {
            isGetEMRSuccess = false;
            LogUtil.info("加载失败，NewHospitalBean为null");
            return;
        }
        GetCDRData getCDRData = GetCDRData.getInstance();
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        // Version 2.0 or above sends the EMR list request and also fetches a specific record for
        // the first course, while exactly 1.0 sends the old EMR request. Any other version, for
        // example 1.5, sends nothing and keeps the empty CDSRequestResult created above.
        if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2.0) {
            PatientBean patientBean = null;
            MedicalHistoryContract.View patientView = mView;
            if (patientView != null) {
                patientBean = patientView.getPatientBean();
            }
            if (patientBean == null) {
                LogUtil.info("加载失败，患者为null");
                // Returning here skips setting startTime and notifying the view, so the EMR
                // section gets no update for this load.
                return;
            }
            startTime = System.currentTimeMillis();
            int businessType = getBusinessType(patientBean);
            cdsRequestResult = getCDRData.getNewEMRListBean(
                    businessType,
                    "",
                    0
            );
            GetCDRData getCDRData1 = GetCDRData.getInstance();
            // Record type is "3" when the patient state is "0" and "2" otherwise.
            String recordType = "2";
            if (patientBean.getPatientState().equals("0"))
                recordType = "3";
            CDSRequestResult requestResult = getCDRData1.GetSpecifyMedicalRecord(recordType);
            String firstCourse = requestResult.getData();

            // A blank first course is stored as "空", so this path never writes an empty string
            // onto the focus patient.
            if (StringUtil.StringisEmpty(firstCourse))
                firstCourse = "空";
            hospitalBean.getFocusPatient().setFirstCourse(firstCourse);
        } else if (hospitalBean.getOrganizationConfig().getCdsVersion() == 1.0) {
            cdsRequestResult = getCDRData.getEMRBean(1, "", 0);
            EmrFirstCourseBean emrFirstCourseBean = ReadData.getInstance().getFirstDiagnose();
            // On version 1.0 the first course comes from the first-diagnosis record that ReadData
            // caches after the EMR request.
            String firstCourse = emrFirstCourseBean.getContent();
            if (StringUtil.StringisEmpty(firstCourse)) firstCourse = "空";
            hospitalBean.getFocusPatient().setFirstCourse(firstCourse);
        }
        // For these two organization codes, success comes from getPdfData for the EMR tag, and the
        // request code above is not consulted.
        if (hospitalBean != null && ("455942045W".equals(hospitalBean.getOrgCode())
                || "12410000415801934L".equals(hospitalBean.getOrgCode()))) {
            isGetEMRSuccess = CdsJsonData.getPdfData(0, TYPE_HOLOMEDICAL_EMR);
        } else if (cdsRequestResult.getCode() == 0) {
            // The version test is repeated so the list reader matches the request sent above; a
            // version in neither range leaves the flag unchanged.
            if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2.0) {
                List<EmrListBean> elbs = rdInstance.getEmrListData(0, "-1");
                isGetEMRSuccess = elbs != null && elbs.size() > 0;
            } else if (hospitalBean.getOrganizationConfig().getCdsVersion() == 1.0) {
                //电子病历
                List<EmrBean> allEmr = rdInstance.getEmrData(0, "-1");
                isGetEMRSuccess = allEmr != null && allEmr.size() > 0;
            }
        } else if (cdsRequestResult.getCode() == 57) {
            isGetEMRSuccess = false;
        }
        endTime = System.currentTimeMillis();
        LogUtil.info("加载电子病历耗时：" + (endTime - startTime));
        MedicalHistoryContract.View currentView = mView;
        if (currentView != null) {
            currentView.updateEmrView(isGetEMRSuccess);
        }
    }

    @Override
    public void loadSummary() {
        MedicalHistoryContract.View view = mView;
        PatientBean patientBean = null;
        if (view != null) {
            patientBean = view.getPatientBean();
        }
        if (patientBean == null) {
            LogUtil.info("加载失败，患者为null");
            return;
        }
        // patientBean is assigned twice, so it is not effectively final; this copy is what the
        // anonymous callback captures.
        PatientBean bean = patientBean;
        CdsJsonData.getDiagnosis(
                CacheUser.getOrgCode(),
                patientBean.getPatientSno(),
                "1",
                new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {
                        String firstCourse = (String) object;
                        // Writes the diagnosis text onto the bean the view supplied, then asks the
                        // view to refresh; the failure path clears it to "" without refreshing.
                        bean.setFirstCourse(firstCourse);
                        if (mView != null) {
                            mView.updateSummaryView();
                        }
                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        bean.setFirstCourse("");
                        LogUtil.info(errInfo);
                    }
                }
        );
    }

    @Override
    public void loadPatientInfo() {
        // Fetches patient info by the cached patient number before telling the view that loading
        // has finished.
        GetCDRData.getPatientInfo(CachePatientData.getPatientSno(), 0);
        MedicalHistoryContract.View view = mView;
        if (view != null) {
            view.finishLoading();
        }
    }

    @Override
    public void removeCallBack() {
        if (mHandler != null) {
            // Passing null removes every pending message and callback, so loaders not yet started
            // are dropped while one already running completes.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A null patient, or any treat type other than exactly "1", yields 2.
     */
    private int getBusinessType(PatientBean patientBean) {
        int result = 2;
        if (patientBean != null) {
            String treatType = patientBean.getTreatType();
            if (!StringUtil.StringisEmpty(treatType) && treatType.equals("1")) {
                result = 1;
            }
        }
        return result;
    }
}
