package com.elviro.annetconsultation.bean.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageNodeUtil {

    private ImageNodeUtil() {
    }

    /** The parse result's findings in slice order; an empty list when there are none. */
    public static SlicesBean parseImageParseBean(ImageParseBean parseBean) {
        List<Node> nodes = new ArrayList<>();
        if (parseBean != null && parseBean.getNodes() != null) {
            nodes.addAll(parseBean.getNodes());
        }
        Collections.sort(nodes, (n1, n2) -> Integer.compare(n1.getSliceIndex(), n2.getSliceIndex()));
        SlicesBean slices = new SlicesBean();
        slices.setNodeList(nodes);
        return slices;
    }
}
