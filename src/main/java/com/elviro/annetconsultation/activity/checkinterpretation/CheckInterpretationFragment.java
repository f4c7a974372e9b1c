/*
 * Shows a lab-test or examination report header with a chat-like list of interpretation messages
 * below it. In expanded mode the user can add text or voice messages to that list. onCreateView
 * inflates the layout once and caches it. initViews binds the widgets and the inner
 * VoiceRecorderPanel, and updateView applies the collapsed or expanded layout and fills the header
 * from the first assay or examine record. Text messages go straight into the shared contents list.
 * Voice messages come from a press-and-hold gesture that drives MediaRecorder; the file is then
 * renamed into the voice directory, listed under its remote URL and uploaded in the background.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ExamineDetailNew;
import com.elviro.annetconsultation.bean.netpatientdata.AssayDetailNew;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleContent;
import com.elviro.annetconsultation.adapter.InterpretationAdapter;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckInterpretationFragment extends Fragment {

    private NestedScrollView scrollView;
    private TextView titleHospital, titleImage, patientName, patientAge, patientSex, deptName, checkNo, checkDate, reportDate, partOfCheck;
    private LinearLayout allBaseInfoLayout, bottomInfoLayout, inputFunctionLayout;
    private RecyclerView messageList;
    private TextView reportDoctor, sendButton;
    private EditText inputEdit;
    private ImageView voiceButton;
    private InterpretationAdapter messageAdapter;
    private boolean expanded = false;
    private InputMethodManager inputMethodManager;
    private View rootView;

    /**
     * Can be called before the view exists. updateView then returns early, and the value takes
     * effect when onCreateView runs updateView.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateView();
    }

    private ArrayList<AssayDetailNew> assayDetails;
    private ArrayList<ExamineDetailNew> examineDetails;
    /**
     * This backs the message list. The same instance is given to InterpretationAdapter and
     * returned by getContents, so every add or remove here must be followed by the matching
     * adapter notify call at the same index.
     */
    private List<UnscrambleContent> contents = new ArrayList<>();

    public List<UnscrambleContent> getContents() {
        return contents;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached. A later onCreateView for the same fragment returns the existing
        // tree without inflating, binding or rendering again, and the input method manager is
        // fetched only that first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_check_interpretation, container, false);
            initViews();
            updateView();
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return rootView;
    }

    private void initViews() {
        titleHospital = rootView.findViewById(R.id.tv_title_hospital);
        titleImage = rootView.findViewById(R.id.tv_title_image);
        patientName = rootView.findViewById(R.id.tv_name);
        patientAge = rootView.findViewById(R.id.tv_age);
        patientSex = rootView.findViewById(R.id.tv_sex);
        deptName = rootView.findViewById(R.id.tv_dept);
        checkNo = rootView.findViewById(R.id.tv_check_no);
        checkDate = rootView.findViewById(R.id.tv_check_date);
        reportDate = rootView.findViewById(R.id.tv_check_report_date);
        partOfCheck = rootView.findViewById(R.id.tv_check_part);
        allBaseInfoLayout = rootView.findViewById(R.id.ll_all_base_info);
        reportDoctor = rootView.findViewById(R.id.tv_report_doctor);
        TextView reportDateLabel = rootView.findViewById(R.id.tv_report_date);
        bottomInfoLayout = rootView.findViewById(R.id.ll_bottom_info);
        inputEdit = rootView.findViewById(R.id.et_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Swaps the send and voice buttons based on the text. Any character shows send.
                // Clearing the field, including the clear in sendTextMessage, brings the voice
                // button back.
                if (editable.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                }
            }
        });
        inputEdit.setOnFocusChangeListener(this::onInputFocusChanged);
        voiceButton = rootView.findViewById(R.id.iv_show_voice);
        voiceButton.setOnClickListener(this::onVoiceClick);
        inputFunctionLayout = rootView.findViewById(R.id.ll_input_function);
        sendButton = rootView.findViewById(R.id.tv_send_message);
        sendButton.setOnClickListener(this::onSendClick);
        scrollView = rootView.findViewById(R.id.nsv_content);

        messageList = rootView.findViewById(R.id.rv_message);
        // The adapter gets the contents list itself, not a copy made here. That is why the later
        // list edits only need the matching notify calls.
        messageAdapter = new InterpretationAdapter(contents);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setOnTouchListener(this::onListTouch);
        // This must run after rootView is inflated, because the panel finds its widgets through
        // rootView. The panel object itself exists from construction.
        voiceRecorder.initRecordViews();
    }

    private void scrollToBottom() {
        // Scrolling to the list's measured height brings the end of the message list into view.
        // Callers post this with a 100 ms delay so the height includes views that were just
        // inserted or revealed.
        scrollView.smoothScrollTo(0, messageList.getMeasuredHeight());
    }

    private void onInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {//获得焦点时，检查录音布局是否打开，打开就关闭
            voiceRecorder.recordRoot.setVisibility(View.GONE);
            // The keyboard and the record panel are not shown together. The delay gives the layout
            // time to change before the scroll.
            scrollView.postDelayed(this::scrollToBottom, 100);
        }
    }

    private void onVoiceClick(View view) {
        voiceRecorder.toggleRecordPanel();
    }

    private void onSendClick(View view) {
        sendTextMessage();
    }

    private boolean onListTouch(View view, MotionEvent event) {
        return handleListTouch(event);
    }


    private void scrollToBottomAfterText() {
        scrollView.smoothScrollTo(0, messageList.getMeasuredHeight());
    }

    private void scrollToBottomAfterVoice() {
        scrollView.smoothScrollTo(0, messageList.getMeasuredHeight());
    }

    private void updateView() {
        // Guards calls from setExpanded made before onCreateView, when none of the widgets are
        // bound yet.
        if (rootView == null) {
            return;
        }
        setLayoutMode(expanded);
        renderDetails();
    }

    private void sendTextMessage() {
        // Only the length is checked, so whitespace-only text is still sent.
        if (inputEdit.getText().length() <= 0) {
            return;
        }
        String content = inputEdit.getText().toString();
        inputEdit.setText("");
        UnscrambleContent unscrambleContent = new UnscrambleContent();
        unscrambleContent.setType("text");
        unscrambleContent.setContent(content);
        contents.add(unscrambleContent);
        // The new item is always the last one. For example, after adding to a list of 3 items the
        // size is 4, so position 3 is inserted.
        messageAdapter.notifyItemInserted(contents.size() - 1);
        scrollView.postDelayed(this::scrollToBottomAfterText, 100);
    }

    /**
     * Created together with the fragment, so it already exists when initViews calls
     * initRecordViews and when the first touch arrives.
     */
    private final VoiceRecorderPanel voiceRecorder = new VoiceRecorderPanel();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageAdapter != null) {
            // The adapter may not exist if the view was never created, hence the null check.
            messageAdapter.releasePlayer();
        }
    }

    /**
     * Press-and-hold voice recorder. ACTION_DOWN on the talk button starts MediaRecorder into a
     * temp file. ACTION_MOVE picks a zone from the finger's x position. ACTION_UP or ACTION_CANCEL
     * stops the recorder and then sends or discards the take. While recording is true, a 300 ms
     * tick loop refreshes the elapsed time.
     */
    class VoiceRecorderPanel {
        //录音控制
        private TextView tipView;
        private ImageView stopButton;
        private ImageView talkButton;
        private ImageView deleteButton;
        //录音开始时刻
        private long startTime;
        //录音停止时刻
        private long stopTime;
        /**
         * A new temp file is created on each startRecorder call. sendVoiceMessage reads it after
         * the stop and renames it into the voice directory.
         */
        private File recordFile;
        //是否在录音
        private boolean recording = false;
        private LinearLayout recordRoot;
        //录音
        private MediaRecorder recorder = null;
        //0 空闲 1松手发送 2松手取消 3录音中
        private int state = 0;

        private void scheduleTick() {
            // The loop ends by itself: tick returns without rescheduling once recording is false.
            tipView.postDelayed(this::tick, 300);
        }

        private void toggleRecordPanel() {
            // A second tap on the voice button closes the panel without asking for permission
            // again.
            if (recordRoot.getVisibility() == View.VISIBLE) {
                recordRoot.setVisibility(View.GONE);
                return;
            }
            PermissionHelper.requestPermissions3(getActivity(), 1, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (inputEdit.isFocused()) {//如果编辑框选中，需要先收起键盘，再展示录音布局
                        inputEdit.clearFocus();
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    recordRoot.setVisibility(View.VISIBLE);
                    // Hiding the keyboard and showing the panel both change the layout, so the
                    // scroll waits 100 ms for them to settle.
                    scrollView.postDelayed(this::scrollListToBottom, 100);
                }

                @Override
                public void onDenied() {
                    PermissionHelper.showPermissionFailDialog(getContext());
                }

                private void scrollListToBottom() {
                    scrollView.smoothScrollTo(0, messageList.getMeasuredHeight());
                }
            });
        }

        private void startRecording(MotionEvent event) {
            // state is set before the recorder starts so the first tick already shows time. If
            // start fails, recording stays false and no tick loop starts.
            state = 3;
            startRecorder();
            if (!recording) {
                state = 0;
                return;
            }
            // updateRecordState takes a display mode, not this field. Mode 1 draws the pressed
            // talk icon and shows the delete icon, while the field stays 3.
            updateRecordState(1);
            scheduleTick();
        }

        /**
         * X is relative to the talk button, because the listener is attached to it. With a 200 px
         * button and an offset that converts to 64 px, x = -70 enters zone 1 and x = 270 enters
         * zone 2. Anything from -64 to 264 is zone 3. Each branch returns early if already in its
         * zone, so the tip text is set only once per entry.
         */
        private void onRecordMove(MotionEvent event) {
            //判断是否移动到派出位置
            int horizontalOffset = DialogUtil.dpToPx(32.0F);
            int lastRange = horizontalOffset + talkButton.getWidth();
            if (event.getX() < -horizontalOffset) {//移动到暂停位置
                if (state == 1) {
                    return;
                }
                state = 1;
                UiUtils.setTextSafe(tipView, "抬起暂停");
            } else if (event.getX() > lastRange) {//移动到取消位置
                if (state == 2) {
                    return;
                }
                state = 2;
                UiUtils.setTextSafe(tipView, "抬起取消");
            } else {//移动到原始位置
                if (state == 3) {
                    return;
                }
                // Zone 3 sets no text itself; the next tick writes the elapsed time.
                state = 3;
            }
        }

        private void stopRecording(MotionEvent event) {
            // The panel widgets are reset first, whatever happens next.
            updateRecordState(0);
            if (!recording) {
                // The recorder never started or already ended with an error; nothing to send.
                state = 0;
                return;
            }
            // stopRecorder releases the recorder and reports whether the take is usable. It is not
            // usable when the stop failed or the take lasted under one second.
            boolean valid = stopRecorder();
            // Only state 2 discards the recording. State 1 (the pause zone) and state 3 both fall
            // through to sending, and a discarded temp file is deleted.
            if (state == 2) {
                LogUtils.logMessage("删除");
            } else { //发送消息
                LogUtils.logMessage("发送消息");
                if (valid) {
                    sendVoiceMessage();
                } else {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
                    LogUtils.logMessage(CommonUtil.getStringRes(R.string.voice_time_too_short));
                }
            }
            if ((state == 2 || !valid) && recordFile != null) {
                recordFile.delete();
            }
            // Clearing the state leaves the next ACTION_DOWN starting from idle.
            state = 0;
            tipView.setText("长按录音");
        }

        @SuppressLint("ClickableViewAccessibility")
        private void initRecordViews() {
            // All four widgets come from rootView, so this runs after inflation. The panel starts
            // hidden and in display mode 0.
            tipView = rootView.findViewById(R.id.tv_recording_tip);
            stopButton = rootView.findViewById(R.id.iv_recording_stop);
            talkButton = rootView.findViewById(R.id.iv_recording_talk);
            deleteButton = rootView.findViewById(R.id.iv_recording_delete);
            recordRoot = rootView.findViewById(R.id.ll_recording_root);
            recordRoot.setVisibility(View.GONE);
            // Recording is started from this touch listener.
            talkButton.setOnTouchListener(this::onRecordTouch);
            updateRecordState(0);
        }

        private void tick() {
            if (!recording) {
                return;
            }
            if (state == 3) {
                // Tenths of a second come from integer division followed by a float division. For
                // example, 2345 ms / 100 = 23, and 23 / 10f = 2.3, giving 2.3s.
                UiUtils.setTextSafe(tipView, "录音中:" + (System.currentTimeMillis() - startTime) / 100 / 10f + "s");
            }
            scheduleTick();
        }

        private boolean onRecordTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on DOWN means this listener receives no MOVE or UP for the
                    // gesture, so stopRecording is not reached either.
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        ToastUtils.show("No SDCard");
                        return false;
                    }
                    startRecording(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRecording(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onRecordMove(event);
                    break;
            }
            // Returning true keeps the MOVE, UP and CANCEL events of the gesture coming to this
            // listener.
            return true;
        }


        private void onRecorderError(MediaRecorder mr, int what, int extra) {
            // After an error the recorder is released and recording is cleared, so the later
            // ACTION_UP sends nothing.
            stopRecorder();
            updateRecordState(0);
            LogUtils.logMessage("录音错误");
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
        }

        private void startRecorder() {
            startTime = System.currentTimeMillis();
            try {
                recordFile = File.createTempFile("record_tmp", ".mp3", AppPaths.getRecordTempDir());
                // stopRecorder and the catch block below both release and null the recorder. A new
                // press therefore normally builds a fresh recorder bound to the new temp file. The
                // setter order follows what MediaRecorder requires: source, then format, then
                // output and encoder, then prepare.
                if (recorder == null) {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setOutputFile(recordFile.getAbsolutePath());
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setPreviewDisplay(null);
                    recorder.prepare();
                }
                // startTime is set again after prepare, so preparation time is not counted in the
                // duration.
                startTime = System.currentTimeMillis();
                recorder.setOnErrorListener((mediaRecorder, what, extra) -> onRecorderError(mediaRecorder, what, extra));
                recorder.start();//开始录制
                recording = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logMessage("录音出错：" + e.getMessage());
                // recording stays false on this path, so startRecording resets the state and
                // starts no tick.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
            }
        }


        /**
         * The parameter hides the state field. Here 1 means recording, 2 means paused and any
         * other value means idle. The seconds use integer division, so 2345 ms shows as 2s.
         */
        private void updateRecordState(int state) {
            if (state == 1) {//录音中
                UiUtils.setTextSafe(tipView, "录音中:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                talkButton.setImageResource(R.drawable.recording_talk_press);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else if (state == 2) {//暂停
                UiUtils.setTextSafe(tipView, "暂停" + ":" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                talkButton.setImageResource(R.drawable.recording_stop);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {//结束
                UiUtils.setTextSafe(tipView, "长按录音");
                talkButton.setImageResource(R.drawable.recording_talk);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        protected boolean stopRecorder() {
            // Cleared first so the tick loop stops and a later ACTION_UP sees the recording as
            // ended.
            recording = false;
            boolean valid = true;
            if (recorder != null) {
                // The listener is removed so no error callback runs for a recorder that is being
                // stopped and released.
                recorder.setOnErrorListener(null);
                try {
                    recorder.stop();
                } catch (Exception e) {
                    valid = false;
                    LogUtils.logMessage("mRecorder.stop()异常：" + e.getMessage());
                } finally {
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                }
            }
            stopTime = System.currentTimeMillis();
            // Whole seconds are compared, so 999 ms gives 0 and is rejected, while 1000 ms gives 1
            // and passes.
            if ((stopTime - startTime) / 1000 < 1) {
                valid = false;
                LogUtils.logMessage("录音时间小于一秒");
            }
            return valid;
        }
    }

    private void sendVoiceMessage() {
        if (voiceRecorder.recordFile != null) {
            String recordFile = voiceRecorder.recordFile.getAbsolutePath();
            // The name holds the current time and the duration in whole seconds. A 3.4 s take
            // recorded at time T becomes _T-3.mp3, and the same name is used for both the local
            // file and the remote key.
            String targetFileName = "_" + System.currentTimeMillis() + "-" + (voiceRecorder.stopTime - voiceRecorder.startTime) / 1000 + ".mp3";
            String filePath = FileUploadHelper.chatItemPath(targetFileName);
            String mp3File = AppPaths.voiceDirPath + "/" + targetFileName;
            File mFile = new File(recordFile);
            File targetFile = new File(mp3File);
            if (mFile.exists()) {
                // If the rename fails, recordFile keeps the temp path, so the upload still reads
                // the original file.
                boolean result = mFile.renameTo(targetFile);
                if (result) {
                    recordFile = mp3File;
                }
                //更新UI
                UnscrambleContent unscrambleContent = new UnscrambleContent();
                unscrambleContent.setType("voice");
                // The item points at the remote path before the upload finishes. If the upload
                // fails, a toast is shown and the item is removed from the list.
                unscrambleContent.setContent("https://files.consult.example/" + filePath);
                contents.add(unscrambleContent);
                messageAdapter.notifyItemInserted(contents.size() - 1);
                scrollView.postDelayed(this::scrollToBottomAfterVoice, 100);
                //后台上传
                FileUploadHelper.uploadCompressed(filePath, recordFile, (request, currentSize, totalSize) -> {
                }, new OSSCompletedCallback() {
                    @Override
                    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                        LogUtils.logMessage("上传语音失败");
                        ToastUtils.show("上传语音失败");
                        // The removal is posted through a view so it runs on the UI thread.
                        // indexOf finds the item even if messages were added after it.
                        scrollView.post(() -> {
                            int index = contents.indexOf(unscrambleContent);
                            if (index >= 0) {
                                contents.remove(index);
                                messageAdapter.notifyItemRemoved(index);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {

                    }
                });
            } else {
                ToastUtils.show("语音文件不存在");
                LogUtils.logMessage("语音文件不存在");
            }
        }
    }

    /**
     * When both lists are present, the assay record is used.
     */
    private void renderDetails() {
        if (assayDetails != null) {
            bindAssayDetail();
        } else if (examineDetails != null) {
            bindExamineDetail();
        }
    }

    private boolean handleListTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //隐藏录音布局
            voiceRecorder.recordRoot.setVisibility(View.GONE);
            //收起键盘
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputEdit.clearFocus();
        }
        // Returning false lets the RecyclerView still scroll on the same touch.
        return false;
    }

    private void setLayoutMode(boolean isExpanded) {
        if (isExpanded) {
            allBaseInfoLayout.setVisibility(View.GONE);
            bottomInfoLayout.setVisibility(View.GONE);
            inputFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            allBaseInfoLayout.setVisibility(View.VISIBLE);
            bottomInfoLayout.setVisibility(View.VISIBLE);
            inputFunctionLayout.setVisibility(View.GONE);
        }
        if (messageAdapter != null) {
            // The adapter switches to editable mode together with the input bar.
            messageAdapter.setEditable(isExpanded);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindAssayDetail() {
        // Only the first assay record fills the header.
        if (rootView == null || assayDetails == null || assayDetails.size() <= 0)
            return;
        AssayDetailNew assayDetailNew = assayDetails.get(0);
        if (assayDetailNew == null) {
            return;
        }
        titleHospital.setText("");
        UiUtils.setTextSafe(titleImage, assayDetailNew.getReportCardName());
        patientName.setText("姓名：" + (assayDetailNew.getName() == null ? "" : assayDetailNew.getName()));
        patientAge.setText("年龄：" + (assayDetailNew.getAge() == null ? "未知" : assayDetailNew.getAge()));
        // Gender 1 or M shows male and 2 or F shows female. Any other non-blank value leaves the
        // previous text in place.
        if (CommonUtil.isBlank(assayDetailNew.getGender())) {
            patientSex.setText("性别：");
        } else if ("1".equals(assayDetailNew.getGender()) || "M".equals(assayDetailNew.getGender()))
            patientSex.setText("性别：男");
        else if ("2".equals(assayDetailNew.getGender()) || "F".equals(assayDetailNew.getGender()))
            patientSex.setText("性别：女");

        deptName.setText("科室：" + (assayDetailNew.getLabDept() == null ? "" : assayDetailNew.getLabDept()));
        checkNo.setText("检验号：" + (assayDetailNew.getAdviceNo() == null ? "" : assayDetailNew.getAdviceNo()));
        checkDate.setText("检验日期：" + (assayDetailNew.getInspectionDate() == null ? "" : assayDetailNew.getInspectionDate()));
        reportDate.setText("报告日期：" + (assayDetailNew.getReportDate() == null ? "" : assayDetailNew.getReportDate()));
        partOfCheck.setText("样本类型：" + (assayDetailNew.getSpecimenType() != null ? assayDetailNew.getSpecimenType() : ""));
        reportDoctor.setText(assayDetailNew.getReportPhysicianName());
    }

    @SuppressLint("SetTextI18n")
    private void bindExamineDetail() {
        if (rootView == null || examineDetails == null || examineDetails.size() <= 0)
            return;
        ExamineDetailNew examineDetailNew = examineDetails.get(0);
        titleHospital.setText("");
        StringBuilder directionStr = new StringBuilder();
        //拼接检查部位
        for (ExamineDetailNew detailNew : examineDetails) {
            String direction = detailNew.getDirection();
            if (!CommonUtil.isBlank(direction)) {
                if (directionStr.length() == 0) {
                    directionStr.append(direction);
                } else {
                    directionStr.append("+");
                    directionStr.append(direction);
                }

            }
        }
        titleImage.setText((examineDetailNew.getClassName() == null ? "" : examineDetailNew.getClassName()) + "  " + directionStr.toString());
        patientName.setText("姓名：" + (examineDetailNew.getName() == null ? "" : examineDetailNew.getName()));
        patientAge.setText("年龄：" + (examineDetailNew.getAge() == null ? "未知" : examineDetailNew.getAge()));
        // Same mapping as for assays, plus code 3, which shows unknown.
        if (CommonUtil.isBlank(examineDetailNew.getSex())) {
            patientSex.setText("性别：");
        } else if ("1".equals(examineDetailNew.getSex()) || "M".equals(examineDetailNew.getSex()))
            patientSex.setText("性别：男");
        else if ("2".equals(examineDetailNew.getSex()) || "F".equals(examineDetailNew.getSex()))
            patientSex.setText("性别：女");
        else if ("3".equals(examineDetailNew.getSex()))
            patientSex.setText("性别：未知");

        deptName.setText("科室：" + (examineDetailNew.getLodgeSection() == null ? "" : examineDetailNew.getLodgeSection()));
        checkNo.setText("检查号：" + (examineDetailNew.getHisExamNo() == null ? "" : examineDetailNew.getHisExamNo()));
        checkDate.setText("检查日期：" + (examineDetailNew.getCheckDate() == null ? "" : examineDetailNew.getCheckDate()));
        reportDate.setText("报告日期：" + (examineDetailNew.getReportDate() == null ? "" : examineDetailNew.getReportDate()));
        partOfCheck.setText("检查部位：" + (examineDetailNew.getPartOfCheck() != null ? examineDetailNew.getPartOfCheck() : ""));
        reportDoctor.setText(examineDetailNew.getReportDoctor());
    }
}
