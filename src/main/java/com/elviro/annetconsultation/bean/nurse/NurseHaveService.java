package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.Data;

/**
 * 医生已经有的服务项
 */
@Data
public class NurseHaveService implements Serializable {
    /**
     * 医生编号
     */
    private String doctorId;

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
