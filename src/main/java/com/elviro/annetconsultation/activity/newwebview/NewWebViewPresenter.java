/*
 * Binds NewWebViewContract.View to the shared base presenter, adding no behaviour.
 */
package com.elviro.annetconsultation.activity.newwebview;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class NewWebViewPresenter extends BasePresenterImpl<NewWebViewContract.View> implements NewWebViewContract.Presenter {

}
