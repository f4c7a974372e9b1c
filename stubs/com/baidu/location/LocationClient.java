// Stand-in for the Baidu location SDK (com.baidu.location): see BDLocation. The client starts and stops and
// keeps its listeners and options; with no location service here it reports no fix.
package com.baidu.location;

import android.app.Notification;
import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }
    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }
    public void start() { started = true; }
    public void stop() { started = false; }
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
