/*
 * Shows a list of interpretation content items, each drawn by a text row or a voice row depending
 * on the item's type string. The voice row reads its duration from the content string. Tapping it
 * plays a local copy of the file, or asks ConsultingRoomMsgManage to download the file when no
 * local copy exists yet. One MediaPlayer and one animation field are shared by all rows, so
 * starting a voice stops the one already playing. When deletion is allowed, a touch records where
 * the finger is, and a long click opens a one-entry delete popup at that point.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleContent;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.PopupWindow.BubblePopupView;

import java.util.ArrayList;
import java.util.List;

public class CheckInterpretationAdapter extends RecyclerView.Adapter<CheckInterpretationAdapter.BaseViewHolder> {

    /**
     * The adapter keeps the caller's list reference, so a deletion from the popup removes the item
     * from that same list object.
     */
    private List<UnscrambleContent> data;
    /**
     * Read only in the holder constructors, so changing it affects only holders created
     * afterwards; call setAllowDelete before the list is laid out.
     */
    private boolean allowDelete = false;
    /**
     * One player for every row; it is released in onDestroy and cannot play after that.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Animation of the row that last started playing; it is reset to frame 0 and stopped whenever
     * playback ends, fails or is interrupted.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Local path of the last voice that was started; it tells a second tap on the same item apart
     * from a tap on another item.
     */
    private String temPlayVoicePath;

    public CheckInterpretationAdapter(List<UnscrambleContent> data) {
        this.data = data;
    }

    public void setData(List<UnscrambleContent> data) {
        this.data = data;
    }

    /**
     * Maps "text" to 1, "image" to 2, "voice" to 3 and "video" to 4, and any other string to 0; a
     * null type throws NullPointerException from the string switch.
     */
    @Override
    public int getItemViewType(int position) {
        UnscrambleContent unscrambleContent = data.get(position);
        String type = unscrambleContent.getType();
        switch (type) {
            case "text":
                return 1;
            case "image":
                return 2;
            case "voice":
                return 3;
            case "video":
                return 4;
        }
        return 0;
    }

    /**
     * Only type 3 gets a voice row; image, video and unknown types are all shown as text holding
     * their raw content string.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType){
            case 3:
                viewHolder = new VoiceViewHolder(parent);
                break;
            default:
                viewHolder = new TextViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        UnscrambleContent unscrambleContent = data.get(position);
        holder.onBindViewData(unscrambleContent.getContent());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void onBindViewData(String data);
    }

    public class TextViewHolder extends BaseViewHolder {

        private final TextView tv_text_content;

        TextViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.interpretation_type_text, parent, false));

            if (allowDelete) {
                // The touch listener only records coordinates and returns false, so the long click
                // is still detected.
                itemView.setOnTouchListener((v, event) -> msgOnTouch(v, event));
                itemView.setOnLongClickListener(v -> {
                    // The position is read at long-click time rather than bind time, so it stays
                    // correct after earlier rows were removed.
                    msgOnLongClick(v, getAdapterPosition());
                    return true;
                });
            }

            tv_text_content = itemView.findViewById(R.id.tv_text_content);
        }

        @Override
        void onBindViewData(String data) {
            ViewTools.setTextViewText(tv_text_content, data);
        }
    }

    public class VoiceViewHolder extends BaseViewHolder {

        private final ImageView iv_voice_icon;
        private final FrameLayout fl_voice_body;
        private final TextView tv_voice_time;

        VoiceViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.interpretation_type_voice, parent, false));

            if (allowDelete) {
                itemView.setOnTouchListener((v, event) -> msgOnTouch(v, event));
                itemView.setOnLongClickListener(v -> {
                    msgOnLongClick(v, getAdapterPosition());
                    return true;
                });
            }

            tv_voice_time = itemView.findViewById(R.id.tv_voice_time);
            iv_voice_icon = itemView.findViewById(R.id.iv_voice_icon);
            fl_voice_body = itemView.findViewById(R.id.fl_voice_body);
        }

        @Override
        void onBindViewData(String data) {
            showVoiceDuration(tv_voice_time, data);
            // The listener is set again on every bind so that a recycled row plays its current
            // item and not the one it showed before.
            fl_voice_body.setOnClickListener(v -> playVoice(iv_voice_icon,data));
        }
    }

    /**
     * Takes the text between the last "-" and the last "."; for example "dir/voice-12.amr" shows
     * "12s". A missing "-", a "." before the "-", or an empty segment as in "voice-.amr" clears
     * the text, so a recycled row never keeps an old duration.
     */
    private void showVoiceDuration(TextView textView, String dataStr) {

        if (!StringUtil.StringisEmpty(dataStr)) {
            int beginIndex = dataStr.lastIndexOf("-") + 1;
            int endIndex = dataStr.lastIndexOf(".");
            if (beginIndex > 0 && beginIndex < endIndex && endIndex < dataStr.length()) {
                String voiceDuration = dataStr.substring(beginIndex, endIndex);
                if (!StringUtil.StringisEmpty(voiceDuration)) {
                    ViewTools.setTextViewText(textView, voiceDuration + "s");
                    return;
                }
            }
        }
        textView.setText("");
    }

    /**
     * The local path is the part after the last "/", placed under FileAccessor.IMESSAGE_VOICE; for
     * example "dir/voice-12.amr" becomes IMESSAGE_VOICE + "/voice-12.amr". A string with no "/" or
     * with a trailing "/" is ignored.
     */
    private void playVoice(final ImageView iv_voice_icon, final String data) {

        if (StringUtil.StringisEmpty(data)) {
            return;
        }

        int lastIndex = data.lastIndexOf("/");
        if (data.length() <= lastIndex + 1||lastIndex<0) {
            return;
        }
        String voiceFileName = data.substring(lastIndex + 1);
        if (StringUtil.StringisEmpty(voiceFileName)) {
            return;
        }
        String voiceFileLocalPath = FileAccessor.IMESSAGE_VOICE + "/" + voiceFileName;
        // When the file is missing, a download is requested and nothing plays; the user has to tap
        // again once the file exists.
        if (!FileTools.isFileExists(voiceFileLocalPath)) {
            ConsultingRoomMsgManage.downLoadUnRscrambleVoice(data);
            ToastUtil.showMessage("语音下载中");
            return;
        }
        if (player == null) {
            return;
        }
        //当前正在播放语音
        if (player.isPlaying()) {
            // stop and reset return the player to its idle state, which setDataSource needs before
            // another file can be set.
            player.stop();
            player.reset();
            //聊天界面暂停的效果的回复
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }

            // A tap on the item that is already playing only stops it.
            if (voiceFileLocalPath.equals(temPlayVoicePath)) {
                return;
            }
        }

        // The icon's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable =(  AnimationDrawable) iv_voice_icon.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        try {
            //设置音频文件到MediaPlayer对象中
            player.setDataSource(voiceFileLocalPath);
            //记录语音正在播放中
            temPlayVoicePath = voiceFileLocalPath;
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is reset to idle and the animation stopped, so the next tap
            // starts from a clean state.
            player.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
        // These listeners read the animationDrawable field when they fire, so they always stop the
        // most recently started animation.
        player.setOnCompletionListener(mp -> {
            mp.stop();
            mp.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        });

        //错误监听
        player.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    public void onDestroy() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Single-element arrays shared by all rows: msgOnTouch writes the last raw touch point and
     * msgOnLongClick reads it to place the popup.
     */
    private final float[] mRawX = new float[1];
    private final float[] mRawY = new float[1];

    private boolean msgOnTouch(View v, MotionEvent event) {

        mRawX[0] = event.getRawX();
        mRawY[0] = event.getRawY();

        return false;
    }

    /**
     * Builds a popup with one entry whose index 0 means delete, anchored at the last recorded raw
     * touch point.
     */
    private void msgOnLongClick(View v, int adapterPosition) {

        List<String> strings = new ArrayList<>();
        strings.add("删除");
        BubblePopupView mBubblePopupView = new BubblePopupView(v.getContext());
        mBubblePopupView.setShowTouchLocation(false);
        mBubblePopupView.setmReversalHeight(80);
        mBubblePopupView.showPopupListWindow(v, adapterPosition, mRawX[0], mRawY[0], strings, new BubblePopupView.PopupListListener() {
            @Override
            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                return true;
            }

            @Override
            public void onPopupListClick(View contextView, int contextPosition, int position) {
                if (position == 0) {
                    // Removes the item only if the index is still below the list size, and
                    // notifyItemRemoved updates just that row.
                    if (data != null && data.size() > contextPosition) {
                        data.remove(contextPosition);
                        notifyItemRemoved(contextPosition);
                    }
                }
            }
        });
    }
}
