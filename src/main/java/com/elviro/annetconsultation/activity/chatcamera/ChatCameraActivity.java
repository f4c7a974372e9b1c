/*
 * A video-capture screen. It offers three buttons: switch camera, start or stop recording, and
 * close. Each recording is written to a new millisecond-timestamped .mp4 file in the app's video
 * directory. The recording flag ties the buttons together: it blocks camera switching while it is
 * set and chooses between start and stop on each tap of the record button.
 */
package com.elviro.annetconsultation.activity.chatcamera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.view.camera.CameraPreviewView;
import com.elviro.hospital.szykyy.R;

public class ChatCameraActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    private CameraPreviewView previewView;
    private ImageView changeCameraButton;
    private ImageView recordButton;
    private ImageView backButton;
    /**
     * Flipped by every tap on the record button. While it is true, onChangeCameraClick refuses to
     * switch cameras and shows a toast instead.
     */
    boolean recording = false;

    private void initViews() {
        previewView = findViewById(R.id.camera_preview_view);
        changeCameraButton = findViewById(R.id.iv_change_camera);
        changeCameraButton.setOnClickListener(this::onChangeCameraClick);
        ProgressBar progressLeft = findViewById(R.id.progress_left);
        ProgressBar progressRight = findViewById(R.id.progress_right);
        LinearLayout progressLayout = findViewById(R.id.ll_progress);
        recordButton = findViewById(R.id.iv_record);
        recordButton.setOnClickListener(this::onRecordClick);
        backButton = findViewById(R.id.iv_video_back);
        backButton.setOnClickListener(this::onBackClick);
        FrameLayout bottomLayout = findViewById(R.id.rl_video_bottom);
    }

    private void onChangeCameraClick(View view) {
        if (!recording) {
            previewView.switchCamera();
        } else {
            ToastUtils.show("视频录制中");
        }
    }

    private void onRecordClick(View view) {
        if (recording) {
            previewView.stopRecording();
            ToastUtils.show("结束录制");
        } else {
            // The current millisecond time is the file name, so a tap at 1234567890123 ms writes
            // <videoDir>/1234567890123.mp4. Each start therefore gets its own file.
            String path = AppPaths.getVideoDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4";
            previewView.startRecording(path);
            ToastUtils.show("开始录制");
        }
        // The flag flips after either branch, so the next tap takes the other branch.
        recording = !recording;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_camera);
        initViews();
    }
}
