/*
 * Holds the department name of a drug store.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class DrugStoreBean implements Serializable {
    private String drugDeptName;
}
