/*
 * Base activity that fixes portrait orientation, hides the action bar, tracks itself in
 * ActivityStack and locks the app after too long in the background. onStop writes a timestamp into
 * the APP_LOCK preferences and clears the application's enabled flag once no activity of the app
 * is in the foreground. The next onResume sees the cleared flag, measures the time away and shows
 * a password dialog if it exceeds the hospital's timeout. findHeadViews binds the shared header
 * views and must run after the subclass sets its content view.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util.AppForegroundUtil;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.Locale;

/**
 * Activity基类
 */
public class BaseActivity_ extends FragmentActivity {

    /**
     * 获取通用的头部的layout
     */
    protected View baseHeadLayout;
    /**
     * 通用头部右侧选项按钮
     */
    protected View titleOptionLayout;
    /**
     * 获取通用头部-标题
     */
    protected LinearLayout titleLayout;
    /**
     * 获取通用头部-返回
     */
    protected ImageView backImage;
    /**
     * 获取通用头部-右侧图片
     */
    protected ImageView rightImage;
    /**
     * 获取通用头部-右侧文字
     */
    protected TextView rightTextView;
    /**
     * 通用头部-标题
     */
    protected TextView titleView;
    /**
     * 通用头部-选项标题
     */
    protected TextView optionTitleView;
    /**
     * 通用头部-图片
     */
    protected ImageView optionImage;
    /**
     * 电子病历-病历模板标题
     */
    protected TextView emrTitleView;
    /**
     * 电子病历-病人姓名
     */
    protected TextView patientNameView;
    /**
     * 电子病历-床号
     */
    protected TextView patientBedIdView;
    /**
     * 电子病历-年龄
     */
    protected TextView patientAgeView;

    /**
     * 电子病历-头部layout
     */
    protected View emrSummaryLayout;

    /**
     * Returns the lock timeout in seconds from the current hospital's organization config, or 0
     * when no hospital is cached; onResume treats 0 as no lock.
     */
    public int getLockTimeout() {
        NewHospitalBean hospitalBean = HospitalCache.getCurrentHospital();
        if (hospitalBean != null) {
            return hospitalBean.getOrganizationConfig().getAccountDataTimeout();
        }
        return 0;
    }

    /**
     * 查找头部控件
     */
    protected void findHeadViews() {
        // 通用头部layout
        if (baseHeadLayout == null)
            baseHeadLayout = findViewById(R.id.ll_basehead);
        // 标题右侧选项
        titleOptionLayout = findViewById(R.id.ll_basehead_title_option);
        optionImage = ((ImageView) findViewById(R.id.iv_basehead_option));
        // 返回
        backImage = ((ImageView) findViewById(R.id.iv_basehead_back));
        // 用户头像
        ImageView titleUserFace = ((ImageView) findViewById(R.id.cim_user_face));
        // 标题
        titleLayout = ((LinearLayout) findViewById(R.id.ll_basehead_title));
        titleView = ((TextView) findViewById(R.id.tv_basehead_title));
        // 识别标
        ImageView titleCertificationImage = ((ImageView) findViewById(R.id.iv_basehead_image));
        optionTitleView = (TextView) findViewById(R.id.tv_basehead_option_title);
        // 选择图标
        rightImage = ((ImageView) findViewById(R.id.iv_basehead_right));
        // 右侧文字
        rightTextView = ((TextView) findViewById(R.id.tv_basehead_right_text));
        // The layout must contain tv_basehead_right_text, since its colour is set from the theme's
        // home colour without a null check.
        rightTextView.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
        // 右侧刷新
        ImageView refreshImage = ((ImageView) findViewById(R.id.iv_basehead_refresh));
        // 右侧病程编辑
        ImageView createRecord = ((ImageView) findViewById(R.id.iv_basehead_create_record));
        // 右侧分享
        ImageView shareImage = ((ImageView) findViewById(R.id.iv_basehead_share));

        // 电子病历的头部信息布局
        emrSummaryLayout = findViewById(R.id.ll_basehead_emr_summary);
        // 电子病历的标题记录
        emrTitleView = (TextView) findViewById(R.id.tv_basehead_emr_title);
        // 电子病历的-病人名
        patientNameView = (TextView) findViewById(R.id.tv_basehead_patient_name);
        // 电子病历的-床号
        patientBedIdView = (TextView) findViewById(R.id.tv_basehead_patient_bedId);
        // 电子病历的-病人年龄
        patientAgeView = (TextView) findViewById(R.id.tv_basehead_patient_age);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Falls back to the application's resources when the activity has none yet.
        if (res == null) {
            res = CCPApplication.getInstance().getResources();
        }
        // Every call applies a fresh default Configuration, so values such as font scale return to
        // their defaults (fontScale 1) whenever resources are fetched.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        if (res != null)
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        else
            LogUtils.logMessage("res == null，无法获取资源");
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the activity is created in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (getActionBar() != null)
            getActionBar().hide();

        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(BaseActivity_.this);

        // 设置获取Resource的语言配置
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Runs after getResources has applied its defaults, then writes the system default locale
        // back into the resources' configuration.
        conf.locale = Locale.getDefault();
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(BaseActivity_.this);
    }

    /**
     * activity程序回到前台
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenshotGuard.applyScreenshotPolicy(this, true);
        // The flag is false only after onStop saw the app leave the foreground; setting it back
        // first means the lock check runs once per return.
        if (!CCPApplication.getInstance().isEnabled()) {
            CCPApplication.getInstance().setEnabledFlag(true);
            SharedPreferences sp = getSharedPreferences("APP_LOCK", Activity.MODE_PRIVATE);
            Long ex = sp.getLong("EXIT_TIME", 0);
            // EXIT_TIME defaults to 0 when never written, making bgTime the full current epoch
            // time in milliseconds.
            long bgTime = System.currentTimeMillis() - ex;
            LogUtils.logMessage("后台时间差" + bgTime);
            int time = getLockTimeout();
            LogUtils.logMessage("锁定时间" + time);
            // The timeout is in seconds and bgTime in milliseconds. Example: timeout 60 and 90000
            // ms away gives 90000 > 60000, so the login flag is set and the password dialog shown;
            // a timeout of 0 never locks.
            if (time != 0 && bgTime > time * 1000) {
                LogUtils.logMessage(">>>appLock");
                CCPApplication.getInstance().setLoginFlag(true);
                DialogUtil.showPasswordDialog(this);
            }
        }
    }

    @Override
    protected void onStop() {
        // 获取程序在后台运行的时间开始

        super.onStop();

        // Runs after super.onStop and only when no activity of the app is in the foreground, so
        // moving between the app's own activities records nothing.
        if (!AppForegroundUtil.isAppForeground(getApplicationContext())) {
            SharedPreferences sp = getSharedPreferences("APP_LOCK", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            long time = System.currentTimeMillis();
            editor.putLong("EXIT_TIME", time);
            editor.apply();
            LogUtils.logMessage("记录退出应用时间戳" + time);
            CCPApplication.getInstance().setEnabledFlag(false);
        }
        // 获取程序在后台运行的时间结束
    }
}
