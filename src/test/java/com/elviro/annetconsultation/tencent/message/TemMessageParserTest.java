/*
 * Tests TemMessageParser.isDoctorVisible on a single MessageInfo whose JSON content is set twice,
 * each time with a temMessageInfo object. A template with no doctorVisible key must count as
 * hidden, and one with doctorVisible true as shown.
 */
package com.elviro.annetconsultation.tencent.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.engine.TemMessageParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemMessageParserTest {

    /** A template that leaves out doctorVisible is hidden from the doctor; true shows it. */
    @Test
    public void templateWithoutTheFlagIsHidden() {
        MessageInfo message = new MessageInfo();
        // itemType is present but doctorVisible is absent, so the parser must fall back to hidden
        // rather than fail on the missing key.
        message.setContent("{\"temMessageInfo\":{\"itemName\":\"复诊提醒\",\"itemType\":0}}");
        assertFalse(TemMessageParser.getInstance().isDoctorVisible(message));

        // Reusing the same message shows that the answer follows its current content, not the
        // content seen by the first call.
        message.setContent("{\"temMessageInfo\":{\"itemName\":\"复诊提醒\",\"doctorVisible\":true}}");
        assertTrue(TemMessageParser.getInstance().isDoctorVisible(message));
    }
}
