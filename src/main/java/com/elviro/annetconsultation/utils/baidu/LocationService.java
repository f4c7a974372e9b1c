/*
 * Wraps one Baidu LocationClient held in a static field. The first constructor call creates it
 * with the option from getDefaultLocationClientOption, and every later instance shares it. Callers
 * register listeners, then start() begins periodic updates and stop() ends them.
 * startBaiduLocation and stopBaiduLocation switch the same client into and out of foreground mode
 * with a notification. setmOption stops a running client before swapping in a custom option, which
 * getOption later returns.
 */
package com.elviro.annetconsultation.utils.baidu;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {
    /**
     * Static, so every LocationService instance drives the same client.
     */
    private static LocationClient client = null;
    /**
     * mOption caches the default option once it is built; DIYoption holds the last option passed
     * to setmOption.
     */
    private static LocationClientOption mOption, DIYoption;
    private final Object objLock = new Object();

    /***
     * 构造函数 Constructor
     *
     * @param locationContext
     *            The specified context of activity.
     */
    public LocationService(Context locationContext) {
        synchronized (objLock) {
            // Later constructions leave the existing client and its current option as they are, so
            // any context after the first is not used.
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 开启前台通知下的后台定位
     */
    public void startBaiduLocation() {
        if (client == null)
            return;
        Notification.Builder builder = new Notification.Builder(CCPApplication.getInstance());
        Intent nfIntent = new Intent(CCPApplication.getInstance(), MainActivity.class);
        // The PendingIntent takes the MainActivity instance found in ActivityStack as its context,
        // while the Intent is built from the application; it targets MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(ActivityStack.getInstance().findActivityByName("MainActivity"), 0, nfIntent, 0)) // 设置PendingIntent
                .setContentTitle("正在进行后台定位") // 设置下拉列表里的标题
                .setSmallIcon(R.drawable.annet_icon) // 设置状态栏内的小图标
                .setContentText("后台定位通知") // 设置上下文内容
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
        Notification notification = builder.build(); // 获取构建好的通知
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        client.enableLocInForeground(1001, notification);
    }

    /**
     * 关闭后台定位
     */
    public void stopBaiduLocation() {
        if (client == null)
            return;
        client.disableLocInForeground(true);
    }

    /***
     * 得到客户端的注册信息；
     *
     * @param listener
     *            应用注册的监听器.
     */
    public void registerListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            // client is assigned by the constructor and never reset in this class, so it exists
            // whenever an instance does.
            client.registerLocationListener(listener);
        }
    }

    /**
     * 取消客户端的注册信息；
     *
     * @param listener
     *            应用已注册的监听器.
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 获取SDK的版本号;
     */
    public String getSDKVersion() {
        String version = null;
        if (client != null) {
            version = client.getVersion();
        }
        return version;
    }

    /**
     * 设置LocationClientOption;
     */
    public void setmOption(LocationClientOption option) {
        if (option != null) {
            // The client is stopped before the option changes and is not restarted here, so call
            // start() afterwards to resume updates with the new option.
            if (client.isStarted()) {
                client.stop();
            }
            DIYoption = option;
            client.setLocOption(option);
        }
    }

    /**
     * 动态获取wifi和经纬度坐标
     */
    public void enableAssistanLocation(WebView webView) {
        if (client != null)
            client.enableAssistantLocation(webView);
    }

    public void disableAssistantLocation() {
        if (client != null)
            client.disableAssistantLocation();
    }

    /**
     * 获取设置的LocationClientOption
     */
    public LocationClientOption getDefaultLocationClientOption() {

        // The option is built once and cached statically, so later calls return the same object.
        // It requests a fix every 5000 ms in bd09ll coordinates, with address, location
        // description and POI list.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            mOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
            mOption.setScanSpan(5000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
            mOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
            mOption.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            mOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            mOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            mOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
            mOption.setOpenGps(true);// 可选，默认false，设置是否开启Gps定位
            mOption.setIsNeedAltitude(false);// 可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
            mOption.setOpenAutoNotifyMode();// 可选，默认false,设置定位模式
            mOption.setOpenAutoNotifyMode(5000, 1, 1);// 可选，设置开启定位模式，定位模式的优先级为：setIsNeedAddress，setOpenGps，setOpenAutoNotifyMode，setOpenAutoNotifyMode，若三者同时设置，优先级最高的会生效，其他设置不生效
        }
        return mOption;
    }

    public LocationClientOption getOption() {
        // Returns the option from setmOption, or a new default-constructed one if none was set.
        // That new option is stored but not applied to the client.
        if (DIYoption == null) {
            DIYoption = new LocationClientOption();
        }
        return DIYoption;
    }

    /***
     * Start location service
     */
    public void start() {
        synchronized (objLock) {
            // The isStarted check means repeated start calls do nothing while the client is
            // running; stop mirrors this.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * Request a location update
     */
    public void requestLocation() {
        if (client != null)
            client.requestLocation();

    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    public boolean isStart() {
        return client.isStarted();
    }

    public boolean requestHotSpotState() {
        return client.requestHotSpotState();
    }
}
