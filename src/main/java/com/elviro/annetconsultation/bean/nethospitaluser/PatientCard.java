/*
 * Holds one patient card record with identity, contact and card fields; Lombok's @Data generates
 * getters, setters, equals, hashCode and toString when compiling.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

/**
 * The generated equals and hashCode use every field, id included, so two cards are equal only when
 * all values match.
 */
@Data
public class PatientCard implements Serializable {
     private Long id;
     private String patientId;
     private String name;
     private String sex;
     private Integer age;
     private String phone;
     private String idNumber;
     private String patientCardId;
     private String isDefault;
     private Integer inHospital;
     private Integer isDiscard;
     private Integer subsequentVisit;
     private String cardNo;
     private String cardType;
     private String idCardCategoryCode;
     private String birthDate;
     private Boolean certified;
     private Integer updated;
     private String patientCardNo;
     private String sexCode;
     private String queryData;
     private String extPatientId;

}
