/*
 * Robolectric tests of the remote rounds list for the focus patient, each signed in as a doctor.
 * Both open the screen, wait for the one stored round RR1, call deleteRemoteRound directly with a
 * callback that ignores its results, and confirm the dialog. The outcome is read from the list and
 * from the server's remoteRounds table through ConsultationFixtures.row. One test first changes
 * the round's author, so the delete must be refused.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteRoundsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * The callback bodies are empty: the tests judge the delete by the list and the store, not by
     * what the callback receives.
     */
    private static final ResponseCallBack IGNORED = new ResponseCallBack() {
        @Override
        public void successCallBack(Object object) {
        }

        @Override
        public void failCallBack(String message) {
        }
    };

    /** The patient's rounds are listed, and the doctor deletes the one he wrote. */
    @Test
    public void listsAndDeletesARound() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        RemoteRoundsActivity activity = Robolectric.buildActivity(RemoteRoundsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_remote_rounds);
        TestServer.await("the rounds", () -> list.getAdapter().getCount() == 1);
        RemoteRoundBean round = (RemoteRoundBean) list.getAdapter().getItem(0);
        // deleteRemoteRound is called directly instead of through a row gesture; it asks for
        // confirmation before anything is sent.
        activity.deleteRemoteRound(round, IGNORED);
        DialogClicks.tap("确定");
        TestServer.await("the round deleted", () -> list.getAdapter().getCount() == 0);
        // row returns null once the stored round has been removed.
        assertNull(ConsultationFixtures.row(server, "remoteRounds", "remoteRoundId", "RR1"));
    }

    /** Another doctor's round is not deleted. */
    @Test
    public void keepsAnotherDoctorsRound() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        JsonObject row = ConsultationFixtures.row(server, "remoteRounds", "remoteRoundId", "RR1");
        // The stored round is given another author, userId 10002, before the screen loads it; the
        // change is made on the object row returned, and the refusal below depends on it.
        row.addProperty("userId", "10002");
        RemoteRoundsActivity activity = Robolectric.buildActivity(RemoteRoundsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_remote_rounds);
        TestServer.await("the rounds", () -> list.getAdapter().getCount() == 1);
        activity.deleteRemoteRound((RemoteRoundBean) list.getAdapter().getItem(0), IGNORED);
        DialogClicks.tap("确定");
        // The refusal arrives as a toast, and the round then stays both in the store and in the
        // list.
        TestServer.await("the refusal", () -> "只能删除自己的查房记录".equals(TestServer.lastToast()));
        assertNotNull(ConsultationFixtures.row(server, "remoteRounds", "remoteRoundId", "RR1"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
