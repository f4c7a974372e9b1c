/*
 * Tests the smart input flow: the scan screen starts CaptureActivity for a result, and the scanned
 * bean (IP, port, token, type) leads to the confirm screen. Confirming stores the login info and
 * opens the voice screen, where sent text becomes a message stored under the token in the
 * pcMessages collection. Each test signs a doctor in first. The tests check the flow through those
 * stored messages, the sent list, and the toasts for empty text and a refused token.
 */
package com.elviro.annetconsultation.activity.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Store;
import server.TestServer;

/** Scan the PC's QR code, confirm the PC, dictate (or type) text into it. */
@RunWith(RobolectricTestRunner.class)
public class SmartInputTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() {
        SignedIn.asDoctor();
    }

    /**
     * Builds the bean a scanned code yields; only the token differs between tests.
     */
    private static SmartInputInfoBean pc(String token) {
        SmartInputInfoBean bean = new SmartInputInfoBean();
        bean.setIP("10.20.30.41");
        bean.setPORT("9100");
        bean.setTOKEN(token);
        bean.setTYPE("AnnetSmartInput");
        return bean;
    }

    /**
     * Opens the voice screen directly with the bean, skipping scan and confirm.
     */
    private static SmartInputVoiceActivity voice(SmartInputInfoBean bean) {
        return Robolectric.buildActivity(SmartInputVoiceActivity.class, new Intent().putExtra("smartInputInfoBean", bean)).setup().get();
    }

    @Test
    public void scanConfirmAndSendText() {
        SmartInputActivity scan = Robolectric.buildActivity(SmartInputActivity.class).setup().get();
        scan.findViewById(R.id.btn_smart_input_scan).performClick();
        // The scan button starts CaptureActivity for a result; that screen is not built, and its
        // answer is given with receiveResult below.
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // RESULT_OK with the bean under "smartInputInfoBean" acts as a scanned code.
        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("smartInputInfoBean", pc("7f3a9c21e8b64d05")));
        // the PC is told to close its QR window, then the confirm screen opens
        Intent confirmIntent = MediaTests.awaitStarted(scan, SmartInputConfirmActivity.class);
        // Messages are stored per token, and Store.text reads the "message" field of each.
        assertTrue(server.store().findAll("pcMessages", "token", "7f3a9c21e8b64d05").stream()
                .anyMatch(m -> "ClosePCQRWindow".equals(Store.text(m, "message"))));

        SmartInputConfirmActivity confirm = Robolectric.buildActivity(SmartInputConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.btn_smart_input_confirm).performClick();
        // Confirming stores the login info; index 2 of the returned array holds the token.
        assertEquals("7f3a9c21e8b64d05", CommonUtil.getSmartInputLoginInfo()[2]);
        // The voice screen starts only after the confirm click, so the test waits for it.
        Intent voiceIntent = MediaTests.awaitStarted(confirm, SmartInputVoiceActivity.class);

        SmartInputVoiceActivity voice = Robolectric.buildActivity(SmartInputVoiceActivity.class, voiceIntent).setup().get();
        ((EditText) voice.findViewById(R.id.et_smart_input)).setText("患者主诉胸闷两周");
        voice.findViewById(R.id.btn_smart_input_send).performClick();
        TestServer.await("the text on the PC", () -> server.store().findAll("pcMessages", "token", "7f3a9c21e8b64d05").stream()
                .anyMatch(m -> "患者主诉胸闷两周".equals(Store.text(m, "message"))));
        // The sent list gains one row once the text has been sent.
        TestServer.await("the sent list", () -> ((ListView) voice.findViewById(R.id.lv_smart_input_sent)).getAdapter().getCount() == 1);
        // The input is emptied after the send.
        assertEquals("", ((EditText) voice.findViewById(R.id.et_smart_input)).getText().toString());
    }

    @Test
    public void emptyTextIsNotSent() {
        SmartInputVoiceActivity activity = voice(pc("7f3a9c21e8b64d05"));
        activity.findViewById(R.id.btn_smart_input_send).performClick();
        // Idling the main looper lets the toast post before lastToast is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请先输入内容", TestServer.lastToast());
        // Nothing may be stored for the token when the text is empty.
        assertTrue(server.store().findAll("pcMessages", "token", "7f3a9c21e8b64d05").isEmpty());
    }

    @Test
    public void aStaleQrTokenIsRefused() {
        // This token is not one the server accepts, so the send must end in the "Token无效" toast.
        SmartInputVoiceActivity activity = voice(pc("expired-token"));
        ((EditText) activity.findViewById(R.id.et_smart_input)).setText("测试");
        activity.findViewById(R.id.btn_smart_input_send).performClick();
        TestServer.await("the refusal", () -> "Token无效".equals(TestServer.lastToast()));
    }
}
