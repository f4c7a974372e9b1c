/*
 * Shows one medical record on a screen whose behaviour depends on the RECORD_MODE carried in the
 * launching intent: 0 (new) and 1 (draft) are the editing modes, while 2 (consultation) and 3
 * (answer) show the record with its inputs locked. onCreate reads the intent into the four mode
 * flags and builds the views in initViews. In the read-only modes it then loads attachments and
 * the answer, and it finally pushes the grouped image types to their adapter. Voice notes are
 * recorded, listed and uploaded one at a time, and picked images are grouped into image-type beans
 * and uploaded with per-item progress. Saving runs collectForm and then saveRecord; when
 * attachments exist, submitRecord first waits for every upload and registers the new attachments
 * with the server.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchnethospital.SearchNetHospitalActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.RecordImageTypeAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.engine.AttachmentHelper;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.VoiceRecorder;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.AttachmentManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.annetconsultation.view.ProgressImageViewNew;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.MorePopupWindow;
import com.elviro.hospital.szykyy.R;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import com.elviro.MatisseUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 病历界面（包含四种状态）：
 * 1、新增
 * 2、草稿
 * 3、问诊
 * 4、应答
 * 根据模式不同，相应的展示不一样的界面
 */
public class MedicalRecordActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private Button btnCreate, btnShare, btnAnswer, btnShareAlt;
    private TextView tvSex, tvAge, tvType, tvTime, tvHospital, tvCaseSwitchTip;
    private EditText etName, etDepartments, etDescription, etDiagnosis, etDetailDescription;
    private ListView voiceList;
    private TextView tvVoiceConfirm, tvVoiceCancel;
    private ImageView ivVoiceLeft, ivVoiceRight;
    private MedicalRecordBean medicalRecord;// 当前病历
    private LeagueMemberBean leagueMember;// 当前会诊联盟成员
    private VoiceRecorder voiceRecorder;// 录音
    private File voiceFile;// 录音文件
    private Chronometer recordTimer;
    private AttachmentAdapter voiceAdapter;
    private NestListView imageTypeList;
    private RecordImageTypeAdapter imageTypeAdapter;
    private TextView tvAnswerName;
    private TextView tvAnswer;
    private ListView lvAnswerVoice;
    private AttachmentAdapter answerAdapter;
    private Context context;
    private View hospitalizationLayout;
    private View admissionLayout;
    private View caseSwitchLayout;
    private View dischargeLayout;
    private View caseDetailsLayout;
    private TextView tvAdmissionTime;
    private View addVoiceLayout;
    private TextView tvDischargeTime;
    private TextView tvTimeLabel;
    private View addVoiceIngLayout;
    private View addImageLayout;
    private View typeLayout;
    private String genderCode;
    private View timeLayout;
    private View sexLayout;
    private MorePopupWindow morePopup;
    private View ageLayout;
    /**
     * Option list shared by the gender picker and the treatment-type picker; each picker clears
     * and refills it, so onGenderPicked and onTypePicked read whatever the most recently opened
     * picker loaded.
     */
    ArrayList<String> genderOptions = new ArrayList<>();
    /**
     * Set from RECORD_MODE by readIntentData, which turns on at most one flag; enterEditMode later
     * forces isNewMode on and clears the consultation and answer flags.
     */
    private Boolean isNewMode = false, isDraftMode = false, isConsultMode = false, isAnswerMode = false;// 页面模式标示
    /**
     * Not final because bindAttachments replaces it with a new list, so any adapter built on the
     * old list must be rebuilt; finishVoiceRecord appends to it and a failed upload removes from
     * it.
     */
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    /**
     * Never reassigned, so the adapter built in initViews stays bound to this list; refreshAnswer
     * treats a non-empty list as an answer worth showing.
     */
    private final ArrayList<Attachment> answerAttachments = new ArrayList<>();
    /**
     * Images of a loaded record as split out by bindAttachments; onItemClick builds the full-size
     * viewer list from it.
     */
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    /**
     * One bean per image attribute, each holding its images; handed to imageTypeAdapter through
     * setRecordTypes and read by submitRecord, uploadAttachments, allAttachmentsUploaded and
     * refreshImageListVisibility.
     */
    private List<RecordImageTypeBean> imageTypes = new ArrayList<>();
    /**
     * Blocks submitting, image picking and leaving while true; it is set after recording starts
     * and cleared on confirm or cancel.
     */
    private boolean isRecording = false;//是否正在录音
    /**
     * Hospital code that collectForm writes into the record detail; a hospital chosen in the
     * search screen replaces it with its org code, and a blank org code falls back to this same
     * default.
     */
    private String hospitalCodeValue="ANNET2.2";
    // 更多按钮监听器
    private final View.OnClickListener moreMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the popup before dispatching, so every menu choice leaves it dismissed
            // whichever branch runs, including the default one.
            morePopup.dismiss();
            switch (v.getId()) {
                case R.id.tv_record_edit:
                    enterEditMode();
                    break;
                case R.id.tv_record_delete:
                    deleteRecord();
                    break;
                case R.id.tv_record_discuss:
                    shareToGroup();
                    break;
                case R.id.tv_record_start_consultation:
                    startConsultation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除病历
     */
    private void deleteRecord() {
        // Finishes the screen only when the server's success payload is exactly the string
        // success; any other payload leaves the screen open, and a failure shows the server's
        // message.
        MedicalRecordEngine.getInstance().deleteMedicalRecord(medicalRecord.getMedicalId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                ToastUtils.show(errorMsg);
            }

            @Override
            public void successCallBack(Object data) {
                String isSuccess = (String) data;
                if ("success".equals(isSuccess)) {
                    MedicalRecordActivity.this.finish();
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so the volume polling it posts runs
     * on the main thread, where it may change the volume icons.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so the same Runnable instance can be reposted by updateVolumeMeter and later
     * removed with removeCallbacks.
     */
    private final Runnable volumeRunnable = this::updateVolumeMeter;

    /**
     * 更新音量信息
     */
    private void updateVolumeMeter() {
        // Reposts itself every 100 ms while a recorder exists; cancelVoiceRecord and
        // finishVoiceRecord remove pending posts and null the recorder, which ends the loop.
        if (voiceRecorder != null) {
            double ratio = voiceRecorder.getAmplitude();
            double db = 0;
            // Converts amplitude to decibels and then to one level per 10 dB: amplitude 1000 gives
            // 60 dB and level 6, amplitude 32767 gives about 90.3 dB and level 9, and an amplitude
            // of 1 or less stays at 0 dB, level 0.
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            int level = (int) (db / 10);
            setVolumeIcon(level);
            handler.postDelayed(volumeRunnable, 100);
        }
    }

    /**
     * 分享至意见组
     */
    private void shareToGroup() {
        // Sends the current record to the member selector with mode 5 and multi-select enabled,
        // then finishes this screen straight after starting it.
        Intent intent = new Intent();
        intent.setClass(this, SelectGroupMemberActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecord);
        intent.putExtra("mode", 5);
        intent.putExtra("isSingleSelect", false);
        startActivityForResult(intent, 123);
        finish();
    }

    /**
     * 刷新病历图片分类界面
     */
    private void refreshImageTypes() {
        // Draft and new records show their images from local paths, and consultation and answer
        // records from remote URLs; a record in none of these modes passes through unchanged.
        for (RecordImageTypeBean itemBean : imageTypes) {
            if (isDraftMode || isNewMode) {
                AttachmentHelper.useLocalPaths(itemBean.getImageAttachments());
                // Runs only inside the loop, so the add-image entry is hidden only when at least
                // one image type exists; with no types its visibility is left as it was.
                addImageLayout.setVisibility(imageTypes.size() > 0 ? View.GONE : View.VISIBLE);
            } else if (isConsultMode || isAnswerMode) {
                AttachmentHelper.useRemoteUrls(itemBean.getImageAttachments());
            }
        }
        // Pushing the list is needed after bindAttachments, because that method swaps imageTypes
        // for a new list the adapter has not yet received.
        imageTypeAdapter.setRecordTypes(imageTypes);
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // Setting mode 0 and rebuilding the views makes initViews take its new-record branch,
        // which restores the picker listeners, shows the save button and unlocks the inputs;
        // isDraftMode is left as it was.
        medicalRecord.setRECORD_MODE(0);
        isNewMode = true;
        isConsultMode = isAnswerMode = false;
        initViews();
        // Re-resolves the image sources so the edit view shows local paths.
        refreshImageTypes();
    }

    /**
     * 取消录音
     */
    private void cancelVoiceRecord() {
        // Stops the timer, the recorder and the meter loop before the recorder field is cleared;
        // updateVolumeMeter checks that field for null, so clearing it also stops the loop.
        recordTimer.stop();
        voiceRecorder.cancel();
        handler.removeCallbacks(volumeRunnable);
        voiceRecorder = null;
        // Swaps the recording panel back to the add-voice entry.
        cancelOrFinishVoiceUI();
        isRecording = false;
    }

    /**
     * 加载病历中的附件信息
     */
    private void loadAttachments() {
        // A record with no attachments does nothing here; otherwise the lists are bound first and
        // then every attachment is downloaded, and each finished download gets its server id
        // copied back by URL through syncAttachmentId.
        final ArrayList<Attachment> attachments = medicalRecord.getAttachments();
        final AttachmentManager helper = new AttachmentManager();
        // 绑定所有类型的附件
        if (attachments.size() != 0) {
            bindAttachments(attachments);
            helper.downloadAll(attachments, 1, attachment -> syncAttachmentId(attachments, attachment));
        }
    }

    /**
     * 停止录音
     */
    private void finishVoiceRecord() {
        // Stops the timer, the recorder and the meter loop before deciding whether to keep the
        // file.
        recordTimer.stop();
        long recordLength = voiceRecorder.stop();
        handler.removeCallbacks(volumeRunnable);
        // Recordings shorter than one second are dropped with a toast and never added to the list.
        if (recordLength < 1000) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
        } else {
            // The length is in milliseconds and integer division turns it into whole seconds, so
            // 3500 becomes 3 and 59999 becomes 59.
            String time = "" + CommonUtil.parseIntSafe(String.valueOf(recordLength)) / 1000;
            // The upload path is built from the current day formatted as yyyyMMdd plus the
            // recorder's file name.
            String name = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String url = FileUploadHelper.medicalRecordAttachmentPath(name, voiceRecorder.getFileName(), "");
            // The note shows in the list at once with its local path, before its upload finishes;
            // allAttachmentsUploaded holds back submitting until setUpdateSuccess marks it done.
            Attachment attachment = new Attachment("1", url, voiceRecorder.getFilePath(),
                    time, "1");
            attachment.setAttachmentAttribute("1");
            attachment.setAttachmentOwner(UserSession.getUserId());
            attachment.setFlag("1");
            attachment.setMedicalId(medicalRecord.getMedicalId());
            voiceAttachments.add(attachment);
            voiceAdapter.notifyDataSetChanged();
            LayoutUtils.setListViewHeight(voiceList);
            // On failure the attachment is taken back out of the list, so a voice note whose
            // upload failed is not left in the list to be submitted.
            new AttachmentManager().uploadAttachment(attachment, true, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attachment) {
                    attachment.setUpdateSuccess(true);
                }

                @Override
                public void onFailure(Attachment attachment) {
                    voiceAttachments.remove(attachment);
                    voiceAdapter.notifyDataSetChanged();
                }

                @Override
                public void onProgress(Attachment attachment, int progress) {
                    // ignore
                }
            });
        }
        // Reached on both branches, so the recorder is released from the field and the panels swap
        // back even when the recording was too short.
        voiceRecorder = null;
        cancelOrFinishVoiceUI();
    }

    /**
     * 刷新答复内容
     */
    private void refreshAnswer() {
        String answer = medicalRecord.getAnswer();
        // The answer block is shown when there is answer text or at least one answer attachment,
        // and hidden otherwise.
        if (!CommonUtil.isBlank(answer) || answerAttachments.size() > 0) {
            findViewById(R.id.ll_record_answer).setVisibility(View.VISIBLE);
            if (!CommonUtil.isBlank(answer)) {
                tvAnswer.setText(answer);
                tvAnswer.setVisibility(View.VISIBLE);
            } else {
                tvAnswer.setVisibility(View.GONE);
            }
            // In consultation mode the answering doctor is the record's receiver, so the name
            // comes from the IM profile of the receiver id; in answer mode the current user is the
            // one answering.
            if (isConsultMode) {
                // 获取答复医生用户名
                TencentImHelper.getUserProfile(medicalRecord.getReceiverId(), new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtils.print("错误码 = " + i + "描述 = " + s);
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        // Takes the first profile returned; a blank nickname leaves the name view
                        // as it was.
                        String answerName = timUserProfiles.get(0).getNickName();
                        if (!CommonUtil.isBlank(answerName)) {
                            tvAnswerName.setText(answerName);
                        }
                    }
                });
            } else if (isAnswerMode) {
                tvAnswerName.setText(UserSession.getUserName());
            }
        } else {
            findViewById(R.id.ll_record_answer).setVisibility(View.GONE);
        }
        // Shows the answer voice list whenever the record carries answer attachment info,
        // independent of the block visibility set above.
        if (!CommonUtil.isBlank(medicalRecord.getAnswerAttachmentInfo())) {
            lvAnswerVoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定病历附件
     */
    private void bindAttachments(ArrayList<Attachment> attachments) {
        // 先统计各种类型数量
        int voiceNum = AttachmentManager.countVoiceAttachments(attachments);
        // These counts decide whether each list gets rebuilt; type 0 holds the voice notes and
        // type 1 the images, matching the split below.
        int imageNum = AttachmentManager.countImageAttachments(attachments);
        // 获取各种类型附件
        voiceAttachments = AttachmentManager.getVoiceOrImageAttachments(attachments, 0);
        imageAttachments = AttachmentManager.getVoiceOrImageAttachments(attachments, 1);
        // 为Adapter设置列表数据
        if (voiceNum > 0) {
            // A new adapter is required because voiceAttachments now points to a new list, while
            // the adapter made in initViews still wraps the old one.
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            LayoutUtils.setListViewHeight(voiceList);
        }
        if (imageNum > 0) {
            // imageTypes becomes a new list here; onCreate calls refreshImageTypes afterwards to
            // hand it to the adapter.
            imageTypes = groupAttachmentsByType(imageAttachments);
        }
    }

    /**
     * 读取传入病历数据
     */
    private void readIntentData() {
        // Both extras are read by key; leagueMember is only passed on to the success dialog by
        // saveRecord.
        medicalRecord = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        leagueMember = (LeagueMemberBean) getIntent().getSerializableExtra("leagueMemberBean");
        // RECORD_MODE 1 maps to draft, 2 to consultation, 3 to answer and 0 to new; any other
        // value leaves every flag false, and initViews then applies none of its mode branches.
        if (medicalRecord.getRECORD_MODE() == 1) {
            isDraftMode = true;
        } else if (medicalRecord.getRECORD_MODE() == 2) {
            isConsultMode = true;
        } else if (medicalRecord.getRECORD_MODE() == 3) {
            isAnswerMode = true;
        } else if (medicalRecord.getRECORD_MODE() == 0) {
            isNewMode = true;
        }
        LogUtils.print("病历的模式" + medicalRecord.getRECORD_MODE());
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        // Runs from onCreate and again from enterEditMode, so every lookup and listener is
        // reapplied; the header is reset to the create-record title and the template link before
        // the mode branches change it.
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head);
        ivBaseheadBack.setImageResource(R.drawable.annet_nav_back_black);
        ivBaseheadRight.setVisibility(View.GONE);
        UiUtils.setTextSafe(tvBaseheadTitle, CommonUtil.getStringRes(R.string.homepage_create_medical_record));
        tvBaseheadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        tvBaseheadRightText.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(tvBaseheadRightText, CommonUtil.getStringRes(R.string.record_template));
        UiUtils.setTextColorRes(tvBaseheadRightText, R.color.common_font_blue);
        ivBaseheadBack.setOnClickListener(this);
        tvBaseheadRightText.setOnClickListener(this);
        caseSwitchLayout = findViewById(R.id.ll_case_details_switch);
        caseSwitchLayout.setOnClickListener(this);
        caseDetailsLayout = findViewById(R.id.ll_case_details);
        tvCaseSwitchTip = findViewById(R.id.tv_case_details_switch_tip);
        btnCreate = findViewById(R.id.bt_create_record);
        btnCreate.setOnClickListener(this);
        btnCreate.setBackgroundResource(ThemeResources.getButtonSelector());
        tvSex = findViewById(R.id.tv_record_sex);
        sexLayout = findViewById(R.id.ll_record_sex);
        sexLayout.setOnClickListener(this);
        tvAge = findViewById(R.id.tv_record_age);
        ageLayout = findViewById(R.id.ll_record_age);
        ageLayout.setOnClickListener(this);
        tvType = findViewById(R.id.tv_record_type);
        typeLayout = findViewById(R.id.ll_record_type);
        typeLayout.setOnClickListener(this);
        tvTime = findViewById(R.id.tv_record_time);
        timeLayout = findViewById(R.id.ll_record_time);
        timeLayout.setOnClickListener(this);
        etName = findViewById(R.id.et_record_name);
        etName.setOnClickListener(this);
        tvHospital = findViewById(R.id.tv_record_hospital);
        tvHospital.setOnClickListener(this);
        etDepartments = findViewById(R.id.et_record_departments);
        etDepartments.setOnClickListener(this);
        etDescription = findViewById(R.id.et_record_description);
        etDescription.setOnClickListener(this);
        etDiagnosis = findViewById(R.id.et_record_diagnosis);
        etDiagnosis.setOnClickListener(this);
        etDetailDescription = findViewById(R.id.et_record_detailed_description);
        etDetailDescription.setOnClickListener(this);
        addVoiceLayout = findViewById(R.id.ll_add_record_voice);
        addVoiceLayout.setOnClickListener(this);
        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(this);
        addVoiceIngLayout = findViewById(R.id.ll_add_record_voice_ing);
        addVoiceIngLayout.setOnClickListener(this);
        btnShare = findViewById(R.id.bt_share_record);
        btnShare.setOnClickListener(this);
        btnAnswer = findViewById(R.id.bt_answer_record);
        btnAnswer.setOnClickListener(this);
        btnShareAlt = findViewById(R.id.bt_share_record2);
        btnShareAlt.setOnClickListener(this);
        imageTypeList = findViewById(R.id.lv_record_image_type_lst);
        // Created only once, so a rebuild from enterEditMode keeps the existing adapter and its
        // data; the record is handed to it only at creation.
        if (imageTypeAdapter == null) {
            imageTypeAdapter = new RecordImageTypeAdapter(this,
                    imageTypes, R.layout.item_record_images_type_gridview);
            imageTypeAdapter.setMedicalRecord(medicalRecord);
            imageTypeList.setAdapter(imageTypeAdapter);
        }
        voiceList = findViewById(R.id.lv_record_voice);
        voiceList.setOnItemLongClickListener(this);
        tvVoiceConfirm = findViewById(R.id.tv_record_voice_confirm);
        tvVoiceConfirm.setOnClickListener(this);
        tvVoiceCancel = findViewById(R.id.tv_record_voice_cancel);
        tvVoiceCancel.setOnClickListener(this);
        recordTimer = findViewById(R.id.record_cmt_time);
        ivVoiceLeft = findViewById(R.id.iv_record_voice_left);
        ivVoiceRight = findViewById(R.id.iv_record_voice_right);
        // A new voice adapter is built on every call, wrapping the voiceAttachments list current
        // at that moment.
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnItemClickListener(voiceAdapter);
        tvAnswerName = findViewById(R.id.tv_record_answer_name);
        tvAnswer = findViewById(R.id.tv_record_answer);
        lvAnswerVoice = findViewById(R.id.lv_record_answer_voice);
        answerAdapter = new AttachmentAdapter(answerAttachments);
        lvAnswerVoice.setAdapter(answerAdapter);
        // hospitalization
        hospitalizationLayout = findViewById(R.id.ll_record_hospitalization_time);
        admissionLayout = findViewById(R.id.ll_record_admission_time);
        dischargeLayout = findViewById(R.id.ll_record_discharge_time);
        tvAdmissionTime = findViewById(R.id.tv_record_admission_time);
        tvDischargeTime = findViewById(R.id.tv_record_discharge_time);
        tvTimeLabel = findViewById(R.id.tv_record_time_text);
        admissionLayout.setOnClickListener(this);
        dischargeLayout.setOnClickListener(this);
        // Consultation mode titles the screen with the patient's name, locks the inputs, hides
        // every add and action button, removes the picker listeners, and shows the more button
        // whose menu offers edit, delete, discuss and start consultation.
        if (isConsultMode) {
            // 问诊病历
            String patientName = medicalRecord.getPatientName();
            // A blank patient name falls back to a generic unknown-patient title.
            String titleRecord = !CommonUtil.isBlank(patientName) ? (patientName + CommonUtil.getStringRes(R.string.ones_record)) :
                    ("未知姓名" + "患者的" + CommonUtil.getStringRes(R.string.pepple_record));
            UiUtils.setTextSafe(tvBaseheadTitle, titleRecord);
            setFieldsFocusable(false);
            fillForm(medicalRecord);
            btnCreate.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.GONE);
            addVoiceIngLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            btnShareAlt.setVisibility(View.GONE);
            btnAnswer.setVisibility(View.GONE);
            sexLayout.setOnClickListener(null);
            ageLayout.setOnClickListener(null);
            typeLayout.setOnClickListener(null);
            timeLayout.setOnClickListener(null);
            ivBaseheadRight.setVisibility(View.VISIBLE);
            tvBaseheadRightText.setVisibility(View.GONE);
            ivBaseheadRight.setImageResource(R.drawable.annet_nav_more_grey);
            ivBaseheadRight.setOnClickListener(this);
        } else if (isAnswerMode) {
            // 应答病历
            String patientName = medicalRecord.getPatientName();
            String titleRecord = !CommonUtil.isBlank(patientName) ? (patientName + CommonUtil.getStringRes(R.string.ones_record)) :
                    ("未知姓名" + "患者的" + CommonUtil.getStringRes(R.string.pepple_record));
            UiUtils.setTextSafe(tvBaseheadTitle, titleRecord);
            setFieldsFocusable(false);
            fillForm(medicalRecord);
            btnCreate.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnShareAlt.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.GONE);
            addVoiceIngLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            btnAnswer.setVisibility(View.GONE);
            tvBaseheadRightText.setVisibility(View.GONE);
            sexLayout.setOnClickListener(null);
            ageLayout.setOnClickListener(null);
            typeLayout.setOnClickListener(null);
            timeLayout.setOnClickListener(null);
        } else if (isNewMode) {
            // 新增病历
            sexLayout.setOnClickListener(this);
            ageLayout.setOnClickListener(this);
            typeLayout.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            tvBaseheadRightText.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.VISIBLE);
            btnCreate.setVisibility(View.VISIBLE);
            btnCreate.setText("保存");
            setFieldsFocusable(true);
            fillForm(medicalRecord);
        }

    }

    /**
     * 同步附件ID
     */
    private void syncAttachmentId(ArrayList<Attachment> attachments, Attachment other) {
        // Copies the server attachment id onto the downloaded copy from the entry with the same
        // URL; if several entries share a URL, the last match wins.
        for (int i = 0; i < attachments.size(); i++) {
            if (other.getAttachmentUrl().equals(attachments.get(i).getAttachmentUrl()))
                other.setMedicalAttachmentId(attachments.get(i).getMedicalAttachmentId());
        }
        // Then refreshes the list that holds it, if any.
        refreshAttachmentState(other);
    }

    /**
     * 日期选取后，根据日期计算年龄
     */
    private void setAgeFromBirthDate(Calendar instance, Date date) {
        // Age is the difference in calendar years only: a month picked in a year 30 years before
        // the current one gives 30, whatever the months are.
        Calendar bir = Calendar.getInstance();
        bir.setTime(date);
        int age = instance.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
        // A negative result, meaning a year after the current one, only shows an error and leaves
        // the age text unchanged.
        if (age < 0) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.time_error));
        } else {
            // Stored as display text with the age suffix; collectForm copies this text into the
            // record as it is.
            tvAge.setText(age + CommonUtil.getStringRes(R.string.patient_age_name));
        }
    }

    /**
     * "确定删除"按钮事件
     */
    private void confirmDeleteAttachment(int position, DialogInterface arg0, int arg1) {
        // A voice note with a server id is deleted on the server first and leaves the list only
        // after that succeeds; a note without an id is just removed locally. The dialog closes at
        // once in both cases.
        final Attachment target = voiceAttachments.get(position);
        if (!CommonUtil.isBlank(target.getMedicalAttachmentId())) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(target);
            MedicalRecordEngine.deleteAttachments(attachments, new ResponseCallBack() {
                @Override
                public void failCallBack(String errorMsg) {
                    LogUtils.print(errorMsg);
                    ToastUtils.show("附件删除失败");
                }

                @Override
                public void successCallBack(Object data) {
                    voiceAttachments.remove(target);
                    voiceAdapter.notifyDataSetChanged();
                    LayoutUtils.setListViewHeight(voiceList);
                }
            });
        } else {
            voiceAttachments.remove(target);
            voiceAdapter.notifyDataSetChanged();
            LayoutUtils.setListViewHeight(voiceList);
        }
        arg0.dismiss();
    }

    /**
     * "保存草稿"按钮事件
     */
    private void onSaveDraftChosen(DialogInterface arg0, int arg1) {
        // Saving from the leave dialog stores the record with state 0, which saveRecord treats as
        // a draft and then finishes the screen.
        arg0.dismiss();
        saveRecord("0");
    }

    /**
     * "不保存"按钮事件
     */
    private void onDiscardChosen(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        // 状态为草稿的不进行保存，直接删除。
        if (isDraftMode) {
            deleteRecord();
        } else {
            // A new record is closed without any server request.
            finish();
        }
    }

    /**
     * 性别选择事件
     */
    private void onGenderPicked(int index1, int index2, int index3) {
        // The picked label is mapped to the code stored in the record: the male label gives 1 and
        // any other label gives 2, while the label itself is what the view shows.
        genderCode = genderOptions.get(index1);
        if (CommonUtil.getStringRes(R.string.gender_men).equals(genderCode)) {
            genderCode = "1";
        } else {
            genderCode = "2";
        }
        tvSex.setText(genderOptions.get(index1));
    }

    /**
     * 选择日期后，更新界面
     */
    private void onHospitalDatePicked(String type, Date date) {
        // An admission date is accepted outright when no discharge date is set yet, that is, blank
        // or still showing the discharge label; otherwise the discharge date must be strictly
        // after it, so the same day is refused and the admission resets to its label.
        if (CommonUtil.getStringRes(R.string.in_hospital).equals(type)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String startTime = formatter.format(date);
            String endTime = tvDischargeTime.getText().toString();
            if (CommonUtil.isBlank(endTime) || CommonUtil.getStringRes(R.string.out_hospital).equals(endTime)) {
                tvAdmissionTime.setText(startTime);
                UiUtils.setTextColorRes(tvAdmissionTime, R.color.common_font_black);
            } else {
                String endTime1 = tvDischargeTime.getText().toString();
                try {
                    Date end = formatter.parse(endTime1);
                    LogUtils.print("入院时间在出院时间之后：" + end.after(date) + "||入院：" + date
                            + "出院：" + end);
                    if (end.after(date)) {
                        tvAdmissionTime.setText(startTime);
                        UiUtils.setTextColorRes(tvAdmissionTime, R.color.common_font_black);
                    } else {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.in_hospital_time_tip));
                        tvAdmissionTime.setText(CommonUtil.getStringRes(R.string.in_hospital));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (CommonUtil.getStringRes(R.string.out_hospital).equals(type)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String endTime = formatter.format(date);
            String startTime = tvAdmissionTime.getText().toString();
            if (CommonUtil.isBlank(startTime) || CommonUtil.getStringRes(R.string.in_hospital).equals(startTime)) {
                tvDischargeTime.setText(endTime);
                UiUtils.setTextColorRes(tvDischargeTime, R.color.common_font_black);
            } else {
                String startTime1 = tvAdmissionTime.getText().toString();
                try {
                    Date start = formatter.parse(startTime1);
                    LogUtils.print("出院时间在入院时间之后：" + start.after(date) + "||入院：" + date
                            + "出院：" + start);
                    if (date.after(start)) {
                        tvDischargeTime.setText(endTime);
                        UiUtils.setTextColorRes(tvDischargeTime, R.color.common_font_black);
                    } else {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.out_hospital_time_tip));
                        tvDischargeTime.setText(CommonUtil.getStringRes(R.string.out_hospital));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other type fills the single treatment-time field without any check.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String startTime = formatter.format(date);
            tvTime.setText(startTime);
        }
    }

    /**
     * 就诊方式选择事件
     */
    private void onTypePicked(int index1, int index2, int index3) {
        // Reads from the shared option list, which showTypePicker has just filled with the three
        // treatment types.
        String option = genderOptions.get(index1);
        tvType.setText(option);
        updateTypeLayout(option);
    }

    /**
     * 通知适配器更新数据
     */
    private void notifyAdapters() {
        // Called through runOnUiThread by refreshAttachmentState, so both lists redraw on the main
        // thread.
        voiceAdapter.notifyDataSetChanged();
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * 创建病历
     * 如果没有录音和图片，则正常创建，否则需要上传附件
     */
    private void submitRecord() {
        // 判断是否语音正在录音
        if (isRecording) {
            // Blocked while recording, since the voice note in progress is not yet in the list.
            ToastUtils.show("请先完成录音");
            return;
        }
        // With no voice notes and no image types the record is saved at once with state 1;
        // otherwise every attachment must have finished uploading, after which uploadAttachments
        // registers the new ones and then saves.
        if (voiceAttachments.size() == 0 && imageTypes.size() == 0) {
            saveRecord("1");
        } else {
            if (allAttachmentsUploaded()) {
                uploadAttachments();
            } else {
                ToastUtils.show(CommonUtil.getStringRes(R.string.waiting_attachment_upload_complete));
            }
        }
    }

    /**
     * 分类显示医学影像
     */
    private List<RecordImageTypeBean> groupAttachmentsByType(ArrayList<Attachment> imageAttachments) {
        // Groups images by attachment attribute in order of first appearance: attributes A, B, A
        // give two beans, with A holding the first and third image and B the second.
        List<RecordImageTypeBean> result = new ArrayList<>();
        List<String> attachmentsType = new ArrayList<>();
        for (Attachment attach : imageAttachments) {
            String type = attach.getAttachmentAttribute();
            if (!attachmentsType.contains(type)) {
                attachmentsType.add(type);
            }
        }
        for (String type : attachmentsType) {
            RecordImageTypeBean bean = new RecordImageTypeBean();
            bean.setImageType(type);
            for (Attachment attach1 : imageAttachments) {
                if (type.equals(attach1.getAttachmentAttribute())) {
                    List<Attachment> list = bean.getImageAttachments();
                    list.add(attach1);
                }
            }
            result.add(bean);
        }
        // The grouped images are set to local paths regardless of mode; refreshImageTypes later
        // picks the source by mode.
        for (RecordImageTypeBean itemBean : result) {
            AttachmentHelper.useLocalPaths(itemBean.getImageAttachments());
        }
        return result;
    }

    /**
     * 打开图片选择界面
     */
    private void openImagePicker() {
        if (isRecording) {
            ToastUtils.show("请先完成录音");
            return;
        }
        // The picker result returns with request code 100, which onActivityResult turns into a new
        // image type.
        MatisseUtil.start(this, 100);
    }

    /**
     * 选择就诊时间
     */
    private void pickTreatTime() {
        // A treatment type must be chosen first, since it decides whether the single date row or
        // the admission and discharge rows are shown and how the picker is titled.
        if (tvType.length() == 0) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.select_course_type));
        } else {
            String type = tvType.getText().toString();
            updateTypeLayout(type);
            showDatePicker(type);
        }
    }

    /**
     * 设置各输入项是否可编辑
     */
    private void setFieldsFocusable(boolean editable) {
        // Layouts only get plain focusability while the text fields get touch-mode focusability;
        // clicks on the layouts are controlled separately by the listeners set in initViews.
        sexLayout.setFocusable(editable);
        ageLayout.setFocusable(editable);
        typeLayout.setFocusable(editable);
        timeLayout.setFocusable(editable);
        etName.setFocusableInTouchMode(editable);
        tvHospital.setFocusableInTouchMode(editable);
        etDepartments.setFocusableInTouchMode(editable);
        etDescription.setFocusableInTouchMode(editable);
        etDiagnosis.setFocusableInTouchMode(editable);
        etDetailDescription.setFocusableInTouchMode(editable);
    }

    /**
     * 根据传过来的病历填充病历信息
     */
    private void fillForm(MedicalRecordBean mr) {
        // Only non-blank values are written, so fields the record leaves empty keep whatever text
        // the views already hold.
        if (!CommonUtil.isBlank(mr.getPatientName())) {
            etName.setText(mr.getPatientName());
        }
        if (!CommonUtil.isBlank(mr.getPatientGender())) {
            String gender = mr.getPatientGender();
            // Gender codes 1 and 2 become the male and female labels; any other value is shown as
            // it is.
            if ("1".equals(gender)) {
                gender = CommonUtil.getStringRes(R.string.gender_men);
            } else if ("2".equals(gender)) {
                gender = CommonUtil.getStringRes(R.string.gender_women);
            }
            tvSex.setText(gender);
        }
        if (!CommonUtil.isBlank(mr.getPatientAge())) {
            tvAge.setText(mr.getPatientAge());
        }
        // getDetail() is dereferenced on each use, so the record must carry a detail object.
        if (!CommonUtil.isBlank(mr.getDetail().getTreatHospital())) {
            tvHospital.setText(mr.getDetail().getTreatHospital());
        }
        if (!CommonUtil.isBlank(mr.getDetail().getTreatDepart())) {
            etDepartments.setText(mr.getDetail().getTreatDepart());
        }
        if (!CommonUtil.isBlank(mr.getTreatType())) {
            // Treatment codes 1, 2 and 3 map to examine, hospitalized and clinic; collectForm runs
            // the same mapping in reverse.
            if ("1".equals(mr.getTreatType())) {
                tvType.setText(CommonUtil.getStringRes(R.string.examine));
            } else if ("2".equals(mr.getTreatType())) {
                tvType.setText(CommonUtil.getStringRes(R.string.hospitalized));
            } else if ("3".equals(mr.getTreatType())) {
                tvType.setText(CommonUtil.getStringRes(R.string.clinic));
            }
        }
        if (!CommonUtil.isBlank(mr.getDetail().getTreatTime())) {
            tvTime.setText(mr.getDetail().getTreatTime());
        }
        if (!CommonUtil.isBlank(mr.getDetail().getDiagnosis())) {
            etDiagnosis.setText(mr.getDetail().getDiagnosis());
        }
        if (!CommonUtil.isBlank(mr.getDetail().getSelfNote())) {
            etDescription.setText(mr.getDetail().getSelfNote());
        }
        if (!CommonUtil.isBlank(mr.getOverView())) {
            etDetailDescription.setText(mr.getOverView());
        }
    }

    /**
     * 病历分享
     */
    private void shareRecord() {
        // Opens the success dialog in share mode with the current record; unlike saveRecord, it
        // passes no league member.
        ToastUtils.show(CommonUtil.getStringRes(R.string.trans_record));
        Intent intent = new Intent();
        intent.setClass(context, CreateRecordSucessDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicalRecordBean", medicalRecord);
        intent.putExtras(bundle);
        intent.putExtra("isShareMode", true);
        context.startActivity(intent);
    }

    /**
     * 显示日期选择器
     */
    private void showBirthDatePicker() {
        // Year-month picker covering the last 120 years up to the current year; the calendar
        // captured here is the reference for the age calculation.
        TimePickerView picker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        final Calendar calendar = Calendar.getInstance();
        picker.setRange(calendar.get(Calendar.YEAR) - 120,
                calendar.get(Calendar.YEAR));
        picker.setTime(new Date());
        picker.setCyclic(false);
        picker.setCancelable(true);
        picker.setTitle(CommonUtil.getStringRes(R.string.select_birth_date));
        picker.setOnTimeSelectListener(date -> setAgeFromBirthDate(calendar, date));
        picker.show();
    }

    /**
     * 显示录音删除对话框
     */
    private void showVoiceDeleteDialog(final int position) {
        // The position comes from the long-pressed voice row and is turned into an attachment only
        // when the user confirms.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                (arg0, arg1) -> confirmDeleteAttachment(position, arg0, arg1));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                (arg0, arg1) -> arg0.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.delete_this_voice));
        builder.create().show();
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        // A new popup is created on each call and kept in morePopup so moreMenuListener can
        // dismiss it; it is anchored at the bottom centre of the main layout.
        morePopup = new MorePopupWindow(this, this.moreMenuListener);
        morePopup.showAtLocation((View) findViewById(R.id.ll_custom_record_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 病历模板
     */
    private void openTemplate() {
        // Opens the record template page for the current user id in the web view screen.
        String url = "https://app.records.example/templateMedical/caseMould?userId=" + UserSession.getUserId();
        X5WebViewActivity.startWithTitle(context, url, CommonUtil.getStringRes(R.string.record_template));
    }

    /**
     * 保存草稿对话框
     */
    private void showSaveDraftDialog() {
        // Shown when leaving a new or draft record: saving keeps it as a draft, and not saving
        // deletes a draft or simply closes a new record.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.save_draft),
                (arg0, arg1) -> onSaveDraftChosen(arg0, arg1));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.no_save),
                (arg0, arg1) -> onDiscardChosen(arg0, arg1));
        builder.setTitle(CommonUtil.getStringRes(R.string.save_draft_tip));
        builder.setMessage(CommonUtil.getStringRes(R.string.record_promppt));
        builder.create().show();
    }

    /**
     * 性别选择器
     */
    private void showGenderPicker() {
        OptionsPickerView<String> picker = new OptionsPickerView<>(this);
        // Clears and refills the shared option list with the two gender labels, so index1 in
        // onGenderPicked is 0 for male and 1 for female.
        genderOptions.clear();
        genderOptions.add(CommonUtil.getStringRes(R.string.gender_men));
        genderOptions.add(CommonUtil.getStringRes(R.string.gender_women));                            //数据集合
        picker.setPicker(genderOptions);
        picker.setCyclic(false);
        picker.setTitle(CommonUtil.getStringRes(R.string.select_gender));
        picker.setOnoptionsSelectListener((index1, index2, index3) -> onGenderPicked(index1, index2, index3));
        picker.show();
    }

    /**
     * 日期选择器
     *
     * @param type 时间类型，住院查看病历时会分为入院时间和出院时间两种
     */
    private void showDatePicker(String type) {
        // Day-level picker covering the current year and the two before it, opening on today.
        TimePickerView picker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        final Calendar calendar = Calendar.getInstance();
        picker.setRange(calendar.get(Calendar.YEAR) - 2,
                calendar.get(Calendar.YEAR));
        picker.setTime(new Date());
        picker.setCyclic(false);
        picker.setCancelable(true);
        String title = "";
        // The title follows the type; hospitalized or any other unmatched type leaves it empty.
        if (CommonUtil.getStringRes(R.string.in_hospital).equals(type)) {
            title = CommonUtil.getStringRes(R.string.in_hospital_time);
        } else if (CommonUtil.getStringRes(R.string.out_hospital).equals(type)) {
            title = CommonUtil.getStringRes(R.string.out_hospital_time);
        } else if (CommonUtil.getStringRes(R.string.examine).equals(type)) {
            title = CommonUtil.getStringRes(R.string.examine_time);
        } else if (CommonUtil.getStringRes(R.string.clinic).equals(type)) {
            title = CommonUtil.getStringRes(R.string.clinic_time);
        }
        picker.setTitle(title);
        // The type is passed on so onHospitalDatePicked knows which field the date belongs to.
        picker.setOnTimeSelectListener(date -> onHospitalDatePicked(type, date));
        picker.show();
    }

    /**
     * 就诊方式选择器
     */
    private void showTypePicker() {
        OptionsPickerView<String> picker = new OptionsPickerView<>(this);
        // Refills genderOptions with the three treatment types, so index1 selects examine,
        // hospitalized or clinic in that order.
        genderOptions.clear();
        genderOptions.add(CommonUtil.getStringRes(R.string.examine));
        genderOptions.add(CommonUtil.getStringRes(R.string.hospitalized));
        genderOptions.add(CommonUtil.getStringRes(R.string.clinic));
        picker.setPicker(genderOptions);
        picker.setCyclic(false);
        picker.setTitle(CommonUtil.getStringRes(R.string.select_course_type));
        picker.setOnoptionsSelectListener((index1, index2, index3) -> onTypePicked(index1, index2, index3));
        picker.show();
    }

    /**
     * 就诊方式选择事件
     */
    private void updateTypeLayout(String option) {
        // Hospitalized swaps the single time row for the admission and discharge rows; clinic and
        // examine show the single row with a matching label; any other text changes nothing.
        if (CommonUtil.getStringRes(R.string.hospitalized).equals(option)) {
            hospitalizationLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        } else {
            if (CommonUtil.getStringRes(R.string.clinic).equals(option)) {
                hospitalizationLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                tvTimeLabel.setText(CommonUtil.getStringRes(R.string.clinic_time));
            } else if (CommonUtil.getStringRes(R.string.examine).equals(option)) {
                hospitalizationLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                tvTimeLabel.setText(CommonUtil.getStringRes(R.string.examine_time));
            }
        }
    }

    /**
     * 就诊医院查询
     */
    private void openHospitalSearch() {
        // Only the editing modes open the search; its result returns with request code 0 and sets
        // the hospital name and code.
        if (isDraftMode || isNewMode) {
            Intent intent = new Intent();
            intent.setClass(this, SearchNetHospitalActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 录音状态切换
     */
    private void cancelOrFinishVoiceUI() {
        // Toggles between the add-voice entry and the in-progress panel, so each start must be
        // paired with exactly one finish or cancel to end back on the add-voice entry; an
        // INVISIBLE layout matches neither branch.
        if (addVoiceLayout.getVisibility() == View.VISIBLE) {
            addVoiceIngLayout.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.GONE);
        } else if (addVoiceLayout.getVisibility() == View.GONE) {
            addVoiceIngLayout.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 录音开始
     */
    private void startVoiceRecord() {
        // The file name is built from the record id by createTimestampedName and stored in the
        // voice directory with an .mp3 extension.
        String filePre = new AttachmentManager().createTimestampedName(medicalRecord.getMedicalId());
        voiceFile = new File(AppPaths.getVoiceDir(), filePre + ".mp3");
        voiceRecorder = new VoiceRecorder(voiceFile);
        voiceRecorder.start();
        recordTimer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
        // The chronometer base is set to now so it counts up from zero.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        // Starts the self-reposting volume loop.
        updateVolumeMeter();
        cancelOrFinishVoiceUI();
    }

    /**
     * 上传新增的附件
     */
    private void uploadAttachments() {
        // Collects only attachments without a server id, that is, ones not yet registered with the
        // record: first the images across all types, then the voice notes.
        ArrayList<Attachment> attachments = new ArrayList<>();
        List<Attachment> imageAttachments = AttachmentHelper.getAllAttachments(imageTypes);
        for (int i = imageAttachments.size() - 1; i >= 0; i--) {
            if (!CommonUtil.isBlank(imageAttachments.get(i).getMedicalAttachmentId())) {
                imageAttachments.remove(i);
            }
        }
        if (imageAttachments.size() != 0) {
            attachments.addAll(imageAttachments);
        }
        // Copied so that filtering does not remove entries from the displayed voice list.
        ArrayList<Attachment> voiceToSend = new ArrayList<>(voiceAttachments);
        for (int i = voiceToSend.size() - 1; i >= 0; i--) {
            if (!CommonUtil.isBlank(voiceToSend.get(i).getMedicalAttachmentId())) {
                voiceToSend.remove(i);
            }
        }
        if (voiceToSend.size() != 0) {
            attachments.addAll(voiceToSend);
        }
        for (int i = attachments.size() - 1; i >= 0; i--) {
            if (!CommonUtil.isBlank(attachments.get(i).getMedicalAttachmentId())) {
                attachments.remove(i);
            }
        }
        // The request is sent only when the list serializes to non-null JSON; once the server
        // accepts the attachments, the record is saved with state 1.
        if (JsonUtils.toJson(attachments) != null) {
            MedicalRecordEngine.getInstance().addAttachments(attachments, new ResponseCallBack() {
                @Override
                public void failCallBack(String errorMsg) {
                    LogUtils.print(errorMsg);
                    ToastUtils.show(CommonUtil.getStringRes(R.string.attachment_upload_fail));
                }

                @Override
                public void successCallBack(Object data) {
                    saveRecord("1");
                }
            });
        }
    }

    /**
     * 关闭界面，并保存草稿
     */
    private void onBackClicked() {
        // While recording, the back action is refused; editing modes ask whether to keep a draft,
        // and read-only modes just close.
        if (isRecording) {
            ToastUtils.show("请先完成录音");
        } else {
            if (isDraftMode || isNewMode) {
                showSaveDraftDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * 将页面中用户输入的病历信息更新到当前的病历对象
     */
    private void collectForm() {
        // Each value is copied only when its field is non-empty, so clearing a field in the form
        // does not clear the value already stored.
        if (etName.length() != 0) {
            medicalRecord.setPatientName(etName.getText().toString());
        }
        // genderCode is set only by onGenderPicked, so a gender loaded by fillForm is kept unless
        // the user picks again.
        if (tvSex.length() != 0 && genderCode != null) {
            medicalRecord.setPatientGender(genderCode);
        }
        if (tvAge.length() != 0) {
            medicalRecord.setPatientAge(tvAge.getText().toString());
        }
        if (tvHospital.length() != 0) {
            medicalRecord.getDetail().setTreatHospital(tvHospital.getText().toString());
        }
        // hospitalCodeValue starts non-blank and is reset to the default whenever a blank code
        // arrives, so this check passes on each call.
        if (!CommonUtil.isBlank(hospitalCodeValue)) {
            medicalRecord.getDetail().setTreatHospitalCode(hospitalCodeValue);
        }
        if (etDepartments.length() != 0) {
            medicalRecord.getDetail().setTreatDepart(etDepartments.getText().toString());
        }
        if (tvType.length() != 0) {
            // The label is stored first and then replaced by its code 1, 2 or 3; a label matching
            // none of the three stays in the record as text.
            medicalRecord.setTreatType(tvType.getText().toString());
            if (CommonUtil.getStringRes(R.string.examine).equals(tvType.getText().toString())) {
                medicalRecord.setTreatType("1");
            } else if (CommonUtil.getStringRes(R.string.hospitalized).equals(tvType.getText().toString())) {
                medicalRecord.setTreatType("2");
            } else if (CommonUtil.getStringRes(R.string.clinic).equals(tvType.getText().toString())) {
                medicalRecord.setTreatType("3");
            }
        }
        // The time is left untouched only when all three views are empty; hospitalized records
        // join whatever the admission and discharge views hold with 至, giving
        // yyyy-MM-dd至yyyy-MM-dd when both were picked.
        if (tvTime.length() != 0 || tvAdmissionTime.length() != 0 || tvDischargeTime.length() != 0) {
            if (CommonUtil.getStringRes(R.string.examine).equals(tvType.getText().toString())) {
                // 检查
                medicalRecord.getDetail().setTreatTime(tvTime.getText().toString());
            } else if (CommonUtil.getStringRes(R.string.hospitalized).equals(tvType.getText().toString())) {
                // 住院
                String time = tvAdmissionTime.getText().toString() + "至" + tvDischargeTime.getText().toString();
                medicalRecord.getDetail().setTreatTime(time);
            } else if (CommonUtil.getStringRes(R.string.clinic).equals(tvType.getText().toString())) {
                // 门诊
                medicalRecord.getDetail().setTreatTime(tvTime.getText().toString());
            }
        }
        if (etDiagnosis.length() != 0) {
            medicalRecord.getDetail().setDiagnosis(etDiagnosis.getText().toString());
        }
        if (etDescription.length() != 0) {
            medicalRecord.getDetail().setSelfNote(etDescription.getText().toString());
        }
        if (etDetailDescription.length() != 0) {
            medicalRecord.setOverView(etDetailDescription.getText().toString());
        }
    }

    /**
     * 展开收缩病历信息
     */
    private void toggleCaseDetails() {
        // The tip text switches to match, reading expand when collapsed and collapse when open.
        if (caseDetailsLayout.getVisibility() == View.VISIBLE) {
            caseDetailsLayout.setVisibility(View.GONE);
            tvCaseSwitchTip.setText(CommonUtil.getStringRes(R.string.deploy));
        } else {
            caseDetailsLayout.setVisibility(View.VISIBLE);
            tvCaseSwitchTip.setText(CommonUtil.getStringRes(R.string.retract));
        }
    }


    /*
     * 刷新图片列表的可见性
     */
    private void refreshImageListVisibility() {
        // Shows the image list when any image exists across all types and the add-image entry
        // otherwise; onActivityResult calls this after each handled result.
        int imageSize = AttachmentHelper.getAllAttachments(imageTypes).size();
        imageTypeList.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);
        addImageLayout.setVisibility(imageSize > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 检查所有附件是否上传完毕
     */
    private boolean allAttachmentsUploaded() {
        // An attachment holds back submitting only when it has neither a server id nor a
        // successful upload flag, so any attachment with an id counts as done.
        ArrayList<Attachment> attachments = new ArrayList<>();
        boolean uploadFinished = true;
        List<Attachment> imageAttachments = AttachmentHelper.getAllAttachments(imageTypes);
        if (voiceAttachments.size() != 0) {
            attachments.addAll(voiceAttachments);
        }
        if (imageAttachments.size() != 0) {
            attachments.addAll(imageAttachments);
        }
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (CommonUtil.isBlank(attachment.getMedicalAttachmentId())
                    && !attachment.getUpdateSuccess()) {
                uploadFinished = false;
            }
        }
        return uploadFinished;
    }

    /**
     * 根据传入的附件更新界面状态，如果附件没有被添加到界面，则不做任何操作。
     */
    private void refreshAttachmentState(Attachment attach) {
        // For type 0 (voice) the adapters are refreshed only when this exact object is in
        // voiceAttachments; runOnUiThread keeps the refresh on the main thread whichever thread
        // delivers the callback.
        int attachmentType = AttachmentManager.getTypeIndex(attach);
        if (attachmentType == 0) {
            // 语音附件
            int index = voiceAttachments.indexOf(attach);
            if (index != -1) {
                runOnUiThread(() -> notifyAdapters());
            }
        } else if (attachmentType == 1) {
            // 图片附件
            imageAttachments.indexOf(attach);
        }
    }

    /**
     * 发起会诊
     */
    private void startConsultation() {
        // Reloads the record from the server before creating the consultation, so the request uses
        // the server copy rather than this screen's form; the field is replaced with that copy.
        MedicalRecordEngine.getInstance().getMedicalRecord(medicalRecord.getMedicalId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                ToastUtils.show(errorMsg);
                LogUtils.print(errorMsg);
            }

            @Override
            public void successCallBack(Object data) {
                medicalRecord = (MedicalRecordBean) data;
                MedicalRecordEngine.getInstance().saveMedicalWithConsultation(medicalRecord, new ResponseCallBack() {
                    @Override
                    public void failCallBack(String errorMsg) {
                        ToastUtils.show(errorMsg);
                        LogUtils.print(errorMsg);
                    }

                    @Override
                    public void successCallBack(Object data) {
                        // The consultation gets type 3 before it is passed with its id to the
                        // reservation screen, and this screen then closes.
                        Consultation consultation = (Consultation) data;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        consultation.setCONSULTATION_TYPE(3);
                        bundle.putString("consultationId", consultation.getConsultationId());
                        bundle.putSerializable("consultation", consultation);
                        intent.putExtras(bundle);
                        intent.setClass(MedicalRecordActivity.this, ReservationConsultationActivity.class);
                        startActivity(intent);
                        MedicalRecordActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * 根据声音大小设置音量图标
     */
    private void setVolumeIcon(double volume) {
        // Levels map to seven icon pairs two at a time: 0 to 1 the first, 2 to 3 the second, and
        // so on up to 10 to 11 for the sixth; 12 and above, or a negative value, fall to the
        // seventh.
        int volumeIcon = (int) volume;
        switch (volumeIcon) {
            case 0:
            case 1:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_1);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_2);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_3);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_4);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_5);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_6);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_6);
                break;
            default:
                ivVoiceLeft.setImageResource(R.drawable.annet_volume_left_7);
                ivVoiceRight.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    /**
     * 保存病历
     */
    public void saveRecord(final String state) {
        // The form is copied into the record and the state set before validation, so
        // checkRecordDefault sees the latest input; state 0 saves a draft, and any other state,
        // which the callers pass as 1, opens the success dialog.
        collectForm();
        medicalRecord.setState(state);
        //判断是否可以保存该病历状态,不可则直接显示提示信息，结束创建病历的过程。
        boolean saveRecord = medicalRecord.checkRecordDefault();
        if (saveRecord) {
            //可以保存则进行保存
            DialogUtil.showWaitingDialog(this);
            MedicalRecordEngine.getInstance().modifyMedicalRecord(medicalRecord, new ResponseCallBack() {
                @Override
                public void failCallBack(String errorMsg) {
                    DialogUtil.dismissAll();
                    LogUtils.print(errorMsg);
                    ToastUtils.show(errorMsg);
                }

                @Override
                public void successCallBack(Object data) {
                    DialogUtil.dismissAll();
                    // Drafts close the screen; other states open the success dialog with the
                    // record and the league member and leave this screen open.
                    if ("0".equals(state)) {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.record_draft_save_success));
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CreateRecordSucessDialog.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicalRecordBean", medicalRecord);
                        bundle.putSerializable("leagueMemberBean", leagueMember);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            ToastUtils.show(CommonUtil.getStringRes(R.string.can_not_create_record));
        }
    }

    /**
     * 更新指定附件的上传进度
     */
    public void updateUploadProgress(Attachment attachment, int progress) {
        // Only progress values divisible by 10 are applied, which caps redraws at 11 per image: 37
        // is ignored and 40 is applied.
        if (progress % 10 != 0) {
            return;
        }
        // Finds the type row by attachment attribute and the image by URL, sets the progress on
        // the model, then updates the matching progress view in place instead of rebinding the
        // list; rows or cells without a view are skipped.
        List<RecordImageTypeBean> recordTypes = imageTypeAdapter.getRecordTypes();
        for (int i = 0; i < recordTypes.size(); i++) {
            RecordImageTypeBean itemBean = recordTypes.get(i);
            if (!itemBean.getImageType().equals(attachment.getAttachmentAttribute())) {
                continue;
            }
            List<Attachment> imageList = itemBean.getImageAttachments();
            for (int j = 0; j < imageList.size(); j++) {
                Attachment item = imageList.get(j);
                if (!item.getAttachmentUrl().equals(attachment.getAttachmentUrl())) {
                    continue;
                }
                //设置进度条显示
                item.setProgress(progress);
                //只刷新对应的View
                View parentView = imageTypeList.getChildAt(i);
                if (parentView == null) {
                    continue;
                }
                View imageGrid = parentView.findViewById(R.id.nest_grid_view_record_images);
                if (imageGrid == null || !(imageGrid instanceof RecyclerView)) {
                    continue;
                }
                View imageItemView = ((RecyclerView) imageGrid).getChildAt(j);
                if (imageItemView == null) {
                    continue;
                }
                View progressView = imageItemView.findViewById(R.id.progress_img_view);
                if (progressView == null || !(progressView instanceof ProgressImageViewNew)) {
                    continue;
                }
                ((ProgressImageViewNew) progressView).setProgress(progress);
                // Stops after the first matching image.
                return;
            }
        }
    }

    /**
     * 处理结果信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a screen returning no data is only logged.
        if (data == null) {
            LogUtils.print("intent == null---- requestCode ---- " + requestCode + "---- resultCode ----" + resultCode);
            return;
        }
        if (requestCode == 100) {
            // For request 100 the picked images become a new type bean with attribute 21; they are
            // shown first and then uploaded, with each progress callback redrawing on the UI
            // thread.
            List<Attachment> mList = AttachmentHelper.createAttachments(MatisseUtil.obtainResult(data), "21"
                    , medicalRecord.getMedicalId());
            RecordImageTypeBean mRecordImageTypeBean = AttachmentHelper.createTypeBean(mList);
            imageTypes.add(mRecordImageTypeBean);
            imageTypeAdapter.setRecordTypes(imageTypes);
            AttachmentHelper.uploadImages(mList, new AttachmentHelper.AttachmentProgressListener() {
                private void showProgress(Attachment attachment, int progress) {
                    MedicalRecordActivity.this.updateUploadProgress(attachment, progress);
                }

                @Override
                public void onProgress(final Attachment mAttachment, final int progress) {
                    runOnUiThread(() -> showProgress(mAttachment, progress));
                }

                @Override
                public void onFinish(Attachment attachment, boolean succ) {

                }
            });
        } else if (101 == requestCode) {
            // For request 101 the picked images are added to the type currently selected in the
            // adapter and then uploaded the same way.
            String imageType = imageTypeAdapter.getSelectedBean().getImageType();//获取影像分类
            List<Attachment> mList = AttachmentHelper.createAttachments(MatisseUtil.obtainResult(data), imageType, medicalRecord.getMedicalId());
            AttachmentHelper.addToTypes(mList, imageTypes);
            imageTypeAdapter.setRecordTypes(imageTypes);
            AttachmentHelper.uploadImages(mList, new AttachmentHelper.AttachmentProgressListener() {
                private void showProgress(Attachment attachment, int progress) {
                    MedicalRecordActivity.this.updateUploadProgress(attachment, progress);
                }

                @Override
                public void onProgress(final Attachment mAttachment, final int progress) {
                    runOnUiThread(() -> showProgress(mAttachment, progress));
                }

                @Override
                public void onFinish(Attachment attachment, boolean succ) {

                }
            });
        } else if (102 == requestCode) {
            // For request 102 the type data is updated from the allBean list carried by the
            // result.
            List<RecordImageTypeBean> allBeans = (List<RecordImageTypeBean>) data.getSerializableExtra("allBean");
            AttachmentHelper.updateTypes(imageTypes, allBeans);
            imageTypeAdapter.setRecordTypes(imageTypes);
        } else if (0 == requestCode) {
            // 获取选择的医院名称
            NetHospltalBean netHospltalBean = (NetHospltalBean) data.getSerializableExtra("hospital");
            // The hospital name is shown and its org code kept for collectForm, with the default
            // code used when the org code is blank.
            String hospitalName = netHospltalBean.getHospitalName();
            hospitalCodeValue = netHospltalBean.getOrgCode();
            if(CommonUtil.isBlank(hospitalCodeValue)){
                hospitalCodeValue="ANNET2.2";
            }
            tvHospital.setText(hospitalName);
        }
        // Runs after any non-null result, including a hospital pick, to keep the image list and
        // the add entry in step.
        refreshImageListVisibility();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                onBackClicked();
                break;
            case R.id.ll_case_details_switch:
                toggleCaseDetails();
                break;
            case R.id.ll_record_sex:
                showGenderPicker();
                break;
            case R.id.ll_record_age:
                showBirthDatePicker();
                break;
            case R.id.ll_record_type:
                showTypePicker();
                break;
            case R.id.ll_record_time:
                pickTreatTime();
                break;
            case R.id.ll_record_admission_time:
                showDatePicker(CommonUtil.getStringRes(R.string.in_hospital));
                break;
            case R.id.ll_record_discharge_time:
                showDatePicker(CommonUtil.getStringRes(R.string.out_hospital));
                break;
            case R.id.tv_record_hospital:
                openHospitalSearch();
                break;
            case R.id.ll_add_record_voice:
                // Recording starts only once RECORD_AUDIO is granted; isRecording is set after
                // startVoiceRecord returns, and a denial shows the permission dialog.
                PermissionHelper.requestPermissions3(MedicalRecordActivity.this, 321123, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startVoiceRecord();
                        isRecording = true;//开始录音
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialog(MedicalRecordActivity.this);
                    }
                });
                break;
            case R.id.tv_record_voice_confirm:
                finishVoiceRecord();
                // isRecording is cleared here rather than inside finishVoiceRecord.
                this.isRecording = false;
                break;
            case R.id.ll_add_record_image:
                openImagePicker();
                break;
            case R.id.tv_record_voice_cancel:
                cancelVoiceRecord();
                break;
            case R.id.bt_create_record:
                submitRecord();
                break;
            case R.id.bt_share_record2:
            case R.id.bt_share_record:
                shareRecord();
                break;
            //启动重新回答页面
            case R.id.bt_answer_record:
                // Reuses this screen's own intent and its extras, retargeted to the answer screen,
                // with request code 222.
                Intent intent = getIntent();
                intent.setClass(context, AnswerRecordActivity.class);
                startActivityForResult(intent, 222);
                break;
            case R.id.tv_basehead_right_text:
                openTemplate();
                break;
            case R.id.iv_basehead_right:
                showMoreMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout comes before any view lookup, intent data before initViews
        // because the mode flags pick its branch, attachments after initViews because binding uses
        // the voice list, and refreshImageTypes last so the adapter gets the list that loading may
        // have replaced.
        setContentView(R.layout.activity_create_record);
        context = this;
        readIntentData();
        initViews();
        if (isAnswerMode || isConsultMode) {
            // 加载附件信息
            loadAttachments();
            // 加载答复信息
            refreshAnswer();
        }
        refreshImageTypes();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending volume post so the loop stops with the screen, and releases the
        // voice adapter's media player if one exists.
        handler.removeCallbacks(volumeRunnable);
        if (voiceAdapter != null) {
            MediaPlayer player = voiceAdapter.getMediaPlayer();
            if (player != null) {
                player.release();
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击查看大图
        ArrayList<String> imgUrl = new ArrayList<>();
        // Builds the full-size viewer list from imageAttachments, using local files in the editing
        // modes and remote URLs otherwise, and opens it at the clicked position.
        for (Attachment item : imageAttachments) {
            if (isDraftMode || isNewMode) {
                imgUrl.add(item.getAttachmentLocal());
            } else {
                imgUrl.add(item.getAttachmentUrl());
            }
        }
        Intent intent = new Intent(context, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imgUrl);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Registered on the voice list in initViews; returning true consumes the long press so no
        // click follows it.
        showVoiceDeleteDialog(position);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back-key release goes through the header back button, so it follows onBackClicked;
        // every key-up returns true and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivBaseheadBack.performClick();
        }

        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed here.
        return false;
    }
}
