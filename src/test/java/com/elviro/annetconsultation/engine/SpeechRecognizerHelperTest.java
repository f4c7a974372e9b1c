/*
 * Tests dictation on the opinion and report screens against Robolectric's ShadowSpeechRecognizer
 * instead of a real recognition service. heard delivers a results bundle to the newest recognizer
 * and then runs the main looper, so UI updates posted from the callback are applied before any
 * assertion. touch sends a single synthetic press event to a view. The opinion tests press and
 * release or cancel the hold-to-talk view, and the report test opens dictation twice, the second
 * time with words that lack a closing full stop.
 */
package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.writeconsultantionreport.WriteConsultationReportActivity;
import com.elviro.annetconsultation.activity.writeopinion.WriteOpinionActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

/** Text dictated by voice (SpeechRecognizerHelper, through the device's recognition service). */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerHelperTest {

    /** The device's recognition service hears the words. */
    private static void heard(String words) {
        Bundle results = new Bundle();
        // One candidate string under RESULTS_RECOGNITION; putStringArrayList needs an ArrayList,
        // so the singleton list is copied into one.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        // Takes the most recently created recognizer, so heard only works after the screen has
        // started listening, which the press or click before it triggers.
        ShadowSpeechRecognizer device = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        device.triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the point (5, 5) lies inside the view, and the
        // last argument is an empty meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(e);
        // Returns the event to the system pool once it has been dispatched.
        e.recycle();
    }

    /** The opinion's hold-to-talk: what is said while holding goes into the opinion. */
    @Test
    public void opinionDictatedWhileHolding() {
        WriteOpinionActivity activity = Robolectric.buildActivity(WriteOpinionActivity.class,
                new Intent().putExtra("consultationId", "C1001")).setup().get();
        View talk = activity.findViewById(R.id.iv_start_speech);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The result arrives after the release, so the text must still be taken once the button is
        // let go.
        touch(talk, MotionEvent.ACTION_UP);
        heard("建议行冠脉造影");
        assertEquals("建议行冠脉造影", ((EditText) activity.findViewById(R.id.edit_opinion)).getText().toString());
    }

    /** A hold the system cancels (the touch taken away mid-press) ends the listening as a release does. */
    @Test
    public void opinionHoldCancelledGoesIdle() {
        WriteOpinionActivity activity = Robolectric.buildActivity(WriteOpinionActivity.class,
                new Intent().putExtra("consultationId", "C1001")).setup().get();
        View talk = activity.findViewById(R.id.iv_start_speech);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_CANCEL);
        // After the cancel the button is visible again and the prompt is back to its idle text, as
        // it would be after a release.
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertEquals("按住说话", ((android.widget.TextView) activity.findViewById(R.id.tv_speech_prompt)).getText().toString());
    }

    /** The report's dictation dialog: a sentence goes into the report; words without a sentence's end do not. */
    @Test
    public void reportTakesWholeSentences() {
        WriteConsultationReportActivity activity = Robolectric.buildActivity(WriteConsultationReportActivity.class,
                new Intent().putExtra("defaultInput", "")).setup().get();
        // Each click opens a new listening session, so each call to heard reaches the recognizer
        // made for that sentence.
        activity.findViewById(R.id.tv_xunfei).performClick();
        heard("双肺纹理清晰。");
        activity.findViewById(R.id.tv_xunfei).performClick();
        heard("心影不大");
        // Only the first result ends in "。", so the second is expected to be left out of the
        // report.
        assertEquals("双肺纹理清晰。", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
    }
}
