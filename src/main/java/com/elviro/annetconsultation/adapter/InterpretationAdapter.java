/*
 * Shows a list of interpretation entries, each with a type and a content string, as voice rows or
 * text rows. getItemViewType maps the type to a number, and onCreateViewHolder builds a voice
 * holder only for 3 ("voice"), so image, video and unknown types fall back to the text holder. One
 * MediaPlayer owned by the adapter plays one voice file at a time, while the row icon's
 * AnimationDrawable runs. releasePlayer frees it when the adapter is finished. When editable was
 * set at holder creation, touches record the raw point and a long press opens a delete popup there
 * that removes the entry.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleContent;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Interpretation 页面 RecycleView 的 Adapter
 */
public class InterpretationAdapter extends RecyclerView.Adapter<InterpretationAdapter.BaseMessageViewHolder> {

    /**
     * 每条消息的内容
     */
    private List<UnscrambleContent> items;

    /**
     * 媒体播放器
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 当前的语音动画
     */
    private AnimationDrawable currentAnimation;

    /**
     * 当前语音文件的路径
     */
    private String currentVoicePath;

    /**
     * 是否可编辑
     */
    private boolean editable = false;

    /**
     * 点击位置的坐标
     */
    private final float[] rawX = new float[1];
    /**
     * These single-element arrays hold the last raw touch point recorded by recordTouchPosition,
     * which showDeleteMenu uses to place the popup. They are shared by all rows, so they hold the
     * point from whichever row was touched last.
     */
    private final float[] rawY = new float[1];

    /**
     * 构造方法
     *
     * @param items 每条消息的内容
     */
    public InterpretationAdapter(List<UnscrambleContent> items) {
        super();
        // The list is held by reference, and deletions from the popup remove entries from this
        // same list.
        this.items = items;
    }

