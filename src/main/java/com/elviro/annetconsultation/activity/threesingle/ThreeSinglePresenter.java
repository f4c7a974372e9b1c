/*
 * An empty presenter for this contract's view; all of its behaviour comes from the base presenter
 * class.
 */
package com.elviro.annetconsultation.activity.threesingle;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ThreeSinglePresenter extends BasePresenterImpl<ThreeSingleContract.View> implements ThreeSingleContract.Presenter {


}
