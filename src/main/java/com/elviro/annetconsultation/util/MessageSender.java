/*
 * Plays a looping sound from an asset through a single static MediaPlayer; play releases any
 * earlier player first, and stop ends and frees it.
 */
package com.elviro.annetconsultation.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MessageSender {
    private static MediaPlayer mPlayer;

    public static void play(AssetFileDescriptor assetFileDescriptor) {
        // Stopping first keeps at most one player alive, so sounds never overlap.
        if (mPlayer != null) {
            MessageSender.stop();
        }
        mPlayer = new MediaPlayer();
        if (mPlayer != null) {
            try {
                // Offset and length limit reading to this asset's slice of the packed file.
                mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                //设置是否循环播放
                mPlayer.setLooping(true);
                // prepare is synchronous and blocks the calling thread until the player is ready.
                mPlayer.prepare();
                //开始播放
                mPlayer.start();//开始播放
            } catch (Exception e) {
                // On failure mPlayer stays set to the unready player, and the next stop releases
                // it.
                e.printStackTrace();
            }
        }
    }

    /**
     * A player that is playing is stopped first. Any player is then released and the field is
     * cleared.
     */
    public static void stop() {
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
