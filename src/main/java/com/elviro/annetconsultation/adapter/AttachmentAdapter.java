/*
 * Extends AttachmentVoiceAdapter without changing it, and exposes the inherited player through
 * getMediaPlayer so the hosting page can stop playback when it leaves.
 */
package com.elviro.annetconsultation.adapter;

import android.media.MediaPlayer;

import com.elviro.annetconsultation.bean.Attachment;

import java.util.List;

/**
 * 语音附件列表（会诊申请、转诊申请、病历、远程查房）：即AttachmentVoiceAdapter，点击一行播放该段语音
 */
public class AttachmentAdapter extends AttachmentVoiceAdapter {

    public AttachmentAdapter(List<Attachment> list) {
        super(list);
    }

    /**
     * 正在使用的播放器，页面退出时由页面停止
     */
    public MediaPlayer getMediaPlayer() {
        return getPlayer();
    }
}
