/*
 * Callbacks RegisterPresenter uses to report phone registration: the new user's base info, or an
 * error message.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BaseView;

interface RegisterView extends BaseView {
    //手机注册成功
    void onRegisterSuccess(UserBaseInfoBean baseInfoBean);
    //手机注册失败
    void onRegisterFail(String error);
}
