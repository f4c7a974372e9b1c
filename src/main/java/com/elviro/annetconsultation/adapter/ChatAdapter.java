/*
 * Binds a consultation chat's message list to a RecyclerView and picks one of many row layouts for
 * each message. getItemViewType packs the message code and a self-sent flag into one int.
 * onCreateViewHolder maps that int to a holder class, and each holder's bind fills its views from
 * the MessageInfo and from the room given through setRoom. The holders share adapter state: one
 * MediaPlayer with its icon animation, the last touch position for popup placement, video download
 * results received over EventBus, and cached interpretation details. The constructor registers
 * with EventBus, so release must be called to unregister and free the player, and setRoom must run
 * before any row that reads roomBean is created or bound.
 */
package com.elviro.annetconsultation.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.player.PlayerActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.consultationchat.DownloadChatVideoManager;
import com.elviro.annetconsultation.activity.consultationchat.DownloadChatVideoManager.DownloadChatVideoResult;
import com.elviro.annetconsultation.bean.ConsultingMemberImInfo;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.netpatientdata.Unscramble;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.annetconsultation.bean.temmessage.ImageTextMessageInfo;
import com.elviro.annetconsultation.bean.temmessage.TemMessage;
import com.elviro.annetconsultation.bean.temmessage.TextMessageInfo;
import com.elviro.annetconsultation.bean.temmessage.TextMessageItemInfo;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.TemMessageParser;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DensityUtils;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.ScreenUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.message.MessageInfo;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message list is the caller's own list, stored by reference. The caller and this adapter
 * therefore see the same insertions and removals, and whoever changes it outside removeMessage
 * must also send the matching notify call.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    /**
     * Shared with the activity that passed it in. Positions from getAdapterPosition index straight
     * into this list, so it has to match what the RecyclerView last heard through notify calls.
     */
    private final List<MessageInfo> messages;
    /**
     * Taken from roomBean in setRoom. BaseInfoHolder reads the last inquiry time from it, so it
     * stays null until setRoom runs.
     */
    private ConsultingRoom consultingRoom;
    private final ConsultingChatActivity chatActivity;
    /**
     * Supplies the patient info, patient card, doctor info and member IM infos that sender names,
     * avatars and the base info card resolve against.
     */
    private ConsultingRoomBean roomBean;
    /**
     * Holds the latest download result for each video URL, written only by
     * onDownloadChatVideoResult. SzykVideoHolder reads it to decide whether a tap plays a local
     * file, retries, or starts a download.
     */
    private final Map<String, DownloadChatVideoResult> videoDownloads = new HashMap<>();
    /**
     * Written through one-element final arrays by recordTouch, which keeps the last raw screen
     * coordinates. showMessageMenu anchors its popup at them, so rows without a touch listener
     * reuse whatever point was recorded last.
     */
    private final float[] touchRawX = new float[1];
    private final float[] touchRawY = new float[1];

    /**
     * Smallest width in pixels for a voice duration label. It is also the fallback whenever the
     * duration can't be read from the file name.
     */
    private final int bubbleMinWidth = DensityUtils.dp2px(24.0F);
    /**
     * Widest voice label, worked out once at construction. For example, on a 1080 px wide screen
     * at density 3, 236 dp is 708 px, so the maximum is 372 px.
     */
    private final int maxVoiceWidth = ScreenUtils.getScreenWidth(CCPApplication.getContext()) - DensityUtils.dp2px(236.0F);
    /* 音频播放器 */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /* 当前播放的音频文件路径 */
    private String playingPath;
    /**
     * Animation of the icon in the voice row playing now. playVoice replaces it on each new play,
     * and every stop path rewinds it to frame 0 so the icon rests on its first frame.
     */
    private AnimationDrawable voiceAnimation;
    /* 解读详情请求状态：1 请求中，0 成功，-1 失败 */
    private final HashMap<String, Integer> fetchStates = new HashMap<>();
    /* 已获取的解读详情 */
    private final HashMap<String, UnscrambleDetail> unscrambleDetails = new HashMap<>();

    /**
     * Registration happens right away, so DownloadChatVideoResult events reach this adapter from
     * creation until release unregisters it.
     */
    public ChatAdapter(ConsultingChatActivity act, List<MessageInfo> temData) {
        EventBus.getDefault().register(this);
        this.messages = temData;
        this.chatActivity = act;
    }

    /**
     * Returns false so the touch isn't consumed and the view's click and long-click listeners
     * still fire. Raw coordinates are screen-relative, which is what the popup needs.
     */
    private boolean recordTouch(View view, MotionEvent event) {
        touchRawX[0] = event.getRawX();
        touchRawY[0] = event.getRawY();
        return false;
    }

    /**
     * getItemViewType feeds this switch. Values below 65536 are messages from others or cards that
     * ignore the sender side, and values shifted left by 16 are self-sent messages. Anything
     * unlisted, including the -1 returned for hidden or unparsable messages, gets InvalidHolder.
     */
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new TextLeftHolder(parent);
                break;
            case 2:
                holder = new ImageLeftHolder(parent);
                break;
            case 3:
                holder = new VoiceLeftHolder(parent);
                break;
            case 8:
                holder = new VideoLeftHolder(parent);
                break;
            case 9:
                holder = new BaseInfoHolder(parent);
                break;
            // 1 << 16 is 65536, the text type of a message sent by self. The other shifted cases
            // follow the same pattern for image, voice and video.
            case 1 << 16:
                holder = new TextRightHolder(parent);
                break;
            case 2 << 16:
                holder = new ImageRightHolder(parent);
                break;
            case 3 << 16:
                holder = new VoiceRightHolder(parent);
                break;
            case 8 << 16:
                holder = new VideoRightHolder(parent);
                break;
            case 22:
            case 42:
                holder = new PreDiagnosisHolder(parent);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 53:
            case 61:
            case 62:
                holder = new ShareFormHolder(parent);
                break;
            case 29:
            case 30:
            case 31:
                holder = new ShareReportHolder(parent);
                break;
            case 32:
                holder = new PushInquiryPayFinishHolder(parent);
                break;
            case 33:
                holder = new PushCloseInquiryHolder(parent);
                break;
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
            case 41:
            case 51:
                holder = new BaseTipHolder(parent);
                break;
            case 38:
                holder = new AppointNursePayHolder(parent);
                break;
            case 46:
            case 47:
                holder = new CustomPush2Holder(parent);
                break;
            case 48:
            case 49:
            case 50:
                holder = new CustomPush1Holder(parent);
                break;
            case 54:
                holder = new ConditionHolder(parent);
                break;
            case 55:
            case 56:
            case 57:
            case 58:
                holder = new PrescriptionRefusalHolder(parent);
                break;
            case 59:
                holder = new MedicalImageHolder(parent);
                break;
            // Codes 4 and 60 use the same video card whether or not self sent them, so both their
            // plain and shifted values land here.
            case 4:
            case 4 << 16:
            case 60:
            case 60 << 16:
                holder = new SzykVideoHolder(parent);
                break;
            // Covers -1, unknown codes and self-sent codes that have no shifted case above.
            default:
                holder = new InvalidHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Holders look up their own position inside bind when they need neighbours or click
        // targets, so only the message is passed in.
        holder.bind(messages.get(position));
    }

    /**
     * After this the MediaPlayer can't be used again, so no voice should be played through this
     * adapter afterward.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void removeMessage(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
        // A full refresh follows the removal notice so that every row rebinds. The row after the
        // removed one may then gain a timestamp, because bindTime compares each row with the
        // message before it.
        notifyDataSetChanged();
    }

    /**
     * The room bean must be non-null here, since its room is read at once.
     */
    public void setRoom(ConsultingRoomBean roomBean) {
        consultingRoom = roomBean.getConsultingRoom();
        this.roomBean = roomBean;
    }

    /**
     * Acts only while audio is playing. reset returns the player to its idle state, which the next
     * setDataSource in playVoice needs.
     */
    public void stopVoicePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (voiceAnimation != null) {
                voiceAnimation.selectDrawable(0);
                voiceAnimation.stop();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a slot in the list and not a particular
        // message.
        return position;
    }

    /**
     * The local file path comes from the last path segment of the message content. For example,
     * content ending in "/rec-12.amr" plays AppPaths.voiceDir + "/rec-12.amr". If that file isn't
     * present yet, the method asks for a download and returns.
     */
    private void playVoice(final ImageView ivVoiceIcon, MessageInfo info) {
        String voiceLocation = info.getContent();
        if (CommonUtil.isEmpty(voiceLocation)) {
            return;
        }

        int start = voiceLocation.lastIndexOf("/");
        int end = voiceLocation.length();
        // start < 0 means the content has no slash. start + 1 >= end means it ends with one, as in
        // "a/b/", where the last slash sits at 3 and the length is 4. Neither case gives a file
        // name.
        if (start + 1 >= end || start < 0) {
            return;
        }
        String fileName = voiceLocation.substring(start + 1);
        if (CommonUtil.isEmpty(fileName)) {
            return;
        }

        final String path = AppPaths.voiceDir + "/" + fileName;

        // The tap only starts the download and shows a toast. The user has to tap again once the
        // file exists for playback to begin.
        if (!FileUtils.exists(path)) {
            ChatMessageHelper.downloadSoundMessage(info);
            ToastUtils.show("语音下载中");
            return;
        }

        // A tap during playback always stops the current clip first. If it was this same file,
        // playback ends there, so a second tap on a playing voice acts as stop.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (voiceAnimation != null) {
                    voiceAnimation.selectDrawable(0);
                    voiceAnimation.stop();
                }
                if (path.equals(playingPath)) {/* 再次点击正在播放的语音则停止 */
                    return;
                }
            }
        } else {
            return;
        }

        // The voice icon's background has to be an AnimationDrawable, or this cast throws.
        // setOneShot(false) makes it loop until a stop path rewinds it.
        voiceAnimation = (AnimationDrawable) ivVoiceIcon.getBackground();
        voiceAnimation.setOneShot(false);
        voiceAnimation.start();

        // setDataSource works only on an idle player. The new player, the reset above,
        // stopPlayback and the error listener each leave it idle. prepare is synchronous, so start
        // follows right away.
        try {
            mediaPlayer.setDataSource(path);
            playingPath = path;
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            voiceAnimation.selectDrawable(0);
            voiceAnimation.stop();
        }

        // The listeners are set again on every play. Completion stops and resets the player and
        // rewinds the current animation.
        mediaPlayer.setOnCompletionListener(this::stopPlayback);
        // Returning true marks the error as handled, and the MediaPlayer then doesn't call the
        // completion listener for this error.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            if (voiceAnimation != null) {
                voiceAnimation.selectDrawable(0);
                voiceAnimation.stop();
            }
            return true;
        });
    }

    /**
     * A sender whose id equals the patient's id shows the patient card name, or the patient info
     * name when there is no card. Other senders are looked up by user id among the member IM
     * infos. When no member matches, the view is left as it is.
     */
    private void bindSenderName(TextView tvNickName, MessageInfo info) {
        if (tvNickName == null || info == null) {
            tvNickName.setVisibility(View.GONE);
            return;
        }

        String tim_id = info.getSender();
        // roomBean and its patient info must both be set here, so setRoom has to run before any
        // left-side text, image or voice row binds.
        boolean isPatient = roomBean.getPatientInfo().getPatientId().equals(tim_id);
        if (isPatient) {
            UiUtils.setText(tvNickName, roomBean.getPatientCard() != null
                    ? roomBean.getPatientCard().getName()
                    : roomBean.getPatientInfo().getName());
            return;
        }

        if (roomBean.getImInfos() != null) {
            for (ConsultingMemberImInfo memberImInfo : roomBean.getImInfos()) {
                if (memberImInfo.getUserId().equals(tim_id)) {
                    UiUtils.setText(tvNickName, memberImInfo.getName());
                    return;
                }
            }
        }
    }

    /**
     * subType, when present, is used as the image address in place of the content. The viewer
     * receives it as a one-element list under the "imgUrl" key.
     */
    private void openImage(MessageInfo info) {
        ArrayList<String> list = new ArrayList<>();
        if (!CommonUtil.isEmpty(info.getSubType())) {
            list.add(info.getSubType());
        } else {
            list.add(info.getContent());
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", list);
        Intent intent = new Intent(chatActivity, ChatBigImgActivity.class);
        intent.putExtras(bundle);

        chatActivity.startActivity(intent);
    }

    /**
     * Only senders found among the member IM infos get an avatar. A null head image is passed on
     * as an empty string, with annet_chat_male as the placeholder.
     */
    private void bindAvatar(ImageView ivFace, MessageInfo info) {
        String tim_id = info.getSender();

        if (roomBean.getImInfos() != null) {
            for (ConsultingMemberImInfo memberImInfo : roomBean.getImInfos()) {
                if (memberImInfo.getUserId().equals(tim_id)) {
                    String headImage = memberImInfo.getHeadImage();
                    UiUtils.loadImage(headImage == null ? "" : headImage, ivFace, R.drawable.annet_chat_male);
                    return;
                }
            }
        }
    }

    /**
     * Reads the logged-in user's head image. Right-side holders call this once in their
     * constructors, not per bind, so a recycled row keeps the avatar it loaded first.
     */
    private void bindSelfAvatar(ImageView ivFace) {
        if (UserSession.getInstance() != null && UserSession.getInstance().getInfo() != null) {
            UiUtils.loadImage(UserSession.getInstance().getInfo().getHeadImage(), ivFace, R.drawable.annet_chat_male);
        }
    }

    /**
     * Decides whether a row shows its timestamp. Position 0 always does. Later positions show it
     * when more than 1000 * 60 * 3 = 180000 ms passed since the previous message, e.g. 10:00:00
     * followed by 10:03:01. Any other index hides it. Because the result reads the previous
     * message, rows must be rebound when a neighbour changes.
     */
    private void bindTime(TextView tvTime, long time, int index) {
        boolean openWithTime;

        if (index == 0) {
            openWithTime = true;
        } else if (index > 0) {
            openWithTime = (time - messages.get(index - 1).getTimestamp()) > 1000 * 60 * 3;
        } else {
            // Reached when the holder has no adapter position, RecyclerView.NO_POSITION (-1), for
            // example while the row is being removed.
            openWithTime = false;
        }

        showTime(tvTime, time, openWithTime);
    }

    /**
     * Today's messages show only hours and minutes (for example 09:05), and older ones are
     * prefixed with month and day. When isOpenTime is false the label is hidden, which also clears
     * what a recycled row showed.
     */
    private void showTime(TextView tvTime, long time, boolean isOpenTime) {
        if (!isOpenTime) {
            tvTime.setVisibility(View.GONE);
            return;
        }

        Date itemTime = new Date(time);
        Date now = new Date();

        // The deprecated Date getters work in the device's default time zone, so "today" means the
        // local calendar day.
        boolean isDayTime = itemTime.getYear() == now.getYear() &&
                itemTime.getMonth() == now.getMonth() &&
                itemTime.getDate() == now.getDate();
        SimpleDateFormat dateFormat;
        if (isDayTime) {
            // A fixed Locale.US keeps the digits ASCII whatever the device language is.
            dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        } else {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        }
        UiUtils.setText(tvTime, dateFormat.format(itemTime));
        tvTime.setVisibility(View.VISIBLE);
    }

    /**
     * The duration is read from the content's file name, between the last '-' and the last '.'.
     * For "rec-15.amr" that gives "15", which shows as "15s" with a width of maxVoiceWidth / 60 *
     * 15. With a 372 px maximum that is 93 px, then clamped between bubbleMinWidth and
     * maxVoiceWidth, so 60 seconds or more fills the full width.
     */
    private void bindVoiceDuration(TextView tvVoiceTime, MessageInfo info) {
        String voiceLocation = info.getContent();

        if (CommonUtil.isEmpty(voiceLocation)) {
            tvVoiceTime.setWidth(bubbleMinWidth);
            tvVoiceTime.setText("");
            return;
        }

        // 从文件名中取出语音时长
        int start = voiceLocation.lastIndexOf("-") + 1;
        int end = voiceLocation.lastIndexOf(".");
        // start is 0 when there is no '-'. start >= end when the last '.' is missing (-1) or comes
        // before the last '-'. Each case falls back to the minimum width with empty text.
        if (start <= 0 || start >= end || end >= voiceLocation.length()) {
            tvVoiceTime.setWidth(bubbleMinWidth);
            tvVoiceTime.setText("");
            return;
        }

        String str = voiceLocation.substring(start, end);
        if (CommonUtil.isEmpty(str)) {
            tvVoiceTime.setWidth(bubbleMinWidth);
            tvVoiceTime.setText("");
            return;
        }
        // The text is set before parsing, so a non-numeric piece such as "x" still shows "xs",
        // with the minimum width from the catch below.
        UiUtils.setText(tvVoiceTime, str + "s");
        try {
            int duration = Integer.parseInt(str);
            // Computed as a float and then truncated. For example, 372 / 60 * 7 = 43.4, which
            // becomes 43 px and is then raised to bubbleMinWidth if that is larger.
            int width = (int) (maxVoiceWidth / 60.0f * duration);
            tvVoiceTime.setWidth(Math.min(Math.max(width, bubbleMinWidth), maxVoiceWidth));
        } catch (Exception e) {
            tvVoiceTime.setWidth(bubbleMinWidth);
        }
    }

    /**
     * The index comes from BaseInfoHolder: 1 prescription, 2 test, 3 imaging, and 4 for both
     * history and the restricted medical entry.
     */
    private void openDoctorAction(int index) {
        chatActivity.openPatientRecord(index);
    }

    /**
     * Results are cached under the three arguments joined as plain strings, so a null part becomes
     * the text "null" in the key. ShareReportHolder builds the same key to read the cache
     * directly, so both places must join the parts in the same order.
     */
    private void fetchUnscramble(String unscrambleNo, String recipeType, String hisOrderNo, final ValueCallBack<UnscrambleDetail> callback) {
        final String key = unscrambleNo + recipeType + hisOrderNo;
        final UnscrambleDetail target = unscrambleDetails.get(key);
        // A cached detail is returned right away, on the calling thread, without any request.
        if (target != null) {
            if (callback != null) {
                callback.onSuccess(target);
            }
            return;
        }

        final Integer state = fetchStates.get(key);
        // Only one request runs per key at a time. A call made while the state is 1 returns
        // without ever invoking its callback. States -1 and 0 both allow a new request.
        if (state == null || state != 1) {
            fetchStates.put(key, 1);
            ConsultApi.getUnscrambleDetail(unscrambleNo, recipeType, hisOrderNo, new ValueCallBack<UnscrambleDetail>() {
                @Override
                public void onSuccess(UnscrambleDetail value) {
                    // A null value is cached as null, so the next call finds no detail and
                    // requests again, even though the state reads 0.
                    fetchStates.put(key, 0);
                    unscrambleDetails.put(key, value);
                    if (callback != null) {
                        if (value != null) {
                            callback.onSuccess(value);
                        } else {
                            callback.onError(-1, "数据为空");
                        }
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    // Marking the failure as -1 lets the next bind ask again. A failed report
                    // therefore retries each time its row is rebound.
                    fetchStates.put(key, -1);
                    if (callback != null) {
                        callback.onError(errCode, message);
                    }
                }
            });
        }
    }

    /**
     * The completion handler. It returns the player to idle so another clip can be loaded, and
     * rewinds the icon of the voice that just finished.
     */
    private void stopPlayback(MediaPlayer mp) {
        mp.stop();
        mp.reset();
        voiceAnimation.selectDrawable(0);
        voiceAnimation.stop();
    }

    /**
     * Builds the menu from the message itself. Withdraw appears for self-sent and push messages,
     * resend only for push messages, delete always, and copy only for code 1 text. For example, a
     * self-sent text gets withdraw, delete and copy.
     */
    private void showMessageMenu(View view, final int pos) {
        final MessageInfo info = messages.get(pos);

        //弹窗的item
        final List<String> items = new ArrayList<>();

        if (info.isSelf() || info.getPushMap() != null) {
            items.add("撤回");
        }

        if (info.getPushMap() != null) {
            items.add("重发推送");
        }
        items.add("删除");

        // 文字消息可复制
        if (info.getCode() == 1) {
            items.add("复制");
        }

        ActionPopup actionPopup = new ActionPopup(view.getContext());
        actionPopup.setFlag(false);
        actionPopup.setSize(80.0F);
        // The popup is placed at the last raw touch point, which only rows whose touch listener
        // calls recordTouch keep up to date.
        actionPopup.show(view, pos, touchRawX[0], touchRawY[0], items,
                new ActionPopup.ActionPopupListener() {
                    @Override
                    public boolean canShow(View rootView, View anchorView, int pos) {
                        return true;
                    }

                    @Override
                    public void onItemClick(View rootView, int position, int tagPos) {
                        // The action is chosen by comparing label text, so these strings must stay
                        // identical to the ones added to items above.
                        if (items.get(tagPos).equals("删除")) {
                            removeMessage(pos);
                        } else if (items.get(tagPos).equals("重发推送")) {
                            if (chatActivity != null) {
                                chatActivity.showRepushDialog(info);
                            }
                        } else if (items.get(tagPos).equals("撤回")) {
                            if (chatActivity != null) {
                                chatActivity.showWithdrawDialog(info, pos);
                            }
                        } else if (items.get(tagPos).equals("复制")) {
                            String copyContent = info.getContent();
                            if (!TextUtils.isEmpty(copyContent)) {
                                // The system clipboard is reached through the application context,
                                // so the copy doesn't depend on the activity behind the row.
                                ClipboardManager copy = (ClipboardManager) CCPApplication.getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                copy.setText(copyContent.trim());
                                copy.setPrimaryClip(ClipData.newPlainText(null, copyContent));
                                ToastUtils.show("已复制");
                            }
                        }
                    }
                });
    }

    /**
     * The view type is the message type, shifted left by 16 bits when the message was sent by
     * self, so one int carries both the type and the side. For example, a self-sent text message
     * (type 1) returns 1 << 16 = 65536, which maps to TextRightHolder. Only types 1, 2, 3, 4, 8 and
     * 60 have shifted cases in onCreateViewHolder, so any other self-sent type lands on
     * InvalidHolder.
     */
    @Override
    public int getItemViewType(int position) {
        MessageInfo info = messages.get(position);
        int type = info.getCode();

        // Code 43 is a template message. Its view type comes from TemMessageParser and is returned
        // before the self shift below, so template rows never use shifted types. Unparsable ones
        // get -1 and an empty row.
        if (type == 43) {
            if (TemMessageParser.getInstance().canParse(info)) {
                return TemMessageParser.getInstance().getViewType(info);
            } else {
                return -1;
            }
        } else if (type == 57) {
            // A code 57 message is shown only when its push map has "doctorVisible" set to exactly
            // "true". Otherwise it becomes -1 and renders as InvalidHolder.
            HashMap<String, String> map = info.getPushMap();
            if (map == null || !"true".equals(map.get("doctorVisible"))) {
                return -1;
            }
        }

        if (info.isSelf()) {
            type = type << 16;
        }
        return type;
    }

    /**
     * Delivered on the main thread, so the map and the notify calls run where the RecyclerView
     * expects them. Only code 60 rows whose "videoAddress" matches are refreshed here, and code 4
     * rows pick up the stored result at their next bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChatVideoResult(DownloadChatVideoResult result) {
        videoDownloads.put(result.getUrl(), result);
        for (int i = messages.size() - 1; i >= 0; --i) {
            MessageInfo info = messages.get(i);
            if (info.getCode() == 60 &&
                    info.getPushMap() != null &&
                    result.getUrl().equals(info.getPushMap().get("videoAddress"))) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Text from other participants. It autolinks content, opens base info on an avatar tap, and
     * opens the message menu on a long press of the text.
     */
    class TextLeftHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ImageView ivFace;
        private final TextView tvNickName;
        private final TextView tvContent;

        TextLeftHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_text_left, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvNickName = itemView.findViewById(R.id.tv_nick_name);
            tvContent = itemView.findViewById(R.id.tv_text_content);
            tvContent.setTextIsSelectable(false);
            tvContent.setAutoLinkMask(Linkify.ALL);
            ivFace.setOnClickListener(view -> {
                chatActivity.showBaseInfo();
            });
            tvContent.setOnLongClickListener(this::onTextLongPress);
        }

        private boolean onTextLongPress(View view) {
            // The position is read at press time, not at bind time, so it matches the list after
            // earlier removals.
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindAvatar(ivFace, info);
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setText(tvContent, info.getContent());
            bindSenderName(tvNickName, info);
        }
    }

    /**
     * Text sent by self. It has no sender name, and its avatar is loaded once when the holder is
     * created.
     */
    class TextRightHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ImageView ivFace;
        private final TextView tvContent;

        TextRightHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_text_right, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            ivFace = itemView.findViewById(R.id.iv_face);
            bindSelfAvatar(ivFace);
            tvContent = itemView.findViewById(R.id.tv_text_content);
            tvContent.setTextIsSelectable(false);
            tvContent.setAutoLinkMask(Linkify.ALL);
            tvContent.setLinkTextColor(Color.WHITE);
            tvContent.setOnLongClickListener(this::onTextLongPress);
        }

        private boolean onTextLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setText(tvTime, info.getTimestamp());
            UiUtils.setText(tvContent, info.getContent());
        }
    }

    /**
     * Images from others. A tap opens the full-size viewer, a long press anywhere on the row opens
     * the menu, and an avatar tap opens base info.
     */
    class ImageLeftHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ImageView ivFace;
        private final TextView tvNickName;
        private final ImageView ivContent;

        ImageLeftHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_image_left, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvNickName = itemView.findViewById(R.id.tv_nick_name);
            ivContent = itemView.findViewById(R.id.iv_content_image);
            ivContent.setOnClickListener(this::onImageClick);
            ivFace.setOnClickListener(this::onFaceClick);
            itemView.setOnLongClickListener(this::onImageLongPress);
        }

        private void onImageClick(View view) {
            openImage(messages.get(getAdapterPosition()));
        }

        private void onFaceClick(View view) {
            chatActivity.showBaseInfo();
        }

        private boolean onImageLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindAvatar(ivFace, info);
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            bindSenderName(tvNickName, info);
            // With no subType, both the content URL and a thumbnail variant, made by appending a
            // processing query string to it, go to loadImageWithThumb. With a subType, that
            // address is loaded directly.
            if (CommonUtil.isEmpty(info.getSubType())) {
                String imgUrl = info.getContent();
                if (imgUrl != null) {
                    String thumbImgUrl = imgUrl + "?x-oss-process=image/auto-orient,1/resize,p_30" +
                            "/quality,q_30";
                    UiUtils.loadImageWithThumb(imgUrl, thumbImgUrl, ivContent, R.drawable.annet_pictures_no);
                }
            } else {
                UiUtils.loadImage(info.getSubType(), ivContent, R.drawable.annet_pictures_no);
            }
        }
    }

    /**
     * Images sent by self, with a progress spinner that follows the send state of the underlying
     * IM message.
     */
    class ImageRightHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ProgressBar sendProgress;
        private final ImageView ivFace;
        private final ImageView ivContent;

        ImageRightHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_image_right, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            sendProgress = itemView.findViewById(R.id.send_progress);
            ivFace = itemView.findViewById(R.id.iv_face);
            bindSelfAvatar(ivFace);
            ivContent = itemView.findViewById(R.id.iv_content_image);
            ivContent.setOnClickListener(this::onImageClick);
            itemView.setOnLongClickListener(this::onImageLongPress);
        }

        private void onImageClick(View view) {
            openImage(messages.get(getAdapterPosition()));
        }

        private boolean onImageLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            if (CommonUtil.isEmpty(info.getSubType())) {
                String imgUrl = info.getContent();
                if (imgUrl != null) {
                    String thumbImgUrl = imgUrl + "?x-oss-process=image/auto-orient,1/resize,p_30" +
                            "/quality,q_30";
                    UiUtils.loadImageWithThumb(imgUrl, thumbImgUrl, ivContent, R.drawable.annet_pictures_no);
                }
            } else {
                UiUtils.loadImage(info.getSubType(), ivContent, R.drawable.annet_pictures_no);
            }
            // The spinner shows for any status other than SendSucc, including failed sends. It is
            // hidden when the message has no IM message behind it.
            TIMMessage timMessage = info.getMessage();
            if (timMessage != null) {
                if (timMessage.status() == TIMMessageStatus.SendSucc) {
                    sendProgress.setVisibility(View.GONE);
                } else {
                    sendProgress.setVisibility(View.VISIBLE);
                }
            } else {
                sendProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Voice sent by self. Tapping the bubble plays or stops it, and the bubble width follows the
     * duration read from the file name.
     */
    class VoiceRightHolder extends MessageViewHolder {
        LinearLayout voiceBody;
        TextView tvTime;
        ImageView ivFace;
        TextView tvVoiceTime;
        ImageView ivVoiceIcon;

        VoiceRightHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_voice_right, parent, false));
            voiceBody = itemView.findViewById(R.id.ll_voice_body);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivFace = itemView.findViewById(R.id.iv_face);
            bindSelfAvatar(ivFace);
            tvVoiceTime = itemView.findViewById(R.id.tv_voice_time);
            ivVoiceIcon = itemView.findViewById(R.id.iv_voice_icon);
            voiceBody.setOnClickListener(this::onVoiceClick);
            itemView.setOnLongClickListener(this::onVoiceLongPress);
        }

        private void onVoiceClick(View view) {
            // The tapped row's icon is passed in, so only this row animates while its clip plays.
            playVoice(ivVoiceIcon, messages.get(getAdapterPosition()));
        }

        private boolean onVoiceLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            bindVoiceDuration(tvVoiceTime, info);
        }
    }

    class VoiceLeftHolder extends MessageViewHolder {
        LinearLayout voiceBody;
        TextView tvTime;
        TextView tvNickName;
        ImageView ivFace;
        TextView tvVoiceTime;
        ImageView ivVoiceIcon;

        VoiceLeftHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_voice_left, parent, false));
            voiceBody = itemView.findViewById(R.id.ll_voice_body);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvNickName = itemView.findViewById(R.id.tv_nick_name);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvVoiceTime = itemView.findViewById(R.id.tv_voice_time);
            ivVoiceIcon = itemView.findViewById(R.id.iv_voice_icon);
            voiceBody.setOnClickListener(this::onVoiceClick);
            ivFace.setOnClickListener(this::onFaceClick);
            itemView.setOnLongClickListener(this::onVoiceLongPress);
        }

        private void onVoiceClick(View view) {
            playVoice(ivVoiceIcon, messages.get(getAdapterPosition()));
        }

        private void onFaceClick(View view) {
            chatActivity.showBaseInfo();
        }

        private boolean onVoiceLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindAvatar(ivFace, info);
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            bindSenderName(tvNickName, info);
            bindVoiceDuration(tvVoiceTime, info);
        }
    }

    /**
     * Blank row for unknown view types and for messages filtered out by getItemViewType. bind does
     * nothing.
     */
    static class InvalidHolder extends MessageViewHolder {
        InvalidHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_invalid, parent, false));
        }

        @Override
        public void bind(MessageInfo messageInfo) {

        }
    }

    /**
     * Patient summary card for code 9. It shows the avatar, name, age, sex, outpatient or
     * inpatient flag and last inquiry time, plus shortcuts into the patient record and a follow
     * toggle.
     */
    class BaseInfoHolder extends MessageViewHolder {
        private final View llHead;
        private final ImageView ivFace;
        private final TextView tvName;
        private final LinearLayout llClickToFollow;
        private final TextView tvClickToFollow;
        private final ImageView ivClickToFollow;
        private final TextView tvSex;
        private final TextView tvAge;
        private final TextView tvAppointmentTime;
        private final TextView tvOutpatientFlag;
        private final TextView tvPrescription;
        private final TextView tvRecordHistory;
        private final TextView tvMedicalImaging;
        private final TextView tvTest;
        private final TextView tvMedical;

        BaseInfoHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_base_info, parent, false));
            llHead = itemView.findViewById(R.id.ll_head);
            ivFace = itemView.findViewById(R.id.iv_face_image);
            tvName = itemView.findViewById(R.id.tv_name);
            llClickToFollow = itemView.findViewById(R.id.ll_click_to_follow);
            tvClickToFollow = itemView.findViewById(R.id.tv_click_to_follow);
            ivClickToFollow = itemView.findViewById(R.id.iv_click_to_follow);
            TextView tvDept = itemView.findViewById(R.id.tv_dept);
            tvSex = itemView.findViewById(R.id.tv_sex);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvAppointmentTime = itemView.findViewById(R.id.tv_appointment_time);
            tvOutpatientFlag = itemView.findViewById(R.id.tv_outpatient_flag);
            tvPrescription = itemView.findViewById(R.id.tv_prescription);
            tvRecordHistory = itemView.findViewById(R.id.tv_record_history);
            tvMedicalImaging = itemView.findViewById(R.id.tv_medical_imaging);
            tvTest = itemView.findViewById(R.id.tv_test);
            tvMedical = itemView.findViewById(R.id.tv_medical);
            llClickToFollow.setOnClickListener(this::onFollowClick);
            tvPrescription.setOnClickListener(this::onPrescriptionClick);
            tvTest.setOnClickListener(this::onTestClick);
            tvMedicalImaging.setOnClickListener(this::onImagingClick);
            tvRecordHistory.setOnClickListener(this::onHistoryClick);

            // Evaluated once, when the holder is created, from the roomBean set at that moment. A
            // later setRoom won't change which shortcut buttons an existing holder shows.
            if (HospitalEngineImpl.getInstance().isRestricted(roomBean)) {
                tvPrescription.setVisibility(View.GONE);
                tvTest.setVisibility(View.GONE);
                tvMedicalImaging.setVisibility(View.GONE);
                tvRecordHistory.setVisibility(View.GONE);
                // Restricted rooms hide the four shortcuts and, for every org code except one,
                // show a single medical entry that also responds to taps on the head area.
                if (!roomBean.getDoctorInfo().getOrgCode().equals("zbfybjy")) {
                    tvMedical.setVisibility(View.VISIBLE);
                    llHead.setOnClickListener(this::onMedicalClick);
                }
            } else {
                tvMedical.setVisibility(View.GONE);
                tvPrescription.setVisibility(View.VISIBLE);
                tvTest.setVisibility(View.VISIBLE);
                tvMedicalImaging.setVisibility(View.VISIBLE);
                tvRecordHistory.setVisibility(View.VISIBLE);
            }

            // For one specific app name the four shortcuts are hidden whatever the restriction
            // result was.
            if (CCPApplication.getAppName().equals("粤健康医生端")) {
                tvPrescription.setVisibility(View.GONE);
                tvTest.setVisibility(View.GONE);
                tvMedicalImaging.setVisibility(View.GONE);
                tvRecordHistory.setVisibility(View.GONE);
            }
        }

        private void onFollowClick(View view) {
            chatActivity.toggleFollow();
        }

        private void onPrescriptionClick(View view) {
            openDoctorAction(1);
        }

        private void onTestClick(View view) {
            openDoctorAction(2);
        }

        private void onImagingClick(View view) {
            openDoctorAction(3);
        }

        private void onHistoryClick(View view) {
            openDoctorAction(4);
        }

        private void onMedicalClick(View view) {
            openDoctorAction(4);
        }

        @Override
        public void bind(MessageInfo info) {
            // With no room or no patient info, an empty image address is loaded, so the default
            // avatar appears.
            if (roomBean == null || roomBean.getPatientInfo() == null) {
                UiUtils.loadImage("", ivFace, R.drawable.annet_chat_male);
            } else {
                UiUtils.loadImage(roomBean.getPatientInfo().getHeadImage(), ivFace,
                        R.drawable.annet_chat_male);
            }

            PatientCard patientCard = roomBean.getPatientCard();
            if (patientCard != null) {
                // Age and sex are taken from the card's ID number. When parsing yields no sex, the
                // card's sex code is used instead, with "1" shown as male and any other code as
                // female.
                Map<String, String> baseInfoMap = CommonUtil.parseIdNumber(patientCard.getIdNumber());

                String age = baseInfoMap.get("age");
                String sex = baseInfoMap.get("sex");

                UiUtils.setText(tvName, patientCard.getName());
                if (!CommonUtil.isEmpty(age)) {
                    UiUtils.setText(tvAge, age + "岁");
                } else {
                    tvAge.setVisibility(View.GONE);
                }

                if (!CommonUtil.isEmpty(sex)) {
                    UiUtils.setSexText(tvSex, sex);
                } else if (!CommonUtil.isEmpty(patientCard.getSexCode())) {
                    UiUtils.setText(tvSex, "1".equals(patientCard.getSexCode()) ? "男" : "女");
                } else {
                    UiUtils.setSexText(tvSex, "");
                }

                // Objects.equals compares against a boxed 1, so a null in-hospital value shows the
                // outpatient label instead of throwing.
                UiUtils.setText(tvOutpatientFlag, Objects.equals(patientCard.getInHospital(), 1) ? "住院" : "门诊");
            }
            UiUtils.setLabelText(tvAppointmentTime, "最近预约:", consultingRoom.getLastInquiryTime());
            // The follow label and the selected state of the icon both come from the activity's
            // isVideoOn flag.
            boolean isFollowed = chatActivity.isVideoOn();
            tvClickToFollow.setText(isFollowed ? "取消关注" : "点击关注");
            ivClickToFollow.setSelected(isFollowed);
        }
    }

    /**
     * Shared card for forms and reports with codes 23 to 28, 53, 61 and 62. The code picks the
     * icon and title, and the push map fills the date and subtitle. A tap hands the message to the
     * activity.
     */
    class ShareFormHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContentTime;
        private final ImageView ivIcon;
        private final TextView tvSubtitle;
        private final TextView tvPayStatus;

        ShareFormHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_share_application_form, parent, false));
            // A touch listener is needed so recordTouch stores the press point before the long
            // press opens the menu there.
            itemView.setOnTouchListener(this::onFormTouch);
            itemView.setOnLongClickListener(this::onFormLongPress);
            itemView.setOnClickListener(this::onFormClick);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContentTime = itemView.findViewById(R.id.tv_content_time);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            tvPayStatus = itemView.findViewById(R.id.tv_pay_status);
        }

        private boolean onFormTouch(View view, MotionEvent event) {
            return recordTouch(view, event);
        }

        private boolean onFormLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        private void onFormClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            // The pay status is hidden first because holders are recycled. Only code 24 turns it
            // back on, with its own text and colors.
            tvPayStatus.setVisibility(View.GONE);
            if (info.getCode() == 26) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_record);
                UiUtils.setText(tvTitle, "检查申请单");
            } else if (info.getCode() == 25) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_analysis);
                UiUtils.setText(tvTitle, "检验申请单");
            } else if (info.getCode() == 23) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_medicine);
                UiUtils.setText(tvTitle, "处方单");
            } else if (info.getCode() == 27 ||
                    info.getCode() == 62) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_record);
                UiUtils.setText(tvTitle, "检验报告");
            } else if (info.getCode() == 28 ||
                    info.getCode() == 61) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_record);
                UiUtils.setText(tvTitle, "检查报告");
            } else if (info.getCode() == 53) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_record);
                UiUtils.setText(tvTitle, "体检报告");
            } else if (info.getCode() == 24) {
                UiUtils.setImage(ivIcon, R.drawable.ico_consult_medicine);
                UiUtils.setText(tvTitle, "处方单");
                tvPayStatus.setVisibility(View.VISIBLE);
                UiUtils.setText(tvPayStatus, "在线开据");
                tvPayStatus.setTextColor(ContextCompat.getColor(CCPApplication.getContext(), R.color.common_font_white));
                tvPayStatus.setBackgroundResource(R.drawable.shape_blue_corners_12);
            }

            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null) {
                // A missing "time" falls back to "examDate", which may also be null.
                if (mapData.get("time") != null) {
                    UiUtils.setText(tvContentTime, mapData.get("time"));
                } else {
                    UiUtils.setText(tvContentTime, mapData.get("examDate"));
                }

                // The subtitle uses the first present value in this order: examItemName, a
                // non-empty text, itemName, then doctorName.
                if (mapData.get("examItemName") != null) {
                    UiUtils.setText(tvSubtitle, mapData.get("examItemName"));
                } else if (!CommonUtil.isEmpty(mapData.get("text"))) {
                    UiUtils.setText(tvSubtitle, mapData.get("text"));
                } else if (mapData.get("itemName") != null) {
                    UiUtils.setText(tvSubtitle, mapData.get("itemName"));
                } else if (mapData.get("doctorName") != null) {
                    UiUtils.setText(tvSubtitle, mapData.get("doctorName"));
                }
            }
        }
    }

    /**
     * Video or voice call record from the other party. Tapping the underlined text asks the
     * activity to show its redial dialog.
     */
    class VideoLeftHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ImageView ivFace;
        private final TextView tvContent;

        VideoLeftHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_video_chat_left, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            ImageView ivTip = itemView.findViewById(R.id.iv_tip);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvContent = itemView.findViewById(R.id.tv_text_content);
            tvContent.setOnClickListener(this::onVideoClick);
            ivFace.setOnClickListener(this::onFaceClick);
            itemView.setOnLongClickListener(this::onVideoLongPress);
        }

        private void onVideoClick(View view) {
            chatActivity.showRedialDialog();
        }

        private void onFaceClick(View view) {
            chatActivity.showBaseInfo();
        }

        private boolean onVideoLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindAvatar(ivFace, info);
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setText(tvTime, info.getTimestamp());
            // getCallText turns the content into a call summary for the other party. The HTML <u>
            // tag underlines it so it reads as tappable.
            tvContent.setText(Html.fromHtml(
                    "<u>" + ChatMessageHelper.getCallText("对方", info.getContent()) + "</u>"));
        }
    }

    /**
     * Call record started by self. It uses the same redial tap as the left row, but with "you" as
     * the speaker and the avatar loaded once.
     */
    class VideoRightHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final ImageView ivFace;
        private final TextView tvContent;

        VideoRightHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_video_chat_right, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            ImageView ivTip = itemView.findViewById(R.id.iv_tip);
            ivFace = itemView.findViewById(R.id.iv_face);
            bindSelfAvatar(ivFace);
            tvContent = itemView.findViewById(R.id.tv_text_content);
            tvContent.setOnClickListener(this::onVideoClick);
            itemView.setOnLongClickListener(this::onVideoLongPress);
        }

        private void onVideoClick(View view) {
            chatActivity.showRedialDialog();
        }

        private boolean onVideoLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setText(tvTime, info.getTimestamp());
            tvContent.setText(Html.fromHtml(
                    "<u>" + ChatMessageHelper.getCallText("您", info.getContent()) + "</u>"));
        }
    }

    /**
     * Base type for every row. Each subclass inflates its own layout and looks up its views in the
     * constructor, and bind fills them for one message each time the row is shown.
     */
    static abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        MessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(MessageInfo messageInfo);
    }

    /**
     * Interpretation card for codes 29 to 31. Its status label depends on a cached interpretation
     * detail. When no detail is cached yet, it fetches one and refreshes the row.
     */
    class ShareReportHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContentTime;
        private final ImageView ivIcon;
        private final TextView tvSubtitle;
        private final TextView tvPayStatus;

        ShareReportHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()) .inflate(R.layout.chat_type_share_application_report, parent, false));
            itemView.setOnClickListener(this::onReportClick);
            itemView.setOnTouchListener(this::onReportTouch);
            itemView.setOnLongClickListener(this::onReportLongPress);
            LinearLayout llTitle = itemView.findViewById(R.id.ll_head_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContentTime = itemView.findViewById(R.id.tv_content_time);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            tvPayStatus = itemView.findViewById(R.id.tv_pay_status);
        }

        private void onReportClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        private boolean onReportTouch(View view, MotionEvent event) {
            return recordTouch(view, event);
        }

        private boolean onReportLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setImage(ivIcon, R.drawable.ico_consult_record);
            if (info.getCode() == 31) {
                UiUtils.setText(tvTitle, "检验报告解读");
            } else if (info.getCode() == 30) {
                UiUtils.setText(tvTitle, "检查报告解读");
            } else if (info.getCode() == 29) {
                UiUtils.setText(tvTitle, "处方解读");
            }

            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null) {
                UiUtils.setText(tvContentTime, mapData.get("time"));
                UiUtils.setText(tvSubtitle, mapData.get("itemName"));

                // Each code stores its report number under a different push map key: assayNo for
                // 31, examineNo for 30, drugRecipeNo for 29.
                String reportNo = null;
                if (info.getCode() == 31) {
                    reportNo = mapData.get("assayNo");
                    UiUtils.setText(tvTitle, "检验报告解读");
                } else if (info.getCode() == 30) {
                    reportNo = mapData.get("examineNo");
                    UiUtils.setText(tvTitle, "检查报告解读");
                } else if (info.getCode() == 29) {
                    reportNo = mapData.get("drugRecipeNo");
                    UiUtils.setText(tvTitle, "处方解读");
                }
                String recipeType = mapData.get("itemType");
                String hisOrderNo = mapData.get("detailId");

                // This key must be built exactly as fetchUnscramble builds it, so the cache filled
                // by the request is found here on the next bind.
                String key = reportNo + recipeType + hisOrderNo;
                UnscrambleDetail target = unscrambleDetails.get(key);
                if (target != null) {
                    tvPayStatus.setVisibility(View.VISIBLE);
                    Unscramble unscramble = target.getUnscramble();
                    // getUnscrambled returns a Boolean. The null check keeps a missing flag from
                    // throwing on unboxing, and a missing flag counts as not yet interpreted.
                    if (unscramble != null &&
                            unscramble.getUnscrambled() != null &&
                            unscramble.getUnscrambled()) {
                        UiUtils.setText(tvPayStatus, "已完成解读");
                        tvPayStatus.setTextColor(ContextCompat.getColor(CCPApplication.getContext(), R.color.common_font_gray));
                        tvPayStatus.setBackground(null);
                    } else {
                        UiUtils.setText(tvPayStatus, "去解读");
                        tvPayStatus.setTextColor(ContextCompat.getColor(CCPApplication.getContext(), R.color.common_font_white));
                        tvPayStatus.setBackgroundResource(R.drawable.shape_blue_corners_12);
                    }
                } else {
                    // INVISIBLE keeps the label's space, so the card doesn't change size when the
                    // status appears after the request.
                    tvPayStatus.setVisibility(View.INVISIBLE);
                    // The position captured at bind time is the one refreshed on success. That
                    // rebind then finds the cached detail and shows the label. Any exception from
                    // the notify call is swallowed.
                    final int position = getAdapterPosition();
                    fetchUnscramble(reportNo, recipeType, hisOrderNo, new ValueCallBack<UnscrambleDetail>() {
                        @Override
                        public void onSuccess(UnscrambleDetail value) {
                            try {
                                notifyItemChanged(position);
                            } catch (Exception ignored) {

                            }
                        }

                        // On failure the label stays invisible, and the next bind asks again
                        // because the state is -1.
                        @Override
                        public void onError(int errCode, String errMsg) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Pre-diagnosis card for codes 22 and 42. It shows only a timestamp and a title, and a tap
     * hands the message to the activity.
     */
    class PreDiagnosisHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTittle;

        @SuppressLint("ClickableViewAccessibility")
        PreDiagnosisHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_pre_diagnosis, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTittle = itemView.findViewById(R.id.tv_tittle);
            // The title is chosen once per holder from the app name, so it is the same for every
            // row this holder shows.
            tvTittle.setText(CCPApplication.getAppName().equals("粤健康医生端") ? "问卷" : "预诊单");
            itemView.setOnTouchListener(this::onPreTouch);
            itemView.setOnLongClickListener(this::onPreLongPress);
            itemView.setOnClickListener(this::onPreClick);
        }

        private boolean onPreTouch(View view, MotionEvent event) {
            return recordTouch(view, event);
        }

        private boolean onPreLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        private void onPreClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
        }
    }

    /**
     * Condition description card for code 54. It shows the push map's diseaseDetails text and
     * passes taps to the activity.
     */
    class ConditionHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvContent;

        @SuppressLint("ClickableViewAccessibility")
        ConditionHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()) .inflate(R.layout.chat_type_condition_description, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            TextView tvTittle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            itemView.setOnTouchListener(this::onConditionTouch);
            itemView.setOnLongClickListener(this::onConditionLongPress);
            itemView.setOnClickListener(this::onConditionClick);
        }

        private boolean onConditionTouch(View view, MotionEvent event) {
            return recordTouch(view, event);
        }

        private boolean onConditionLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        private void onConditionClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null) {
                UiUtils.setText(tvContent, mapData.get("diseaseDetails"));
            }
        }
    }

    /**
     * Prescription audit card for codes 55 to 58. It puts the review status in the title, sets the
     * button label, and shows the audit reason, time and subtitle from the push map.
     */
    class PrescriptionRefusalHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContentTime;
        private final ImageView ivIcon;
        private final TextView tvSubtitle;
        private final TextView tvReason;
        private final TextView tvBtn;

        @SuppressLint("ClickableViewAccessibility")
        PrescriptionRefusalHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()) .inflate(R.layout.chat_type_prescription_refusal, parent, false));
            itemView.setOnTouchListener(this::onRefusalTouch);
            itemView.setOnLongClickListener(this::onRefusalLongPress);
            itemView.setOnClickListener(this::onRefusalClick);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContentTime = itemView.findViewById(R.id.tv_content_time);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            tvReason = itemView.findViewById(R.id.tv_reason);
            tvBtn = itemView.findViewById(R.id.tv_btn);
        }

        private boolean onRefusalTouch(View view, MotionEvent event) {
            return recordTouch(view, event);
        }

        private boolean onRefusalLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        private void onRefusalClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            UiUtils.setImage(ivIcon, R.drawable.ico_consult_medicine);

            HashMap<String, String> mapData = info.getPushMap();
            String status = "";
            if (55 == info.getCode()) {
                status = "审核不通过";
                UiUtils.setText(tvBtn, "修改处方");
            } else if (56 == info.getCode()) {
                status = "审核通过";
                UiUtils.setText(tvBtn, "查看处方");
            } else if (57 == info.getCode()) {
                status = "待审核";
                UiUtils.setText(tvBtn, "查看处方");
            } else if (58 == info.getCode()) {
                // Code 58 reads auditStatus: "0" is under review, "1" approved and "2" rejected.
                // Any other value counts as pending only when the message type is the recipe
                // system notice, and otherwise leaves the status empty.
                if (mapData == null) {
                    status = "";
                } else {
                    String auditStatus = mapData.get("auditStatus");
                    if ("0".equals(auditStatus)) {
                        status = "审核中";
                        UiUtils.setText(tvBtn, "查看处方");
                    } else if ("1".equals(auditStatus)) {
                        status = "审核通过";
                        UiUtils.setText(tvBtn, "查看处方");
                    } else if ("2".equals(auditStatus)) {
                        status = "审核不通过";
                        UiUtils.setText(tvBtn, "修改处方");
                    } else {
                        // Neither empty-status branch sets the button text, so a recycled row
                        // keeps the label it had before.
                        if ("electron_recipe_system_notice_msg".equals(info.getType())) {
                            status = "待审核";
                            UiUtils.setText(tvBtn, "查看处方");
                        } else {
                            status = "";
                        }
                    }
                }
            }

            // An empty status leaves only the prescription label followed by a space.
            UiUtils.setText(tvTitle, "处方单 " + status);

            // The reason uses auditOpinion when it is non-empty, then secondAuditOpinion when it
            // is present even if empty, and otherwise refuseReason.
            if (mapData != null) {
                String reason = mapData.get("auditOpinion");
                if (!TextUtils.isEmpty(reason)) {
                    UiUtils.setText(tvReason, reason);
                } else if (mapData.get("secondAuditOpinion") != null) {
                    UiUtils.setText(tvReason, mapData.get("secondAuditOpinion"));
                } else {
                    UiUtils.setText(tvReason, mapData.get("refuseReason"));
                }

                // Pending code 57 rows show the doctor's text and leave the content time
                // untouched. Every other code shows the time and picks the subtitle from text,
                // itemName, then doctorText.
                if (57 == info.getCode()) {
                    UiUtils.setText(tvSubtitle, mapData.get("doctorText"));
                } else {
                    UiUtils.setText(tvContentTime, mapData.get("time"));

                    if (!CommonUtil.isEmpty(mapData.get("text"))) {
                        UiUtils.setText(tvSubtitle, mapData.get("text"));
                    } else if (!CommonUtil.isEmpty(mapData.get("itemName"))) {
                        UiUtils.setText(tvSubtitle, mapData.get("itemName"));
                    } else {
                        UiUtils.setText(tvSubtitle, mapData.get("doctorText"));
                    }
                }
            }
        }
    }

    /**
     * Video message card for codes 4 and 60. Binding starts a download for a URL with no recorded
     * result. A tap plays the downloaded file, retries a failed download, or starts one.
     */
    class SzykVideoHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvVideoName;
        private final TextView tvContentTime;

        @SuppressLint("ClickableViewAccessibility")
        SzykVideoHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_szyk_video, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            tvVideoName = itemView.findViewById(R.id.tv_video_name);
            tvContentTime = itemView.findViewById(R.id.tv_content_time);
            itemView.setOnClickListener(this::onVideoClick);
        }

        /**
         * True when the list has more entries than the holder's current position, which is used to
         * avoid reading past the end after removals.
         */
        private boolean hasPosition(List<?> list) {
            return list.size() > getAdapterPosition();
        }

        private MessageInfo itemAt(List<MessageInfo> list) {
            return list.get(getAdapterPosition());
        }

        /**
         * Only a successful result opens the player. An error or an unfinished result triggers
         * DownloadChatVideoManager.download again with a toast, and so does a URL with no result
         * at all.
         */
        private void playVideo(String url) {
            if (videoDownloads.containsKey(url)) {
                DownloadChatVideoResult result = videoDownloads.get(url);
                if (result.isSuccess()) {
                    File file = result.getLocalFile();
                    PlayerActivity.startPlayer(chatActivity, file.getAbsolutePath());
                } else if (result.isError()) {
                    ToastUtils.show("视频下载错误，重新下载");
                    DownloadChatVideoManager.download(url);
                } else {
                    ToastUtils.show("视频下载中");
                    DownloadChatVideoManager.download(url);
                }
            } else {
                ToastUtils.show("开始下载视频");
                DownloadChatVideoManager.download(url);
            }
        }

        /**
         * The Optional chain stops quietly at the first missing piece: no list, a position past
         * the end, no push map, or no videoAddress entry.
         */
        private void onVideoClick(View view) {
            com.annimon.stream.Optional.ofNullable(messages)
                    .filter(this::hasPosition)
                    .map(this::itemAt)
                    .map(MessageInfo::getPushMap)
                    .map(metaData -> metaData.get("videoAddress"))
                    .ifPresent(this::playVideo);
        }

        @Override
        public void bind(MessageInfo info) {
            bindTime(tvTime, info.getTimestamp(), getAdapterPosition());
            HashMap<String, String> mapData = info.getPushMap();
            // Code 4 messages carry the URL in their content. A push map holding it as
            // videoAddress is created on the message itself, so this bind and later taps read the
            // URL the same way as code 60.
            if (mapData == null && info.getCode() == 4) {
                info.setPushMap(new com.elviro.annetconsultation.bean.NetPushMapBean());
                (mapData = info.getPushMap()).put("videoAddress", info.getContent());
            }
            if (mapData != null) {
                UiUtils.setText(tvVideoName, mapData.get("videoName"));
                UiUtils.setText(tvContentTime, DateUtils.formatDateTime(info.getTimestamp()));

                String url = mapData.get("videoAddress");
                // A download is requested only while no result has arrived for the URL. The
                // resulting event then refreshes code 60 rows through onDownloadChatVideoResult.
                if (!videoDownloads.containsKey(url)) {
                    DownloadChatVideoManager.download(url);
                }
            }
        }
    }

    /**
     * Medical imaging card for code 59. It fills six labels straight from push map keys. Its tap
     * listener is set in bind so it holds the bound message, not a position lookup.
     */
    class MedicalImageHolder extends MessageViewHolder {

        private final TextView tvTitleType;
        private final TextView tvTitle;
        private final TextView tvReportDate;
        private final TextView tvApplicationDepartment;
        private final TextView tvApplicationDoctor;
        private final TextView tvDoctor;

        MedicalImageHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_medical_image, parent, false));
            tvTitleType = itemView.findViewById(R.id.tv_title_type);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvReportDate = itemView.findViewById(R.id.tv_report_date);
            tvApplicationDepartment = itemView.findViewById(R.id.tv_application_department);
            tvApplicationDoctor = itemView.findViewById(R.id.tv_application_doctor);
            tvDoctor = itemView.findViewById(R.id.tv_doctor);
        }

        private void onMedicalImageClick(MessageInfo info, View view) {
            chatActivity.handleMessageAction(info);
        }

        @Override
        public void bind(MessageInfo info) {
            // The lambda captures this bind's message and replaces the previous listener, so a
            // recycled row always acts on the message it now shows.
            itemView.setOnClickListener(view -> onMedicalImageClick(info, view));

            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null) {
                UiUtils.setText(tvTitleType, mapData.get("fexamModality"));
                UiUtils.setText(tvTitle, mapData.get("fexamPart"));
                UiUtils.setText(tvReportDate, mapData.get("fexamTime"));
                UiUtils.setText(tvApplicationDepartment, mapData.get("fsubDeptName"));
                UiUtils.setText(tvApplicationDoctor, mapData.get("fexamReporter"));
                UiUtils.setText(tvDoctor, mapData.get("fverifyDoctorName"));
            }
        }
    }

    /**
     * System tip row for codes 34 to 36, 39 to 41 and 51. Codes 34 to 41 show a fixed sentence,
     * and code 51 shows the message content.
     */
    class BaseTipHolder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTextContent;

        BaseTipHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_base_tip, parent, false));
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTextContent = itemView.findViewById(R.id.tv_text_content);
        }

        @Override
        public void bind(MessageInfo info) {
            // Passing true skips the three-minute rule, so every tip shows its time.
            showTime(tvTime, info.getTimestamp(), true);
            if (info.getCode() == 34) {
                UiUtils.setText(tvTextContent, "处方用药建议已完成");
            } else if (info.getCode() == 35) {
                UiUtils.setText(tvTextContent, "检查报告解读已完成");
            } else if (info.getCode() == 36) {
                UiUtils.setText(tvTextContent, "检验报告解读已完成");
            } else if (info.getCode() == 39) {
                UiUtils.setText(tvTextContent, "您已出发，请在预约时间内到达服务地点");
            } else if (info.getCode() == 40) {
                UiUtils.setText(tvTextContent, "服务已开始，正在录音");
            } else if (info.getCode() == 41) {
                UiUtils.setText(tvTextContent, "服务已结束");
            } else if (info.getCode() == 51) {
                UiUtils.setText(tvTextContent, info.getContent());
            }
        }
    }

    /**
     * Paid inquiry start notice for code 32. The push map's sponsor field decides whether the
     * doctor started the session or the patient paid for it.
     */
    class PushInquiryPayFinishHolder extends MessageViewHolder {
        private final TextView tvTitleTip;
        private final TextView tvTime;
        private final TextView tvTextContent;

        PushInquiryPayFinishHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_push_inquiry_order_pay_finish, parent, false));
            tvTitleTip = itemView.findViewById(R.id.tv_title_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTextContent = itemView.findViewById(R.id.tv_text_content);
        }

        @Override
        public void bind(MessageInfo info) {
            showTime(tvTime, info.getTimestamp(), true);
            HashMap<String, String> mapData = info.getPushMap();
            // Sponsor "1" means the session was started by the doctor. The text then says the
            // patient bears no fee.
            if (mapData != null && "1".equals(mapData.get("sponsor"))) {
                UiUtils.setText(tvTitleTip, "开始会话");
                UiUtils.setText(tvTextContent, "本次会话由您主动发起，患者无需承担问诊费用。");
            } else {
                Hospital hospital = UserSession.getInstance().getHospital();
                // The validity window defaults to 24 hours. When the hospital gives a timeout, it
                // is in seconds.
                long tipHour = 24;

                if (hospital != null && hospital.getInquiryTimeoutClose() != null) {
                    // Integer division truncates: 172800 seconds gives 48 hours, while 5400
                    // seconds gives 1.
                    tipHour = hospital.getInquiryTimeoutClose() / 3600;
                }

                UiUtils.setText(tvTitleTip, "开始咨询");
                UiUtils.setText(tvTextContent, "病人已付费咨询，请尽快回复，本次咨询" + tipHour + "小时内有效，如果" + tipHour + "小时内未回复，将自动退费。");
            }
        }
    }

    /**
     * End-of-inquiry notice for code 33. Sponsor "1" picks the session-ended title, and anything
     * else picks the consultation-ended title.
     */
    class PushCloseInquiryHolder extends MessageViewHolder {
        private final TextView tvTitleTip;
        private final TextView tvTime;

        PushCloseInquiryHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_push_close_inquiry, parent, false));
            tvTitleTip = itemView.findViewById(R.id.tv_title_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void bind(MessageInfo info) {
            showTime(tvTime, info.getTimestamp(), true);
            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null && "1".equals(mapData.get("sponsor"))) {
                UiUtils.setText(tvTitleTip, "会话结束");
            } else {
                UiUtils.setText(tvTitleTip, "咨询结束");
            }
        }
    }

    /**
     * Image-text template card for codes 46 and 47. Item type 0 shows one card with a background
     * picture, title and content. Item type 1 shows a big picture with its title above a ListView
     * of smaller entries.
     */
    class CustomPush2Holder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContent;
        private final ListView listInfo;
        private final View rlPic;
        private final TextView tvPicTitle;
        private final View llRoot;

        CustomPush2Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_custom_push_2, parent, false));
            TextView tvTip = itemView.findViewById(R.id.tv_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            listInfo = itemView.findViewById(R.id.lv_custom_item_info_list);
            rlPic = itemView.findViewById(R.id.rl_pic);
            tvPicTitle = itemView.findViewById(R.id.tv_pic_title);
            llRoot = itemView.findViewById(R.id.ll_root);
        }

        private void onImageClick(ImageTextMessageInfo imageTextMessageInfo, String path, MessageInfo info, View view) {
            // A click event of 0 marks the item as not clickable, so taps do nothing. The same
            // rule holds in onPicClick and onItemPicClick.
            if (imageTextMessageInfo.getClickEvent() == 0) {
                return;
            }

            if (path != null) {
                chatActivity.openExternalLink(info, path, false);
            }
        }

        private void onPicClick(ImageTextMessageInfo imageTextMessageInfo, String path, MessageInfo info, View view) {
            if (imageTextMessageInfo.getClickEvent() == 0) {
                return;
            }

            if (path != null) {
                chatActivity.openExternalLink(info, path, false);
            }
        }

        /**
         * position indexes the list after its first entry was removed in bind, so it lines up with
         * the rows the ListView shows.
         */
        private void onItemPicClick(List<ImageTextMessageInfo> list, MessageInfo info, AdapterView<?> parent, View view, int position, long l) {
            ImageTextMessageInfo imageTextMessageInfo = list.get(position);

            if (imageTextMessageInfo.getClickEvent() == 0) {
                return;
            }

            String path = imageTextMessageInfo.getPath();
            if (CommonUtil.isEmpty(path)) {
                return;
            }

            chatActivity.openExternalLink(info, path, false);
        }

        @Override
        public void bind(MessageInfo info) {
            TemMessageParser temParser = TemMessageParser.getInstance();
            if (!temParser.isImageTextMessage(info)) {
                return;
            }

            // Index 0 makes bindTime always show the time, whatever the message before it.
            bindTime(tvTime, info.getTimestamp(), 0);
            TemMessage temMessage = temParser.parse(info);

            // Other item types leave the views as the layout or the previous bind left them.
            int itemType = temMessage.getItemType();
            if (itemType == 0) {// 单条图文
                listInfo.setVisibility(View.GONE);
                tvPicTitle.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                ImageTextMessageInfo imageTextMessageInfo = temMessage.getImageTextMessageInfo();
                if (imageTextMessageInfo == null) {
                    return;
                }

                String picUrl = imageTextMessageInfo.getImageUrl();
                String title = imageTextMessageInfo.getTitle();
                String path = imageTextMessageInfo.getPath();
                String content = imageTextMessageInfo.getContent();

                UiUtils.setText(tvTitle, title);
                UiUtils.setText(tvContent, content);
                // Glide loads into a SimpleTarget and the result becomes rlPic's background. Using
                // the application context ties the request to the application, not to the activity
                // showing the row.
                com.bumptech.glide.Glide.with(CCPApplication.getContext()).load(CommonUtil.toImageUrl(picUrl)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        rlPic.setBackground(resource);
                    }
                });

                llRoot.setOnClickListener((view) -> onImageClick(imageTextMessageInfo, path, info, view));
            } else if (itemType == 1) {// 首条大图，其余为小图片列表
                tvTitle.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                listInfo.setVisibility(View.VISIBLE);
                tvPicTitle.setVisibility(View.VISIBLE);
                List<ImageTextMessageInfo> list = temMessage.getImageTextMessageInfoList();
                if (list == null) {
                    return;
                }

                ImageTextMessageInfo bigImgTextMsg = list.get(0);
                String picUrl = bigImgTextMsg.getImageUrl();
                String title = bigImgTextMsg.getTitle();
                String path = bigImgTextMsg.getPath();
                UiUtils.setText(tvPicTitle, title);
                com.bumptech.glide.Glide.with(CCPApplication.getContext()).load(CommonUtil.toImageUrl(picUrl)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        rlPic.setBackground(resource);
                    }
                });

                llRoot.setOnClickListener((view) -> onPicClick(bigImgTextMsg, path, info, view));
                // The first entry is the big picture already shown above, so it is removed before
                // the rest go to the ListView.
                list.remove(0);
                ImageTextItemAdapter cImageTextItemAdapter = new ImageTextItemAdapter(chatActivity,
                        list, R.layout.item_text_pic_message_view, temMessage.getItemType());
                listInfo.setAdapter(cImageTextItemAdapter);
                LayoutUtils.fixListViewHeight(listInfo);

                listInfo.setOnItemClickListener((AdapterView<?> parent, View view, int position, long l) -> onItemPicClick(list, info, parent, view, position, l));
            }
        }

        /**
         * Fills each small row of the image-text list with the entry's title and a background
         * picture loaded by Glide.
         */
        class ImageTextItemAdapter extends BaseListAdapter<ImageTextMessageInfo> {

            public ImageTextItemAdapter(Context c, List<ImageTextMessageInfo> data, int layoutId, int type) {
                super(c, data, layoutId);
            }

            @Override
            public void setData(List<ImageTextMessageInfo> data) {
                super.setData(data);
            }

            @Override
            public void convert(CommonViewHolder2 h, ImageTextMessageInfo o) {
                h.setText(R.id.tv_content, o.getTitle());
                String picUrl = o.getImageUrl();
                com.bumptech.glide.Glide.with(CCPApplication.getContext()).load(CommonUtil.toImageUrl(picUrl)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        h.getView(R.id.iv_sm_pic).setBackground(resource);
                    }
                });

            }
        }
    }

    /**
     * Text template card for codes 48 to 50. It shows a title and content, a status link that
     * appears only when the template is clickable, and an optional list of items.
     */
    class CustomPush1Holder extends MessageViewHolder {
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContent;
        private final TextView tvStatus;
        private final ListView listInfo;

        CustomPush1Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_custom_push_1, parent, false));
            TextView tvTip = itemView.findViewById(R.id.tv_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvStatus = itemView.findViewById(R.id.tv_status);
            listInfo = itemView.findViewById(R.id.lv_custom_item_info_list);
            itemView.setOnLongClickListener(this::onLongPress);
        }

        /**
         * The path and its common-parameter flag come from the template. Nothing opens when the
         * click event is 0 or the path is null.
         */
        private void onCustomClick(TextMessageInfo tempBean, MessageInfo temMsgInfo, View view) {
            if (tempBean.getClickEvent() == 0) {
                return;
            }

            if (tempBean.getPath() != null) {
                String tempStr = tempBean.getPath();
                chatActivity.openExternalLink(temMsgInfo, tempStr, tempBean.getPathNeedCommonParam());
            }
        }

        private void onItemClick(List<TextMessageItemInfo> list, MessageInfo temMessageInfo, AdapterView<?> parent, View view, int position, long l) {
            TextMessageItemInfo tempBean = list.get(position);

            if (tempBean.getClickEvent() == 0) {
                return;
            }

            String path = tempBean.getPath();
            if (CommonUtil.isEmpty(path)) {
                return;
            }

            chatActivity.openExternalLink(temMessageInfo, path, tempBean.getPathNeedCommonParam());
        }

        private boolean onLongPress(View view) {
            showMessageMenu(view, getAdapterPosition());
            return true;
        }

        @Override
        public void bind(MessageInfo info) {
            TemMessageParser temParser = TemMessageParser.getInstance();
            if (!temParser.isTextMessage(info)) {
                return;
            }

            bindTime(tvTime, info.getTimestamp(), 0);
            TemMessage temMessage = temParser.parse(info);

            TextMessageInfo tempBean = temMessage.getTextMessageInfo();
            tvTitle.setText(tempBean.getTitle());
            tvContent.setText(tempBean.getContent());
            // The status link is hidden for non-clickable templates. Its listener is set anyway,
            // and onCustomClick then ignores the tap.
            tvStatus.setVisibility(tempBean.getClickEvent() == 0 ? View.GONE : View.VISIBLE);
            tvStatus.setOnClickListener((view) -> onCustomClick(tempBean, info, view));
            List<TextMessageItemInfo> list = tempBean.getTextMessageItemInfoList();
            if (list == null) {
                return;
            }

            TextItemAdapter cTextItemAdapter = new TextItemAdapter(chatActivity,
                    list, R.layout.item_text_message_view,
                    temMessage.getItemType());
            listInfo.setAdapter(cTextItemAdapter);
            LayoutUtils.fixListViewHeight(listInfo);
            listInfo.setOnItemClickListener((AdapterView<?> parent, View view, int position, long l) -> onItemClick(list, info, parent, view, position, l));
        }

        /**
         * Item type 1 renders key/value rows. Item type 2 renders numbered text rows in a fixed
         * blue.
         */
        class TextItemAdapter extends BaseListAdapter<TextMessageItemInfo> {
            private final int type;

            public TextItemAdapter(Context c, List<TextMessageItemInfo> data, int layoutId,
                                   int type) {
                super(c, data, layoutId);
                this.type = type;
            }

            @Override
            public void setData(List<TextMessageItemInfo> data) {
                super.setData(data);
            }

            @Override
            public void convert(CommonViewHolder2 h, TextMessageItemInfo o) {
                // In both layouts a null field leaves that view unchanged, so recycled list rows
                // keep their old text.
                if (type == 1) {
                    if (o.getKeyStr() != null) {
                        h.setText(R.id.tv_title, o.getKeyStr());
                    }
                    if (o.getValueStr() != null) {
                        h.setText(R.id.tv_content, o.getValueStr());
                    }
                } else if (type == 2) {
                    if (o.getText() != null) {
                        h.setText(R.id.tv_content, o.getText());
                        TextView tvContent = (TextView) h.getView(R.id.tv_content);
                        tvContent.setTextColor(Color.parseColor("#FF00AAEE"));
                        // The number is the item's index plus one, so the third item shows "3.".
                        // indexOf matches by equals, so two equal items would both get the number
                        // of the first.
                        h.setText(R.id.tv_title, data.indexOf(o) + 1 + ".");
                    }
                }
            }
        }
    }

    /**
     * Paid home-nursing order card for code 38. It shows a fixed tip and the push map's time, item
     * name and appointment window, and passes taps to the activity.
     */
    class AppointNursePayHolder extends MessageViewHolder {
        private final TextView tvTip;
        private final TextView tvTime;
        private final TextView tvTitle;
        private final TextView tvContentTime;
        private final ImageView ivIcon;
        private final TextView tvSubtitle;
        private final TextView tvAppointNurse;

        AppointNursePayHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_type_appoint_nurse_pay_finish, parent, false));
            itemView.setOnClickListener(this::onAppointClick);
            tvTip = itemView.findViewById(R.id.tv_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContentTime = itemView.findViewById(R.id.tv_content_time);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            TextView tvPayStatus = itemView.findViewById(R.id.tv_pay_status);
            tvAppointNurse = itemView.findViewById(R.id.tv_appoint_nurse);
        }

        private void onAppointClick(View view) {
            if (chatActivity != null) {
                MessageInfo msg = messages.get(getAdapterPosition());
                chatActivity.handleMessageAction(msg);
            }
        }

        @Override
        public void bind(MessageInfo info) {
            // Index 0 forces the timestamp to show.
            bindTime(tvTime, info.getTimestamp(), 0);
            tvTip.setText("病人已付费网约护理订单，请在预约时间内为病人提供服务。");
            HashMap<String, String> mapData = info.getPushMap();
            if (mapData != null) {
                UiUtils.setImage(ivIcon, R.drawable.consult_huli);
                UiUtils.setText(tvContentTime, mapData.get("time"));
                UiUtils.setText(tvSubtitle, mapData.get("itemName"));
                UiUtils.setText(tvTitle, "网约护理");
                // The appointment window is built as appointDate, a space, appointStartTime, a
                // dash, then appointEndTime. A missing value prints as "null".
                UiUtils.setText(tvAppointNurse, mapData.get("appointDate") + " " + mapData.get("appointStartTime") + "-" + mapData.get("appointEndTime"));
            }
        }
    }
}
