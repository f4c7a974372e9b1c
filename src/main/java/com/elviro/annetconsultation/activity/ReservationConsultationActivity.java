/*
 * Builds and submits a consultation request for one patient: the user chooses members, a purpose,
 * an immediate or booked time, record authorization and a record validity time, and can add voice
 * clips and record images. Taps all pass through one clickListener, and the screens it opens
 * report back through onActivityResult under request codes 100, 101, 14 and 300. On submit the
 * screen creates a group through TencentImHelper, uploads the attachments and calls
 * updateConsultation, which may first fetch a record token. It then reloads the consultation and
 * either opens chat or shows a sent dialog. Static flags set from member selection choose the
 * submit path, the state code and the last screen. The token field uses the values "MARK",
 * "MARkED" and "GET_ORG_TOKEN_FAIL" to pass control between updateConsultation and
 * fetchRecordToken, and isRecording blocks most actions while a clip is being recorded.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.AttachmentAdapter3;
import com.elviro.annetconsultation.adapter.MemberListAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBelong;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.AttachmentHelper;
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.engine.ReferralApi;
import com.elviro.annetconsultation.engine.event.SetOnlyHolder;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.AttachmentManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.BaseItemView1;
import com.elviro.annetconsultation.view.BaseItemView2;
import com.elviro.annetconsultation.view.ClickListener;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DatePickerDialog;
import com.elviro.annetconsultation.view.PatientInfoView;
import com.elviro.hospital.szykyy.R;
import com.google.gson.GsonBuilder;

import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.MatisseUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The item-click callback serves the image grid (preview), the long-click callback serves the
 * voice list (delete), and the TextWatcher callbacks watch the purpose field. The global-layout
 * callback is empty.
 */
