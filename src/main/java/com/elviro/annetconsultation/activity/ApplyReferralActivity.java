/*
 * Drives the form for referring a patient to another hospital, from loading the referral draft
 * through submitting it and opening its chat. onCreate takes the patient, hospital and
 * Consultation either from the Intent or from a saved Bundle, then builds the views. If the
 * consultation carries a token, it also fetches hospital settings and connects to the records
 * server, directly or after a VPN login whose result arrives through EventBus. The submit button
 * checks the chosen target, the ICD10 code and the attachment uploads, then either creates a group
 * chat or submits at once. submitReferral first gets a record-authorization token from
 * requestRecordAuthorize, which calls submitReferral again when the token arrives. State shared
 * across these steps is the token marker string, the static control flags set by the member
 * picker, and the voice and image attachment lists that are saved and restored when the activity
 * is recreated.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.AttachmentAdapter3;
import com.elviro.annetconsultation.adapter.MemberListAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ReferralCenterBelong;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.AttachmentHelper;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.ReferralApi;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.AttachmentManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.VoiceRecorder;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.BaseItemView1;
import com.elviro.annetconsultation.view.BaseItemView2;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.PatientInfoView;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.elviro.MatisseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener: onItemClick serves the image grid, onItemLongClick serves the
 * voice list, and onClick handles every tappable row; the TextWatcher methods are empty.
 */
public class ApplyReferralActivity extends IMBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, TextWatcher {
    
    /**
     * Kept so the loading dialogs can cast it to BaseActivity and the error dialog can build on it
     * from inside callbacks.
     */
    private final Context activityContext = this;
    /**
     * Shallow copy of the chosen members made in showSelectedMembers; this is what
     * onSaveInstanceState stores and what restoreUi hands back to setSelectedMembers.
     */
    private ArrayList<ConsultationMember> tempMembers;
    /**
     * Voice attachments shown in voiceList; finishVoiceRecord adds an entry before its upload ends
     * and removes it again if the upload fails.
     */
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    private BaseItemView2 chooseDoctorView;
    private BaseItemView1 purposeItemView;
    private View purposeLayout;
    private View addVoiceLayout;
    private View addVoiceRecordingLayout;
    private View chooseDoctorLine;
    /**
     * Members returned by the picker; submitReferral reads the first entry for the receiving
     * organization, department and user, so it must hold at least one member by submit time.
     */
    private ArrayList<ConsultationMember> selectedMembers;
    /**
     * Picked image attachments backing the grid adapter; also cached under "ImageAttachments" so a
     * restore can prefer the cache over the Bundle.
     */
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    private TextView upReferralText;
    private ImageView upReferralImage;
    private View downReferralLayout;
    private TextView downReferralText;
    private ImageView downReferralImage;
    private View authorizeCheckLayout;
    private NewHospitalBean hospital;
    private PatientBean patient;
    private Consultation consultation;
    private ListView membersListView;
    private MemberListAdapter membersAdapter;
    private GridView imageGrid;
    private TextView applyTimeText;
    private View addImageLayout;
    private View payButtonLayout;
    private PatientInfoView patientInfoView;
    private View chooseDoctorLayout;
    private BaseItemView1 initialDiagnosisView;
    private View authorizeLayout;
    private EditText purposeEdit;
    private TextView purposeTitle;
    private TextView diagnosisTitle;
    private View icd10Layout;
    private TextView icd10Text;
    private BaseItemView1 icd10ItemView;
    private View upReferralLayout;
    private TextView hospitalText;
    private ListView voiceList;

    private TextView voiceConfirmText;
    private TextView voiceCancelText;
    private ImageView volumeLeftImage;
    private ImageView volumeRightImage;
    private AttachmentAdapter voiceAdapter;
    private AttachmentAdapter3 imageAdapter;
    private VoiceRecorder voiceRecorder;
    private Chronometer recordTimer;
    private File recordFile;
    private View rootView;
    /**
     * Referral purpose read from purposeEdit on submit and on save; submitReferral replaces a
     * blank value with the default "常规转诊".
     */
    private String purpose;
    /**
     * Initial diagnosis; initViews reloads it from the consultation, so a restored value is
     * replaced by the consultation's own.
     */
    private String diagnosis = "";
    /**
     * ICD10 code chosen on the search page; submit is refused while it is blank, and
     * onSaveInstanceState re-reads it from icd10Text.
     */
    private String icd10Code;
    /**
     * Set by onSessionIdReceived; requestRecordAuthorize resumes submitReferral with this field,
     * not with the argument the earlier call had.
     */
    private String sessionId;
    /**
     * Authorization token copied into the consultation on submit, also used as a state marker:
     * "MARK" before any request, "MARkED" while submitReferral waits for a token,
     * "GET_ORG_TOKEN_FAIL" after showErrorDialog, "" after the user cancels authorization,
     * otherwise the data the records server returned.
     */
    private String token = "MARK";
    /**
     * User ids of the selected members, used as the group-chat member set; submit needs it
     * non-empty unless the picker reported a center selection.
     */
    private ArrayList<String> memberUserIds;
    private TextView diagnosisText;
    /**
     * "1" while the up-referral option is highlighted and "2" for the down-referral option, as set
     * by selectTransType.
     */
    private String transConsultationType = "1";
    private TextView validTimeText;
    /**
     * Set by readIntentExtras and used for the chat session id, recording file names and the final
     * referral lookup; being static, it keeps its value across instances, and restoreFromBundle
     * does not reassign it.
     */
    private static String transConsultationId;
    /**
     * True from permission grant until the recording is confirmed, cancelled or judged silent;
     * most click handlers refuse to act while it is set.
     */
    private boolean isRecording = false;
    /**
     * Hash built in loadHospitalConfigAndConnect; together with cdsPatientKey and validTime it is
     * passed on every authorization request, and all three stay empty until filled.
     */
    private String cdsAuthToken = "";
    private String cdsPatientKey = "";
    /**
     * Milliseconds string of the record validity period confirmed on the page opened with request
     * 300.
     */
    private String validTime = "";
    private String dataAccount = "";

    /**
     * These three flags come from the member picker result; being static, they keep their last
     * values for any later instance in the same process until the picker returns again.
     */
    private static boolean ignoreController = false;
    private static boolean referralPreControl = false;
    private static boolean isCenterSelect = false;
    /**
     * Whether every record is authorized; flipped by toggleAuthorizeAll and set from the
     * authorization page result.
     */
    private boolean authorizeAll = true;

