/*
 * One drug order line: name, usage, per-dose amount, frequency description and code, and days, all
 * strings. Lombok adds a no-argument constructor and an all-argument constructor whose parameters
 * follow the field order.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdviceBean implements Serializable {
    private String name;
    private String usageDescription;
    private String perDosage;
    private String frequencyDescription;
    private String frequencyCode;
    private String days;
}
