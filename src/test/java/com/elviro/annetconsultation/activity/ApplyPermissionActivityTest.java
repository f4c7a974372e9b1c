/*
 * Walks the permission-application screen. It greets the signed-in doctor by name, starts the
 * hospital search for a result, and shows the hospital handed back. The search screen is never
 * run: its result is injected through the shadow with code 200 and a NewHospitalBean under
 * "hospital". This fixes the request and result codes the two screens agree on.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyPermissionActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The hospital picked in the hospital search is shown; the apply button only says so. */
    @Test
    public void pickedHospitalShownAndApplyToasts() {
        SignedIn.asDoctor();
        ApplyPermissionActivity activity = Robolectric.buildActivity(ApplyPermissionActivity.class).setup().get();
        assertEquals("当前用户张明", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        activity.findViewById(R.id.ll_search_hospital).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchHospitalActivity.class.getName(), search.intent.getComponent().getClassName());
        // receiveResult finds the request code by matching the recorded intent, so the injected
        // result arrives as request 100.
        assertEquals(100, search.requestCode);

        NewHospitalBean picked = new NewHospitalBean();
        picked.setOrgCode("H002");
        picked.setOrgName("示例第二医院");
        shadowOf(activity).receiveResult(search.intent, 200, new Intent().putExtra("hospital", picked));
        TextView name = activity.findViewById(R.id.et_hospital_name);
        assertEquals("示例第二医院", name.getText().toString());
        // Once a hospital is shown, the search icon is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_search_icon).getVisibility());

        activity.findViewById(R.id.tv_btn_associated).performClick();
        // Polled because the toast may be posted after the click returns; the toast text is the
        // button's own label.
        TestServer.await("the toast", () -> "立即申请".equals(TestServer.lastToast()));
    }
}
