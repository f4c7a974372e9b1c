/*
 * Wraps today's inquiry count as a Long, null until set.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import lombok.Data;

@Data
public class TodayInquiryNum {
    private Long number;
}
