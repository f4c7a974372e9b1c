package com.elviro.annetconsultation.bean.image;

import java.util.List;

import lombok.Data;

/**
 * An AI image-parse result: the findings (nodes) of one series.
 */
@Data
public class ImageParseBean {
    private List<Node> nodes;
}
