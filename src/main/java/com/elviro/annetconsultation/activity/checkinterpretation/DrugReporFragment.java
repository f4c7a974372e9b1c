/*
 * Shows an editable list of interpretation messages and lets the user add typed text or recorded
 * voice clips to it. Text goes straight into the contents list and the RecyclerView adapter. Voice
 * goes through the inner VoiceRecorder, whose touch handler drives a MediaRecorder and a small
 * gesture state machine for drag-to-cancel; sendVoiceMessage then renames the clip, appends a
 * voice entry pointing at its remote path and uploads it in the background. The hosting activity
 * sets the visibility flag and the contents list before the view exists and reads the list back
 * with getContents when saving.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.InterpretationAdapter;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleContent;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrugReporFragment extends Fragment {
    private View rootView;
    private EditText inputEdit;
    private LinearLayout inputFunctionLayout;
    private RecyclerView messageList;
    private InterpretationAdapter messageAdapter;
    /**
     * List shown by the adapter and later read by the host for submission; each append is followed
     * by notifyItemInserted at the new last index.
     */
    private List<UnscrambleContent> contents = new ArrayList<>();
    /**
     * Created with the fragment, but its views are bound only in initViews, so its methods need
     * the root view to exist first.
     */
    private final VoiceRecorder voiceRecorder = new VoiceRecorder();
    /**
     * Can be stored before the view exists; refreshInputFunction applies it once the layout is
     * inflated.
     */
    private boolean functionVisible = false;
    private ImageView voiceButton;
    private TextView sendButton;

    // region #methods

    private void setInputFunctionVisible(boolean visible) {
        if (visible) {
            inputFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            inputFunctionLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        inputEdit = rootView.findViewById(R.id.et_input);
        //region #输入框内容改变事件
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input shows the send button and hides the voice button, and empty
                // input does the reverse, so after every edit one of the two is visible.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                }
            }
        });
        //endregion
        inputEdit.setOnFocusChangeListener(this::onInputFocusChanged);
        voiceButton = rootView.findViewById(R.id.iv_show_voice);
        voiceButton.setOnClickListener(this::onVoiceClick);
        inputFunctionLayout = rootView.findViewById(R.id.ll_input_function);
        sendButton = rootView.findViewById(R.id.tv_send_message);
        sendButton.setOnClickListener(this::onSendClick);

        messageList = rootView.findViewById(R.id.rv_message);
        // The adapter receives the list held in contents at this moment, so setContents must have
        // run before the view is created for its list to be displayed.
        messageAdapter = new InterpretationAdapter(contents);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binds the recorder's views from the same root view, so rootView must already be
        // inflated.
        voiceRecorder.initViews();
    }

    //region #事件

    private void onInputFocusChanged(View v, boolean hasFocus) {
        // Focusing the text field hides the recording panel, and granting the microphone
        // permission clears that focus, so typing and recording are not offered together.
        if (hasFocus) {
            voiceRecorder.rootLayout.setVisibility(View.GONE);
        }
    }

    private void onVoiceClick(View view) {
        voiceRecorder.toggleRecording();
    }

    private void onSendClick(View view) {
        this.sendTextMessage();
    }

    private void refreshInputFunction() {
        // setFunctionVisible and setContents may run before onCreateView, when inputFunctionLayout
        // is still null, so the layout is only touched once rootView exists.
        if (rootView != null) {
            setInputFunctionVisible(functionVisible);
        }
    }

    //endregion

    private void sendTextMessage() {
        // Empty input returns early, so no blank text message is appended.
        if (inputEdit.getText().length() <= 0) {
            return;
        }
        String input = inputEdit.getText().toString();
        // Clearing the field also fires afterTextChanged, which swaps the send button back to the
        // voice button.
        inputEdit.setText("");

        UnscrambleContent content = new UnscrambleContent();
        content.setType("text");
        content.setContent(input);
        contents.add(content);
        messageAdapter.notifyItemInserted(contents.size() - 1);
        messageList.smoothScrollToPosition(contents.size() - 1);
    }


    private void sendVoiceMessage() {
        // Holds the last temp file created by startRecorder, or null if none was created.
        final@Nullable File localAudioFile = voiceRecorder.audioFile;
        if (localAudioFile != null) {
            String localPath = localAudioFile.getAbsolutePath();
            // The name encodes the send time in milliseconds and the duration in whole seconds; a
            // 5300 ms clip gives a name ending in -5.mp3, and the same name is used for the local
            // copy and the remote path.
            String voiceName = "_" + System.currentTimeMillis() + "-" + (voiceRecorder.stopTime - voiceRecorder.startTime) / 1000L + ".mp3";
            String remotePath = FileUploadHelper.chatItemPath(voiceName);
            String newPath = AppPaths.voiceDir + "/" + voiceName;
            File source = new File(localPath);
            File dest = new File(newPath);
            if (source.exists()) {
                String voiceFilePath;
                // Moving the temp file into the voice directory may fail, in which case the upload
                // reads from the temp path instead.
                if (source.renameTo(dest)) {
                    voiceFilePath = newPath;
                } else {
                    voiceFilePath = localPath;
                }
                // The entry is added with the remote address before the upload finishes; on upload
                // failure only a toast and a log line follow, and the entry stays in the list.
                UnscrambleContent content = new UnscrambleContent();
                content.setType("voice");
                content.setContent("https://oss.platform.example/" + remotePath);
                contents.add(content);
                messageAdapter.notifyItemInserted(contents.size() - 1);
                messageList.smoothScrollToPosition(contents.size() - 1);
                FileUploadHelper.uploadCompressed(remotePath, voiceFilePath, (request, currentSize, totalSize) -> {
                }, new OSSCompletedCallback() {
                    @Override
                    public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        LogUtils.logMessage("上传语音失败");
                        ToastUtils.show("上传语音失败");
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

    //endregion

    // region #getter and setter

    public List<UnscrambleContent> getContents() {
        return contents;
    }

    public void setFunctionVisible(boolean functionVisible) {
        this.functionVisible = functionVisible;
        refreshInputFunction();
    }

    public void setContents(List<UnscrambleContent> contents) {
        // Replaces the list reference rather than its items; the adapter only receives the new
        // list if this runs before initViews.
        this.contents = contents;
        refreshInputFunction();
    }
    // endregion

    // region #override methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are built once and cached; refreshInputFunction then applies a visibility flag set
        // before the view existed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_drug_report, container, false);
            initViews();
            refreshInputFunction();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageAdapter is null if the view was never created, so the release is guarded.
        if (messageAdapter != null) {
            messageAdapter.releasePlayer();
        }
    }

    // endregion

    class VoiceRecorder {
        private TextView tipView;
        private ImageView stopButton;
        private ImageView talkButton;
        private ImageView deleteButton;
        private LinearLayout rootLayout;
        /**
         * True only between a successful recorder.start and the next stopRecorder; the timer loop
         * and stopRecording both check it.
         */
        private boolean recording = false;
        private long startTime;
        private long stopTime;
        /**
         * Gesture state: 0 idle, 3 finger on the talk button, 1 dragged left past the margin, 2
         * dragged right past the button; on release only 2 discards the clip.
         */
        private int state = 0;
        /**
         * Null whenever no recording is in progress; stopRecorder and the error path in
         * startRecorder release it and reset it to null.
         */
        private MediaRecorder recorder = null;
        private File audioFile;

        @SuppressLint("ClickableViewAccessibility")
        private void initViews() {
            tipView = rootView.findViewById(R.id.tv_recording_tip);
            stopButton = rootView.findViewById(R.id.iv_recording_stop);
            talkButton = rootView.findViewById(R.id.iv_recording_talk);
            deleteButton = rootView.findViewById(R.id.iv_recording_delete);
            rootLayout = rootView.findViewById(R.id.ll_recording_root);
            rootLayout.setVisibility(View.GONE);
            // The talk button is driven by raw touch events: press starts recording, moves update
            // the gesture state, release or cancel stops.
            talkButton.setOnTouchListener(this::onTouch);
            updateRecordUi(0);
        }

        private void scheduleTick() {
            // Posts on the tip view after 300 ms; updateTimer keeps rescheduling itself only while
            // recording is true.
            tipView.postDelayed(this::updateTimer, 300L);
        }

        //region #事件
        private void toggleRecording() {
            // Opening the panel asks for the microphone permission each time, and the panel
            // becomes visible only in the granted callback; closing needs no permission.
            if (rootLayout.getVisibility() != View.VISIBLE) {
                String[] permissions = {"android.permission.RECORD_AUDIO"};
                PermissionHelper.requestPermissions3(getActivity(), 1, permissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        rootLayout.setVisibility(View.VISIBLE);
                        if(inputEdit.isFocused()) {
                            inputEdit.clearFocus();
                        }
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialog(getContext());
                    }
                });
            } else {
                rootLayout.setVisibility(View.GONE);
            }
        }

        private void startRecording(MotionEvent event) {
            // The state is set to talking before the recorder starts; if startRecorder failed,
            // recording stays false and the state returns to idle without changing the UI.
            state = 3;
            startRecorder();
            if (!recording) {
                state = 0;
                return;
            }
            updateRecordUi(1);
            scheduleTick();
        }

        private void onRecordMove(MotionEvent event) {
            // The left margin is 32 dp in pixels and the right limit adds the button width, since
            // event coordinates are relative to the button. With a 32 px margin and a 100 px
            // button, x below -32 arms pause and x above 132 arms cancel.
            int frontDp = DialogUtil.dpToPx(32.0F);
            int backDp = frontDp + talkButton.getWidth();
            if (event.getX() < -frontDp) {
                // dragged left of the button: releasing pauses
                if (state == 1) {
                    return;
                }
                state = 1;
                UiUtils.setTextSafe(tipView,"抬起暂停");
            } else if (event.getX() > backDp) {
                // dragged right of the button: releasing cancels
                if (state == 2) {
                    return;
                }
                state = 2;
                UiUtils.setTextSafe(tipView,"抬起取消");
            } else {
                //onTalking。
                if (state == 3) {
                    return;
                }
                state = 3;
            }
        }

        private void stopRecording(MotionEvent event) {
            // The UI is reset first so the panel returns to idle even when nothing was recorded.
            updateRecordUi(0);
            if (!recording) {
                // The recorder never started or already ended with an error; nothing to send.
                state = 0;
                return;
            }
            boolean result = stopRecorder();
            // Only a right-drag release discards; a release in the left-drag or talking state
            // sends the clip if stopRecorder reported success, otherwise the too-short message is
            // shown.
            if (state == 2) {
                LogUtils.logMessage("删除");
            } else {
                LogUtils.logMessage("发送消息");
                if (result) {
                    sendVoiceMessage();
                } else {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
                    LogUtils.logMessage(CommonUtil.getStringRes(R.string.voice_time_too_short));
                }
            }
            // The temp file is deleted after a cancel or a failed stop; after a successful send it
            // has been renamed or is being read by the upload.
            if ((state == 2 || !result) && audioFile != null) {
                audioFile.delete();
            }
            state = 0;
            tipView.setText("长按录音");
        }

        //endregion

        //region #录音
        private void startRecorder() {
            // startTime is set here so stopRecorder can still compute a duration if creating or
            // preparing the recorder throws; it is set again just before start so preparation time
            // is not counted.
            startTime = System.currentTimeMillis();
            try {
                // 创建录音文件
                audioFile = File.createTempFile("record_tmp", ".mp3", AppPaths.getRecordDir());
                // 创建MediaRecorder对象
                if (recorder == null) {
                    // The recorder is configured only when none exists; every stop and error path
                    // releases it back to null, so each press normally gets a fresh recorder
                    // writing to the new temp file.
                    recorder = new MediaRecorder();
                    // 设置录音的声音来源
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    // 设置声音文件的位置
                    recorder.setOutputFile(audioFile.getAbsolutePath());
                    // 设置录制声音的编码格式（必须设置在声音输出格式之后）
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    // 设置预览视频输出对应的surfaceView
                    recorder.setPreviewDisplay(null);
                    recorder.prepare();
                }
                // 记录开始录音的时间以便于后期计算录音的长度
                startTime = System.currentTimeMillis();
                // The error listener is attached just before start and removed in stopRecorder, so
                // an error cannot arrive for a recorder that was already stopped.
                recorder.setOnErrorListener(this::onRecordError);
                recorder.start();
                recording = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logMessage("录音出错：" + e.getMessage());
                // On any failure the partly built recorder is released so the next press starts
                // from scratch; recording stays false, which startRecording checks.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
            }
        }

        private void onRecordError(MediaRecorder mr, int what, int extra) {
            // Stopping here clears recording, which ends the timer loop and makes the later
            // release in stopRecording return without sending.
            stopRecorder();
            updateRecordUi(0);
            LogUtils.logMessage("录音错误");
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
        }

        protected boolean stopRecorder() {
            recording = false;
            boolean result = true;
            if (recorder != null) {
                // Detaching the listener first keeps stop and release from reporting back into
                // onRecordError.
                recorder.setOnErrorListener(null);
                try {
                    // MediaRecorder.stop throws when no valid data was recorded, such as after a
                    // very short clip; that counts as failure, and the recorder is still released
                    // in finally.
                    recorder.stop();
                } catch (Exception e) {
                    result = false;
                    LogUtils.logMessage("mRecorder.stop()异常：" + e.getMessage());
                } finally {
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                }
            }
            stopTime = System.currentTimeMillis();
            // Duration is floored to whole seconds, so 900 ms gives 0 and fails while 1000 ms
            // passes.
            long time = (stopTime - startTime) / 1000;
            if (time < 1) {
                result = false;
                LogUtils.logMessage("录音时间小于一秒");
            }
            return result;
        }

        private boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on press when storage is missing means the button receives
                    // no further events for that gesture.
                    if (Environment.getExternalStorageDirectory().exists()) {
                        startRecording(event);
                    } else {
                        ToastUtils.show("No SDCard");
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like release, so a gesture taken over by a parent view still
                // stops the recorder.
                case MotionEvent.ACTION_UP:
                    stopRecording(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onRecordMove(event);
                    return true;
                default:
                    break;
            }
            return true;
        }

        /**
         * The parameter shadows the state field and only selects the display: 1 recording, 2
         * paused, anything else idle; the field itself is not changed.
         */
        private void updateRecordUi(int state) {
            if (state == 1) {
                UiUtils.setTextSafe(tipView ,"录音中:"
                        + (System.currentTimeMillis() - startTime) / 1000L
                        + "s");
                talkButton.setImageResource(R.drawable.recording_talk_press);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                UiUtils.setTextSafe(tipView,"暂停:"
                        + (System.currentTimeMillis() - startTime) / 1000L
                        + "s");
                talkButton.setImageResource(R.drawable.recording_stop);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                UiUtils.setTextSafe(tipView,"长按录音");
                talkButton.setImageResource(R.drawable.recording_talk);
                stopButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        private void updateTimer() {
            if (recording) {
                // While a drag state is active the tip shows the pause or cancel hint, so the
                // counter only overwrites it in the talking state.
                if (state == 3) {
                    // Elapsed milliseconds are cut to tenths by integer division and then divided
                    // as a float, so 2345 ms shows as 2.3s.
                    UiUtils.setTextSafe(tipView,"录音中:" + (System.currentTimeMillis()
                            - startTime) / 100 / 10f + "s");
                }
                scheduleTick();
            }
        }
    }
}
