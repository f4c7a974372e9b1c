package com.elviro.annetconsultation.bean.image;

import java.util.List;

import lombok.Data;

/**
 * The findings of a parse result in slice order.
 */
@Data
public class SlicesBean {
    private List<Node> nodeList;
}
