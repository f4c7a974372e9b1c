/*
 * Runs the home-visit location upload end to end under Robolectric. Fine location is granted, the
 * shadow GPS provider is enabled and the location client's Geocoder is given one address. A doctor
 * is then signed in, MainActivity is started, and the chat of a consulting room read from the test
 * server's store is opened. Its tv_end_chat button is clicked until its text changes. Fixes are
 * then fed through the shadow LocationManager, and the nurseLocations rows stored for appointment
 * 5001 are counted: the first fix must arrive with its address and a nearby fix must be skipped.
 */
package com.elviro.annetconsultation.p.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.Store;
import server.TestServer;

/** On a home visit the nurse's location goes to the hospital once she sets out (LocationService, LocationUploader). */
@RunWith(RobolectricTestRunner.class)
public class LocationUploaderTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Scans the store's consultingRooms table for the entry whose nested consultingRoom.groupId
     * equals the argument. It throws instead of returning null, so a missing room fails the test
     * with its id in the message.
     */
    private JsonObject room(String groupId) {
        for (JsonObject r : server.store().table("consultingRooms")) {
            if (groupId.equals(r.getAsJsonObject("consultingRoom").get("groupId").getAsString())) return r;
        }
        throw new AssertionError("no room " + groupId);
    }

    @Test
    public void locationUploadedOnTheWay() {
        // The grant and the enabled GPS provider are set on the shadows before any activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address here = new Address(Locale.CHINA);
        here.setCountryName("中国");
        here.setAdminArea("广东省");
        here.setLocality("深圳市");
        here.setSubLocality("南山区");
        here.setThoroughfare("健康路");
        here.setAddressLine(0, "广东省深圳市南山区健康路18号");
        // the device's address service (the location client's Geocoder) knows the place
        Object client = ReflectionHelpers.getStaticField(LocationService.class, "client");
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(here));

        SignedIn.asDoctor();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the home-nursing room of appointment 5001: the nurse sets out
        ConsultingRoomBean bean = new Gson().fromJson(room("ZS1_R1002"), ConsultingRoomBean.class);
        // The room row is turned into a ConsultingRoomBean with Gson and handed to the chat screen
        // in the intent under ConsultingRoomBeanKey.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingChatActivity.class)
                .putExtra("ConsultingRoomBeanKey", bean);
        ConsultingChatActivity chat = Robolectric.buildActivity(ConsultingChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.tv_end_chat).performClick();
        // The wait checks the view for null before casting it, and compares the button's text by
        // content because getText returns a CharSequence.
        TestServer.await("the visit started", () -> chat.findViewById(R.id.tv_end_chat) != null
                && "开启服务".contentEquals(((android.widget.TextView) chat.findViewById(R.id.tv_end_chat)).getText()));

        // This first fix must become the first stored row, with latitude and longitude read back
        // as strings and the address line taken from the Geocoder's answer.
        fix(device, 22.5431, 113.9365);
        TestServer.await("the location uploaded", () -> sent().size() == 1);
        assertEquals("22.5431", Store.text(sent().get(0), "latitude"));
        assertEquals("113.9365", Store.text(sent().get(0), "longitude"));
        assertEquals("广东省深圳市南山区健康路18号", Store.text(sent().get(0), "address"));

        // a fix within 10 m of the last one sent is not sent again; one farther on is
        fix(device, 22.54313, 113.9365);
        // 0.00003 degrees of latitude is about 3.3 m, so the fix before this one stays under the
        // 10 m limit. This fix is 0.001 degrees, about 111 m, north of the first, so only it makes
        // the second row.
        fix(device, 22.5441, 113.9365);
        TestServer.await("the next location uploaded", () -> sent().size() == 2);
        assertEquals("22.5441", Store.text(sent().get(1), "latitude"));
    }

    /**
     * Reads every nurseLocations row the server stored with appointRecId 5001. The indexes used
     * above assume the rows come back in upload order.
     */
    private List<JsonObject> sent() {
        return server.store().findAll("nurseLocations", "appointRecId", "5001");
    }

    /** The device's GPS reports a fix (the location client asks for one every 5 s). */
    private static void fix(LocationManager device, double latitude, double longitude) {
        // Idling the main looper for 5 s first lets the client's request interval pass before the
        // fix arrives. The idle after simulateLocation runs whatever the fix posted to the main
        // thread.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // An 8 m accuracy, the current wall time and the current elapsed-realtime stamp make the
        // fix look fresh and precise to any code that filters fixes by age or accuracy.
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(device).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }
}
