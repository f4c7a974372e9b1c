/*
 * Full-screen guide shown on first run. onCreate sets the layout and context, then initViews
 * builds one ImageView page per theme guide image, fills a ViewPagerAdapter with those pages and
 * the theme's consultation menu items, and wires the login, register and goAnnetView clicks. Each
 * page change runs onPageSelected, which sets the tip text to the adapter's page title, highlights
 * the selected dot among four indicators and shows goAnnetView only at the last indicator's
 * position. Login starts verification login, and register opens RegisterActivity.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.adapter.ViewPagerAdapter;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导
 *
 */
public class WelcomeGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 引导点
    private ImageView[] indicators = null;
    //新手引导图片
    private int[] guideImages ;
    // ViewPager
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    // 引导页List
    private ArrayList<View> pageViews;
    // 底部文字
    private TextView tipText;
    /**
     * Set in onCreate before initViews runs, because initViews creates the page ImageViews with
     * this context.
     */
    private Context context;
    private View goAnnetView;
    private Button loginButton,registerButton;

    private void initViews() {
        ThemeResources.getThemeStyle();
        guideImages = ThemeResources.getGuideImages();
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        // Theme style 0 gets the welcome drawable behind the pager; other styles keep the layout's
        // background.
        if (ThemeResources.getThemeStyle()==0){
            viewPager.setBackground(getResources().getDrawable(R.drawable.shap_welcome_ramp));
        }

        // onPageSelected indexes this array by page position and treats index 3, the last of the
        // four dots, as the final page.
        indicators = new ImageView[]{(ImageView) findViewById(R.id.iv_guide_indicator1), (ImageView) findViewById(R.id.iv_guide_indicator2), (ImageView) findViewById(R.id.iv_guide_indicator3),(ImageView) findViewById(R.id.iv_guide_indicator4)};

        loginButton =  (Button) findViewById(R.id.btn_guide_bottom_login);
        registerButton =   (Button) findViewById(R.id.btn_guide_bottom_new_user_register);
        goAnnetView = findViewById(R.id.btn_guide_go_annet);
        tipText = (TextView) findViewById(R.id.tv_guide_tip);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // The register button is hidden for one specific app name, which leaves only login and
        // goAnnetView.
        if (CCPApplication.getAppName().equals("示例医生")){
            registerButton.setVisibility(View.GONE);
        }
        goAnnetView.setOnClickListener(this);
        pageViews = new ArrayList<>();

        // 初始化引导图片列表
        for (int resource : guideImages) {
            ImageView i = new ImageView(context);
            i.setBackgroundResource(resource);
            pageViews.add(i);
        }
        List<String> consultationMenuItems = ThemeResources.getConsultationMenuItems();
        // The first menu item is shown before any page change has happened.
        UiUtils.setTextSafe(tipText, consultationMenuItems.get(0));

        adapter = new ViewPagerAdapter(pageViews, consultationMenuItems);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_guide_bottom_login) {
            LogUtils.logWithTag(WelcomeGuideActivity.class, "----WelcomeGuideActivity---->LoginActivity");
            LoginActivity.startVerificationLogin(this);
        } else if (view.getId() == R.id.btn_guide_bottom_new_user_register) {
            LogUtils.logWithTag(WelcomeGuideActivity.class, "----WelcomeGuideActivity---->RegisterActivity");
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.btn_guide_go_annet) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);
        context = this;
        initViews();
    }

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    // 当前页面被滑动时调用
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 :当前页面，及你点击滑动的页面
        // arg1:当前页面偏移的百分比
        // arg2:当前页面偏移的像素位置
    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {
        UiUtils.setTextSafe(tipText, adapter.getPageTitle(position));
        // With four indicators, position 3 shows goAnnetView. Earlier pages use INVISIBLE rather
        // than GONE, so the view keeps its space and the layout does not shift between pages.
        if (position == indicators.length - 1) {
            goAnnetView.setVisibility(View.VISIBLE);
        } else {
            goAnnetView.setVisibility(View.INVISIBLE);
        }
        // 设置图片滚动指示器背景
        for (int i = 0; i < indicators.length; i++) {
            indicators[position].setBackgroundResource(R.drawable.labei_orange_l);
            if (position != i) {
                indicators[i].setBackgroundResource(R.drawable.labei_orange_s);
            }
        }
    }
}
