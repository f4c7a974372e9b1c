/*
 * Shows a tip view in an overlay window at the top of the host activity while the app is in the
 * foreground and the IM connection is down. Two main-thread EventBus subscribers feed
 * onNetworkStateChanged, which only logs the event payload and re-reads the global connection flag
 * and the foreground state. onActivityCreated builds the overlay before registering, so no event
 * arrives before the window objects exist. onDestroy unregisters, and onDetach removes any overlay
 * still shown.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elviro.annetconsultation.engine.event.TimConnectionStatusEvent;
import com.elviro.annetconsultation.engine.event.ConnectionEvent;
import com.elviro.annetconsultation.tencent.Foreground;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：网络连接状态提示视图
 */
public class CheckNetWorkFragment extends Fragment {
    private View tipView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    protected Activity activity;

    //处理公共的后台 和 前台切换事件、腾讯连接状态的切换事件
    private void onNetworkStateChanged(Object object) {
        // The decision comes from the current state, not the argument, so both subscribers reach
        // the same result. A disconnected app in the foreground shows the tip, and any other
        // combination hides it.
        LogUtils.logMessage("msgEvent：" +  object);
        //获取IM的连接状态
        boolean connected = IMConfig.connected;
        //是否处于前台
        boolean foreground = Foreground.getInstance().isAppOnForeground();
        //处于前台且 IM 未连接时显示提示
        showNetworkTip(!connected && foreground);
    }

    //布局
    @SuppressLint("InflateParams")
    private void initTipWindow() {
        // A null parent leaves the view detached so it can be added to the window manager. It also
        // means the layout root's params are ignored, which the lint suppression covers.
        tipView = activity.getLayoutInflater().inflate(R.layout.layout_network_tip, null);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is full width and content height. Because it is not focusable and not
        // touchable, it takes no key focus and touches pass to the activity below.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT
        );
        // Pins the overlay to the top edge with no offset.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }
    //是否显示 遮罩
    private void showNetworkTip(boolean isShow) {
        // Returns while initTipWindow has not yet run.
        if (windowManager == null) {
            return;
        }
        if (isShow) {
            // Adding a view that is already in a window fails, so the view is added only while
            // detached and removed only while attached.
            if (tipView.getParent() == null) {
                windowManager.addView(tipView, layoutParams);
            }
        } else {
            if (tipView != null && tipView.getParent() != null) {
                windowManager.removeView(tipView);
            }
        }
    }


    //一、事件订阅
        //处理应用前后台切换事件
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnForegroundOrBackground(ConnectionEvent event) {
            onNetworkStateChanged(event.getValue());
        }
        //腾讯状态的切换情况
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onTimConnectionStatus(TimConnectionStatusEvent event) {
            onNetworkStateChanged(event.getStatus());
        }


    //二、和生命周期相关
        //生命周期调用函数执行顺序
        //onAttach -> onCreate -> onCreateView -> onViewCreated -> onActivityCreated
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            activity = getActivity();
            initTipWindow();
            // Registered after initTipWindow, so every handler call finds the window objects set.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops events from reaching this fragment after destruction.
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Removes a tip that is still shown so it does not outlive the fragment. windowManager
            // is set whenever tipView is, because initTipWindow assigns both.
            if (tipView != null && tipView.getParent() != null) {
                windowManager.removeView(tipView);
            }
        }
}
