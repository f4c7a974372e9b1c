/*
 * Lists voice attachments and plays a clip when its row is tapped. Each row shows the clip's
 * length in seconds, plus a blank spacer whose width depends on the duration. One MediaPlayer, the
 * playing flag, the tapped icon view and its frame animation are shared between the click handler
 * and the completion callback. Tapping the row that is playing stops it. Tapping another row stops
 * the current clip and then starts the new one.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.hospital.szykyy.R;

import java.io.IOException;
import java.util.List;

public class AudioAdapter extends BaseListAdapter<Attachment> implements AdapterView.OnItemClickListener {

    private boolean playing = false;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private View playingView;
    private AnimationDrawable animation;

    public AudioAdapter(Context context, List<Attachment> items, int layoutId) {
        super(context, items, layoutId);
    }

    // builds a run of spaces whose length grows with the voice duration
    private String formatVoiceLength(String duration) {
        float time;
        try {
            time = Float.valueOf(duration);
        } catch (Exception e) {
            time = 0.0f;
        }
        // This quadratic rises until 60 s and falls after that. For 10 s it gives 11.33 - 0.94 =
        // 10.39, so 10 spaces; for 60 s it gives 68 - 34 = 34 spaces. Unparseable input becomes 0
        // and yields an empty string.
        float dimen = 1.1333333F * time - time * time * 0.009444444F;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (int) dimen; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public void bindItem(CommonViewHolder2 holder, Attachment item) {
        String time = item.getVoiceTime();
        // A time string longer than four characters, such as "12.345", is displayed as "1s".
        if (time.length() > 4) time = "1";
        holder.setText(R.id.tv_time, time+"s");
        holder.setText(R.id.tv_voice_length, formatVoiceLength(item.getVoiceTime()));
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View viewVoice = view.findViewById(R.id.iv_voice);
        if (playing) {
            playingView.setBackgroundResource(R.drawable.annet_volume_right_zero);
            mediaPlayer.stop();
            animation.stop();
            playing = false;
            if (playingView == viewVoice) {
                playingView = viewVoice;
                return;
            }
        }
        playingView = viewVoice;
        Attachment item = data.get(position);
        // reset returns the player to its idle state, so a new data source can be set after an
        // earlier clip.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(item.getAttachmentLocal());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        playing = true;
        viewVoice.setBackgroundResource(R.drawable.translate_voice_play_right);
        // The cast needs translate_voice_play_right to be an animation-list drawable;
        // setOneShot(false) makes it loop until it is stopped.
        animation = (AnimationDrawable) viewVoice.getBackground();
        animation.setOneShot(false);
        animation.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                viewVoice.setBackgroundResource(R.drawable.annet_volume_right_zero);
            }
        });
    }
}
