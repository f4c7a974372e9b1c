package com.elviro.annetconsultation.bean.chat;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * @Description: 音频和视频相关的参数封装
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class AvRoomParams {
    /**
     * 房间号
     */
    private String               roomNum;
    /**
     * 会话id
     */
    private String               sessionId;
    /**
     * 聊天类型
     */
    private String               callType;
    /**
     * 聊天的原始信息
     */
    private Consultation         consultation;
    /**
     * 发送者id
     */
    private String               senderId;
    /**
     * 是否单纯为语音聊天
     */
    private boolean              isOnlyVoice;
    /**
     * 是否为多人聊天
     */
    private boolean              isRoomCall;
    /**
     * 开启语音聊天需要的参数
     */
    private ConsultingRoomBean   consultingRoomBean;
}
