/*
 * Serializable code and name pair; the all-field constructor takes code first, then name.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeName implements Serializable {
    private String code;
    private String name;
}
