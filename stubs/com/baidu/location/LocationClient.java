// Stand-in for the Baidu location SDK (com.baidu.location): see BDLocation. The client starts and stops and
// keeps its listeners and options. Started, it takes the device's GPS fixes from Android's location service (none
// without the location permission or a GPS), the address from Android's Geocoder when the options ask for one, and
// hands each fix to its listeners on the main thread (no Baidu coordinate conversion).
package com.baidu.location;

import android.app.Notification;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Context context;
    private final LocationListener device = this::onDeviceFix;
    private final Geocoder geocoder;

    public LocationClient(Context context) {
        this.context = context;
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }
    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }
    public void start() {
        started = true;
        try {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.scanSpan, 1000), 0,
                    device, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or no GPS: no fix
        }
    }

    public void stop() {
        started = false;
        locationManager().removeUpdates(device);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void onDeviceFix(Location location) {
        Address address = null;
        if (option.isNeedAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address = found == null || found.isEmpty() ? null : found.get(0);
            } catch (Exception e) {
                // no address service: the fix without its address
            }
        }
        BDLocation fix = BDLocation.of(location, address);
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(fix);
    }
    public boolean isStarted() { return started; }

    /** 0 asks for a fix; 1 means the client is not started (the SDK's codes). No fix follows here. */
    public int requestLocation() { return started ? 0 : 1; }

    /** The SDK asks the Wi-Fi hot-spot state; here there is no such check: false. */
    public boolean requestHotSpotState() { return false; }

    public String getVersion() { return "stand-in"; }
    public void enableLocInForeground(int id, Notification notification) { }
    public void disableLocInForeground(boolean removeNotification) { }
    public void enableAssistantLocation(WebView webView) { }
    public void disableAssistantLocation() { }
}