    /**
     * 获取项目个数
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取项目类型
     *
     * @param position 项目的位置，以 0 开始
     * @return 项目的类型
     */
    @Override
    public int getItemViewType(int position) {
        // "text" maps to 1, "image" to 2, "voice" to 3, "video" to 4 and anything else to 0; only
        // 3 changes which holder is created.
        String type = items.get(position).getType();
        switch (type) {
            case "text":
                return 1;
            case "image":
                return 2;
            case "voice":
                return 3;
            case "video":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * 绑定 ViewHolder
     *
     * @param holder   视图
     * @param position 数据项的下表
     */
    @Override
    public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position) {
        UnscrambleContent messageData = items.get(position);
        // Only the content string reaches the holder; for voice rows it is the speech id used both
        // for the duration and for playback.
        holder.bind(messageData.getContent());
    }

    /**
     * 创建 ViewHolder
     */
    @NonNull
    @Override
    public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new VoiceViewHolder(parent);
        } else {
            return new TextViewHolder(parent);
        }
    }

    /**
     * 释放媒体播放器对象
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            // A released MediaPlayer cannot be used again, so this belongs at the end of the
            // adapter's life.
            mediaPlayer.release();
        }
    }

    /**
     * 设置 items 是否可编辑
     *
     * @param editable 为 true 时可编辑
     */
    public void setEditable(boolean editable) {
        // Read only in the holder constructors, so existing holders keep their previous long-press
        // behaviour until they are created again.
        this.editable = editable;
    }

    /**
     * 播放语音
     *
     * @param iconView 语音图标的视图对象
     * @param speechId 语音的 ID
     */
    private void playVoice(ImageView iconView, String speechId) {

        //获取本地语音文件的路径
        if (CommonUtil.isBlank(speechId)) {
            return;
        }

        // The local file name is the text after the last slash; for example, "a/b/x-12.amr" gives
        // "x-12.amr". With no slash, or a trailing slash, the method returns without playing.
        int startIndex = speechId.lastIndexOf("/");
        int stopIndex = speechId.length();
        if (stopIndex <= startIndex + 1 || startIndex < 0)
            return;

        String voiceUrl = speechId.substring(startIndex + 1);
        if (CommonUtil.isBlank(voiceUrl)) {
            return;
        }

        //本地语音路径
        final String voicePath = AppPaths.voiceDir + "/" + voiceUrl;

        // A missing file starts a download and returns; the user taps again once the file exists.
        if (!FileUtils.fileExists(voicePath)) {
            //语音文件未下载
            ChatMessageHelper.downloadVoice(speechId);
            ToastUtils.show("语音下载中");
            return;
        }

        //播放语音文件
        if (mediaPlayer == null) return;
        // A playing clip is stopped and the player reset first, since setDataSource needs a reset
        // player. A tap on the same file therefore just stops it, while a tap on another file
        // stops the current clip and goes on to play the new one.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (currentAnimation != null) {
                currentAnimation.selectDrawable(0);
                currentAnimation.stop();
            }
            //再次点击暂停
            if (voicePath.equals(currentVoicePath))
                return;
        }

        //播放动画
        currentAnimation = (AnimationDrawable) iconView.getBackground();
        // The icon's background must be an AnimationDrawable; looping is forced on, so it runs
        // until completion, an error or a stop.
        currentAnimation.setOneShot(false);
        currentAnimation.start();

        try {
            mediaPlayer.setDataSource(voicePath);
            // Recorded as soon as the source is accepted; the check above compares against it to
            // turn a second tap on the same file into a stop.
            currentVoicePath = voicePath;
            // prepare() is synchronous, so the calling thread waits while the file is read.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is reset, and the animation is rewound to its first frame and
            // stopped.
            mediaPlayer.reset();
            currentAnimation.selectDrawable(0);
            currentAnimation.stop();
        }

        //播放完成后停止动画
        mediaPlayer.setOnCompletionListener((mp) -> {
            // The listeners are set again on each play, and they read currentAnimation when they
            // run, which is the animation of the row played last.
            resetPlayer(mp);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            currentAnimation.selectDrawable(0);
            currentAnimation.stop();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    /**
     * 从文件名中取出语音的时长
     */
    private void showDuration(TextView durationView, String speechId) {
        String duration = "";

        if (!CommonUtil.isBlank(speechId)) {
            // The duration is the text between the last "-" and the last "."; for example,
            // "x-12.amr" gives "12", shown as "12s". With no dash, no dot, or nothing between
            // them, the text is cleared.
            int startIndex = speechId.lastIndexOf("-") + 1;
            int endIndex = speechId.lastIndexOf(".");
            if (startIndex > 0 && startIndex < endIndex && endIndex < speechId.length()) {
                duration = speechId.substring(startIndex, endIndex);
            }
        }

        if (!CommonUtil.isBlank(duration)) {
            duration = duration + "s";
            UiUtils.setTextSafe(durationView, duration);
        } else {
            // Cleared explicitly because holders are reused for other rows.
            durationView.setText("");
        }
    }

    /**
     * 语音播放结束后恢复原始状态
     */
    private void resetPlayer(MediaPlayer mediaPlayer) {
        // Called on completion: it stops and resets the player so the next setDataSource is
        // accepted, and returns the icon to its first frame.
        mediaPlayer.stop();
        mediaPlayer.reset();
        currentAnimation.selectDrawable(0);
        currentAnimation.stop();
    }

    /**
     * 显示删除菜单
     *
     * @param view     长按的视图
     * @param position 项目的位置
     */
    private void showDeleteMenu(View view, int position) {
        List<String> menu = new ArrayList<>();
        menu.add("删除");

        ActionPopup actionPopup = new ActionPopup(view.getContext());
        actionPopup.setShowTitle(false);
        actionPopup.setItemWidth(80.0F);
        // The popup is placed at the raw point that recordTouchPosition stored during the same
        // gesture, before the long press fired.
        actionPopup.show(view, position, rawX[0], rawY[0], menu, new ActionPopup.ActionPopupListener() {
            @Override
            public void onItemSelected(View anchorView, int position, int menuItemPosition) {
                //菜单选项被选中
                if (menuItemPosition == 0 && items != null && items.size() > position) {
                    //删除该项
                    items.remove(position);
                    // Only the removed row is animated out. Later rows shift up by one, and their
                    // holders read the new position through getAdapterPosition on the next long
                    // press.
                    notifyItemRemoved(position);
                }
            }

            @Override
            public boolean shouldShowItem(View anchorView, View itemView, int position) {
                // Every menu item is shown.
                return true;
            }
        });
    }

    /**
     * 记录长按时点击的坐标
     */
    private boolean recordTouchPosition(View v, MotionEvent event) {
        rawX[0] = event.getRawX();
        rawY[0] = event.getRawY();
        // Returning false leaves the touch event unconsumed, so the long-click listener still
        // fires.
        return false;
    }

    /**
     * 语音消息 ViewHolder
     */
    public class VoiceViewHolder extends BaseMessageViewHolder {

        /**
         * 时长文本
         */
        private final TextView durationView;

        /**
         * 语音图标
         */
        private final ImageView iconView;

        /**
         * 消息体
         */
        private final FrameLayout bodyView;

        /**
         * 构造函数
         */
        VoiceViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.interpretation_type_voice, parent, false));

            // Edit listeners are attached only if the adapter was editable when this holder was
            // built.
            if (InterpretationAdapter.this.editable) {
                itemView.setOnTouchListener((v, event) -> {
                    return recordTouchPosition(v, event);
                });

                itemView.setOnLongClickListener((v) -> {
                    // The position is read at press time rather than captured at bind, so it stays
                    // correct after earlier rows are deleted.
                    int position = getAdapterPosition();
                    showDeleteMenu(v, position);
                    return true;
                });
            }

            durationView = (TextView) itemView.findViewById(R.id.tv_voice_time);
            iconView = (ImageView) itemView.findViewById(R.id.iv_voice_icon);
            bodyView = (FrameLayout) itemView.findViewById(R.id.fl_voice_body);
        }

        /**
         * 绑定数据
         *
         * @param content 消息的内容
         */
        @Override
        void bind(String content) {

            //显示语音时长
            showDuration(durationView, content);

            //点击播放语音文件
            bodyView.setOnClickListener((view) -> {
                // The click handler is replaced on each bind, so it always plays the content of
                // the row now shown.
                onVoiceClicked(content, view);
            });
        }

        /**
         * 处理语音项点击事件
         */
        private void onVoiceClicked(String speechId, View view) {
            playVoice(iconView, speechId);
        }
    }

    /**
     * 纯文本消息 ViewHolder
     */
    public class TextViewHolder extends BaseMessageViewHolder {

        /**
         * 文本内容
         */
        private final TextView textView;

        /**
         * 构造函数
         *
         * @param parent 容器
         */
        TextViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.interpretation_type_text, parent, false));

            if (InterpretationAdapter.this.editable) {
                itemView.setOnTouchListener((v, event) -> {
                    return recordTouchPosition(v, event);
                });

                itemView.setOnLongClickListener((v) -> {
                    int position = getAdapterPosition();
                    showDeleteMenu(v, position);
                    return true;
                });
            }

            textView = (TextView) itemView.findViewById(R.id.tv_text_content);
        }

        /**
         * 绑定数据
         *
         * @param content 消息的内容
         */
        @Override
        void bind(String content) {
            UiUtils.setTextSafe(textView, content);
        }
    }

    /**
     * 消息 ViewHolder 基类
     */
    abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

        BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 抽象方法，需要子类实现
         *
         * @param content 消息内容
         */
        abstract void bind(String content);
    }
}
