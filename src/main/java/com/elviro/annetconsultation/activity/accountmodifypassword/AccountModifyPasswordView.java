/*
 * Callbacks the password presenter uses to report a reset's failure or success.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import com.elviro.annetconsultation.mvp.BaseView;

interface AccountModifyPasswordView extends BaseView {

    void showModifyFailed(String error, String message);

    void onModifySuccess();
}
