package com.elviro.annetconsultation.bean.chat;

import java.io.Serializable;

import lombok.Data;

/**
 * <pre>
 * @Description: 聊天常用语
 * </pre>
 */
@Data
public class CommonMessage implements Serializable {

    /**
     * A primitive int, so an id missing from incoming data reads as 0.
     */
    private int id;
    //更新的时间（消息的最后编辑时间）
    private String modifyDate;
    //创建时间（消息的创建时间）
    private String createTime;
    //发送人Id
    private String doctorId;
    //消息内容
    private String content;

}
