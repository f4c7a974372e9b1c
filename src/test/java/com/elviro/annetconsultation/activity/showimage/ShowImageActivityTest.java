/*
 * Tests ShowImageActivity, opened with an image address under "GaoPaiYiUrl" and with a doctor
 * signed in. For P0001 two image views appear in ll_show_image, and tapping the second opens
 * ChatBigImgActivity with all image addresses under "imgUrl" and the tapped index under
 * "position". For P0002 the empty notice shows and no child view is added.
 */
package com.elviro.annetconsultation.activity.showimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** The document camera's images of a patient, each shown; one opened large. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private ShowImageActivity open(String url) {
        // The address travels as an extra, so each test picks a patient by the path it passes.
        return Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("GaoPaiYiUrl", url)).setup().get();
    }

    @Test
    public void showsEveryImageOfTheShot() {
        SignedIn.asDoctor();
        ShowImageActivity activity = open("http://gaopaiyi.hospital.example/gaopaiyi/image/P0001");
        LinearLayout images = activity.findViewById(R.id.ll_show_image);
        // The images are added asynchronously, so the test waits for exactly two children.
        TestServer.await("the images", () -> images.getChildCount() == 2);
        // Child 1 is the second image, so both the address at index 1 and the position must be 1.
        images.getChildAt(1).performClick();
        // MediaTests.awaitStarted waits until an activity of the given class is started from this
        // one and returns its intent.
        Intent big = MediaTests.awaitStarted(activity, ChatBigImgActivity.class);
        assertEquals("http://gaopaiyi.hospital.example/images/P0001/consent_2.jpg", big.getStringArrayListExtra("imgUrl").get(1));
        // The default -1 makes a missing position extra fail rather than pass as 0.
        assertEquals(1, big.getIntExtra("position", -1));
    }

    @Test
    public void aPatientWithoutShotsShowsTheEmptyNotice() {
        SignedIn.asDoctor();
        ShowImageActivity activity = open("http://gaopaiyi.hospital.example/gaopaiyi/image/P0002");
        TestServer.await("the empty notice", () -> activity.findViewById(R.id.tv_show_image_empty).getVisibility() == View.VISIBLE);
        // The notice is visible by now, and no image view may have been added beside it.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_show_image)).getChildCount());
    }
}
