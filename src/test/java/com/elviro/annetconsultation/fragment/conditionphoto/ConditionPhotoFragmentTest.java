/*
 * Checks the condition-photo grid fragment, created through newInstance with a hospital code and a
 * patient number, hosted alone in a signed-in activity. One test waits for three photos from the
 * server, taps the second, and inspects the intent for the large-image screen. The other passes an
 * empty patient number and checks that the grid stays empty after the looper idles.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConditionPhotoFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** No screen hosts the page; shown on its own for 王建国 of H001: his condition photos show; a tapped one opens large. */
    @Test
    public void patientsPhotosShowAndOpenLarge() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        // Hospital code first, patient number second.
        ConditionPhotoFragment page = ConditionPhotoFragment.newInstance("H001", "P0001");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView photos = page.getView().findViewById(R.id.rv_show_photo);
        // Photos load asynchronously, so the count is polled rather than read right after
        // commitNow.
        HomeSupport.await("his photos", () -> photos.getAdapter().getItemCount() == 3);

        // Row 1 is the second photo. The intent carries all three urls with position 1, so the
        // viewer opens on the tapped photo.
        HomeSupport.tapRow(photos, 1);
        // Returns the intent the host recorded without launching the screen.
        Intent large = shadowOf(host).getNextStartedActivity();
        assertEquals("com.elviro.annetconsultation.activity.ChatBigImgActivity", large.getComponent().getClassName());
        assertEquals(3, large.getStringArrayListExtra("imgUrl").size());
        assertEquals(1, large.getIntExtra("position", -1));
    }

    /** Without a patient number nothing is asked of the server; the grid stays empty. */
    @Test
    public void noPatientNoPhotos() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        // An empty patient number is what keeps the request from being made.
        ConditionPhotoFragment page = ConditionPhotoFragment.newInstance("H001", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Idling runs any posted work; with no request made, the adapter count stays 0.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RecyclerView photos = page.getView().findViewById(R.id.rv_show_photo);
        assertEquals(0, photos.getAdapter().getItemCount());
    }
}
