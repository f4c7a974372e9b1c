package com.elviro.annetconsultation.bean.image;

import lombok.Data;

/**
 * One AI finding: the slice (image number) it lies on, its centre and radius, and its text.
 */
@Data
public class Node {
    private int sliceIndex;
    private float x;
    private float y;
    private float radius;
    private String desc;
}
