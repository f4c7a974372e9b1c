/*
 * Checks that the Mine tab's QR button opens QRCodeSharingActivity showing the signed-in doctor's
 * card. HomeSupport provides the server, the signed-in MainActivity and the helpers that select a
 * tab, find a fragment and start the next activity from its Intent. The QR image arrives
 * asynchronously, so the test waits for the ImageView's drawable before checking the name and
 * hospital text.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeSharingActivityTest {

    /**
     * HomeSupport is both the server rule and the source of the signed-in home screen used below.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    /** The Mine tab's QR button shows the doctor's card with the QR code the server made. */
    @Test
    public void showsMyQrCode() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.my_info_qr).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeSharingActivity.class.getName(), next.getComponent().getClassName());
        QRCodeSharingActivity qr = HomeSupport.start(QRCodeSharingActivity.class, next);
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        // The drawable stays null until the QR code is fetched, so the await is what proves the
        // server's code was shown.
        HomeSupport.await("the QR code", () -> code.getDrawable() != null);
        assertEquals("张明", ((TextView) qr.findViewById(R.id.tv_doctor_qr_name)).getText().toString());
        assertEquals("示例第一医院", ((TextView) qr.findViewById(R.id.tv_hospital_name)).getText().toString());
    }
}
