package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import lombok.Data;

/**
 * {
 * "orgCode": "string",            //机构编码
 * "departmentId": "string",       //科室编码
 * "name": "string",               //医生姓名
 * "phonePrice": "string",
 * "role": "string",               //角色
 * "size": 0,                      //分页大小：默认20
 * "videoPrice": "string"
 * }
 */

@Data
public class SearchDoctorFilterCondition {
    @Expose
    private String orgCode;//机构编码
    @Expose
    private String departmentId;//科室编码
    @Expose
    private String position;//职位编码
    @Expose
    private String isOnline;//是否在线
    @Expose
    private String imageTextPrice;//图文咨询
    @Expose
    private String phonePrice;//电话咨询
    @Expose
    private String videoPrice;//视频咨询
    @Expose
    private String subOrgCode;//子机构查询类型
    @Expose
    private String consultFree;//免费咨询
    @Expose
    private String consultPrice;//付费咨询
    @Expose
    private String name;//姓名
    @Expose
    private String role;//角色编码
    @Expose
    private String isExpert;//是否专家
    @Expose
    private String generalPractice;//是否全科医生
    @Expose
    int number = 0;
    @Expose
    int size = 20;

}
