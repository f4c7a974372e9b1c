/*
 * Identifies a patient visit's signed file, with the total count given as text.
 */
package com.elviro.annetconsultation.bean.signfiles;

import lombok.Data;

@Data
public class SignFilesInfo {
    private String patientId;
    private String visitId;
    private String inpNo;
    private String fileTopic;
    private String fileUniqueId;
    private String totalCount;
}
