/*
 * Exposes CDS operations from CdsJsonData under new names: long-link switching, account and
 * nursing lookups, departments and patients, orders, PDF and image downloads, and messages to the
 * PC client. Each method forwards its arguments unchanged to one inherited CdsJsonData method, so
 * behavior and callback timing come from the parent. The connection and account methods are
 * static. The department, patient, order and download methods are instance methods and need a
 * PdfDownloader object. Many names are aliases that call the same parent method.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.data.CdsJsonData;

/**
 * 医院数据中心（CDS）的请求：新版调用处的名称，请求交给 {@link CdsJsonData}。
 */
public class PdfDownloader extends CdsJsonData {

    // ---- 长连接 ----

    /** 切换到医院的数据长连接 */
    public static void switchConnection(NewHospitalBean hospital, ResponseCallBack callBack) {
        // switchConnection and connectCds are identical. init does the same from a Consultation
        // instead of a hospital bean.
        changeLongLink(hospital, callBack);
    }

    public static void connectCds(NewHospitalBean hospital, ResponseCallBack callBack) {
        changeLongLink(hospital, callBack);
    }

    /** 会诊医院的长连接 */
    public static void init(Consultation consultation, ResponseCallBack callBack) {
        changeLongLink(consultation, callBack);
    }

    /** 用已算好的令牌连接 */
    public static void connect(String ip, int port, String orgCode, String dataAccount, String token, ResponseCallBack callBack) {
        // Unlike the bean overloads, the caller supplies the address, port and token directly, and
        // they reach switchLongLink as given.
        switchLongLink(ip, port, orgCode, dataAccount, token, callBack);
    }

    public static void connectHospital(String ip, int port, String orgCode, String account, String token, ResponseCallBack callBack) {
        switchLongLink(ip, port, orgCode, account, token, callBack);
    }

    // ---- 账号、护理 ----

    public static void fetchDataAccountInfo(String dataAccount, ResponseCallBack callBack) {
        // fetchDataAccountInfo and queryAccountInfo both send the same GetUserBaseInfo lookup.
        GetUserBaseInfo(dataAccount, callBack);
    }

    public static void queryAccountInfo(String dataAccount, ResponseCallBack callBack) {
        GetUserBaseInfo(dataAccount, callBack);
    }

    public static void requestNurseData(String orgCode, String patientSno, ResponseCallBack callBack) {
        // Only the org code and patient serial number are passed; how the nursing address is built
        // is decided by GetURLParam.
        GetURLParam(orgCode, patientSno, callBack);
    }

    // ---- 科室、患者 ----

    public void loadDepartmentList(boolean isHospital, NewHospitalBean hospital, ResponseCallBack callBack) {
        // loadDepartmentList and loadDepartments are identical; isHospital and hospital pass
        // through unchanged.
        getDepartmentList(isHospital, hospital, callBack);
    }

    public void loadDepartments(boolean isHospital, NewHospitalBean hospital, ResponseCallBack callBack) {
        getDepartmentList(isHospital, hospital, callBack);
    }

    public void loadPatientList(String orgCode, String deptCode, NewHospitalBean hospital, Boolean forceFlush,
                                String searchType, ResponseCallBack callBack) {
        // forceFlush is a boxed Boolean, so null can reach getPatientList; how null is handled is
        // decided there.
        getPatientList(orgCode, deptCode, hospital, forceFlush, searchType, callBack);
    }

    public void loadPatients(String orgCode, String deptCode, NewHospitalBean hospital, Boolean forceFlush,
                             String searchType, ResponseCallBack callBack) {
        getPatientList(orgCode, deptCode, hospital, forceFlush, searchType, callBack);
    }

    /** 标记患者 */
    public void mark(String orgCode, String patientSno, ResponseCallBack callBack) {
        // mark and markPacsUpload send the same dateMarkedPatient call.
        dateMarkedPatient(orgCode, patientSno, callBack);
    }

    public void markPacsUpload(String orgCode, String patientSno, ResponseCallBack callBack) {
        dateMarkedPatient(orgCode, patientSno, callBack);
    }

    // ---- 医嘱 ----

    public void getOrders(String businessType, String businessNo, ResponseCallBack callBack) {
        // super is required here. This method overrides getOrders with the same parameters, so an
        // unqualified call would invoke itself endlessly.
        super.getOrders(businessType, businessNo, callBack);
    }

    public void stopOrder(String businessType, String businessNo, String orderId, ResponseCallBack callBack) {
        // Forwards to the plural stopOrders with the single order id it was given.
        stopOrders(businessType, businessNo, orderId, callBack);
    }

    // ---- 病历、影像 ----

    public void loadPdfList(int type, String procName, ResponseCallBack callBack) {
        getRecordPdf(type, procName, callBack);
    }

    public void downloadPdf(RecordPDFBean bean, int type, String procName, ResponseCallBack callBack) {
        downEmrPdf(bean, type, procName, callBack);
    }

    public void downloadPdf(PACSSmallPicBean bean, ResponseCallBack callBack) {
        // Overloaded by bean type: a PACSSmallPicBean goes to downDicomPdf, while a RecordPDFBean
        // goes to downEmrPdf together with type and procName.
        downDicomPdf(bean, callBack);
    }

    public void downloadReport(String token, String studyId, ResponseCallBack callBack) {
        // Takes a caller-supplied token instead of reading one from the session.
        getPatientStudy(token, studyId, callBack);
    }

    public void loadPacsImages(String examId, ResponseCallBack callBack) {
        getSmallPicPath(examId, callBack);
    }

    /** 通知电脑端 */
    public void sendPcQrMessage(SmartInputInfoBean bean, String message, ResponseCallBack callBack) {
        sendMessage2PC(bean, message, callBack);
    }
}
