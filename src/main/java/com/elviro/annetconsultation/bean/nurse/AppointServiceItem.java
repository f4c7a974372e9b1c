package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.Data;

/**
 * 护士预约服务
 */
@Data
public class AppointServiceItem implements Serializable {

    /**
     * 预约记录id
     */
    private Long appointRecId;

    /**
     * 服务项Id
     */
    private Long serviceItemId;

    /**
     * 服务项名称
     */
    private String itemName;

    /**
     * 服务价格
     */
    private Integer price;

    /**
     * 描述
     */
    private String description;

}
