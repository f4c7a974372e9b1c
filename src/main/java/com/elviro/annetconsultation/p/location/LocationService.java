/*
 * Wraps one location client that is shared by the whole process through static fields. The first
 * constructor call creates it with the settings from createOptions, and later instances reuse it.
 * Listeners are registered on that shared client. start and stop act only when the client's
 * started state calls for it. showNotification puts the client into foreground mode with a
 * notification that opens the main screen, and requestLocation takes it out again. The settings
 * object is built once and cached, so every client set up here shares the same settings.
 */
package com.elviro.annetconsultation.p.location;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.hospital.szykyy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装：注册监听、启动/停止定位、前台定位通知
 */
public class LocationService {

    /**
     * Static, so every LocationService instance drives the same client; only the first constructor
     * call assigns it.
     */
    private static LocationClient client = null;
    /**
     * Filled by the first createOptions call and returned unchanged by every later call.
     */
    private static LocationClientOption options = null;
    //避免SDK创建多个实例上下文对象
    private final Object lock = new Object();

    public LocationService(Context locationContext) {
        synchronized (lock) {
            // Later constructor calls keep the existing client and ignore the context they are
            // given.
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(createOptions());
            }
        }
    }

    /***
     * 定位结果回调
     *
     * @param listener 定位回调监听器对象
     */
    public void registerListener(BDAbstractLocationListener listener) {
        // A null listener is ignored. This relies on the constructor having run first, because
        // client is used directly here.
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    /***
     * 取消定位结果回调
     *
     * @param listener 定位回调监听器对象
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /***
     * 未启动时启动定位
     */
    public void start() {
        synchronized (lock) {
            // Checking isStarted means repeated start calls do not restart a client that is
            // already running.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * 通知栏提示进行定位操作
     */
    public void showNotification() {
        if (client == null) {
            return;
        }

        // The Intent uses the application context, but the PendingIntent below is created with the
        // activity that ActivityStack finds under the name "MainActivity".
        Notification.Builder builder = new Notification.Builder(CCPApplication.getInstance());          //获取一个Notification构造器
        Intent nfIntent = new Intent(CCPApplication.getInstance(), MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(
                ActivityStack.getInstance().getActivityByName("MainActivity"), 0, nfIntent, 0))      //设置Notification的PendingIntent
                .setContentTitle("正在进行后台定位")                                                               //设置标题
                .setSmallIcon(R.drawable.annet_icon)                                                        //设置小图标
                .setContentText("后台定位通知")                                                                     //设置内容
                .setAutoCancel(true)                                                                        //当点击后自动删除
                .setWhen(System.currentTimeMillis());                                                       //设置该通知的发送时间

        Notification notification = builder.build();        //获取构建好的Notification
        notification.defaults = Notification.DEFAULT_SOUND;           //设置为默认的声音
        // Runs the client in foreground mode under notification id 1001, showing the notification
        // built above.
        client.enableLocInForeground(1001, notification);
    }

    /***
     * 已启动时停止定位
     */
    public void stop() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    public void requestLocation() {
        if (client == null) {
            return;
        }

        // Takes the client out of the foreground mode that showNotification switched on.
        client.disableLocInForeground(true);
    }

    /**
     * @return 定位参数，只创建一次
     */
    public LocationClientOption createOptions() {
        // Builds the settings only once. Because the same object is returned every time, changing
        // the returned object changes the cached settings for all clients.
        if (options == null) {
            options = new LocationClientOption();
            // 高精度模式，bd09ll坐标系
            options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            options.setCoorType("bd09ll");
            // Asks for a new location result every 5000 ms, that is, every 5 seconds.
            options.setScanSpan(5000);
            options.setIsNeedAddress(true);
            options.setNeedDeviceDirect(false);
            options.setLocationNotify(true);
            options.setIgnoreKillProcess(true);
            options.setIsNeedLocationDescribe(true);
            options.setIsNeedLocationPoiList(true);
            options.SetIgnoreCacheException(false);
            options.setOpenGps(true);
            options.setIsNeedAltitude(false);
            options.setOpenAutoNotifyMode();
            // Auto-notify mode is set twice: first in its default form, then again with explicit
            // arguments.
            options.setOpenAutoNotifyMode(5000, 1, 1);
            return options;
        } else {
            return options;
        }
    }

}
