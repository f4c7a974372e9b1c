/*
 * Renders the messages of one consultation chat in a RecyclerView, mapping each message's type to
 * a row layout and binding it through a BaseViewHolder subclass. getItemViewType returns the raw
 * message type for received messages and the type shifted left 16 bits for self-sent ones, and
 * onCreateViewHolder switches on that value to pick a holder. Holders call shared adapter helpers
 * for time stamps, avatars, nick names and the long-press menu, and call the owning activity for
 * navigation. State shared across rows includes the caller's message list, the room bean set by
 * setConsultingRoom, one MediaPlayer for voice clips, the last touch coordinates, a cache of
 * report-interpretation details and video download results delivered by EventBus. The adapter
 * registers with EventBus in its constructor, and onDestroy must be called later to unregister it
 * and release the player.
 */
package com.elviro.annetconsultation.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.consultationchat.AppVideoPlayerActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.consultationchat.DownloadChatVideoManager;
import com.elviro.annetconsultation.bean.ConsultingMemberImInfo;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.netpatientdata.Unscramble;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.annetconsultation.bean.temmessage.ImageTextMessageInfo;
import com.elviro.annetconsultation.bean.temmessage.TemMessage;
import com.elviro.annetconsultation.bean.temmessage.TextMessageInfo;
import com.elviro.annetconsultation.bean.temmessage.TextMessageItemInfo;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.engine.ConsultingRoomEngine;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.engine.TemMessageEngine;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.PopupWindow.BubblePopupView;
import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rows reach the owning activity for clicks, revokes, resends and web pages, while list data is
 * read from the same list object the activity passed in.
 */
public class ConsultingChatAdapter extends RecyclerView.Adapter<ConsultingChatAdapter.BaseViewHolder> {

    /**
     * Forwards a record category code to the activity. The base-info header passes 1 for the
     * prescription button, 2 for tests, 3 for imaging, and 4 for record history or for a tap on
     * the header itself.
     */
    private void toPatientRecord(int i) {
        mActivity.toRecordClick(i);
    }

    /**
     * This is the caller's own list instance. Deletions made through removeData and additions made
     * by the activity act on the same data, and every position lookup in the holders indexes into
     * it at tap or bind time.
     */
    private final List<ConsultingMessage> mMessageList;
    private final ConsultingChatActivity mActivity;

    /**
     * Both room fields stay null until setConsultingRoom runs. Nick names, left avatars and the
     * base-info row read the bean, mostly without a null check, so the room must be set before
     * those rows are created or bound.
     */
    private ConsultingRoom mConsultingRoom;
    private ConsultingRoomBean mConsultingRoombean;
    /**
     * This is the animation of the voice icon that last started playing. A later tap or stopPlayer
     * uses it to rewind that icon to frame 0 and stop it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * 当前播放语音的路径
     */
    private String temPlayVoicePath;

    /**
     * 视频Result对象
     */
    private final Map<String, DownloadChatVideoManager.DownloadChatVideoResult> videoResultMap = new HashMap<>();

    /**
     * Registers with the default EventBus so that onDownloadChatVideoResult receives download
     * results. The registration lasts until onDestroy unregisters it, so each constructed adapter
     * needs a matching onDestroy call to avoid holding the adapter in the bus.
     */
    public ConsultingChatAdapter(ConsultingChatActivity activity, List<ConsultingMessage> messageList) {
        super();
        EventBus.getDefault().register(this);
        mMessageList = messageList;
        mActivity = activity;
    }


    /**
     * 消息长按对应的坐标
     */
    private final float[] mRawX = new float[1];
    /**
     * These one-element arrays hold the raw screen coordinates of the latest touch seen by
     * msgOnTouch. They are shared by all rows, and msgOnLongClick reads them to place the popup,
     * so they reflect whichever row with a touch listener was touched last.
     */
    private final float[] mRawY = new float[1];

    /**
     * 语音控件的大小变化范围
     */
    private final int MIN_VOICE_VIEW_WIDTH = CommandTools.dip2px(24);
    /**
     * The voice bubble width bounds are in pixels, converted once from 24dp and 200dp when the
     * adapter is created. showVoiceDuration scales a clip's duration into this range and clamps
     * it.
     */
    private final int MAX_VOICE_VIEW_WIDTH = CommandTools.dip2px(200);

    /**
     * EventBus calls this on the main thread. It stores the result under its URL, replacing any
     * earlier state for that URL, then walks the list backwards and refreshes every type-60 row
     * whose push-map videoAddress equals that URL. getMessageType holds the raw type, so rows from
     * both senders match even though a self-sent row's view type is 60 << 16.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChatVideoResult(DownloadChatVideoManager.DownloadChatVideoResult result) {
        videoResultMap.put(result.getUrl(), result);
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            ConsultingMessage consultingMessage = mMessageList.get(i);
            if (consultingMessage.getMessageType() == 60) {
                NetPushMapBean netPushMap = consultingMessage.getNetPushMap();
                if (netPushMap != null) {
                    if (result.getUrl().equals(netPushMap.get("videoAddress"))) {
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * 因为涉及到message的换行样式不同，所以需要创建以下方法，来处理不同类型{@link #getItemViewType}
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType. A received message uses its raw type and a
        // self-sent one uses that type shifted left 16 bits, so 3 is a received voice and 3 << 16
        // = 196608 a sent one. Types whose rows look the same for both sides list only the raw
        // value, so a self-sent message of such a type matches no case and falls through to the
        // invalid holder.
        switch (viewType) {
            case 1://收消息
                return new TextViewHolderLeft(parent);
            case 1 << 16://发消息
                return new TextViewHolderRight(parent);
            case 2://收消息
                return new ImageViewHolderLeft(parent);
            case 2 << 16://发消息
                return new ImageViewHolderRight(parent);
            case 3://收消息
                return new VoiceViewHolderLeft(parent);
            case 3 << 16://发消息
                return new VoiceViewHolderRight(parent);
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
            case 41:
            case 51://基本提示消息
                return new BaseTipViewHolder(parent);
            case 9://顶部基本信息
                return new BaseInfoViewHolder(parent);
            case 8://音视频通话消息
                return new VideoViewHolderLeft(parent);
            case 8 << 16://音视频通话消息
                return new VideoViewHolderRight(parent);
            case 22:
            case 42://预诊单消息
                return new PreDiagnosisViewHolder(parent);
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 53://检查单或处方单
                return new ShareApplicationFormViewHolder(parent);
            case 29:
            case 30:
            case 31://报告解读
                return new ShareApplicationReportViewHolder(parent);
            case 54://病情描述
                return new ConditionDescriptionViewHolder(parent);
            case 55:
            case 56:
            case 57:
            case 58://处方单消息
                return new PrescriptionRefusalViewHolder(parent);
            case 59://影像
                return new MedicalImageViewHolder(parent);
            case 38://网约护理
                return new AppointNursePayFinishViewHolder(parent);
            case 48:
            case 49:
            case 50:
                return new CustomTextPushViewHolder(parent);
            case 46:
            case 47:
                return new CustomPicPushViewHolder(parent);
            case 60:
            case 60 << 16://视频消息
                return new SzykVideoViewHolder(parent);
            case 45:
                //未知类型
                return new InvalidViewHolder(parent);
        }
        // This line is reached for -1, which marks a hidden template or type-57 message, and for
        // any type with no case above.
        return new InvalidViewHolder(parent);
    }

    /**
     * Template messages (type 43) get their visibility and view type from TemMessageEngine. A
     * type-57 message is shown only when its push map has doctorVisible equal to the string
     * "true". Every other type gets the sender shift.
     */
    @Override
    public int getItemViewType(int position) {
        ConsultingMessage consultingMessage = mMessageList.get(position);
        int messageType = consultingMessage.getMessageType();
        if (messageType == 43) {// 模板消息
            if (TemMessageEngine.getInstance().doctorVisible(consultingMessage)) {
                return TemMessageEngine.getInstance().getTemMessageType(consultingMessage);
            }
            // -1 has no case in onCreateViewHolder, so the hidden message gets the empty
            // InvalidViewHolder and takes no visible content.
            return -1;
        }

        if (messageType == 57) {
            NetPushMapBean netPushMap = consultingMessage.getNetPushMap();
            if (netPushMap == null || !"true".equals(netPushMap.get("doctorVisible"))) {
                // 如果医生端是不可见的
                return -1;
            }
        }

        // Example: a self-sent image (type 2) returns 2 << 16 = 131072, and a received one returns
        // 2, which selects ImageViewHolderRight and ImageViewHolderLeft respectively.
        return consultingMessage.isSelf() ? (messageType << 16) : messageType;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left entirely to the holder. Holders that compute time visibility call
        // getAdapterPosition, which during a normal bind equals this position.
        ConsultingMessage consultingMessage = mMessageList.get(position);
        holder.initMessage(consultingMessage);
    }

    @Override
    public int getItemCount() {
        // The count is null-safe, although the constructor keeps whatever list it is given and the
        // other methods index into it directly.
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever messages are inserted or
        // removed before it.
        return position;
    }

