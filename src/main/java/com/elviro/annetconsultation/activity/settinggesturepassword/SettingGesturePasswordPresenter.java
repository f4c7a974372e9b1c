package com.elviro.annetconsultation.activity.settinggesturepassword;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

/**
 * 设置手势密码实现
 *
 */

public class SettingGesturePasswordPresenter extends BasePresenterImpl<SettingGesturePasswordContract.View> implements SettingGesturePasswordContract.Presenter {
}
