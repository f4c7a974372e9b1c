/*
 * Runs a consultation audio or video call over TRTC. start packs the room bean, room id and
 * voice-only flag into the intent. onCreate reads them, creates the call timer, binds the views,
 * shows patient details and enters the room with the current user's id and the configured app id
 * and signature. A TRTC listener starts the timer when the first other user enters and routes
 * video streams to the two views unless the call is voice-only. onPause and onResume pause the
 * video views and show or hide the timer, and onDestroy leaves the room and releases the shared
 * TRTC instance.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.OverlayPermissionUtils;
import com.elviro.annetconsultation.util2.PermissionUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.RoundImageView;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import com.annimon.stream.Optional;

import java.util.Map;

public class ConsultingCallActivity extends FragmentActivity {
    private TextView timeView;
    private TXCloudVideoView localVideoView;
    private TXCloudVideoView remoteVideoView;
    private View patientInfoView;
    private RoundImageView faceView;
    private TextView patientNameView;
    private TextView genderView;
    private TextView ageView;
    private TextView diagnosisView;
    private TextView muteButton;
    private TextView handfreeButton;

    private ConsultingRoomBean consultingRoomBean;
    private int roomId;
    private boolean onlyVoice;

    private TRTCCloud trtcCloud;

    private CallTimer callTimer;

    /**
     * Minimizing moves the task to the background only when the app may draw overlays. Otherwise,
     * on Android 6.0 and up, a dialog offers the overlay settings page. Below that,
     * PermissionUtils decides whether a check, and then a request, is needed.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setContentLayout(R.layout.view_base_dialog);
                builder.setMessage("请开启[" + CCPApplication.getAppName() + "]的悬浮窗权限，确保应用音视频的正常使用");
                builder.setPositiveButton("去设置", (dialogInterface, i) -> onOverlaySettingsClick(dialogInterface,i));
                builder.create().show();
            } else {
                moveTaskToBack(true);
            }
        } else {
            if (PermissionUtils.needsOverlayPermissionCheck()) {
                if (OverlayPermissionUtils.canDrawOverlays(this)) {
                    moveTaskToBack(true);
                } else {
                    PermissionUtils.requestOverlayPermission(this);
                }
            } else {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * @param context            上下文
     * @param consultingRoomBean 会诊室
     * @param consultingRoomId   房间ID
     * @param isOnlyVoice        是否显示音频模式
     */
    public static void start(Context context, ConsultingRoomBean consultingRoomBean, int consultingRoomId, boolean isOnlyVoice) {
        // FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start the call, and
        // REORDER_TO_FRONT brings a running instance forward instead of stacking another.
        // readIntent reads back each extra under these keys.
        Intent intent = new Intent(context, ConsultingCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("consultingRoomBean", consultingRoomBean);
        intent.putExtra("roomId", consultingRoomId);
        intent.putExtra("isOnlyVoice", isOnlyVoice);
        context.startActivity(intent);
    }

    private void hangUp() {
        // Sends a custom "VIDEOCHAT"/"DOCHANGUP" message to the room's group conversation. If the
        // bean, its room or the group id is null, nothing is sent, and the call still ends.
        Optional.ofNullable(consultingRoomBean).map(ConsultingRoomBean::getConsultingRoom).map(ConsultingRoom::getGroupId)
                .ifPresent((String gid) -> ChatMessageHelper.sendMessage(TIMManager.getInstance().getConversation(TIMConversationType.Group, gid),
                ChatMessageHelper.buildCustomMessage("VIDEOCHAT", "DOCHANGUP")));
    }

    /**
     * The current user's own id is rendered into localVideoView. Any other user hides the patient
     * panel and is rendered into remoteVideoView. A stream is stopped only when it belongs to the
     * user already bound to remoteVideoView, so another user going away does not blank that view,
     * while a newly available user takes it over.
     */
    private void updateRemoteView(String userId, boolean available) {
        if (userId.equals(UserSession.getUserId())) {
            if (available) {
                trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startRemoteView(userId, localVideoView);
            } else {
                trtcCloud.stopRemoteView(userId);
            }
        } else {
            patientInfoView.setVisibility(View.GONE);
            if (userId.equals(remoteVideoView.getUserId())) {
                if (available) {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, remoteVideoView);
                } else {
                    trtcCloud.stopRemoteView(userId);
                }
            } else {
                if (available) {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, remoteVideoView);
                }
            }
        }
    }

    private void toggleMute() {
        // The state is flipped first and then read, so selected means muted: local audio stops,
        // and the next tap starts it again.
        muteButton.setSelected(!muteButton.isSelected());
        if (muteButton.isSelected()) {
            trtcCloud.stopLocalAudio();
        } else {
            trtcCloud.startLocalAudio();
        }
    }

    private void toggleHandfree() {
        handfreeButton.setSelected(!handfreeButton.isSelected());
        // While selected, audio plays through the loudspeaker; otherwise through the earpiece.
        trtcCloud.setAudioRoute(handfreeButton.isSelected() ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without extras the call defaults to video and room 0. The bean may be null, which
        // loadPatientInfo and hangUp both tolerate through Optional.
        onlyVoice = intent.getBooleanExtra("isOnlyVoice", false);
        roomId = intent.getIntExtra("roomId", 0);
        consultingRoomBean = (ConsultingRoomBean) intent.getSerializableExtra("consultingRoomBean");
    }

    private void loadPatientInfo() {
        Optional<ConsultingRoomBean> bean = Optional.ofNullable(consultingRoomBean);
        // Each part is shown only if present, so a missing patient info or card leaves those views
        // as the layout set them.
        bean.map(ConsultingRoomBean::getPatientInfo).ifPresent(this::showAvatar);
        bean.map(ConsultingRoomBean::getPatientCard).ifPresent(this::showPatientCard);
    }

    private void initTrtc(int sdkAppId, String userId, String userSig, int roomId) {
        LogUtils.logMessage("初始化音视频 roomId:" + roomId);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(new TRTCCloudListener() {
            /**
             * 只在首次有其他用户进入房间时启动计时器
             */
            boolean timerStarted = false;

            @Override
            public void onUserEnter(String s) {
                if (timerStarted) {
                    return;
                }
                if (!s.equals(UserSession.getUserId())) {
                    timerStarted = true;
                    callTimer.start();
                }
            }

            @Override
            public void onUserExit(String s, int i) {

            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // In voice-only mode video callbacks are ignored, matching the local preview that
                // is skipped below.
                if (onlyVoice) {
                    return;
                }
                updateRemoteView(userId, available);
            }
        });
        trtcCloud.enableCustomVideoCapture(false);
        if (!onlyVoice) {
            trtcCloud.startLocalPreview(true, localVideoView);
        }
        trtcCloud.startLocalAudio();
        // Encoder, QoS and small-stream settings are all applied before enterRoom. The small
        // stream is configured but passed false, so it stays off.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoFps = 15;
        encParam.videoBitrate = 800;
        encParam.videoResolution = 108;
        encParam.videoResolutionMode = 1;
        trtcCloud.setVideoEncoderParam(encParam);
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = 2;
        qosParam.preference = 1;
        trtcCloud.setNetworkQosParam(qosParam);
        TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        smallVideoEncParam.videoFps = 15;
        smallVideoEncParam.videoResolution = 104;
        smallVideoEncParam.videoBitrate = 100;
        smallVideoEncParam.videoResolutionMode = 1;
        trtcCloud.enableEncSmallVideoStream(false, smallVideoEncParam);
        trtcCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        trtcCloud.stopAllAudioEffects();
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    private void initViews() {
        timeView = (TextView) findViewById(R.id.tv_time);
        localVideoView = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_1);
        remoteVideoView = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_2);
        findViewById(R.id.ib_minimize).setOnClickListener(this::onMinimizeClick);
        patientInfoView = findViewById(R.id.root_patient_info);
        faceView = (RoundImageView) findViewById(R.id.iv_face);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        genderView = (TextView) findViewById(R.id.tv_patient_gender);
        ageView = (TextView) findViewById(R.id.tv_patient_age);
        diagnosisView = (TextView) findViewById(R.id.diagnosis_card);
        muteButton = (TextView) findViewById(R.id.qav_bottombar_mute);
        muteButton.setOnClickListener(this::onMuteClick);
        findViewById(R.id.qav_bottombar_hangup).setOnClickListener(this::onHangupClick);
        handfreeButton = (TextView) findViewById(R.id.qav_bottombar_handfree);
        handfreeButton.setOnClickListener(this::onHandfreeClick);
    }

    private void showAvatar(PatientInfo patientInfo) {
        UiUtils.loadImage(patientInfo.getHeadImage(), faceView);
    }

    private void showPatientCard(PatientCard patientCard) {
        UiUtils.setTextSafe(patientNameView, patientCard.getName());
        // Age and sex come from parsing the ID number. When sex is blank, sexCode "1" shows 男 and
        // any other non-blank code shows 女, and a blank code leaves the view untouched.
        Map<String, String> map = CommonUtil.parseIdCard(patientCard.getIdNumber());
        String age = map.get("age");
        String gender = map.get("sex");
        if (!CommonUtil.isBlank(age)) {
            UiUtils.setTextSafe(ageView, age + "岁");
        }
        if (!CommonUtil.isBlank(gender)) {
            UiUtils.setVisibleText(genderView, gender);
        } else {
            if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                UiUtils.setTextSafe(genderView, "1".equals(patientCard.getSexCode()) ? "男" : "女");
            }
        }
        UiUtils.setTextSafe(diagnosisView, patientCard.getExtPatientId());
    }

    private void onMinimizeClick(View v) {
        checkOverlayPermission();
    }

    private void onMuteClick(View v) {
        toggleMute();
    }

    /**
     * The hangup message goes out before finish, and onDestroy then tears down the room.
     */
    private void onHangupClick(View v) {
        hangUp();
        finish();
    }

    private void onHandfreeClick(View v) {
        toggleHandfree();
    }

    private void onOverlaySettingsClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }

    private void setTime(String time) {
        timeView.setText(time);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These flags are added before super.onCreate and setContentView so the call can turn the
        // screen on, show over the lock screen and keep the screen awake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_call_only_voice);
        readIntent();
        // The timer must exist before initTrtc, since the listener may start it on the first
        // remote entry; each tick's time string goes to timeView through setTime.
        callTimer = new CallTimer(this);
        initViews();
        callTimer.setTickListener(this::setTime);
        loadPatientInfo();
        initTrtc(IMConfig.SDKAPPID, UserSession.getUserId(), IMConfig.USERSIG, roomId);
    }

    @Override
    protected void onDestroy() {
        // The timer is hidden and dropped first, then the video views are released, the room is
        // exited, the listener is cleared and the shared instance is destroyed.
        if (callTimer != null) {
            callTimer.hide();
            callTimer = null;
        }
        localVideoView.onDestroy();
        remoteVideoView.onDestroy();
        trtcCloud.exitRoom();
        trtcCloud.setListener(null);
        TRTCCloud.destroySharedInstance();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        localVideoView.onPause();
        remoteVideoView.onPause();
        // The timer is shown only when the call keeps running in the background; when finishing,
        // onDestroy follows instead.
        if (!isFinishing()) {
            callTimer.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        localVideoView.onResume();
        remoteVideoView.onResume();
        // Coming back to the call hides the timer shown in onPause.
        callTimer.hide();
    }
}
