/*
 * Carries one attachment charging rule for an item and department. Every field is a String,
 * including count, the flags and the once-dose range onceDoseBegin to onceDoseEnd, so callers must
 * parse numbers and flags themselves.
 */
package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class AttachmentInfo {
    private String scopeOfUse;
    private String usageTupe;
    private String departmentCode;
    private String itemCode;
    private String count;
    private String groupRange;
    private String chargeRule;
    private String limitType;
    private String chargeTypeFlag;
    private String operatorCode;
    private String operatingTime;
    private String restrictedCategory;
    private String isRepeatCharge;
    private String isPopupChoose;
    private String isCalculateLimit;
    private String doseUnit;
    private String onceDoseBegin;
    private String onceDoseEnd;
    private String expansion1;
    private String expansion2;
    private String expansion3;
}
