/*
 * Robolectric tests of deciding a pending refund request. openPending reads the first row of the
 * server's refunds table, converts it to a RefundInfo with JsonUtils and opens the details screen
 * with it; state reads the same row's apply.state back, so each test can check what the server
 * stored. The tests expect 10 before a decision, 20 after approval and 30 after rejection.
 */
package com.elviro.annetconsultation.activity.refundapplicationdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RefundApplicationDetailActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private RefundApplicationDetailActivity openPending() {
        // The row is turned into JSON text and parsed into RefundInfo, the same type the list
        // screen passes under "RefundInfoKey".
        RefundInfo pending = JsonUtils.fromJson(server.store().table("refunds").get(0).toString(), RefundInfo.class);
        Intent intent = new Intent().putExtra("RefundInfoKey", pending);
        return Robolectric.buildActivity(RefundApplicationDetailActivity.class, intent).setup().get();
    }

    private int state() {
        // Reads the store on each call, so it shows the server's state after any request rather
        // than an earlier copy.
        return server.store().table("refunds").get(0).getAsJsonObject("apply").get("state").getAsInt();
    }

    /** A pending request is approved after the confirmation; the screen then shows it passed. */
    @Test
    public void approves() {
        SignedIn.asDoctor();
        RefundApplicationDetailActivity activity = openPending();
        activity.findViewById(R.id.bt_agree_refund).performClick();
        // The approval is only sent once the confirmation dialog's "确认" button is tapped.
        DialogClicks.tap("确认");
        TextView status = activity.findViewById(R.id.tv_request_status);
        TestServer.await("the approval", () -> "审核通过".equals(status.getText().toString()));
        assertEquals(20, state());
    }

    /** A rejection needs a reason (an empty one is refused); with one the request is rejected. */
    @Test
    public void rejectsWithAReason() {
        SignedIn.asDoctor();
        RefundApplicationDetailActivity activity = openPending();
        activity.findViewById(R.id.bt_refuse_refund).performClick();
        // Idling lets the fragment transaction commit before the fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(RefuseRefundFragment.REFUSE_REFUND_FRAGMENT_TAG);
        fragment.getView().findViewById(R.id.tv_confirm).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // An empty reason is caught on the screen: the toast shows and the stored state stays 10,
        // so no request changed it.
        assertEquals("驳回理由不能为空", TestServer.lastToast());
        assertEquals(10, state());

        ((EditText) fragment.getView().findViewById(R.id.et_content)).setText("已完成问诊");
        // The same fragment's confirm is tapped again, now with a reason typed.
        fragment.getView().findViewById(R.id.tv_confirm).performClick();
        TextView status = activity.findViewById(R.id.tv_request_status);
        TestServer.await("the rejection", () -> "退款申请已驳回".equals(status.getText().toString()));
        assertEquals(30, state());
        // After rejection the screen shows the reason that was typed.
        assertEquals("已完成问诊", ((TextView) activity.findViewById(R.id.tv_refuse_refund)).getText().toString());
    }
}
