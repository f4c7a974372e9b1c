/*
 * Holds a checkup report as lists of report items grouped by string key, with department groups in
 * one map and summary groups in another. A lookup finds one summary item by its name.
 */
package com.elviro.annetconsultation.bean.physical;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;

/**
 * 体检报告
 */
@Data
public class PhysicalExaminationReport {

    /**
     * LinkedHashMap keeps the department groups in the order they were inserted, so iterating over
     * it follows that order.
     */
    private LinkedHashMap<String, List<ReportItem>> checkdept;
    private HashMap<String, List<ReportItem>> checksummary;

    /**
     * Returns null when the summary map is missing, the name is empty, the fixed summary key has
     * no items, or nothing matches. Otherwise it returns the first item whose name equals itemName
     * exactly.
     */
    public ReportItem getSummaryItemByItemName(String itemName) {
        if (checksummary == null || TextUtils.isEmpty(itemName)) {
            return null;
        }

        List<ReportItem> reportItemList = checksummary.get("总检");
        if (reportItemList == null || reportItemList.size() == 0) {
            return null;
        }
        for (ReportItem reportItem : reportItemList) {
            if (itemName.equals(reportItem.getItemName())) {
                return reportItem;
            }
        }

        return null;
    }
}
