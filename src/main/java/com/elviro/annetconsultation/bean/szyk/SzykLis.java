/*
 * Holds one sample record as plain Lombok data, with a list of per-item results nested inside;
 * Lombok generates accessors, equals, hashCode and toString.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SzykLis implements Serializable {

    private String DIAGNOSTIC;
    private String PATIENTNAME;
    private String REQUESTER_NM;
    private String CHECKOPERATOR;
    /**
     * The field shares its name with the nested type, which Java allows because type and field
     * names live apart; Lombok's accessors are getREPORT_INFO and setREPORT_INFO.
     */
    private List<REPORT_INFO> REPORT_INFO;
    private String CHECKOPERATOR_NM;
    private String REQUESTER;
    private String EXAMINAIM;
    private String PATIENTID;
    private String CHECKTIME;
    private String SAMPLENO;

    /**
     * Serializable as well, since serializing the outer object also writes each element of its
     * list.
     */
    @Data
    public static class REPORT_INFO implements Serializable {

        private String CKSX;
        private String UNIT;
        private String ITEMRESULT;
        private String CKXX;
        private String REFRANGE;
        private String ABNORMAL;
        private String ITEMCODE;
        private String ITEMNAME;
    }
}
