/*
 * Checks the opinion draft round trip. One activity is built for a consultation id, typed into,
 * and taken through pause, stop and destroy. A second activity built with the same intent must
 * show the same text.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WriteOpinionActivityTest {

    /** An opinion typed and left is kept as the consultation's draft and comes back when the screen reopens. */
    @Test
    public void keepsTheOpinionAsADraft() {
        Intent intent = new Intent().putExtra("consultationId", "C1001");
        ActivityController<WriteOpinionActivity> first = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup();
        ((EditText) first.get().findViewById(R.id.edit_opinion)).setText("建议行冠脉造影");
        // The draft has to be saved during this teardown. The second activity is a new instance
        // given the same consultationId, so its text can only come from that saved draft.
        first.pause().stop().destroy();

        WriteOpinionActivity again = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup().get();
        assertEquals("建议行冠脉造影", ((EditText) again.findViewById(R.id.edit_opinion)).getText().toString());
    }
}
