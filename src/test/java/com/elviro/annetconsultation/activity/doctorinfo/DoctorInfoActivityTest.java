/*
 * Opens the doctor-profile screen with a doctor id extra for two cases. For another doctor, the
 * name and hospital load while UserSession's cached info keeps the signed-in doctor's own name.
 * For the signed-in doctor himself, the follower and comment figures load with their unit and
 * title text.
 */
package com.elviro.annetconsultation.activity.doctorinfo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorInfoActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Another doctor's public profile is shown; the signed-in doctor's cached profile stays his own. */
    @Test
    public void showsAnotherDoctorsProfile() {
        SignedIn.asDoctor();
        // doctorIdKey selects whose profile is fetched; D10002 is not the signed-in doctor.
        DoctorInfoActivity activity = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent().putExtra("doctorIdKey", "D10002")).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        TestServer.await("the profile", () -> "李华".contentEquals(name.getText()));
        assertEquals("示例第二医院", ((TextView) activity.findViewById(R.id.tv_hospital)).getText().toString());
        // The session's cached user info still carries the signed-in doctor's name after the other
        // profile has loaded.
        assertEquals("张明", UserSession.getUserInfo().getInfo().getName());
    }

    /** The signed-in doctor's own profile shows his figures. */
    @Test
    public void showsTheOwnProfileWithItsFigures() {
        SignedIn.asDoctor();
        DoctorInfoActivity activity = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent().putExtra("doctorIdKey", "D10001")).setup().get();
        TextView attention = activity.findViewById(R.id.tv_attention_num);
        // The follower count is shown with the 人 unit; its arrival is the sign the figures loaded,
        // so the comment title is then read without waiting.
        TestServer.await("the figures", () -> "12人".contentEquals(attention.getText()));
        assertEquals("病人评论(3)", ((TextView) activity.findViewById(R.id.tv_comment_num_title)).getText().toString());
    }
}
