package com.elviro.annetconsultation.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.hospital.szykyy.R;

import org.robolectric.Robolectric;

import server.TestServer;

/** For the tests: signs the seeded doctor in through the password login, as a user would. */
public final class SignedIn {

    public static final String PHONE = "13900000001";
    public static final String PASSWORD = "Doctor@2024";

    /** Types phone and password into LoginActivity and taps login; the activity, not waited on. */
    public static LoginActivity tapLogin(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** Signs the seeded doctor in and waits for the main screen (then forgets the screens started so far). */
    public static void asDoctor() {
        LoginActivity activity = tapLogin(PHONE, PASSWORD);
        TestServer.await("the main screen", () -> opened(activity, "MainActivity"));
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Whether the activity started one whose class has this simple name (left in the started list). */
    public static boolean opened(Activity activity, String simpleName) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("." + simpleName);
    }
}
