/*
 * An operator's name and code, department and nursing station codes, and validity state.
 */
package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class OperatorBaseInfo {
    private String operatorName;
    private String operatorCode;
    private String departmentCode;
    private String nursingStationCode;
    private String validState;
}
