/*
 * Drives the chat screen's message list. getItemViewType maps each MessageItem's msgType and
 * isComMeg flag to one of nineteen layout types. getView inflates that layout once, caches its
 * child views in a holder stored as the view tag, and fills it through a matching show method on
 * every bind. Incoming messages use left-hand layouts; own messages use right-hand layouts, which
 * add a failure icon and a spinner driven by getIsSuccessSend. Row clicks open web pages, record
 * viewers, image and video screens, user details, or play audio on one shared MediaPlayer. Member
 * lists pushed in by the activity decide how sender names and detail screens are resolved.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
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
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.data.HospitalData;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.MessageDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.db.UserBehaviorManage;
import com.elviro.annetconsultation.engine.ChatViewEngine;
import com.elviro.annetconsultation.engine.ConsultationEngine;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.tencent.SendMsgEngine;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.PopupWindow.CommonPopupWindow;
import com.elviro.annetconsultation.view.xlistview.AnnetHtmlFont;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ListView drives this class through getCount, getItem, getItemViewType, getViewTypeCount and
 * getView. The list handed to the constructor is the same List object the caller holds, so
 * additions here and elsewhere show up in both.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Read by position in getView and isShowTimer. Changed in place by updateMsg, updateMsgState
     * and updateVoiceState, each of which then calls notifyDataSetChanged so the ListView redraws.
     */
    private final List<MessageItem> list;
    /**
     * Message store used to persist the voice read flag, to load every image URL of a session for
     * the big-image viewer, and to delete stale audio/video invitation rows during binding.
     */
    private final MessageDB mMessageDB;
    /**
     * Typed as ChatActivity rather than a plain Context because the adapter reaches into it for
     * chat_root_view (popup anchor), showCheckInPopupWindow and startActivityForResult.
     */
    private final ChatActivity mContext;
    /**
     * 在线播放对象
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Animation of the voice icon most recently started by playLeftVoice or playRightVoice. It is
     * stopped when another clip starts, when playback completes or when the player reports an
     * error.
     */
    private AnimationDrawable animationDrawable;

    /**
     * When non-empty, this list takes priority for resolving sender names and detail screens,
     * through ChatViewEngine.getTIMUserBean. It starts as an empty list, and its setters ignore
     * null or empty input, so it is not null once set through them.
     */
    private List<ConsultationMember> consultationMembers =new ArrayList<>();
    /**
     * Second-priority source for names and detail screens, consulted only while
     * consultationMembers is empty.
     */
    private List<UserCardBean> userCardList = new ArrayList<>();
    /**
     * The forward-record popup currently built, kept so that a long press while it is showing does
     * nothing and so it can be dismissed from its buttons.
     */
    private CommonPopupWindow transPopupWindow;

    /**
     * Takes the message DB from the SQLManager singleton at construction, so that instance must
     * already be available when the chat screen creates the adapter.
     */
    public MessageAdapter(List<MessageItem> messageList, ChatActivity context) {
        this.list = messageList;
        mMessageDB = SQLManager.getInstance().getMessageDB();
        mContext = context;
    }

    /**
     * Exposes the single MediaPlayer so code outside the adapter can act on the clip the adapter
     * is playing.
     */
    public MediaPlayer getPlayer() {
        return player;
    }


    /**
     * Appends at the end without checking msgId, so the new row appears below all existing rows,
     * and a message already present becomes a second row.
     */
    public void updateMsg(MessageItem message) {
        list.add(message);
        notifyDataSetChanged();
    }

    /**
     * 更新消息的发送状态
     *
     * @param msgId         更新的msgId
     * @param isSuccessSend 更新的消息发送状态
     */
    public void updateMsgState(String msgId, int isSuccessSend) {

        // An empty or missing list has nothing to update, so the call is dropped instead of
        // scanning.
        if (list == null || list.size() < 1) {
            return;
        }

        // getListPosition returns the first index whose msgId matches, or -1; the range check
        // below then turns an unknown id into a no-op. Example: ids [a, b, c] with msgId "b" gives
        // 1, and that item's state is set.
        int position = getListPosition(msgId);

        if (position >= 0 && position < list.size()) {
            MessageItem messageItem = list.get(position);
            if (messageItem != null) {
                messageItem.setIsSuccessSend(isSuccessSend);
                notifyDataSetChanged();
            } else {
                LogUtil.info("更新消息对象不能为空！");
            }
        }
    }

    /**
     * Linear scan that returns the first match. msgId must not be null, since equals is called on
     * it; items whose own id is null simply never match.
     */
    private int getListPosition(String msgId) {
        if (list == null || list.size() < 1) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            MessageItem item = list.get(i);
            if (msgId.equals(item.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as its id, so ids shift when rows are inserted before others.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs in three passes. A fresh view is inflated and its holder filled and tagged. A recycled
     * view's holder is read back from the tag. Then one show method binds the message. Reuse is
     * only sound because ListView hands back a convertView built for the same getItemViewType
     * value, which holds as long as getViewTypeCount stays above the largest type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageItem message = list.get(position);
        int msgViewType = getItemViewType(position);
        LeftTextViewHolder leftTextViewHolder = null;
        RightTextViewHolder rightTextViewHolder = null;
        LeftImageViewHolder leftImageViewHolder = null;
        RightImageViewHolder rightImageViewHolder = null;
        LeftVoiceViewHolder leftVoiceViewHolder = null;
        CustomInfoViewHolder customInfoViewHolder = null;
        LeftRecordViewHolder leftRecordViewHolder = null;
        RightRecordViewHolder rightRecordViewHolder = null;
        RightVoiceViewHolder rightVoiceViewHolder = null;
        RightShareRecordViewHolder rightShareRecordViewHolder = null;
        LeftShareRecordViewHolder leftShareRecordViewHolder = null;
        LeftWebInfoViewHolder leftWebInfoViewHolder = null;
        RightWebInfoViewHolder rightWebInfoViewHolder = null;
        LeftMedicalConsultViewHolder leftMedicalConsultViewHolder = null;
        RightMedicalConsultViewHolder rightMedicalConsultViewHolder = null;
        LeftVideoViewHolder leftVideoViewHolder = null;
        RightVideoViewHolder rightVideoViewHolder = null;
        View rootView = null;
        MdtmemberViewHolder mdtmemberViewHolder = null;

        // First pass, only for new rows. Each set method looks up child views and stores the
        // holder as the tag. The message argument is passed along but content is written later, in
        // the bind pass.
        if (convertView == null) {
            switch (msgViewType) {
                case 0:
                    customInfoViewHolder = new CustomInfoViewHolder();
                    // Inflating with a null parent means the root element's layout_ attributes
                    // from the XML are not applied. Each branch below inflates the same way.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_custom_info_item, null);
                    setCustomInfoViewHolder(customInfoViewHolder, convertView, message);
                    break;
                case 1:
                    leftTextViewHolder = new LeftTextViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_text_item, null);
                    setLeftTextViewHolder(leftTextViewHolder, convertView, message);
                    break;
                case 5:
                    rightTextViewHolder = new RightTextViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_text_item, null);
                    setRightTextViewHolder(rightTextViewHolder, convertView, message);
                    break;
                case 2:
                    leftImageViewHolder = new LeftImageViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_image_item, null);
                    setLeftImageViewHolder(leftImageViewHolder, convertView, message);
                    break;
                case 6:
                    rightImageViewHolder = new RightImageViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_image_item, null);
                    setRightImageViewHolder(rightImageViewHolder, convertView, message);
                    break;
                case 3:
                    leftVoiceViewHolder = new LeftVoiceViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_voice_item, null);
                    setLeftVoiceViewHolder(leftVoiceViewHolder, convertView, message);
                    break;
                case 4:
                    leftRecordViewHolder = new LeftRecordViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_record_item, null);
                    setLeftRecordViewHolder(leftRecordViewHolder, convertView, message);
                    break;
                case 8:
                    rightRecordViewHolder = new RightRecordViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_record_item, null);
                    setRightRecordViewHolder(rightRecordViewHolder, convertView, message);
                    break;
                case 7:
                    rightVoiceViewHolder = new RightVoiceViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_voice_item, null);
                    setRightVoiceViewHolder(rightVoiceViewHolder, convertView, message);
                    break;
                case 9:
                    leftShareRecordViewHolder = new LeftShareRecordViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_share_record_item, null);
                    setLeftShareRecordViewHolder(leftShareRecordViewHolder, convertView, message);
                    break;
                case 10:
                    rightShareRecordViewHolder = new RightShareRecordViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_share_record_item, null);
                    setRightShareRecordViewHolder(rightShareRecordViewHolder, convertView, message);
                    break;
                case 12:
                    rightWebInfoViewHolder = new RightWebInfoViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_web_info_item, null);
                    setRightWebInfoViewHolder(rightWebInfoViewHolder, convertView, message);
                    break;
                case 11:
                    leftWebInfoViewHolder = new LeftWebInfoViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_web_info_item, null);
                    setLeftWebInfoViewHolder(leftWebInfoViewHolder, convertView, message);
                    break;
                case 13:
                    leftMedicalConsultViewHolder = new LeftMedicalConsultViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_medical_consult_item, null);
                    setLeftMedicalConsultViewHolder(leftMedicalConsultViewHolder, convertView, message);
                    break;
                case 14:
                    rightMedicalConsultViewHolder = new RightMedicalConsultViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_medical_consult_item, null);
                    setRightMedicalConsultViewHolder(rightMedicalConsultViewHolder, convertView, message);
                    break;
                case 15:
                    leftVideoViewHolder = new LeftVideoViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_left_video_item, null);
                    setLeftVideoViewHolder(leftVideoViewHolder, convertView, message);
                    break;
                case 16:
                    rightVideoViewHolder = new RightVideoViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_right_video_item, null);
                    setRightVideoViewHolder(rightVideoViewHolder, convertView, message);
                    break;
                case 17:
                    // Type 17 has no holder class; the inflated root view itself is stored as the
                    // tag and later given a click listener.
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.chating_check_in_list_item, null);
                    convertView = rootView;
                    convertView.setTag(rootView);
                    break;
                case 18:
                    mdtmemberViewHolder = new MdtmemberViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.chating_mdt_member_list_item, null);
                    setMdtMemberViewHolder(mdtmemberViewHolder, convertView, message);
                    break;
            }
        } else {
            // Second pass, for recycled rows. Each cast must match what the first pass stored for
            // that type; a mismatch would throw ClassCastException.
            switch (msgViewType) {
                case 0:
                    customInfoViewHolder = (CustomInfoViewHolder) convertView.getTag();
                    break;
                case 1:
                    leftTextViewHolder = (LeftTextViewHolder) convertView.getTag();
                    break;
                case 5:
                    rightTextViewHolder = (RightTextViewHolder) convertView.getTag();
                    break;
                case 2:
                    leftImageViewHolder = (LeftImageViewHolder) convertView.getTag();
                    break;
                case 6:
                    rightImageViewHolder = (RightImageViewHolder) convertView.getTag();
                    break;
                case 3:
                    leftVoiceViewHolder = (LeftVoiceViewHolder) convertView.getTag();
                    break;
                case 4:
                    leftRecordViewHolder = (LeftRecordViewHolder) convertView.getTag();
                    break;
                case 8:
                    rightRecordViewHolder = (RightRecordViewHolder) convertView.getTag();
                    break;
                case 7:
                    rightVoiceViewHolder = (RightVoiceViewHolder) convertView.getTag();
                    break;
                case 10:
                    rightShareRecordViewHolder = (RightShareRecordViewHolder) convertView.getTag();
                    break;
                case 9:
                    leftShareRecordViewHolder = (LeftShareRecordViewHolder) convertView.getTag();
                    break;
                case 11:
                    leftWebInfoViewHolder = (LeftWebInfoViewHolder) convertView.getTag();
                    break;
                case 12:
                    rightWebInfoViewHolder = (RightWebInfoViewHolder) convertView.getTag();
                    break;
                case 13:
                    leftMedicalConsultViewHolder = (LeftMedicalConsultViewHolder) convertView.getTag();
                    break;
                case 14:
                    rightMedicalConsultViewHolder = (RightMedicalConsultViewHolder) convertView.getTag();
                    break;
                case 15:
                    leftVideoViewHolder = (LeftVideoViewHolder) convertView.getTag();
                    break;
                case 16:
                    rightVideoViewHolder = (RightVideoViewHolder) convertView.getTag();
                    break;
                case 17:
                    rootView = (View) convertView.getTag();
                    break;
                case 18:
                    mdtmemberViewHolder = (MdtmemberViewHolder) convertView.getTag();
                    break;

            }
        }
        // Bind pass, run for both fresh and recycled rows. A recycled holder still shows the
        // previous row's content, so each show method has to set every field and listener it
        // relies on.
        switch (msgViewType) {
            case 0:
                showCustomViewHolder(customInfoViewHolder, message, position);
                break;
            case 1:
                showLeftTextViewHolder(leftTextViewHolder, message, position);
                break;
            case 5:
                showRightTextViewHolder(rightTextViewHolder, message, position);
                break;
            case 4:
                showLeftRecordViewHolder(leftRecordViewHolder, message, position);
                break;
            case 8:
                showRightRecordViewHolder(rightRecordViewHolder, message, position);
                break;
            case 2:
                showLeftImageViewHolder(leftImageViewHolder, message, position);
                break;
            case 6:
                showRightImageViewHolder(rightImageViewHolder, message, position);
                break;
            case 3:
                showLeftVoiceViewHolder(leftVoiceViewHolder, message, position);
                break;
            case 7:
                showRightVoiceViewHolder(rightVoiceViewHolder, message, position);
                break;
            case 10:
                showRightShareRecordViewHolder(rightShareRecordViewHolder, message, position);
                break;
            case 9:
                showLeftShareRecordViewHolder(leftShareRecordViewHolder, message, position);
                break;
            case 12:
                showRightWebInfoViewHolder(rightWebInfoViewHolder, message, position);
                break;
            case 11:
                showLeftWebInfoViewHolder(leftWebInfoViewHolder, message, position);
                break;
            case 13:
                showLeftMedicalConsultViewHolder(leftMedicalConsultViewHolder, message, position);
                break;
            case 14:
                showRightMedicalConsultViewHolder(rightMedicalConsultViewHolder, message, position);
                break;
            case 15:
                showLeftVideoViewHolder(leftVideoViewHolder, message, position);
                break;
            case 16:
                showRightVideoViewHolder(rightVideoViewHolder, message, position);
                break;
            case 17:
                // The check-in row only forwards clicks to the activity, which owns that popup.
                rootView.setOnClickListener(v -> mContext.showCheckInPopupWindow());
                break;
            case 18:
                showMdtMemberViewHolder(mdtmemberViewHolder, message, position);
                break;

        }
        return convertView;
    }

    /**
     * Builds a new MdtMemberListAdapter on each bind from the current consultationMembers.
     * setMdtConsultationMembers followed by notifyDataSetChanged is therefore enough to refresh
     * this nested list.
     */
    private void showMdtMemberViewHolder(MdtmemberViewHolder mdtmemberViewHolder, MessageItem message, int position) {
        MdtMemberListAdapter mdtMemberListAdapter = new MdtMemberListAdapter();
        mdtMemberListAdapter.setRunnable(() -> LogUtil.info("会诊成员表"));
        mdtMemberListAdapter.setConsultationMembers(consultationMembers);
        mdtmemberViewHolder.rv_mdt_member_list.setLayoutManager(new LinearLayoutManager(mContext));
        mdtmemberViewHolder.rv_mdt_member_list.setAdapter(mdtMemberListAdapter);

    }

    /**
     * The member-list row caches only its RecyclerView; the layout manager and adapter are
     * attached at bind time.
     */
    private void setMdtMemberViewHolder(MdtmemberViewHolder mdtmemberViewHolder, View convertView, MessageItem message) {
        mdtmemberViewHolder.rv_mdt_member_list = (RecyclerView) convertView.findViewById(R.id.rv_mdt_member_list);
        convertView.setTag(mdtmemberViewHolder);
    }

    /**
     * Parses the JSON in getRecordMessage into a ConsultBean. When parsing fails, title and image
     * stay empty strings and the click handler receives null, which gotoMedicalConsultWebView
     * ignores.
     */
    private void showRightMedicalConsultViewHolder(RightMedicalConsultViewHolder rightMedicalConsultViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();

        String consultMessage = message.getRecordMessage();
        ConsultBean consultBean = JsonUtil.json2Bean(consultMessage, ConsultBean.class);

        String title = "";
        String imgUrl = "";

        if (consultBean != null) {
            title = consultBean.getTitle();
            imgUrl = consultBean.getImgUrl();
        }

        ViewTools.setTextViewText(rightMedicalConsultViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(rightMedicalConsultViewHolder.tv_msg_url, title);

        // An empty or unloadable image URL falls back to the annet_chat_male drawable as
        // placeholder.
        ViewTools.showImage(imgUrl, rightMedicalConsultViewHolder.iv_msg_image, R.drawable.annet_chat_male);

        setSelfFaceUrl(message, rightMedicalConsultViewHolder.iv_msg_face);

        // Send state for own messages: 0 shows the failure icon, 1 shows the spinner, and any
        // other value hides both. Example: updateMsgState(id, 1) followed by a refresh turns a
        // failed row into a spinning one.
        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightMedicalConsultViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightMedicalConsultViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightMedicalConsultViewHolder.iv_fail.setVisibility(View.GONE);
            rightMedicalConsultViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightMedicalConsultViewHolder.iv_fail.setVisibility(View.GONE);
            rightMedicalConsultViewHolder.pb_progress.setVisibility(View.GONE);
        }

        // Whether the timestamp line shows depends on the gap to the previous row; see
        // isShowTimer.
        boolean isShowTimer = isShowTimer(message, position);
        rightMedicalConsultViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        // Tapping the failure icon resends. reSendFailMsg first switches the row to state 1, so
        // the spinner replaces the icon.
        rightMedicalConsultViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

        rightMedicalConsultViewHolder.ll_message_body.setOnClickListener(v -> gotoMedicalConsultWebView(consultBean));

    }

    /**
     * Opens the article only for http or https URLs; anything else is logged and dropped. A null
     * bean does nothing.
     */
    private void gotoMedicalConsultWebView(ConsultBean consultBean) {
        if (consultBean != null) {
            String url = consultBean.getUrl();
            if (!isWebUrl(url)) {
                LogUtil.info("gotoMedicalConsultWebView ---- unsupported url");
                return;
            }
            X5WebViewActivity.startActivity(mContext, url, "医疗资讯");
        }
    }

    /**
     * For web-info rows the message text itself is the URL, checked the same way before opening.
     */
    private void openWebInfo(String url) {
        if (!isWebUrl(url)) {
            LogUtil.info("openWebInfo ---- unsupported url");
            return;
        }
        X5WebViewActivity.startActivity(mContext, url, "云取片");
    }

    private static boolean isWebUrl(String url) {
        if (StringUtil.StringisEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Incoming variant of the consult card. The sender name is resolved by getNameByUserId first,
     * then possibly replaced inside setMessageFaceName from the member lists.
     */
    private void showLeftMedicalConsultViewHolder(LeftMedicalConsultViewHolder leftMedicalConsultViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        String nameByUserId = getNameByUserId(sessionId, msgName);

        String consultMessage = message.getRecordMessage();
        ConsultBean consultBean = JsonUtil.json2Bean(consultMessage, ConsultBean.class);

        String title = "";
        String imgUrl = "";

        if (consultBean != null) {
            title = consultBean.getTitle();
            imgUrl = consultBean.getImgUrl();
        }

        ViewTools.setTextViewText(leftMedicalConsultViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(leftMedicalConsultViewHolder.tv_msg_url, title);

        ViewTools.showImage(imgUrl, leftMedicalConsultViewHolder.iv_msg_image, R.drawable.annet_chat_male);

        // Sets both the sender name and the avatar, taking its fallbacks in the order documented
        // on setMessageFaceName.
        setMessageFaceName(message, nameByUserId, headIconUrl, leftMedicalConsultViewHolder.iv_msg_face, leftMedicalConsultViewHolder.tv_msg_name);


        boolean isShowTimer = isShowTimer(message, position);
        leftMedicalConsultViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        // Avatar taps open a user detail screen picked from whichever member list is populated;
        // see showUserDetail.
        leftMedicalConsultViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));
        leftMedicalConsultViewHolder.ll_message_body.setOnClickListener(v -> gotoMedicalConsultWebView(consultBean));

    }

    /**
     * Caches the right-hand consult card views, including the failure icon and spinner that
     * left-hand rows lack.
     */
    private void setRightMedicalConsultViewHolder(RightMedicalConsultViewHolder rightMedicalConsultViewHolder, View convertView, MessageItem message) {
        rightMedicalConsultViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightMedicalConsultViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightMedicalConsultViewHolder.tv_msg_url = (TextView) convertView.findViewById(R.id.tv_msg_url);
        rightMedicalConsultViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);
        rightMedicalConsultViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);
        rightMedicalConsultViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightMedicalConsultViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightMedicalConsultViewHolder);
    }

    private void setLeftMedicalConsultViewHolder(LeftMedicalConsultViewHolder leftMedicalConsultViewHolder, View convertView, MessageItem message) {
        leftMedicalConsultViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftMedicalConsultViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftMedicalConsultViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftMedicalConsultViewHolder.tv_msg_url = (TextView) convertView.findViewById(R.id.tv_msg_url);
        leftMedicalConsultViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);

        leftMedicalConsultViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);
        convertView.setTag(leftMedicalConsultViewHolder);
    }

    /**
     * Incoming web-info row: shows time, name and avatar, and opens the message text as a URL when
     * the body is tapped.
     */
    private void showLeftWebInfoViewHolder(LeftWebInfoViewHolder leftWebInfoViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String msgName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        String nameByUserId = getNameByUserId(sessionId, msgName);

        ViewTools.setTextViewText(leftWebInfoViewHolder.tv_time, msgTime);

        setMessageFaceName(message, nameByUserId, headIconUrl, leftWebInfoViewHolder.iv_msg_face, leftWebInfoViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftWebInfoViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftWebInfoViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));
        // The listener captures textMsg from this bind, so a recycled row opens the URL of the
        // message it currently shows.
        leftWebInfoViewHolder.ll_message_body.setOnClickListener(v -> openWebInfo(textMsg));
    }

    /**
     * Own web-info row: same send-state rule as the other right-hand rows, and the body opens the
     * message text through openWebInfo.
     */
    private void showRightWebInfoViewHolder(RightWebInfoViewHolder rightWebInfoViewHolder, MessageItem message, int position) {

        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();

        ViewTools.setTextViewText(rightWebInfoViewHolder.tv_time, msgTime);


        setSelfFaceUrl(message, rightWebInfoViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightWebInfoViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightWebInfoViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightWebInfoViewHolder.iv_fail.setVisibility(View.GONE);
            rightWebInfoViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightWebInfoViewHolder.iv_fail.setVisibility(View.GONE);
            rightWebInfoViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightWebInfoViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        rightWebInfoViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

        rightWebInfoViewHolder.ll_message_body.setOnClickListener(v -> openWebInfo(textMsg));
    }

    /**
     * The web-info body is a RelativeLayout even though the field keeps the ll_ prefix used for
     * LinearLayout bodies elsewhere.
     */
    private void setLeftWebInfoViewHolder(LeftWebInfoViewHolder leftWebInfoViewHolder, View convertView, MessageItem message) {
        leftWebInfoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftWebInfoViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftWebInfoViewHolder.tv_msg_text = (TextView) convertView.findViewById(R.id.tv_msg_text);
        leftWebInfoViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftWebInfoViewHolder.ll_message_body = (RelativeLayout) convertView.findViewById(R.id.ll_message_body);
        convertView.setTag(leftWebInfoViewHolder);

    }

    private void setRightWebInfoViewHolder(RightWebInfoViewHolder rightWebInfoViewHolder, View convertView, MessageItem message) {
        rightWebInfoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightWebInfoViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightWebInfoViewHolder.tv_msg_text = (TextView) convertView.findViewById(R.id.tv_msg_text);
        rightWebInfoViewHolder.ll_message_body = (RelativeLayout) convertView.findViewById(R.id.ll_message_body);
        rightWebInfoViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightWebInfoViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
        convertView.setTag(rightWebInfoViewHolder);
    }

    /**
     * Incoming shared-record card. The JSON from getRecordMessage becomes a ShareRecordBean. When
     * it does not parse, the method returns after writing only the time, so names, listeners and
     * visibility are not set on that bind.
     */
    private void showLeftShareRecordViewHolder(LeftShareRecordViewHolder leftShareRecordViewHolder, MessageItem message, int position) {

        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);
        String msgName = message.getMsgName();
        String iconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String nameByUserId = getNameByUserId(sessionId, msgName);

        ViewTools.setTextViewText(leftShareRecordViewHolder.tv_time, msgTime);

        String shareRecordJson = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonUtil.json2Bean(shareRecordJson, ShareRecordBean.class);

        if (shareRecordBean == null) {
            return;
        }

        ViewTools.setTextViewText(leftShareRecordViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_name, shareRecordBean.getName());
        String bedNum = shareRecordBean.getBedNum();
        ViewTools.setBedNum(leftShareRecordViewHolder.tv_record_bed_num, bedNum);

        String gender = shareRecordBean.getGender();
        // Gender "1" selects the male icon; every other value, including null, selects the female
        // icon.
        leftShareRecordViewHolder.iv_record_gender.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);

        ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_age, shareRecordBean.getAge());
        ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_dept, shareRecordBean.getDeptName());
        String treattype = shareRecordBean.getTreattype();
        // Treatment type "1" prefixes the patient number with the outpatient_service_name string;
        // every other value uses patient_sno_name. Example: type "1" with number 123 shows the
        // outpatient label followed by 123.
        if ("1".equals(treattype)) {
            ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_in_hospital_no, StringUtil.getResourcesStr(R.string.outpatient_service_name) + shareRecordBean.getPatientNo());
        } else {
            ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_in_hospital_no, StringUtil.getResourcesStr(R.string.patient_sno_name) + shareRecordBean.getPatientNo());
        }


        // The org name gets the on_hospital_record suffix only when the treatment type parses as
        // 2. An empty org name leaves the view's text unchanged.
        String orgName = shareRecordBean.getOrgName();
        if (!StringUtil.StringisEmpty(shareRecordBean.getOrgName())) {
            if (2 == StringUtil.StringToInt(shareRecordBean.getTreattype())) {
                orgName = orgName + mContext.getResources().getString(R.string.on_hospital_record);
            }
            ViewTools.setTextViewText(leftShareRecordViewHolder.tv_record_orgName, orgName);
        }


        setMessageFaceName(message, nameByUserId, iconUrl, leftShareRecordViewHolder.iv_msg_face, leftShareRecordViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftShareRecordViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftShareRecordViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));

        // A tap opens the record viewer after expiry and permission checks. A long press opens the
        // forward popup with type 0, which routes to transMedicalRecord.
        leftShareRecordViewHolder.rl_share_record_msg_box.setOnClickListener(v -> toShareRecordView(message));

        leftShareRecordViewHolder.rl_share_record_msg_box.setOnLongClickListener(v -> showPopupWindow(message, 0));
    }

    /**
     * Own shared-record card: same field mapping as the incoming one, plus the send-state icons.
     * It also returns early, before setting anything, when the JSON does not parse.
     */
    private void showRightShareRecordViewHolder(RightShareRecordViewHolder rightShareRecordViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        String shareRecordJson = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonUtil.json2Bean(shareRecordJson, ShareRecordBean.class);

        if (shareRecordBean == null) {
            return;
        }

        ViewTools.setTextViewText(rightShareRecordViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_name, shareRecordBean.getName());

        String bedNum = shareRecordBean.getBedNum();
        ViewTools.setBedNum(rightShareRecordViewHolder.tv_record_bed_num, bedNum);

        String gender = shareRecordBean.getGender();
        rightShareRecordViewHolder.iv_record_gender.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);

        ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_age, shareRecordBean.getAge());
        ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_dept, shareRecordBean.getDeptName());
        String treattype = shareRecordBean.getTreattype();
        if ("1".equals(treattype)) {
            ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_in_hospital_no, StringUtil.getResourcesStr(R.string.outpatient_service_name) + shareRecordBean.getPatientNo());
        } else {
            ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_in_hospital_no, StringUtil.getResourcesStr(R.string.patient_sno_name) + shareRecordBean.getPatientNo());
        }


        String orgName = shareRecordBean.getOrgName();
        if (!StringUtil.StringisEmpty(orgName)) {
            if (2 == StringUtil.StringToInt(shareRecordBean.getTreattype())) {
                orgName = orgName + mContext.getResources().getString(R.string.on_hospital_record);
            }
            ViewTools.setTextViewText(rightShareRecordViewHolder.tv_record_orgName, orgName);
        }


        setSelfFaceUrl(message, rightShareRecordViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightShareRecordViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightShareRecordViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightShareRecordViewHolder.iv_fail.setVisibility(View.GONE);
            rightShareRecordViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightShareRecordViewHolder.iv_fail.setVisibility(View.GONE);
            rightShareRecordViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightShareRecordViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        rightShareRecordViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

        rightShareRecordViewHolder.rl_share_record_msg_box.setOnClickListener(v -> toShareRecordView(message));

        rightShareRecordViewHolder.rl_share_record_msg_box.setOnLongClickListener(v -> showPopupWindow(message, 0));
    }

    /**
     * Opens a shared record in ConsultationMedicalMainActivity. It checks, in order: the JSON
     * parses, the share has not expired, a patient token is present, and the user holds permission
     * for the record's org code.
     */
    private void toShareRecordView(MessageItem message) {

        String shareRecordJson = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonUtil.json2Bean(shareRecordJson, ShareRecordBean.class);

        if (shareRecordBean == null) {
            return;
        }

        long createTime = StringUtil.str2Long(shareRecordBean.getCreateTime());
        long powerTime = StringUtil.str2Long(shareRecordBean.getPowerTime());

        // Expiry applies only when both times parse to non-zero values, and compares them with
        // System.currentTimeMillis, so both are in milliseconds. Example: created at 1,000,000,
        // power 600,000, now 1,700,000 gives a 700,000 delay, so the share counts as expired.
        if (createTime != 0 && powerTime != 0) {
            long currentTime = System.currentTimeMillis();

            long delayTime = currentTime - createTime;
            if (delayTime > powerTime) {
                ToastUtil.showMessage("病历已过期");
                return;
            }
        }


        // Without a patient token no record can be opened; the method logs and stops before the
        // behaviour record is saved.
        String patientToken = shareRecordBean.getPatientToken();

        if (StringUtil.StringisEmpty(patientToken)) {
            LogUtil.info("查看的分享病历Token为空！");
            return;
        }

        //保存用户行为记录
        UserBehaviorManage.save(24);
        // The Consultation built below is local to this call; it only carries the share's patient,
        // org and VPN fields into the viewer.
        String patientSno = shareRecordBean.getPatientSno();
        String patientName = shareRecordBean.getName();
        String patientAge = shareRecordBean.getAge();
        String patientBedNo = shareRecordBean.getBedNum();
        String patientDepartment = shareRecordBean.getDeptName();
        String patientSnoType = shareRecordBean.getTreattype();
        String patientDeptCode = shareRecordBean.getDeptCode();
        String cdsVersion = shareRecordBean.getCdsVersion();
        String orgCode = shareRecordBean.getOrgCode();
        String orgIP = shareRecordBean.getOrgIP();
        String orgPort = shareRecordBean.getOrgPort();
        String sessionId = message.getSessionId();

        String vpnIp = shareRecordBean.getVpnIp();
        String vpnPassword = shareRecordBean.getVpnPassword();
        String vpnPort = shareRecordBean.getVpnPort();
        String vpnUser = shareRecordBean.getVpnUser();
        boolean isVpn = shareRecordBean.getIsVpn();


        // The patient token fills both the consultation id and the token. The boolean VPN flag is
        // stored as "1" or "0", the string form the Consultation setter takes.
        Consultation tempConsultation = new Consultation();
        tempConsultation.setConsultationId(patientToken);
        tempConsultation.setPatientSnoType(patientSnoType);
        tempConsultation.setPatientSno(patientSno);
        tempConsultation.setPatientName(patientName);
        tempConsultation.setPatientAge(patientAge);
        tempConsultation.setPatientBedNo(patientBedNo);
        tempConsultation.setPatientDepartment(patientDepartment);
        tempConsultation.setPatientDeptCode(patientDeptCode);
        tempConsultation.setIsVpn(isVpn ? "1" : "0");
        tempConsultation.setVpnIp(vpnIp);
        tempConsultation.setVpnPassword(vpnPassword);
        tempConsultation.setVpnPort(vpnPort);
        tempConsultation.setVpnUser(vpnUser);
        tempConsultation.setCdsVersion(cdsVersion);
        tempConsultation.setSessionId(sessionId);
        tempConsultation.setOrgCode(orgCode);
        tempConsultation.setOrgIP(orgIP);
        tempConsultation.setOrgPort(orgPort);
        tempConsultation.setToken(patientToken);
        tempConsultation.setInSameScreen(3);

        // 跳转到病历查看
        Intent intent = new Intent(mContext, ConsultationMedicalMainActivity.class);
        // consultationMode 1 and the consultation extra are read by
        // ConsultationMedicalMainActivity; the hospital extra is derived from the same
        // Consultation.
        intent.putExtra("consultationMode", 1);
        intent.putExtra("consultation", tempConsultation);

        NewHospitalBean newHospitalBean = new NewHospitalBean(tempConsultation);
        intent.putExtra("hospital", newHospitalBean);
        // The viewer opens only when HospitalData grants permission for this org code; otherwise
        // the user gets the send_record_error toast.
        if (HospitalData.getPermission(orgCode)) {
            mContext.startActivity(intent);
        } else {
            LogUtil.info("您没有“" + shareRecordBean.getOrgName() + "”的病历权限！");
            ToastUtil.showMessage(mContext.getResources().getString(R.string.send_record_error));
        }

    }

    /**
     * Caches the patient summary fields of the incoming shared-record card.
     */
    private void setLeftShareRecordViewHolder(LeftShareRecordViewHolder leftShareRecordViewHolder, View convertView, MessageItem message) {
        leftShareRecordViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftShareRecordViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftShareRecordViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);

        leftShareRecordViewHolder.rl_share_record_msg_box = (RelativeLayout) convertView.findViewById(R.id.rl_share_record_msg_box);

        leftShareRecordViewHolder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
        leftShareRecordViewHolder.tv_record_bed_num = (TextView) convertView.findViewById(R.id.tv_record_bed_num);
        leftShareRecordViewHolder.tv_record_age = (TextView) convertView.findViewById(R.id.tv_record_age);
        leftShareRecordViewHolder.iv_record_gender = (ImageView) convertView.findViewById(R.id.iv_record_gender);
        leftShareRecordViewHolder.tv_record_dept = (TextView) convertView.findViewById(R.id.tv_record_dept);
        leftShareRecordViewHolder.tv_record_in_hospital_no = (TextView) convertView.findViewById(R.id.tv_record_in_hospital_no);
        leftShareRecordViewHolder.tv_record_orgName = (TextView) convertView.findViewById(R.id.tv_record_orgName);

        convertView.setTag(leftShareRecordViewHolder);
    }

    /**
     * Caches the same fields as the incoming card, minus the sender name and plus the failure icon
     * and spinner.
     */
    private void setRightShareRecordViewHolder(RightShareRecordViewHolder rightShareRecordViewHolder, View convertView, MessageItem message) {
        rightShareRecordViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightShareRecordViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);

        rightShareRecordViewHolder.rl_share_record_msg_box = (RelativeLayout) convertView.findViewById(R.id.rl_share_record_msg_box);

        rightShareRecordViewHolder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
        rightShareRecordViewHolder.tv_record_bed_num = (TextView) convertView.findViewById(R.id.tv_record_bed_num);
        rightShareRecordViewHolder.tv_record_age = (TextView) convertView.findViewById(R.id.tv_record_age);
        rightShareRecordViewHolder.iv_record_gender = (ImageView) convertView.findViewById(R.id.iv_record_gender);
        rightShareRecordViewHolder.tv_record_dept = (TextView) convertView.findViewById(R.id.tv_record_dept);
        rightShareRecordViewHolder.tv_record_in_hospital_no = (TextView) convertView.findViewById(R.id.tv_record_in_hospital_no);
        rightShareRecordViewHolder.tv_record_orgName = (TextView) convertView.findViewById(R.id.tv_record_orgName);
        rightShareRecordViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightShareRecordViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightShareRecordViewHolder);
    }


    /**
     * Renders type-0 rows, which cover several msgTypes. Types 16 and 19 build plain text and
     * return early. Type 12 builds a rescheduling notice. All other types use the stored message
     * as HTML. Only the paths that reach the end set the time line and handle audio/video
     * invitations.
     */
    private void showCustomViewHolder(CustomInfoViewHolder customInfoViewHolder, MessageItem message, int position) {

        int msgType1 = message.getMsgType();

        // msgType 15 gets a white bordered bubble with black text; every other type gets the gray
        // bubble with white text. Both branches set both values, so recycled rows do not keep the
        // other style.
        if (15 == msgType1) {
            customInfoViewHolder.tv_custom_info.setBackgroundResource(R.drawable.shape_white_corners_4_stroke_1);
            customInfoViewHolder.tv_custom_info.setTextColor(mContext.getResources().getColor(R.color.common_font_black));
        } else {
            customInfoViewHolder.tv_custom_info.setBackgroundResource(R.drawable.shape_custom_gray_solid_gray_stroke);
            customInfoViewHolder.tv_custom_info.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        String strMsg = message.getMessage();
        // Check-in notice: the date is formatted with the device time zone and the time line is
        // hidden. For incoming messages the name comes from the third "|" field when there are
        // more than three fields. Example: "x|y|Name|z" gives Name followed by the formatted time
        // and the check-in wording.
        if (16 == message.getMsgType()) {
            long date = message.getDate();

            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateTime = dff.format(new Date(date));

            customInfoViewHolder.tv_time.setVisibility(View.GONE);

            if (message.isComMeg()) {
                String inviterName = message.getMsgName();
                String customMsg = message.getMessage();
                if (!StringUtil.StringisEmpty(customMsg)) {
                    // The pipe is escaped because split takes a regular expression, where a bare |
                    // means alternation.
                    String[] strArray = customMsg.split("\\|");
                    if (strArray.length > 3) {
                        if (strArray[2] != null) {
                            inviterName = strArray[2];
                        }
                    }
                }
                strMsg = inviterName+" 于" + dateTime + "签到";
            } else {
                strMsg = "您 于" + dateTime + "签到";
            }

            customInfoViewHolder.tv_custom_info.setText(strMsg);
            return;
        } else if (19 == message.getMsgType()) {

            long date = message.getDate();

            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateTime = dff.format(new Date(date));

            customInfoViewHolder.tv_time.setVisibility(View.GONE);
            String inviterName = message.getMsgName();

            String customMsg = message.getMessage();

            String[] strArray = customMsg.split("-");
            if (strArray.length > 3) {
                if (strArray[2] != null) {
                    inviterName = strArray[2];
                }
            }
            String pickUp = "";

            if (strArray.length > 3) {
                if (strArray[3] != null) {
                    pickUp = strArray[3];
                }
            }

            if (pickUp.equals("0")){
                pickUp ="拒绝";
            }else {
                pickUp = "接受";
            }

            if (message.isComMeg()) {
                strMsg =  inviterName+pickUp + "了会诊";

            } else {
                strMsg = "您" + pickUp + "了会诊";
            }

            customInfoViewHolder.tv_custom_info.setText(strMsg);
            return;

        } else if (12 == message.getMsgType()) {
            String recordMessage = message.getRecordMessage();
            AppointmentTimeBean appointmentTimeBean = JsonUtil.json2Bean(recordMessage, AppointmentTimeBean.class);

            String reservationTime = "";
            if (appointmentTimeBean != null) {
                String strReservationTime = appointmentTimeBean.getDateClock();
                long reservationTimeLong = StringUtil.str2Long(strReservationTime);
                reservationTime = TimeUtil.getMinTime(reservationTimeLong);
            }

            String msgName = "";

            // The sender name is looked up among consultation members by identifier; a later match
            // overwrites an earlier one. If the profile list comes back empty, the method returns
            // without setting any text on this bind.
            if (consultationMembers != null && consultationMembers.size() > 0) {
                List<TIMUserProfileBean> timUserBean = ChatViewEngine.getTIMUserBean(consultationMembers);

                if (timUserBean == null || timUserBean.size() < 1) {
                    return;
                }

                for (TIMUserProfileBean userBean : timUserBean) {
                    String identifier = userBean.getIdentifier();
                    if (identifier.equals(message.getIdentify())) {
                        msgName = userBean.getName();
                    }
                }
            }

            // Falls back to the name stored on the message when no member matched.
            if (StringUtil.StringisEmpty(msgName)) {
                msgName = message.getMsgName();
            }
            if (message.isComMeg()) {
                strMsg = msgName + "修改了会诊预约时间：" + reservationTime;
            } else {
                strMsg = "你" + "修改了会诊预约时间：" + reservationTime;
            }
        }

        // Renaming font tags makes Html.fromHtml pass them to the AnnetHtmlFont tag handler
        // instead of its built-in font handling. The substring is replaced wherever it appears in
        // the text.
        strMsg = strMsg.replaceAll("font", "AnnetHtmlFont");


        customInfoViewHolder.tv_custom_info.setText(Html.fromHtml(strMsg, null, new AnnetHtmlFont()));

        String msgTime = TimeUtil.getChatTime(message.getDate());
        ViewTools.setTextViewText(customInfoViewHolder.tv_time, msgTime);


        boolean isShowTimer = isShowTimer(message, position);
        customInfoViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);


        // A message that carries a room id but is no longer valid has its audio/video record for
        // this session deleted from the DB. This runs on every bind of such a row, and getAvMsg
        // must not return null here.
        if (!message.getAvMsg().getAvRoomId().equals("")
                && !message.getAvMsg().getAvMsgIsValid()) {
            mMessageDB.delAvMessage(message.getSessionId());
        }
        // Tapping an invitation row with a room id hands the message to ReinviteActivity; rows
        // without a room id ignore taps.
        customInfoViewHolder.tv_custom_info.setOnClickListener(v -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ReinviteActivity.handleAvMessage(message);
            }
        });
    }


    /**
     * Own medical-record card. The title starts as getRecordTitle and is replaced by the patient
     * name from the CustomRecordBean JSON when that parses, even if that name is empty.
     */
    private void showRightRecordViewHolder(RightRecordViewHolder rightRecordViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String iconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String patientName = message.getRecordTitle();
        String recordFee = message.getRecordFee();

        String customRecordJson = message.getRecordMessage();
        CustomRecordBean customRecordBean = JsonUtil.json2Bean(customRecordJson, CustomRecordBean.class);
        if (customRecordBean != null) {
            patientName = customRecordBean.getPatientName();
        } else {
            LogUtil.info("showRightRecordViewHolder ---- customRecordBean == null");
        }

        ViewTools.setTextViewText(rightRecordViewHolder.tv_time, msgTime);

        // An empty name becomes a fixed unknown-patient label plus the case_history string;
        // otherwise the ones_record string is appended to the name.
        if (StringUtil.StringisEmpty(patientName)) {
            patientName = "未知姓名患者的" + StringUtil.getResourcesStr(R.string.case_history);
        } else {
            patientName = patientName + StringUtil.getResourcesStr(R.string.ones_record);
        }
        ViewTools.setTextViewText(rightRecordViewHolder.tv_receive_msg_name, patientName);
        // A fee that is empty or exactly "0" hides the fee and coin icon with INVISIBLE, which
        // keeps their space in the layout. Other values are converted by amountUnitConversionF2Y
        // and shown after a yen sign.
        if (StringUtil.StringisEmpty(recordFee) || "0".equals(recordFee)) {
            rightRecordViewHolder.tv_receive_msg_fee.setVisibility(View.INVISIBLE);
            rightRecordViewHolder.iv_coin_yen_small.setVisibility(View.INVISIBLE);
        } else {
            ViewTools.setTextViewText(rightRecordViewHolder.tv_receive_msg_fee, "￥" + StringUtil.amountUnitConversionF2Y(recordFee));
            rightRecordViewHolder.tv_receive_msg_fee.setVisibility(View.VISIBLE);
            rightRecordViewHolder.iv_coin_yen_small.setVisibility(View.VISIBLE);
        }

        setSelfFaceUrl(message, rightRecordViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightRecordViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightRecordViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightRecordViewHolder.iv_fail.setVisibility(View.GONE);
            rightRecordViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightRecordViewHolder.iv_fail.setVisibility(View.GONE);
            rightRecordViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightRecordViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        rightRecordViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

        // A tap loads and opens the record through getMedicalRedirectInfo. A long press opens the
        // forward popup with type 1, which routes to transCustomRecord.
        rightRecordViewHolder.rl_record_msg_box.setOnClickListener(v -> getMedicalRedirectInfo(message));

        rightRecordViewHolder.rl_record_msg_box.setOnLongClickListener(v -> showPopupWindow(message, 1));

    }

    /**
     * 是否展示时间
     */
    private boolean isShowTimer(MessageItem message, int position) {

        // Rules in order: the first row shows its time unless its chatType is 2. The second row
        // shows it when its msgType is 7. Any other row shows it only when at least 180000 ms
        // (three minutes) passed since the previous row. Example: 10:00:00 then 10:02:59 is 179 s,
        // so hidden; 10:00:00 then 10:03:00 is shown.
        boolean isShow = false;

        if (position == 0 && 2 != message.getChatType()) {
            return true;
        }
        if (1 == position && 7 == message.getMsgType()) {
            return true;
        }
        // A first row with chatType 2 skips this block and keeps isShow false.
        if (position != 0) {
            MessageItem lastMessage = (MessageItem) getItem(position - 1);
            long lastTime = lastMessage.getDate();
            long currentTime = message.getDate();
            long timeOffset = currentTime - lastTime;
            if (timeOffset < 180000L) {//3分钟之内不展示
                isShow = false;
            } else {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * Own voice message: the duration label is filled only when the clip has a local path, and is
     * hidden (GONE) when the recorded length is 0 seconds.
     */
    private void showRightVoiceViewHolder(RightVoiceViewHolder rightVoiceViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        String voicePath = message.getMessageLocal();

        ViewTools.setTextViewText(rightVoiceViewHolder.tv_time, msgTime);
        if (!StringUtil.StringisEmpty(voicePath)) {
            int voiceTime = message.getVoiceTime();
            ViewTools.setTextViewText(rightVoiceViewHolder.tv_voice_time, voiceTime + "s");
            rightVoiceViewHolder.tv_voice_time.setVisibility(0 == voiceTime ? View.GONE : View.VISIBLE);
        }

        setSelfFaceUrl(message, rightVoiceViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightVoiceViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightVoiceViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightVoiceViewHolder.iv_fail.setVisibility(View.GONE);
            rightVoiceViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightVoiceViewHolder.iv_fail.setVisibility(View.GONE);
            rightVoiceViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightVoiceViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        // Tapping the body plays this clip through the shared player, stopping any clip already
        // playing.
        rightVoiceViewHolder.ll_message_body.setOnClickListener(v -> playRightVoice(rightVoiceViewHolder, message));

        rightVoiceViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

    }

    /**
     * Own images are shown from the local file path, so no download is needed to display the
     * thumbnail.
     */
    private void showRightImageViewHolder(RightImageViewHolder rightImageViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        String imgPath = message.getMessageLocal();

        ViewTools.setTextViewText(rightImageViewHolder.tv_time, msgTime);
        ViewTools.showImage(imgPath, rightImageViewHolder.iv_msg_image, R.drawable.annet_chat_male);

        setSelfFaceUrl(message, rightImageViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightImageViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightImageViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightImageViewHolder.iv_fail.setVisibility(View.GONE);
            rightImageViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightImageViewHolder.iv_fail.setVisibility(View.GONE);
            rightImageViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightImageViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        rightImageViewHolder.iv_msg_image.setOnClickListener(v -> showBigImage(message));

        rightImageViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

    }

    /**
     * Own video: the thumbnail comes from the local path. Unlike other right-hand rows, state -1
     * also shows the spinner, the same as state 1.
     */
    private void showRightVideoViewHolder(RightVideoViewHolder rightVideoViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        String imgPath = message.getMessageLocal();

        ViewTools.setTextViewText(rightVideoViewHolder.tv_time, msgTime);
        ViewTools.showImage(imgPath, rightVideoViewHolder.iv_msg_image, R.drawable.annet_btn_vedio_play_white_line);

        setSelfFaceUrl(message, rightVideoViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        switch (isSuccessSend) {
            case 0:
                LogUtil.info("视频消息状态为: 发送失败");
                rightVideoViewHolder.iv_fail.setVisibility(View.VISIBLE);
                rightVideoViewHolder.pb_progress.setVisibility(View.GONE);
                break;
            case 1:
            case -1:
                rightVideoViewHolder.iv_fail.setVisibility(View.GONE);
                rightVideoViewHolder.pb_progress.setVisibility(View.VISIBLE);
                break;
            default:
                rightVideoViewHolder.iv_fail.setVisibility(View.GONE);
                rightVideoViewHolder.pb_progress.setVisibility(View.GONE);
                break;
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightVideoViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        // Tapping the thumbnail plays the local file; an empty path only shows a toast.
        rightVideoViewHolder.iv_msg_image.setOnClickListener(v -> showVideo(message));

        rightVideoViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

    }

    /**
     * Own text message: time, text, own avatar, send state and retry. No body click handler is
     * attached here.
     */
    private void showRightTextViewHolder(RightTextViewHolder rightTextViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();

        ViewTools.setTextViewText(rightTextViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(rightTextViewHolder.tv_msg_text, textMsg);

        setSelfFaceUrl(message, rightTextViewHolder.iv_msg_face);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 0) {
            rightTextViewHolder.iv_fail.setVisibility(View.VISIBLE);
            rightTextViewHolder.pb_progress.setVisibility(View.GONE);
        } else if (isSuccessSend == 1) {
            rightTextViewHolder.iv_fail.setVisibility(View.GONE);
            rightTextViewHolder.pb_progress.setVisibility(View.VISIBLE);
        } else {
            rightTextViewHolder.iv_fail.setVisibility(View.GONE);
            rightTextViewHolder.pb_progress.setVisibility(View.GONE);
        }

        boolean isShowTimer = isShowTimer(message, position);
        rightTextViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        rightTextViewHolder.iv_fail.setOnClickListener(v -> reSendFailMsg(message));

    }

    /**
     * Sets an avatar only for the signed-in user. An empty identifier gets the default drawable.
     * An identifier equal to CacheUser.getUserId loads the stored head icon from UserBaseInfoDB.
     * Any other identifier leaves the image as it was.
     */
    private void setSelfFaceUrl(MessageItem message, ImageView iv_msg_face) {
        String sessionId = message.getIdentify();
        if (StringUtil.StringisEmpty(sessionId)) {
            LogUtil.info("setSelfFaceUrl ---- StringUtil.StringisEmpty(identify)");
            iv_msg_face.setImageResource(R.drawable.annet_chat_male);
            return;
        }

        // getUserBaseInfoByUserId's result is used directly, so the signed-in user must have a row
        // in UserBaseInfoDB.
        if (CacheUser.getUserId().equals(sessionId)) {
            UserBaseInfoDB userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
            UserBaseInfoBean userBaseInfoBean = userBaseInfoDB.getUserBaseInfoByUserId(sessionId);
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            showFaceUrl(headIconUrl,iv_msg_face);
        }
    }

    /**
     * Incoming medical-record card. It uses the same title and fee rules as the own card, but the
     * title has no getRecordTitle fallback, and the sender name and avatar come from
     * setMessageFaceName.
     */
    private void showLeftRecordViewHolder(LeftRecordViewHolder leftRecordViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String msgName = message.getMsgName();
        String iconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String userNameByUserId = getNameByUserId(sessionId, msgName);
        String patientName = "";
        String patientFee = message.getRecordFee();

        ViewTools.setTextViewText(leftRecordViewHolder.tv_time, msgTime);

        String customRecordJson = message.getRecordMessage();
        CustomRecordBean customRecordBean = JsonUtil.json2Bean(customRecordJson, CustomRecordBean.class);

        if (customRecordBean != null) {
            patientName = customRecordBean.getPatientName();
        } else {
            LogUtil.info("showLeftRecordViewHolder ---- customRecordBean == null");
        }

        if (StringUtil.StringisEmpty(patientName)) {
            patientName = "未知姓名患者的" + StringUtil.getResourcesStr(R.string.case_history);
        } else {
            patientName = patientName + StringUtil.getResourcesStr(R.string.ones_record);
        }

        ViewTools.setTextViewText(leftRecordViewHolder.tv_receive_msg_name, patientName);
        if (StringUtil.StringisEmpty(patientFee) || "0".equals(patientFee)) {
            leftRecordViewHolder.tv_receive_msg_fee.setVisibility(View.INVISIBLE);
            leftRecordViewHolder.iv_coin_yen_small.setVisibility(View.INVISIBLE);
        } else {
            ViewTools.setTextViewText(leftRecordViewHolder.tv_receive_msg_fee, "￥" + StringUtil.amountUnitConversionF2Y(patientFee));
            leftRecordViewHolder.tv_receive_msg_fee.setVisibility(View.VISIBLE);
            leftRecordViewHolder.iv_coin_yen_small.setVisibility(View.VISIBLE);
        }

        setMessageFaceName(message, userNameByUserId, iconUrl, leftRecordViewHolder.iv_msg_face, leftRecordViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftRecordViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftRecordViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));

        leftRecordViewHolder.rl_record_msg_box.setOnClickListener(v -> getMedicalRedirectInfo(message));

        leftRecordViewHolder.rl_record_msg_box.setOnLongClickListener(v -> showPopupWindow(message, 1));

    }

    /**
     * Incoming voice message: duration is shown only with a local path, and is INVISIBLE rather
     * than GONE for zero length. The unread dot follows isVread until playLeftVoice hides it.
     */
    private void showLeftVoiceViewHolder(LeftVoiceViewHolder leftVoiceViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);
        String userName = message.getMsgName();
        String imgUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();

        String userNameByUserId = getNameByUserId(sessionId, userName);

        String voicePath = message.getMessageLocal();
        ViewTools.setTextViewText(leftVoiceViewHolder.tv_time, msgTime);
        if (!StringUtil.StringisEmpty(voicePath)) {
            int voiceTime = message.getVoiceTime();
            ViewTools.setTextViewText(leftVoiceViewHolder.tv_voice_time, message.getVoiceTime() + "s");
            leftVoiceViewHolder.tv_voice_time.setVisibility(0 == voiceTime ? View.INVISIBLE : View.VISIBLE);
            leftVoiceViewHolder.iv_new_tip.setVisibility(message.isVread() ? View.INVISIBLE : View.VISIBLE);
        }
        setMessageFaceName(message, userNameByUserId, imgUrl, leftVoiceViewHolder.iv_msg_face, leftVoiceViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftVoiceViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftVoiceViewHolder.ll_message_body.setOnClickListener(v -> playLeftVoice(leftVoiceViewHolder, message));
        leftVoiceViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));

    }

    /**
     * Incoming image, displayed from the local path with a default drawable while loading or on
     * failure.
     */
    private void showLeftImageViewHolder(LeftImageViewHolder leftImageViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String dateTime = TimeUtil.getChatTime(date);

        String msgName = message.getMsgName();
        String iconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String userNameByUserId = getNameByUserId(sessionId, msgName);

        String imgPath = message.getMessageLocal();
        ViewTools.setTextViewText(leftImageViewHolder.tv_time, dateTime);
        ViewTools.showImage(imgPath, leftImageViewHolder.iv_msg_image, R.drawable.annet_chat_male);
        setMessageFaceName(message, userNameByUserId, iconUrl, leftImageViewHolder.iv_msg_face, leftImageViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftImageViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftImageViewHolder.iv_msg_image.setOnClickListener(v -> showBigImage(message));
        leftImageViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));
    }

    /**
     * Incoming video: send state 1 here means the file is still arriving. The play overlay then
     * shows the loading_git drawable, and tapping shows a wait toast instead of opening the
     * player.
     */
    private void showLeftVideoViewHolder(LeftVideoViewHolder leftVideoViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String dateTime = TimeUtil.getChatTime(date);

        String msgName = message.getMsgName();
        String iconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String userNameByUserId = getNameByUserId(sessionId, msgName);

        String imgPath = message.getMessageLocal();
        ViewTools.setTextViewText(leftVideoViewHolder.tv_time, dateTime);
        ViewTools.showImage(imgPath, leftVideoViewHolder.iv_msg_image, R.drawable.annet_btn_vedio_play_white_line);

        int isSuccessSend = message.getIsSuccessSend();
        if (isSuccessSend == 1) {
            ViewTools.showImage(leftVideoViewHolder.iv_player_video, R.drawable.loading_git);
        } else {
            ViewTools.showImage(leftVideoViewHolder.iv_player_video, R.drawable.annet_btn_vedio_play_white_line);
        }
        setMessageFaceName(message, userNameByUserId, iconUrl, leftVideoViewHolder.iv_msg_face, leftVideoViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftVideoViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftVideoViewHolder.iv_msg_image.setOnClickListener(v -> {
            // The state is read again at click time instead of captured at bind time, so a
            // finished download is playable without a rebind.
            if (message.getIsSuccessSend() == 1) {
                ToastUtil.showMessage("视频下载中，请稍后");
            } else {
                showVideo(message);
            }
        });

        leftVideoViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));
    }

    /**
     * Plays from the local file only; without one the user sees a toast and nothing opens.
     */
    private void showVideo(MessageItem message) {
        String videoPath = message.getMessageLocal();
        if (StringUtil.StringisEmpty(videoPath)) {
            ToastUtil.showMessage("视频不存在");
            return;
        }

        PlayerActivity.startActivity(mContext, videoPath);
    }

    /**
     * Resolves the display name in priority order. A fixed identifier gets the annet_anan string.
     * A non-empty consultation member list supplies the matching profile name. The user card list
     * supplies a matching card name, else the given name or the DB name. Otherwise the given name
     * is used. The avatar is then set from the user's own DB row, the given URL, or the friends
     * DB, in that order.
     */
    private void setMessageFaceName(MessageItem messageItem, String msgName, String iconUrl, ImageView iv_msg_face, TextView tv_msg_name) {
        String sessionId = messageItem.getIdentify();
        if ("200061".equals(sessionId)) {
            ViewTools.setTextViewText(tv_msg_name, StringUtil.getResourcesStr(R.string.annet_anan));
        } else {
            // If getTIMUserBean yields nothing, the method returns before the avatar section, so
            // neither name nor avatar is set on this bind.
            if (consultationMembers != null && consultationMembers.size() > 0) {
                List<TIMUserProfileBean> timUserBean = ChatViewEngine.getTIMUserBean(consultationMembers);

                if (timUserBean == null || timUserBean.size() < 1) {
                    return;
                }

                for (TIMUserProfileBean userBean : timUserBean) {
                    String identifier = userBean.getIdentifier();
                    if (identifier.equals(messageItem.getIdentify())) {
                        ViewTools.setTextViewText(tv_msg_name, userBean.getName());
                    }
                }
            } else if (userCardList != null && userCardList.size() > 0) {
                // The loop stops at the first matching card. Each non-matching card before it
                // writes the fallback name, so without a match the last write wins. Example: cards
                // [A, B] and a sender equal to B first writes the fallback, then B's card name.
                for (UserCardBean userCardBean : userCardList) {
                    String userId = userCardBean.getUserId();
                    if (sessionId.equals(userId)) {
                        ViewTools.setTextViewText(tv_msg_name, userCardBean.getName());
                        break;
                    } else {
                        // msgName arrives already resolved by getNameByUserId in every caller
                        // here, so the DB lookup runs only when that resolution was empty.
                        if (StringUtil.StringisEmpty(msgName)) {
                            UserBaseInfoDB userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
                            UserBaseInfoBean userBaseInfoBean = userBaseInfoDB.getUserBaseInfoByUserId(sessionId);
                            String name = userBaseInfoBean.getName();
                            ViewTools.setTextViewText(tv_msg_name, name);
                        } else {
                            ViewTools.setTextViewText(tv_msg_name, msgName);
                        }
                    }
                }
            } else {
                ViewTools.setTextViewText(tv_msg_name, msgName);
            }
        }

        // The signed-in user's avatar always comes from UserBaseInfoDB, ignoring the URL on the
        // message.
        if (CacheUser.getUserId().equals(messageItem.getIdentify())) {
            UserBaseInfoDB userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
            UserBaseInfoBean userBaseInfoBean = userBaseInfoDB.getUserBaseInfoByUserId(sessionId);
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            showFaceUrl(headIconUrl,iv_msg_face);
        } else if (StringUtil.StringisEmpty(iconUrl)) {
            LogUtil.info("setMessageFaceName ---- StringUtil.StringisEmpty(headIconUrl)");
            if (StringUtil.StringisEmpty(sessionId)) {
                LogUtil.info("setMessageFaceName ---- StringUtil.StringisEmpty(sessionId)");
                iv_msg_face.setImageResource(R.drawable.annet_chat_male);
            } else {
                FriendsBaseInfoDB friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
                FriendsBaseInfoBean userBean = friendsBaseInfoDB.getUserBaseInfoByUserId(sessionId);
                String headIconUrl = userBean.getHeadIconUrl();
                showFaceUrl(headIconUrl,iv_msg_face);
            }
        } else {
            showFaceUrl(iconUrl,iv_msg_face);
        }
    }

    /**
     * Shared end step for avatars: an empty URL gets the default drawable immediately; otherwise
     * the image loader shows the URL with that drawable as fallback.
     */
    private void showFaceUrl(String headIconUrl, ImageView iv_msg_face) {
        if (StringUtil.StringisEmpty(headIconUrl)){
            LogUtil.info("showFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            iv_msg_face.setImageResource(R.drawable.annet_chat_male);
        }else {
            ViewTools.showImage(headIconUrl, iv_msg_face, R.drawable.annet_chat_male);
        }
    }

    /**
     * Incoming text message: name and avatar through the shared resolvers, avatar tap opens
     * details, and a tap on the text re-sends an audio/video invitation when the message carries a
     * room id.
     */
    private void showLeftTextViewHolder(LeftTextViewHolder leftTextViewHolder, MessageItem message, int position) {
        long date = message.getDate();
        String msgTime = TimeUtil.getChatTime(date);

        String userName = message.getMsgName();
        String imgUrl = message.getHeadIconUrl();
        String messageStr = message.getMessage();
        String sessionId = message.getIdentify();
        String userNameByUserId = getNameByUserId(sessionId, userName);
        ViewTools.setTextViewText(leftTextViewHolder.tv_time, msgTime);
        ViewTools.setTextViewText(leftTextViewHolder.tv_msg_text, messageStr);

        setMessageFaceName(message, userNameByUserId, imgUrl, leftTextViewHolder.iv_msg_face, leftTextViewHolder.tv_msg_name);

        boolean isShowTimer = isShowTimer(message, position);
        leftTextViewHolder.tv_time.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);

        leftTextViewHolder.iv_msg_face.setOnClickListener(v -> showUserDetail(message));

        leftTextViewHolder.tv_msg_text.setOnClickListener(v -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ToastUtil.showMessage("重新发起音视频");
                ReinviteActivity.handleAvMessage(message);
            }
        });

    }

    /**
     * Caches the own record card views; tv_receive_msg_message is looked up but not written by the
     * show method.
     */
    private void setRightRecordViewHolder(RightRecordViewHolder rightRecordViewHolder, View convertView, MessageItem message) {
        rightRecordViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightRecordViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);

        rightRecordViewHolder.rl_record_msg_box = (RelativeLayout) convertView.findViewById(R.id.rl_record_msg_box);
        rightRecordViewHolder.tv_receive_msg_name = (TextView) convertView.findViewById(R.id.tv_receive_msg_name);
        rightRecordViewHolder.tv_receive_msg_message = (TextView) convertView.findViewById(R.id.tv_receive_msg_message);
        rightRecordViewHolder.tv_receive_msg_fee = (TextView) convertView.findViewById(R.id.tv_receive_msg_fee);
        rightRecordViewHolder.iv_coin_yen_small = (ImageView) convertView.findViewById(R.id.iv_coin_yen_small);

        rightRecordViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightRecordViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightRecordViewHolder);
    }

    private void setRightVoiceViewHolder(RightVoiceViewHolder rightVoiceViewHolder, View convertView, MessageItem message) {
        rightVoiceViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightVoiceViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightVoiceViewHolder.iv_msg_voice = (ImageView) convertView.findViewById(R.id.iv_msg_voice);
        rightVoiceViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);
        rightVoiceViewHolder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);

        rightVoiceViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightVoiceViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightVoiceViewHolder);
    }

    /**
     * Marks the clip read first, which also refreshes the list. It then stops any clip in progress
     * and starts this one with the right-hand animation. A failure in setDataSource, prepare or
     * start is printed, resets the player and restores the idle icon.
     */
    private void playRightVoice(final RightVoiceViewHolder rightVoiceViewHolder, final MessageItem message) {
        updateVoiceState(message);
        String path = message.getMessageLocal();

        if (StringUtil.StringisEmpty(path)) {
            return;
        }
        if (player == null) return;
        // Stop followed by reset returns the player to its idle state, which setDataSource below
        // requires.
        if (player.isPlaying()) {
            player.stop();
            player.reset();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        // The translate_voice_play_right resource must be an animation-list, because its
        // background is cast to AnimationDrawable next.
        rightVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.translate_voice_play_right);
        animationDrawable = (AnimationDrawable) rightVoiceViewHolder.iv_msg_voice.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // prepare is synchronous, so this call blocks until the file is ready. Failures in
        // setDataSource, prepare or start are printed and reset the player and the icon.
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
            animationDrawable.stop();
            rightVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
        }
        // Listeners are set after start and capture this row's holder, so completion restores this
        // row's icon. The shared animationDrawable field is read when the callback runs.
        player.setOnCompletionListener(mp -> {
            mp.stop();
            mp.reset();
            animationDrawable.stop();
            rightVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
        });

        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            animationDrawable.stop();
            rightVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
            return true;
        });
    }

    /**
     * Own image row caches the thumbnail plus send-state views; the thumbnail doubles as the tap
     * target for the big-image viewer.
     */
    private void setRightImageViewHolder(RightImageViewHolder rightImageViewHolder, View convertView, MessageItem message) {
        rightImageViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightImageViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightImageViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);

        rightImageViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightImageViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightImageViewHolder);
    }

    private void setRightVideoViewHolder(RightVideoViewHolder rightVideoViewHolder, View convertView, MessageItem message) {
        rightVideoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightVideoViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightVideoViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);

        rightVideoViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightVideoViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightVideoViewHolder);
    }

    /**
     * Does nothing unless SendMsgEngine returns an instance. Otherwise it switches the row to
     * state 1 before handing the message back to the engine, so the spinner shows while the resend
     * runs.
     */
    private void reSendFailMsg(MessageItem message) {
        SendMsgEngine sendMsgEngine = SendMsgEngine.getInstance();
        if (sendMsgEngine != null) {
            updateMsgState(message.getMsgId(), 1);
            sendMsgEngine.resendMessage(message);
        }
    }

    /**
     * ll_message_body is cached for own text rows although no listener is attached to it in
     * showRightTextViewHolder.
     */
    private void setRightTextViewHolder(RightTextViewHolder rightTextViewHolder, View convertView, MessageItem message) {
        rightTextViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        rightTextViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        rightTextViewHolder.tv_msg_text = (TextView) convertView.findViewById(R.id.tv_msg_text);
        rightTextViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);

        rightTextViewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
        rightTextViewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

        convertView.setTag(rightTextViewHolder);
    }


    private void setLeftRecordViewHolder(LeftRecordViewHolder leftRecordViewHolder, View convertView, MessageItem message) {
        leftRecordViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftRecordViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftRecordViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);

        leftRecordViewHolder.rl_record_msg_box = (RelativeLayout) convertView.findViewById(R.id.rl_record_msg_box);
        leftRecordViewHolder.tv_receive_msg_name = (TextView) convertView.findViewById(R.id.tv_receive_msg_name);
        leftRecordViewHolder.tv_receive_msg_message = (TextView) convertView.findViewById(R.id.tv_receive_msg_message);
        leftRecordViewHolder.tv_receive_msg_fee = (TextView) convertView.findViewById(R.id.tv_receive_msg_fee);
        leftRecordViewHolder.iv_coin_yen_small = (ImageView) convertView.findViewById(R.id.iv_coin_yen_small);

        convertView.setTag(leftRecordViewHolder);
    }

    /**
     * The incoming voice holder also caches iv_new_tip, the unread dot hidden once playback
     * starts.
     */
    private void setLeftVoiceViewHolder(LeftVoiceViewHolder leftVoiceViewHolder, View convertView, MessageItem message) {
        leftVoiceViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftVoiceViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftVoiceViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftVoiceViewHolder.iv_msg_voice = (ImageView) convertView.findViewById(R.id.iv_msg_voice);
        leftVoiceViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);
        leftVoiceViewHolder.iv_new_tip = (ImageView) convertView.findViewById(R.id.iv_new_tip);
        leftVoiceViewHolder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);

        convertView.setTag(leftVoiceViewHolder);
    }


    /**
     * Incoming counterpart of playRightVoice. It additionally hides the unread dot right away and
     * uses the left-hand animation and gray idle icon.
     */
    private void playLeftVoice(final LeftVoiceViewHolder leftVoiceViewHolder, final MessageItem message) {

        updateVoiceState(message);

        String path = message.getMessageLocal();
        if (StringUtil.StringisEmpty(path)) {
            return;
        }
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
            player.reset();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }

        leftVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.translate_voice_play_left);
        leftVoiceViewHolder.iv_new_tip.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable) leftVoiceViewHolder.iv_msg_voice.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // prepare is synchronous, so this call waits until the file is ready. Any exception leaves
        // the player reset and the icon idle.
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
            animationDrawable.stop();
            leftVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
        }
        player.setOnCompletionListener(mp -> {
            mp.stop();
            mp.reset();
            animationDrawable.stop();
            leftVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
        });

        player.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            animationDrawable.stop();
            leftVoiceViewHolder.iv_msg_voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            return true;
        });
    }

    /**
     * Synchronized on the adapter. It finds the message by id, sets its read flag in the list,
     * persists the flag via updateReadState(msgId, sessionId) and redraws. An id not in the list
     * changes nothing, including the DB.
     */
    private synchronized void updateVoiceState(MessageItem message) {
        String msgId = message.getMsgId();
        int listPosition = getListPosition(msgId);
        if (listPosition >= 0 && listPosition < list.size()) {
            list.get(listPosition).setVread(true);
            mMessageDB.updateReadState(message.getMsgId(), message.getSessionId());
            notifyDataSetChanged();
        }
    }

    /**
     * Incoming image holder; the name view exists only on left-hand layouts.
     */
    private void setLeftImageViewHolder(LeftImageViewHolder leftImageViewHolder, View convertView, MessageItem message) {
        leftImageViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftImageViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftImageViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftImageViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);
        convertView.setTag(leftImageViewHolder);
    }

    /**
     * Incoming video holder also caches iv_player_video, the overlay that switches between loading
     * and play drawables.
     */
    private void setLeftVideoViewHolder(LeftVideoViewHolder leftVideoViewHolder, View convertView, MessageItem message) {
        leftVideoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftVideoViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftVideoViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftVideoViewHolder.iv_msg_image = (ImageView) convertView.findViewById(R.id.iv_msg_image);
        leftVideoViewHolder.iv_player_video = (ImageView) convertView.findViewById(R.id.iv_player_video);
        convertView.setTag(leftVideoViewHolder);
    }

    /**
     * Opens user details from the first populated source: consultation members, then user cards,
     * then an IM lookup. In the first two cases one detail screen starts for each matching entry.
     * Taps on one's own messages open nothing in the last case.
     */
    private void showUserDetail(MessageItem message) {
        if (consultationMembers != null && consultationMembers.size() > 0) {
            List<TIMUserProfileBean> timUserBean = ChatViewEngine.getTIMUserBean(consultationMembers);

            if (timUserBean == null || timUserBean.size() < 1) {
                return;
            }
            for (TIMUserProfileBean userBean : timUserBean) {
                String identifier = userBean.getIdentifier();
                if (identifier.equals(message.getIdentify())) {
                    Intent intent = new Intent(mContext, UserDetailActivity.class);
                    intent.putExtra("user", userBean);
                    intent.putExtra("userBeanType", "TIMUserProfileBean");
                    mContext.startActivity(intent);
                }
            }
        } else if (userCardList != null && userCardList.size() > 0) {
            String sessionId = message.getIdentify();
            for (UserCardBean userCardBean : userCardList) {
                String userId = userCardBean.getUserId();
                if (sessionId.equals(userId)) {
                    Intent intent = new Intent(mContext, UserDetailActivity.class);
                    // The card is given the avatar URL from the message before it is passed to the
                    // detail screen.
                    userCardBean.setFaceUrl(message.getHeadIconUrl());
                    intent.putExtra("user", userCardBean);
                    intent.putExtra("userBeanType", "UserCardBean");
                    mContext.startActivity(intent);
                }
            }
        } else {
            if (!CacheUser.getUserId().equals(message.getIdentify())) {
                goToUserDetail(message);
            }
        }
    }

    /**
     * Asynchronous: asks IMUserInfoHelper for the sender's profile and passes the first returned
     * profile to getUserDetail. An empty result or an error only logs.
     */
    private void goToUserDetail(MessageItem message) {
        if (message == null) {
            LogUtil.info("goToUserDetail ---- message == null");
            return;
        }

        TIMValueCallBack<List<TIMUserProfile>> callBack = new TIMValueCallBack<List<TIMUserProfile>>() {

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                if (timUserProfiles != null && timUserProfiles.size() >0){
                    TIMUserProfile timUserProfile = timUserProfiles.get(0);
                    getUserDetail(timUserProfile);
                }
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.info("错误码 = " + code + "描述 = " + desc);
            }
        };
        IMUserInfoHelper.getUserById(message.getIdentify(), callBack);
    }

    /**
     * Searches by identifier with an empty account string. A null search result is replaced with a
     * bean built from the IM profile's id, nickname and face URL. A missing head icon is also
     * filled from the profile before the detail screen opens.
     */
    private void getUserDetail(TIMUserProfile userProfile) {
        if (userProfile == null) {
            LogUtil.info("getUserDetail ---- userProfile == null");
            return;
        }

        String targetId = userProfile.getIdentifier();
        String account = "";

        IMUserInfoHelper.searchUser(targetId,account, new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {

                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) o;
                if (userBaseInfoBean == null) {
                    LogUtil.info("getUserDetail ---- userBaseInfoBean == null");
                    userBaseInfoBean = new UserBaseInfoBean();
                    userBaseInfoBean.setUserId(userProfile.getIdentifier());
                    userBaseInfoBean.setName(userProfile.getNickName());
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }

                if (StringUtil.StringisEmpty(userBaseInfoBean.getHeadIconUrl())) {
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }

                Intent intent = new Intent(mContext, UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                mContext.startActivity(intent);
            }

            @Override
            public void failCallBack(String callBackInfo) {
                LogUtil.info("getUserDetail ---- failCallBack ---- " + callBackInfo);
            }
        });
    }

    /**
     * 展示大图
     */
    private void showBigImage(MessageItem message) {
        // Needs the remote source of the tapped image; rows without one do nothing.
        String messageSrc = message.getMessageSrc();
        if (StringUtil.StringisEmpty(messageSrc)) {
            return;
        }

        // Loads every image URL in this session so the viewer can page through the whole
        // conversation's images.
        List<String> imgUrlList = mMessageDB.getImgUrl(message.getSessionId());

        if (imgUrlList == null || imgUrlList.size() < 1) {
            LogUtil.info("showBigImage ---- imgUrlList == null || imgUrlList.size() < 1");
            return;
        }
        Bundle bundle = new Bundle();
        // The entry equal to the tapped image's remote or local path is normalised to the remote
        // path, and its index becomes the start position. If several match, the last one wins.
        // Example: list [u1, localPath, u3] with the tap on localPath gives position 1 and that
        // entry becomes the remote URL.
        for (int i = 0; i < imgUrlList.size(); i++) {
            String imgUrl = imgUrlList.get(i);

            if (imgUrl.equals(messageSrc) || imgUrl.equals(message.getMessageLocal())) {
                imgUrlList.set(i, messageSrc);
                bundle.putInt("position", i);
            }
        }
        // The cast needs getImgUrl to return an ArrayList instance; any other List type would
        // throw here.
        bundle.putStringArrayList("imgUrl", (ArrayList<String>) imgUrlList);
        Intent intent = new Intent(mContext, ChatBigImgActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);

    }

    private void setLeftTextViewHolder(LeftTextViewHolder leftTextViewHolder, View convertView, MessageItem message) {
        leftTextViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        leftTextViewHolder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
        leftTextViewHolder.iv_msg_face = (ImageView) convertView.findViewById(R.id.iv_msg_face);
        leftTextViewHolder.tv_msg_text = (TextView) convertView.findViewById(R.id.tv_msg_text);
        leftTextViewHolder.ll_message_body = (LinearLayout) convertView.findViewById(R.id.ll_message_body);

        convertView.setTag(leftTextViewHolder);
    }

    /**
     * The custom-info holder has only the info text and the time line, shared by every msgType
     * routed to type 0.
     */
    private void setCustomInfoViewHolder(CustomInfoViewHolder customInfoViewHolder, View convertView, MessageItem message) {
        customInfoViewHolder.tv_custom_info = (TextView) convertView.findViewById(R.id.tv_custom_info);
        customInfoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

        convertView.setTag(customInfoViewHolder);
    }

    /**
     * Resolves a display name. A non-empty given name wins. An empty identifier gives "".
     * Otherwise the friends DB supplies the name, and the identifier itself stands in when the
     * friend row is missing or has no name. Example: ("", "u42") with no friend row returns "u42".
     */
    private String getNameByUserId(String sessionId, String userName) {
        if (!StringUtil.StringisEmpty(userName)) {
            return userName;
        }

        if (StringUtil.StringisEmpty(sessionId)) {
            LogUtil.info("getNameByUserId ---- StringUtil.StringisEmpty(sessionId) 返回 空字符串");
            return "";
        }

        String newUserName;

        FriendsBaseInfoDB friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
        FriendsBaseInfoBean userBean = friendsBaseInfoDB.getUserBaseInfoByUserId(sessionId);
        if (userBean == null) {
            LogUtil.info("getNameByUserId ---- userBean == null 返回 sessionId");
            return sessionId;
        }

        newUserName = userBean.getName();
        if (StringUtil.StringisEmpty(newUserName)) {
            LogUtil.info("getNameByUserId ---- StringUtil.StringisEmpty(name)");
            return sessionId;
        }

        return newUserName;
    }

    /**
     * Holder classes below keep only view references for one layout each. Left-hand variants add a
     * sender name view; right-hand variants add iv_fail and pb_progress for the send state.
     */
    class CustomInfoViewHolder {
        TextView tv_custom_info;
        TextView tv_time;
    }
    class AvMsgViewHolder {
        TextView tv_custom_info;
        TextView tv_time;
    }


    class LeftTextViewHolder {
        //头像
        ImageView iv_msg_face;

        //消息主体
        LinearLayout ll_message_body;
        //时间
        TextView tv_time;
        //昵称
        TextView tv_msg_name;
        //展示文字
        TextView tv_msg_text;
    }

    class RightTextViewHolder {

        //头像
        ImageView iv_msg_face;

        //消息主体
        LinearLayout ll_message_body;

        //时间
        TextView tv_time;

        //展示文字
        TextView tv_msg_text;

        //消息发送失败图标
        ImageView iv_fail;

        //消息转圈进度条
        ProgressBar pb_progress;

    }

    /**
     * Holder for incoming medical-record cards; rl_record_msg_box is the tap and long-press
     * target.
     */
    class LeftRecordViewHolder {

        RelativeLayout rl_record_msg_box;

        TextView tv_time;
        TextView tv_msg_name;
        ImageView iv_msg_face;

        TextView tv_receive_msg_name;
        TextView tv_receive_msg_message;
        TextView tv_receive_msg_fee;
        ImageView iv_coin_yen_small;

    }

    class RightRecordViewHolder {

        RelativeLayout rl_record_msg_box;

        TextView tv_time;
        ImageView iv_msg_face;

        TextView tv_receive_msg_name;
        TextView tv_receive_msg_message;
        TextView tv_receive_msg_fee;
        ImageView iv_coin_yen_small;

        //消息发送失败图标
        ImageView iv_fail;

        //消息转圈进度条
        ProgressBar pb_progress;

    }

    class LeftVoiceViewHolder {

        //消息主体
        LinearLayout ll_message_body;
        //头像
        ImageView iv_msg_face;
        //消息语音图标
        ImageView iv_msg_voice;
        /**
         * Unread dot; visible while the message's isVread flag is false.
         */
        ImageView iv_new_tip;

        TextView tv_time;
        //昵称
        TextView tv_msg_name;
        /**
         * Duration label, filled as seconds with an "s" suffix.
         */
        TextView tv_voice_time;
    }

    class RightVoiceViewHolder {

        //消息主体
        LinearLayout ll_message_body;
        //头像
        ImageView iv_msg_face;
        //消息语音图标
        ImageView iv_msg_voice;

        TextView tv_time;

        TextView tv_voice_time;
        //消息发送失败图标
        ImageView iv_fail;
        //消息转圈进度条
        ProgressBar pb_progress;

    }

    class LeftImageViewHolder {
        //头像
        ImageView iv_msg_face;
        //消息的图标或被发送过来的图标
        ImageView iv_msg_image;

        TextView tv_time;
        //昵称
        TextView tv_msg_name;

    }

    class LeftVideoViewHolder {
        //头像
        ImageView iv_msg_face;
        //消息的图标或被发送过来的图标
        ImageView iv_msg_image;
        //视频播放按钮
        ImageView iv_player_video;

        TextView tv_time;
        //昵称
        TextView tv_msg_name;

    }

    class RightImageViewHolder {
        //头像
        ImageView iv_msg_face;
        //消息的图标或被发送过来的图标
        ImageView iv_msg_image;

        TextView tv_time;
        //消息发送失败图标
        ImageView iv_fail;
        //消息转圈进度条
        ProgressBar pb_progress;

    }

    class RightVideoViewHolder {
        //头像
        ImageView iv_msg_face;
        //消息的图标或被发送过来的图标
        ImageView iv_msg_image;

        TextView tv_time;
        //消息发送失败图标
        ImageView iv_fail;
        //消息转圈进度条
        ProgressBar pb_progress;

    }

    /**
     * Holder for incoming shared-record cards; rl_share_record_msg_box takes both tap (open) and
     * long press (forward).
     */
    class LeftShareRecordViewHolder {
        ImageView iv_msg_face;

        RelativeLayout rl_share_record_msg_box;
        TextView tv_time;
        TextView tv_msg_name;
        TextView tv_record_name;
        TextView tv_record_bed_num;
        TextView tv_record_age;
        ImageView iv_record_gender;
        TextView tv_record_dept;
        TextView tv_record_in_hospital_no;
        TextView tv_record_orgName;
    }

    class RightShareRecordViewHolder {
        ImageView iv_msg_face;

        RelativeLayout rl_share_record_msg_box;
        TextView tv_time;
        TextView tv_record_name;
        TextView tv_record_bed_num;
        TextView tv_record_age;

        ImageView iv_record_gender;
        TextView tv_record_dept;
        TextView tv_record_in_hospital_no;
        TextView tv_record_orgName;

        //消息发送失败图标
        ImageView iv_fail;
        //消息转圈进度条
        ProgressBar pb_progress;
    }

    class LeftWebInfoViewHolder {
        //头像
        ImageView iv_msg_face;

        //消息主体
        RelativeLayout ll_message_body;
        //时间
        TextView tv_time;
        //昵称
        TextView tv_msg_name;
        //展示文字
        TextView tv_msg_text;
    }

    class RightWebInfoViewHolder {

        //头像
        ImageView iv_msg_face;

        //消息主体
        RelativeLayout ll_message_body;

        //时间
        TextView tv_time;

        //展示文字
        TextView tv_msg_text;

        //消息发送失败图标
        ImageView iv_fail;

        //消息转圈进度条
        ProgressBar pb_progress;

    }

    /**
     * Holder for incoming consult cards; tv_msg_url holds the article title, not the URL.
     */
    class LeftMedicalConsultViewHolder {

        //消息主体
        LinearLayout ll_message_body;

        //头像
        ImageView iv_msg_face;
        //时间
        TextView tv_time;
        //昵称
        TextView tv_msg_name;
        //咨询标题
        TextView tv_msg_url;

        //咨询图片
        ImageView iv_msg_image;
    }

    class RightMedicalConsultViewHolder {

        //消息主体
        LinearLayout ll_message_body;

        //头像
        ImageView iv_msg_face;
        //时间
        TextView tv_time;
        //咨询标题
        TextView tv_msg_url;

        //咨询图片
        ImageView iv_msg_image;

        //消息发送失败图标
        ImageView iv_fail;

        //消息转圈进度条
        ProgressBar pb_progress;
    }

    /**
     * The member-list row holds only a RecyclerView, whose adapter is rebuilt on every bind.
     */
    class MdtmemberViewHolder {
        RecyclerView rv_mdt_member_list;
    }

    /**
     * Mapping rules: msgType 17 and 18 keep their own value. Types 15, 7, 12, 16 and 19 become 0.
     * Otherwise incoming and own messages map separately, and both sides send 9 to 0 and unknown
     * types to 7. Example: msgType 6 gives 4 when incoming and 8 when own; msgType 5 falls to 7 on
     * both sides.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        MessageItem item = list.get(position);
        boolean isComMsg = item.isComMeg();
        int msgType = item.getMsgType();

        if (17 == msgType) {
            type = 17;
        } else if(18 == msgType){
            type = 18;
        } else if (15 == msgType
                || 7 == msgType
                || 12 == msgType
                || 16 == msgType
                || 19 == msgType) {
            type = 0;
        } else {
            // Incoming side: 1→1 text, 2→2 image, 3→3 voice, 6→4 record, 8→11 web info, 4→9 shared
            // record, 11→13 consult, 14→15 video.
            if (isComMsg) {
                switch (msgType) {
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;

                    case 6:
                        type = 4;
                        break;
                    case 8:
                        type = 11;
                        break;
                    case 4:
                        type = 9;
                        break;
                    case 11:
                        type = 13;
                        break;
                    case 14:
                        type = 15;
                        break;
                    case 9:
                        type = 0;
                        break;
                    default:
                        type = 7;
                }
            } else {
                // Own side: 1→5 text, 2→6 image, 3→7 voice, 6→8 record, 4→10 shared record, 8→12
                // web info, 11→14 consult, 14→16 video.
                switch (msgType) {
                    case 1:
                        type = 5;
                        break;
                    case 2:
                        type = 6;
                        break;
                    case 3:
                        type = 7;
                        break;

                    case 6:
                        type = 8;
                        break;
                    case 4:
                        type = 10;
                        break;
                    case 8:
                        type = 12;
                        break;
                    case 11:
                        type = 14;
                        break;
                    case 14:
                        type = 16;
                        break;
                    case 9:
                        type = 0;
                        break;
                    default:
                        type = 7;
                }

            }
        }
        return type;
    }

    /**
     * Must stay greater than the largest value getItemViewType returns, currently 18. Adding a
     * type means raising it, or ListView's recycler rejects the out-of-range type.
     */
    @Override
    public int getViewTypeCount() {
        return 19;
    }

    /**
     * Null or empty input is ignored, so an earlier non-empty list stays in effect. No refresh is
     * triggered; rows pick the list up on their next bind.
     */
    public void setConsultationMembers(List<ConsultationMember> consultationMembers) {
        if (consultationMembers == null || consultationMembers.size() < 1) {
            return;
        }
        this.consultationMembers = consultationMembers;
    }

    /**
     * Same guard as setConsultationMembers, but redraws at once so member-list rows and sender
     * names update.
     */
    public void setMdtConsultationMembers(List<ConsultationMember> consultationMembers) {
        if (consultationMembers == null || consultationMembers.size() < 1) {
            return;
        }
        this.consultationMembers = consultationMembers;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is logged and ignored. No refresh is triggered, and the cards take
     * effect only while consultationMembers is empty.
     */
    public void setUserCardMembers(List<UserCardBean> userCardList) {
        if (userCardList == null || userCardList.size() < 1) {
            LogUtil.info("setUserCardMembers ---- userCardList == null || userCardList.size() < ");
            return;
        }
        this.userCardList = userCardList;
    }

    /**
     * Starts a consultation from a shared record. It fetches the hospital account for the org code
     * and copies the share's patient fields into its focus patient. It then fetches the diagnosis
     * and calls readyToConsultation whether that fetch succeeds or not, with an empty first course
     * on failure. Returns true so a long-click caller treats the event as consumed.
     */
    private boolean showPatientPopupWindow(MessageItem message) {
        String recordMessage = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonUtil.json2Bean(recordMessage, ShareRecordBean.class);

        if (shareRecordBean == null) {
            return true;
        }

        HospitalEngine.getInstance().getDataAccount(shareRecordBean.getOrgCode(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                NewHospitalBean newHospitalBean = (NewHospitalBean) object;

                PatientBean patientBean = newHospitalBean.getFocusPatient();

                patientBean.setDeptNo(shareRecordBean.getDeptName());
                patientBean.setPatientName(shareRecordBean.getName());
                patientBean.setGender(shareRecordBean.getGender());
                patientBean.setAge(shareRecordBean.getAge());
                patientBean.setBedNo(shareRecordBean.getBedNum());
                patientBean.setPatientSno(shareRecordBean.getPatientSno());
                patientBean.setTreatType(shareRecordBean.getTreattype());

                CdsJsonData.getDiagnosis(shareRecordBean.getOrgCode(), shareRecordBean.getPatientSno(), "2", new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {
                        String strDiagnosis = (String) object;
                        patientBean.setFirstCourse(strDiagnosis);
                        readyToConsultation(newHospitalBean);
                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        patientBean.setFirstCourse("");
                        readyToConsultation(newHospitalBean);
                    }
                });
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(errInfo);
                ToastUtil.showMessage(errInfo);
            }
        });


        return true;
    }

    /**
     * Creates the consultation asynchronously. Both outcomes close the progress dialog. On success
     * the org code is copied in and ReservationConsultationActivity receives the id, consultation,
     * hospital and focus patient.
     */
    private void readyToConsultation(NewHospitalBean newHospitalBean) {
        ConsultationEngine.getInstance().createConsultation(newHospitalBean, new ConsultationEngine.CreateConsultationCallBack() {
            @Override
            public void createConsultationSuccess(Consultation consultation) {
                CommandTools.closeProgressDialog();
                if (consultation == null) {
                    LogUtil.info("consultation == null");
                    return;
                }

                consultation.setOrgCode(newHospitalBean.getOrgCode());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("consultationId", consultation.getConsultationId());
                bundle.putSerializable("consultation", consultation);
                bundle.putSerializable("hospital", newHospitalBean);
                bundle.putSerializable("patient", newHospitalBean.getFocusPatient());
                intent.putExtras(bundle);

                intent.setClass(mContext, ReservationConsultationActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void createConsultationFail(String errInfo) {
                CommandTools.closeProgressDialog();
                ToastUtil.showMessage(errInfo);
            }
        });
    }


    /**
     * 底部弹出转发病历弹窗
     */
    private boolean showPopupWindow(MessageItem message, int type) {
        // Returning true while a popup is showing keeps a second long press from stacking another
        // window. The true return at the end likewise marks the long click consumed, so no tap
        // follows it.
        if (transPopupWindow != null && transPopupWindow.isShowing()) {
            return true;
        }
        View upView = LayoutInflater.from(mContext).inflate(R.layout.trans_popup_window, null);
        Button btn_transmit = (Button) upView.findViewById(R.id.btn_transmit);
        Button btn_cancel = (Button) upView.findViewById(R.id.btn_cancel);
        btn_transmit.setText(R.string.trans_record);
        // Forward first, then dismiss. The forward path is asynchronous, so the popup closes
        // before any network result arrives.
        btn_transmit.setOnClickListener(v -> {
            transmitRecord(message, type);
            dismissTransPopupWindow();
        });
        btn_cancel.setOnClickListener(v -> {
            dismissTransPopupWindow();
        });
        // A new full-screen popup is built on each long press, with a 0.8 background level and the
        // AnimUp animation, replacing the previous reference.
        transPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(upView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                //设置背景颜色
                .setBackGroundLevel(0.8f)
                //设置弹出的动画
                .setAnimationStyle(R.style.AnimUp)
                .create();
        // Anchored to the activity's root view at the bottom, so the activity's layout must expose
        // chat_root_view.
        transPopupWindow.showAtLocation(mContext.chat_root_view, Gravity.BOTTOM, 0, 0);

        return true;
    }


    /**
     * Type 0 comes from shared-record cards and type 1 from medical-record cards; any other value
     * does nothing.
     */
    private void transmitRecord(MessageItem msg, int type) {
        if (type == 0) {
            transMedicalRecord(msg);
        } else if (1 == type) {
            transCustomRecord(msg);
        }
    }

    /**
     * Fetches the full record by medicalId, then opens SelectGroupMemberActivity in mode 5 for a
     * result. A null record does nothing; a failed fetch shows the error.
     */
    private void transCustomRecord(MessageItem msg) {
        String recordMessage = msg.getRecordMessage();
        CustomRecordBean customRecordBean = JsonUtil.json2Bean(recordMessage, CustomRecordBean.class);

        if (customRecordBean == null) {
            LogUtil.info("getMedicalRedirectInfo ---- customRecordBean == null");
            return;
        }

        MedicalRecordEngine.getInstance().getMedicalInfo(customRecordBean.getMedicalId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                MedicalRecordBean medicalRecordBean = (MedicalRecordBean) object;
                if (medicalRecordBean != null) {
                    //跳转到 选择转发好友页面
                    Intent intent = new Intent();
                    intent.setClass(mContext, SelectGroupMemberActivity.class);
                    intent.putExtra("mode", 5);
                    intent.putExtra("medicalRecordBean", medicalRecordBean);
                    mContext.startActivityForResult(intent, RESULT_CUSTOM_RECORD_DISCUSSION);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(errInfo);
                ToastUtil.showMessage(errInfo);
            }
        });
    }

    /**
     * Request code for the forward screen; the result comes back to ChatActivity's
     * onActivityResult under this value.
     */
    private static final int RESULT_CUSTOM_RECORD_DISCUSSION = 123;

    /**
     * Rebuilds the patient from the share onto the hospital account's focus patient, including
     * patient number, and opens SelectGroupMemberActivity in mode 200 with hospital and patient.
     * Nothing happens when the JSON does not parse.
     */
    private void transMedicalRecord(MessageItem msg) {

        String recordMessage = msg.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonUtil.json2Bean(recordMessage, ShareRecordBean.class);
        if (shareRecordBean == null) {
            return;
        }
        HospitalEngine.getInstance().getDataAccount(shareRecordBean.getOrgCode(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                NewHospitalBean newHospitalBean = (NewHospitalBean) object;

                PatientBean patientBean = newHospitalBean.getFocusPatient();
                patientBean.setDeptName(shareRecordBean.getDeptName());
                patientBean.setPatientName(shareRecordBean.getName());
                patientBean.setGender(shareRecordBean.getGender());
                patientBean.setAge(shareRecordBean.getAge());
                patientBean.setBedNo(shareRecordBean.getBedNum());
                patientBean.setPatientSno(shareRecordBean.getPatientSno());
                patientBean.setPatientNo(shareRecordBean.getPatientNo());
                patientBean.setTreatType(shareRecordBean.getTreattype());


                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("hospital", newHospitalBean);
                bundle.putSerializable("patient", patientBean);
                bundle.putInt("mode", 200);
                intent.putExtras(bundle);
                intent.setClass(mContext, SelectGroupMemberActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(errInfo);
                ToastUtil.showMessage(errInfo);
            }
        });
    }

    /**
     * Safe to call when no popup exists or it is already closed.
     */
    private void dismissTransPopupWindow() {
        if (transPopupWindow != null && transPopupWindow.isShowing()) {
            transPopupWindow.dismiss();
        }
    }

    /**
     * Parses the CustomRecordBean and hands its medicalId to goToConsultation. Returns true in
     * both branches so a long-click caller treats the event as consumed.
     */
    private boolean showCustomPopupWindow(MessageItem message) {
        String recordMessage = message.getRecordMessage();
        CustomRecordBean customRecordBean = JsonUtil.json2Bean(recordMessage, CustomRecordBean.class);

        if (customRecordBean == null) {
            LogUtil.info("getMedicalRedirectInfo ---- customRecordBean == null");
            return true;
        }

        goToConsultation(customRecordBean.getMedicalId());
        return true;
    }

    /**
     * Two chained async calls: load the record by id, then convert it to a consultation. That
     * consultation is marked with type 3 and opened in ReservationConsultationActivity. Either
     * failure shows and logs the error.
     */
    private void goToConsultation(String medicalId) {
        if (StringUtil.StringisEmpty(medicalId)) {
            LogUtil.info("StringUtil.StringisEmpty(medicalId)");
            return;
        }
        MedicalRecordEngine.getInstance().getMedicalInfo(medicalId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                MedicalRecordBean medicalRecordBean = (MedicalRecordBean) object;
                MedicalRecordEngine.getInstance().recordToConsultation(medicalRecordBean, new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {
                        Consultation consultation = (Consultation) object;

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        consultation.setCONSULTATION_TYPE(3);

                        bundle.putString("consultationId", consultation.getConsultationId());
                        bundle.putSerializable("consultation", consultation);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, ReservationConsultationActivity.class);
                        mContext.startActivity(intent);

                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        ToastUtil.showMessage(errInfo);
                        LogUtil.info(errInfo);

                    }
                });
            }

            @Override
            public void failCallBack(String errInfo) {
                ToastUtil.showMessage(errInfo);
                LogUtil.info(errInfo);
            }
        });
    }

    /**
     * Shows a progress dialog, loads the record by medicalId, sets RECORD_MODE 3 and opens
     * MedicalRecordActivity. The dialog is closed on failure and on a success whose result is a
     * MedicalRecordBean.
     */
    private void getMedicalRedirectInfo(MessageItem msg) {
        String recordMessage = msg.getRecordMessage();
        CustomRecordBean customRecordBean = JsonUtil.json2Bean(recordMessage, CustomRecordBean.class);

        if (customRecordBean == null) {
            LogUtil.info("getMedicalRedirectInfo ---- customRecordBean == null");
            return;
        }
        CommandTools.showProgressDialog(mContext);
        MedicalRecordEngine.getInstance().getMedicalInfo(customRecordBean.getMedicalId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object instanceof MedicalRecordBean) {
                    CommandTools.closeProgressDialog();

                    MedicalRecordBean medicalRecordBean = (MedicalRecordBean) object;
                    medicalRecordBean.setRECORD_MODE(3);

                    Intent intent = new Intent(mContext, MedicalRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();
                ToastUtil.showMessage(errInfo);
            }
        });
    }



}
