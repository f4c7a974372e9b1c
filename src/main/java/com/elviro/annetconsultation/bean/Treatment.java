/*
 * One treatment entry: patient name, resource name, cure number and status.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class Treatment {
    private String patientName;
    private String resourceName;
    private String cureNo;
    private String dealStatus;
}
