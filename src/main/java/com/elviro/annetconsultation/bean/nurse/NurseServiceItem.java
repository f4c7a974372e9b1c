/*
 * Lombok generates accessors, toString, and equals and hashCode over all four fields, so changing
 * an item's fields while it sits in a hash-based collection changes its hash.
 */
package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 护理服务实体类
 */

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class NurseServiceItem implements Serializable {

    private String orgCode;
    private String itemName;
    private Integer price;
    private String description;
}
