/*
 * An empty presenter for this contract's view; all of its behaviour comes from the base presenter
 * class.
 */
package com.elviro.annetconsultation.activity.textdialog;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class TextDialogPresenter extends BasePresenterImpl<TextDialogContract.View> implements TextDialogContract.Presenter {


}
