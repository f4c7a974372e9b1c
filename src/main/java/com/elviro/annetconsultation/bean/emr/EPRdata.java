/*
 * Holds up to five record sections, each in its own field and possibly null. toList gathers the
 * non-null sections into a list of their shared EMRItemBase type, always in field order.
 */
package com.elviro.annetconsultation.bean.emr;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class EPRdata {
    private RANinfo RANinfo;
    private FirstCorinfo FirstCorinfo;
    private DailyRecdata DailyRecdata;
    private GetDisRecordinfo GetDisRecordinfo;
    private OpEMRData OpEMRData;

    /**
     * 变为list集合，跳过为空的项
     */

    public List<EMRItemBase> toList() {
        // Each call builds a new list, so changing it leaves these fields untouched. With only
        // FirstCorinfo and OpEMRData set, the result is [FirstCorinfo, OpEMRData]; with all five
        // null it is empty, not null.
        List<EMRItemBase> list = new ArrayList<>();
        if (RANinfo != null) list.add(RANinfo);
        if (FirstCorinfo != null) list.add(FirstCorinfo);
        if (DailyRecdata != null) list.add(DailyRecdata);
        if (GetDisRecordinfo != null) list.add(GetDisRecordinfo);
        if (OpEMRData != null) list.add(OpEMRData);
        return list;
    }
}
