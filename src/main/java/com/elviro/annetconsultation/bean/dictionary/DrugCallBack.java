/*
 * Pairs a list of drug entries with a list of non-drug items.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.util.List;

import lombok.Data;

@Data
public class DrugCallBack {
    private List<DrugState> drugStateList;
    private List<NonDrugInfo> nonDrugList;
}
