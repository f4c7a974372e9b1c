/*
 * Holds a doctor's profile fields. A second constructor builds it from the signed-in doctor's
 * data.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.DoctorData;
import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DoctorBean implements Serializable {
    private String name;
    private String gender;
    private String office;
    private String officeName;
    private String role;
    private String goodAt;
    private String idNumber;
    private String licenceNo;
    private String orgName;

    /** The signed-in doctor as a data-account binding needs him. */
    public DoctorBean(DoctorData doctorData) {
        // Only the name is taken from the data. The other eight fields stay null, and doctorData
        // must be non-null.
        this.name = doctorData.getDoctorName();
    }
}
