/*
 * A diagnosis name and its main-diagnosis flag, both exposed to Gson.
 */
package com.elviro.annetconsultation.bean.dictionary;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class Diagnosis {
    @Expose
    private String main_flag;
    @Expose
    private String diag_name;
}
