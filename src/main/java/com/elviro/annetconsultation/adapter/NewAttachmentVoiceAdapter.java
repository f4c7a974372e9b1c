/*
 * Lists voice attachments through CommonAdapter and also serves as the list's item-click handler,
 * playing attachments with one shared MediaPlayer. Each row shows the duration and a run of spaces
 * that widens with duration. isPlay, lastPlayView and animationDrawable track the single active
 * playback: a tap on the playing row stops it, and a tap on another row stops the current one and
 * starts the new one. destroy releases the player.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Attachment;

import java.io.IOException;
import java.util.List;

public class NewAttachmentVoiceAdapter extends CommonAdapter<Attachment> implements AdapterView.OnItemClickListener {
    private boolean isPlay = false;
    private View lastPlayView;
    private MediaPlayer player = new MediaPlayer();
    private AnimationDrawable animationDrawable;

    public NewAttachmentVoiceAdapter(Context context, List<Attachment> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Attachment bean) {
        String voiceTime = bean.getVoiceTime();
        // Durations longer than four characters show as "1". For example, "12345" becomes "1s".
        if (voiceTime.length() > 4) {
            voiceTime = "1";
        }
        holder.setText(R.id.tv_time, voiceTime + "s");
        // The width uses the raw duration, not the shortened display text.
        holder.setText(R.id.tv_voice_length, getLength(bean.getVoiceTime()));
    }

    private String getLength(String voice) {
        float f = 0;
        try {
            // Text that cannot be parsed leaves f at 0, which gives an empty string.
            f = Float.valueOf(voice);
        } catch (Exception e) {
        }
        // A parabola peaking at f = 60: there 1.1333333 × 60 − 3600 × 0.009444444 = 68 − 34 = 34
        // spaces, and f = 10 gives 11.33 − 0.94 = 10.39, so 10 spaces.
        float t = 1.1333333f * f - (f * f * 0.009444444f);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < (int) t; i++) {
            s.append(" ");
        }
        return s.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final View iv_voice = view.findViewById(R.id.iv_voice);
        if (isPlay) {
            lastPlayView.setBackgroundResource(R.drawable.annet_volume_right_zero);
            player.stop();
            animationDrawable.stop();
            isPlay = false;
            // Tapping the row that is playing acts as stop only.
            if (lastPlayView == iv_voice) {
                lastPlayView = iv_voice;
                return;
            }
        }
        lastPlayView = iv_voice;
        Attachment attachment = mDatas.get(position);

        // reset returns the player to the idle state, which setDataSource requires after an
        // earlier stop or completion.
        player.reset();

        try {
            player.setDataSource(attachment.getAttachmentLocal());

            // prepare() is synchronous, so start can follow at once.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure isPlay stays false and no animation starts.
            return;
        }

        isPlay = true;
        iv_voice.setBackgroundResource(R.drawable.translate_voice_play_right);
        // The cast works only if translate_voice_play_right is an animation-list drawable.
        animationDrawable = (AnimationDrawable) iv_voice.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Natural completion clears the playing state so the next tap starts fresh instead
                // of stopping.
                isPlay = false;
                iv_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
            }
        });
    }

    /**
     * 释放播放器
     */
    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
