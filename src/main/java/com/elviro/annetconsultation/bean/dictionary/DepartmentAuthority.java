/*
 * A department's code, name, input code and validity flag.
 */
package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class DepartmentAuthority {
    private String code;
    private String name;
    private String inputCode;
    private String validFlag;
}
