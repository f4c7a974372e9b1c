/*
 * Shows either a login panel or the note-taking fragment, depending on whether a login to the note
 * service succeeds. On first creation loginWithSavedInfo reads three stored values and either
 * shows the panel with its scan button or starts a presenter login under a progress dialog. A scan
 * result is saved and the same login path runs again. The presenter answers through loginSuccess
 * or loginFailed, which close the dialog and then either hide the panel and add the speech
 * fragment, or show a toast and the panel again.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.fragment.smartnote.speechInput.SpeechInputFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 智能笔记：用保存的电脑地址登录智能笔记服务（没有时先扫电脑上的二维码），登录后在语音笔记页记笔记
 */
public class SmartNoteTempActivity extends MVPBaseActivity<SmartNoteContract.View, SmartNotePresenter>
        implements SmartNoteContract.View {

    /**
     * Request code for the scan screen, checked in onActivityResult so only its result triggers a
     * save and login.
     */
    private static final int SCAN_REQUEST = 100;
    private View loginLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_note_temp);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.smart_note_title));
        loginLayout = findViewById(R.id.ll_smart_note_login);
        findViewById(R.id.btn_smart_note_scan).setOnClickListener(v ->
                startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_REQUEST));
        // Runs only on first creation, so a recreated activity does not log in again while the
        // fragment manager restores any fragment it already added.
        if (savedInstanceState == null) {
            loginWithSavedInfo();
        }
    }

    /** 有保存的地址就登录，否则等用户扫码 */
    private void loginWithSavedInfo() {
        String[] info = CommonUtil.getSmartNoteLoginInfo();
        // All three stored values are needed. If any is blank, no login runs and the user must
        // scan. The code reads indexes 0 to 2, so the returned array must hold at least three
        // entries.
        if (CommonUtil.isBlank(info[0]) || CommonUtil.isBlank(info[1]) || CommonUtil.isBlank(info[2])) {
            loginLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The dialog opened here is closed by whichever of loginSuccess or loginFailed the
        // presenter calls.
        CommandTools.showProgressDialog(this);
        presenter.login(info[0], info[1], info[2]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            // The scanned data is stored first, so the login that follows reads the new values
            // back from storage.
            CommonUtil.saveSmartNoteInfo(this, data, false);
            loginWithSavedInfo();
        }
    }

    @Override
    public void loginSuccess(String info) {
        CommandTools.closeProgressDialog();
        loginLayout.setVisibility(View.GONE);
        // Adding only when the container is empty keeps a later successful login, such as one
        // after a rescan, from stacking a second SpeechInputFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_smart_note) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_smart_note, new SpeechInputFragment()).commit();
        }
    }

    @Override
    public void loginFailed(String info) {
        CommandTools.closeProgressDialog();
        ToastUtils.show(getString(R.string.smart_note_login_fail));
        loginLayout.setVisibility(View.VISIBLE);
    }
}
