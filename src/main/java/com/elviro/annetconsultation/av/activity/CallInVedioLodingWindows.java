/*
 * Shows the incoming audio/video call screen, rings and vibrates according to the saved chat
 * options, and lets the user accept or reject the call. onCreate reads the intent extras first,
 * because initViews and the profile lookup depend on callType, senderId and friendInfo. A daemon
 * Timer ticks once a second into the main-thread handler, which also receives caller profiles, and
 * after 61 ticks the call is dropped as unanswered. Accepting needs camera and microphone
 * permission and then routes either to the consulting room chat or to ChatActivity with live-room
 * session state, while rejecting sends a refusal notice back. The reject, accept, timeout and
 * destroy paths each cancel the timer, sound and vibration.
 */
package com.elviro.annetconsultation.av.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.AudioPlayer;
import com.elviro.annetconsultation.util.PreferenceUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallInVedioLodingWindows extends BaseActivity implements View.OnClickListener {

    /**
     * Reject button, kept as a field so the back key can go through the same click path.
     */
    private ImageView rejectView;
    /**
     * Values other than 0, 1 and 2 match none of the branches in initViews or answerCall.
     */
    private int callType;
    private TextView userNameView;
    /**
     * Caller looked up in the local friend store by senderId. It may be null, and each use below
     * checks for that.
     */
    private FriendsBaseInfoBean friendInfo;
    private String sessionId;
    private Timer timer;
    private String senderId;
    /**
     * Seconds counted by the timer ticks and compared against 60 in the handler.
     */
    private int waitSeconds;
    /**
     * Only set when the "shake" option is on, so stopRinging has to handle null.
     */
    private Vibrator vibrator;
    /**
     * Room number as a string from the intent. It is parsed to an int only when the call is
     * answered.
     */
    private String roomNum = "";

    /**
     * The handler is bound to the main looper because the activity is constructed on the main
     * thread, so both profile results and timer ticks touch views there. A message with what 1 is
     * a one-second tick. On the 61st tick waitSeconds becomes 61 and exceeds 60, so the screen
     * shows a timeout toast, stops ringing and closes.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                TIMUserProfile data = (TIMUserProfile) msg.obj;
                // Looks the view up here if it has not been assigned yet.
                if (userNameView == null) {
                    userNameView = (TextView) findViewById(R.id.tv_user_name);
                }
                String name = data.getNickName();
                String friendName = friendInfo == null ? null : friendInfo.getName();
                // A blank nickname falls back to the friend name and then to the raw senderId.
                if (CommonUtil.isBlank(name)) {
                    if (!CommonUtil.isBlank(friendName)) {
                        name = friendName;
                    } else {
                        name = senderId;
                    }
                }
                UiUtils.setTextSafe(userNameView, name);
            } else if (1 == msg.what) {
                waitSeconds++;
                if (waitSeconds > 60) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.time_out_no_people));
                    timer.cancel();
                    AudioPlayer.stop();
                    stopRinging();
                    finish();
                }
            }
        }
    };
    /**
     * Runs on the Timer thread, so it only posts a what 1 message and leaves the counting and UI
     * work to the handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Runs only after both permissions are granted and the ringing has stopped. It closes any
     * running live session and finishes open ChatActivity and ConsultationMedicalMainActivity
     * instances before opening the new destination, then finishes this screen on every path.
     */
    private void answerCall() {
        ToastUtils.show(CommonUtil.getStringRes(R.string.answer_av));
        CCPApplication.getInstance().closeIlvLive();
        ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
        ActivityStack.getInstance().finishActivity(ConsultationMedicalMainActivity.class.getSimpleName());
        // Room calls carry a serialized ConsultingRoomBean and open the consulting room chat
        // instead of ChatActivity.
        if (getIntent() != null && getIntent().getBooleanExtra("isRoomCall", false)) {
            ConsultingRoomBean consultingRoomBean = (ConsultingRoomBean) getIntent().getSerializableExtra("consultingRoomBean");
            ConsultingChatActivity.start(this, consultingRoomBean);

            String imTeamId = consultingRoomBean.getConsultingRoom().getGroupId();
            // The session number is built by prefixing "3" to the room id, so an id of 15 yields
            // "315" and then 315.
            int chatType = Integer.parseInt("3" + consultingRoomBean.getConsultingRoom().getId());

            if (chatType != 0) {
                String opponent_Name = consultingRoomBean.getPatientCard().getName();
                String headUrl = consultingRoomBean.getPatientInfo().getHeadImage();
                ConsultationState consultationState = ConsultationState.getInstance();

                // Passes channel 4 with the room's group id, the patient's head image and the
                // patient card name, then opens the live room rather than resuming one.
                consultationState.setSessionInfo(chatType, 4, imTeamId, headUrl, opponent_Name);
                consultationState.openLiveRoom();
            }
        } else {
            ConsultationState consultationState = ConsultationState.getInstance();

            // A result of 0 skips resuming the live room below.
            int roomNumInt = CommonUtil.parseIntSafe(roomNum);

            Intent intent = new Intent(CallInVedioLodingWindows.this, ChatActivity.class);
            intent.putExtra("sessionId", sessionId);

            // sessionType mirrors callType, while the channel passed to setSessionInfo is 2 for a
            // group call, 3 for a consultation and 1 for a one-to-one call.
            if (callType == 1) {
                intent.putExtra("sessionType", 1);
                consultationState.setSessionInfo(roomNumInt, 2, sessionId, "", "");
            } else if (callType == 2) {
                Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
                intent.putExtra("consultation", consultation);
                // The same Consultation object is also handed to ConsultationState, carrying
                // in-same-screen value 2.
                consultation.setInSameScreen(2);
                intent.putExtra("sessionType", 2);
                consultationState.setSessionInfo(roomNumInt, 3, sessionId, "", "");
                consultationState.setConsultation(3, false, 3, consultation);
            } else if (callType == 0) {
                intent.putExtra("sessionType", 0);
                // One-to-one calls use the friend's head icon and name. When the caller is not a
                // friend, they fall back to an empty icon and senderId.
                consultationState.setSessionInfo(roomNumInt, 1, sessionId, friendInfo == null ? "" : friendInfo.getHeadIconUrl(), friendInfo == null ? senderId : friendInfo.getName());
            }

            startActivity(intent);
            // The live room is resumed only when a network is available and the room number is
            // non-zero. Otherwise ChatActivity opens without rejoining.
            if (NetworkUtils2.isNetworkAvailable(this.getApplicationContext())) {
                if (roomNumInt != 0) {
                    consultationState.resumeLiveRoom();
                }
            }
        }
        finish();
    }

    /**
     * Pulls the call details from the launching intent and, except for consultation calls, asks
     * the IM SDK for the sender's profile asynchronously. initViews reads the fields set here, so
     * it must run afterwards.
     */
    private void readIntentExtras() {
        final Intent intent = this.getIntent();

        roomNum = intent.getStringExtra("roomNum");
        sessionId = intent.getStringExtra("sessionId");
        callType = CommonUtil.parseIntSafe(intent.getStringExtra("callType"));//1表示群，2表示会诊，0表示点对点
        senderId = intent.getStringExtra("senderId");
        friendInfo = UserInfoManager.getInstance().getFriendStore().getFriend(senderId);
        if (!CommonUtil.isBlank(senderId) && callType != 2) {
            // Each returned profile is posted as a what 0 message, so when several arrive the last
            // one's name is the one shown.
            TencentImHelper.getUserProfile(senderId, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    for (TIMUserProfile profile : timUserProfiles) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = profile;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // Failures are only logged, and the name view keeps whatever it already shows.
                    LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                }
            });
        }
    }

    /**
     * Wires the two buttons and fills in the caller view by callType. Consultation calls look up
     * the sender's name in the serialized Consultation extra and fall back to sessionId. The tip
     * text differs per call type, and only consultation calls show the av-type label. The portrait
     * loads the friend's head icon with a default drawable as placeholder, or uses that drawable
     * when the URL is blank. A caller who is not a friend keeps the layout's image.
     */
    private void initViews() {
        rejectView = (ImageView) findViewById(R.id.iv_callin_reject);
        ImageView acceptView = (ImageView) findViewById(R.id.iv_callin_accept);
        TextView avType = (TextView) findViewById(R.id.tv_av_type);

        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);

        ImageView userPortraitView = (ImageView) findViewById(R.id.iv_user_face);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        TextView waitView = (TextView) findViewById(R.id.tv_wait_answer);
        String name;
        //如果是会诊邀请，则查询数据查到更换group title
        if (callType == 2) {
            Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
            name = consultation.getUserNameById(senderId);
            if (CommonUtil.isBlank(name)) {
                name = sessionId;
            }
            userNameView.setText(name);
        }
        if (callType == 1) {
            waitView.setText(R.string.typeGroupTip);
        } else if (callType == 2) {
            waitView.setText(R.string.typeConsultationTip);
            avType.setVisibility(View.VISIBLE);
        } else if (callType == 0) {
            waitView.setText(R.string.typeSingleTip);
        }

        if (friendInfo != null) {
            String photoUrl = friendInfo.getHeadIconUrl();
            if (CommonUtil.isBlank(photoUrl)) {
                userPortraitView.setImageResource(R.drawable.annet_chat_male);
            } else {
                UiUtils.loadImageWithPlaceholder(photoUrl, userPortraitView, R.drawable.annet_chat_male);
            }
        }
    }

    /**
     * Can be called on every exit path and does nothing when vibration was never started.
     */
    private void stopRinging() {
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
    }

    /**
     * A back key-up becomes a reject click, so pressing back refuses the call and notifies the
     * caller. Returning true also consumes every other key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rejectView.performClick();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Room calls notify the room's group conversation with a VIDEOCHAT/PAREJECT custom
            // message, which is skipped when the bean or its room is missing. Other calls send a
            // reject notice straight to senderId.
            case R.id.iv_callin_reject:
                timer.cancel();
                AudioPlayer.stop();
                stopRinging();
                ToastUtils.show(CommonUtil.getStringRes(R.string.refuse_answer));
                if (getIntent() != null && getIntent().getBooleanExtra("isRoomCall", false)) {
                    TIMConversationType conversationType = TIMConversationType.Group;

                    TIMMessage customMsg = ChatMessageHelper.buildCustomMessage("VIDEOCHAT", "PAREJECT");
                    ConsultingRoomBean consultingRoomBean = (ConsultingRoomBean) getIntent().getSerializableExtra("consultingRoomBean");
                    if (consultingRoomBean != null && consultingRoomBean.getConsultingRoom() != null) {
                        ChatMessageHelper.sendMessage(TIMManager.getInstance().getConversation(conversationType, consultingRoomBean.getConsultingRoom().getGroupId()), customMsg);
                    }
                } else {
                    ConsultMessageSender.sendRejectCallNotice(senderId);
                }
                finish();
                break;
            case R.id.iv_callin_accept:
                String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
                // Ringing and the timeout keep running while the permission request is shown, and
                // they stop only once camera and microphone are both granted. On denial a failure
                // dialog appears and the call stays on screen, so the 60-second timeout can still
                // close it.
                PermissionHelper.requestPermissions3(this, 1, permissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        timer.cancel();
                        AudioPlayer.stop();
                        stopRinging();
                        answerCall();
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialogWithMessage(CallInVedioLodingWindows.this, CommonUtil.getStringRes(R.string.camera_fail_tip));
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logMessage("启动邀请音视频界面成功");
        setContentView(R.layout.call_in_answer_reject_layout);
        readIntentExtras();//恢复会话信息
        initViews();

        //保持屏幕常亮
        CallInVedioLodingWindows.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Both the sound and shake options default to on when they were never saved.
        final SharedPreferences chatPreferences = PreferenceUtils.getPreferences(CCPApplication.getInstance(), "chatMsgOption");
        if (chatPreferences.getBoolean("sound", true)) {
            AssetManager assetManager = getAssets();
            try {
                // If the asset cannot be opened, the error is only printed and the screen still
                // vibrates and waits.
                AudioPlayer.play(assetManager.openFd("call_in.aac"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (chatPreferences.getBoolean("shake", true)) {
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            // The pattern alternates a 200 ms pause with 800 ms of vibration. Repeat index 2 loops
            // from the third element, giving 200 off and 800 on until cancelled.
            long[] patter = new long[]{200, 800, 200, 800};
            vibrator.vibrate(patter, 2);//2表持续重复直到取消
        }
        // A daemon timer, so it does not keep the process alive. The first tick comes after 1 s,
        // then one every 1 s.
        timer = new Timer(true);
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Stops the timer, sound and vibration however the screen closes. Calling Timer.cancel again
     * after an earlier cancel has no further effect.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        AudioPlayer.stop();
        stopRinging();
        super.onDestroy();
    }
}
