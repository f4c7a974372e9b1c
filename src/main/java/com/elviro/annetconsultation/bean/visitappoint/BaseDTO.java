/*
 * Serializable base holding an id plus modification and creation times, both kept as strings.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over these three fields.
 */
@Data
public class BaseDTO implements Serializable {
    //id
    private Long id;
    //修改时间
    private String modifyDate;
    //创建时间
    private String createTime;
}
