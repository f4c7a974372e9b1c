/*
 * Links a doctor to a department by string ids, name and code. Its visiting flag is a nullable
 * Boolean, and Lombok's Data gives all fields accessors.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class VisitDepartment implements Serializable {
    private String doctorId;
    private String departmentId;
    private String departmentName;
    private String departmentCode;
    private Boolean visiting;
}
