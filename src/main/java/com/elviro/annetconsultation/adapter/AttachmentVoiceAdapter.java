/*
 * Lists voice attachments as chat-style bubbles and plays one when its row is clicked, acting as
 * the list's item click listener. getView inflates a right-side layout when getIsMyVoice is "1"
 * and a left-side one otherwise, and pads tv_voice_length with spaces so longer clips draw wider
 * bubbles. onItemClick drives one MediaPlayer held in a static field. isplay, voiceSrc,
 * playingVoiceView and playingIsMyVoice record what it plays, so a later click can stop that clip
 * or switch to another, and a completion listener resets the flag and icon.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.tools.ViewTools;

import java.io.IOException;
import java.util.List;

public class AttachmentVoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<Attachment> list;

    private AnimationDrawable animationDrawable;//动画
    /**
     * Static, so one player is shared by every adapter instance and reachable through getPlayer.
     * Each new clip releases the previous player before creating a new one.
     */
    public static MediaPlayer player = null;//播放器
    /**
     * True from a successful start until the clip completes, the same file is clicked again or a
     * switch fails. It picks which branch onItemClick takes.
     */
    private boolean isplay = false;//播放的状态、
    /**
     * Path of the clip last handed to the player. The next click compares it to choose between
     * stopping and switching.
     */
    private String voiceSrc;//录音文件的路径、
    private String isMyVoice;//是否是自己的语音
    /**
     * Icon and side of the clip now playing, kept so a click on another row can reset the right
     * icon.
     */
    private View playingVoiceView;//正在播放的语音图标
    private String playingIsMyVoice;//正在播放的语音是否是自己的

    public MediaPlayer getPlayer() {
        return player;
    }

    public AttachmentVoiceAdapter(List<Attachment> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得语音的长度
     */
    private String getLength(String voice) {

        // Parses the duration; text that does not parse leaves 0 and so gives an empty string. The
        // space count is the integer part of 1.1333333·l − 0.009444444·l². For example, 10 gives
        // 11.33 − 0.94 = 10.39, so 10 spaces, and 30 gives 34 − 8.5 = 25.5, so 25.
        float l = 0;
        try {
            l = Float.valueOf(voice);
        } catch (Exception e) {
        }

        float x = 1.1333333f * l - l * l * 0.009444444f;

        StringBuffer sb = new StringBuffer();
        // Above l = 120 the value turns negative, so the loop adds no spaces.
        for (int i = 0; i < (int) x; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Attachment attachment = list.get(position);
        if (convertView == null || convertView.getTag(position) == null) {
            // isMyVoice changes only when a row is inflated. onItemClick reads the side of the
            // clicked item instead.
            isMyVoice = attachment.getIsMyVoice();
            if ("1".equals(isMyVoice)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_voice_r_item, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_voice_l_item, parent, false);
            }

            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            viewHolder.ll_voice_content = (LinearLayout) convertView.findViewById(R.id.ll_voice_content);
            viewHolder.tv_voice_length = (TextView) convertView.findViewById(R.id.tv_voice_length);

            convertView.setTag(position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(position);
        }
        String attachmentTime = attachment.getVoiceTime();
        // Times longer than four characters show as "1", so "12.345" becomes "1s". The full string
        // still sizes the bubble below.
        if (attachmentTime.length() > 4) {
            attachmentTime = "1";
        }
        ViewTools.setTextViewText(viewHolder.tv_time, attachmentTime + "s");
        viewHolder.tv_voice_length.setText(getLength(attachment.getVoiceTime()));


        return convertView;
    }


    private class ViewHolder {
        private ImageView iv_voice;
        private TextView tv_time;
        private LinearLayout ll_voice_content;
        private TextView tv_voice_length;

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

        // The clicked row's icon. Both the animation and the completion listener work on it.
        final View iv_voice = v.findViewById(R.id.iv_voice);

        Attachment attachment = list.get(position);
        final String clickIsMyVoice = attachment.getIsMyVoice();

        // Nothing is playing here, so any old player is dropped and the clicked clip starts. Both
        // sides read getAttachmentLocal and differ only in their animation and idle icons.
        if (!isplay) {//第一次播放的状态
            //设置播放器的状态
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            // Recorded before the start attempt. If starting fails, these name the clicked row
            // while isplay stays false, and the next click comes through this branch again.
            playingVoiceView = iv_voice;
            playingIsMyVoice = clickIsMyVoice;
            if ("1".equals(clickIsMyVoice)) {
                boolean started = false;
                try {
                    voiceSrc = attachment.getAttachmentLocal();
                    player.setDataSource(voiceSrc);
                    player.prepare();
                    player.start();
                    started = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only once the player has started; the exceptions above are only
                // logged.
                if (!started) {
                    return;
                }
                isplay = true;
                iv_voice.setBackgroundResource(R.drawable.translate_voice_play_right);
                animationDrawable = (AnimationDrawable) iv_voice.getBackground();
                animationDrawable.setOneShot(false);
                animationDrawable.start();
                //监听播放完的状态
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isplay = false;
                        iv_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
                    }

                });
            } else {
                boolean started = false;
                try {
                    voiceSrc = attachment.getAttachmentLocal();
                    player.setDataSource(voiceSrc);
                    player.prepare();
                    player.start();
                    started = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!started) {
                    return;
                }
                isplay = true;

                iv_voice.setBackgroundResource(R.drawable.translate_voice_play_left);
                animationDrawable = (AnimationDrawable) iv_voice.getBackground();
                animationDrawable.setOneShot(false);
                animationDrawable.start();
                //监听播放完的状态
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isplay = false;
                        iv_voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
                    }

                });
            }


        } else {
            //动画停止的状态、
            animationDrawable.stop();
            // A clip is playing, so its animation stops and the icon of the playing row, not the
            // clicked one, returns to the idle image for its side.
            if ("1".equals(playingIsMyVoice)) {
                playingVoiceView.setBackgroundResource(R.drawable.annet_volume_right_zero);
            } else {
                playingVoiceView.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            }

            // Clicking the same file again only stops it and clears isplay, so the next click
            // restarts it on a fresh player. A different file is stopped, released and replaced by
            // the new clip.
            if (voiceSrc.equals(attachment.getAttachmentLocal())) {//相同的文件
                //播放的状态设置为false
                isplay = false;
                player.stop();
            } else {
                player.stop();
                player.release();
                player = new MediaPlayer();
                playingVoiceView = iv_voice;
                playingIsMyVoice = clickIsMyVoice;
                boolean started = false;
                try {
                    voiceSrc = attachment.getAttachmentLocal();
                    player.setDataSource(voiceSrc);
                    player.prepare();
                    player.start();
                    started = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed switch clears isplay here because the old clip has already been
                // stopped.
                if (!started) {
                    isplay = false;
                    return;
                }
                isplay = true;
                if ("1".equals(clickIsMyVoice)) {
                    iv_voice.setBackgroundResource(R.drawable.translate_voice_play_right);
                } else {
                    iv_voice.setBackgroundResource(R.drawable.translate_voice_play_left);
                }
                animationDrawable = (AnimationDrawable) iv_voice.getBackground();
                animationDrawable.setOneShot(false);
                animationDrawable.start();
                //监听播放完的状态
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isplay = false;
                        if ("1".equals(clickIsMyVoice)) {
                            iv_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
                        } else {
                            iv_voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
                        }

                    }

                });


            }

        }

    }
}
