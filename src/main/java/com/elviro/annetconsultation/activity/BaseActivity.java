package com.elviro.annetconsultation.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * Activity基类：在BaseActivity_之上，把通用头部控件交给子类。
 * 子类以不同的名字读取同一组头部控件，各个初始化方法做的是同一件事。
 */
public class BaseActivity extends BaseActivity_ {

    /** 通用头部layout */
    protected View headLayout, baseHead, baseHeadView, titleBar, titleBarLayout, headView, toolbar;
    /** 通用头部-返回 */
    protected ImageView backButton, ivBaseheadBack, ivBaseHeadBack, baseHeadBack, headBackImage, headBack, ivBack,
            backImageView, headBackView, ivTitleLeft;
    /** 通用头部-标题 */
    protected TextView titleText, tvBaseheadTitle, tvBaseHeadTitle, headTitleText, baseHeadTitle, headTitle, tvTitle,
            titleTextView, headTitleView, centerTitle;
    /** 通用头部-右侧图片 */
    protected ImageView rightView, rightButton, ivBaseheadRight, baseHeadRightView, headRightImage, headRightView,
            baseHeadRightIcon, headRight, titleRightView, baseHeadRightImage, baseHeadRight, scanButton;
    /** 通用头部-右侧文字 */
    protected TextView rightText, tvBaseheadRightText, baseHeadRightText, headRightText, memberCountView;
    /** 通用头部-刷新 */
    protected ImageView refreshButton;
    /** 通用头部-选项标题 */
    protected TextView tabText;
    /** 通用头部-标题区域 */
    protected View headExtraView;
    /** 电子病历-头部layout */
    protected View headInfoView, baseHeadPatientLayout, patientInfoLayout;
    /** 电子病历-病历模板标题 */
    protected TextView baseHeadPatientTitle, moduleNameText;
    /** 电子病历-病人姓名 */
    protected TextView headNameText, baseHeadPatientName, hospitalNameText;
    /** 电子病历-床号 */
    protected TextView headBedText, baseHeadBedNo, bedNameText;
    /** 电子病历-年龄 */
    protected TextView headAgeText, baseHeadPatientAge, patientIdText;

    /**
     * 查找通用头部控件，并以子类使用的各个名字保存
     */
    protected void initHeadView() {
        findHeadViews();
        headLayout = baseHead = baseHeadView = titleBar = titleBarLayout = headView = toolbar = baseHeadLayout;
        backButton = ivBaseheadBack = ivBaseHeadBack = baseHeadBack = headBackImage = headBack = ivBack = backImageView
                = headBackView = ivTitleLeft = backImage;
        titleText = tvBaseheadTitle = tvBaseHeadTitle = headTitleText = baseHeadTitle = headTitle = tvTitle = titleTextView
                = headTitleView = centerTitle = titleView;
        rightView = rightButton = ivBaseheadRight = baseHeadRightView = headRightImage = headRightView = baseHeadRightIcon
                = headRight = titleRightView = baseHeadRightImage = baseHeadRight = scanButton = rightImage;
        rightText = tvBaseheadRightText = baseHeadRightText = headRightText = memberCountView = rightTextView;
        refreshButton = (ImageView) findViewById(R.id.iv_basehead_refresh);
        tabText = optionTitleView;
        headExtraView = titleLayout;
        headInfoView = baseHeadPatientLayout = patientInfoLayout = emrSummaryLayout;
        baseHeadPatientTitle = moduleNameText = emrTitleView;
        headNameText = baseHeadPatientName = hospitalNameText = patientNameView;
        headBedText = baseHeadBedNo = bedNameText = patientBedIdView;
        headAgeText = baseHeadPatientAge = patientIdText = patientAgeView;
    }

    protected void initBaseHead() {
        initHeadView();
    }

    protected void initTitleBar() {
        initHeadView();
    }

    protected void setupTitleBar() {
        initHeadView();
    }

    protected void setupHeader() {
        initHeadView();
    }

    protected void initHead() {
        initHeadView();
    }

    protected void initHeadBar() {
        initHeadView();
    }

    protected void initBaseHeadView() {
        initHeadView();
    }

    protected void initBaseLayout() {
        initHeadView();
    }

    protected void initToolbar() {
        initHeadView();
    }
}
