/*
 * Binds the base presenter implementation to this package's contract view, adding no members.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ForgetPasswordPresenter extends BasePresenterImpl<ForgetPasswordContract.View> implements ForgetPasswordContract.Presenter{

}
