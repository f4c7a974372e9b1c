/*
 * The first complete drawing is stored and shown in the tip view, and the second must equal it
 * before it is sent through the presenter. Success stores the password locally, resets the error
 * count to 0, sets use state 2 and closes the page. A failed save or a mismatched second drawing
 * clears the first drawing, so entry starts over.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.gesturepassword.GestureLockViewGroup;
import com.elviro.annetconsultation.view.gesturepassword.GesturePasswordTip;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：画两次相同的图案，提交服务器保存成功后存到本机并开启手势锁。
 * 由GestureLockSettingActivity（尚未设置图案时）和GesturePasswordActivity（验证原图案之后）打开。
 */
public class CreateGesturePasswordActivity extends MVPBaseActivity<CreateGesturePasswordContract.View, CreateGesturePasswordPresenter>
        implements CreateGesturePasswordContract.View, View.OnClickListener {

    private TextView tipView;
    private GesturePasswordTip patternTip;
    private GestureLockViewGroup gestureLockView;

    /**
     * 第一次画的图案，等待第二次确认；未画时为null
     */
    private List<Integer> firstPattern;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture_password);
        initViews();
    }

    private void initViews() {
        initHeadView();
        titleText.setText(R.string.create_gesture_password);
        backButton.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        patternTip = (GesturePasswordTip) findViewById(R.id.gpt_tip);
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.glvg_password);
        // Only completed drawings are used; changes while drawing are ignored.
        gestureLockView.setPasswordListener(new GestureLockViewGroup.PasswordListener() {
            @Override
            public void onPatternChanged(List<Integer> pattern) {
            }

            @Override
            public void onPatternComplete(boolean correct, List<Integer> pattern) {
                // The correct flag is not used, and the pattern is copied so firstPattern never
                // shares the list object the view passed in.
                onPatternDrawn(new ArrayList<>(pattern));
            }
        });
    }

    /**
     * 第一次记下图案；第二次与第一次相同则提交，不同则从头再画。
     */
    private void onPatternDrawn(List<Integer> pattern) {
        // An empty drawing is ignored at either step and does not reset the first pattern.
        if (pattern.isEmpty()) {
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            patternTip.setPassword(firstPattern);
            tipView.setText(R.string.draw_gesture_password_again);
        } else if (firstPattern.equals(pattern)) {
            presenter.submitGesturePassword(pattern);
        } else {
            restart(CommonUtil.getStringRes(R.string.gesture_password_not_same));
        }
    }

    private void restart(String tip) {
        // Clearing firstPattern puts the next drawing back at the first step.
        firstPattern = null;
        patternTip.setPassword(null);
        tipView.setText(tip);
    }

    @Override
    public void submitGesturePasswordSuccess(String gesturePassword) {
        GestureLockPreferences preferences = GestureLockPreferences.getInstance(this);
        // Stored only after the presenter reports success, so the local copy matches the submitted
        // pattern.
        preferences.setPassword(gesturePassword);
        preferences.setErrorCount(0);
        preferences.setUseState(2);
        ToastUtils.show(CommonUtil.getStringRes(R.string.gesture_password_saved));
        finish();
    }

    @Override
    public void submitGesturePasswordFail(String errorCode, String errorMessage) {
        // A blank message falls back to the generic save-failed text.
        ToastUtils.show(CommonUtil.isBlank(errorMessage) ? CommonUtil.getStringRes(R.string.gesture_password_save_failed) : errorMessage);
        // After a failure both drawings must be made again from the start.
        restart(CommonUtil.getStringRes(R.string.draw_gesture_password));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_basehead_back) {
            finish();
        }
    }
}
