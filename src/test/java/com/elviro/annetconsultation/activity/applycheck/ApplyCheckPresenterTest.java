/*
 * Tests the exam-booking presenter against the test server through Seen, a recording view that
 * keeps whatever the presenter reports in fields the tests wait on. The steps are to attach the
 * view, call load, add or cancel, then await the matching field. Orders come from one helper in
 * which only the item code, and later the clinic code, vary. Bookings live in the server's store,
 * so within a test each booking changes how the next request is answered.
 */
package com.elviro.annetconsultation.activity.applycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.bean.commit.ApplyCheckOrder;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.bean.commit.FinOprOrderRecord;
import com.elviro.annetconsultation.bean.commit.MetOprApplyFromLog;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyCheckPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    /** What the exam screen is told. */
    static class Seen implements ApplyCheckView {
        List<CheckItem> items;
        String added;
        String cancelled;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showCheckItems(List<CheckItem> items) {
            // A null list is stored as empty so that the non-null wait still ends.
            this.items = items == null ? new ArrayList<>() : items;
        }

        @Override
        public void onAddSuccess(ApplyCheckOrder order) {
            added = "ok";
        }

        @Override
        public void onAddFailed(String errMsg) {
            added = errMsg;
        }

        @Override
        public void onCancelSuccess() {
            cancelled = "ok";
        }

        @Override
        public void onCancelFailed(FinOprOrderRecord orderRecord, String errMsg) {
            cancelled = errMsg;
        }

        @Override
        public void onSelected(int position, String item, int extraValue) {
        }
    }

    /**
     * Every field but the item code is fixed: same clinic, arrange id and type code. Two calls
     * with one item code are therefore the same exam for the same patient in the same slot.
     */
    private static ApplyCheckOrder order(String itemCode) {
        FinOprOrderRecord record = new FinOprOrderRecord();
        record.setClinic_code("P0001");
        record.setItem_code(itemCode);
        record.setArrange_id("202403111MT02");
        record.setType_code("MT02");
        record.setBegin_time(new Date());
        record.setHistoryallergy("0");
        record.setHistoryallergysel("无");
        record.setCancle_flag("1");
        MetOprApplyFromLog log = new MetOprApplyFromLog();
        log.setOper_code("0001");
        return new ApplyCheckOrder(record, log);
    }

    /** The patient's exam orders load; a slot is booked, the order then carries it, and the booking is cancelled. */
    @Test
    public void booksAndCancelsAnExamSlot() {
        Seen seen = new Seen();
        ApplyCheckPresenter presenter = new ApplyCheckPresenter();
        presenter.attachView(seen);
        presenter.loadCheckItems("P0001");
        TestServer.await("the exam orders", () -> seen.items != null);
        // Three is the number of exam orders the server holds for P0001.
        assertEquals(3, seen.items.size());

        presenter.addAppointment(order("F0002"));
        TestServer.await("the booking", () -> seen.added != null);
        assertEquals("ok", seen.added);
        // The booking object from the store is checked again after the cancel, so that assertion
        // relies on the store updating this same object.
        JsonObject booking = server.store().findAll("checkBookings", "clinic_code", "P0001").get(0);
        // The allergy history flag is stored as it was sent.
        assertEquals("0", ConsultationFixtures.text(booking.getAsJsonObject("record"), "historyallergy"));

        presenter.cancelAppointment(order("F0002"));
        TestServer.await("the cancellation", () -> seen.cancelled != null);
        assertEquals("ok", seen.cancelled);
        // The cancellation shows as cancle_flag going from the "1" sent with the booking to "0".
        assertEquals("0", ConsultationFixtures.text(booking.getAsJsonObject("record"), "cancle_flag"));
    }

    /** The same exam is not booked twice; a full slot is refused. */
    @Test
    public void refusesASecondBookingAndAFullSlot() {
        Seen seen = new Seen();
        ApplyCheckPresenter presenter = new ApplyCheckPresenter();
        presenter.attachView(seen);
        presenter.addAppointment(order("F0002"));
        TestServer.await("the booking", () -> "ok".equals(seen.added));
        // Each field is reset before the next call; otherwise the await would return at once on
        // the previous answer.
        seen.added = null;
        // The same item and clinic as the first booking, so the server finds this exam already
        // booked.
        presenter.addAppointment(order("F0002"));
        TestServer.await("the refusal", () -> seen.added != null);
        assertEquals("此检查已经预约", seen.added);

        seen.added = null;
        // The slot already holds P0001's F0002 booking. P0002's F0001 is the second and is
        // accepted, and P0003's is the third and is refused as full, so with this data the slot
        // takes two bookings.
        ApplyCheckOrder other = order("F0001");
        other.getFinOprOrderRecord().setClinic_code("P0002");
        presenter.addAppointment(other);
        TestServer.await("a second booking of the slot", () -> "ok".equals(seen.added));
        seen.added = null;
        ApplyCheckOrder third = order("F0001");
        third.getFinOprOrderRecord().setClinic_code("P0003");
        presenter.addAppointment(third);
        TestServer.await("the full slot", () -> seen.added != null);
        assertTrue(seen.added.contains("约满"));
    }
}
