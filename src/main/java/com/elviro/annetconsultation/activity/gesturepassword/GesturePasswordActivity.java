/*
 * Checks the user's gesture pattern, either as a lock screen or, when opened from settings, as a
 * check before a new pattern is made. onCreate reads the "activity" extra first because initViews
 * and the pattern listener depend on fromSettings. It then loads preferences and the saved error
 * count, and turns off leave-time tracking for this activity's lifetime (onDestroy turns it back
 * on). Finally it hands the stored pattern to GestureLockViewGroup, whose onPatternComplete
 * callback resets the persisted error count on success and counts failures, logging the user out
 * on the fifth.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.gesturepassword.GestureLockViewGroup;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class GesturePasswordActivity extends MVPBaseActivity<Object, Object> implements BaseView, View.OnClickListener {
    private SharedPrefs preferenceHelper;
    private GestureLockPreferences gestureLockManager;

    private TextView tipView;
    private GestureLockViewGroup gestureLockView;
    private TextView forgetPasswordView;

    private int errorCount = 0;

    private boolean fromSettings = false;

    /**
     * Logs out fully: clears the saved login flag and password in "user_info", clears local chat
     * data, and closes every activity on the stack. It then logs out of IM (exceptions are only
     * logged) and VPN, and opens the verification login.
     */
    private void logout() {
        preferenceHelper.putBoolean("login_state", false);
        preferenceHelper.putString("password", "");
        TencentImHelper.clearLocalData();
        ActivityStack.getInstance().finishAllActivities();
        IMLoginManager manager = IMLoginManager.getInstance();
        if (manager != null) {
            try {
                manager.logout2();
            } catch (Exception e) {
                LogUtils.logExceptionMessage(e);
            }
        }
        VpnManager.getInstance().logout();
        LoginActivity.startVerificationLogin(this);
        finish();
    }

    /**
     * The stored password is a string of digits, one per cell index, and each char minus '0' gives
     * its int; for example "1235" becomes [1, 2, 3, 5]. A null password yields an empty answer
     * list.
     */
    private void loadSavedPassword() {
        String savedPassword = gestureLockManager.getPassword();
        List<Integer> savedAnswer = new ArrayList<>();
        if (savedPassword != null) {
            for (int i = 0 ; i < savedPassword.length() ; i++) {
                savedAnswer.add(savedPassword.charAt(i) - '0');
            }
        }
        initGestureLock(savedAnswer);
    }

    private void initGestureLock(List<Integer> savedAnswer) {
        gestureLockView.setmAnswer(savedAnswer);
        gestureLockView.setPasswordListener(new GestureLockViewGroup.PasswordListener() {
            @Override
            public void onPatternChanged(List<Integer> patternPassword) {
            }

            @Override
            public void onPatternComplete(boolean result, List<Integer> passwords) {
                if (result) {
                    gestureLockManager.setErrorCount(0);

                    if (fromSettings) {
                        startActivity(new Intent(GesturePasswordActivity.this, CreateGesturePasswordActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    // errorCount starts from the persisted count, so failures add up across
                    // launches; after 2 stored errors, the third wrong pattern shows 5 - 3 = 2
                    // attempts left.
                    errorCount++;
                    if (errorCount == 5) {
                        // On the fifth failure the stored count goes back to 0 before logout, so
                        // the next login starts with a clean counter; return skips the error text.
                        gestureLockManager.setErrorCount(0);
                        Toast.makeText(GesturePasswordActivity.this, "你已经错误5次，请重新登录！", Toast.LENGTH_SHORT).show();
                        logout();
                        return;
                    }
                    gestureLockManager.setErrorCount(errorCount);
                    String errorReport = String.format(CommonUtil.getStringRes(R.string.gesture_password_error), (5 - errorCount));
                    UiUtils.setTextSafe(tipView, errorReport);
                    UiUtils.setTextColorRes(tipView, R.color.password_error_red);
                }
            }
        });
    }

    private void initData() {
        gestureLockManager = GestureLockPreferences.getInstance(this);
        preferenceHelper = SharedPrefs.getInstance();
        preferenceHelper.init(this, "user_info");
        errorCount = gestureLockManager.getErrorCount();
        // Restores the warning when earlier failures were saved, so reopening the lock still shows
        // the remaining attempts.
        if (errorCount != 0) {
            String errorReport = String.format(CommonUtil.getStringRes(R.string.gesture_password_error),
                    (5 - errorCount));
            UiUtils.setTextSafe(tipView, errorReport);
            UiUtils.setTextColorRes(tipView, R.color.password_error_red);
        }
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tv_tip);
        // This prompt depends on fromSettings, which onCreate sets before calling initViews.
        if (fromSettings) {
            tipView.setText(R.string.input_original_gesture_password);
        }
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.glvg_password);

        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        forgetPasswordView.setTextColor(getResources().getColor(ThemeResources.getSecondaryColor()));
        forgetPasswordView.setOnClickListener(this);
    }

    private void forgetPassword() {
        // Clears every gesture-lock preference and sends the user to verification login.
        gestureLockManager.clearPreferences();
        LoginActivity.startVerificationLogin(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_forget_password) {
            forgetPassword();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        String activity = getIntent().getStringExtra("activity");
        if (activity != null && activity.equals("GestureLockSettingActivity")) {
            fromSettings = true;
        }
        initViews();
        initData();
        gestureLockManager.setLeaveTimeEnabled(false);
        loadSavedPassword();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gestureLockManager.setLeaveTimeEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As a lock screen, back is consumed so the pattern cannot be skipped; from settings the
        // default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromSettings) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
