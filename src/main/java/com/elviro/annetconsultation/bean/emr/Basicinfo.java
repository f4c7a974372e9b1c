/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these seven String fields,
 * each null until set.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;

@Data
public class Basicinfo {
    private String ChiefComplaint;
    private String PresentIllness;
    private String Pasthistory;
    private String Personalhistory;
    private String Obstericalhistory;
    private String Menstrualhistory;
    private String Familyhistory;
}
