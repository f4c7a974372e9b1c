/*
 * Base for instant-messaging pages. It aliases the inherited header views under patient-bar names.
 * It also wires a main-thread Handler that forwards TencentImHelper's new-consultation-group
 * message to onSessionCreated. Subclasses pass themselves to setFirst or bindActivity to become
 * the receiver, and override onSessionIdReceived to act on the group ID.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util2.ActivityStack;

import java.lang.ref.WeakReference;

/**
 * 会诊、转诊、群组等即时通讯页面的基类：通用头部之外加上病人信息栏的控件名
 */
public class IMBaseActivity extends BaseActivity {

    /** 通用头部-右侧更多 */
    protected View headMoreView;
    /** 通用头部-病人信息栏 */
    protected View headPatientView, headPatientLayout;
    /** 病人信息栏-姓名、床号、年龄 */
    protected TextView headPatientNameText, headPatientBedText, headPatientAgeText;

    /**
     * 接收TencentImHelper发来的新消息、新群组、加好友结果
     */
    public static class MessageHandler extends Handler {
        /** TencentImHelper的新会诊群组消息 */
        private static final int NEW_CONSULTATION_GROUP = 109;
        /**
         * Held weakly so the handler given to TencentImHelper does not keep a finished page alive.
         * It stays null with the no-argument constructor, and then every message is ignored.
         */
        private WeakReference<IMBaseActivity> activityReference;

        public MessageHandler() {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
        }

        public MessageHandler(IMBaseActivity activity) {
            this();
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMBaseActivity activity = activityReference == null ? null : activityReference.get();
            if (activity != null && msg.what == NEW_CONSULTATION_GROUP) {
                // The group ID is read from the message's data bundle under the key "groupId".
                activity.onSessionCreated(msg.getData().getString("groupId"));
            }
        }
    }

    /**
     * 接收IMUserInfoHelper发来的群组、通讯录结果
     */
    public static class IMCallHandle extends Handler {
        public IMCallHandle() {
            super(Looper.getMainLooper());
        }
    }

    @Override
    protected void initHeadView() {
        super.initHeadView();
        headMoreView = rightImage;
        // headPatientView and headPatientLayout both refer to the same view.
        headPatientView = headPatientLayout = emrSummaryLayout;
        headPatientNameText = patientNameView;
        headPatientBedText = patientBedIdView;
        headPatientAgeText = patientAgeView;
    }

    /**
     * 登记即时通讯页面，退出登录或被挤下线时一并关闭
     */
    protected void registerImActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    /**
     * 当前页面接收TencentImHelper的消息（如会诊群组建好）
     */
    protected void setFirst(IMBaseActivity activity) {
        // Each call makes a new MessageHandler bound to the page passed in and hands it to
        // TencentImHelper.
        TencentImHelper.setCallHandle(new MessageHandler(activity));
    }

    protected void bindActivity(IMBaseActivity activity) {
        setFirst(activity);
    }

    /**
     * 会诊/转诊群组建好，sessionId为群组ID
     */
    protected void onSessionCreated(String sessionId) {
        onSessionIdReceived(sessionId);
    }

    protected void onSessionIdReceived(String sessionId) {
    }
}
