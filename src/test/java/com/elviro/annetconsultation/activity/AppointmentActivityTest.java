/*
 * Sets the date and time pickers on the appointment screen, checks that the two labels follow
 * them, and checks that the confirm button finishes the activity.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    /** The picked date and time are shown, and confirming closes the picker. */
    @Test
    public void showsThePickedDateAndTime() {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        ((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(2024, 2, 10);
        TimePicker time = activity.findViewById(R.id.time_picker);
        time.setHour(15);
        time.setMinute(30);
        // DatePicker months are zero-based, so the month 2 set above shows as 3月.
        assertEquals("2024年3月10日", ((TextView) activity.findViewById(R.id.tv_appointment_date)).getText().toString());
        assertEquals("15:30", ((TextView) activity.findViewById(R.id.tv_appointment_time)).getText().toString());
        activity.findViewById(R.id.tv_appointment_define).performClick();
        // Only the closing is checked; no result code or extra is asserted.
        assertTrue(activity.isFinishing());
    }
}
