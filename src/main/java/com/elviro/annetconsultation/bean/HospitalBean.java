/*
 * Groups pushed patients under a hospital code.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class HospitalBean {
    private List<PushPatientBean> beanList;
    private String hospitalCode;
}
