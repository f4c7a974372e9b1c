/*
 * Holds a nested, Lombok-generated data tree for an exam list: DataList wraps one patient record,
 * which carries patient fields and an ExamInfoList1 holding per-date entries, each listing
 * individual exam records.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.util.List;

import lombok.Data;

/**
 * Describe:检查检验单
 */
@Data
public class SzykExamList2 {

    /**
     * The field shares its type's name, so Lombok names the accessors getDataList and setDataList.
     */
    private DataList DataList;

    @Data
    public static class DataList {

        private GIExamList_Patient GIExamList_Patient;
    }

    @Data
    public static class GIExamList_Patient {

        private String PatientSex;
        /**
         * PatientCode, BarCode and IDCode are primitive long, so they start at 0 rather than null
         * when never set.
         */
        private long PatientCode;
        private String MedicalCode;
        /**
         * Typed as ExamInfoList1, a list wrapper, not the ExamInfoList record class.
         */
        private ExamInfoList1 ExamInfoList;
        private long BarCode;
        private long IDCode;
        private String PatientName;
        private String PatientBirthday;
    }

    @Data
    public static class ExamInfoList1 {
        private List<GIExamList_Patient_ExamInfo> GIExamList_Patient_ExamInfo;
    }

    @Data
    public static class GIExamList_Patient_ExamInfo {

        private String examDate;
        /**
         * Holds each exam record grouped under this entry's examDate.
         */
        private List<ExamInfoList> examInfoList;
    }

    @Data
    public static class ExamInfoList {

        private String examInfoId;
        private String examItemCode;
        private String gatherType;
        private String applyDeptName;
        private String applyExamCode;
        private String visitType;
        private String examStatus;
        private String applyDoctorName;
        private String examItemName;
        private String applyDate;
        private String examDate;
        private String deviceName;
        private String deviceCode;
        private String examTime;
        private String visitCode;
        private String visitDate;
        private String examCode;
    }

    @Data
    public static class ExamData {

        /**
         * Holds a single exam record directly, outside any date grouping.
         */
        private ExamInfoList ExamInfoList;
    }
}
