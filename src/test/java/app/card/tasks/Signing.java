package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.card.model.CodeInfo;
import app.pin.ui.AuthPopups;
import app.ui.intent.SessionStore;
import app.ui.keyboard.Constants;
import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

import server.TestServer;

/**
 * For the signing tests: the SDK as the test screen calls it (SignetFacade with the code's app id and server URL,
 * from a calling activity), the SDK's activity it starts, and what the user does there: the pages' calls
 * (coss.cossrequest) and typing the PIN on the SDK's keyboard.
 */
final class Signing {

    static final String APP_ID = "YOUR_APP_ID";
    static final String SERVER = "https://coss-dev.isignet.cn:18759/coss/";
    /** Seed persons (stubs/server/seed/signing.json): activation code, name, ID number. */
    static final String CODE_1 = "AB12CD34";
    static final String CODE_2 = "EF56GH78";
    static final String CODE_3 = "JK90LM12";
    static final String NAME_3 = "王芳";
    static final String ID_3 = "110101199003070041";
    static final String PIN = "abc123";

    private Signing() {
    }

    /** A fresh start: the SDK's static state as after an app start, device permissions granted. */
    static Activity caller() {
        SignetCore.busy = false;
        SessionStore.sessionData.clear();
        SessionStore.tempStore.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static SignetFacade facade() {
        return SignetFacade.init(APP_ID, SERVER);
    }

    /** The SDK's activity the last call started from the caller. */
    static SignetCossApiActivity opened(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the SDK started no activity", intent);
        assertEquals(SignetCossApiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignetCossApiActivity.class, intent).setup().get();
    }

    /** Waits until the SDK's activity shows its page (CossPages/name). */
    static void awaitPage(SignetCossApiActivity activity, String name) {
        TestServer.await("the page " + name, () -> {
            WebView view = webView(activity.getWindow().getDecorView());
            return view != null && ("file:///android_asset/CossPages/" + name).equals(shadowOf(view).getLastLoadedUrl());
        });
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What a page of the SDK does: coss.cossrequest(code, data, action). */
    static void page(SignetCossApiActivity activity, String action, String data) {
        activity.cossrequest("", data, action);
    }

    /** Waits for the SDK's PIN keyboard, types the PIN on its keys and confirms. */
    static void typePin(String pin) {
        TestServer.await("the PIN keyboard", () -> AuthPopups.keyboardPopup != null && AuthPopups.keyboardPopup.isShowing());
        View keyboard = AuthPopups.keyboardPopup.getContentView();
        for (char c : pin.toCharArray()) {
            int id = Character.isDigit(c) ? Constants.DIGIT_KEY_BASE + (c - '0') : Constants.LETTER_KEY_BASE + (c - 'a');
            View key = keyboard.findViewById(id);
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        keyboard.findViewById(805306373).performClick();
    }

    /** Types the code a QR image would carry into the scan stand-in and confirms. */
    static void scan(String code) {
        TestServer.await("the scan", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static <T> T await(String what, AtomicReference<T> result) {
        TestServer.await(what, () -> result.get() != null);
        return result.get();
    }

    /** Activates the code's person with the PIN (activation with code and PIN); the new user's msspId. */
    static String activated(Activity caller, String code, String pin) {
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        facade().reqCertWithPin(caller, code, pin, result::set);
        opened(caller);
        CodeInfo info = await("the activation", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        return info.getCode();
    }
}
