/*
 * Bundles one refund application with its list of evidence images as a single serializable object.
 */
package com.elviro.annetconsultation.bean.refund;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RefundApplyBO implements Serializable {
    private RefundApply refundApply;
    private List<RefundApplyImage> refundApplyImageList;
}
