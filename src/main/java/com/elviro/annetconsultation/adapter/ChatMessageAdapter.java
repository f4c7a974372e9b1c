/*
 * Shows one chat conversation in a list view: each MessageItem gets a layout chosen by its message
 * type and by whether it was received or sent. getItemViewType maps that pair to one of 19 view
 * types. getView inflates the layout and caches a holder of child views in the view's tag on first
 * use, or takes the holder back from a recycled view. It then calls the matching bind method,
 * which fills in text, images and status icons, decides whether to show a time label, and attaches
 * click handlers. Those handlers play voice or video, resend failed messages, open records or user
 * details, or offer a forward popup. The single MediaPlayer and the current voiceAnimation are
 * shared by every voice row. The consultationMembers and userCards lists, set from outside, decide
 * sender names and which user-detail screen opens.
 */
package com.elviro.annetconsultation.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.player.PlayerActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.av.activity.ReinviteActivity;
import com.elviro.annetconsultation.bean.AppointmentTimeBean;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomRecordBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.engine.ConsultationMemberEngine;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.annetconsultation.view.xlistview.AnnetTagHandler;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A BaseAdapter that keeps no state of its own per row. Every visible row is rebuilt from the
 * shared messages list on each getView call, so changing a MessageItem and then calling
 * notifyDataSetChanged is how callers refresh the display.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Hosting screen, used as the Context for inflating layouts, reading resources and starting
     * activities. Its anchorView is where the forward popup appears, and its showExtraPanel is
     * what a tap on a check-in row opens.
     */
    private final ChatActivity chatActivity;
    /**
     * The forward popup currently created, if any. It is kept so that a long press while the popup
     * is showing does not stack a second one, and so that dismissPopup can close it from the
     * confirm and cancel buttons.
     */
    private PopupWindow popupWindow;
    /**
     * Animation of the voice row that is playing now. Each new playback replaces it, and the
     * completion, error and restart paths stop it, so at most one voice icon animates at a time.
     */
    private AnimationDrawable voiceAnimation;
    /**
     * Backing list of rows, held by reference as passed in. addMessage appends to it, and
     * updateSendStatus and markAsRead change its items in place, so the caller sees those changes
     * too. Adapter positions are plain indexes into this list.
     */
    private final List<MessageItem> messages;
    /**
     * Store taken from AppManager once, at construction. It is used to record that a voice message
     * was played, to mark invalid audio/video messages, and to load every image URL of a session
     * for the big-image viewer.
     */
    private final MessageStore messageStore;
    /**
     * One player shared by all voice rows, so a new playback has to stop and reset the current one
     * first. getMediaPlayer exposes it so the owning screen can control it, for example when the
     * chat closes.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Members of the current consultation. The list starts empty and is replaced only by non-empty
     * lists. While it is non-empty it takes priority over userCards for sender names and for which
     * user-detail screen opens.
     */
    private List<ConsultationMember> consultationMembers = new ArrayList<>();
    /**
     * Contact cards used for sender names and user details, but only when consultationMembers is
     * empty. Like the member list, it is replaced only by a non-empty list.
     */
    private List<UserCardBean> userCards = new ArrayList<>();

    /**
     * Takes the list of messages to show and the screen that hosts the adapter. The message store
     * is fetched here once rather than on every bind.
     */
    public ChatMessageAdapter(List<MessageItem> messages, ChatActivity chatActivity) {
        this.messages = messages;
        this.messageStore = AppManager.getInstance().getMessageStore();
        this.chatActivity = chatActivity;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable: appending at the end keeps
        // older ids, but inserting or removing earlier rows shifts every later id.
        return position;
    }

    /**
     * Maps msgType plus direction to a layout type in 0..18. Received messages get the left-side
     * type and sent ones the right-side type; for example, msgType 2 gives 2 when received and 6
     * when sent. Types 17 and 18 ignore direction. Any msgType not listed falls to 7, the
     * sent-voice layout. Every returned value must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {

        MessageItem message = messages.get(position);
        boolean isComMsg = message.isComMeg();
        int msgType = message.getMsgType();

        // 左侧为对方消息, 右侧为自己的消息
        int type;
        // Check-in list (17) and member list (18) rows look the same for both sides, so they are
        // tested first and isComMeg is not consulted.
        if (17 == msgType) {
            type = 17;
        } else if (18 == msgType) {
            type = 18;
        } else if (15 == msgType ||
                7 == msgType ||
                12 == msgType ||
                16 == msgType ||
                19 == msgType ||
                9 == msgType) {
            // These six message types all use the centered custom-info layout. bindCustomInfo then
            // tells them apart by msgType to choose colors and text.
            type = 0;
        } else if (1 == msgType) {
            type = isComMsg ? 1 : 5;
        } else if (2 == msgType) {
            type = isComMsg ? 2 : 6;
        } else if (3 == msgType) {
            type = isComMsg ? 3 : 7;
        } else if (4 == msgType) {
            // Note that msgType 4 maps to 9/10, the shared-record layouts, while msgType 6 below
            // maps to 4/8, the plain-record layouts, so msgType and view type numbers do not line
            // up.
            type = isComMsg ? 9 : 10;
        } else if (6 == msgType) {
            type = isComMsg ? 4 : 8;
        } else if (11 == msgType) {
            type = isComMsg ? 13 : 14;
        } else if (14 == msgType) {
            type = isComMsg ? 15 : 16;
        } else if (8 == msgType) {
            type = isComMsg ? 11 : 12;
        } else {
            type = 7;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // The largest type getItemViewType returns is 18, so 19 slots are needed. Any new type
        // must raise this count, or recycling could hand a view of the wrong layout to a bind
        // method.
        return 19;
    }

    /**
     * Works in three phases. It inflates and builds a holder when no recycled view is given,
     * otherwise it reads the holder from the view's tag; then it binds the message. Only the
     * holder variable that matches the type is non-null, and the bind switch passes exactly that
     * one on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem messageItem = messages.get(position);
        int type = getItemViewType(position);

        CustomInfoHolder customInfoHolder = null;

        LeftTextHolder leftTextHolder = null;
        LeftImageHolder leftImageHolder = null;
        LeftVoiceHolder leftVoiceHolder = null;
        LeftRecordHolder leftRecordHolder = null;
        LeftShareHolder leftShareHolder = null;
        LeftMedicalHolder leftMedicalHolder = null;
        LeftVideoHolder leftVideoHolder = null;
        LeftWebHolder leftWebHolder = null;

        RightTextHolder rightTextHolder = null;
        RightImageHolder rightImageHolder = null;
        RightVoiceHolder rightVoiceHolder = null;
        RightRecordHolder rightRecordHolder = null;
        RightShareHolder rightShareHolder = null;
        RightMedicalHolder rightMedicalHolder = null;
        RightVideoHolder rightVideoHolder = null;
        RightWebHolder rightWebHolder = null;

        View checkInView = null;
        MdtMemberHolder mdtMemberHolder = null;
        View contentView = convertView;

        // 创建ViewHolder
        if (contentView == null) {
            switch (type) {
                // 自定义消息
                case 0:
                    customInfoHolder = new CustomInfoHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_custom_info_item, null);
                    initCustomInfoHolder(customInfoHolder, contentView, messageItem);
                    break;

                // 左侧文本消息
                case 1:
                    leftTextHolder = new LeftTextHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_text_item, null);
                    initLeftTextHolder(leftTextHolder, contentView, messageItem);
                    break;

                // 左侧图片消息
                case 2:
                    leftImageHolder = new LeftImageHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_image_item, null);
                    initLeftImageHolder(leftImageHolder, contentView, messageItem);
                    break;

                // 左侧语音消息
                case 3:
                    leftVoiceHolder = new LeftVoiceHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_voice_item, null);
                    initLeftVoiceHolder(leftVoiceHolder, contentView, messageItem);
                    break;

                // 左侧病历消息
                case 4:
                    leftRecordHolder = new LeftRecordHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_record_item, null);
                    initLeftRecordHolder(leftRecordHolder, contentView, messageItem);
                    break;

                // 右侧文本消息
                case 5:
                    rightTextHolder = new RightTextHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_text_item, null);
                    initRightTextHolder(rightTextHolder, contentView, messageItem);
                    break;

                // 右侧图片消息
                case 6:
                    rightImageHolder = new RightImageHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_image_item, null);
                    initRightImageHolder(rightImageHolder, contentView, messageItem);
                    break;

                // 右侧语音消息
                case 7:
                    rightVoiceHolder = new RightVoiceHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_voice_item, null);
                    initRightVoiceHolder(rightVoiceHolder, contentView, messageItem);
                    break;

                // 右侧病历消息
                case 8:
                    rightRecordHolder = new RightRecordHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_record_item, null);
                    initRightRecordHolder(rightRecordHolder, contentView, messageItem);
                    break;

                // 左侧分享病历消息
                case 9:
                    leftShareHolder = new LeftShareHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_share_record_item, null);
                    initLeftShareHolder(leftShareHolder, contentView, messageItem);
                    break;

                // 右侧分享病历消息
                case 10:
                    rightShareHolder = new RightShareHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_share_record_item, null);
                    initRightShareHolder(rightShareHolder, contentView, messageItem);
                    break;

                // 左侧网页信息消息
                case 11:
                    leftWebHolder = new LeftWebHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_web_info_item, null);
                    initLeftWebHolder(leftWebHolder, contentView, messageItem);
                    break;

                // 右侧网页信息消息
                case 12:
                    rightWebHolder = new RightWebHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_web_info_item, null);
                    initRightWebHolder(rightWebHolder, contentView, messageItem);
                    break;

                // 左侧医疗资讯消息
                case 13:
                    leftMedicalHolder = new LeftMedicalHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_medical_consult_item, null);
                    initLeftMedicalHolder(leftMedicalHolder, contentView, messageItem);
                    break;

                // 右侧医疗资讯消息
                case 14:
                    rightMedicalHolder = new RightMedicalHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_medical_consult_item, null);
                    initRightMedicalHolder(rightMedicalHolder, contentView, messageItem);
                    break;
                // 左侧视频消息
                case 15:
                    leftVideoHolder = new LeftVideoHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_left_video_item, null);
                    initLeftVideoHolder(leftVideoHolder, contentView, messageItem);
                    break;
                // 右侧视频消息
                case 16:
                    rightVideoHolder = new RightVideoHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_right_video_item, null);
                    initRightVideoHolder(rightVideoHolder, contentView, messageItem);
                    break;
                // 签到列表消息
                case 17:
                    // The check-in row has no child views to cache, so the view is stored as its
                    // own tag. That lets the reuse branch treat it like the other types.
                    checkInView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_check_in_list_item, null);
                    checkInView.setTag(checkInView);
                    contentView = checkInView;
                    break;
                // MDT成员列表消息
                case 18:
                    mdtMemberHolder = new MdtMemberHolder();
                    contentView = LayoutInflater.from(chatActivity).inflate(R.layout.chating_mdt_member_list_item, null);
                    initMdtHolder(mdtMemberHolder, contentView, messageItem);
                    break;
            }
        } else {
            // The list view recycles a view only into a row of the same view type, which is why
            // casting the tag straight to that type's holder class is valid here.
            switch (type) {
                // 自定义消息
                case 0:
                    customInfoHolder = (CustomInfoHolder) contentView.getTag();
                    break;

                // 左侧文本消息
                case 1:
                    leftTextHolder = (LeftTextHolder) contentView.getTag();
                    break;

                // 左侧图片消息
                case 2:
                    leftImageHolder = (LeftImageHolder) contentView.getTag();
                    break;

                // 左侧语音消息
                case 3:
                    leftVoiceHolder = (LeftVoiceHolder) contentView.getTag();
                    break;

                // 左侧病历消息
                case 4:
                    leftRecordHolder = (LeftRecordHolder) contentView.getTag();
                    break;

                // 右侧文本消息
                case 5:
                    rightTextHolder = (RightTextHolder) contentView.getTag();
                    break;

                // 右侧图片消息
                case 6:
                    rightImageHolder = (RightImageHolder) contentView.getTag();
                    break;

                // 右侧语音消息
                case 7:
                    rightVoiceHolder = (RightVoiceHolder) contentView.getTag();
                    break;

                // 右侧病历消息
                case 8:
                    rightRecordHolder = (RightRecordHolder) contentView.getTag();
                    break;

                // 左侧分享病历消息
                case 9:
                    leftShareHolder = (LeftShareHolder) contentView.getTag();
                    break;

                // 右侧分享病历消息
                case 10:
                    rightShareHolder = (RightShareHolder) contentView.getTag();
                    break;

                // 左侧网页信息消息
                case 11:
                    leftWebHolder = (LeftWebHolder) contentView.getTag();
                    break;

                // 右侧网页信息消息
                case 12:
                    rightWebHolder = (RightWebHolder) contentView.getTag();
                    break;

                // 左侧医疗资讯消息
                case 13:
                    leftMedicalHolder = (LeftMedicalHolder) contentView.getTag();
                    break;

                // 右侧医疗资讯消息
                case 14:
                    rightMedicalHolder = (RightMedicalHolder) contentView.getTag();
                    break;

                // 左侧视频消息
                case 15:
                    leftVideoHolder = (LeftVideoHolder) contentView.getTag();
                    break;

                // 右侧视频消息
                case 16:
                    rightVideoHolder = (RightVideoHolder) contentView.getTag();
                    break;

                // 签到列表消息
                case 17:
                    checkInView = (View) contentView.getTag();
                    break;

                // MDT成员列表消息
                case 18:
                    mdtMemberHolder = (MdtMemberHolder) contentView.getTag();
                    break;
            }
        }

        // 绑定数据
        switch (type) {
            case 0:
                bindCustomInfo(customInfoHolder, messageItem, position);
                break;
            case 1:
                bindLeftText(leftTextHolder, messageItem, position);
                break;
            case 2:
                bindLeftImage(leftImageHolder, messageItem, position);
                break;
            case 3:
                bindLeftVoice(leftVoiceHolder, messageItem, position);
                break;
            case 4:
                bindLeftRecord(leftRecordHolder, messageItem, position);
                break;
            case 5:
                bindRightText(rightTextHolder, messageItem, position);
                break;
            case 6:
                bindRightImage(rightImageHolder, messageItem, position);
                break;
            case 7:
                bindRightVoice(rightVoiceHolder, messageItem, position);
                break;
            case 8:
                bindRightRecord(rightRecordHolder, messageItem, position);
                break;
            case 9:
                bindLeftShare(leftShareHolder, messageItem, position);
                break;
            case 10:
                bindRightShare(rightShareHolder, messageItem, position);
                break;
            case 11:
                bindLeftWeb(leftWebHolder, messageItem, position);
                break;
            case 12:
                bindRightWeb(rightWebHolder, messageItem, position);
                break;
            case 13:
                bindLeftMedical(leftMedicalHolder, messageItem, position);
                break;
            case 14:
                bindRightMedical(rightMedicalHolder, messageItem, position);
                break;
            case 15:
                bindLeftVideo(leftVideoHolder, messageItem, position);
                break;
            case 16:
                bindRightVideo(rightVideoHolder, messageItem, position);
                break;
            case 17:
                // A check-in row shows only its static layout. Tapping it opens the screen's extra
                // panel, and nothing from the message is bound.
                checkInView.setOnClickListener(this::onCheckInClick);
                break;
            case 18:
                bindMdtMemberList(mdtMemberHolder, messageItem, position);
                break;
        }
        return contentView;
    }

    /**
     * A fresh child adapter and layout manager are built on every bind, so the nested list always
     * shows the consultationMembers current at bind time. The runnable passed in only writes a log
     * line.
     */
    private void bindMdtMemberList(MdtMemberHolder holder, MessageItem message, int position) {
        MdtMemberListAdapter mdtMemberListAdapter = new MdtMemberListAdapter();
        mdtMemberListAdapter.setRunnable(this::onCheckInClick2);
        mdtMemberListAdapter.setConsultationMembers(consultationMembers);

        holder.memberList.setLayoutManager(new LinearLayoutManager(chatActivity));
        holder.memberList.setAdapter(mdtMemberListAdapter);
    }

    /**
     * 初始化
     *
     * @param messageItem
     */

    private void initCustomInfoHolder(CustomInfoHolder holder, View iv, MessageItem messageItem) {
        holder.customInfo = iv.findViewById(R.id.tv_custom_info);
        holder.time = iv.findViewById(R.id.tv_time);
        iv.setTag(holder);
    }

    /**
     * Left-side holders carry a name view for the sender. Right-side holders have no name view but
     * carry failIcon and progress for the send status.
     */
    private void initLeftTextHolder(LeftTextHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.text = iv.findViewById(R.id.tv_msg_text);
        holder.body = iv.findViewById(R.id.ll_message_body);
        iv.setTag(holder);
    }

    private void initLeftImageHolder(LeftImageHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        iv.setTag(holder);
    }

    /**
     * The newTip view is the unread marker for received voice. bindLeftVoice and playLeftVoice
     * toggle it from the message's read flag.
     */
    private void initLeftVoiceHolder(LeftVoiceHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.voiceIcon = iv.findViewById(R.id.iv_msg_voice);
        holder.body = iv.findViewById(R.id.ll_message_body);
        holder.newTip = iv.findViewById(R.id.iv_new_tip);
        holder.voiceTime = iv.findViewById(R.id.tv_voice_time);
        iv.setTag(holder);
    }

    private void initLeftRecordHolder(LeftRecordHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.recordBox = iv.findViewById(R.id.rl_record_msg_box);
        holder.receiveName = iv.findViewById(R.id.tv_receive_msg_name);
        holder.receiveMessage = iv.findViewById(R.id.tv_receive_msg_message);
        holder.receiveFee = iv.findViewById(R.id.tv_receive_msg_fee);
        holder.coinYenIcon = iv.findViewById(R.id.iv_coin_yen_small);
        iv.setTag(holder);
    }

    private void initLeftShareHolder(LeftShareHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.shareBox = iv.findViewById(R.id.rl_share_record_msg_box);
        holder.recordName = iv.findViewById(R.id.tv_record_name);
        holder.bedNum = iv.findViewById(R.id.tv_record_bed_num);
        holder.age = iv.findViewById(R.id.tv_record_age);
        holder.genderIcon = iv.findViewById(R.id.iv_record_gender);
        holder.dept = iv.findViewById(R.id.tv_record_dept);
        holder.inHospitalNo = iv.findViewById(R.id.tv_record_in_hospital_no);
        holder.orgName = iv.findViewById(R.id.tv_record_orgName);
        iv.setTag(holder);
    }

    private void initLeftWebHolder(LeftWebHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.text = iv.findViewById(R.id.tv_msg_text);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.body = iv.findViewById(R.id.ll_message_body);
        iv.setTag(holder);
    }

    private void initLeftMedicalHolder(LeftMedicalHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.url = iv.findViewById(R.id.tv_msg_url);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        holder.body = iv.findViewById(R.id.ll_message_body);
        iv.setTag(holder);
    }

    private void initLeftVideoHolder(LeftVideoHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.name = iv.findViewById(R.id.tv_msg_name);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        holder.playIcon = iv.findViewById(R.id.iv_player_video);
        iv.setTag(holder);
    }

    /**
     * Right-side layouts add the failIcon and progress views. The bind methods switch between them
     * based on isSuccessSend, and failIcon is the button that resends.
     */
    private void initRightTextHolder(RightTextHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.text = iv.findViewById(R.id.tv_msg_text);
        holder.body = iv.findViewById(R.id.ll_message_body);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightImageHolder(RightImageHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    /**
     * The member-list row holds only its RecyclerView; its adapter is attached at bind time, not
     * here.
     */
    private void initMdtHolder(MdtMemberHolder holder, View iv, MessageItem messageItem) {
        holder.memberList = iv.findViewById(R.id.rv_mdt_member_list);
        iv.setTag(holder);
    }

    private void initRightVoiceHolder(RightVoiceHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.voiceIcon = iv.findViewById(R.id.iv_msg_voice);
        holder.body = iv.findViewById(R.id.ll_message_body);
        holder.voiceTime = iv.findViewById(R.id.tv_voice_time);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightRecordHolder(RightRecordHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.recordBox = iv.findViewById(R.id.rl_record_msg_box);
        holder.receiveName = iv.findViewById(R.id.tv_receive_msg_name);
        holder.receiveMessage = iv.findViewById(R.id.tv_receive_msg_message);
        holder.receiveFee = iv.findViewById(R.id.tv_receive_msg_fee);
        holder.coinYenIcon = iv.findViewById(R.id.iv_coin_yen_small);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightShareHolder(RightShareHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.shareBox = iv.findViewById(R.id.rl_share_record_msg_box);
        holder.recordName = iv.findViewById(R.id.tv_record_name);
        holder.bedNum = iv.findViewById(R.id.tv_record_bed_num);
        holder.age = iv.findViewById(R.id.tv_record_age);
        holder.genderIcon = iv.findViewById(R.id.iv_record_gender);
        holder.dept = iv.findViewById(R.id.tv_record_dept);
        holder.inHospitalNo = iv.findViewById(R.id.tv_record_in_hospital_no);
        holder.orgName = iv.findViewById(R.id.tv_record_orgName);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightWebHolder(RightWebHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.text = iv.findViewById(R.id.tv_msg_text);
        holder.body = iv.findViewById(R.id.ll_message_body);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightMedicalHolder(RightMedicalHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.url = iv.findViewById(R.id.tv_msg_url);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        holder.body = iv.findViewById(R.id.ll_message_body);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    private void initRightVideoHolder(RightVideoHolder holder, View iv, MessageItem messageItem) {
        holder.time = iv.findViewById(R.id.tv_time);
        holder.face = iv.findViewById(R.id.iv_msg_face);
        holder.image = iv.findViewById(R.id.iv_msg_image);
        holder.failIcon = iv.findViewById(R.id.iv_fail);
        holder.progress = iv.findViewById(R.id.pb_progress);
        iv.setTag(holder);
    }

    /**
     * 绑定
     *
     * @param holder
     * @param message
     * @param position
     */
    @SuppressLint("ResourceAsColor")
    private void bindCustomInfo(CustomInfoHolder holder, MessageItem message, int position) {
        // Type 15 gets a white bordered box with black text; every other custom type gets a gray
        // box with white text. Both branches set the style, so a recycled row never keeps the
        // other look.
        if (15 == message.getMsgType()) {
            holder.customInfo.setBackgroundResource(R.drawable.shape_white_corners_4_stroke_1);
            holder.customInfo.setTextColor(chatActivity.getResources().getColor(R.color.common_font_black));
        } else {
            holder.customInfo.setBackgroundResource(R.drawable.shape_custom_gray_solid_gray_stroke);
            holder.customInfo.setTextColor(chatActivity.getResources().getColor(R.color.white));
        }
        // Check-in notice: the message date is formatted as yyyy-MM-dd HH:mm:ss in the device's
        // default time zone and the separate time label is hidden. For a received message the name
        // comes from the third "|" field when there are at least four fields: "A|B|C|D" gives the
        // name "C". Otherwise msgName is used.
        if (16 == message.getMsgType()) {
            // 签到消息
            long date = message.getDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String time = sdf.format(new Date(date));

            holder.time.setVisibility(View.GONE);
            String txt = "";
            if (message.isComMeg()) {
                String username = message.getMsgName();
                String message1 = message.getMessage();
                if (!CommonUtil.isBlank(message1)) {
                    String mMessageArr[] = message1.split("\\|");
                    if (mMessageArr.length > 3 && mMessageArr[2] != null) {
                        username = mMessageArr[2];
                    }

                }
                txt = (username + " " + "于" + time + "签到");
            } else {
                // A sent check-in always reads as "您", whatever the message holds.
                txt = ("您 " + "于" + time + "签到");
            }
            holder.customInfo.setText(txt);
            // Returning here skips the shared time-label, audio/video and click-listener code
            // below.
            return;
        } else if (19 == message.getMsgType()) {
            // 会诊应答消息
            long date = message.getDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String time = sdf.format(new Date(date));
            holder.time.setVisibility(View.GONE);
            String textString = "";
            String username = message.getMsgName();
            // Reply to a consultation invite, split on "-". With at least four fields, field 2 is
            // the name and field 3 the answer. Only the exact answer "0" reads as refused; any
            // other value, or too few fields, reads as accepted. For example "a-b-C-0" becomes
            // "C拒绝了会诊".
            String mMessageArr[] = message.getMessage().split("-");
            if (mMessageArr.length > 3 && mMessageArr[2] != null) {
                username = mMessageArr[2];
            }
            String isAgreechat = "";
            if (mMessageArr.length > 3 && mMessageArr[3] != null) {
                isAgreechat = mMessageArr[3];
            }
            String meassageContent = "";
            if (isAgreechat.equals("0")) {
                meassageContent = "拒绝";
            } else {
                meassageContent = "接受";
            }
            if (message.isComMeg()) {
                textString = (username + meassageContent + "了会诊");
            } else {
                textString = ("您" + meassageContent + "了会诊");
            }
            holder.customInfo.setText(textString);
            return;

        } else if (12 == message.getMsgType()) {

            // 当前自定义消息| 改约时间消息
            String messageStr = "";
            String userName = "";

            AppointmentTimeBean appointmentTimeBean = JsonUtils.fromJson(
                    message.getRecordMessage(), AppointmentTimeBean.class);
            String appointmentTime = "";
            if (null != appointmentTimeBean) {
                appointmentTime = DateUtils.formatAppointmentTime(
                        CommonUtil.parseLongSafe(appointmentTimeBean.getDateClock()));
            }

            // Looks for the sender among the consultation members. The loop does not break, so if
            // the same identifier occurs twice the last match wins. If the converted profile list
            // is empty, the method returns before any text is set.
            if (null != consultationMembers && consultationMembers.size() > 0) {
                List<TIMUserProfileBean> timUserProfileBeanList = ConsultationMemberEngine.toUserProfileBeans(consultationMembers);
                if (null == timUserProfileBeanList ||
                        timUserProfileBeanList.size() < 1) {
                    return;
                }
                for (TIMUserProfileBean userProfileBean : timUserProfileBeanList) {
                    if (userProfileBean.getIdentifier().equals(message.getIdentify())) {
                        userName = userProfileBean.getName();
                    }
                }
            }

            // 用户姓名
            if (CommonUtil.isBlank(userName)) {
                userName = message.getMsgName();
            }
            // 自己发送的消息
            if (!message.isComMeg()) {
                userName = "你";
            }
            messageStr = userName + "修改了会诊预约时间：" + appointmentTime;
            // Every "font" in the text is renamed, including ones outside tags. Html.fromHtml
            // handles a real font tag itself, but passes unknown tags to the given TagHandler, so
            // this routes them to AnnetTagHandler.
            String content1 = messageStr.replaceAll("font", "AnnetHtmlFont");
            CharSequence charSequence = Html.fromHtml(content1, null, new AnnetTagHandler());
            holder.customInfo.setText(charSequence);

        } else {
            // Types 7, 9 and 15 show the raw message as HTML, with the same font renaming as
            // above.
            String content = message.getMessage();
            String content1 = content.replaceAll("font", "AnnetHtmlFont");
            CharSequence charSequence = Html.fromHtml(content1, null, new AnnetTagHandler());
            holder.customInfo.setText(charSequence);
        }
        // 失效的音视频消息
        if (!message.getAvMsg().getAvRoomId().equals("")) {
            if (!message.getAvMsg().getAvMsgIsValid()) {
                messageStore.handleInvalidAvMessage(message.getSessionId());
            }
        }
        // 时间
        String date = DateUtils.formatMessageTime(message.getDate());
        UiUtils.setText(holder.time, date);
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 重新发起音视频
        holder.customInfo.setOnClickListener(v -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ReinviteActivity.handleAvMessage(message);
            }
        });

    }

    /**
     * Binds a received text. The name comes from getDisplayName, and bindSenderInfo may then
     * replace it with a member or contact-card name before setting the avatar.
     */
    private void bindLeftText(LeftTextHolder holder, final MessageItem message, int position) {
        // 文字内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String txt = message.getMessage();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        // 时间
        UiUtils.setText(holder.time, date);
        // 文字
        UiUtils.setText(holder.text, txt);
        // 昵称
        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 头像
        holder.face.setOnClickListener(v -> onLeftTextAvatarClick(message, v));

        // Tapping the text of an audio/video call message shows a toast and reinvites the call.
        // For plain text the tap does nothing.
        holder.text.setOnClickListener(v -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ToastUtils.show("重新发起音视频");
                ReinviteActivity.handleAvMessage(message);
            }
        });
    }


    private void onLeftTextAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    /**
     * The thumbnail loads from the local path (messageLocal), with a default image as fallback,
     * while tapping it opens the viewer based on the message's messageSrc.
     */
    private void bindLeftImage(final LeftImageHolder holder, final MessageItem message, int position) {

        // 图片内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);
        final String messageSrc = message.getMessageLocal();

        // 时间
        UiUtils.setText(holder.time, date);
        // 图片
        UiUtils.loadImage(messageSrc, holder.image, R.drawable.annet_chat_male);

        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(v -> onLeftImageClick(message, v));
        holder.face.setOnClickListener(v -> onLeftImageAvatarClick(message, v));
    }

    private void onLeftImageClick(MessageItem message, View v) {
        showBigImage(message);
    }

    private void onLeftImageAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    /**
     * Duration and the unread marker are updated only when the message has a local file path.
     * Tapping the bubble body starts playback through the shared player.
     */
    private void bindLeftVoice(final LeftVoiceHolder holder, final MessageItem message, int position) {
        // 音频
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        final String messageSrc = message.getMessageLocal();

        // 时间
        UiUtils.setText(holder.time, date);
        if (!CommonUtil.isBlank(messageSrc)) {
            // 音频时间
            int voiceTime = message.getVoiceTime();
            UiUtils.setText(holder.voiceTime, message.getVoiceTime() + "s");
            // A zero duration is hidden with INVISIBLE, which keeps its space so the bubble width
            // stays the same. The sent-voice layout uses GONE for the same case.
            holder.voiceTime.setVisibility(voiceTime == 0 ? View.INVISIBLE : View.VISIBLE);
            // The unread dot stays until markAsRead sets the read flag; playLeftVoice also hides
            // it right away, before the list refreshes.
            holder.newTip.setVisibility(message.isVread() ? View.INVISIBLE : View.VISIBLE);

        }

        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.body.setOnClickListener(v -> onLeftVoicePlay(holder, message, v));

        holder.face.setOnClickListener(v -> onLeftVoiceAvatarClick(message, v));
    }

    private void onLeftVoicePlay(LeftVoiceHolder holder, MessageItem message, View v) {
        playLeftVoice(holder, message);
    }

    private void onLeftVoiceAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    /**
     * For a received video, isSuccessSend 1 is read as "still downloading": the play icon becomes
     * the loading drawable, and a tap shows a wait toast instead of playing.
     */
    private void bindLeftVideo(final LeftVideoHolder holder, final MessageItem message, int position) {
        // 视频
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);
        String videoUrl = message.getMessageLocal();

        // 时间
        UiUtils.setText(holder.time, date);
        // 视频
        UiUtils.loadImage(videoUrl, holder.image, R.drawable.annet_btn_vedio_play_white_line);

        // 是否正在下载视频
        if (message.getIsSuccessSend() == 1) {
            UiUtils.loadDrawable(holder.playIcon, R.drawable.loading_git);
        } else {
            UiUtils.loadDrawable(holder.playIcon, R.drawable.annet_btn_vedio_play_white_line);
        }

        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 播放视频
        holder.image.setOnClickListener(v -> onLeftVideoBodyClick(message, v));

        holder.face.setOnClickListener(v -> onLeftVideoAvatarClick(message, v));
    }

    /**
     * Uses the same status value as bindLeftVideo, so the icon and the tap behaviour agree.
     */
    private void onLeftVideoBodyClick(MessageItem message, View v) {
        if (message.getIsSuccessSend() == 1) {
            ToastUtils.show("视频下载中，请稍后");
        } else {
            playVideo(message);
        }
    }

    private void onLeftVideoAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    /**
     * Title rule: a parsed patient name gets the "ones_record" suffix. When the JSON does not
     * parse or the name is blank, a fixed "unknown patient" prefix plus "case_history" is shown.
     * The reward fee follows.
     */
    private void bindLeftRecord(final LeftRecordHolder holder, final MessageItem message, int position) {
        // 病历内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        // 赏金
        String recordFee = message.getRecordFee();
        // 时间
        UiUtils.setText(holder.time, date);
        // 解析病历
        CustomRecordBean customRecordBean = JsonUtils.fromJson(message.getRecordMessage(), CustomRecordBean.class);

        String title;
        if (null != customRecordBean) {
            title = customRecordBean.getPatientName();
        } else {
            title = "";
            LogUtils.logMessage("showLeftRecordViewHolder ---- " + "customRecordBean == null");
        }

        if (CommonUtil.isBlank(title)) {
            title = "未知姓名患者的" + CommonUtil.getStringRes(R.string.case_history);
        } else {
            title = title + CommonUtil.getStringRes(R.string.ones_record);
        }
        UiUtils.setText(holder.receiveName, title);

        // 赏金判断 带赏金
        if (!CommonUtil.isBlank(recordFee) && !"0".equals(recordFee)) {
            recordFee = "￥" + CommonUtil.formatTwoDecimals(recordFee);
            UiUtils.setText(holder.receiveFee, recordFee);
            holder.receiveFee.setVisibility(View.VISIBLE);
            holder.coinYenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveFee.setVisibility(View.INVISIBLE);
            holder.coinYenIcon.setVisibility(View.INVISIBLE);
        }


        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.face.setOnClickListener(v -> onLeftRecordAvatarClick(message, v));
        holder.recordBox.setOnClickListener(v -> onLeftRecordBodyClick(message, v));
        // A long press on a plain record offers forwarding with operate 1, which
        // handleRecordAction routes to the medical-record flow.
        holder.recordBox.setOnLongClickListener(v -> onLeftRecordLongPress(message, v));
    }

    private void onLeftRecordAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    private void onLeftRecordBodyClick(MessageItem message, View v) {
        openMedicalRecord(message);
    }

    private boolean onLeftRecordLongPress(MessageItem message, View v) {
        return showTransmitPopup(message, 1);
    }

    /**
     * Binds a received shared record. If recordMessage does not parse as ShareRecordBean, the
     * method stops after the time text, so the name, avatar, time visibility and listeners are not
     * bound for that row.
     */
    private void bindLeftShare(final LeftShareHolder holder, final MessageItem message, int position) {
        // 病历内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        // 病历时间
        UiUtils.setText(holder.time, date);

        ShareRecordBean shareRecordBean = JsonUtils.fromJson(message.getRecordMessage(), ShareRecordBean.class);
        if (null == shareRecordBean) {
            return;
        }
        // 病历时间
        UiUtils.setText(holder.time, date);
        // 姓名
        UiUtils.setText(holder.recordName, shareRecordBean.getName());
        // 床号
        String bedName = shareRecordBean.getBedNum();
        // 性别
        holder.genderIcon.setImageResource("1".equals(shareRecordBean.getGender()) ?
                R.drawable.annet_list_male : R.drawable.annet_list_female);
        UiUtils.setBedNumber(holder.bedNum, bedName);
        UiUtils.setText(holder.age, shareRecordBean.getAge());
        UiUtils.setText(holder.dept, shareRecordBean.getDeptName());
        String patienId;
        // Treattype "1" prefixes the patient number with the outpatient label; any other value
        // uses the inpatient-number label.
        if ("1".equals(shareRecordBean.getTreattype())) {
            patienId = shareRecordBean.getPatientNo();
            patienId = CommonUtil.getStringRes(R.string.outpatient_service_name) + patienId;
        } else {
            patienId = shareRecordBean.getPatientNo();
            patienId = CommonUtil.getStringRes(R.string.patient_sno_name) + patienId;
        }
        UiUtils.setText(holder.inHospitalNo, patienId);
        String orgName = shareRecordBean.getOrgName();
        // The org name is set only when present. If treattype parses to 2, the
        // "on_hospital_record" string is appended. A blank org name leaves the view unchanged.
        if (!CommonUtil.isBlank(shareRecordBean.getOrgName())) {
            if (2 == CommonUtil.parseIntSafe(shareRecordBean.getTreattype())) {
                orgName = orgName + chatActivity.getResources().getString(R.string.on_hospital_record);
            }
            UiUtils.setText(holder.orgName, orgName);
        }

        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 头像
        holder.face.setOnClickListener(v -> onLeftShareAvatarClick(message, v));
        holder.shareBox.setOnClickListener(v -> onLeftShareBodyClick(message, v));
        // Shared records forward with operate 0, the hospital-record flow, unlike plain records,
        // which use 1.
        holder.shareBox.setOnLongClickListener(v -> onLeftShareLongPress(message, v));
    }

    private void onLeftShareAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    private void onLeftShareBodyClick(MessageItem message, View v) {
        openSharedRecord(message);
    }

    private boolean onLeftShareLongPress(MessageItem message, View v) {
        return showTransmitPopup(message, 0);
    }

    /**
     * A web-info row. The message text itself is the URL that a tap on the body opens in the web
     * view titled "云取片".
     */
    private void bindLeftWeb(final LeftWebHolder holder, final MessageItem message, int position) {
        // WEB
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String content = message.getMessage();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        // 时间
        UiUtils.setText(holder.time, date);
        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 头像
        holder.face.setOnClickListener(v -> onLeftWebAvatarClick(message, v));
        // 云取片
        holder.body.setOnClickListener(v -> onImageUrlClick(content, v));
    }

    /**
     * The title and preview image come from a ConsultBean parsed from recordMessage. If it does
     * not parse, the title is empty, the default image shows, and a tap on the body does nothing,
     * because openConsultWebPage ignores a null bean.
     */
    private void bindLeftMedical(final LeftMedicalHolder holder, final MessageItem message, int position) {
        // 医疗资讯
        String date = DateUtils.formatMessageTime(message.getDate());
        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String content = message.getMessage();
        String sessionId = message.getIdentify();

        msgName = getDisplayName(sessionId, msgName);

        String medicalTitle = "";
        String medicalUrl = "";

        ConsultBean webConsultBean = JsonUtils.fromJson(message.getRecordMessage(), ConsultBean.class);
        if (null != webConsultBean) {
            medicalTitle = webConsultBean.getTitle();
            medicalUrl = webConsultBean.getImgUrl();
        }
        // 时间
        UiUtils.setText(holder.time, date);
        // 标题
        UiUtils.setText(holder.url, medicalTitle);
        // 图片
        UiUtils.loadImage(medicalUrl, holder.image, R.drawable.annet_chat_male);

        bindSenderInfo(message, msgName, headIconUrl, holder.face, holder.name);
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // 头像
        holder.face.setOnClickListener(v -> onLeftMedicalAvatarClick(message, v));
        holder.body.setOnClickListener(v -> openConsultWebPageFromClick(webConsultBean, v));
    }

    private void onLeftWebAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    private void onLeftMedicalAvatarClick(MessageItem message, View v) {
        openUserDetail(message);
    }

    /**
     * Binds a sent text. The avatar comes from setSelfFaceUrl rather than bindSenderInfo, and the
     * send status drives the spinner and fail icon.
     */
    private void bindRightText(final RightTextHolder holder, final MessageItem message, int position) {
        // 文字内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String txt = message.getMessage();
        String sessionId = message.getIdentify();

        // 时间
        UiUtils.setText(holder.time, date);
        // 文字
        UiUtils.setText(holder.text, txt);

        setSelfFaceUrl(message, holder.face);

        // 0 发送失败, 1 发送中
        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // Tapping the fail icon resends the same MessageItem. resendMessage first flips the status
        // to 1, so the spinner replaces the icon at once.
        holder.failIcon.setOnClickListener(v -> onRightTextFailClick(message, v));
    }


    private void onRightTextFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private void bindRightImage(final RightImageHolder holder, final MessageItem message, int position) {
        // 图片内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        final String messageSrc = message.getMessageLocal();


        // 时间
        UiUtils.setText(holder.time, date);
        // 图片
        UiUtils.loadImage(messageSrc, holder.image, R.drawable.annet_chat_male);

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;

        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(v -> onRightImageClick(message, v));
        holder.failIcon.setOnClickListener(v -> onRightImageFailClick(message, v));
    }

    private void onRightImageClick(MessageItem message, View v) {
        showBigImage(message);
    }

    private void onRightImageFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private void bindRightVoice(final RightVoiceHolder holder, final MessageItem message, int position) {
        // 音频
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        final String messageSrc = message.getMessageLocal();

        // 时间
        UiUtils.setText(holder.time, date);

        // The duration is updated only when there is a local path; zero hides it with GONE.
        if (!CommonUtil.isBlank(messageSrc)) {
            // 音频时间
            int voiceTime = message.getVoiceTime();
            UiUtils.setText(holder.voiceTime, voiceTime + "s");
            holder.voiceTime.setVisibility(voiceTime == 0 ? View.GONE : View.VISIBLE);
        }

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.body.setOnClickListener(v -> onRightVoicePlay(holder, message, v));
        holder.failIcon.setOnClickListener(v -> onRightVoiceFailClick(message, v));
    }

    private void onRightVoicePlay(RightVoiceHolder holder, MessageItem message, View v) {
        playRightVoice(holder, message);
    }

    private void onRightVoiceFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private void bindRightVideo(final RightVideoHolder holder, MessageItem message, int position) {
        // 视频
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        final String messageSrc = message.getMessageLocal();

        // 时间
        UiUtils.setText(holder.time, date);

        UiUtils.loadImage(messageSrc, holder.image, R.drawable.annet_btn_vedio_play_white_line);

        setSelfFaceUrl(message, holder.face);

        // A sent video also counts as in progress when the status is -1, in addition to 1. Only 0
        // shows the fail icon.
        switch (message.getIsSuccessSend()) {
            case 1:
            case -1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                LogUtils.logMessage("视频消息状态为: 发送失败");
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(v -> onRightVideoPlay(message, v));
        holder.failIcon.setOnClickListener(v -> onRightVideoFailClick(message, v));
    }

    private void onRightVideoPlay(MessageItem message, View v) {
        playVideo(message);
    }

    private void onRightVideoFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    /**
     * Unlike the received variant, the title starts as recordTitle. It is replaced by the parsed
     * patient name whenever the JSON parses, even if that name is blank, in which case the
     * fallback title is used.
     */
    private void bindRightRecord(final RightRecordHolder holder, final MessageItem message, int position) {
        // 病历内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        // 时间
        UiUtils.setText(holder.time, date);
        // 病历标题
        String title = message.getRecordTitle();
        // 赏金
        String recordFee = message.getRecordFee();
        // 解析病历
        CustomRecordBean customRecordBean = JsonUtils.fromJson(message.getRecordMessage(), CustomRecordBean.class);
        if (null != customRecordBean) {
            title = customRecordBean.getPatientName();
        } else {
            LogUtils.logMessage("showRightRecordViewHolder ---- " + "customRecordBean == null");
        }

        if (CommonUtil.isBlank(title)) {
            title = "未知姓名患者的" + CommonUtil.getStringRes(R.string.case_history);
        } else {
            title = title + CommonUtil.getStringRes(R.string.ones_record);
        }
        UiUtils.setText(holder.receiveName, title);

        // 赏金判断 带赏金
        if (!CommonUtil.isBlank(recordFee) && !"0".equals(recordFee)) {
            recordFee = "￥" + CommonUtil.formatTwoDecimals(recordFee);
            UiUtils.setText(holder.receiveFee, recordFee);
            holder.receiveFee.setVisibility(View.VISIBLE);
            holder.coinYenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveFee.setVisibility(View.INVISIBLE);
            holder.coinYenIcon.setVisibility(View.INVISIBLE);
        }

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.failIcon.setOnClickListener(v -> onRightRecordFailClick(message, v));
        holder.recordBox.setOnClickListener(v -> onRightRecordClick(message, v));
        holder.recordBox.setOnLongClickListener(v -> onRightRecordLongPress(message, v));
    }

    private void onRightRecordClick(MessageItem message, View v) {
        openMedicalRecord(message);
    }

    private void onRightRecordFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private boolean onRightRecordLongPress(MessageItem message, View v) {
        return showTransmitPopup(message, 1);
    }

    /**
     * The shared-record JSON is checked before anything is bound. If it fails to parse, even the
     * time text stays as it was on the recycled view.
     */
    private void bindRightShare(final RightShareHolder holder, final MessageItem message, int position) {
        // 分享病历内容
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        // 分享病历对象
        ShareRecordBean shareRecordBean = JsonUtils.fromJson(message.getRecordMessage(), ShareRecordBean.class);
        if (null == shareRecordBean) {
            return;
        }
        // 病历时间
        UiUtils.setText(holder.time, date);
        // 姓名
        UiUtils.setText(holder.recordName, shareRecordBean.getName());
        // 床号
        String bedName = shareRecordBean.getBedNum();
        // 性别
        holder.genderIcon.setImageResource("1".equals(shareRecordBean.getGender()) ?
                R.drawable.annet_list_male : R.drawable.annet_list_female);
        UiUtils.setBedNumber(holder.bedNum, bedName);
        UiUtils.setText(holder.age, shareRecordBean.getAge());
        UiUtils.setText(holder.dept, shareRecordBean.getDeptName());
        String patienId;
        if ("1".equals(shareRecordBean.getTreattype())) {
            patienId = shareRecordBean.getPatientNo();
            patienId = CommonUtil.getStringRes(R.string.outpatient_service_name) + patienId;
        } else {
            patienId = shareRecordBean.getPatientNo();
            patienId = CommonUtil.getStringRes(R.string.patient_sno_name) + patienId;
        }
        UiUtils.setText(holder.inHospitalNo, patienId);
        String orgName = shareRecordBean.getOrgName();
        if (!CommonUtil.isBlank(shareRecordBean.getOrgName())) {
            if (2 == CommonUtil.parseIntSafe(shareRecordBean.getTreattype())) {
                orgName = orgName + chatActivity.getResources().getString(R.string.on_hospital_record);
            }
            UiUtils.setText(holder.orgName, orgName);
        }

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;

        }
        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.failIcon.setOnClickListener(v -> onRightShareFailClick(message, v));
        holder.shareBox.setOnClickListener(v -> onRightShareClick(message, v));
        holder.shareBox.setOnLongClickListener(v -> onRightShareLongPress(message, v));
    }

    private void onRightShareClick(MessageItem message, View v) {
        openSharedRecord(message);
    }

    private void onRightShareFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private boolean onRightShareLongPress(MessageItem message, View v) {
        return showTransmitPopup(message, 0);
    }

    /**
     * Sent web-info rows open the message text in the web view on tap, like received ones, but
     * through onCloudImageClick.
     */
    private void bindRightWeb(final RightWebHolder holder, final MessageItem message, int position) {
        // WEB
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String text = message.getMessage();
        String sessionId = message.getIdentify();

        // 时间
        UiUtils.setText(holder.time, date);

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.failIcon.setOnClickListener(v -> onRightWebFailClick(message, v));
        holder.body.setOnClickListener(v -> onCloudImageClick(text, v));
    }

    /**
     * Same ConsultBean parsing as bindLeftMedical. The bean captured by the click lambda is the
     * one parsed at this bind.
     */
    private void bindRightMedical(RightMedicalHolder holder, MessageItem message, int position) {
        // 医疗资讯
        String date = DateUtils.formatMessageTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String content = message.getMessage();
        String sessionId = message.getIdentify();

        String medicalTitle = "";
        String medicalUrl = "";
        ConsultBean webConsultBean = JsonUtils.fromJson(message.getRecordMessage(), ConsultBean.class);
        if (null != webConsultBean) {
            medicalTitle = webConsultBean.getTitle();
            medicalUrl = webConsultBean.getImgUrl();
        }
        // 时间
        UiUtils.setText(holder.time, date);
        // 标题
        UiUtils.setText(holder.url, medicalTitle);
        // 图片
        UiUtils.loadImage(medicalUrl, holder.image, R.drawable.annet_chat_male);

        setSelfFaceUrl(message, holder.face);

        switch (message.getIsSuccessSend()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failIcon.setVisibility(View.GONE);
                break;
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                break;
        }

        // 是否显示时间
        if (shouldShowTime(message, position)) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        holder.failIcon.setOnClickListener(v -> onRightMedicalFailClick(message, v));
        holder.body.setOnClickListener(v -> onRightConsultClick(webConsultBean, v));
    }

    private void onRightMedicalFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private void onRightConsultClick(ConsultBean webConsultBean, View v) {
        openConsultWebPage(webConsultBean);
    }

    private void onRightWebFailClick(MessageItem message, View v) {
        resendMessage(message);
    }

    private void onCloudImageClick(String text, View v) {
        X5WebViewActivity.startWithTitle(chatActivity, text, "云取片");
    }

    /**
     * Opens the screen's extra panel; the tapped view is not used.
     */
    private void onCheckInClick(View v) {
        chatActivity.showExtraPanel();
    }

    /**
     * Runnable handed to the member-list adapter; it only writes a log line.
     */
    private void onCheckInClick2() {
        LogUtils.logMessage("会诊成员表");
    }

    /**
     * Marks the message as sending before the send call, so the row changes from fail icon to
     * spinner. If the sender singleton is null, nothing happens and the status stays as it was.
     */
    private void resendMessage(MessageItem msg) {
        ConsultMessageSender consultMessageSender = ConsultMessageSender.getInstance();
        if (null != consultMessageSender) {
            this.updateSendStatus(msg.getMsgId(), 1);
            consultMessageSender.sendMessageItem(msg);
        }

    }

    /**
     * Loads an avatar only when the message's identify equals the logged-in user id. A blank
     * identify shows the default face. For any other id the image view is left as it was.
     */
    private void setSelfFaceUrl(MessageItem message, ImageView selfFace) {
        String identify = message.getIdentify();

        if (CommonUtil.isBlank(identify)) {
            LogUtils.logMessage("setSelfFaceUrl ---- " + "StringUtil.StringisEmpty(identify)");
            selfFace.setImageResource(R.drawable.annet_chat_male);
        } else {
            if (UserSession.getUserId().equals(identify)) {
                UserBaseInfoBean userBaseInfoBean = UserInfoManager.getInstance().getUserStore().getUser(identify);
                String headIconUrl = userBaseInfoBean.getHeadIconUrl();
                showFaceUrl(headIconUrl, selfFace);
            }
        }
    }

    /**
     * Video plays only from its local path. A blank path shows a "not found" toast instead of
     * opening the player.
     */
    private void playVideo(MessageItem msg) {
        String localPath = msg.getMessageLocal();

        if (CommonUtil.isBlank(localPath)) {
            ToastUtils.show("视频不存在");
        } else {
            PlayerActivity.startPlayer(chatActivity, localPath);
        }
    }

    /**
     * The message text is opened as a URL in the web view titled "云取片".
     */
    private void onImageUrlClick(String text, View v) {
        X5WebViewActivity.startWithTitle(chatActivity, text, "云取片");
    }

    /**
     * Marks the message read first, even if there is no file to play. Any current playback is then
     * stopped and reset, and the tapped row's icon becomes an animated drawable. The file is
     * prepared synchronously and started; listeners are attached to this row's holder on each
     * play.
     */
    private void playLeftVoice(LeftVoiceHolder holder, MessageItem entity) {
        markAsRead(entity);

        String voicePath = entity.getMessageLocal();

        if (CommonUtil.isBlank(voicePath)) {
            return;
        }
        if (null == mediaPlayer) {
            return;
        }

        // Only a player that is playing is stopped here. A finished or failed player has already
        // been reset to idle by the completion or error handler, which setDataSource below needs.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            if (null != voiceAnimation) {
                voiceAnimation.stop();
            }
        }

        // The animated background must be an AnimationDrawable for the cast on the next line.
        // setOneShot(false) makes it loop until something calls stop.
        holder.voiceIcon.setBackgroundResource(R.drawable.translate_voice_play_left);
        holder.newTip.setVisibility(View.INVISIBLE);
        voiceAnimation = (AnimationDrawable) holder.voiceIcon.getBackground();
        voiceAnimation.setOneShot(false);
        voiceAnimation.start();
        try {
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            voiceAnimation.stop();
            holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
        }

        mediaPlayer.setOnCompletionListener(mp -> onVoiceCompletionLeft(holder, mp));

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The reset here returns the player to idle for the next playback.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            voiceAnimation.stop();
            holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            return true;
        });
    }

    /**
     * operate 0 comes from shared-record long presses and opens the hospital-record flow; 1 comes
     * from plain-record long presses and opens the medical-record flow. Any other value does
     * nothing.
     */
    private void handleRecordAction(MessageItem entity, int operate) {
        if (operate == 0) {
            openHospitalRecordForSelect(entity);
        } else if (1 == operate) {
            openMedicalRecordForSelect(entity);
        }
    }

    /*播放自己的语音*/
    private void playRightVoice(final RightVoiceHolder holder, MessageItem entity) {
        markAsRead(entity);

        String voicePath = entity.getMessageLocal();

        if (CommonUtil.isBlank(voicePath)) {
            return;
        }

        if (null == mediaPlayer) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            if (null != voiceAnimation) {
                voiceAnimation.stop();
            }
        }

        holder.voiceIcon.setBackgroundResource(R.drawable.translate_voice_play_right);

        voiceAnimation = (AnimationDrawable) holder.voiceIcon.getBackground();
        voiceAnimation.setOneShot(false);
        voiceAnimation.start();
        try {
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            voiceAnimation.stop();
            holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_right_zero);
        }

        mediaPlayer.setOnCompletionListener(mp -> onVoiceCompletionRight(holder, mp));

        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            voiceAnimation.stop();
            holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_right_zero);
            return true;
        });

    }

    /*第一条消息(群聊除外)或与上一条消息间隔三分钟以上时显示时间*/
    private boolean shouldShowTime(MessageItem message, int position) {
        if (0 == position && 2 != message.getChatType()) {
            return true;
        }
        if (1 == position && 7 == message.getMsgType()) {
            return true;
        }
        if (position == 0) {
            return false;
        }

        MessageItem preMessage = (MessageItem) getItem(position - 1);
        long interval = message.getDate() - preMessage.getDate();

        // The difference is signed, so a row dated earlier than the one above it gives a negative
        // interval and hides its time.
        return interval >= 3 * 60 * 1000;
    }

    /**
     * Appends to the shared list and redraws. Like every notifyDataSetChanged caller here, it must
     * run on the main thread.
     */
    public void addMessage(MessageItem mMsgItem) {
        messages.add(mMsgItem);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first row whose id equals msgId, or -1. msgId must not be null,
     * because equals is called on it.
     */
    private int findMessagePosition(String msgId) {
        if (null != messages && messages.size() >= 1) {
            for (int i = 0; i < messages.size(); i++) {
                if (msgId.equals(messages.get(i).getMsgId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 更新消息发送状态
     *
     * @param msgId         消息id
     * @param isSuccessSend 发送状态
     */
    public void updateSendStatus(String msgId, int isSuccessSend) {
        if (null == messages || messages.size() < 1) {
            return;
        }
        int position = findMessagePosition(msgId);
        if (position < 0 || position >= messages.size()) {
            return;
        }

        MessageItem message = messages.get(position);
        if (null != message) {
            message.setIsSuccessSend(isSuccessSend);
            this.notifyDataSetChanged();
        } else {
            LogUtils.logMessage("更新消息对象不能为空！");
        }
    }

    /**
     * A null or empty list is ignored and the previous cards are kept. No redraw is triggered, so
     * visible rows update only on the next bind.
     */
    public void setUserCards(List<UserCardBean> userCardList) {
        if (null != userCardList && userCardList.size() >= 1) {
            this.userCards = userCardList;
        } else {
            LogUtils.logMessage("setUserCardMembers ---- userCardList == null || userCardList.size() < ");
        }
    }

    /**
     * Like setUserCards, it ignores empty input and does not redraw. refreshConsultationMembers is
     * the variant that also redraws.
     */
    public void setConsultationMembers(List<ConsultationMember> consultationMemberList) {
        if (null != consultationMemberList && consultationMemberList.size() >= 1) {
            this.consultationMembers = consultationMemberList;
        }
    }

    public void refreshConsultationMembers(List<ConsultationMember> consultationMemberList) {
        if (null != consultationMemberList && consultationMemberList.size() >= 1) {
            this.consultationMembers = consultationMemberList;
            notifyDataSetChanged();
        }
    }

    /**
     * Gives the screen access to the shared player, for example to stop or release it when the
     * chat closes.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Each holder class caches the child views of one layout, so a recycled row is bound without
     * repeated findViewById. Field names match what the init methods fill.
     */
    class CustomInfoHolder {
        TextView time;
        TextView customInfo;
    }

    class MdtMemberHolder {
        RecyclerView memberList;
    }

    class LeftTextHolder {
        TextView time;
        TextView name;
        ImageView face;
        TextView text;
        LinearLayout body;
    }

    class LeftImageHolder {
        TextView time;
        TextView name;
        ImageView face;
        ImageView image;
    }

    class LeftVideoHolder {
        TextView time;
        TextView name;
        ImageView face;
        ImageView image;
        ImageView playIcon;
    }

    class LeftVoiceHolder {
        TextView time;
        TextView name;
        ImageView face;
        ImageView voiceIcon;
        ImageView newTip;
        TextView voiceTime;
        LinearLayout body;
    }

    class LeftRecordHolder {
        TextView time;
        TextView name;
        ImageView face;
        RelativeLayout recordBox;
        TextView receiveName;
        TextView receiveMessage;
        TextView receiveFee;
        ImageView coinYenIcon;
    }

    class LeftShareHolder {
        TextView time;
        TextView name;
        ImageView face;
        RelativeLayout shareBox;
        TextView recordName;
        TextView bedNum;
        ImageView genderIcon;
        TextView age;
        TextView dept;
        TextView inHospitalNo;
        TextView orgName;
    }

    class LeftWebHolder {
        TextView time;
        TextView name;
        ImageView face;
        TextView text;
        RelativeLayout body;
    }

    class LeftMedicalHolder {
        TextView time;
        TextView name;
        ImageView face;
        TextView url;
        ImageView image;
        LinearLayout body;
    }

    class RightTextHolder {
        TextView time;
        ImageView face;
        TextView text;
        LinearLayout body;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightImageHolder {
        TextView time;
        ImageView face;
        ImageView image;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightVideoHolder {
        TextView time;
        ImageView face;
        ImageView image;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightVoiceHolder {
        TextView time;
        ImageView face;
        ImageView voiceIcon;
        TextView voiceTime;
        LinearLayout body;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightRecordHolder {
        TextView time;
        ImageView face;
        RelativeLayout recordBox;
        TextView receiveName;
        TextView receiveMessage;
        TextView receiveFee;
        ImageView coinYenIcon;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightShareHolder {
        TextView time;
        ImageView face;
        RelativeLayout shareBox;
        TextView recordName;
        TextView bedNum;
        ImageView genderIcon;
        TextView age;
        TextView dept;
        TextView inHospitalNo;
        ProgressBar progress;
        ImageView failIcon;
        TextView orgName;
    }

    class RightWebHolder {
        TextView time;
        ImageView face;
        TextView text;
        RelativeLayout body;
        ProgressBar progress;
        ImageView failIcon;
    }

    class RightMedicalHolder {
        TextView time;
        ImageView face;
        TextView url;
        ImageView image;
        LinearLayout body;
        ProgressBar progress;
        ImageView failIcon;
    }

    /**
     * Always returns true, which consumes the long press so no click follows it. While the popup
     * is showing it returns at once. Otherwise it inflates a new full-screen popup with dimmed
     * background and shows it at the bottom of the screen's anchorView.
     */
    private boolean showTransmitPopup(MessageItem entity, int operate) {
        // 当弹出框显示时, 不再弹出
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }

        // 加载布局
        View contentView = LayoutInflater.from(chatActivity).inflate(R.layout.trans_popup_window, null);
        Button OK = contentView.findViewById(R.id.btn_transmit);
        Button CANCEL = contentView.findViewById(R.id.btn_cancel);
        OK.setText(R.string.trans_record);

        OK.setOnClickListener(v -> onTransmitConfirm(entity, operate, v));
        CANCEL.setOnClickListener(v -> onPopupCancel(v));
        PopupBuilder.Builder builder = new PopupBuilder.Builder(chatActivity);
        //参数自定义
        builder.setContentView(contentView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);
        popupWindow = builder.create();
        popupWindow.showAtLocation(chatActivity.anchorView, Gravity.BOTTOM, 0, 0);

        return true;
    }

    private void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Starts the chosen forward flow, which runs asynchronously, and closes the popup without
     * waiting for the result.
     */
    private void onTransmitConfirm(MessageItem entity, int operate, View v) {
        handleRecordAction(entity, operate);
        dismissPopup();
    }

    private void onPopupCancel(View v) {
        dismissPopup();
    }

    /*通过用户id获取用户姓名*/
    private String getDisplayName(String sessionId, String msgName) {
        if (!CommonUtil.isBlank(msgName)) {
            return msgName;
        }
        if (CommonUtil.isBlank(sessionId)) {
            LogUtils.logMessage("getNameByUserId ---- " + "StringUtil.StringisEmpty(sessionId) 返回 空字符串");
            return "";
        }
        FriendsBaseInfoBean friendsBaseInfoBean =
                UserInfoManager.getInstance().getFriendStore().getFriend(sessionId);
        if (null == friendsBaseInfoBean) {
            LogUtils.logMessage("getNameByUserId ---- " + "userBean == null 返回 sessionId");
            return sessionId;
        }
        String name = friendsBaseInfoBean.getName();
        if (CommonUtil.isBlank(name)) {
            LogUtils.logMessage("getNameByUserId ---- " + "StringUtil.StringisEmpty(name)");
            return sessionId;
        }

        return name;
    }

    /*显示发送者的头像和名字*/
    private void bindSenderInfo(MessageItem message, String msgName,
                               String headIconUrl, ImageView face, TextView name) {
        String sessionId = message.getIdentify();
        // 该账号显示固定名称
        String identifyNumber = "200061";
        if (identifyNumber.equals(sessionId)) {
            UiUtils.setText(name, CommonUtil.getStringRes(R.string.annet_anan));
        } else {
            if ( null != consultationMembers && consultationMembers.size() > 0) {
                List<TIMUserProfileBean> timUserProfileBeanList = ConsultationMemberEngine.toUserProfileBeans(consultationMembers);
                if (null == timUserProfileBeanList ||
                        timUserProfileBeanList.size() < 1) {
                    return;
                }
                // No break: if more than one profile matches, the last match sets the name. If
                // none match, the name view keeps whatever it showed before.
                for (TIMUserProfileBean userProfileBean : timUserProfileBeanList) {
                    if ( userProfileBean.getIdentifier().equals(message.getIdentify())) {
                        UiUtils.setText(name, userProfileBean.getName());
                    }
                }
            } else if (null != userCards && userCards.size() > 0) {
                // Each non-matching card sets a fallback name, so the result depends on order. If
                // a card matches, its name overwrites the fallbacks and the loop stops; if none
                // match, the fallback stays. The fallback is msgName, or the user store name when
                // msgName is blank.
                for (UserCardBean userCardBean : userCards) {
                    if (sessionId.equals(userCardBean.getUserId())) {
                        UiUtils.setText(name, userCardBean.getName());
                        break;
                    } else {
                        if (CommonUtil.isBlank(msgName)) {
                            UiUtils.setText(name, UserInfoManager.getInstance().getUserStore().getUser(sessionId).getName());
                        } else {
                            UiUtils.setText(name, msgName);
                        }
                    }
                }
            } else {
                UiUtils.setText(name, msgName);
            }
        }

        String identify = message.getIdentify();
        // The current user's avatar always comes from the user store, ignoring headIconUrl. For
        // other senders, a blank URL falls back to the friend store, and if that has none,
        // showFaceUrl shows the default face.
        if (UserSession.getUserId().equals(identify)) {
            UserBaseInfoBean userBaseInfoBean = UserInfoManager.getInstance().getUserStore().getUser(sessionId);
            headIconUrl = userBaseInfoBean.getHeadIconUrl();
            showFaceUrl(headIconUrl, face);
        } else if (CommonUtil.isBlank(headIconUrl)) {
            LogUtils.logMessage("setMessageFaceName ---- " + "StringUtil.StringisEmpty(headIconUrl)");

            if (CommonUtil.isBlank(sessionId)) {
                LogUtils.logMessage("setMessageFaceName ---- " + "StringUtil.StringisEmpty(sessionId)");
                face.setImageResource(R.drawable.annet_chat_male);
            } else {
                FriendsBaseInfoBean friendBean = UserInfoManager.getInstance().getFriendStore()
                        .getFriend(sessionId);
                if (null != friendBean) {
                    headIconUrl = friendBean.getHeadIconUrl();
                }
                showFaceUrl(headIconUrl, face);

            }
        } else {
            showFaceUrl(headIconUrl, face);
        }
    }

    /**
     * A blank URL sets the default face directly. Otherwise the image loads with that default as
     * placeholder, so a row never keeps another sender's avatar.
     */
    private void showFaceUrl(String headIconUrl, ImageView faceImageView) {

        if (CommonUtil.isBlank(headIconUrl)) {
            LogUtils.logMessage("showFaceUrl ---- " + "StringUtil.StringisEmpty(headIconUrl)");
            faceImageView.setImageResource(R.drawable.annet_chat_male);
        } else {
            UiUtils.loadImage(headIconUrl, faceImageView, R.drawable.annet_chat_male);
        }
    }

    /*标记为已读*/
    private synchronized void markAsRead(MessageItem entity) {
        int position = findMessagePosition(entity.getMsgId());
        if (position < 0 || position >= messages.size()) {
            return;
        }
        messages.get(position).setVread(true);

        messageStore.setVoiceRead(entity.getMsgId(), entity.getSessionId());

        notifyDataSetChanged();
    }

    /*
     * 查看大图
     */
    private void showBigImage(MessageItem entity) {
        final String localPath = entity.getMessageSrc();
        if (CommonUtil.isBlank(localPath)) {
            return;
        }
        // 同一会话的图片地址列表
        List<String> imgUrlList =
                messageStore.getImageUrls(entity.getSessionId());

        if (null == imgUrlList || imgUrlList.size() < 1) {
            LogUtils.logMessage("showBigImage ---- " + "imgUrlList == null || imgUrlList.size() < 1");
            return;
        }
        Bundle param = new Bundle();
        // 遍历url列表,找到当前点击查看大图片消息对象的本地路径或服务器路径相当的url
        // 将当前点击查看大图片消息对象的本地路径或服务器路径
        // 替换成message对象的服务器路径保证了list的顺序
        for (int i = 0; i < imgUrlList.size(); i++) {
            if (imgUrlList.get(i).equals(localPath) ||
                    imgUrlList.get(i).equals(entity.getMessageLocal())) {
                imgUrlList.set(i, localPath);
                param.putInt("position", i);
            }
        }

        // The cast requires the store to return an ArrayList; any other List type would throw
        // here.
        param.putStringArrayList("imgUrl", (ArrayList<String>) imgUrlList);
        Intent intent = new Intent(chatActivity, ChatBigImgActivity.class);
        intent.putExtras(param);
        chatActivity.startActivity(intent);
    }

    /*打开病历*/
    private void openSharedRecord(MessageItem entity) {
        ShareRecordBean shareRecordM = JsonUtils.fromJson(entity.getRecordMessage(), ShareRecordBean.class);
        if (null == shareRecordM) {
            return;
        }

        // 分享病历创建时间
        long recordTime = CommonUtil.parseLongSafe(shareRecordM.getCreateTime());
        // 分享病历授权时间
        long recordPower = CommonUtil.parseLongSafe(shareRecordM.getPowerTime());

        // 当前时间
        long currentTime = System.currentTimeMillis();

        // 病历过期
        if ( recordTime != 0 && recordPower != 0 &&
                ((currentTime - recordTime) > recordPower)) {
            ToastUtils.show("病历已过期");
            return;
        }

        // 检查令牌
        if (CommonUtil.isBlank(shareRecordM.getPatientToken())) {
            LogUtils.logMessage("查看的分享病历Token为空！");
            return;
        }

        ActionLogger.log(24);

        String patientSno = shareRecordM.getPatientSno();
        String patientName = shareRecordM.getName();
        String age = shareRecordM.getAge();
        String bedNum = shareRecordM.getBedNum();
        String deptName = shareRecordM.getDeptName();
        String deptCode = shareRecordM.getDeptCode();
        String cdsVersion = shareRecordM.getCdsVersion();
        String orgCode = shareRecordM.getOrgCode();
        String orgIP = shareRecordM.getOrgIP();
        String orgPort = shareRecordM.getOrgPort();
        String token = shareRecordM.getPatientToken();
        boolean isVpn = shareRecordM.getIsVpn();
        String vpnUrl = shareRecordM.getVpnIp();
        String vpnPwd = shareRecordM.getVpnPassword();
        String vpnPort = shareRecordM.getVpnPort();
        String vpnUser = shareRecordM.getVpnUser();

        // 病历资料
        Consultation consultation = new Consultation();
        // The patient token is stored both as the consultation id and as the token.
        consultation.setConsultationId(token);
        consultation.setPatientSnoType(shareRecordM.getTreattype());
        consultation.setPatientSno(patientSno);
        consultation.setPatientName(patientName);
        consultation.setPatientAge(age);
        consultation.setPatientBedNo(bedNum);
        consultation.setPatientDepartment(deptName);
        consultation.setPatientDeptCode(deptCode);

        // The VPN flag travels as the string "1" or "0" rather than a boolean.
        consultation.setIsVpn(isVpn ? "1" : "0");
        consultation.setVpnIp(vpnUrl);
        consultation.setVpnPassword(vpnPwd);
        consultation.setVpnPort(vpnPort);
        consultation.setVpnUser(vpnUser);

        consultation.setCdsVersion(cdsVersion);
        consultation.setSessionId(entity.getSessionId());
        consultation.setOrgCode(orgCode);
        consultation.setOrgIP(orgIP);
        consultation.setOrgPort(orgPort);
        consultation.setToken(token);
        consultation.setInSameScreen(3);

        Intent intent = new Intent(chatActivity, ConsultationMedicalMainActivity.class);
        intent.putExtra("consultationMode", 1);
        intent.putExtra("consultation", consultation);
        intent.putExtra("hospital", new NewHospitalBean(consultation));

        // 跳转控制
        if (ConsultationBinder.hasOrgPermission(orgCode)) {
            chatActivity.startActivity(intent);
        } else {
            LogUtils.logMessage("您没有“" + shareRecordM.getOrgName() + "”的病历权限！");
            ToastUtils.show(chatActivity.getResources().getString(R.string.send_record_error));
        }
    }

    /*查看病历详情*/
    private void openMedicalRecord(MessageItem entity) {
        CustomRecordBean customRecordM = JsonUtils.fromJson(entity.getRecordMessage(), CustomRecordBean.class);
        if (null == customRecordM) {
            LogUtils.logMessage("getMedicalRedirectInfo ---- " + "customRecordBean == null");
            return;
        }
        DialogUtil.showLoading(chatActivity);
        ResponseCallBack callBack = new ResponseCallBack() {

            @Override
            public void failCallBack(String txt) {
                DialogUtil.dismissLoading();
                ToastUtils.show(txt);
            }

            @Override
            public void successCallBack(Object info) {
                // Only a MedicalRecordBean result closes the loading dialog and opens the record
                // screen.
                if (info instanceof MedicalRecordBean) {
                    DialogUtil.dismissLoading();
                    MedicalRecordBean medicalRecordBean = (MedicalRecordBean) info;
                    medicalRecordBean.setRECORD_MODE(3);
                    Intent intent = new Intent(chatActivity, MedicalRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                    intent.putExtras(bundle);
                    chatActivity.startActivity(intent);
                }
            }
        };
        MedicalRecordEngine.getInstance().getMedicalRecord(customRecordM.getMedicalId(), callBack);
    }

    /**
     * Forward flow for plain records. It fetches the full record by id, then opens the member
     * picker in mode 5 with the record, using request code 123, so the hosting screen receives the
     * outcome in onActivityResult.
     */
    private void openMedicalRecordForSelect(final MessageItem entity) {
        CustomRecordBean customRecordM = JsonUtils.fromJson(entity.getRecordMessage(), CustomRecordBean.class);
        if (null == customRecordM) {
            LogUtils.logMessage("getMedicalRedirectInfo ---- " + "customRecordBean == null");
            return;
        }
        ResponseCallBack callBack = new ResponseCallBack() {

            @Override
            public void failCallBack(String txt) {
                LogUtils.logMessage(txt);
                ToastUtils.show(txt);
            }

            @Override
            public void successCallBack(Object info) {
                MedicalRecordBean medicalRecordBean = (MedicalRecordBean) info;

                if (null != medicalRecordBean) {
                    Intent intent = new Intent();
                    intent.setClass(chatActivity, SelectGroupMemberActivity.class);
                    intent.putExtra("mode", 5);
                    intent.putExtra("medicalRecordBean", medicalRecordBean);

                    chatActivity.startActivityForResult(intent,123);
                }
            }
        };
        MedicalRecordEngine.getInstance().getMedicalRecord(customRecordM.getMedicalId(), callBack);

    }

    /**
     * Forward flow for shared records. It fetches the hospital by the share's org code, fills that
     * hospital's focus patient with the share's patient fields, and opens the member picker in
     * mode 200 with both objects.
     */
    private void openHospitalRecordForSelect(MessageItem entity) {
        final ShareRecordBean shareRecordM = JsonUtils.fromJson(entity.getRecordMessage(), ShareRecordBean.class);
        if (null == shareRecordM) {
            return;
        }

        ResponseCallBack callBack = new ResponseCallBack() {

            @Override
            public void failCallBack(String txt) {
                LogUtils.logMessage(txt);
                ToastUtils.show(txt);
            }

            @Override
            public void successCallBack(Object info) {
                NewHospitalBean hospitalBean = (NewHospitalBean) info;
                // 患者数据
                PatientBean patientBean = hospitalBean.getFocusPatient();
                patientBean.setDeptName(shareRecordM.getDeptName());
                patientBean.setPatientName(shareRecordM.getName());
                patientBean.setGender(shareRecordM.getGender());
                patientBean.setAge(shareRecordM.getAge());
                patientBean.setBedNo(shareRecordM.getBedNum());
                patientBean.setPatientSno(shareRecordM.getPatientSno());
                patientBean.setPatientNo(shareRecordM.getPatientNo());
                patientBean.setTreatType(shareRecordM.getTreattype());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // 院区资料
                bundle.putSerializable("hospital", hospitalBean);
                // 患者数据
                bundle.putSerializable("patient", patientBean);
                bundle.putInt("mode", 200);
                intent.putExtras(bundle);
                intent.setClass(chatActivity, SelectGroupMemberActivity.class);
                chatActivity.startActivity(intent);
            }
        };
        HospitalEngineImpl.getInstance().getHospitalInfo(shareRecordM.getOrgCode(), callBack);
    }

    /*打开用户详情*/
    private void openUserDetail(MessageItem entity) {

        if (consultationMembers != null && consultationMembers.size() > 0) {
            List<TIMUserProfileBean> timUserProfileBeans =
                    ConsultationMemberEngine.toUserProfileBeans(consultationMembers);
            if (null == timUserProfileBeans ||
                    timUserProfileBeans.size() < 1) {
                return;
            }

            for (TIMUserProfileBean userProfileBean : timUserProfileBeans) {
                if (userProfileBean.getIdentifier().equals(entity.getIdentify())) {
                    Intent intent = new Intent(chatActivity,
                            UserDetailActivity.class);
                    intent.putExtra("user", userProfileBean);
                    intent.putExtra("userBeanType", "TIMUserProfileBean");
                    chatActivity.startActivity(intent);
                }
            }
        } else if (null != userCards && userCards.size() > 0) {
            String identify = entity.getIdentify();
            for (UserCardBean userCardBean : userCards) {
                if (identify.equals(userCardBean.getUserId())) {
                    Intent intent = new Intent(chatActivity,
                            UserDetailActivity.class);
                    // The card's face URL is overwritten with the message's avatar before it is
                    // passed on, which changes the stored card object too.
                    userCardBean.setFaceUrl(entity.getHeadIconUrl());
                    intent.putExtra("user", userCardBean);
                    intent.putExtra("userBeanType", "UserCardBean");
                    chatActivity.startActivity(intent);
                }
            }
        } else {
            String identify = entity.getIdentify();
            String udentify = UserSession.getUserId();

            if (!udentify.equals(identify)) {
                goToUserDetail(entity);
            }
        }
    }

    /*打开医疗资讯*/
    private void openConsultWebPage(ConsultBean webConsultBean) {
        if (null != webConsultBean) {
            X5WebViewActivity.startWithTitle(chatActivity, webConsultBean.getUrl(), "医疗资讯");
        }
    }

    private void openConsultWebPageFromClick(ConsultBean webConsultBean, View v) {
        openConsultWebPage(webConsultBean);
    }

    /**
     * First of two async steps: it asks the IM SDK for the sender's profile and passes the first
     * result on. An error or an empty result only logs, so the tap appears to do nothing.
     */
    private void goToUserDetail(MessageItem entity) {
        if (null == entity) {
            LogUtils.logMessage("goToUserDetail ---- " + "message == null");
            return;
        }

        TIMValueCallBack callBack = new TIMValueCallBack<List<TIMUserProfile>>() {

            @Override
            public void onError(int errorId, String errorMessage) {
                LogUtils.logMessage("错误码 = " + errorId + "描述 = " + errorMessage);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> isSucc) {
                if (null != isSucc && isSucc.size() > 0) {
                    TIMUserProfile userProfile = isSucc.get(0);
                    openUserDetailFromProfile(userProfile);
                }
            }
        };

        TencentImHelper.getUserProfile(entity.getIdentify(), callBack);
    }

    /**
     * Second step: looks up the user's details by identifier. If the lookup returns null, a bean
     * is built from the IM profile's id, nickname and face URL. A blank avatar is filled from the
     * profile, and UserDetailActivity then opens. A failed lookup only logs.
     */
    private void openUserDetailFromProfile(TIMUserProfile userProfile) {
        if (null == userProfile) {
            LogUtils.logMessage("getUserDetail ---- " + "userProfile == null");
            return;
        }

        ResponseCallBack callBack = new ResponseCallBack() {

            @Override
            public void failCallBack(String txt) {
                LogUtils.logMessage("getUserDetail ---- " + "failCallBack ---- " + txt);
            }

            @Override
            public void successCallBack(Object info) {
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) info;
                if (null == userBaseInfoBean) {
                    LogUtils.logMessage("getUserDetail ---- "
                            + "userBaseInfoBean == null");
                    userBaseInfoBean = new UserBaseInfoBean();
                    userBaseInfoBean.setUserId(userProfile.getIdentifier());
                    userBaseInfoBean.setName(userProfile.getNickName());
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }
                if (CommonUtil.isBlank(userBaseInfoBean.getHeadIconUrl())) {
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }
                Intent intent = new Intent(chatActivity,
                        UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                chatActivity.startActivity(intent);
            }
        };
        TencentImHelper.searchUserBySign(userProfile.getIdentifier(), "",
                callBack);
    }

    //播放完毕后重置其animation
    private void onVoiceCompletionRight(RightVoiceHolder holder, MediaPlayer mp) {
        mp.stop();
        mp.reset();
        voiceAnimation.stop();
        holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_right_zero);
    }

    /**
     * Left-side counterpart of onVoiceCompletionRight. It restores the grey left icon of the
     * holder captured when playback started.
     */
    private void onVoiceCompletionLeft(LeftVoiceHolder holder, MediaPlayer mp) {
        mp.stop();
        mp.reset();
        voiceAnimation.stop();
        holder.voiceIcon.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
    }
}
