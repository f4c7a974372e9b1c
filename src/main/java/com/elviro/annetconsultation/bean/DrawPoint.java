/*
 * Holds one drawn point as float x and y.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DrawPoint {
    private float x;
    private float y;
}
