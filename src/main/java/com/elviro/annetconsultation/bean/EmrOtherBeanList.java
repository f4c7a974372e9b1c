/*
 * Groups titled sections under a type name.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EmrOtherBeanList {
    private String typeName;
    private List<EmrOtherBean> emrOtherBeans;
}
