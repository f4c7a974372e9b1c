/*
 * Tests of the monthly income list and one month's bill screen, run against `TestServer`.
 * `showsTheMonths` checks the totals and that a month row starts the month screen with that
 * month's `DoctorMonthBill`. `openFebruary` builds the month screen from an `Intent` for February
 * 2024 and waits for its three bills. Two tests share it: one reads the newest row, the other
 * empties the month on the server and pulls to refresh.
 */
package com.elviro.annetconsultation.activity.myincome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthBill;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyIncomeActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Balance, total income and one row per month, newest first; a month opens its bills. */
    @Test
    public void showsTheMonths() {
        SignedIn.asDoctor();
        MyIncomeActivity activity = Robolectric.buildActivity(MyIncomeActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_income_list);
        // Three rows, one per month the server holds for the doctor.
        TestServer.await("the months", () -> list.getAdapter().getItemCount() == 3);
        // Balance and total income are shown as strings with two decimals.
        assertEquals("1280.50", ((TextView) activity.findViewById(R.id.tv_overage)).getText().toString());
        assertEquals("240.00", ((TextView) activity.findViewById(R.id.tv_income)).getText().toString());

        // A `RecyclerView` has no child views until it is measured and laid out. `measure(0, 0)`
        // is UNSPECIFIED with size 0, and layout gives it a 1000 by 2000 box. Without this,
        // `getChildAt(0)` would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Intent month = shadowOf(activity).getNextStartedActivity();
        DoctorMonthBill bill = (DoctorMonthBill) month.getSerializableExtra("DoctorMonthBill");
        // Months are listed newest first, so row 0 must carry month 3. Its bill travels as the
        // Serializable extra `DoctorMonthBill`.
        assertEquals(Integer.valueOf(3), bill.getMonth());
    }

    /** One month's bills, newest first, with the month's income; a refund shows as money out. */
    @Test
    public void showsOneMonthByDay() {
        MyIncomeMonthActivity activity = openFebruary();
        RecyclerView list = activity.findViewById(R.id.rv_income_list);
        // The month's income figure covers its three bills together.
        assertEquals("50.00", ((TextView) activity.findViewById(R.id.tv_income)).getText().toString());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the newest bill, a refund, and its amount shows with a leading minus as money
        // out.
        assertEquals("-30.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_balance)).getText().toString());
    }

    /** February 2024's month screen, opened for 张明 once its three bills are listed. */
    private static MyIncomeMonthActivity openFebruary() {
        SignedIn.asDoctor();
        DoctorMonthBill february = new DoctorMonthBill();
        february.setYear(2024);
        february.setMonth(2);
        // The month goes in under the key `DoctorMonthBill`, the same key `showsTheMonths` reads
        // from the intent a month row starts.
        Intent intent = new Intent().putExtra("DoctorMonthBill", february);
        MyIncomeMonthActivity activity = Robolectric.buildActivity(MyIncomeMonthActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_income_list);
        TestServer.await("the bills", () -> list.getAdapter().getItemCount() == 3);
        return activity;
    }

    /** A month whose bills are gone by the next pull shows no rows, not the earlier ones. */
    @Test
    public void refreshingAnEmptiedMonthClearsItsRows() {
        MyIncomeMonthActivity activity = openFebruary();
        RecyclerView list = activity.findViewById(R.id.rv_income_list);

        // Removes every record in `bills` whose `doctorId` is D10001, so the next pull returns an
        // empty month.
        server.store().delete("bills", "doctorId", "D10001");
        ((TwinklingRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).startRefresh();
        // The wait only succeeds if an empty reply clears the adapter. If the old rows were kept,
        // the count would stay at 3 and the wait would time out.
        TestServer.await("no bills", () -> list.getAdapter().getItemCount() == 0);
    }
}
