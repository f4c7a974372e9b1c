/*
 * Wraps a list of flat Item records as plain Lombok data, read and written through generated
 * getters and setters.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.util.List;

import lombok.Data;

@Data
public class SzykPresList {

    private List<Item> item;

    @Data
    public static class Item {

        private String doctorName;
        private Long JZXH;
        private Integer DeptCode;
        private Integer patientId;
        private String beginTime;
        private String DeptName;
        private String HJJE;
        private Long mzBillId;
        private String RecipelDate;
        private String hisOrdnum;
        private Integer doctorNo;
        private String recipeType;
        private String recipeName;
        /**
         * This is a primitive int, so it defaults to 0 and can never be null, unlike the boxed
         * Integer and Long fields, which stay null when unset.
         */
        private int doctorVisitDepartmentName;
        private String PSORDNUM;
        private String doctorVisitDepartmentCode;
        private String PAYTIME;
    }
}
