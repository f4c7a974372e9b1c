/*
 * Drives the doctor-side chat screen for one consulting room. The room bean arrives in the launch
 * intent, initConversation resolves the Tencent IM group conversation from its group id, and
 * history is pulled page by page from the server into messageList, which ChatAdapter renders.
 * Outgoing text, voice, image and video-call messages are added to messageList at once and sent
 * through ChatMessageHelper, with media uploaded to OSS first; SendCallbackHub and
 * NewMessageNotifier, registered in onCreate and removed in onDestroy, feed send results and
 * incoming group messages back into the same list. Room type and inquiry status decide the bottom
 * panel: type 1 follows a nurse appointment record, type 2 a remote visit record, and other rooms
 * the inquiry status, each with its own countdown and end-button server calls. Taps on special
 * message rows are routed by message code in handleMessageAction, and two inner classes run the
 * draggable SOS button and press-and-hold voice recording.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.QuestionnaireActivity;
import com.elviro.annetconsultation.activity.checkinterpretation.NewCheckInterpretationActivity;
import com.elviro.annetconsultation.activity.commonmessage.CommonMessageControlActivity;
import com.elviro.annetconsultation.activity.consultationchat.menu.CaseHistoryButton;
import com.elviro.annetconsultation.activity.consultationchat.menu.ConsultRecordButton;
import com.elviro.annetconsultation.activity.consultationchat.menu.NurseServiceButton;
import com.elviro.annetconsultation.activity.consultationchat.actions.PickImageButton;
import com.elviro.annetconsultation.activity.consultationchat.actions.PrescribeButton;
import com.elviro.annetconsultation.activity.consultationchat.actions.StopAdviseButton;
import com.elviro.annetconsultation.activity.consultationchat.menu.SzlhButton;
import com.elviro.annetconsultation.activity.consultationchat.actions.TakePhotoButton;
import com.elviro.annetconsultation.activity.consultationchat.actions.WriteRecordButton;
import com.elviro.annetconsultation.activity.consultationchat.szyk.SzykLisListFragment;
import com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPresListFragment;
import com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPreviousListActivity;
import com.elviro.annetconsultation.activity.netpatientrecoed.LisReportDetailsFragment;
import com.elviro.annetconsultation.activity.netpatientrecoed.NetPatientRecoedNew2Activity;
import com.elviro.annetconsultation.activity.netpatientrecoed.NetPatientRecoedNewAcitvity;
import com.elviro.annetconsultation.activity.netpatientrecoed.RisReportDetailsActivity;
import com.elviro.annetconsultation.activity.netpreviousconsultations.NetPreviousConsultationsActivity;
import com.elviro.annetconsultation.activity.nurseappointmentdetails.NurseAppointmentDetailsActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Inquiry;
import com.elviro.annetconsultation.bean.InquiryBO;
import com.elviro.annetconsultation.bean.InquiryOther;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.NetPushMsg;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.elviro.annetconsultation.bean.chat.CommonMessage;
import com.elviro.annetconsultation.bean.chat.ConsultChatInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.netpatientdata.PrediagnosisBO;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.nurse.AppointNurseRecord;
import com.elviro.annetconsultation.bean.szlh.AdviceData;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipeInfo;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointDTO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointRecDTO;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.engine.TemMessageParser;
import com.elviro.annetconsultation.fragment.AutomaticResponseFragment;
import com.elviro.annetconsultation.adapter.CardPagerAdapter;
import com.elviro.annetconsultation.adapter.ChatAdapter;
import com.elviro.annetconsultation.adapter.CommonMessageAdapter;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.AudioUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.MediaRecorderUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.p.location.LocationService;
import com.elviro.annetconsultation.p.location.LocationUploader;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.tencent.message.MessageInfo;
import com.elviro.annetconsultation.tencent.message.NewMessageNotifier;
import com.elviro.annetconsultation.tencent.message.SendCallbackHub;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.GsonBuilder;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊聊天
 */
public class ConsultingChatActivity extends BaseActivity {

    /**
     * Backing list shared by reference with ChatAdapter, so every insert or removal here must be
     * followed by the matching notify call on chatAdapter; older history pages are prepended at
     * index 0 while new and outgoing messages are appended at the end.
     */
    private final List<MessageInfo> messageList = new ArrayList<>();
    /**
     * Kept in a field so onDestroy can remove the very instance onCreate registered; writing the
     * method reference again there would create a different listener object.
     */
    private final NewMessageNotifier.NewMessageListener groupMessageListener = this::dispatchNewMessages;
    /**
     * Taken from the application in onCreate; the nurse flow starts it after departure or after
     * the location settings screen returns, and stops it when the nurse service ends.
     */
    LocationService locationService;
    /**
     * Filled in initMoreMenu from the room bean's inquiry; it becomes null when any link of that
     * chain is missing, and the web-page cards append it as a query value.
     */
    String inquiryNo = "";
    // 是否已关注患者
    private boolean isVideoOn;
    private ChatAdapter chatAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView chatRecyclerView;
    private EditText inputEdit;
    private ImageView moreButton;
    private TextView sendButton;

    /**
     * One timer serves both the elapsed nurse service clock and the inquiry time remaining;
     * startCountdown cancels any running one before creating another, so two timers never write to
     * countdownText at once.
     */
    private CountDownTimer countDownTimer;
    private TextView countdownText;

    /**
     * IM group conversation for this room; its peer filters incoming messages, names uploaded
     * files and is the target of every send.
     */
    private TIMConversation conversation;

    private View moreMenuLayout;

    private InputMethodManager inputMethodManager;

    private TextView endChatButton;

    private View sosButton;
    /**
     * Room data from the intent; reloadInquiry replaces it wholesale, while stopAdvises,
     * handleRemoteVisitResult and the nurse callbacks patch parts of it in place before redrawing.
     */
    private ConsultingRoomBean consultingRoomBean;

    /**
     * Owns the recording panel and recorder; onDestroy releases its mediaRecorder when a recording
     * was left open.
     */
    private final VoiceRecorderController voiceRecorder = new VoiceRecorderController();

    /**
     * Cards for the more-menu pager; the adapter on the next line is built over this same list, so
     * it sees the cards added later in initMoreMenu.
     */
    private final List<CardButtonBean<Runnable>> menuItems = new ArrayList<>();
    private final CardPagerAdapter menuPagerAdapter = new CardPagerAdapter(menuItems);

    //1：从服务端接口加载聊天记录，其它：从 IM 会话加载
    private int chatLoadMode = 1;
    //常用语
    private LinearLayout commonMsgLayout;
    /**
     * Tapping it opens CommonMessageControlActivity to manage the stored phrases.
     */
    private LinearLayout addMsgLayout;
    private ListView commonMsgListView;
    private ImageView chatComMsgButton;//常用语
    private CommonMessageAdapter commonMessageAdapter;
    /**
     * Replaced by the list loadCommonMessages receives; onCommonMessageSelected indexes it by the
     * clicked position, so it must stay the same list the adapter shows.
     */
    private List<CommonMessage> commonMessages = new ArrayList<>();

    /**
     * Last inquiry status read from the room bean, set in initViews and again whenever
     * reloadInquiry gets a room with an inquiry.
     */
    private int inquiryStatus;

