/*
 * Callbacks a login screen implements: a login result, a failure, a sent code, and showing or
 * hiding a loading state.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.mvp.BaseView;

public interface LoginView extends BaseView {

    void showLoginResult(String time, String taskName);

    void showLoginFailure(String fromError, String taskName, String courseName);

    void showLoading();

    void showCodeSent(String phone, String code);

    void hideLoading();
}
