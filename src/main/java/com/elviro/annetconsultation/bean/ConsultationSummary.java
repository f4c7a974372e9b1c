/*
 * Holds a short consultation listing: its id, apply date and invited department.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ConsultationSummary {
    private String applyDate;
    private String consultationId;
    private String inviteDept;
}
