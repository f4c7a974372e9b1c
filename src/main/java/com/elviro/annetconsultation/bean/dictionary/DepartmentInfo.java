/*
 * Serializable department name and code; the all-field constructor takes the name first, then the
 * code.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DepartmentInfo implements Serializable {
    private String deptName;
    private String deptCode;
}
