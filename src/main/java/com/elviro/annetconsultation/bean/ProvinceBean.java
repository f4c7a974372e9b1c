/*
 * A province name with a select flag that starts false.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ProvinceBean {
    private String provinceName;
    private boolean select;
}
