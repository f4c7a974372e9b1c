/*
 * Shows the About screen with the version text, app icon, update check, service terms and app
 * sharing. It implements AboutView so that AboutPresenter can switch the version text between the
 * plain name and name plus code after icon taps. Update checks and share links go through
 * AppUpdater, and their outcomes are reported with toasts. The app name and service-terms rows
 * follow ThemeResources badge visibility. In powered-by mode a separate row appears and the terms
 * row is hidden.
 */
package com.elviro.annetconsultation.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.update.AppUpdater;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 关于页面
 */
public class AboutActivity extends MVPBaseActivity<AboutView, AboutPresenter>
        implements AboutView, View.OnClickListener {

    /**
     * Holds either the plain version name or name(code), depending on the presenter's toggle.
     */
    private TextView versionText;                    // 显示版本Id
    private LinearLayout currentVersionLayout;        // 显示版本信息内容
    private ImageView appIcon;                        // 应用图标

    private View checkUpdateView;                    // 检查更新
    private View makeScoreView;                        // 评分
    private View feedbackView;                        // 意见反馈
    private View serviceProvisionView;                // 服务条款

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        initBaseHead();
        baseHead.setBackgroundResource(R.color.common_base_head);
        ivBaseheadBack.setImageResource(R.drawable.annet_nav_back_black);
        ivBaseheadRight.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvBaseheadTitle, CommonUtil.getStringRes(R.string.about_annet));
        tvBaseheadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBaseheadBack.setOnClickListener(this);
        currentVersionLayout = findViewById(R.id.ll_setting_about_current_version);
        appIcon = findViewById(R.id.iv_annet_icon);
        versionText = findViewById(R.id.tv_current_version_id);
        checkUpdateView = findViewById(R.id.ll_setting_about_check_update);
        serviceProvisionView = findViewById(R.id.ll_setting_about_service_provision);
        feedbackView = findViewById(R.id.ll_setting_about_feedback);
        makeScoreView = findViewById(R.id.ll_setting_about_make_score);

        appIcon.setOnClickListener(this);
        currentVersionLayout.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        serviceProvisionView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        makeScoreView.setOnClickListener(this);

        // The initial text is always the plain name, which matches the presenter's starting state
        // of not showing the build.
        UiUtils.setTextSafe(versionText, presenter.getVersionName(this));

        // Looks up the same view as appIcon and hands it to UiUtils to draw the icon.
        UiUtils.showAppIcon(findViewById(R.id.iv_annet_icon));
        findViewById(R.id.tv_app_name).setVisibility(ThemeResources.getBadgeVisibility());
        serviceProvisionView.setVisibility(ThemeResources.getBadgeVisibility());

        // Runs after the badge-visibility setting, so powered-by mode hides the service-terms row
        // whatever the theme says.
        if (DialogUtil.isPoweredBy()) {
            findViewById(R.id.ll_power_by).setVisibility(View.VISIBLE);

            serviceProvisionView.setVisibility(View.GONE);
        }

        // Uses a method reference, so this row is handled by shareApp and not by the onClick
        // switch.
        findViewById(R.id.ll_setting_share_app).setOnClickListener(this::shareApp);

    }

    private void shareApp(View view) {
        //请求数据得到分享的链接再分享
         AppUpdater.fetchVersionInfo(this, new ValueCallBack<VersionUpdateBean>() {
            @Override
            public void onSuccess(VersionUpdateBean versionUpdateBean) {//请求成功
                String url = versionUpdateBean.getShare_url();
                // A blank share URL stops here with a toast, and no share sheet opens.
                if(CommonUtil.isBlank(url)){
                    ToastUtils.showToast("获取应用地址失败");
                    return;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the app name, a line break, then the link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, versionUpdateBean.getName()+"\n"+url);
                // A chooser lets the user pick the target app on each share.
                Intent chooser = Intent.createChooser(shareIntent, "分享应用");
                startActivity(chooser);
            }

             @Override
             public void onError(int errCode, String errMsg) {
                // The error message from the callback is appended to the toast text.
                ToastUtils.showToast("获取应用信息失败:"+errMsg);
             }
         });
    }


    @Override
    public void showVersion() {
        UiUtils.setTextSafe(versionText, presenter.getVersionName(this));
    }

    @Override
    public void showVersionWithCode() {
        // For example, name "2.1.0" and code "35" show as "2.1.0(35)".
        UiUtils.setTextSafe(versionText, presenter.getVersionName(this)+"("+presenter.getVersionCode(this)+")");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_annet_icon:
                presenter.onIconClick();
                break;
            case R.id.ll_setting_about_check_update:
                // The callback reports a status: -1 is failure, -2 is cancelled and 0 means
                // already up to date. Any other value shows no toast here.
                AppUpdater.checkUpdate(this,(status)-> {
                        if(status == -1){
                            ToastUtils.showToast("更新失败");
                        }else if(status == -2){
                            ToastUtils.showToast("取消更新");
                        } else if(status == 0){
                            ToastUtils.showToast("当前版本已经是最新版本");
                        }
                    });

                break;
            case R.id.ll_setting_about_service_provision:
                // Opens the terms screen even though the row may be hidden by theme or powered-by
                // mode.
                startActivity(new Intent(this, ServiceProvisionActivity.class));
                break;
            default:
                break;
        }
    }

}
