/*
 * Holds one order type name, the element type of AdviceTypes.orderType.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdviceTypeBean implements Serializable {
    private String orderName;
}
