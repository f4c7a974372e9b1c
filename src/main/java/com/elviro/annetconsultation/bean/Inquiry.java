/*
 * Serializable Lombok data bean carrying one inquiry's state; its boxed Integer and Boolean fields
 * stay null until set, not 0 or false.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class Inquiry implements Serializable {
    private Integer status;
    private Boolean doctorContinue;
    private String inquiryNo;
    private String timeoutCloseTime;
    private String fdzsyyCureNo;
}
