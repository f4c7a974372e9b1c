/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for this serializable record
 * of six fields.
 */
package com.elviro.annetconsultation.bean.chat;

import java.io.Serializable;

import lombok.Data;

@Data
public class CommonMessageTemplate implements Serializable {

    private int id;
    private String modifyDate;
    private String createTime;
    private String orgCode;
    private String text;
    private int orderNum;
}
