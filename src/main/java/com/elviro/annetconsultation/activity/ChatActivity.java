/*
 * Shows and sends messages for one chat session identified by sessionId. onCreate resolves the
 * session, fills the list behind ChatMessageAdapter from the message store and clears the unread
 * count. For consultation sessions it also fetches the consultation to add cards and a member bar.
 * Incoming messages arrive through EventBus, registered from onCreate to onDestroy. Send results
 * arrive through TencentMessageHandler, whose listener is set only while resumed. Both, like local
 * sends, go through showMessage, which redraws an existing entry with the same message id or
 * appends a new one. The extra panel starts media or record picking, and onActivityResult sends
 * what was picked.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ChatMessageAdapter;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.engine.ChatViewEngine;
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.engine.event.MessageItemHolder;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util2.AudioUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.MatisseUtil;
import com.tencent.imsdk.TIMElemType;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 与同事（sessionType 0）、讨论组（1）或会诊群（2）的聊天：会话里存下的消息，收到的新消息，发文字；
 * 会诊群另有顶部的会诊卡片、签到卡片（MDT 会诊还有成员表）和成员条（engine.ChatViewEngine）。
 * extras：sessionId（对方的用户ID或群ID；没有时取 consultation 的会话ID）、sessionType，单聊时可带 user（UserBaseInfoBean）。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, TencentMessageHandler.MessageSendListener {

    /** 消息弹窗的位置（ChatMessageAdapter 的弹窗显示在它的底部） */
    public View anchorView;
    /** 同上（MessageAdapter 的名字） */
    public View chat_root_view;

    /**
     * Comes from the "sessionId" extra, else from the consultation extra; it stays null if neither
     * is given.
     */
    private String sessionId;
    /**
     * 0 hides the right header button; any other value makes it open group info.
     */
    private int sessionType;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private final List<MessageItem> messages = new ArrayList<>();
    private ChatMessageAdapter adapter;
    private ListView messageListView;
    private EditText inputEdit;
    private View extraPanel;
    /**
     * App-wide store from AppManager; it supplies stored messages and keeps unread counts.
     */
    private MessageStore messageStore;
    /**
     * Adds consultation cards to the list and shows the member bar once the consultation has been
     * fetched.
     */
    private final ChatViewEngine chatViewEngine = new ChatViewEngine();
    /** 会诊群（sessionType 2）的会诊，取到之前为 null */
    private Consultation consultation;
    /** 更多功能区"图片"选图的请求码 */
    private static final int REQUEST_PICK_MEDIA = 17322;
    /** "病历"选病历的请求码 */
    private static final int REQUEST_PICK_RECORD = 17323;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("sessionId");
        if (sessionId == null && intent.getSerializableExtra("consultation") != null) {
            sessionId = ((Consultation) intent.getSerializableExtra("consultation")).getSessionId();
        }
        // Defaults to 0 (one-to-one) when the extra is absent.
        sessionType = intent.getIntExtra("sessionType", 0);
        messageStore = AppManager.getInstance().getMessageStore();
        initViews(intent);
        loadMessages();
        // Registered last, after the list and adapter exist, because onMessageItem uses them.
        EventBus.getDefault().register(this);
    }

    /** 在前台的聊天接收发送结果；回到前台时重画（离开期间结束的发送已存下状态） */
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for send results; onPause removes it, so results that finish while
        // paused show only through the redraw here.
        TencentMessageHandler.setListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        TencentMessageHandler.setListener(null);
        super.onPause();
    }

    private void initViews(Intent intent) {
        initHeadView();
        // Both public fields point to the same root view, so adapters looking for either name find
        // the anchor.
        chat_root_view = anchorView = findViewById(R.id.chat_root_view);
        titleText.setText(sessionTitle((UserBaseInfoBean) intent.getSerializableExtra("user")));
        backButton.setOnClickListener(this);
        // One-to-one chats have no group info, so the right header button is hidden.
        if (sessionType == 0) {
            rightView.setVisibility(View.INVISIBLE);
        } else {
            rightView.setOnClickListener(this);
        }
        messageListView = (ListView) findViewById(R.id.lv_chat_messages);
        adapter = new ChatMessageAdapter(messages, this);
        messageListView.setAdapter(adapter);
        inputEdit = (EditText) findViewById(R.id.et_chat_input);
        extraPanel = findViewById(R.id.ll_chat_extra_panel);
        findViewById(R.id.tv_chat_send).setOnClickListener(this);
        findViewById(R.id.iv_chat_more).setOnClickListener(this);
        findViewById(R.id.tv_chat_extra_media).setOnClickListener(this);
        findViewById(R.id.tv_chat_extra_record).setOnClickListener(this);
    }

    /** 标题：单聊为对方姓名（缓存的好友资料，或传入的用户），群聊为群名，都没有时为会话ID */
    private String sessionTitle(UserBaseInfoBean user) {
        String title = null;
        // Example: a user extra with a blank name falls through to the friend cache by sessionId;
        // if the cache has no name either, the sessionId itself becomes the title.
        if (sessionType == 0) {
            if (user != null) {
                title = user.getName();
            }
            if (CommonUtil.isBlank(title)) {
                FriendsBaseInfoBean friend = UserInfoManager.getInstance().getFriendCache().getFriendInfo(sessionId);
                title = friend == null ? null : friend.getName();
            }
        } else {
            title = AppManager.getInstance().getGroupStore().getGroupName(sessionId);
        }
        return CommonUtil.isBlank(title) ? sessionId : title;
    }

    private void loadMessages() {
        // Clearing first means a repeated load does not duplicate rows.
        messages.clear();
        List<MessageItem> stored = messageStore.getMessages(sessionId);
        // A session with no stored history yields null here.
        if (stored != null) {
            messages.addAll(stored);
        }
        adapter.notifyDataSetChanged();
        messageListView.setSelection(messages.size() - 1);
        // Opening the chat counts as reading it.
        messageStore.clearUnreadCount(sessionId);
        // Whether to load a consultation is decided from the form of sessionId via CommonUtil, not
        // from the sessionType extra.
        if (CommonUtil.getSessionType(sessionId) == 2) {
            loadConsultation();
        }
    }

    /** 会诊群：取会诊（会话ID "$consultation$" 之后为会诊ID），成员交给消息列表，顶部加会诊卡片，显示成员条 */
    private void loadConsultation() {
        // Example: "abc$consultation$123" gives indexOf 3, plus the marker length 14, so
        // substring(17) returns "123".
        String consultationId = sessionId.substring(sessionId.indexOf("$consultation$") + "$consultation$".length());
        ConsultationService.getInstance().fetchConsultationInfo(consultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object resultBean) {
                // consultation stays null until this point; showMessage checks it before renaming
                // members.
                consultation = (Consultation) resultBean;
                adapter.setConsultationMembers(consultation.getMembers());
                // Passing the same messages list puts the cards into the rows the adapter is
                // showing.
                chatViewEngine.addConsultations(messages, consultation.getMembers(), consultation, sessionId);
                chatViewEngine.showGroupMembers(consultation, consultation.getMembers(), ChatActivity.this);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failCallBack(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    private void sendText() {
        String text = inputEdit.getText().toString();
        if (CommonUtil.isBlank(text)) {
            return;
        }
        // The returned item is the local copy to display; null means no send was started, and the
        // typed text stays in the box.
        MessageItem item = ConsultMessageSender.getInstance().sendTextMessage(this, sessionId, text, null);
        if (item != null) {
            inputEdit.setText("");
            showMessage(item);
        }
    }

    /** 选中的图片或视频逐个经 ConsultMessageSender.sendMediaMessage 发出，选中的病历经 sendMedicalRecord */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Record pick: the MedicalRecordBean comes back in the "medicalRecordBean" extra and is
        // sent as one message.
        if (requestCode == REQUEST_PICK_RECORD && resultCode == RESULT_OK && data != null) {
            MessageItem item = ConsultMessageSender.getInstance().sendMedicalRecord((MedicalRecordBean) data.getSerializableExtra("medicalRecordBean"), sessionId);
            if (item != null) {
                showMessage(item);
            }
            extraPanel.setVisibility(View.GONE);
        }
        // A record result also reaches this check and returns here, because its request code
        // differs.
        if (requestCode != REQUEST_PICK_MEDIA || resultCode != RESULT_OK) {
            return;
        }
        // Each picked Uri is turned into a file path; blank paths are skipped so one unresolvable
        // pick does not stop the rest.
        for (Uri uri : MatisseUtil.obtainResult(data)) {
            String path = MatisseUtil.uri2Path(this, uri);
            if (CommonUtil.isBlank(path)) {
                continue;
            }
            // Only files AudioUtils reports as video are sent as Video; everything else is sent as
            // Image.
            TIMElemType type = AudioUtils.isVideoFile(path) ? TIMElemType.Video : TIMElemType.Image;
            MessageItem item = ConsultMessageSender.getInstance().sendMediaMessage(path, type, sessionId, 0, null);
            if (item != null) {
                showMessage(item);
            }
        }
        // The panel is closed even when nothing was sent.
        extraPanel.setVisibility(View.GONE);
    }

    private void showMessage(MessageItem item) {
        // Applies consultation member names to the new item before it is shown.
        if (consultation != null) {
            chatViewEngine.changeConsultMemberName(Collections.singletonList(item), consultation.getMembers());
        }
        // A linear search by message id: a state update for a message already in the list only
        // redraws and adds no duplicate row. Items with a null id are always appended.
        for (MessageItem m : messages) {
            if (m.getMsgId() != null && m.getMsgId().equals(item.getMsgId())) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        messages.add(item);
        adapter.notifyDataSetChanged();
        // Scrolls to the bottom only when a row was actually added.
        messageListView.setSelection(messages.size() - 1);
    }

    /** 收到（或发出后状态更新）的消息：本会话的显示出来，并记为已读 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageItem(MessageItemHolder holder) {
        Object value = holder.getValue();
        // Runs on the main thread (ThreadMode.MAIN). Other event payloads, and messages of other
        // sessions, are ignored.
        if (value instanceof MessageItem && sessionId != null && sessionId.equals(((MessageItem) value).getSessionId())) {
            showMessage((MessageItem) value);
            // The user is viewing this session, so each arriving message resets its unread count.
            messageStore.clearUnreadCount(sessionId);
        }
    }

    /** 发出的消息有了结果（已发出或失败）：本会话的重画 */
    @Override
    public void onSendStateChanged(MessageItem message) {
        if (sessionId.equals(message.getSessionId())) {
            showMessage(message);
        }
    }

    @Override
    public void onSendFailed(int errCode, MessageItem message) {
    }

    /** 显示或收起输入框下方的更多功能区 */
    public void showExtraPanel() {
        // Toggles the panel: visible becomes GONE, anything else becomes VISIBLE.
        extraPanel.setVisibility(extraPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The check-in entry only toggles the extra panel.
     */
    public void showCheckInPopupWindow() {
        showExtraPanel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Child views are matched by id; the header views are matched by reference.
        if (id == R.id.tv_chat_send) {
            sendText();
        } else if (id == R.id.iv_chat_more) {
            showExtraPanel();
        } else if (id == R.id.tv_chat_extra_media) {
            MatisseUtil.start(this, 9, REQUEST_PICK_MEDIA);
        } else if (id == R.id.tv_chat_extra_record) {
            startActivityForResult(new Intent(this, CustomRecordListActivity.class).putExtra("isSelectRecord", true), REQUEST_PICK_RECORD);
        } else if (v == rightView) {
            // Group info receives sessionId as both "id" and "session_id", together with the
            // cached group name.
            Intent intent = new Intent(this, GroupInfoActivity.class);
            intent.putExtra("id", sessionId);
            intent.putExtra("name", AppManager.getInstance().getGroupStore().getGroupName(sessionId));
            intent.putExtra("session_id", sessionId);
            startActivity(intent);
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so events keep arriving while the screen is
        // paused.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
