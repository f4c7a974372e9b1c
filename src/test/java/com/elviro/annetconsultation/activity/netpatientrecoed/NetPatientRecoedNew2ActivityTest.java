/*
 * One test of the imaging report list, opened with `RECORDTYPE` 3 and the room that
 * `NetPatientRecoedNewAcitvityTest.room` builds. It waits for the list, expects one report and
 * taps it. It then builds `RisReportDetailsActivity` from the captured `Intent` and reads name,
 * age and review doctor from that screen's first fragment.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetPatientRecoedNew2ActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The patient's imaging reports (szlh); the one tapped opens with the patient's data, its inspecting doctor as the review doctor. */
    @Test
    public void imagingReportsListedAndOneOpened() {
        SignedIn.asDoctor();
        // `room()` is package-private and static in the sibling test class, which sits in this
        // same package. This screen therefore reuses the same patient P0001 at organisation H001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPatientRecoedNew2Activity.class)
                .putExtra("RECORDTYPE", 3).putExtra("ConsultingRoomBeanKey", NetPatientRecoedNewAcitvityTest.room());
        NetPatientRecoedNew2Activity activity = Robolectric.buildActivity(NetPatientRecoedNew2Activity.class, intent).setup().get();
        RecyclerView reports = activity.findViewById(R.id.rv_nursing_order);
        // The null check lets the wait start before the screen has attached an adapter. It then
        // passes at the first non-empty count, and the next line requires exactly one.
        TestServer.await("the reports", () -> reports.getAdapter() != null && reports.getAdapter().getItemCount() > 0);
        assertEquals(1, reports.getAdapter().getItemCount());

        // With EXACTLY 1080 by 1920, rows get real sizes on layout, so the view holder at position
        // 0 exists for the click.
        reports.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        reports.layout(0, 0, 1080, 1920);
        reports.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.await("the report screen", () -> SignedIn.opened(activity, "RisReportDetailsActivity"));
        // Robolectric records started activities but does not launch them, so the test builds the
        // details screen itself from that `Intent`.
        RisReportDetailsActivity shown = Robolectric.buildActivity(RisReportDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View page = shown.getSupportFragmentManager().getFragments().get(0).getView();
        // The name label is the prefix 姓名： plus the name set on the patient card in `room()`.
        TestServer.await("the report", () -> "姓名：王建国".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("年龄：67", ((TextView) page.findViewById(R.id.tv_age)).getText().toString());
        // The review-doctor field must hold the report's inspecting doctor.
        assertEquals("陈影", ((TextView) page.findViewById(R.id.tv_review_doctor)).getText().toString());
    }
}
