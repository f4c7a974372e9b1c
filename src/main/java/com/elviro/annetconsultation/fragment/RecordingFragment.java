/*
 * Records a voice message while the talk button is held and decides on release whether to keep it.
 * ACTION_DOWN starts a MediaRecorder writing to a new temp file, ACTION_MOVE sets gestureState by
 * how far the finger has slid sideways, and ACTION_UP or ACTION_CANCEL stops the recorder and then
 * runs successCallback or deletes the file, depending on that state and on whether at least one
 * whole second was recorded. While recording, a 300 ms loop posted on tipView shows the elapsed
 * time and ends itself once recording turns false. The recorder is released and nulled after every
 * stop or failed start, so each press builds a fresh one.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;

/**
 * 留言录音界面
 */
public class RecordingFragment extends Fragment {
    /**根view*/
    private View rootView;
    /**提示标题*/
    private TextView tipView;
    /**
     * Image and visibility of these three are changed only through updateButtons; only talkButton
     * gets a touch listener.
     */
    private ImageView stopButton;
    private ImageView talkButton;
    private ImageView deleteButton;
    /**录音文件*/
    private File recordFile;
    /**录音开始时间*/
    private long startTime;
    /**录音结束时间*/
    private long endTime;
    /**是否正在录音*/
    private boolean recording = false;
    /**录音对象*/
    private MediaRecorder recorder = null;
    /**回调方法，提交运行logic*/
    private Runnable successCallback;
    /**手势坐标系状态*/
    private int gestureState = 0;