    public void onDestroy() {
        // Unregistering comes first so no download result arrives after teardown. Releasing the
        // shared MediaPlayer afterwards means playVoice must not run on this adapter again.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
        }
    }

    /**
     * 设置聊天室详情信息
     *
     * @param consultingRoombean 聊天室详情信息
     */
    public void setConsultingRoom(ConsultingRoomBean consultingRoombean) {
        // Keeps both the bean and the room it contains; the base-info row reads the room for the
        // last inquiry time and the bean for patient data.
        mConsultingRoom = consultingRoombean.getConsultingRoom();
        mConsultingRoombean = consultingRoombean;
    }

    /**
     * 删除指定位置的消息并刷新列表
     */
    public void removeData(int position) {
        // The message is removed from the shared list, then the removal and a full refresh are
        // notified. The full refresh also rebinds rows after the removed one, whose time-stamp
        // visibility depends on the message now before them.
        mMessageList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * 显示消息发送者的昵称
     *
     * @param tv_nick_name       昵称显示控件
     * @param consultingMessage1 消息对象
     */
    private void setMsgNickName(TextView tv_nick_name, ConsultingMessage consultingMessage1) {
        // A sender equal to the patient id is named from the patient card when one exists,
        // otherwise from the patient info. Any other sender is looked up by user id in the room's
        // IM member list, and the first match supplies the name. With no match the view keeps
        // whatever text it had.
        if (tv_nick_name != null && consultingMessage1 != null) {
            String sender = consultingMessage1.getSender();
            if (mConsultingRoombean.getPatientInfo().getPatientId().equals(sender)) {
                // 病人发的消息优先显示就诊卡上的姓名
                String name;
                if (mConsultingRoombean.getPatientCard() != null) {
                    name = mConsultingRoombean.getPatientCard().getName();
                } else {
                    name = mConsultingRoombean.getPatientInfo().getName();
                }
                ViewTools.setTextViewText(tv_nick_name, name);
            } else if (mConsultingRoombean.getImInfos() != null) {
                for (ConsultingMemberImInfo imInfo : mConsultingRoombean.getImInfos()) {
                    if (imInfo.getUserId().equals(sender)) {
                        ViewTools.setTextViewText(tv_nick_name, imInfo.getName());
                        return;
                    }
                }
            }
            return;
        }
        tv_nick_name.setVisibility(View.GONE);
    }

    /**
     * 长按聊天消息
     *
     * @param v   当前布局view
     * @param pos 当前子项
     */
    private void msgOnLongClick(View v, final int pos) {
        // Menu items are built in a fixed order: revoke for self-sent or pushed messages, resend
        // push for pushed messages, delete always, and copy only for type-1 text. Example: a
        // received pushed image gives revoke, resend push, delete.
        final ConsultingMessage consultingMessage = mMessageList.get(pos);
        final List<String> strings = new ArrayList<>();
        if (consultingMessage.isSelf() || consultingMessage.getNetPushMap() != null) {//自己发的和推送的消息可以撤回
            strings.add("撤回");
        }
        if (consultingMessage.getNetPushMap() != null) {//网络推送的消息
            strings.add("重发推送");//重发推送
        }
        strings.add("删除");
        if (consultingMessage.getMessageType() == 1) {//文本消息才可以复制
            strings.add("复制");
        }
        BubblePopupView bubblePopup = new BubblePopupView(v.getContext());
        bubblePopup.setShowTouchLocation(false);
        bubblePopup.setmReversalHeight(80);
        // The popup is anchored at the coordinates last recorded by msgOnTouch, with pos passed
        // through as the context position and shown with reversal height 80.
        bubblePopup.showPopupListWindow(v, pos, mRawX[0], mRawY[0],
                strings,
                new BubblePopupView.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        //处理弹出列表点击事件
                        if (strings.get(position).equals("删除")) {
                            // Actions are matched by label text, so a changed label must be
                            // changed both where the list is built and here. pos is captured when
                            // the popup opens, and delete removes that index.
                            removeData(pos);
                        } else if (strings.get(position).equals("重发推送")) {
                            if (mActivity != null) {
                                // Resend and revoke are handed to the activity with the message
                                // object; revoke also receives the captured position so the
                                // activity can address the row.
                                mActivity.msgOnLogClick(consultingMessage);
                            }
                        } else if (strings.get(position).equals("撤回")) {
                            if (mActivity != null) {
                                mActivity.msgRevokeMessage(consultingMessage, pos);
                            }
                        } else if (strings.get(position).equals("复制")) {
                            String str = consultingMessage.getDataStr();
                            if (!TextUtils.isEmpty(str)) {
                                ClipboardManager cmb = (ClipboardManager) CCPApplication.getInstance().
                                        getSystemService(Context.CLIPBOARD_SERVICE);
                                // The text is written twice: first trimmed through the legacy
                                // setText, then untrimmed as a plain-text ClipData with a null
                                // label. The later setPrimaryClip is what the clipboard ends up
                                // holding.
                                cmb.setText(str.trim());
                                ClipData clipData = ClipData.newPlainText(null, str);
                                cmb.setPrimaryClip(clipData);
                                ToastUtil.showMessage("已复制");
                            }
                        }
                    }
                });
    }

    /**
     * 长按聊天消息的坐标记录
     *
     * @param v     当前布局view
     * @param event 触摸事件
     * @return false 不消费该事件
     */
    private boolean msgOnTouch(View v, MotionEvent event) {
        // Returning false lets the touch keep flowing to click and long-click handling; the method
        // only records the raw coordinates for the popup.
        mRawX[0] = event.getRawX();
        mRawY[0] = event.getRawY();
        return false;
    }

    /**
     * 显示对方头像
     *
     * @param iv_face            对方头像显示控件
     * @param consultingMessage1 消息对象
     */
    private void showLeftFace(CircleImageView iv_face, ConsultingMessage consultingMessage1) {
        // Loads the avatar of the first room member whose user id equals the sender, passing an
        // empty string for a null head image and the default male drawable as the fallback. If no
        // member matches, or the member list is null, the view keeps its previous image.
        String userId = consultingMessage1.getSender();
        //检查发送者与聊天室列表中的一致
        if (mConsultingRoombean.getImInfos() != null) {
            for (ConsultingMemberImInfo imInfo : mConsultingRoombean.getImInfos()) {
                if (imInfo.getUserId().equals(userId)) {
                    String headImage = imInfo.getHeadImage();
                    ViewTools.showImage(headImage == null ? "" : headImage, iv_face, R.drawable.annet_chat_male);
                    break;
                }
            }
        }
    }

    /**
     * 显示自己图片
     *
     * @param iv_face 头像显示控件
     */
    private void showSelfFace(CircleImageView iv_face) {
        // Loads the logged-in user's head image from CacheUser. Holders call this once in their
        // constructors, since the image is the same for every self-sent row.
        if (CacheUser.getNetHospitalUserInfo() != null && CacheUser.getNetHospitalUserInfo().getInfo() != null) {
            ViewTools.showImage(CacheUser.getNetHospitalUserInfo().getInfo().getHeadImage(), iv_face, R.drawable.annet_chat_male);
        }
    }

    /**
     * 显示语音时长
     *
     * @param textView           显示时长控件
     * @param consultingMessage1 语音消息
     */
    private void showVoiceDuration(TextView textView, ConsultingMessage consultingMessage1) {
        String dataStr = consultingMessage1.getDataStr();
        if (!StringUtil.StringisEmpty(dataStr)) {
            // 时长位于最后一个"-"与最后一个"."之间
            int start = dataStr.lastIndexOf("-") + 1;
            int end = dataStr.lastIndexOf(".");
            // start > 0 requires a '-' somewhere in the string, and start < end requires a '.'
            // after it. Example: for "a-12.x" start is 2 and end is 4, so the duration text is
            // "12" and the bubble reads "12s".
            if (start > 0 && start < end && end < dataStr.length()) {
                String substring = dataStr.substring(start, end);
                if (!StringUtil.StringisEmpty(substring)) {
                    ViewTools.setTextViewText(textView, substring + "s");
                    // 将语音时长换算成控件宽度，范围 24dp ～ 200dp
                    try {
                        int integer = Integer.valueOf(substring);
                        // The width scales so that 60 seconds reaches the maximum. Example: 12 s
                        // gives 200dp / 60 * 12 = 40dp. A clip under about 7.2 s falls below 24dp
                        // and is raised to the minimum, and one over 60 s is capped at 200dp.
                        int i = (int) ((float) MAX_VOICE_VIEW_WIDTH / 60f * integer);
                        if (i <= MIN_VOICE_VIEW_WIDTH) {
                            i = MIN_VOICE_VIEW_WIDTH;
                        }
                        if (i >= MAX_VOICE_VIEW_WIDTH) {
                            i = MAX_VOICE_VIEW_WIDTH;
                        }
                        textView.setWidth(i);
                    } catch (Exception e) {
                        textView.setWidth(MIN_VOICE_VIEW_WIDTH);
                    }

                    return;
                }
            }
        }
        // Reached when the data string is empty or has no usable '-' and '.' pair. Clearing the
        // text matters because holders are recycled and could still show another clip's duration.
        textView.setWidth(MIN_VOICE_VIEW_WIDTH);
        textView.setText("");
    }

    /**
     * 显示时间
     *
     * @param tv_time     显示时间控件
     * @param messageTime 聊天消息本身的时间
     * @param position    position为0或当前时间与前一个时间超过3分钟就显示时间
     */
    private void showTime(TextView tv_time, long messageTime, int position) {
        // Position 0 always shows a time. A later row shows one only when more than three minutes
        // (180000 ms) passed since the previous list entry: 10:00:00 then 10:03:01 differ by
        // 181000 ms and show, while exactly 3 minutes does not. A negative position such as
        // RecyclerView.NO_POSITION leaves show false and hides the time.
        boolean show = false;
        if (position == 0) {
            show = true;
        } else if (position > 0) {
            show = messageTime - mMessageList.get(position - 1).getMessageTime() > 1000 * 60 * 3;
        }
        showTime(tv_time, messageTime, show);
    }

    /**
     * 显示时间
     *
     * @param tv_time     显示时间控件
     * @param messageTime 聊天消息本身的时间
     * @param show        是否显示
     */
    private void showTime(TextView tv_time, long messageTime, boolean show) {
        // Messages from today show only HH:mm, and older ones show MM-dd HH:mm. The day comparison
        // uses Date's year, month and day-of-month getters in the default time zone, and a new
        // formatter is built on each call.
        if (show) {
            Date date = new Date(messageTime);
            Date nowDate = new Date();
            SimpleDateFormat sdf = null;
            if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth() && date.getDate() == nowDate.getDate()) {// 今日只显示时间
                sdf = new SimpleDateFormat("HH:mm", Locale.US);
            } else {
                sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
            }
            String format = sdf.format(date);
            ViewTools.setTextViewText(tv_time, format);
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }
    }

    /**
     * 显示大图
     *
     * @param consultingMessage 图片消息对象
     */
    private void showBigImage(ConsultingMessage consultingMessage) {
        // The viewer receives a one-element list under the key "imgUrl", holding temDate when it
        // is non-empty and otherwise the data string.
        ArrayList<String> imgUrlList = new ArrayList<>();
        if (!StringUtil.StringisEmpty(consultingMessage.getTemDate())) {
            imgUrlList.add(consultingMessage.getTemDate());
        } else {
            imgUrlList.add(consultingMessage.getDataStr());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imgUrlList);
        Intent bigImageIntent = new Intent(mActivity, ChatBigImgActivity.class);
        bigImageIntent.putExtras(bundle);
        mActivity.startActivity(bigImageIntent);
    }

    /**
     * One MediaPlayer is shared by every voice row, created with the adapter and released in
     * onDestroy. playVoice, its listeners and stopPlayer each reset it after stopping, which
     * returns it to the idle state that setDataSource needs before the next clip.
     */
    private final MediaPlayer player = new MediaPlayer();

    /**
     * 播放收到的语音，ImagView实际是点击过后播放语音图片的动画
     *
     * @param imageView         目标控件
     * @param consultingMessage 消息对象
     */
    private void playVoice(final ImageView imageView, ConsultingMessage consultingMessage) {
        // The local file name is the part of the data string after the last '/', placed under
        // FileAccessor.IMESSAGE_VOICE. Example: "x/y/v.z" gives IMESSAGE_VOICE + "/v.z".
        String dataStr = consultingMessage.getDataStr();
        if (StringUtil.StringisEmpty(dataStr)) return;
        //拼接本机端语音存储路径
        final int lastIndex = dataStr.lastIndexOf("/");
        // Returns when there is no '/' or the string ends with one, since then no file name
        // follows.
        if (dataStr.length() <= lastIndex + 1 || lastIndex < 0) {
            return;
        }
        String substring = dataStr.substring(lastIndex + 1);
        if (StringUtil.StringisEmpty(substring)) return;
        String temPlayVoicePath1 = FileAccessor.IMESSAGE_VOICE + "/" + substring;
        //判断文件是否存在
        if (!FileTools.isFileExists(temPlayVoicePath1)) {
            // A missing file starts a download through ConsultingRoomMsgManage and shows a toast.
            // Playback does not start by itself afterwards, so the user taps again once the file
            // is present.
            ConsultingRoomMsgManage.autoDownLoadVoice(consultingMessage);
            ToastUtil.showMessage("语音下载中");
            return;
        }
        if (player == null) return;
        // A tap while a clip plays stops it and rewinds the previous icon's animation. Tapping the
        // same clip ends here, so the tap toggles playback off; tapping a different clip goes on
        // to play it.
        if (player.isPlaying()) {
            player.stop();
            player.reset();
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
            if (temPlayVoicePath1.equals(temPlayVoicePath)) {
                return;
            }
        }
        // The icon's background must be an AnimationDrawable for this cast. It loops until
        // completion, an error or a stop rewinds it to frame 0.
        final AnimationDrawable animationDrawable1 = (AnimationDrawable) imageView.getBackground();
        animationDrawable1.setOneShot(false);
        animationDrawable1.start();
        this.animationDrawable = animationDrawable1;
        try {
            // temPlayVoicePath is updated only after setDataSource succeeds, so it names the clip
            // the player holds. prepare() is synchronous and runs on the calling thread before
            // playback starts.
            player.setDataSource(temPlayVoicePath1);
            temPlayVoicePath = temPlayVoicePath1;
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
            animationDrawable1.selectDrawable(0);
            animationDrawable1.stop();
        }
        // Listeners are replaced on every call, so they capture the animation of the row that
        // started this clip and rewind that icon when it ends.
        player.setOnCompletionListener(mp -> {
            mp.stop();
            mp.reset();
            animationDrawable1.selectDrawable(0);
            animationDrawable1.stop();
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            animationDrawable1.selectDrawable(0);
            animationDrawable1.stop();
            return true;
        });
    }

    /**
     * Acts only while a clip is playing; an idle player is left alone. It rewinds the stored
     * animation, which belongs to the clip started last.
     */
    public void stopPlayer() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        }
    }

    /**
     * 报告解读消息
     */
    class ShareApplicationReportViewHolder extends BaseViewHolder {
        private final LinearLayout ll_head_title;
        private final TextView tv_time;
        private final TextView tv_title;
        private final TextView tv_content_time;
        private final ImageView iv_icon;
        private final TextView tv_subtitle;
        private final TextView tv_pay_state;

        /**
         * Click and long-click look the message up by getAdapterPosition at tap time rather than
         * capturing it at bind time, so they follow insertions and removals. The touch listener
         * returns false, which lets the long-click still fire after the coordinates are stored.
         */
        ShareApplicationReportViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_share_application_report, parent, false));
            itemView.setOnClickListener(v -> {
                if (mActivity != null) {
                    ConsultingMessage consultingMessage1 = mMessageList.get(getAdapterPosition());
                    mActivity.dealClick(consultingMessage1);
                }
            });

            itemView.setOnTouchListener((v, event) -> ConsultingChatAdapter.this.msgOnTouch(v, event));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
            ll_head_title = itemView.findViewById(R.id.ll_head_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);//标题
            tv_content_time = itemView.findViewById(R.id.tv_content_time);//顶部提示下面的描述时间
            iv_icon = itemView.findViewById(R.id.iv_icon);//分享图标
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);//描述
            tv_pay_state = itemView.findViewById(R.id.tv_pay_status);//支付状态
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Titles for types 29, 30 and 31 are set first and set again inside the push-map
            // branch. That branch also picks the number key for the type: assayNo for 31,
            // examineNo for 30 and drugRecipeNo for 29.
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ViewTools.showImage(iv_icon, R.drawable.ico_consult_record);
            if (consultingMessage1.getMessageType() == 31) {
                ViewTools.setTextViewText(tv_title, "检验报告解读");
            } else if (consultingMessage1.getMessageType() == 30) {
                ViewTools.setTextViewText(tv_title, "检查报告解读");
            } else if (consultingMessage1.getMessageType() == 29) {
                ViewTools.setTextViewText(tv_title, "处方解读");
            }
            NetPushMapBean netPushMap = consultingMessage1.getNetPushMap();
            if (netPushMap != null) {
                ViewTools.setTextViewText(tv_content_time, netPushMap.get("time"));
                ViewTools.setTextViewText(tv_subtitle, netPushMap.get("itemName"));
                String itemNo = null;
                if (consultingMessage1.getMessageType() == 31) {
                    itemNo = netPushMap.get("assayNo");
                    ViewTools.setTextViewText(tv_title, "检验报告解读");
                } else if (consultingMessage1.getMessageType() == 30) {
                    itemNo = netPushMap.get("examineNo");
                    ViewTools.setTextViewText(tv_title, "检查报告解读");
                } else if (consultingMessage1.getMessageType() == 29) {
                    itemNo = netPushMap.get("drugRecipeNo");
                    ViewTools.setTextViewText(tv_title, "处方解读");
                }
                String itemType = netPushMap.get("itemType");
                String detailId = netPushMap.get("detailId");
                // The cache key is plain string concatenation, so a null part becomes "null".
                // Example: itemNo "A1", itemType "2" and detailId "9" give "A129".
                // removeUnscrambleDetail and putUnscrambleDetail need keys built the same way to
                // hit these entries.
                String key = itemNo + itemType + detailId;
                UnscrambleDetail unscrambleDetail = cacheUnscramble.get(key);
                // A cached entry shows the status: a true unscrambled flag gives a gray done label
                // with no background, and false, null or a missing Unscramble gives a white action
                // label on the blue rounded background.
                if (unscrambleDetail != null) {// 已缓存
                    tv_pay_state.setVisibility(View.VISIBLE);
                    Unscramble unscramble = unscrambleDetail.getUnscramble();
                    if (unscramble != null) {
                        Boolean unscrambled = unscramble.getUnscrambled();
                        if (unscrambled != null && unscrambled) {
                            ViewTools.setTextViewText(tv_pay_state, "已完成解读");
                            tv_pay_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                            tv_pay_state.setBackground(null);
                        } else {
                            ViewTools.setTextViewText(tv_pay_state, "去解读");
                            tv_pay_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                            tv_pay_state.setBackgroundResource(R.drawable.shape_blue_corners_12);
                        }
                    } else {
                        // 未查询到解读单
                        ViewTools.setTextViewText(tv_pay_state, "去解读");
                        tv_pay_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                        tv_pay_state.setBackgroundResource(R.drawable.shape_blue_corners_12);
                    }

                } else {
                    // On a cache miss the status is hidden, with INVISIBLE keeping its space, and
                    // a fetch starts. On success the row at the position captured now is
                    // refreshed, and that rebind finds the entry in cacheUnscramble; errors leave
                    // the status hidden.
                    tv_pay_state.setVisibility(View.INVISIBLE);
                    int adapterPosition = getAdapterPosition();
                    getUnscrambleDetail(itemNo, itemType, detailId, new ValueCallBack<UnscrambleDetail>() {
                        @Override
                        public void onError(int code, String message) {

                        }

                        @Override
                        public void onSuccess(UnscrambleDetail data) {
                            try {
                                // The refresh runs later from the network callback, against the
                                // position captured at bind time, and any exception from notifying
                                // is ignored.
                                notifyItemChanged(adapterPosition);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Load state per key: 1 while a request is in flight, 0 after success and -1 after failure.
     * Only 1 blocks a new request, so a failed key is requested again at the next bind.
     */
    private final HashMap<String, Integer> cacheUnscrambleLoadingStatus = new HashMap<>();
    private final HashMap<String, UnscrambleDetail> cacheUnscramble = new HashMap<>();

    /**
     * Answers from cacheUnscramble when it holds a non-null entry, and drops the call while the
     * same key is loading, so that caller's callback is never invoked. Otherwise it requests
     * through ConsultingRoomEngine. A null success is still stored and marked 0, but reports
     * onError to the caller and counts as a miss at the next lookup, which then requests again.
     */
    private void getUnscrambleDetail(String itemNo, String itemType, String detailId, ValueCallBack<UnscrambleDetail> callBack) {
        String key = itemNo + itemType + detailId;
        UnscrambleDetail unscrambleDetail = cacheUnscramble.get(key);
        if (unscrambleDetail != null) {
            if (callBack != null) {
                callBack.onSuccess(unscrambleDetail);
            }
            return;
        }
        Integer integer = cacheUnscrambleLoadingStatus.get(key);
        if (integer != null && integer == 1) {
            return;
        }

        cacheUnscrambleLoadingStatus.put(key, 1);
        ConsultingRoomEngine.getUnscrambleDetail(itemNo, itemType, detailId, new ValueCallBack<UnscrambleDetail>() {
            @Override
            public void onError(int code, String message) {
                cacheUnscrambleLoadingStatus.put(key, -1);
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }

            @Override
            public void onSuccess(UnscrambleDetail data) {
                cacheUnscrambleLoadingStatus.put(key, 0);
                cacheUnscramble.put(key, data);
                if (callBack != null) {
                    if (data != null) {

                        callBack.onSuccess(data);
                    } else {
                        callBack.onError(-1, "数据为空");
                    }
                }
            }
        });
    }

    /**
     * Clears both the cached detail and its load state, so the next bind of a matching row fetches
     * again.
     */
    public void removeUnscrambleDetail(String key) {
        cacheUnscrambleLoadingStatus.remove(key);
        cacheUnscramble.remove(key);
    }

    /**
     * Stores a detail obtained elsewhere and marks it loaded, so rows with this key render from
     * the cache without a request. It does not notify, so visible rows change only when they are
     * next bound.
     */
    public void putUnscrambleDetail(String key, UnscrambleDetail unscrambleDetail) {
        cacheUnscrambleLoadingStatus.put(key, 0);
        cacheUnscramble.put(key, unscrambleDetail);
    }

    /**
     * 检查检验申请单、处方单、报告分享消息
     */
    class ShareApplicationFormViewHolder extends BaseViewHolder {
        private final TextView tv_time;
        private final TextView tv_title;
        private final TextView tv_content_time;
        private final ImageView iv_icon;
        private final TextView tv_subtitle;
        private final TextView tv_pay_state;

        /**
         * Uses the same wiring as the report row: a touch that records coordinates, a long press
         * for the menu and a click that hands the message at the current position to the activity.
         */
        ShareApplicationFormViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_share_application_form, parent, false));
            itemView.setOnTouchListener((v, event) -> ConsultingChatAdapter.this.msgOnTouch(v, event));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
            itemView.setOnClickListener(v -> {
                if (mActivity != null) {
                    ConsultingMessage consultingMessage1 = mMessageList.get(getAdapterPosition());
                    mActivity.dealClick(consultingMessage1);
                }
            });
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);//标题
            tv_content_time = itemView.findViewById(R.id.tv_content_time);//顶部提示下面的描述时间
            iv_icon = itemView.findViewById(R.id.iv_icon);//分享图标
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);//描述
            tv_pay_state = itemView.findViewById(R.id.tv_pay_status);//支付状态
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            // The pay label is hidden first because a recycled holder may still carry the type-24
            // state, and only type 24 shows it again.
            tv_pay_state.setVisibility(View.GONE);
            if (consultingMessage1.getMessageType() == 26) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_record);
                ViewTools.setTextViewText(tv_title, "检查申请单");
            } else if (consultingMessage1.getMessageType() == 25) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_analysis);
                ViewTools.setTextViewText(tv_title, "检验申请单");
            } else if (consultingMessage1.getMessageType() == 23) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_medicine);
                ViewTools.setTextViewText(tv_title, "处方单");
            } else if (consultingMessage1.getMessageType() == 27) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_record);
                ViewTools.setTextViewText(tv_title, "检验报告");
            } else if (consultingMessage1.getMessageType() == 28) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_record);
                ViewTools.setTextViewText(tv_title, "检查报告");
            } else if (consultingMessage1.getMessageType() == 53) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_record);
                ViewTools.setTextViewText(tv_title, "体检报告");
            } else if (consultingMessage1.getMessageType() == 24) {
                ViewTools.showImage(iv_icon, R.drawable.ico_consult_medicine);
                ViewTools.setTextViewText(tv_title, "处方单");
                tv_pay_state.setVisibility(View.VISIBLE);
                ViewTools.setTextViewText(tv_pay_state, "在线开据");
                tv_pay_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                tv_pay_state.setBackgroundResource(R.drawable.shape_blue_corners_12);
            }
            NetPushMapBean netPushMap = consultingMessage1.getNetPushMap();
            // The subtitle prefers the push map's text and falls back to itemName when text is
            // empty.
            if (netPushMap != null) {
                ViewTools.setTextViewText(tv_content_time, netPushMap.get("time"));
                if (!StringUtil.StringisEmpty(netPushMap.get("text"))) {
                    ViewTools.setTextViewText(tv_subtitle, netPushMap.get("text"));
                } else {
                    ViewTools.setTextViewText(tv_subtitle, netPushMap.get("itemName"));
                }
            }
        }
    }

    /**
     * 处方审核相关消息
     */
    class PrescriptionRefusalViewHolder extends BaseViewHolder {
        private final TextView tv_time;
        private final TextView tv_title;
        private final TextView tv_content_time;
        private final ImageView iv_icon;
        private final TextView tv_subtitle;
        private final TextView tv_reason;
        private final TextView tv_btn;

        PrescriptionRefusalViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_prescription_refusal, parent, false));
            itemView.setOnTouchListener((v, event) -> ConsultingChatAdapter.this.msgOnTouch(v, event));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
            itemView.setOnClickListener(v -> {
                if (mActivity != null) {
                    ConsultingMessage consultingMessage1 = mMessageList.get(getAdapterPosition());
                    mActivity.dealClick(consultingMessage1);
                }
            });
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);//标题
            tv_content_time = itemView.findViewById(R.id.tv_content_time);//顶部提示下面的描述时间
            iv_icon = itemView.findViewById(R.id.iv_icon);//分享图标
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);//描述
            tv_reason = itemView.findViewById(R.id.tv_reason);//具体原因
            tv_btn = itemView.findViewById(R.id.tv_btn);//操作按钮
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ViewTools.showImage(iv_icon, R.drawable.ico_consult_medicine);
            String state = "";
            NetPushMapBean netPushMap = consultingMessage1.getNetPushMap();
            // Type 58 takes its state from auditStatus: "0" in review and "1" passed, both with a
            // view button, and "2" failed with a modify button. With no recognised status, a
            // typeStr of electron_recipe_system_notice_msg means pending. Types 55, 56 and 57 map
            // to fixed states.
            if (58 == consultingMessage1.getMessageType()) {// 58.处方审核提示消息
                if (netPushMap != null) {
                    String auditStatus = netPushMap.get("auditStatus");
                    if ("0".equals(auditStatus)) {
                        state = "审核中";
                        ViewTools.setTextViewText(tv_btn, "查看处方");
                    } else if ("1".equals(auditStatus)) {
                        state = "审核通过";
                        ViewTools.setTextViewText(tv_btn, "查看处方");
                    } else if ("2".equals(auditStatus)) {
                        state = "审核不通过";
                        ViewTools.setTextViewText(tv_btn, "修改处方");
                    } else if ("electron_recipe_system_notice_msg".equals(consultingMessage1.getTypeStr())) {
                        state = "待审核";
                        ViewTools.setTextViewText(tv_btn, "查看处方");
                    }
                }
            } else if (55 == consultingMessage1.getMessageType()) {//55.拒绝开药类型

                state = "审核不通过";
                ViewTools.setTextViewText(tv_btn, "修改处方");
            } else if (56 == consultingMessage1.getMessageType()) {// 56.打开查看开药类型
                state = "审核通过";
                ViewTools.setTextViewText(tv_btn, "查看处方");
            } else if (57 == consultingMessage1.getMessageType()) {//57.成功开药类型
                state = "待审核";
                ViewTools.setTextViewText(tv_btn, "查看处方");
            }
            // When no branch matched, state stays empty and the title is just the prefix with a
            // trailing space.
            ViewTools.setTextViewText(tv_title, "处方单 " + state);
            if (netPushMap != null) {
                // The reason falls back in order: a non-empty auditOpinion, then
                // secondAuditOpinion whenever it is non-null (even if empty), then refuseReason.
                String auditOpinion = netPushMap.get("auditOpinion");
                if (!TextUtils.isEmpty(auditOpinion)) {
                    ViewTools.setTextViewText(tv_reason, auditOpinion);
                } else {
                    if (netPushMap.get("secondAuditOpinion") != null) {
                        ViewTools.setTextViewText(tv_reason, netPushMap.get("secondAuditOpinion"));
                    } else {
                        ViewTools.setTextViewText(tv_reason, netPushMap.get("refuseReason"));
                    }
                }
                // Type 57 only fills the subtitle from doctorText. Other types also fill the time,
                // and take the subtitle from text, then itemName, then doctorText, using the first
                // one that is not empty.
                if (57 == consultingMessage1.getMessageType()) {
                    ViewTools.setTextViewText(tv_subtitle, netPushMap.get("doctorText"));
                } else {
                    ViewTools.setTextViewText(tv_content_time, netPushMap.get("time"));
                    if (!StringUtil.StringisEmpty(netPushMap.get("text"))) {
                        ViewTools.setTextViewText(tv_subtitle, netPushMap.get("text"));
                    } else {
                        if (!StringUtil.StringisEmpty(netPushMap.get("itemName"))) {
                            ViewTools.setTextViewText(tv_subtitle, netPushMap.get("itemName"));
                        } else {
                            ViewTools.setTextViewText(tv_subtitle, netPushMap.get("doctorText"));
                        }
                    }
                }
            }
        }
    }

    /**
     * 语音聊天消息，自己发
     */
    class VoiceViewHolderRight extends BaseViewHolder {
        LinearLayout ll_voice_body;
        TextView tv_time;
        CircleImageView iv_face;
        TextView tv_voice_time;
        ImageView iv_voice_icon;

        /**
         * The self avatar is loaded once here rather than on each bind. Tapping the bubble plays
         * the message at the current adapter position through the shared player.
         */
        VoiceViewHolderRight(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_voice_right, parent, false));
            ll_voice_body = itemView.findViewById(R.id.ll_voice_body);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            ConsultingChatAdapter.this.showSelfFace(iv_face);
            tv_voice_time = itemView.findViewById(R.id.tv_voice_time);
            iv_voice_icon = itemView.findViewById(R.id.iv_voice_icon);

            ll_voice_body.setOnClickListener(v -> ConsultingChatAdapter.this.playVoice(iv_voice_icon, mMessageList.get(getAdapterPosition())));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Self-sent voice rows show no nick name; only the time and the duration with its
            // scaled width are bound.
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ConsultingChatAdapter.this.showVoiceDuration(tv_voice_time, consultingMessage1);
        }
    }

    /**
     * 语音聊天消息，对方发
     */
    class VoiceViewHolderLeft extends BaseViewHolder {
        LinearLayout ll_voice_body;
        TextView tv_time;
        TextView tv_nick_name;
        CircleImageView iv_face;
        TextView tv_voice_time;
        ImageView iv_voice_icon;

        /**
         * Tapping the bubble plays the message at the current adapter position through the shared
         * player, and a long press opens the message menu.
         */
        VoiceViewHolderLeft(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_voice_left, parent, false));
            ll_voice_body = itemView.findViewById(R.id.ll_voice_body);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
            iv_face = itemView.findViewById(R.id.iv_face);
            tv_voice_time = itemView.findViewById(R.id.tv_voice_time);
            iv_voice_icon = itemView.findViewById(R.id.iv_voice_icon);

            ll_voice_body.setOnClickListener(v -> ConsultingChatAdapter.this.playVoice(iv_voice_icon, mMessageList.get(getAdapterPosition())));
            // Tapping a received message's avatar asks the activity to show the consultation
            // base-info fragment.
            iv_face.setOnClickListener(v -> mActivity.showConsultationBaseInfoFragment());
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Avatar and nick name are resolved per bind from the room bean, since received rows
            // can come from different senders.
            ConsultingChatAdapter.this.showLeftFace(iv_face, consultingMessage1);
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ConsultingChatAdapter.this.setMsgNickName(tv_nick_name, consultingMessage1);
            ConsultingChatAdapter.this.showVoiceDuration(tv_voice_time, consultingMessage1);
        }
    }

    /**
     * 收消息 - 图片聊天消息，对方发
     */
    class ImageViewHolderLeft extends BaseViewHolder {
        private final TextView tv_time;// 时间
        private final CircleImageView iv_face;// 聊天对象头像显示
        private final TextView tv_nick_name;// 聊天对象姓名
        private final ImageView iv_content_image;// 聊天对象发送的ImaView

        ImageViewHolderLeft(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_image_left, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
            iv_content_image = itemView.findViewById(R.id.iv_content_image);
            // Opens the full-screen viewer for the message at the current adapter position.
            iv_content_image.setOnClickListener(v -> ConsultingChatAdapter.this.showBigImage(mMessageList.get(getAdapterPosition())));
            iv_face.setOnClickListener(v -> mActivity.showConsultationBaseInfoFragment());
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            ConsultingChatAdapter.this.showLeftFace(iv_face, consultingMessage1);
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ConsultingChatAdapter.this.setMsgNickName(tv_nick_name, consultingMessage1);
            // A non-empty temDate is shown directly. Otherwise the data string and a copy with a
            // fixed query suffix are both handed to ViewTools.showImage, with a placeholder
            // drawable.
            if (StringUtil.StringisEmpty(consultingMessage1.getTemDate())) {
                String dataStr = consultingMessage1.getDataStr();
                if (dataStr != null) {
                    String s = dataStr + "?x-oss-process=image/auto-orient,1/resize,p_30/quality,q_30";
                    ViewTools.showImage(dataStr, s, iv_content_image, R.drawable.annet_pictures_no);
                }
            } else {
                ViewTools.showImage(consultingMessage1.getTemDate(), iv_content_image, R.drawable.annet_pictures_no);
            }
        }
    }

    /**
     * 发 - 图片聊天消息，自己发
     */
    class ImageViewHolderRight extends BaseViewHolder {
        private final TextView tv_time;// 时间
        private final ProgressBar send_progress;// 发送进度
        private final CircleImageView iv_face;// 自己的头像显示
        private final ImageView iv_content_image;// 自己发送的图片显示

        ImageViewHolderRight(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_image_right, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            send_progress = itemView.findViewById(R.id.send_progress);
            iv_face = itemView.findViewById(R.id.iv_face);
            ConsultingChatAdapter.this.showSelfFace(iv_face);
            iv_content_image = itemView.findViewById(R.id.iv_content_image);
            iv_content_image.setOnClickListener(v -> ConsultingChatAdapter.this.showBigImage(mMessageList.get(getAdapterPosition())));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            if (StringUtil.StringisEmpty(consultingMessage1.getTemDate())) {
                String dataStr1 = consultingMessage1.getDataStr();
                if (dataStr1 != null) {
                    String s = dataStr1 + "?x-oss-process=image/auto-orient,1/resize,p_30/quality,q_30";
                    ViewTools.showImage(dataStr1, s, iv_content_image, R.drawable.annet_pictures_no);
                }
            } else {
                ViewTools.showImage(consultingMessage1.getTemDate(), iv_content_image, R.drawable.annet_pictures_no);
            }
            // The progress spinner shows while the IM message has any status other than SendSucc,
            // and hides when there is no IM message at all.
            TIMMessage srcMessage = consultingMessage1.getSrcMessage();
            if (srcMessage != null) {
                if (srcMessage.status() == TIMMessageStatus.SendSucc) {
                    send_progress.setVisibility(View.GONE);
                } else {
                    send_progress.setVisibility(View.VISIBLE);
                }
            } else {
                send_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 普通文字聊天消息，自己发
     */
    class TextViewHolderRight extends BaseViewHolder {
        private final TextView tv_time;
        private final CircleImageView iv_face;
        private final TextView tv_text_content;

        TextViewHolderRight(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_text_right, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            ConsultingChatAdapter.this.showSelfFace(iv_face);
            tv_text_content = itemView.findViewById(R.id.tv_text_content);
            // Text is not selectable, so the long press reaches the listener that opens the
            // message menu. Linkify.ALL turns web addresses, emails, phone numbers and map
            // addresses into links.
            tv_text_content.setTextIsSelectable(false);
            tv_text_content.setAutoLinkMask(Linkify.ALL);
            // Links are white on the self-sent bubble, while the received side keeps the default
            // link color.
            tv_text_content.setLinkTextColor(Color.WHITE);
            // The long press is attached to the text view rather than the whole row, so only
            // pressing the bubble opens the menu.
            tv_text_content.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ViewTools.setTextViewText(tv_time, consultingMessage1.getMessageTime());
            ViewTools.setTextViewText(tv_text_content, consultingMessage1.getDataStr());
        }
    }

    /**
     * 普通文字聊天消息，对方发
     */
    class TextViewHolderLeft extends BaseViewHolder {
        private final TextView tv_time;
        private final CircleImageView iv_face;
        private final TextView tv_nick_name;
        private final TextView tv_text_content;

        TextViewHolderLeft(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_text_left, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
            tv_text_content = itemView.findViewById(R.id.tv_text_content);
            tv_text_content.setTextIsSelectable(false);
            tv_text_content.setAutoLinkMask(Linkify.ALL);
            iv_face.setOnClickListener(v -> mActivity.showConsultationBaseInfoFragment());
            tv_text_content.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            ConsultingChatAdapter.this.showLeftFace(iv_face, consultingMessage1);
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            // Text and nick name are set per bind, and the avatar is looked up for the sender of
            // this particular message.
            ViewTools.setTextViewText(tv_text_content, consultingMessage1.getDataStr());
            ConsultingChatAdapter.this.setMsgNickName(tv_nick_name, consultingMessage1);
        }
    }

    /**
     * 基本提示消息
     */
    class BaseTipViewHolder extends BaseViewHolder {
        private final TextView tv_time, tv_text_content;

        BaseTipViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_base_tip, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_text_content = itemView.findViewById(R.id.tv_text_content);
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Tip rows always show their time and skip the three-minute rule used by chat rows.
            ConsultingChatAdapter.this.showTime(tv_time, consultingMessage1.getMessageTime(), true);

            if (consultingMessage1.getMessageType() == 32) {
                //开始咨询消息
                if (consultingMessage1.getNetPushMap() != null && "1".equals(consultingMessage1.getNetPushMap().get("sponsor"))) {
                    // A sponsor value of "1" marks a session started by the doctor, which shows a
                    // no-fee notice instead of the paid-consultation text.
                    ViewTools.setTextViewText(tv_text_content, "————————开始会话————————\n\n" + "本次会话由您主动发起，患者无需承担问诊费用。");
                } else {
                    // Hours come from the hospital's inquiryTimeoutClose in seconds, divided by
                    // 3600 and truncated: 172800 gives 48 and 5400 gives 1. Without a hospital or
                    // a setting, the text says 24.
                    Hospital hospital = CacheUser.getNetHospitalUserInfo().getHospital();
                    long diff = 24;
                    if (hospital != null && hospital.getInquiryTimeoutClose() != null) {
                        diff = hospital.getInquiryTimeoutClose() / 3600;
                    }
                    // 有效时长按医院配置（秒）换算成小时，未配置时为24小时
                    ViewTools.setTextViewText(tv_text_content, "————————开始咨询————————\n\n"
                            + "病人已付费咨询，请尽快回复，本次咨询" + diff + "小时内有效，如果" + diff + "小时内未回复，将自动退费。");
                }
            } else if (consultingMessage1.getMessageType() == 33) {
                //结束咨询消息
                if (consultingMessage1.getNetPushMap() != null && "1".equals(consultingMessage1.getNetPushMap().get("sponsor"))) {
                    // Type 33 uses the same sponsor flag to choose between an end-of-session line
                    // and an end-of-consultation line.
                    ViewTools.setTextViewText(tv_text_content, "————————会话结束————————");
                } else {
                    ViewTools.setTextViewText(tv_text_content, "————————咨询结束————————");
                }
            } else if (consultingMessage1.getMessageType() == 34) {
                ViewTools.setTextViewText(tv_text_content, "处方用药建议已完成");
            } else if (consultingMessage1.getMessageType() == 35) {
                ViewTools.setTextViewText(tv_text_content, "检查报告解读已完成");
            } else if (consultingMessage1.getMessageType() == 36) {
                ViewTools.setTextViewText(tv_text_content, "检验报告解读已完成");
            } else if (consultingMessage1.getMessageType() == 39) {
                ViewTools.setTextViewText(tv_text_content, "您已出发，请在预约时间内到达服务地点");
            } else if (consultingMessage1.getMessageType() == 40) {
                ViewTools.setTextViewText(tv_text_content, "服务已开始，正在录音");
            } else if (consultingMessage1.getMessageType() == 41) {
                ViewTools.setTextViewText(tv_text_content, "服务已结束");
            } else if (consultingMessage1.getMessageType() == 51) {// 51：自定义文本小Tips
                // Type 51 shows the message's own data string as the tip.
                ViewTools.setTextViewText(tv_text_content, consultingMessage1.getDataStr());
            }
        }
    }

    /**
     * 音视频通话消息，对方发
     */
    class VideoViewHolderLeft extends BaseViewHolder {
        private final TextView tv_time;
        private final CircleImageView iv_face;
        private final TextView tv_text_content;

        VideoViewHolderLeft(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_video_chat_left, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            tv_text_content = itemView.findViewById(R.id.tv_text_content);
            // Tapping the call tip asks the activity to start a call again through
            // reSendSingleAVMsg.
            tv_text_content.setOnClickListener(v -> mActivity.reSendSingleAVMsg());
            iv_face.setOnClickListener(v -> mActivity.showConsultationBaseInfoFragment());
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            ConsultingChatAdapter.this.showLeftFace(iv_face, consultingMessage1);
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ViewTools.setTextViewText(tv_time, consultingMessage1.getMessageTime());
            // The tip text from ConsultingRoomMsgManage is wrapped in <u> and parsed with
            // Html.fromHtml, so it renders underlined. The first argument names the other side of
            // the call.
            tv_text_content.setText(Html.fromHtml("<u>" + ConsultingRoomMsgManage.getVideoChatTipMsgText("对方",
                    consultingMessage1.getDataStr()) + "</u>"));
        }
    }

    /**
     * 音视频通话消息，自己发
     */
    class VideoViewHolderRight extends BaseViewHolder {
        private final TextView tv_time;
        private final CircleImageView iv_face;
        private final TextView tv_text_content;

        VideoViewHolderRight(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_video_chat_right, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_face = itemView.findViewById(R.id.iv_face);
            ConsultingChatAdapter.this.showSelfFace(iv_face);
            tv_text_content = itemView.findViewById(R.id.tv_text_content);
            tv_text_content.setOnClickListener(v -> mActivity.reSendSingleAVMsg());
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
            ViewTools.setTextViewText(tv_time, consultingMessage1.getMessageTime());
            // Same as the received row, except the text is built with the self-side label and no
            // avatar click is wired.
            tv_text_content.setText(Html.fromHtml("<u>" + ConsultingRoomMsgManage.getVideoChatTipMsgText("您",
                    consultingMessage1.getDataStr()) + "</u>"));
        }
    }

    /**
     * 无效或未知类型的消息
     */
    static class InvalidViewHolder extends BaseViewHolder {

        /**
         * Inflates a placeholder layout and binds nothing. It serves hidden messages (view type
         * -1), type 45 and any type without a case.
         */
        InvalidViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_invalid, parent, false));
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {

        }
    }

    /**
     * 预诊单消息
     */
    class PreDiagnosisViewHolder extends BaseViewHolder {
        private final TextView tv_time;
        private final TextView tv_tittle;

        PreDiagnosisViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_pre_diagnosis, parent, false));
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_tittle = itemView.findViewById(R.id.tv_tittle);
            // The title depends on whether the app key equals one specific value. getAppKey must
            // not return null, since equals is called on it.
            tv_tittle.setText(!CCPApplication.getAppKey().equals("粤健康医生端") ? "预诊单" : "问卷");
            itemView.setOnTouchListener((v, event) -> ConsultingChatAdapter.this.msgOnTouch(v, event));
            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
            // Like the other card rows, the click hands the message at the current position to the
            // activity's dealClick.
            itemView.setOnClickListener(v -> {
                if (mActivity != null) {
                    ConsultingMessage consultingMessage1 = mMessageList.get(getAdapterPosition());
                    mActivity.dealClick(consultingMessage1);
                }
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            showTime(tv_time, consultingMessage1.getMessageTime(), getAdapterPosition());
        }
    }

    /**
     * 病人基本信息
     */
    class BaseInfoViewHolder extends BaseViewHolder {
        private final View ll_head;
        private final CircleImageView iv_face_image;
        private final TextView tv_name;// 病人姓名
        private final LinearLayout ll_click_to_follow;// 点击关注布局
        private final TextView tv_click_to_follow;// 点击关注的文字提示
        private final ImageView iv_click_to_follow;// 点击关注的图标，关注后显示蓝色指标区分
        private final TextView tv_sex;// 病人性别
        private final TextView tv_age;// 病人年龄
        private final TextView tv_dept;// 病人科室
        private final TextView tv_appointment_time;// 预约时间
        private final TextView tv_outpatient_flag;// 门诊标志名称
        private final TextView tv_prescription;// 处方按钮
        private final TextView tv_record_history;// 病历按钮
        private final TextView tv_medical_imaging;// 影像按钮
        private final TextView tv_test;// 检验按钮
        private final TextView tv_medical;

        /**
         * Button visibility is decided once, when the holder is created, from the room bean.
         * setConsultingRoom must therefore have run before the first type-9 row is created, and a
         * later room change does not reach an existing holder.
         */
        BaseInfoViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_base_info, parent, false));
            ll_head = itemView.findViewById(R.id.ll_head);
            iv_face_image = itemView.findViewById(R.id.iv_face_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_click_to_follow = itemView.findViewById(R.id.ll_click_to_follow);
            tv_click_to_follow = itemView.findViewById(R.id.tv_click_to_follow);
            iv_click_to_follow = itemView.findViewById(R.id.iv_click_to_follow);
            tv_sex = itemView.findViewById(R.id.tv_sex);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_dept = itemView.findViewById(R.id.tv_dept);
            tv_appointment_time = itemView.findViewById(R.id.tv_appointment_time);
            tv_outpatient_flag = itemView.findViewById(R.id.tv_outpatient_flag);
            tv_prescription = itemView.findViewById(R.id.tv_prescription);
            tv_record_history = itemView.findViewById(R.id.tv_record_history);
            tv_medical_imaging = itemView.findViewById(R.id.tv_medical_imaging);
            tv_test = itemView.findViewById(R.id.tv_test);
            tv_medical = itemView.findViewById(R.id.tv_medical);

            ll_click_to_follow.setOnClickListener(v -> mActivity.requestChangeCollectionPatient());
            tv_prescription.setOnClickListener(v -> toPatientRecord(1));
            tv_test.setOnClickListener(v -> toPatientRecord(2));
            tv_medical_imaging.setOnClickListener(v -> toPatientRecord(3));
            tv_record_history.setOnClickListener(v -> toPatientRecord(4));
            // When HospitalEngine reports that medical data is hidden, the four record buttons are
            // removed. For a doctor whose org code differs from one fixed value, a single medical
            // button appears instead and a tap on the header opens record history (code 4).
            if (HospitalEngine.getInstance().getHideMedical(mConsultingRoombean)) {
                tv_prescription.setVisibility(View.GONE);
                tv_test.setVisibility(View.GONE);
                tv_medical_imaging.setVisibility(View.GONE);
                tv_record_history.setVisibility(View.GONE);
                if (!mConsultingRoombean.getDoctorInfo().getOrgCode().equals("zbfybjy")) {
                    tv_medical.setVisibility(View.VISIBLE);
                    ll_head.setOnClickListener(v -> toPatientRecord(4));
                }
            } else {
                tv_medical.setVisibility(View.GONE);
                tv_prescription.setVisibility(View.VISIBLE);
                tv_test.setVisibility(View.VISIBLE);
                tv_medical_imaging.setVisibility(View.VISIBLE);
                tv_record_history.setVisibility(View.VISIBLE);
            }
            // This runs after the branch above, so for that app key all four buttons are hidden
            // whatever the hospital setting; tv_medical keeps the state chosen above.
            if (CCPApplication.getAppKey().equals("粤健康医生端")) {
                tv_prescription.setVisibility(View.GONE);
                tv_test.setVisibility(View.GONE);
                tv_medical_imaging.setVisibility(View.GONE);
                tv_record_history.setVisibility(View.GONE);
            }
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Without patient info the avatar is loaded from an empty string, which leaves the
            // default drawable.
            if (mConsultingRoombean != null && mConsultingRoombean.getPatientInfo() != null) {
                String headImage = mConsultingRoombean.getPatientInfo().getHeadImage();
                ViewTools.showImage(headImage, iv_face_image, R.drawable.annet_chat_male);
            } else {
                ViewTools.showImage("", iv_face_image, R.drawable.annet_chat_male);
            }
            // Age and sex are derived from the card's id number through StringUtil.getBirAgeSex.
            // When sex can't be derived, sexCode "1" shows male and any other non-empty code shows
            // female.
            PatientCard patientCard = mConsultingRoombean.getPatientCard();
            if (patientCard != null) {
                String idNumber = patientCard.getIdNumber();
                Map<String, String> birAgeSex = StringUtil.getBirAgeSex(idNumber);
                String age = birAgeSex.get("age");
                String sex = birAgeSex.get("sex");
                ViewTools.setTextViewText(tv_name, patientCard.getName());
                if (!StringUtil.StringisEmpty(age)) {
                    ViewTools.setTextViewText(tv_age, age + "岁");
                } else {
                    tv_age.setVisibility(View.GONE);
                }
                if (!StringUtil.StringisEmpty(sex)) {
                    ViewTools.setTextViewTextNoView(tv_sex, sex);
                } else {
                    if (!StringUtil.StringisEmpty(patientCard.getSexCode())) {
                        ViewTools.setTextViewText(tv_sex, "1".equals(patientCard.getSexCode()) ? "男" : "女");
                    } else {
                        ViewTools.setTextViewTextNoView(tv_sex, "");
                    }
                }
            }
            // mConsultingRoom comes from setConsultingRoom. The follow state is read from the
            // activity on every bind, so a rebind after requestChangeCollectionPatient shows the
            // new state.
            ViewTools.setTextViewTextNoView(tv_appointment_time, "最近预约:", mConsultingRoom.getLastInquiryTime());
            ViewTools.setTextViewText(tv_outpatient_flag, "门诊");
            boolean collectionPatient = mActivity.getCollectionPatient();
            tv_click_to_follow.setText(collectionPatient ? "取消关注" : "点击关注");
            iv_click_to_follow.setSelected(collectionPatient);
        }
    }

    /**
     * 影像
     */
    class MedicalImageViewHolder extends BaseViewHolder {
        private final TextView tv_title_type;// 类别
        private final TextView tv_title;// 部位类别
        private final TextView tv_report_date;// 上报时间
        private final TextView tv_application_department;// 申请科室
        private final TextView tv_application_doctor;// 申请医生
        private final TextView tv_doctor;// 诊断医生

        MedicalImageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_medical_image, parent, false));
            tv_title_type = itemView.findViewById(R.id.tv_title_type);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_report_date = itemView.findViewById(R.id.tv_report_date);
            tv_application_department = itemView.findViewById(R.id.tv_application_department);
            tv_application_doctor = itemView.findViewById(R.id.tv_application_doctor);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // The click listener is set on each bind and captures the bound message, unlike the
            // rows that look the message up by adapter position. This row has no long-press menu.
            itemView.setOnClickListener(v -> mActivity.dealClick(consultingMessage1));
            NetPushMapBean netPushMap = consultingMessage1.getNetPushMap();
            if (netPushMap != null) {
                // Each label is filled from its own push-map key: modality, body part, exam time,
                // department, reporter and verifying doctor.
                ViewTools.setTextViewText(tv_title_type, netPushMap.get("fexamModality"));
                ViewTools.setTextViewText(tv_title, netPushMap.get("fexamPart"));
                ViewTools.setTextViewText(tv_report_date, netPushMap.get("fexamTime"));
                ViewTools.setTextViewText(tv_application_department, netPushMap.get("fsubDeptName"));
                ViewTools.setTextViewText(tv_application_doctor, netPushMap.get("fexamReporter"));
                ViewTools.setTextViewText(tv_doctor, netPushMap.get("fverifyDoctorName"));

            }
        }
    }

    class CustomTextPushViewHolder extends BaseViewHolder {
        private final TextView tv_tip, tv_time, tv_title;
        private final TextView tv_content;
        private final TextView tv_status;
        private final ListView lv_custom_item_info_list;

        CustomTextPushViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_custom_push_1, parent, false));
            tv_tip = itemView.findViewById(R.id.tv_tip);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_status = itemView.findViewById(R.id.tv_status);
            lv_custom_item_info_list = itemView.findViewById(R.id.lv_custom_item_info_list);

            itemView.setOnLongClickListener(v -> {
                ConsultingChatAdapter.this.msgOnLongClick(v, getAdapterPosition());
                return true;
            });
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Returns without touching the views unless TemMessageEngine confirms a text template,
            // so a recycled holder keeps its previous content in that case.
            TemMessageEngine temMessageEngine = TemMessageEngine.getInstance();
            if (!temMessageEngine.isTextMsg(consultingMessage1)) {
                return;
            }
            // Passing position 0 makes the time always visible for template rows.
            showTime(tv_time, consultingMessage1.getMessageTime(), 0);
            TemMessage temMessage = temMessageEngine.getTemMessageBean(consultingMessage1);
            TextMessageInfo temMessageInfo = temMessage.getTextMessageInfo();
            tv_title.setText(temMessageInfo.getTitle());
            tv_content.setText(temMessageInfo.getContent());
            // The status button shows only when the template's clickEvent is non-zero. The tap
            // repeats that check and needs a non-null path, which opens in the activity's web view
            // with the template's common-parameter flag.
            tv_status.setVisibility(temMessageInfo.getClickEvent() == 0 ? View.GONE : View.VISIBLE);
            tv_status.setOnClickListener(view -> {
                if (temMessageInfo.getClickEvent() == 0) {
                    return;
                }
                if (temMessageInfo.getPath() != null) {
                    String path = temMessageInfo.getPath();
                    mActivity.openWebView(consultingMessage1, path, temMessageInfo.getPathNeedCommonParam());
                }
            });
            List<TextMessageItemInfo> itemInfoList = temMessageInfo.getTextMessageItemInfoList();
            if (itemInfoList == null) {
                return;
            }
            // A new ItemsAdapter is built on every bind with the template's item type.
            // ListViewTool is called after the adapter is attached, so it works from the newly set
            // items.
            ItemsAdapter itemsAdapter = new ItemsAdapter(mActivity, itemInfoList, R.layout.item_text_message_view, temMessage.getItemType());
            lv_custom_item_info_list.setAdapter(itemsAdapter);
            ListViewTool.setListViewHeightBasedOnChildren(lv_custom_item_info_list);
            lv_custom_item_info_list.setOnItemClickListener((adapterView, view, i, l) -> {
                // An item tap does nothing when its clickEvent is 0 or its path is empty;
                // otherwise the path opens with the item's own common-parameter flag.
                TextMessageItemInfo textMessageItemInfo = itemInfoList.get(i);
                if (textMessageItemInfo.getClickEvent() == 0) {
                    return;
                }
                String path = textMessageItemInfo.getPath();
                //跳转到webview页面
                if (StringUtil.StringisEmpty(path)) {
                    return;
                }
                mActivity.openWebView(consultingMessage1, path, textMessageItemInfo.getPathNeedCommonParam());
            });
        }

        class ItemsAdapter extends CommonAdapter<TextMessageItemInfo> {

            private final int itemType;

            public ItemsAdapter(Context context, List<TextMessageItemInfo> datas, int layoutId, int mItemType) {
                super(context, datas, layoutId);
                itemType = mItemType;
            }

            /**
             * itemType 1 fills title and content from key and value. itemType 2 shows the text in
             * a fixed color with a 1-based number from the item's index in mDatas, and other types
             * leave the row as inflated. Example: the third item gets (2 + 1) + "." = "3.".
             * indexOf uses equals, so equal items share the first index.
             */
            @Override
            public void convert(CommonViewHolder holder, TextMessageItemInfo textMessageItemInfo) {
                //分型处理：1 键值对，2 带序号文本
                boolean valueStr = itemType == 1;
                if (valueStr) {
                    if (textMessageItemInfo.getKeyStr() != null) {
                        holder.setText(R.id.tv_title, textMessageItemInfo.getKeyStr());
                    }
                    if (textMessageItemInfo.getValueStr() != null) {
                        holder.setText(R.id.tv_content, textMessageItemInfo.getValueStr());
                    }
                } else {
                    boolean text = itemType == 2;
                    if (text) {
                        if (textMessageItemInfo.getText() != null) {
                            holder.setText(R.id.tv_content, textMessageItemInfo.getText());
                            TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                            tv_content.setTextColor(Color.parseColor("#FF00AAEE"));
                            holder.setText(R.id.tv_title, mDatas.indexOf(textMessageItemInfo) + 1 + ".");
                        }
                    }
                }

            }

            /**
             * Only forwards to CommonAdapter.
             */
            @Override
            public void notifyDataChanged(List<TextMessageItemInfo> items) {
                super.notifyDataChanged(items);
            }

        }
    }

    class CustomPicPushViewHolder extends BaseViewHolder {
        private final TextView tv_tip, tv_time, tv_title;
        private final TextView tv_content;
        private final ListView lv_custom_item_info_list;
        private final View rl_pic;
        private final TextView tv_pic_title;
        private final View ll_root;

        CustomPicPushViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_custom_push_2, parent, false));
            tv_tip = itemView.findViewById(R.id.tv_tip);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            lv_custom_item_info_list = itemView.findViewById(R.id.lv_custom_item_info_list);
            rl_pic = itemView.findViewById(R.id.rl_pic);// 图片也使用背景
            tv_pic_title = itemView.findViewById(R.id.tv_pic_title);
            ll_root = itemView.findViewById(R.id.ll_root);


        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Returns without touching the views unless TemMessageEngine confirms a picture
            // template, and always shows the time otherwise.
            TemMessageEngine temMessageEngine = TemMessageEngine.getInstance();
            if (!temMessageEngine.isPicTextMsg(consultingMessage1)) {
                return;
            }
            showTime(tv_time, consultingMessage1.getMessageTime(), 0);
            TemMessage temMessage = temMessageEngine.getTemMessageBean(consultingMessage1);
            int itemType = temMessage.getItemType();
            // Item type 0 shows one large picture with title and content. Type 1 shows the first
            // entry as a header picture with its title and lists the rest; other item types leave
            // the row as it was.
            if (itemType == 0) {//大图
                lv_custom_item_info_list.setVisibility(View.GONE);
                tv_pic_title.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);

                ImageTextMessageInfo temMessageInfo = temMessage.getImageTextMessageInfo();
                if (temMessageInfo == null) {
                    return;
                }
                String imageUrl = temMessageInfo.getImageUrl();
                String title = temMessageInfo.getTitle();
                String path = temMessageInfo.getPath();
                String content = temMessageInfo.getContent();

                ViewTools.setTextViewText(tv_title, title);
                ViewTools.setTextViewText(tv_content, content);
                // Glide loads the parsed URL into a SimpleTarget, so the drawable becomes rl_pic's
                // background rather than an image source.
                Glide.with(CCPApplication.getInstance()).load(StringUtil.parseImageUrl(imageUrl)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        rl_pic.setBackground(resource);
                    }
                });
                // A root click opens the path in the web view only when clickEvent is non-zero and
                // the path is set; the common-parameter flag is always false here.
                ll_root.setOnClickListener(view -> {
                    if (temMessageInfo.getClickEvent() == 0) {
                        return;
                    }
                    if (path != null) {
                        mActivity.openWebView(consultingMessage1, path, false);
                    }
                });
            } else if (itemType == 1) {//小图
                tv_title.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                lv_custom_item_info_list.setVisibility(View.VISIBLE);
                tv_pic_title.setVisibility(View.VISIBLE);

                List<ImageTextMessageInfo> messageInfos = temMessage.getImageTextMessageInfoList();
                if (messageInfos == null) {
                    return;
                }

                // The first entry becomes the header picture and title.
                ImageTextMessageInfo temMessageInfo = messageInfos.get(0);
                String imageUrl = temMessageInfo.getImageUrl();
                String title = temMessageInfo.getTitle();
                String path = temMessageInfo.getPath();

                ViewTools.setTextViewText(tv_pic_title, title);
                Glide.with(CCPApplication.getInstance()).load(StringUtil.parseImageUrl(imageUrl)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        rl_pic.setBackground(resource);
                    }
                });
                ll_root.setOnClickListener(view -> {
                    if (temMessageInfo.getClickEvent() == 0) {
                        return;
                    }
                    if (path != null) {
                        mActivity.openWebView(consultingMessage1, path, false);
                    }
                });

                // The header is removed from the list taken from the template bean, so the list
                // adapter and the item clicks cover only the remaining entries: list index i
                // refers to original entry i + 1.
                messageInfos.remove(0);
                ItemsAdapter itemsAdapter = new ItemsAdapter(mActivity, messageInfos, R.layout.item_text_pic_message_view, temMessage.getItemType());
                lv_custom_item_info_list.setAdapter(itemsAdapter);
                ListViewTool.setListViewHeightBasedOnChildren(lv_custom_item_info_list);
                lv_custom_item_info_list.setOnItemClickListener((adapterView, view, i, l) -> {
                    ImageTextMessageInfo textMessageItemInfo = messageInfos.get(i);
                    if (textMessageItemInfo.getClickEvent() == 0) {
                        return;
                    }
                    String path1 = textMessageItemInfo.getPath();
                    //跳转到webview页面
                    if (StringUtil.StringisEmpty(path1)) {
                        return;
                    }
                    mActivity.openWebView(consultingMessage1, path1, false);
                });
            }
        }

        class ItemsAdapter extends CommonAdapter<ImageTextMessageInfo> {

            private final int itemType;

            public ItemsAdapter(Context context, List<ImageTextMessageInfo> datas, int layoutId, int mItemType) {
                super(context, datas, layoutId);
                itemType = mItemType;
            }

            /**
             * Each row shows the entry's title, and Glide sets the loaded picture as the
             * background of the small picture view; the stored item type is not consulted here.
             */
            @Override
            public void convert(CommonViewHolder holder, ImageTextMessageInfo textMessageItemInfo) {
                holder.setText(R.id.tv_content, textMessageItemInfo.getTitle());
                String imageUrl = textMessageItemInfo.getImageUrl();
                Glide.with(CCPApplication.getInstance()).load(StringUtil.parseImageUrl(imageUrl)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.getView(R.id.iv_sm_pic).setBackground(resource);
                    }
                });
            }

            @Override
            public void notifyDataChanged(List<ImageTextMessageInfo> items) {
                // Only forwards to CommonAdapter.
                super.notifyDataChanged(items);
            }

        }
    }

    /**
     * 网约护理已付费提示
     */
    class AppointNursePayFinishViewHolder extends BaseViewHolder {
        private final TextView tv_time, tv_tip, tv_title;
        private final TextView tv_content_time;
        private final ImageView iv_icon;
        private final TextView tv_subtitle;
        private final TextView tv_pay_state;
        private final TextView tv_appoint_nurse;

        AppointNursePayFinishViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_appoint_nurse_pay_finish, parent, false));
            // The click hands the message at the current adapter position to the activity's
            // dealClick; this row has no long-press menu.
            itemView.setOnClickListener(v -> {
                if (mActivity != null) {
                    ConsultingMessage consultingMessage1 = mMessageList.get(getAdapterPosition());
                    mActivity.dealClick(consultingMessage1);
                }
            });
            tv_tip = itemView.findViewById(R.id.tv_tip);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content_time = itemView.findViewById(R.id.tv_content_time);//顶部提示下面的描述时间
            iv_icon = itemView.findViewById(R.id.iv_icon);//分享图标
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);//描述
            tv_pay_state = itemView.findViewById(R.id.tv_pay_status);//支付状态
            tv_appoint_nurse = itemView.findViewById(R.id.tv_appoint_nurse);
        }

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            // Position 0 makes the time always visible. The tip text is fixed, and the card is
            // filled only when a push map is present.
            showTime(tv_time, consultingMessage1.getMessageTime(), 0);
            tv_tip.setText("病人已付费网约护理订单，请在预约时间内为病人提供服务。");
            NetPushMapBean push = consultingMessage1.getNetPushMap();
            if (push != null) {
                ViewTools.showImage(iv_icon, R.drawable.consult_huli);
                ViewTools.setTextViewText(tv_content_time, push.get("time"));
                ViewTools.setTextViewText(tv_subtitle, push.get("itemName"));
                ViewTools.setTextViewText(tv_title, "网约护理");
                // The appointment line joins appointDate, a space, appointStartTime, a hyphen and
                // appointEndTime from the push map.
                ViewTools.setTextViewText(tv_appoint_nurse, push.get("appointDate") + " " + push.get("appointStartTime") + "-" + push.get("appointEndTime"));
            }
        }
    }

    /**
     * Each subclass inflates its own layout in its constructor and rebinds all content in
     * initMessage, which onBindViewHolder calls for every bind.
     */
    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The message argument is ignored; this form only passes the view to the parent.
         */
        BaseViewHolder(View itemView, ConsultingMessage consultingMessage) {
            super(itemView);
        }

        public abstract void initMessage(ConsultingMessage consultingMessage1);
    }

    /**
     * 视频消息，下载完成后可播放
     */
    class SzykVideoViewHolder extends BaseViewHolder {
        private final TextView tv_video_name;
        private final VideoView video_view;

        SzykVideoViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_type_szyk_video, parent, false));
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            video_view = itemView.findViewById(R.id.video_view);
            // The tap reads the message's videoAddress at the current position. A successful
            // recorded download opens the local file in the player activity; an error or a
            // download still in progress shows a toast and calls downVideo again, and with no
            // result at all a download starts.
            itemView.setOnClickListener(v -> Optional.of(mMessageList)
                    .filter(consultingMessages -> consultingMessages.size() > getAdapterPosition())
                    .map(consultingMessages -> consultingMessages.get(getAdapterPosition()))
                    .map(ConsultingMessage::getNetPushMap)
                    .map(netPushMapBean -> netPushMapBean.get("videoAddress"))
                    .ifPresent(videoAddress -> {
                        if (videoResultMap.containsKey(videoAddress)) {
                            DownloadChatVideoManager.DownloadChatVideoResult downloadChatVideoResult = videoResultMap.get(videoAddress);
                            if (downloadChatVideoResult.isSuccess()) {
                                File localFile = downloadChatVideoResult.getLocalFile();
                                AppVideoPlayerActivity.openActivity(mActivity, localFile.getAbsolutePath());
                            } else if (downloadChatVideoResult.isError()) {
                                ToastUtil.showMessage("视频下载错误，重新下载");
                                DownloadChatVideoManager.downVideo(videoAddress);
                            } else {
                                ToastUtil.showMessage("视频下载中");
                                DownloadChatVideoManager.downVideo(videoAddress);
                            }
                        } else {
                            ToastUtil.showMessage("开始下载视频");
                            DownloadChatVideoManager.downVideo(videoAddress);
                        }
                    }));
        }


        /**
         * Holds the local file last set on the video view for this holder.
         */
        private File showFile;

        @Override
        public void initMessage(ConsultingMessage consultingMessage1) {
            NetPushMapBean push = consultingMessage1.getNetPushMap();
            if (push != null) {
                ViewTools.setTextViewText(tv_video_name, push.get("videoName"));
                String videoAddress = push.get("videoAddress");
                // With a successful result the local file is set on the video view. A recorded
                // result that is not yet successful leaves the view unchanged.
                if (videoResultMap.containsKey(videoAddress)) {
                    DownloadChatVideoManager.DownloadChatVideoResult downloadChatVideoResult = videoResultMap.get(videoAddress);
                    if (downloadChatVideoResult.isSuccess()) {
                        showFile = downloadChatVideoResult.getLocalFile();
                        video_view.setVideoPath(showFile.getPath());
                        // Seeking to 1 ms brings up a first frame as a preview, and the seek is
                        // repeated 64 ms after the video is prepared.
                        video_view.seekTo(1);
                        video_view.setOnPreparedListener(mp -> video_view.postDelayed(() -> video_view.seekTo(1), 64));
                    }
                } else {
                    // A row with no recorded result starts a download when it is bound. The result
                    // returns through onDownloadChatVideoResult, which refreshes this row so the
                    // preview appears.
                    DownloadChatVideoManager.downVideo(videoAddress);
                }
            }
        }
    }
}
