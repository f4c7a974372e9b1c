/*
 * An empty presenter for this contract's view; all of its behaviour comes from the base presenter
 * class.
 */
package com.elviro.annetconsultation.activity.usinghelp;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class UsingHelpPresenter extends BasePresenterImpl<UsingHelpContract.View> implements UsingHelpContract.Presenter {
}
