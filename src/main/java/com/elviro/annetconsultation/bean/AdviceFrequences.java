/*
 * Wraps a list of FrequencyBean, not AdviceFrequencyBean, under orderFrequence.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class AdviceFrequences {
    private List<FrequencyBean> orderFrequence;
}
