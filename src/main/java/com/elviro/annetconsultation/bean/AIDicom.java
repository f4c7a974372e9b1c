/*
 * Holds an int result and a list of marks. Each mark carries a series number, a string list
 * dcmNoList, a description and a PACSSmallPicBean.ShapeDesc.
 */
package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AIDicom {
    private List<AIDicom.MarkList> markList;
    private int result;

    @Data
    public static class MarkList {
        private ArrayList<String> dcmNoList;
        private int seriesNo;
        private String desc;
        private PACSSmallPicBean.ShapeDesc shapeDesc;
    }
}
