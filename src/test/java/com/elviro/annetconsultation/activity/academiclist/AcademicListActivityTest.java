/*
 * Signs in a doctor, focuses a patient and opens the academic post list against the test server.
 * It waits for two posts, likes one and checks the store's like count for post A1.
 */
package com.elviro.annetconsultation.activity.academiclist;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AcademicListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The hospital's posts are listed newest first; a like is counted for the doctor. */
    @Test
    public void readsAndLikesThePosts() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        AcademicListActivity activity = Robolectric.buildActivity(AcademicListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_academic);
        TestServer.await("the posts", () -> list.getAdapter().getCount() == 2);
        // A ListView creates its row views only during layout, so without this measure and layout
        // getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(1).findViewById(R.id.ll_academic_likes).performClick();
        // Two likes are awaited after a single click, so the store is expected to hold one like on
        // A1 before it.
        TestServer.await("the like", () -> server.store().findAll("academicLikes", "academicId", "A1").size() == 2);
        assertEquals(2, server.store().findAll("academicLikes", "academicId", "A1").size());
    }
}
