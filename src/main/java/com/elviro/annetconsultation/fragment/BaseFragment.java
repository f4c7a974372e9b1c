/*
 * Base fragment that records its host activity on attach. In onCreate it registers a message
 * handler with IMManager, so loaded contact lists reach subclasses through onUserListLoaded.
 * Permission results go to PermissionHelper before the default handling.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.tencent.IMManager;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    private MessageHandler handler;
    private Activity activity;

    /**
     * Returns null until onAttach has run.
     */
    public Activity getHostActivity() {
        return this.activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler survives repeated onCreate calls, so the same instance is passed to
        // addHandler each time.
        if (handler == null) {
            //创建异步消息处理器
            handler = new MessageHandler();
        }
        IMManager.getInstance().addHandler(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //用户列表加载完成后的回调，供子类重写
    protected void onUserListLoaded(ArrayList<UserBaseInfoBean> userList) {
    }

    //异步消息处理器,用于接收 拉取用户资料的回调
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created in onCreate on the main thread, so messages are handled
            // there. Only GET_CONTACTS is acted on, and msg.obj must then be an ArrayList, or the
            // cast fails.
            switch (msg.what) {
                case IMManager.GET_CONTACTS:
                    //将拉取到的用户列表交给子类处理
                    onUserListLoaded((ArrayList<UserBaseInfoBean>) msg.obj);
                    break;
            }
        }
    }

}
