/*
 * Holds a section name, its departments and a select flag.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class DeptListBean {
    private boolean select;
    private List<String> deptList;
    private String sectionName;
}
