/*
 * Keeps one shared MediaPlayer that is used only to read audio lengths. Each loadDuration call
 * releases the previous player, creates a new one for the path and returns its duration in
 * milliseconds.
 */
package com.elviro.annetconsultation.tencent.media;

import android.media.MediaPlayer;
import android.net.Uri;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 音频播放代理
 */
public class AudioPlayer{
    /**
     * 单例实例
     */
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    
    /**
     * 获取单例
     */
    public static AudioPlayer getInstance(){
        return INSTANCE;
    }
    
    /**
     * 播放器实例
     */
    private MediaPlayer player = new MediaPlayer();

    /**
     * 私有初始化
     */
    private AudioPlayer(){

    }


    public long loadDuration(String path) {
        if (player != null) {
            player.release();
        }
        // MediaPlayer.create returns null if the source cannot be prepared, and getDuration then
        // throws.
        player = MediaPlayer.create(CCPApplication.getInstance(), Uri.parse(path));
        return player.getDuration();
    }
}
