/*
 * Maps one shared integer, themeStyle, to the Android resources that differ between two app
 * themes: drawable, color and string IDs, View visibility constants, guide image arrays, menu
 * labels and two loaded Drawables. Every theme-dependent method tests themeStyle == 1 and returns
 * the alternate resource, and otherwise returns the default, so 0, 2 or -1 all give the default
 * set. The methods keep no state of their own and read the field at call time. Callers must assign
 * themeStyle before looking anything up, and an ID fetched earlier keeps pointing at the old
 * theme's resource.
 */
package com.elviro.annetconsultation;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.elviro.hospital.szykyy.R;

import java.util.Arrays;
import java.util.List;

/**
 * 主题资源获取工具类
 * 功能：提供不同主题的资源ID映射，包括图标、颜色、样式等
 */
public class ThemeResources {
    /**
     * 个人信息图标（根据主题切换）
     */
    public static int getPersonalInfoIcon() {
        // Only the exact value 1 selects the alternate resource. The same test recurs in every
        // branching method below, so adding a third theme means touching each of them.
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_personal_info_purple;
        }
        return R.drawable.annet_homepage_personal_info;
    }

    /**
     * 问诊记录图标（根据主题切换）
     */
    public static int getConsultationRecordIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_consultation_record_purple;
        }
        return R.drawable.annet_homepage_consultation_record;
    }

    /**
     * 服务图标（两种主题相同）
     */
    public static int getServiceIcon() {
        // The branch has no body, so both theme values reach the same return and the result never
        // depends on themeStyle.
        if (themeStyle == 1) {
        }
        return R.drawable.btn_service_white;
    }

    /**
     * 门户图标（根据主题切换）
     */
    public static int getDoorIcon() {
        if (themeStyle == 1) {
            return R.drawable.ic_homepage_door_purple;
        }
        return R.drawable.ic_homepage_door;
    }

    /**
     * 电子病历图标（根据主题切换）
     */
    public static int getEmrIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_emr_purple;
        }
        return R.drawable.annet_homepage_emr;
    }

    /**
     * 烧杯图标（根据主题切换）
     */
    public static int getFlaskIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_flask_purple;
        }
        return R.drawable.annet_homepage_flask;
    }

    /**
     * 图片图标（根据主题切换）
     */
    public static int getImageIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_image_purple;
        }
        return R.drawable.annet_homepage_image;
    }

    /**
     * 开始图标（根据主题切换）
     */
    public static int getStartIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_start;
        }
        return R.drawable.annet_homepage_start;
    }

    /**
     * 药品图标（根据主题切换）
     */
    public static int getMedicineIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_medicine_purple;
        }
        return R.drawable.annet_homepage_medicine;
    }

    /**
     * 护理图标（根据主题切换）
     */
    public static int getNursingIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_nursing_purple;
        }
        return R.drawable.annet_homepage_nursing;
    }

    /**
     * 照片图标（根据主题切换）
     */
    public static int getPhotosIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_photos_purple;
        }
        return R.drawable.annet_homepage_photos;
    }

    /**
     * 分享图标（根据主题切换）
     */
    public static int getShareIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_chat;
        }
        return R.drawable.annet_homepage_share;
    }

    /**
     * 刷新图标（根据主题切换）
     */
    public static int getRefreshIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_nav_refresh_2;
        }
        return R.drawable.annet_icon_refresh_white;
    }

    /**
     * 总结图标（根据主题切换）
     */
    public static int getSummaryIcon() {
        if (themeStyle == 1) {
            return R.drawable.annet_homepage_summary_purple;
        }
        return R.drawable.annet_homepage_summary;
    }

    /**
     * 首页标签图标
     */
    public static int getHomeTabIcon() {
        if (themeStyle == 1) {
            return R.drawable.tab_record_purple;
        }
        return R.drawable.tab_home_blue;
    }

    /**
     * 地址簿标签图标
     */
    public static int getAddressTabIcon() {
        if (themeStyle == 1) {
            return R.drawable.tab_address_purple;
        }
        return R.drawable.tab_address_blue;
    }

    /**
     * 更多标签图标
     */
    public static int getMoreTabIcon() {
        if (themeStyle == 1) {
            return R.drawable.tab_more_purple;
        }
        return R.drawable.tab_more_blue;
    }

    /**
     * 消息标签图标
     */
    public static int getMessageTabIcon() {
        if (themeStyle == 1) {
            return R.drawable.tab_msg_purple;
        }
        return R.drawable.tab_msg_blue;
    }

    /**
     * 标签颜色
     */
    public static int getTabColor() {
        // getTabColor, getHeaderColor and getHomeColor return the same pair of color IDs, so views
        // colored through any of them match; changing one method's pair does not change the
        // others.
        if (themeStyle == 1) {
            return R.color.home_purple;
        }
        return R.color.blue;
    }

    /**
     * 添加按钮图标
     */
    public static int getAddButtonIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_peason_add_2;
        }
        return R.drawable.btn_peason_add_24;
    }

    /**
     * 首页 drivers 图标
     */
    public static int getDriversIcon() {
        if (themeStyle == 1) {
            return R.drawable.news_homepage_drivers_purple;
        }
        return R.drawable.news_homepage_drivers;
    }

    /**
     * 讨论图标
     */
    public static int getDiscussionIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_discussion_2;
        }
        return R.drawable.btn_discussion_24;
    }

    /**
     * 扫描图标
     */
    public static int getScanIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_scan_2;
        }
        return R.drawable.btn_scan_white_24;
    }

    /**
     * 转诊图标
     */
    public static int getReferralIcon() {
        if (themeStyle == 1) {
            return R.drawable.news_homepage_referral_purple;
        }
        return R.drawable.news_homepage_referral;
    }

    /**
     * 应用标题（根据主题切换）
     */
    public static int getAppTitleRes() {
        // Returns a string resource ID, not text, so the caller still has to resolve it, e.g. with
        // getString.
        if (themeStyle == 1) {
            return R.string.title_qy_name;
        }
        return R.string.title_app_name;
    }

    /**
     * 头部背景颜色
     */
    public static int getHeaderColor() {
        if (themeStyle == 1) {
            return R.color.home_purple;
        }
        return R.color.blue;
    }

    /**
     * 徽章可见性
     */
    public static int getBadgeVisibility() {
        // Returns a View visibility constant rather than a resource ID, so the value goes straight
        // to setVisibility: theme 1 hides the badge and every other value shows it.
        if (themeStyle == 1) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * 次要颜色
     */
    public static int getSecondaryColor() {
        if (themeStyle == 1) {
            return R.color.purple;
        }
        return R.color.light_blue;
    }

    /**
     * 顶部背景
     */
    public static int getTopBackground() {
        if (themeStyle == 1) {
            // Returns a drawable ID meant for a background, e.g. passed to setBackgroundResource.
            return R.drawable.shape_rect_top_pup_8dp;
        }
        return R.drawable.shape_rect_top_8dp;
    }

    /**
     * 浅色颜色
     */
    public static int getLightColor() {
        if (themeStyle == 1) {
            return R.color.home_light_purple;
        }
        return R.color.light_blue_2;
    }

    /**
     * 首页颜色
     */
    public static int getHomeColor() {
        if (themeStyle == 1) {
            return R.color.home_purple;
        }
        return R.color.blue;
    }

    /**
     * 描边背景
     */
    public static int getStrokeBackground() {
        if (themeStyle == 1) {
            return R.drawable.shape_pup_solid_white_stroke_9dp;
        }
        return R.drawable.shape_blue_solid_white_stroke_9dp;
    }

    /**
     * 医院底部背景
     */
    public static int getHospitalBottomBackground() {
        if (themeStyle == 1) {
            return R.drawable.shape_account_hospital_bottom_2;
        }
        return R.drawable.shape_account_hospital_bottom;
    }

    /**
     * 按钮选择器
     */
    public static int getButtonSelector() {
        if (themeStyle == 1) {
            return R.drawable.selector_button;
        }
        return R.drawable.selector_login_button;
    }

    /**
     * 登录背景
     */
    public static int getLoginBackground() {
        if (themeStyle == 1) {
            return R.drawable.shape_welcome_login_pup_white;
        }
        return R.drawable.shape_welcome_login_blue_white;
    }

    /**
     * 渐变背景
     */
    public static Drawable getGradientDrawable() {
        // Resolves the drawable through CCPApplication.getInstance(), so it depends on that
        // instance being available when called. It loads getGradientResId, whose default is the
        // blue ramp, while getGradientDrawableForTheme falls back to a green ramp, so the two
        // agree only when themeStyle is 1.
        return CCPApplication.getInstance().getResources().getDrawable(getGradientResId());
    }

    /**
     * 渐变背景（根据主题切换）
     */
    public static Drawable getGradientDrawableForTheme() {
        if (themeStyle == 1) {
            return CCPApplication.getInstance().getResources().getDrawable(R.drawable.shap_purple_gradient_ramp);
        }
        return CCPApplication.getInstance().getResources().getDrawable(R.drawable.shap_green_gradient_ramp);
    }

    /**
     * 渐变资源ID
     */
    public static int getGradientResId() {
        if (themeStyle == 1) {
            return R.drawable.shap_purple_gradient_ramp;
        }
        return R.drawable.shap_blue_gradient_ramp;
    }

    /**
     * 更多导航图标
     */
    public static int getMoreNavIcon() {
        if (themeStyle == 1) {
            return R.drawable.more_nav_p;
        }
        return R.drawable.more_nav;
    }

    /**
     * 版本标签
     */
    public static int getVersionLabel() {
        if (themeStyle == 1) {
            return R.string.title_qy_version;
        }
        return R.string.title_version;
    }

    /**
     * 电子病历背景
     */
    public static int getEmrBackground() {
        if (themeStyle == 1) {
            return R.drawable.shape_pup_emr;
        }
        return R.drawable.shape_emr;
    }

    /**
     * 麻醉图标
     */
    public static int getAnaesthesiaIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_anaesthesia_purple;
        }
        return R.drawable.btn_found_anaesthesia_32;
    }

    /**
     * 驾驶舱图标
     */
    public static int getCockpitIcon() {
        if (themeStyle == 1) {
            return R.drawable.anent_found_cockpit_purple;
        }
        return R.drawable.anent_found_cockpit;
    }

    /**
     * 数字手术室图标
     */
    public static int getDigitalOrIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_digitalor_purple;
        }
        return R.drawable.btn_found_digitalor_32;
    }

    /**
     * 手术室图标
     */
    public static int getOrIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_or_purple;
        }
        return R.drawable.btn_found_or_32;
    }

    /**
     * 智能笔记图标
     */
    public static int getSmartNoteIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_smartnote_purple;
        }
        return R.drawable.btn_found_smartnote_32;
    }

    /**
     * 扫描图标
     */
    public static int getScanFoundIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_scan_purple;
        }
        return R.drawable.btn_found_scan_32;
    }

    /**
     * USB图标
     */
    public static int getUsbIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_usb_purple;
        }
        return R.drawable.btn_found_usb_32;
    }

    /**
     * 语音输入图标
     */
    public static int getVoiceInputIcon() {
        if (themeStyle == 1) {
            return R.drawable.btn_found_voice_input_purple;
        }
        return R.drawable.btn_found_voice_input;
    }

    /**
     * 引导页图片
     */
    public static int[] getGuideImages() {
        // A fresh four-element array is built on each call, so a caller may change it without
        // affecting later calls. Theme 1 gets guide5 to guide8; any other value gets guide1 to
        // guide4.
        if (themeStyle == 1) {
            return new int[]{R.drawable.guide5, R.drawable.guide6, R.drawable.guide7, R.drawable.guide8};
        }
        return new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
    }

    /**
     * 问诊菜单项
     */
    public static List<String> getConsultationMenuItems() {
        // Both branches build identical lists, so the labels don't vary with the theme.
        // Arrays.asList gives a fixed-size list: set works on the result, but add or remove throws
        // UnsupportedOperationException.
        if (themeStyle == 1) {
            return Arrays.asList("口袋病历本", "病历讨论群", "病人管理", "在线诊室");
        }
        return Arrays.asList("口袋病历本", "病历讨论群", "病人管理", "在线诊室");
    }

    /**
     * 获取当前主题样式
     */
    public static int getThemeStyle() {
        // Same value as reading the public field directly.
        return themeStyle;
    }

    /**
     * 病人编号显示方式：与主题一致，1（紫色主题）显示健康卡号
     */
    public static int getIdDisplayMode() {
        // Returns themeStyle unchanged, so the display mode always equals the theme number; e.g.
        // themeStyle 0 gives mode 0.
        return themeStyle;
    }

    /**
     * 提示可见性
     */
    public static int getHintVisibility() {
        // Same GONE/VISIBLE split as getBadgeVisibility, returned as a View constant.
        if (themeStyle == 1) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * 主标签文字颜色
     */
    public static int getMainTabTextColor() {
        // The only resource getter here that ignores themeStyle.
        return R.color.main_tab_text;
    }

    /**
     * Public, static and without an initializer, so it starts at 0, which selects the default
     * theme, and any class may reassign it.
     */
    public static int themeStyle;
}
