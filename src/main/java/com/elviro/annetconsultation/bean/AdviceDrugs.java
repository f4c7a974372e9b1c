/*
 * Wraps a list of AdviceDrugBean items under the field orderDrug.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class AdviceDrugs {
    private List<AdviceDrugBean> orderDrug;
}
