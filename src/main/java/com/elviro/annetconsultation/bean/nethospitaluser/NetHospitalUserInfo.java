/*
 * Bundles a doctor's info, settings, pandect, account, recommendation, visit departments and
 * hospital into one serializable holder. Every member has a plain getter and setter, except
 * getInfo, which substitutes an empty DoctorInfo when none is set.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;

public class NetHospitalUserInfo implements Serializable {

    private DoctorInfo info;
    private DoctorSetting setting;
    private DoctorPandect pandect;
    private DoctorAccount account;
    private DoctorRecommend recommend;

    private List<VisitDepartment> visitDepartmentList;

    private Hospital hospital;

    public List<VisitDepartment> getVisitDepartmentList() {
        return visitDepartmentList;
    }

    public void setVisitDepartmentList(List<VisitDepartment> visitDepartmentList) {
        this.visitDepartmentList = visitDepartmentList;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public DoctorInfo getInfo() {
        // When info is null, a fresh DoctorInfo is returned but not stored, so callers always get
        // a non-null object, yet each call yields a new instance and edits to it do not reach this
        // holder.
        if(info == null){
            return new DoctorInfo();
        }
        return info;
    }

    public void setInfo(DoctorInfo info) {
        this.info = info;
    }

    public DoctorSetting getSetting() {
        return setting;
    }

    public void setSetting(DoctorSetting setting) {
        this.setting = setting;
    }

    public DoctorPandect getPandect() {
        return pandect;
    }

    public void setPandect(DoctorPandect pandect) {
        this.pandect = pandect;
    }

    public DoctorAccount getAccount() {
        return account;
    }

    public void setAccount(DoctorAccount account) {
        this.account = account;
    }

    public DoctorRecommend getRecommend() {
        return recommend;
    }

    public void setRecommend(DoctorRecommend recommend) {
        this.recommend = recommend;
    }

    @Override
    public String toString() {
        // Prints only the five doctor parts and leaves out visitDepartmentList and hospital; it
        // reads the info field directly, so an unset info shows as null here.
        return "NetHospitalUserInfo{" +
                "info=" + info +
                ", setting=" + setting +
                ", pandect=" + pandect +
                ", account=" + account +
                ", recommend=" + recommend +
                '}';
    }
}
