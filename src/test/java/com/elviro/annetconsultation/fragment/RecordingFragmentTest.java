/*
 * Exercises the hold-to-talk recording fragment by dispatching synthetic touch events straight
 * into its talk button, with no server rule. It follows the tip text and the delete icon through
 * three cases: a press, an immediate release that is rejected as too short, and a press slid far
 * to the right that cancels without any toast.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {

    /**
     * Builds a single-pointer event using the current uptime as both down time and event time,
     * with y fixed at 10 and metastate 0. Only x varies between calls, which is what the slide
     * check relies on.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** Nothing shows it; shown on its own: held, it records; let go at once, too short; slid right, the recording is dropped. */
    @Test
    public void holdToRecordTooShortAndSlideToCancel() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordingFragment recording = new RecordingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recording).commitNow();
        View talk = recording.getView().findViewById(R.id.iv_recording_talk);
        TextView tip = recording.getView().findViewById(R.id.tv_recording_tip);
        View delete = recording.getView().findViewById(R.id.iv_recording_delete);

        // The press alone shows the counter at zero seconds and reveals the delete icon.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        assertEquals("录音中:0s", tip.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Released in the same instant, so no time has passed and the fragment rejects the
        // recording as too short. Idling lets the toast and the reset of the tip and icon run.
        touch(talk, MotionEvent.ACTION_UP, 10);
        ShadowLooper.idleMainLooper();
        assertEquals("录音时间太短", server.TestServer.lastToast());
        assertEquals("长按录音", tip.getText().toString());
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // Clears the toast history so the count asserted at the end covers only the cancelled
        // gesture.
        ShadowToast.reset();
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        // An x of 10000 moves the pointer far to the right of where it went down; after the move
        // the tip switches to the release-to-cancel text.
        touch(talk, MotionEvent.ACTION_MOVE, 10_000);
        assertEquals("抬起取消", tip.getText().toString());
        touch(talk, MotionEvent.ACTION_UP, 10_000);
        ShadowLooper.idleMainLooper();
        // Zero toasts: a cancelled recording is dropped silently, unlike the too-short case.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("长按录音", tip.getText().toString());
    }
}
