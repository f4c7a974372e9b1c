/*
 * Robolectric test of the refund request list: signed in as a doctor, it waits for the three
 * requests from the test server, checks the first row's state text, and checks that tapping that
 * row starts the details screen with the request as a RefundInfo extra.
 */
package com.elviro.annetconsultation.activity.refundapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RefundApplicationActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The patients' refund requests, newest first, with their state; a row opens its details. */
    @Test
    public void listsTheRequests() {
        SignedIn.asDoctor();
        // visible() attaches the window, so the RecyclerView can lay out its children and take
        // clicks.
        RefundApplicationActivity activity = Robolectric.buildActivity(RefundApplicationActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_refund_application);
        TestServer.await("the requests", () -> list.getAdapter().getItemCount() == 3);

        list.measure(0, 0);
        // The tall layout gives all three rows a child view; getChildAt(0) is the top row, which
        // must be request 3001.
        list.layout(0, 0, 1000, 3000);
        assertEquals("待审核", ((TextView) list.getChildAt(0).findViewById(R.id.tv_approval_state)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The details screen receives the whole RefundInfo under "RefundInfoKey", and its apply id
        // identifies the request.
        assertEquals(Long.valueOf(3001), ((RefundInfo) detail.getSerializableExtra("RefundInfoKey")).getApply().getId());
    }
}
