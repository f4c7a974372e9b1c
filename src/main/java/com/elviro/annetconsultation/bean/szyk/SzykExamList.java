/*
 * Holds one patient's exam list response: status fields and patient details on top, with the exam
 * records nested as Data, then ExamInfoList, then a list of ExamInfoDetail; Lombok generates the
 * accessors.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.util.List;

import lombok.Data;

@Data
public class SzykExamList {
    private String PatientSex;	/*性别*/
    private String ResultMsg;	/*处理状况说明*/
    /**
     * Getting to a single record takes two nested getters, and each level may be null.
     */
    private ExamData Data;	/*检查单资料集合*/
    private String PatientName;	/*病人姓名*/
    /**
     * This is an Integer, not an int, so it can be null.
     */
    private Integer ResultCode;	/*回应代码*/
    private String PatientAge;	/*病人年龄*/


    @Data
    public static class ExamData{
        private ExamInfoList ExamInfoList;
    }
    @Data
    public static class ExamInfoList{
        private List<ExamInfoDetail> ExamInfoDetail;
    }
    @Data
    public static class ExamInfoDetail{
        private String ExamInfo_ID;	/*检查单号*/
        private String ExamDoctorName;	/*检查医生*/
        private String ExamItemName;	/*检查项目名称*/
        private String ApplyDate;	/*申请日期*/
        private String ExamDate;	/*检查日期*/
        private String TonometerValue_OS;	/*左眼眼压*/
        private Integer ExamItemCode;	/*检查项目代码*/
        private String GatherType;
        private String ApplyDeptName;	/*申请执行科室*/
        private String VisitType;	/*就诊类型*/
        private String ExamStatus;	/*检查状态*/
        private String ApplyDoctorName;	/*申请医生*/
        private String DeviceName;	/*设备名称*/
        private String TonometerValue_OD;	/*右眼眼压*/
    }
}
