/*
 * Exposes CDS patient-data requests (orders, PACS reports, lab results, medical records, treatment
 * history, file lists and data tokens) as renamed methods on one shared instance that inherits
 * from GetCDRData. Each method forwards its arguments unchanged to one inherited GetCDRData method
 * and returns that CDSRequestResult as is. All request and failure handling therefore lives in the
 * parent. Several pairs are exact aliases: requestData and requestEmr, requestEmrList and
 * requestDataV2, and request and requestToken.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.data.GetCDRData;

/**
 * 从医院数据中心（CDS）取患者资料：新版调用处的名称，请求交给 {@link GetCDRData}。
 * businessType 1 为门诊，2 为住院；type 与 ReadData 相同（0 住院患者，1 会诊）。
 */
public class CdsRequestManager extends GetCDRData {
    /**
     * Created eagerly when the class loads. getInstance always returns this one object, so any
     * state kept by GetCDRData is shared by every caller.
     */
    private static final CdsRequestManager INSTANCE = new CdsRequestManager();

    public static CdsRequestManager getInstance() {
        return INSTANCE;
    }

    public CDSRequestResult requestOrders(int businessType, String dataType, int type) {
        return getDoctorAdviceBean(businessType, dataType, type);
    }

    public CDSRequestResult requestPacs(int businessType, String dataType, int type) {
        return getPacsReportBean(businessType, dataType, type);
    }

    public CDSRequestResult requestPatientList(int businessType, String dataType, int type) {
        return getThreeSingle(businessType, dataType, type);
    }

    public CDSRequestResult getEmrData(String emrId, int type) {
        // Unlike the list requests, this takes a single record id instead of a business type and a
        // data type.
        return getNewEMRBean(emrId, type);
    }

    /** 旧版数据中心：全部病历 */
    public CDSRequestResult requestData(int businessType, String dataType, int type) {
        return getEMRBean(businessType, dataType, type);
    }

    public CDSRequestResult requestEmr(int businessType, String dataType, int type) {
        return getEMRBean(businessType, dataType, type);
    }

    /** 2.0 起的数据中心：病历列表 */
    public CDSRequestResult requestEmrList(String dataType, int type) {
        return getNewEMRListBean(dataType, type);
    }

    public CDSRequestResult requestLis(int businessType, String dataType, int type) {
        return getLisDataBean(businessType, dataType, type);
    }

    /** 2.1 起的数据中心：检验列表 */
    public CDSRequestResult requestLisList(int type) {
        // Needs only the type, because getNewLisDataBean takes no business type or data type.
        return getNewLisDataBean(type);
    }

    public CDSRequestResult requestDataV2(String dataType, int type) {
        return getNewEMRListBean(dataType, type);
    }

    public CDSRequestResult requestCds(String dataType) {
        return GetSpecifyMedicalRecord(dataType);
    }

    public CDSRequestResult requestLisData(String sn, String dataType, int type, int businessType) {
        // The argument order differs from the other methods: the serial number comes first and the
        // business type last. They are passed to getExamineDetailData in that same order.
        return getExamineDetailData(sn, dataType, type, businessType);
    }

    public CDSRequestResult getPreviousTreatments(String patientIndex) {
        return getTreatmentList(patientIndex);
    }

    public CDSRequestResult queryFiles(int type) {
        return getPatientMedicalFileList(type);
    }

    /** 授权数据令牌 */
    public CDSRequestResult request(int businessType, String dataType, String token, String businessNo, String validTime) {
        // All five strings pass through unchanged. Validation or formatting of the token and the
        // valid time happens in createDataToken.
        return createDataToken(businessType, dataType, token, businessNo, validTime);
    }

    public CDSRequestResult requestToken(int businessType, String dataType, String token, String businessNo, String validTime) {
        return createDataToken(businessType, dataType, token, businessNo, validTime);
    }
}
