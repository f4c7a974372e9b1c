/*
 * Describes one scheduled shift of a doctor: date, time slot, item and type, reservation limits
 * and counts per channel, and stop details. All values are Strings, so limits and counts must be
 * parsed before they are compared.
 */
package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class ScheduledShift {
    private String date;
    private String timeNo;
    private String itemCode;
    private String itemName;
    private String typeCode;
    private String typeName;
    private String id;
    private String doctorCode;
    private String doctorName;
    private String beginTime;
    private String endTime;
    private String week;
    private String reservationLimit;
    private String hospitalLimit;
    private String publicLimit;
    private String alreadyReserved;
    private String hospitalAlreadyReserved;
    private String publicAlreadyReserved;
    private String isStop;
    private String stopReason;
    private String stopDate;
    private String stopperCode;
    private String isValid;
}