    /**
     * UTF-8 encodes the text, then Base64 encodes it with flag 2, which is Base64.NO_WRAP, so the
     * output has no line breaks; for example "ab" becomes "YWI=", and null gives an empty string.
     */
    public static String base64Encode(String text) {
        return text != null ? new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8), 2), StandardCharsets.UTF_8) : "";
    }

    /**
     * Launches the chat with the bean under the key initConversation reads back. When the group's
     * last message came from someone else and is still unread, it is marked read right away; both
     * callbacks of that request ignore the result.
     */
    public static void start(Context context, ConsultingRoomBean bean) {
        Intent intent = new Intent(context, ConsultingChatActivity.class);
        intent.putExtra("ConsultingRoomBeanKey", bean);
        context.startActivity(intent);
        if (bean != null && bean.getConsultingRoom() != null) {
            TIMConversation conversation = TIMManager.getInstance()
                    .getConversation(TIMConversationType.Group, bean.getConsultingRoom().getGroupId());
            if (conversation != null && conversation.getLastMsg() != null && !conversation.getLastMsg().isSelf()
                    && !conversation.getLastMsg().isRead()) {
                conversation.setReadMessage(conversation.getLastMsg(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
    }

    /**
     * Step order matters: initConversation sets consultingRoomBean and conversation, which
     * initViews, initMoreMenu and initChatList all read, and initChatList needs chatRecyclerView
     * and swipeRefreshLayout from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_chat);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initConversation();
        initViews();
        initMoreMenu();
        initChatList();
        checkFollowStatus();
        // The send callback and message listener are registered only after chatAdapter and
        // messageList are ready, because both write into them.
        SendCallbackHub.getInstance().addCallback(messageCallback);
        NewMessageNotifier.getInstance().addListener(groupMessageListener);

        // Used only by the nurse departure flow and by the location command typed into the input.
        locationService = CCPApplication.getInstance().getAppManager();
    }

    /**
     * Asks the server whether the room's doctor already collects this patient card and stores the
     * answer through setVideoOn; it needs both room and patient card, and a null answer leaves the
     * flag as it is.
     */
    private void checkFollowStatus() {
        final ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        final PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (consultingRoom != null && patientCard != null) {
            ConsultApi.isCollectPatient(consultingRoom.getDoctorId(), patientCard.getId(), new ValueCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    if (value != null) {
                        setVideoOn(value);
                    }
                }

                @Override
                public void onError(int code, String describe) {
                    ToastUtils.show("请求患者关注状态失败：" + describe);
                }
            });
        }
    }

    /**
     * Unregisters the hub callbacks first so no late send result or message reaches the adapter
     * being released, then stops the clock, releases playback and any open recorder, and finally
     * marks the conversation read up to its last message when unread ones remain.
     */
    @Override
    protected void onDestroy() {
        SendCallbackHub.getInstance().removeCallback(messageCallback);
        NewMessageNotifier.getInstance().removeListener(groupMessageListener);
        startCountdown(false);
        if (chatAdapter != null) {
            chatAdapter.release();
        }
        if (voiceRecorder.mediaRecorder != null) {
            voiceRecorder.mediaRecorder.release();
        }

        if (conversation != null && conversation.getUnreadMessageNum() > 0) {
            conversation.setReadMessage(conversation.getLastMsg(), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    LogUtils.logMessage("设置未读消息失败");
                }

                @Override
                public void onSuccess() {
                    LogUtils.logMessage("设置未读消息成功");
                }
            });
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commonMsgLayout != null && commonMsgLayout.getVisibility() == View.VISIBLE) {
            loadCommonMessages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK and data redraws the whole list; every other result
        // is left to the base class.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the adapter to messageList and, when a room is present, clears the list and loads the
     * first page with reloadInquiry false, which scrolls to the bottom once the reply arrives.
     */
    private void initChatList() {
        chatAdapter = new ChatAdapter(this, messageList);
        chatRecyclerView.setAdapter(chatAdapter);

        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (consultingRoomBean != null) {
            chatAdapter.setRoom(consultingRoomBean);
            messageList.clear();
            loadMessages(false);
            // The spinner is switched on after the request is queued; the load's success,
            // parse-failure and error paths all switch it off.
            swipeRefreshLayout.setRefreshing(true);
            chatAdapter.notifyDataSetChanged();
            scrollToBottom();
        }

        // Watches the list's own layout so that a shrink of its bottom edge keeps the newest
        // message in view.
        chatRecyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Scrolls to the last message only when the bottom edge rose by more than 100 px; e.g. bottom
     * 1700 with oldBottom 2000 qualifies because 1700 < 1900, while bottom 1950 does not. The 200
     * ms delay lets the new layout settle before scrolling.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom - 100) {
            chatRecyclerView.postDelayed(() -> scrollToBottom(), 200L);
        }
    }

    /**
     * Builds the cards in display order from fixed entries, room type, org code, a feature switch
     * and three doctor settings, then attaches the pager and its tab strip.
     */
    private void initMoreMenu() {
        // Wrapping the session user lets the setting lookups below fall back to true when the
        // user, its setting or the flag is null.
        final com.annimon.stream.Optional<NetHospitalUserInfo> userInfoObservable = com.annimon.stream.Optional.ofNullable(UserSession.getCurrent());

        boolean cmccyjk = false;
        boolean szykyy = false;

        // cmccyjk and szykyy stay false when the hospital is missing, so the default card set is
        // built.
        final Hospital hospital = UserSession.getCurrent().getHospital();
        if (hospital != null) {
            final String orgCode = hospital.getOrgCode();
            cmccyjk = Objects.equals("cmccyjk", orgCode);
            szykyy = Objects.equals("szsykyy", orgCode);
        } else {
            LogUtils.logMessage("互联网医院对象为空！");
        }

        final ViewPager pager = findViewById(R.id.vp_more_menu);
        menuItems.clear();
        // Every room starts with the camera, gallery and audio/video cards in this order.
        menuItems.add(new TakePhotoButton(this));
        menuItems.add(new PickImageButton(this));
        menuItems.add(new CardButtonBean<>(ChatIconRes.getVideoIcon(), "音视频", () -> onVideoCallClicked()));

        // Each map step turns a null into an empty Optional, so a missing bean, inquiry or number
        // leaves inquiryNo null instead of throwing.
        inquiryNo = com.annimon.stream.Optional.ofNullable(consultingRoomBean)
                .map(ConsultingRoomBean::getInquiryBO)
                .map(InquiryBO::getInquiry)
                .map(Inquiry::getInquiryNo)
                .orElseGet(() -> null);
        // The session token is captured once here; the card lambdas below keep this value, so a
        // token changed later is not seen by them.
        String token = JsonObjectRequest.token;

        // Room types 7 and 8 add the nurse service card.
        if (getRoomType() == 7 || getRoomType() == 8) {
            menuItems.add(new NurseServiceButton(this));
        }

        menuItems.add(new CardButtonBean<>(ChatIconRes.getAutoReplyIcon(), "自动回复", () -> openAutoReply()));

        // The consult-record card and, further down, the two case-history cards are left out when
        // szykyy is true.
        if (!szykyy) {
            menuItems.add(new ConsultRecordButton(this));
        }

        // The szlh card depends only on the feature switch, not on the org code read above.
        if (FeatureSwitch.isEnabled("szlh")) {
            menuItems.add(new SzlhButton(this));
        }

        if (szykyy) {
            menuItems.add(new CardButtonBean<>(R.drawable.mission_video_icon_3, "宣教视频", () -> openVideoPropaganda(token)));
        }

        // A missing user, setting or flag defaults to showing the write-record card; the order and
        // follow-up flags below use the same default.
        boolean iswrite = userInfoObservable.map(NetHospitalUserInfo::getSetting)
                .map(DoctorSetting::getEnableWriteCaseHistory)
                .orElseGet(() -> true);

        if (iswrite) {
            menuItems.add(new WriteRecordButton(this));
        }

        final boolean enablePlaceOrder = userInfoObservable.map(NetHospitalUserInfo::getSetting)
                .map(DoctorSetting::getEnablePlaceOrder)
                .orElseGet(() -> true);

        // One setting controls both the prescribe and stop-advice cards together.
        if (enablePlaceOrder) {
            menuItems.add(new PrescribeButton(this));
            menuItems.add(new StopAdviseButton(this));
        }

        if (!szykyy) {
            menuItems.add(new CaseHistoryButton(this));
            menuItems.add(new CardButtonBean<>(ChatIconRes.getReportSmallIcon(), "互联网医院病历", () -> openCaseHistory(token)));
        }

        final boolean enableFollowup = userInfoObservable.map(NetHospitalUserInfo::getSetting)
                .map(DoctorSetting::getEnableFollowup)
                .orElseGet(() -> true);

        if (enableFollowup) {
            menuItems.add(new CardButtonBean<>(ChatIconRes.getFollowIcon(), "随访单", this::openQuestionnaire));
        }
        // For the cmccyjk org, once more than eight cards exist a "more" card is inserted at index
        // 7 that switches the pager to page 1; e.g. ten cards become eleven with "more" in eighth
        // place, while eight or fewer cards get no insert.
        if (cmccyjk) {
            if (menuItems.size() > 8) {
                menuItems.add(7, new CardButtonBean<>(R.drawable.ico_consult_more, "更多", () -> pager.setCurrentItem(1)));
            }
        }
        // The adapter is attached only after the list is complete, and setupWithViewPager then
        // builds the tab indicator from its pages.
        pager.setAdapter(menuPagerAdapter);
        ((TabLayout) findViewById(R.id.tl_more_menu)).setupWithViewPager(pager);
    }

    /**
     * Looks up and wires every view, then draws the initial panel through updateChatStatus. The
     * text watcher touches sendButton, chatComMsgButton and moreButton, all of which are assigned
     * before this method returns and so before the user can type.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        final LinearLayout rootView = findViewById(R.id.mViewRoot);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.iv_message_more).setOnClickListener(this::onMoreClicked);

        // The title comes from the room's patient card name; consultingRoomBean and its room must
        // already be non-null at this point.
        UiUtils.setTextSafe(findViewById(R.id.tv_tittle), consultingRoomBean.getConsultingRoom().getPatientCardName());

        swipeRefreshLayout = findViewById(R.id.srl_loading_more_message);
        // Pull-to-refresh loads the next older page.
        swipeRefreshLayout.setOnRefreshListener(this::refreshHistory);
        chatRecyclerView = findViewById(R.id.rv_chat_message);
        // The touch listener only closes panels and returns false, so the list keeps scrolling
        // normally.
        chatRecyclerView.setOnTouchListener(this::onChatTouch);

        ImageView chatTalkButton = findViewById(R.id.iv_chat_voice);
        chatTalkButton.setImageResource(ChatIconRes.getChatTalkIcon());
        chatTalkButton.setOnClickListener(this::onVoiceClicked);
        inputEdit = findViewById(R.id.et_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text shows only the send button; clearing the input brings back the phrase
                // and more buttons in its place.
                if (editable.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    chatComMsgButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    chatComMsgButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Focusing the input closes all bottom panels so only the keyboard remains.
        inputEdit.setOnFocusChangeListener(this::onInputFocusChanged);
        moreButton = findViewById(R.id.iv_chat_more);
        moreButton.setImageResource(ChatIconRes.getChatMoreIcon());
        moreButton.setOnClickListener(this::toggleMoreMenu);
        sendButton = findViewById(R.id.tv_send_message);
        sendButton.setOnClickListener(this::onSendClicked);

        moreMenuLayout = findViewById(R.id.ll_more_menu);
        moreMenuLayout.setVisibility(View.GONE);

        // Recording views are looked up here, before updateChatStatus runs at the end, because its
        // inactive branches hide ll_recording_root.
        voiceRecorder.initRecordingViews();

        endChatButton = findViewById(R.id.tv_end_chat);
        countdownText = findViewById(R.id.tv_countdown);

        endChatButton.setOnClickListener(this::onEndChatClicked);
        // The app name check comes first; only when it fails does room type 2 get the
        // visit-specific end label.
        if (CCPApplication.getAppName().equals("中山移动医生")) {
            endChatButton.setText("完成诊疗");
        } else {
            if (getRoomType() == 2) {
                endChatButton.setText("结束探视");
            }
        }

        sosButton = findViewById(R.id.ll_sos_btn);
        // The controller is not stored; it stays reachable through the listeners it installs on
        // sosButton.
        new SosButtonController(sosButton, findViewById(R.id.sos_btn_parent));

        commonMsgLayout = findViewById(R.id.ll_com_msg_root);
        commonMsgListView = findViewById(R.id.lv_com_msg);
        commonMsgListView.setOnItemClickListener(this::onCommonMessageItemClick);

        addMsgLayout = findViewById(R.id.ll_add_msg);
        addMsgLayout.setOnClickListener(this::onAddMsgClicked);

        chatComMsgButton = findViewById(R.id.iv_chat_com_msg);
        chatComMsgButton.setImageResource(ChatIconRes.getBarFastIcon());
        chatComMsgButton.setOnClickListener(this::onCommonMsgClicked);

        // This replaces the click listener the controller set, so a tap ends in
        // showEmergencyDialog, while the controller's touch listener still handles drags and calls
        // performClick on a plain tap.
        sosButton.setOnClickListener(this::onSosClicked);
        // Only room type 1 shows the SOS button, the same rule the controller constructor applied.
        sosButton.setVisibility(getRoomType() == 1 ? View.VISIBLE : View.GONE);
        refreshNurseUi();

        // Rooms without an inquiry are drawn as status 10, which in the generic branch shows the
        // waiting tip and hides input.
        if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null) {
            inquiryStatus = consultingRoomBean.getInquiryBO().getInquiry().getStatus();
            updateChatStatus(inquiryStatus);
        } else {
            updateChatStatus(10);
        }
    }

    /**
     * reloadInquiry true makes a server load nudge the list up 100 px instead of jumping to the
     * bottom, keeping the reader near where they pulled.
     */
    private void refreshHistory() {
        loadMessages(true);
    }

    private void openAutoReply() {
        AutomaticResponseFragment.showAutomaticResponse(getSupportFragmentManager(), "AutomaticResponseFragment");
    }

    private void onSosClicked(View view) {
        showEmergencyDialog();
    }

    private void onVideoCallClicked() {
        startVideoCall();
    }

    private void onCommonMessageItemClick(AdapterView<?> parent, View view, int position, long id) {
        onCommonMessageSelected(parent, view, position, id);
    }

    private void onCommonMsgClicked(View view) {
        setupCommonMessageView();
    }

    private void onAddMsgClicked(View view) {
        openCommonMessageControl();
    }

    private void openCommonMessageControl() {
        startActivity(new Intent(this, CommonMessageControlActivity.class));
    }

    /**
     * Reopens the remote visit; wired to the tip button when a type 2 room has no exec status.
     */
    private void onContactPatient(View view) {
        setRemoteVisitStatus(true);
    }

    /**
     * Value last stored by setVideoOn, from the collect-status request or toggleFollow.
     */
    public boolean isVideoOn() {
        return isVideoOn;
    }

    public ConsultingRoomBean getConsultingRoomBean() {
        return consultingRoomBean;
    }

    /**
     * Returns the room's type, or 0 when the bean, the room or the type is null, so every caller
     * can compare without null checks; 0 falls into the generic inquiry branches.
     */
    public int getRoomType() {
        ConsultingRoomBean bean = consultingRoomBean;
        if (bean != null) {
            ConsultingRoom consultingRoom = bean.getConsultingRoom();
            if (consultingRoom != null && consultingRoom.getRoomType() != null) {
                return consultingRoom.getRoomType();
            }
        }
        return 0;
    }

    /**
     * Sends the opposite of the current flag and flips it only after the server answers; an error
     * with code 88889 flips it as well, while other errors just show a toast. Both paths close any
     * waiting dialog first.
     */
    public void toggleFollow() {
        final ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        final PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (consultingRoom != null && patientCard != null) {
            ConsultApi.collectPatient(consultingRoom.getDoctorId(), patientCard.getPatientId(), "" + patientCard.getId(), !isVideoOn, new ValueCallBack<Object>() {
                @Override
                public void onSuccess(Object value) {
                    DialogUtil.dismissAll();
                    setVideoOn(!isVideoOn);
                }

                @Override
                public void onError(int code, String errorStr) {
                    DialogUtil.dismissAll();
                    ToastUtils.show("请求失败：" + errorStr);
                    if (88889 == code) {
                        setVideoOn(!isVideoOn);
                    }
                }
            });
        }
    }

    /**
     * 发送图片或视频
     */
    public void sendImages(List<Uri> imageUris) {
        // Marks the doctor as replied even for a null list. Each URI becomes a row shown at once,
        // with the local path kept in subType, and its IM message is sent only after the OSS
        // upload succeeds; a failed upload only logs, leaving the row unsent.
        markDoctorReplied();

        if (imageUris == null) {
            return;
        }

        for (Uri uri : imageUris) {
            final String canonicalPath = com.elviro.MatisseUtil.uri2Path(this, uri);
            // A blank path returns from the whole method, so any later URIs in the same list are
            // not processed.
            if (CommonUtil.isBlank(canonicalPath)) {
                return;
            }
            boolean isVideoFile = AudioUtils.isVideoFile(canonicalPath);
            // The OSS key joins the group peer and the current millis; e.g. peer g1 at 123456
            // gives internetHospital/chatItem/g1_123456.
            final String unsignedUrl = "internetHospital/chatItem/" + conversation.getPeer() + "_" + System.currentTimeMillis();
            TIMMessage timMessage;
            // Video files become a VIDEO_URL message and everything else IMAGE_URL; the body is
            // the final public address for the key, which is known before the upload starts.
            if (isVideoFile) {
                timMessage = ChatMessageHelper.buildCustomMessage("VIDEO_URL", "https://oss.example/" + unsignedUrl);
            } else {
                timMessage = ChatMessageHelper.buildCustomMessage("IMAGE_URL", "https://oss.example/" + unsignedUrl);
            }
            MessageInfo messageInfo = ChatMessageHelper.toMessageInfo(timMessage);
            messageInfo.setSubType(canonicalPath);
            messageList.add(messageInfo);
            chatAdapter.notifyItemInserted(messageList.size() - 1);
            scrollToBottom();

            // Copied to a final local so the anonymous callback sends exactly the message already
            // shown in the list.
            final TIMMessage uploadedMessage = timMessage;
            FileUploadHelper.uploadCompressed(unsignedUrl, canonicalPath, (oSSRequest, currentSize, totalSize) -> {
            }, new OSSCompletedCallback() {
                @Override
                public void onFailure(com.alibaba.sdk.android.oss.model.OSSRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                    LogUtils.logMessage("上传图片失败");
                }

                @Override
                public void onSuccess(com.alibaba.sdk.android.oss.model.OSSRequest request, OSSResult result) {
                    // Sending happens inside the upload callback, so the patient never receives an
                    // address whose file is not yet stored.
                    ChatMessageHelper.sendMessage(conversation, uploadedMessage);
                }
            });
        }
    }

    private void onSendClicked(View view) {
        sendTextMessage();
    }

    private void onContactPatientClicked(View view) {
        setRemoteVisitStatus(true);
    }

    private void onContactPatientWrapper(View view) {
        requestAddInquiry();
    }

    /**
     * 再次询诊
     */
    private void requestAddInquiry() {
        // Asks the server to open a new inquiry for this room as the doctor; stopAdvises merges
        // the reply into the bean and switches to the active panel. Without a room it only shows a
        // toast and logs.
        if (consultingRoomBean.getConsultingRoom() == null) {
            ToastUtils.show("诊室状态异常,请联系管理员");
            LogUtils.logMessage("诊室consultingRoomNo为空");
            return;
        }
        String postUrlStr = "https://hospital.example/v2/inquiry/doctorAddInquiry/"
                + consultingRoomBean.getConsultingRoom().getConsultingRoomNo();
        DialogUtil.showWaitingDialog(this);

        VolleyRequestManager.getInstance().postJson(postUrlStr, response -> stopAdvises(response), errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.info(errorStr);
            ToastUtils.show("网络异常，请稍后再试");
        });

    }

    /**
     * Places a direct call only after CALL_PHONE is granted; a blank number returns at once, and
     * denial shows the shared permission dialog.
     */
    private void callPhone(String tel) {
        if (CommonUtil.isBlank(tel)) {
            return;
        }

        PermissionHelper.requestPermissions3(this, 1,
                new String[]{"android.permission.CALL_PHONE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + tel);
                        intent.setData(data);
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialog(ConsultingChatActivity.this);
                    }
                });
    }

    /**
     * Refreshes the room without the continuation reminder; incoming messages with code 32 or 33
     * lead here.
     */
    private void reloadRoom() {
        reloadInquiry(Boolean.FALSE);
    }

    /**
     * Replaces consultingRoomBean with the server's copy and redraws the panel when it carries an
     * inquiry. remind true, passed after closing an inquiry, also shows a notice when the inquiry
     * reports doctorContinue. Failures are ignored, and the waiting dialog closes only when a
     * ConsultingRoomBean comes back.
     */
    private void reloadInquiry(Boolean remind) {
        ConsultApi.getConsultingRoomDetails(consultingRoomBean.getConsultingRoom().getConsultingRoomNo(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object instanceof ConsultingRoomBean) {
                    DialogUtil.dismissAll();
                    consultingRoomBean = (ConsultingRoomBean) object;
                    if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null) {
                        inquiryStatus = consultingRoomBean.getInquiryBO().getInquiry().getStatus();
                        updateChatStatus(inquiryStatus);
                    }

                    // remind is a Boolean that is unboxed here, so callers must pass TRUE or FALSE
                    // and never null.
                    if (remind && consultingRoomBean.getInquiryBO().getInquiry().getDoctorContinue()) {
                        DialogUtil.showConfirmDialog(ConsultingChatActivity.this, "提醒", "由于患者挂号问诊记录仍在有效时效内（挂号信息24小时之内有效），本次由医生发起的会话支持在线开处方");
                    }
                }
            }

            @Override
            public void failCallBack(String failString) {

            }
        });
    }

    /**
     * Picks a web page by app name first and then by org code, each built from the inquiry number
     * and session token; only when none of them match does it read inquiryNo from the message's
     * push map and fetch the advice list natively, doing nothing when that value is blank.
     */
    private void openStopAdvise(MessageInfo messageInfo) {
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            String token = JsonObjectRequest.token;
            X5WebViewActivity.start(ConsultingChatActivity.this, "https://hospital.example/cmcc/mobileStopAdvise/index.html#/?inquiryNo=" + this.inquiryNo + "&token=" + token);
        } else if (UserSession.getCurrent().getHospital() != null && Objects.equals("gywy", UserSession.getCurrent().getHospital().getOrgCode())) {
            String token = JsonObjectRequest.token;
            X5WebViewActivity.start(ConsultingChatActivity.this, "https://hospital.example/gywyPages/doctor/visitRecipe/index.html#/?inquiryNo=" + this.inquiryNo + "&token=" + token);
        } else if (UserSession.getCurrent().getHospital() != null && Objects.equals("szlgzxyy", UserSession.getCurrent().getHospital().getOrgCode())) {
            X5WebViewActivity.start(ConsultingChatActivity.this, "https://hospital.example/lgzxyypages/doctorsAdvice/stopAdvise/index.html#/?inquiryNo=" +
                    consultingRoomBean.getInquiryBO().getInquiry().getInquiryNo() + "&token=" +
                    JsonObjectRequest.getToken());
        } else if (UserSession.getCurrent().getHospital() != null && Objects.equals("bdsdyzxyy", UserSession.getCurrent().getHospital().getOrgCode())) {
            X5WebViewActivity.startWithTitle(ConsultingChatActivity.this, "https://hospital.example/bdsdyzxyy/app/viewRecipe/recipeList.html?inquiryNo=" +
                    consultingRoomBean.getInquiryBO().getInquiry().getInquiryNo() + "&token=" +
                    JsonObjectRequest.getToken(), "已开处方");
        } else if (UserSession.getCurrent().getHospital() != null && Objects.equals("qdhjqxzx", UserSession.getCurrent().getHospital().getOrgCode())) {
            X5WebViewActivity.startWithTitle(ConsultingChatActivity.this, "https://hospital.example/hospitalpages/qdhjqxzx/stopAdvise/index.html#/?inquiryNo=" +
                    consultingRoomBean.getInquiryBO().getInquiry().getInquiryNo() + "&token=" +
                    JsonObjectRequest.getToken(), "已开处方");
        } else if (messageInfo.getPushMap() != null) {
            HashMap<String, String> map = messageInfo.getPushMap();
            String inquiryNo = map.get("inquiryNo");
            if (CommonUtil.isBlank(inquiryNo)) {
                return;
            }
            String url = "https://hospital.example/szlh/advice/getAdviceList/" + inquiryNo;
            DialogUtil.showWaitingDialog(this);
            VolleyRequestManager.getInstance().postJson(url, this::showAdviceList, errorStr -> {
                DialogUtil.dismissAll();
                LogUtils.error(errorStr);
            });
        }
    }

    /**
     * Code 0 parses the data array into AdviceData and shows it in the fragment under tag 24,
     * reusing one already attached under that tag; any other code shows a toast, and parse errors
     * are only logged.
     */
    private void showAdviceList(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                final List<AdviceData> adviceList = JsonUtils.fromJsonList(response.getJSONArray("data").toString(), AdviceData[].class);
                String tag = String.valueOf(24);
                final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
                final AdviceDataFragment adviceFragment = (AdviceDataFragment) (fragmentByTag == null ? new AdviceDataFragment() : fragmentByTag);
                adviceFragment.setAdviceList(adviceList);
                adviceFragment.setRoomBean(consultingRoomBean);
                adviceFragment.show(getSupportFragmentManager(), tag);
            } else {
                ToastUtils.show("没有处方单数据");
            }
        } catch (Exception e) {
            LogUtils.logMessage("解析处方申请单失败" + e);
        }
    }

    /**
     * Loads the requisition for the push map's extRecipeNo and hands the reply to handleLisResult;
     * the message must have a push map.
     */
    private void loadLisRequisition(MessageInfo messageInfo) {
        String url = "https://hospital.example/szlh/39990/szslhqrmyy/lis/getLisDetail/" + messageInfo.getPushMap().get("extRecipeNo");
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url, response -> handleLisResult(messageInfo, response), errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.error("加载检验申请单失败" + errorStr.toString());
        });
    }

    /**
     * Shows the requisition fragment tagged with the message code, reusing an attached one; a null
     * parse result shows nothing and a non-zero code shows a toast.
     */
    private void handleLisResult(MessageInfo messageInfo, JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                final List<LisResultQueryData> lisResultQueries = JsonUtils.fromJsonList(response.getJSONArray("data").toString(), LisResultQueryData[].class);
                if (lisResultQueries != null) {
                    String tag = String.valueOf(messageInfo.getCode());
                    final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
                    final RequisitionNewFragment requisitionFragment = (RequisitionNewFragment) (fragmentByTag != null ? fragmentByTag : new RequisitionNewFragment());
                    requisitionFragment.setLisResults(lisResultQueries);
                    requisitionFragment.show(getSupportFragmentManager(), tag);
                }
            } else {
                ToastUtils.show("没有检验单数据");
            }
        } catch (Exception e) {
            LogUtils.logMessage("解析检验申请单失败" + e);
        }
    }

    /**
     * Handles the doctorAddInquiry reply. With code 0 and parsable data, each non-null part of the
     * returned InquiryBO is copied into the bean's InquiryBO, created if absent, so parts the
     * server omitted keep their old values; the panel is then forced to status 30. Otherwise the
     * server's error text, or a generic message when blank, is shown.
     */
    private void stopAdvises(JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        if (response.optInt("code") == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                InquiryBO inquiryBO1 = JsonUtils.fromJson(data.toString(), InquiryBO.class);
                if (inquiryBO1 != null) {
                    InquiryBO inquiryBO = consultingRoomBean.getInquiryBO();
                    if (inquiryBO == null) {
                        inquiryBO = new InquiryBO();
                        consultingRoomBean.setInquiryBO(inquiryBO);
                    }
                    if (inquiryBO1.getInquiry() != null) {
                        inquiryBO.setInquiry(inquiryBO1.getInquiry());
                    }
                    if (inquiryBO1.getInquiryOrder() != null) {
                        inquiryBO.setInquiryOrder(inquiryBO1.getInquiryOrder());
                    }
                    if (inquiryBO1.getInquiryOther() != null) {
                        inquiryBO.setInquiryOther(inquiryBO1.getInquiryOther());
                    }
                    if (inquiryBO1.getPrediagnosisSheet() != null) {
                        inquiryBO.setPrediagnosisSheet(inquiryBO1.getPrediagnosisSheet());
                    }
                    if (inquiryBO1.getPrediagnosisAttachmentList() != null) {
                        inquiryBO.setPrediagnosisAttachmentList(inquiryBO1.getPrediagnosisAttachmentList());
                    }

                    // Status 30 is the value that makes updateChatStatus show the input and start
                    // the countdown for generic rooms.
                    updateChatStatus(30);
                    return;
                }
            }
            ToastUtils.show("数据异常");
            LogUtils.logMessage("解析数据异常" + response);
        } else {
            String err = response.optString("error");
            ToastUtils.show(CommonUtil.isBlank(err) ? "请求出错" : err);
        }
    }


    /**
     * 加载历史消息
     */
    private void loadMessages(boolean reloadInquiry) {
        // Mode 1 goes straight to the server. Otherwise it pages the local IM conversation 20
        // messages at a time, anchored on the oldest shown message or null for the first page; an
        // error or an empty page falls back to the server, which also switches later loads to mode
        // 1.
        if (chatLoadMode == 1) {
            fetchCloudChatHistory(reloadInquiry);
            return;
        }

        TIMMessage lastMessage = (messageList.size() == 0) ? null : messageList.get(0).getMessage();
        conversation.getMessage(20, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                fetchCloudChatHistory(reloadInquiry);
                LogUtils.logMessage("加载更多消息失败 " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                //可能本地没有更多数据了
                if (timMessages == null || timMessages.size() <= 0) {
                    fetchCloudChatHistory(reloadInquiry);
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                List<MessageInfo> infos = ChatMessageHelper.filterAndConvert(timMessages);
                // Older messages are prepended at index 0, then the list is nudged up 100 px so
                // the newly loaded ones start to appear.
                messageList.addAll(0, infos);
                chatAdapter.notifyItemRangeInserted(0, timMessages.size());
                chatRecyclerView.smoothScrollBy(0, -100);
            }
        });
    }

    /**
     * Requests up to 15 records older than the first shown message, identified by its seq and
     * timestamp. With a non-empty list, index 0 of the reply is skipped; the rest are reversed and
     * prepended. For example a reply [a, b, c] inserts [c, b] when the list has messages and [c,
     * b, a] when it is empty. The spinner is cleared on success, parse failure and network error.
     */
    private void fetchCloudChatHistory(boolean reloadInquiry) {
        chatLoadMode = 1;
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("groupId", consultingRoomBean.getConsultingRoom().getGroupId());
        requestBody.put("number", 0);
        int start = 0;
        if (messageList.size() != 0) {
            start = 1;
            requestBody.put("chatSeq", messageList.get(0).getSeq());
            requestBody.put("chatTime", messageList.get(0).getTimestamp());
        }

        requestBody.put("size", 15);
        int finalStart = start;
        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/consult/chat/getConsultChat", response -> {
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (response.getInt("code") == 0) {
                    List<ConsultChatInfo> infos = JsonUtils.fromJsonList(response.getJSONArray("data").toString(), ConsultChatInfo[].class);
                    if (infos != null) {
                        // 倒序插入
                        List<ConsultChatInfo> tmpList = new ArrayList<>();
                        for (int i = finalStart; i < infos.size(); i++) {
                            tmpList.add(0, infos.get(i));
                        }
                        List<MessageInfo> messageInfos = ChatMessageHelper.toMessageInfoList(tmpList);
                        messageList.addAll(0, messageInfos);
                        if (messageInfos.size() > 0) {
                            chatAdapter.notifyItemRangeInserted(0, messageInfos.size());
                        }
                        // A first load scrolls to the bottom twice, at 200 ms and 700 ms, to reach
                        // the end after rows finish laying out; a refresh only nudges up 100 px.
                        if (reloadInquiry) {
                            chatRecyclerView.smoothScrollBy(0, -100);
                        } else {
                            chatRecyclerView.postDelayed(() -> scrollToBottom(), 200);
                            chatRecyclerView.postDelayed(() -> scrollToBottom(), 700);
                        }
                    }
                }
            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }, error -> {
            LogUtils.logMessage("获取云诊室消息列表失败");
            swipeRefreshLayout.setRefreshing(false);
        }, requestBody);
    }

    /**
     * Room types 1 and 2 ignore postStatus and read their own record from consultingRoomBean: the
     * nurse record's status for type 1, the remote visit's execStatus for type 2. Only other rooms
     * use postStatus, where 30 opens the input with the countdown and any other value shows the
     * tip and hides input, countdown and panels.
     */
    private void updateChatStatus(int postStatus) {

        if (getRoomType() == 1) {
            // A present nurse status goes to setEditVisibility; a missing record leaves the input
            // visible.
            com.annimon.stream.Optional.ofNullable(consultingRoomBean)
                    .map(ConsultingRoomBean::getAppointNurseBO)
                    .map(AppointNurseBO::getAppointNurseRecord)
                    .map(AppointNurseRecord::getStatus)
                    .ifPresentOrElse(this::setEditVisibility, this::showEditLayout);

            findViewById(R.id.ll_chat_tip).setVisibility(View.GONE);
        } else if (getRoomType() == 2) {
            // A present exec status goes to updateRemoteVisitStatus; a missing one shows the tip
            // with a reopen-visit button.
            com.annimon.stream.Optional.ofNullable(consultingRoomBean)
                    .map(ConsultingRoomBean::getRemoteVisitAppoint)
                    .map(RemoteVisitAppointDTO::getAppointRec)
                    .map(RemoteVisitAppointRecDTO::getExecStatus)
                    .ifPresentOrElse(this::updateRemoteVisitStatus, this::showRemoteVisitTip);
        } else {
            if (postStatus == 30) {
                //正在问诊
                findViewById(R.id.ll_chat_tip).setVisibility(View.GONE);
                //开始计时
                startCountdown(true);
                findViewById(R.id.ll_chat_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_countdown).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_chat_tip).setVisibility(View.VISIBLE);
                // In this branch the tip button starts a new inquiry, while the remote visit
                // branches wire the same button to reopen the visit.
                findViewById(R.id.btn_contact_patient).setOnClickListener(this::onContactPatientWrapper);
                findViewById(R.id.ll_chat_edit).setVisibility(View.GONE);
                findViewById(R.id.ll_countdown).setVisibility(View.GONE);

                try {
                    findViewById(R.id.ll_recording_root).setVisibility(View.GONE);
                    commonMsgLayout.setVisibility(View.GONE);
                    moreMenuLayout.setVisibility(View.GONE);
                    commonMsgLayout.setVisibility(View.GONE);
                } catch (Exception err) {

                }

                //关闭计数器
                startCountdown(false);
                TextView tipView = findViewById(R.id.tv_chat_tip);
                // Statuses 10, 40, 50 and 60 each get their own tip text; any other value keeps
                // whatever text the tip had.
                if (postStatus == 10) {
                    tipView.setText("等待患者付费咨询后即可交流");
                } else if (postStatus == 40) {
                    tipView.setText("本次咨询结束，等待患者再次发起咨询");
                } else if (postStatus == 50) {//自动结束会话
                    Hospital hospital = UserSession.getCurrent().getHospital();
                    // The hospital's inquiryTimeoutClose is divided by 3600 and printed as whole
                    // hours, e.g. 172800 prints 48 and 5400 prints 1; without that value 24 is
                    // printed.
                    if (hospital != null && hospital.getInquiryTimeoutClose() != null) {
                        tipView.setText("本次咨询超" + hospital.getInquiryTimeoutClose().longValue() / 3600L + "小时自动结束，等待患者再次发起咨询");
                    } else {
                        tipView.setText("本次咨询超24小时自动结束，等待患者再次发起咨询");
                    }

                } else if (postStatus == 60) {//自动退款
                    tipView.setText("本次咨询超6小时未回复患者申请退款咨询结束，等待患者再次发起咨询");
                }
            }
        }
    }

    /**
     * Status 20 hides the input; any other status keeps it visible. The Optional chain only passes
     * present values, so unboxing here never sees null.
     */
    private void setEditVisibility(Integer status) {
        if (status == 20) {
            findViewById(R.id.ll_chat_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_chat_edit).setVisibility(View.VISIBLE);
        }
    }

    private void showEditLayout() {
        findViewById(R.id.ll_chat_edit).setVisibility(View.VISIBLE);
    }

    /**
     * Used when a type 2 room has no exec status: shows the tip, wires its button to reopen the
     * visit and hides input, countdown and panels.
     */
    private void showRemoteVisitTip() {
        findViewById(R.id.ll_chat_tip).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_contact_patient).setOnClickListener(this::onContactPatient);
        findViewById(R.id.ll_chat_edit).setVisibility(View.GONE);
        findViewById(R.id.ll_countdown).setVisibility(View.GONE);

        try {
            findViewById(R.id.ll_recording_root).setVisibility(View.GONE);
            commonMsgLayout.setVisibility(View.GONE);
            moreMenuLayout.setVisibility(View.GONE);
            commonMsgLayout.setVisibility(View.GONE);
        } catch (Exception err) {

        }
    }

    /**
     * 探视状态
     */
    private void updateRemoteVisitStatus(Integer postStatus) {
        // Exec status 10 opens the input and starts the clock; since the room type is not 1,
        // startCountdown counts down to the inquiry's timeoutCloseTime and starts nothing when the
        // bean has none.
        if (postStatus == 10) {
            //正在探视
            findViewById(R.id.ll_chat_tip).setVisibility(View.GONE);
            //开始计时
            startCountdown(true);
            findViewById(R.id.ll_chat_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_countdown).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_chat_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_contact_patient).setOnClickListener(this::onContactPatientClicked);
            findViewById(R.id.ll_chat_edit).setVisibility(View.GONE);
            findViewById(R.id.ll_countdown).setVisibility(View.GONE);

            try {
                findViewById(R.id.ll_recording_root).setVisibility(View.GONE);
                commonMsgLayout.setVisibility(View.GONE);
                moreMenuLayout.setVisibility(View.GONE);
                commonMsgLayout.setVisibility(View.GONE);
            } catch (Exception err) {

            }
        }
    }

    /**
     * true opens and false closes the appointment record through the openAppointRec or
     * closeAppointRec path, always as operator DOCTOR; without a remote visit and its record it
     * only shows a toast.
     */
    private void setRemoteVisitStatus(boolean postStatus) {

        if (consultingRoomBean.getRemoteVisitAppoint() == null || consultingRoomBean.getRemoteVisitAppoint().getAppointRec() == null) {
            ToastUtils.show("诊室状态异常,请联系管理员");
            LogUtils.logMessage("诊室consultingRoomNo为空");
            return;
        }
        RemoteVisitAppointRecDTO appointRec = consultingRoomBean.getRemoteVisitAppoint().getAppointRec();
        String urlStr = "https://hospital.example/v2/remoteVisit/appointRec/";
        // Example: postStatus true gives the path ending in openAppointRec.
        urlStr += postStatus ? "openAppointRec" : "closeAppointRec";
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("appointRecNo", appointRec.getAppointRecNo());
        requestBody.put("operator", "DOCTOR");
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithBody(urlStr, response -> {
            handleRemoteVisitResult(postStatus, response);
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.info(error);
            ToastUtils.show("网络异常，请稍后再试");
        }, requestBody);
    }

    /**
     * 处理开启或结束探视的结果
     */
    private void handleRemoteVisitResult(boolean postStatus, JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        if (response.optInt("code") == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                try {
                    RemoteVisitAppointRecDTO postRec = JsonUtils.fromJson(data.toString(), RemoteVisitAppointRecDTO.class);
                    consultingRoomBean.getRemoteVisitAppoint().setAppointRec(postRec);
                } catch (Exception err) {
                }

                updateChatStatus(postStatus ? 10 : 20);
            } else {
                ToastUtils.show("数据异常");
                LogUtils.logMessage("解析数据异常" + response);
            }
        } else {
            String err = response.optString("error");
            ToastUtils.show(CommonUtil.isBlank(err) ? "请求出错" : err);
        }
    }

    /**
     * Starts the location service with its notification whatever the settings screen returned; the
     * result values are not checked.
     */
    private void onLocationSettingsResult(int requestCode, int resultCode, Intent data) {
        locationService.showNotification();
        locationService.start();
    }

    private void openVideoPropaganda(String token) {
        X5WebViewActivity.startWithTitle(this, "https://hospital.example/hospitalpages/szsykyyPage/videoPropagandaEduc/index.html#/?inquiryNo="
                + this.inquiryNo + "&token=" + token, "宣教视频");
    }

    /**
     * Blank inputs are only logged, and only the first blank one; the URL is built regardless.
     * Placeholders are filled in two steps so the logged text still shows {token} and the session
     * token never reaches the log.
     */
    private String buildCaseHistoryUrl(String patientId, String inquiryNo, String token) {
        if (CommonUtil.isBlank(patientId)) {
            LogUtils.logMessage("患者PatientId为空！");
        } else if (CommonUtil.isBlank(inquiryNo)) {
            LogUtils.logMessage("问诊id为空！");
        } else if (CommonUtil.isBlank(token)) {
            LogUtils.logMessage("token 为空！");
        }
        String urlWithoutToken = "https://hospital.example/commonuserpages/doctor/h5/casehistory/writemedicalrecords/#/pages/index?relationalType={relationalType}&relationalNo={inquiryNo}&token={token}&patientId={patientId}"
                .replace("{relationalType}", "INQUIRY").replace("{inquiryNo}", inquiryNo)
                .replace("{patientId}", patientId);
        String url = urlWithoutToken.replace("{token}", token);
        LogUtils.logMessage("查看互联网医院病历URL：" + urlWithoutToken);
        return url;
    }

    /**
     * Uses the patient card's patient id and the inquiryNo captured in initMoreMenu.
     */
    private void openCaseHistory(String token) {
        X5WebViewActivity.start(this, buildCaseHistoryUrl(consultingRoomBean.getPatientCard().getPatientId(), inquiryNo, token));
    }

    /**
     * Entry point for taps on special message rows, routed by message code; unlisted codes do
     * nothing. Some codes share a handler: 23 and 29 load recipes, 27 and 31 open the lab report,
     * 28 and 30 the exam report, and 55 and 57 open the recipe page by medicineRecipeId.
     */
    public void handleMessageAction(MessageInfo messageInfo) {
        HashMap<String, String> pushMap = messageInfo.getPushMap();
        int code = messageInfo.getCode();
        switch (code) {
            case 22:
                loadPrediagnosis(messageInfo);
                break;
            case 23:
            case 29:
                loadRecipeDetail(messageInfo);
                break;
            case 24:
                openStopAdvise(messageInfo);
                break;
            case 25:
                loadLisRequisition(messageInfo);
                break;
            case 26:
                loadExamDetail(messageInfo);
                break;
            case 27:
            case 31:
                openLisReport(messageInfo);
                break;
            case 28:
            case 30:
                loadExamReport(messageInfo);
                break;
            case 38:
                loadAppointRecordFromMessage(messageInfo);
                break;
            case 42:
                // With the szsykyy switch on, the form's filledNewUrl opens with the inquiry
                // number and token. Otherwise both patient card and doctor info are required: a
                // URL containing diseasedetail2 is built locally from filledUrl and patient
                // fields, and any other URL is first joined by the server through getJointPath.
                if (pushMap != null) {
                    if (FeatureSwitch.isEnabled("szsykyy")) {
                        String filledNewUrl = pushMap.get("filledNewUrl");
                        String inquiryNo = pushMap.get("inquiryNo");
                        X5WebViewActivity.startWithTitle(this, filledNewUrl + "?inquiryNo=" + inquiryNo +
                                "&token=" + JsonObjectRequest.getToken(), "预诊单");
                    } else {
                        final PatientCard patientCard = consultingRoomBean.getPatientCard();
                        final DoctorInfo doctorInfo = consultingRoomBean.getDoctorInfo();
                        if (patientCard == null || doctorInfo == null) {
                            ToastUtils.show("数据异常");
                            return;
                        }
                        String filledNewUrl = pushMap.get("filledNewUrl");
                        String inquiryNo = pushMap.get("inquiryNo");
                        if (filledNewUrl.contains("diseasedetail2")) {
                            String filledUrl = pushMap.get("filledUrl");
                            String token = JsonObjectRequest.token;
                            String targetUrl = filledUrl + "?project_id=YOUR_PROJECT_ID&client=1&pat_no=" + patientCard.getPatientCardNo() + "&hospital_code=" + doctorInfo.getOrgCode() + "&pat_name=" + patientCard.getName() + "&pat_identity=" + patientCard.getIdNumber();
                            LogUtils.logMessage("网页预诊单的地址" + targetUrl);
                            // The token is appended only after the log line, so the logged address
                            // leaves it out.
                            targetUrl = targetUrl + "&token=" + token;
                            // The page title depends on the app name, as in the joined-URL branch
                            // below.
                            X5WebViewActivity.startWithTitle(this, targetUrl, CCPApplication.getAppName().equals("粤健康医生端") ? "问卷" : "预诊单");
                        } else {
                            ConsultApi.getJointPath(filledNewUrl, consultingRoomBean.getConsultingRoom().getConsultingRoomNo(), consultingRoomBean.getDoctorInfo().getDoctorId(), "", inquiryNo, new ValueCallBack<String>() {
                                @Override
                                public void onSuccess(String value) {
                                    X5WebViewActivity.startWithTitle(ConsultingChatActivity.this, value, CCPApplication.getAppName().equals("粤健康医生端") ? "问卷" : "预诊单");
                                }

                                @Override
                                public void onError(int code, String errorStr) {
                                    ToastUtils.show("数据异常");
                                }
                            });
                        }
                    }
                }
                break;
            case 43:
                handleCustomMessage(messageInfo);
                break;
            case 53:
                HashMap<String, String> pushMap2 = messageInfo.getPushMap();
                if (pushMap2 != null) {
                    PhysicalExaminationReportFragment fragment = new PhysicalExaminationReportFragment();
                    // A new fragment is created on each tap, with queryParam as its report id.
                    fragment.setReportId(pushMap2.get("queryParam"));
                    fragment.show(getSupportFragmentManager(), "PhysicalExaminationReportFragment");
                }
                break;
            case 54:
                ConditionDescriptionActivity.start(this, messageInfo.getPushMap());
                break;
            case 55:
            case 57:
                if (pushMap != null) {
                    // Null push maps are skipped for 55 to 58; 58 uses drugRecipeId instead of
                    // medicineRecipeId.
                    RecipeNavigator.openRecipeWebPage(this, pushMap.get("medicineRecipeId"));
                }
                break;
            case 56:
                if (pushMap != null) {
                    RecipeNavigator.showRecipeImage(this, pushMap.get("medicineRecipeId"));
                }
                break;
            case 58:
                if (pushMap != null) {
                    RecipeNavigator.openRecipeWebPage(this, pushMap.get("drugRecipeId"));
                }
                break;
            case 59:
                // Only a non-empty examUrl is opened.
                if (pushMap != null && !TextUtils.isEmpty(pushMap.get("examUrl"))) {
                    X5WebViewActivity.startWithTitle(this, pushMap.get("examUrl"), "");
                }
                break;
            case 61:
                // Codes 61 and 62 read the push map directly, so their messages must carry one.
                X5WebViewActivity.startWithTitle(this,
                        "https://hospital.example/hospitalpages/szsykyyPage/pdfViewer/index.html#/pages/examList?token="
                                + JsonObjectRequest.getToken() + "&id=" + pushMap.get("examInfoId") + "&title="
                                + pushMap.get("examItemName"), "");
                break;
            case 62:
                SzykShowFragmentActivity.launch(this, SzykLisListFragment.newInstanceByDate(pushMap.get(
                                "extPatientId"), "0", pushMap.get("patientType"), pushMap.get("lisDate")), "检验"
                        , consultingRoomBean);
                break;
            default:
                break;
        }
    }

    /**
     * Pulls appointRecId from the push map; a null message, map or id shows a toast and logs
     * instead.
     */
    private void loadAppointRecordFromMessage(MessageInfo messageInfo) {
        com.annimon.stream.Optional.ofNullable(messageInfo)
                .map(MessageInfo::getPushMap)
                .map(pushmap -> pushmap.get("appointRecId"))
                .ifPresentOrElse(this::loadAppointRecord, () -> {
                    ToastUtils.show("异常数据有误");
                    LogUtils.logMessage("加载护理记录Id未空：" + messageInfo);
                });
    }

    /**
     * 获取护理预约记录
     */
    private void loadAppointRecord(String postStatus) {
        // postStatus carries the appointment record id appended to the details path; the request
        // is skipped when the session has no doctor info.
        String urlStr = "https://hospital.example/v2/appointNurse/appointRecordDetails/" + postStatus;

        if (UserSession.getCurrent().getInfo() == null) {
            LogUtils.logMessage("医生id为空");
            return;
        }
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(urlStr, response -> {
            handleAppointDetails(response);
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.logMessage("请求错误" + error);
            ToastUtils.show("加载错误，请稍后再试");

        });
    }

    /**
     * Opens the nurse appointment details with the parsed AppointNurseBO; a missing code reads as
     * -1 and, like any failure here, closes the dialog without a toast.
     */
    private void handleAppointDetails(JSONObject response) {
        DialogUtil.dismissAll();
        if (response.optInt("code", -1) == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                NurseAppointmentDetailsActivity.start(this, JsonUtils.fromJson(data.toString(), AppointNurseBO.class));
            } else {
                LogUtils.logMessage("解析错误");

            }
        }
    }

    /**
     * For doctors of org szlh, the report id is read from the JSON in queryData and the detail
     * opens natively, with a toast when it is missing or unparsable. Other orgs post queryData as
     * a form body to the main server address, which must be set, and show the reply through
     * loadLIsExamDetail.
     */
    private void openLisReport(MessageInfo messageInfo) {
        if ("szlh".equals(consultingRoomBean.getDoctorInfo().getOrgCode())) {
            String queryData = messageInfo.getPushMap().get("queryData");
            String reportId = null;
            try {
                JSONObject jsonObject = new JSONObject(queryData);
                reportId = jsonObject.getString("reportId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (reportId != null) {
                LisReportDetailsFragment.show(this, reportId, consultingRoomBean.getConsultingRoom().getPatientId());
            } else {
                ToastUtils.show("数据异常");
            }
            return;
        }
        if (CommonUtil.isBlank(ServerUrls.mainUrl)) {
            ToastUtils.show("数据服务器地址为空");
            return;
        }
        final String url = ServerUrls.mainUrl + "/lis/getLisDetail";
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::loadLIsExamDetail, errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.logMessage("获取检验二级列表失败" + errorStr);
        }, messageInfo.getPushMap().get("queryData"));
    }

    /**
     * Same split as openLisReport: szlh doctors open the RIS detail with reportId, studyId and the
     * patient card's patient id, and other orgs fetch the exam detail from the main server.
     */
    private void loadExamReport(MessageInfo messageInfo) {
        if ("szlh".equals(consultingRoomBean.getDoctorInfo().getOrgCode())) {
            String queryData = messageInfo.getPushMap().get("queryData");
            String studyId = messageInfo.getPushMap().get("studyId");
            String reportId = null;
            try {
                JSONObject jsonObject = new JSONObject(queryData);
                reportId = jsonObject.getString("reportId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (reportId != null) {
                RisReportDetailsActivity.start(this, reportId, studyId, consultingRoomBean.getPatientCard().getPatientId());
            } else {
                ToastUtils.show("数据异常");
            }
            return;
        }
        if (CommonUtil.isBlank(ServerUrls.mainUrl)) {
            ToastUtils.show("数据服务器地址为空");
            return;
        }
        final String url = ServerUrls.mainUrl + "/pacs/getExamDetail";
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::showExamDetail, errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.logMessage("获取检查二级列表失败" + errorStr);
        }, messageInfo.getPushMap().get("queryData"));
    }

    /**
     * A non-zero code returns silently; otherwise the parsed exam and its study id are passed to
     * NewCheckInterpretationActivity.
     */
    private void showExamDetail(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") != 0) {
                return;
            }
            final SzlhExamResult examResult = JsonUtils.fromJson(response.getJSONObject("data").toString(), SzlhExamResult.class);
            final Intent intent = new Intent(this, NewCheckInterpretationActivity.class);
            intent.putExtra("studyId", examResult.getStudyId());
            intent.putExtra("szlhExamResult", examResult);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 43 only shows a toast.
     */
    private void handleCustomMessage(MessageInfo messageInfo) {
        ToastUtils.show("自定义消息的处理");
    }

    private void callEmergencyContact(String sosTel, DialogInterface dialog, int which) {
        ToastUtils.show("正在联系紧急联系人");
        callPhone(sosTel);
        dialog.dismiss();
    }

    /**
     * Reads the doctor's emergency contact from the session; a blank name or number shows a toast
     * instead of the dialog, and confirming calls the number once CALL_PHONE is granted.
     */
    private void showEmergencyDialog() {
        DoctorInfo doctorInfo = UserSession.getCurrent().getInfo();
        String sosContact = doctorInfo.getEmergencyContact();
        String sosTel = doctorInfo.getEmergencyContactPhone();

        if (CommonUtil.isBlank(sosContact) || CommonUtil.isBlank(sosTel)) {
            ToastUtils.show("未设置紧急联系人");
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("发起紧急呼救?");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("遇到危险，通知紧急联系人\n" + sosContact + ":" + sosTel);
        builder.setPositiveButton("确定呼叫", (dialog, which) -> callEmergencyContact(sosTel, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Each touch down closes the menu and recording panels, hides the keyboard and drops input
     * focus; returning false lets the list still handle the touch and scroll.
     */
    private boolean onChatTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moreMenuLayout.setVisibility(View.GONE);
            voiceRecorder.recordingLayout.setVisibility(View.GONE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputEdit.clearFocus();
        }
        return false;
    }

    private void onVoiceClicked(View view) {
        voiceRecorder.toggleRecordingLayout();
    }

    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            moreMenuLayout.setVisibility(View.GONE);
            commonMsgLayout.setVisibility(View.GONE);
            voiceRecorder.recordingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opening closes the other panels and hides the keyboard if the input had focus; closing hands
     * focus back to the input and shows the keyboard.
     */
    private void toggleMoreMenu(View view) {
        if (moreMenuLayout.getVisibility() != View.VISIBLE) {
            moreMenuLayout.setVisibility(View.VISIBLE);
            commonMsgLayout.setVisibility(View.GONE);
            voiceRecorder.recordingLayout.setVisibility(View.GONE);
            if (inputEdit.isFocused()) {
                if (inputMethodManager.isActive(inputEdit)) {
                    View focus = getCurrentFocus();
                    // getCurrentFocus is the input here because isFocused was checked just above.
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputEdit.clearFocus();
            }
        } else {
            moreMenuLayout.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, 0);
        }
    }

    /**
     * Copies the phrase into the input, which the text watcher turns into the send state; the
     * panel is open when a row is clicked, so toggleCommonMessages closes it, and the keyboard is
     * shown for editing before sending.
     */
    private void onCommonMessageSelected(AdapterView<?> parent, View view, int position, long id) {
        String msg = commonMessages.get(position).getContent();
        inputEdit.setText(msg);
        toggleCommonMessages();
        inputMethodManager.showSoftInput(inputEdit, 0);
    }

    /**
     * Showing the phrase panel closes the menu and recording panels and the keyboard; hiding it
     * closes the menu as well.
     */
    private void toggleCommonMessages() {
        if (commonMsgLayout.getVisibility() == View.VISIBLE) {
            commonMsgLayout.setVisibility(View.GONE);
            moreMenuLayout.setVisibility(View.GONE);
        } else {
            commonMsgLayout.setVisibility(View.VISIBLE);
            moreMenuLayout.setVisibility(View.GONE);
            voiceRecorder.recordingLayout.setVisibility(View.GONE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputEdit.clearFocus();
        }
    }

    /**
     * Fetches the room doctor's phrases and points both commonMessages and the adapter at the same
     * new list; a null result keeps the old one, and an error shows a toast.
     */
    private void loadCommonMessages() {
        ConsultApi.getCommonMessages(consultingRoomBean.getConsultingRoom().getDoctorId(), 0, 100, new ValueCallBack<List<CommonMessage>>() {
            @Override
            public void onSuccess(List<CommonMessage> value) {
                if (value != null) {
                    commonMessages = value;
                    commonMessageAdapter.setData(commonMessages);
                }
            }

            @Override
            public void onError(int code, String describe) {
                ToastUtils.show("获取失败");
            }
        });
    }

    /**
     * Stores the flag and pushes it to the two places that show it: the base-info fragment when
     * attached under its tag, and the first message with code 9, the only row redrawn.
     */
    public void setVideoOn(boolean checked) {
        isVideoOn = checked;

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment");
        if (fragment instanceof ConsultationBaseInfoFragment) {
            ConsultationBaseInfoFragment infoFragment = (ConsultationBaseInfoFragment) fragment;
            infoFragment.refreshFollowState();
        }

        if (chatAdapter != null) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getCode() == 9) {
                    chatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

    }

    /**
     * 展示常用语界面
     */
    private void setupCommonMessageView() {
        // A new adapter is made on every tap over the current list; phrases are fetched only while
        // that list is empty, and the panel is then toggled.
        commonMessageAdapter = new CommonMessageAdapter(this, commonMessages, R.layout.item_com_msg_view);
        commonMsgListView.setAdapter(commonMessageAdapter);

        if (commonMessages == null || commonMessages.size() == 0) {
            loadCommonMessages();
        }
        toggleCommonMessages();
    }

    private void onEndChatClicked(View view) {
        onEndChatAction();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onMoreClicked(View view) {
        showBaseInfo();
    }

    /**
     * Reuses the fragment attached under this tag so setVideoOn finds the same instance later;
     * otherwise a new one is shown under it.
     */
    public void showBaseInfo() {
        Fragment ui = getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment");
        if (ui instanceof ConsultationBaseInfoFragment) {
            ((ConsultationBaseInfoFragment) ui).show(getSupportFragmentManager(), "consultationBaseInfoFragment");
        } else {
            new ConsultationBaseInfoFragment().show(getSupportFragmentManager(), "consultationBaseInfoFragment");
        }
    }

    /**
     * Loads the prediagnosis sheet for the push map's inquiryNo and hands the reply to
     * handleDetailsResult.
     */
    private void loadPrediagnosis(MessageInfo messageInfo) {
        String url = "https://hospital.example/v2/inquiry/prediagnosis/details/" + messageInfo.getPushMap().get("inquiryNo");
        DialogUtil.showWaitingDialog(this);

        VolleyRequestManager.getInstance().postJson(url, response -> {
            handleDetailsResult(messageInfo, response);
        }, errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.error("获取预诊单失败" + errorStr.toString());
        });


    }

    /**
     * With code 0, a missing sheet or a sheet whose diagnose and condition report are both blank
     * shows a not-filled toast; otherwise the fragment tagged with the message code is reused or
     * created and shown. Non-zero codes do nothing.
     */
    private void handleDetailsResult(MessageInfo messageInfo, JSONObject response) {
        DialogUtil.dismissAll();

        try {
            if (response.getInt("code") == 0) {
                PrediagnosisBO prediagnosisBO = JsonUtils.fromJson(response.getJSONObject("data").toString(), PrediagnosisBO.class);
                if (prediagnosisBO == null || prediagnosisBO.getPrediagnosisSheet() == null) {
                    DialogUtil.dismissAll();
                    ToastUtils.show("患者还未填写预诊单");
                    return;
                }

                String diagnose = prediagnosisBO.getPrediagnosisSheet().getDiagnose();
                String conditionReport = prediagnosisBO.getPrediagnosisSheet().getConditionReport();
                if (CommonUtil.isBlank(diagnose) && CommonUtil.isBlank(conditionReport)) {
                    ToastUtils.show("患者还未填写预诊单");
                    return;
                }

                String tag = String.valueOf(messageInfo.getCode());
                final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
                final PrediagnosisFragment consultationFragment = (PrediagnosisFragment)
                        (fragmentByTag != null ? fragmentByTag : new PrediagnosisFragment());

                consultationFragment.setPrediagnosis(prediagnosisBO);
                consultationFragment.show(getSupportFragmentManager(), tag);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the main server address; the push map's queryData is posted as a form body and the
     * reply goes to loadRecipes.
     */
    private void loadRecipeDetail(MessageInfo messageInfo) {
        if (CommonUtil.isBlank(ServerUrls.mainUrl)) {
            ToastUtils.show("数据服务器地址为空");
            return;
        }

        final String url = ServerUrls.mainUrl + "/recipe/getRecipeDetailList";
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::loadRecipes, errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.error("加载处方申请单失败" + errorStr.toString());
        }, messageInfo.getPushMap().get("queryData"));
    }

    /**
     * The tag is fixed at 23, so codes 23 and 29 share one fragment instance; non-zero codes show
     * nothing.
     */
    private void loadRecipes(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                final List<SzlhRecipeInfo> recipeInfoList = JsonUtils.fromJsonList(response.getJSONArray("data").toString(), SzlhRecipeInfo[].class);
                String tag = String.valueOf(23);
                final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
                final RequisitionNewFragment requisitionFragment = (RequisitionNewFragment) (fragmentByTag != null ? fragmentByTag : new RequisitionNewFragment());
                requisitionFragment.setRecipes(recipeInfoList);
                requisitionFragment.setConsultingRoom(consultingRoomBean);
                requisitionFragment.show(getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
            LogUtils.logMessage("解析处方申请单失败" + e);
        }
    }

    /**
     * The list is copied into an ArrayList so the extra has a concrete Serializable type; non-zero
     * codes start nothing.
     */
    private void loadLIsExamDetail(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                final List<LisResultQueryData> lisInfoList = JsonUtils.fromJsonList(response.optJSONArray("data").toString(), LisResultQueryData[].class);
                final Intent intent = new Intent(this, NewCheckInterpretationActivity.class);
                intent.putExtra("assayDetailNews", new ArrayList<>(lisInfoList));
                this.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the exam requisition for the push map's extRecipeNo and hands the reply to
     * handleExamResult.
     */
    private void loadExamDetail(MessageInfo messageInfo) {
        String url = "https://hospital.example/szlh/39990/szslhqrmyy/pacs/getExamDetail/" + messageInfo.getPushMap().get("extRecipeNo");
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url, response -> handleExamResult(messageInfo, response), errorStr -> {
            DialogUtil.dismissAll();
            LogUtils.error("加载检查申请单失败" + errorStr.toString());
        });
    }

    /**
     * Shows the exam result in the requisition fragment tagged with the message code; non-zero
     * codes and parse errors are only logged.
     */
    private void handleExamResult(MessageInfo messageInfo, JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                final SzlhExamResult szlhExamResult = JsonUtils.fromJson(response.getJSONObject("data").toString(), SzlhExamResult.class);
                String tag = String.valueOf(messageInfo.getCode());
                final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
                final RequisitionNewFragment requisitionFragment = (RequisitionNewFragment) (fragmentByTag != null ? fragmentByTag : new RequisitionNewFragment());
                requisitionFragment.setExamResult(szlhExamResult);
                requisitionFragment.show(getSupportFragmentManager(), tag);
            } else {
                LogUtils.logMessage("加载检查申请单数据：" + response.toString());
            }
        } catch (Exception e) {
            LogUtils.logMessage("解析检查申请单失败" + e);
        }
    }

    /**
     * 问卷
     */
    private void openQuestionnaire() {
        // An empty list and an error end in the same nothing-to-view toast; a non-empty list is
        // passed as a Serializable together with the room number.
        DialogUtil.showWaitingDialog(this);
        ConsultApi.getQuestionnaires(consultingRoomBean, new ValueCallBack<List<Questionnaire>>() {
            @Override
            public void onSuccess(List<Questionnaire> value) {
                DialogUtil.dismissAll();
                if (value != null && value.size() > 0) {
                    Intent intent = new Intent(ConsultingChatActivity.this, QuestionnaireActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Questionnaire", (Serializable) value);
                    bundle.putString("consultingRoomNo", consultingRoomBean.getConsultingRoom().getConsultingRoomNo());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtils.show("暂无问卷可以查看");
                }
            }

            @Override
            public void onError(int code, String describe) {
                DialogUtil.dismissAll();
                ToastUtils.show("暂无问卷可以查看");
            }
        });
    }

    /**
     * Does nothing on an empty list, where the last position would be -1.
     */
    private void scrollToBottom() {
        if (messageList != null && messageList.size() > 0) {
            chatRecyclerView.smoothScrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * 计数器
     */
    private void startCountdown(boolean start) {
        // true cancels any running timer and starts a new one, false only cancels. Room type 1
        // shows time elapsed since the nurse record's start time; other rooms show time left until
        // the inquiry's timeoutCloseTime and start nothing when that value is blank or the inquiry
        // is missing.
        if (start) {

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (getRoomType() == 1) {

                try {
                    // A missing nurse record or an unparsable start time is swallowed by the
                    // catch, leaving no timer running.
                    final long startTimeMills = CommonUtil.parseDateTime(consultingRoomBean.getAppointNurseBO().getAppointNurseRecord().getStartTime()).getTime();
                    countdownText.setText("");
                    // A duration of 1,000,000,000 ms, about 11.6 days, makes this an open-ended
                    // one-second tick; the text comes from the wall clock minus the start time,
                    // not from millisUntilFinished.
                    countDownTimer = new CountDownTimer(1000000000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String currentFormat = DateUtils.formatDuration(System.currentTimeMillis() - startTimeMills);
                            countdownText.setText("服务时间：" + currentFormat);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();
                } catch (Exception err) {
                }

            } else if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null &&
                    !CommonUtil.isBlank(consultingRoomBean.getInquiryBO().getInquiry().getTimeoutCloseTime())) {

                // Remaining ms until the close time; e.g. a close time 90 minutes ahead gives
                // 5,400,000, and each tick shows the shrinking rest.
                long residue = CommonUtil.parseDateTime(consultingRoomBean.getInquiryBO().getInquiry().getTimeoutCloseTime()).getTime()
                        - System.currentTimeMillis();
                countDownTimer = new CountDownTimer(residue, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String format = DateUtils.formatDuration(millisUntilFinished);
                        countdownText.setText("剩余时间：" + format);
                    }

                    @Override
                    public void onFinish() {
                    }
                };

                countDownTimer.start();
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * 点击结束本次咨询
     */
    private void onEndChatAction() {
        // Room type 1 walks the nurse visit through its steps; every other room asks for
        // confirmation before ending.
        if (getRoomType() == 1) {
            AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
            if (appointNurseBO != null) {
                AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
                if (appointNurseRecord != null) {
                    Long id = appointNurseRecord.getId();
                    // A departed nurse with status 0 starts the service and with status 10 ends
                    // it; any other or null status does nothing. A nurse not yet departed, null or
                    // false, departs first.
                    if (appointNurseRecord.getNurseDepart() != null && appointNurseRecord.getNurseDepart()) {
                        Integer status = appointNurseRecord.getStatus();
                        if (status != null) {
                            if (status == 0) {
                                startNurseService(id);
                            } else if (status == 10) {
                                requestNurseEndService(id);
                            }
                        }
                    } else {
                        requestNurseDepart(id);
                    }
                }
            }

        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            // The title names a visit for room type 2 and a consultation otherwise.
            builder.setTitle("真的要结束本次？" + (getRoomType() == 2 ? "探视" : "咨询"));
            builder.setLayout(R.layout.view_base_dialog);
            builder.setMessage("结束后您无法向患者发送消息，如有需要可再次点击”联系患者“按钮，主动联系患者。");
            builder.setPositiveButton("确定", this::onEndInquiryConfirmed);
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * Needs RECORD_AUDIO because starting the service also starts a recording named after the
     * record id. With code 0 the returned record replaces the bean's and the UI moves to the
     * in-service state; denial reuses the camera failure text.
     */
    private void startNurseService(Long id) {

        PermissionHelper.requestPermissions3(this, 10010,
                new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        String urlStr = "https://hospital.example/v2/appointNurse/nurseStartService/" + String.valueOf(id);
                        DialogUtil.showWaitingDialog(ConsultingChatActivity.this);
                        VolleyRequestManager.getInstance().postJson(urlStr, response -> {
                            DialogUtil.dismissAll();
                            if (response.optInt("code", -1) == 0) {
                                AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
                                if (appointNurseBO != null) {
                                    appointNurseBO.setAppointNurseRecord(JsonUtils.fromJson(response.optJSONObject("data").toString(), AppointNurseRecord.class));

                                }
                                MediaRecorderUtils.startRecording(String.valueOf(id));
                                refreshNurseUi();
                            }
                        }, error -> {
                            DialogUtil.dismissAll();
                            LogUtils.info(error);
                        });
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialogWithMessage(ConsultingChatActivity.this, CommonUtil.getStringRes(R.string.camera_fail_tip));
                    }
                });
    }

    /**
     * For room type 1 only: no nurse data hides the countdown; not departed shows the depart
     * label; departed with status 0 shows start service, with 10 starts the clock and shows end
     * service, and any other status hides the countdown.
     */
    @SuppressLint("SetTextI18n")
    private void refreshNurseUi() {
        if (getRoomType() != 1) {
            return;
        }
        AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
        if (appointNurseBO == null) {
            findViewById(R.id.ll_countdown).setVisibility(View.GONE);
            return;
        }
        AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
        if (appointNurseRecord == null) {
            findViewById(R.id.ll_countdown).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.ll_countdown).setVisibility(View.VISIBLE);
        if (appointNurseRecord.getNurseDepart() == null || !appointNurseRecord.getNurseDepart()) {
            endChatButton.setText("出发");
            countdownText.setText("预约上门时间：2019-11-13 09:00-12:00");
        } else {
            Integer status = appointNurseRecord.getStatus();
            if (status != null) {
                if (status == 0) {
                    endChatButton.setText("开启服务");
                    countdownText.setText("正在前往服务地点，行程记录中");
                } else if (status == 10) {
                    startCountdown(true);
                    endChatButton.setText("结束服务");
                } else {
                    findViewById(R.id.ll_countdown).setVisibility(View.GONE);
                }
            }


        }
    }

    /**
     * Reports departure for record id; the reply goes to handleNurseDepartResult.
     */
    private void requestNurseDepart(Long id) {
        String urlStr = "https://hospital.example/v2/appointNurse/nurseDepart/" + id;
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(urlStr, response -> {
            handleNurseDepartResult(response);
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.info(error);
        });
    }

    /**
     * Reports the end of service for record id; the reply goes to handleNurseEndResult.
     */
    private void requestNurseEndService(Long id) {
        String urlStr = "https://hospital.example/v2/appointNurse/nurseEndService/" + id;
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(urlStr, response -> {
            handleNurseEndResult(response);
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.info(error);
        });
    }

    /**
     * With code 0 marks the local record departed, tells LocationUploader which record to attach
     * positions to and starts or asks for location, then redraws into the start-service state.
     */
    private void handleNurseDepartResult(JSONObject response) {
        DialogUtil.dismissAll();
        if (response.optInt("code", -1) == 0) {
            AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
            if (appointNurseBO != null) {
                AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
                if (appointNurseRecord != null) {
                    appointNurseRecord.setNurseDepart(Boolean.TRUE);

                }
                if (appointNurseRecord != null) {
                    LocationUploader.setAppointRecId(String.valueOf(appointNurseRecord.getId()));
                    checkLocationService();
                }
            }

            refreshNurseUi();
        }
    }

    /**
     * With GPS on, the location service starts at once with its notification; otherwise a dialog
     * offers the system location settings, and returning from there starts the service.
     */
    private void checkLocationService() {
        LocationManager gm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (gm == null) {
            LogUtils.warn("本地定位管理器为空！");
            return;
        }
        //检测定位服务是否开启
        boolean isOpen = LocationUploader.isGpsEnabled(gm);
        if (isOpen) {
            locationService.showNotification();
            locationService.start();
            return;
        }
        //没有开启定位服务，提示设置
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("系统定位服务已关闭");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("请打开定位服务，以便医院能准确获取你的行踪，保障你的安全");
        builder.setMessageColor(R.color.common_font_black);
        builder.setPositiveButton("设置", this::openLocationSettings);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Request code 32113 is paired with onLocationSettingsResult as the callback for this launch.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent in = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityResultHelper.startForResult(this, in, 32113, this::onLocationSettingsResult);
        dialog.dismiss();
    }

    /**
     * With code 0 stops the clock, sets status 20 so refreshNurseUi hides the countdown, stops
     * this record's audio recording, requests one last location and stops the service; the waiting
     * dialog closes in every case.
     */
    private void handleNurseEndResult(JSONObject response) {
        if (response.optInt("code", -1) == 0) {
            startCountdown(false);
            AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
            if (appointNurseBO != null) {
                AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
                if (appointNurseRecord != null) {
                    appointNurseRecord.setStatus(20);
                    refreshNurseUi();
                    MediaRecorderUtils.stopRecording(String.valueOf(appointNurseRecord.getId()));
                    locationService.requestLocation();
                    locationService.stop();
                }
            }
        }
        DialogUtil.dismissAll();
    }

    /**
     * Room type 2 closes the remote visit; other rooms close the inquiry and, on success, reload
     * the room with the reminder enabled. The dialog closes without waiting for the reply.
     */
    private void onEndInquiryConfirmed(DialogInterface dialog, int which) {

        if (getRoomType() == 2) {
            setRemoteVisitStatus(false);
            dialog.dismiss();
        } else {
            ConsultApi.closeInquiry(consultingRoomBean.getInquiryBO().getInquiry().getInquiryNo(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    reloadInquiry(Boolean.TRUE);
                }

                @Override
                public void failCallBack(String msg) {
                    ToastUtils.show("操作失败");
                }
            });
            dialog.dismiss();
        }
    }

    /**
     * 读取诊室信息并获取群会话
     */
    private void initConversation() {
        Intent intent = getIntent();
        Serializable serializableExtra = intent.getSerializableExtra("ConsultingRoomBeanKey");
        if (serializableExtra instanceof ConsultingRoomBean) {
            consultingRoomBean = (ConsultingRoomBean) serializableExtra;
            ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
            if (consultingRoom != null) {
                String groupId = consultingRoom.getGroupId();
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
            } else {
                LogUtils.logMessage("数据有误");
                finish();
            }
        } else {
            LogUtils.logMessage("数据有误");
            finish();
        }
    }

    /**
     * After camera and microphone are granted, the live room id is "3" followed by the room id,
     * e.g. id "57" gives 357, so the id must be all digits for parseInt. The session goes into
     * ConsultationState, a VIDEOCHAT/PAISANSWER message is posted to the chat and the live room
     * opens.
     */
    private void startVideoCall() {

        PermissionHelper.requestPermissions3(this, 10010,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        final String groupId = consultingRoomBean.getConsultingRoom().getGroupId();
                        String id = consultingRoomBean.getConsultingRoom().getId();
                        int roomId = Integer.parseInt("3" + id);

                        if (roomId != 0) {
                            final String name = consultingRoomBean.getPatientCard().getName();
                            final String headImage = consultingRoomBean.getPatientInfo().getHeadImage();
                            ConsultationState consultationState = ConsultationState.getInstance();
                            consultationState.setSessionInfo(roomId, 4, groupId, headImage, name);
                            sendVideoCallStart(false);
                            consultationState.openLiveRoom();
                        }
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialogWithMessage(ConsultingChatActivity.this, CommonUtil.getStringRes(R.string.camera_fail_tip));
                    }
                });
    }

    /**
     * Confirming runs the whole startVideoCall again, permission request included.
     */
    public void showRedialDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("要重新发起音视频吗？");
        builder.setPositiveButton("确定", this::onRedialConfirmed);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void onRedialConfirmed(DialogInterface dialog, int which) {
        startVideoCall();
        dialog.dismiss();
    }

    public void showRepushDialog(MessageInfo messageInfo) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("要重新发送该推送消息给患者吗？");
        builder.setPositiveButton("确定", (dialog, which) -> onRepushConfirmed(messageInfo, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void onRepushConfirmed(MessageInfo messageInfo, DialogInterface dialog, int which) {
        repushMessage(messageInfo);
        dialog.dismiss();
    }

    /**
     * Re-sends a message's type and content to the patient through the server push endpoint, as
     * two NetPushMsg items in that order with the user and group ids; only code 0 gives a success
     * toast.
     */
    private void repushMessage(MessageInfo messageInfo) {
        String content = messageInfo.getContent();
        String type = messageInfo.getType();
        NetPushMsg typeMsg = new NetPushMsg();
        typeMsg.getMsgContent().setData(type);
        NetPushMsg contentMsg = new NetPushMsg();
        contentMsg.getMsgContent().setData(content);
        List<NetPushMsg> pushMessages = new ArrayList<>();
        pushMessages.add(typeMsg);
        pushMessages.add(contentMsg);
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        base64Encode(builder.create().toJson(pushMessages));
        UserSession.getUserId();
        consultingRoomBean.getConsultingRoom().getGroupId();
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("msgBody", pushMessages);
        requestBody.put("userId", UserSession.getUserId());
        requestBody.put("groupId", consultingRoomBean.getConsultingRoom().getGroupId());
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/v2/pushImMsg/pushBody", response -> {
            DialogUtil.dismissAll();
            try {
                if (response.getInt("code") == 0) {
                    ToastUtils.show("推送成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.error("推送失败" + error.toString());
        }, requestBody);
    }

    public void showWithdrawDialog(MessageInfo messageInfo, int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("要撤回这条消息吗？");
        builder.setPositiveButton("确定", (dialog, which) -> onWithdrawConfirmed(messageInfo, position, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void onWithdrawConfirmed(MessageInfo messageInfo, int position, DialogInterface dialog, int which) {
        withdrawMessage(messageInfo, position);
        dialog.dismiss();
    }

    /**
     * Withdraws by group id and the message's seq; on success the row at the position captured
     * when the dialog opened is removed.
     */
    private void withdrawMessage(MessageInfo messageInfo, int position) {
        String url = "https://hospital.example/consult/chat/withdrawnChat/" + consultingRoomBean.getConsultingRoom().getGroupId() + "/"
                + messageInfo.getSeq();
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url, response -> handleWithdrawResult(position, response), error -> {
            DialogUtil.dismissAll();
            LogUtils.error("推送失败" + error.toString());
        });
    }

    /**
     * Only code 0 removes the row; other codes close the dialog silently.
     */
    private void handleWithdrawResult(int position, JSONObject response) {
        DialogUtil.dismissAll();
        try {
            if (response.getInt("code") == 0) {
                ToastUtils.show("撤回成功");
                chatAdapter.removeMessage(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank URLs are ignored. With needJoint the server builds the final address from the URL,
     * room number, doctor id and the message's template parameters, opened on success; otherwise
     * the URL opens as given.
     */
    public void openExternalLink(MessageInfo messageInfo, String url, boolean needJoint) {
        if (CommonUtil.isBlank(url)) {
            return;
        }
        if (needJoint) {
            DialogUtil.showWaitingDialog(this);
            ConsultApi.getJointPath(url, consultingRoomBean.getConsultingRoom().getConsultingRoomNo(), consultingRoomBean.getDoctorInfo().getDoctorId(), TemMessageParser.getInstance().toParams(messageInfo), "",
                    new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            DialogUtil.dismissAll();
                            X5WebViewActivity.startWithTitle(ConsultingChatActivity.this, value, "");
                            LogUtils.logMessage("打开外链：拼接后" + value);
                        }

                        @Override
                        public void onError(int code, String errorStr) {
                            DialogUtil.dismissAll();
                            ToastUtils.show("数据异常");
                        }
                    });
        } else {
            X5WebViewActivity.startWithTitle(this, url, "");
            LogUtils.logMessage("打开外链：无拼接" + url);
        }
    }

    /**
     * With the szsykyy switch on: 1 recipes, 2 lab list for patient type MZBR, 3 a web page, 4
     * previous visits, other values nothing. Without it: 4 opens an org page for fdzsyy or 5gyyy,
     * else previous consultations; 2 and 3 for szlh use NetPatientRecoedNew2Activity; the rest go
     * to NetPatientRecoedNewAcitvity with the type.
     */
    public void openPatientRecord(int recordType) {
        if (FeatureSwitch.isEnabled("szsykyy")) {
            PatientCard patientCard = consultingRoomBean.getPatientCard();
            if (patientCard == null) {
                ToastUtils.show("患者信息异常");
                return;
            }
            if (recordType == 1) {
                SzykShowFragmentActivity.launch(this, SzykPresListFragment.newInstance(patientCard.getExtPatientId(), "0"),
                        "处方", consultingRoomBean);
            } else if (recordType == 2) {
                SzykShowFragmentActivity.launch(this,
                        SzykLisListFragment.newInstance(patientCard.getExtPatientId(), "0", "MZBR"), "检验", consultingRoomBean);
            } else if (recordType == 3) {
                X5WebViewActivity.startWithTitle(this,
                        "https://hospital.example/hospitalpages/szsykyyPage/pdfViewer/#/?extPatientId="
                                + patientCard.getExtPatientId() + "&token=" + JsonObjectRequest.getToken() + "&tradNo=0&type=new", "");
            } else if (recordType == 4) {
                SzykPreviousListActivity.start(this, consultingRoomBean);
            }
            return;
        }
        if (recordType == 4) {
            if (consultingRoomBean.getDoctorInfo().getOrgCode().equals("fdzsyy")) {
                X5WebViewActivity.startWithTitle(this,
                        "https://hospital.example/userpages/patient/medicalrecord/index.html#/?orgCode=fdzsyy&patName="
                                + consultingRoomBean.getPatientCard().getName() + "&idCard=&medicalCardNo="
                                + consultingRoomBean.getInquiryBO().getInquiry().getFdzsyyCureNo(), "");
                return;
            }
            if (consultingRoomBean.getDoctorInfo().getOrgCode().equals("5gyyy")) {
                X5WebViewActivity.startWithTitle(this,
                        "https://hospital.example/commonuserpages/demo/5ghospital/medicalRecord/index.html#/", "");
                return;
            }
            Intent intent = new Intent(this, NetPreviousConsultationsActivity.class);
            intent.putExtra("ConsultingRoomBeanKey", consultingRoomBean);
            startActivity(intent);
            return;
        }
        if ("szlh".equals(consultingRoomBean.getDoctorInfo().getOrgCode()) && (recordType == 2 || recordType == 3)) {
            NetPatientRecoedNew2Activity.start(this, recordType, consultingRoomBean);
            return;
        }
        Intent intent = new Intent(this, NetPatientRecoedNewAcitvity.class);
        intent.putExtra("RECORDTYPE", recordType);
        intent.putExtra("ConsultingRoomBeanKey", consultingRoomBean);
        startActivity(intent);
    }

    /**
     * 消息发送回调
     */
    private final TIMValueCallBack<TIMMessage> messageCallback = new TIMValueCallBack<TIMMessage>() {
        @Override
        public void onSuccess(TIMMessage message) {
            MessageInfo messageInfo = ChatMessageHelper.toMessageInfo(message);

            refreshMessageItem(messageInfo);

            if ("DOCHANGUP".equals(messageInfo.getContent()) ||
                    "DOCCANCEL".equals(messageInfo.getContent())) {
                TIMConversation conversation = message.getConversation();
                String peer = conversation.getPeer();
                TIMConversationType type = conversation.getType();
                // Peer and group type are checked so hang-ups sent in other conversations are not
                // added here.
                if (peer.equals(ConsultingChatActivity.this.conversation.getPeer()) &&
                        type == TIMConversationType.Group) {
                    messageList.add(ChatMessageHelper.toMessageInfo(message));
                    chatAdapter.notifyItemRangeInserted(messageList.size() - 1, 1);
                    scrollToBottom();
                }
            }


            if ("VIDEOCHAT".equals(messageInfo.getType())) {
                if ("PAISANSWER".equals(messageInfo.getContent()) ||
                        "DOCHANGUP".equals(messageInfo.getContent()) ||
                        "DOCCANCEL".equals(messageInfo.getContent())) {
                    ConsultApi.notifyVideoStatus(consultingRoomBean, messageInfo);
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onError(int code, String desc) {
            ToastUtils.show("发送失败:" + code);
            LogUtils.logMessage("发送失败:" + code + "," + desc);
            chatAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Finds the row for a sent message by equal seq, or by the same TIMMessage object with the
     * same rand, and redraws only the first match; no match redraws nothing.
     */
    private void refreshMessageItem(MessageInfo messageInfo) {
        for (int i = 0; i < messageList.size(); i++) {
            MessageInfo old = messageList.get(i);
            if (messageInfo.getSeq() == old.getSeq()) {
                chatAdapter.notifyItemChanged(i);
                return;
            } else if (old.getMessage() == messageInfo.getMessage() &&
                    messageInfo.getMessage() != null &&
                    old.getMessage().getRand() == messageInfo.getMessage().getRand()) {
                chatAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * 新消息来了，切换到主线程处理
     */
    private void dispatchNewMessages(List<MessageInfo> messageInfos) {
        if (messageInfos != null && messageInfos.size() != 0) {
            Runnable runnable = () -> onNewMessages(messageInfos);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                runOnUiThread(runnable);
            }
        }
    }

    /**
     * 新消息到达时刷新列表
     */
    private void onNewMessages(List<MessageInfo> messageInfos) {
        MessageInfo first = messageInfos.get(0);
        String peer = first.getPeer();
        TIMConversationType conversationType = first.getConversationType();
        if (peer.equals(conversation.getPeer()) &&
                conversationType == TIMConversationType.Group) {
            messageList.addAll(messageInfos);
            // Start index is the old size; e.g. 10 rows plus 3 new gives size 13 and inserts at 10
            // for 3 items.
            chatAdapter.notifyItemRangeInserted(messageList.size() - messageInfos.size(), messageInfos.size());
            scrollToBottom();

            if (first.getCode() == 32) {
                onNewMessageReceived(first);
            }

            if (first.getCode() == 33 || first.getCode() == 32) {
                reloadRoom();
            }
        }
    }

    /**
     * 新消息来了
     */
    public void onNewMessageReceived(MessageInfo first) {
        first.getTimestamp();
        System.currentTimeMillis();
        reloadRoom();
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        markDoctorReplied();
        if (inputEdit.getText().length() <= 0) {
            return;
        }
        String msgStr = inputEdit.getText().toString();
        inputEdit.setText("");

        if (Objects.equals("// 开始定位", msgStr)) {

            final AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
            if (appointNurseBO != null) {
                AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
                if (appointNurseRecord != null) {
                    LocationUploader.setAppointRecId(String.valueOf(appointNurseRecord.getId()));
                    checkLocationService();
                }
            }
            return;
        }

        TIMMessage timMessage = ChatMessageHelper.buildTextMessage(msgStr);
        ChatMessageHelper.sendMessage(conversation, timMessage);
        messageList.add(ChatMessageHelper.toMessageInfo(timMessage));
        chatAdapter.notifyItemInserted(messageList.size() - 1);
        scrollToBottom();
    }

    /**
     * Posts the VIDEOCHAT/PAISANSWER message that opens a call, shows it at once and closes the
     * more menu.
     */
    public void sendVideoCallStart(boolean restart) {
        markDoctorReplied();
        TIMMessage timMessage = ChatMessageHelper.buildCustomMessage("VIDEOCHAT", "PAISANSWER");
        ChatMessageHelper.sendMessage(conversation, timMessage);
        MessageInfo messageInfo = ChatMessageHelper.toMessageInfo(timMessage);
        messageList.add(messageInfo);
        chatAdapter.notifyItemInserted(messageList.size() - 1);
        scrollToBottom();
        moreMenuLayout.setVisibility(View.GONE);
    }

    /**
     * 每次对患者回复时，设置为已回复
     */
    private void markDoctorReplied() {
        if (consultingRoomBean == null || consultingRoomBean.getInquiryBO() == null || consultingRoomBean.getInquiryBO().getInquiryOther() == null) {
            return;
        }
        final InquiryOther inquiryOther = consultingRoomBean.getInquiryBO().getInquiryOther();
        final String inquiryNo = inquiryOther.getInquiryNo();
        final Boolean doctorReplied = inquiryOther.getDoctorReplied();
        if (doctorReplied != null && doctorReplied) {
            return;
        }
        inquiryOther.setDoctorReplied(true);

        final String url = "https://hospital.example/v2/inquiry/doctorReply/" + inquiryNo;
        VolleyRequestManager.getInstance().postJson(url, result -> {
            LogUtils.logMessage("设置医生已回复本问诊 成功");
            inquiryOther.setDoctorReplied(true);
        }, error -> {
            LogUtils.logMessage("设置医生已回复本问诊 失败");
            inquiryOther.setDoctorReplied(false);
        });
    }

    /**
     * 发送语音文件
     */
    private void sendVoiceMessage() {
        markDoctorReplied();
        if (voiceRecorder.recordFile != null) {
            String recordingPath = voiceRecorder.recordFile.getAbsolutePath();

            String fileName = conversation.getPeer() + "_" + System.currentTimeMillis() + "-" + (voiceRecorder.recordEndTime - voiceRecorder.recordStartTime) / 1000L + ".aac";
            final String unsignedUrl = "internetHospital/chatItem/" + fileName;
            TIMMessage timMessage = ChatMessageHelper.buildCustomMessage("SOUND_URL", "https://oss.example/" + unsignedUrl);


            String storedPath = AppPaths.voiceDir + "/" + fileName;
            File src = new File(recordingPath);
            File dst = new File(storedPath);

            if (src.exists()) {
                if (src.renameTo(dst)) {
                    recordingPath = storedPath;
                }
                MessageInfo messageInfo = ChatMessageHelper.toMessageInfo(timMessage);
                messageInfo.setSubType(recordingPath);
                messageList.add(messageInfo);
                chatAdapter.notifyItemInserted(messageList.size() - 1);
                scrollToBottom();
                FileUploadHelper.uploadCompressed(unsignedUrl, recordingPath, (oSSRequest, currentSize, totalSize) -> {
                }, new OSSCompletedCallback() {
                    @Override
                    public void onFailure(com.alibaba.sdk.android.oss.model.OSSRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                        LogUtils.logMessage("上传语音失败");
                        ToastUtils.show("上传语音失败");
                    }

                    @Override
                    public void onSuccess(com.alibaba.sdk.android.oss.model.OSSRequest request, OSSResult result) {
                        ChatMessageHelper.sendMessage(conversation, timMessage);
                    }
                });
            } else {
                ToastUtils.show("语音文件不存在");
                LogUtils.logMessage("语音文件不存在");
            }
        }
    }

    /**
     * 悬浮按钮控制
     */
    private class SosButtonController {

        //竖直坐标差大于该数值时，表明希望移动位置
        private static final int DRAG_DISTANCE_THRESHOLD_IN_PX = 50;

        private FrameLayout parentLayout;

        private View sosView;

        /**
         * Top of the last accepted drag position, copied into the top margin on release.
         */
        private int layoutTop;

        /**
         * Screen Y at touch down, compared with later screen Y for the drag threshold.
         */
        private float downRawY;

        /**
         * 是否处于默认位置，拖动后会标记为 false
         */
        private boolean isAtDefaultPosition = true;

        private SosButtonController(View sosButton, FrameLayout parentLayout) {
            this.sosView = sosButton;
            this.parentLayout = parentLayout;

            setupSosButtonEvent();
            sosButton.setVisibility(getRoomType() == 1 ? View.VISIBLE : View.GONE);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void setupSosButtonEvent() {
            sosView.setOnTouchListener(this::onTouch);
            sosView.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            onSosClicked();
        }

        private boolean onTouch(View view, MotionEvent event) {
            return handleDrag(event);
        }

        /**
         * ACTION_DOWN records the screen Y and resets the tap flag. On ACTION_MOVE, while still a
         * tap, moves within 50 px are ignored; otherwise the view is centred on the finger, e.g.
         * touch y 20 on a view at top 300 and height 120 gives centre 320, top 260 and bottom 380,
         * and it moves only when both edges stay inside the parent. ACTION_UP clicks if never
         * moved, else stores the margin, and consumes the event.
         */
        private boolean handleDrag(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    // Reset on every press, so after a drag the next short press is a tap again.
                    isAtDefaultPosition = true;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int eventTop = (int) event.getY() + sosView.getTop();
                    int halfHeight = sosView.getHeight() / 2;

                    if (isAtDefaultPosition && Math.abs(event.getRawY() - downRawY) <= DRAG_DISTANCE_THRESHOLD_IN_PX) {
                        return false;
                    }

                    int top = eventTop - halfHeight;
                    int bottom = eventTop + halfHeight;

                    if (top > 0 && bottom < parentLayout.getHeight()) {
                        isAtDefaultPosition = false;
                        sosView.layout(0, top, sosView.getWidth(), bottom);
                        layoutTop = top;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    if (isAtDefaultPosition) {
                        // performClick runs whichever click listener the button holds at that
                        // moment.
                        sosView.performClick();
                    } else {
                        FrameLayout.LayoutParams sosParams = (FrameLayout.LayoutParams) sosView.getLayoutParams();
                        sosParams.setMargins(0, layoutTop, 0, 0);
                    }
                    return true;
            }

            return false;
        }

        /**
         * Same checks and dialog as the activity's showEmergencyDialog: a blank contact name or
         * number shows a toast instead.
         */
        private void onSosClicked() {
            DoctorInfo doctorInfo = UserSession.getCurrent().getInfo();
            String sosContact = doctorInfo.getEmergencyContact();
            String sosTel = doctorInfo.getEmergencyContactPhone();

            if (CommonUtil.isBlank(sosContact) || CommonUtil.isBlank(sosTel)) {
                ToastUtils.show("未设置紧急联系人");
                return;
            }

            //弹出警告框
            CustomDialog.Builder builder = new CustomDialog.Builder(ConsultingChatActivity.this);
            builder.setTitle("发起紧急呼救?");
            builder.setLayout(R.layout.view_base_dialog);
            builder.setMessage("遇到危险，通知紧急联系人\n" + sosContact + ":" + sosTel);
            builder.setPositiveButton("确定呼叫", (dialog, which) -> callEmergencyContact(sosTel, dialog, which));
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }

        private void callEmergencyContact(String sosTel, DialogInterface dialog, int which) {
            ToastUtils.show("正在联系紧急联系人");
            callPhone(sosTel);
            dialog.dismiss();
        }

        /**
         * Same as the activity's callPhone: blank numbers are ignored and the call needs
         * CALL_PHONE.
         */
        private void callPhone(String tel) {
            if (CommonUtil.isBlank(tel)) {
                return;
            }

            PermissionHelper.requestPermissions3(ConsultingChatActivity.this, 1,
                    new String[]{"android.permission.CALL_PHONE"}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + tel);
                            intent.setData(data);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            PermissionHelper.showPermissionFailDialog(ConsultingChatActivity.this);
                        }
                    });
        }
    }

    /**
     * 录音控制
     */
    class VoiceRecorderController {

        /**
         * Temp file of the current take; sendVoiceMessage moves it away on success, and a
         * cancelled or failed take deletes it.
         */
        private File recordFile;
        /**
         * Start and end times in ms; their difference enforces the one-second minimum and gives
         * the seconds in the file name.
         */
        private long recordStartTime;
        private long recordEndTime;

        /**
         * True only between a successful start and stopRecording; the periodic tip update stops
         * once it turns false.
         */
        private boolean isRecording = false;
        /**
         * Created on each press and released and nulled in stopRecording, so every take uses a new
         * recorder bound to its own file.
         */
        private MediaRecorder mediaRecorder = null;

        /**
         * Finger zone during a press: 3 over the button, 1 past its left edge, 2 past its right
         * edge, 0 idle; these numbers differ from the display states passed to
         * updateRecordingState.
         */
        private int recordState = 0;

        private LinearLayout recordingLayout;
        private TextView recordingTipText;
        private ImageView talkButton;
        private ImageView stopButton;
        private ImageView deleteButton;

        /**
         * 开启与关闭录音布局
         */
        private void toggleRecordingLayout() {
            if (recordingLayout.getVisibility() != View.VISIBLE) {
                PermissionHelper.requestPermissions3(
                        ConsultingChatActivity.this,
                        1,
                        new String[]{"android.permission.RECORD_AUDIO"},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                recordingLayout.setVisibility(View.VISIBLE);
                                commonMsgLayout.setVisibility(View.GONE);
                                moreMenuLayout.setVisibility(View.GONE);
                                if (inputEdit.isFocused()) {
                                    inputEdit.clearFocus();
                                }
                                if (inputMethodManager.isActive()) {
                                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }

                            @Override
                            public void onDenied() {
                                PermissionHelper.showPermissionFailDialog(ConsultingChatActivity.this);
                            }
                        }
                );
            } else {
                recordingLayout.setVisibility(View.GONE);
                commonMsgLayout.setVisibility(View.GONE);
                moreMenuLayout.setVisibility(View.GONE);
                commonMsgLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 初始化录音视图
         */
        @SuppressLint("ClickableViewAccessibility")
        private void initRecordingViews() {
            recordingLayout = findViewById(R.id.ll_recording_root);
            recordingLayout.setVisibility(View.GONE);

            recordingTipText = findViewById(R.id.tv_recording_tip);
            stopButton = findViewById(R.id.iv_recording_stop);
            talkButton = findViewById(R.id.iv_recording_talk);
            talkButton.setOnTouchListener(this::onTalkTouch);
            deleteButton = findViewById(R.id.iv_recording_delete);

            updateRecordingState(0);
        }

        /**
         * 变更语音组件状态 0：初始状态，1：录音中，2：暂停
         */
        private void updateRecordingState(int state) {
            if (state == 1) {
                UiUtils.setTextSafe(recordingTipText, "录音中:" + (System.currentTimeMillis() - recordStartTime) / 1000L + "s");
                talkButton.setImageResource(R.drawable.recording_talk_press);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

                return;
            }

            if (state == 2) {
                UiUtils.setTextSafe(recordingTipText, "暂停:" + (System.currentTimeMillis() - recordStartTime) / 1000L + "s");
                talkButton.setImageResource(R.drawable.recording_stop);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

                return;
            }

            UiUtils.setTextSafe(recordingTipText, "长按录音");
            talkButton.setImageResource(R.drawable.recording_talk);
            stopButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Every handled event returns true so the button keeps receiving the moves and release of
         * the same press; only a press without external storage returns false, which ends the
         * gesture before any recording starts.
         */
        private boolean onTalkTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        ToastUtils.show("No SDCard");
                        return false;
                    }
                    onTalkPressed(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTalkMoved(event);
                    break;
                // Cancel is handled like release, so a gesture taken over by a parent still stops
                // the recorder.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onTalkReleased(event);
                    break;
                default:
                    return true;
            }
            return true;
        }

        /**
         * Starts in the over-button zone, starts recording and begins the 300 ms tip refresh.
         */
        private void onTalkPressed(MotionEvent event) {
            recordState = 3;
            startRecording();
            updateRecordingState(1);
            scheduleTimerUpdate();
        }

        private void scheduleTimerUpdate() {
            recordingTipText.postDelayed(this::updateRecordingTime, 300L);
        }

        /**
         * Repeats every 300 ms while isRecording; tenths are shown only while the finger is over
         * the button, e.g. 2,345 ms gives 23 then 2.3 s, so the pause or cancel hint stays on
         * screen while armed.
         */
        private void updateRecordingTime() {
            if (!isRecording) {
                return;
            }
            if (recordState == 3) {
                UiUtils.setTextSafe(recordingTipText, "录音中:" + (System.currentTimeMillis() - recordStartTime) / 100L / 10.0f + "s");
            }
            scheduleTimerUpdate();
        }

        /**
         * Stops any voice playback in the list first. The recorder takes the microphone and writes
         * AAC in an ADTS stream to the new temp file; prepare comes after all setters and before
         * start. recordStartTime is taken again after prepare so setup time is not counted. Any
         * exception is logged and leaves isRecording false, so the release reports failure.
         */
        private void startRecording() {
            chatAdapter.stopVoicePlayback();

            recordStartTime = System.currentTimeMillis();
            try {
                recordFile = File.createTempFile("record_tmp", ".aac", AppPaths.recordDir());

                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setPreviewDisplay(null);

                    mediaRecorder.prepare();
                }

                recordStartTime = System.currentTimeMillis();
                mediaRecorder.setOnErrorListener((recorder, what, extra) -> onRecorderError(recorder, what, extra));
                mediaRecorder.start();

                isRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logMessage("录音出错：" + e.getMessage());
            }
        }

        /**
         * Stops and releases on a recorder error; the later release then finds isRecording false
         * and treats the take as failed.
         */
        private void onRecorderError(MediaRecorder recorder, int what, int extra) {
            stopRecording();
            LogUtils.logMessage("录音错误");
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
        }

        /**
         * Zones use a 32 dp margin converted to pixels: x below minus the margin arms pause (1), x
         * beyond the button width plus the margin arms cancel (2), anything between returns to
         * recording (3). With a 96 px margin and a 150 px button, x -120 pauses, x 260 cancels and
         * x 100 records. The hint changes only when the zone changes.
         */
        private void onTalkMoved(MotionEvent event) {
            int moveDistance = DialogUtil.dpToPx(32.0F);
            int width = talkButton.getWidth() + moveDistance;

            if (event.getX() < -moveDistance) {
                if (recordState == 1) {
                    return;
                }
                recordState = 1;
                UiUtils.setTextSafe(recordingTipText, "抬起暂停");
            } else if (event.getX() > width) {
                if (recordState == 2) {
                    return;
                }
                recordState = 2;
                UiUtils.setTextSafe(recordingTipText, "抬起取消");
            } else {
                if (recordState == 3) {
                    return;
                }
                recordState = 3;
            }
        }


        /**
         * Resets the display and stops the recorder, then the cancel zone deletes the file, while
         * the recording and pause zones send when the stop succeeded and otherwise show a
         * too-short toast and delete the file. The zone returns to 0.
         */
        private void onTalkReleased(MotionEvent event) {
            updateRecordingState(0);
            boolean success = stopRecording();
            //当前的录音状态 3：录音中，2：取消，1：暂停
            if (recordState == 2) {
                LogUtils.logMessage("删除");
            } else {
                LogUtils.logMessage("发送消息");
                if (success) {
                    sendVoiceMessage();
                } else {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
                    LogUtils.logMessage(CommonUtil.getStringRes(R.string.voice_time_too_short));
                }
            }
            if ((recordState == 2 || !success) && recordFile != null) {
                recordFile.delete();
            }

            recordState = 0;
            recordingTipText.setText("长按录音");
        }

        /**
         * Returns true only when a take was running, stop did not throw and it lasted at least one
         * whole second; e.g. 900 ms gives 0 s and false, 1,200 ms gives true. The error listener
         * is cleared before stop, the recorder is always released and nulled, and recordEndTime
         * set here also names the voice file.
         */
        protected boolean stopRecording() {
            boolean isShort = isRecording;
            isRecording = false;

            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    LogUtils.logMessage("mRecorder.stop()异常：" + e.getMessage());
                    isShort = false;
                } finally {
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                }
            }

            recordEndTime = System.currentTimeMillis();
            if (((recordEndTime - recordStartTime) / 1000L) < 1L) {
                isShort = false;
                LogUtils.logMessage("录音时间小于一秒");
            }
            return isShort;
        }


    }
}