    /**
     * Counters for detecting a silent recording; every stop, cancel or finish path resets both to
     * zero.
     */
    private static int recordTickCount = 0;
    private static double recordAmplitudeSum = 0.0D;
    /**
     * Created during activity construction, so posts run on the main thread where the volume icons
     * can be updated.
     */
    private final Handler handler = new Handler();
    /**
     * Each run calls refreshVolume, which posts this runnable again after 100 ms while recording
     * continues, forming the polling loop.
     */
    private final Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            refreshVolume();
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void requestRecordAuthorize(String recordAuthorize) {
        new AsyncTask<String, Object, CDSRequestResult>() {
            @Override
            protected void onPreExecute() {
                // 显示等待对话框
                DialogUtil.showWaitingDialog(ApplyReferralActivity.this);

            }

            /**
             * 后台执行操作
             */
            @Override
            protected CDSRequestResult doInBackground(String... params) {
                String strRecordAuthorizeBeanToJson = params[0];
                LogUtils.logWithTag(ApplyReferralActivity.class, strRecordAuthorizeBeanToJson);
                // Request type 2, carrying the hospital auth hash, the "orgCode,patientSno" key
                // and the chosen validity period.
                CDSRequestResult cdsRequestResult = CdsRequestManager.getInstance().request(2, strRecordAuthorizeBeanToJson, cdsAuthToken, cdsPatientKey, validTime);
                LogUtils.logWithTag(ApplyReferralActivity.class, cdsRequestResult.getData());
                return cdsRequestResult;
            }

            @Override
            protected void onPostExecute(CDSRequestResult cdsRequestResult) {
                DialogUtil.dismissAll();
                // A null result leaves token and dialogs as they are, apart from the dismissal
                // above.
                if(null != cdsRequestResult){
                    if (cdsRequestResult.getCode() == 0) {
                        String data = cdsRequestResult.getData();
                        // A 32-character data string is accepted as the token; e.g. with token
                        // "MARkED", a 32-character reply is stored and submitReferral runs again,
                        // now passing the sentinel check.
                        if (data.length() == 32) {
                            // "MARkED" means submitReferral stopped to wait for this token, so the
                            // submit resumes with the sessionId field.
                            if ("MARkED".equals(token)) {
                                token = data;
                                submitReferral(sessionId);
                            } else {
                                token = data;
                            }

                        } else {
                            // Any other length counts as failure; showErrorDialog then overwrites
                            // token with "GET_ORG_TOKEN_FAIL", so the next submit asks again.
                            token = data;
                            ToastUtils.show("病历授权失败");
                            String strError = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                            showErrorDialog(strError);
                        }

                    } else if (cdsRequestResult.getCode() == 57) {
                        DialogUtil.showDeleteAccountDialog(ApplyReferralActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress), cdsRequestResult.getMessage(), hospital, false);
                    } else {
                        // Remaining codes set the failure marker through showErrorDialog.
                        String strError = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                        showErrorDialog(strError);
                    }
                    LogUtils.logMessage(cdsRequestResult.toString());
                }
            }
        }.execute(recordAuthorize);

    }


    /**
     * Uploads voice and image attachments in one call; success continues into submitReferral,
     * while failure ends the flow with a toast, so the user must press submit again.
     */
    private void uploadAttachments(ArrayList<Attachment> attachments, final String sessionId) {
        ReferralApi.getInstance().addReferralAttachments(attachments, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                DialogUtil.dismissAll();
                ToastUtils.show("附件上传失败");
            }

            @Override
            public void successCallBack(Object object) {
                DialogUtil.dismissAll();
                submitReferral(sessionId);
            }
        });
    }

    /**
     * Maps a decibel level divided by ten to one of seven icon pairs, two whole units per step:
     * 0–1 gives level 1, 10–11 level 6, and 12 or more level 7; the fraction is dropped by the int
     * cast.
     */
    private void updateVolumeIcon(double volume) {
        switch ((int) volume) {
            case 0:
            case 1:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_1);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_2);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_3);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_4);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_5);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_6);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_6);
                break;
            default:
                volumeLeftImage.setImageResource(R.drawable.annet_volume_left_7);
                volumeRightImage.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }

    }

    /**
     * One polling step: reads the recorder amplitude, watches for a silent start, updates the
     * icons and schedules the next step.
     */
    private void refreshVolume() {
        // Returning without re-posting is what ends the loop after a stop or cancel.
        if (voiceRecorder == null || !isRecording) {
            return;
        }
        double volume = voiceRecorder.getAmplitude();// 获取当前录音音量
        recordAmplitudeSum += volume;
        recordTickCount = recordTickCount + 1;
        // 录音一段时间后音量始终为0，视为录音失败
        if (recordTickCount > 10 && recordAmplitudeSum == 0) {
            recordTimer.stop();
            recordTickCount = 0;
            recordAmplitudeSum = 0;

            voiceRecorder.cancel();// 停止录音
            updateVoiceLayoutVisibility();
            isRecording = false;
            PermissionHelper.showPermissionFailDialogWithMessage(ApplyReferralActivity.this, CommonUtil.getStringRes(R.string.record_fail_tip));
            return;
        }

        // Converts amplitude to decibels: 1000 gives 20 × 3 = 60, and 32767 gives about 90.3;
        // values of 1 or below count as 0.
        if (volume > 1) {
            volume = (20 * Math.log10(volume));
        } else {
            volume = 0;
        }

        // Continuing the example, 60 dB becomes 6.0 and shows the level-4 icons, while 90.3
        // becomes 9.03 and shows level 5.
        updateVolumeIcon(volume / 10);

        handler.postDelayed(volumeUpdater, 100);
    }


    /**
     * Builds the referral from the form and sends it with modifyReferral; for non-type-3
     * consultations without a usable token, it first starts an authorization request and returns,
     * to be re-entered from requestRecordAuthorize.
     */
    private void submitReferral(String sessionId) {

        // 还没有病历授权码时先请求授权，授权成功后再提交
        if (consultation.getCONSULTATION_TYPE() != 3) {
            // Trace: token "MARK" becomes "MARkED", a request goes out, and a 32-character reply
            // replaces the token and calls back here, this time passing the check.
            if ("MARK".equals(token) || "GET_ORG_TOKEN_FAIL".equals(token)) {
                token = "MARkED";
                // Resets the authorization choice to all records before asking.
                authorizeBean = new AuthorizeBean(true);

                AuthorizeRecordActivity.buildAuthorizeJson(authorizeBean);
                // The request goes out with an empty payload; the outcome arrives in
                // onPostExecute.
                requestRecordAuthorize("");
                // Stopping here keeps the marker string from being sent as the token.
                return;
            }
        }


        DialogUtil.showLoadingDialog((BaseActivity) activityContext, "3/3.准备转诊数据…", true);

        Gson gson = new GsonBuilder().serializeNulls().create();
        // 所选会诊用户
        String strSelectedMembers = gson.toJson(selectedMembers);

        purpose = purposeEdit.getText().toString();
        if (CommonUtil.isBlank(purpose)) {
            purpose = "常规转诊";
        }

        // Title example: patient "Zhang San" gives "Zhang San的转诊", trimmed at both ends.
        String title = (consultation.getPatientName() + "的转诊").trim();

        consultation.setConsultationType("1");
        consultation.setIgnoreController(ignoreController);
        consultation.setPurpose(purpose);
        // "3" only when pre-control applies and control is not ignored; see getReferralState.
        consultation.setState(getReferralState());
        consultation.setAppointmentTime("");
        consultation.setSessionId(sessionId);
        consultation.setTitle(title);
        consultation.setTransCode(icd10Code);
        consultation.setDiagnosis(diagnosis);
        consultation.setToken(token);
        consultation.setTransConsultationType(transConsultationType);

        // 取第一个成员的机构信息
        ConsultationMember member = selectedMembers.get(0);
        consultation.setReferralOrgName(member.getOrgName());
        consultation.setReferralOrgCode(member.getOrgCode());
        consultation.setReferralDepartmentNo(member.getDepartmentNo());
        consultation.setReferralDepartmentName(member.getDepartmentName());
        consultation.setReferralUserId(member.getUserId());
        // For a center selection, the org name is blanked and the member list emptied after the
        // other first-member fields were copied; clearing acts on selectedMembers in place, while
        // tempMembers, a separate copy, keeps the members.
        if (isCenterSelect) {
            consultation.setReferralOrgName("");
            selectedMembers.clear();
        }
        consultation.setMembers(selectedMembers);
        consultation.setReferralCenterBelongs(referralCenterBelongs);

        // On failure showErrorDialog sets the failure marker, so pressing submit again redoes
        // authorization before resending.
        ReferralApi.getInstance().modifyReferral(consultation, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                showErrorDialog("转诊信息上传失败，点击确定重新上传");
            }

            @Override
            public void successCallBack(Object object) {
                ToastUtils.show("转诊申请提交成功");
                // Uses the static transConsultationId to fetch the saved referral before leaving
                // the form.
                openChatForConsultation(transConsultationId);

            }
        });
    }

    /**
     * 结束录音并上传语音附件
     */
    private void finishVoiceRecord() {
        // Stops the timer and silence counters, then keeps the recording as an attachment if it
        // lasted at least one second.
        recordTimer.stop();
        recordTickCount = 0;
        recordAmplitudeSum = 0;

        long duration = voiceRecorder.getDuration();
        // Under 1000 ms the recording is dropped with a toast and nothing is attached.
        if (duration < 1000) {
            ToastUtils.show("录音时间太短");
        } else {
            // Whole seconds by integer division: 2500 ms gives "2".
            String second = String.valueOf(CommonUtil.parseIntSafe(String.valueOf(duration)) / 1000);
            // Date folder in yyyyMMdd form that becomes part of the remote attachment path.
            String attachment = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String attachments;
            attachments = FileUploadHelper.transConsultationAttachmentPath(attachment, voiceRecorder.getFileName(), "");

            Attachment ittchment = new Attachment("1", attachments, voiceRecorder.getFilePath(), second, "1");
            ittchment.setAttachmentAttribute("1");
            ittchment.setAttachmentOwner(UserSession.getUserId());
            ittchment.setFlag("1");
            ittchment.setReferralId(consultation.getTransConsultationId());
            // Added before the upload so it shows at once; areAttachmentsUploaded blocks submit
            // until the flags below are set.
            voiceAttachments.add(ittchment);
            voiceAdapter.notifyDataSetChanged();
            LayoutUtils.setListViewHeight(voiceList);

            new AttachmentManager().uploadAttachment(ittchment, true, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attachment) {
                    // Only the flags change here; areAttachmentsUploaded reads them, and the
                    // adapter is not refreshed.
                    attachment.setUpdateSuccess(true);
                    attachment.setUpdateFinish(true);
                }

                @Override
                public void onProgress(Attachment attachment, int requestId) {

                }

                @Override
                public void onFailure(Attachment attachment) {
                    // A failed upload removes the item so it is neither shown nor submitted.
                    voiceAttachments.remove(attachment);//删除item
                    voiceAdapter.notifyDataSetChanged();//刷新
                }
            });
        }
        // Runs on both branches to swap the recording panel back to the add-voice entry.
        updateVoiceLayoutVisibility();
    }

    /**
     * Used by the send-success dialog to close both the dialog and the form.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    private void openIcd10Search() {
        Intent intent = new Intent(this, SearchICD10Activity.class);
        // Request code 200 is matched in onActivityResult to take the chosen ICD10 code.
        startActivityForResult(intent, 200);
    }

    /**
     * Switches between authorizing all records and none, restyles the authorization row, and for
     * the all case requests a new token with the full authorization payload.
     */
    private void toggleAuthorizeAll() {

        if (authorizeAll) {
            ToastUtils.show("授权病历已全部取消");
            authorizeBean = new AuthorizeBean(false);
            ImageView imageView = (ImageView) findViewById(R.id.iv_authorize_consultation_check);

            imageView.setImageResource(R.drawable.annet_check_circle_grey);
            findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));
            // An empty token matches neither marker, so submitReferral skips authorization and
            // sends the referral with an empty token.
            token = "";
        } else {

            ToastUtils.show("授权病历已全选");
            authorizeBean = new AuthorizeBean(true);
            ImageView imageView = (ImageView) findViewById(R.id.iv_authorize_consultation_check);
            imageView.setImageResource(R.drawable.annet_general_check_blue);
            findViewById(R.id.ll_authorize).setBackgroundResource(ThemeResources.getLoginBackground());
            findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(ThemeResources.getLoginBackground());
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            // Unless a submit is waiting, the reply only replaces token.
            requestRecordAuthorize(AuthorizeRecordActivity.buildAuthorizeJson(authorizeBean));
        }
        // Flipped after the branch so the next tap takes the other path.
        authorizeAll = !authorizeAll;
    }

    private final ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Turns picker results into image attachments, skipping paths already present, starts each
     * upload and caches the list for restoration.
     */
    private void addPickedImages(List<Uri> picResults) {
        // Both branches size the grid for existing plus picked items, e.g. 3 existing and 2 picked
        // gives 5 cells.
        if (imageAttachments.size() != 0) {
            LayoutUtils.setGridHeight(imageGrid, picResults.size() + imageAttachments.size());
        } else {
            LayoutUtils.setGridHeight(imageGrid, picResults.size());
        }

        Random random = new Random();
        for (int i = 0; i < picResults.size(); i++) {
            String imgPath = MatisseUtil.uri2Path(this, picResults.get(i));
            // A local path already in the list is skipped, so picking the same image twice
            // attaches it once.
            if (new AttachmentManager().containsLocal(imageAttachments, imgPath)) {
                LogUtils.logWithTag(ReservationConsultationActivity.class, "isIncludeImage:" + imgPath);
                continue;
            }
            File file = new File(imgPath);
            String attachmentDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Id example: millis text "1234567890123" loses its first five characters to
            // "67890123"; with consultation id "C1" and random 42 the id is "C1_6789012342".
            String id = System.currentTimeMillis() + "";
            id = id.substring(5);
            id = consultation.getConsultationId() + "_" + id + random.nextInt(99);

            // Remote path built from the date folder, the id and the original file extension.
            String content = FileUploadHelper.transConsultationAttachmentPath(attachmentDay, id, FileUtils.getFileExtension(file.getName()));
            Attachment ittchment = new Attachment("2", content, imgPath, "", "");
            ittchment.setConsultationId(consultation.getConsultationId());
            ittchment.setFlag("1");
            ittchment.setAttachmentOwner(UserSession.getUserId());
            ittchment.setAttachmentAttribute("1");
            ittchment.setReferralId(consultation.getTransConsultationId());
            imageAttachments.add(ittchment);
            // Upload starts right away; its callback refreshes the grid adapter.
            AttachmentHelper.uploadPicked(ittchment, ((AttachmentAdapter3) imageGrid.getAdapter())::notifyDataSetChanged);
            imageGrid.setVisibility(View.VISIBLE);

            imageGrid.smoothScrollToPosition(imagePaths.size() - 1);
        }

        ((AttachmentAdapter3) imageGrid.getAdapter()).setData(imageAttachments);

        // Cached list is read first by restoreFromBundle and removed there after use.
        if (imageAttachments.size() != 0) {
            CacheUtil.put(imageAttachments, "ImageAttachments");
        }

    }

    /**
     * Needed for onVPNCallBack; onDestroy unregisters.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 发送成功 跳转到聊天页面
     */
    private void openChatForConsultation(String transConsultationId) {
        ReferralApi.getInstance().getReferralInfo(transConsultationId, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                DialogUtil.dismissAll();
            }

            @Override
            public void successCallBack(Object object) {

                if (!ignoreController && referralPreControl) {
                    // 前级控制
                    DialogUtil.dismissAll();
                    showSendSuccessDialog();
                } else {
                    DialogUtil.dismissAll();
                    consultation = (Consultation) object;
                    // The chat is opened with type 1 whatever type the fetched consultation had.
                    consultation.setCONSULTATION_TYPE(1);
                    Intent intent = new Intent(ApplyReferralActivity.this, ChatActivity.class);
                    intent.putExtra("sessionType", 2);
                    intent.putExtra("from", "ApplyReferralActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("consultation", consultation);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    DialogUtil.dismissAll();
                    finish();
                }

            }
        });
    }

    /**
     * Opens a single-select member picker with request 101; onActivityResult accepts its answer
     * only with result code 201. The clicks here pass 0.
     */
    private void openMemberSelector(int status) {
        if (status == 0) {
            Intent searchIntent = new Intent(this, SelectConsultationMemberActivity.class);
            searchIntent.putExtra("mode", 1);
            searchIntent.putExtra("isConsultation", true);
            searchIntent.putExtra("consultation", consultation);
            searchIntent.putExtra("isSingleSelect", true);
            startActivityForResult(searchIntent, 101);
        } else if (1 == status) {
            Intent searchIntent = new Intent(this, OrganizationFriendsActivity.class);
            searchIntent.putExtra("mode", 6);
            searchIntent.putExtra("isConsultation", true);
            searchIntent.putExtra("isSingleSelect", true);
            startActivityForResult(searchIntent, 101);
        }

    }

    /**
     * 大图查看
     *
     * @param fileLocals 大图集合
     * @param position   当前位置
     */
    private void openImagePreview(ArrayList<String> fileLocals, int position) {
        Intent intent = new Intent(this, ChatBigImgActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", fileLocals);
        bundle.putInt("position", position);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Works from the selectedMembers field: copies it to tempMembers, builds the member list
     * adapter, sizes the list, and then shows only the receiving organization name.
     */
    private void showSelectedMembers(ArrayList<ConsultationMember> members) {
        membersListView = (ListView) chooseDoctorView.findViewById(R.id.lv_members);
        // ArrayList.clone is shallow, so the copy shares member objects but survives the list
        // being cleared in submitReferral.
        tempMembers = (ArrayList<ConsultationMember>) selectedMembers.clone();
        ArrayList<ConsultationMember> members2 = (ArrayList<ConsultationMember>) selectedMembers.clone();
        members2.remove(members2.size() - 1);
        membersAdapter = new MemberListAdapter(this, tempMembers, R.layout.view_members_list);
        membersListView.setAdapter(membersAdapter);
        // 会诊成员默认Gone
        int totalHeight = 0;
        for (int i = 0; i < membersAdapter.getCount(); i++) {
            View listItem = membersAdapter.getView(i, null, membersListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = membersListView.getLayoutParams();

        // 设置成员的高度
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
        params.height = totalHeight + (membersListView.getDividerHeight() * (membersAdapter.getCount() - 1));

        marginLayoutParams.setMargins(10, 10, 10, 10);
        membersListView.setLayoutParams(params);
        membersListView.deferNotifyDataSetChanged();
        findViewById(R.id.view_line_in_choice_doctor_top).setVisibility(View.VISIBLE);
        chooseDoctorView.setVisibility(View.VISIBLE);
        // The list itself is hidden; the row shows only the label and organization name.
        membersListView.setVisibility(View.GONE);

        ((TextView) chooseDoctorView.findViewById(R.id.tv_view_base_name)).setText("转诊医院");
        TextView orgNameView = (TextView) findViewById(R.id.tv_org_name);

        // Organization name comes from the first member; a blank name shows empty text.
        if (CommonUtil.isBlank(tempMembers.get(0).getOrgName())) {
            orgNameView.setText("");
        } else {
            orgNameView.setText(tempMembers.get(0).getOrgName());
        }
        orgNameView.setVisibility(View.VISIBLE);

        // Together with a non-blank ICD10 code this switches the submit button to its ready look.
        hasSelectedMember = true;
        updatePayButtonState();
    }

    /**
     * Asks before removing the long-pressed voice item; on OK it is removed from the local list
     * and the list is resized.
     */
    private void confirmDeleteVoice(final int position) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                voiceAttachments.remove(voiceAttachments.get(position));
                voiceAdapter.notifyDataSetChanged();
                LayoutUtils.setListViewHeight(voiceList);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.delete_this_voice));
        builder.create().show();
    }

    /**
     * On OK the referral draft is deleted on the server and the form closes whether or not the
     * delete succeeds.
     */
    private void confirmExit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteReferral(consultation.getTransConsultationId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("提示");
        builder.setMessage("转诊还未成功创建，确定要退出？");
        builder.create().show();
    }

    /**
     * Fetches the hospital's settings, derives the records-server credentials, copies the server
     * and VPN details into the consultation, then logs into the VPN or connects directly.
     */
    public void loadHospitalConfigAndConnect() {
        // 获取医院配置后连接VPN或CDS
        HospitalEngineImpl.getInstance().getHospitalInfo(consultation.getOrgCode(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                LogUtils.logMessage(errorMsg);
            }

            @Override
            public void successCallBack(Object object) {
                NewHospitalBean tempHospitalBean = (NewHospitalBean) object;
                // The hash is taken over "account;token;", e.g. account "a" and token "b" hash the
                // string "a;b;".
                cdsAuthToken = CommonUtil.md5Hex(tempHospitalBean.getUserDataAccount().getDataAccount() + ";" + tempHospitalBean.getUserDataAccount().getDataToken() + ";");
                dataAccount = tempHospitalBean.getUserDataAccount().getDataAccount();
                // Patient key example: org code "H1" and patient number "123" give "H1,123".
                cdsPatientKey = consultation.getOrgCode() + "," + consultation.getPatientSno();
                consultation.setOrgIP(tempHospitalBean.getOrganizationConfig().getCdsIp());
                consultation.setOrgPort(tempHospitalBean.getOrganizationConfig().getCdsPort() + "");
                consultation.setCdsVersion(tempHospitalBean.getOrganizationConfig().getCdsVersion() + "");
                if (tempHospitalBean.getOrganizationConfig().getIsVpn()) {
                    consultation.setIsVpn("1");
                    consultation.setVpnIp(tempHospitalBean.getOrganizationConfig().getVpnIp());
                    consultation.setVpnPassword(tempHospitalBean.getOrganizationConfig().getVpnPassword());
                    consultation.setVpnPort(tempHospitalBean.getOrganizationConfig().getVpnPort());
                    consultation.setVpnUser(tempHospitalBean.getOrganizationConfig().getVpnUsername());
                }

                // The test uses the consultation's VPN IP rather than the isVpn flag, so an IP
                // already present on the consultation also leads to a login.
                if (!CommonUtil.isBlank(consultation.getVpnIp())) {
                    LogUtils.logMessage("申请转诊的页面，切换VPN");
                    SangforVPNConfig vpnConfig = SangforVPNConfig.builder().ip(consultation.getVpnIp()).port(consultation.getVpnPort())
                            .userName(consultation.getVpnUser()).password(consultation.getVpnPassword()).build();
                    // The login result comes back as a VpnLoginResultHolder event handled by
                    // onVPNCallBack, which then connects.
                    VpnManager.getInstance().login(ApplyReferralActivity.this, vpnConfig);

                } else {
                    connectConsultationServer();
                }
            }
        });
    }


    /**
     * Reads the launch extras; the consultation extra must be present, since its id is read at
     * once.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        transConsultationId = consultation.getTransConsultationId();
        // Patient number type "10" marks a type-3 consultation: authorization is skipped, the
        // authorization rows are hidden, and the patient is built from the consultation.
        if ("10".equals(consultation.getPatientSnoType())) {
            consultation.setCONSULTATION_TYPE(3);
        }

    }

    /**
     * Reloads state saved by onSaveInstanceState under the same keys; transConsultationId is not
     * reloaded here and keeps its static value.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        //病人信息
        patient = (PatientBean) savedInstanceState.getSerializable("patient");
        //医院信息
        hospital = (NewHospitalBean) savedInstanceState.getSerializable("hospital");
        //转诊信息
        consultation = (Consultation) savedInstanceState.getSerializable("SaveConsultation");
        //获取所选的成员
        tempMembers = (ArrayList<ConsultationMember>) savedInstanceState.getSerializable("tempConsultationMembers");
        //获取所语音附件
        voiceAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("VoiceAttachments");
        //获取会诊目的
        purpose = savedInstanceState.getString("purpose");
        //获取会诊初步诊断
        diagnosis = savedInstanceState.getString("diagnosis");
        //获取图片附件，优先从缓存中读取
        if (CacheUtil.get("ImageAttachments") != null) {
            // The cache copy wins and is removed after reading, so a later restore falls back to
            // the Bundle.
            ArrayList<Attachment> imageAttachmentsTemp = (ArrayList<Attachment>) CacheUtil.get("ImageAttachments");
            imageAttachments.addAll(imageAttachmentsTemp);
            CacheUtil.remove("ImageAttachments");

        } else {
            //获取图片附件
            ArrayList<Attachment> tempImageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            // An absent or empty saved list leaves imageAttachments as its initial empty list.
            if (tempImageAttachments != null && tempImageAttachments.size() != 0) {
                imageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            }
        }
        transConsultationType = savedInstanceState.getString("transConsultationType", "1");
        // icd10Code is still null here, so a missing key leaves it null.
        icd10Code = savedInstanceState.getString("transCode", icd10Code);

    }

    /**
     * Runs after initViews so the views exist, and replaces the voice and image adapters initViews
     * created with ones holding the restored lists.
     */
    private void restoreUi() {
        //从SaveInstance中读取信息
        LogUtils.logMessage("重新组织页面");

        if (patient != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入病人信息");
        }
        if (hospital != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入医院信息");
        }
        if (consultation != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入会诊信息");
        }
        if (tempMembers != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入会诊成员信息");
            // Re-runs member display, which also sets hasSelectedMember.
            setSelectedMembers(tempMembers);
        }
        if (voiceAttachments != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入语音信息");
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            LayoutUtils.setListViewHeight(voiceList);
            voiceAdapter.notifyDataSetChanged();
        }
        if (imageAttachments != null) {
            LogUtils.logMessage("onSaveInstanceState----->载入图片附件信息");

            imageGrid = (GridView) findViewById(R.id.gv_record_image);
            LayoutUtils.setGridHeight(imageGrid, imageAttachments.size());
            // The callback resizes the grid and refreshes the adapter whenever the adapter reports
            // a change.
            imageAdapter = new AttachmentAdapter3(this, imageAttachments, R.layout.item_authorize_record_add_photo, () -> refreshImageGrid());
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setOnItemClickListener(this);

        }
        if (!CommonUtil.isBlank(purpose)) {
            LogUtils.logMessage("onSaveInstanceState----->载入会诊目的信息");
            showPurposeInput();
            purposeEdit.setText(purpose);
            // The restored purpose is shown but made unfocusable after showPurposeInput requested
            // focus.
            purposeEdit.setFocusable(false);
        }
        if (!CommonUtil.isBlank(diagnosis)) {
            LogUtils.logMessage("onSaveInstanceState----->载入初步诊断的信息");
            diagnosisText.setText(diagnosis);
        }
        if (!CommonUtil.isBlank(icd10Code)) {

            LogUtils.logMessage("onSaveInstanceState----->载入ICD10的信息");
            icd10Layout.setVisibility(View.GONE);
            icd10Text.setText(icd10Code);
            ((TextView) icd10ItemView.findViewById(R.id.tv_view_base_title)).setText("诊断编码 ICD10");
            icd10ItemView.setVisibility(View.VISIBLE);
            // Re-applies the ready look if members were restored earlier in this method.
            updatePayButtonState();
        }
        if (!CommonUtil.isBlank(transConsultationType)) {
            LogUtils.logMessage("onSaveInstanceState----->载入转诊类型的信息");
            if ("1".equals(transConsultationType)) {
                // Restyles the type buttons to match the saved value.
                selectTransType(1);
            } else if ("2".equals(transConsultationType)) {
                selectTransType(2);
            }
        }

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //通用初始化
        initHead();
        headLayout = findViewById(R.id.include_base_head_reservation);
        headLayout.setBackgroundResource(R.color.common_bg_gray);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        headMoreView.setVisibility(View.GONE);
        headPatientView.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(headTitleText, "申请转诊");
        // For type 3 the header comes from the consultation and the authorization rows are hidden.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            UiUtils.setTextSafe(headNameText, consultation.getPatientName());
            UiUtils.setPatientBedName(headBedText, "");
            UiUtils.setTextSafe(headAgeText, consultation.getPatientAge());
            findViewById(R.id.ll_authorize_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_authorize).setVisibility(View.INVISIBLE);
        } else {
            headNameText.setText(patient.getPatientName());
            headBedText.setText(patient.getBedNo());
            headAgeText.setText(patient.getAge());
            headPatientView.setVisibility(View.VISIBLE);
        }
        backImage.setOnClickListener(this);

        rootView = findViewById(R.id.rl_root_view);

        rootView = findViewById(R.id.rl_root_view);
        hospitalText = (TextView) findViewById(R.id.tv_consulation_hospital);
        applyTimeText = (TextView) findViewById(R.id.tv_consulation_apply_time);
        LinearLayout topApply = (LinearLayout) findViewById(R.id.ll_top_apply);
        authorizeCheckLayout = findViewById(R.id.ll_authorize_consultation_check);
        authorizeCheckLayout.setOnClickListener(this);

        payButtonLayout = findViewById(R.id.ll_pay_button);
        chooseDoctorLayout = findViewById(R.id.ll_choice_doctor);
        chooseDoctorLayout.setBackgroundResource(ThemeResources.getLoginBackground());
        chooseDoctorView = (BaseItemView2) findViewById(R.id.view_choice_doctor_finish);

        //会诊目的布局
        purposeLayout = findViewById(R.id.ll_fill_consultation_purposes);
        purposeLayout.setBackgroundResource(ThemeResources.getLoginBackground());
        purposeItemView = (BaseItemView1) findViewById(R.id.view_consultation_purposes_finish);
        purposeItemView.setModle(0);
        purposeEdit = (EditText) purposeItemView.findViewById(R.id.et_view_base_text);
        chooseDoctorLine = findViewById(R.id.view_line_choice_doctor);
        purposeTitle = (TextView) purposeItemView.findViewById(R.id.tv_view_base_title);
        authorizeLayout = findViewById(R.id.ll_authorize_consultation);
        authorizeLayout.setOnClickListener(this);
        findViewById(R.id.ll_authorize).setBackgroundResource(ThemeResources.getLoginBackground());
        //ICD10
        icd10ItemView = (BaseItemView1) findViewById(R.id.view_referral_icd10_finish);
        icd10ItemView.setModle(1);
        icd10ItemView.setOnClickListener(this);
        icd10Layout = findViewById(R.id.ll_referral_icd10);
        icd10Layout.setBackgroundResource(ThemeResources.getLoginBackground());
        icd10Layout.setOnClickListener(this);
        icd10Text = (TextView) icd10ItemView.findViewById(R.id.tv_view_base_text);
        //转诊类型
        upReferralLayout = findViewById(R.id.ll_up_referral);
        upReferralLayout.setOnClickListener(this);
        upReferralLayout.setBackgroundResource(ThemeResources.getLoginBackground());
        upReferralText = (TextView) findViewById(R.id.tv_up_referral_text);
        upReferralImage = (ImageView) findViewById(R.id.iv_up_referral);
        downReferralLayout = findViewById(R.id.ll_down_referral);
        downReferralLayout.setOnClickListener(this);
        downReferralText = (TextView) findViewById(R.id.tv_down_referral_text);
        downReferralImage = (ImageView) findViewById(R.id.iv_down_referral);
        chooseDoctorLayout.setOnClickListener(this);
        purposeLayout.setOnClickListener(this);
        payButtonLayout.setOnClickListener(this);
        chooseDoctorView.setOnClickListener(this);
        //语音录制动画
        addVoiceLayout = findViewById(R.id.ll_add_record_voice);
        addVoiceLayout.setBackgroundResource(ThemeResources.getLoginBackground());
        addVoiceRecordingLayout = findViewById(R.id.ll_add_record_voice_ing);
        addVoiceRecordingLayout.setOnClickListener(this);
        voiceList = (ListView) findViewById(R.id.lv_voice);
        voiceList.setOnItemLongClickListener(this);

        voiceConfirmText = (TextView) findViewById(R.id.tv_record_voice_confirm);
        voiceConfirmText.setOnClickListener(this);
        voiceCancelText = (TextView) findViewById(R.id.tv_record_voice_cancel);
        voiceCancelText.setOnClickListener(this);
        recordTimer = (Chronometer) findViewById(R.id.record_cmt_time);
        volumeLeftImage = (ImageView) findViewById(R.id.iv_record_voice_left);
        volumeRightImage = (ImageView) findViewById(R.id.iv_record_voice_right);
        //语音录入
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnItemClickListener(voiceAdapter);
        addVoiceLayout.setOnClickListener(this);
        //图片
        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(this);
        addImageLayout.setBackgroundResource(ThemeResources.getLoginBackground());
        //显示医院科室
        if (hospital != null) {
            String localDepartmentName = hospital.getUserDataAccount().getDeptName();
            String hospitalName = hospital.getOrgName();
            UiUtils.setTextSafe(hospitalText, "申请科室：" + hospitalName + "  " + localDepartmentName);
        } else {
            String hospitalName = consultation.getOrgName();
            String departmentName = consultation.getDepartmentName();
            UiUtils.setTextSafe(hospitalText, "申请科室：" + departmentName + "  " + hospitalName);
        }

        //显示申请时间
        String applyTime = DateUtils.formatTime(System.currentTimeMillis());
        applyTimeText.setText("申请时间：" + applyTime);
        //画患者信息
        diagnosis = consultation.getDiagnosis();

        // Type 3 has no patient extra, so a PatientBean is assembled from the consultation's
        // patient fields.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            patient = new PatientBean();
            patient.setHospital("");
            patientInfoView = (PatientInfoView) findViewById(R.id.view_patient_info);
            patient.setPatientName(consultation.getPatientName());
            patient.setAge(consultation.getPatientAge());
            patient.setGender(consultation.getPatientGender());
            patient.setDeptName(consultation.getPatientDepartment());
            patient.setPatientSno(consultation.getPatientSno());
            patient.setHospital(consultation.getPatientHospital());

            patientInfoView.setPatientInfo(patient);

        } else {
            patient.setHospital(consultation.getOrgName());
            patientInfoView = (PatientInfoView) findViewById(R.id.view_patient_info);
            patientInfoView.setPatientInfo(patient);

        }

        initialDiagnosisView = (BaseItemView1) findViewById(R.id.view_initial_diagnosis);
        initialDiagnosisView.setContext(diagnosis);
        initialDiagnosisView.setModle(1);

        diagnosisText = (TextView) initialDiagnosisView.findViewById(R.id.tv_view_base_text);
        diagnosisTitle = (TextView) initialDiagnosisView.findViewById(R.id.tv_view_base_title);
        // Patient state "0" titles the field "出院记录"; any other state uses the first-diagnosis
        // string.
        diagnosisTitle.setText("0".equals(patient.getPatientState()) ? "出院记录" : CommonUtil.getStringRes(R.string.first_diagnose));
        initialDiagnosisView.findViewById(R.id.im_view_base_icon).setVisibility(View.INVISIBLE);
        validTimeText = (TextView) findViewById(R.id.tv_record_time);
        validTimeText.setOnClickListener(this);

        //图片
        imageGrid = (GridView) findViewById(R.id.gv_record_image);
        // Adapter over the same imageAttachments list, so list changes show after
        // notifyDataSetChanged.
        imageAdapter = new AttachmentAdapter3(this, imageAttachments, R.layout.item_authorize_record_add_photo, () -> refreshImageGridCount());
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);


    }

    /**
     * Resizes the grid to the current attachment count before notifying, so rows are not clipped;
     * restoreUi's adapter calls this one.
     */
    private void refreshImageGrid() {
        LayoutUtils.setGridHeight(imageGrid, imageAttachments.size());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as refreshImageGrid; the adapter built in initViews calls this one.
     */
    private void refreshImageGridCount() {
        LayoutUtils.setGridHeight(imageGrid, imageAttachments.size());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Voice and image attachments gathered in onSessionIdReceived for the upload call.
     */
    private final ArrayList<Attachment> allAttachments = new ArrayList<>();

    /**
     * Creates the referral group chat named after the patient with the selected users; the step-1
     * loading dialog stays up while the chat call runs.
     */
    private void generateTransConsultation() {
        DialogUtil.showLoadingDialog((BaseActivity) activityContext, "1/3.生成转诊…", true);
        // The HashSet drops duplicate user ids.
        Set<String> set = new HashSet<>(memberUserIds);
        // Spaces are removed, e.g. "A B" gives "AB的转诊".
        String name = (consultation.getPatientName() + "的转诊").replace(" ", "");
        String sessionId = "";
        // The session id prefix depends on the app name, e.g. id "77" gives
        // "$transconsultation$YDHZ77" for "移动会诊APP" and "$transconsultation$77" otherwise.
        if (CCPApplication.getAppName().equals("移动会诊APP")) {
            sessionId = "$transconsultation$YDHZ" + transConsultationId;
        } else {
            sessionId = "$transconsultation$" + transConsultationId;
        }

        final String finalSessionId = sessionId;
//        新建群聊
        TencentImHelper.createGroupWithCallback(sessionId, name, set, new TencentImHelper.GroupCallback() {
            @Override
            public void onSuccess2(String groupID) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                DialogUtil.dismissAll();
                // 错误码为10021或10025时继续提交转诊
                if (errorCode == 10021 || errorCode == 10025) {
                    if (!CommonUtil.isBlank(finalSessionId)) {
                        submitReferral(finalSessionId);
                    }
                } else {
                    ToastUtils.show(errorMessage + errorCode);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //标题返回进入确认界面
            case R.id.iv_basehead_back:
                // Back is blocked during recording; otherwise the exit dialog offers to delete the
                // draft.
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                confirmExit();

                break;

            case R.id.ll_up_referral:
                selectTransType(1);
                break;
            case R.id.ll_down_referral:
                selectTransType(2);
                break;
            case R.id.ll_fill_consultation_purposes:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                showPurposeInput();
                break;
            // The already-filled rows reopen their editors without the recording check.
            case R.id.view_consultation_purposes_finish:
                showPurposeInput();
                break;
            case R.id.ll_referral_icd10:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                openIcd10Search();
                break;
            case R.id.view_referral_icd10_finish:
                openIcd10Search();
                break;
            case R.id.ll_authorize_consultation_check:

                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                toggleAuthorizeAll();
                break;
            case R.id.ll_authorize_consultation:

                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                // Opens the authorization page with request 100; its result sets authorizeAll,
                // restyles the row and requests a token.
                Intent intent = new Intent();
                intent.putExtra("consultationId", consultation.getTransConsultationId());
                intent.putExtra("patient", patient);
                intent.putExtra("isReferralMode", "isReferralMode");
                intent.putExtra("hospital", hospital);

                Bundle bundle = new Bundle();
                bundle.putSerializable("authorizeBean", authorizeBean);

                intent.putExtras(bundle);
                intent.setClass(this, AuthorizeRecordActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_choice_doctor:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                openMemberSelector(0);
                break;
            case R.id.view_choice_doctor_finish:
                openMemberSelector(0);
                break;
            case R.id.ll_add_record_voice:
                // Recording starts only after RECORD_AUDIO is granted; a denial shows the
                // permission dialog.
                PermissionHelper.requestPermissions(ApplyReferralActivity.this, 321123, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Set before startVoiceRecord because refreshVolume's first poll returns
                        // at once when the flag is false.
                        isRecording = true;
                        startVoiceRecord();
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialog(ApplyReferralActivity.this);
                    }
                });
                break;
            case R.id.tv_record_voice_confirm:
                finishVoiceRecord();
                isRecording = false;
                break;
            // Cancel discards the recording with the same cleanup the silent-recording check uses.
            case R.id.tv_record_voice_cancel:
                recordTimer.stop();
                recordTickCount = 0;
                recordAmplitudeSum = 0;

                voiceRecorder.cancel();// 停止录音
                updateVoiceLayoutVisibility();
                isRecording = false;
                break;
            case R.id.ll_add_record_image:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                openImagePicker();
                break;

            case R.id.ll_pay_button:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }

                // Read here for the checks; submitReferral reads the field again itself.
                purpose = purposeEdit.getText().toString();

                // && binds tighter than ||, so this passes with at least one member id or with a
                // center selection; then the ICD10 code and upload state are checked in that
                // order.
                if (memberUserIds != null && memberUserIds.size() > 0 || isCenterSelect) {
                    if (!CommonUtil.isBlank(icd10Code)) {
                        if (!areAttachmentsUploaded()) {
                            ToastUtils.show("请等待附件上传完成");
                            return;
                        }
                    } else {
                        ToastUtils.show("请填写诊断编码");
                        return;
                    }
                } else {
                    ToastUtils.show("请选择转诊医院");
                    return;
                }
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }

                // Ignoring control or having no pre-control goes through group-chat creation;
                // pre-control without ignore submits at once with an empty session id and no chat.
                if (ignoreController) {
                    generateTransConsultation();
                } else if (referralPreControl) {
                    submitReferral("");
                } else {
                    generateTransConsultation();
                }


                break;
            case R.id.tv_record_time:
                if (isRecording) {
                    ToastUtils.show("请先完成录音");
                    return;
                }
                // Opens the validity-time page with request 300; the current text, with its label
                // prefix removed, is passed as the preselected time.
                Intent validIntent = new Intent(this, RecordConfirmActivity.class);
                validIntent.putExtra("selectPatient", patient);//传病人身份
                validIntent.putExtra("hospital", hospital);//将病人所在医院传过去
                validIntent.putExtra("mMode", 100);

                String timeStr = validTimeText.getText().toString();
                if (!CommonUtil.isBlank(timeStr)) {
                    timeStr = timeStr.replace(CommonUtil.getStringRes(R.string.medical_power_time), "");
                    validIntent.putExtra("selectedTime", timeStr);
                }
                startActivityForResult(validIntent, 300);
                break;
            default:
                break;


        }
    }

    /**
     * Request code 14 is matched in onActivityResult to add the picked images.
     */
    private void openImagePicker() {
        MatisseUtil.start(this, 14);
    }

    /**
     * Returns false while any voice or image attachment is still uploading; with no attachments it
     * returns true.
     */
    private boolean areAttachmentsUploaded() {
        ArrayList<Attachment> ittachments = new ArrayList<>();
        if (voiceAttachments.size() != 0) {
            ittachments.addAll(voiceAttachments);
        }
        if (imageAttachments.size() != 0) {
            ittachments.addAll(imageAttachments);
        }
        LogUtils.logMessage("上传附件的信息：" + ittachments.toString());
        boolean allUploaded = true;
        for (int i = 0; i < ittachments.size(); i++) {

            // Finished-but-failed entries are removed from the combined copy only; the member
            // lists keep them.
            if (!ittachments.get(i).getUpdateFinish()) {
                allUploaded = false;
            } else if (ittachments.get(i).getUpdateFinish() && !ittachments.get(i).getUpdateSuccess()) {
                // 上传完，并且是失败状态
                ittachments.remove(i);
            }

        }

        return allUploaded;
    }


    /**
     * 开始录音
     */
    private void startVoiceRecord() {
        // File name from the attachment manager's timestamped name for this referral, stored as
        // .mp3 in the app's voice folder.
        String fileName = new AttachmentManager().createTimestampedName(transConsultationId);
        recordFile = new File(AppPaths.getVoiceDir(), fileName + ".mp3");
        voiceRecorder = new VoiceRecorder(recordFile);
        voiceRecorder.start();
        recordTimer.setFormat("正在录音%s");
        // Base set to now so the chronometer counts from zero, shown through the "正在录音%s" format.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        // First poll runs at once and schedules the next one 100 ms later.
        refreshVolume();
        // Swaps the add-voice entry for the recording panel; finish and cancel swap it back.
        updateVoiceLayoutVisibility();
    }

    /**
     * 删除转诊
     */
    private void deleteReferral(String transConsultationId) {
        // The form closes on both outcomes; a failed delete is only logged.
        ReferralApi.getInstance().deleteReferral(transConsultationId, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                LogUtils.logMessage("转诊删除失败");
                finish();
            }

            @Override
            public void successCallBack(Object object) {
                finish();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        confirmDeleteVoice(position);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions line up because the grid adapter is backed by imageAttachments in the same
        // order.
        ArrayList<String> fileLocals = new ArrayList<String>();
        for (Attachment attachment : imageAttachments) {
            fileLocals.add(attachment.getAttachmentLocal());
        }
        openImagePreview(fileLocals, position);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回键按标题返回处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through the header back button, so recording checks and the exit
            // dialog apply; every key-up is consumed by returning true.
            backImage.performClick();
        }
        return true;
    }


    /**
     * 填写会诊目的
     */
    private void showPurposeInput() {
        // 隐藏填写入口，显示目的编辑项
        purposeLayout.setVisibility(View.GONE);
        purposeTitle.setText("转诊目的");
        purposeItemView.setVisibility(View.VISIBLE);
        updatePayButtonState();
        chooseDoctorLine.setVisibility(View.VISIBLE);
        purposeEdit.setHint("请填写转诊目的，如果不填则默认为“常规转诊”");
        //弹出软键盘
        purposeEdit.setFocusable(true);
        purposeEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput shows the keyboard if hidden; the null check covers a missing
            // service.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * One entry per selected member describing the applying and sending organizations; cleared and
     * refilled by buildReferralBelongs and sent with the referral.
     */
    private final ArrayList<ReferralCenterBelong> referralCenterBelongs = new ArrayList<>();
    /**
     * Set once members are shown; read by updatePayButtonState.
     */
    private boolean hasSelectedMember;

    /**
     * Rebuilds referralCenterBelongs from the picked members: each entry gets the applying org
     * code, the referral id and that member's org code. Empty members or a null consultation leave
     * the list empty.
     */
    private void buildReferralBelongs(ArrayList<ConsultationMember> members) {
        if (referralCenterBelongs == null) {
            LogUtils.logWithTag(ReservationConsultationActivity.class, "belongs == null");
            return;
        } else
            referralCenterBelongs.clear();

        if (members == null || members.size() < 1) {
            LogUtils.logWithTag(ReservationConsultationActivity.class, "members == null || members.size() < 1");
            return;
        }

        if (consultation == null) {
            LogUtils.logWithTag(ReservationConsultationActivity.class, "consultation == null");
            return;
        }


        for (ConsultationMember member : members) {
            ReferralCenterBelong belong = new ReferralCenterBelong();
            belong.setApplyOrgCode(consultation.getOrgCode());
            belong.setReferralId(consultation.getTransConsultationId());
            belong.setSendOrgCode(member.getOrgCode());

            referralCenterBelongs.add(belong);
        }
        consultation.setReferralCenterBelongs(referralCenterBelongs);
    }

    /**
     * Stores the picked list and its user ids; a non-empty result hides the choose row and shows
     * the selected member row.
     */
    private void setSelectedMembers(ArrayList<ConsultationMember> selectedMembers) {

        this.selectedMembers = selectedMembers;

        memberUserIds = new ArrayList<String>();
        ConsultationMember member = null;
        for (int i = 0; i < selectedMembers.size(); i++) {
            member = selectedMembers.get(i);
            memberUserIds.add(member.getUserId());
        }
        if (memberUserIds != null && memberUserIds.size() > 0) {
            chooseDoctorLayout.setVisibility(View.GONE);
            showSelectedMembers(selectedMembers);
        }


    }


    /**
     * 需要前级控制且不忽略控制时状态为3，否则为0
     */
    private String getReferralState() {
        String state = "0";

        if (ignoreController) {
            state = "0";
        } else if (referralPreControl) {
            state = "3";
        }

        return state;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The VPN manager sees every result before the null check, so results without data still
        // reach it.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
        if (data == null) {
            LogUtils.logWithTag(ApplyReferralActivity.class, "data == null");
            return;
        }

        if (requestCode == 200) {//如果是从编辑诊断编码界面传过来的
            String tag = data.getStringExtra("ICD10");
            // A blank code leaves the previous choice in place.
            if (!CommonUtil.isBlank(tag)) {//如果ICD10 不是空的
                icd10Layout.setVisibility(View.GONE);
                icd10Text.setText(tag);
                ((TextView) icd10ItemView.findViewById(R.id.tv_view_base_title)).setText("诊断编码 ICD10");
                icd10ItemView.setVisibility(View.VISIBLE);
                icd10Code = tag;
                updatePayButtonState();
            }
        } else if (requestCode == 100) { //病历授权界面返回
            String tag = data.getStringExtra("strSection");
            authorizeBean = (AuthorizeBean) data.getSerializableExtra("authorizeBean");

            // An empty section string means not all records are authorized; any other value,
            // including a missing one, restyles the row as all authorized.
            if ("".equals(tag)) {

                authorizeAll = false;
                ImageView imageView = (ImageView) findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_check_circle_grey);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));

            } else {
                authorizeAll = true;

                ImageView imageView = (ImageView) findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_general_check_blue);
                findViewById(R.id.ll_authorize).setBackgroundResource(ThemeResources.getLoginBackground());
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(ThemeResources.getHeaderColor());
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(ThemeResources.getHeaderColor());
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            }

            // 上传授权结果
            requestRecordAuthorize(tag);
            // 选中结果
            List<Attachment> sectionAttachments = (List<Attachment>) data.getSerializableExtra("data");
            if (sectionAttachments == null || sectionAttachments.size() <= 0) {
                LogUtils.logMessage("null or empty attachment list");
                return;
            }
            // Sections chosen on the authorization page are added to authorizeAttachments.
            authorizeAttachments.addAll(sectionAttachments);
        } else if (requestCode == 101 && resultCode == 201) {
            //选择成员以后进入
            ArrayList<ConsultationMember> consultationMembers = (ArrayList<ConsultationMember>) data.getSerializableExtra("consultationMembers");
            boolean mIsAfterControl = data.getBooleanExtra("isAfterControl", false);//获得控制机制数值

            referralPreControl = data.getBooleanExtra("referralPreControl", false);//获取转诊的控制机制标志
            // A missing flag means control is ignored.
            ignoreController = data.getBooleanExtra("IgnoreController", true);
            isCenterSelect = data.getBooleanExtra("isCenterSelect", false);
            // The three flags are already stored when an empty selection returns here.
            if (consultationMembers == null || consultationMembers.size() < 1) {
                LogUtils.logWithTag(ApplyReferralActivity.class, "consultationMembers == null || consultationMembers.size() < 1");
                return;
            }
            setSelectedMembers(consultationMembers);
            buildReferralBelongs(consultationMembers);
        } else if (requestCode == 14) {
            addPickedImages(MatisseUtil.obtainResult(data));

        } else if (requestCode == 300 && resultCode == 400) {
            String timeStr = data.getStringExtra("selectTime");
            // The chosen period in milliseconds becomes validTime only when the page reports
            // confirmation.
            long selectedDurationMillis = CommonUtil.getSelectedDurationMillis(timeStr);
            String shareRecordToken = data.getStringExtra("shareRecordToken");
            boolean mIsConfirm = data.getBooleanExtra("confirm", false);

            if (mIsConfirm) {
                validTimeText.setText("病历有效时间：" + timeStr);
                validTime = "" + selectedDurationMillis;
            }
        }
    }


    /**
     * Highlights one referral direction: 1 selects up-referral and sets "1", any other value
     * selects down-referral and sets "2".
     */
    private void selectTransType(int i) {
        if (i == 1) {
            upReferralLayout.setBackgroundResource(ThemeResources.getLoginBackground());
            downReferralLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            upReferralText.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            downReferralText.setTextColor(getResources().getColor(R.color.common_font_gray));
            upReferralImage.setVisibility(View.VISIBLE);
            downReferralImage.setVisibility(View.GONE);

            transConsultationType = "1";
        } else {
            upReferralLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            downReferralLayout.setBackgroundResource(ThemeResources.getLoginBackground());
            upReferralText.setTextColor(getResources().getColor(R.color.common_font_gray));
            downReferralText.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            upReferralImage.setVisibility(View.GONE);
            downReferralImage.setVisibility(View.VISIBLE);
            transConsultationType = "2";
        }

    }


    /**
     * 切换录音布局的显示
     */
    private void updateVoiceLayoutVisibility() {
        int visible = addVoiceLayout.getVisibility();   //取整形 0：可见的  4：不可见但占据空间  8：不可见（彻底隐藏）
        switch (visible) {
            case 0:
                addVoiceRecordingLayout.setVisibility(View.VISIBLE);    //正在录音 可见
                addVoiceLayout.setVisibility(View.GONE);
                break;
            case 8:
                addVoiceRecordingLayout.setVisibility(View.GONE);   //正在录音 不可见
                addVoiceLayout.setVisibility(View.VISIBLE);     //语音录入 可见
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    /**
     * 更新支付按钮的状态
     */
    public void updatePayButtonState() {
        if (hasSelectedMember && !CommonUtil.isBlank(icd10Code)) {
            TextView tv = (TextView) findViewById(R.id.tv_pay_button);
            findViewById(R.id.iv_check_button).setVisibility(View.VISIBLE);
            tv.setTextColor(getResources().getColor(ThemeResources.getHeaderColor()));
        }
    }


    /**
     * Starts as all records; sent to the authorization page and replaced by its result or by
     * toggleAuthorizeAll.
     */
    private AuthorizeBean authorizeBean = new AuthorizeBean(true);
    private final ArrayList<Attachment> authorizeAttachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_referral);
        //从SaveInstance 或者Intent中获取到所有的数据
        if (savedInstanceState != null) {
            //取出信息，准备组织页面
            restoreFromBundle(savedInstanceState);
        } else {
            readIntentExtras();
        }

        initViews();
        registerEventBus();

        if (savedInstanceState != null) {
            //从SaveInstance中读取信息
            restoreUi();
        }

        // A consultation without a token skips the hospital settings fetch and the server
        // connection.
        if (!CommonUtil.isBlank(consultation.getToken())) {
            loadHospitalConfigAndConnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerEventBus in onCreate so a destroyed instance gets no VPN events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (patient != null) {
            outState.putSerializable("patient", patient);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存病人信息");
        }
        if (hospital != null) {
            outState.putSerializable("hospital", hospital);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存医院信息");
        }
        if (consultation != null) {
            outState.putSerializable("SaveConsultation", consultation);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存会诊信息");
        }
        if (tempMembers != null) {
            outState.putSerializable("tempConsultationMembers", tempMembers);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存参与人信息");
        }
        if (voiceAttachments != null) {
            outState.putSerializable("VoiceAttachments", voiceAttachments);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存语音信息");
        }
        purpose = purposeEdit.getText().toString();
        if (!CommonUtil.isBlank(purpose)) {
            outState.putString("purpose", purpose);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存会诊目的信息");
        }
        if (!CommonUtil.isBlank(diagnosis)) {
            outState.putString("diagnosis", diagnosis);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存初步诊断的信息");
        }
        if (imageAttachments != null) {
            outState.putSerializable("ImageAttachments", imageAttachments);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存图片的信息");
        }
        outState.putString("transConsultationType", transConsultationType);
        LogUtils.logMessage("onSaveInstanceState--->>>>保存转诊类型信息");
        // Reads the displayed code, which is what onActivityResult and restoreUi put there.
        icd10Code = icd10Text.getText().toString();
        if (!CommonUtil.isBlank(icd10Code)) {
            outState.putString("transCode", icd10Code);
            LogUtils.logMessage("onSaveInstanceState--->>>>保存ICD10信息");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindActivity(this);
    }

    @Override
    protected void onSessionIdReceived(String sessionId) {
        this.sessionId = sessionId;
        DialogUtil.showLoadingDialog((BaseActivity) activityContext, "2/3.获取病历授权…", true);
        // Voice items come before images in the upload list.
        allAttachments.addAll(voiceAttachments);
        allAttachments.addAll(imageAttachments);

        if (allAttachments.size() > 0) {
            uploadAttachments(allAttachments, sessionId);
        } else {
            submitReferral(sessionId);
        }
        super.onSessionIdReceived(sessionId);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {
        Object o = holder.getValue();
        if (o instanceof Boolean) {
            final boolean vpnLoginResult = (boolean) o;
            LogUtils.logMessage("VPN连接：" + (vpnLoginResult ? "成功！" : "失败！"));
            if (vpnLoginResult) { //如果VPN登录成功，连接CDS
                DialogUtil.dismissAll();
                connectConsultationServer();

            }
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }
    }

    /**
     * Opens the long-lived connection to the records server with the address and port copied from
     * the hospital settings, the data account and the auth hash.
     */
    private void connectConsultationServer() {
        String ip = consultation.getOrgIP();
        // The port is stored as text in the consultation and parsed back to a number here.
        int port = CommonUtil.parseRoundedInt(consultation.getOrgPort());
        String orgCode = this.consultation.getOrgCode();
        LogUtils.logAll("会诊列表发起完成会诊的转诊，切换长连接", ip, port + "", orgCode, dataAccount);

        PdfDownloader.connect(ip, port, orgCode, dataAccount, cdsAuthToken, null);
    }

    /**
     * Closes the loading dialogs and sets the failure marker so the next submit asks for
     * authorization again; both buttons just dismiss.
     */
    private void showErrorDialog(String strError) {
        DialogUtil.dismissAll();
        token = "GET_ORG_TOKEN_FAIL";
        CustomDialog.Builder builder = new CustomDialog.Builder(activityContext);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();

        });
        builder.setTitle("提示");
        builder.setMessage(strError);
        builder.create().show();
    }


    /**
     * Shown when the referral waits for center review; confirming closes the form through
     * onExitConfirmed.
     */
    private void showSendSuccessDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            // 点击确定
            onExitConfirmed(dialog, which);
        });
        builder.setTitle("发起成功");
        builder.setMessage("转诊申请已发送至会诊中心，请等待审核或分配。");
        builder.create().show();
    }

}
