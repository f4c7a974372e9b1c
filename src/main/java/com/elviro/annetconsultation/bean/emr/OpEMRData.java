/*
 * Keeps basic info, allergy history and its flag, accessory examination, tentative diagnosis and
 * treatment as strings; Lombok generates accessors, and equals/hashCode also call EMRItemBase's
 * versions.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OpEMRData extends EMRItemBase {
    //个人信息
    private String Basicinfo;

    //过敏史
    private String AllergicHistory;

    //过敏史标志
    private String AllergicHistoryFlag;


    //辅助检查
    private String Accessoryexamination;

    //拟诊
    private String Tentativediagnosis;

    //治疗方案
    private String TreatMent;
}
