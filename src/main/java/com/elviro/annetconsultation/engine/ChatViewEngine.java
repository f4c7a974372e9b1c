/*
 * Builds and converts chat data for consultation sessions. addConsultations puts an HTML-styled
 * card at the top of a message list that sums up the applicant, the invitees and the patient, and
 * may insert check-in and MDT placeholder items at index 1 after it. showGroupMembers fills the
 * member strip in the chat screen, using profile beans that getTIMUserBean builds with avatar URLs
 * from the account databases. sendConsultationNoticeMsg and parseCustomNoticeMsg handle custom
 * notices with code 300, and msg2RecentItem turns a message into a saved recent-contact row. The
 * class has no fields, so all state is in the lists passed in, in CacheUser and in the database
 * singletons.
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.GroupMembersActivity;
import com.elviro.annetconsultation.adapter.ChatMembersAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomNoticeMsgBean;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.GroupDB;
import com.elviro.annetconsultation.db.RecentDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.tencent.IMChattingHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatViewEngine {

    /**
     * @Title: addConsultations
     * @Description:(在消息列表顶部添加会诊信息卡片)
     */
    public void addConsultations(List<MessageItem> ComMsgList, List<ConsultationMember> memberList, Consultation normalInfo,
                                 String consultationSessionId) {
        // An empty member list leaves ComMsgList untouched. normalInfo and its applicant are
        // dereferenced without checks, so callers must pass them in.
        if (memberList == null || memberList.size() < 1) {
            return;
        }
        MessageItem messageItem = new MessageItem();

        // The card gets the current time, not a time taken from the consultation.
        messageItem.setDate(System.currentTimeMillis());

        messageItem.setSessionId(consultationSessionId);
        // The card is tagged chatType 2 and msgType 15. The placeholders added below reuse
        // chatType 2 with msgType 17 (check-in) and 18 (MDT).
        messageItem.setChatType(2);
        messageItem.setMsgType(15);

        String applicant = normalInfo.getApplicant();
        // The trailing "<br>" is added here, so an empty patient name becomes exactly "<br>". The
        // check further down relies on that to swap in the unknown-patient label.
        String patientName = normalInfo.getPatientName() + "<br>";
        String patientDepartmentName = normalInfo.getPatientDepartment() + " ";
        String patientHospitalName = normalInfo.getPatientHospital() + " ";

        ConsultationMember memberApplicant = null;

        // There is no break, so if several members share the applicant's id, the last one wins.
        for (ConsultationMember consultationMember : memberList) {
            if (applicant.equals(consultationMember.getUserId())) {
                memberApplicant = consultationMember;
            }
        }
        // If the applicant is not among the members, nothing is added at all: no card, no
        // placeholders and no renaming.
        if (memberApplicant == null) {
            return;
        }

        String colorLiveBlue = "#FF00AAEE";
        // Theme 1 swaps the highlight colour used for names, times and the word "you".
        if (SkinTheme.getTheme() == 1) {
            colorLiveBlue = "#FF662B73";
        }
        String colorTransparent = "#66000000";
        String colorDarkGary = "#FFFF0000";

        String sizeName = "14px";
        String sizeOrgName = sizeName;
        String sizeBeginTip = "12px";

        // The card is built from StringUtil.annetFont fragments, each made from a colour, a size
        // and a text. This first call passes an empty text.
        StringBuilder recordCardView = new StringBuilder();
        recordCardView.append(StringUtil.annetFont(colorTransparent, sizeName, ""));

        // These applicant fields are shown only when someone else started the consultation.
        // orgName and depatmentName are then reused as loop variables for the invitees.
        String orgName = memberApplicant.getOrgName() + " ";
        String depatmentName = memberApplicant.getDepartmentName() + " ";
        String nameUser = memberApplicant.getName() + "<br>";

        Resources resources = CCPApplication.getInstance().getResources();

        // Entrance "3" gives a time-and-place card instead of the member list. It skips
        // changeConsultMemberName and, at the end, also inserts the MDT placeholder.
        if (normalInfo.getConsultationEntrance().equals("3")) {
            recordCardView.append(StringUtil.annetFont(colorTransparent, sizeName, "会诊时间及地点：<br>"));
            String appointmentTime = normalInfo.getAppointmentTime();
            String location = normalInfo.getLocation();

            // For example, a time "2 PM" and a location "Room 5" become "2 PM  Room 5", with two
            // spaces between them.
            appointmentTime = appointmentTime + "  " + location;
            recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeName, appointmentTime + "<br>"));
            recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeName, " <br>"));

            recordCardView.append(StringUtil.annetFont(colorTransparent, sizeBeginTip, resources.getString(R.string.chatactivity_consultation_tip_end)));

        } else {
            // When the current user is the applicant, the card reads "you invited:" and then lists
            // every other member, one per line.
            if (applicant.equals(CacheUser.getUserId())) {

                recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, "您") + StringUtil.annetFont(colorTransparent, sizeOrgName, "邀请：<br>"));

                for (int j = 0; j < memberList.size(); j++) {
                    ConsultationMember memberChild = memberList.get(j);
                    // Excludes both the current user and the applicant. In this branch the two ids
                    // are the same, so only the current user is skipped.
                    if (CacheUser.getUserId().equals(memberChild.getUserId()) || memberApplicant.getUserId().equals(memberChild.getUserId())) {
                        continue;
                    }
                    String name = memberChild.getName() + " ";
                    orgName = memberChild.getOrgName() + " ";

                    depatmentName = memberChild.getDepartmentName();
                    if ("\u2665".equals(depatmentName)) {
                        depatmentName = "";
                    } else {
                        depatmentName = depatmentName + " ";
                    }
                    // A member with no name is shown by user id, without the trailing space the
                    // name would have had.
                    if (StringUtil.StringisEmpty(memberChild.getName())) {
                        name = memberChild.getUserId();
                    }

                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, orgName));
                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, depatmentName));
                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, name + "<br>"));
                }
            } else {
                // Otherwise the header names the applicant: organisation, department and then
                // name, with a line break after the name.
                recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, orgName));
                recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, depatmentName));
                recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeOrgName, nameUser));

                //移除申请人和自己
                List<ConsultationMember> tmpMemberList = new ArrayList<ConsultationMember>();
                // This first pass only counts the other invitees, so the right wording can be
                // picked before they are listed.
                for (int j = 0; j < memberList.size(); j++) {
                    ConsultationMember memberChild = memberList.get(j);
                    if (CacheUser.getUserId().equals(memberChild.getUserId()) || memberApplicant.getUserId().equals(memberChild.getUserId())) {
                        continue;
                    }
                    tmpMemberList.add(memberChild);
                }
                int listSize = tmpMemberList.size();
                // For example, with members A (applicant), B (self) and C, listSize is 1, so the
                // card reads "invites you and:" and then lists C. With only A and B it reads
                // "invites you" and lists nobody.
                if (listSize > 0) {
                    recordCardView.append(StringUtil.annetFont(colorTransparent, sizeOrgName, "邀请") + StringUtil.annetFont(colorLiveBlue, sizeOrgName, "您") + StringUtil.annetFont(colorTransparent, sizeOrgName, "和：<br>"));
                } else {
                    recordCardView.append(StringUtil.annetFont(colorTransparent, sizeOrgName, "邀请") + StringUtil.annetFont(colorLiveBlue, sizeOrgName, "您<br>"));
                }

                // Repeats the same filter to list the other invitees. It uses sizeName, which
                // holds the same value as sizeOrgName.
                for (int j = 0; j < memberList.size(); j++) {
                    ConsultationMember memberChild = memberList.get(j);
                    if (CacheUser.getUserId().equals(memberChild.getUserId()) || memberApplicant.getUserId().equals(memberChild.getUserId())) {
                        continue;
                    }
                    String name = memberChild.getName() + " ";
                    orgName = memberChild.getOrgName() + " ";

                    depatmentName = memberChild.getDepartmentName();
                    if ("\u2665".equals(depatmentName)) {
                        depatmentName = "";
                    } else {
                        depatmentName = depatmentName + " ";
                    }
                    if (StringUtil.StringisEmpty(memberChild.getName())) {
                        name = memberChild.getUserId();
                    }

                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeName, orgName));
                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeName, depatmentName));
                    recordCardView.append(StringUtil.annetFont(colorLiveBlue, sizeName, name + "<br>"));
                }
            }
            // Tail shared by both non-"3" layouts: the tip string, then the patient's hospital,
            // department and name.
            recordCardView.append(StringUtil.annetFont(colorTransparent, sizeName, resources.getString(R.string.chatactivity_consultation_tip) + "<br>"));

            recordCardView.append(StringUtil.annetFont(colorDarkGary, sizeName, patientHospitalName));
            recordCardView.append(StringUtil.annetFont(colorDarkGary, sizeName, patientDepartmentName));
            // Only the empty-name case is caught here, because an empty name became "<br>" above.
            if("<br>".equals(patientName)){
                patientName = "未知姓名患者<br>";
            }
            recordCardView.append(StringUtil.annetFont(colorDarkGary, sizeName, patientName));
            recordCardView.append(StringUtil.annetFont(colorTransparent, sizeBeginTip, resources.getString(R.string.chatactivity_consultation_tip_end)));

            // Sender names in existing messages are refreshed only in this branch, not for
            // entrance "3".
            changeConsultMemberName(ComMsgList, memberList);
        }
        messageItem.setMessage(recordCardView.toString());
        // Index 0 puts the card first. The placeholders below go in at index 1, so the one added
        // later ends up right after the card. When both are added, the MDT item is at 1 and the
        // check-in item at 2.
        ComMsgList.add(0, messageItem);

        // The check-in placeholder is skipped only when the app key equals the given literal.
        if (!CCPApplication.getAppKey().equals("中六汇诊") && !CCPApplication.getAppKey().equals("中六汇诊")) {
            addCheckInList(ComMsgList, consultationSessionId);
        }
        if (normalInfo.getConsultationEntrance().equals("3")) {
            addMdtMemberList(ComMsgList, consultationSessionId);
        }
    }

    /**
     * @Title: addMdtMemberList
     * @Description:(填充MDT成员列表)
     */
    private void addMdtMemberList(List<MessageItem> comMsgList, String consultationSessionId) {
        // Adds an msgType 18 item with no message text, placed directly after the card at index 1.
        // This means the list must already hold at least one item.
        MessageItem messageItem = new MessageItem();
        long currentTime = System.currentTimeMillis();

        messageItem.setDate(currentTime);

        messageItem.setSessionId(consultationSessionId);
        messageItem.setChatType(2);
        messageItem.setMsgType(18);
        comMsgList.add(1, messageItem);
    }

    /**
     * @Title: addCheckInList
     * @Description:(填充会诊签到列表)
     */
    private void addCheckInList(List<MessageItem> comMsgList, String consultationSessionId) {
        // Adds an msgType 17 item with no message text at index 1. Called after the card is
        // inserted, so the card stays at index 0.
        MessageItem messageItem = new MessageItem();
        long currentTime = System.currentTimeMillis();

        messageItem.setDate(currentTime);

        messageItem.setSessionId(consultationSessionId);
        messageItem.setChatType(2);
        messageItem.setMsgType(17);

        comMsgList.add(1, messageItem);
    }

    /**
     * @Title: changeConsultMemberName
     * @Description:(修改会诊聊天信息中涉及的成员名称)
     */
    public void changeConsultMemberName(List<MessageItem> comMsgList, List<ConsultationMember> memberList) {
        // Compares every message with every member. Messages with an empty identify are skipped.
        // If several members match, the last one's name is kept. Messages from non-members keep
        // their current name.
        for (MessageItem msgBean : comMsgList) {
            for (ConsultationMember member : memberList) {
                String identify = msgBean.getIdentify();
                if (StringUtil.StringisEmpty(identify)) {
                    continue;
                }
                if (identify.equals(member.getUserId())) {
                    msgBean.setMsgName(member.getName());
                }
            }
        }
    }

    /**
     * @Title: showGroupMembers
     * @Description:(会诊成员加载展示)
     */
    public void showGroupMembers(Consultation normalInfo, List<ConsultationMember> memberList, final ChatActivity chatActivity) {
        // Returns before touching the view, so an empty list leaves the member strip as it was.
        if (memberList == null || memberList.size() <= 0) {
            return;
        }

        // The strip is made visible and given a horizontal layout before the members are
        // converted.
        RecyclerView rcl_chat_members = (RecyclerView) chatActivity.findViewById(R.id.rcl_chat_members);
        rcl_chat_members.setVisibility(View.VISIBLE);

        String applicant = normalInfo.getApplicant();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(chatActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcl_chat_members.setLayoutManager(linearLayoutManager);

        final List<TIMUserProfileBean> groupMembers = getTIMUserBean(memberList);
        if (groupMembers == null || groupMembers.size() < 1) {
            return;
        }

        final List<TIMUserProfileBean> consultationMembers = new ArrayList<>();
        // The adapter is built on the list before it is filled. The list is filled next, and
        // notifyDataSetChanged runs after setAdapter.
        final ChatMembersAdapter chatMembersAdapter = new ChatMembersAdapter(chatActivity, consultationMembers);

        // Moves the applicant to the front and keeps the others in order. For example, [B, A, C]
        // with applicant A becomes [A, B, C].
        for (TIMUserProfileBean consultationMember : groupMembers) {
            if (applicant.equals(consultationMember.getIdentifier())) {
                consultationMembers.add(0, consultationMember);
            } else {
                consultationMembers.add(consultationMember);
            }
        }
        rcl_chat_members.setAdapter(chatMembersAdapter);
        chatMembersAdapter.notifyDataSetChanged();

        // Every item click opens the same screen, whatever its position. It receives groupMembers,
        // the list in its original order, not the reordered one. getTIMUserBean returns an
        // ArrayList, which satisfies the Serializable cast.
        chatMembersAdapter.setOnItemClickLitener(new ChatMembersAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (consultationMembers.size() <= 0) {
                    return;
                }
                Intent groupActivity = new Intent();
                groupActivity.setClass(chatActivity, GroupMembersActivity.class);
                groupActivity.putExtra("groupMembers", (Serializable) groupMembers);
                chatActivity.startActivity(groupActivity);
            }
        });
    }

    /**
     * @Title: getTIMUserBean
     * @Description:(将会诊成员转换为TIMUserProfileBean列表)
     */
    public static List<TIMUserProfileBean> getTIMUserBean(List<ConsultationMember> groupInfos) {
        // Returns one bean per input member, in the same order. groupInfos must not be null.
        List<TIMUserProfileBean> returnList = new ArrayList<TIMUserProfileBean>();
        FriendsBaseInfoDB mFriendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
        UserBaseInfoDB mUserBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        for (ConsultationMember systemListInfo : groupInfos) {
            FriendsBaseInfoBean tencentBaseInfoBean = mFriendsBaseInfoDB.getUserBaseInfoByUserId(systemListInfo.getUserId());

            String identifier = systemListInfo.getUserId();
            String orgCode = systemListInfo.getOrgCode();
            String orgName = systemListInfo.getOrgName();
            String name = systemListInfo.getName();
            String departmentNo = systemListInfo.getDepartmentNo();
            String departmentName = systemListInfo.getDepartmentName();
            String role = systemListInfo.getRole();
            String faceUrl = "";
            // Avatar lookup: a friend row with a non-empty userId gives its own icon. A friend row
            // with an empty userId falls back to the user base-info table. With no friend row at
            // all, faceUrl stays "".
            if (tencentBaseInfoBean != null) {
                if (StringUtil.StringisEmpty(tencentBaseInfoBean.getUserId())) {
                    UserBaseInfoBean mTmpUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(systemListInfo.getUserId());
                    if (mTmpUserBaseInfoBean != null) {
                        faceUrl = mTmpUserBaseInfoBean.getHeadIconUrl();
                    }
                } else {
                    faceUrl = tencentBaseInfoBean.getHeadIconUrl();
                }
            }
            TIMUserProfileBean timUserProfileBean = new TIMUserProfileBean();
            timUserProfileBean.setIdentifier(identifier);
            timUserProfileBean.setName(name);
            timUserProfileBean.setOrgCode(orgCode);
            timUserProfileBean.setOrgName(orgName);
            timUserProfileBean.setDepartmentNo(departmentNo);
            timUserProfileBean.setDepartmentName(departmentName);
            // The member's raw role goes through StringUtil.getOffice before it is stored as the
            // professional title.
            timUserProfileBean.setProfessional(StringUtil.getOffice(role));
            timUserProfileBean.setFaceUrl(faceUrl);
            returnList.add(timUserProfileBean);
        }
        return returnList;
    }

    /**
     * @Title: sendConsultationNoticeMsg
     * @Description:(发送会诊提醒)
     */
    public MessageItem sendConsultationNoticeMsg(int noticeCode, Consultation mConsultationInfo, TIMConversation conversation, List<String> madeUserIds) {
        // Only code 300 is handled. Any other code sends nothing and returns null.
        MessageItem returnItem = null;
        if (noticeCode == 300) {
            returnItem = sendSubmitReportMsg(mConsultationInfo, conversation);
        }
        return returnItem;
    }

    /**
     * @Title: sendSubmitReportMsg
     * @Description:(发送提交会诊报告)
     */
    private MessageItem sendSubmitReportMsg(Consultation mConsultationInfo, TIMConversation conversation) {
        // A missing consultation or conversation sends nothing and returns null.
        if (mConsultationInfo == null) {
            return null;
        }
        if (conversation == null) {
            return null;
        }

        // 新建一条消息
        TIMMessage txyMessage = new TIMMessage();
        String nowTimeStamp = "" + System.currentTimeMillis();

        String consultationId = mConsultationInfo.getConsultationId();
        String firstData = "ConsulatationCustomMsg";
        String firstDesc = "[会诊信息]";
        // The payload is five fields joined by dots. For example, consultation "C1", user "u9" and
        // time 123 give "C1.300.u9.ALL.123".
        String secondData = String.format("%1$s.%2$s.%3$s.%4$s.%5$s", consultationId, 300, CacheUser.getUserId(), "ALL", nowTimeStamp);
        NetCustomMsg netCustomMsg = new NetCustomMsg(firstData, secondData);

        String jsonStr = JsonUtil.saveBean2Json(netCustomMsg);
        // 填充消息的自定义数据
        TIMCustomElem timCustomElem = new TIMCustomElem();
        // The JSON is encoded with the platform's default charset, because getBytes() is called
        // with no argument.
        timCustomElem.setData(jsonStr.getBytes());
        timCustomElem.setDesc(firstDesc);

        // 向消息中添加自定义数据
        txyMessage.addElement(timCustomElem);

        // This is a local echo of the outgoing notice. isComMeg is false, and the session id,
        // identify and group_id are all set to the conversation peer.
        MessageItem returnItem = new MessageItem();
        returnItem.setSessionId(conversation.getPeer());
        returnItem.setMsgType(7);
        returnItem.setDate(System.currentTimeMillis());
        returnItem.setChatType(2);
        // The local item stores StringUtil.data2json(secondData), not the NetCustomMsg JSON that
        // is sent.
        returnItem.setMessage(StringUtil.data2json(secondData));
        // The id is read from the TIMMessage before it is sent, so the local item and the outgoing
        // message share it.
        returnItem.setMsgId(txyMessage.getMsgId());
        returnItem.setComMeg(false);

        returnItem.setIdentify(conversation.getPeer());
        returnItem.setGroup_id(conversation.getPeer());

        // Sending is handed to IMChattingHelper. The item is returned straight away, whatever the
        // outcome of the send.
        IMChattingHelper.getInstance().sendTimMessage(conversation, returnItem, txyMessage);

        return returnItem;
    }

    /**
     * @Title: parseCustomNoticeMsg
     * @Description:(解析会诊自定义通知消息)
     */
    public String parseCustomNoticeMsg(String strMsg, List<ConsultationMember> memberList) {
        // Any text that does not contain "noticeCode" is treated as an ordinary message and
        // returned unchanged.
        if (!strMsg.contains("noticeCode")) {
            return strMsg;
        }
        CustomNoticeMsgBean mBean = JsonUtil.json2Bean(strMsg, CustomNoticeMsgBean.class);

        // JSON that fails to parse, or has no notice code, yields "" so no text is shown. Codes
        // other than 300 return the original raw string.
        if (mBean == null) {
            return "";
        }
        String noticeCode = mBean.getNoticeCode();
        if (StringUtil.StringisEmpty(noticeCode)) {
            return "";
        }
        String showMsg = strMsg;
        int code = StringUtil.str2Int(noticeCode);
        if (code == 300) {
            showMsg = parseSubmitReportMsg(mBean, memberList);
        }
        return showMsg;
    }

    /**
     * @Title: parseSubmitReportMsg
     * @Description:(解析提交会诊报告通知)
     */
    private String parseSubmitReportMsg(CustomNoticeMsgBean mBean, List<ConsultationMember> memberList) {
        String returnStr = "";
        String senderId = mBean.getSenderId();
        String receiveIds = mBean.getReceiveIds();
        // If the current user sent the notice, the text is "You have submitted the consultation
        // report."
        if (CacheUser.getUserId().equals(senderId)) {
            returnStr = "您已经提交会诊报告。";
        } else {
            // Other users get text only when receiveIds is "ALL". Otherwise the result stays "".
            if (receiveIds.equals("ALL")) {
                String senderName = "";
                for (ConsultationMember member : memberList) {
                    if (senderId.equals(member.getUserId())) {
                        senderName = member.getName();
                    }
                }
                // If the sender is not among the members, senderName stays "" and the sentence
                // starts without a name.
                returnStr = senderName + "已经提交会诊报告，请您在会诊单中查看。";
            }
        }
        return returnStr;
    }

    /**
     * @Title: msg2RecentItem
     * @Description:(将消息item转化为最近联系人item)
     */
    public RecentItem msg2RecentItem(MessageItem item) {
        // A null item gives null, and nothing is saved.
        if (item == null) {
            return null;
        }
        RecentItem recentItem = new RecentItem();
        String sessionId = item.getSessionId();
        int chatType = item.getChatType();


        String name = "";
        String headIconUrl = "";

        // Sessions whose id contains the push or PC resource strings, or "ANNETMONITOR", are
        // copied as they are with type 1. They are saved and returned without any name or avatar
        // lookup.
        if (sessionId.contains(StringUtil.getResourcesStr(R.string.annet_push)) || sessionId.contains(StringUtil.getResourcesStr(R.string.annet_pc)) || sessionId.contains("ANNETMONITOR")) {
            String sessionName = item.getMsgName();
            headIconUrl = item.getHeadIconUrl();
            String message = item.getMessage();
            long timeStamp = item.getDate();

            recentItem = new RecentItem(sessionId, headIconUrl, sessionName, message, timeStamp, 1, chatType);

            SQLManager dbManager = SQLManager.getInstance();
            if (dbManager != null) {
                RecentDB mRecentsDB = dbManager.getRecentDB();
                if (mRecentsDB != null) {
                    mRecentsDB.saveRecent(recentItem);
                }
            }
            return recentItem;
        }else{
            // For other sessions, the message's own avatar is used only for incoming messages. The
            // lookups below may replace it.
            if (item.isComMeg()) {
                headIconUrl = item.getHeadIconUrl();
            }
        }

        // For chatType 0, the user base-info table is used if it has this user, otherwise the
        // friends table. Only non-empty values replace the defaults.
        if (chatType == 0) {
            UserBaseInfoDB mUserBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
            FriendsBaseInfoDB mFriendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
            if (mUserBaseInfoDB.isExistUser(sessionId)) {
                UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(sessionId);
                if (mUserBaseInfoBean != null) {
                    if (!StringUtil.StringisEmpty(mUserBaseInfoBean.getName())) {
                        name = mUserBaseInfoBean.getName();
                    }
                    if (!StringUtil.StringisEmpty(mUserBaseInfoBean.getHeadIconUrl())) {
                        headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
                    }
                }
            } else {
                FriendsBaseInfoBean mFriendsBaseInfoBean = mFriendsBaseInfoDB.getUserBaseInfoByUserId(sessionId);
                if (mFriendsBaseInfoBean != null) {
                    if (!StringUtil.StringisEmpty(mFriendsBaseInfoBean.getName())) {
                        name = mFriendsBaseInfoBean.getName();
                    }
                    if (!StringUtil.StringisEmpty(mFriendsBaseInfoBean.getHeadIconUrl())) {
                        headIconUrl = mFriendsBaseInfoBean.getHeadIconUrl();
                    }
                }

            }
        } else if (1 == chatType) {
            GroupDB mGroupDB = SQLManager.getInstance().getGroupDB();
            name = mGroupDB.getGroupName(sessionId);
            headIconUrl = "";
        } else if (2 == chatType) {
            LogUtil.info(ChatViewEngine.class, "会诊暂时不做处理");
        } else if (3 == chatType) {
            LogUtil.info(ChatViewEngine.class, "转诊暂时不做处理");
        } else if (4 == chatType) {
            GroupDB mGroupDB = SQLManager.getInstance().getGroupDB();
            name = mGroupDB.getGroupName(sessionId);
            headIconUrl = "";
        }

        // If no name was found, the session id is shown instead.
        if (StringUtil.StringisEmpty(name)) {
            name = item.getSessionId();
        }

        // Each message type gets its own preview: type 1 keeps the text, and the others show a
        // resource label and keep their type code. Types not listed here, such as 7 or 15, keep
        // the empty RecentItem created above, which is still saved and returned.
        if (1 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, item.getMessage(),
                    item.getDate(), 1, chatType);
        } else if (2 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.image_msg_type),
                    item.getDate(), 2, chatType);
        } else if (3 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.voice_msg_type),
                    item.getDate(), 3, chatType);
        } else if (6 == item.getMsgType()) {

            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.emr_msg_type),
                    item.getDate(), 6, chatType);

        } else if (4 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.share_record_msg_type),
                    item.getDate(), 4, chatType);
        } else if (8 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.web_info_msg_type),
                    item.getDate(), 8, chatType);
        } else if (11 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.medical_consult_msg_type),
                    item.getDate(), 11, chatType);
        } else if (14 == item.getMsgType()) {
            recentItem = new RecentItem(item.getSessionId(), headIconUrl, name, StringUtil.getResourcesStr(R.string.video_msg_type),
                    item.getDate(), 14, chatType);
        }

        // The save is skipped if the database manager or its recent-contacts table is missing. The
        // item is returned either way.
        SQLManager dbManager = SQLManager.getInstance();
        if (dbManager != null) {
            RecentDB mRecentsDB = dbManager.getRecentDB();
            if (mRecentsDB != null) {
                mRecentsDB.saveRecent(recentItem);
            }
        }
        return recentItem;
    }

    /**
     * 转化人员列表bean
     */
    public static void parseRecordUserCard(List<UserCardBean> userCardList, CustomRecordCardBean mBean) {
        // Checks run in this order: bean, members, then the target list. Because of that order,
        // the list is cleared only when there is at least one member, and an empty member list
        // leaves the old cards in place.
        if (mBean == null) {
            LogUtil.info(ChatViewEngine.class, "parseRecordUserCard ---- bean == null");
            return;
        }
        List<CustomRecordMemberBean> members = mBean.getMembers();
        if (members == null || members.size() < 1) {
            LogUtil.info(ChatViewEngine.class, "parseRecordUserCard ---- members == null || members.size() < 1");
            return;
        }
        if (userCardList == null) {
            LogUtil.info(ChatViewEngine.class, "parseRecordUserCard ---- userCardList == null");
            return;
        }
        // The list is filled in place, so callers keep their own list reference.
        userCardList.clear();
        for (CustomRecordMemberBean member : members) {
            UserCardBean cardBean = new UserCardBean();
            // The card's consultation id comes from the member's sessionId. The avatar and opinion
            // time are left blank.
            cardBean.setCardSultationId(member.getSessionId());
            cardBean.setConsultationOpinion(member.getDiscussionOpinion());
            cardBean.setDepartmentName(member.getDepartmentName());
            cardBean.setDepartmentNo(member.getDepartmentNo());
            cardBean.setGender(member.getGender());
            cardBean.setFaceUrl("");
            cardBean.setName(member.getName());
            cardBean.setOpinionTime("");
            cardBean.setOrgCode(member.getOrgCode());
            cardBean.setOrgName(member.getOrgName());
            cardBean.setRole(member.getRole());
            cardBean.setUserId(member.getUserId());
            userCardList.add(cardBean);
        }
    }
}
