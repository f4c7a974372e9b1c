/*
 * Holds an execution flag, state and time, all as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class AnesthesiaTimeBean {
    private String isExecute;
    private String executeState;
    private String executeTime;
}
