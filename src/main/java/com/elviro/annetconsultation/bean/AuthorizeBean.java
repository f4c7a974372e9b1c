package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Which parts of the record are authorised; new AuthorizeBean(true) authorises every section.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthorizeBean implements Serializable {
    private boolean allSelected;
    /** 授权的病历部分（AuthorizeRecordActivity的代码）；全部授权时不看它 */
    private ArrayList<String> sections = new ArrayList<>();

    public AuthorizeBean(boolean allSelected) {
        this.allSelected = allSelected;
    }
}
