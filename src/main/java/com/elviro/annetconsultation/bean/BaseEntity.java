/*
 * Serializable abstract base giving subclasses an id, string dates and a discard flag starting at
 * 0, with Lombok accessors.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public abstract class BaseEntity implements Serializable {

    private Long id;

    /**
     * 修改日期
     */
    private String modifyDate;

    /**
     * 创建日期
     */
    private String createTime;

    /**
     * 是否删除
     */
    private Integer isDiscard=0;

}
