/*
 * Plays a local video file full screen with a system MediaController. The path arrives as the
 * "videoPath" intent extra, which startPlayer writes and onCreate reads, and initViews then checks
 * the file and starts playback. An overlay view works as a back control that closes the screen,
 * and tapping the video makes the overlay visible again for three seconds. onPause saves the
 * position and the playing state, and onResume restores them.
 */
package com.elviro.annetconsultation.activity.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;

public class PlayerActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    private VideoView videoView;
    private String videoPath;
    private MediaController controller;
    private ImageView blackMask;
    /**
     * Playback position in milliseconds, saved by onPause and sought to in onResume; it starts at
     * 0.
     */
    private int resumePosition;
    /**
     * Records whether the video was playing at pause time, so onResume restarts playback only in
     * that case.
     */
    private boolean wasPlaying;

    private void initViews() {
        blackMask = findViewById(R.id.iv_black);
        blackMask.setOnClickListener(this::onBackClicked);
        videoView = findViewById(R.id.video_view);
        controller = new MediaController(this);
        File file = new File(videoPath);
        // If the file is missing, only a toast is shown: no path, controller or playback is set,
        // but the tap listener below is still attached.
        if (file.exists()) {
            videoView.setVideoPath(file.getAbsolutePath());
            controller.setMediaPlayer(videoView);
            videoView.setMediaController(controller);
            videoView.requestFocus();
            videoView.start(); // 开始播放
        } else {
            ToastUtils.show("视频地址有误");
        }
        videoView.setOnClickListener(this::onVideoClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void hideBlackMask() {
        blackMask.setVisibility(View.INVISIBLE);
    }

    // Shows the back button again and hides it after three seconds
    private void onVideoClicked(View view) {
        // A hide is scheduled only when the overlay was hidden, so taps while it is visible do not
        // queue extra hide callbacks.
        if (blackMask.getVisibility() != View.VISIBLE) {
            blackMask.setVisibility(View.VISIBLE);
            blackMask.postDelayed(this::hideBlackMask, 3000);
        }
    }

    public static void startPlayer(Context context, String videoPath) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // The extra key must match the one onCreate reads back.
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String videoPath) {
        // Same as startPlayer.
        startPlayer(context, videoPath);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
        }
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPlaying is read before pause(), since after the pause it would report false and
        // onResume would never restart playback.
        wasPlaying = videoView.isPlaying();
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        // Restores the saved position; when wasPlaying is false the video stays paused there.
        videoView.seekTo(resumePosition);
        if (wasPlaying) {
            videoView.start();
        }
    }
}
