/*
 * Lombok generates accessors, equals, hashCode, toString, a no-argument constructor, and a
 * constructor taking name, width, center, selectIcon and unSelectIcon in that order.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PresetWindowValue {

    private String name;

    private int width;

    private int center;

    private int selectIcon;

    private int unSelectIcon;

}
