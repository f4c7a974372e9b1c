/*
 * Holds one doctor's order row, and Lombok keeps the underscored field names in its accessors.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DoctorAdviceBean {
    private String fehrid;
    private String forder_class;
    private String fusage;
    private String fdrug_name;
    private String forder_start_date;
    private String forder_end_date;
    private String fonce_dose;
    private String fdrug_avge;
    private String forderid;
    private String fdrug_group;
    private String sno;
    private String creator;
}
