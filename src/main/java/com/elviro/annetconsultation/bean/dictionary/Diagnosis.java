package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class Diagnosis {
    private String main_flag;
    private String diag_name;
}
