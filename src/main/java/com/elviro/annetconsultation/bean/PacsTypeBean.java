/*
 * Groups a list of PACSDetailedBean entries under one pacsType string, with a select flag.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class PacsTypeBean {
    private boolean select;
    private List<PACSDetailedBean> pacsTypeData;
    private String pacsType;
}
