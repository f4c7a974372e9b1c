package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.Data;

/**
 * 护士上门服务附件
 */
@Data
public class AppointAttachFile implements Serializable {

    /**
     * 关联预约记录Id
     */
    private Long appointRecId;

    /**
     * 附件类型
     */
    private Integer type;

    /**
     * 附件路径
     */
    private String url;

}
