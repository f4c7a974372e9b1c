/*
 * Pairs a frequency code with its description. The all-argument constructor takes them in that
 * order, code first.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdviceFrequencyBean implements Serializable {
    private String frequencyCode;
    private String frequencyDescription;
}
