/*
 * Code and name of an anaesthesia entry, with its validity state.
 */
package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class Anesthesia {
    private String name;
    private String code;
    private String validState;
}
