/*
 * Wraps a list of AdviceTypeBean items under the field orderType.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class AdviceTypes {
    private List<AdviceTypeBean> orderType;
}
