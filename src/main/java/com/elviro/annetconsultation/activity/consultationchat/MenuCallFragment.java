/*
 * Shows a bottom menu that offers a voice or a video call from the consultation chat. A tap
 * requests the microphone permission, plus the camera for video, and dismisses the menu. Once the
 * permissions are granted, the host ConsultingChatActivity sends a call-start message and
 * ConsultingCallActivity is started with the room bean and a room number built from the consulting
 * room id.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.ilvlive.ConsultingCallActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

import java.util.ArrayList;

public class MenuCallFragment extends BaseFullScreenDialogFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after the dialog exists, to pin the dialog window to the bottom of the
        // screen.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is set in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.DialogFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_call, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.menu_call_voice).setOnClickListener(this::onVoiceCallClick);
        view.findViewById(R.id.menu_call_video).setOnClickListener(this::onVideoCallClick);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
    }

    private void onVoiceCallClick(View v) {
        // true asks only for audio; the video handler passes false, so the camera is requested
        // too.
        requestCallPermissions(true);
        dismiss();
    }

    private void onVideoCallClick(View v) {
        requestCallPermissions(false);
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    // 检测通话权限
    private void requestCallPermissions(boolean onlyVoice) {
        // 校验权限有无
        ArrayList<String> pedingCameraRP = new ArrayList<>();
        // Every call needs the microphone; the camera is added only for video.
        pedingCameraRP.add(Manifest.permission.RECORD_AUDIO);

        if (!onlyVoice) {
            pedingCameraRP.add(Manifest.permission.CAMERA);
        }

        // 30 is the request code handed to PermissionHelper for this request.
        PermissionHelper.requestPermissions(this, 30, pedingCameraRP.toArray(new String[0]), new PermissionCallback() {
            // 以会诊室 id 生成房间号并发起通话
            private void startCall(boolean onlyVoice, ConsultingRoomBean consultingRoomBean) {
                // The id is prefixed with the digit 3 before parsing, so a room id of 125 gives
                // room number 3125.
                int roomId = Integer.parseInt("3" + consultingRoomBean.getConsultingRoom().getId());
                if (roomId != 0) {
                    ((ConsultingChatActivity) requireActivity()).sendVideoCallStart(onlyVoice);
                    ConsultingCallActivity.start(requireActivity(), ((ConsultingChatActivity) requireActivity()).getConsultingRoomBean(), roomId, onlyVoice);
                }
            }

            @Override
            public void onGranted() {
                // If the activity returns no room bean, no call is started.
                Optional.ofNullable((ConsultingChatActivity) (requireActivity()))
                        .map(ConsultingChatActivity::getConsultingRoomBean)
                        .ifPresent(s -> startCall(onlyVoice, s));
            }

            @Override
            public void onDenied() {
                // A denial shows a tip from the camera_fail_tip string, for voice and video alike.
                PermissionHelper.showDeniedTip(requireActivity(), CommonUtil.getStringRes(R.string.camera_fail_tip));
            }
        });
    }
}
