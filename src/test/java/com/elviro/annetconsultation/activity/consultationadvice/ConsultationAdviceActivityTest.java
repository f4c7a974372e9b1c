/*
 * Covers writing a consultation advice and confirming the list. A filled-in create screen returns
 * its advice as an activity result, which the test feeds into the list screen's pending request
 * before confirming. Results are read through Robolectric shadows (result codes, result Intents,
 * toasts) rather than by running a real second activity.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.createconsulationadvice.CreateConsulationAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultationAdviceActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Fills every field, with the name taken as given, so an empty name isolates the name check.
     * Usage and days go through the activity's own select methods.
     */
    private static CreateConsulationAdviceActivity filledAdvice(String name) {
        CreateConsulationAdviceActivity create = Robolectric.buildActivity(CreateConsulationAdviceActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_advice_name)).setText(name);
        ((EditText) create.findViewById(R.id.et_advice_dosage)).setText("100mg");
        ((TextView) create.findViewById(R.id.tv_advice_frequency_code)).setText("QD");
        ((TextView) create.findViewById(R.id.tv_advice_frequency)).setText("每天一次");
        create.selectUsage("口服");
        create.selectDays("一周");
        return create;
    }

    /** An advice written in full joins the list, and confirming hands the list back. */
    @Test
    @SuppressWarnings("unchecked")
    public void writesAnAdviceAndConfirmsTheList() {
        CreateConsulationAdviceActivity create = filledAdvice("阿司匹林肠溶片");
        create.findViewById(R.id.btn_add_advice).performClick();
        // A successful add is expected to finish with code 4000, which is the same code handed to
        // the list below.
        assertEquals(4000, shadowOf(create).getResultCode());
        Intent written = shadowOf(create).getResultIntent();

        ConsultationAdviceActivity list = Robolectric.buildActivity(ConsultationAdviceActivity.class).setup().get();
        list.findViewById(R.id.iv_basehead_right).performClick();
        // The add button's start-for-result is captured and answered with the written advice, as
        // if the create screen had returned; receiveResult matches it through the captured Intent.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 4000, written);
        list.findViewById(R.id.btn_confirm_advice).performClick();
        // 600 is the code the list returns along with the confirmed advices.
        assertEquals(600, shadowOf(list).getResultCode());
        // Unchecked cast: the extra holds the serialized advice list.
        List<AdviceBean> confirmed = (List<AdviceBean>) shadowOf(list).getResultIntent().getSerializableExtra("confirmAdvices");
        assertEquals("阿司匹林肠溶片", confirmed.get(0).getName());
        assertEquals("口服", confirmed.get(0).getUsageDescription());
    }

    /** An advice without a name is refused. */
    @Test
    public void refusesAnAdviceWithoutName() {
        CreateConsulationAdviceActivity create = filledAdvice("");
        create.findViewById(R.id.btn_add_advice).performClick();
        // Toasts are posted, so the looper is drained before the last one is read.
        ShadowLooper.idleMainLooper();
        assertEquals("医嘱名称不能为空", TestServer.lastToast());
        // Not finishing means the screen stays open for correction.
        assertTrue(!create.isFinishing());
    }
}
