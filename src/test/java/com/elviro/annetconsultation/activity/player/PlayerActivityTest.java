/*
 * Checks the video screen. start goes through PlayerActivity.startActivity from a bare caller and
 * builds the screen from the intent it started. A 64-byte file stands in the cache directory, and
 * the test checks that the VideoView is given its path. A tap shows the back button, and playback
 * and position survive a pause and resume. A path with no file gives an error toast.
 */
package com.elviro.annetconsultation.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import server.TestServer;

/** A local video played full screen; a tap shows the back button; a missing file is reported. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static PlayerActivity start(String path) {
        // A plain activity is enough as caller; only the intent it starts is kept.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.startActivity(caller, path);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheFile() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file only has to exist; the shadowed VideoView does not decode it.
            out.write(new byte[64]);
        }
        PlayerActivity activity = start(video.getAbsolutePath());
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // The tap on the video shows iv_black.
        videoView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_black).getVisibility());
    }

    /** Playing, the screen is left and come back to: it plays on from where it was. */
    @Test
    public void playsOnAfterComingBack() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // Here the intent is built directly with the "videoPath" extra, bypassing startActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoPath", video.getAbsolutePath());
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        VideoView videoView = screen.get().findViewById(R.id.video_view);
        videoView.start();
        videoView.seekTo(5000);
        // Both playing and the 5000 ms position must hold after the pause and resume pass.
        screen.pause().resume();
        assertTrue(videoView.isPlaying());
        assertEquals(5000, videoView.getCurrentPosition());
    }

    @Test
    public void aMissingFileIsReported() {
        start("/no/such/clip.mp4");
        // Runs the posted work so the error toast has been shown before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("视频地址有误", TestServer.lastToast());
    }
}
