/*
 * Keeps a structured Basicinfo object plus physical, speciality and accessory examination text and
 * the tentative and revised diagnoses; Lombok generates accessors, and equals/hashCode also call
 * EMRItemBase's versions.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RANinfo extends EMRItemBase {
    //个人信息
    private Basicinfo Basicinfo;

    //体格检查
    private String PhysicalExamination;

    //专科检查
    private String Specialityexamination;

    //辅助检查
    private String Accessoryexamination;

    //拟诊
    private String Tentativediagnosis;

    //修正诊断
    private String Reviseddiagnosis;
}
