/*
 * Collects consultation member ids the same way as a screen, and also offers a static entry point
 * that turns an audio/video invitation message into a live-room session. handleAvMessage checks
 * the message, fetches consultation details when needed and hands off to inviteMembers.
 * inviteMembers either brings a running live screen forward or configures ConsultationState and
 * resumes the room.
 */
package com.elviro.annetconsultation.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.bean.AvMsgItem;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class ReinviteActivity extends BaseActivity implements View.OnClickListener {

    List<String> memberIds = new ArrayList();

    /**
     * Reads the "consultationMember" list, appends each user id to memberIds in order and toasts
     * the result.
     */
    private void loadMembers() {
        Intent intent = getIntent();
        List<ConsultationMember> consultationMemberList = (List<ConsultationMember>) intent.getSerializableExtra("consultationMember");
        intent.getLongExtra("roomId", 0);
        for (int i = 0; i < consultationMemberList.size(); i++) {
            memberIds.add(consultationMemberList.get(i).getUserId());
        }
        ToastUtils.show(memberIds.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contacts_fragment);
        loadMembers();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * If a live session is already running, it is only brought to the front and the room is not
     * reconfigured. Otherwise chatType maps to a channel type: 0 becomes 1, 2 becomes 3, and any
     * other value becomes 2. Consultation channels store the Consultation, other channels only set
     * type and state, and in both cases the room is then resumed.
     */
    private static void inviteMembers(int chatType, String avRoomId, Consultation consultation) {
        if (CCPApplication.getInstance().isIlvLiveRunning()) {
            ILVLiveActivity.launch();
            return;
        }

        int roomNum = CommonUtil.parseRoundedInt(avRoomId);
        int channelType;
        switch (chatType) {
            case 0:
                channelType = 1;
                break;
            case 2:
                channelType = 3;
                break;
            default:
                channelType = 2;
                break;
        }

        ConsultationState consultationState = ConsultationState.getInstance();
        consultationState.setSessionInfo(roomNum, channelType, "", "", "");
        if (channelType == 3) {
            consultationState.setConsultation(channelType, false, channelType, consultation);
        } else {
            consultationState.setTypeAndState(channelType, channelType);
        }
        consultationState.resumeLiveRoom();
    }


    /**
     * Ignores messages without an AV part and shows an expiry toast for invalid ones. Consultation
     * messages (chatType 2) first load the consultation by id asynchronously. Only on success is
     * it marked with in-same-screen value 1 and the invite made; a failure only shows a toast.
     * Other chat types invite straight away with no consultation.
     */
    public static void handleAvMessage(MessageItem messageItem) {
        AvMsgItem avMsgItem = messageItem.getAvMsg();
        if (avMsgItem == null) {
            return;
        }

        if (avMsgItem.getAvMsgIsValid()) {
            final String avRoomId = avMsgItem.getAvRoomId();
            final String consultationId = avMsgItem.getConsultationId();

            final int chatType = messageItem.getChatType();
            //如果是会诊，需要补齐会诊信息
            if (chatType == 2) {
                ConsultationService.getInstance().fetchConsultationInfo(consultationId, new ResponseCallBack() {
                    @Override
                    public void failCallBack(String msg) {
                        ToastUtils.show("获取会诊失败");
                    }

                    @Override
                    public void successCallBack(Object resultBean) {
                        Consultation consultation = (Consultation) resultBean;
                        consultation.setInSameScreen(1);
                        inviteMembers(chatType, avRoomId, consultation);
                    }
                });
            } else {
                inviteMembers(chatType, avRoomId, null);
            }

        } else {
            ToastUtils.show("该会诊消息已经失效");
        }
    }
}
