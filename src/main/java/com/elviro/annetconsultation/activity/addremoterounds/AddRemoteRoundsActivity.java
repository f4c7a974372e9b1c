/*
 * Collects a remote-round note for the current patient (typed or dictated text, recorded voice
 * clips and picked images) and posts it to the server. Voice clips go into voiceAttachments and
 * picked images into groups in imageTypes, and each one is uploaded as soon as it is added.
 * Pressing the header's right text copies them into remoteAttachments and opens
 * HandWrittenActivity with request 103. When that page returns an attachment, it is appended and
 * submitRemoteRound posts the content, the attachments and the patient keys from HospitalCache,
 * closing the page on success. Dictated text arrives through EventBus in onMessageEvent. The
 * recording flag, the recorder field and the volumeUpdater chain are set when recording starts and
 * cleared by the cancel and confirm paths.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.RemoteRoundImageTypeAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.AttachmentHelper;
import com.elviro.annetconsultation.engine.SpeechRecognizerHelper;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.AttachmentManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.VoiceRecorder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.elviro.MatisseUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

// 远程查房编辑页：录入文字、语音和图片后，经手写页返回再提交。
public class AddRemoteRoundsActivity extends MVPBaseActivity<Object, Object> implements BaseView, View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    // 语音录制控件与输入模式切换相关视图。
    private LinearLayout speechLayout;
    private LinearLayout addVoiceLayout;
    private LinearLayout addImageLayout;
    /**
     * addVoiceLayout is the idle record entry and addVoiceRecordingLayout is the live recording
     * panel; only one is shown at a time, and toggleRecordLayout swaps them on start, cancel and
     * confirm.
     */
    private LinearLayout addVoiceRecordingLayout;
    // 录音控制、音量、取消/确认按钮等视图。
    private ImageView volumeLeftView;
    private Chronometer recordTimer;
    private ImageView volumeRightView;
    private TextView cancelView;
    private TextView confirmView;
    private EditText contentEdit;
    // 当前录音文件、录音器以及音量刷新 Handler。
    private File recordFile;
    /**
     * Non-null only between a granted startRecording and the next cancel or confirm;
     * updateVolumeMeter stops rescheduling itself once it reads null here.
     */
    private VoiceRecorder recorder;
    /**
     * Created while the activity is constructed on the main thread, so volumeUpdater runs there
     * and may set the volume icons directly.
     */
    private final Handler handler = new Handler();
    // 录音状态标记，用于判断当前是否正在录音。
    private boolean recording = false;
    // 语音附件与图片附件列表，以及远程查房提交所需附件。
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    private AttachmentAdapter voiceAdapter;
    private ListView voiceListView;
    private List<RecordImageTypeBean> imageTypes = new ArrayList<>();
    /**
     * Refilled from the first image group only when openRemoteRoundEditor runs, or replaced by
     * initAttachments; picked images themselves are kept in imageTypes.
     */
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    /**
     * Rebuilt on every press of the submit text and then extended with the handwritten attachment
     * from request 103, so at submit time it holds what submitRemoteRound sends.
     */
    private List<RemoteRoundAttachment> remoteAttachments = new ArrayList<>();
    // 图片类型列表及适配器，按附件属性分组展示。
    private NestListView imageTypeList;
    /**
     * Gets the whole imageTypes list through notifyDataChanged after each pick and exposes
     * getCurrentBean, whose image type tags pictures picked with request 101.
     */
    private RemoteRoundImageTypeAdapter imageTypeAdapter;
    /**
     * 是否刷新上传附件
     */
    private final Boolean shouldRefreshAttachments = false;

    /**
     * 语音输入
     */
    private void startSpeechInput() {
        // Speech input is refused until the current recording is confirmed or cancelled.
        if (recording) {
            ToastUtils.showToast("请先完成录音");
            return;
        }
        // A fresh helper is built on each tap; the text this page inserts is taken from
        // SpeechRecognitionHolder events in onMessageEvent.
        SpeechRecognizerHelper helper = new SpeechRecognizerHelper(this);
        helper.initRecognizer(true);
        helper.showDialog();
    }

    /**
     * 收集附件后进入手写页
     */
    private void openRemoteRoundEditor() {
        // The text is trimmed only for the emptiness check below; submitRemoteRound reads the edit
        // text again without trimming.
        String remoteRoundContent = contentEdit.getText().toString().trim();
        // A new list on each press, so pressing submit twice does not carry over attachments
        // collected by the earlier press.
        remoteAttachments = new ArrayList<>();
        if (voiceAttachments.size() != 0) {
            for (Attachment voiceAttachment : voiceAttachments) {
                RemoteRoundAttachment attachment = new RemoteRoundAttachment();
                attachment.setAttachmentAttribute(voiceAttachment.getAttachmentAttribute());
                attachment.setAttachmentType(voiceAttachment.getAttachmentType());
                attachment.setAttachmentUrl(voiceAttachment.getAttachmentUrl());
                remoteAttachments.add(attachment);
            }
        }
        // Only the first group, imageTypes.get(0), is copied, and only images whose attachment
        // type is not blank are carried into remoteAttachments.
        if (imageTypes.size() != 0) {
            if (imageTypes.get(0).getImageAttachments() != null) {
                imageAttachments.clear();
                imageAttachments.addAll(imageTypes.get(0).getImageAttachments());
                for (Attachment imageAttachment : imageAttachments) {
                    RemoteRoundAttachment attachment = new RemoteRoundAttachment();
                    attachment.setAttachmentAttribute(imageAttachment.getAttachmentAttribute());
                    attachment.setAttachmentType(imageAttachment.getAttachmentType());
                    attachment.setAttachmentUrl(imageAttachment.getAttachmentUrl());
                    if (!CommonUtil.isBlank(imageAttachment.getAttachmentType())) {
                        remoteAttachments.add(attachment);
                    }
                }
            }
        }
        // Example: empty text with one voice clip passes because remoteAttachments has one entry;
        // whitespace-only text with no attachments shows the toast and stays on the page.
        if (CommonUtil.isBlank(remoteRoundContent) && remoteAttachments.size() == 0) {
            ToastUtils.showToast("请添加远程查房信息");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, HandWrittenActivity.class);
        intent.putExtra("isReMoteRound", true);
        // Request code 103 is matched in onActivityResult, where the returned handwritten
        // attachment is appended and the round is submitted.
        startActivityForResult(intent, 103);
    }

    /**
     * A visibility other than VISIBLE or GONE on addVoiceLayout, such as INVISIBLE, leaves both
     * layouts unchanged.
     */
    private void toggleRecordLayout() {
        int visibility = addVoiceLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            addVoiceRecordingLayout.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.GONE);
        } else {
            if (visibility == View.GONE) {
                addVoiceRecordingLayout.setVisibility(View.GONE);
                addVoiceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 根据当前图片类型数量刷新图片列表与添加入口的显示状态。
    private void refreshImageListVisibility() {
        // Uses the number of attachments from getAllAttachments, not the number of groups: any
        // attachment shows the list and hides the add-image entry, and none does the reverse.
        int numStar = AttachmentHelper.getAllAttachments(imageTypes).size();
        imageTypeList.setVisibility(numStar > 0 ? View.VISIBLE : View.GONE);
        addImageLayout.setVisibility(numStar > 0 ? View.GONE : View.VISIBLE);
    }

    // 按 URL 从列表中找到附件 ID，回写到当前附件上。
    private void syncAttachmentId(ArrayList<Attachment> arrayList, AttachmentManager attachmentManager, Attachment attachment) {
        // Every entry with the same URL overwrites the ID, so with duplicate URLs the last match
        // wins; with no match the ID stays as it was.
        for (int i = 0; i < arrayList.size(); i++) {
            if (attachment.getAttachmentUrl().equals(arrayList.get(i).getAttachmentUrl())) {
                attachment.setMedicalAttachmentId(arrayList.get(i).getMedicalAttachmentId());
            }
        }
        updateAttachmentView(attachmentManager, attachment);
    }

    // 根据附件类型刷新对应图片或语音列表的显示状态。
    private void updateAttachmentView(AttachmentManager attachmentManager, Attachment imageFile) {
        // Index 0 is the voice category, the same index initAttachments uses to split voice clips,
        // and it refreshes voiceAdapter only when the attachment is held in voiceAttachments.
        int index = AttachmentManager.getTypeIndex(imageFile);
        if (index == 0) {
            if (voiceAttachments.indexOf(imageFile) != -1) {
                voiceAdapter.notifyDataSetChanged();
            }
        } else {
            if (index == 1) {
                imageAttachments.indexOf(imageFile);
            }
        }
    }

    // 按机构编码和患者号发起标记请求
    private void markRead() {

        // Sends the organization code and patient serial from HospitalCache; both callbacks only
        // write to the log, so the page neither waits for nor reacts to this request.
        PdfDownloader pdfDownloader = new PdfDownloader();
        pdfDownloader.mark(HospitalCache.getOrgCode(),
                HospitalCache.getPatientSno(), new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object obj) {
                        LogUtils.logMessage("标记失败：");
                    }

                    @Override
                    public void failCallBack(String message) {

                        LogUtils.logMessage("标记失败：" + message);
                    }
                });
    }

    /**
     * Paired with the unregister in onDestroy; onMessageEvent receives events only between the two
     * calls.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    // 按附件属性对远程查房使用的图片列表做分组
    private List<RecordImageTypeBean> groupAttachmentsByType(ArrayList<Attachment> imgList) {
        // Works in two passes: the first collects the distinct attributes in first-seen order, the
        // second fills one group per attribute. Example: attributes A, B, A give group A with
        // items 1 and 3, then group B with item 2, and each group is sorted afterwards.
        List<RecordImageTypeBean> list = new ArrayList<>();
        List<String> typesList = new ArrayList();
        for (Attachment bean : imgList) {
            String type = bean.getAttachmentAttribute();
            if (!typesList.contains(type)) {
                typesList.add(type);
            }
        }
        for (String type : typesList) {
            RecordImageTypeBean typeBean = new RecordImageTypeBean();
            typeBean.setImageType(type);
            for (Attachment bean : imgList) {
                if (type.equals(bean.getAttachmentAttribute())) {
                    typeBean.getImageAttachments().add(bean);
                }
            }
            list.add(typeBean);
        }
        for (RecordImageTypeBean imageTypeBean : list) {
            AttachmentHelper.sortAttachments(imageTypeBean.getImageAttachments());
        }
        return list;
    }

    private void requestImagePick() {
        if (recording) {
            ToastUtils.showToast("请先完成录音");
            return;
        }

        // Asks for the storage permissions with request code 1; on grant the picker opens with
        // request 100, which onActivityResult turns into a new image group.
        PermissionHelper.requestPermissions3(AddRemoteRoundsActivity.this, 1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                MatisseUtil.start(AddRemoteRoundsActivity.this, 100);

            }

            @Override
            public void onDenied() {

                PermissionHelper.showDeniedDialog(AddRemoteRoundsActivity.this, CommonUtil.getStringRes(R.string.write_external_storage_fail_tip));

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or handwriting page returns no data, and this early return also skips
        // refreshImageListVisibility at the end.
        if (data == null) {

            LogUtils.logMessage("intent == null---- requestCode ---- " + requestCode + "---- resultCode ----" + resultCode);
            return;
        }
        // Request 100 always appends a new group built from the picked images with a fixed type
        // string, while 101 merges into the existing groups using the type of the adapter's
        // current bean. Both refresh the adapter before starting the upload.
        if (requestCode == 100) {
            List<Attachment> imgList = AttachmentHelper.createAttachments(
                    MatisseUtil.obtainResult(data), "2", "id");
            RecordImageTypeBean imageTypeBean = AttachmentHelper.createImageTypeBean(imgList);
            imageTypes.add(imageTypeBean);
            imageTypeAdapter.notifyDataChanged(imageTypes);
            AttachmentHelper.uploadAttachments(imgList);

        } else if (101 == requestCode) {
            List<Attachment> imgList = AttachmentHelper.createAttachments(
                    MatisseUtil.obtainResult(data), imageTypeAdapter.getCurrentBean().getImageType(), "id");
            AttachmentHelper.mergeIntoImageTypes(imgList, imageTypes);
            imageTypeAdapter.notifyDataChanged(imageTypes);
            AttachmentHelper.uploadAttachments(imgList);

        } else if (requestCode == 103) {
            // When the handwriting page returns no attachment, nothing is submitted and the page
            // stays as it is.
            Attachment signImagePath = (Attachment) data.getSerializableExtra("attachment");
            if (signImagePath != null) {
                // The progress dialog stays up until handleSubmitResponse or the Volley error
                // callback calls DialogUtil.dismissAll.
                DialogUtil.showProgressWithText(this, "正在加载数据...");
                RemoteRoundAttachment attachment = new RemoteRoundAttachment();
                attachment.setAttachmentAttribute(signImagePath.getAttachmentAttribute());
                attachment.setAttachmentType(signImagePath.getAttachmentType());
                attachment.setAttachmentUrl(signImagePath.getAttachmentUrl());
                // Appended after the voice and image entries built in openRemoteRoundEditor, so
                // the handwritten attachment is sent last.
                remoteAttachments.add(attachment);
                // The submit and the mark request start without waiting on each other; only the
                // submit response can close the page.
                submitRemoteRound();
                markRead();
            }

        }

        refreshImageListVisibility();
    }

    // 录音过程中实时刷新音量图标，模拟语音输入波形反馈。
    private void updateVolumeMeter() {
        VoiceRecorder recorder = this.recorder;
        if (recorder != null) {
            double metric = recorder.getMaxAmplitude();
            // 按 20lg(振幅) 换算分贝
            double db = 0;// 分贝
            // Amplitudes of 1 or less leave db at 0, which also keeps log10 away from zero and
            // negative input.
            if (metric > 1) {
                db = 20 * Math.log10(metric);
            }
            // Dividing by 10 turns decibels into setVolumeIcon's bucket: amplitude 100 gives 40
            // dB, bucket 4, the third icon pair; amplitude 1000 gives 60 dB, bucket 6, the fourth
            // pair.
            setVolumeIcon(db / 10);
            // This reschedules itself every 100 ms through volumeUpdater. The chain ends when
            // this.recorder reads null or the pending callback is removed.
            handler.postDelayed(volumeUpdater, 100);
        }
    }

    /**
     * Kept as a single instance so handler.removeCallbacks can cancel exactly the pending volume
     * update.
     */
    private final Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            updateVolumeMeter();
        }
    };

    private void setVolumeIcon(double db) {
        // The int cast truncates, so 5.9 falls in case 5. The buckets pair up two at a time into
        // six icon levels, and 12 and above use the seventh pair.
        switch ((int) db) {
            case 0:
            case 1: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_1);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_1);
            }
            break;
            case 2:
            case 3: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_2);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_2);
            }
            break;
            case 4:
            case 5: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_3);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_3);
            }
            break;
            case 6:
            case 7: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_4);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_4);
            }
            break;
            case 8:
            case 9: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_5);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_5);
            }
            break;
            case 10:
            case 11: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_6);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_6);
            }
            break;
            default: {
                volumeLeftView.setImageResource(R.drawable.annet_volume_left_7);
                volumeRightView.setImageResource(R.drawable.annet_volume_right_7);
            }
            break;
        }
    }

    // 录音过程中点击取消，丢弃当前录音并恢复到非录音状态。
    private void cancelRecording() {
        // Runs only while a recording is active, so recorder is non-null here. Removing the
        // callback and nulling recorder both end the volume loop.
        recordTimer.stop();
        recorder.cancel();
        handler.removeCallbacks(volumeUpdater);
        recorder = null;
        toggleRecordLayout();
        recording = false;
    }

    // 录音结束后保存本地录音文件、构造附件对象并提交到服务器。
    private void confirmRecording() {
        // recorder is read here and nulled at the end, so this method runs once per recording.
        recordTimer.stop();
        int duration = 0;
        long deltaTime = recorder.getDuration();
        // A clip under one second is neither listed nor uploaded, but the lines after this branch
        // still end the volume loop, drop the recorder and restore the idle layout.
        if (deltaTime < 1000) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.voice_time_too_short));
        } else {
            long intervalTime = deltaTime;
            intervalTime = CommonUtil.parseIntSafe(String.valueOf(intervalTime));
            // The division by 1000 is integer, so 2500 ms that parses back unchanged gives a voice
            // length of 2 seconds.
            intervalTime /= 1000;
            duration += intervalTime;
            String voiceLength = "" + duration;
            // The current date in the yyyyMMdd pattern is passed with the recorder's file name to
            // build the upload path.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String attachmentUrl = FileUploadHelper.remoteRoundAttachmentPath(format.format(new Date()),
                    recorder.getFileName(), "");
            Attachment voiceAttachment = new Attachment("1", attachmentUrl,
                    recorder.getFilePath(), voiceLength, "1");
            voiceAttachment.setAttachmentAttribute("1");
            voiceAttachment.setAttachmentOwner(UserSession.getUserId());
            voiceAttachment.setFlag("1");
            // The clip is listed before its upload finishes: onSuccess only marks it, and
            // onFailure removes it from the list again.
            voiceAttachments.add(voiceAttachment);
            voiceAdapter.notifyDataSetChanged();
            LayoutUtils.setListViewHeight(voiceListView);
            AttachmentManager attachmentManager = new AttachmentManager();
            attachmentManager.uploadAttachment(voiceAttachment, true, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment element) {
                    element.setUpdateSuccess(true);
                }

                @Override
                public void onProgress(Attachment element, int progress) {
                }

                @Override
                public void onFailure(Attachment element) {
                    voiceAttachments.remove(element);
                    voiceAdapter.notifyDataSetChanged();
                }
            });
        }
        // Runs for both short and accepted clips; the recording flag itself is reset by the caller
        // in onClick.
        handler.removeCallbacks(volumeUpdater);
        recorder = null;
        toggleRecordLayout();
    }

    // 点击“开始录音”前先申请录音权限，拿到权限后创建录音器并启动录音。
    private void startRecording() {
        PermissionHelper.requestPermissions3(AddRemoteRoundsActivity.this, 1, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The file name comes from createTimestampedName with the prefix remote and is
                // saved as an .mp3 under the voice directory.
                String fileName = new AttachmentManager().createTimestampedName("remote");
                recordFile = new File(AppPaths.getVoiceDir(), fileName + ".mp3");
                recorder = new VoiceRecorder(recordFile);
                recorder.start();
                recordTimer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
                // Setting the base to the current elapsed time makes the chronometer count from
                // zero for each recording.
                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();
                // Starts the 100 ms volume loop before the recording panel is shown; the loop runs
                // until cancel or confirm clears recorder.
                updateVolumeMeter();
                toggleRecordLayout();

            }

            @Override
            public void onDenied() {

                PermissionHelper.showDeniedDialog(AddRemoteRoundsActivity.this, CommonUtil.getStringRes(R.string.camera_fail_tip));

            }
        });
    }

    // 判断语音转写结果中是否已经包含完整句子，避免把半句内容插入输入框。
    private boolean hasSentenceEnd(String message) {
        return (!CommonUtil.isBlank(message) && message.contains("？") || message.contains("。") ||
                message.contains("！"));
    }

    // 语音识别完成后将转写文本插入当前输入框光标位置。
    public void insertSpeechText(String resultVoice) {
        // Inserts at the selection start when it lies inside the text. Example: with 5 characters
        // and the cursor at 2, the text goes after the second character. A cursor at the end
        // (position equal to length) or no selection (negative) takes the append branch.
        int position = getCursorPosition();
        String content = getContentText();
        if (position >= 0 && position < content.length()) {
            contentEdit.getEditableText().insert(position, resultVoice);
        } else {
            contentEdit.append(resultVoice);
        }
    }

    public int getCursorPosition() {
        return contentEdit.getSelectionStart();
    }

    public String getContentText() {
        return contentEdit.getText().toString();
    }

    /**
     * 接收EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        if (event == null) {
            LogUtils.logWithTag(ChatActivity.class, "event == null");
            return;
        }
        Object data = event.getValue();
        if (data instanceof SpeechResultBean) {
            SpeechResultBean voiceBean = (SpeechResultBean) data;
            // Partial results are dropped; a final result is inserted only when hasSentenceEnd
            // accepts it, after focus moves to the content field.
            if (voiceBean.isLast()) {
                contentEdit.requestFocus();
                if (hasSentenceEnd(voiceBean.getResult())) {
                    insertSpeechText(voiceBean.getResult());
                }

            }
        }
    }

    // 页面销毁时释放音频播放资源并退出事件总线订阅。
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending volume update so that it cannot touch the views after the page is
        // destroyed.
        handler.removeCallbacks(volumeUpdater);
        if (voiceAdapter != null) {
            MediaPlayer audioPlayer = voiceAdapter.getMediaPlayer();
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }
        // Matches registerEventBus in onCreate, so each create and destroy pair registers and
        // unregisters once.
        EventBus.getDefault().unregister(AddRemoteRoundsActivity.this);
    }

    // 初始化远程查房页头部、录音区域、图片区域和附件列表。
    private void initViews() {

        // The header fields set below come from the base activity; this page hides the right image
        // and shows a submit text whose click leads to openRemoteRoundEditor.
        initHeadView();

        headLayout.setBackgroundResource(R.color.common_bg_gray);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(CommonUtil.getStringRes(R.string.submit_str));
        patientInfoLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        UiUtils.setTextSafe(moduleNameText, CommonUtil.getStringRes(R.string.remote_rounds));
        String hospital = HospitalCache.getHospitalName();
        UiUtils.setTextSafe(hospitalNameText, hospital);
        String room = HospitalCache.getOfficeId();
        UiUtils.setPatientBedName(bedNameText, room);
        String patientId = HospitalCache.getPatientId();
        UiUtils.setTextSafe(patientIdText, patientId);

        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        contentEdit = findViewById(R.id.et_remote_rounds);
        contentEdit.setOnClickListener(this);
        volumeLeftView = (ImageView) findViewById(R.id.iv_record_voice_left);
        volumeLeftView.setOnClickListener(this);
        recordTimer = (Chronometer) findViewById(R.id.record_cmt_time);
        recordTimer.setOnClickListener(this);
        volumeRightView = (ImageView) findViewById(R.id.iv_record_voice_right);
        volumeRightView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_record_voice_cancel);
        cancelView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.tv_record_voice_confirm);
        confirmView.setOnClickListener(this);

        addVoiceRecordingLayout = (LinearLayout) findViewById(R.id.ll_add_record_voice_ing);
        addVoiceRecordingLayout.setOnClickListener(this);

        speechLayout = (LinearLayout) findViewById(R.id.ll_remote_round_speech);
        speechLayout.setOnClickListener(this);
        addVoiceLayout = (LinearLayout) findViewById(R.id.ll_add_record_voice);
        addVoiceLayout.setOnClickListener(this);
        GridView addImageView = findViewById(R.id.gv_record_image);
        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(this);

        voiceListView = (ListView) findViewById(R.id.lv_record_voice);
        // The adapter works on the voiceAttachments list itself; confirmRecording adds to that
        // list and calls notifyDataSetChanged, and the adapter also handles item clicks.
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceListView.setAdapter(voiceAdapter);
        voiceListView.setOnItemLongClickListener(this);
        voiceListView.setOnItemClickListener(voiceAdapter);

        imageTypeList = findViewById(R.id.lv_record_image_type_lst);
        // The null check keeps a single adapter, bound to imageTypes, the list that
        // onActivityResult appends to.
        if (imageTypeAdapter == null) {
            imageTypeAdapter = new RemoteRoundImageTypeAdapter(AddRemoteRoundsActivity.this, imageTypes, R.layout.item_remote_images_type_gridview);
            imageTypeList.setAdapter(imageTypeAdapter);
        }
    }

    // 加载已有附件并同步附件 ID。
    private void refreshAttachments() {
        AttachmentManager attachmentManager = new AttachmentManager();
        ArrayList<Attachment> mList = null;
        if (mList.size() != 0) {
            initAttachments(attachmentManager, mList);
            attachmentManager.downloadAll(mList, 1, new AttachmentManager.DownloadListener() {
                @Override
                public void onDownloaded(Attachment element) {
                    syncAttachmentId(mList, attachmentManager, element);

                }


            });
        }
    }

    // 初始化语音附件和图片附件列表对应的数据与适配器。
    private void initAttachments(AttachmentManager attachmentManager, ArrayList<Attachment> attachments) {
        // voiceAttachments and imageAttachments are replaced by new lists, so the voice adapter is
        // rebuilt around the new list when there are voice clips, and the images are regrouped
        // into imageTypes by attribute.
        int voiceSize = AttachmentManager.countVoiceAttachments(attachments);
        int imageSize = AttachmentManager.countImageAttachments(attachments);
        voiceAttachments = AttachmentManager.getVoiceOrImageAttachments(attachments, 0);
        imageAttachments = AttachmentManager.getVoiceOrImageAttachments(attachments, 1);
        if (voiceSize > 0) {
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceListView.setAdapter(voiceAdapter);
            voiceListView.setOnItemClickListener(voiceAdapter);
            LayoutUtils.setListViewHeight(voiceListView);
        }
        if (imageSize > 0) {
            imageTypes = groupAttachmentsByType(imageAttachments);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {

        // Clicks on the timer, the volume icons, the content field and the recording panel are
        // registered but match no case.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.ll_remote_round_speech:
                startSpeechInput();
                break;
            case R.id.tv_basehead_right_text:
                // openRemoteRoundEditor checks the input and opens the handwriting page; the
                // actual submit happens only when request 103 returns.
                onSubmitAction();
                openRemoteRoundEditor();
                break;
            case R.id.ll_add_record_voice:
                // Uses request code 321123; on grant, startRecording asks for the audio permission
                // again with code 1 and only then creates the recorder. recording is set as soon
                // as startRecording returns, which blocks speech input and image picks.
                PermissionHelper.requestPermissions3(AddRemoteRoundsActivity.this, 321123, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startRecording();
                        recording = true;
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showDefaultDeniedDialog(AddRemoteRoundsActivity.this);
                    }
                });

                break;
            case R.id.ll_add_record_image:

                requestImagePick();
                break;

            case R.id.tv_record_voice_cancel:
                cancelRecording();
                break;
            // recording is reset here instead of inside confirmRecording, while cancelRecording
            // resets it itself.
            case R.id.tv_record_voice_confirm:
                confirmRecording();
                recording = false;
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_rounds);
        initViews();
        if (shouldRefreshAttachments) {
            refreshAttachments();

        }
        // EventBus is registered last, after initViews has bound contentEdit, which onMessageEvent
        // writes to.
        registerEventBus();
    }

    private void onSubmitAction() {

    }

    // 组装远程查房请求，提交文本、附件等信息到服务器。
    public void submitRemoteRound() {
        // Posts JSON to the app base URL plus the create path; the result comes back through the
        // Volley callbacks below.
        String url = ServerUrls.getAppUrl() + "/remoteRound/createRemoteRound";
        NewHospitalBean hospital = HospitalCache.getHospitalBean();
        // The display name comes from the cached hospital bean's account when one is cached,
        // otherwise from the session user name.
        String name = null;
        if (hospital != null) {
            name = hospital.getUserDataAccount().getName();
        } else {
            name = UserSession.getUserName();
        }
        // attachments carries remoteAttachments as built by openRemoteRoundEditor plus the
        // handwritten entry, content is the untrimmed text, and state is the fixed string 1.
        HashMap<String, Object> params = new HashMap<>();
        String tumorProcess = contentEdit.getText().toString();
        params.put("orgCode", HospitalCache.getOrgCode());
        params.put("patientSno", HospitalCache.getPatientSno());
        params.put("officeId", HospitalCache.getOfficeId());
        params.put("userId", UserSession.getUserId());
        params.put("attachments", remoteAttachments);
        params.put("content", tumorProcess);
        params.put("name", name);
        params.put("state", "1");

        // On success handleSubmitResponse dismisses the progress dialog; the error path dismisses
        // it itself and logs, leaving the page open for another try.
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> {
                    handleSubmitResponse(response);
                }, error -> {
                    DialogUtil.dismissAll();
                    LogUtils.handleVolleyError(error);
                }, params);
    }

    private void handleSubmitResponse(JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        // The anonymous TypeToken subclass keeps the generic ResponseMessage<Object> type at
        // runtime so that JsonUtils can parse into it.
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage<Object> responseMsg = JsonUtils.fromJson(response, type);
        // The dialog is dismissed before the result check, so it closes on both outcomes.
        DialogUtil.dismissAll();
        // Only code "OK" together with message "success" shows the saved toast and closes the
        // page. Any other response shows the server's message and leaves the page open.
        if (responseMsg.getCode().equals("OK") && ("success").equals(responseMsg.getMessage())) {
            ToastUtils.showToast("已保存");
            finish();
        } else {
            ToastUtils.showToast(responseMsg.getMessage());
        }
    }
}
