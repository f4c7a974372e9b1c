/*
 * One patient record with organisation, department, start and end times, type, diagnosis and
 * description, plus one UStudy and one Uattachment.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class URecord {
    private String id;
    private String name;
    private String sex;
    private String age;
    private String orgid;
    private String orgname;
    private String departmentid;
    private String departmentname;
    private String starttime;
    private String endtime;
    private String recordtype;
    private String userid;
    private String diagnosis;
    private String selfdepiction;
    private UStudy uStudy;
    private Uattachment uattachment;

    /**
     * Hand-written as getuStudy. Lombok adds no getUStudy beside it, since a method with the same
     * name, ignoring case, already exists.
     */
    public UStudy getuStudy() {
        return uStudy;
    }

    public void setuStudy(UStudy uStudy) {
        this.uStudy = uStudy;
    }
}
