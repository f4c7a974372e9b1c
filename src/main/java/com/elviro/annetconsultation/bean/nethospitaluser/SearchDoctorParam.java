/*
 * Holds the criteria for a doctor search: a nested filter object, an ordered list of sort keys,
 * and paging numbers. Every field carries Gson's Expose, so each is written when Gson is set to
 * serialize only exposed fields.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class SearchDoctorParam {

    /**
     * Starts as an empty filter, so callers can set fields on it without a null check. Its boxed
     * fields stay null until they are set.
     */
    @Expose
    private SearchParam searchParam = new SearchParam();

    @Expose
    private List<SortParam> sortParamList = new ArrayList<>();


    @Expose
    private int number;
    @Expose
    private int size;

    @Data
    public static class SearchParam {

        @Expose
        private String orgCode;
        @Expose
        private Long departmentId;
        @Expose
        private String subOrgCode;
        @Expose
        private String position;
        @Expose
        private String name;
        @Expose
        private Integer role;
        @Expose
        private Integer isExpert;
        @Expose
        private Integer generalPractice;
        @Expose
        private Integer isOnLine;
        @Expose
        private Integer imageTextPrice;
        @Expose
        private Integer phonePrice;
        @Expose
        private Integer videoPrice;


    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SortParam {

        @Expose
        private String sortName;
        /**
         * Defaults to true, but the all-arguments constructor overwrites it with whatever value is
         * passed.
         */
        @Expose
        private boolean asc = true;


    }
}
