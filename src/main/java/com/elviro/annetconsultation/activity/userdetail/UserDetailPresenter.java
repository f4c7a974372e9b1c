/*
 * An empty presenter for this contract's view; all of its behaviour comes from the base presenter
 * class.
 */
package com.elviro.annetconsultation.activity.userdetail;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class UserDetailPresenter extends BasePresenterImpl<UserDetailContract.View> implements UserDetailContract.Presenter {


}
