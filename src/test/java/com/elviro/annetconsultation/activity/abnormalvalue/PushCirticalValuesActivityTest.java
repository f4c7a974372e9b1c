/*
 * Checks the critical-value push list. Pushes built by push() are saved through the app's
 * PushManager, the activity is opened with pushType "AnnetPushCirticalValues", and the tests read
 * rows straight from the list's adapter. One test checks that pushes group by patient serial
 * number, that saving the same push again adds nothing, and that opening a patient marks only that
 * patient's pushes read; the other checks that a reused row clears its exam name.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.PushManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushCirticalValuesActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Every field but the flag, serial number, name and title is fixed, so pushes differ only
     * where a test needs; the title goes into the description JSON unescaped, so titles must not
     * contain quotes.
     */
    private static PushBaseBean push(String flag, String sno, String name, String title) {
        PushBaseBean p = new PushBaseBean();
        p.setPushFlag(flag);
        p.setVirtualType("ADD");
        p.setHospitalCode("H001");
        p.setPatientSno(sno);
        p.setName(name);
        p.setBedNum("12");
        p.setTitle(title);
        p.setDescJson("{\"title\":\"" + title + "\"}");
        p.setPushMsgTime("2024年03月01日 15:10:00");
        return p;
    }

    /** Critical values pushed for two patients are listed by patient; opening one marks his read. */
    @Test
    public void pushesByPatientMarkedReadWhenOpened() {
        SignedIn.asDoctor();
        PushManager pushes = AppManager.getInstance().getPushManager();
        pushes.saveAll(Arrays.asList(push("F1", "P0001", "王建国", "血钾 2.8"), push("F2", "P0001", "王建国", "肌钙蛋白 0.9"),
                push("F3", "P0002", "陈秀英", "血糖 28.1")));
        // Saving F1 again is the duplicate case: P0001 still has two pushes below, so the same
        // push is not stored twice.
        pushes.saveAll(Arrays.asList(push("F1", "P0001", "王建国", "血钾 2.8")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushCirticalValuesActivity.class)
                .putExtra("pushType", "AnnetPushCirticalValues");
        PushCirticalValuesActivity activity = Robolectric.buildActivity(PushCirticalValuesActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_push_msg_list);
        // Two rows for three pushes: P0001's two pushes share one row, and P0002 has its own.
        assertEquals(2, list.getAdapter().getCount());
        PushSamePatientBean wang = (PushSamePatientBean) list.getAdapter().getItem(0);
        assertEquals(2, wang.getPushBaseBeanList().size());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // The row shows only the month and day of the push time, with the year and clock time
        // dropped.
        assertEquals("03-01", ((android.widget.TextView) row.findViewById(R.id.tv_push_time)).getText().toString());

        // Clicking row 0 must open the detail screen and set isRead to "1" for P0001's pushes
        // while P0002's stay "0"; the loop checks each stored push, using its serial number as the
        // failure message.
        shadowOf(list).performItemClick(0);
        assertTrue(SignedIn.opened(activity, "PushDetailActivity"));
        for (PushBaseBean p : pushes.getPushList(0)) {
            assertEquals(p.getPatientSno(), "P0001".equals(p.getPatientSno()) ? "1" : "0", p.getIsRead());
        }
    }

    /** A row reused for a patient whose push has no title keeps no exam name of the patient shown before. */
    @Test
    public void reusedRowShowsNoEarlierPatientsExam() {
        SignedIn.asDoctor();
        AppManager.getInstance().getPushManager().saveAll(Arrays.asList(push("F1", "P0001", "王建国", "血钾 2.8"),
                push("F2", "P0002", "陈秀英", "")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushCirticalValuesActivity.class)
                .putExtra("pushType", "AnnetPushCirticalValues");
        PushCirticalValuesActivity activity = Robolectric.buildActivity(PushCirticalValuesActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_push_msg_list);
        // getView with a null convert view builds a fresh row; passing that row back for position
        // 1 reuses it, as a ListView does while scrolling.
        android.view.View row = list.getAdapter().getView(0, null, list);
        android.widget.TextView exam = row.findViewById(R.id.tv_examine_name);
        assertEquals("血钾 2.8", exam.getText().toString());
        list.getAdapter().getView(1, row, list);
        // P0002's title is empty, so an exam name left over from row 0 would fail this check.
        assertEquals("", exam.getText().toString());
    }
}
