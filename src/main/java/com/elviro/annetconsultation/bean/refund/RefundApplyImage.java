/*
 * Holds one evidence image URL, linked to its refund application through applyId.
 */
package com.elviro.annetconsultation.bean.refund;

import java.io.Serializable;

import lombok.Data;

/**
 * 退款信息实体 - 凭证Url集合
 */
@Data
public class RefundApplyImage implements Serializable {
    private Long applyId;
    private String url;
}
