/*
 * Serializable Lombok bean pairing a name with a list of strings; it can be built empty or fully
 * filled.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LimbListBean implements Serializable {
    private String name;
    private ArrayList<String> items;
}
