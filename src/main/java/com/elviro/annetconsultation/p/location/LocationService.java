package com.elviro.annetconsultation.p.location;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.hospital.szykyy.R;
import com.baidu.location.c_2;
import com.baidu.location.h_2;
import com.baidu.location.j_2;

/**
 * 百度定位客户端的封装：注册监听、启动/停止定位、前台定位通知
 */
public class LocationService {

    private static h_2 client = null;
    private static j_2 options = null;
    //避免SDK创建多个实例上下文对象
    private final Object lock = new Object();

    public LocationService(Context locationContext) {
        synchronized (lock) {
            if (client == null) {
                client = new h_2(locationContext);
                client.o0(createOptions());
            }
        }
    }

    /***
     * 定位结果回调
     *
     * @param listener 定位回调监听器对象
     */
    public void registerListener(c_2 listener) {
        if (listener != null) {
            client.k0(listener);
        }
    }

    /***
     * 取消定位结果回调
     *
     * @param listener 定位回调监听器对象
     */
    public void unregisterListener(c_2 listener) {
        if (listener != null) {
            client.t0(listener);
        }
    }

    /***
     * 未启动时启动定位
     */
    public void start() {
        synchronized (lock) {
            if (client != null && !client.a0()) {
                client.p0();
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
        client.M(1001, notification);
    }

    /***
     * 已启动时停止定位
     */
    public void stop() {
        synchronized (lock) {
            if (client != null && client.a0()) {
                client.q0();
            }
        }
    }

    public void requestLocation() {
        if (client == null) {
            return;
        }

        client.G(true);
    }

    /**
     * @return 定位参数，只创建一次
     */
    public j_2 createOptions() {
        if (options == null) {
            options = new j_2();
            // 高精度模式，bd09ll坐标系
            options.q(j_2.a.Hight_Accuracy);
            options.k("bd09ll");
            options.w(5000);
            options.m(true);
            options.s(false);
            options.r(true);
            options.l(true);
            options.o(true);
            options.p(true);
            options.a(false);
            options.v(true);
            options.n(false);
            options.t();
            options.u(5000, 1, 1);
            return options;
        } else {
            return options;
        }
    }

}
