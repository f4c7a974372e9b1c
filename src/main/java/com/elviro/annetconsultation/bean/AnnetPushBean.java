/*
 * Pairs a HospitalBean with a push type, count and index, all kept as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class AnnetPushBean {
    private HospitalBean hospitalBean;
    private String type;
    private String count;
    private String index;
}
