/*
 * Runs a real-time audio and video call screen driven by a shared consultation state, whose
 * numeric type picks the layout and the behaviour. onCreate chooses a layout by type, wires the
 * views and buttons in initViews, creates the floating timer and then enters the room. The public
 * methods onUserVideoAvailable and onUserVideoClosed bind user streams to four fixed video slots.
 * Each control button keeps its on/off state as a boolean in its view tag; the toggle methods flip
 * that tag and other methods read it. Pausing shows the floating timer and resuming hides it and
 * brings the camera and mic back in step; destroying also leaves the room.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.PermissionUtils;
import com.elviro.annetconsultation.util2.OverlayPermissionUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

public class ILVLiveActivity extends MVPBaseActivity<Object, Object> implements BaseView {

    /**
     * Assigned in enterRoom, which onCreate calls. Every later use assumes that has already
     * happened.
     */
    private TRTCCloud trtcCloud;
    /**
     * Shared state read for nearly every decision. Types 1 and 4 use the activity_ilv_live_c2c
     * layout and its click handling; all other types use the group layout.
     */
    private ConsultationState consultationManager;

    /**
     * Points at one of the four slots: slot 0 for types 1 and 4, slot 3 otherwise. It is the local
     * preview target, and setRemoteVideo skips it when placing a new remote user.
     */
    private TXCloudVideoView selfVideoView;
    /**
     * Four fixed slots. setRemoteVideo reads each slot's user id to find either the slot that
     * already shows a user or an empty one. swapVideoViews reorders the entries, so an index names
     * a screen position rather than a fixed view.
     */
    private final TXCloudVideoView[] remoteVideoViews = new TXCloudVideoView[4];
    /**
     * Bound only for type 3, so for other types the entries stay null. refreshVideoNames returns
     * early for those types, so the null entries are never touched.
     */
    private final TextView[] userNameViews = new TextView[4];

    private ViewGroup videoContainer;

    private Button micButton;
    private Button speakerButton;
    private Button cameraButton;
    private Button switchCameraButton;
    private Button hangUpButton;
    private Button minimizeButton;

    private ImageView userFaceView;
    private TextView userNameView;
    private RelativeLayout waitAnswerLayout;

    private FloatCallTimer floatTimer;
    /**
     * Lets the type-4 branch of onResume run only once, on the first resume after creation.
     */
    boolean firstResume = true;

    public void onEmptyHook() {
    }

    //是否有视频窗口被放大
    private boolean isSwapped = false;
    /**
     * The first swap gives the clicked view full size and keeps its old params
     * here, so the next swap can put them back.
     */
    private ViewGroup.LayoutParams savedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    //当前被放大的视频窗口
    private View swappedView;
    //对方视频首次可用时是否已交换位置
    private boolean peerSwapped = false;

    public static void launch() {
        Intent intent = new Intent(CCPApplication.getInstance(), ILVLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CCPApplication.getInstance().startActivity(intent);
    }

    /**
     * Switches one slot between its normal layout and full size by exchanging its params with
     * savedLayoutParams. Example: the first click on slot 2 stores its grid params and gives it
     * match-parent. Any later click, even on another slot, goes to slot 2 and restores its grid
     * params, leaving match-parent saved for the next swap.
     */
    private void swapVideoView(View videoView) {
        if (isSwapped && videoView != swappedView) {
            // While a slot is enlarged, a click anywhere restores that slot. Without this, a
            // second slot would also grow and the saved grid params would be lost.
            videoView = swappedView;
        }
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        videoView.setLayoutParams(savedLayoutParams);
        if (!isSwapped) {
            // Raised only when enlarging, so the full-size view covers the others.
            videoView.bringToFront();
        }
        isSwapped = !isSwapped;
        swappedView = videoView;
        savedLayoutParams = layoutParams;
        // Names are cleared while a slot is enlarged and rebuilt after it is restored.
        refreshVideoNames();
    }

    private void onSelfVideoClick(View view) {
        swapVideoViews();
    }

    private void onRemoteVideoClick(View view) {
        swapVideoViews();
    }

    /**
     * Swaps both the layout params and the array positions of slots 0 and 1. As a result, index 0
     * still holds the view sitting in the first position, and the view now in the second position
     * is raised on top. selfVideoView keeps pointing at the same view, which may now sit at index
     * 1.
     */
    private void swapVideoViews() {
        ViewGroup.LayoutParams tmpLayoutParams = remoteVideoViews[0].getLayoutParams();
        ViewGroup.LayoutParams params = remoteVideoViews[1].getLayoutParams();
        remoteVideoViews[0].setLayoutParams(params);
        remoteVideoViews[1].setLayoutParams(tmpLayoutParams);

        TXCloudVideoView tmpVideoView = remoteVideoViews[0];
        remoteVideoViews[0] = remoteVideoViews[1];
        remoteVideoViews[1] = tmpVideoView;

        videoContainer.bringChildToFront(remoteVideoViews[1]);
    }

    private void switchCamera() {
        // Refuses to switch while the camera tag reads false, because there is no local preview to
        // flip.
        if ((boolean) cameraButton.getTag() == false) {
            ToastUtils.show("请先启动摄像头");
            return;
        }
        trtcCloud.switchCamera();
    }

    private void toggleCamera() {
        // Negating the current tag gives the state after this click. The switch-camera tag is
        // passed as the front-camera flag; initViews sets it true and this class does not change
        // it.
        boolean localVideoOn = !(boolean) cameraButton.getTag();
        Drawable cameraOnDrawable = null;
        if (localVideoOn) {
            cameraOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_camera_on);
            boolean frontCamera = (boolean) switchCameraButton.getTag();
            trtcCloud.startLocalPreview(frontCamera, selfVideoView);
        } else {
            cameraOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_camera_off);
            trtcCloud.stopLocalPreview();
        }
        cameraButton.setCompoundDrawablesWithIntrinsicBounds(null, cameraOnDrawable, null, null);
        cameraButton.setTag(localVideoOn);
    }

    /**
     * 开关麦克风
     */
    private void toggleMic() {
        // The tag written below is what exitOrMinimize and onResume read to decide whether to
        // switch the mic back.
        boolean micOn = !(boolean) micButton.getTag();
        Drawable micOnDrawable = null;
        if (micOn) {
            micOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_mic_on);
            trtcCloud.startLocalAudio();
        } else {
            micOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_mic_off);
            trtcCloud.stopLocalAudio();
        }
        micButton.setCompoundDrawablesWithIntrinsicBounds(null, micOnDrawable, null, null);
        micButton.setTag(micOn);
    }

    /**
     * 开关免提
     */
    private void toggleSpeaker() {
        boolean speakerOn = !(boolean) speakerButton.getTag();
        Drawable speakOnDrawable = null;
        if (speakerOn) {
            speakOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_on);
        } else {
            speakOnDrawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_off);
        }
        speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, speakOnDrawable, null, null);
        speakerButton.setTag(speakerOn);
        // Speaker on plays through the loudspeaker, off through the earpiece.
        trtcCloud.setAudioRoute(speakerOn ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    /**
     * 会诊挂断
     */
    private void hangUp() {

        // Type 4 sends a hang-up message to the group and type 1 sends a custom hang-up message to
        // one peer. Other types send nothing. onHangUpClick finishes the activity in every case.
        if (consultationManager.getType() == 4) {
            //在群会话中发送挂断通知
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, consultationManager.getGroupId());
            ChatMessageHelper.sendMessage(conversation, ChatMessageHelper.buildCustomMessage("VIDEOCHAT", "DOCHANGUP"));
        } else if (consultationManager.getType() == 1) {

            // The peer is whichever of slots 0 and 1 holds an id other than the current user. Slot
            // 1 is used when slot 0 is empty or holds the current user. If no peer id is found,
            // nothing is sent.
            String handUpUserId = remoteVideoViews[0].getUserId();
            if (UserSession.getUserId().equals(handUpUserId) || CommonUtil.isEmpty(handUpUserId)) {
                handUpUserId = remoteVideoViews[1].getUserId();
            }

            if (CommonUtil.isEmpty(handUpUserId)) {
                return;
            }
            //通知对方 “对方已挂断”
            TIMMessage timMessage = new TIMMessage();
            TIMCustomElem customElem = new TIMCustomElem();
            // The payload is the JSON of a NetCustomMsg built from a fixed command string, sent as
            // raw bytes in a custom element.
            customElem.setData(JsonUtils.toJson(new NetCustomMsg("HangUpTencentVideoOrAudio")).getBytes());
            timMessage.addElement(customElem);

            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, handUpUserId);
            // Sending is asynchronous. The callback only logs the outcome, and by then the
            // activity is already finishing.
            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage message) {
                    LogUtils.logMessage("发送挂断消息成功");
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtils.logMessage("发送挂断消息失败");
                }
            });
        }
    }

    /**
     * 最小化时调用
     */
    private void exitOrMinimize() {
        // Both branches switch the camera off before leaving. They also switch the mic off, but
        // only when the app name matches the fixed name. Type 3 then opens the consultation main
        // screen with the consultation attached; other types move the whole task to the
        // background.
        if (consultationManager.getType() == 3) {
            Intent intent = new Intent(this, ConsultationMedicalMainActivity.class);
            intent.putExtra("consultationMode", 1);
            intent.putExtra("consultation", consultationManager.getConsultation());
            boolean localCameraOn = (boolean) cameraButton.getTag();
            if (localCameraOn) {
                toggleCamera();
            }
            boolean localMicOn = (boolean) micButton.getTag();
            if (CCPApplication.getAppName().equals("示例医院")) {
                if (localMicOn) {
                    toggleMic();
                }
            }
            startActivity(intent);
        } else {
            boolean localCameraOn = (boolean) cameraButton.getTag();
            if (localCameraOn) {
                toggleCamera();
            }
            boolean localMicOn = (boolean) micButton.getTag();
            if (CCPApplication.getAppName().equals("示例医院")) {
                if (localMicOn) {
                    toggleMic();
                }
            }
            moveTaskToBack(true);
        }
    }

    /**
     * 进入音视频房间
     */
    private void enterRoom(int sdkId, String userId, String userSig, int roomIdInt) {
        // Starts local preview on the front camera into selfVideoView and starts mic capture
        // before entering the room. This makes the button tags, which initViews sets to true,
        // match the real state. The user joins in the anchor role.
        LogUtils.logMessage("初始化音视频 roomId:" + roomIdInt);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams(sdkId, userId, userSig, roomIdInt, "", "");
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        TRTCCloudListenerImpl trtcListener = new TRTCCloudListenerImpl(this);
        // The engine is the shared instance. It must exist before configVideoEncoder and every
        // toggle method run.
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(trtcListener);

        trtcCloud.enableCustomVideoCapture(false);
        trtcCloud.startLocalPreview(true, selfVideoView);
        trtcCloud.startLocalAudio();

        configVideoEncoder();

        trtcCloud.stopAllAudioEffects();
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // For the app with the fixed name, the gravity-sensor mode is set to 0 and the local view
        // is rotated 90 degrees.
        if (CCPApplication.getAppName().equals("示例医院")) {
            trtcCloud.setGSensorMode(0);
            trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }

    /**
     * 设置编码分辨率和码率
     */
    private void configVideoEncoder() {
        // The main stream is 640x360 portrait at 15 fps and 800 kbps. enableEncSmallVideoStream is
        // called with false, so only the main stream is encoded, and this side also asks for other
        // users' big stream.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoFps = 15;
        encParam.videoBitrate = 800;
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = 2;
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        trtcCloud.setNetworkQosParam(qosParam);

        TRTCCloudDef.TRTCVideoEncParam smallEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        smallEncParam.videoFps = 15;
        smallEncParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
        smallEncParam.videoBitrate = 100;
        smallEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.enableEncSmallVideoStream(false, smallEncParam);

        trtcCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * 组件相关
     */
    private void initViews() {
        videoContainer = (ViewGroup) findViewById(R.id.fl_root_view);

        remoteVideoViews[0] = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_1);
        remoteVideoViews[1] = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_2);
        remoteVideoViews[2] = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_3);
        remoteVideoViews[3] = (TXCloudVideoView) findViewById(R.id.tx_cloud_video_view_4);

        // selfVideoView has to be chosen here, before enterRoom starts the preview in it.
        if ((consultationManager.getType() == 4) || consultationManager.getType() == 1) {
            selfVideoView = remoteVideoViews[0];
        } else {
            selfVideoView = remoteVideoViews[3];
        }

        micButton = (Button) findViewById(R.id.qav_bottombar_mute);
        // Each tag starts true, in line with enterRoom starting preview and audio. Every toggle
        // method and every reader casts the tag to boolean.
        micButton.setTag(true);
        micButton.setOnClickListener(this::onMicClick);

        speakerButton = (Button) findViewById(R.id.qav_bottombar_handfree);
        speakerButton.setTag(true);
        speakerButton.setOnClickListener(this::onSpeakerClick);

        cameraButton = (Button) findViewById(R.id.qav_bottombar_camera);
        cameraButton.setTag(true);
        cameraButton.setOnClickListener(this::onCameraClick);

        switchCameraButton = (Button) findViewById(R.id.qav_bottombar_switchcamera);
        // toggleCamera reads this tag as the front-camera flag.
        switchCameraButton.setTag(true);
        switchCameraButton.setOnClickListener(this::onSwitchCameraClick);

        hangUpButton = (Button) findViewById(R.id.qav_bottombar_hangup);
        hangUpButton.setOnClickListener(this::onHangUpClick);

        minimizeButton = (Button) findViewById(R.id.qav_bottombar_minimize_voice_off);
        minimizeButton.setOnClickListener(this::onMinimizeClick);
        userFaceView = (ImageView) findViewById(R.id.iv_user_face);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        TextView waitAnswerView = (TextView) findViewById(R.id.tv_wait_answer);
        waitAnswerLayout = (RelativeLayout) findViewById(R.id.rl_wait_answer);

        // Types 1 and 4 show the caller's face and name on the waiting screen, and a tap on either
        // of the first two slots swaps them. Other types let a tap on any slot enlarge it.
        if (consultationManager.getType() == 4 || consultationManager.getType() == 1) {
            UiUtils.loadImage(consultationManager.getFaceUrl(), userFaceView);
            UiUtils.setText(userNameView, consultationManager.getUserName());
            remoteVideoViews[0].setOnClickListener(this::onSelfVideoClick);
            remoteVideoViews[1].setOnClickListener(this::onRemoteVideoClick);
        } else {
            if (consultationManager.getType() == 2) {
                minimizeButton.setText("仅语音");
            } else if (consultationManager.getType() == 3) {
                userNameViews[0] = (TextView) findViewById(R.id.tv_text_0);
                userNameViews[1] = (TextView) findViewById(R.id.tv_text_1);
                userNameViews[2] = (TextView) findViewById(R.id.tv_text_2);
                userNameViews[3] = (TextView) findViewById(R.id.tv_text_3);
            }

            remoteVideoViews[0].setOnClickListener(this::swapVideoView);
            remoteVideoViews[1].setOnClickListener(this::swapVideoView);
            remoteVideoViews[2].setOnClickListener(this::swapVideoView);
            remoteVideoViews[3].setOnClickListener(this::swapVideoView);
        }
    }

    /**
     * 控制按钮点击回调
     */
    private void onMicClick(View view) {
        toggleMic();
    }

    private void onSpeakerClick(View view) {
        toggleSpeaker();
    }

    private void onCameraClick(View view) {
        toggleCamera();
    }

    private void onSwitchCameraClick(View view) {
        switchCamera();
    }

    /**
     * hangUp runs first so the notice is queued before finish leads to onDestroy, which leaves the
     * room.
     */
    private void onHangUpClick(View view) {
        hangUp();
        finish();
    }


    /**
     * Opens the system overlay-permission settings screen. The user has to come back and press
     * minimize again.
     */
    private void onOverlayPermissionConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        startActivity(intent);
    }

    /**
     * 最小化
     */
    private void onMinimizeClick(View view) {
        // Minimizing relies on the floating window, so overlay permission is checked first. On
        // Android 6.0 and later, a missing permission shows a dialog that links to settings. On
        // older versions the check happens only when PermissionUtils says one is required;
        // otherwise the screen minimizes directly.
        if (floatTimer == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setLayout(R.layout.view_base_dialog);
                builder.setMessage("请开启[" + CCPApplication.getAppName() + "]的悬浮窗权限，确保应用音视频的正常使用");
                builder.setPositiveButton("去设置", this::onOverlayPermissionConfirm);
                CustomDialog overlayPermissionDialog = builder.create();
                overlayPermissionDialog.show();
            } else {
                exitOrMinimize();
            }
        } else if (PermissionUtils.isCheckRequired()) {
            if (OverlayPermissionUtils.canDrawOverlays(getContext())) {
                exitOrMinimize();
            } else {
                PermissionUtils.requestPermission(getContext());
            }
        } else {
            exitOrMinimize();
        }
    }

    //录频像头断开
    public void onUserVideoClosed(String userId, int streamType) {

        // Only type 3 reacts. Clearing the matching slot's user id frees that slot for
        // setRemoteVideo to reuse, and the name labels are then rebuilt.
        if (CommonUtil.isEmpty(userId)) {
            return;
        }

        if (consultationManager.getType() == 3) {
            for (TXCloudVideoView videoView : remoteVideoViews) {
                if (userId.equals(videoView.getUserId())) {
                    videoView.setUserId("");
                    refreshVideoNames();
                    break;
                }
            }
        }
    }



    /**
     * 远端视频可用或不可用时调用
     *
     * @param userId    用户名
     * @param available true或false
     */
    public void onUserVideoAvailable(String userId, boolean available) {
        // The stream is bound first; everything after this only adjusts the UI.
        setRemoteVideo(userId, available);
        if (consultationManager.getType() == 4 || consultationManager.getType() == 1) {
            if (userId.equals(UserSession.getUserId())) {
                //自己的视频无需调整界面
            } else {
                //对方视频可用，隐藏等待界面
                waitAnswerLayout.setVisibility(View.GONE);
                // Leaving the waiting screen also shows the function bar.
                findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
                // For the peer, the two slots swap only on the first change of the peer's video
                // state.
                if (!peerSwapped) {
                    peerSwapped = true;
                    swapVideoViews();
                }
                videoContainer.setBackgroundResource(R.color.black);
                // For the hospital whose org code matches the fixed value, remote video is rotated
                // 90 degrees.
                Hospital hospital = UserSession.getUser().getHospital();
                if (hospital != null && "5gyyy".equals(hospital.getOrgCode()) && !UserSession.getUserId().equals(userId)) {
                    trtcCloud.setRemoteViewRotation(userId, TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
                }
            }
        } else if (consultationManager.getType() == 3) {
            refreshVideoNames();
        }
    }

    //视频可用后，设置视频对应的位置
    private void setRemoteVideo(String userId, boolean available) {
        // Binding order: the current user's own id goes to selfVideoView. Otherwise a slot already
        // holding the id is reused. Otherwise the first slot with an empty id that is not
        // selfVideoView is used. When no slot qualifies, the user is only logged and not shown.
        if (userId.equals(UserSession.getUserId())) {
            if (available) {
                trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startRemoteView(userId, selfVideoView);
            } else {
                trtcCloud.stopRemoteView(userId);
            }

            LogUtils.logMessage("设置自己的视频" + available);
            return;
        }

        for (TXCloudVideoView videoViewInfo : remoteVideoViews) {
            if (userId.equals(videoViewInfo.getUserId())) {
                if (available) {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoViewInfo);
                } else {
                    trtcCloud.stopRemoteView(userId);
                }
                LogUtils.logMessage("已经存在视频" + available);
                return;
            }
        }

        for (TXCloudVideoView videoViewInfo : remoteVideoViews) {
            // For a new user whose video is unavailable, nothing is started; the search still
            // stops at the first free slot.
            if (CommonUtil.isEmpty(videoViewInfo.getUserId()) && selfVideoView != videoViewInfo) {
                if (available) {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoViewInfo);
                }
                LogUtils.logMessage("处理新的视频" + available);
                return;
            }
        }
        LogUtils.logMessage("视频超出限定个数" + available);
    }

    /**
     * 刷新显示视频的姓名
     */
    private void refreshVideoNames() {
        // Labels follow slot positions. Labels 0 to 2 get their slot user's name or an empty
        // string. The last label always gets the current user's name, because for type 3 slot 3 is
        // selfVideoView.
        if (consultationManager.getType() != 3) {
            return;
        }
        if (isSwapped) {//全屏后，删除全部的姓名
            for (TextView userNameView : userNameViews) {
                userNameView.setText("");
            }
        } else {
            for (int i = 0; i < remoteVideoViews.length - 1; i++) {
                String userId = remoteVideoViews[i].getUserId();
                if (!CommonUtil.isEmpty(userId)) {
                    setUserNameText(userId, i);
                    continue;
                }
                userNameViews[i].setText("");
            }
            setUserNameText(UserSession.getUserId(), remoteVideoViews.length - 1);
        }
    }

    /**
     * 写入姓名栏需要的姓名
     */
    public void setUserNameText(String userId, int index) {
        // Looks up the display name in the consultation's member list. The owner check runs inside
        // the member loop, so it applies only when the list has entries, and a match on the owner
        // replaces a member match. An empty id, a null consultation or no match leaves the label
        // empty.
        String name = "";
        if (!CommonUtil.isEmpty(userId)) {
            Consultation consultation = ConsultationState.getInstance().getConsultation();
            if (consultation != null) {
                for (ConsultationMember m : consultation.getMembers()) {
                    if (m.getUserId().equals(userId)) {
                        // Example: org "A" and name "B" give "A  B", joined by two spaces.
                        name = m.getOrgName() + "  " + m.getName();
                    }
                    if (consultation.getUserId().equals(userId)) {
                        name = consultation.getOrgName() + "  " + consultation.getName();
                    }
                }
            }
        }
        userNameViews[index].setText(name);
    }

    /**
     * 关闭Activity
     */
    public void finishActivity() {
        finish();
    }

    /**
     * 点击返回键仅最小化
     */
    @Override
    public void onBackPressed() {
        // Back only sends the task to the background, so the room stays joined, and onPause then
        // shows the floating timer.
        moveTaskToBack(true);
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        // These flags keep the screen on and let the call show over the lock screen. They are
        // added before super.onCreate and setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // The shared state must already hold the type, room id and user details, because
        // everything below reads it.
        consultationManager = ConsultationState.getInstance();

        if ((consultationManager.getType() == 4) || (consultationManager.getType() == 1)) {
            setContentView(R.layout.activity_ilv_live_c2c);
        } else {
            setContentView(R.layout.activity_ilv_live_group);
        }

        initViews();

        // Created after initViews and before enterRoom. Its tick chain starts at once, but the
        // text updates only while the window is showing.
        floatTimer = new FloatCallTimer(this);

        enterRoom(IMConfig.SDKAPPID, UserSession.getUserId(), IMConfig.USERSIG, consultationManager.getRoomId());
    }

    @Override
    protected void onDestroy() {
        // The timer is hidden and dropped first, then the slots are destroyed and the room is
        // exited.
        if (floatTimer != null) {
            floatTimer.hideFloatWindow();
            floatTimer = null;
        }
        for (TXCloudVideoView videoView : remoteVideoViews) {
            videoView.onDestroy();
        }
        trtcCloud.exitRoom();
        super.onDestroy();
    }


    //隐藏视频
    @Override
    protected void onPause() {
        super.onPause();
        for (TXCloudVideoView videoView : remoteVideoViews) {
            videoView.onPause();
        }
        // The floating timer appears whenever the screen goes to the background without finishing,
        // such as after back, minimize or home. A hang-up finishes first, so no window appears
        // then.
        if (!ILVLiveActivity.this.isFinishing()) {
            floatTimer.showFloatWindow();
        }

    }

    //显示视频
    @Override
    protected void onResume() {
        super.onResume();
        for (TXCloudVideoView videoView : remoteVideoViews) {
            videoView.onResume();
        }
        // The first resume comes right after onCreate, so a type-4 call begins with the camera
        // off, and for the named app the mic too. On later resumes, and for other types, a camera
        // left off is switched back on, except for type 4, where it stays as the user left it.
        if (floatTimer != null) {
            floatTimer.hideFloatWindow();
            boolean localCameraOn = (boolean) cameraButton.getTag();
            boolean localMicOn = (boolean) micButton.getTag();

            if (consultationManager.getType() == 4 && firstResume) {
                firstResume = false;
                if (localCameraOn) {
                    toggleCamera();
                }
                if (CCPApplication.getAppName().equals("示例医院")) {
                    if (localMicOn) {
                        toggleMic();
                    }
                }
            } else {
                if (!localCameraOn) {
                    if (consultationManager.getType() != 4) {
                        toggleCamera();
                    }
                }
            }
        }
    }
}
