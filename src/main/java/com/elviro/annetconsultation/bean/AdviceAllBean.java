/*
 * Holds one medical order, as strings plus a Boolean forderStat, for display grouped by day.
 * Setting startDate also derives titleDate, and forderStat can be set either from text or as a
 * Boolean. The copy constructor duplicates every field. Lombok generates the remaining accessors
 * along with equals, hashCode and toString.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AdviceAllBean implements Serializable {
    private String adviceType;
    private String drugGroup;
    private String adviceName;
    private String groupState;
    private String dosage;
    private String usage;
    private String frequency;
    private String startDate;
    private String endDate;
    private String scheduleTime;
    private String orderOpentime;
    private String state;
    private String forderType;
    private String remark;
    private Boolean forderStat;
    private String state1;
    private String stateColor;
    private String titleDate;
    private String isValidLongAdvice;
    private String ehrId;
    private String adviceId;
    private String sno;

    /**
     * Copies field by field, titleDate included, without recomputing it. A field added to the
     * class must be added here too, or copies will leave it null.
     */
    public AdviceAllBean(AdviceAllBean other) {
        this.adviceType = other.adviceType;
        this.drugGroup = other.drugGroup;
        this.adviceName = other.adviceName;
        this.groupState = other.groupState;
        this.dosage = other.dosage;
        this.usage = other.usage;
        this.frequency = other.frequency;
        this.startDate = other.startDate;
        this.endDate = other.endDate;
        this.scheduleTime = other.scheduleTime;
        this.orderOpentime = other.orderOpentime;
        this.state = other.state;
        this.forderType = other.forderType;
        this.remark = other.remark;
        this.forderStat = other.forderStat;
        this.state1 = other.state1;
        this.stateColor = other.stateColor;
        this.titleDate = other.titleDate;
        this.isValidLongAdvice = other.isValidLongAdvice;
        this.ehrId = other.ehrId;
        this.adviceId = other.adviceId;
        this.sno = other.sno;
    }

    /** The orders are shown by day: the day of the start is the order's title date. */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
        // Trims first, then keeps the text before the first space, so "A B" gives "A". A value
        // with no space is kept whole. Without the trim, a leading space would make the first
        // piece empty.
        this.titleDate = startDate == null ? null : startDate.trim().split(" ")[0];
    }

    /** FORDER_STAT1 of the orders XML: "1" or "true" marks an order with its own state text and colour. */
    public void setForderStat(String value) {
        // Any other value, null included, gives false, so after this setter forderStat is never
        // null.
        this.forderStat = "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Stores the value as given, null included. A bare null argument matches both overloads and
     * does not compile, so it needs a cast.
     */
    public void setForderStat(Boolean forderStat) {
        this.forderStat = forderStat;
    }
}
