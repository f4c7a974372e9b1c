/*
 * Plain data holder for one record carrying patient, doctor, fee and id fields, plus nested lists
 * of diagnosis entries and prescribed items. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for every class here, and no other behavior is defined.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.util.List;

import lombok.Data;

@Data
public class SzykPresDetails {

    private Item item;

    @Data
    public static class Item {

        private String patientName;
        private String doctorName;
        private DiagnosisList diagnosisList;
        private Long patientId;
        private Float totalFee;
        private PrescribeList prescribeList;
        private Long patientSno;
        private Long deptNo;
        private Long doctorNo;
        private Long presId;

    }

    @Data
    public static class DiagnosisList {
        /**
         * The list sits inside its own wrapper object, so reaching an entry goes item, then
         * diagnosisList, then diagnosisList_item; nothing initializes these fields, so any level
         * may be null.
         */
        private List<DiagnosisList_item> diagnosisList_item;
    }

    @Data
    public static class DiagnosisList_item {

        private Long diagnosisId;
        private String diagnosis;
        private Long diagnosisCode;
        private String icd10;

    }

    @Data
    public static class PrescribeList {
        /**
         * Same one-field wrapper shape as DiagnosisList, here for prescribed items.
         */
        private List<PrescribeList_item> prescribeList_item;
    }

    @Data
    public static class PrescribeList_item {

        private String dosage;
        private Integer amount;
        private String takingUnit;
        private String specimenCode;
        private Integer itemCode;
        private String presName;
        /**
         * frequencyNum and presDays are held as strings, so no numeric parsing or range check
         * happens in this class.
         */
        private String frequencyNum;
        private String specification;
        private String positionCode;
        private Integer presType;
        private String packingQuantity;
        private String usageDesc;
        private String frequencyId;
        private String frequencyCode;
        private String usageCode;
        private String frequencyDesc;
        private Float price;
        private Integer presItemCode;
        private String comment;
        private String takingUnitCode;
        private String presDays;

    }
}
