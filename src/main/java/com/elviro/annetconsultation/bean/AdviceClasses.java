/*
 * Wraps a list of AdviceClassBean items under orderClass, with Lombok accessors.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class AdviceClasses {
    private List<AdviceClassBean> orderClass;
}
