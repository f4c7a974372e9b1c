/*
 * Carries the outcome of a CDS interface call: a success flag, a status code, the raw response
 * text and optional lists of patients, departments and operation orders, all filled in through
 * setters. The user-facing message is not stored but is worked out from the code each time
 * getMessage is called.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * @Description: 封装CDS接口返回数据
 */
public class CDSRequestResult {

    //请求成功与否的标志
    private boolean requestSuccess = false;

    //接口返回的约定状态码
    private int code;

    //接口返回消息
    private final String message = "";

    //接口返回的原始数据
    private String data = "";

    /**
     * These lists stay null until their setters run, and the getters return the stored reference
     * as is.
     */
    private List<PatientBean> patientList;
    private List<PatientDepartmentBean> departmentList;
    private List<PatientOperationOrderBean> operationOrderList;

    public int getCode() {
        return this.code;
    }
    public String getData() {
        return this.data;
    }
    public List<PatientDepartmentBean> getDepartmentList() {
        return this.departmentList;
    }

    /**
     * Maps the status code to text: code 57 gives the R.string.data_account_have_bound_fail
     * resource string, and any other code gives an empty string. The result is logged before it is
     * returned, so every call writes a log line.
     */
    public String getMessage() {
        String msg="";
        switch (code){
            case 57:
                msg = CommonUtil.getStringRes(R.string.data_account_have_bound_fail);break;
            default:
                break;
        }
        LogUtils.logMessage(msg);
        return msg;
    }
    public List<PatientOperationOrderBean> getOperationOrderList() {
        return this.operationOrderList;
    }

    public List<PatientBean> getPatientList() {
        return this.patientList;
    }

    public boolean isRequestSuccess() {
        return this.requestSuccess;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDepartmentList(List<PatientDepartmentBean> departmentList) {
        this.departmentList = departmentList;
    }

    public void setOperationOrderList(List<PatientOperationOrderBean> operationOrderList) {
        this.operationOrderList = operationOrderList;
    }

    public void setPatientList(List<PatientBean> patientList) {
        this.patientList = patientList;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    @Override
    public String toString() {
        // Uses the message field, which is fixed at an empty string, not getMessage, so toString
        // neither resolves resources nor logs.
        return "CDSRequestResult{" +
            "requestSuccess=" + this.requestSuccess +
            ", code=" + this.code +
            ", message='" + this.message + '\'' +
            ", data='" + this.data + '\'' +
            ", patientList=" + this.patientList +
            ", departmentList=" + this.departmentList +
            ", operationOrderList=" + this.operationOrderList +
            '}';
    }

    public CDSRequestResult() {
    }
}
