/*
 * Shows the gesture-lock setting screen, with a switch row that turns the stored lock on or off
 * and a reset row that is visible only while the lock is on. onCreate binds the views and gets
 * GestureLockPreferences. onResume then reads the stored state, so the switch and the cached
 * gestureLockState refresh whenever the user comes back, for example after creating a password.
 * onClick acts on that cached state, and onResume always fills it before the first tap.
 */
package com.elviro.annetconsultation.activity.gesturelocksetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.activity.gesturepassword.GesturePasswordActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.hospital.szykyy.R;

public class GestureLockSettingActivity extends MVPBaseActivity<Object, Object> implements View.OnClickListener, BaseView {
    private ImageView backButton;
    private ImageView useGestureSwitch;

    private LinearLayout useGestureLayout;
    private LinearLayout resetGestureLayout;

    private GestureLockPreferences gestureLockManager;

    /**
     * 0：未创建手势密码，1：已关闭，2：已开启
     */
    private int gestureLockState;

    /**
     * Copies the stored state into gestureLockState and maps it to the views. States 0 and 1 both
     * show the off image and hide reset, and 2 shows the on image and reveals reset. Any other
     * value leaves the views as they were.
     */
    private void refreshSwitchState() {
        gestureLockState = gestureLockManager.getUseState();
        switch (gestureLockState) {
            case 0:
            case 1:
                useGestureSwitch.setImageResource(R.drawable.off_switch);
                resetGestureLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                useGestureSwitch.setImageResource(R.drawable.on_switch);
                resetGestureLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        useGestureSwitch = (ImageView) findViewById(R.id.iv_use_gesture_lock);
        useGestureLayout = (LinearLayout) findViewById(R.id.ll_gesture_lock_use);
        useGestureLayout.setOnClickListener(this);

        resetGestureLayout = (LinearLayout) findViewById(R.id.ll_gesture_lock_reset);
        resetGestureLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_gesture_lock_use:
                // With no password yet, the row opens password creation instead of toggling; the
                // new state is read in onResume when this screen returns.
                if (gestureLockState == 0) {
                    startActivity(new Intent(this, CreateGesturePasswordActivity.class));
                } else if (gestureLockState == 1) {
                    // Toggles between 1 and 2 by writing the store first and then re-reading it,
                    // so the views show what was saved.
                    gestureLockManager.setUseState(2);
                    refreshSwitchState();
                } else {
                    gestureLockManager.setUseState(1);
                    refreshSwitchState();
                }
                break;
            case R.id.ll_gesture_lock_reset:
                Intent intent = new Intent(this, GesturePasswordActivity.class);
                // This extra makes GesturePasswordActivity ask for the old pattern, allow back,
                // and open pattern creation on success.
                intent.putExtra("activity", "GestureLockSettingActivity");
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_setting);
        initViews();
        gestureLockManager = GestureLockPreferences.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchState();
    }
}