public class ReservationConsultationActivity extends IMBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Kept as a field so that dialog helpers receive this activity as a Context, or as a
     * BaseActivity after a cast, from inside anonymous callbacks.
     */
    private final Context context = this;
    private TextView requestDeptText;
    private TextView applyTimeText;
    private LinearLayout addVoiceLayout;
    private ListView voiceList;
    private LinearLayout addVoiceButtonLayout;
    private TextView volumeStopText;
    private View topRecordLayout;
    private ImageView volumeLeftIcon;
    private ImageView volumeRightIcon;
    private Chronometer recordTimer;
    private TextView volumeCloseText;
    private View authorizeCheckLayout;
    private View appointmentLayout;
    private TextView appointmentText;
    private TextView nowText;
    private ImageView appointmentIcon;
    private TextView appointmentTimeText;
    private ImageView nowIcon;
    private View authorizeLayout;
    private View nowLayout;
    private View payLayout;
    private View choiceDoctorLayout;
    private BaseItemView2 choiceDoctorFinishView;
    private View purposesLayout;
    private BaseItemView1 purposeItem;
    private EditText purposeEdit;
    private View chooseDoctorLine;
    private TextView purposeTitle;
    private BaseItemView1 initialDiagnosisView;
    private PatientInfoView patientInfoView;
    /**
     * Holds the picked appointment as "yyyy-MM-dd HH:mm" text. confirmAppointmentTime fills it and
     * selectNowConsultation clears it to "".
     */
    private String appointmentDateTime = "";
    /**
     * confirmAppointmentTime switches this to "2" once a future appointment is confirmed, and
     * selectNowConsultation switches it back to "1".
     */
    private String consultationType = "1";//默认立即申请1
    /**
     * Every submit path appends the voice and image lists to this list before uploading. An
     * authorization result (request 100) can also append attachments to it.
     */
    private final ArrayList<Attachment> allAttachments = new ArrayList<>();
    /**
     * buildConsultationBelongs clears and refills this list with one entry per chosen member.
     * updateConsultation then attaches it to the consultation.
     */
    private final ArrayList<ConsultationCenterBelong> consultationCenterBelongs = new ArrayList<>();
    /**
     * setMembers replaces this reference. updateConsultation serializes the list into memberInfo
     * and derives the member count from its size.
     */
    private ArrayList<ConsultationMember> members = new ArrayList<>();
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    /**
     * Starts as new AuthorizeBean(true), which matches authorizeChecked starting true. It is
     * replaced by toggleAuthorize, by updateConsultation's token path and by the result of the
     * authorization screen.
     */
    private AuthorizeBean authorizeBean = new AuthorizeBean(true);
    /**
     * Read from the "leagueMemberBean" extra. When it is non-null, addLeagueMember adds it as a
     * fixed member and locks the member picker.
     */
    private LeagueMemberBean leagueMember;
    /**
     * showChosenMembers stores a shallow clone of the last chosen receivers here. The list is
     * saved and restored with the instance state and given back to setMembers.
     */
    private ArrayList<ConsultationMember> tempMembers = new ArrayList<>();
    private final ArrayList<String> imageLocalPaths = new ArrayList<>();
    /**
     * Rebuilt from members in setMembers. submitConsultation refuses to continue while it is null
     * or empty, unless isCenterSelect is set, and createConsultationGroup uses it as the group's
     * member set.
     */
    private ArrayList<String> memberUserIds;
    private NewHospitalBean hospital;
    private PatientBean patient;
    private Consultation consultation;
    private String diagnosis = "";
    private String purpose = "";
    /**
     * Holds either a fetched token or a marker value. "MARK" means nothing has been fetched yet.
     * "MARkED" means updateConsultation is waiting for fetchRecordToken to resume it.
     * "GET_ORG_TOKEN_FAIL" is set by the failure dialog so that a retry fetches again. "" is set
     * when authorization is switched off.
     */
    private String token = "MARK";
    /**
     * Stores the IM session id from onSessionCreated, or the one passed in when updateConsultation
     * suspends itself to fetch a token. The retry dialog reuses it.
     */
    private String sessionId = "";
    /**
     * Mirrors the authorization check mark. toggleAuthorize flips it, and the request-100 result
     * sets it from whether the returned section string is empty.
     */
    private boolean authorizeChecked = true;
    public ClickListener clickListener;
    private View rootView;
    private GridView recordImageGrid;
    private View addRecordImageLayout;
    private TextView recordTimeText;
    private View timeMapLayout;
    private ListView membersList;
    /**
     * Set only by setAppointmentDate after the date has been checked to be in the future.
     * showAppointmentTime formats it.
     */
    private Date appointmentDate = null;
    private AttachmentAdapter voiceAdapter;
    private AttachmentAdapter3 imageAdapter;
    private PopupWindow timePopup;
    private ImageView closePopupIcon;
    private TextView defineText;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private TextView timeText;
    private TextView dateText;
    private TextView conTimeText;
    private TextView conMapText;
    /**
     * Set in startRecording to consultationId + "_" + HHmmss. stopAndSaveRecording reuses it as
     * the remote file name, so a saved clip must follow a start.
     */
    private String audioFileBaseName;
    private File voiceFile;
    private boolean isRecording = false;
    /**
     * Holds the start time in milliseconds while recording. stopAndSaveRecording then overwrites
     * it with the elapsed duration.
     */
    private long recordStartTime;
    private int voiceDuration;
    /**
     * Validity duration in milliseconds, stored as text, taken from a confirmed request-300
     * result. Every token request passes it to requestToken, and it stays "" until a time is
     * confirmed.
     */
    private String dataPermissionTime = "";
    private String applyTime;
    private MemberListAdapter membersAdapter;
    /**
     * Static, so the id is shared by all instances and survives recreation of the activity.
     * readIntentExtras sets it from the "consultationId" extra.
     */
    private static String consultationId;
    /**
     * Static. After showChosenMembers sets it once, updatePayButtonColor turns the pay text green
     * on every call.
     */
    private static Boolean membersShown = false;
    private boolean isThirdEntrance = false;
    /**
     * These static flags come from the member-selection result (request 101). ignoreController
     * defaults to true in that result, and onCreate resets isCenterSelect on a fresh start.
     */
    private static boolean ignoreController = false;
    private static boolean isPreControl = false;
    private static boolean isAfterControl = false;
    private static boolean isCenterSelect = false;
    private static String consultationEntrance = "";
    /**
     * Static counters for the amplitude poll: the number of 100 ms ticks and the sum of the raw
     * amplitudes. releaseRecorder and stopAndSaveRecording both reset them to zero.
     */
    private static int amplitudeTicks = 0;
    private static double amplitudeSum = 0.0;
    /**
     * onMessageEvent calls openChat only while this flag is true.
     */
    private boolean pendingReturn = false;

    /**
     * Built during construction, so it posts to the main thread's looper. It schedules the 100 ms
     * amplitude polls that onDestroy removes.
     */
    private final Handler handler = new Handler();
    private final Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordAmplitude();
        }
    };
    /**
     * Non-null only between a successful prepare in startRecording and releaseRecorder or
     * stopAndSaveRecording. The amplitude poll stops when it finds the recorder null.
     */
    private MediaRecorder recorder;

    {
        // The instance initializer runs before onCreate, so the listener already exists when
        // initViews attaches it to views. It dispatches on the view id; ids it does not list do
        // nothing.
        clickListener = new ClickListener() {
            @Override
            public void onViewClick(View view) {

                switch (view.getId()) {
                    case R.id.iv_volume_close:
                        cancelVoiceRecord();
                        break;

                    case R.id.iv_volume_stop:
                        stopVoiceRecord();
                        break;

                    case R.id.ll_add_voice:
                        // Recording starts only after RECORD_AUDIO is granted, under request code
                        // 100. A denial leaves the screen unchanged.
                        PermissionHelper.requestPermissions3(ReservationConsultationActivity.this, 100, new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                startVoiceRecord();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                        break;

                    case R.id.ll_authorize_consultation_check:
                        toggleAuthorize();
                        break;

                    case R.id.tv_record_time:
                        openRecordConfirm();
                        break;

                    case R.id.tv_basehead_right_text:
                        submitTransfer();
                        break;

                    case R.id.ll_authorize_consultation:
                        openAuthorizeRecord();
                        break;

                    case R.id.iv_basehead_back:
                        confirmExit();
                        break;

                    case R.id.ll_now:
                        selectNowConsultation();
                        break;


                    case R.id.ll_add_record_image:
                        addRecordImage();
                        break;

                    case R.id.ll_appointment:
                        // The argument is ignored: showAppointmentPicker always anchors its popup
                        // on ll_appointment.
                        showAppointmentPicker(headPatientNameText);
                        break;

                    case R.id.tv_con_time:
                        showDateTimePicker();
                        break;

                    case R.id.tv_con_map:
                        showMeetingRoomPicker();
                        break;

                    case R.id.ll_pay_button:
                        submitConsultation();
                        break;

                    case R.id.ll_choice_doctor:
                        // Both member views open the member picker in mode 0, which returns
                        // through request code 101.
                        openMemberSelect(0);
                        break;

                    case R.id.view_choice_doctor_finish:
                        openMemberSelect(0);
                        break;

                    case R.id.view_consultation_purposes_finish:
                        showPurposeInput();
                        break;

                    case R.id.ll_fill_consultation_purposes:
                        showPurposeInput();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Needs consultation to be set, and also hospital and patient unless CONSULTATION_TYPE is 3,
     * because it reads from them right away. initHeadView must run first so that the head view
     * fields are bound before they are styled.
     */
    private void initViews() {
        //头部信息
        initHeadView();
        headView = findViewById(R.id.include_base_head_reservation);
        headView.setBackgroundResource(R.color.common_bg_gray);
        headBackImage.setImageResource(R.drawable.annet_nav_back_black);
        headExtraView.setVisibility(View.GONE);
        headMoreView.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(headRightText, getString(R.string.trans_consultation1));
        headPatientLayout.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(headTitleText, getString(R.string.initiated_consultation));
        // Type 3 is set in readIntentExtras when the patient serial type is "10". In that case the
        // header takes the patient's details from the consultation instead of from the patient
        // bean.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            UiUtils.setTextSafe(headPatientNameText, consultation.getPatientName());
            UiUtils.setPatientBedName(headPatientBedText, "");
            UiUtils.setTextSafe(headPatientAgeText, consultation.getPatientAge());
        } else {
            UiUtils.setTextSafe(headPatientNameText, patient.getPatientName());
            String bedNo = patient.getBedNo();
            UiUtils.setPatientBedName(headPatientBedText, bedNo);
            UiUtils.setTextSafe(headPatientAgeText, patient.getAge());
        }
        headPatientLayout.setVisibility(View.VISIBLE);
        headBackImage.setOnClickListener(clickListener);
        headRightText.setOnClickListener(clickListener);
        rootView = findViewById(R.id.rl_root_view);
        requestDeptText = findViewById(R.id.tv_consulation_hospital);
        applyTimeText = findViewById(R.id.tv_consulation_apply_time);
        addVoiceLayout = findViewById(R.id.ll_add_voice);//添加语音
        voiceList = findViewById(R.id.lv_voice);//语音展示列表
        voiceList.setOnItemLongClickListener(this);
        addVoiceButtonLayout = findViewById(R.id.ll_add_voice_bt);//录音的上方添加录音按钮
        volumeStopText = findViewById(R.id.iv_volume_stop);
        topRecordLayout = findViewById(R.id.rl_top_record);//录音上方的声音框
        volumeLeftIcon = findViewById(R.id.iv_volume_left);//录音上方左边音量图标
        recordTimer = findViewById(R.id.cmt_time);//录音上方的计时器
        volumeRightIcon = findViewById(R.id.iv_volume_right);//录音上方右边音量图标
        volumeCloseText = findViewById(R.id.iv_volume_close);//录音上方取消按钮
        LinearLayout topApplyLayout = findViewById(R.id.ll_top_apply);//立即申请 / 预约申请选项卡整个部分
        appointmentText = findViewById(R.id.tv_appointment_text);//预约申请的文字
        nowText = findViewById(R.id.tv_now_text);//立即申请的文字
        appointmentIcon = findViewById(R.id.iv_consulation_type_appointment);//预约申请的勾叉
        appointmentTimeText = findViewById(R.id.tv_consulation_appointment_time);//预约申请的时间（左选项卡勾叉的正下面）
        nowIcon = findViewById(R.id.iv_consulation_type_now);//立即申请的勾叉
        addVoiceLayout.setOnClickListener(clickListener);
        volumeStopText.setOnClickListener(clickListener);
        volumeCloseText.setOnClickListener(clickListener);
        authorizeCheckLayout = findViewById(R.id.ll_authorize_consultation_check);
        authorizeCheckLayout.setOnClickListener(clickListener);


        nowLayout = findViewById(R.id.ll_now);

        payLayout = findViewById(R.id.ll_pay_button);
        choiceDoctorLayout = findViewById(R.id.ll_choice_doctor);
        choiceDoctorFinishView = findViewById(R.id.view_choice_doctor_finish);
        purposesLayout = findViewById(R.id.ll_fill_consultation_purposes);
        purposeItem = findViewById(R.id.view_consultation_purposes_finish);
        purposeItem.setModle(0);
        purposeEdit = ((EditText) purposeItem.findViewById(R.id.et_view_base_text));
        purposeEdit.addTextChangedListener(this);
        chooseDoctorLine = findViewById(R.id.view_line_choice_doctor);
        appointmentLayout = findViewById(R.id.ll_appointment);
        purposeTitle = purposeItem.findViewById(R.id.tv_view_base_title);
        authorizeLayout = findViewById(R.id.ll_authorize_consultation);
        authorizeLayout.setOnClickListener(clickListener);
        nowLayout.setOnClickListener(clickListener);
        appointmentLayout.setOnClickListener(clickListener);
        payLayout.setOnClickListener(clickListener);
        choiceDoctorLayout.setOnClickListener(clickListener);
        choiceDoctorFinishView.setOnClickListener(clickListener);
        purposesLayout.setOnClickListener(clickListener);
        purposeItem.setOnClickListener(clickListener);
        //申请科室，申请时间
        String orgName;
        String deptName;
        // For type 3 the applying organization and department come from the consultation, and both
        // authorization rows are hidden. Otherwise they come from the hospital bean.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            // 会诊类型为3时隐藏是否授权病历
            orgName = consultation.getOrgName();
            deptName = consultation.getDepartmentName();
            findViewById(R.id.ll_authorize_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_authorize).setVisibility(View.INVISIBLE);
        } else {
            orgName = hospital.getOrgName();
            deptName = hospital.getUserDataAccount().getDeptName();
        }
        requestDeptText.setText(String.format(CommonUtil.getStringRes(R.string.request_dept), orgName, deptName));
        // The apply time is captured once, when the views are built. updateConsultation later
        // sends this same value.
        applyTime = DateUtils.formatDateTime(System.currentTimeMillis());
        applyTimeText.setText(String.format(CommonUtil.getStringRes(R.string.request_time), applyTime));
        //初步诊断——初始化信息
        diagnosis = consultation.getDiagnosis();
        //——初始化病人信息
        if (consultation.getCONSULTATION_TYPE() == 3) {
            // A type 3 consultation may arrive without a patient bean, so one is built from the
            // consultation's patient fields before the info view shows it.
            patient = new PatientBean();
            patientInfoView = findViewById(R.id.view_patient_info);
            patient.setPatientName(consultation.getPatientName());
            patient.setAge(consultation.getPatientAge());
            patient.setGender(consultation.getPatientGender());
            patient.setDeptName(consultation.getPatientDepartment());
            patient.setPatientSno(consultation.getPatientSno());
            patient.setHospital(consultation.getPatientHospital());
            patientInfoView.setPatientInfo(patient);
        } else {
            // The patient bean passed in gets its hospital from the hospital's focus patient
            // before it is displayed.
            patient.setHospital(hospital.getFocusPatient().getHospital());
            patientInfoView = findViewById(R.id.view_patient_info);
            patientInfoView.setPatientInfo(patient);
        }
        //添加拍照
        addRecordImageLayout = findViewById(R.id.ll_add_record_image);
        addRecordImageLayout.setOnClickListener(clickListener);
        //病历有效时间和初步诊断的实例化
        recordTimeText = findViewById(R.id.tv_record_time);
        recordTimeText.setOnClickListener(clickListener);
        initialDiagnosisView = findViewById(R.id.view_initial_diagnosis);
        initialDiagnosisView.setContext(diagnosis);
        initialDiagnosisView.setModle(1);
        TextView diagnosisEdit = initialDiagnosisView.findViewById(R.id.tv_view_base_text);
        TextView diagnosisTitle = initialDiagnosisView.findViewById(R.id.tv_view_base_title);
        // A patient state of "0" gives the diagnosis row a discharge-record title. Any other state
        // uses the initial-diagnosis string.
        diagnosisTitle.setText("0".equals(patient.getPatientState()) ? "出院记录" : CommonUtil.getStringRes(R.string.first_diagnose));
        ImageView diagnosisIcon = initialDiagnosisView.findViewById(R.id.im_view_base_icon);
        diagnosisIcon.setVisibility(View.INVISIBLE);
        //-实例化图片展示列表
        recordImageGrid = findViewById(R.id.gv_record_image);
        //预约日期，时间和地点选择
        timeMapLayout = findViewById(R.id.ll_time_map);
        conTimeText = findViewById(R.id.tv_con_time);
        conTimeText.setOnClickListener(clickListener);
        conMapText = findViewById(R.id.tv_con_map);
        conMapText.setOnClickListener(clickListener);
        // For one specific app name the record validity row is hidden. onActivityResult hides it
        // again after a request-300 result.
        if (CCPApplication.getAppName().equals("妇幼远程通")) {
            recordTimeText.setVisibility(View.INVISIBLE);
        }
        //图片列表变化时按数量调整高度
        imageAdapter = new AttachmentAdapter3(this, imageAttachments, R.layout.item_authorize_record_add_photo, new AttachmentAdapter3.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                LayoutUtils.setGridHeight(recordImageGrid, imageAttachments.size());
                imageAdapter.notifyDataSetChanged();
            }
        });
        recordImageGrid.setAdapter(imageAdapter);
        recordImageGrid.setOnItemClickListener(this);
        // Runs last because it disables choiceDoctorFinishView, which must already be bound.
        addLeagueMember();
    }

    /**
     * Sends the assembled consultation to the server. When the type is not 3 and no valid token
     * has been fetched, it first suspends itself: it records the session id, marks the token
     * "MARkED" and starts a token fetch. fetchRecordToken calls this method again once a
     * 32-character token arrives, and this branch is then skipped.
     */
    private void updateConsultation(String sessionId) {
        if (consultation.getCONSULTATION_TYPE() != 3) {
            if ("MARK".equals(token) || "GET_ORG_TOKEN_FAIL".equals(token)) {
                token = "MARkED";
                this.sessionId = sessionId;
                authorizeBean = new AuthorizeBean(true);
                // The section string returned here is discarded; the token is fetched with an
                // empty section.
                AuthorizeRecordActivity.getSectionString(authorizeBean);
                fetchRecordToken("");
                return;
            }
        }

        DialogUtil.showLoadingDialog((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_3_3), true);
        // The voice and image lists are appended to allAttachments on every call.
        allAttachments.addAll(voiceAttachments);
        allAttachments.addAll(imageAttachments);
        // Only fields marked with Gson's @Expose are written into the member JSON.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String memberInfo = gsonBuilder.create().toJson(members);
        // When a consultation center makes the choice, the member list is cleared and memberInfo
        // is sent empty, so the member count below becomes "1".
        if (isCenterSelect) {
            if (members != null) {
                members.clear();
            }
            memberInfo = "";
        }
        JsonUtils.printJson(allAttachments);
        // Falls back to the general-consultation string when the purpose field is blank.
        purpose = purposeEdit.getText().toString();
        if (CommonUtil.isBlank(purpose)) {
            purpose = CommonUtil.getStringRes(R.string.general_consultation);
        }

        // The title is the patient name followed by a fixed suffix, with every space removed.
        String title = patient.getPatientName() + CommonUtil.getStringRes(R.string.people_consultation);
        title = title.replace(" ", "");
        consultation.setMembers(members);
        consultation.setConsultationType(consultationType);
        consultation.setApplyTime(applyTime);
        consultation.setPurpose(purpose);
        consultation.setState(computeConsultationState());
        consultation.setIgnoreController(ignoreController);
        consultation.setConsultationId(consultationId);
        consultation.setTitle(title);
        consultation.setConsultationType(consultationType);
        consultation.setPurpose(purpose);
        consultation.setMemberInfo(memberInfo);
        // The two integers are added before the string is appended, so 2 members give "3": the
        // applicant is counted as well.
        consultation.setMemberCount(members.size() + 1 + "");
        consultation.setSessionId(sessionId);
        consultation.setDiagnosis(diagnosis);
        consultation.setToken(token);
        consultation.setConsultationCenterBelongs(consultationCenterBelongs);
        //预约会诊添加会诊日期和地点
        String tempAppointmentTimeText = conTimeText.getText().toString();
        String tempAppointmentMapText = conMapText.getText().toString();
        if (tempAppointmentTimeText.equals("选择会诊时间")) {
            tempAppointmentTimeText = "";
        }
        if (tempAppointmentMapText.equals("选择会诊地点")) {
            tempAppointmentMapText = "";
        }
        // For entrance "3", both the time and the place must be picked before the request is sent.
        if (isThirdEntranceFlag()) {
            if (tempAppointmentTimeText.equals("") || tempAppointmentMapText.equals("")) {
                ToastUtils.show("请选择会诊时间和地点");
                return;
            }
        }
        consultation.setAppointmentTime(tempAppointmentTimeText);
        consultation.setLocation(tempAppointmentMapText);
        consultation.setConsultationEntrance(consultationEntrance);

        // On success the consultation is reloaded, which leads to openChat. For type 3 the medical
        // record state is also set to "2". On failure the retry dialog opens, which also sets
        // token to "GET_ORG_TOKEN_FAIL".
        ConsultationService.getInstance().modifyConsultation(consultation, new ConsultationService.ResultCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logMessage("修改会诊成功！");
                reloadConsultation(consultationId);
                if (consultation.getCONSULTATION_TYPE() == 3) {
                    MedicalRecordEngine.getInstance().updateMedicalState(consultation.getPatientSno(), "2", new ResponseCallBack() {
                        @Override
                        public void failCallBack(String errorMessage) {
                            LogUtils.logMessage(errorMessage);
                        }

                        @Override
                        public void successCallBack(Object object) {
                            LogUtils.logMessage("修改病历状态成功！");
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                LogUtils.logMessage("修改会诊失败！");
                String failMessage = CommonUtil.getStringRes(R.string.consultation_info_upload_fail);
                showCreateFailDialog(failMessage);
            }
        });
    }

    private void selectNowConsultation() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // Switches back to an immediate request. It clears the stored appointment, hides its label
        // and moves the highlight to the "now" tab.
        appointmentDateTime = "";
        appointmentTimeText.setVisibility(View.GONE);
        appointmentIcon.setVisibility(View.GONE);
        nowIcon.setVisibility(View.VISIBLE);
        nowLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
        appointmentLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
        appointmentText.setTextColor(getResources().getColor(R.color.common_font_black));
        appointmentTimeText.setTextColor(getResources().getColor(R.color.common_font_black));
        nowText.setTextColor(getResources().getColor(R.color.common_font_blue));
        consultationType = "1";
    }

    /**
     * Takes a level in tenths of a decibel and truncates it to pick one of seven icon pairs, two
     * levels per pair. For example, an amplitude of 1000 gives 60 dB, which becomes 6.0 and shows
     * pair 4.
     */
    private void updateVolumeIcon(double amplitudeLog) {
        switch ((int) amplitudeLog) {
            case 0:
            case 1:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_1);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_1);
                break;

            case 2:
            case 3:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_2);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_2);
                break;

            case 4:
            case 5:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_3);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_3);
                break;

            case 6:
            case 7:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_4);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_4);
                break;

            case 8:
            case 9:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_5);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_5);
                break;

            case 10:
            case 11:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_6);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_6);
                break;

            default:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_7);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    /**
     * 会诊入口为3时需要选择预约时间和地点
     */
    private boolean isThirdEntranceFlag() {
        // The flag is set in onActivityResult when the member picker reports entrance "3".
        return isThirdEntrance;
    }

    private void addLeagueMember() {
        if (leagueMember == null) {
            return;
        }
        //不允许再次点击
        ImageView v = choiceDoctorFinishView.findViewById(R.id.iv_select_contrast);
        // Hides the selector arrow and disables the member view, so the preset league member
        // cannot be swapped out.
        v.setVisibility(View.GONE);
        choiceDoctorFinishView.setEnabled(false);
        //添加成员信息
        ConsultationMember member = new ConsultationMember(leagueMember, consultationId);
        // Adds the member to tempMembers and shows it through setMembers, which also builds
        // memberUserIds so that submit accepts the choice.
        tempMembers.add(member);
        setMembers(tempMembers);
    }

    private void setAppointmentDate(Date date) {
        // Dates before the current moment are rejected with a toast, and the previous choice is
        // kept.
        if (date.before(new Date())) {
            ToastUtils.show("预约时间不能在当前时间之前");
            return;
        }
        appointmentDate = date;
        showAppointmentTime();
    }

    /**
     * Polls the recorder every 100 ms while it exists. Each call adds the raw peak amplitude to a
     * running sum and turns it into a level for the volume icons.
     */
    private void updateRecordAmplitude() {
        if (recorder != null) {
            // MediaRecorder.getMaxAmplitude returns the peak since the previous call, so each tick
            // measures only the last 100 ms.
            double ratio = (double) recorder.getMaxAmplitude();
            amplitudeSum += ratio;
            double db = 0;// 分贝
            // The reference value is 1, so an amplitude of 0 or 1 counts as 0 dB.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio / 1);
            }
            // If more than 10 ticks, about one second, pass with a summed amplitude of zero, the
            // microphone is treated as delivering no sound. Recording is stopped, the UI is reset
            // and a permission hint is shown.
            amplitudeTicks++;
            //持续无声音时，提醒用户无法录音
            if (amplitudeTicks > 10 && amplitudeSum == 0) {
                recordTimer.stop();
                releaseRecorder();
                amplitudeTicks = 0;
                amplitudeSum = 0;
                isRecording = false;
                addVoiceButtonLayout.setVisibility(View.VISIBLE);
                topRecordLayout.setVisibility(View.GONE);
                addVoiceLayout.setClickable(true);
                PermissionHelper.showPermissionFailDialogWithMessage(this, CommonUtil.getStringRes(R.string.record_fail_tip));
                return;
            }
            // The dB value is divided by ten to get the level updateVolumeIcon expects. For
            // example, 45 dB becomes level 4.5, which shows pair 3.
            db = db / 10;
            updateVolumeIcon(db);
            // The poll schedules itself again. It stops once the recorder is null, and onDestroy
            // also removes it.
            handler.postDelayed(amplitudeRunnable, 100);
        }
    }

    /**
     * Used as the change callback of the grid adapter that restoreViewsState builds.
     */
    private void refreshImageGrid() {
        //刷新一下图片列表的高度
        LayoutUtils.setGridHeight(recordImageGrid, imageAttachments.size());
        imageAdapter.notifyDataSetChanged();
    }

    private void deleteVoiceAttachment(int index, DialogInterface dialog, int which) {
        // Removes the clip at the long-pressed position, then refreshes the list and measures its
        // height again so that the layout shrinks.
        voiceAttachments.remove(voiceAttachments.get(index));
        ((BaseAdapter) voiceList.getAdapter()).notifyDataSetChanged();
        setListViewHeight(voiceList);
        dialog.dismiss();
    }

    /**
     * Runs updateConsultation again with the stored session id. The failure dialog has already set
     * token to "GET_ORG_TOKEN_FAIL", so a non-type-3 consultation fetches a token first.
     */
    private void retrySubmitConsultation(DialogInterface dialog, int which) {
        dialog.dismiss();
        //重新请求网络
        updateConsultation(sessionId);
    }

    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    private void dismissTimePopup(View v) {
        timePopup.dismiss();
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * The picker's month starts at zero, so one is added for display.
     */
    private void onDateSelected(DatePicker picker, int year, int month, int dayOfMonth) {
        dateText.setText(String.format(CommonUtil.getStringRes(R.string.date_y_m_d), year, month + 1, dayOfMonth));
    }

    /**
     * Hour and minute are not zero-padded; 9:05 is shown as "9:5".
     */
    private void onTimeSelected(TimePicker picker, int hour, int minute) {
        timeText.setText(hour + ":" + minute);
    }

    /**
     * Confirms a booked time from the popup's date and time labels. Only a time strictly later
     * than the current minute is accepted; the type then becomes "2" and the booking tab is
     * highlighted.
     */
    private void confirmAppointmentTime(View v) {
        appointmentDateTime = dateText.getText().toString() + timeText.getText().toString();
        // The year and month markers become "-" and the day marker becomes a space, so the joined
        // text reads like "yyyy-MM-dd H:m". SimpleDateFormat parses leniently, so an unpadded time
        // such as "9:5" is read as 09:05.
        appointmentDateTime = appointmentDateTime.replace(CommonUtil.getStringRes(R.string.date_year), "-").replace(CommonUtil.getStringRes(R.string.date_month), "-").replace(CommonUtil.getStringRes(R.string.date_day), " ");
        try {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date nowTime = new Date();
            String nowTimeString = ft.format(nowTime);
            // The current time is formatted and parsed again, which drops seconds, so both values
            // are compared at minute precision.
            Date chooseTime = ft.parse(appointmentDateTime);
            nowTime = ft.parse(nowTimeString);
            // A time equal to the current minute is rejected as well as an earlier one.
            if (!chooseTime.after(nowTime)) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.appointment_time_tip));
                return;
            }
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        // If parsing threw, the exception is only printed and the selection is still applied
        // below.
        appointmentLayout.setSelected(true);
        appointmentTimeText.setText(appointmentDateTime);
        appointmentTimeText.setVisibility(View.VISIBLE);
        appointmentIcon.setVisibility(View.VISIBLE);
        nowIcon.setVisibility(View.GONE);
        nowLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
        appointmentLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
        appointmentText.setTextColor(getResources().getColor(R.color.common_font_blue));
        appointmentTimeText.setTextColor(getResources().getColor(R.color.common_font_blue));
        nowText.setTextColor(getResources().getColor(R.color.common_font_black));
        consultationType = "2";
        timePopup.dismiss();
    }

    private void finishAfterCreate(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    private void onRecordError(MediaRecorder mediaRecorder, int what, int extra)
    {
        //出现错误就停止录制，争取把之前的内容录出来
        stopAndSaveRecording();
        // Whatever was recorded before the error is saved first, and then the user is told about
        // the error.
        ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
    }

    /**
     * Asks for storage permission under code 1, then opens the image picker under request code 14,
     * which onActivityResult handles.
     */
    private void addRecordImage() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        PermissionHelper.requestPermissions3(this, 1, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                MatisseUtil.start(ReservationConsultationActivity.this, 14);
            }

            @Override
            public void onDenied() {
                PermissionHelper.showPermissionFailDialogWithMessage(ReservationConsultationActivity.this, CommonUtil.getStringRes(R.string.write_external_storage_fail_tip));
            }
        });
    }

    /**
     * 开始语音录制
     */
    private void startVoiceRecord() {
        // The recording panel is shown before the recorder starts. If startRecording fails it
        // leaves recorder null, and cancelVoiceRecord restores the panel.
        addVoiceButtonLayout.setVisibility(View.GONE);
        topRecordLayout.setVisibility(View.VISIBLE);
        startRecording();
        if (recorder == null) {
            cancelVoiceRecord();
            return;
        }
        recordTimer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
        // Resetting the base to elapsedRealtime makes the chronometer count from zero.
        recordTimer.setBase(SystemClock.elapsedRealtime());// 计时器清零
        recordTimer.start();
        // The first poll runs right away; later polls are posted at 100 ms intervals.
        updateRecordAmplitude();
        // The add-voice button is disabled so that a second recording cannot start over the first.
        addVoiceLayout.setClickable(false);
        isRecording = true;
    }

    private void openAuthorizeRecord() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        Intent intent = new Intent();
        // The consultation id comes from the launching intent, not from the static field.
        intent.putExtra("consultationId", getIntent().getStringExtra("consultationId"));
        intent.putExtra("patient", patient);
        intent.putExtra("hospital", hospital);
        Bundle bundle = new Bundle();
        bundle.putSerializable("authorizeBean", authorizeBean);
        intent.putExtras(bundle);
        intent.setClass(this, AuthorizeRecordActivity.class);
        // REORDER_TO_FRONT brings an existing authorization screen to the front instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The result arrives under code 100 with the chosen section string and bean.
        startActivityForResult(intent, 100);
    }

    private void openRecordConfirm() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        Intent intent = new Intent(this, RecordConfirmActivity.class);
        intent.putExtra("selectPatient", patient);
        intent.putExtra("hospital", hospital);
        intent.putExtra("mMode", 100);
        // The label prefix is removed, so the confirm screen gets back only the previously chosen
        // duration text.
        String tempTimeText = recordTimeText.getText().toString();
        if (!CommonUtil.isBlank(tempTimeText)) {
            intent.putExtra("selectedTime", tempTimeText.replace(CommonUtil.getStringRes(R.string.medical_power_time), ""));
        }
        // A confirmed choice comes back under request 300 with result 400.
        startActivityForResult(intent, 300);
    }

    /**
     * 取消语音录制
     */
    private void cancelVoiceRecord() {
        // Discards the take: the recorder is released without creating an attachment.
        recordTimer.stop();
        releaseRecorder();
        addVoiceButtonLayout.setVisibility(View.VISIBLE);
        topRecordLayout.setVisibility(View.GONE);
        addVoiceLayout.setClickable(true);
        isRecording = false;
    }

    /**
     * 添加选中的图片到申请参数中
     */
    private void addSelectedImages(List<Uri> mSelected) {
        // The grid is resized for the existing count plus the whole selection before duplicates
        // are filtered out.
        if (imageAttachments.size() != 0) {
            LayoutUtils.setGridHeight(recordImageGrid, (mSelected.size() + imageAttachments.size()));
        } else {
            LayoutUtils.setGridHeight(recordImageGrid, mSelected.size());
        }
        // The random suffix is 0 to 98. It separates files named within the same millisecond.
        Random rand = new Random();
        for (int i = 0; i < mSelected.size(); i++) {
            // The picker returns content URIs, which are turned into file paths so they can be
            // matched against attachmentLocal.
            String imagePath = MatisseUtil.uri2Path(this, mSelected.get(i));
            //已经包含的图片不再添加
            AttachmentManager attachmentManager = new AttachmentManager();
            // A path already in imageAttachments is skipped, so picking the same photo twice adds
            // it once.
            boolean isIncludeImage = attachmentManager.containsLocal(imageAttachments, imagePath);
            if (isIncludeImage) {
                //不处理
                LogUtils.logMessage("isIncludeImage:" + imagePath);
            } else {
                //根据本地图片路径生成云服务器路径
                File attachmentFile = new File(imagePath);
                // The remote path is a date folder plus consultationId, then the time in
                // milliseconds without its first five digits, then the random number. A 13-digit
                // value keeps its last eight digits.
                String formatDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String currentTime = System.currentTimeMillis() + "";
                currentTime = currentTime.substring(5);
                String attachmentRemotePath = FileUploadHelper.consultationAttachmentPath(formatDate, consultation.getConsultationId() + "_" + currentTime + rand.nextInt(99), FileUtils.getFileExtension(attachmentFile.getName()));
                Attachment attachment = new Attachment("2", attachmentRemotePath, imagePath, "", "");
                attachment.setConsultationId(consultation.getConsultationId());
                attachment.setFlag("1");
                attachment.setAttachmentOwner(UserSession.getUserId());
                attachment.setAttachmentAttribute("1");
                // Upload starts as soon as the image is added. The grid adapter refreshes when it
                // reports back, and checkAttachmentsUploaded holds the submit until every upload
                // has finished.
                imageAttachments.add(attachment);
                AttachmentHelper.uploadPicked(attachment, ((AttachmentAdapter3) recordImageGrid.getAdapter())::notifyDataSetChanged);
                recordImageGrid.setVisibility(View.VISIBLE);
                recordImageGrid.smoothScrollToPosition(imageAttachments.size() - 1);
            }
        }
        // The adapter gets the full list again after the loop.
        AttachmentAdapter3 adapter = (AttachmentAdapter3) recordImageGrid.getAdapter();
        adapter.setData(imageAttachments);
        // The list is also cached under "ImageAttachments". restoreFromBundle reads that cache
        // before the bundle.
        if (imageAttachments.size() != 0) {
            CacheUtil.put(imageAttachments, "ImageAttachments");
        }
    }

    /**
     * Switches record authorization on or off. Switching on resets the bean to full authorization
     * and fetches a token for its section string. Switching off sets token to "", and
     * updateConsultation does not treat "" as needing a fetch.
     */
    private void toggleAuthorize() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        if (!authorizeChecked) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_all_select));
            authorizeBean = new AuthorizeBean(true);
            ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_general_check_blue);
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(ThemeResources.getHeaderColor()));
            fetchRecordToken(AuthorizeRecordActivity.getSectionString(authorizeBean));
        } else {
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_all_cancel));
            authorizeBean = new AuthorizeBean(false);
            ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_check_circle_grey);
            findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));
            token = "";
        }
        // The flag is flipped last, so the branch above is chosen by the previous state.
        authorizeChecked = !authorizeChecked;
    }

    /**
     * Builds a new referral request from the hospital's focus data and the patient bean. It is
     * used when the consultation type is not 3, and also when the referral-failure dialog is
     * retried.
     */
    private void createTransConsultation() {
        //创建转诊申请
        Consultation consultation = new Consultation();
        // The local consultation shadows the field; only the diagnosis is taken from the field.
        AdviceDataManager adviceDataManager = AdviceDataManager.getInstance();
        adviceDataManager.getPatient();
        String applicantAccount = UserSession.getUserId();
        String title = CommonUtil.getStringRes(R.string.consultation_title);
        String applicantOrgCode = "";
        String applicantOrgName = "";
        String applyDeptCode = "";
        String applyDeptName = "";
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        // If there is no user info manager, the method returns without creating anything.
        if (userInfoManager == null) {
            return;
        }
        FriendsBaseInfoBean tempUserInfo = userInfoManager.getFriendsCache().getFriendInfo(UserSession.getOrgCode(), UserSession.getUserId());
        // The organization name falls back from the cached friend info to the hospital, then to
        // the session, then to the hospital again. The department name also falls back in several
        // steps.
        applicantOrgCode = hospital.getOrgCode();
        applicantOrgName = tempUserInfo.getOrgName();
        if (CommonUtil.isBlank(applicantOrgName)) {
            applicantOrgName = hospital.getOrgName();
            if (CommonUtil.isBlank(applicantOrgName)) {
                applicantOrgName = UserSession.getOrgName();
            }
            if (CommonUtil.isBlank(applicantOrgName)) {
                applicantOrgName = hospital.getOrgName();
            }
        }
        applyDeptCode = hospital.getFocusInfo().getDepartmentCode();
        applyDeptName = tempUserInfo.getDepartmentName();
        if (CommonUtil.isBlank(applyDeptName)) {
            applyDeptName = UserSession.getDeptName();
            if (CommonUtil.isBlank(applyDeptName)) {
                applyDeptName = hospital.getFocusInfo().getDepartmentName();
            }
            if (CommonUtil.isBlank(applyDeptName)) {
                applyDeptName = hospital.getUserDataAccount().getDeptName();
            }
        }
        String patientNo = hospital.getFocusPatient().getPatientSno();
        String patientHospital = hospital.getOrgName();
        String patientDepartment = hospital.getFocusInfo().getDepartmentName();
        String patientName = patient.getPatientName();
        String patientGender = patient.getGender();
        String patientAge = patient.getAge();
        String patientBed = patient.getBedNo();
        String patientSno = patient.getPatientNo();
        String diagnosis = this.consultation.getDiagnosis();
        //填充配置
        String cdsAddress = hospital.getOrganizationConfig().getCdsAddress();

        // cdsAddress must have the form host:port and contain a ':'. For example, "h:8080" gives
        // ip "h" and port "8080". When VPN is on, the VPN settings replace both.
        String ip = cdsAddress.substring(0, cdsAddress.indexOf(':'));
        String port = cdsAddress.substring(cdsAddress.indexOf(':') + 1);
        boolean isVpn = hospital.getOrganizationConfig().getIsVpn();
        if (isVpn) {
            ip = hospital.getOrganizationConfig().getVpnIp();
            port = hospital.getOrganizationConfig().getVpnPort();
            String vpnUsername = hospital.getOrganizationConfig().getVpnUsername();
            String vpnPassword = hospital.getOrganizationConfig().getVpnPassword();
            consultation.setVpnIp(ip);
            consultation.setVpnPort(port);
            consultation.setVpnUser(vpnUsername);
            consultation.setVpnPassword(vpnPassword);
        }
        consultation.setApplicant(applicantAccount);
        consultation.setTitle(title);
        consultation.setOrgCode(applicantOrgCode);
        consultation.setOrgName(applicantOrgName);
        consultation.setDepartmentNo(applyDeptCode);
        consultation.setDepartmentName(applyDeptName);
        consultation.setPatientHospital(patientHospital);
        consultation.setPatientDepartment(patientDepartment);
        consultation.setPatientName(patientName);
        consultation.setPatientGender(patientGender);
        consultation.setPatientAge(patientAge);
        consultation.setPatientBedNo(patientBed);
        consultation.setPatientSno(patientNo);
        consultation.setPatientSnoType("2");
        consultation.setConsultationType("1");
        consultation.setAppointmentTime("");
        consultation.setPurpose("");
        consultation.setState("0");
        // The expression concatenates to the string "11".
        consultation.setMemberCount(1 + "" + (1));
        consultation.setDiagnosis(diagnosis);
        consultation.setPatientNo(patientSno);
        ReferralApi.getInstance().createReferral(consultation, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                DialogUtil.dismissAll();
                showTransCreateFail();
            }

            @Override
            public void successCallBack(Object object) {
                // The referral service returns the new id as a String. It is stored on the
                // consultation and passed to ApplyReferralActivity, and this screen then finishes.
                String transConsultationId = (String) object;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                consultation.setCONSULTATION_TYPE(1);
                consultation.setTransConsultationId(transConsultationId);
                bundle.putString("transConsultationId", transConsultationId);
                bundle.putSerializable("consultation", consultation);
                bundle.putSerializable("hospital", hospital);
                bundle.putSerializable("patient", patient);
                intent.putExtras(bundle);
                intent.setClass(ReservationConsultationActivity.this, ApplyReferralActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns true only when every voice and image attachment reports its upload as finished,
     * whether or not it succeeded. Empty lists give true.
     */
    private boolean checkAttachmentsUploaded() {
        boolean isAllUploaded = true;
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (voiceAttachments.size() != 0) {
            attachments.addAll(voiceAttachments);
        }
        if (imageAttachments.size() != 0) {
            attachments.addAll(imageAttachments);
        }
        LogUtils.logMessage("上传附件的信息：" + attachments.toString());
        for (int i = 0; i < attachments.size(); i++) {
            if (!attachments.get(i).getUpdateFinish()) {
                isAllUploaded = false;
            } else if (attachments.get(i).getUpdateFinish()) {
                if (attachments.get(i).getUpdateSuccess()) {
                } else {
                }
            }
        }
        return isAllUploaded;
    }

    /**
     * 发起转诊申请
     */
    private void transferConsultation() {
        // Type 3 path: the consultation received through the intent is sent as the referral
        // request unchanged.
        ReferralApi.getInstance().createReferral(consultation, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                DialogUtil.dismissAll();
                showTransCreateFail();
            }

            @Override
            public void successCallBack(Object object) {
                String transConsultationId = (String) object;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                consultation.setTransConsultationId(transConsultationId);
                bundle.putString("transConsultationId", transConsultationId);
                bundle.putSerializable("consultation", consultation);
                intent.putExtras(bundle);
                intent.setClass(ReservationConsultationActivity.this, ApplyReferralActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void releaseRecorder() {
        // Resets the silence counters so that the next recording starts a new one-second check.
        amplitudeTicks = 0;
        amplitudeSum = 0;
        if (recorder != null) {
            // The error listener is removed before stop so that a failure while stopping cannot
            // call onRecordError again.
            recorder.setOnErrorListener(null);
            // MediaRecorder.stop throws if no valid audio was captured. That exception is
            // swallowed here, and the recorder is still released.
            try {
                recorder.stop();
            } catch (Exception e) {
                // 停止失败时直接释放
            } finally {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    private void openMemberSelect(int mode) {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // Mode 0 opens the consultation member picker and mode 1 opens organization friends; both
        // report under code 101. Any other mode does nothing.
        if (0 == mode) {
            Intent intent = new Intent(this, SelectConsultationMemberActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("isConsultation", true);//是创建会诊入口
            intent.putExtra("consultation", consultation);
            startActivityForResult(intent, 101);
        } else if (1 == mode) {
            Intent intent = new Intent(this, OrganizationFriendsActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("isConsultation", true);//是创建会诊入口
            startActivityForResult(intent, 101);
        }
    }

    private void showDateTimePicker() {
        // The picker offers month, day, hour and minute, and the year range is fixed to the
        // current year.
        DatePickerDialog dialog = new DatePickerDialog(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        Calendar c = Calendar.getInstance();//获取当前时间
        dialog.setYearRange(c.get(Calendar.YEAR), c.get(Calendar.YEAR));//设置年份
        dialog.setDate(new Date());
        dialog.setCyclic(false);
        dialog.setCancelable(true);
        dialog.setTitle("选择预约时间");
        dialog.setTextSize(14);
        // setAppointmentDate rejects a past time and writes an accepted one into conTimeText.
        dialog.setOnTimeSelectListener(date -> setAppointmentDate(date));
        dialog.show();
    }

    private void showChosenMembers(ArrayList<ConsultationMember> receivers) {
        // Shows the chosen receivers except the current user, sizes the list to fit every row, and
        // marks members as shown.
        membersList = choiceDoctorFinishView.findViewById(R.id.lv_members);
        //隐藏申请人

        tempMembers = (ArrayList<ConsultationMember>) receivers.clone();
        // tempMembers above keeps a shallow clone of the full list, including the user, so it can
        // be saved.
        ArrayList<ConsultationMember> otherMembers = new ArrayList<>();
        for (ConsultationMember member : receivers) {
            if (UserSession.getUserId().equals(member.getUserId())) {
                continue;
            }
            otherMembers.add(member);
        }
        membersAdapter = new MemberListAdapter(ReservationConsultationActivity.this, otherMembers, R.layout.view_members_list);
        membersList.setAdapter(membersAdapter);
        // Each row is measured with unspecified size and the heights are added up. For example,
        // three 60 px rows with a 1 px divider give 182 px, so the list needs no scrolling of its
        // own.
        int totalHeight = 0;
        for (int i = 0; i < membersAdapter.getCount(); i++) {
            View listItem = membersAdapter.getView(i, null, membersList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = membersList.getLayoutParams();
        layoutParams.height = totalHeight + (membersList.getDividerHeight() * (membersAdapter.getCount() - 1));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
        // Margins are set in pixels on the existing layout params.
        margin.setMargins(10, 10, 10, 10);
        membersList.setLayoutParams(layoutParams);
        // The adapter is new, so a deferred notify is enough.
        membersList.deferNotifyDataSetChanged();
        findViewById(R.id.view_line_in_choice_doctor_top).setVisibility(View.VISIBLE);
        choiceDoctorFinishView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_choice_doctor_tittle).setVisibility(View.GONE);
        // Once set, the static flag stays true, and updatePayButtonColor turns the pay text green.
        membersShown = true;
        updatePayButtonColor();
    }

    private void submitTransfer() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // The progress dialog is dismissed only on failure; on success this screen finishes.
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_create_trans_list));
        if (consultation.getCONSULTATION_TYPE() == 3) {
            transferConsultation();
        } else {
            createTransConsultation();
        }
    }

    /**
     * Writes appointmentDate into conTimeText. updateConsultation and submitConsultation later
     * read it from that label.
     */
    private void showAppointmentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = format.format(appointmentDate);
        UiUtils.setTextSafe(conTimeText, dateString);
    }

    private void confirmExit() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        showQuitDialog();
    }

    private void showDeleteVoiceDialog(final int index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        // The position is the voice list position from the long press.
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> deleteVoiceAttachment(index, dialog, which));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.delete_this_voice));
        builder.create().show();
    }

    /**
     * Creates the IM group for the consultation, with the chosen user ids as members.
     */
    private void createConsultationGroup() {
        DialogUtil.showLoadingDialog((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_1_3), true);
        // Copying into a HashSet removes duplicate user ids.
        HashSet<String> memberInfo = new HashSet<>(memberUserIds);
        String groupName = patient.getPatientName() + CommonUtil.getStringRes(R.string.people_consultation);
        groupName = groupName.replace(" ", "");
        String appName = CCPApplication.getAppName();
        String sessionId;
        // One specific app name adds an extra infix to the session id; all others use
        // "$consultation$" followed by the id.
        if (appName.equals("移动会诊APP")) {
            sessionId = "$consultation$YDHZ" + consultationId;
        } else {
            sessionId = "$consultation$" + consultationId;
        }
        final String finalSessionId = sessionId;
        TencentImHelper.createGroupWithCallback(sessionId, groupName, memberInfo, new TencentImHelper.GroupCallback() {
            @Override
            public void onFailure(int code, String errMessage) {
                DialogUtil.dismissAll();
                // Codes 10021 and 10025 do not stop the submit: the attachments are uploaded and
                // the consultation is updated under the computed session id. Any other code only
                // logs and shows a toast.
                if (code == 10021 || code == 10025) {
                    if (!CommonUtil.isBlank(finalSessionId)) {
                        //上传附件，更新会诊
                        allAttachments.addAll(voiceAttachments);
                        allAttachments.addAll(imageAttachments);
                        if (allAttachments.size() > 0) {
                            uploadAttachmentsThen(allAttachments, finalSessionId);
                        } else {
                            updateConsultation(finalSessionId);
                        }
                    }
                } else {
                    LogUtils.logMessage("createConsultationGroup ---- " + errMessage + code);
                    ToastUtils.show("创建会诊群组失败，请重启App再次创建");
                }
            }

            // The success callback only logs. The upload-and-update step is otherwise started from
            // onSessionCreated.
            @Override
            public void onSuccess2(String successMessage) {
                LogUtils.logMessage(successMessage);
            }
        });
    }

    private void showQuitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        // Confirming deletes the draft consultation on the server and closes the screen.
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 点击“确认”后的操作
                deleteConsultation(consultationId);
            }
        });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 点击“取消”后的操作
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.consultation_not_create_confirm_quit));
        builder.create().show();
    }

    /**
     * Checks, in this order, the purpose, the time and place for entrance "3", the members (unless
     * a center chooses them), finished uploads and an idle recorder. It then picks a path from the
     * static control flags.
     */
    private void submitConsultation() {

        // The purpose read here is only stored; updateConsultation reads the field again itself.
        purpose = purposeEdit.getText().toString();
        if (CommonUtil.isBlank(purpose)) {
            purpose = CommonUtil.getStringRes(R.string.general_consultation);
        }


        //预约会诊添加会诊日期和地点
        String tempAppointmentTimeText = conTimeText.getText().toString();
        // The placeholder labels are turned into "" before the entrance-3 check, as in
        // updateConsultation.
        String tempAppointmentMapText = conMapText.getText().toString();
        if (tempAppointmentTimeText.equals("选择会诊时间")) {
            tempAppointmentTimeText = "";
        }

        if (tempAppointmentMapText.equals("选择会诊地点")) {
            tempAppointmentMapText = "";
        }

        if (isThirdEntranceFlag()) {
            if (tempAppointmentTimeText.equals("") || tempAppointmentMapText.equals("")) {
                ToastUtils.show("请选择会诊时间和地点");
                return;
            }
        }

        // A center-selected consultation may go ahead with no user ids.
        if ((memberUserIds == null || memberUserIds.size() <= 0) && !isCenterSelect) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.please_select_consultation_doctor));
            return;
        }
        // Attachments are uploaded while they are picked, so the submit waits for every one to
        // report finished.
        if (!checkAttachmentsUploaded()) {
            ToastUtils.show("请等待附件上传完成");
            return;
        }
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // With ignoreController set, or with neither pre-control nor ignoreController set, the IM
        // group is created first. With pre-control the group step is skipped.
        if (ignoreController)
        {
            createConsultationGroup();
        } else if (isPreControl) {
            // Pre-control path: the attachments are uploaded and the consultation is updated under
            // the current sessionId.
            allAttachments.addAll(voiceAttachments);
            allAttachments.addAll(imageAttachments);
            if (allAttachments.size() > 0) {
                uploadAttachmentsThen(allAttachments, sessionId);
            } else {
                // Without attachments the update runs with an empty session id.
                updateConsultation("");
            }
        } else if (!ignoreController) {
            createConsultationGroup();

        }
    }

    private void showCreateFailDialog(String failMessage) {
        DialogUtil.dismissAll();
        // After this value is set, a retry through updateConsultation fetches a new token for
        // non-type-3 consultations.
        token = "GET_ORG_TOKEN_FAIL";
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setContentView(R.layout.view_base_dialog);
        // The confirm button retries through retrySubmitConsultation; cancel only closes the
        // dialog.
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> retrySubmitConsultation(dialog, which));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(failMessage);
        builder.create().show();
    }

    private void deleteConsultation(String consultationId) {
        // The delete request runs in the background and its callbacks only log. finish is called
        // right away without waiting for it.
        ConsultationService.getInstance().deleteConsultation(consultationId, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                LogUtils.logMessage("deleteConsultation ---- failCallBack：" + errorMessage);
            }

            @Override
            public void successCallBack(Object object) {
                LogUtils.logMessage("deleteConsultation ---- successCallBack：" + object.toString());
            }
        });
        finish();
    }

    private void showSentSuccessDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> finishOnConfirm(dialog, which));
        builder.setTitle("发起成功");
        // Shown from openChat for entrance "3", and closes the screen when confirmed.
        builder.setMessage("会诊申请已发送至会诊中心，请等待审核。");
        builder.create().show();
    }

    private void showPurposeInput() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // Replaces the "fill purpose" prompt with the editable purpose item and moves focus to it.
        purposesLayout.setVisibility(View.GONE);
        purposeTitle.setText("会诊目的");
        purposeTitle.setVisibility(View.VISIBLE);
        purposeItem.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_consultation_purposes).setVisibility(View.GONE);
        updatePayButtonColor();
        chooseDoctorLine.setVisibility(View.VISIBLE);
        purposeEdit.setFocusable(true);
        purposeEdit.requestFocus();
        // toggleSoftInput flips the keyboard state, so it opens the keyboard when it is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a bottom popup with date and time pickers set to now. Its labels follow the pickers,
     * and confirming calls confirmAppointmentTime.
     */
    private void showAppointmentPicker(View v) {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(ReservationConsultationActivity.this);
        final View timePickerView = inflater.inflate(R.layout.view_time_picker, null);

        timeText = timePickerView.findViewById(R.id.tv_appointment_time);
        dateText = timePickerView.findViewById(R.id.tv_appointment_date);
        defineText = timePickerView.findViewById(R.id.tv_appointment_define);
        closePopupIcon = timePickerView.findViewById(R.id.iv_appointment_close_black);
        datePicker = timePickerView.findViewById(R.id.date_picker);
        timePicker = timePickerView.findViewById(R.id.time_picker);

        //该类有时区与本地化信息
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // The labels start at the current date and time; the month is shown starting from one.
        dateText.setText(String.format(CommonUtil.getStringRes(R.string.date_y_m_d), year, monthOfYear + 1, dayOfMonth));
        timePicker.getContext();
        timeText.setText(hour + ":" + min);
        datePicker.init(year, monthOfYear, dayOfMonth, (view, year1, monthOfYear1, dayOfMonth1) -> onDateSelected(view, year1, monthOfYear1, dayOfMonth1));
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> onTimeSelected(view, hourOfDay, minute));
        defineText.setOnClickListener(v1 -> confirmAppointmentTime(v1));
        closePopupIcon.setOnClickListener(v1 -> dismissTimePopup(v1));
        // The last argument makes the popup focusable, so it takes touches and the back key until
        // it is dismissed.
        timePopup = new PopupWindow(timePickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window is dimmed below, and dismissing the popup restores full opacity.
        timePopup.setOnDismissListener(() -> restoreWindowAlpha());
        timePopup.setTouchable(true);// 设置PopupWindow可触摸
        timePopup.setAnimationStyle(R.style.mypopwindow_anim_style);//设置动画
        Drawable drawable = getResources().getDrawable(R.drawable.sharp_guide_normal_indicator);
        timePopup.setBackgroundDrawable(drawable);
        // A background is set before showAtLocation and swapped for a transparent one afterwards.
        timePopup.showAtLocation((View) findViewById(R.id.ll_appointment), Gravity.BOTTOM, 0, 0);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);// 设置PopupWindow弹出窗体的背景
        timePopup.setBackgroundDrawable(color);
        // Dims the activity to 40% opacity while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * Makes one center entry per member: applicant organization, consultation id and the member's
     * own organization.
     */
    private void buildConsultationBelongs(ArrayList<ConsultationMember> members) {
        if (consultationCenterBelongs == null) {
            LogUtils.logMessage("belongs == null");
            return;
        }
        // The list is cleared first, so a second selection replaces the earlier entries. An empty
        // or missing member list leaves it empty.
        consultationCenterBelongs.clear();
        if (members == null || members.size() < 1) {
            LogUtils.logMessage("members == null || members.size() < 1");
            return;
        }
        if (consultation == null) {
            LogUtils.logMessage("consultation == null");
            return;
        }
        for (ConsultationMember member : members) {
            ConsultationCenterBelong belong = new ConsultationCenterBelong();
            belong.setApplyOrgCode(consultation.getOrgCode());
            belong.setConsultationId(consultation.getConsultationId());
            belong.setSendOrgCode(member.getOrgCode());
            consultationCenterBelongs.add(belong);
        }
        // The same list instance is attached to the consultation, so later changes to it show up
        // there.
        consultation.setConsultationCenterBelongs(consultationCenterBelongs);
    }

    private void showSentDialogAssigned() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        // Confirming closes the screen.
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> finishAfterCreate(dialog, which));
        builder.setTitle("发起成功");
        builder.setMessage("会诊申请已发送至会诊中心，请等待审核或分配。");
        builder.create().show();
    }

    /**
     * 创建成功直接进入聊天页面
     */
    private void reloadConsultation(String consultationId) {
        // Fetches the consultation just modified. If the result is not a Consultation, the current
        // object is kept, and openChat runs in either case.
        ConsultationService.getInstance().fetchConsultationInfo(consultationId, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                ToastUtils.show(errorMessage);
                DialogUtil.dismissAll();
            }

            @Override
            public void successCallBack(Object object) {
                if (object instanceof Consultation) {
                    consultation = (Consultation) object;
                }
                openChat(consultation);
            }
        });
    }

    private void showTransCreateFail() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying always goes through createTransConsultation, which builds a request
                // from the hospital and patient data.
                DialogUtil.showProgressWithText(ReservationConsultationActivity.this, CommonUtil.getStringRes(R.string.on_create_trans_list));
                createTransConsultation();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.trans_create_fail));
        builder.create().show();
    }

    private String computeConsultationState() {
        // Returns the state sent with the request. ignoreController gives "50". Otherwise
        // pre-control gives "10", after-control gives "", and neither gives "50". Entrance "3"
        // overrides all of these with "25".
        String consultationState = "50";
        if (!ignoreController) {
            if (isPreControl) {
                consultationState = "10";
            } else if (isAfterControl) {
                consultationState = "";
            }
        }
        if ("3".equals(consultationEntrance)) {
            consultationState = "25";
        }
        return consultationState;
    }

    /**
     * 开始录音并记录开始时间
     */
    private void startRecording() {
        // The base name is consultationId + "_" + HHmmss, so two recordings in the same second
        // share a base name.
        String formatTime = new SimpleDateFormat("HHmmss").format(new Date());
        try {
            audioFileBaseName = consultationId + "_" + formatTime;
            // The relative path is resolved against the process working directory and is not the
            // temp file created below.
            File temp = new File(audioFileBaseName + ".mp3");
            if (temp.exists()) {
                temp.delete();
            }

            String fileName = audioFileBaseName;
            // createTempFile adds a unique suffix in the audio directory, so the local file never
            // collides. The remote name uses only the base name.
            voiceFile = File.createTempFile(fileName, ".mp3", AppPaths.getAudioDir());
            // The recorder is configured in the order MediaRecorder requires: source, format,
            // output file, encoder, then prepare.
            if (recorder == null) {
                recorder = new MediaRecorder();
                //设置声音来源
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置MediaRecorder的音频源为麦克风
                //设置输出格式
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(voiceFile.getAbsolutePath());
                //设置音频编码
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置MediaRecorder录制的音频编码为aac
                recorder.setPreviewDisplay(null);
                recorder.prepare();
            }
            // The start time is taken just before start; stopAndSaveRecording measures the clip
            // length from it.
            recordStartTime = System.currentTimeMillis();
            // A recording error saves the partial clip and shows a toast.
            recorder.setOnErrorListener((mediaRecorder, what, extra) -> onRecordError(mediaRecorder, what, extra));
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and becomes null, and startVoiceRecord takes
            // that as failure and resets the panel.
            releaseRecorder();
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
        }
    }

    /**
     * Takes over the given list as members, stamps the static consultationId on every member and
     * collects the user ids. Only a non-empty list hides the picker prompt and shows the members.
     */
    private void setMembers(ArrayList<ConsultationMember> all) {
        members = all;
        memberUserIds = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            ConsultationMember member = members.get(i);
            members.get(i).setConsultationId(consultationId);
            memberUserIds.add(member.getUserId());
        }
        if (memberUserIds == null || memberUserIds.size() <= 0) {
        } else {
            choiceDoctorLayout.setVisibility(View.GONE);
            showChosenMembers(members);
        }
    }

    /**
     * 打开图片预览界面
     */
    private void openImagePreview(ArrayList<String> imgeUrl, int position) {
        // The preview gets the image paths and the tapped position.
        Intent openPictureIntent = new Intent(this, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imgeUrl);
        bundle.putInt("position", position);
        openPictureIntent.putExtras(bundle);
        startActivity(openPictureIntent);
    }

    private void stopVoiceRecord() {
        recordTimer.stop();
        // The chronometer stops first. The clip is then saved, which rejects clips shorter than a
        // second, and the panel is reset even when saving fails.
        stopAndSaveRecording();
        addVoiceButtonLayout.setVisibility(View.VISIBLE);//显示“添加按钮”
        topRecordLayout.setVisibility(View.GONE);
        addVoiceLayout.setClickable(true);
        isRecording = false;//结束录音
    }

    private void openChat(Consultation consultation) {
        // The sent-for-assignment dialog is chosen when pre-control is set and ignoreController is
        // not. Entrance "3" gets the plain sent dialog. Every other case fetches the consultation
        // again and opens chat.
        if (!ignoreController && isPreControl) {
            showSentDialogAssigned();
        } else if (consultation.getConsultationEntrance().equals("3")) {
            showSentSuccessDialog();
        } else {
            ConsultationService.getInstance().fetchConsultationInfo(consultation.getConsultationId(), new ResponseCallBack() {
                @Override
                public void failCallBack(String errorMessage) {
                    DialogUtil.dismissAll();
                    LogUtils.logMessage(errorMessage);
                }

                @Override
                public void successCallBack(Object object) {
                    DialogUtil.dismissAll();
                    // The chat screen gets the consultation from the server and its session id,
                    // and this screen finishes.
                    Consultation consultation = (Consultation) object;
                    Intent intent = new Intent(ReservationConsultationActivity.this, ChatActivity.class);
                    intent.putExtra("sessionType", 2);
                    intent.putExtra("from", "ReservationConsultationActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("consultation", consultation);
                    bundle.putString("sessionId", consultation.getSessionId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Reads the launch extras into fields. A patient serial type of "10" marks the consultation as
     * type 3, which lets initViews work without a patient or hospital.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        leagueMember = (LeagueMemberBean) intent.getSerializableExtra("leagueMemberBean");
        consultationId = intent.getStringExtra("consultationId");

        // The consultation extra must be present, because it is read before the null checks below.
        if ("10".equals(consultation.getPatientSnoType())) {
            consultation.setCONSULTATION_TYPE(3);
        } else {
            if (hospital == null) return;
            if (patient == null) return;
            if (consultation == null) return;
            if (CommonUtil.isBlank(consultationId)) {
            }
        }
    }

    /**
     * Requests a record-access token in the background for the given section and
     * dataPermissionTime. A waiting dialog shows during the request. Results are applied on the
     * main thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchRecordToken(String strSection) {
        new AsyncTask<String, Object, CDSRequestResult>() {
            @Override
            protected CDSRequestResult doInBackground(String... params) {
                String strSection = params[0];
                LogUtils.logMessage("选择的数据权限：" + strSection);
                // The first argument 2 and the two empty strings are passed to requestToken
                // unchanged.
                return CdsRequestManager.getInstance().requestToken(2, strSection, "", "", dataPermissionTime);
            }

            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(ReservationConsultationActivity.this);
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                DialogUtil.dismissAll();
                String strToken = "";
                // A null result closes the waiting dialog; during a submit it also offers a retry,
                // otherwise token keeps its previous value.
                if (result != null) {
                    LogUtils.logMessage("code: " + result.getCode());
                    // Code 0 with a 32-character token is accepted. If updateConsultation was
                    // waiting ("MARkED"), the token is stored and the update resumes under the
                    // saved session id.
                    if (result.getCode() == 0) {
                        strToken = result.getData();
                        if (strToken.length() == 32) {
                            if ("MARkED".equals(token)) {
                                token = strToken;
                                updateConsultation(sessionId);
                                return;
                            } else {
                                token = strToken;
                            }
                        } else {
                            // Any other length is still stored, and then the failure dialog opens,
                            // which sets token to "GET_ORG_TOKEN_FAIL".
                            token = strToken;
                            ToastUtils.show(CommonUtil.getStringRes(R.string.record_authorize_fail));
                            LogUtils.logMessage("strToken.length() != 32");
                            String failMessage = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                            showCreateFailDialog(failMessage);
                        }
                    } else {
                        // Code 57 shows the deleted-account dialog. A pending "MARkED" goes back
                        // to "MARK", so the next submit fetches again.
                        if (result.getCode() == 57) {//cds新增错误码，数据账号已经被后台删除
                            LogUtils.logMessage("cds新增错误码，数据账号已经被后台删除 ---- CDS_ERROR_CODE_OUTLINE");
                            DialogUtil.showDeleteAccountDialog(ReservationConsultationActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress), result.getMessage(), hospital, false);
                            if ("MARkED".equals(token)) {
                                token = "MARK";
                            }
                        } else {
                            LogUtils.logMessage(CommonUtil.getErrorMessage(result.getCode()));
                            String failMessage = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                            showCreateFailDialog(failMessage);
                        }
                    }
                } else if ("MARkED".equals(token)) {
                    showCreateFailDialog(CommonUtil.getStringRes(R.string.get_record_authorize_fail));
                }
            }
        }.execute(strSection);
    }

    /**
     * Restores the fields that onSaveInstanceState wrote, using the same keys. The consultation
     * comes back under "SaveConsultation".
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        //恢复基本信息
        patient = (PatientBean) savedInstanceState.getSerializable("patient");
        hospital = (NewHospitalBean) savedInstanceState.getSerializable("hospital");
        consultation = (Consultation) savedInstanceState.getSerializable("SaveConsultation");
        tempMembers = (ArrayList<ConsultationMember>) savedInstanceState.getSerializable("tempConsultationMembers");
        voiceAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("VoiceAttachments");
        purpose = savedInstanceState.getString("purpose");
        diagnosis = savedInstanceState.getString("diagnosis");
        // 加载图片
        final boolean cachePersistent = CacheUtil.get("ImageAttachments") != null;
        // Images cached by addSelectedImages take priority over the bundle, and the cache entry is
        // removed once it has been read.
        if (cachePersistent) {
            ArrayList<Attachment> attachmentList = (ArrayList<Attachment>) CacheUtil.get("ImageAttachments");
            imageAttachments.addAll(attachmentList);
            CacheUtil.remove("ImageAttachments");
        } else {
            // The bundle's list replaces imageAttachments only when it is non-empty.
            ArrayList<Attachment> imgList = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            if (imgList != null && imgList.size() != 0) {
                imageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            }
        }
    }

    /**
     * Starts a compressed upload of the clip to its remote path and returns that path right away.
     * Upload progress is ignored.
     */
    private String uploadVoiceAttachment(Attachment attachment) {
        String remotePath = attachment.getAttachmentUrl();
        FileUploadHelper.uploadCompressed(remotePath, attachment.getAttachmentLocal(), (request, currentSize, totalSize) -> {
        }, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientError, ServiceException serviceError) {
                // A failed upload removes the clip from the list and refreshes the list view.
                voiceAttachments.remove(attachment);
                ((BaseAdapter) voiceList.getAdapter()).notifyDataSetChanged();
                String tag = clientError != null ? clientError.toString() : String.valueOf(serviceError);
                LogUtils.logWithTag(AuthorizeRecordActivity.class, "上传失败" + tag);
            }

            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult response) {
                // Success only sets the success flag.
                attachment.setUpdateSuccess(true);
                String respInfo = response.toString();
                LogUtils.logWithTag(AuthorizeRecordActivity.class, "上传成功" + respInfo);
            }
        });
        return remotePath;
    }

    /**
     * 数据恢复后再给界面填值
     */
    private void restoreViewsState() {
        // Runs after initViews in onCreate. It puts the restored members, clips, images, purpose
        // and diagnosis back into the newly bound views.
        LogUtils.logMessage("重新组织页面");
        if (patient != null)
            LogUtils.logMessage("onSaveInstanceState----->载入病人信息");
        if (hospital != null)
            LogUtils.logMessage("onSaveInstanceState----->载入医院信息");
        if (consultation != null)
            LogUtils.logMessage("onSaveInstanceState----->载入会诊信息");
        // setMembers needs choiceDoctorFinishView to be bound, which is why this method runs after
        // initViews.
        if (tempMembers != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入会诊成员信息");
            setMembers(tempMembers);
        }
        // A new adapter is built for the restored clips, and the list is sized to fit them.
        if (voiceAttachments != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入语音信息");
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            setListViewHeight(voiceList);
            voiceAdapter.notifyDataSetChanged();
        }
        //读取图片
        if (imageAttachments != null) {
            // The grid and its adapter are rebuilt around the restored list; refreshImageGrid
            // resizes it on changes.
            LogUtils.logMessage("onSaveInstanceState----->载入图片附件信息");
            recordImageGrid = findViewById(R.id.gv_record_image);
            LayoutUtils.setGridHeight(recordImageGrid, imageAttachments.size());
            imageAdapter = new AttachmentAdapter3(this, imageAttachments, R.layout.item_authorize_record_add_photo, () -> refreshImageGrid());
            recordImageGrid.setAdapter(imageAdapter);
            recordImageGrid.setVisibility(View.VISIBLE);
            recordImageGrid.setOnItemClickListener(this);
        }
        // A saved purpose reopens the purpose editor.
        if (!CommonUtil.isBlank(purpose)) {
            LogUtils.logMessage("onSaveInstanceState----->载入会诊目的信息");
            showPurposeInput();
        }
        if (!CommonUtil.isBlank(diagnosis)) {
            LogUtils.logMessage("onSaveInstanceState----->载入初步诊断的信息");
            initialDiagnosisView.setContext(diagnosis);
        }
    }

    /**
     * 上传附件，成功后更新会诊
     */
    private void uploadAttachmentsThen(ArrayList<Attachment> attachmentList, String sessionId) {
        // Uploads the list through AttachmentManager. Only success continues with
        // updateConsultation; failure shows a toast and stops the submit.
        AttachmentManager helper = new AttachmentManager();
        helper.uploadAttachments(attachmentList, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                ToastUtils.show("上传附件失败");
            }

            @Override
            public void successCallBack(Object object) {
                updateConsultation(sessionId);
            }
        });
    }

    /**
     * Stores the new session id, then uploads any attachments before updating the consultation, or
     * updates at once when there are none.
     */
    @Override
    protected void onSessionCreated(String sessionId) {
        super.onSessionCreated(sessionId);
        this.sessionId = sessionId;
        DialogUtil.showLoadingDialog((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_2_3), true);
        allAttachments.addAll(voiceAttachments);
        allAttachments.addAll(imageAttachments);
        if (allAttachments.size() > 0) {
            uploadAttachmentsThen(allAttachments, sessionId);
        } else {
            updateConsultation(sessionId);
        }
    }

    /**
     * Offers five fixed meeting places. The chosen text goes into conMapText, which is sent as the
     * location.
     */
    public void showMeetingRoomPicker() {
        ArrayList<String> list = new ArrayList<>();
        com.bigkoo.pickerview.OptionsPickerView<String> picker = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        list.add("会议室");
        list.add("会诊中心2楼201");
        list.add("门诊会议室");
        list.add("超声2室");
        list.add("其他");
        picker.setPicker(list);
        picker.setCyclic(false);
        picker.setTitle("请选择会诊地点");
        picker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index, int secondIndex, int thirdIndex) {
                String value = list.get(index);
                conMapText.setText(value);
            }
        });
        picker.show();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length call has no effect. Each edit of the purpose only refreshes the pay button
        // color.
        purposeEdit.length();
        updatePayButtonColor();
    }

    public void updatePayButtonColor(){
        // The color changes only after members have been shown; it is never switched back.
        if (membersShown) {
            TextView payButtonText = findViewById(R.id.tv_pay_button);
            payButtonText.setTextColor(getResources().getColor(R.color.common_font_green));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Sets the list's height to the sum of its rows plus dividers, like showChosenMembers. A list
     * without an adapter is left unchanged.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // With no rows, the divider term is negative, so the height becomes minus one divider
        // height.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
        margin.setMargins(10, 10, 10, 10);
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Handles the results of the authorization screen (100), the member picker (101 with result
     * 201), the image picker (14) and the record-time screen (300 with result 400).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result with data under code 100 updates the check mark, refetches the token for the
        // returned section, and appends any returned attachments.
        if (requestCode == 100 && intent != null) {
            String strSection = intent.getStringExtra("strSection");
            authorizeBean = (AuthorizeBean) intent.getSerializableExtra("authorizeBean");
            // An empty section string means nothing was authorized, so the check is cleared.
            if ("".equals(strSection)) {
                authorizeChecked = false;
                ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_check_circle_grey);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));
            } else {
                authorizeChecked = true;
                ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_general_check_blue);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            }
            // The token is fetched for the returned section whether or not the check was cleared.
            fetchRecordToken(strSection);
            List<Attachment> attachmentList = (List<Attachment>) intent.getSerializableExtra("data");
            if (attachmentList == null || attachmentList.size() <= 0) {
                LogUtils.logMessage("null or empty attachment list");
                return;
            }
            allAttachments.addAll(attachmentList);
        } else if (requestCode == 101 && resultCode == 201) {
            // An empty or missing member list leaves the earlier choice and the control flags
            // unchanged.
            final ArrayList<ConsultationMember> members = (ArrayList<ConsultationMember>) intent.getSerializableExtra("consultationMembers");
            if (members == null || members.size() < 1) {
                return;
            }
            //获取会诊控制方式
            isAfterControl = intent.getBooleanExtra("isAfterControl", false);
            isPreControl = intent.getBooleanExtra("isPreControl", false);
            // If the picker does not send IgnoreController, it defaults to true.
            ignoreController = intent.getBooleanExtra("IgnoreController", true);
            isCenterSelect = intent.getBooleanExtra("isCenterSelect", false);
            consultationEntrance = intent.getStringExtra("consultationEntrance");
            // Entrance "3" makes a time and a place mandatory in submitConsultation and
            // updateConsultation.
            isThirdEntrance = ("3".equals(consultationEntrance));
            setMembers(members);
            buildConsultationBelongs(members);
        } else if (requestCode == 14 && intent != null) {
            // Matisse turns the result into URIs, which addSelectedImages turns into image
            // attachments.
            List<Uri> mSelected = MatisseUtil.obtainResult(intent);
            addSelectedImages(mSelected);
        }
        else if (requestCode == 300 && resultCode == 400) {
            final String selectTime = intent.getStringExtra("selectTime");
            // The selected text is converted into a duration in milliseconds through CommonUtil.
            final long validTimeMillis = CommonUtil.getSelectedDurationMillis(selectTime);
            intent.getStringExtra("shareRecordToken");
            final boolean bConfirm = intent.getBooleanExtra("confirm", false);
            // Only a confirmed choice updates the label and the token's validity duration.
            if (bConfirm)
            {
                recordTimeText.setText("病历有效时间：" + selectTime);
                dataPermissionTime = validTimeMillis + "";
            }
            if (CCPApplication.getAppName().equals("妇幼远程通")) {
                recordTimeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved state is restored from the bundle; otherwise the launch extras are read. Either
        // way initViews needs the fields set by that step.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_consultation);
        //读取存储的病人信息，或者传参中的病人信息
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        } else {
            // isCenterSelect is static and may still hold a value from an earlier instance, so a
            // fresh start clears it.
            isCenterSelect = false;
            readIntentExtras();
        }
        initViews();
        if (savedInstanceState != null) {
            // Runs after initViews because it writes into the views bound there.
            restoreViewsState();
        }
        // Registered so that onMessageEvent receives SetOnlyHolder events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery, closes any open dialog and cancels the amplitude poll before the
        // recorder is released.
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissAll();
        handler.removeCallbacks(amplitudeRunnable);
        releaseRecorder();
        if (voiceAdapter != null) {
            // The voice adapter's player is released too, in case a clip was playing.
            MediaPlayer mp = voiceAdapter.getMediaPlayer();
            if (mp != null) {
                mp.release();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //展示大图
        ArrayList<String> imageAttachmentList = new ArrayList<>();
        // Grid clicks open the preview of every image's local path, starting at the tapped
        // position.
        for (Attachment attachment : imageAttachments) {
            imageAttachmentList.add(attachment.getAttachmentLocal());
        }
        openImagePreview(imageAttachmentList, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a voice row asks before deleting it. Returning true consumes the press, so
        // no click follows.
        showDeleteVoiceDialog(position);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through confirmExit, which refuses during recording and otherwise asks
            // before deleting the draft.
            confirmExit();
        }
        // Returning true marks every key-up as handled, not only back.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SetOnlyHolder event) {
        // Opens chat for the current consultation when a SetOnlyHolder event arrives while
        // pendingReturn is set.
        if (pendingReturn) {
            openChat(consultation);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already restored from the same bundle, so restoreFromBundle
        // runs here only when that left no consultation, and the adapters keep their lists.
        if (savedInstanceState != null && consultation == null) {
            restoreFromBundle(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFirst(this);
    }

    /**
     * 保存页面数据，用于恢复会诊页面
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存基本信息
        if (patient != null) {
            // Each value is saved only when present. The keys match those that restoreFromBundle
            // reads.
            outState.putSerializable("patient", patient);
        }
        if (hospital != null) {
            outState.putSerializable("hospital", hospital);
        }
        if (consultation != null) {
            outState.putSerializable("SaveConsultation", consultation);
        }
        if (tempMembers != null) {
            outState.putSerializable("tempConsultationMembers", tempMembers);
        }
        if (voiceAttachments != null) {
            outState.putSerializable("VoiceAttachments", voiceAttachments);
        }
        // The purpose is read again from the field and trimmed, so the restore check skips
        // whitespace.
        purpose = purposeEdit.getText().toString().trim();
        if (!CommonUtil.isBlank(purpose)) {
            outState.putString("purpose", purpose);
        }
        if (!CommonUtil.isBlank(diagnosis)) {
            outState.putString("diagnosis", diagnosis);
        }
        if (imageAttachments != null) {
            // The image list is saved in the bundle as well. restoreFromBundle prefers the cached
            // copy when it exists.
            outState.putSerializable("ImageAttachments", imageAttachments);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 录音器激活时进行录音器停止处理
     */
    protected boolean stopAndSaveRecording() {
        // Stops the recorder and saves the clip as a voice attachment. Returns false when the clip
        // is too short, or when stopping threw even though the clip was then added.
        boolean recorderClosed = true;
        // The silence counters are reset so that the amplitude check does not carry over to the
        // next recording.
        amplitudeTicks = 0;
        amplitudeSum = 0;
        if (recorder != null) {
            // The error listener is removed first so that an error while stopping does not call
            // this method again through onRecordError.
            recorder.setOnErrorListener(null);
            try {
                //停止录音
                recorder.stop();
            }
            catch (Exception ex1) {
                // A failed stop only clears recorderClosed; the clip is still saved below.
                recorderClosed = false;
            } finally {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }

        // The elapsed time is measured from recordStartTime, and the field then keeps the
        // duration. A clip under 1000 ms is rejected with a toast.
        long recordTimeSize = System.currentTimeMillis() - recordStartTime;
        recordStartTime = recordTimeSize;
        if (recordTimeSize < 1000) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
            return false;
        }
        // The duration is in whole seconds, truncated: 2500 ms gives 2.
        voiceDuration = CommonUtil.parseIntSafe(String.valueOf(recordTimeSize)) / 1000;
        //获取当前时间，并准备格式化
        Attachment attachment;
        String formatTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The remote path uses today's yyyyMMdd folder and the base name set in startRecording, so
        // a start must come before this call.
        String voiceRemotePath = FileUploadHelper.consultationAttachmentPath(formatTime, audioFileBaseName, ".mp3");
        attachment = new Attachment("", consultationId, "1", voiceRemotePath, voiceFile.getAbsolutePath(), voiceDuration + "", "1");
        attachment.setAttachmentOwner(UserSession.getUserId());
        attachment.setAttachmentAttribute("1");
        voiceAttachments.add(attachment);
        // The upload starts at once, and the list adapter is then rebuilt around the grown list
        // and sized to fit it.
        uploadVoiceAttachment(attachment);
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnItemClickListener(voiceAdapter);
        setListViewHeight(voiceList);
        voiceAdapter.notifyDataSetChanged();
        return recorderClosed;
    }
}