    /**
     * 松开结束，判断当前模式处理
     */
    private void finishRecording(MotionEvent s) {
        boolean success;
        // Buttons are reset first, so the UI returns to idle even when nothing was recorded.
        updateButtons(0);
        if (!recording) {
            // The recorder never started or already ended with an error; nothing to send.
            gestureState = 0;
            return;
        }
        // stopRecorder returns true only if recording was on, stop() did not throw and at least
        // one whole second passed.
        success = stopRecorder();
        // State 2, the finger slid past the right edge, discards the take; every other state,
        // including 1, goes to the send branch.
        if (gestureState == 2) {
            LogUtils.logMessage("删除");
        } else {
            LogUtils.logMessage("发送消息");
            if (success) {
                if (successCallback != null) {
                    successCallback.run();
                }
            } else {
                // This message is shown for any false result from stopRecorder, including when
                // stop() threw.
                ToastUtils.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
                LogUtils.logMessage(CommonUtil.getStringRes(R.string.voice_time_too_short));
            }
        }
        // The temp file is kept only after a successful send; cancelled or failed takes are
        // deleted.
        if ((gestureState == 2 || !success) && recordFile != null) {
            recordFile.delete();
        }
        gestureState = 0;
        tipView.setText("长按录音");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        tipView = (TextView) rootView.findViewById(R.id.tv_recording_tip);
        stopButton = (ImageView) rootView.findViewById(R.id.iv_recording_stop);
        talkButton = (ImageView) rootView.findViewById(R.id.iv_recording_talk);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_recording_delete);
        talkButton.setOnTouchListener((v, s) -> onTalkTouch(v, s));
    }

    /**
     * 更新计时器
     */
    private void updateTimer() {
        if (recording) {
            if (gestureState == 3) {
                // Elapsed time in tenths of a second: e.g. 2345 ms / 100 = 23 by long division, /
                // 10.0F = 2.3, shown as "录音中:2.3s". It is drawn only in state 3, so the slide
                // hints set by handleSlide stay visible.
                UiUtils.setTextSafe(tipView, "录音中:" + (System.currentTimeMillis() - startTime) / 100L / 10.0F + "s");
            }
            // Re-posts only while recording is true; once stopRecorder clears the flag, the next
            // tick ends the loop without drawing.
            scheduleTimerUpdate();
        }
    }

    private void scheduleTimerUpdate() {
        // A runnable posted on a View runs on the UI thread, so the tick can update tipView
        // directly.
        this.tipView.postDelayed(() -> updateTimer(), 300L);
    }

    /**
     * 开始录音
     */
    private void startRecording(MotionEvent s) {
        // State 3 is set before startRecorder so the first tick draws; if the recorder fails to
        // start, recording stays false and the state goes back to 0.
        gestureState = 3;
        startRecorder();
        if (!recording) {
            gestureState = 0;
            return;
        }
        updateButtons(1);
        scheduleTimerUpdate();
    }

    /**
     * 滑动手势处理
     *
     * @param event 手势
     */
    private void handleSlide(MotionEvent event) {
        // gestureState is 0 when idle, 3 while the finger stays within the band around the button,
        // 1 when it slides left of the button by more than the padding and 2 when it slides right
        // past padding plus width. X is relative to talkButton; e.g. if 32 dp converts to 64 px
        // and the button is 200 px wide, X below -64 gives 1, X above 264 gives 2, anything
        // between gives 3.
        LogUtils.logMessage(event.getX() + "," + event.getY());
        int padding = DialogUtil.dpToPx(32.0F);
        int rightBound = padding + this.talkButton.getWidth();
        if (event.getX() < -padding) {
            // Each branch returns early when the state is unchanged, so the hint is set once per
            // crossing and not on every move event.
            if (gestureState == 1) {
                return;
            }
            gestureState = 1;
            UiUtils.setTextSafe(tipView, "抬起暂停");
        } else if (event.getX() > rightBound) {
            if (gestureState == 2) {
                return;
            }
            gestureState = 2;
            UiUtils.setTextSafe(tipView, "抬起取消");
        } else {
            if (gestureState == 3) {
                return;
            }
            // Going back to the middle sets no text here; the next timer tick redraws the elapsed
            // time.
            gestureState = 3;
        }
    }

    /**
     * 按下开始录音，判断手势，处理
     *
     * @return 录音中的手势处理
     */
    private boolean onTalkTouch(View v, MotionEvent s) {
        switch (s.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 检查外部存储
                if (!Environment.getExternalStorageDirectory().exists()) {
                    ToastUtils.show("No SDCard");
                    // Returning false on ACTION_DOWN leaves the gesture unconsumed, so the rest of
                    // this press never reaches the listener and nothing starts.
                    return false;
                }
                startRecording(s);
                return true;
            case MotionEvent.ACTION_UP:
                // No break: after performClick, ACTION_UP falls through into ACTION_CANCEL, so
                // both end the recording the same way.
                talkButton.performClick();
            case MotionEvent.ACTION_CANCEL:
                finishRecording(s);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleSlide(s);
                return true;
            default:
                return true;
        }
    }

    /**
     * 录音错误发生时的处理
     */
    private void onRecorderError(MediaRecorder mr, int what, int extra) {
        // stopRecorder clears recording, so the finishRecording call on release returns early
        // without sending and resets gestureState.
        stopRecorder();
        updateButtons(0);
        LogUtils.logMessage("录音错误");
        ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
    }

    /**
     * 开始录音
     */
    private void startRecorder() {
        startTime = System.currentTimeMillis();
        try {
            // 1. 创建文件
            recordFile = File.createTempFile("record_tmp", ".mp3", AppPaths.getTempDir());
            // 2. 新建录音对象并设置各种属性
            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(recordFile.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setPreviewDisplay(null);
                recorder.prepare();
            }
            // startTime is taken again just before start, so the time spent creating the file and
            // preparing is not counted.
            startTime = System.currentTimeMillis();
            // The listener is set on each start and removed in stopRecorder before stop(), so an
            // error raised while stopping does not call back here.
            recorder.setOnErrorListener((e, what, extra) -> onRecorderError(e, what, extra));
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logMessage("录音出错：" + e.getMessage());
            // A partly set up recorder is released and dropped; recording stays false, which
            // startRecording checks.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            ToastUtils.show(CommonUtil.getStringRes(R.string.record_voice_error));
        }
    }

    /**
     * 更新按钮状态，0为初始状态
     */
    private void updateButtons(int n) {
        // n is 1 for recording, 2 for paused, anything else for idle. Seconds come from integer
        // division, so right after start mode 1 shows 0s until the first timer tick.
        if (n == 1) {
            // 录音中
            UiUtils.setTextSafe(tipView, "录音中:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
            talkButton.setImageResource(R.drawable.recording_talk_press);
            stopButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else if (n == 2) {
            // 暂停
            UiUtils.setTextSafe(tipView, "暂停:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
            talkButton.setImageResource(R.drawable.recording_stop);
            stopButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            // 终止
            UiUtils.setTextSafe(tipView, "长按录音");
            talkButton.setImageResource(R.drawable.recording_talk);
            stopButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean stopRecorder() {
        // The flag is cleared first so the timer loop ends and finishRecording after an error sees
        // nothing in progress.
        boolean result = recording;
        recording = false;
        // 停止并释放录音对象
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            try {
                // 停止录制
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
        endTime = System.currentTimeMillis();
        // Whole seconds by integer division: 900 ms gives 0 and fails the check, 1500 ms gives 1
        // and passes.
        int miao = (int) ((endTime - startTime) / 1000);
        if (miao < 1) {
            result = false;
            LogUtils.logMessage("录音时间小于一秒");
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inflated and bound once, then returned on later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recording, container, false);
            this.bindViews();
        }
        return rootView;
    }
}
