/*
 * Describes a recommended doctor by doctor ID, department, organization code and serial number, as
 * a Serializable bean whose toString prints every field.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class DoctorRecommend implements Serializable {
    private String doctorId;
    private String department;
    /**
     * Boxed Integer, so it may be null; toString then prints null rather than failing.
     */
    private Integer serialNum;
    private String orgCode;


    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Integer getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(Integer serialNum) {
        this.serialNum = serialNum;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    @Override
    public String toString() {
        // Built by concatenation: String fields are wrapped in single quotes and serialNum is not,
        // e.g. doctorId 7 and serialNum 2 give DoctorRecommend{doctorId='7', department='…',
        // serialNum=2, orgCode='…'}; a null String shows as 'null' inside the quotes.
        return "DoctorRecommend{" +
                "doctorId='" + doctorId + '\'' +
                ", department='" + department + '\'' +
                ", serialNum=" + serialNum +
                ", orgCode='" + orgCode + '\'' +
                '}';
    }
}
