package com.elviro.annetconsultation.activity.settinggesturepassword;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 设置手势密码
 *
 */
public class SettingGesturePasswordContract {

    //view操作接口
    interface View extends BaseView {

    }

    //presenter接口
    interface Presenter extends BasePresenter<View> {

    }
}
