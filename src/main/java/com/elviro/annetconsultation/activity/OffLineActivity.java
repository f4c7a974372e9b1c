/*
 * Shown when the user has been forced offline, and swallows key releases through onKeyUp. Either
 * button wipes the stored password and login flag, clears the user, hospital and session caches,
 * and logs out of IM and the VPN. The exit button then reinitialises the VPN listener, while
 * relogin finishes every activity on the stack and opens verification login. onCreate prepares the
 * "user_info" preferences that onClick writes.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.hospital.szykyy.R;

public class OffLineActivity extends BaseActivity implements View.OnClickListener {

	private Button exitButton;
	private Button reloginButton;
	SharedPrefs preferences;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// These writes come before the try block, so the credentials are cleared even if a logout
		// below throws.
		preferences.putString("password", "");
		preferences.putBoolean("login_state",Boolean.FALSE);
		UserInfoManager.getInstance().getSession().clear();
		HospitalCache.clear();
		UserSession.clear();
		// An exception from any logout or navigation step is logged and swallowed, so the steps
		// after it are skipped.
		try {
			IMLoginManager pl = IMLoginManager.getInstance();
			if (pl != null)
				pl.logout2();
			VpnManager.getInstance().logout();
			switch (v.getId()) {
			case R.id.exit_bt:
				CCPApplication.getInstance().initVpnListener();
				break;
			case R.id.relogin_bt:
				ActivityStack.getInstance().finishAll();
				LoginActivity.startVerificationLogin(this);
				finish();
				break;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_off_line);
		exitButton = (Button) findViewById(R.id.exit_bt);
		reloginButton = (Button) findViewById(R.id.relogin_bt);
		exitButton.setOnClickListener(this);
		reloginButton.setOnClickListener(this);
		preferences=SharedPrefs.getInstance();
		// Must run before any click, because onClick writes through these preferences.
		preferences.init(this, "user_info");
	}
}
