package com.elviro.annetconsultation.activity.netservicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeBO;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetServiceSettingsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The stored hours and do-not-disturb show; turning the service and do-not-disturb off and saving stores it. */
    @Test
    public void showsAndSavesTheSettings() {
        SignedIn.asDoctor();
        NetServiceSettingsActivity activity = Robolectric.buildActivity(NetServiceSettingsActivity.class).setup().get();
        TextView firstStart = activity.findViewById(R.id.tv_time_start_1);
        TestServer.await("the settings", () -> "08:00".equals(firstStart.getText().toString()));
        assertEquals("14:00", ((TextView) activity.findViewById(R.id.tv_time_start_2)).getText().toString());
        assertEquals("22:00", ((TextView) activity.findViewById(R.id.tv_not_disturb_time_start)).getText().toString());
        assertTrue(activity.findViewById(R.id.iv_open_service).isSelected());

        activity.findViewById(R.id.ll_open_service).performClick();
        activity.findViewById(R.id.ll_message_not_disturb).performClick();
        View save = activity.findViewById(R.id.tv_save);
        save.performClick();
        TestServer.await("the save", () -> save.getVisibility() == View.GONE);

        JsonObject stored = server.store().find("serveTimeSettings", "doctorId", "D10001");
        assertFalse(stored.get("doctorOpenServe").getAsBoolean());
        assertFalse(stored.get("appNewsDnd").getAsBoolean());
        assertEquals(2, stored.getAsJsonArray("serveTimeList").size());
    }

    /** A setting holding its service hours can be written out as the Serializable it is. */
    @Test
    public void settingWithItsHoursSerializes() throws Exception {
        DoctorServeTimeSetting setting = new DoctorServeTimeSetting();
        setting.setServeTimeList(new DoctorServeTimeBO[]{new DoctorServeTimeBO()});
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(setting);
    }

    /** Quiet hours changed alone (the start picked as 23:00) bring up 保存, and saving stores them. */
    @Test
    public void savesQuietHoursChangedAlone() {
        SignedIn.asDoctor();
        NetServiceSettingsActivity activity = Robolectric.buildActivity(NetServiceSettingsActivity.class).setup().get();
        TextView quietStart = activity.findViewById(R.id.tv_not_disturb_time_start);
        TestServer.await("the settings", () -> "22:00".equals(quietStart.getText().toString()));
        pick(activity, quietStart, 23);
        View save = activity.findViewById(R.id.tv_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        TestServer.await("the save", () -> save.getVisibility() == View.GONE);
        assertEquals("23:00", server.store().find("serveTimeSettings", "doctorId", "D10001").get("dndStartTime").getAsString());
    }

    /** The time picker that a tap on the shown time opens, set to the hour sharp and confirmed. */
    private static void pick(NetServiceSettingsActivity activity, TextView shown, int hour) {
        shown.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TimePickerFragment picker = (TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("NetServiceSettings_TimePicker");
        android.widget.TimePicker time = picker.getView().findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(0);
        picker.getView().findViewById(R.id.tv_ok).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Inside the do-not-disturb hours a new message's alert (tone and vibration) stays off; outside them it comes. */
    @Test
    public void quietHoursSilenceTheTone() throws Exception {
        java.lang.reflect.Field lastRing = com.elviro.annetconsultation.tencent.TencentMessageHandler.class.getDeclaredField("lastRingTime");
        lastRing.setAccessible(true);
        lastRing.setLong(null, 0);   // no ring of an earlier test in this process holds it back
        SignedIn.asDoctor();
        org.robolectric.shadows.ShadowVibrator vibrator = org.robolectric.Shadows.shadowOf(com.elviro.annetconsultation.CCPApplication.getInstance().getVibrator());
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        quietHours(String.format("%02d:00", (hour + 23) % 24), String.format("%02d:00", (hour + 22) % 24));   // now inside hours that run past midnight
        com.elviro.annetconsultation.tencent.TencentMessageHandler.playNotificationSound();
        assertFalse(vibrator.isVibrating());
        quietHours(String.format("%02d:00", (hour + 2) % 24), String.format("%02d:00", (hour + 4) % 24));   // now outside
        com.elviro.annetconsultation.tencent.TencentMessageHandler.playNotificationSound();
        assertTrue(vibrator.isVibrating());
    }

    /** The doctor's stored do-not-disturb hours, as the settings screen loads them. */
    private void quietHours(String start, String end) {
        JsonObject stored = server.store().find("serveTimeSettings", "doctorId", "D10001");
        stored.addProperty("dndStartTime", start);
        stored.addProperty("dndEndTime", end);
        NetServiceSettingsActivity activity = Robolectric.buildActivity(NetServiceSettingsActivity.class).setup().get();
        TestServer.await("the settings", () -> start.contentEquals(((TextView) activity.findViewById(R.id.tv_not_disturb_time_start)).getText()));
    }

    /** A slot's end must come after its start: an earlier end is refused and the picker stays open. */
    @Test
    public void refusesAnEndBeforeTheStart() {
        SignedIn.asDoctor();
        NetServiceSettingsActivity activity = Robolectric.buildActivity(NetServiceSettingsActivity.class).setup().get();
        TextView firstEnd = activity.findViewById(R.id.tv_time_end_1);
        TestServer.await("the settings", () -> "12:00".equals(firstEnd.getText().toString()));
        pick(activity, firstEnd, 7);
        assertEquals("结束时间不能小于或等于开始时间", TestServer.lastToast());
        assertEquals("12:00", firstEnd.getText().toString());
    }
}
