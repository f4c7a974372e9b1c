/*
 * Drives the hospital bind screen under Robolectric against the TestServer rule. openBindScreen
 * builds AssociatedHospitalActivity from an Intent that carries a hospital bean. bind types a
 * password, taps the bind button and then agrees to the disclaimer. dialogSays is polled through
 * TestServer.await until the server's answer shows as a dialog. The second test first seeds the
 * store so a simple password matches, then follows the started Intent into
 * ModifyHospitalPasswordActivity and reads back both tables the change must reach.
 */
package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** Binding a hospital data account through its screens (AssociatedHospitalActivity, ModifyHospitalPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class HospitalBindingEngineTest {

    /**
     * The rule's store is both what the second test seeds and what it reads back, so the
     * assertions see the same records the screens talk to.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The bind screen as SearchActivity's hospital pick opens it: the class and the hospital under "hospital". */
    private static AssociatedHospitalActivity openBindScreen(NewHospitalBean hospital) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociatedHospitalActivity.class);
        intent.putExtra("hospital", hospital);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // filled before the tests call findViewById.
        return Robolectric.buildActivity(AssociatedHospitalActivity.class, intent).setup().get();
    }

    /** Types the password, taps the bind button and agrees to the hospital's disclaimer. */
    private static void bind(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.et_hospital_password)).setText(password);
        // The click must come first: it raises the disclaimer dialog that DialogClicks.tap then
        // looks for by its button text.
        screen.findViewById(R.id.tv_btn_associated).performClick();
        DialogClicks.tap("同意");
    }

    private static boolean dialogSays(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isShowing is checked because getLatestDialog keeps returning the last dialog built even
        // after it is dismissed; an old dialog with the same words would otherwise still match.
        return dialog != null && dialog.isShowing() && HomeSupport.inLatestDialog(words) != null;
    }

    /** The bind screen opens with the hospital and account; a wrong password is refused, the right one binds. */
    @Test
    public void bindScreenRefusesAWrongPasswordAndBindsTheRightOne() {
        AssociatedHospitalActivity screen = openBindScreen(BoundHospital.h001());
        // Both fields are filled from BoundHospital.h001(): its name, and its data account as the
        // prefilled account.
        assertEquals("示例第一医院", ((TextView) screen.findViewById(R.id.tv_hospital_name)).getText().toString());
        assertEquals("zhangming", ((EditText) screen.findViewById(R.id.et_hospital_account)).getText().toString());
        bind(screen, "Hosp@2023");
        TestServer.await("the refusal", () -> dialogSays("验证失败"));
        // Dismissed so that the refusal does not stay on screen over the disclaimer that the
        // second bind raises.
        ShadowDialog.getLatestDialog().dismiss();
        bind(screen, "Hosp@2024");
        // Both must hold: the success toast alone does not show that the bind screen closed
        // itself.
        TestServer.await("the binding", () -> "关联医院成功".equals(TestServer.lastToast()) && screen.isFinishing());
    }

    /** A password too simple to keep is changed from the bind screen; the change is saved and its screen closes. */
    @Test
    public void simplePasswordIsChangedWhileBinding() {
        NewHospitalBean h = BoundHospital.h001();
        // Sets the account's stored token to the digest of "123456", so that password is accepted
        // as correct and the server can answer that it is too simple.
        server.store().find("hospitalUsers", "dataAccount", "zhangming").addProperty("dataToken", CommonUtil.md5Hex("123456"));
        AssociatedHospitalActivity screen = openBindScreen(h);
        bind(screen, "123456");
        TestServer.await("the offer to change the password", () -> dialogSays("密码过于简单，请修改"));
        DialogClicks.tap(screen.getString(R.string.modify_password));
        // Robolectric records started activities rather than launching them, so the next screen is
        // built by hand from this Intent, with whatever extras the bind screen put in.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModifyHospitalPasswordActivity.class.getName(), next.getComponent().getClassName());
        ModifyHospitalPasswordActivity modify = Robolectric.buildActivity(ModifyHospitalPasswordActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.et_new_hospital_password)).setText("Ward#2025x");
        ((EditText) modify.findViewById(R.id.et_repeat_hospital_password)).setText("Ward#2025x");
        modify.findViewById(R.id.tv_btn_submit).performClick();
        // Finishing is the signal that the submit reached the server and was accepted; the stored
        // tokens are only read after that.
        TestServer.await("the change saved", () -> modify.isFinishing());
        assertEquals(CommonUtil.md5Hex("Ward#2025x"), server.store().find("hospitalUsers", "dataAccount", "zhangming").get("dataToken").getAsString());
        // The second table is compared ignoring case, so its token passes whether its hex digits
        // are upper or lower case.
        assertTrue(server.store().find("dataAccounts", "dataAccount", "zhangming").get("dataToken").getAsString()
                .equalsIgnoreCase(CommonUtil.md5Hex("Ward#2025x")));
    }
}
